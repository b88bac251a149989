/*
 * Runs a record-and-transcribe session: the constructor picks one speech model from three settings
 * flags, and the model's results become display rows keyed by pid, kept in two insertion-ordered
 * maps. While recording, the session is written to the database as a draft row, and the id
 * returned by the first write is kept in draftRecordId so later writes reuse it. saveData converts
 * the PCM file to AAC on a worker thread, waits for any draft write still running, writes the
 * final row with the draft's id and clears the maps. The LiveData getters register their model
 * listeners lazily, so results, errors, volume and duration are only delivered after the matching
 * getter has been called once.
 */
package com.selviro.ai.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.RecordPartListItem;
import com.selviro.ai.database.entity.RecordInfoEntity;
import com.selviro.ai.helper.TransResultDistHelper;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.model.RTASRModel;
import com.selviro.ai.model.RTASRModelImplIf;
import com.selviro.ai.model.RTASRModelImplIfApi;
import com.selviro.ai.model.RTASRModelImplIfOversea;
import com.selviro.ai.model.RTASRModelImplMs;
import com.selviro.ai.util.ContextUtil;
import com.selviro.claw.utils.DateUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.PcmToAacUtil;
import com.selviro.ai.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 录音转译ViewModel
 * <p>
 * 负责录音转译的业务逻辑：处理实时转译结果、录音过程中的草稿增量保存、
 * 停止录音后的正式保存（PCM转AAC）、录音片段列表管理以及向外部分发转译结果。
 * <p>
 * 草稿保存：incrementalSave() 通过 isSavingDraft 与 pendingSave 标志防止并发保存，
 * 保存完成后自动执行等待中的保存请求。
 */
public class RecordViewModel extends ViewModel {
    public static final long SAVE_ERROR = -1L;
    /**
     * 草稿保存间隔，单位：毫秒
     */
    private static final long SAVE_INTERVAL = 2000L;
    public static final String TAG = "RecordViewModel";

    /**
     * 实时语音转译数据模型
     */
    private final RTASRModel model;
    /**
     * 录音片段列表数据，key 为 pid，用于展示
     */
    private final Map<String, RecordPartListItem> recordPartMap = new LinkedHashMap<>();
    /**
     * 完整的 RTASRData 数据，key 为 pid，与 recordPartMap 对应，用于保存时拼接文本
     * <p>
     * 在正式保存后清理
     */
    private final Map<String, RTASRData> rtasrDataMap = new LinkedHashMap<>();
    /**
     * 录音列表项数据流 - UI刷新的直接触发源
     */
    private MutableLiveData<List<RecordPartListItem>> recordPartListLiveData;
    /**
     * 错误信息数据流
     */
    private MutableLiveData<ErrorMsg> errorMsgLiveData;
    /**
     * 音量分贝值数据流，用于显示录音音量
     */
    private MutableLiveData<Double> dbValueLiveData;

    /**
     * 录音时长数据流
     */
    private MutableLiveData<Long> recordDurationLiveData;
    /**
     * 加载状态数据流，用于显示保存过程中的加载框
     */
    private MutableLiveData<Boolean> loadingLiveData;

    /**
     * 草稿ID：用于标识草稿数据在数据库中的唯一性
     * <p>
     * 若为-1说明还没保存过草稿，保存时由数据库生成新ID；若为有效ID，则更新草稿数据
     * 在正式保存完成或discardDraft()时重置为-1
     */
    private long draftRecordId = -1L;
    /**
     * 草稿标题：格式化的开始时间
     * <p>
     * 在doStartRecord()时根据draftStartTime生成
     * 在saveData()中作为默认标题使用
     */
    private String draftRecordTitle = "";
    /**
     * 草稿开始时间：用于记录草稿数据的开始时间
     */
    private long draftStartTime = 0L;
    /**
     * 上一次保存草稿的时间戳，用于控制保存间隔
     */
    private long lastSaveTime = 0L;
    /**
     * 保存状态标志，防止并发保存导致数据不一致
     */
    private boolean isSavingDraft = false;
    /**
     * 是否有等待中的保存请求
     */
    private boolean pendingSave = false;
    /**
     * 上次使用的语言，用于保存时记录语言
     */
    private String lastLanguage;
    /**
     * 草稿PCM文件路径：录音过程中保存的PCM格式音频文件
     * <p>
     * 在录音开始时生成
     * 在_saveRecord()中转换为AAC格式后删除
     */
    private String draftPcmPath = "";

