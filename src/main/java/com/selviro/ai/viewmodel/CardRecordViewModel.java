/*
 * Adapts a CardRecordModel to the record card screen. The constructor turns model callbacks into
 * LiveData for the recording and paused flags, duration, waveform frames and state. The control
 * methods hand straight over to the model. saveRecord reads duration, language, text and parts
 * from the model first, then waits for the model to supply the PCM path. It converts that file to
 * AAC on a new thread and inserts the record, switching the loading flag on and off around the
 * save.
 */
package com.selviro.ai.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.data.RecordPartListItem;
import com.selviro.ai.database.entity.RecordInfoEntity;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.model.CardRecordModel;
import com.selviro.ai.model.CardRecordModelImplIfRTASR;
import com.selviro.ai.util.ContextUtil;
import com.selviro.claw.utils.DateUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;
import com.selviro.ai.util.StringUtil;

import java.io.File;
import java.util.List;

/**
 * Recording from the record card: the card streams its audio, which is transcribed live in the
 * chosen language. A saved recording becomes a RecordInfoEntity with its AAC audio and transcript.
 */
public class CardRecordViewModel extends ViewModel {

    private static final String TAG = "CardRecordViewModel";

    /**
     * NEED_LANG: the model needs the spoken language before it can start.
     */
    public enum RecordState {
        IDLE, RECORDING, PAUSED, END, NEED_LANG
    }

    /**
     * Created with this ViewModel and cleaned in onCleared; every control and query method goes to
     * this one instance.
     */
    private final CardRecordModel model = new CardRecordModelImplIfRTASR();
    private final MutableLiveData<Boolean> isRecordingLiveData = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> isPausedLiveData = new MutableLiveData<>(false);
    private final MutableLiveData<Long> recordDurationLiveData = new MutableLiveData<>(0L);
    /**
     * The length passed by the model is dropped, so observers get the whole array as the model
     * sent it.
     */
    private final MutableLiveData<short[]> pcmDataLiveData = new MutableLiveData<>();
    private final MutableLiveData<RecordState> recordStateLiveData = new MutableLiveData<>(RecordState.IDLE);
    private final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>(false);

