package com.selviro.elephantnose.data;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;

/**
 * Codes are 0 and 2 to 9. Code 1 is unassigned, so valueOf(1) returns NONE.
 */
public enum BTUiFunction {
    NONE(0, UiFunction.NONE),
    VOICE_ASSISTANT(2, UiFunction.VOICE_ASSISTANT),
    PREVIOUS_SONG(3, UiFunction.PREVIOUS_SONG),
    NEXT_SONG(4, UiFunction.NEXT_SONG),
    INCREASE_VOLUME(5, UiFunction.INCREASE_VOLUME),
    DECREASE_VOLUME(6, UiFunction.DECREASE_VOLUME),
    PLAY_OR_PAUSE(7, UiFunction.PLAY_OR_PAUSE),
    GAME_MODE(8, UiFunction.GAME_MODE),
    ANC_OR_PASS(9, UiFunction.ANC_OR_PASS),
    ;

    
    /**
     * Kept once because values() copies the array on each call.
     */
    private static final BTUiFunction[] VALUES = values();

    private final int value;
    private final UiFunction uiFunction;

    BTUiFunction(int value, UiFunction uiFunction) {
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
    public static BTUiFunction valueOf(final int value) {
        for (BTUiFunction uiFunction : VALUES) {
            if (uiFunction.value == value) {
                return uiFunction;
            }
        }

        return NONE;
    }

    /**
     * Values for a UiFunction value.
     * @param value The value to convert.
     * @return the corresponding values or {@link #NONE} if no enum matches this value.
     */
    public static BTUiFunction valueOf(final UiFunction value) {
        // UiFunction values without an entry, such as ANSWER or DEFAULT, map to NONE, so a round
        // trip through this enum can lose the function.
        for (BTUiFunction uiFunction : VALUES) {
            if (uiFunction.uiFunction == value) {
                return uiFunction;
            }
        }

        return NONE;
    }
}
