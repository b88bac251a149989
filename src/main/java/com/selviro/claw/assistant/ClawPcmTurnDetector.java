/*
 * Turns little-endian 16-bit PCM into 160-sample frames of 10 ms and classifies each with a
 * Classifier, by default the native WebRTC VAD in mode 3. Ten consecutive voiced frames mark
 * speech onset and run speechStarted. While speech is heard, speechActivity runs on onset and
 * after every further 20 voiced frames. After onset, silenceMillis of unbroken quiet frames runs
 * the endpoint once, and later audio is ignored. Counters feed optional diagnostic strings, and
 * close releases the classifier.
 */
package com.selviro.claw.assistant;

import com.selviro.claw.webrtc.NativeVad;

import java.util.function.Consumer;

public final class ClawPcmTurnDetector implements AutoCloseable {
    public static final int DEFAULT_SILENCE_MS = 2000;

    private static final int FRAME_MS = 10;
    private static final int FRAME_SAMPLES = 160;
    private static final int MIN_SPEECH_MS = 100;

    private final int silenceMillis;
    private final Runnable endpoint;
    private Runnable speechStarted = () -> { };
    private Runnable speechActivity = () -> { };
    private final Classifier classifier;
    private final short[] frame = new short[FRAME_SAMPLES];
    /**
     * Holds the low byte of a sample split across accept calls; -1 means no byte is pending.
     */
    private int lowByte = -1;
    private int samples;
    private long audioMillis;
    private long voicedMillis;
    private int quietMillis;
    private int speechMillis;
    private int activityMillis;
    private boolean heardSpeech;
    private boolean finished;
    private boolean closed;
    private long lastVoiceMillis = -1L;
    private long lastReportMillis;
    private int maxQuietMillis;
    private int silenceResets;
    private Consumer<String> diagnostics;

    public interface Classifier extends AutoCloseable {
        boolean speech(short[] frame);
        @Override void close();
    }

    public ClawPcmTurnDetector(int silenceMillis, Runnable endpoint) {
        this(silenceMillis, endpoint, createClassifier(silenceMillis));
    }

    public ClawPcmTurnDetector(int silenceMillis, Runnable speechStarted, Runnable endpoint) {
        // The chained constructor has already built the classifier, so only speechStarted is
        // replaced here.
        this(silenceMillis, endpoint);
        this.speechStarted = speechStarted;
    }

    ClawPcmTurnDetector(int silenceMillis, Runnable endpoint, Classifier classifier) {
        validate(silenceMillis);
        this.silenceMillis = silenceMillis;
        this.endpoint = endpoint;
        this.classifier = classifier;
    }

    public static void validate(int silenceMillis) {
        if (silenceMillis < 300 || silenceMillis > 10000)
            throw new IllegalArgumentException("Silence must be 300-10000 ms");
    }

    /**
     * Validating here rejects a bad value before a native VAD handle is allocated, because this
     * runs as a constructor argument before the constructor's own check.
     */
    private static Classifier createClassifier(int silenceMillis) {
        validate(silenceMillis);
        return new WebRtcClassifier();
    }

    synchronized void setSpeechActivityListener(Runnable listener) {
        speechActivity = listener;
    }

    public synchronized void setDiagnostics(Consumer<String> listener) {
        diagnostics = listener;
        diagnostic("configured");
    }

    /**
     * Listener exceptions are swallowed so diagnostics never interrupt detection.
     */
    private void diagnostic(String event) {
        Consumer<String> listener = diagnostics;
        if (listener != null) try {
            listener.accept("event=" + event + " audio_ms=" + audioMillis + " speech_ms=" + voicedMillis
                    + " last_speech_audio_ms=" + lastVoiceMillis
                    + " quiet_ms=" + quietMillis + " max_quiet_ms=" + maxQuietMillis
                    + " threshold_ms=" + silenceMillis + " silence_resets=" + silenceResets
                    + " heard_speech=" + heardSpeech + " finished=" + finished);
        } catch (RuntimeException ignored) { }
    }

