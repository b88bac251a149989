// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): find-device ring state of one earbud.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public enum DeviceFindState {
    NORMAL(0),
    RINGING(1);

    private final int value;

    DeviceFindState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static DeviceFindState valueOf(int value) {
        for (DeviceFindState state : values()) {
            if (state.value == value) return state;
        }
        return null;
    }
}
