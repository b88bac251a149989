package com.selviro.ai.webrtc;

/**
 * 语音门控器
 * （基于 VAD 的「开口就给」音频门控器）
 *
 * 主要功能：
 *  1. 接收连续输入 PCM（20ms / 320 samples）
 *  2. 使用 WebRTC VAD 判断每一帧是否为语音
 *  3. 当检测到语音开始时，立即透传音频
 *  4. 在语音中出现短暂静音时继续透传若干帧，避免尾音被截断
 *  5. 对静音或噪声帧输出 null，由上层跳过上传
 */

public class VadSpeechGate {

    // 音频帧时长（重要：VAD 对帧长度是强约束）
    private static final int FRAME_MS = 20;

    // 采样率
    private static final int SAMPLE_RATE = 16000;

    // 一帧对应的采样点数
    private static final int FRAME_SAMPLES =
            SAMPLE_RATE * FRAME_MS / 1000; // 320

    // -------------------------
    // 状态机
    // -------------------------
    private enum State {
        IDLE,       // 静音
        STARTING,   // 进入语音的过渡期
        SPEAKING,   // 持续语音
        STOPPING    // 语音结束的缓冲期
    }

    private State state = State.IDLE;

    // -------------------------
    // 状态判断参数
    // -------------------------

    /**
     * 连续语音帧数 -> 判定语音开始
     * 2 帧 = 40ms
     * 用于防止瞬时噪声误触发
     */
    private static final int START_CONFIRM_FRAMES = 2;

    /**
     * 连续静音帧数 -> 判定语音结束
     * 4 帧 = 80ms
     * 过大：尾音拖太长
     * 过小：字被截断
     */
    private static final int STOPPING_FRAMES = 4;

    private int speechCount = 0; // 累积语音帧数
    private int silenceCount = 0; // 累积静音帧数

    // -------------------------
    // 持有 WebRTC VAD 句柄
    // -------------------------
    private final long vadHandle;

    /**
     * VadSpeechGate 类的构造函数
     * 创建并初始化 WebRTC VAD 实例
     */
    public VadSpeechGate() {
        vadHandle = NativeVad.nativeCreate();
        NativeVad.nativeInit(vadHandle);

        // -------------------------
        // 关键参数：VAD 激进程度
        // 可选范围：0（保守）~ 3（激进）
        // -------------------------
        int mode = 1;
        NativeVad.nativeSetMode(vadHandle, mode);
    }

    /**
     * process：VadSpeechGate 的核心方法
     * 接收一帧 PCM 音频数据，判断是否属于「发音后检测」，并返回处理后的 PCM 音频帧：
     *  - null：静音 / 噪声帧，不需要上传
     *  - short[]：有效语音帧，可直接上传
     *
     * @param pcm 当前一帧的 PCM 音频数据（通常为 20ms）
     *            格式为 16 位 PCM（short），单声道
     *            frameSize = 320（16kHz * 20ms）
     * @return        short[] 如果返回 null，说明当前帧为静音或噪声
     *                如果返回非 null，说明当前帧为有效语音帧，可直接上传发送音频
     */
    public short[] process(short[] pcm) {
        // 1. 对当前帧进行 VAD 判断
        // 返回 1：当前帧判定为语音
        // 返回 0：当前帧判定为静音 / 噪声
        int isSpeech = NativeVad.nativeProcess(
                vadHandle, SAMPLE_RATE, pcm, pcm.length
        );

        switch (state) {

            // case1: 当前处于静音状态
            // 目标：等待语音真正开始
            case IDLE:
                // Any result other than 1, including an error code, counts as non-speech and
                // resets the count, so START_CONFIRM_FRAMES means consecutive speech frames. The
                // first of them is dropped: with 2, only the second frame is emitted, faded in.
                if (isSpeech == 1) {
                    // 累计语音帧
                    speechCount++;

                    // 达到阈值（连续语音帧数 >= START_CONFIRM_FRAMES），认为「发音开始」
                    if (speechCount >= START_CONFIRM_FRAMES) {
                        state = State.STARTING;
                        speechCount = 0;

                        // 发音起始帧做淡入，避免爆音
                        return fadeInCopy(pcm);
                    }
                } else {
                    // 中断语音累积（噪声或误判）
                    speechCount = 0;
                }
                // 非语音，直接丢弃
                return null;

            // case2: 刚刚从静音状态变为语音状态
            // 说明：这是淡入帧之后的第一帧，直接透传
            case STARTING:
                // This frame is passed through whatever the VAD says.
                state = State.SPEAKING;
                return pcm;

            // case3: 已经进入语音状态
            // 场景：用户持续发音
            case SPEAKING:
                if (isSpeech == 1) {
                    // 持续发音中，透传
                    silenceCount = 0;
                    return pcm;
                } else {
                    // 检测到静音，累计静音帧
                    silenceCount++;
                    // With STOPPING_FRAMES = 4, silent frames 1 to 3 pass unchanged and the 4th is
                    // faded out, so a pause of up to 60 ms keeps the gate open. A speech frame in
                    // between restarts the count.
                    if (silenceCount >= STOPPING_FRAMES) {
                        // 进入软停止状态
                        state = State.STOPPING;
                        silenceCount = 0;
                        // 发音结束帧做淡出，避免尾音突兀
                        return fadeOutCopy(pcm);
                    }
                    // 允许短暂静音，避免字中间被截断
                    return pcm;
                }
            // case4: 当前处于语音结束缓冲阶段
            // 丢弃本帧，回到空闲状态
            case STOPPING:
                // 停止后可进入空闲状态，准备下一轮发音
                state = State.IDLE;
                // The frame after the fade-out is dropped even if it is speech. speechCount is 0
                // here, so reopening needs two fresh speech frames from IDLE.
                return null;
            default:
                return null;
        }
    }

    /**
     * 对一帧音频做淡入处理（Fade In）
     *
     * @param src  当前一帧的 PCM 音频数据
     * @return     返回新的 PCM 数组，内容为淡入后的音频
     */
    private short[] fadeInCopy(short[] src) {
        // 复制原始数据，避免修改输入数组
        short[] out = src.clone();
        for (int i = 0; i < out.length; i++) {
            // For a 320-sample frame the gain rises linearly from 0 at the first sample to 319/320
            // at the last. It never exceeds 1, so the cast back to short cannot overflow.
            out[i] = (short) (out[i] * (i / (float) out.length));
        }
        return out;
    }

    /**
     * 对一帧音频做淡出处理（Fade Out）
     *
     * @param src 当前一帧的 PCM 音频数据
     * @return    返回新的 PCM 数组，内容为淡出后的音频
     */
    private short[] fadeOutCopy(short[] src) {
        // 复制原始数据，避免修改输入数组
        short[] out = src.clone();
        for (int i = 0; i < out.length; i++) {
            // The gain falls from 1 at the first sample to 1/320 at the last, so the final sample
            // is not fully silenced.
            out[i] = (short) (out[i] * (1 - i / (float) out.length));
        }
        return out;
    }

    /**
     * vadHandle is final and is not cleared here, so call this once and do not call process
     * afterwards.
     */
    public void release() {
        NativeVad.nativeFree(vadHandle);
    }
}
