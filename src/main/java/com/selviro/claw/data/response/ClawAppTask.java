/*
 * A task attached to a chat reply: Gson maps task_type to taskType and parses config into a
 * ClawTaskConfig.
 */
package com.selviro.claw.data.response;

import com.google.gson.annotations.SerializedName;

/**
 * 聊天回复携带的任务：类型与配置。
 */
public class ClawAppTask {
    @SerializedName("task_type")
    private String taskType;
    private ClawTaskConfig config;

    public String getTaskType() { return taskType; }
    public void setTaskType(String taskType) { this.taskType = taskType; }

    public ClawTaskConfig getConfig() { return config; }
    public void setConfig(ClawTaskConfig config) { this.config = config; }
}
