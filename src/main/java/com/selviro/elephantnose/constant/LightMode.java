package com.selviro.elephantnose.constant;

/**
 * Earphone light: off, on, breathing. The value is the picker row and the wire value.
 */
public enum LightMode {
    OFF(0),
    ON(1),
    BREATHING(2);

    private final int value;

    LightMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value counts as OFF.
     */
    public static LightMode valueOf(int value) {
        for (LightMode mode : values()) {
            if (mode.value == value) return mode;
        }
        return OFF;
    }
}
