/*
 * Same shape as the chat contract but without streaming, play state, role presets or an end
 * listener. Messages are keyed by session id, results and errors come back through listeners, and
 * the list is cached.
 */
package com.selviro.ai.model;

import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.ErrorMsg;

import java.util.List;

/**
 * AI 绘画
 */
public interface AIDrawModel {

    boolean chat(String sessionId, String msg);

    void addChatMsg(String sessionId, int role, String text);

    AIChatListItem getChatListItem(String sessionId);

    boolean isChatting();

    void fetchCacheList();

    void saveCacheList();

    void clearCacheList();

    void setChatMsgListener(IDataCallback<List<AIChatListItem>> listener);

    void setErrorListener(IDataCallback<ErrorMsg> listener);

    void onClean();

    interface IDataCallback<T> {
        void onResult(T data);
    }
}