    /**
     * The Ms flag takes priority over everything else; otherwise the oversea flag selects between
     * the two If variants by useIflyApi, and when neither is set the domestic If model is used.
     * For example, useMs=false, oversea=true, useIflyApi=false gives RTASRModelImplIfOversea. The
     * settings are read only once, so a changed setting takes effect only in a new ViewModel.
     */
    public RecordViewModel() {

        boolean useMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean oversea = SettingsManager.getInstance().isOversea();
        boolean useIflyApi = SettingsManager.getInstance().isUseIflyApi();

        if (useMsTranslation) {
            model = new RTASRModelImplMs();
        } else if (oversea) {
            if (useIflyApi) {
                model = new RTASRModelImplIfApi();
            } else {
                model = new RTASRModelImplIfOversea();
            }
        } else {
            model = new RTASRModelImplIf();
        }
    }

    /**
     * ViewModel销毁时释放模型资源
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        // The model is released only here, so it lives as long as the ViewModel.
        model.onClean();
    }

    // 对外方法====================================================================================================================================||

    /**
     * 获取实时录音列表数据流
     */
    public MutableLiveData<List<RecordPartListItem>> getRecordPartListLiveData() {
        // The RTASR listener is registered only inside this null check, so incoming results are
        // not stored or forwarded until the UI has asked for this LiveData.
        if (recordPartListLiveData == null) {
            recordPartListLiveData = new MutableLiveData<>();

            model.setRTASRListener(new RTASRModel.IDataCallback<RTASRData>() {
                @Override
                public void onResult(RTASRData data) {
                    dealRTASRData(data);
                    // Each result is also passed to TransResultDistHelper under channel 8, the
                    // same number used by notifyStart and notifyStop below.
                    TransResultDistHelper.notifyResult(8, TransResultDistHelper.getTransData(data));
                }
            });
        }
        return recordPartListLiveData;
    }

    /**
     * 获取错误信息数据流
     */
    public MutableLiveData<ErrorMsg> getErrorMsgLiveData() {
        if (errorMsgLiveData == null) {
            errorMsgLiveData = new MutableLiveData<>();
            model.setErrorListener(error -> errorMsgLiveData.postValue(error));
        }
        return errorMsgLiveData;
    }

    /**
     * 获取音量分贝值数据流
     */
    public MutableLiveData<Double> getDbValueLiveData() {
        if (dbValueLiveData == null) {
            dbValueLiveData = new MutableLiveData<>();
            // postValue works from any thread, so the model may call this listener off the main
            // thread.
            model.setDbChangeListener(db -> getDbValueLiveData().postValue(db));
        }
        return dbValueLiveData;
    }

    /**
     * 获取录音时长数据流
     */
    public MutableLiveData<Long> getRecordDurationLiveData() {
        if (recordDurationLiveData == null) {
            recordDurationLiveData = new MutableLiveData<>();
            model.setRecordDurationListener(duration -> getRecordDurationLiveData().postValue(duration));
        }
        return recordDurationLiveData;
    }

    /**
     * 获取loading数据流
     */
    public MutableLiveData<Boolean> getLoadingLiveData() {
        if (loadingLiveData == null) {
            // Starts at false so observers see no loading box until saveData sets it to true.
            this.loadingLiveData = new MutableLiveData<>(false);
        }
        return loadingLiveData;
    }

