/*
 * Drives an AI chat screen by forwarding chat, cache and role calls to an AIChatModel and speech
 * input to an ASRModel; both are passed to the constructor or created by default. Each LiveData
 * getter creates its holder once, and three of the four also register the matching model listener
 * at that moment. Replies are read aloud one item at a time: playTTS stops any current helper, and
 * only once stopping is done does it create a new AIChatTTSHelper under ttsLock. That helper
 * reports the playing and idle states through the play-state LiveData.
 */
package com.selviro.ai.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selviro.ai.constant.DeepSeekRolePreset;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ASRData;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.model.AIChatModel;
import com.selviro.ai.model.AIChatModelImplDeepSeek;
import com.selviro.ai.model.ASRModel;
import com.selviro.ai.model.ASRModelImplIf;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class DeepSeekChatViewModel extends ViewModel {
    public static final String TAG = "AIChatViewModel";

    protected final AIChatModel model;
    private final ASRModel asrModel;

    private MutableLiveData<List<AIChatListItem>> aiChatListLiveData;
    private MutableLiveData<String> aiChatEndLiveData;
    private MutableLiveData<AIChatListItem> aiChatListItemPlayStateChangeLiveData;
    private MutableLiveData<ASRData> asrDataLiveData;

    public DeepSeekChatViewModel() {
        this(new AIChatModelImplDeepSeek(), new ASRModelImplIf());
    }

    protected DeepSeekChatViewModel(AIChatModel model, ASRModel asrModel) {
        this.model = model;
        this.asrModel = asrModel;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // stopTTS removes the current helper's TTS listener, so no helper stays registered with
        // TTSManager after the view model is cleared.
        model.onClean();
        asrModel.onClean();
        stopTTS();
    }

    public MutableLiveData<List<AIChatListItem>> getAiChatListLiveData() {
        if (aiChatListLiveData == null) {
            aiChatListLiveData = new MutableLiveData<>();
            model.setChatMsgListener(list -> aiChatListLiveData.postValue(list));
        }
        return aiChatListLiveData;
    }

    public MutableLiveData<String> getAiChatEndLiveData() {
        if (aiChatEndLiveData == null) {
            aiChatEndLiveData = new MutableLiveData<>();
            model.setChatEndListener(id -> aiChatEndLiveData.postValue(id));
        }
        return aiChatEndLiveData;
    }

    public MutableLiveData<AIChatListItem> getAiChatListItemPlayStateChangeLiveData() {
        // No model listener feeds this holder. Only AIChatTTSHelper posts to it, and the helper
        // skips posting while the holder has not been created.
        if (aiChatListItemPlayStateChangeLiveData == null) {
            aiChatListItemPlayStateChangeLiveData = new MutableLiveData<>();
        }
        return aiChatListItemPlayStateChangeLiveData;
    }

    public MutableLiveData<ASRData> getAsrDataLiveData() {
        if (asrDataLiveData == null) {
            asrDataLiveData = new MutableLiveData<>();
            asrModel.setASRTextListener(new ASRModel.IDataCallback<ASRData>() {
                @Override
                public void onResult(ASRData data) {
                    asrDataLiveData.postValue(data);
                }
            });
        }
        return asrDataLiveData;
    }

    public void fetchCacheList() {
        model.fetchCacheList();
    }

    public void savaCacheList() {
        model.saveCacheList();
    }

    public void clearCacheList() {
        model.clearCacheList();
    }

    public void addNewMsg(String sid, int role, String msg) {
        model.addChatMsg(sid, role, msg);
    }

    public boolean isChatting() {
        return model.isChatting();
    }

    public boolean chat(String sid, String msg) {
        return model.chat(sid, msg);
    }

    public void startASR() {
        // The recognition language follows the app's language: "zh_cn" when it is Chinese and
        // "en_us" otherwise.
        if (MultiLanguageUtil.isChinese(ContextUtil.getAppContext())) {
            asrModel.startASR("zh_cn");
        } else {
            asrModel.startASR("en_us");
        }
    }

    public void stopASR() {
        asrModel.stopASR();
    }

    private final Object ttsLock = new Object();
    /**
     * This field is read and replaced only inside ttsLock blocks. volatile keeps the latest helper
     * visible across threads.
     */
    private volatile AIChatTTSHelper curTTSItem = null;

    // 辅助类：处理 TTS 回调与状态更新
    private static class AIChatTTSHelper implements TTSManager.TTSCallbackListener {
        /**
         * The view model is held weakly so that a helper still registered with the TTSManager
         * singleton does not keep it reachable. Every use checks the reference for null.
         */
        private final WeakReference<DeepSeekChatViewModel> viewModelRef;
        private final String sid;

        public AIChatTTSHelper(DeepSeekChatViewModel viewModel, String sid) {
            this.viewModelRef = new WeakReference<>(viewModel);
            this.sid = sid;
        }

        @Override
        public void onPlayStart(String tag) {
            LogUtil.debug(TAG, "onPlayStart" + "--->" + sid);
            notifyPlayStateChanged(true);
        }

        @Override
        public void onPlayEnd(String tag) {
            LogUtil.debug(TAG, "onPlayEnd" + "--->" + sid);
            TTSManager.getInstance().removeTTSCallbackListener(this);
            notifyPlayStateChanged(false);
        }

        public void startPlay() {
            LogUtil.debug(TAG, "startPlay" + "--->" + sid);
            DeepSeekChatViewModel viewModel = viewModelRef.get();
            AIChatModel model = viewModel == null ? null : viewModel.model;
            AIChatListItem chatListItem = model == null ? null : model.getChatListItem(sid);
            if (chatListItem == null) {
                return;
            }

            // The listener is registered before playback is requested, so callbacks from that
            // playback find it already in place.
            TTSManager.getInstance().addTTSCallbackListener(this);
            viewModel.playReply(sid, chatListItem.getMsg());
        }

        public void stopPlay(Runnable onIdle) {
            LogUtil.debug(TAG, "stopPlay" + "--->" + sid);
            // Calling onPlayEnd here removes the listener and marks the item idle at once, without
            // waiting for the engine's own end callback.
            onPlayEnd(TAG);
            TTSManager.getInstance().stopTTS(onIdle);
        }

        private void notifyPlayStateChanged(boolean state) {
            LogUtil.debug(TAG, "notifyPlayStateChanged isPlaying = " + state + " --->" + sid);
            DeepSeekChatViewModel viewModel = viewModelRef.get();
            AIChatModel model = viewModel == null ? null : viewModel.model;
            MutableLiveData<AIChatListItem> liveData = viewModel == null ? null : viewModel.aiChatListItemPlayStateChangeLiveData;
            AIChatListItem chatListItem = model == null ? null : model.getChatListItem(sid);
            if (liveData == null || chatListItem == null) {
                return;
            }

            // Skipping an unchanged state means a repeated start or end posts nothing more.
            if (chatListItem.isPlaying() == state) {
                return;
            }

            chatListItem.setPlaying(state);
            liveData.postValue(chatListItem);
        }
    }

    public void playTTS(String sid) {
        // The new helper is created only inside the stop callback, so the old item stops before
        // the new one starts. When nothing is playing, the callback runs at once.
        stopTTS(() -> {
            // 停止后开启新的播放
            synchronized (ttsLock) {
                curTTSItem = new AIChatTTSHelper(this, sid);
                curTTSItem.startPlay();
            }
        });
    }

    public void stopTTS() {
        stopTTS(null);
    }

    // 停止当前播放，完成后执行 onIdle 回调
    private void stopTTS(Runnable onIdle) {
        synchronized (ttsLock) {
            // When onIdle runs here, ttsLock is still held. Java locks are reentrant, so the
            // nested synchronized block in playTTS's callback does not block on the same thread.
            if (curTTSItem != null) {
                curTTSItem.stopPlay(onIdle);
                curTTSItem = null;
            } else if (onIdle != null) {
                // 如果没有当前 item，直接执行 onIdle
                onIdle.run();
            }
        }
    }

    /** Reads the reply aloud in the role's voice. */
    protected void playReply(String sid, String msg) {
        // The sid doubles as the TTS tag. The speaker comes from the preset that matches the
        // model's current role preset id.
        DeepSeekRolePreset rolePreset = DeepSeekRolePreset.getPresetById(getRolePreset());
        TTSManager.getInstance().playTtsNoQueueBySpeaker(sid, msg, rolePreset.getTTSSpokesman());
    }

    public void setRolePreset(int rolePreset) {
        model.setRolePreset(rolePreset);
    }

    public int getRolePreset() {
        return model.getRolePreset();
    }

    public boolean isGpt() {
        return true;
    }
}
