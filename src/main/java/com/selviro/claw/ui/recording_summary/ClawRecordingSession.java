package com.selviro.claw.ui.recording_summary;

import android.content.Context;

import java.io.File;

/**
 * The one recording in progress, kept outside the screen so it survives leaving the page; the
 * foreground service reads its state and time for its notification. start opens a new capture
 * into a PCM file, save turns it into a WAV file in the recording folder.
 */
public final class ClawRecordingSession {

    public enum State {
        IDLE,
        RECORDING,
        PAUSED
    }

    private static final ClawRecordingSession INSTANCE = new ClawRecordingSession();

    private ClawAudioCapture capture;

    private ClawRecordingSession() {
    }

    public static ClawRecordingSession get() {
        return INSTANCE;
    }

    public synchronized boolean isActive() {
        return capture != null && capture.isRecording();
    }

    public synchronized State state() {
        if (!isActive()) {
            return State.IDLE;
        }
        return capture.isPaused() ? State.PAUSED : State.RECORDING;
    }

    public synchronized long elapsedMs() {
        return capture == null ? 0L : capture.elapsedMs();
    }

    /** Starts recording from source into a fresh PCM file under cacheDir; a running one is kept. */
    public synchronized void start(Context context, ClawAudioCapture.Source source,
                                   ClawAudioCapture.Listener listener) {
        if (isActive()) {
            return;
        }
        if (capture != null) {
            capture.close();
            capture.discard();
        }
        File pcm = new File(context.getCacheDir(), "claw_recording_" + System.currentTimeMillis() + ".pcm");
        capture = new ClawAudioCapture(context, pcm, listener);
        capture.start(source);
    }

    public synchronized void pause() {
        if (capture != null) {
            capture.pause();
        }
    }

    public synchronized void resume() {
        if (capture != null) {
            capture.resumeRecording();
        }
    }

    /**
     * Ends the recording. With a target the audio is written there as WAV and the duration is
     * returned; -1 when nothing could be saved. Without a target the audio is dropped.
     */
    public synchronized long finish(File wavFile) {
        if (capture == null) {
            return -1L;
        }
        ClawAudioCapture current = capture;
        capture = null;
        long durationMs = current.stop();
        current.close();
        if (wavFile == null) {
            current.discard();
            return -1L;
        }
        if (!current.saveTo(wavFile)) {
            current.discard();
            return -1L;
        }
        return durationMs;
    }
}
