// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): find-device states, one byte per side [left, right].
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public class DeviceFindInfo {
    private final DeviceFindState leftState;
    private final DeviceFindState rightState;

    public DeviceFindInfo(byte[] data) {
        leftState = data != null && data.length > 0 ? DeviceFindState.valueOf(data[0]) : DeviceFindState.NORMAL;
        rightState = data != null && data.length > 1 ? DeviceFindState.valueOf(data[1]) : DeviceFindState.NORMAL;
    }

    public DeviceFindState getLeftState() {
        return leftState;
    }

    public DeviceFindState getRightState() {
        return rightState;
    }

    @Override
    public String toString() {
        return "DeviceFindInfo{left=" + leftState + ", right=" + rightState + "}";
    }
}
