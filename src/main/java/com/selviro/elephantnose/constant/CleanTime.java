package com.selviro.elephantnose.constant;

/**
 * Toothbrush cleaning time; the value is in seconds.
 */
public enum CleanTime {
    TIME_30S(30),
    TIME_60S(60),
    TIME_90S(90);

    private final int value;

    CleanTime(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value counts as 30 seconds.
     */
    public static CleanTime valueOf(int value) {
        for (CleanTime time : values()) {
            if (time.value == value) return time;
        }
        return TIME_30S;
    }
}
