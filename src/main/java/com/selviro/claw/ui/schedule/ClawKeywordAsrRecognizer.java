/*
 * Keeps the old package name usable by subclassing the voice-package recognizer without adding any
 * behaviour.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;

/** @deprecated Use {@link com.selviro.claw.voice.ClawKeywordAsrRecognizer}. */
@Deprecated
public final class ClawKeywordAsrRecognizer extends com.selviro.claw.voice.ClawKeywordAsrRecognizer {
    public ClawKeywordAsrRecognizer(Context context) {
        super(context);
    }
}
