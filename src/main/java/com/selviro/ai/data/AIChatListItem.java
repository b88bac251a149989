/*
 * Mutable row model for the AI chat list, with a session id, role, message text, type code, file
 * path and playing flag, set through the three-argument constructor or setters.
 */
package com.selviro.ai.data;

/**
 * AI 对话列表项（role 0 用户，1 助手）
 */
public class AIChatListItem {

    private String sid;
    private int role;
    private String msg;
    private int type;
    private String filePath;
    private boolean playing;

    public AIChatListItem() {
    }

    /**
     * Sets only sid, role and msg, leaving type at 0, filePath null and playing false.
     */
    public AIChatListItem(String sid, int role, String msg) {
        this.sid = sid;
        this.role = role;
        this.msg = msg;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public String toString() {
        // Concatenates the fields as they are, so null values print as null.
        return "AIChatListItem{" +
                "sid=" + sid +
                ", role=" + role +
                ", msg=" + msg +
                ", type=" + type +
                ", filePath=" + filePath +
                ", playing=" + playing +
                '}';
    }
}
