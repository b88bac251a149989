/*
 * Holds one received push message independently of the push provider. It carries the title and
 * content, the message and task ids, a display type, a custom string, extra key-value pairs and
 * the raw JSON text.
 */
package com.selviro.claw.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条推送消息（厂商无关）。
 */
public class ClawPushMessage {
    private String messageId;
    private String title;
    private String content;
    private String displayType;
    private String custom;
    /**
     * Starts as an empty map, so lookups work before any setter is called. setExtra may still
     * replace it with null, and getExtraValue tolerates that.
     */
    private Map<String, String> extra = new HashMap<>();
    private String rawJson;
    private String taskId;

    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public String getDisplayType() { return displayType; }
    public void setDisplayType(String displayType) { this.displayType = displayType; }

    public String getCustom() { return custom; }
    public void setCustom(String custom) { this.custom = custom; }

    public Map<String, String> getExtra() { return extra; }
    /**
     * Keeps the caller's map itself and not a copy, so later changes to that map show up here.
     */
    public void setExtra(Map<String, String> extra) { this.extra = extra; }

    public String getRawJson() { return rawJson; }
    public void setRawJson(String rawJson) { this.rawJson = rawJson; }

    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }

    /** extra 中 key 对应的值；无 extra 或无该键时为 null。 */
    public String getExtraValue(String key) {
        return extra == null ? null : extra.get(key);
    }

}
