/*
 * Shared base for PCM audio inputs. Subclasses call ready() once the source works and audio() with
 * raw PCM. audio() splits the PCM into 640-byte chunks, forwards each to the listener and feeds
 * two turn detectors. The activity detector reports ongoing speech while the assistant is silent
 * or echo is cancelled. The onset detector runs only while monitoring and hands the buffered
 * prefix audio to onSpeechStarted. The mode counter makes onset callbacks from older detectors
 * stale after monitor, reset or close.
 */
package com.selviro.claw.assistant;

import java.util.Arrays;

abstract class ClawPcmAudioInput implements ClawAssistantController.AudioInput {
    protected ClawAssistantController.AudioInput.Listener listener;
    protected volatile boolean closed;
    private boolean monitoring;
    private boolean playing;
    private boolean echoCanceled;
    private long mode;
    private ClawPcmTurnDetector detector;
    private ClawPcmTurnDetector activityDetector;
    private boolean activityUnavailable;
    /**
     * Rolling window of the most recent 12800 bytes (6400 samples, 400 ms at 16 kHz), so the
     * speech-start callback includes audio from just before the onset.
     */
    private final byte[] prefix = new byte[12800];
    private int prefixSize;

    protected final synchronized void ready(boolean canceled) {
        if (closed) return;
        echoCanceled = canceled;
        listener.onReady(canceled);
    }

    @Override public final synchronized void monitor(boolean enabled, boolean assistantPlaying) {
        if (closed) return;
        // Repeating the same state keeps the current detector and prefix instead of resetting
        // them.
        if (monitoring == enabled && playing == assistantPlaying) return;
        monitoring = enabled;
        playing = assistantPlaying;
        if (listener != null) listener.onDiagnostic("event=monitor_changed monitoring="
                + enabled + " playing=" + assistantPlaying + " echo_canceled=" + echoCanceled);
        // Bumping mode makes any onset callback created under the previous state ignore itself.
        mode++;
        releaseDetector();
        prefixSize = 0;
    }

    protected final synchronized void audio(byte[] pcm) {
        // Each chunk is 640 bytes (320 samples), with a shorter last chunk; the loop stops
        // mid-buffer once closed.
        for (int offset = 0; !closed && offset < pcm.length; offset += 640) {
            byte[] chunk = Arrays.copyOfRange(pcm, offset, Math.min(pcm.length, offset + 640));
            listener.onAudio(chunk);
            detect(chunk);
        }
    }

    private void detect(byte[] pcm) {
        if (closed) return;
        // Once the activity detector fails it stays off until resetDetection clears
        // activityUnavailable.
        if ((!playing || echoCanceled) && !activityUnavailable) {
            try {
                if (activityDetector == null) {
                    // Its endpoint releases the detector, so after 10 s of silence following
                    // speech the next chunk builds a fresh one.
                    activityDetector = new ClawPcmTurnDetector(
                            10000,
                            this::releaseActivityDetector);
                    activityDetector.setDiagnostics(event -> listener.onDiagnostic("role=activity " + event));
                    activityDetector.setSpeechActivityListener(() -> listener.onSpeechActivity());
                }
                activityDetector.accept(pcm, 0, pcm.length);
            } catch (RuntimeException | LinkageError ignored) {
                activityUnavailable = true;
                releaseActivityDetector();
                listener.onDetectionUnavailable();
            }
        }
        if (closed || !monitoring || playing && !echoCanceled) return;
        // Example: with a full 12800-byte prefix and a 640-byte chunk, the last 12160 bytes shift
        // to the front and the chunk fills the tail, leaving the size at 12800.
        int retained = Math.min(prefixSize, prefix.length - pcm.length);
        if (retained > 0) System.arraycopy(prefix, prefixSize - retained, prefix, 0, retained);
        System.arraycopy(pcm, 0, prefix, retained, pcm.length);
        prefixSize = retained + pcm.length;
        // Captured so the onset callback fires only if no monitor change, reset or close happened
        // since this detector was built.
        long active = mode;
        try {
            if (detector == null) {
                detector = new ClawPcmTurnDetector(
                        ClawPcmTurnDetector.DEFAULT_SILENCE_MS,
                        () -> {
                            if (!closed && monitoring && mode == active) {
                                // Clearing monitoring makes the onset fire once and stops prefix
                                // buffering until monitor enables it again.
                                monitoring = false;
                                listener.onSpeechStarted(Arrays.copyOf(prefix, prefixSize));
                            }
                        },
                        () -> { });
                detector.setDiagnostics(event -> listener.onDiagnostic("role=onset " + event));
            }
            detector.accept(pcm, 0, pcm.length);
        } catch (RuntimeException | LinkageError ignored) {
            // A detector failure turns monitoring off and reports detection as unavailable.
            monitoring = false;
            releaseDetector();
            listener.onDetectionUnavailable();
        }
    }

    private void releaseDetector() {
        if (detector != null) detector.close();
        detector = null;
    }

    private void releaseActivityDetector() {
        if (activityDetector != null) activityDetector.close();
        activityDetector = null;
    }

    protected final synchronized void resetDetection() {
        mode++;
        releaseDetector();
        releaseActivityDetector();
        activityUnavailable = false;
        Arrays.fill(prefix, (byte) 0);
        prefixSize = 0;
    }

    @Override public synchronized void close() {
        closed = true;
        mode++;
        monitoring = false;
        releaseDetector();
        releaseActivityDetector();
        Arrays.fill(prefix, (byte) 0);
        prefixSize = 0;
    }
}
