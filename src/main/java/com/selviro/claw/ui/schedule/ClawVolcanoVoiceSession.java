/*
 * Keeps the old schedule-package class name working by inheriting everything from the
 * voice-package session.
 */
package com.selviro.claw.ui.schedule;

import android.content.Context;

/**
 * @deprecated Use {@link com.selviro.claw.voice.ClawVolcanoVoiceSession}.
 */
@Deprecated
public final class ClawVolcanoVoiceSession extends com.selviro.claw.voice.ClawVolcanoVoiceSession {

    public ClawVolcanoVoiceSession(Context context) {
        super(context);
    }
}