    public synchronized void accept(byte[] pcm, int offset, int length) {
        if (closed || finished) return;
        // Comparing offset against pcm.length - length avoids the int overflow that offset +
        // length could cause.
        if (pcm == null || offset < 0 || length < 0 || offset > pcm.length - length)
            throw new IllegalArgumentException("Invalid PCM range");
        for (int i = offset; i < offset + length && !finished; i++) {
            int b = pcm[i] & 0xFF;
            if (lowByte < 0) lowByte = b;
            else {
                // Little-endian: bytes 0x34 then 0x12 form 0x1234, and the short cast keeps the
                // sign of the high byte.
                frame[samples++] = (short) (b << 8 | lowByte);
                lowByte = -1;
                if (samples == FRAME_SAMPLES) {
                    samples = 0;
                    audioMillis += FRAME_MS;
                    boolean speech = classifier.speech(frame);
                    if (speech) {
                        voicedMillis += FRAME_MS;
                        lastVoiceMillis = audioMillis;
                        // Counts each return of speech after quiet that began after onset.
                        if (quietMillis > 0 && heardSpeech) silenceResets++;
                        if (quietMillis >= MIN_SPEECH_MS && heardSpeech) diagnostic("silence_reset");
                        // Capped at 100, so the value only records whether enough consecutive
                        // voiced frames have been seen.
                        speechMillis = Math.min(MIN_SPEECH_MS, speechMillis + FRAME_MS);
                        quietMillis = 0;
                        if (!heardSpeech && speechMillis >= MIN_SPEECH_MS) {
                            heardSpeech = true;
                            // Set to 200 so the increment below reaches 210 and fires activity on
                            // the onset frame itself; after that it fires every 20 voiced frames.
                            activityMillis = 200;
                            diagnostic("speech_started");
                            speechStarted.run();
                        }
                        if (heardSpeech && (activityMillis += FRAME_MS) >= 200) {
                            activityMillis = 0;
                            speechActivity.run();
                        }
                    } else {
                        // Any quiet frame restarts the onset count, so onset needs 10 unbroken
                        // voiced frames.
                        speechMillis = 0;
                        if (heardSpeech) {
                            quietMillis += FRAME_MS;
                            maxQuietMillis = Math.max(maxQuietMillis, quietMillis);
                            if (quietMillis == MIN_SPEECH_MS) diagnostic("silence_started");
                        }
                    }
                    // Measured in audio time, so a status line appears about once per second of
                    // processed audio.
                    if (audioMillis - lastReportMillis >= 1000) {
                        lastReportMillis = audioMillis;
                        diagnostic("status");
                    }
                    // With the default 2000 ms, 200 consecutive quiet frames after onset end the
                    // turn.
                    if (heardSpeech && quietMillis >= silenceMillis) {
                        finished = true;
                        diagnostic("endpoint");
                        endpoint.run();
                    }
                }
            }
        }
    }

    /**
     * Idempotent; dropping the pending byte and partial frame means no partial sample survives
     * close.
     */
    @Override public synchronized void close() {
        if (closed) return;
        closed = true;
        diagnostic("closed");
        classifier.close();
        lowByte = -1;
        samples = 0;
    }

    private static final class WebRtcClassifier implements Classifier {
        private long handle;

        WebRtcClassifier() {
            // A zero handle means the native VAD could not be created.
            handle = NativeVad.nativeCreate();
            if (handle == 0)
                throw new IllegalStateException("VAD initialization failed");
            try {
                NativeVad.nativeInit(handle);
                NativeVad.nativeSetMode(handle, 3);
            } catch (RuntimeException | LinkageError e) {
                // Frees the native handle before rethrowing so a failed setup does not keep it.
                close();
                throw e;
            }
        }

        @Override public boolean speech(short[] frame) {
            // Frames are 160 samples at 16000 Hz, which is 10 ms. A result of 1 means speech, 0
            // means no speech, and a negative result is an error.
            int result = NativeVad.nativeProcess(handle, 16000, frame, frame.length);
            if (result < 0) throw new IllegalStateException("VAD frame rejected");
            return result == 1;
        }

        @Override public void close() {
            if (handle != 0) {
                NativeVad.nativeFree(handle);
                handle = 0;
            }
        }
    }
}
