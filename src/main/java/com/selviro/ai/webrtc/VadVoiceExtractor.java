package com.selviro.ai.webrtc;

import java.util.Arrays;

/**
 * VAD 语音提取
 *
 * 	1.	输入固定帧长的 PCM（帧长不符则丢弃）
 * 	2.	对每帧做 VAD 判断
 * 	3.	只保留「正在说话」的帧
 * 	4.	支持 静音后面容忍（hangover）
 * 	5.	输出 语音 PCM（short[]）
 *
 *
 * 用于从连续音频中提取有效语音段，并通过“滞后保持机制”防止碎片化分割
 */
public class VadVoiceExtractor {
    private final long handle;                // WebRTC VAD 原生句柄
    private final int sampleRate;             // 采样率
    private final int frameSize;              // 单帧采样点数（与 frameMs 一致）
    private final int fadeSize;               // 淡入淡出采样点数（10ms 对应长度）

    /**
     * 15 frames at 20 ms keep output open through 300 ms of silence after the last speech frame.
     */
    private final int hangoverFrames = 15;    // 滞后帧数，用于防止语音边界抖动
    private int silenceCounter = 0;           // 当前剩余的静音容忍帧数
    private boolean isSpeaking = false;       // 当前状态：是否处于活动锁定中

    /**
     * 主构造函数
     * @param mode        VAD 模式（0 ~ 3）
     * @param sampleRate  16000
     * @param frameMs     20
     */
    public VadVoiceExtractor(int mode, int sampleRate, int frameMs) {
        this.sampleRate = sampleRate;
        this.frameSize = sampleRate * frameMs / 1000;
        this.fadeSize = sampleRate * 10 / 1000;   // 10ms 淡入淡出长度

        this.handle = NativeVad.nativeCreate();   // 初始化原生 VAD 句柄
        NativeVad.nativeInit(handle);
        NativeVad.nativeSetMode(handle, mode);    // 设置检测灵敏度模式
    }

    /**
     * 处理单个音频帧，执行语音/噪声的分离逻辑
     * @param frameInput 输入的 PCM 帧数据
     * @return 检测到语音时返回带淡入淡出的副本，否则返回 null
     */
    public short[] processFrame(short[] frameInput) {
        // 校验帧长度是否符合配置，不符合则直接丢弃
        if (frameInput.length != frameSize) {
            // A wrongly sized frame is rejected before any state change, so it neither counts
            // toward nor ends the hangover.
            return null;
        }

        // 1. 调用 Native 层 VAD 判定
        int vadResult = NativeVad.nativeProcess(
                handle,
                sampleRate,
                frameInput,
                frameSize
        );

        boolean confirmedSpeech = (vadResult == 1); // 1 代表检测到语音
        boolean wasSpeaking = isSpeaking;           // 记录上一帧的状态，用于检测语音开始

        // 2. 核心状态机逻辑：处理活动锁定和滞后保持
        if (confirmedSpeech) {
            isSpeaking = true;
            silenceCounter = hangoverFrames;        // 检测到语音，重置/启动滞后计数器
        } else if (silenceCounter > 0) {
            // 没检测到语音但在滞后窗口期内（继续判定为语音，防止句子间空隙被切断）
            silenceCounter--;
        } else {
            // 静音时间超过了滞后帧数，正式解锁状态
            isSpeaking = false;
        }

        // 3. 只有在锁定状态（Speaking）内才处理音频数据
        if (isSpeaking) {
            // 创建副本，避免修改输入数组
            short[] outFrame = Arrays.copyOf(frameInput, frameInput.length);

            // 如果是“语音开始第一刻”，对该帧进行 10ms 淡入处理
            if (!wasSpeaking) {
                applyFade(outFrame, true);
            }

            // 如果当前帧是静音（滞后保持期），对该帧进行 10ms 淡出处理
            // silenceCounter == 0 意味着这是累积的最后一个静音帧，此时做尾部淡出最合理
            if (!confirmedSpeech && silenceCounter == 0) {
                // After the last speech frame, silent frames 1 to 15 are emitted. The 15th brings
                // the counter to 0 and gets the fade-out, and the 16th clears isSpeaking and
                // returns null. A faded-in frame is always a speech frame, so no frame gets both
                // fades.
                applyFade(outFrame, false);
            }

            return outFrame; // 只有锁定状态下的帧会被输出
        }

        return null; // 不在语音锁定窗口内，丢弃此帧
    }

    /**
     * 对音频数据应用线性淡入/淡出效果
     * @param data      PCM 数据
     * @param fadeIn    true 为淡入（压低开头）, false 为淡出（压低结尾）
     */
    private void applyFade(short[] data, boolean fadeIn) {
        // At 16 kHz fadeSize is 160, half of a 320-sample frame. min() keeps a shorter frame from
        // indexing past its end.
        int effectiveSize = Math.min(data.length, fadeSize);
        for (int i = 0; i < effectiveSize; i++) {
            // The compound assignment narrows back to short. The gain is at most 159/160, so it
            // cannot overflow. On fade-out the last sample gets gain 0.
            float ratio = (float) i / effectiveSize; // 计算当前采样点的增益比例 (0.0 ~ 1.0)
            if (fadeIn) {
                data[i] *= ratio; // 淡入：增益从 0 慢慢涨到 1
            } else {
                int index = data.length - 1 - i;
                data[index] *= ratio; // 淡出：增益从 1 慢慢降到 0
            }
        }
    }

    /**
     * 释放原生 VAD 资源
     */
    public void release() {
        NativeVad.nativeFree(handle);
    }
}
