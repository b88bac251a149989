/*
 * Runs a simultaneous interpretation session: one model, chosen from three settings flags,
 * delivers both recognition and translation results through a single listener, which fills a
 * numbered list of source/translation rows and posts copies to the UI. Source results update or
 * create the row at currentIndex; a final source result records pid to row number in
 * indexAndItemMap and moves currentIndex forward, and a later translation with the same pid is
 * written into that row. The list can be cached as JSON through SpUtil (savaCacheList,
 * fetchCacheList) and stored in the database by saveList, which then clears the cache. The
 * accumulated recording time is kept in recordTime, persisted on stop, and added to every duration
 * the model reports.
 */
package com.selviro.ai.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.SimulInterpListItem;
import com.selviro.ai.database.entity.SimulInterpInfoEntity;
import com.selviro.ai.helper.TransResultDistHelper;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.model.RTASRModel;
import com.selviro.ai.model.RTASRModelImplAST;
import com.selviro.ai.model.RTASRModelImplIf;
import com.selviro.ai.model.RTASRModelImplIfApi;
import com.selviro.ai.model.RTASRModelImplMsAST;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同声传译ViewModel
 * <p>
 * 负责同声传译的业务逻辑：管理实时语音识别模型、处理源语言识别结果与翻译结果、
 * 控制翻译结果的自动TTS播放、列表缓存（SharedPreferences）与会话记录保存（数据库），
 * 并通过LiveData向UI推送列表、录音时长、音量和错误信息。
 * <p>
 * indexAndItemMap：key 为识别数据的 pid，value 为对应列表项的序号（从1开始），
 * 用于在翻译结果返回时定位到对应的源语言列表项。
 */
public class SimulInterpViewModel extends ViewModel {
    // 调试用标签=================================================================================================================================||

    private static final String TAG = "SimulInterpViewModel";
    // 内建变量====================================================================================================================================||
    // 实时语音转译数据模型
    private final RTASRModel rtasrModel;
    // ViewModel内部维护的翻译结果列表，用于数据缓存
    private final List<SimulInterpListItem> simulInterpList = new ArrayList<>();
    // 当前同声传译列表项的序号计数器，从1开始
    private int currentIndex = 1;
    // pid与列表项序号的映射关系表，key为pid，value为currentIndex
    private final Map<String, Integer> indexAndItemMap = new HashMap<>();
    /**
     * 标识当前是否开始了同声传译
     */
    private boolean isStart;
    // 状态数据流=================================================================================================================================||
    // 实时同声传译翻译列表数据流，用于向UI层推送翻译结果
    private MutableLiveData<List<SimulInterpListItem>> simulInterpListLiveData;
    // ViewModel错误信息数据流，用于向UI层推送错误信息
    private MutableLiveData<ErrorMsg> errorMsgLiveData;
    // 音量分贝值数据流，用于实时显示音量强度
    private MutableLiveData<Double> dbValueLiveData;
    // 录音时长数据流
    private MutableLiveData<Long> recordTimeLiveData;
    // 自动播放TTS状态标识，控制翻译结果是否自动播放
    private boolean isAutoPlay;
    /**
     * 已累计的录音时长
     */
    private long recordTime;

    // 构造方法===================================================================================================================================||

    public SimulInterpViewModel() {
        // Same flag priority as the recording screen, but with the AST model classes: Ms wins,
        // then oversea picks IfApi or AST by useIflyApi, otherwise If. For example, useMs=false,
        // oversea=true, useIflyApi=true gives RTASRModelImplIfApi.
        boolean useMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean oversea = SettingsManager.getInstance().isOversea();
        boolean useIflyApi = SettingsManager.getInstance().isUseIflyApi();

        if (useMsTranslation) {
            rtasrModel = new RTASRModelImplMsAST();
        } else if (oversea) {
            if (useIflyApi) {
                rtasrModel = new RTASRModelImplIfApi();
            } else {
                rtasrModel = new RTASRModelImplAST();
            }
        } else {
            rtasrModel = new RTASRModelImplIf();
        }
    }

    /**
     * ViewModel销毁时的清理工作
     * <p>
     * 保存录音时长，释放RTASR相关资源并停止使用时长统计。
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        // The displayed total is persisted before release, with null treated as 0, so
        // fetchCacheRecordTime can restore it later.
        Long recordTime = getRecordTimeLiveData().getValue();
        saveRecordTime(recordTime == null ? 0 : recordTime);

        rtasrModel.onClean();
        // Closes the usage period opened with the same number 4 in doStartRecord.
        UsageStatisticsManager.getInstance().recordStopDuration(4);
    }

    // 对外方法===================================================================================================================================||

    /**
     * 获取错误信息数据流
     */
    public MutableLiveData<ErrorMsg> getErrorMsgLiveData() {
        if (errorMsgLiveData == null) {
            errorMsgLiveData = new MutableLiveData<>();
            rtasrModel.setErrorListener(error -> errorMsgLiveData.postValue(error));
        }
        return errorMsgLiveData;
    }

