package com.ant.aivad;

/**
 * VAD检测回调接口
 */
public interface VadCallback {
    /**
     * VAD检测结果回调
     *
     * @param score VAD分数 [0.0, 1.0]，大于阈值判定为有效语音
     * @param isSpeech 是否为有效语音
     * @param timestamp 时间戳（毫秒）
     */
    void onVadResult(float score, boolean isSpeech, long timestamp);

    /**
     * VAD状态变化回调
     *
     * @param isSpeech 当前状态：true=有效语音，false=静音/非语音
     * @param timestamp 时间戳（毫秒）
     */
    void onVadStateChanged(boolean isSpeech, long timestamp);

    /**
     * 错误回调
     *
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    void onError(int errorCode, String errorMessage);
}
