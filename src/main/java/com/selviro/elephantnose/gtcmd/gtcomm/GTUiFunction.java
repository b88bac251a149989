/*
 * Pairs each of eight integer codes with a UiFunction from the gaiaclient library and converts in
 * either direction. Both lookups fall back to NONE when no entry matches.
 */
package com.selviro.elephantnose.gtcmd.gtcomm;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiFunction;

public enum GTUiFunction {

    NONE(0, UiFunction.NONE),                                                       /**< None */
    PREVIOUS_SONG(1, UiFunction.PREVIOUS_SONG),                                    /**< Previous song */
    NEXT_SONG(2, UiFunction.NEXT_SONG),                                        /**< Next song */
    PLAY_OR_PAUSE(3, UiFunction.PLAY_OR_PAUSE),                                     /**< Play/Pause */
    VOICE_ASSISTANT(4, UiFunction.VOICE_ASSISTANT),                             /**< Tigger or stop voice assistant */
    INCREASE_VOLUME(5, UiFunction.INCREASE_VOLUME),                                /**< Increase volume */
    DECREASE_VOLUME(6, UiFunction.DECREASE_VOLUME),                                    /**< Decrease volume */
    GAME_MODE(7, UiFunction.GAME_MODE);

    /**
     * Cached once because values() returns a fresh copy of the array on every call.
     */
    private static final GTUiFunction[] VALUES = GTUiFunction.values();

    private final int value;

    private final UiFunction uiFunction;

    GTUiFunction(int value, UiFunction uiFunction) {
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
     * Linear search by the stored code, not by ordinal; e.g. valueOf(5) returns INCREASE_VOLUME,
     * while valueOf(9) or any negative value returns NONE instead of throwing. It overloads the
     * built-in valueOf(String), which still looks up by constant name.
     */
    public static GTUiFunction valueOf(int value) {
        for (GTUiFunction gtUiFunction : VALUES) {
            if (gtUiFunction.value == value) {
                return gtUiFunction;
            }
        }

        return NONE;
    }

    /**
     * Compares enum references, so a null argument matches nothing and yields NONE, as does any
     * UiFunction without an entry here.
     */
    public static GTUiFunction valueOf(UiFunction uiFunction) {
        for (GTUiFunction gtUiFunction : VALUES) {
            if (gtUiFunction.uiFunction == uiFunction) {
                return gtUiFunction;
            }
        }

        return NONE;
    }
}
