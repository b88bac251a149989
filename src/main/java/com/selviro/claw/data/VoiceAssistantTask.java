/*
 * Describes one voice-assistant action: a task type, plus either a numeric task code or a target
 * activity class, with optional matched content and a similarity score. Each constructor fills
 * only the fields its case needs and leaves the rest at Java defaults.
 */
package com.selviro.claw.data;

import com.selviro.claw.constant.VoiceAssistantTaskType;

public class VoiceAssistantTask {

    private int taskCode;
    private VoiceAssistantTaskType voiceAssistantTaskType;
    private Class<?> targetActivityClass;

    private String content;

    /**
     * Stays 0.0f until setSimilarity is called; none of the constructors assigns it.
     */
    private float similarity;

    /**
     * Only the three-argument constructor sets this field, and there is no setter. Every other
     * construction path therefore leaves it at 0.
     */
    private int strategy;


    public VoiceAssistantTask() {
    }

    public VoiceAssistantTask(VoiceAssistantTaskType voiceAssistantTaskType, int taskCode, int strategy) {
        this.taskCode = taskCode;
        this.voiceAssistantTaskType = voiceAssistantTaskType;
        this.strategy = strategy;
    }

    /**
     * Leaves targetActivityClass null and strategy 0.
     */
    public VoiceAssistantTask(VoiceAssistantTaskType voiceAssistantTaskType, int taskCode) {
        this.taskCode = taskCode;
        this.voiceAssistantTaskType = voiceAssistantTaskType;
    }

    /**
     * Leaves taskCode and strategy at 0, so a task built this way is told apart by its class
     * reference.
     */
    public VoiceAssistantTask(VoiceAssistantTaskType voiceAssistantTaskType, Class<?> targetActivityClass) {
        this.voiceAssistantTaskType = voiceAssistantTaskType;
        this.targetActivityClass = targetActivityClass;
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

    public float getSimilarity() {
        return similarity;
    }

    public void setSimilarity(float similarity) {
        this.similarity = similarity;
    }

    public int getStrategy() {
        return strategy;
    }
}
