/*
 * Holds int codes for the voice assistant: three matching strategies numbered 0 to 2, plus task
 * ids. Tasks 1 to 5 cover jumps and goodbye, while the volume and call tasks use 25 to 27, so the
 * numbers in between are not defined here.
 */
package com.selviro.claw.constant;

/**
 * desc   :语聊助手任务常量
 */
public class VoiceAssistantTaskConstant {

    // 匹配方式有三种
    // 第0种:语义向量相似度匹配
    public final static int STRATEGY_SIMILARITY_MATH = 0;
    // 内容精确匹配
    public final static int STRATEGY_CONTENT_MATH = 1;
    // 全部匹配
    public final static int STRATEGY_FULL_MATH = 2;



    public final static int TASK_JUMP_AI_CHAT = 1;
    public final static int TASK_JUMP_AI_ROLE = 2;
    public final static int TASK_JUMP_AI_DRAW = 3;
    public final static int TASK_JUMP_AI_CREATE = 4;
    public final static int TASK_GOOD_BYE = 5;
    public final static int TASK_INCREASE_VOLUME = 25;
    public final static int TASK_DECREASE_VOLUME = 26;
    public final static int TASK_CALL_PHONE = 27;



}
