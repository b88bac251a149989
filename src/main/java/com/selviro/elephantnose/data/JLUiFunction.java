package com.selviro.elephantnose.data;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;

/**
 * Codes 1, 2 and 14 are unassigned, so valueOf returns NONE for them, and GAME_MODE is 15. Among
 * these tables, only this one lists ANSWER, HANGUP and the spatial audio entries.
 */
public enum JLUiFunction {
    NONE(0,UiFunction.NONE),
    PREVIOUS_SONG(3,UiFunction.PREVIOUS_SONG),
    NEXT_SONG(4,UiFunction.NEXT_SONG),
    PLAY_OR_PAUSE(5,UiFunction.PLAY_OR_PAUSE),
    ANSWER(6,UiFunction.ANSWER),
    HANGUP(7,UiFunction.HANGUP),
    VOICE_ASSISTANT(8,UiFunction.VOICE_ASSISTANT),
    INCREASE_VOLUME(9,UiFunction.INCREASE_VOLUME),
    DECREASE_VOLUME(10,UiFunction.DECREASE_VOLUME),
    ANC_OR_PASS(11,UiFunction.ANC_OR_PASS),
    SPATIAL_AUDIO_SWITCH(12,UiFunction.SPATIAL_AUDIO_SWITCH),
    SPATIAL_AUDIO_CENTERED(13,UiFunction.SPATIAL_AUDIO_CENTERED),
    GAME_MODE(15,UiFunction.GAME_MODE),
    ;

    
    /**
     * Cached because values() returns a fresh copy on each call.
     */
    private static final JLUiFunction[] VALUES = values();

    private final int value;
    private final UiFunction uiFunction;

    JLUiFunction(int value, UiFunction uiFunction) {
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
    public static JLUiFunction valueOf(final int value) {
        for (JLUiFunction uiFunction : VALUES) {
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
    public static JLUiFunction valueOf(final UiFunction value) {
        // DEFAULT has no entry here, so it converts to NONE; a null argument also gives NONE.
        for (JLUiFunction uiFunction : VALUES) {
            if (uiFunction.uiFunction == value) {
                return uiFunction;
            }
        }

        return NONE;
    }

}
