/*
 * Runs fixed-size PCM frames through the native VAD and turns the per-frame speech results into
 * utterances delivered to a listener. feedPcmData checks the frame, asks NativeVad for a verdict
 * and passes it to updateVadState, which counts consecutive speech and silence frames. Enough
 * speech frames in a row fire onVoiceStarted and stream frames through onVoiceData, and a run of
 * silence longer than holdOnFrames fires onVoiceEnded with the merged segment. start() stores the
 * listener, recreates the native handle if it was released and starts a thread that only sleeps,
 * while stop() flushes any buffered frames and frees the handle. feedPcmData, updateVadState and
 * the blocks in start() and stop() share the monitor of this object.
 */
package com.selviro.ai.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * VAD 语音活动检测器
 *    说明：实时语音检测，用户说话时开启，不说话时关闭
 *    原理：通过状态机判断发音开始和结束：
 *              连续语音帧达到阈值 → 语音开始，持续回调语音数据
 *              连续静音帧超过保持帧数 → 语音结束，回调完整语音段
 */
public class VoiceActivityDetector {
    /**
     * With 20 ms frames, 3 speech frames is 60 ms before a start is declared, and 5 hold-on frames
     * let 100 ms of silence pass inside an utterance.
     */
    private static final int DEFAULT_SPEECH_THRESHOLD = 3;
    private static final int DEFAULT_SILENCE_THRESHOLD = 10;
    private static final int DEFAULT_HOLD_ON_FRAMES = 5;

    /**
     * Zero marks a released handle; feedPcmData ignores frames while it is zero.
     */
    private long vadHandle;
    private int sampleRate;
    private int frameDurationMs;
    private int frameSize;

    /**
     * True from onVoiceStarted until the silent frame that triggers onVoiceEnded.
     */
    private AtomicBoolean isSpeechDetected = new AtomicBoolean(false);
    private VoiceActivityListener listener;
    private AtomicBoolean isRunning = new AtomicBoolean(false);

    private Thread detectionThread;
    private int speechStartThreshold = DEFAULT_SPEECH_THRESHOLD;
    private int speechEndThreshold = DEFAULT_SILENCE_THRESHOLD;

    private int consecutiveSpeechFrames = 0;
    private int consecutiveSilenceFrames = 0;

    /**
     * Before a start this holds only pending speech frames, since a silent frame clears it; after
     * a start it holds the whole utterance, silent hold-on frames included. Frames are stored as
     * passed in, not copied.
     */
    private List<short[]> speechSegment = new ArrayList<>();
    private int holdOnFrames = DEFAULT_HOLD_ON_FRAMES;

    /**
     * 语音活动监听器接口用于处理语音活动相关事件
     */
    public interface VoiceActivityListener {
        /**
         * 检测到语音开始时调用
         */
        void onVoiceStarted();

        /**
         * 检测到语音结束时调用，返回完整的语音段数据
         *
         * @param speechData 完整的语音数据合集
         */
        void onVoiceEnded(short[] speechData);

        /**
         * 实时语音数据回调
         *
         * @param frameData 单帧音频数据
         */
        void onVoiceData(short[] frameData);
    }

    /**
     * 构造函数
     *
     * @param sampleRate      采样率
     * @param frameDurationMs 帧持续时间（毫秒）
     */
    public VoiceActivityDetector(int sampleRate, int frameDurationMs) {
        this.sampleRate = sampleRate;
        this.frameDurationMs = frameDurationMs;
        this.frameSize = sampleRate * frameDurationMs / 1000;

        this.vadHandle = NativeVad.nativeCreate();
        NativeVad.nativeInit(vadHandle);
        NativeVad.nativeSetMode(vadHandle, 2);
    }

