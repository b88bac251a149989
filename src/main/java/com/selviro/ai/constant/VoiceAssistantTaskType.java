package com.selviro.ai.constant;

public enum VoiceAssistantTaskType {
    //默认图标意图
    COMMON,
    // 专用跳转图标意图
    JUMP_ACTIVITY,
}
