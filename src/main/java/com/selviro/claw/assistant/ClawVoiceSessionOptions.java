/*
 * Holds one validated, immutable set of voice-session parameters and moves it between a mutable
 * Builder, a flat JSON string and back. Builder starts from fixed defaults and does no checking.
 * build() hands the builder to the private constructor, which rejects a bad language tag, code
 * string or out-of-range number with IllegalArgumentException, so every instance that exists has
 * passed those checks. toBuilder() copies an instance for editing. fromJson() overlays stored JSON
 * onto a fallback's builder and returns the fallback when anything fails.
 */
package com.selviro.claw.assistant;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Voice session options shared by every backend.
 *
 * <p>Options are immutable value objects.  Persistence is handled by
 * {@link ClawVoiceSessionSettings}.</p>
 */
public final class ClawVoiceSessionOptions {

    /**
     * Package-visible so the settings store can tell whether the defaults still carry this voice.
     */
    static final String DEFAULT_VOICE = "ruoxi";
    static final String DEFAULT_INTENT_VERSION = "v4";

    static final String DEFAULT_INTENT_CONFIG_CODE = "basic_intent_config";
    /**
     * These are the public default chat model codes; the settings store passes them through
     * ClawDeploymentCodes, which may substitute other codes.
     */
    public static final String DEFAULT_LLM_CHAT_CODE = "88";
    public static final String DEFAULT_VLLM_CHAT_CODE = "48";

    public final String language;
    public final String voice;
    public final int volume;
    public final int pitchRate;
    public final int speechRate;
    public final boolean enableSearch;
    public final boolean enableIntent;
    public final String intentVersion;
    public final String intentConfigCode;
    public final String llmChatCode;
    public final String vllmChatCode;
    public final boolean enableGeoPreflight;
    public final boolean enableLlmJsonReturn;
    public final boolean interactiveNavigation;
    public final boolean enableMemory;
    public final boolean enableConversation;

    private ClawVoiceSessionOptions(Builder b) {
        // Language must be two or three letters followed by any number of hyphen-separated parts
        // of 2 to 8 letters or digits, and at most 35 characters overall. "zh-CN" passes, while
        // "z", "en_US" and "en-x" fail. All checks run before any field is assigned, so a failure
        // never leaves a partial object.
        if (b.language == null || !b.language.matches("[A-Za-z]{2,3}(-[A-Za-z0-9]{2,8})*")
                || b.language.length() > 35) {
            throw new IllegalArgumentException("会话语言代码无效");
        }
        // Each code must be 1 to 128 characters drawn from letters, digits, underscore, dot and
        // hyphen; null or an empty string throws.
        code(b.voice, "音色");
        code(b.intentVersion, "意图版本");
        code(b.intentConfigCode, "意图配置");
        code(b.llmChatCode, "模型配置");
        code(b.vllmChatCode, "视觉模型配置");
        // Bounds are inclusive: volume 100 and pitch -500 pass, while volume 101 or speech rate
        // 501 throws.
        range(b.volume, 0, 100, "音量");
        range(b.pitchRate, -500, 500, "音调");
        range(b.speechRate, -500, 500, "语速");
        language = b.language;
        voice = b.voice;
        volume = b.volume;
        pitchRate = b.pitchRate;
        speechRate = b.speechRate;
        enableSearch = b.enableSearch;
        enableIntent = b.enableIntent;
        intentVersion = b.intentVersion;
        intentConfigCode = b.intentConfigCode;
        llmChatCode = b.llmChatCode;
        vllmChatCode = b.vllmChatCode;
        enableGeoPreflight = b.enableGeoPreflight;
        enableLlmJsonReturn = b.enableLlmJsonReturn;
        interactiveNavigation = b.interactiveNavigation;
        enableMemory = b.enableMemory;
        enableConversation = b.enableConversation;
    }

    private static void code(String value, String name) {
        if (value == null || !value.matches("[A-Za-z0-9_.-]{1,128}")) {
            throw new IllegalArgumentException(name + "代码无效");
        }
    }

