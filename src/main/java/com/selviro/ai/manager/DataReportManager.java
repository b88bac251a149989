/*
 * Sends usage events to the Umeng analytics SDK from one process-wide instance. Callers set the
 * enable flag and the app key first, then call init, which stores the Context and starts the SDK
 * only when both are present. Each report method returns at once when reporting is off. Otherwise
 * it reads the current translation setting from SettingsManager, picks one of two event names, and
 * sends either a count of 1 or a caller-supplied duration through MobclickAgent with the stored
 * Context. The flag, the key and the Context are plain fields that every report call reads.
 */
package com.selviro.ai.manager;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.selviro.ai.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The only instance comes from getInstance, because the constructor is private.
 */
public class DataReportManager {

    private DataReportManager() {

    }

    /**
     * Holder class: the JVM creates the instance the first time getInstance touches this class,
     * and class initialization runs once even when several threads call at the same moment.
     */
    private static final class SingleTon {
        public static final DataReportManager instance = new DataReportManager();
    }

    public static DataReportManager getInstance() {
        return SingleTon.instance;
    }


    /**
     * Every MobclickAgent call receives this Context. It stays null until init runs, so report
     * methods expect init to have been called first.
     */
    private Context context;

    /**
     * Call order matters: setUseUmReport(true) and setUmAppKey must come before this, because
     * initUm reads both fields right away and nothing retries it later.
     */
    public void init(Context context) {
        this.context = context;
        initUm(context);
    }

