// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): an audio curation mode by number
// (1-9 static ANC modes, 10 and above leak-through modes).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.audiocuration;

public class Mode {
    private final int value;

    public Mode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public FeatureType getFeatureType() {
        if (value <= 0) return FeatureType.OFF;
        return value < 10 ? FeatureType.STATIC_ANC : FeatureType.LEAKTHROUGH_ANC;
    }

    @Override
    public String toString() {
        return "Mode{" + value + " " + getFeatureType() + "}";
    }
}
