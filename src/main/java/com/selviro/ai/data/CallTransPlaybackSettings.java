/*
 * Describes which audio streams play during call translation, as four final on/off flags for the
 * original and translated audio of our side and of the other side. The flags are set once in the
 * constructor. The methods read them to answer two yes/no checks and to pack them into one device
 * mode through CallTransModeConstant.combineMode.
 */
package com.selviro.ai.data;

import com.selviro.ai.constant.CallTransModeConstant;

public final class CallTransPlaybackSettings {

    public final boolean ourOriginalEnabled;
    public final boolean ourTranslationEnabled;
    public final boolean otherOriginalEnabled;
    public final boolean otherTranslationEnabled;

    public CallTransPlaybackSettings(boolean ourOriginalEnabled,
                                     boolean ourTranslationEnabled,
                                     boolean otherOriginalEnabled,
                                     boolean otherTranslationEnabled) {
        this.ourOriginalEnabled = ourOriginalEnabled;
        this.ourTranslationEnabled = ourTranslationEnabled;
        this.otherOriginalEnabled = otherOriginalEnabled;
        this.otherTranslationEnabled = otherTranslationEnabled;
    }

    public boolean hasAudioOnBothSides() {
        return (ourOriginalEnabled || ourTranslationEnabled)
                && (otherOriginalEnabled || otherTranslationEnabled);
    }

    public boolean isOriginalMixSupported() {
        // False in exactly one case: our original and our translation are both on while the other
        // side's original is off.
        return !ourOriginalEnabled || !ourTranslationEnabled || otherOriginalEnabled;
    }

    public int toDeviceMode() {
        // our side: 2 = translation, 1 = original
        int our = ourTranslationEnabled
                ? 2
                : 1;
        // other side: 2 = original while our original is on, 1 = original only, 0 = none
        int other = otherOriginalEnabled
                ? (ourOriginalEnabled
                ? 2
                : 1)
                : 0;
        // Example: with all four flags on, our is 2 and other is 2.
        return CallTransModeConstant.combineMode(our, other);
    }
}
