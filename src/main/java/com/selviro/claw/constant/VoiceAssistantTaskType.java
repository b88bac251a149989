/*
 * Two kinds of assistant intent: a common icon and an activity-jump icon.
 */
package com.selviro.claw.constant;

public enum VoiceAssistantTaskType {

    //默认图标意图
    COMMON,

    // 专用跳转图标意图
    JUMP_ACTIVITY,


}
