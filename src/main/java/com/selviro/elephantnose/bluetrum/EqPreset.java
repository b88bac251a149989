package com.selviro.elephantnose.bluetrum;

/**
 * EQ presets of the Bluetrum and GT devices: the mode number the device knows and the gains (dB)
 * of the 10 bands. Mode 32 is the user's own EQ and has no preset.
 */
public enum EqPreset {
    DEFAULT(0, new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}),
    POP_MUSIC(1, new float[]{-1, 2, 4, 4, 2, 0, -1, -1, 0, 1}),
    ROCK_ROLL(2, new float[]{4, 3, 1, -1, -2, -1, 1, 3, 4, 4}),
    CLASSIC_MUSIC(3, new float[]{3, 2, 1, 0, 0, 0, -1, 0, 2, 3});

    private final int mode;
    private final float[] gain;

    EqPreset(int mode, float[] gain) {
        this.mode = mode;
        this.gain = gain;
    }

    public int getMode() {
        return mode;
    }

    public float[] getGain() {
        return gain.clone();
    }

    /**
     * Null for a mode that is no preset.
     */
    public static EqPreset valueOf(int mode) {
        for (EqPreset preset : values()) {
            if (preset.mode == mode) return preset;
        }
        return null;
    }
}
