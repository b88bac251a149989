/*
 * Carries only the chat message list; unlike ChatCompletionsRequestBody, it has no model or stream
 * field.
 */
package com.selviro.ai.data.request;

import com.selviro.ai.data.ChatGptMessages;
import java.util.List;

/**
 * Azure OpenAI 对话请求
 */
public class ChatCompletionsAzureRequestBody {

    /**
     * Stores the given list reference, so later changes to that list show in this body.
     */
    private List<ChatGptMessages> messages;

    public ChatCompletionsAzureRequestBody() {
    }

    public List<ChatGptMessages> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatGptMessages> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "ChatCompletionsAzureRequestBody{" +
                "messages=" + messages +
                '}';
    }
}
