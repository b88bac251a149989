/*
 * Mutable row model for the image-understanding chat list, holding a session id, role, message
 * text, item type, file path and three UI flags. The three-argument constructor fills only sid,
 * role and msg. Everything else stays at 0, null or false until a setter runs.
 */
package com.selviro.ai.data;

/**
 * 图片理解对话列表项（type 0 文字，1 图片）
 */
public class AIChatImageUnderstandingListItem {

    private String sid;
    private int role;
    private String msg;
    private int type;
    private String filePath;
    private boolean playing;
    /**
     * Defaults to false, so a new item does not allow sending text until setCanSendText(true) is
     * called.
     */
    private boolean canSendText;
    private boolean maxChatLimitError;

    public AIChatImageUnderstandingListItem() {
    }

    /**
     * Leaves type at 0, which marks a text item, so an image item also needs setType(1).
     */
    public AIChatImageUnderstandingListItem(String sid, int role, String msg) {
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

    public boolean canSendText() {
        return canSendText;
    }

    public void setCanSendText(boolean canSendText) {
        this.canSendText = canSendText;
    }

    public boolean isMaxChatLimitError() {
        return maxChatLimitError;
    }

    public void setMaxChatLimitError(boolean maxChatLimitError) {
        this.maxChatLimitError = maxChatLimitError;
    }

    @Override
    public String toString() {
        // Fields are concatenated as they are, so null values print as null and msg appears in
        // full.
        return "AIChatImageUnderstandingListItem{" +
                "sid=" + sid +
                ", role=" + role +
                ", msg=" + msg +
                ", type=" + type +
                ", filePath=" + filePath +
                ", playing=" + playing +
                ", canSendText=" + canSendText +
                ", maxChatLimitError=" + maxChatLimitError +
                '}';
    }
}
