/*
 * Real-time recognition fed by the caller: after startRTASR, raw PCM bytes are pushed in through
 * writeRecordData and results arrive on the listener. The longer start overload adds a target
 * language and a translation flag.
 */
package com.selviro.ai.model;

import com.selviro.ai.data.RTASRData;

/**
 * 通话实时识别（音频由外部写入）
 */
public interface CallRTASRModel {

    void startRTASR(String tag, String language);

    void startRTASR(String tag, String language, String tranLanguage, boolean isTran);

    void stopRTASR();

    void writeRecordData(byte[] pcmData);

    boolean isRTASRRunning();

    void setRTASRListener(IDataCallback<RTASRData> listener);

    void onClean();

    interface IDataCallback<T> {
        void onResult(T data);
    }
}
