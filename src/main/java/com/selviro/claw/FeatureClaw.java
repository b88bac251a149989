package com.selviro.claw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import com.selviro.claw.api.ClawPluginApi;
import com.selviro.claw.api.CommonApi;
import com.selviro.claw.assistant.ClawAssistant;
import com.selviro.claw.assistant.ClawAudioInputSource;
import com.selviro.claw.assistant.ClawDeviceAudioSource;
import com.selviro.claw.assistant.ClawVoiceCatalog;
import com.selviro.claw.assistant.ClawVoiceSessionOptions;
import com.selviro.claw.assistant.ClawVoiceSessionSettings;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.auth.ClawHostAuthProvider;
import com.selviro.claw.business.ClawBusinessBackend;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessOptions;
import com.selviro.claw.business.ClawBusinessProvider;
import com.selviro.claw.business.ClawBusinessVoiceSession;
import com.selviro.claw.business.ClawTaskChanges;
import com.selviro.claw.business.ClawUserPushSettings;
import com.selviro.claw.constant.Constant;
import com.selviro.claw.constant.SpConstant;
import com.selviro.claw.data.AuthCodeLimit;
import com.selviro.claw.data.ClawPushMessage;
import com.selviro.claw.data.SimpleLocation;
import com.selviro.claw.data.response.ClawConfigCategory;
import com.selviro.claw.data.response.ElagentTokenData;
import com.selviro.claw.data.response.UserInfo;
import com.selviro.claw.home.ClawHomeMessage;
import com.selviro.claw.home.ClawHomeMessages;
import com.selviro.claw.home.ClawHomeStatsManager;
import com.selviro.claw.manager.ActivityManager;
import com.selviro.claw.manager.AuthManager;
import com.selviro.claw.manager.ClawPluginChatWsClient;
import com.selviro.claw.manager.DataReportManager;
import com.selviro.claw.manager.DatabaseManager;
import com.selviro.claw.manager.DeviceManager;
import com.selviro.claw.manager.KeyManager;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.manager.UsageReportingConfig;
import com.selviro.claw.manager.UsageStatisticsManager;
import com.selviro.claw.manager.VoiceAssistantTaskManager;
import com.selviro.claw.navigation.ClawNavigator;
import com.selviro.claw.push.ClawPushAdapter;
import com.selviro.claw.push.ClawPushAdapterFactory;
import com.selviro.claw.push.ClawPushChannel;
import com.selviro.claw.push.ClawPushController;
import com.selviro.claw.push.ClawPushDiagnostics;
import com.selviro.claw.push.ClawPushRegistration;
import com.selviro.claw.reminder.ClawReminderSettings;
import com.selviro.claw.reminder.ClawReminders;
import com.selviro.claw.speech.ClawNotificationSpeech;
import com.selviro.claw.timer.ClawTimerReminders;
import com.selviro.claw.ui.ClawLogFilesActivity;
import com.selviro.claw.ui.LoginActivity;
import com.selviro.claw.ui.helper.ClawHomeMessageRouter;
import com.selviro.claw.ui.helper.ClawPluginPushDeviceHelper;
import com.selviro.claw.ui.helper.ClawPushRouter;
import com.selviro.claw.ui.mascot.ClawMascotConfig;
import com.selviro.claw.ui.onboarding.ClawOnboardingName;
import com.selviro.claw.ui.reminder.ClawReminderPresenter;
import com.selviro.claw.ui.schedule.ClawSdkCalendarMirror;
import com.selviro.claw.ui.voice.ClawVoiceConversationActivity;
import com.selviro.claw.utils.ClawApiLogger;
import com.selviro.claw.utils.ContextUtil;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.MultiLanguageUtil;
import com.selviro.claw.utils.SecretUtil;
import com.selviro.claw.utils.SpUtil;
import com.selviro.claw.utils.StringUtil;
import com.selviro.claw.utils.ThemeUtil;
import com.selviro.claw.voice.ClawKeywordAsrRecognizer;
import com.selviro.claw.voice.ClawVolcanoVoiceSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class FeatureClaw {
    public static final String TAG = "FeatureClaw";


    private FeatureClaw() {
    }

    /**
     * Holder idiom. The instance is built on the first getInstance call, and class initialization
     * makes that construction happen once across threads.
     */
    private static final class Singleton {
        private static final FeatureClaw instance = new FeatureClaw();
    }

    public static FeatureClaw getInstance() {
        return Singleton.instance;
    }
    /**
     * A non-null mContext is the "initialized" marker that every pre-init and post-init check
     * tests. Only init sets it.
     */
    private Context mContext;
    private String deviceId;
    private String businessDeviceLicense;
    /**
     * volatile so a value set on one thread is seen by readers on other threads without locking.
     */
    private volatile ClawOnboardingName clawOnboardingName;
    private volatile ClawMascotConfig clawMascotConfig;
    private PushClickHandler pushClickHandler;
    private boolean pushBindingEnabled;
    private boolean showReminderNotificationsSetting;
    /**
     * A locale requested before init. init applies it and then clears it.
     */
    private Locale pendingLocal;
    private ClawEntryIntentProvider clawEntryIntentProvider;
    private ClawOnboardingConfigProvider clawOnboardingConfigProvider;
    private ClawLoginIntentProvider clawLoginIntentProvider;
    /**
     * The listener runs on the controller's callbacks and reads mutable fields of this singleton,
     * such as pushBindingEnabled and pushClickHandler, at the moment each event arrives.
     */
    private final ClawPushController pushController = new ClawPushController(new ClawPushAdapter.Listener() {
        @Override
        public void onRegistered(String token) {
            // The token is always stored. It is synced to the plugin account only after init and
            // only while binding is enabled.
            SettingsManager.getInstance().setPushDeviceToken(token);
            if (mContext != null && pushBindingEnabled) ClawPluginPushDeviceHelper.sync(null);
        }

        @Override
        public void onMessage(ClawPushMessage message) {
            onPushMessage(message);
        }

        @Override
        public void onNotificationReceived() {
            onPushNotificationReceived();
        }

        @Override
        public boolean onNotificationClick(Context context, ClawPushMessage message) {
            // Messages that are not Claw messages return false so they are left for other
            // handling. A host click handler fully replaces the built-in routing, and its result
            // is final.
            if (!ClawPushRouter.isClawMessage(message)) return false;
            if (pushClickHandler != null) return pushClickHandler.onClick(context, message);
            return onPushMessageClick(context, message);
        }
    });
    /**
     * Only the listed mode values are kept. Any other value, null included, falls back to the
     * value in the setter.
     */
    private String dailyScheduleVoiceCreateMode = "confirm_form";
    private String dailyScheduleRemarkMode = "drag_auto_expand";
    public FeatureClaw setDailyScheduleVoiceCreateMode(final String mode){
        dailyScheduleVoiceCreateMode = "auto_create".equals(mode) ? "auto_create" : "confirm_form";
        return this;
    }
    public String getDailyScheduleVoiceCreateMode(){
        return dailyScheduleVoiceCreateMode;
    }
    public FeatureClaw setDailyScheduleRemarkMode(final String mode){
        // The default is "drag_auto_expand", but passing null or any unknown value selects
        // "manual", not the default.
        dailyScheduleRemarkMode = "drag_auto_expand".equals(mode) ? "drag_auto_expand" : "manual";
        return this;
    }
    public String getDailyScheduleRemarkMode(){
        return dailyScheduleRemarkMode;
    }
    private String volcArkAsrApiEndpoint;

    /**
     * Set Volc ARK API Streaming ASR configuration using default endpoint
     *
     * @param apiKey     API key
     * @param resourceId API resource ID
     * @return Current instance, for chaining calls
     */
    public FeatureClaw setVolcArkApiStreamingAsrConfig(String apiKey, String resourceId) {
        // The endpoint is left as previously set, null unless another overload set it, and the
        // legacy app and access keys are not touched.
        this.volcArkAsrApiKey = apiKey;
        this.volcArkAsrResourceId = resourceId;
        return this;
    }

    public FeatureClaw setVolcArkApiStreamingAsrConfig(String endpoint, String apiKey, String resourceId) {
        volcArkAsrApiEndpoint = endpoint;
        this.volcArkAsrApiKey = apiKey;
        this.volcArkAsrResourceId = resourceId;
        return this;
    }

    public FeatureClaw setVolcArkApiStreamingAsrLegacyConfig(
            String endpoint, String appKey, String accessKey, String resourceId) {
        // The streaming API key is not touched here, so both key sets can be present at once.
        volcArkAsrApiEndpoint = endpoint;
        volcArkAsrAppKey = appKey;
        volcArkAsrAccessKey = accessKey;
        volcArkAsrResourceId = resourceId;
        return this;
    }

    public String getVolcArkAsrApiEndpoint() {
        return volcArkAsrApiEndpoint;
    }


    /**
     * Volc ARK API streaming ASR configuration
     */
    private String volcArkAsrApiKey;

    public String getVolcArkAsrApiKey() {
        return volcArkAsrApiKey;
    }


    /**
     * Volc ARK legacy ASR configuration
     */
    private String volcArkAsrAppKey;
    private String volcArkAsrAccessKey;
    private String volcArkAsrResourceId;

    public String getVolcArkAsrAppKey() {
        return volcArkAsrAppKey;
    }

    public String getVolcArkAsrAccessKey() {
        return volcArkAsrAccessKey;
    }

    public String getVolcArkAsrResourceId() {
        return volcArkAsrResourceId;
    }

    /**
     * Allowed only before init. The stored device license, if any, is merged into the options.
     */
    public FeatureClaw setBusinessBackend(ClawBusinessBackend backendId, ClawBusinessOptions options) {
        if (mContext != null) {
            throw new IllegalStateException("Use switchBusinessBackend after init");
        }
        ClawBusinessManager.configure(backendId, businessDeviceOptions(options));
        return this;
    }

    public ClawBusinessBackend getBusinessBackend() {
        return ClawBusinessManager.getBackend();
    }

    /**
     * Switches the business backend after init. It reconfigures, reloads the business settings and
     * then re-establishes the session. Before init this throws; use setBusinessBackend instead.
     */
    public void switchBusinessBackend(ClawBusinessBackend backendId, ClawBusinessOptions options,
                                      ClawBusinessProvider.Result result) {
        if (mContext == null) {
            throw new IllegalStateException("Initialize FeatureClaw first");
        }
        // The generation is read before and after configure. That shows whether this switch really
        // changed the backend, and lets a late callback tell it has been overtaken by another
        // switch.
        long old = ClawBusinessManager.getGeneration();
        ClawBusinessManager.configure(backendId, businessDeviceOptions(options));
        SettingsManager.getInstance().reloadClawBusinessSettings();
        long current = ClawBusinessManager.getGeneration();
        ClawBusinessManager.ensureSession((ok, error) -> {
            // A newer switch or configure moved the generation while this session was opening, so
            // the stale callback does nothing. Note that result is then never completed for this
            // call.
            if (current != ClawBusinessManager.getGeneration()) return;
            if (ok) ClawReminderSettings.retryPending(mContext, null);
            // Activities are recreated only on success and only when configure bumped the
            // generation, so switching to the same backend does not restart the UI.
            if (ok && current != old) ActivityManager.getInstance().recreate();
            if (result != null) result.complete(ok, error);
        });
    }

    public void ensureBusinessSession(ClawBusinessProvider.Result result) {
        ClawBusinessManager.ensureSession(result);
    }

    public void executeBusinessRpc(String method, String json, ClawBusinessProvider.RpcResult result) {
        ClawBusinessManager.rpc(method, json, result);
    }

    public ClawBusinessVoiceSession createBusinessVoiceSession(Context context, Consumer<String> permission) {
        return ClawBusinessManager.createVoiceSession(context, permission);
    }

    /**
     * Must run before init, which throws IllegalStateException once mContext is set. A null or blank
     * url keeps the default elagent-token path on the plugin server; otherwise it must be absolute.
     */
    public FeatureClaw setElagentTokenEnabled(boolean enabled, String url) {
        if (mContext != null) throw new IllegalStateException("Configure CalriRa authentication before SDK init");
        ClawAuthManager.getInstance().getElagentAuth().configure(enabled, url);
        return this;
    }

    public ElagentTokenData getElagentSession() {
        return ClawAuthManager.getInstance().getElagentAuth().getValidSession();
    }

    /**
     * Must run before init, like the other pre-init setters.
     */
    public FeatureClaw setUsageReportingEnabled(boolean enabled) {
        if (mContext != null) throw new IllegalStateException("Configure usage reporting before SDK init");
        UsageReportingConfig.setEnabled(enabled);
        return this;
    }

    public FeatureClaw setApiLoggingEnabled(boolean enabled) {
        ClawApiLogger.setEnabled(enabled);
        return this;
    }

    public FeatureClaw setReleaseApiLoggingEnabled(boolean enabled) {
        ClawApiLogger.setReleaseLoggingEnabled(enabled);
        return this;
    }

    public FeatureClaw setApiLogRedactionEnabled(boolean enabled) {
        ClawApiLogger.setRedactionEnabled(enabled);
        return this;
    }

    /**
     * Initialize FeatureClaw features
     * @param context Application context
     */
    public void init(Context context) {
        // On a null context the SDK stays uninitialized, so the pre-init setters keep working and
        // every mContext-guarded call stays a no-op.
        if (context == null) {
            LogUtil.error(TAG,"Context is null");
            return;
        }
        mContext = context;
        ClawAuthManager.getInstance().setSessionInvalidationListener(ClawBusinessManager::invalidate);
        ContextUtil.setAppContext(mContext);
        LogUtil.initialize(mContext);
        ClawApiLogger.initialize(mContext);

        // The preference file name comes from ClawAuthManager. Host auth is locked once mContext
        // is set, so it is already final when this name is resolved.
        SpUtil.getInstance().init(mContext, ClawAuthManager.getInstance().getPreferencesName(SpConstant.SHARED_PREFERENCES_NAME));
        Locale local = pendingLocal;
        if (local != null) SettingsManager.getInstance().setLocale(local);
        DatabaseManager.getInstance().init();
        SettingsManager.getInstance().loadSp();
        // The pending locale is cleared only after it has been applied. applyAssistantLanguage
        // needs mContext, which is why this cannot run from setLocal before init.
        if (local != null) {applyAssistantLanguage(local);pendingLocal=null;}
        KeyManager.getInstance().init();

        DeviceManager.getInstance().init(mContext);

        VoiceAssistantTaskManager.getInstance().init(mContext);
        // LoginManager is initialized only when the user module was enabled before init. Enabling
        // it later does not initialize it.
        if (SettingsManager.getInstance().isEnableUserModule()){// Enable user system
            LoginManager.getInstance().init();
        }
        UsageStatisticsManager.getInstance().init();
        if (!UsageReportingConfig.isEnabled()) LogUtil.info(TAG, "Usage reporting disabled by host: account/quota/statistics skipped");

        ClawHomeMessages.initialize(mContext);
        ClawReminderPresenter.initialize(mContext);
        ClawSdkCalendarMirror.initialize(mContext);
        pushController.start(mContext);
        // Each voice session request waits for the business session, then hops to the main thread.
        // Requests that are no longer current are dropped without completing. A failed session
        // becomes an IllegalStateException carrying the error text. A RuntimeException thrown
        // while building the session is reported through result instead of being thrown.
        ClawAssistant.initialize(
                mContext,
                new Intent(mContext, ClawVoiceConversationActivity.class),
                result -> ensureBusinessSession((ok, error) -> new Handler(Looper.getMainLooper()).post(() -> {
                    if (!result.isCurrent()) return;
                    if (!ok) { result.complete(null, new IllegalStateException(error)); return; }
                    try { result.complete(ClawBusinessManager.isAlibaba() ? createBusinessVoiceSession(mContext, null)
                            : new ClawVolcanoVoiceSession(mContext), null); }
                    catch (RuntimeException e) { result.complete(null, e); }
                })),
                () -> new ClawKeywordAsrRecognizer(mContext));
        // The one-argument createClawEntryIntent always builds the built-in entry activity, so
        // timer reminders ignore the host entry provider here.
        ClawTimerReminders.initialize(mContext, createClawEntryIntent(mContext));
        ClawReminderSettings.retryPending(mContext, null);
        ClawTaskChanges.restoreAll();
        ClawBusinessManager.observeRuntimeForeground(mContext);
    }

    /**
     * Get device ID
     *
     * @return Device ID string
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Open local log file list and preview/share/delete pages
     */
    public void openLogFiles(final Context context) {
        Intent intent = new Intent(context, ClawLogFilesActivity.class);
        // Only an Activity context can start an activity without NEW_TASK. Any other context needs
        // the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Register a host entry Intent provider for Claw.
     * When registered, it is preferred over the built-in entry when Claw is started internally.
     *
     * @param clawEntryIntentProvider Host entry provider
     * @return Current FeatureClaw instance
     */
    public FeatureClaw setClawEntryIntentProvider(ClawEntryIntentProvider clawEntryIntentProvider) {
        this.clawEntryIntentProvider = clawEntryIntentProvider;
        return this;
    }

    private ClawReminderEntryIntentProvider reminderEntryIntentProvider;
    public FeatureClaw setReminderEntryIntentProvider(ClawReminderEntryIntentProvider provider) {
        reminderEntryIntentProvider = provider;
        return this;
    }
    /**
     * With a reminder provider, its Intent wins when non-null. When it returns null or throws, the
     * result is the bare built-in entry activity and the target is dropped. Without a provider,
     * ClawNavigator builds the entry Intent and carries the target.
     */
    public Intent createReminderEntryIntent(Context context, Intent target) {
        if (context == null) context = mContext;
        if (reminderEntryIntentProvider != null) {
            try {
                Intent intent = reminderEntryIntentProvider.createIntent(context, target);
                if (intent != null) return intent;
            } catch (RuntimeException e) {
                LogUtil.error(TAG, "Reminder host entry unavailable: " + e.getClass().getSimpleName());
            }
            return createClawEntryIntent(context);
        }
        return ClawNavigator.entryIntent(context, target, false);
    }

    /**
     * Get the Intent of the built-in Claw entry activity
     *
     * @param context context, or null to use the initialized context
     * @return Built-in entry Intent for Claw Assistant
     */
    public Intent createClawEntryIntent(Context context) {
        return new Intent(context == null ? mContext : context, ClawEntryActivity.class);
    }

    /**
     * The host entry provider is preferred. Its exceptions are logged and treated as null, which
     * falls back to ClawNavigator. The auto-wake-up extra is added only to the host Intent; the
     * built-in path gets the flag through ClawNavigator.
     */
    Intent createClawEntryIntent(Context context, boolean isAutoWakeUp) {
        if (context == null) {
            context = mContext;
        }
        Intent clawEntryIntent = null;
        if (clawEntryIntentProvider != null && context != null) {
            try {
                clawEntryIntent = clawEntryIntentProvider.createIntent(context);
            } catch (Exception e) {
                LogUtil.error(TAG, "createClawEntryIntent provider error:" + e);
            }
        }
        if (clawEntryIntent == null) {
            return ClawNavigator.entryIntent(context, null, isAutoWakeUp);
        }
        if (isAutoWakeUp) {
            clawEntryIntent.putExtra("is_auto_wake_up", true);
        }
        return clawEntryIntent;
    }


    /**
     * Register a host login Intent provider.
     *
     * @param clawLoginIntentProvider Host login provider
     * @return Current FeatureClaw instance
     */
    public FeatureClaw setClawLoginIntentProvider(ClawLoginIntentProvider clawLoginIntentProvider) {
        this.clawLoginIntentProvider = clawLoginIntentProvider;
        return this;
    }

    /**
     * Whether a host login provider is registered
     */
    public boolean hasClawLoginIntentProvider() {
        return clawLoginIntentProvider != null;
    }
    /**
     * Built-in login needs init and an auth mode that is not host-managed.
     */
    public boolean isBuiltInLoginAllowed() {
        return mContext != null && !ClawAuthManager.getInstance().isHostManaged();
    }
    /**
     * Only an explicit component naming LoginActivity counts. Null and implicit Intents never do.
     */
    private static boolean isBuiltInLoginIntent(Intent intent) {
        return intent != null && intent.getComponent() != null
                && LoginActivity.class.getName().equals(intent.getComponent().getClassName());
    }
    /**
     * Get the Claw login Intent. The built-in login is used only when it is allowed and no host login provider is registered;
     * otherwise a host entry is used to recover the login.
     *
     * @param context context
     * @param target Page to open after successful login
     * @return Login Intent
     */
    public Intent createClawLoginIntent(Context context, Intent target) {
        if (context == null) context = mContext;
        Intent intent = null;
        if (clawLoginIntentProvider != null && context != null) {
            try {
                intent = clawLoginIntentProvider.createIntent(context, target);
            } catch (Exception e) {
                LogUtil.error(TAG, "createClawLoginIntent provider error:" + e);
                intent = null;
            }
        }
        // The target is not attached here because the provider already received it as an argument.
        if (intent != null && (!isBuiltInLoginIntent(intent) || isBuiltInLoginAllowed())) {
            if (ClawAuthManager.getInstance().isHostManaged()) intent.putExtra(ClawEntryActivity.EXTRA_HOST_LOGIN_RECOVERY, true);
            return intent;
        }
        // A registered login provider blocks the built-in login even when that provider returned
        // null or threw.
        if (isBuiltInLoginAllowed() && clawLoginIntentProvider == null) {
            intent = new Intent(context, LoginActivity.class);
            intent.putExtra("is_auto_jump_ai", true);
            if (target != null) intent.putExtra("target_intent", target);
            return intent;
        }
        if (clawEntryIntentProvider != null) {
            try {
                intent = clawEntryIntentProvider.createIntent(context);
                // An explicit LoginActivity or ClawEntryActivity from the entry provider is
                // rejected here. An implicit Intent with no component is accepted.
                if (intent != null && !isBuiltInLoginIntent(intent)
                        && (intent.getComponent() == null || !ClawEntryActivity.class.getName().equals(intent.getComponent().getClassName()))) {
                    if (target != null) intent.putExtra("target_intent", target);
                    intent.putExtra(ClawEntryActivity.EXTRA_HOST_LOGIN_RECOVERY, true);
                    return intent;
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "host login recovery provider error:" + e);
            }
        }
        intent = new Intent(context, ClawEntryActivity.class);
        intent.putExtra(ClawEntryActivity.EXTRA_HOST_LOGIN_RECOVERY, true);
        if (target != null) intent.putExtra("target_intent", target);
        return intent;
    }

    /**
     * Register the mascot image configuration to be used when starting Claw.
     *
     * @param mascotConfig Mascot configuration
     * @return Current FeatureClaw instance
     */
    public FeatureClaw setClawMascotConfig(ClawMascotConfig mascotConfig) {
        clawMascotConfig = mascotConfig;
        return this;
    }

    /** Default speech content mode for timer reminders. */
    public FeatureClaw setReminderSpeechContentMode(ClawNotificationSpeech.ReminderContentMode mode) {
        ClawNotificationSpeech.setReminderContentMode(mode);
        return this;
    }
    /** Speech content mode for daily schedule reminders. */
    public FeatureClaw setDailyScheduleReminderSpeechContentMode(ClawNotificationSpeech.ReminderContentMode mode) {
        ClawNotificationSpeech.setDailyScheduleReminderContentMode(mode);
        return this;
    }
    /** Enable local reminders for daily schedules. */
    public FeatureClaw setDailyScheduleLocalReminderEnabled(boolean enabled) {
        ClawTimerReminders.setScheduleLocalReminderEnabled(enabled);
        return this;
    }
    public boolean isDailyScheduleLocalReminderEnabled() {
        return ClawTimerReminders.isScheduleLocalReminderEnabled();
    }
    /** Enable local reminders for timers. */
    public FeatureClaw setTimerLocalReminderEnabled(boolean enabled) {
        ClawTimerReminders.setTimerLocalReminderEnabled(enabled);
        return this;
    }
    public boolean isTimerLocalReminderEnabled() {
        return ClawTimerReminders.isTimerLocalReminderEnabled();
    }

    public ClawMascotConfig getClawMascotConfig() {
        return clawMascotConfig;
    }

    /**
     * Register the Claw AI name configuration to be used when starting Claw.
     *
     * <p>This is a host UI customization rather than an automatic business-context naming source.</p>
     *
     * @param onboardingName Callback for resolving the AI name based on the current device locale
     * @return Current FeatureClaw instance
     */
    public FeatureClaw setClawOnboardingName(ClawOnboardingName onboardingName) {
        clawOnboardingName = onboardingName;
        return this;
    }

    /**
     * Get the host-registered Claw AI name configuration.
     *
     * @return Naming configuration callback
     */
    public ClawOnboardingName getClawOnboardingName() {
        return clawOnboardingName;
    }

    /**
     * Configure the default Claw name used by the built-in voice assistant.
     *
     * @param clawName New default name
     * @return Current FeatureClaw instance
     */
    public FeatureClaw setClawDefaultName(String clawName) {
        SettingsManager.getInstance().setDefaultClawName(clawName);
        return this;
    }

    /**
     * Configure a locale-aware default Claw name. Passing null clears it.
     */
    public FeatureClaw setClawDefaultNameConfig(ClawOnboardingName typeName) {
        // The host callback is wrapped so resolve always receives the fixed fallback name. null
        // clears the provider.
        SettingsManager.getInstance().setDefaultClawNameProvider(typeName == null ? null : c -> typeName.resolve(c, "\u5c0f\u539f"));
        return this;
    }

    /**
     * Return the SDK default name.
     *
     * @return SDK default name
     */
    public String getClawDefaultName() {
        return SettingsManager.getInstance().getDefaultClawName();
    }

    /** Return the default name resolved with the supplied locale context. */
    public String getClawDefaultName(final Context context) {
        return SettingsManager.getInstance().getDefaultClawName(context);
    }

    /**
     * Whether the SDK has a configured default name.
     *
     * @return true when a default name is configured
     */
    public boolean hasClawDefaultName() {
        return SettingsManager.getInstance().hasDefaultClawName();
    }

    /**
     * Register the host remote onboarding configuration list provider.
     *
     * <p>Host remote onboarding configuration providers must return user-facing categories and rows directly</p>
     * so that the SDK can render them without depending on a specific identifier model.
     *
     * @param provider Host remote onboarding configuration list provider
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setClawOnboardingConfigProvider(ClawOnboardingConfigProvider provider) {
        clawOnboardingConfigProvider = provider;
        return this;
    }

    /**
     * Whether a host onboarding configuration provider is registered.
     *
     * @return true when a provider is registered
     */
    public boolean hasClawOnboardingConfigProvider() {
        return clawOnboardingConfigProvider != null;
    }

    /**
     * Load host onboarding configuration.
     *
     * @param callback Configuration loading callback
     */
    public void loadClawOnboardingConfig(ClawOnboardingConfigCallback callback) {
        // A null callback is ignored. A missing provider or a synchronous exception from
        // loadConfig goes to onFailure. Errors the provider raises later are its own to report.
        if (callback == null) return;
        if (clawOnboardingConfigProvider == null) {
            callback.onFailure(new IllegalStateException("Claw onboarding config provider is null"));
            return;
        }
        try {
            clawOnboardingConfigProvider.loadConfig(callback);
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    /**
     * Notify the SDK of the Device ID
     *
     * @param deviceId The provided Device ID
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setDeviceId(String deviceId) {
        // Null or empty ids and the current id are ignored. The id cannot be cleared here, and
        // AuthManager is not notified again for an unchanged id.
        if (StringUtil.isNullOrEmpty(deviceId) || deviceId.equals(this.deviceId)) return this;
        this.deviceId = deviceId;
        AuthManager.getInstance().setDeviceId(deviceId);
        return this;
    }

    public FeatureClaw setHostAuthProvider(String service, ClawHostAuthProvider provider) {
        // Host auth must be fixed before init, because init resolves the preference file name
        // through ClawAuthManager.
        if (mContext != null) throw new IllegalStateException("Configure host auth before init");
        ClawAuthManager.getInstance().configureHost(service, provider);
        return this;
    }

    public FeatureClaw setTimerForegroundServiceEnabled(boolean enabled) {
        ClawTimerReminders.setForegroundServiceEnabled(enabled);
        return this;
    }

    public FeatureClaw setTimerForegroundServiceRequiresDeviceConnection(boolean enabled) {
        ClawTimerReminders.setForegroundServiceRequiresDeviceConnection(enabled);
        return this;
    }

    public FeatureClaw setTimerDeviceConnected(boolean connected) {
        ClawTimerReminders.setTimerDeviceConnected(connected);
        return this;
    }

    public FeatureClaw setReminderRuntimeRestorer(ClawTimerReminders.RuntimeRestorer restorer) {
        ClawTimerReminders.setRuntimeRestorer(restorer);
        return this;
    }

    /**
     * Setting the host user resumes timers, retries a pending reminder sync (only after init),
     * restores task changes, reloads business settings and then prewarms the runtime, in that
     * order.
     */
    public FeatureClaw setHostUser(UserInfo userInfo) {
        ClawAuthManager.getInstance().setHostUser(userInfo);
        ClawTimerReminders.resume();
        if (mContext != null) ClawReminderSettings.retryPending(mContext, null);
        ClawTaskChanges.restoreAll();
        SettingsManager.getInstance().reloadClawBusinessSettings();
        ClawBusinessManager.prewarmRuntime();
        return this;
    }

    public void clearHostSession() {
        ClawAuthManager.getInstance().clearHostSession();
        SettingsManager.getInstance().reloadClawBusinessSettings();
    }

    /**
     * Sets the base URL for the plugin.
     * <p>
     * This method allows configuring the base URL used for plugin-related network requests. The base
     * URL should be a valid URL string, typically starting with "http://" or "https://".
     *
     * @param baseUrl The base URL to be set for the plugin. It should be a valid URL string.
     */
    public FeatureClaw setPluginBaseUrl(String baseUrl) {
        ClawPluginApi.setBaseUrl(baseUrl);
        return this;
    }

    /**
     * Update the endpoint used by the built-in plugin WebSocket.
     *
     * @param endpoint Plugin WebSocket endpoint
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setPluginWebSocketUrl(String endpoint) {
        ClawPluginChatWsClient.getInstance().setEndpoint(endpoint);
        return this;
    }

    /** Select a built-in push channel. */
    public FeatureClaw setPushChannel(ClawPushChannel channel) {
        return setPushChannel(channel, "");
    }
    /** Configure a built-in push channel with host-provided configuration. */
    public FeatureClaw setPushChannel(ClawPushChannel channel, String configuration) {
        return setPushAdapter(ClawPushAdapterFactory.create(channel, configuration));
    }
    /**
     * The stored token is cleared before the adapter changes, so the previous channel's token is
     * not kept. The new adapter delivers its own token through onRegistered.
     */
    public FeatureClaw setPushAdapter(ClawPushAdapter adapter) {
        SettingsManager.getInstance().setPushDeviceToken("");
        pushController.setAdapter(adapter);
        return this;
    }

    /** When enabled, the push token is synced to the plugin account. */
    public FeatureClaw setPushBindingEnabled(boolean enabled) {
        pushBindingEnabled = enabled;
        // Syncs only after init when enabled. Disabling does not unbind anything here.
        if (mContext != null && enabled) ClawPluginPushDeviceHelper.sync(null);
        return this;
    }

    /** Explicitly change the server-stored Claw push preference. Enabling requires reminders to be enabled. */
    public void configureUserPush(Boolean enabled, ClawUserPushSettings.Callback callback) {
        // The context is captured once so the check and the completion use the same value.
        Context start = mContext;
        if (Boolean.TRUE.equals(enabled) && start != null && !ClawReminderSettings.enabled(start)) {
            new Handler(Looper.getMainLooper()).post(() -> callback.complete(null, new IllegalStateException("Enable reminders before enabling server push")));
            return;
        }
        ClawUserPushSettings.configure(enabled, (ok, error) -> {
            // After the server call, a pending reminder sync is retried whenever reminders are
            // still off.
            if (start != null && !ClawReminderSettings.enabled(start)) ClawReminderSettings.retryPending(start, null);
            callback.complete(ok, error);
        });
    }

    /** Show the built-in reminder switch. Hidden unless set. */
    public FeatureClaw setShowReminderNotificationsSetting(boolean show) {
        showReminderNotificationsSetting = show;
        return this;
    }
    public boolean isShowReminderNotificationsSetting() { return showReminderNotificationsSetting; }
    public void setReminderNotificationsEnabled(boolean enabled, ClawUserPushSettings.Callback callback) {
        Context context = mContext;
        // Throws before init, as retryReminderNotificationsSync does.
        if (context == null) throw new IllegalStateException("Initialize FeatureClaw first");
        ClawReminderSettings.setEnabled(context, enabled, callback);
    }
    /**
     * Before init this reports enabled. After init it reads the stored switch.
     */
    public boolean isReminderNotificationsEnabled() {
        Context context = mContext;
        return context == null || ClawReminderSettings.enabled(context);
    }
    public boolean isReminderNotificationsSyncPending() {
        Context context = mContext;
        // Nothing can be pending before init.
        return context != null && ClawReminderSettings.pending(context);
    }
    /** Manually retry a pending server synchronization of the reminder switch. */
    public void retryReminderNotificationsSync(ClawUserPushSettings.Callback callback) {
        Context context = mContext;
        if (context == null) throw new IllegalStateException("Initialize FeatureClaw first");
        ClawReminderSettings.retryPending(context, callback);
    }
    public boolean isPushBindingEnabled() { return pushBindingEnabled; }
    public FeatureClaw setPushDiagnosticsEnabled(boolean enabled) {
        ClawPushDiagnostics.setEnabled(enabled);return this;
    }
    public ClawPushRegistration getPushRegistration() { return pushController.snapshot(); }
    public boolean isCurrentPushRegistration(ClawPushRegistration registration) { return pushController.isCurrent(registration); }

    /**
     * Called only for Claw messages. Return true when handled, since nothing else runs either way.
     */
    public interface PushClickHandler { boolean onClick(Context context, ClawPushMessage message); }
    /** Host can handle Claw push clicks itself; returning false falls back to nothing else, so return true when handled. */
    public FeatureClaw setPushClickHandler(PushClickHandler handler) { pushClickHandler = handler;return this; }
    public void refreshPushRegistration() { pushController.refreshRegistration(); }
    /** Notify the SDK of the successfully obtained push device token. */
    public void onPushRegistered(String channel, String token) { pushController.acceptRegistration(channel, token); }
    public FeatureClaw setPushRegistration(String channel, String token, String alias) { pushController.acceptRegistration(channel, alias, token); return this; }
    /**
     * Notify SDK of login success information.
     *
     * @param userToken Log in successfully with UserToken.
     * @param userInfo Login success for user information.
     * @return The current FeatureClaw instance.
     */
    public FeatureClaw setOriginalSoundLoginInfo(String userToken, final UserInfo userInfo){
        // An empty token is ignored, so this cannot log the user out.
        if (StringUtil.isNullOrEmpty(userToken)) {
            return this;
        }
        // The old token is captured before it is overwritten. The cached plugin token is cleared
        // only when one non-empty token is replaced by a different one, so a first login keeps it.
        final String oldToken = LoginManager.getInstance().getUserToken();
        LoginManager.getInstance().setLogin(true);
        LoginManager.getInstance().setUserToken(userToken);
        LoginManager.getInstance().setUserInfo(userInfo);
        ClawTimerReminders.resume();
        ClawTaskChanges.restoreAll();
        if (!StringUtil.isNullOrEmpty(oldToken) && !StringUtil.isEqual(oldToken, userToken)) {
            LoginManager.getInstance().setClawPluginToken("");// Account changed: clear the cached plugin token
        }
        ClawBusinessManager.prewarmRuntime();
        return this;
    }

    @Deprecated
    public FeatureClaw setPushDeviceToken(String pushDeviceToken){pushController.acceptRegistration("umeng",pushDeviceToken);return this;}
    /**
     * Notify the SDK of a received push message.
     *
     * @param message Push message structure consumed by SDK.
     */
    public void onPushMessage(ClawPushMessage message) {
        // Only non-null messages are counted. null is still forwarded to home messages, the router
        // and task changes.
        if (message != null) ClawHomeStatsManager.onPush(message);
        ClawHomeMessages.onPush(message);
        ClawPushRouter.onMessage(message);
        ClawTaskChanges.onPush(message);
        Context context = mContext;
        // Reminders need init. A message counts as a displayed notification only when its display
        // type is exactly "notification".
        if (context != null) ClawReminders.push(context, message, message != null && "notification".equals(message.getDisplayType()));
    }

    /** Record push statistics for a notification received by the host. */
    public void onPushNotificationReceived() { ClawHomeStatsManager.onPush(null); }

    /** Host-owned deep-link dispatching for reminders, information and update notifications. */
    public FeatureClaw setHomeMessageIntentProvider(ClawHomeMessageRouter.IntentProvider provider) {
        ClawHomeMessageRouter.setIntentProvider(provider);return this;
    }
    public void onHomeMessage(ClawHomeMessage message) {
        ClawHomeMessages.receive(message);
    }
    /** Mark a home message opened from the given Intent to persist the open statistics. */
    public boolean markHomeMessageOpened(Intent action) { return ClawHomeMessageRouter.markOpened(action); }

    /** Route a clicked push notification to its business page. */
    public boolean onPushMessageClick(Context context, ClawPushMessage message) { return ClawPushRouter.onClick(context, message); }

    /**
     * Register wake-up words.
     * Supported formats: single keyword or multiple keywords.
     *
     * @param keyWord Wake-up words
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setWakeUpKeyWord(final String keyWord) {
        SettingsManager.getInstance().setWakeUpKeyWord(keyWord);
        return this;
    }

    /**
     * Register wake-up words.
     * Supported formats: single keyword or multiple keywords.
     *
     * @param localKeyword , local file path of wake-up word
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setWakeUpKeyWordLocal(final String localKeyword) {
        SettingsManager.getInstance().setWakeUpKeyWordLocal(localKeyword);
        return this;
    }


    /**
     * Start the Claw AI home page.
     */
    public void startAIHome() {
        startAIHome(false);
    }

    /**
     * Start the Claw AI home page.
     */
    public void startAIHome(boolean isAutoWakeUp) {
        // Needs init. Without a device id, the page opens only when force-earphone and
        // auto-update-device-info are both enabled.
        if (mContext == null) {
            LogUtil.error(TAG, "Not init");
            return;
        }
        if (StringUtil.isNullOrEmpty(deviceId)) {
            boolean can = SettingsManager.getInstance().isForceUseEarphone() && SettingsManager.getInstance().isAutoUpdateDeviceInfo();
            if (!can) {
                LogUtil.error(TAG, "deviceId is null");
                return;
            }
        }
        Intent intent = ClawNavigator.entryIntent(mContext, null, isAutoWakeUp);
        // mContext need not be an Activity, so NEW_TASK is always added. Starting from a
        // non-Activity context without it fails on Android.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        // The open is reported only after startActivity has returned without throwing.
        DataReportManager.getInstance().reportClawOpen();
    }


    /**
     * Returns null for a null, missing or non-regular file and on any IOException. Otherwise the
     * whole file is read into memory in 4096-byte chunks.
     */
    private byte[] readImageBytes(File file) {
        if (file == null) {
            LogUtil.error(TAG, "file is null");
            return null;
        }

        if (!file.exists() || !file.isFile()) {
            LogUtil.error(TAG, "file not exist:" + file.getAbsolutePath());
            return null;
        }

        try (FileInputStream inputStream = new FileInputStream(file);
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {

            byte[] buffer = new byte[4096];
            int len;

            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }

            return outputStream.toByteArray();
        } catch (IOException e) {
            LogUtil.error(TAG, "readImageBytes error:" + e);
            return null;
        }
    }


    /**
     * @param isShow Whether to display the back button on the homepage
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setShowHomeBack(final boolean isShow) {
        SettingsManager.getInstance().setShowHomeBack(isShow);
        return this;
    }


    /**
     * Conversation translation mode: whether to enable automatic foreign language switching for the translation output side
     *
     * @param autoChange true: Enable automatic language switching
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setConvTranAutoChangeOutput(final boolean autoChange) {
        SettingsManager.getInstance().setConvTranAutoChange(autoChange);
        return this;
    }


    /**
     * Whether to allow wake-up through the earphone microphone
     *
     * @param isWake
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setWakeupByEarphoneMic(final boolean isWake) {
        SettingsManager.getInstance().setWakeupByEarphoneMic(isWake);
        return this;
    }

    /**
     * Add a link to privacy terms
     *
     * @param name Privacy name
     * @param url  Privacy link address
     * @return The current FeatureClaw instance
     */
    public FeatureClaw addPolicyUrl(String name, String url) {
        SettingsManager.getInstance().addPolicyUrl(name, url);
        return this;
    }


    /**
     * Add User Agreement Link
     *
     * @param name Name of user agreement
     * @param url  Link address of user agreement
     * @return The current FeatureClaw instance
     */
    public FeatureClaw addAgreementUrl(String name, String url) {
        SettingsManager.getInstance().addAgreementUrl(name, url);
        return this;
    }

    /**
     * Whether to enable the built-in account system
     *
     * @param enableUserModule
     * @return The current FeatureClaw instance
     */
    public FeatureClaw enableUserModule(boolean enableUserModule) {
        SettingsManager.getInstance().setEnableUserModule(enableUserModule);
        return this;
    }


    /**
     * Whether to force users to login
     *
     * @param forceLogin Whether to log in
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setForceLogin(final boolean forceLogin) {
        SettingsManager.getInstance().setForceLogin(forceLogin);
        return this;
    }


    /**
     * Whether to display the homepage, user privacy
     *
     * @param isShow Show or not
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setShowPolicyAndAgreement(final boolean isShow) {
        SettingsManager.getInstance().setShowPolicyAndAgreement(isShow);
        return this;
    }


    /**
     * Whether translation forces headphones
     *
     * @param forceEarphone mandatory earphone
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setForceUseEarphone(final boolean forceEarphone) {
        SettingsManager.getInstance().setForceUseEarphone(forceEarphone);
        return this;
    }


    /**
     * Whether to display the translation output settings
     *
     * @param isShow whether to show the translation output configurator
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setEnableAudioOutputSettings(final boolean isShow) {
        SettingsManager.getInstance().setEnableAudioOutputSettings(isShow);
        return this;
    }

    /**
     * Whether to display the homepage, contact us
     *
     * @param isShow Show or not
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setShowContactUs(final boolean isShow) {
        SettingsManager.getInstance().setShowContactUs(isShow);
        return this;
    }

    /**
     * @param authType
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setAuthType(int authType) {
        AuthManager.getInstance().setAuthType(authType);
        return this;
    }

    /**
     * With no license recorded the options pass through unchanged, and may be null. Once a license
     * has been recorded, even as "", null options become EMPTY and the device SN is overwritten.
     */
    private ClawBusinessOptions businessDeviceOptions(ClawBusinessOptions options) {
        if (businessDeviceLicense == null) return options;
        return (options == null ? ClawBusinessOptions.EMPTY : options).withDeviceSn(businessDeviceLicense);
    }
    /**
     * The license is trimmed first, then "0" is treated like null. Example: " 0 " becomes "0" and
     * then "", and null also becomes "". After this call businessDeviceLicense is never null.
     */
    private void updateBusinessDeviceLicense(String license) {
        String device = license == null ? "" : license.trim();
        // "0" means no license
        if ("0".equals(device)) device = "";
        ClawBusinessManager.setDeviceSn(device);
        businessDeviceLicense = device;
    }

    /**
     * To verify device information, pass bid, pid, and license.
     *
     * @param bid bid
     * @param pid pid
     * @param license license code
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setDeviceAuthInfo(String bid, String pid, String license) {
        // The business layer always gets the normalized license, whatever the auth type.
        // AuthManager gets the raw, untrimmed values only for auth types 1 and 3, so setAuthType
        // must be called first.
        updateBusinessDeviceLicense(license);
        int authType = AuthManager.getInstance().getAuthType();
        if (authType == 1 || authType == 3) {
            AuthManager.getInstance().setAuthBid(bid);
            AuthManager.getInstance().setAuthPid(pid);
            AuthManager.getInstance().setAuthLicense(license);
        }
        return this;
    }


    /**
     * Alibaba Cloud, pass information related to payment
     *
     * @param cid Client ID of the third party
     * @param bid bid of third party
     * @param pid pid of the third party
     * @param productName Product name
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setDevicePayInfo(String cid, String bid, String pid, String productName) {
        // Pay info is stored only for auth types 2, 3 and 4. For any other type, including one not
        // yet set, it is dropped without notice.
        int authType = AuthManager.getInstance().getAuthType();
        if (authType == 2 || authType == 3 || authType == 4) {
            SettingsManager.getInstance().setDeviceCid(cid);
            SettingsManager.getInstance().setDeviceBid(bid);
            SettingsManager.getInstance().setDevicePid(pid);
            SettingsManager.getInstance().setDeviceName(productName);
        }
        return this;
    }


    /**
     * Set the device license
     *
     * @param license license
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setDeviceLicense(String license) {
        updateBusinessDeviceLicense(license);
        int authType = AuthManager.getInstance().getAuthType();
        // SettingsManager keeps the raw license only for auth types 2 and 3. The normalized copy
        // has already gone to the business layer above.
        if (authType == 2 || authType == 3) {
            SettingsManager.getInstance().setDeviceLicense(license);
        }
        return this;
    }


    /**
     * Configure the WeChat account to log in: appId and AppSecret
     *
     * @param appId Configure the appId of the WeChat account to log in
     * @param appSecret Configure the appSecret where the WeChat account logs in
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setWeChatParam(String appId, String appSecret) {
        SettingsManager.getInstance().setWeChatAppId(appId);
        SettingsManager.getInstance().setWeChatAppSecret(appSecret);
        return this;
    }


    /**
     * Add user registration agreement link
     *
     * @param name activity registration protocol name
     * @param url activity registration protocol address
     * @return The current FeatureClaw instance
     */
    public FeatureClaw addActiveAgreementUrl(String name, String url) {
        SettingsManager.getInstance().addActiveAgreementUrl(name, url);
        return this;
    }

    /**
     * Automatically update device information
     *
     * @param autoUpdateDeviceInfo , true Auto update equipment information
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setAutoUpdateDeviceInfo(boolean autoUpdateDeviceInfo) {
        SettingsManager.getInstance().setAutoUpdateDeviceInfo(autoUpdateDeviceInfo);
        return this;
    }

    /**
     * Whether to display the translation record
     *
     * @param isShow whether to display
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setShowDeepSeek(final boolean isShow) {
        SettingsManager.getInstance().setShowDeepSeek(isShow);
        return this;
    }


    /**
     * Enable using the MAC address as license
     *
     * @param isEnable
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setEnableMacToLicense(boolean isEnable) {
        SettingsManager.getInstance().setEnableMacToLicense(isEnable);
        return this;
    }

    /**
     * Display version number
     *
     * @param isShow
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setShowVersion(boolean isShow) {
        SettingsManager.getInstance().setShowVersion(isShow);
        return this;
    }

    /**
     * Display translated text summary
     *
     * @param isShow
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setShowRecordSummary(boolean isShow) {
        SettingsManager.getInstance().setShowRecordSummary(isShow);
        return this;
    }

    /**
     * Setting the translation history page address
     *
     * @param deepLink Host address
     * @param channel Channel ID
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setDeepSeekParam(String deepLink, String channel) {
        // Builds a String.format template whose four %s slots are filled by getDeepSeekUrl in the
        // order userId, time, sign, lang. Example: deepLink "X" and channel "c1" give
        // "X/h6/#/?channel=c1&userId=%s&time=%s&sign=%s&lang=%s". Both parts are concatenated
        // unencoded, and a '%' in either becomes part of the format pattern.
        SettingsManager.getInstance().setDeepSeekLink(deepLink + "/h6/#/?channel=" + channel + "&userId=%s&time=%s&sign=%s&lang=%s");
        return this;
    }


    /**
     * @param oversea
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setOversea(boolean oversea) {
        SettingsManager.getInstance().setOversea(oversea);
        return this;
    }

    /**
     * Whether to use Umeng statistics
     *
     * @param use Whether to use Umeng statistics
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setUseUmReport(boolean use) {
        DataReportManager.getInstance().setUseUmReport(use);
        return this;
    }

    /**
     * Set Umeng APP KEY
     * <p>
     * If Umeng statistics is not enabled, you do not need to pass this
     *
     * @param appKey Umeng APP KEY
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setUmAppKey(String appKey) {
        DataReportManager.getInstance().setUmAppKey(appKey);
        return this;
    }

    /**
     * Manually initialize data reporting
     *
     * @param context Context
     */
    public void initDataReportManager(Context context) {
        DataReportManager.getInstance().init(context);
    }

    /**
     * Whether to display free talk
     *
     * @param isShow
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setShowFreeTalk(final boolean isShow) {
        SettingsManager.getInstance().setShowFreeTalk(isShow);
        return this;
    }

    public FeatureClaw setEnableOversea(boolean isEnable) {
        SettingsManager.getInstance().setEnableOversea(isEnable);
        return this;
    }


    /**
     * Close all
     *
     */
    public void finishAll() {
        ActivityManager.getInstance().finishAll();
    }

    /**
     * Enable the Claw Assistant entry.
     *
     * @param isEnable Whether to enable the Claw Assistant entry.
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setEnableVoiceAssistant(boolean isEnable) {
        SettingsManager.getInstance().setEnableVoiceAssistant(isEnable);
        return this;
    }

    /** Whether the voice assistant may stay active in the background. */
    public FeatureClaw setAssistantBackgroundEnabled(boolean enabled) {
        ClawAssistant.setBackgroundEnabled(enabled);return this;
    }

    public FeatureClaw setAssistantAutoStop(boolean enabled, int maxDurationSeconds) {
        ClawAssistant.configureAutoStop(enabled, maxDurationSeconds);return this;
    }

    public FeatureClaw setAssistantAudioInputSource(ClawAudioInputSource source) {
        ClawAssistant.setAudioInputSource(source);return this;
    }

    public FeatureClaw setAssistantDeviceAudioSource(ClawDeviceAudioSource source) {
        ClawAssistant.setDeviceAudioSource(source);return this;
    }

    /** Notify the assistant that the host's selectable input source changed. */
    public void notifyAssistantAudioInputChanged() {
        ClawAssistant.notifyAudioInputChanged();
    }

    /**
     * The defaults are always replaced. They are persisted for the current scope and the assistant
     * is reloaded only after init.
     */
    public FeatureClaw setAssistantSessionOptions(ClawVoiceSessionOptions options) {
        ClawVoiceSessionSettings.setDefaults(options);
        Context context = mContext;
        if (context != null) {
            ClawVoiceSessionSettings.save(context, ClawVoiceSessionSettings.scope(), options);
            ClawAssistant.reloadSessionConfiguration();
        }
        return this;
    }

    /** Replace the voice list shown by the built-in assistant settings page. */
    public FeatureClaw setAssistantVoiceOptions(java.util.List<ClawVoiceCatalog.Voice> voices) {
        ClawVoiceCatalog.setVoices(voices);
        return this;
    }

    /**
     * Configure the duration of the verification code
     * @param list  unit minutes
     * @return FeatureClaw instance
     */
    public FeatureClaw setAuthCodeLimitList(List<AuthCodeLimit> list){
       SettingsManager.getInstance().setAuthCodeLimitList(list);
       return this;
    }


    /**
     * Set the app language. Passing null follows the system setting.
     *
     * @param language Language used by the app
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setLocal(final Locale language) {
        // A null language becomes Locale.ROOT, whose empty language means "follow the system".
        // Before init the locale is only remembered, and init applies it.
        Locale target = language == null ? Locale.ROOT : language;
        if (mContext == null) { pendingLocal = target; return this; }
        // changed is computed before setLocale stores the new value. Otherwise the comparison
        // would always be equal.
        boolean changed = !target.equals(MultiLanguageUtil.getLanguageSetting());
        SettingsManager.getInstance().setLocale(target);
        applyAssistantLanguage(target);
        // The recreate is posted to the main looper, so callers on any thread are fine and it runs
        // after this call returns. It is skipped when the locale did not change.
        if (changed) new Handler(Looper.getMainLooper()).post(ActivityManager.getInstance()::recreate);
        return this;
    }

    private void applyAssistantLanguage(Locale requested) {
        // An empty language, as with Locale.ROOT, resolves to the system's preferred locale. The
        // session configuration is reloaded only when applyLanguage reports a change.
        Locale locale = requested.getLanguage().isEmpty() ? MultiLanguageUtil.getSysPreferredLocale() : requested;
        if (ClawVoiceSessionSettings.applyLanguage(mContext, locale.toLanguageTag())) {
            ClawAssistant.reloadSessionConfiguration();
        }
    }


    /**
     * Whether to display the language switcher
     *
     * @param isShow whether to display
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setShowLanguageSelect(final boolean isShow) {
        SettingsManager.getInstance().setShowLanguageSelect(isShow);
        return this;
    }


    /**
     * Whether to show the option to rescan for other devices
     *
     * @param isShow whether to display
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setEnableReScan(final boolean isShow) {
        SettingsManager.getInstance().setEnableShowReScan(isShow);
        return this;
    }

    /**
     * Set device model related parameters.
     *
     * @param cid cid
     * @param bid bid
     * @param pid pid
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setDeviceModel(String cid, String bid, String pid) {
        SettingsManager.getInstance().setDeviceCid(cid);
        SettingsManager.getInstance().setDeviceBid(bid);
        SettingsManager.getInstance().setDevicePid(pid);
        return this;
    }

    /**
     * Whether to enable call translation
     *
     * @param enable
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setEnableCallTranslation(boolean enable) {
        SettingsManager.getInstance().setEnableCallTranslation(enable);
        return this;
    }

    public FeatureClaw setDeviceType(int type) {
        SettingsManager.getInstance().setDeviceType(type);
        return this;
    }

    /**
     * Display Feedback Entry
     *
     * @param isShow
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setShowFeedback(boolean isShow) {
        SettingsManager.getInstance().setShowFeedback(isShow);
        return this;
    }

    /**
     * @param isShow whether to display
     * @return The current FeatureClaw instance
     */
    public FeatureClaw isShowThemeSelect(boolean isShow) {
        SettingsManager.getInstance().setShowThemeSelect(isShow);
        return this;
    }

    /**
     * Whether to display call chat
     *
     * @param isShow
     * @return The current FeatureClaw instance
     */
    public FeatureClaw isShowCallChat(boolean isShow) {
        SettingsManager.getInstance().setShowCallChat(isShow);
        return this;
    }

    /**
     * Clear the stored auth info of a device.
     *
     * @param deviceId device ID
     */
    public void clearAuthInfo(String deviceId) {
        AuthManager.getInstance().cleanAuthInfo(deviceId);
    }

    /**
     * Static convenience. It does nothing when no device id has been set.
     */
    public static void stopAndClear() {
        String deviceId = FeatureClaw.getInstance().getDeviceId();
        if (deviceId == null || deviceId.isEmpty()) {
            return;
        }
        FeatureClaw.getInstance().clearAuthInfo(deviceId);
    }


    /**
     * China Mobile dialogue
     *
     * @param isShow Whether to display
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setShowChinaMobileAi(final boolean isShow) {
        SettingsManager.getInstance().setShowChinaMobileAi(isShow);
        return this;
    }


    /**
     * Whether to enable iFlytek translation
     *
     * @param isOpen
     */
    public FeatureClaw setUseIflyApi(final boolean isOpen) {
        SettingsManager.getInstance().setUseIflyApi(isOpen);
        return this;
    }


    /**
     * Display Discovery Page
     *
     * @param isShow whether to display
     * @return The current FeatureClaw instance
     */
    public FeatureClaw setShowDiscovery(final boolean isShow) {
        SettingsManager.getInstance().setShowDiscover(isShow);
        return this;
    }

    /**
     * Display AboutUs Page
     *
     * @param isShow Whether to display
     */
    public FeatureClaw setShowAbout(final boolean isShow) {
        SettingsManager.getInstance().setShowAbout(isShow);
        return this;
    }

    /**
     * Get the address of the translation record page
     *
     * @param userId Host-side user ID, used when no logged-in user info is available
     * @return Signed page URL
     */
    public String getDeepSeekUrl(final String userId) {
        // Returns "" until init has set the app context.
        final Context context = ContextUtil.getAppContext();
        if (context == null) {
            LogUtil.error(TAG, "getDeepSeekUrl context is null");
            return "";
        }
        final String parsedUserId = getParsedUserId(userId);
        final String lang = CommonApi.getLang();
        // The timestamp is in whole seconds. Example: 1700000000123 ms gives "1700000000".
        final String ts = String.valueOf(System.currentTimeMillis() / 1000);
        final String keyParam = "YOUR_SIGN_SECRET" + ts;
        final String encodedData = SecretUtil.genHmacSha1(keyParam, "YOUR_SIGN_SECRET");
        // The user id is percent-encoded, so a '+', '&', space or '#' in it stays in the value.
        String url = String.format(SettingsManager.getInstance().getDeepSeekLink(), Uri.encode(parsedUserId), ts, encodedData, lang);
        // The theme is appended after formatting, so it stays outside the template's placeholders.
        url += "&" + (ThemeUtil.isDarkMode(context) ? "theme=dark" : "theme=light");
        return url;
    }

    public FeatureClaw setLocation(double latitude, double longitude) {
        SettingsManager.getInstance().setSimpleLocation(new SimpleLocation(latitude, longitude));
        return this;
    }

    /**
     * For a logged-in user the first non-empty value among name, email, openId and uuid wins. If
     * all are empty the result is "" and the passed userId is ignored. The host's userId is used
     * only when nobody is logged in.
     */
    private static String getParsedUserId(final String userId) {
        String parsedUserId = userId;

        final UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        final boolean isLogin = LoginManager.getInstance().isLogin() && userInfo != null;
        if (isLogin) {
            final String name = userInfo.getUserName();
            final String email = userInfo.getEmail();
            final String openId = userInfo.getOpenId();
            final String UUID = userInfo.getUuid();
            boolean isNullOrEmpty = StringUtil.isNullOrEmpty(name);
            if (!isNullOrEmpty) {
                parsedUserId = name;
            } else {
                isNullOrEmpty = StringUtil.isNullOrEmpty(email);
                if (!isNullOrEmpty) {
                    parsedUserId = email;
                } else {
                    isNullOrEmpty = StringUtil.isNullOrEmpty(openId);
                    if (!isNullOrEmpty) {
                        parsedUserId = openId;
                    } else {
                        isNullOrEmpty = StringUtil.isNullOrEmpty(UUID);
                        if (!isNullOrEmpty) {
                            parsedUserId = UUID;
                        } else {
                            parsedUserId = "";
                        }
                    }
                }
            }
        }

        return parsedUserId;
    }


    private String clawMac;

    @Deprecated
    public FeatureClaw setClawMac(String mac) {
        clawMac = mac;
        return this;
    }

    /**
     * Returns the explicit MAC if one was set, otherwise the stored license, otherwise "". It
     * never returns null.
     */
    @Deprecated
    public String getClawMac() {
        if (!StringUtil.isNullOrEmpty(clawMac)) {
            return clawMac;
        }
        String license = AuthManager.getInstance().getLicense();
        if (!StringUtil.isNullOrEmpty(license)) {
            return license;
        }
        return "";
    }


    @Deprecated
    public FeatureClaw setEnableClawPlayer(boolean enable) {
        SettingsManager.getInstance().setEnableClawPlayer(enable);
        return this;
    }

    @Deprecated
    public boolean isClawPlayerEnabled() {
        return SettingsManager.getInstance().isEnableClawPlayer();
    }

    /**
     * Runs onSuccess immediately and never calls onError.
     */
    @Deprecated
    public void initClawPlayer(Runnable onSuccess, Function1<String, Unit> onError) {
        if (onSuccess != null) {
            onSuccess.run();
        }
    }

    @Deprecated
    public void initClawPlayer(Runnable onSuccess) {
        if (onSuccess != null) {
            onSuccess.run();
        }
    }

    @Deprecated
    public void initClawPlayer() {
    }

    /**
     * Deprecated. Always returns true for compatibility with older hosts.
     */
    @Deprecated
    public boolean isClawSdkReady() {
        return true;
    }


    /**
     * Apply the theme mode saved by the user
     */
    public void applyThemeMode() {
        // 0 and any unknown value follow the system, 1 forces light and 2 forces dark.
        int themeMode = SettingsManager.getInstance().getThemeMode();
        if (themeMode == Constant.THEME_MODE_FOLLOW_SYSTEM) {
            ThemeUtil.changeNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (themeMode == Constant.THEME_MODE_LIGHT) {
            ThemeUtil.changeNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (themeMode == Constant.THEME_MODE_DARK) {
            ThemeUtil.changeNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            ThemeUtil.changeNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    // Public interfaces

    /**
     * Claw Assistant entry Intent provider.
     */
    public interface ClawEntryIntentProvider {
        /**
         * Create a custom entry intent for Claw Assistant.
         */
        Intent createIntent(Context context);
    }

    /**
     * Claw Timer reminder entry Intent provider.
     */
    public interface ClawReminderEntryIntentProvider { Intent createIntent(Context context, Intent target); }

    /**
     * Returning null falls through to the next option. An Intent targeting LoginActivity is used
     * only while built-in login is allowed.
     */
    public interface ClawLoginIntentProvider {
        Intent createIntent(Context context, Intent targetIntent);
    }

    /**
     * Claw onboarding host configuration provider.
     */
    public interface ClawOnboardingConfigProvider {
        /**
         * Load host-specific onboarding configuration data.
         */
        void loadConfig(ClawOnboardingConfigCallback callback);
    }

    /**
     * Callback for onboarding host configuration.
     */
    public interface ClawOnboardingConfigCallback {
        void onSuccess(List<ClawConfigCategory> categories);

        void onFailure(Throwable error);
    }
}
