/*
 * Contract for a streaming speech recognizer session: start with tag, language and text, stop,
 * cleanup, and callbacks for recognized text, level, errors and recording state.
 */
package com.selviro.ai.model;

import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;

public interface FreeTalkModel {

    void startRTASR(String tag, String language, String text);

    void stopRTASR();

    void setRTASRListener(IDataCallback<RTASRData> voiceListener);

    void setDbChangeListener(IDataCallback<Double> dbListener);

    void setErrorListener(IDataCallback<ErrorMsg> errorListener);

    void setRecordListener(IDataCallback<Boolean> recordListener);

    boolean isRecording();

    void onClean();

    interface IDataCallback<T> {
        void onResult(T data);
    }
}
