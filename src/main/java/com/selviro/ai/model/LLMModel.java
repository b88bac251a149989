/*
 * Contract for large-model chat: send a single text or a whole message list, stop a running chat,
 * and check whether one is running. Answers and errors arrive through the listeners.
 */
package com.selviro.ai.model;

import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.LLMData;

import java.util.List;

/**
 * 大模型问答
 */
public interface LLMModel {

    void chat(String text);

    void chat(List<ChatGptMessages> messages);

    void stopChat();

    boolean isChatting();

    void setLLMTextListener(IDataCallback<LLMData> listener);

    void setErrorListener(IDataCallback<ErrorMsg> listener);

    interface IDataCallback<T> {
        void onResult(T data);
    }
}
