/*
 * Holds an optional process-wide transport override and builds ELSessionConfig objects from voice
 * options, taking values either from that override or from ELSessionConfig's defaults.
 * setTransport validates its arguments and publishes an immutable Transport through a volatile
 * field. create reads that field once into a local variable, so every derived value comes from one
 * snapshot even if another thread replaces it.
 */
package com.selviro.claw.elait;

import com.calrira.business.ELSessionConfig;
import com.selviro.claw.assistant.ClawVoiceSessionOptions;
import com.selviro.claw.constant.ClawPersonaVoice;

/** Transport/voice configuration for voice sessions. */
public final class ElaitSessionConfiguration {
    /**
     * Null means no override: output falls back to pcm_raw, server VAD is off and the default
     * silence applies.
     */
    private static volatile Transport transport;

    private ElaitSessionConfiguration() {
    }

    /** Null clears the transport override. */
    public static void setTransport(String outputAudioFormat, boolean serverVad,
                                    int maxSilenceMilliseconds) {
        // Only a null format clears the override; the other arguments are then ignored.
        if (outputAudioFormat == null) {
            transport = null;
            return;
        }
        if (!("pcm".equals(outputAudioFormat) || "pcm_raw".equals(outputAudioFormat))) {
            throw new IllegalArgumentException("Unsupported PCM format");
        }
        // The range is inclusive: 200 and 6000 are allowed, while 199 or 6001 throws and leaves
        // the previous transport in place.
        if (maxSilenceMilliseconds < 200 || maxSilenceMilliseconds > 6000) {
            throw new IllegalArgumentException("Invalid server silence threshold");
        }
        transport = new Transport(outputAudioFormat, serverVad, maxSilenceMilliseconds);
    }

    public static boolean usesServerVad() {
        Transport value = transport;
        return value != null && value.serverVad;
    }

    /**
     * The public entry point always enables the aiwork card flag.
     */
    public static ELSessionConfig create(ClawVoiceSessionOptions options) {
        return create(options, true);
    }

    static ELSessionConfig create(ClawVoiceSessionOptions options, boolean enableAiworkCard) {
        ELSessionConfig defaults = new ELSessionConfig();
        Transport value = transport;
        String voice = ClawPersonaVoice.canonical(options.voice);
        // When the canonical voice is supported, both the TTS type and the TTS model switch to
        // fixed values; otherwise the defaults remain.
        boolean aliyun = ClawPersonaVoice.supported(voice);
        // Arguments are positional, so their order must match the ELSessionConfig constructor
        // exactly; the input format is always pcm.
        return new ELSessionConfig(
                options.language, voice, options.volume, options.pitchRate,
                options.speechRate, aliyun ? "aliyun_bailian" : defaults.getTtsType(),
                defaults.getAsrType(), "pcm", value == null ? "pcm_raw" : value.output,
                value != null && value.serverVad,
                value == null ? defaults.getMaxSentenceSilence() : value.silence,
                options.enableSearch, options.enableIntent, options.intentVersion,
                options.intentConfigCode, options.llmChatCode, options.vllmChatCode,
                options.enableLlmJsonReturn, options.interactiveNavigation,
                options.enableMemory, options.enableConversation, options.enableGeoPreflight,
                defaults.getEnablePreamble(), enableAiworkCard,
                defaults.getEnableContentModeration(),
                defaults.getContentModerationRejectText(),
                aliyun ? "cosyvoice-v3-flash" : defaults.getTtsModel());
    }

    private static final class Transport {
        final String output;
        final boolean serverVad;
        final int silence;

        Transport(String output, boolean serverVad, int silence) {
            this.output = output;
            this.serverVad = serverVad;
            this.silence = silence;
        }
    }
}
