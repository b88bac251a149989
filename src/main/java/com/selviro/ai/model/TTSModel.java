/*
 * Speech synthesis contract: requests enter through startTTS or startTTSNoQueue, and listeners
 * added with addListener receive start, audio bytes and end, keyed by tag.
 */
package com.selviro.ai.model;

import com.selviro.ai.data.TTSRequest;

/**
 * 语音合成：合成出的 PCM 经 onPlay 回调交给播放器
 */
public interface TTSModel {

    void startTTS(TTSRequest ttsRequest);

    void startTTSNoQueue(TTSRequest ttsRequest);

    void stopTTS();

    boolean isTTSing();

    void addListener(TTSCallbackListener listener);

    void removeListener(TTSCallbackListener listener);

    void onClean();

    interface TTSCallbackListener {
        void onPlayStart(String tag);

        void onPlay(String tag, byte[] bytes);

        void onPlayEnd(String tag);
    }
}
