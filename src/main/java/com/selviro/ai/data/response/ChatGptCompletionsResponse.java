/*
 * Maps a chat completion reply into an id, a list of choices that each carry a message and a
 * finish reason, and three token counts. The fields have only getters, so instances are filled by
 * the JSON library through reflection, with snake_case keys mapped by SerializedName. Any list or
 * nested object missing from the JSON stays null.
 */
package com.selviro.ai.data.response;

import com.google.gson.annotations.SerializedName;
import com.selviro.ai.data.ChatGptMessages;

import java.util.List;

/**
 * OpenAI / Azure OpenAI 对话返回
 */
public class ChatGptCompletionsResponse {

    private String id;
    /**
     * May be null when the key is absent; toString reports its size as 0 in that case instead of
     * throwing.
     */
    private List<Choices> choices;
    private Usage usage;

    public String getId() {
        return id;
    }

    public List<Choices> getChoices() {
        return choices;
    }

    public Usage getUsage() {
        return usage;
    }

    public static class Choices {
        private int index;
        private ChatGptMessages message;
        /**
         * The wire key is finish_reason, so renaming the Java field is harmless but changing this
         * annotation value stops the field from being read.
         */
        @SerializedName("finish_reason")
        private String finishReason;

        public int getIndex() {
            return index;
        }

        public ChatGptMessages getMessage() {
            return message;
        }

        public String getFinishReason() {
            return finishReason;
        }
    }

    public static class Usage {
        @SerializedName("prompt_tokens")
        private int promptTokens;
        @SerializedName("completion_tokens")
        private int completionTokens;
        @SerializedName("total_tokens")
        private int totalTokens;

        public int getPromptTokens() {
            return promptTokens;
        }

        public int getCompletionTokens() {
            return completionTokens;
        }

        public int getTotalTokens() {
            return totalTokens;
        }
    }

    @Override
    public String toString() {
        return "ChatGptCompletionsResponse{id='" + id + "', choices=" + (choices == null ? 0 : choices.size()) + '}';
    }
}
