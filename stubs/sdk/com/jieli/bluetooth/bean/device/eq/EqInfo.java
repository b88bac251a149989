// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): one EQ mode (0-5 presets, 6 custom) and its band gains.
package com.jieli.bluetooth.bean.device.eq;

import java.util.Arrays;

public class EqInfo {
    private int mode;
    private byte[] value = new byte[0];
    private int[] freqs = new int[0];

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public int[] getFreqs() {
        return freqs;
    }

    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    public int getCount() {
        return value.length;
    }

    @Override
    public String toString() {
        return "EqInfo{mode=" + mode + ", value=" + Arrays.toString(value) + "}";
    }
}
