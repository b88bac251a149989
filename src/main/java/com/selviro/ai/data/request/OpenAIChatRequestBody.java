/*
 * Wraps a chat message list that is either passed to the constructor or set later.
 */
package com.selviro.ai.data.request;

import com.selviro.ai.data.ChatGptMessages;
import java.util.List;

/**
 * OpenAI 格式的对话内容（讯飞私有接口的 payload）
 */
public class OpenAIChatRequestBody {

    private List<ChatGptMessages> messages;

    public OpenAIChatRequestBody() {
    }

    /**
     * Keeps the caller's list reference, so changes to that list after this call also change this
     * body.
     */
    public OpenAIChatRequestBody(List<ChatGptMessages> messages) {
        this.messages = messages;
    }

    public List<ChatGptMessages> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatGptMessages> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "OpenAIChatRequestBody{" +
                "messages=" + messages +
                '}';
    }
}
