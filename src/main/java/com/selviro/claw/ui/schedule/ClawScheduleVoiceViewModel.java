package com.selviro.claw.ui.schedule;

import android.app.Application;

import androidx.annotation.NonNull;

import com.selviro.claw.voice.ClawTranscriptionViewModel;

/**
 * Deprecated alias of the generic voice transcription view model; adds no
 * behavior of its own.
 */
@Deprecated
public class ClawScheduleVoiceViewModel extends ClawTranscriptionViewModel {
    /**
     * Only forwards the application; the parent holds all state and behavior.
     */
    public ClawScheduleVoiceViewModel(@NonNull Application application) {
        super(application);
    }
}
