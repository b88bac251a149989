// Stand-in for the JieLi RCSP Bluetooth SDK (no registry serves it): a noise control mode (0 off, 1 ANC, 2 transparent).
package com.jieli.bluetooth.bean.base;

public class VoiceMode {
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "VoiceMode{mode=" + mode + "}";
    }
}
