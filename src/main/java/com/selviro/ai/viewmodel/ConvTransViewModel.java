/*
 * Runs a real-time speech recognition and translation session and keeps its results as a chat list
 * with one item per sentence id. The constructor picks one RTASRModel backend from three settings.
 * The lazy LiveData getters attach the backend's listeners, so getChatListLiveData must run before
 * any result can reach the list. Each result passes through addNewMsg, which joins partial pieces
 * by sid and pid, republishes the list and, at sentence end, can speak the translation. The list
 * can be saved to and restored from SharedPreferences as JSON, and start, stop and clear-up report
 * to the usage and result-notification helpers.
 */
package com.selviro.ai.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.reflect.TypeToken;
import com.selviro.ai.constant.Role;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.TransData;
import com.selviro.ai.helper.TransResultDistHelper;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.model.RTASRModel;
import com.selviro.ai.model.RTASRModelImplIfAll;
import com.selviro.ai.model.RTASRModelImplIfApi;
import com.selviro.ai.model.RTASRModelImplIfOversea;
import com.selviro.ai.model.RTASRModelImplMs;
import com.selviro.ai.util.GsonUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConvTransViewModel extends ViewModel {

    public static final String TAG = "ConvTransViewModel";
    private final RTASRModel rtasrModel;
    protected MutableLiveData<List<ChatListItem>> chatListLiveData;
    private MutableLiveData<Double> dbValueLiveData;
    private MutableLiveData<ErrorMsg> errorMsgLiveData;

    public ConvTransViewModel() {
        // The Microsoft setting wins over the other two, and the Ifly API setting is read only
        // when oversea is true. For example, oversea=true with ifly api=false gives
        // RTASRModelImplIfOversea, and oversea=false gives RTASRModelImplIfAll whatever the API
        // setting is.
        boolean isUseMsTranslate = SettingsManager.getInstance().isUseMsTranslation();
        boolean isOversea = SettingsManager.getInstance().isOversea();
        boolean isUseIfApi = SettingsManager.getInstance().isUseIflyApi();
        if (isUseMsTranslate) {
            rtasrModel = new RTASRModelImplMs();
        } else {
            if (isOversea) {
                if (isUseIfApi) {
                    rtasrModel = new RTASRModelImplIfApi();
                } else {
                    rtasrModel = new RTASRModelImplIfOversea();
                }
            } else {
                rtasrModel = new RTASRModelImplIfAll();
            }
        }
    }

    /**
     * For a screen with a backend of its own type: it passes null and overrides every method that
     * uses the model, sharing the chat list.
     */
    protected ConvTransViewModel(RTASRModel rtasrModel) {
        this.rtasrModel = rtasrModel;
    }

    /**
     * The feature id used for usage statistics and for start, stop and result notification.
     */
    protected int getFeatureId() {
        return 3;
    }

    /**
     * The SharedPreferences key the chat list is cached under.
     */
    protected String getCacheKey() {
        return SpConstant.CONV_TRANS_CACHE;
    }

    /**
     * The tag for the log and for auto broadcast TTS playback.
     */
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Releases the backend before recording the stop, and this runs whether or not stopASR was
        // called earlier.
        rtasrModel.onClean();
        // The feature id is the same id used for start, stop and result notification in this class.
        UsageStatisticsManager.getInstance().recordStopDuration(getFeatureId());
    }

    public MutableLiveData<ErrorMsg> getErrorMsgLiveData() {
        if (errorMsgLiveData == null) {
            errorMsgLiveData = new MutableLiveData<>();
            // postValue accepts calls from any thread, so the backend may report errors from its
            // own thread.
            rtasrModel.setErrorListener(error -> errorMsgLiveData.postValue(error));
        }
        return errorMsgLiveData;
    }

    public MutableLiveData<List<ChatListItem>> getChatListLiveData() {
        if (chatListLiveData == null) {
            chatListLiveData = new MutableLiveData<>();
            // Result delivery depends on this getter: until it is called, this class has
            // registered no result listener with the backend.
            rtasrModel.setRTASRListener(rtasrData -> {
                // Role.valueOf needs the tag to be the exact name of a Role constant. Any other
                // tag throws IllegalArgumentException, and a null tag throws NullPointerException.
                addNewMsg(
                        rtasrData.getSid(),
                        rtasrData.getPid(),
                        rtasrData.getData(),
                        rtasrData.getSrcLang(),
                        rtasrData.getTransData(),
                        rtasrData.getTransLang(),
                        Role.valueOf(rtasrData.getTag()),// 角色从 tag 中获取
                        rtasrData.getDataState(),
                        rtasrData.getTranState()
                );

                // After the list is updated, the same result is also handed to the distribution
                // helper under this screen's feature id, with the role stored as its ordinal.
                TransData transData = TransResultDistHelper.getTransData(rtasrData);
                transData.setRole(Role.valueOf(rtasrData.getTag()).ordinal());

                TransResultDistHelper.notifyResult(getFeatureId(), transData);
            });
        }
        return chatListLiveData;
    }

    public MutableLiveData<Double> getDbValueLiveData() {
        if (dbValueLiveData == null) {
            dbValueLiveData = new MutableLiveData<>();
            // The getDbValueLiveData() call inside the lambda returns the field that has just been
            // set, so it does not register a second listener.
            rtasrModel.setDbChangeListener(dbValue -> getDbValueLiveData().postValue(dbValue));
        }
        return dbValueLiveData;
    }

    /**
     * 保存对话翻译的列表数据，以 JSON 字符串的形式存储在 SharedPreferences 中。
     */
    public void savaChatList() {
        // An empty or never-loaded list writes nothing, so whatever was cached earlier stays as it
        // was.
        List<ChatListItem> chatListItems = getChatListLiveData().getValue();
        if (chatListItems == null || chatListItems.isEmpty()) {
            return;
        }
        String jsonString = GsonUtil.toJson(chatListItems, new TypeToken<List<ChatListItem>>() {
        }.getType());
        SpUtil.getInstance().putString(getCacheKey(), jsonString);
    }

    /**
     * 取出缓存数据，发布到列表并按 id 放入 chatListItemMap。
     */
    public synchronized void fetchCacheChatList() {
        // clearChatList stores an empty string, so a cleared cache is treated the same as a
        // missing one.
        String jsonString = SpUtil.getInstance().getString(getCacheKey(), "");
        if (!TextUtils.isEmpty(jsonString)) {
            // 将 JSON 字符串转换为 List<ChatListItem>
            List<ChatListItem> chatListItems = GsonUtil.fromJson(jsonString, new TypeToken<List<ChatListItem>>() {
            }.getType());

            // This uses chatListLiveData directly, so getChatListLiveData must have been called
            // first. Restored items are indexed by id, so later results with the same sid update
            // them instead of adding rows. The pid piece maps are not restored, so a new piece for
            // a restored sid rebuilds that text from new pieces only.
            chatListLiveData.postValue(chatListItems);
            for (ChatListItem chatListItem : chatListItems) {
                chatListItemMap.put(chatListItem.getId(), chatListItem);
            }
        }
    }

    /**
     * 清空缓存数据
     */
    public synchronized void clearChatList() {
        // The stored JSON, the item index and both piece maps are cleared together. If a piece map
        // were left, a later piece for an old sid would bring its earlier text back.
        SpUtil.getInstance().putString(getCacheKey(), "");
        chatListItemMap.clear();
        sidPidSrcMap.clear();
        sidPidTransMap.clear();
        chatListLiveData.postValue(new ArrayList<>());
    }

    public void checkDeviceUsageSafe(int featureId, final UserDeviceUsageManager.SafeDeviceUsageCallback callback) {
        UserDeviceUsageManager.getInstance().checkDeviceUsageSafe(featureId, callback);
    }

    public void startASR(String tag, String srcLang, String transLang) {
        doStartASR(tag, srcLang, transLang);
    }

    protected void doStartASR(String tag, String srcLang, String transLang) {
        // The start is announced and its usage duration opened only after the backend call
        // returns.
        rtasrModel.startRTASR(tag, srcLang, transLang, true);
        TransResultDistHelper.notifyStart(getFeatureId());
        UsageStatisticsManager.getInstance().recordStartDuration(getFeatureId());
    }

    public void stopASR() {
        rtasrModel.stopRTASR();
        TransResultDistHelper.notifyStop(getFeatureId());
        UsageStatisticsManager.getInstance().recordStopDuration(getFeatureId());
    }

    /********************************** chat msg list ***********************************/

    /**
     * 由 sid 控制
     */
    private final Map<String, ChatListItem> chatListItemMap = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * 由 sid 和 pid 控制
     */
    private final Map<String, Map<String, String>> sidPidSrcMap = new LinkedHashMap<>();
    /**
     * This map has the same shape as sidPidSrcMap but holds translations: sid maps to an
     * insertion-ordered map of pid to that piece's text. These two plain maps are touched only
     * inside the synchronized methods addNewMsg and clearChatList. chatListItemMap is wrapped as
     * synchronized because setChatListItemPlayState reads it without the view model's lock.
     */
    private final Map<String, Map<String, String>> sidPidTransMap = new LinkedHashMap<>();

    protected synchronized void addNewMsg(
            String sid,
            String pid,
            String src,
            String srcLang,
            String trans,
            String transLang,
            Role role,
            int srcState,
            int transState) {

        // Results without a sid, a pid or a role are dropped.
        if (TextUtils.isEmpty(sid)
                || TextUtils.isEmpty(pid)
                || role == null) {
            return;
        }

        // A result with no text at all is kept only when srcState is 3, the sentence-end state
        // that can trigger playback below.
        if (TextUtils.isEmpty(src) && TextUtils.isEmpty(trans) && srcState != 3) {
            return;
        }

        // 原文无内容时跳过原文处理
        if ((srcState == 0 || srcState == 1 || srcState == 2)
                && !StringUtil.isNullOrEmpty(StringUtil.removeLeadingPunctuationAndSpaces(src))) {
            // Source pieces are taken only in states 0 to 2, and only if something remains after
            // stripping leading punctuation and spaces. A repeated pid replaces its piece in place
            // and keeps its position. For example, p1="Hello", then p2=" world", then p1="Hi"
            // gives "Hi world".
            Map<String, String> pidSrcMap = sidPidSrcMap.computeIfAbsent(sid, k -> new LinkedHashMap<>());

            // 添加 全局的 pid src
            pidSrcMap.put(pid, src);

            // 拼接全部的 pid src
            StringBuilder srcBuilder = new StringBuilder();
            for (String value : pidSrcMap.values()) {
                srcBuilder.append(value);
            }
            String totalSrc = srcBuilder.toString();

            // 添加 全局的 sid str
            ChatListItem chatListItem = chatListItemMap.get(sid);
            if (chatListItem != null) {
                chatListItem.setSrc(totalSrc);
            } else {
                // The first piece for a sid creates the item with an empty translation and the
                // current time. Later pieces only change its text, so the item stays where its sid
                // first appeared in the list.
                chatListItem = new ChatListItem(sid, totalSrc, srcLang, "", transLang, role, System.currentTimeMillis());
            }
            chatListItemMap.put(sid, chatListItem);

            LogUtil.debug(getTag(), "addNewMsg chatListItem: " + chatListItem);
            // A fresh ArrayList copy is posted so observers receive a new list object. The items
            // inside are the same objects that later updates change.
            chatListLiveData.postValue(new ArrayList<>(chatListItemMap.values()));
        }

        // Only transState 2 counts as a translation piece. Unlike source text, an empty
        // translation piece is stored as it is.
        if (transState == 2) {
            Map<String, String> pidTransMap = sidPidTransMap.computeIfAbsent(sid, k -> new LinkedHashMap<>());

            // 添加 全局的 pid trans
            pidTransMap.put(pid, trans);

            // 拼接全部的 pid trans
            StringBuilder transBuilder = new StringBuilder();
            for (String value : pidTransMap.values()) {
                transBuilder.append(value);
            }
            String totalTrans = transBuilder.toString();

            // 添加 全局的 sid str
            ChatListItem chatListItem = chatListItemMap.get(sid);
            if (chatListItem != null) {
                chatListItem.setTrans(totalTrans);
            } else {
                // A translation that arrives before any source creates the item with an empty
                // source.
                chatListItem = new ChatListItem(sid, "", srcLang, totalTrans, transLang, role, System.currentTimeMillis());
            }
            chatListItemMap.put(sid, chatListItem);

            chatListLiveData.postValue(new ArrayList<>(chatListItemMap.values()));
        }

        // 句子结束且开启自动播报时，播放译文 tts
        if (srcState == 3
                && SettingsManager.getInstance().isAutoBroadcast()) {
            // getChatListItem is synchronized too, and the lock is reentrant, so this thread
            // already holds it.
            ChatListItem chatListItem = getChatListItem(sid);
            if (chatListItem == null) {
                return;
            }

            // 无译文则不播放
            String ttsText = chatListItem.getTrans();
            if (StringUtil.isNullOrEmpty(ttsText)) {
                return;
            }

            String transLanguage = chatListItem.getTransLang();
            // One listener is added per sentence end and removes itself in onPlayEnd. It marks the
            // item playing and then idle, using the item's id as the key.
            TTSManager.getInstance().addTTSCallbackListener(new TTSManager.TTSCallbackListener() {
                @Override
                public void onPlayStart(String tag) {
                    setChatListItemPlayState(chatListItem.getId(), true);
                }

                @Override
                public void onPlayEnd(String tag) {
                    TTSManager.getInstance().removeTTSCallbackListener(this);
                    setChatListItemPlayState(chatListItem.getId(), false);
                }
            });

            TTSManager.getInstance().playTTSNoQueue(getTag(), ttsText, transLanguage);
        }
    }

    public synchronized ChatListItem getChatListItem(String sid) {
        if (TextUtils.isEmpty(sid)) {
            return null;
        }
        return chatListItemMap.get(sid);
    }

    /**
     * This method is not synchronized. It relies on chatListItemMap being a synchronized map, and
     * it reposts the whole list so observers see the changed flag.
     */
    public void setChatListItemPlayState(String sid, boolean state) {
        if (TextUtils.isEmpty(sid)) {
            return;
        }

        ChatListItem chatListItem = chatListItemMap.get(sid);
        if (chatListItem == null) {
            return;
        }

        chatListItem.setPlaying(state);
        chatListLiveData.postValue(new ArrayList<>(chatListItemMap.values()));
    }

    public boolean isRecording() {
        return rtasrModel.isRecording();
    }
}
