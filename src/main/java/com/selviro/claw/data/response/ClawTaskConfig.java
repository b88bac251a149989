/*
 * Plain Gson model for one task block inside a chat reply. Each annotated field is filled from its
 * snake_case key, while title and content match their keys by field name. A key absent from the
 * JSON leaves the Java default: times read 0, remindEnabled reads false and strings read null, so
 * a missing time looks the same as 0.
 */
package com.selviro.claw.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * 聊天回复里的任务配置；时间为 epoch 秒。
 */
public class ClawTaskConfig {
    private String title;
    private String content;
    @SerializedName("trigger_at")
    private long triggerAt;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;
    /**
     * repeatType stays a raw string, and no set of allowed values is checked here.
     */
    @SerializedName("repeat_type")
    private String repeatType;
    @SerializedName("remind_enabled")
    private boolean remindEnabled;
    /**
     * remindOffsetSeconds is kept even when remindEnabled is false, because this class does not
     * link the two.
     */
    @SerializedName("remind_offset_seconds")
    private long remindOffsetSeconds;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public long getTriggerAt() { return triggerAt; }
    public void setTriggerAt(long triggerAt) { this.triggerAt = triggerAt; }

    public long getStartTime() { return startTime; }
    public void setStartTime(long startTime) { this.startTime = startTime; }

    public long getEndTime() { return endTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }

    public String getRepeatType() { return repeatType; }
    public void setRepeatType(String repeatType) { this.repeatType = repeatType; }

    public boolean isRemindEnabled() { return remindEnabled; }
    public void setRemindEnabled(boolean remindEnabled) { this.remindEnabled = remindEnabled; }

    public long getRemindOffsetSeconds() { return remindOffsetSeconds; }
    public void setRemindOffsetSeconds(long remindOffsetSeconds) { this.remindOffsetSeconds = remindOffsetSeconds; }
}
