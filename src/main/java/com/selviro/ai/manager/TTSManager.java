/*
 * Manages text-to-speech playback through one shared instance. The play methods check the text and
 * drop a request that repeats the one currently speaking. They then resolve a speaker voice, pause
 * other music, start the audio player and hand a TTSRequest to a model chosen from the settings.
 * The model reports back through modelListener, which sets the speaking flag, slices each audio
 * chunk into player-sized writes, and passes start and end events to global and per-tag listeners.
 * The "NoQueue" entry points return at once while speech is active and use the model's no-queue
 * start, while the public playTTS overloads use the queued start.
 */
package com.selviro.ai.manager;

import android.text.TextUtils;

import com.selviro.ai.data.TTSRequest;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.model.TTSModel;
import com.selviro.ai.model.TTSModelImpl;
import com.selviro.ai.model.TTSModelImplIfApi;
import com.selviro.ai.model.TTSModelImplIfOversea;
import com.selviro.ai.model.TTSModelImplMs;
import com.selviro.claw.utils.AudioPlayer;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 文本转语音
 */
public class TTSManager {

    public static final String TAG = "TTSManager";

    // 音频播放器实例
    private final AudioPlayer audioPlayer = new AudioPlayer();

    // TTS状态标记（volatile保证多线程可见性）
    private volatile boolean isTts;

    // 当前使用的TTS模型实例
    private TTSModel ttsModel;

    // 模型回调监听器
    private final TTSModel.TTSCallbackListener modelListener = new TTSModel.TTSCallbackListener() {
        // Sets isTts before notifying, so listeners that query isTts() during the callback already
        // see true.
        @Override
        public void onPlayStart(String tag) {
            isTts = true;
            notifyPlayStart(tag);
        }

        @Override
        public void onPlay(String tag, byte[] bytes) {
            // Empty chunks are skipped, which also keeps the packet arithmetic below away from a
            // zero length.
            if (bytes == null || bytes.length == 0) {
                return;
            }
            //获取音频播放器的最小缓冲大小和音频字节数组的总长度
            int minBufferSize = audioPlayer.getMinBufferSize();
            int length = bytes.length;
            //分包 - 避免除零错误
            int packetSize = Math.min(minBufferSize, length);
            // Ceiling division of length by packetSize: with minBufferSize 1024 and 2500 bytes,
            // packetSize is 1024 and packetCount is 3; with only 500 bytes, packetSize becomes 500
            // and packetCount 1.
            int packetCount = packetSize != 0 ? (length % packetSize == 0 ? length / packetSize : length / packetSize + 1) : 0;
            //计算最后一包的大小
            int lastPacketSize = length - packetSize * (packetCount - 1);

            //循环播放音频数据
            for (int idx = 0; idx < packetCount; idx++) {
                // Only the final write uses the remainder size; every earlier write is a full
                // packetSize starting at idx * packetSize.
                if (idx == packetCount - 1) {
                    audioPlayer.play(bytes, idx * packetSize, lastPacketSize);
                } else {
                    audioPlayer.play(bytes, idx * packetSize, packetSize);
                }
            }
        }

        // Clears the flag but not lastText, and the duplicate check requires isTts, so the same
        // text can be spoken again once this end event arrives.
        @Override
        public void onPlayEnd(String tag) {
            isTts = false;
            notifyPlayEnd(tag);
            LogUtil.debug(TAG, "TTS end from model callback");
        }
    };

    /**
     * Callbacks registered either globally or under a tag; both kinds receive the tag of the
     * request that produced the event.
     */
    public interface TTSCallbackListener {
        /**
         * 当播放开始时的回调方法。
         *
         * @param tag 表示播放对象的标签或标识符。
         */
        void onPlayStart(String tag);
        /**
         * 当播放过程结束时的回调方法。
         *
         * @param tag 表示播放对象的标签或标识符。
         */
        void onPlayEnd(String tag);
    }

    // 线程安全的监听器集合
    private final Set<TTSCallbackListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * One listener per tag; registering again under the same tag replaces the earlier listener.
     */
    private final Map<String, TTSCallbackListener> tagListeners = new ConcurrentHashMap<>();

    /**
     * 单例持有者
     */
    private static final class SingleTon {
        /**
         * Holder-class idiom: the instance is created on the first getInstance() call, and class
         * initialization makes that creation thread-safe.
         */
        public static final TTSManager instance = new TTSManager();
    }

    /**
     * 获取TTS管理器单例实例
     */
    public static TTSManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * Chooses the initial model here, so ttsModel is set before any play call reaches it.
     */
    private TTSManager() {
        // 初始化检查
        checkTtsModelChange();
    }

    /**
     * Text and language of the latest accepted request, used for duplicate detection; stopTTS
     * resets both to null.
     */
    private String lastText;
    private String lastLang;

