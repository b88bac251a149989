/*
 * Contract for a call-translation session: start and stop, language and recording options, and
 * listener setters. Through these setters, recognition results, delay, record duration, raw PCM
 * samples, device state and device button commands reach the caller.
 */
package com.selviro.ai.model;

import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.StateInfo;

public interface CallTransModel {
    boolean isCalling();

    void onClean();

    void startCallTrans();

    void stopCallTrans();

    void setRTASRListener(IDataCallback<RTASRData> asrListener);

    void setDelayListener(IDataCallback<Long> delayListener);

    void setRecordDurationListener(IDataCallback<Long> durationListener);

    void setPcmDataListener(IDataCallback<short[]> dataListener);

    void setDeviceCmdListener(IDeviceCmdCallback cmdListener);

    void setDeviceStateListener(IDataCallback<StateInfo> stateListener);

    void setEnableRecordListener(IDataCallback<Boolean> recordListener);

    void setEnablePlayTransListener(IDataCallback<Boolean> playTransListener);

    void fetchEnableRecord();

    void fetchEnablePlayTrans();

    void setLanguage(String originTag, String transTag);

    boolean isRTASRRunning();

    void setOnlyRecord(boolean onlyRecord);

    /**
     * The audio file result comes back as a String through the callback, not as a return value.
     */
    void getAudioFile(IDataCallback<String> result);

    void setEnableRecord(boolean enable);

    void setEnablePlayTrans(boolean enable);

    long getLastRecordDuration();

    /**
     * Single-method generic callback, so callers can pass a lambda. The type argument sets what
     * each listener receives, such as RTASRData, Long or short[].
     */
    interface IDataCallback<T> {
        void onResult(T data);
    }

    /**
     * Receives the device's start and stop button commands; registered through
     * setDeviceCmdListener.
     */
    interface IDeviceCmdCallback {
        void onBtnStartCallTrans();

        void onBtnStopCallTrans();
    }
}
