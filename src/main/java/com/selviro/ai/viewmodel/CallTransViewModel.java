/*
 * Drives a call-translation screen: the constructor picks one model implementation, and each
 * LiveData getter builds its LiveData on first call and only then registers the matching listener
 * on that model, so a stream stays silent until the UI asks for it. Recognition results flow from
 * the model's listener into addNewMsg, which merges them into chatListItemMap by pid and posts a
 * fresh snapshot list. startCallTrans and stopCallTrans pair model control with
 * TransResultDistHelper notifications and usage start/stop records, all under feature id 9.
 * saveData asks the model for its audio file, then saveRecord stores the title, duration,
 * languages, the chat list as JSON and a plain transcript through DatabaseManager.
 */
package com.selviro.ai.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.constant.Role;
import com.selviro.ai.constant.State;
import com.selviro.ai.data.CallTransPlaybackSettings;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.data.TransData;
import com.selviro.ai.database.entity.CallTransInfoEntity;
import com.selviro.ai.helper.TransResultDistHelper;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.model.CallTransModel;
import com.selviro.ai.model.CallTransModelImplAB;
import com.selviro.ai.model.CallTransModelImplJL;
import com.selviro.ai.openinterface.ICallTransDevice;
import com.selviro.claw.utils.DateUtil;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.unpeeklivedata.MutableResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallTransViewModel extends ViewModel {

    private static final String TAG = "CallTransViewModel";

    // 设备指令
    public static final int DEVICE_CMD_BTN_START = 1;
    public static final int DEVICE_CMD_BTN_STOP = 2;

    // 数据
    private final Map<String, ChatListItem> chatListItemMap = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Kept only so saveRecord can store the languages with the saved call; setLanguage is the sole
     * writer.
     */
    private String langOur;
    private String langOther;

    // 模型
    private final CallTransModel callTransModel;

    // UI
    private MutableLiveData<Long> recordDurationLiveData;
    /**
     * Null until getChatListLiveData runs, but addNewMsg only runs from the listener registered
     * there, so it is never null when addNewMsg reads it.
     */
    private MutableLiveData<List<ChatListItem>> chatListLiveData;
    private MutableLiveData<Boolean> enablePlayTransLiveData;
    private MutableLiveData<Long> delayLiveData;
    private MutableLiveData<Boolean> enableRecordLiveData;
    private MutableLiveData<Boolean> loadingLiveData;
    private MutableLiveData<short[]> pcmDataLiveData;
    private MutableLiveData<StateInfo> deviceStateInfoLiveData;
    /**
     * Only DEVICE_CMD_BTN_START and DEVICE_CMD_BTN_STOP are ever posted here.
     */
    private MutableResult<Integer> deviceCmdLiveData;

    public CallTransViewModel() {
        // Device type 1 selects the JL model; any other value, or no device, selects the AB model.
        ICallTransDevice callTransDevice = AiOpenInterface.getInstance().getCallTransDeviceImpl();
        if (callTransDevice != null && callTransDevice.getTransDeviceConfig().getDeviceType() == 1) {
            callTransModel = new CallTransModelImplJL();
        } else {
            callTransModel = new CallTransModelImplAB();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases the model and closes the usage record for feature 9, so leaving the screen
        // mid-call still records a stop.
        callTransModel.onClean();
        UsageStatisticsManager.getInstance().recordStopDuration(9);
    }

    public MutableLiveData<List<ChatListItem>> getChatListLiveData() {
        if (chatListLiveData == null) {
            chatListLiveData = new MutableLiveData<>();
            // Each result is applied to the chat list first, then forwarded to
            // TransResultDistHelper with the role stored as its enum ordinal; Role.valueOf throws
            // if the tag is null or not an exact Role constant name.
            callTransModel.setRTASRListener(data -> {
                addNewMsg(data.getPid(), data.getData(), data.getSrcLang(), data.getTransData(), data.getTransLang(), Role.valueOf(data.getTag()), data.getDataState(), data.getTranState());
                TransData transData = TransResultDistHelper.getTransData(data);
                transData.setRole(Role.valueOf(data.getTag()).ordinal());
                TransResultDistHelper.notifyResult(9, transData);
            });
        }
        return chatListLiveData;
    }

    public MutableLiveData<Long> getRecordDurationLiveData() {
        if (recordDurationLiveData == null) {
            recordDurationLiveData = new MutableLiveData<>();
            // Calling the getter inside the lambda just returns the field already set above.
            callTransModel.setRecordDurationListener(recordDuration -> getRecordDurationLiveData().postValue(recordDuration));
        }
        return recordDurationLiveData;
    }

    public MutableLiveData<StateInfo> getDeviceStateInfoLiveData() {
        if (deviceStateInfoLiveData == null) {
            deviceStateInfoLiveData = new MutableLiveData<>();
            callTransModel.setDeviceStateListener(stateInfo -> {
                deviceStateInfoLiveData.postValue(stateInfo);
                // The model can report STOPPED without stopCallTrans being called, so the duration
                // record is also closed here.
                if (stateInfo.getState() == State.STOPPED) {
                    // 设备停止时，同步统计通话时长
                    UsageStatisticsManager.getInstance().recordStopDuration(9);
                }
            });
        }
        return deviceStateInfoLiveData;
    }

    public MutableResult<Integer> getDeviceCmdLiveData() {
        if (deviceCmdLiveData == null) {
            deviceCmdLiveData = new MutableResult<>();
            // Hardware start/stop buttons are turned into command codes for the UI to act on.
            callTransModel.setDeviceCmdListener(new CallTransModel.IDeviceCmdCallback() {
                @Override
                public void onBtnStartCallTrans() {
                    getDeviceCmdLiveData().postValue(DEVICE_CMD_BTN_START);
                }

                @Override
                public void onBtnStopCallTrans() {
                    getDeviceCmdLiveData().postValue(DEVICE_CMD_BTN_STOP);
                }
            });
        }
        return deviceCmdLiveData;
    }

    public MutableLiveData<Boolean> getEnablePlayTransLiveData() {
        if (enablePlayTransLiveData == null) {
            enablePlayTransLiveData = new MutableLiveData<>();
            callTransModel.setEnablePlayTransListener(enable -> getEnablePlayTransLiveData().postValue(enable));
        }
        return enablePlayTransLiveData;
    }

    public MutableLiveData<Long> getDelayLiveData() {
        if (delayLiveData == null) {
            delayLiveData = new MutableLiveData<>();
            callTransModel.setDelayListener(delay -> getDelayLiveData().postValue(delay));
        }
        return delayLiveData;
    }

    public MutableLiveData<Boolean> getEnableRecordLiveData() {
        if (enableRecordLiveData == null) {
            enableRecordLiveData = new MutableLiveData<>();
            callTransModel.setEnableRecordListener(enable -> getEnableRecordLiveData().postValue(enable));
        }
        return enableRecordLiveData;
    }

    public MutableLiveData<Boolean> getLoadingLiveData() {
        if (loadingLiveData == null) {
            // Starts at false and has no model listener; only saveData sets it true and the
            // database callback in saveRecord sets it back to false.
            loadingLiveData = new MutableLiveData<>(false);
        }
        return loadingLiveData;
    }

    public MutableLiveData<short[]> getPcmDataLiveData() {
        if (pcmDataLiveData == null) {
            pcmDataLiveData = new MutableLiveData<>();
            callTransModel.setPcmDataListener(pcmData -> {
                int index = 0;
                int length = pcmData.length;
                // Splits each PCM buffer into chunks of 320 samples; e.g. 1000 samples post chunks
                // of 320, 320, 320 and 40.
                int size = 640 / 2; // 按每包 320 个采样拆分
                while (index < length) {
                    int copySize = Math.min(size, length - index);
                    if (copySize > 0) {
                        short[] copyData = new short[copySize];
                        System.arraycopy(pcmData, index, copyData, 0, copySize);
                        getPcmDataLiveData().postValue(copyData);
                    }
                    index += size;
                }
            });
        }
        return pcmDataLiveData;
    }

    /**
     * Stores the languages for saveRecord as well as passing them on to the model.
     */
    public void setLanguage(String langOur, String langOther) {
        this.langOur = langOur;
        this.langOther = langOther;
        callTransModel.setLanguage(langOur, langOther);
    }

    public void checkDeviceUsageSafe(int feature, UserDeviceUsageManager.SafeDeviceUsageCallback callback) {
        UserDeviceUsageManager.getInstance().checkDeviceUsageSafe(feature, callback);
    }

    public void startCallTrans() {
        doStartCallTrans();
    }

    private void doStartCallTrans() {
        // The map is cleared and an empty list posted before starting, so a new session never
        // shows messages from the previous one.
        chatListItemMap.clear();
        getChatListLiveData().postValue(new ArrayList<>());
        callTransModel.startCallTrans();
        TransResultDistHelper.notifyStart(9);
        UsageStatisticsManager.getInstance().recordStartDuration(9);
    }

    public void stopCallTrans() {
        callTransModel.stopCallTrans();
        TransResultDistHelper.notifyStop(9);
        UsageStatisticsManager.getInstance().recordStopDuration(9);
    }

    public boolean isRTASRRunning() {
        return callTransModel.isRTASRRunning();
    }

    public void fetchEnablePlayTrans() {
        callTransModel.fetchEnablePlayTrans();
    }

    public void fetchEnableRecord() {
        callTransModel.fetchEnableRecord();
    }

    public void setEnablePlayTrans(boolean enablePlayTrans) {
        callTransModel.setEnablePlayTrans(enablePlayTrans);
    }

    /**
     * Playback settings exist only on the AB model; with the JL model this returns null and
     * setPlaybackSettings does nothing.
     */
    public CallTransPlaybackSettings getPlaybackSettings() {
        if (callTransModel instanceof CallTransModelImplAB) {
            return ((CallTransModelImplAB) callTransModel).getPlaybackSettings();
        }
        return null;
    }

    public void setPlaybackSettings(CallTransPlaybackSettings settings) {
        if (callTransModel instanceof CallTransModelImplAB) {
            ((CallTransModelImplAB) callTransModel).setPlaybackSettings(settings);
        }
    }

    public void setEnableRecord(boolean enableRecord) {
        callTransModel.setEnableRecord(enableRecord);
    }

    /**
     * Synchronized so results delivered on different threads update the map one at a time. Source
     * text (dataState 1 or 2) replaces an item's src, and a new pid creates an item with its
     * leading punctuation and spaces stripped and an empty translation. Translation text
     * (transState 2) is appended, e.g. "Hel" then "lo" gives "Hello", and is dropped if no item
     * exists yet for that pid. The LinkedHashMap keeps each pid where it first appeared, so later
     * updates do not reorder the list.
     */
    private synchronized void addNewMsg(String pid, String src, String srcLang, String trans, String transLang, Role role, int dataState, int transState) {
        if (TextUtils.isEmpty(pid) || role == null) return;
        // An update with no source and no translation is dropped unless dataState is 3.
        if (TextUtils.isEmpty(src) && TextUtils.isEmpty(trans) && dataState != 3)
            return;
        LogUtil.debug(TAG, "addNewMsg: " + pid + " " + src + " " + srcLang + " " + trans + " " + transLang + " " + role + " " + dataState + " " + transState);
        if (dataState == 1 || dataState == 2) {
            ChatListItem item = chatListItemMap.get(pid);
            if (item != null) {
                item.setSrc(src);
            } else {
                src = StringUtil.removeLeadingPunctuationAndSpaces(src);
                item = new ChatListItem(pid, src, srcLang, "", transLang, role, System.currentTimeMillis());
            }
            chatListItemMap.put(pid, item);
            // Posts a new list each time so observers never hold the map's live values view.
            chatListLiveData.postValue(new ArrayList<>(chatListItemMap.values()));
        }
        if (transState == 2) {
            ChatListItem item = chatListItemMap.get(pid);
            if (item == null) return;
            item.setTrans(item.getTrans() + trans);
            chatListItemMap.put(pid, item);
            chatListLiveData.postValue(new ArrayList<>(chatListItemMap.values()));
        }
    }

    public interface IDataCallback<T> {
        void onResult(T result);
    }

    /**
     * An empty or null title falls back to the current time formatted by DateUtil; the loading
     * flag stays true until the database insert completes.
     */
    public void saveData(String title, IDataCallback<Long> callback) {
        String realTitle = title;
        if (StringUtil.isNullOrEmpty(realTitle)) {
            realTitle = DateUtil.convertAbsoluteTime(System.currentTimeMillis());
        }
        getLoadingLiveData().postValue(true);
        final String finalRealTitle = realTitle;
        callTransModel.getAudioFile(filePath -> saveRecord(finalRealTitle, filePath, callback));
    }

    /**
     * Runs from the model's audio-file callback, so the list and duration saved are whatever the
     * model and map hold at that moment.
     */
    private void saveRecord(String title, String filePath, IDataCallback<Long> callback) {
        CallTransInfoEntity callTransInfoEntity = new CallTransInfoEntity();
        callTransInfoEntity.setTitle(title);
        callTransInfoEntity.setAddTime(System.currentTimeMillis());
        callTransInfoEntity.setDuration(callTransModel.getLastRecordDuration());
        callTransInfoEntity.setFilePath(filePath);
        callTransInfoEntity.setLangOur(langOur);
        callTransInfoEntity.setLangOther(langOther);
        Collection<ChatListItem> items = new ArrayList<>(chatListItemMap.values());
        callTransInfoEntity.setListData(GsonUtil.toJson(items, new TypeToken<List<ChatListItem>>() {
        }.getType()));
        // The transcript holds only source text: role A lines start with "A: " and every other
        // role with "B: ".
        StringBuilder textData = new StringBuilder();
        for (ChatListItem item : items) {
            if (item.getRole() == Role.A) {
                textData.append("A: ").append(item.getSrc()).append("\n");
            } else {
                textData.append("B: ").append(item.getSrc()).append("\n");
            }
        }
        callTransInfoEntity.setTextData(textData.toString());
        // The loading flag is cleared and the new row id passed to the callback only after the
        // insert reports back; callback may be null.
        DatabaseManager.getInstance().addCallTransInfo(callTransInfoEntity, infoId -> {
            getLoadingLiveData().postValue(false);
            if (callback != null) {
                callback.onResult(infoId);
            }
        });
    }

    /**
     * Judges length only by whether any chat item arrived, not by recorded duration.
     */
    public boolean isRecordTooShort() {
        return chatListItemMap.isEmpty();
    }

    public void cleanRecordList() {
        // Clears the map without posting, so an observed list keeps showing its last items.
        chatListItemMap.clear();
    }

    public boolean isCalling() {
        return callTransModel.isCalling();
    }

    public void setOnlyRecord(boolean onlyRecord) {
        callTransModel.setOnlyRecord(onlyRecord);
    }

}
