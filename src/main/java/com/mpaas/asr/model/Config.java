/*
 * Holds the session settings that are turned into JSON text and sent as SessionCreateModel.config.
 * Field names mix snake_case and camelCase, and renaming a field can change the keys sent. Unset
 * int and boolean fields stay at 0 and false, so an explicit 0 or false cannot be told apart from
 * one that was never set.
 */
package com.mpaas.asr.model;

/**
 * session.create 的交互配置，随 {@link SessionCreateModel#config} 以 JSON 字符串发送。
 */
public class Config {
    public String language;
    public String voice;
    public int volume;
    public int pitch_rate;
    public int speech_rate;
    public String tts_type;
    public String tts_model;
    public String asr_type;
    public String input_audio_format;
    public String output_audio_format;
    public boolean enable_vad;
    public int max_sentence_silence;
    public boolean enable_search;
    public boolean enable_intent;
    public String intent_version;
    public String intentConfigCode;
    public String llm_chat_code;
    public String vllm_chat_code;
    public boolean enable_llm_json_return;
    public boolean interactive_navigation;
    public boolean enable_memory;
    public boolean enable_conversation;
    public boolean enable_geo_preflight;
    public boolean enable_preamble;
    public boolean aiwork_card;
    public boolean enable_content_moderation;
    public String content_moderation_reject_text;
    public String tenantCode;
    public String deviceSN;
    public String initWithDeviceSN;
}
