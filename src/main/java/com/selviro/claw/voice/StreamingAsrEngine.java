/*
 * Contract for a streaming speech recognizer: set a listener, open with a session config, start
 * capture, then finish capture and close. By default finishCapture just pauses, and the
 * external-audio hooks do nothing, so engines that do not override them ignore fed audio.
 */
package com.selviro.claw.voice;

/**
 * Streaming speech recognition engine.
 */
interface StreamingAsrEngine {

    int ERROR_PROVIDER_UNSUPPORTED = -18030;
    int ERROR_SESSION_BUSY = -18021;

    void setListener(Listener listener);

    void open(StreamingAsrSessionConfig config);

    void startCapture();

    void pauseCapture();

    boolean isSessionReady();

    boolean isCapturing();

    void close();

    default void finishCapture() {
        pauseCapture();
    }

    default void setExternalAudioInput(boolean enabled) {
    }

    default void acceptAudio(byte[] pcm) {
    }

    interface Listener {
        void onConnecting();

        void onReady();

        void onCaptureStarted(int bufferSize);

        void onFirstAudioData(int byteCount);

        /**
         * PCM delivery is optional for engines, so listeners only receive raw audio from engines
         * that call it.
         */
        default void onPcmAudio(byte[] pcm, int offset, int length) {
        }

        void onText(String text, boolean isLast);

        void onError(int code, String message, boolean fatal);

        void onClosed();
    }
}
