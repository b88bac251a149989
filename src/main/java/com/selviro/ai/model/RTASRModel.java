/*
 * Declares real-time speech recognition with optional translation: start with a tag and language,
 * or with a target language and translate flag added. It also covers stop, pause and resume of
 * recording, state queries, feeding external audio, and listeners for recognition data, dB
 * changes, errors and recording duration.
 */
package com.selviro.ai.model;

import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;

/**
 * 实时语音识别（可带翻译）
 */
public interface RTASRModel {

    void startRTASR(String tag, String language);

    void startRTASR(String tag, String language, String tranLanguage, boolean isTran);

    void stopRTASR();

    void pauseRecord();

    void resumeRecord();

    boolean isPause();

    boolean isRecording();

    boolean isRTASRRunning();

    boolean isAST();

    void enableTTS(boolean enable);

    void isAutoPlayTTS(boolean isAutoPlay);

    void setUseExternalAudioData(boolean useExternalAudioData);

    void writeAudioData(byte[] audioData);

    void setVoiceSeparationEnable(boolean enable);

    void setPcmFilePath(String filePath);

    void getAudioFile(IDataCallback<String> callback);

    long getRecordDuration();

    void setRTASRListener(IDataCallback<RTASRData> listener);

    void setDbChangeListener(IDataCallback<Double> listener);

    void setErrorListener(IDataCallback<ErrorMsg> listener);

    void setRecordDurationListener(IDataCallback<Long> listener);

    void onClean();

    /**
     * Single-method callback used by each listener setter and by getAudioFile in this interface.
     */
    interface IDataCallback<T> {
        void onResult(T data);
    }
}