    /**
     * Does nothing while speech is active, instead of queueing behind it; the speed comes from the
     * settings.
     */
    public synchronized void playTTSNoQueue(String tag, String text, String youdao) {
        if (isTts) {
            return;
        }
        playTTS(tag, text, youdao, SettingsManager.getInstance().getTtsSpeed(), false);
    }

    /**
     * Same as playTTSNoQueue, but the caller names the speaker voice directly instead of a
     * language.
     */
    public synchronized void playTtsNoQueueBySpeaker(String tag, String text, String spokenMan) {
        if (isTts) {
            return;
        }
        playTtsBySpeaker(tag, text, spokenMan, SettingsManager.getInstance().getTtsSpeed(), false);
    }

    /**
     * 播放语音
     *
     * @param text        文字
     * @param youdaoLang 目标语言
     */
    public synchronized void playTTS(String tag, String text, String youdaoLang) {
        playTTS(tag, text, youdaoLang, SettingsManager.getInstance().getTtsSpeed());
    }

    /**
     * 检查TTS模型是否需要切换
     */
    private synchronized void checkTtsModelChange() {
        // Settings are read on every call, so a changed option takes effect at the next play
        // request.
        boolean isUseMsTranslation = SettingsManager.getInstance().isUseMsTranslation();
        boolean isUseIflyApi = SettingsManager.getInstance().isUseIflyApi();
        boolean isOversea = SettingsManager.getInstance().isOversea();

        Class<?> currentModelClass = ttsModel != null ?
                ttsModel.getClass() : null;

        // Precedence: the Ms option wins; otherwise oversea picks IfApi or IfOversea depending on
        // the Ifly API flag; otherwise TTSModelImpl. For example, oversea true with the Ifly API
        // off gives TTSModelImplIfOversea.
        Class<?> targetModelClass = isUseMsTranslation ?
                TTSModelImplMs.class :
                isOversea ?
                        (isUseIflyApi ? TTSModelImplIfApi.class :
                                TTSModelImplIfOversea.class) : TTSModelImpl.class;

        // 如果类类型相同则直接返回
        if (currentModelClass != null && currentModelClass.equals(targetModelClass)) {
            return;
        }

        // 释放旧模型
        if (ttsModel != null) {
            // The old model is cleaned up before the field is replaced.
            ttsModel.onClean();
        }

        // 创建新模型
        if (isUseMsTranslation) {
            ttsModel = new TTSModelImplMs();
        } else if (isOversea) {
            if (isUseIflyApi) {
                ttsModel = new TTSModelImplIfApi();
            } else {
                ttsModel = new TTSModelImplIfOversea();
            }
        } else {
            ttsModel = new TTSModelImpl();
        }

        // Each new model gets the shared listener, since callbacks reach this manager only through
        // it.
        ttsModel.addListener(modelListener);
        LogUtil.debug(TAG, "useTTSModel = " + ttsModel.getClass().getName());
    }

    /**
     * Shared path for language-based playback; isQueued selects startTTS or startTTSNoQueue on the
     * model.
     */
    private synchronized void playTTS(String tag, String text, String youdao, int ttsSpeed, boolean isQueued) {
        if (TextUtils.isEmpty(text)) {
            LogUtil.error(TAG, "text is null");
            return;
        }

        // 检查是否重复请求
        if (isTts && TextUtils.equals(text, lastText) && TextUtils.equals(youdao, lastLang)) {
            LogUtil.debug(TAG, "Duplicate task detected, ignoring: " + text);
            return;
        }

        // Recorded before the voice lookup, so a request that needs the fallback voice still
        // counts for duplicate detection.
        lastText = text;
        lastLang = youdao;

        String spokenMan = LanguageConstant.getLanguageSpokesman(youdao);
        if (TextUtils.isEmpty(spokenMan)) {
            LogUtil.error(TAG, "spokenMan is null for language: " + youdao);
            // An unknown language falls back to the speaker of the default Chinese language.
            spokenMan = LanguageConstant.getLanguageSpokesman(LanguageConstant.getDefaultChineseLang());
        }

        // 暂停系统其他音乐播放
        AudioUtil.pauseMusic(ContextUtil.getAppContext());

        LogUtil.debug(TAG, "playTTS tranStr = " + text + " spokenMan = " + spokenMan);

        // The player starts before the request is sent, so chunks arriving through onPlay can be
        // written at once.
        audioPlayer.startPlayer();

        // The model is rechecked right before use, so a settings change between calls switches
        // engines here.
        checkTtsModelChange();

        TTSRequest request = new TTSRequest(tag, text, spokenMan, ttsSpeed);
        if (isQueued) {
            ttsModel.startTTS(request);
        } else {
            ttsModel.startTTSNoQueue(request);
        }
    }

