/*
 * Contract for a recording screen, where uiEnter and uiExit bracket its use. Recording can be
 * started, paused, resumed and stopped, and its duration, language, text and part list can be
 * read. File paths are handed back through callbacks rather than returned. Live PCM samples,
 * duration, record-state and call-state changes are pushed to the callbacks set here.
 */
package com.selviro.ai.model;

import com.selviro.ai.data.RecordPartListItem;

import java.util.List;

/**
 * 录音卡录音
 */
public interface CardRecordModel {

    void uiEnter();

    void uiExit();

    void startRecord();

    void stopRecord();

    void pauseRecord();

    void resumeRecord();

    boolean isRecording();

    boolean isPaused();

    boolean isCalling();

    long getRecordDuration();

    String getLang();

    void setLang(String lang);

    String getOriginText();

    List<RecordPartListItem> getRecordPartList();

    void getRecordFilePath(IDataCallback<String> callback);

    void getCurrentPcmFilePath(IDataCallback<String> callback);

    void cleanTempFile();

    void setPcmDataCallback(IPcmDataCallback callback);

    void setRecordDurationCallback(IDataCallback<Long> callback);

    void setRecordStateCallback(IRecordStateCallback callback);

    void setCallStateListener(IDataCallback<Boolean> callback);

    void onClean();

    interface IDataCallback<T> {
        void onResult(T data);
    }

    interface IPcmDataCallback {
        void onPcmData(short[] pcmData, int length);
    }

    interface IRecordStateCallback {
        void onRecordStart();

        void onRecordPause();

        void onRecordResume();

        void onRecordEnd();

        void onNeedSelectLang();
    }
}