    public MutableLiveData<Long> getRecordTimeLiveData() {
        if (recordTimeLiveData == null) {
            recordTimeLiveData = new MutableLiveData<>();
            // Creating this LiveData also registers the duration listener, so onCleared and
            // stopRecord calling this getter can register it as a side effect.
            rtasrModel.setRecordDurationListener(new RTASRModel.IDataCallback<Long>() {
                @Override
                public void onResult(Long data) {
                    // The model's duration is added to the stored offset, so a session continues
                    // from the cached total. Example: recordTime 60000 and a reported 5000 posts
                    // 65000.
                    getRecordTimeLiveData().postValue(recordTime + data);
                }
            });
        }
        return recordTimeLiveData;
    }

    /**
     * 获取同声传译列表数据流
     *
     * @return 同声传译列表数据流
     */
    public MutableLiveData<List<SimulInterpListItem>> getSimulInterpListLiveData() {
        if (simulInterpListLiveData == null) {
            simulInterpListLiveData = new MutableLiveData<>();

            rtasrModel.setRTASRListener(data -> {
                // Results are dropped while no session is started, for example after stopRecord.
                if (!isStart) {
                    return;
                }

                // One result can reach both handlers; source data is handled first so its pid is
                // in the map before the translation looks it up. Only tranState values above 1
                // reach addTransMsg.
                if (data.getDataState() >= 1) {
                    LogUtil.debug(TAG, "SI=1 " + data);
                    LogUtil.debug(TAG, "SI=2 " + GsonUtil.toJson(indexAndItemMap));
                    addSrcMsg(data);
                }

                if (data.getTranState() > 1) {
                    LogUtil.debug(TAG, "SI=1 " + data);
                    LogUtil.debug(TAG, "SI=2 " + GsonUtil.toJson(indexAndItemMap));
                    addTransMsg(data);
                }

                // 把识别结果分发到全局
                TransResultDistHelper.notifyResult(4, TransResultDistHelper.getTransData(data));
            });
        }
        return simulInterpListLiveData;
    }

    /**
     * 获取音量分贝值数据流
     *
     * @return 音量分贝值数据流
     */
    public MutableLiveData<Double> getDbValueLiveData() {
        if (dbValueLiveData == null) {
            dbValueLiveData = new MutableLiveData<>();
            rtasrModel.setDbChangeListener(db -> getDbValueLiveData().postValue(db));
        }
        return dbValueLiveData;
    }

    /**
     * 获取缓存的列表数据
     */
    public void fetchCacheList() {
        String cache = SpUtil.getInstance().getString(SpConstant.SIMUL_INTERP_CACHE, "");
        if (TextUtils.isEmpty(cache)) {
            return;
        }

        List<SimulInterpListItem> list = GsonUtil.fromJson(cache, new TypeToken<List<SimulInterpListItem>>() {
        }.getType());
        // Cached rows are appended to the current list, and currentIndex is set past them so the
        // next result opens a new row. Example: 3 cached rows give currentIndex 4. indexAndItemMap
        // is not restored, so cached rows cannot receive further translations.
        this.simulInterpList.addAll(list);
        this.currentIndex = this.simulInterpList.size() + 1;

        getSimulInterpListLiveData().postValue(new ArrayList<>(this.simulInterpList));
    }

    /**
     * 保存同声传译列表数据
     */
    public synchronized void savaCacheList() {
        // An empty list does not overwrite an existing cache.
        if (this.simulInterpList == null || this.simulInterpList.isEmpty()) {
            return;
        }

        SpUtil.getInstance().putString(SpConstant.SIMUL_INTERP_CACHE, GsonUtil.toJson(this.simulInterpList, new TypeToken<List<SimulInterpListItem>>() {
        }.getType()));
    }

