/*
 * Contract for one-shot speech recognition: start it with the default or a given language, stop
 * it, and query whether it is running or recording. Text and errors arrive through listeners.
 */
package com.selviro.ai.model;

import com.selviro.ai.data.ASRData;
import com.selviro.ai.data.ErrorMsg;

/**
 * 语音识别（一句话）
 */
public interface ASRModel {

    void startASR();

    void startASR(String lang);

    void stopASR();

    boolean isASRRunning();

    boolean isRecording();

    void setASRTextListener(IDataCallback<ASRData> asrTextListener);

    void setErrorListener(IDataCallback<ErrorMsg> errorListener);

    void onClean();

    interface IDataCallback<T> {
        void onResult(T data);
    }
}
