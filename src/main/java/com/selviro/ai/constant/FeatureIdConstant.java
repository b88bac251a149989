/*
 * Declares string identifiers as public static final constants in two blocks, and each value is
 * the lower-case form of its constant name. Java inlines compile-time constants like these into
 * the classes that use them, so a changed value reaches a caller only once that caller is
 * recompiled.
 */
package com.selviro.ai.constant;

public class FeatureIdConstant {

    /**
     * The first block holds identifiers whose values end in _page, plus VOICE_ASSISTANT_USE, whose
     * value ends in _use.
     */
    public static final String FREE_TALK_PAGE = "free_talk_page";
    public static final String SIMUL_INTERP_PAGE = "simul_interp_page";
    public static final String CONV_TRANS_PAGE = "conv_trans_page";
    public static final String CALL_TRANS_PAGE = "call_trans_page";
    public static final String VOICE_ASSISTANT_USE = "voice_assistant_use";
    public static final String DEEPSEEK_PAGE = "deepseek_page";
    public static final String AI_CHAT_PAGE = "ai_chat_page";
    public static final String AI_CHAT_IMAGE_PAGE = "ai_chat_image_page";
    public static final String RECORD_SUMMARY_PAGE = "record_summary_page";
    public static final String MACHINE_TRANSLATION_PAGE = "machine_translation_page";



    /**
     * The second block holds identifiers whose values end in _use, plus the voice translation
     * pair, one of which ends in _page.
     */
    public static final String FREE_TALK_USE = "free_talk_use";
    public static final String SIMUL_INTERP_USE = "simul_interp_use";
    public static final String CONV_TRANS_USE = "conv_trans_use";
    public static final String CALL_TRANS_USE = "call_trans_use";
    public static final String DEEPSEEK_USE = "deepseek_use";
    public static final String AI_CHAT_USE = "ai_chat_use";
    public static final String AI_CHAT_IMAGE_USE = "ai_chat_image_use";
    public static final String RECORD_SUMMARY_USE_REALTIME = "record_summary_use_realtime";
    public static final String RECORD_SUMMARY_USE_LOCAL = "record_summary_use_local";
    public static final String VOICE_TRANSLATION_PAGE = "voice_translation_page";
    public static final String VOICE_TRANSLATION_USE = "voice_translation_use";
    public static final String MACHINE_TRANSLATION_USE = "machine_translation_use";



}