    /**
     * Speaker-based variant: the duplicate check compares text only, and lastLang is left
     * untouched, so a later playTTS compares against whatever language was stored before.
     */
    private synchronized void playTtsBySpeaker(String tag, String text, String spokenMan, int ttsSpeed, boolean isQueued) {
        if (TextUtils.isEmpty(text)) {
            LogUtil.error(TAG, "text is null");
            return;
        }

        // 检查是否重复请求
        if (isTts && TextUtils.equals(text, lastText)) {
            LogUtil.debug(TAG, "Duplicate task detected, ignoring: " + text);
            return;
        }

        lastText = text;

        if (TextUtils.isEmpty(spokenMan)) {
            LogUtil.error(TAG, "spokenMan is null use default");
            spokenMan = LanguageConstant.getLanguageSpokesman(LanguageConstant.getDefaultChineseLang());
        }

        // 暂停系统其他音乐播放
        AudioUtil.pauseMusic(ContextUtil.getAppContext());

        LogUtil.debug(TAG, "playTTS tranStr = " + text + " spokenMan = " + spokenMan);
        audioPlayer.startPlayer();

        checkTtsModelChange();

        TTSRequest request = new TTSRequest(tag, text, spokenMan, ttsSpeed);
        if (isQueued) {
            ttsModel.startTTS(request);
        } else {
            ttsModel.startTTSNoQueue(request);
        }
    }

    /**
     * 播放语音
     *
     * @param text        文字
     * @param youdaoLang 目标语言
     * @param ttsSpeed    播放速度
     */
    public synchronized void playTTS(String tag, String text, String youdaoLang, int ttsSpeed) {
        playTTS(tag, text, youdaoLang, ttsSpeed, true);
    }

    /**
     * 停止TTS
     */
    public void stopTTS() {
        stopTTS(null);
    }

    /**
     * State is changed under the lock, while listener notification and the callback run outside
     * it, so listeners that call back into this manager cannot block on that lock.
     */
    public void stopTTS(Runnable stopTTSCallback) {
        synchronized (this) {
            if (ttsModel != null) {
                LogUtil.info(TAG, "stopTTS");
                ttsModel.stopTTS();
            }
            isTts = false;

            lastText = null;
            lastLang = null;

            //关闭TTS播放
            audioPlayer.stopPlayer();
        }
        // Using the tag "TTSManager" makes notifyPlayEnd also signal every tag-registered
        // listener.
        notifyPlayEnd("TTSManager");
        if (stopTTSCallback != null) {
            stopTTSCallback.run();
        }
    }

    /**
     * 获取TTS播放状态
     */
    public boolean isTts() {
        return isTts;
    }

    public void setVoiceCommunication(boolean isVoiceCommunication) {
        audioPlayer.setVoiceCommunication(isVoiceCommunication);
    }

    public void setSessionId(int sessionId) {
        audioPlayer.setSessionId(sessionId);
    }

    /**
     * 添加监听器（使用线程安全集合）
     */
    public void addTTSCallbackListener(TTSCallbackListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeTTSCallbackListener(TTSCallbackListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Tag-specific listeners receive events only for requests started with the same tag.
     */
    public void addTTSCallbackListener(String tag, TTSCallbackListener listener) {
        if (listener != null) {
            tagListeners.put(tag, listener);
        }
    }

    public void removeTTSCallbackListener(String tag) {
        if (tag != null) {
            tagListeners.remove(tag);
        }
    }

    /**
     * Global listeners are called first, then the single listener registered under this tag, if
     * any.
     */
    private void notifyPlayStart(String tag) {
        LogUtil.debug(TAG, "notifyPlayStart tag = " + tag);

        for (TTSCallbackListener listener : listeners) {
            listener.onPlayStart(tag);
        }

        TTSCallbackListener listener = tagListeners.get(tag);
        if (listener != null) {
            listener.onPlayStart(tag);
        }
    }

    /**
     * Public so that code outside the model callbacks can signal an end for a tag.
     */
    public void notifyPlayEnd(String tag) {
        LogUtil.debug(TAG, "notifyPlayEnd tag = " + tag);

        for (TTSCallbackListener listener : listeners) {
            listener.onPlayEnd(tag);
        }

        TTSCallbackListener listener = tagListeners.get(tag);
        if (listener != null) {
            listener.onPlayEnd(tag);
        }

        // 主动停止时通知所有按标签注册的监听器
        if ("TTSManager".equals(tag)) {
            // On a forced stop each tag listener gets onPlayEnd with its own registration key
            // rather than the "TTSManager" tag.
            for (Map.Entry<String, TTSCallbackListener> ttsListener : tagListeners.entrySet()) {
                ttsListener.getValue().onPlayEnd(ttsListener.getKey());
            }
        }
    }
}
