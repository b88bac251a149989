// Stand-in for the iFly SparkChain SDK (vendor AAR, not served): real-time ASR listener.
package com.iflytek.sparkchain.core.rtasr;

public interface RTASRCallbacks {
    void onResult(RTASR.RtAsrResult result, Object usrTag);

    void onError(RTASR.RtAsrError error, Object usrTag);

    default void onBeginOfSpeech() {
    }

    default void onEndOfSpeech() {
    }

    default void onRecordVolume(double volume, int beam) {
    }
}
