package com.selviro.elephantnose.data;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;

/**
 * Codes are neither contiguous nor in declaration order; for example, DEFAULT is 209 and
 * VOICE_ASSISTANT is 160. Each code must stay unique because lookups return the first match.
 */
public enum AirohaUiFunction {
    NONE(0, UiFunction.NONE),
    DEFAULT(209, UiFunction.DEFAULT),
    PREVIOUS_SONG(7, UiFunction.PREVIOUS_SONG),
    NEXT_SONG(6, UiFunction.NEXT_SONG),
    PLAY_OR_PAUSE(8, UiFunction.PLAY_OR_PAUSE),
    INCREASE_VOLUME(1, UiFunction.INCREASE_VOLUME),
    DECREASE_VOLUME(2, UiFunction.DECREASE_VOLUME),
    VOICE_ASSISTANT(160, UiFunction.VOICE_ASSISTANT),
    ANC_OR_PASS(3, UiFunction.ANC_OR_PASS),
    ;

    private static final AirohaUiFunction[] VALUES = values();

    private final int value;
    private final UiFunction uiFunction;

    AirohaUiFunction(int value, UiFunction uiFunction) {
        this.value = value;
        this.uiFunction = uiFunction;
    }


    public int getValue() {
        return value;
    }

    public UiFunction getUiFunction() {
        return uiFunction;
    }


    /**
     * Values for an int value.
     * @param value The value to convert.
     * @return the corresponding values or {@link #NONE} if no enum matches this value.
     */
    public static AirohaUiFunction valueOf(final int value) {
        for (AirohaUiFunction uiFunction : VALUES) {
            if (uiFunction.value == value) {
                return uiFunction;
            }
        }

        // Any unlisted code, such as 4 or 5, returns NONE.
        return NONE;
    }

    /**
     * Values for a UiFunction value.
     * @param value The value to convert.
     * @return the corresponding values or {@link #NONE} if no enum matches this value.
     */
    public static AirohaUiFunction valueOf(final UiFunction value) {
        // A UiFunction with no entry here, such as GAME_MODE, maps to NONE.
        for (AirohaUiFunction uiFunction : VALUES) {
            if (uiFunction.uiFunction == value) {
                return uiFunction;
            }
        }

        return NONE;
    }
}