    //UM
    public void initUm(Context context) {
        // SDK start-up is skipped when reporting is off or the key is null or empty. For example,
        // with the flag true and no key set, nothing starts. preInit runs before init, and both
        // use the same key and the fixed channel "Umeng".
        if (isUseUmReport && !StringUtil.isNullOrEmpty(umAppKey)) {
            UMConfigure.preInit(context, umAppKey, "Umeng");
            UMConfigure.init(context, umAppKey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        }
    }

    /**
     * Defaults to false, so every report method does nothing until setUseUmReport(true) is called.
     * Flipping it later changes only what the next report does; it does not start the SDK.
     */
    private boolean isUseUmReport;

    public boolean isUseUmReport() {
        return isUseUmReport;
    }

    public void setUseUmReport(boolean useUmReport) {
        isUseUmReport = useUmReport;
    }

    /**
     * Null by default, which keeps initUm from starting the SDK until a non-empty key is set.
     */
    private String umAppKey;

    public String getUmAppKey() {
        return umAppKey;
    }

    public void setUmAppKey(String umAppKey) {
        this.umAppKey = umAppKey;
    }

    // text translation page
    public void reportTextTranslationEnter() {
        // This is the gate every report method uses. Only the flag is tested, not whether initUm
        // actually started the SDK.
        if (!isUseUmReport) {
            return;
        }
        // The setting is read on each call rather than cached, so changing it mid-session changes
        // the event name used by the very next report.
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        // Count events always carry the single entry "count" = 1, so one call stands for one
        // occurrence.
        params.put("count", 1);
        // With the setting on, the name gets the extra suffix; with it off, the plain
        // "text_translation_enter" is sent. The two variants are tallied as separate events.
        String eventName = isUseMicrosoft ? "text_translation_enter_microsoft" : "text_translation_enter";
        // Sent with the Context stored by init and the one-entry parameter map.
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Records actual use of text translation, separate from the page-enter event. The caller
     * decides what counts as one use.
     */
    public void reportTextTranslationUse() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "text_translation_use_microsoft" : "text_translation_use";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // simultaneous translation page
    public void reportSimultaneousTranslationEnter() {
        // Enter event for the simultaneous page. It uses the same gate, the count of 1 and the
        // setting-dependent name.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "simultaneous_translation_enter_microsoft" : "simultaneous_translation_enter";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Fires once per call. If a caller invokes it repeatedly during one session, every call is
     * counted.
     */
    public void reportSimultaneousTranslationUse() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "simultaneous_translation_use_microsoft" : "simultaneous_translation_use";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * The duration argument goes under the key "duration" exactly as given. There is no scaling or
     * range check, so 0 or negative values pass through unchanged.
     */
    public void reportSimultaneousTranslationDuration(long duration) {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        // The long is autoboxed to Long to fit the Object-valued map.
        params.put("duration", duration);
        String eventName = isUseMicrosoft ? "simultaneous_translation_duration_microsoft" : "simultaneous_translation_duration";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // video translation page
    public void reportVideoTranslationEnter() {
        // Enter event for the video page, with the name chosen the same way as the other enter
        // events.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "video_translation_enter_microsoft" : "video_translation_enter";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Use event for the video page, sending one unit per call.
     */
    public void reportVideoTranslationUse() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "video_translation_use_microsoft" : "video_translation_use";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Duration variant for the video page. The caller's value is forwarded unchanged.
     */
    public void reportVideoTranslationDuration(long duration) {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("duration", duration);
        String eventName = isUseMicrosoft ? "video_translation_duration_microsoft" : "video_translation_duration";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // ai chat page
    public void reportAiChatEnter() {
        // Enter event for the AI chat page. Its call duration is reported separately by
        // reportAiChatCallDuration.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "ai_chat_enter_microsoft" : "ai_chat_enter";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * One unit per AI chat use. The name variant is picked from the setting at call time.
     */
    public void reportAiChatUse() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "ai_chat_use_microsoft" : "ai_chat_use";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // deepseek page
    public void reportDeepseekEnter() {
        // Enter event for this page, built like the other enter events.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "deepseek_enter_microsoft" : "deepseek_enter";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Use event for the same page, one unit per call.
     */
    public void reportDeepseekUse() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "deepseek_use_microsoft" : "deepseek_use";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // ai painting page
    public void reportAiPaintingEnter() {
        // Enter event for the painting page.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "ai_painting_enter_microsoft" : "ai_painting_enter";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Use event for the painting page. Each call sends "count" = 1.
     */
    public void reportAiPaintingUse() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "ai_painting_use_microsoft" : "ai_painting_use";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // recording summary page
    public void reportRecordingSummaryEnter() {
        // Enter event for the recording summary page. Its use is split into the local and realtime
        // events below.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "recording_summary_enter_microsoft" : "recording_summary_enter";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Local and realtime summary use are sent as two distinct event names, so their counts can be
     * compared directly.
     */
    public void reportRecordingSummaryUseLocal() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "recording_summary_use_local_microsoft" : "recording_summary_use_local";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Realtime counterpart of the local summary event, with the same single-unit payload.
     */
    public void reportRecordingSummaryUseRealtime() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "recording_summary_use_realtime_microsoft" : "recording_summary_use_realtime";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // device activation page
    public void reportDeviceActivationEnter() {
        // Enter event for device activation, which comes before the payment funnel events.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "device_activation_enter_microsoft" : "device_activation_enter";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * First step of the payment funnel. Enter, click, success and failure are four separate
     * events, each sending one unit, so drop-off can be read step by step.
     */
    public void reportDeviceActivationPaymentEnter() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "device_activation_payment_enter_microsoft" : "device_activation_payment_enter";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Payment click step of the funnel.
     */
    public void reportDeviceActivationPaymentClick() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "device_activation_payment_click_microsoft" : "device_activation_payment_click";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Payment success step. Callers pair it with either this event or the failure event for an
     * attempt.
     */
    public void reportDeviceActivationPaymentSuccess() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "device_activation_payment_success_microsoft" : "device_activation_payment_success";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Payment failure step, counted apart from success.
     */
    public void reportDeviceActivationPaymentFailure() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "device_activation_payment_failure_microsoft" : "device_activation_payment_failure";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // ai translation page
    public void reportAiTranslationEnter() {
        // Enter event for the AI translation page. This page has only an enter event.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "ai_translation_enter_microsoft" : "ai_translation_enter";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // chat translation page
    public void reportChatTranslationEnter() {
        // Enter event for the chat translation page.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "chat_translation_enter_microsoft" : "chat_translation_enter";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Use event for chat translation, one unit per call.
     */
    public void reportChatTranslationUse() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "chat_translation_use_microsoft" : "chat_translation_use";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // voice translation page
    public void reportVoiceTranslationEnter() {
        // Enter event for voice translation.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "voice_translation_enter_microsoft" : "voice_translation_enter";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Use event for voice translation.
     */
    public void reportVoiceTranslationUse() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "voice_translation_use_microsoft" : "voice_translation_use";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // free chat page
    public void reportFreeChatEnter() {
        // Enter event for free chat.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "free_chat_enter_microsoft" : "free_chat_enter";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Use event for free chat.
     */
    public void reportFreeChatUse() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "free_chat_use_microsoft" : "free_chat_use";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // free chat page
    public void reportFreeChatDuration(long duration) {
        // Free chat duration, forwarded as the caller's long without conversion.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("duration", duration);
        String eventName = isUseMicrosoft ? "free_chat_duration_microsoft" : "free_chat_duration";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // voice translation page
    public void reportVoiceTranslationDuration(long duration) {
        // Voice translation duration. The value is sent as given under "duration".
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("duration", duration);
        String eventName = isUseMicrosoft ? "voice_translation_duration_microsoft" : "voice_translation_duration";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // chat translation page
    public void reportChatTranslationDuration(long duration) {
        // Chat translation duration, built the same way as the other duration events.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("duration", duration);
        String eventName = isUseMicrosoft ? "chat_translation_duration_microsoft" : "chat_translation_duration";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // recording summary page
    public void reportRecordingSummaryDuration(long duration) {
        // Recording summary duration. It is not split by local or realtime, unlike the use events.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("duration", duration);
        String eventName = isUseMicrosoft ? "recording_summary_duration_microsoft" : "recording_summary_duration";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // call translation page
    public void reportCallTranslationEnter() {
        // Enter event for call translation.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "call_translation_enter_microsoft" : "call_translation_enter";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Use event for call translation.
     */
    public void reportCallTranslationUse() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "call_translation_use_microsoft" : "call_translation_use";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // call translation page
    public void reportCallTranslationDuration(long duration) {
        // Call translation duration, with the caller's value passed through unchanged.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("duration", duration);
        String eventName = isUseMicrosoft ? "call_translation_duration_microsoft" : "call_translation_duration";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // image recognition page
    public void reportImageRecognitionUse() {
        // Image recognition attempt. The success and failure events below record the outcome
        // separately.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "image_recognition_use_microsoft" : "image_recognition_use";
        MobclickAgent.onEventObject(context, eventName, params);
    }


    /**
     * Successful recognition, one unit per call.
     */
    public void reportImageRecognitionSuccess() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "image_recognition_success_microsoft" : "image_recognition_success";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    /**
     * Failed recognition. Together with success, it should add up to the use count when callers
     * report every outcome.
     */
    public void reportImageRecognitionFailure() {
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("count", 1);
        String eventName = isUseMicrosoft ? "image_recognition_failure_microsoft" : "image_recognition_failure";
        MobclickAgent.onEventObject(context, eventName, params);
    }

    // ai chat page
    public void reportAiChatCallDuration(long duration) {
        // Duration of an AI chat call, sent under its own event name apart from the chat page's
        // enter and use counts.
        if (!isUseUmReport) {
            return;
        }
        boolean isUseMicrosoft = SettingsManager.getInstance().isUseMsTranslation();
        Map<String, Object> params = new HashMap<>();
        params.put("duration", duration);
        String eventName = isUseMicrosoft ? "ai_chat_call_duration_microsoft" : "ai_chat_call_duration";
        MobclickAgent.onEventObject(context, eventName, params);
    }

}