    private static void range(int value, int min, int max, String name) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(name + "超出范围");
        }
    }

    public static Builder builder() { return new Builder(); }

    /**
     * Copies all sixteen fields, so build() on an unchanged result yields the same values. Callers
     * change a field or two and rebuild, which re-runs every check.
     */
    public Builder toBuilder() {
        Builder b = new Builder();
        b.language = language;
        b.voice = voice;
        b.volume = volume;
        b.pitchRate = pitchRate;
        b.speechRate = speechRate;
        b.enableSearch = enableSearch;
        b.enableIntent = enableIntent;
        b.intentVersion = intentVersion;
        b.intentConfigCode = intentConfigCode;
        b.llmChatCode = llmChatCode;
        b.vllmChatCode = vllmChatCode;
        b.enableGeoPreflight = enableGeoPreflight;
        b.enableLlmJsonReturn = enableLlmJsonReturn;
        b.interactiveNavigation = interactiveNavigation;
        b.enableMemory = enableMemory;
        b.enableConversation = enableConversation;
        return b;
    }

    /**
     * Writes every field under its own name, with numbers and booleans as JSON primitives;
     * fromJson reads these same keys except the two chat codes.
     */
    public String toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("language", language);
        o.addProperty("voice", voice);
        o.addProperty("volume", volume);
        o.addProperty("pitchRate", pitchRate);
        o.addProperty("speechRate", speechRate);
        o.addProperty("enableSearch", enableSearch);
        o.addProperty("enableIntent", enableIntent);
        o.addProperty("intentVersion", intentVersion);
        o.addProperty("intentConfigCode", intentConfigCode);
        o.addProperty("llmChatCode", llmChatCode);
        o.addProperty("vllmChatCode", vllmChatCode);
        o.addProperty("enableGeoPreflight", enableGeoPreflight);
        o.addProperty("enableLlmJsonReturn", enableLlmJsonReturn);
        o.addProperty("interactiveNavigation", interactiveNavigation);
        o.addProperty("enableMemory", enableMemory);
        o.addProperty("enableConversation", enableConversation);
        return o.toString();
    }

    /**
     * Unlike toJson, this never reads llmChatCode or vllmChatCode, so those always keep the
     * fallback's values. Absent keys also keep the fallback's values, so a stored object holding
     * only volume changes only volume.
     */
    public static ClawVoiceSessionOptions fromJson(String text,
                                                   ClawVoiceSessionOptions fallback) {
        // Null text, text that is not a JSON object, a field of the wrong type, or a value that
        // fails validation in build() each raise a RuntimeException. In every such case the method
        // returns fallback untouched, which is null when no fallback was given.
        try {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            // With no fallback, the overlay starts from the Builder defaults.
            Builder b = fallback == null ? builder() : fallback.toBuilder();
            if (o.has("language")) b.language(o.get("language").getAsString());
            if (o.has("voice")) b.voice(o.get("voice").getAsString());
            if (o.has("volume")) b.volume(o.get("volume").getAsInt());
            if (o.has("pitchRate")) b.pitchRate(o.get("pitchRate").getAsInt());
            if (o.has("speechRate")) b.speechRate(o.get("speechRate").getAsInt());
            if (o.has("enableSearch")) b.enableSearch(o.get("enableSearch").getAsBoolean());
            if (o.has("enableIntent")) b.enableIntent(o.get("enableIntent").getAsBoolean());
            if (o.has("intentVersion")) b.intentVersion(o.get("intentVersion").getAsString());
            if (o.has("intentConfigCode")) b.intentConfigCode(o.get("intentConfigCode").getAsString());
            if (o.has("enableGeoPreflight")) b.enableGeoPreflight(o.get("enableGeoPreflight").getAsBoolean());
            if (o.has("enableLlmJsonReturn")) b.enableLlmJsonReturn(o.get("enableLlmJsonReturn").getAsBoolean());
            if (o.has("interactiveNavigation")) b.interactiveNavigation(o.get("interactiveNavigation").getAsBoolean());
            if (o.has("enableMemory")) b.enableMemory(o.get("enableMemory").getAsBoolean());
            if (o.has("enableConversation")) b.enableConversation(o.get("enableConversation").getAsBoolean());
            return b.build();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Setters only store values; nothing is checked until build(), so an invalid value can sit in
     * a builder until then. A fresh builder builds a valid instance with language zh-CN, volume
     * 100 and both rates 0. Search, JSON return, interactive navigation and conversation are on,
     * and the other switches are off.
     */
    public static final class Builder {
        private String language = "zh-CN";
        private String voice = DEFAULT_VOICE;
        private int volume = 100;
        private int pitchRate = 0;
        private int speechRate = 0;
        private boolean enableSearch = true;
        private boolean enableIntent = false;
        private String intentVersion = DEFAULT_INTENT_VERSION;
        private String intentConfigCode = DEFAULT_INTENT_CONFIG_CODE;
        private String llmChatCode = DEFAULT_LLM_CHAT_CODE;
        private String vllmChatCode = DEFAULT_VLLM_CHAT_CODE;
        private boolean enableGeoPreflight = false;
        private boolean enableLlmJsonReturn = true;
        private boolean interactiveNavigation = true;
        private boolean enableMemory = false;
        private boolean enableConversation = true;

        public Builder language(String v) { language = v; return this; }
        public Builder voice(String v) { voice = v; return this; }
        public Builder volume(int v) { volume = v; return this; }
        public Builder pitchRate(int v) { pitchRate = v; return this; }
        public Builder speechRate(int v) { speechRate = v; return this; }
        public Builder enableSearch(boolean v) { enableSearch = v; return this; }
        public Builder enableIntent(boolean v) { enableIntent = v; return this; }
        public Builder intentVersion(String v) { intentVersion = v; return this; }
        public Builder intentConfigCode(String v) { intentConfigCode = v; return this; }
        public Builder llmChatCode(String v) { llmChatCode = v; return this; }
        public Builder vllmChatCode(String v) { vllmChatCode = v; return this; }
        public Builder enableGeoPreflight(boolean v) { enableGeoPreflight = v; return this; }
        public Builder enableLlmJsonReturn(boolean v) { enableLlmJsonReturn = v; return this; }
        public Builder interactiveNavigation(boolean v) { interactiveNavigation = v; return this; }
        public Builder enableMemory(boolean v) { enableMemory = v; return this; }
        public Builder enableConversation(boolean v) { enableConversation = v; return this; }

        /**
         * Throws IllegalArgumentException on the first failing check; each successful call returns
         * a new instance.
         */
        public ClawVoiceSessionOptions build() { return new ClawVoiceSessionOptions(this); }
    }
}