    /**
     * 检查设备使用安全性
     *
     * @param type     使用类型
     * @param callback 安全使用设备后回调
     */
    public void checkDeviceUsageSafe(int type, UserDeviceUsageManager.SafeDeviceUsageCallback callback) {
        UserDeviceUsageManager.getInstance().checkDeviceUsageSafe(type, callback);
    }

    /**
     * 录音转译功能
     *
     * @param langCodeSrc 源语言代码
     */
    public void startRecord(String langCodeSrc) {
        doStartRecord(langCodeSrc);
    }

    /**
     * A new start time, title and PCM path are created only while no draft exists (id -1). A start
     * after a draft has been saved keeps the same file and title, so the recording continues in
     * the same draft row. Example path: cacheDir/temp_record_audio_<start millis>.pcm.
     */
    private void doStartRecord(String langCodeSrc) {
        this.lastLanguage = langCodeSrc;
        if (draftRecordId == -1L) {
            this.draftStartTime = System.currentTimeMillis();
            this.draftRecordTitle = DateUtil.convertAbsoluteTime(this.draftStartTime);
            this.draftPcmPath = ContextUtil.getAppContext().getCacheDir() + File.separator + "temp_record_audio_" + draftStartTime + ".pcm";
            model.setPcmFilePath(this.draftPcmPath);
        }

        // Saving before recognition starts writes an initial draft, possibly with empty lists, so
        // a draft id usually exists before the first result arrives.
        incrementalSave();
        model.startRTASR(TAG, langCodeSrc);
        TransResultDistHelper.notifyStart(8);
    }

    public void stopRecord() {
        model.stopRTASR();
        TransResultDistHelper.notifyStop(8);
    }

    /**
     * 暂停录音
     */
    public void pauseRecord() {
        model.pauseRecord();
    }

    /**
     * 继续录音
     */
    public void resumeRecord() {
        model.resumeRecord();
    }

    /**
     * 当前翻译服务是否正在运行
     */
    public boolean isRTASRRunning() {
        return model.isRTASRRunning();
    }

    /**
     * 判断是否处于暂停状态
     */
    public boolean isPause() {
        return model.isPause();
    }


    /**
     * 实时转译数据
     */
    private synchronized void dealRTASRData(RTASRData data) {
        // State 1 data is always accepted, while state 2 data is accepted only when it has a
        // non-empty tag; all other data is ignored.
        if (data.getDataState() == 1 ||
                (data.getDataState() == 2 && !StringUtil.isNullOrEmpty(data.getTag()))) {
            // If nothing is left after the leading punctuation and spaces are removed, the result
            // is dropped, so blank rows are never shown or saved.
            String showData = StringUtil.removeLeadingPunctuationAndSpaces(data.getData());
            if (StringUtil.isNullOrEmpty(showData)) {
                return;
            }

            // 存储信息到recordPartMap中，用于展示，pid为数据的唯一标识
            recordPartMap.put(data.getPid(), new RecordPartListItem(data.getPid(), showData, model.getRecordDuration(), data.getRole()));
            // 存储信息到rtasrDataMap中，用于保存时获取数据
            rtasrDataMap.put(data.getPid(), data);

            // 返回到前台进行展示
            getRecordPartListLiveData().postValue(new ArrayList<>(recordPartMap.values()));

            // 检查是否需要执行定时保存
            long currentTime = System.currentTimeMillis();
            // A save runs when more than 2000 ms have passed since the last one, or for any state
            // 2 result. Example: lastSaveTime 10000 and a result at 11500 gives a difference of
            // 1500, so no save unless the state is 2; a result at 12001 saves. Because
            // lastSaveTime starts at 0, the first accepted result always saves.
            if (currentTime - lastSaveTime > SAVE_INTERVAL || data.getDataState() == 2) {
                incrementalSave();
                // The timestamp is updated even when incrementalSave only marks a pending save.
                lastSaveTime = currentTime;
            }
        }
    }

