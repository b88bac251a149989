/*
 * Describes one voice-assistant action, tagged with a VoiceAssistantTaskType. The action is
 * identified either by an int task code, with an optional strategy, or by a target class. The
 * constructor chosen decides which identifier is filled, and the other stays 0 or null. Content is
 * set only through its setter.
 */
package com.selviro.ai.data;

import com.selviro.claw.constant.VoiceAssistantTaskType;

/**
 * 语音助手的一项动作：按任务码或目标页面识别
 */
public class VoiceAssistantTask {

    private int taskCode;
    private VoiceAssistantTaskType voiceAssistantTaskType;
    private Class<?> targetActivityClass;
    private String content;
    /**
     * Stays 0 unless the three-argument constructor or the setter is used.
     */
    private int strategy;

    public VoiceAssistantTask() {
    }

    public int getTaskCode() {
        return taskCode;
    }

    public void setTaskCode(int taskCode) {
        this.taskCode = taskCode;
    }

    public VoiceAssistantTaskType getVoiceAssistantTaskType() {
        return voiceAssistantTaskType;
    }

    public void setVoiceAssistantTaskType(VoiceAssistantTaskType voiceAssistantTaskType) {
        this.voiceAssistantTaskType = voiceAssistantTaskType;
    }

    public Class<?> getTargetActivityClass() {
        return targetActivityClass;
    }

    public void setTargetActivityClass(Class<?> targetActivityClass) {
        this.targetActivityClass = targetActivityClass;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    /**
     * Leaves targetActivityClass null and strategy 0.
     */
    public VoiceAssistantTask(VoiceAssistantTaskType voiceAssistantTaskType, int taskCode) {
        this.voiceAssistantTaskType = voiceAssistantTaskType;
        this.taskCode = taskCode;
    }

    public VoiceAssistantTask(VoiceAssistantTaskType voiceAssistantTaskType, int taskCode, int strategy) {
        // Delegates so both code-based constructors set the type and code the same way, then adds
        // the strategy.
        this(voiceAssistantTaskType, taskCode);
        this.strategy = strategy;
    }

    /**
     * Leaves taskCode and strategy at 0, so only the target class identifies the task.
     */
    public VoiceAssistantTask(VoiceAssistantTaskType voiceAssistantTaskType, Class<?> targetActivityClass) {
        this.voiceAssistantTaskType = voiceAssistantTaskType;
        this.targetActivityClass = targetActivityClass;
    }

    @Override
    public String toString() {
        return "VoiceAssistantTask{" +
                "taskCode=" + taskCode +
                ", voiceAssistantTaskType=" + voiceAssistantTaskType +
                ", targetActivityClass=" + targetActivityClass +
                ", content=" + content +
                ", strategy=" + strategy +
                '}';
    }
}
