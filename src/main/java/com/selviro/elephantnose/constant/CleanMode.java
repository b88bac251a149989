/*
 * Two cleaning modes with wire values 1 and 2.
 */
package com.selviro.elephantnose.constant;

/**
 * Toothbrush cleaning mode.
 */
public enum CleanMode {
    CLEAN(1),
    SENSITIVE(2);

    private final int value;

    CleanMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value counts as CLEAN.
     */
    public static CleanMode valueOf(int value) {
        // Linear search over both constants; any other value, such as 0 or 3, gives CLEAN rather
        // than null.
        for (CleanMode mode : values()) {
            if (mode.value == value) return mode;
        }
        return CLEAN;
    }
}