    /**
     * 增量保存草稿
     */
    private synchronized void incrementalSave() {
        // While a write is running, later requests only set pendingSave, and the write's callback
        // runs one more save, so any number of requests made in the meantime collapse into a
        // single write.
        if (isSavingDraft) {
            pendingSave = true; // 标记有等待中的保存
            return;
        }

        isSavingDraft = true;
        pendingSave = false;

        // The lists are copied while the monitor is held, so the database write works on a stable
        // snapshot.
        List<RecordPartListItem> tempRecordPartList = new ArrayList<>(recordPartMap.values());
        List<RTASRData> rtasrDataList = new ArrayList<>(rtasrDataMap.values());
        RecordInfoEntity draftRecordInfo = new RecordInfoEntity();

        // 只有当draftRecordId不是-1时，才设置ID，否则让数据库自动生成一个新ID。
        if (draftRecordId != -1L) {
            draftRecordInfo.setId(draftRecordId);
        }

        draftRecordInfo.setTitle(draftRecordTitle);
        // Falls back to the current time when no start time was ever recorded.
        draftRecordInfo.setAddTime(draftStartTime > 0 ? draftStartTime : System.currentTimeMillis());
        draftRecordInfo.setDuration(model.getRecordDuration());
        // During recording the row points to the PCM file; _saveRecord replaces this with the AAC
        // path when conversion succeeds.
        draftRecordInfo.setFilePath(draftPcmPath); // 保持pcm路径
        draftRecordInfo.setListData(GsonUtil.toJson(tempRecordPartList, new TypeToken<List<RecordPartListItem>>() {
        }.getType()));
        // 拼接全部的textData
        StringBuilder build = new StringBuilder();
        // LinkedHashMap keeps the order in which each pid was first inserted, and replacing the
        // value keeps that position, so the text reads in the order the segments first appeared.
        for (RTASRData rtasrData : rtasrDataList) {
            build.append(rtasrData.getData());
        }
        draftRecordInfo.setTextData(build.toString());
        draftRecordInfo.setLang(lastLanguage);

        // The callback synchronizes on the ViewModel because notifyAll needs the monitor and the
        // fields it changes are shared with the recording path. It stores the new id, clears the
        // busy flag, wakes any _saveRecord thread that is waiting, and runs the save that was
        // queued during this write.
        DatabaseManager.getInstance().addRecordInfo(draftRecordInfo, id -> {
            LogUtil.debug(TAG, "incrementalSave success, id=" + id);

            synchronized (RecordViewModel.this) {
                draftRecordId = id;
                isSavingDraft = false;
                RecordViewModel.this.notifyAll();

                if (pendingSave) {// 如果保存期间有新的保存请求，立即执行
                    incrementalSave();
                }
            }
        });
    }

    /**
     * 放弃草稿
     */
    public void discardDraft() {
        // A delete is issued only when a draft exists, and the id is reset only in the delete
        // callback.
        if (draftRecordId != -1) {
            DatabaseManager.getInstance().removeRecordInfo(draftRecordId, o -> {
                draftRecordId = -1;
            });
        }
    }

    /**
     * 保存录音转译数据
     *
     * @param recordName 录音名称，为空则使用默认名称
     */
    public void saveData(String recordName, IDataCallback<Long> callback) {
        if (StringUtil.isNullOrEmpty(recordName)) {
            // The default name is the draft title, which is the formatted start time.
            recordName = this.draftRecordTitle;
        }

        // Reset to false only in the final database callback in _saveRecord.
        getLoadingLiveData().postValue(true);

        _saveRecord(recordName, draftPcmPath, callback);
    }

