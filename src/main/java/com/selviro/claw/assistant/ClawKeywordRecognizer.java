/*
 * Contract for a speech recogniser that is opened with a listener, fed 16-bit mono PCM, and
 * reports text, completion or errors.
 */
package com.selviro.claw.assistant;

public interface ClawKeywordRecognizer extends AutoCloseable {
    void acceptAudio(byte[] pcm16MonoAudio);
    void open(Listener listener);
    @Override void close();

    interface Listener {
        void onComplete();
        void onText(String text);
        void onError();
    }
}
