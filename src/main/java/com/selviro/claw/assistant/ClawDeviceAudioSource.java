/*
 * Contract for an external audio device that reports readiness, 16-bit mono 16 kHz PCM chunks, or
 * errors to a listener between start and stop.
 */
package com.selviro.claw.assistant;

public interface ClawDeviceAudioSource {
    boolean isAvailable();
    void start(Listener listener);
    void stop();

    interface Listener {
        void onReady();
        void onAudio(byte[] pcm16Mono16Khz);
        void onError(String message);
    }
}
