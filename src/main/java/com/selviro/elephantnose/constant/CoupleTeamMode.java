/*
 * Two modes with values 0 and 1.
 */
package com.selviro.elephantnose.constant;

public enum CoupleTeamMode {
    COUPLE(0),
    TEAM(1);

    private final int value;

    CoupleTeamMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Null for a value with no mode.
     */
    public static CoupleTeamMode valueOf(int value) {
        // Unlike CleanMode, an unmatched value such as 2 gives null, so callers must check before
        // using the result.
        for (CoupleTeamMode mode : values()) {
            if (mode.value == value) return mode;
        }
        return null;
    }
}
