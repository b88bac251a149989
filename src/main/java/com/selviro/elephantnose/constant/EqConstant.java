package com.selviro.elephantnose.constant;

public class EqConstant {
    /**
     * Centre frequencies (Hz) of the 10 EQ bands.
     */
    public static final int[] DEFAULT_FREQ = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
}
