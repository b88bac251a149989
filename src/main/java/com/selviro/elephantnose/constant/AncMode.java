package com.selviro.elephantnose.constant;

/**
 * Noise control mode; the value is the one the devices use on the wire.
 */
public enum AncMode {
    OFF(0),
    ANC(1),
    PASS(2);

    private final int value;

    AncMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value counts as OFF.
     */
    public static AncMode valueOf(int value) {
        for (AncMode mode : values()) {
            if (mode.value == value) return mode;
        }
        return OFF;
    }
}
