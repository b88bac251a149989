package com.selviro.ai.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.selviro.ai.constant.Role;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.TransData;
import com.selviro.ai.helper.TransResultDistHelper;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.model.FreeTalkModel;
import com.selviro.ai.model.FreeTalkModelImplIf;
import com.selviro.ai.model.FreeTalkModelImplIfApi;
import com.selviro.ai.model.FreeTalkModelImplIfOversea;
import com.selviro.ai.model.FreeTalkModelImplMs;

import java.util.List;

/**
 * Free talk: one microphone, both speakers; the model tells from the detected language who spoke
 * and translates into the other party's language. Picks one backend when constructed. Each LiveData
 * getter connects its model listener on the first call, so events that arrive before that call are
 * not delivered.
 * <p>
 * The backend is a {@link FreeTalkModel}, not an {@link com.selviro.ai.model.RTASRModel}, so every
 * method that uses the model is overridden here; the chat list and its cache are shared.
 */
public class FreeTalkViewModel extends ConvTransViewModel {

    public static final String TAG = "FreeTalkViewModel";
    private final FreeTalkModel rtasrModel;
    private MutableLiveData<Double> dbValueLiveData;
    private MutableLiveData<ErrorMsg> errorMsgLiveData;
    private MutableLiveData<Boolean> isRecordingLiveData;

    /**
     * The backend is fixed for the life of this instance, so later settings changes take effect
     * only in a new ViewModel. Microsoft translation takes precedence over the oversea and API
     * flags.
     */
    public FreeTalkViewModel() {
        super(null);
        boolean isUseMsTranslate = SettingsManager.getInstance().isUseMsTranslation();
        boolean isOversea = SettingsManager.getInstance().isOversea();
        boolean isUseIfApi = SettingsManager.getInstance().isUseIflyApi();
        if (isUseMsTranslate) {
            rtasrModel = new FreeTalkModelImplMs();
        } else {
            if (isOversea) {
                if (isUseIfApi) {
                    rtasrModel = new FreeTalkModelImplIfApi();
                } else {
                    rtasrModel = new FreeTalkModelImplIfOversea();
                }
            } else {
                rtasrModel = new FreeTalkModelImplIf();
            }
        }
    }

    /**
     * Feature id 1 (free talk).
     */
    @Override
    protected int getFeatureId() {
        return 1;
    }

    @Override
    protected String getCacheKey() {
        return SpConstant.FREE_TALK_CACHE;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCleared() {
        // Not super.onCleared(): that cleans the RTASRModel this class does not have.
        rtasrModel.onClean();
        UsageStatisticsManager.getInstance().recordStopDuration(getFeatureId());
    }

    @Override
    public MutableLiveData<ErrorMsg> getErrorMsgLiveData() {
        if (errorMsgLiveData == null) {
            errorMsgLiveData = new MutableLiveData<>();
            rtasrModel.setErrorListener(error -> errorMsgLiveData.postValue(error));
        }
        return errorMsgLiveData;
    }

    public MutableLiveData<Boolean> getIsRecordingLiveData() {
        if (isRecordingLiveData == null) {
            isRecordingLiveData = new MutableLiveData<>();
            rtasrModel.setRecordListener(isRecording -> isRecordingLiveData.postValue(isRecording));
        }
        return isRecordingLiveData;
    }

    @Override
    public MutableLiveData<List<ChatListItem>> getChatListLiveData() {
        if (chatListLiveData == null) {
            chatListLiveData = new MutableLiveData<>();
            // Call this before fetchCacheChatList, clearChatList or setChatListItemPlayState,
            // because those use chatListLiveData directly and fail while it is still null.
            rtasrModel.setRTASRListener(rtasrData -> {
                // The free talk models give one sentence per sid and no part id.
                addNewMsg(
                        rtasrData.getSid(),
                        rtasrData.getPid() == null ? rtasrData.getSid() : rtasrData.getPid(),
                        rtasrData.getData(),
                        rtasrData.getSrcLang(),
                        rtasrData.getTransData(),
                        rtasrData.getTransLang(),
                        Role.valueOf(rtasrData.getTag()),// 角色从 tag 中获取
                        rtasrData.getDataState(),
                        rtasrData.getTranState()
                );

                TransData transData = TransResultDistHelper.getTransData(rtasrData);
                // The role is sent as its ordinal, so reordering the Role constants changes the
                // value downstream receivers get.
                transData.setRole(Role.valueOf(rtasrData.getTag()).ordinal());

                TransResultDistHelper.notifyResult(getFeatureId(), transData);
            });
        }
        return chatListLiveData;
    }

    @Override
    public MutableLiveData<Double> getDbValueLiveData() {
        if (dbValueLiveData == null) {
            dbValueLiveData = new MutableLiveData<>();
            rtasrModel.setDbChangeListener(dbValue -> getDbValueLiveData().postValue(dbValue));
        }
        return dbValueLiveData;
    }

    @Override
    protected void doStartASR(String tag, String srcLang, String transLang) {
        rtasrModel.startRTASR(tag, srcLang, transLang);
        TransResultDistHelper.notifyStart(getFeatureId());
        UsageStatisticsManager.getInstance().recordStartDuration(getFeatureId());
    }

    @Override
    public void stopASR() {
        rtasrModel.stopRTASR();
        TransResultDistHelper.notifyStop(getFeatureId());
        UsageStatisticsManager.getInstance().recordStopDuration(getFeatureId());
    }

    @Override
    public boolean isRecording() {
        return rtasrModel.isRecording();
    }
}
