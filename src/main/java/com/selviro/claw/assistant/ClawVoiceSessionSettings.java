/*
 * Keeps the in-memory default voice options plus one stored JSON slot per scope in the private
 * claw_voice_sessions preferences, where a scope joins backend name, user id and an optional
 * profile. read() layers the defaults, a persona voice from SettingsManager, the stored slot and
 * the deployment model codes. The apply methods take the scope, read, change one field and then
 * save. save() writes only if the scope still matches the one taken before the read, so a change
 * made under one account is dropped instead of landing in another account's slot.
 */
package com.selviro.claw.assistant;

import android.content.Context;

import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.constant.ClawPersonaVoice;
import com.selviro.claw.data.response.UserInfo;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.manager.SettingsManager;

/**
 * Stores the user-owned voice session configuration.
 *
 * <p>The store gives each backend/account a separate slot. Every write
 * is checked against the scope that is current when it is saved.</p>
 */
public final class ClawVoiceSessionSettings {

    /**
     * Replaced as a whole and never changed in place; volatile so other threads see a newly
     * assigned set.
     */
    private static volatile ClawVoiceSessionOptions defaults =
            ClawVoiceSessionOptions.builder().build();

    /**
     * Empty means no profile, and scope() then adds no profile part.
     */
    private static volatile String profile = "";

    private ClawVoiceSessionSettings() {
    }

    public static void setProfile(String value) {
        // Accepts up to 64 letters, digits, underscores, dots or hyphens; an empty value is
        // allowed and clears the profile.
        if (value == null || !value.matches("[A-Za-z0-9_.-]{0,64}")) {
            throw new IllegalArgumentException("Invalid session profile");
        }
        profile = value;
    }

    public static ClawVoiceSessionOptions defaults() {
        return defaults;
    }

    public static void setDefaults(ClawVoiceSessionOptions options) {
        if (options == null) throw new IllegalArgumentException("Session options required");
        defaults = options;
    }

    /** Stores the language for the current scope and applies it to the defaults. */
    public static boolean applyLanguage(Context context, String language) {
        // Built first so an invalid language throws before anything is written. It is assigned to
        // defaults only after the save succeeds, so a scope change returns false and leaves
        // defaults as they were.
        ClawVoiceSessionOptions nextDefaults = defaults.toBuilder()
                .language(language).build();
        // Taken before read() so save() can tell whether the account or profile changed in
        // between.
        String expectedScope = scope();
        ClawVoiceSessionOptions storedUser = read(context).toBuilder()
                .language(language).build();
        if (!save(context, expectedScope, storedUser)) return false;
        defaults = nextDefaults;
        return true;
    }

    public static String scope() {
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        String uid = userInfo == null || userInfo.getUid() == null
                ? ""
                : userInfo.getUid();
        // The uid length prefix keeps keys apart even when a uid contains colons. Backend X with
        // uid "u42" gives "X:3:u42", adding profile "p1" gives "X:3:u42:profile:p1", and no
        // logged-in user gives "X:0:".
        return ClawBusinessManager.getBackend().name() + ":" + uid.length() + ":" + uid
                + (profile.isEmpty() ? "" : ":profile:" + profile);
    }

