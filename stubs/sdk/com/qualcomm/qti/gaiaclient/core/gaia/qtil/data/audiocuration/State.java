// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): on/off of an audio curation feature.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration;

public enum State {
    DISABLE(0),
    ENABLE(1);

    private final int value;

    State(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static State valueOf(boolean enabled) {
        return enabled ? ENABLE : DISABLE;
    }
}
