/*
 * Builds the session.create event that starts a voice session. It checks the caller identity,
 * copies each ELSessionConfig field into a snake_case config object, and wraps that object in an
 * envelope with the identity fields, a random event_id, and an optional config_code and skill_id.
 * Any missing input makes it throw IllegalArgumentException before anything is built.
 */
package com.selviro.claw.elait;

import com.calrira.business.ELSessionConfig;
import com.google.gson.JsonObject;

import java.util.UUID;

final class ElaitSessionRequest {
    private ElaitSessionRequest() {
    }

    static JsonObject create(ElaitRuntime.Config identity,
                             ELSessionConfig config, String task) {
        if (identity == null || config == null) {
            throw new IllegalArgumentException("Missing voice session configuration");
        }
        // Required as a group.
        String[] requiredIdentity = {
                identity.tenant, identity.user, identity.device, identity.token
        };
        // If any one of tenant, user, device or token is null or whitespace-only, the whole
        // request fails; configCode is optional and is checked separately below.
        for (String value : requiredIdentity) {
            if (value == null || value.trim().isEmpty()) {
                throw new IllegalArgumentException("Missing voice session identity");
            }
        }
        JsonObject voiceConfig = new JsonObject();
        voiceConfig.addProperty("language", config.getLanguage());
        voiceConfig.addProperty("voice", config.getVoice());
        voiceConfig.addProperty("volume", config.getVolume());
        voiceConfig.addProperty("pitch_rate", config.getPitchRate());
        voiceConfig.addProperty("speech_rate", config.getSpeechRate());
        voiceConfig.addProperty("asr_type", config.getAsrType());
        String provider = config.getTtsType();
        String model = config.getTtsModel();
        voiceConfig.addProperty("tts_type", provider);
        // tts_model is sent only for this provider and only when it is non-blank, while tts_type
        // is always sent.
        if ("aliyun_bailian".equals(provider) && model != null && !model.trim().isEmpty()) {
            voiceConfig.addProperty("tts_model", model);
        }
        voiceConfig.addProperty("input_audio_format", config.getInputAudioFormat());
        voiceConfig.addProperty("output_audio_format", config.getOutputAudioFormat());
        voiceConfig.addProperty("enable_vad", config.getEnableServerVad());
        voiceConfig.addProperty("max_sentence_silence",
                config.getMaxSentenceSilence());
        voiceConfig.addProperty("enable_search", config.getEnableSearch());
        voiceConfig.addProperty("enable_intent", config.getEnableIntent());
        voiceConfig.addProperty("intent_version", config.getIntentVersion());
        // This key keeps camelCase, unlike the snake_case keys around it.
        voiceConfig.addProperty("intentConfigCode", config.getIntentConfigCode());
        voiceConfig.addProperty("llm_chat_code", config.getLlmChatCode());
        voiceConfig.addProperty("vllm_chat_code", config.getVllmChatCode());
        voiceConfig.addProperty("enable_llm_json_return",
                config.getEnableLlmJsonReturn());
        voiceConfig.addProperty("interactive_navigation",
                config.getInteractiveNavigation());
        voiceConfig.addProperty("enable_memory", config.getEnableMemory());
        voiceConfig.addProperty("enable_conversation",
                config.getEnableConversation());
        voiceConfig.addProperty("enable_geo_preflight",
                config.getEnable_geo_preflight());
        voiceConfig.addProperty("enable_preamble", config.getEnablePreamble());
        voiceConfig.addProperty("aiwork_card", config.getAiworkCard());
        voiceConfig.addProperty("enable_content_moderation",
                config.getEnableContentModeration());
        voiceConfig.addProperty("content_moderation_reject_text",
                config.getContentModerationRejectText());
        JsonObject envelope = new JsonObject();
        // A fresh event_id for each session.create request.
        envelope.addProperty("type", "session.create");
        // Each call draws a new random UUID, so two requests built from the same inputs still
        // carry different event ids.
        envelope.addProperty("event_id", java.util.UUID.randomUUID().toString());
        envelope.addProperty("tenant_code", identity.tenant);
        envelope.addProperty("user_id", identity.user);
        envelope.addProperty("device_sn", identity.device);
        envelope.addProperty("token", identity.token);
        // A blank configCode leaves config_code out entirely rather than sending an empty value.
        if (identity.configCode != null && !identity.configCode.trim().isEmpty()) {
            envelope.addProperty("config_code", identity.configCode);
        }
        envelope.add("config", voiceConfig);
        // A null or blank task sends no skill_id; any other task is trimmed before it is sent.
        if (task != null && !task.trim().isEmpty()) {
            // session.create selects the skill.
            envelope.addProperty("skill_id", task.trim());
        }
        return envelope;
    }
}