    public static ClawVoiceSessionOptions read(Context context) {
        ClawVoiceSessionOptions initial = defaults;
        SettingsManager sm = SettingsManager.getInstance();
        boolean alibaba = ClawBusinessManager.isAlibaba();
        // For the backend picked by ClawBusinessManager, the SettingsManager voice replaces the
        // default voice when one is stored, or when the defaults still hold DEFAULT_VOICE.
        if (alibaba && (sm.hasClawPersonaVoice()
                || ClawVoiceSessionOptions.DEFAULT_VOICE.equals(defaults.voice))) {
            initial = defaults.toBuilder().voice(sm.getClawPersonaVoice()).build();
        }
        String json = context.getApplicationContext()
                .getSharedPreferences("claw_voice_sessions", Context.MODE_PRIVATE)
                .getString(scope(), null);
        // A missing slot yields null JSON, so fromJson returns initial. The chat codes are then
        // always derived from defaults, never from the stored slot.
        ClawVoiceSessionOptions resolved = ClawVoiceSessionOptions.fromJson(json, initial)
                .toBuilder()
                .llmChatCode(environmentLlm(defaults))
                .vllmChatCode(environmentVllm(defaults))
                .build();
        if (alibaba) {
            // Rebuilds only when the canonical voice differs; otherwise the resolved instance is
            // returned as is.
            String voice = ClawPersonaVoice.canonical(resolved.voice);
            if (!voice.equals(resolved.voice)) {
                return resolved.toBuilder().voice(voice).build();
            }
        }
        return resolved;
    }

    public static boolean applyPersonaVoice(Context context, String voice) {
        if (!ClawBusinessManager.isAlibaba() || !ClawPersonaVoice.supported(voice)) return false;
        String canonical = ClawPersonaVoice.canonical(voice);
        String expectedScope = scope();
        ClawVoiceSessionOptions next = read(context).toBuilder()
                .voice(canonical).build();
        // The assistant's session configuration is reloaded only after the write went through.
        if (!save(context, expectedScope, next)) return false;
        ClawAssistant.reloadSessionConfiguration();
        return true;
    }

    public static boolean restorePersonaVoice(Context context, String voice) {
        if (!ClawPersonaVoice.supported(voice)) return false;
        String target = ClawPersonaVoice.canonical(voice);
        // The save is skipped when the stored voice already matches. SettingsManager is updated
        // whenever no needed save failed, including on other backends where no save is attempted.
        if (ClawBusinessManager.isAlibaba() && !target.equals(read(context).voice)
                && !applyPersonaVoice(context, target)) {
            return false;
        }
        SettingsManager.getInstance().setClawPersonaVoice(target);
        return true;
    }

    public static String personaVoice(Context context, String fallback) {
        if (!ClawBusinessManager.isAlibaba()) return fallback;
        String voice = read(context).voice;
        // An unsupported stored voice falls back to ClawPersonaVoice.orDefault(fallback).
        return ClawPersonaVoice.supported(voice) ? ClawPersonaVoice.canonical(voice) : ClawPersonaVoice.orDefault(fallback);
    }

    /** Defaults with the deployment's model codes in place of the baseline ones. */
    public static ClawVoiceSessionOptions deploymentDefaults() {
        return defaults.toBuilder()
                .llmChatCode(environmentLlm(defaults))
                .vllmChatCode(environmentVllm(defaults))
                .build();
    }

    /**
     * The parameter shadows the defaults field. A code that ClawDeploymentCodes calls baseline is
     * swapped for its deployment code, and any other code is kept.
     */
    private static String environmentLlm(ClawVoiceSessionOptions defaults) {
        String code = defaults.llmChatCode;
        return ClawDeploymentCodes.isBaselineLlm(code)
                ? ClawDeploymentCodes.llmChatCode() : code;
    }

    private static String environmentVllm(ClawVoiceSessionOptions defaults) {
        String code = defaults.vllmChatCode;
        return ClawDeploymentCodes.isBaselineVllm(code)
                ? ClawDeploymentCodes.vllmChatCode() : code;
    }

    public static boolean save(Context context,
                               String expectedScope,
                               ClawVoiceSessionOptions options) {
        if (options == null) throw new IllegalArgumentException("Session options required");
        // Returns false without writing when the current scope differs from expectedScope; null
        // options throw instead.
        if (!scope().equals(expectedScope)) return false;
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        context.getApplicationContext()
                .getSharedPreferences("claw_voice_sessions", Context.MODE_PRIVATE)
                .edit().putString(expectedScope, options.toJson()).apply();
        return true;
    }
}