    /**
     * 完成录音
     * <p>
     * recordName 文件名
     * pcmPath    PCM文件路径，需要转换为AAC后保存
     */
    private void _saveRecord(String recordName, String pcmPath, IDataCallback<Long> callback) {
        // The AAC file is named after the current time, not the start time, and goes under the app
        // files directory plus RECORD_AUDIO_PATH.
        String targetPath = ContextUtil.getAppContext().getFilesDir() + Constant.RECORD_AUDIO_PATH + DateUtil.convertAbsoluteTime(System.currentTimeMillis()) + ".aac";
        File destinationFile = new File(targetPath);
        if (!destinationFile.getParentFile().exists()) {
            //noinspection ResultOfMethodCallIgnored
            destinationFile.getParentFile().mkdirs();
        }

        new Thread(() -> {
            String audioPath = pcmPath;
            // 开始保存数据
            boolean isSuccess = PcmToAacUtil.convertAudioFiles(audioPath, targetPath, 16000, 1);
            // The PCM file is deleted and the path switched only on success; if conversion fails,
            // the saved row keeps the PCM path.
            if (isSuccess) {
                // 删除PCM文件
                File pcm = new File(audioPath);
                if (pcm.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    pcm.delete();
                }
                audioPath = targetPath;
            }

            List<RecordPartListItem> tempRecordPartList;
            List<RTASRData> rtasrDataList;
            synchronized (RecordViewModel.this) {
                // Waiting until no draft write is running ensures draftRecordId holds the id that
                // write returned, so the final row reuses it instead of getting a new one. If the
                // thread is interrupted, it restores the interrupt flag and continues with the
                // save.
                while (isSavingDraft) {
                    try {
                        RecordViewModel.this.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                tempRecordPartList = new ArrayList<>(recordPartMap.values());
                rtasrDataList = new ArrayList<>(rtasrDataMap.values());
            }
            RecordInfoEntity draftRecordInfo = new RecordInfoEntity();

            // 只有当draftRecordId不是-1时，才设置ID，否则让数据库自动生成一个新ID。
            if (draftRecordId != -1L) {
                draftRecordInfo.setId(draftRecordId);
            }

            draftRecordInfo.setTitle(recordName);
            draftRecordInfo.setAddTime(draftStartTime > 0 ? draftStartTime : System.currentTimeMillis());
            draftRecordInfo.setDuration(model.getRecordDuration());
            draftRecordInfo.setFilePath(audioPath);
            draftRecordInfo.setListData(GsonUtil.toJson(tempRecordPartList, new TypeToken<List<RecordPartListItem>>() {
            }.getType()));
            // 拼接全部的textData
            StringBuilder build = new StringBuilder();
            for (RTASRData rtasrData : rtasrDataList) {
                build.append(rtasrData.getData());
            }
            draftRecordInfo.setTextData(build.toString());
            draftRecordInfo.setLang(lastLanguage);

            // Resetting the id to -1 means the next start creates a new draft with a new start
            // time and file.
            DatabaseManager.getInstance().addRecordInfo(draftRecordInfo, aLong -> {
                draftRecordId = -1L;
                getLoadingLiveData().postValue(false);
                if (callback != null) {
                    callback.onResult(aLong);
                }
            });
            // 数据保存后清理数据
            synchronized (RecordViewModel.this) {
                recordPartMap.clear();
                rtasrDataMap.clear();
            }
            getRecordPartListLiveData().postValue(new ArrayList<>());
        }).start();
    }

    public boolean isRecordTooShort() {
        // A session whose results were all blank after trimming also counts as too short, since no
        // row was ever added.
        return recordPartMap.values().isEmpty();
    }

    /**
     * 设置是否启用说话人分离功能
     *
     * @param voiceSeparationEnable true：开启，false：关闭
     */
    public void setVoiceSeparationEnable(boolean voiceSeparationEnable) {
        model.setVoiceSeparationEnable(voiceSeparationEnable);
    }

    /**
     * 通用的数据回调接口，支持泛型以处理不同的数据类型
     */
    public interface IDataCallback<T> {
        /**
         * Called with the id returned by the final database write.
         */
        void onResult(T t);
    }
}