    /**
     * 启动语音活动检测
     *
     * @param listener 语音活动监听器
     */
    public void start(VoiceActivityListener listener) {
        // An early return when already running, so a second start() does not launch another thread
        // or replace the listener.
        if (isRunning.get()) {
            return;
        }
        synchronized (this) {
            // Recreates the native VAD that a previous stop() freed, letting the detector be
            // restarted.
            if (vadHandle == 0) {
                vadHandle = NativeVad.nativeCreate();
                NativeVad.nativeInit(vadHandle);
                NativeVad.nativeSetMode(vadHandle, 2);
            }
        }
        this.listener = listener;
        isRunning.set(true);
        detectionThread = new Thread(new DetectionRunnable(), "VAD-Detection-Thread");
        detectionThread.start();
    }

    /**
     * 停止语音活动检测
     */
    public void stop() {
        isRunning.set(false);
        if (detectionThread != null) {
            try {
                // The thread wakes every frameDurationMs, so the one-second join normally ends
                // soon after isRunning is cleared.
                detectionThread.join(1000);
            } catch (InterruptedException e) {
                detectionThread.interrupt();
            }
        }

        synchronized (this) {
            // A stop in mid-utterance still delivers what is buffered through onVoiceEnded, even
            // before the hold-on silence ends; this may also be pending frames for which
            // onVoiceStarted never fired.
            if (!speechSegment.isEmpty() && listener != null) {
                short[] speechData = mergeFrames(speechSegment);
                listener.onVoiceEnded(speechData);
                speechSegment.clear();
            }
            // The native VAD is freed here, so frames fed after stop() are ignored until start()
            // creates a new one. release() zeroes vadHandle, so a second call does nothing.
            release();
        }
    }

    /**
     * 投喂麦克风数据，不管录音开启还是关闭状态都调用此方法
     *
     * @param audioData 待检测的PCM音频数据
     */
    public synchronized void feedPcmData(short[] audioData) {
        if (vadHandle == 0) {
            return;
        }
        // Other lengths are cut into frameSize chunks: with frameSize 320, an 800-sample buffer
        // gives two frames and its last 160 samples are dropped. The recursive feedPcmData call
        // takes the same monitor again, which Java allows.
        if (audioData.length != frameSize) {
            // 如果输入数据长度不符合要求，尝试分割处理（这里简化处理，不足一帧的剩余数据被丢弃）
            handleIrregularFrame(audioData);
            return;
        }
        // 使用WebRTC VAD检测语音活动
        int speechResult = NativeVad.nativeProcess(vadHandle, sampleRate, audioData, frameSize);
        boolean isSpeech = (speechResult == 1); // 检测是否有声音
        updateVadState(isSpeech, audioData);
    }

    /**
     * 更新VAD状态机
     *
     * @param isSpeech  当前帧是否为语音
     * @param frameData 当前帧数据
     */
    private synchronized void updateVadState(boolean isSpeech, short[] frameData) {
        if (isSpeech) {
            // 说话，更新连续说话帧数，重置连续静音帧数
            consecutiveSpeechFrames++;
            consecutiveSilenceFrames = 0;

            // Once speech is detected, every speech frame passes here whatever the count.
            if (consecutiveSpeechFrames >= speechStartThreshold || isSpeechDetected.get()) {// 检测到发音开始录音
                if (!isSpeechDetected.get()) {// 录音状态改为true，状态由false→true
                    isSpeechDetected.set(true);
                    if (listener != null) {
                        listener.onVoiceStarted();
                    }
                    // With threshold 3, frames one and two are buffered; on frame three
                    // onVoiceStarted fires, frames one and two are replayed through onVoiceData,
                    // and frame three is then added and sent.
                    if (!speechSegment.isEmpty()) {
                        // 如果是新语音开始，先发送之前积累的帧数据，确保数据完整性
                        pushBufferedSpeech();
                    }
                }
                speechSegment.add(frameData);// 发音，添加到缓冲区
                if (listener != null) {
                    listener.onVoiceData(frameData);
                }
            } else {
                speechSegment.add(frameData);// 未达到语音开始阈值，先存入缓冲区
                // Drops the oldest pending frame once the list holds more than twice the start
                // threshold.
                if (speechSegment.size() > speechStartThreshold * 2) speechSegment.remove(0);// 限制待定区大小
            }
        } else {// 静音，更新连续静音帧数，重置连续说话帧数
            consecutiveSilenceFrames++;
            consecutiveSpeechFrames = 0;

            if (isSpeechDetected.get()) {// 若之前处于录音状态
                // The first holdOnFrames silent frames remain part of the utterance and are
                // streamed like speech.
                if (consecutiveSilenceFrames <= holdOnFrames) {// 静音但保持录音状态，防止语音被切断（满足语音不间断的连贯性）
                    speechSegment.add(frameData);// 累积静音音频帧，承接上文录音
                    if (listener != null) {
                        listener.onVoiceData(frameData);
                    }
                } else if (consecutiveSilenceFrames == holdOnFrames + 1) {// 触发停止录音条件
                    // 状态改为false，状态由true→false
                    isSpeechDetected.set(false);
                    if (!speechSegment.isEmpty() && listener != null) {
                        short[] completeSpeech = mergeFrames(speechSegment);
                        listener.onVoiceEnded(completeSpeech);
                    }
                    speechSegment.clear();
                }
            } else {
                // Clearing here means a start needs the threshold count of speech frames in a row
                // with no silence between.
                if (!speechSegment.isEmpty()) {// 完全静音且无语音，丢弃缓冲区数据，准备下一轮发音
                    speechSegment.clear();
                }
            }
        }
    }

