/*
 * Pairs a role string with message content, built by the constructor or setters.
 */
package com.selviro.ai.data;

/**
 * ChatGPT 消息
 */
public class ChatGptMessages {

    /**
     * A plain String, not the Role enum, so any value is accepted without checks.
     */
    private String role;
    private String content;

    public ChatGptMessages() {
    }

    /**
     * Arguments go in role-then-content order; both are Strings, so swapping them still compiles.
     */
    public ChatGptMessages(String role, String content) {
        this.role = role;
        this.content = content;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "ChatGptMessages{" +
                "role=" + role +
                ", content=" + content +
                '}';
    }
}