    /**
     * 清理同声传译列表数据
     */
    public synchronized void clearCacheList() {
        // The cache is cleared by writing an empty string, which fetchCacheList treats as no
        // cache.
        SpUtil.getInstance().putString(SpConstant.SIMUL_INTERP_CACHE, "");
        this.simulInterpList.clear();
        this.indexAndItemMap.clear();
        this.currentIndex = 1;
        getSimulInterpListLiveData().postValue(new ArrayList<>());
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

    public void startRecord(String sourceLang, String targetLang) {
        doStartRecord(sourceLang, targetLang);
    }

    private void doStartRecord(String sourceLang, String targetLang) {
        // isStart is set before the model starts so the earliest results are not dropped.
        isStart = true;
        rtasrModel.startRTASR(TAG, sourceLang, targetLang, true);
        TransResultDistHelper.notifyStart(4);

        UsageStatisticsManager.getInstance().recordStartDuration(4);
    }

    public void stopRecord() {
        // The total is persisted before stopping, so the next session starts its count from it.
        Long recordTime = getRecordTimeLiveData().getValue();
        saveRecordTime(recordTime == null ? 0 : recordTime);

        // Cleared before the model stops, so results that arrive late are ignored.
        isStart = false;
        rtasrModel.stopRTASR();
        TransResultDistHelper.notifyStop(4);

        UsageStatisticsManager.getInstance().recordStopDuration(4);
    }

    /**
     * 检查翻译服务是否正在运行
     *
     * @return true：正在运行，false：没有运行
     */
    public boolean isRTASRRunning() {
        return rtasrModel.isRTASRRunning();
    }

    /**
     * 翻译服务是否处于暂停状态
     *
     * @return true：暂停，false：未暂停
     */
    public boolean isPause() {
        return rtasrModel.isPause();
    }

    /**
     * 处理源语言识别数据
     */
    private synchronized void addSrcMsg(RTASRData data) {
        String xunfeiIndex = data.getSid();
        String sourceData = data.getData();
        String srcLang = data.getSrcLang();
        String pid = data.getPid();
        int dataState = data.getDataState();
        // Results with no sid, state 0 or empty text are ignored.
        if (TextUtils.isEmpty(xunfeiIndex) || dataState == 0 || TextUtils.isEmpty(sourceData)) {
            return;
        }

        int size = simulInterpList.size();

        LogUtil.debug(TAG, "size = " + size + " currentIndex " + currentIndex);

        SimulInterpListItem simulInterpListItem = null;
        // 识别中间结果：更新当前条目，没有则新建
        if (dataState == 1) {
            // currentIndex is 1-based; the row at currentIndex - 1 exists only while that segment
            // is still in progress. Example: size 2 and currentIndex 3 means no row exists, so row
            // 3 is created; a second interim result then sees size 3 >= 3 and updates list
            // position 2.
            if (currentIndex > 0 && size >= currentIndex) {
                simulInterpListItem = simulInterpList.get(currentIndex - 1);
            }
            if (simulInterpListItem == null) {
                // Each new row records the recording time shown when it was created.
                Long recordTime = getRecordTimeLiveData().getValue();
                simulInterpListItem = new SimulInterpListItem(
                        currentIndex,
                        xunfeiIndex,
                        sourceData,
                        "",
                        srcLang,
                        "",
                        System.currentTimeMillis(),
                        recordTime == null ? 0 : recordTime
                );
                this.simulInterpList.add(simulInterpListItem);
            } else {
                simulInterpListItem.setSrc(sourceData);
            }
            getSimulInterpListLiveData().postValue(new ArrayList<>(simulInterpList));
        }

        // 识别最终结果：更新条目，记录pid映射，序号自增
        if (dataState == 2) {
            // If a final result is blank after stripping, the method returns, leaving any interim
            // row in place and currentIndex unchanged.
            String showData = StringUtil.removeLeadingPunctuationAndSpaces(sourceData);
            if (StringUtil.isNullOrEmpty(showData)) {
                return;
            }

            if (currentIndex > 0 && size >= currentIndex) {
                simulInterpListItem = simulInterpList.get(currentIndex - 1);
                simulInterpListItem.setSrc(showData);
            }

            if (simulInterpListItem == null) {
                Long recordTime = getRecordTimeLiveData().getValue();
                simulInterpListItem = new SimulInterpListItem(
                        currentIndex,
                        xunfeiIndex,
                        showData,
                        "",
                        srcLang,
                        "",
                        System.currentTimeMillis(),
                        recordTime == null ? 0 : recordTime
                );
                this.simulInterpList.add(simulInterpListItem);
            }

            // The pid is mapped before the increment, so the map holds this row's 1-based number
            // and the next source result opens a new row.
            if (pid != null) {
                indexAndItemMap.put(pid, currentIndex);
            }
            currentIndex++;
            getSimulInterpListLiveData().postValue(new ArrayList<>(simulInterpList));
        }
    }

    /**
     * 处理翻译数据<br/>
     * 通过pid找到对应的列表项并写入译文，翻译结束时按需自动播放TTS
     */
    private synchronized void addTransMsg(RTASRData data) {
        String xunfeiIndex = data.getSid();
        String transValue = data.getTransData();
        String tranLang = data.getTransLang();
        String pid = data.getPid();
        int tranState = data.getTranState();
        if (TextUtils.isEmpty(xunfeiIndex) || tranState == 0 || TextUtils.isEmpty(transValue)) {
            return;
        }

        if (tranState >= 1) {
            String newTran = StringUtil.removeLeadingPunctuationAndSpaces(transValue);
            if (StringUtil.isNullOrEmpty(newTran)) {
                return;
            }
            // A translation whose pid has no entry is dropped; this happens when no final source
            // result has arrived yet, or when a translation was already written, because the entry
            // is removed after the first one.
            Integer tempItemIndex = indexAndItemMap.get(pid);
            if (pid == null || tempItemIndex == null) {
                return;
            }
            // The stored number is 1-based, hence the minus one.
            SimulInterpListItem simulInterpListItem = simulInterpList.get(tempItemIndex - 1);
            indexAndItemMap.remove(pid);
            simulInterpListItem.setTranLang(tranLang);
            simulInterpListItem.setTran(newTran);
            getSimulInterpListLiveData().postValue(new ArrayList<>(simulInterpList));
        }

        // Playback happens only for translations that were written to a row, since earlier returns
        // skip it. It plays the raw text rather than the stripped text, and never with an AST
        // model or while auto-play is off.
        if (tranState == 2) {
            if (!rtasrModel.isAST() && isAutoPlay) {
                TTSManager.getInstance().playTTS(TAG, transValue, tranLang);
            }
        }
    }

    public void saveList() {
        if (this.simulInterpList == null || this.simulInterpList.isEmpty()) {
            return;
        }
        // The start time comes from the first row, while the end time and both languages come from
        // the last row.
        SimulInterpListItem firstItem = this.simulInterpList.get(0);
        SimulInterpListItem endItem = this.simulInterpList.get(this.simulInterpList.size() - 1);

        SimulInterpInfoEntity simulInterpInfoEntity = new SimulInterpInfoEntity();
        simulInterpInfoEntity.setTitle("");
        simulInterpInfoEntity.setStartTime(firstItem.getTime());
        simulInterpInfoEntity.setEndTime(endItem.getTime());
        simulInterpInfoEntity.setSrcLanguage(endItem.getSrcLang());
        simulInterpInfoEntity.setTranLanguage(endItem.getTranLang());
        simulInterpInfoEntity.setData(GsonUtil.toJson(this.simulInterpList, new TypeToken<List<SimulInterpListItem>>() {
        }.getType()));

        // Only after the database write completes are the cached list, the row map and the
        // recording time reset, both persisted and displayed, so a failed write leaves the session
        // intact.
        DatabaseManager.getInstance().addSimulInterpInfo(simulInterpInfoEntity, new DatabaseManager.IDataCallback<Long>() {
            @Override
            public void onResult(Long id) {
                LogUtil.debug(TAG, "数据已保存 id = " + id);
                // 存储完成后清理
                clearCacheList();
                // 清理录音时长
                saveRecordTime(0);
                getRecordTimeLiveData().postValue(0L);
            }
        });
    }

    /**
     * 判断当前是否正在录音
     */
    public boolean isRecording() {
        return rtasrModel.isRecording();
    }

    /**
     * 设置是否自动播放 TTS
     *
     * @param autoPlay 是否自动播放
     */
    public void setAutoPlay(boolean autoPlay) {
        this.isAutoPlay = autoPlay;
        // The flag is kept here for the TTS check in addTransMsg and is also passed to the model.
        this.rtasrModel.isAutoPlayTTS(autoPlay);
    }

    /**
     * The value is both the in-memory offset added to reported durations and the persisted total.
     */
    private void saveRecordTime(long recordTime) {
        this.recordTime = recordTime;
        SpUtil.getInstance().putString(SpConstant.SI_RECORD_TIME, String.valueOf(recordTime));
    }

    public void fetchCacheRecordTime() {
        String cacheTime = SpUtil.getInstance().getString(SpConstant.SI_RECORD_TIME, "0");
        // The stored string is always written by saveRecordTime through String.valueOf, and the
        // default is "0", so it parses as a long.
        recordTime = Long.parseLong(cacheTime);
        getRecordTimeLiveData().postValue(recordTime);
    }
}