    public CardRecordViewModel() {
        // Every callback uses postValue. Values posted before the main thread runs are merged, so
        // observers may skip fast waveform frames and see only the latest.
        model.setRecordDurationCallback(recordDurationLiveData::postValue);
        model.setPcmDataCallback((pcmData, length) -> pcmDataLiveData.postValue(pcmData));
        model.setRecordStateCallback(new CardRecordModel.IRecordStateCallback() {
            @Override
            public void onRecordStart() {
                // Start and resume both move the state to RECORDING, but only start sets the
                // recording flag.
                isRecordingLiveData.postValue(true);
                isPausedLiveData.postValue(false);
                recordStateLiveData.postValue(RecordState.RECORDING);
            }

            @Override
            public void onRecordPause() {
                isPausedLiveData.postValue(true);
                // A paused recorder sends no frames; null draws silence.
                pcmDataLiveData.postValue(null);
                recordStateLiveData.postValue(RecordState.PAUSED);
            }

            @Override
            public void onRecordResume() {
                isPausedLiveData.postValue(false);
                recordStateLiveData.postValue(RecordState.RECORDING);
            }

            @Override
            public void onRecordEnd() {
                // End clears both flags, so a screen that reads only the flags returns to its idle
                // look.
                isRecordingLiveData.postValue(false);
                isPausedLiveData.postValue(false);
                recordStateLiveData.postValue(RecordState.END);
            }

            @Override
            public void onNeedSelectLang() {
                // Only the state changes here; the recording and paused flags keep their values.
                recordStateLiveData.postValue(RecordState.NEED_LANG);
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        model.onClean();
    }

    public MutableLiveData<Boolean> getIsRecordingLiveData() {
        return isRecordingLiveData;
    }

    public MutableLiveData<Boolean> getIsPausedLiveData() {
        return isPausedLiveData;
    }

    public MutableLiveData<Long> getRecordDurationLiveData() {
        return recordDurationLiveData;
    }

    public MutableLiveData<short[]> getPcmDataLiveData() {
        return pcmDataLiveData;
    }

    public MutableLiveData<RecordState> getRecordStateLiveData() {
        return recordStateLiveData;
    }

    public MutableLiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public void uiEnter() {
        model.uiEnter();
    }

    public void uiExit() {
        model.uiExit();
    }

    public void setLanguage(String lang) {
        model.setLang(lang);
    }

    public void startRecord() {
        model.startRecord();
    }

    public void stopRecord() {
        model.stopRecord();
    }

    public void pauseRecord() {
        model.pauseRecord();
    }

    public void resumeRecord() {
        model.resumeRecord();
    }

    public boolean isRecording() {
        return model.isRecording();
    }

    public boolean isPaused() {
        return model.isPaused();
    }

    public boolean isCalling() {
        return model.isCalling();
    }

    public long getRecordDuration() {
        return model.getRecordDuration();
    }

    public void cleanTempFile() {
        model.cleanTempFile();
    }

    /**
     * Drops the recording being made: its temporary audio is deleted and nothing is saved.
     */
    public void discardDraft() {
        model.cleanTempFile();
    }

    /**
     * Converts the recorded PCM to AAC (16 kHz mono) and saves the recording with its transcript.
     * The callback gets the new record id, or -1 when there is no audio. An empty name is replaced
     * by the recording time.
     */
    public void saveRecord(String name, CardRecordModel.IDataCallback<Long> callback) {
        // The loading flag is set before the file path arrives. It is cleared in the no-audio
        // branch and after the database insert.
        loadingLiveData.postValue(true);
        // One timestamp is used for the AAC file name, the default title and the stored add time,
        // so all three match.
        long addTime = System.currentTimeMillis();
        // These values are read on the calling thread before the asynchronous path callback and
        // conversion run.
        long duration = model.getRecordDuration();
        String lang = model.getLang();
        String originText = model.getOriginText();
        List<RecordPartListItem> recordPartList = model.getRecordPartList();
        // The path callback starts a new thread for the conversion and the insert.
        model.getRecordFilePath(pcmPath -> new Thread(() -> {
            // An empty path or a missing file saves nothing and reports -1 to the callback.
            if (StringUtil.isNullOrEmpty(pcmPath) || !new File(pcmPath).exists()) {
                LogUtil.error(TAG, "saveRecord no audio");
                loadingLiveData.postValue(false);
                if (callback != null) {
                    callback.onResult(-1L);
                }
                return;
            }
            String audioPath = pcmPath;
            String aacPath = ContextUtil.getAppContext().getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(addTime) + ".aac";
            File aacFile = new File(aacPath);
            if (!aacFile.getParentFile().exists()) {
                //noinspection ResultOfMethodCallIgnored
                aacFile.getParentFile().mkdirs();
            }
            // If the conversion fails the PCM file is kept and stored as the record's audio.
            if (PcmToAacUtil.convertAudioFiles(pcmPath, aacPath, 16000, 1)) {
                //noinspection ResultOfMethodCallIgnored
                new File(pcmPath).delete();
                audioPath = aacPath;
            }
            RecordInfoEntity recordInfo = new RecordInfoEntity();
            recordInfo.setTitle(StringUtil.isNullOrEmpty(name) ? DateUtil.convertAbsoluteTime(addTime) : name);
            recordInfo.setAddTime(addTime);
            recordInfo.setDuration(duration);
            recordInfo.setFilePath(audioPath);
            recordInfo.setLang(lang);
            recordInfo.setTextData(originText);
            // The parts are stored as a JSON list of RecordPartListItem, the same form the summary
            // screen reads back.
            recordInfo.setListData(GsonUtil.toJson(recordPartList, new TypeToken<List<RecordPartListItem>>() {
            }.getType()));
            // The loading flag is cleared before the callback gets the new id.
            DatabaseManager.getInstance().addRecordInfo(recordInfo, id -> {
                loadingLiveData.postValue(false);
                if (callback != null) {
                    callback.onResult(id);
                }
            });
        }).start());
    }
}
