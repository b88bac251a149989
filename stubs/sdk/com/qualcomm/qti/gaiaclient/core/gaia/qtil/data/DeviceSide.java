// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): earbud side.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

public enum DeviceSide {
    LEFT(0),
    RIGHT(1);

    private final int value;

    DeviceSide(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
