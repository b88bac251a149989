/*
 * Wraps a native VAD handle that is created in the constructor and freed by release. isSpeech cuts
 * a PCM buffer into fixed frames, classifies each frame natively, and updates run counters. Those
 * counters carry across calls, so a buffer may end partway through a run of frames and the next
 * call continues it. Frames should therefore come in order from one stream. Both public methods
 * are synchronized.
 */
package com.selviro.ai.webrtc;

/**
 * WebRTC VAD 封装：逐帧判断是否为语音，并在语音开始/结束时回调。
 * 连续 START_FRAMES 帧语音判定为开始，连续 END_FRAMES 帧静音判定为结束。
 */
public class VadManager {

    private static final int START_FRAMES = 2;
    private static final int END_FRAMES = 15;

    private final int sampleRate;
    private final int frameSize;
    private final Callback callback;
    private long vadHandle;

    private boolean speaking;
    private int speechCount;
    private int silenceCount;

    public interface Callback {
        void onSpeechStart();

        void onSpeechEnd();

        void onSpeechFrame(short[] pcmFrame);
    }

    public VadManager(int sampleRate, int frameDurationMs, Callback callback) {
        this.sampleRate = sampleRate;
        // For example, 16000 Hz with 20 ms frames gives 16000 × 20 / 1000 = 320 samples per frame.
        this.frameSize = sampleRate * frameDurationMs / 1000;
        this.callback = callback;
        vadHandle = NativeVad.nativeCreate();
        NativeVad.nativeInit(vadHandle);
        NativeVad.nativeSetMode(vadHandle, 2);
    }

    /**
     * 判断一段 PCM（可为多帧）是否含语音：任一帧为语音即为 true。
     * 语音段内（含结束前的静音拖尾）的帧也算语音，避免句尾被截断。
     */
    public synchronized boolean isSpeech(short[] pcm) {
        // A buffer shorter than one frame, a null buffer, or a released handle returns false
        // without touching the counters.
        if (vadHandle == 0 || pcm == null || pcm.length < frameSize) {
            return false;
        }
        boolean anySpeech = false;
        short[] frame = new short[frameSize];
        // Leftover samples that do not fill a frame are dropped. For example, 700 samples with a
        // frame size of 320 give two frames, and the last 60 samples are not carried into the next
        // call.
        for (int offset = 0; offset + frameSize <= pcm.length; offset += frameSize) {
            System.arraycopy(pcm, offset, frame, 0, frameSize);
            boolean voiced = NativeVad.nativeProcess(vadHandle, sampleRate, frame, frameSize) == 1;
            if (voiced) {
                speechCount++;
                silenceCount = 0;
                if (!speaking && speechCount >= START_FRAMES) {
                    speaking = true;
                    if (callback != null) callback.onSpeechStart();
                }
            } else {
                silenceCount++;
                speechCount = 0;
                if (speaking && silenceCount >= END_FRAMES) {
                    speaking = false;
                    if (callback != null) callback.onSpeechEnd();
                }
            }
            if (speaking) {
                anySpeech = true;
                // Cloned because the frame array is overwritten by the next slice.
                if (callback != null) callback.onSpeechFrame(frame.clone());
            }
        }
        return anySpeech;
    }

    public synchronized void release() {
        if (vadHandle != 0) {
            NativeVad.nativeFree(vadHandle);
            // Zeroing the handle makes later isSpeech calls return false and turns a second
            // release into a no-op.
            vadHandle = 0;
        }
    }
}
