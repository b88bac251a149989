/*
 * Contract for a live AI voice call: start and stop it, mute or unmute it, and save the call's
 * message list. Messages, errors, mute state and call state reach the caller through the listeners
 * set here.
 */
package com.selviro.ai.model;

import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.StateInfo;

import java.util.List;

/**
 * AI 语音通话
 */
public interface AIChatCallModel {

    void startAICall();

    void stopAICall();

    void mute();

    void unMute();

    void saveAICallList();

    void setChatMsgListener(IDataCallback<List<AIChatListItem>> listener);

    void setErrorListener(IDataCallback<ErrorMsg> listener);

    void setMuteStateListener(IDataCallback<Boolean> listener);

    void setStateListener(IDataCallback<StateInfo> listener);

    void onClean();

    interface IDataCallback<T> {
        void onResult(T data);
    }
}
