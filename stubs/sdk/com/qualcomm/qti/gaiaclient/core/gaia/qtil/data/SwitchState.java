// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): on/off of a device feature.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public enum SwitchState {
    OFF(0),
    ON(1);

    private final int value;

    SwitchState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SwitchState valueOf(byte value) {
        for (SwitchState state : values()) {
            if (state.value == value) return state;
        }
        return null;
    }
}
