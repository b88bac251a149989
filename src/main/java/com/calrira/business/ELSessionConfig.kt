package com.calrira.business

/**
 * 会话配置：用于复写本次会话的 TTS/ASR/LLM 行为参数
 *
 * 本类所有字段均为可选行为参数，具有默认值，调用方仅需设置与默认值不同的项。
 */
data class ELSessionConfig(
    /** 识别语言，如 zh-CN */
    val language: String = "zh-CN",

    /** TTS 音色 code */
    val voice: String = "siyue",

    /** TTS 音量 */
    val volume: Int = 90,

    /** 音调偏移 */
    val pitchRate: Int = 0,

    /** 语速 */
    val speechRate: Int = 80,

    /** TTS 供应商 */
    val ttsType: String = "aliyun",

    /** ASR 供应商 */
    val asrType: String = "aliyun",

    /** 输入音频格式 */
    val inputAudioFormat: String = "pcm",

    /** 输出音频格式 */
    val outputAudioFormat: String = "pcm_raw",

    /** 是否启用 VAD */
    val enableServerVad: Boolean = false,

    /** AI 断句间隔 ms */
    val maxSentenceSilence: Int = 2000,

    /** 是否启用搜索增强 */
    val enableSearch: Boolean = true,

    /** 是否启用意图识别 */
    val enableIntent: Boolean = false,

    /** 控制台配置版本 */
    val intentVersion: String = "v4",

    /** AI 配置 code */
    val intentConfigCode: String = "basic_intent_config",

    /** 会话级 prompt code（LLM） */
    val llmChatCode: String = "88",

    /** 会话级 prompt code（视觉语言模型） */
    val vllmChatCode: String = "88",

    /** LLM JSON 启用 */
    val enableLlmJsonReturn: Boolean = true,

    /** 是否返回 TTS 导览 */
    val interactiveNavigation: Boolean = true,

    /** 开启记忆 */
    val enableMemory: Boolean = false,

    /**
     * 是否启动多轮对话能力（默认false）
     */
    val enableConversation: Boolean = false,

    /**
     * 是否启用地理位置预检（默认false）
     */
    val enable_geo_preflight: Boolean = false,

    /**
     * 是否开启前置问候语（默认 false）。
     */
    val enablePreamble: Boolean = false,

    /**
     * 是否启用 AI 卡片（默认 false）。
     */
    val aiworkCard: Boolean = false,

    /**
     * 是否启用内容审核（默认 false）。
     */
    val enableContentModeration: Boolean = false,

    /**
     * 内容审核拦截时播报的话术（仅 [enableContentModeration] = true 时生效）。
     */
    val contentModerationRejectText: String = "",

    /**
     * TTS 模型型号。
     */
    val ttsModel: String = "",
)
