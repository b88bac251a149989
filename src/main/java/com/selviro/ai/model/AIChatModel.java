/*
 * Contract for an AI chat keyed by session id, where chat sends a message and returns a boolean.
 * Replies, end-of-chat notices and errors arrive through the registered listeners. The message
 * list can be loaded, saved and cleared as a cache, and a role preset id can be read or set.
 */
package com.selviro.ai.model;

import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ErrorMsg;

import java.util.List;

/**
 * AI 对话
 */
public interface AIChatModel {

    boolean chat(String sessionId, String msg);

    void addChatMsg(String sessionId, int role, String msg);

    AIChatListItem getChatListItem(String sessionId);

    void setChatListItemPlayState(String sessionId, boolean isPlaying);

    boolean isChatting();

    boolean isStream();

    void fetchCacheList();

    void saveCacheList();

    void clearCacheList();

    int getRolePreset();

    void setRolePreset(int presetId);

    void setChatMsgListener(IDataCallback<List<AIChatListItem>> listener);

    void setChatEndListener(IDataCallback<String> listener);

    void setErrorListener(IDataCallback<ErrorMsg> listener);

    void onClean();

    interface IDataCallback<T> {
        void onResult(T data);
    }
}