    private void pushBufferedSpeech() {
        if (listener != null && !speechSegment.isEmpty()) {
            for (short[] frame : speechSegment) {
                listener.onVoiceData(frame);
            }
        }
    }

    /**
     * 合并帧数据为完整音频数据
     *
     * @param frames 帧数据列表
     * @return 合并后的音频数据
     */
    private short[] mergeFrames(List<short[]> frames) {
        // Two passes: sum the frame lengths, then copy each frame in list order at a running
        // offset.
        int totalLength = 0;
        for (short[] frame : frames) {
            totalLength += frame.length;
        }
        short[] result = new short[totalLength];
        int offset = 0;
        for (short[] frame : frames) {
            System.arraycopy(frame, 0, result, offset, frame.length);
            offset += frame.length;
        }
        return result;
    }

    /**
     * 处理长度不规则的帧数据（简单的分割处理）
     *
     * @param audioData 不规则长度的音频数据
     */
    private void handleIrregularFrame(short[] audioData) {
        int offset = 0;
        while (offset + frameSize <= audioData.length) {
            short[] frame = new short[frameSize];
            System.arraycopy(audioData, offset, frame, 0, frameSize);
            feedPcmData(frame);
            offset += frameSize;
        }
    }

    /**
     * 检测线程运行逻辑
     */
    private class DetectionRunnable implements Runnable {
        @Override
        public void run() {
            // No audio is processed here; frames are handled on whichever thread calls
            // feedPcmData.
            while (isRunning.get()) {
                try {
                    Thread.sleep(frameDurationMs);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * 释放VAD资源
     */
    public void release() {
        // Zeroing the handle makes later feedPcmData calls return early.
        if (vadHandle != 0) {
            NativeVad.nativeFree(vadHandle);
            vadHandle = 0;
        }
    }

    /**
     * 设置语音开始阈值
     *
     * @param threshold 连续语音帧数阈值
     */
    public void setSpeechStartThreshold(int threshold) {
        this.speechStartThreshold = threshold;
    }

    /**
     * 设置语音结束阈值
     *
     * @param threshold 连续静音帧数阈值
     */
    public void setSpeechEndThreshold(int threshold) {
        this.speechEndThreshold = threshold;
    }

    /**
     * 设置语音保持帧数
     *
     * @param frames 允许中断的静音帧数
     */
    public void setHoldOnFrames(int frames) {
        // Read on every silent frame, so a new value applies from the next frame on.
        this.holdOnFrames = frames;
    }

    /**
     * 获取当前语音状态
     *
     * @return true表示正在说话，false表示静音
     */
    public boolean isSpeaking() {
        // Read without the lock, so it can change right after it is returned.
        return isSpeechDetected.get();
    }
}
