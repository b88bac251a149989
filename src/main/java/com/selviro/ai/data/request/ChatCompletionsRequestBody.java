/*
 * Holds a chat request as a model name, the message list and a stream flag. All three are set
 * through setters after construction.
 */
package com.selviro.ai.data.request;

import com.selviro.ai.data.ChatGptMessages;
import java.util.List;

/**
 * OpenAI 对话请求
 */
public class ChatCompletionsRequestBody {

    /**
     * A free String with no default; it stays null until set.
     */
    private String model;
    /**
     * The list reference is stored as given, not copied.
     */
    private List<ChatGptMessages> messages;
    /**
     * Defaults to false until setStream(true) is called.
     */
    private boolean stream;

    public ChatCompletionsRequestBody() {
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public List<ChatGptMessages> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatGptMessages> messages) {
        this.messages = messages;
    }

    public boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    @Override
    public String toString() {
        return "ChatCompletionsRequestBody{" +
                "model=" + model +
                ", messages=" + messages +
                ", stream=" + stream +
                '}';
    }
}
