/*
 * Maps the configured WebSocket endpoint to a PRE or PRO environment and picks chat codes from it.
 * updateEndpoint stores a trimmed URL in a volatile field, and environment() works out the host
 * from it on every call. vllmChatCode returns a PRE-only code for PRE hosts and the shared default
 * otherwise. The isBaseline helpers accept those default codes.
 */
package com.selviro.claw.assistant;

import java.net.URI;
import java.util.Locale;

public final class ClawDeploymentCodes {
    private static final String PRE_VLLM_CHAT_CODE = "4";

    public enum Environment { PRE, PRO }

    private static volatile String wsUrl = "";

    private ClawDeploymentCodes() { }

    public static void updateEndpoint(String url) {
        // A null URL is stored as empty, which environmentFor reports as PRO.
        wsUrl = url == null ? "" : url.trim();
    }

    public static Environment environment() {
        return environmentFor(wsUrl);
    }

    static Environment environmentFor(String endpoint) {
        if (endpoint == null) return Environment.PRO;
        String host = endpoint.trim();
        if (host.isEmpty()) return Environment.PRO;
        try {
            // When URI.create throws, or yields no host because the text has no scheme, the raw
            // text goes on to the manual stripping below.
            String parsed = URI.create(host).getHost();
            if (parsed != null) host = parsed;
        } catch (IllegalArgumentException ignored) { }
        host = host.toLowerCase(Locale.ROOT);
        // Manual stripping removes scheme, user info, path and port in that order, so text like
        // "pre-gw:443/ws" reduces to "pre-gw" and counts as PRE.
        int scheme = host.indexOf("://");
        if (scheme >= 0) host = host.substring(scheme + 3);
        int userInfo = host.lastIndexOf('@');
        if (userInfo >= 0) host = host.substring(userInfo + 1);
        int path = host.indexOf('/');
        if (path >= 0) host = host.substring(0, path);
        int port = host.indexOf(':');
        if (port >= 0) host = host.substring(0, port);
        return host.startsWith("pre-") || host.startsWith("pre.") || host.contains("-pre.")
                ? Environment.PRE : Environment.PRO;
    }

    public static String llmChatCode() { return ClawVoiceSessionOptions.DEFAULT_LLM_CHAT_CODE; }

    public static String vllmChatCode() { return vllmChatCode(environment()); }

    static String vllmChatCode(Environment environment) {
        return environment == Environment.PRE ? PRE_VLLM_CHAT_CODE : ClawVoiceSessionOptions.DEFAULT_VLLM_CHAT_CODE;
    }

    static boolean isBaselineVllm(String code) {
        // Both environment variants count as baseline, so a code chosen under either environment
        // is recognised.
        return ClawVoiceSessionOptions.DEFAULT_VLLM_CHAT_CODE.equals(code) || PRE_VLLM_CHAT_CODE.equals(code);
    }

    static boolean isBaselineLlm(String code) { return ClawVoiceSessionOptions.DEFAULT_LLM_CHAT_CODE.equals(code); }
}
