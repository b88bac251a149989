// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): ASR result listener.
package com.iflytek.sparkchain.core.asr;

public interface AsrCallbacks {
    void onResult(ASR.ASRResult result, Object usrTag);

    void onError(ASR.ASRError error, Object usrTag);

    default void onBeginOfSpeech() {
    }

    default void onEndOfSpeech() {
    }

    default void onRecordVolume(double volume, int beam) {
    }
}
