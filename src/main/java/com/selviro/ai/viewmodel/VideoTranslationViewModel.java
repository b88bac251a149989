/*
 * Captures the device's system audio through a bound foreground service, feeds it to a speech
 * recognition and translation model, and turns the streamed results into a numbered list of source
 * and translation items. The model is one of four implementations, chosen once in the constructor
 * from settings. Results are only received after getVideoTranslationListLiveData has registered
 * the model listener. Every change to the list posts a deep copy to LiveData and schedules a
 * debounced JSON write to shared preferences. setMediaProjectionData must be called before
 * startRecord for audio capture to begin, and stopRecord opens a short grace window for late
 * results.
 */
package com.selviro.ai.viewmodel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.RTASRData;
import com.selviro.ai.data.VideoTranslationListItem;
import com.selviro.ai.helper.TransResultDistHelper;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.model.RTASRModel;
import com.selviro.ai.model.RTASRModelImplAST;
import com.selviro.ai.model.RTASRModelImplIf;
import com.selviro.ai.model.RTASRModelImplIfApi;
import com.selviro.ai.model.RTASRModelImplMsAST;
import com.selviro.ai.service.SystemAudioRecordService;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTranslationViewModel extends ViewModel {
    private static final String TAG = "VideoTranslationViewModel";
    /**
     * Debounce delay: several savaCacheList calls made within 800 ms lead to a single preferences
     * write, 800 ms after the last call.
     */
    private static final long SAVE_CACHE_INTERVAL_MS = 800L;
    /**
     * After stopRecord, results that arrive up to 1500 ms later are still added to the list.
     */
    private static final long TAIL_RESULT_GRACE_MS = 1500L;

    private final RTASRModel rtasrModel;
    private MutableLiveData<ErrorMsg> errorMsgLiveData;
    private MutableLiveData<List<VideoTranslationListItem>> videoTranslationListLiveData;
    private MutableLiveData<List<VideoTranslationListItem>> historyListLiveData;
    private MutableLiveData<Double> dbValueLiveData;

    /**
     * Item id n is kept at position n-1, because new items are appended with currentIndex as their
     * id. addSrcMsg and addTransMsg depend on this when they look up an item by id.
     */
    private final List<VideoTranslationListItem> videoTranslationList = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One-based id of the item being filled now; it advances only when a final (state 2) source
     * result arrives.
     */
    private int currentIndex = 1;
    /**
     * Maps a result's pid to its item id so that later translations with that pid reach the right
     * item; cleared at each start.
     */
    private final Map<String, Integer> indexAndItemMap = new HashMap<>();
    /**
     * Item id used for translations that have no pid; null when there is no such target.
     */
    private Integer lastTranslationItemIndex;

    private boolean isAutoPlay;
    /**
     * Volatile because it is read outside the lock by the audio data listener and by
     * isVideoRecording.
     */
    private volatile boolean isStart;
    /**
     * Deadline in epoch milliseconds for accepting tail results; 0 means no grace window.
     */
    private volatile long stopGraceUntil = 0L;

    // 音频捕获服务
    private SystemAudioRecordService systemAudioService;
    private boolean isAudioServiceBound = false;

    // MediaProjection 授权结果暂存
    private int mediaProjectionResultCode;
    private Intent mediaProjectionResultData;

    /**
     * A single Runnable instance, so removeCallbacks can find and cancel a pending save.
     */
    private final Runnable saveCacheRunnable = this::saveCacheToSpNow;

    public VideoTranslationViewModel() {
        // The Microsoft flag takes precedence. Otherwise oversea picks RTASRModelImplIfApi or
        // RTASRModelImplAST depending on the API flag, and non-oversea picks RTASRModelImplIf.
        // Every branch enables external audio, because audio is pushed in through writeAudioData
        // from the capture service.
        boolean isSwcUseMs = SettingsManager.getInstance().isUseMsTranslation();
        boolean isOversea = SettingsManager.getInstance().isOversea();
        boolean isUseIflyApi = SettingsManager.getInstance().isUseIflyApi();
        if (isSwcUseMs) {
            rtasrModel = new RTASRModelImplMsAST();
            rtasrModel.setUseExternalAudioData(true);
        } else {
            if (isOversea) {
                if (isUseIflyApi) {
                    rtasrModel = new RTASRModelImplIfApi();
                } else {
                    rtasrModel = new RTASRModelImplAST();
                }
            } else {
                rtasrModel = new RTASRModelImplIf();
            }
            rtasrModel.setUseExternalAudioData(true);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Writes the cache right away instead of relying on a delayed post.
        saveCacheToSpNow();
        rtasrModel.onClean();
        stopSystemAudioCapture();
        UsageStatisticsManager.getInstance().recordStopDuration(12);
    }

    public MutableLiveData<ErrorMsg> getErrorMsgLiveData() {
        if (errorMsgLiveData == null) {
            errorMsgLiveData = new MutableLiveData<>();
            // The error listener is attached only when this getter is first called, so errors
            // raised earlier are not posted.
            rtasrModel.setErrorListener(errorMsgLiveData::postValue);
        }
        return errorMsgLiveData;
    }

    public MutableLiveData<List<VideoTranslationListItem>> getVideoTranslationListLiveData() {
        if (videoTranslationListLiveData == null) {
            videoTranslationListLiveData = new MutableLiveData<>();
            // Until this getter runs once, the model has no result listener and every result is
            // dropped.
            rtasrModel.setRTASRListener(data -> {
                // Uses the same monitor as the synchronized methods, so the isStart check and the
                // list update cannot interleave with clearCacheList or doStartRecord.
                synchronized (VideoTranslationViewModel.this) {
                    // 停止后的宽限期内仍接收尾部结果
                    if (isStart || System.currentTimeMillis() <= stopGraceUntil) {
                        // The source part and the translation part of one result are handled
                        // independently; each is skipped when its state is 0.
                        if (data.getDataState() >= 1) addSrcMsg(data);
                        if (data.getTranState() >= 1) addTransMsg(data);
                    } else {
                        return;
                    }
                }
                // Runs outside the lock, and only for accepted results, because the else branch
                // returns first.
                TransResultDistHelper.notifyResult(12,
                        TransResultDistHelper.getTransData(data));
            });
        }
        return videoTranslationListLiveData;
    }

    public MutableLiveData<List<VideoTranslationListItem>> getHistoryListLiveData() {
        if (historyListLiveData == null) {
            historyListLiveData = new MutableLiveData<>();
        }
        return historyListLiveData;
    }

    public MutableLiveData<Double> getDbValueLiveData() {
        if (dbValueLiveData == null) {
            dbValueLiveData = new MutableLiveData<>();
            // postValue is used so that dB updates can come from any thread.
            rtasrModel.setDbChangeListener(db -> getDbValueLiveData().postValue(db));
        }
        return dbValueLiveData;
    }

    // =====================================================================
    // 缓存管理
    // =====================================================================

    public synchronized void fetchCacheList() {
        // An empty string means no cache, which matches what saveCacheToSpNow writes for an empty
        // list.
        String cache = SpUtil.getInstance().getString(SpConstant.VIDEOT_CACHE, "");
        if (TextUtils.isEmpty(cache)) return;

        List<VideoTranslationListItem> savedList = GsonUtil.fromJson(cache,
                new TypeToken<List<VideoTranslationListItem>>() {}.getType());
        if (savedList == null) return;

        // Appends to whatever the list already holds. The next id follows the list size: for
        // example, 3 saved items give a currentIndex of 4.
        videoTranslationList.addAll(savedList);
        currentIndex = videoTranslationList.size() + 1;
        // History observers get a copy, never the live items.
        getHistoryListLiveData().postValue(deepCopyList(savedList));
    }

    public void savaCacheList() {
        List<VideoTranslationListItem> snapshot;
        synchronized (this) {
            // Copies under the lock; posting and scheduling happen outside it.
            snapshot = deepCopyList(videoTranslationList);
        }
        getHistoryListLiveData().postValue(snapshot);
        scheduleSaveCacheToSp();
    }

    private void scheduleSaveCacheToSp() {
        // Removing and then reposting restarts the 800 ms timer, so a burst of partial results
        // produces one write.
        mainHandler.removeCallbacks(saveCacheRunnable);
        mainHandler.postDelayed(saveCacheRunnable, SAVE_CACHE_INTERVAL_MS);
    }

    public void saveCacheToSpNow() {
        // Cancels the pending debounced save, since the write happens now.
        mainHandler.removeCallbacks(saveCacheRunnable);
        List<VideoTranslationListItem> snapshot;
        synchronized (this) {
            // Only the copy is made under the lock, so JSON serialization does not block threads
            // delivering results.
            snapshot = deepCopyList(videoTranslationList);
        }
        if (snapshot.isEmpty()) {
            // Stores an empty list as "" so that fetchCacheList skips parsing it.
            SpUtil.getInstance().putString(SpConstant.VIDEOT_CACHE, "");
            return;
        }
        Type type = new TypeToken<List<VideoTranslationListItem>>() {}.getType();
        SpUtil.getInstance().putString(SpConstant.VIDEOT_CACHE,
                GsonUtil.toJson(snapshot, type));
    }

    public synchronized void clearCacheList() {
        mainHandler.removeCallbacks(saveCacheRunnable);
        // Ends any grace window, so tail results from an earlier stop are dropped unless recording
        // is active.
        stopGraceUntil = 0L;
        SpUtil.getInstance().putString(SpConstant.VIDEOT_CACHE, "");
        videoTranslationList.clear();
        indexAndItemMap.clear();
        lastTranslationItemIndex = null;
        // Ids restart at 1 to match the emptied list.
        currentIndex = 1;
        getVideoTranslationListLiveData().postValue(new ArrayList<>());
        getHistoryListLiveData().postValue(new ArrayList<>());
    }

    // =====================================================================
    // 录制控制
    // =====================================================================

    public void checkDeviceUsageSafe(int action, UserDeviceUsageManager.SafeDeviceUsageCallback callback) {
        UserDeviceUsageManager.getInstance().checkDeviceUsageSafe(action, callback);
    }

    public void startRecord(String srcLang, String tranLang) {
        doStartRecord(srcLang, tranLang);
    }

    private void doStartRecord(String srcLang, String tranLang) {
        synchronized (this) {
            // Discards the previous session's pid mappings; currentIndex is kept, so new ids
            // continue after the existing items.
            indexAndItemMap.clear();
            lastTranslationItemIndex = null;
            stopGraceUntil = 0L;
            isStart = true;
        }
        // Does nothing unless consent data is stored; the model still starts either way.
        startSystemAudioCapture();
        String path = TAG;
        rtasrModel.startRTASR(path, srcLang, tranLang, true);
        TransResultDistHelper.notifyStart(12);
        UsageStatisticsManager.getInstance().recordStartDuration(12);
    }

    public void stopRecord() {
        // Cleared first so the audio listener stops writing chunks at once, while the grace
        // deadline still lets in-flight results land.
        isStart = false;
        stopGraceUntil = System.currentTimeMillis() + TAIL_RESULT_GRACE_MS;
        stopSystemAudioCapture();
        rtasrModel.stopRTASR();
        TransResultDistHelper.notifyStop(12);
        UsageStatisticsManager.getInstance().recordStopDuration(12);
    }

    public boolean isRTASRRunning() {
        return rtasrModel.isRTASRRunning();
    }

    public boolean isVideoRecording() {
        return isStart;
    }

    public boolean isPause() {
        return rtasrModel.isPause();
    }

    /**
     * Synchronized so callers see the value written by result threads.
     */
    public synchronized int getNextItemId() {
        return currentIndex;
    }

    // =====================================================================
    // 结果处理
    // =====================================================================

    private synchronized void addSrcMsg(RTASRData data) {
        String srcId = data.getSid();
        String srcData = data.getData();
        String srcLang = data.getSrcLang();
        String pid = data.getPid();
        int state = data.getDataState();
        // Ignores results that have no sid, no text, or a state of 0.
        if (TextUtils.isEmpty(srcId) || state == 0 || TextUtils.isEmpty(srcData)) {
            return;
        }
        int size = videoTranslationList.size();
        VideoTranslationListItem curSrcItem = null;

        if (state == 1) {
            // A partial result (state 1) overwrites the current item or creates it, without
            // advancing currentIndex. For example, with currentIndex 4 and size 3, item 4 is
            // appended; the next partial sees size 4 and updates position 3.
            VideoTranslationListItem curItem = (currentIndex > 0 && size >= currentIndex)
                    ? videoTranslationList.get(currentIndex - 1) : null;
            if (curItem == null) {
                curItem = new VideoTranslationListItem(currentIndex, srcId, srcData, "", srcLang, "", System.currentTimeMillis(), 0L);
                videoTranslationList.add(curItem);
            } else {
                curItem.setSrc(srcData);
            }
            if (pid != null) {
                indexAndItemMap.put(pid, currentIndex);
            }
            lastTranslationItemIndex = currentIndex;
            publishVideoTranslationList();
            savaCacheList();
        }
        if (state == 2) {
            // A final result loses its leading punctuation. If nothing remains, it is dropped, the
            // item keeps its last partial text and the id does not advance.
            srcData = StringUtil.removeLeadingPunctuationAndSpaces(srcData);
            if (StringUtil.isNullOrEmpty(srcData)) {
                return;
            }
            if (currentIndex > 0 && size >= currentIndex) {
                curSrcItem = videoTranslationList.get(currentIndex - 1);
                curSrcItem.setSrc(srcData);
            }
            if (curSrcItem == null) {
                curSrcItem = new VideoTranslationListItem(currentIndex, srcId, srcData, "", srcLang, "", System.currentTimeMillis(), 0L);
                videoTranslationList.add(curSrcItem);
            }
            if (pid != null) {
                indexAndItemMap.put(pid, currentIndex);
            }
            lastTranslationItemIndex = currentIndex;
            // Advancing the id makes the next sentence start a new item.
            currentIndex++;
            publishVideoTranslationList();
            savaCacheList();
        }
    }

    private synchronized void addTransMsg(RTASRData data) {
        String srcId = data.getSid();
        String transData = data.getTransData();
        String tranLang = data.getTransLang();
        String pid = data.getPid();
        int state = data.getTranState();
        if (TextUtils.isEmpty(srcId) || state == 0 || TextUtils.isEmpty(transData)) return;

        if (state >= 1) {
            transData = StringUtil.removeLeadingPunctuationAndSpaces(transData);
            if (StringUtil.isNullOrEmpty(transData)) {
                return;
            }
            // With a pid, the target comes from the map; without one, it is the last source item.
            // The bounds check drops translations whose item no longer exists, for example after
            // clearCacheList.
            Integer itemId = (pid == null) ? lastTranslationItemIndex : indexAndItemMap.get(pid);
            if (itemId == null || itemId <= 0 || itemId > videoTranslationList.size()) return;

            VideoTranslationListItem item = videoTranslationList.get(itemId - 1);
            item.setTranLang(tranLang);
            item.setTran(transData);
            // A final translation removes its mapping and the no-pid fallback, so later
            // translations for that sentence are ignored.
            if (state == 2) {
                if (pid != null) indexAndItemMap.remove(pid);
                if (itemId.equals(lastTranslationItemIndex)) lastTranslationItemIndex = null;
            }
            publishVideoTranslationList();
            savaCacheList();
        }

        // Speech playback happens only for final translations, only when auto-play is on and the
        // model is not AST, and it uses the text before stripping. Results dropped by the earlier
        // returns never get here.
        if (state == 2) {
            if (!rtasrModel.isAST() && isAutoPlay) {
                TTSManager.getInstance().playTTS(TAG, data.getTransData(), data.getTransLang());
            }
        }
    }

    // =====================================================================
    // 辅助方法
    // =====================================================================

    public boolean isRecording() {
        return rtasrModel.isRecording();
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
        // The model also receives the flag.
        rtasrModel.isAutoPlayTTS(isAutoPlay);
    }

    private void publishVideoTranslationList() {
        List<VideoTranslationListItem> snapshot;
        // Posting a copy means observers never see items that later results change.
        synchronized (this) { snapshot = deepCopyList(videoTranslationList); }
        getVideoTranslationListLiveData().postValue(snapshot);
    }

    private static List<VideoTranslationListItem> deepCopyList(List<VideoTranslationListItem> source) {
        List<VideoTranslationListItem> copy = new ArrayList<>(source.size());
        for (VideoTranslationListItem item : source) {
            // Each item is rebuilt through its constructor from its eight getter values.
            copy.add(new VideoTranslationListItem(item.getId(), item.getSid(), item.getSrc(),
                    item.getTran(), item.getSrcLang(), item.getTranLang(), item.getTime(), item.getDuration()));
        }
        return copy;
    }

    /**
     * 系统音频捕获启动：确保 MediaProjection 已授权且服务未绑定。
     */
    private void startSystemAudioCapture() {
        // Prevents a second bind while one is active.
        if (isAudioServiceBound) return;

        Context appCtx = ContextUtil.getAppContext();
        // Requires consent data that setMediaProjectionData stored and no earlier start has used
        // up.
        if (appCtx == null || mediaProjectionResultCode == 0 || mediaProjectionResultData == null) return;

        Intent serviceIntent = new Intent(appCtx, SystemAudioRecordService.class);
        serviceIntent.putExtra("result_code", mediaProjectionResultCode);
        serviceIntent.putExtra("result_data", mediaProjectionResultData);
        // The consent is used once, so a start after a stop needs setMediaProjectionData again.
        clearMediaProjectionData();
        // The service is started in the foreground before binding. The bindService result sets the
        // flag, so a failed bind leaves it false.
        appCtx.startForegroundService(serviceIntent);
        isAudioServiceBound = appCtx.bindService(serviceIntent, systemAudioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopSystemAudioCapture() {
        Context appCtx = ContextUtil.getAppContext();
        if (appCtx == null) return;

        // Even without a binding, the service is stopped in case it was started.
        if (!isAudioServiceBound) {
            appCtx.stopService(new Intent(appCtx, SystemAudioRecordService.class));
            return;
        }

        if (systemAudioService != null) {
            // Detaches the audio listener before unbinding so that no more chunks reach the model.
            systemAudioService.setOnSystemAudioDataListener(null);
        }
        ContextUtil.safeUnbindService(appCtx, systemAudioServiceConnection);
        isAudioServiceBound = false;
        systemAudioService = null;
        appCtx.stopService(new Intent(appCtx, SystemAudioRecordService.class));
    }

    private final ServiceConnection systemAudioServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SystemAudioRecordService.LocalBinder binder = (SystemAudioRecordService.LocalBinder) service;
            systemAudioService = binder.getService();
            // Also set here on connect, since the bindService return value may have been used
            // earlier.
            isAudioServiceBound = true;
            // 系统音频数据 → 写入 RTASR 模型
            systemAudioService.setOnSystemAudioDataListener((data, len) -> {
                // Only while recording: copies the first len bytes into a new array and passes
                // that array to the model.
                if (isStart && rtasrModel != null) {
                    byte[] chunk = new byte[len];
                    System.arraycopy(data, 0, chunk, 0, len);
                    rtasrModel.writeAudioData(chunk);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // isAudioServiceBound stays true here, so stopSystemAudioCapture still unbinds.
            systemAudioService = null;
        }
    };

    // =====================================================================
    // MediaProjection 数据管理
    // =====================================================================

    public void setMediaProjectionData(int resultCode, Intent data) {
        this.mediaProjectionResultCode = resultCode;
        this.mediaProjectionResultData = data;
    }

    public boolean hasMediaProjectionData() {
        // Checks only the Intent, not the result code.
        return this.mediaProjectionResultData != null;
    }

    private void clearMediaProjectionData() {
        this.mediaProjectionResultCode = 0;
        this.mediaProjectionResultData = null;
    }
}
