/*
 * Holds the app's settings in one process-wide instance. Some fields are read from SpUtil
 * preferences by loadSp and written back by their setters; the rest are set at runtime and kept
 * only in memory. loadSp must run before the persisted getters return stored values, and it ends
 * by reloading the claw persona fields. Persona keys pass through businessKey, which in one
 * business mode scopes each key to the logged-in user's uid, so the cached persona values belong
 * to whichever user was current at the last reload. setServerType derives the server region and
 * oversea flag from AuthManager's license type, and refreshAiPlatform combines that with the AI
 * platforms the license supports.
 */
package com.selviro.claw.manager;

import android.content.Context;
import android.text.TextUtils;

import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.constant.ClawPersonaPreset;
import com.selviro.claw.constant.ClawPersonaVoice;
import com.selviro.claw.constant.Constant;
import com.selviro.claw.constant.SpConstant;
import com.selviro.claw.data.AuthCodeLimit;
import com.selviro.claw.data.SimpleLocation;
import com.selviro.claw.data.response.UserInfo;
import com.selviro.claw.utils.ContextUtil;
import com.selviro.claw.utils.MultiLanguageUtil;
import com.selviro.claw.utils.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class SettingsManager {
    public static final String TAG = "SettingsManager";
    // 说话语速
    private int ttsSpeed;
    // 播报设置
    private int broadcastPreference;
    // 自动播报
    private boolean autoBroadcast;
    // 是否为唤醒模式
    private boolean isVoiceWakeUp;
    // 唤醒词 可远程配置
    private String wakeUpKeyWord = Constant.IVW_KEY_WORD;
    // 本地唤醒词 对应app当前language 可远程配置
    private String wakeUpKeyWordLocal = Constant.IVW_KEY_WORD_LOCAL;
    // 是否显示主页的返回按钮，可远程配置
    private boolean isShowHomeBack = true;
    // 通话模式是否可以自动切换
    private boolean isConvTranAutoChange = true;
    // 是否使用耳机麦克风唤醒
    private boolean isWakeupByEarphoneMic = true;

    // 隐私协议 key为语言 value为url 可动态配置
    private final Map<String, String> policyUrlMap = new HashMap<>();
    // 用户协议 key为语言 value为url  可动态配置
    private final Map<String, String> agreementUrlMap = new HashMap<>();
    // 激活协议 key为语言 value为url 可动态配置
    private final Map<String, String> activeAgreementUrlMap = new HashMap<>();

    // 是否开启账号模块
    private boolean isEnableUserModule = false;
    // 是否显示隐私协议和用户协议 比如不需要显示使用第三方账号登录时
    private boolean isShowPolicyAndAgreement = false;
    // 是否强制所有授权码用户登录
    private boolean isForceLogin = true;

    // 是否强制使用耳机
    private boolean isForceUseEarphone = true;
    // 音频输出设置
    private boolean isEnableAudioOutputSettings = false;

    // 简单位置信息 可动态获取
    private SimpleLocation simpleLocation = new SimpleLocation();

    // 语言设置
    private Locale locale;

    // 是否显示联系我们
    private boolean isShowContactUs = true;

    // 微信AppId 可远程配置
    private String weChatAppId;

    // 微信AppSecret 不要request到手机本地！
    private String weChatAppSecret;

    // 设备cid 不做持久化
    private String deviceCid;

    // 设备asr bid 不做持久化
    private String deviceBid;

    // 设备asr的pid 不做持久化
    private String devicePid;

    // 设备名称 不做持久化
    private String deviceName;

    // push device token 不做持久化
    private String pushDeviceToken;

    // 是否自动更新设备信息
    private boolean isAutoUpdateDeviceInfo = false;

    // 是否显示AI
    private boolean isShowDeepSeek = false;

    // 是否支持使用mac转换出的license激活
    private boolean isEnableMacToLicense = false;

    // 是否显示版本控制
    private boolean isShowVersion = false;

    // 是否显示记录总结
    private boolean isShowRecordSummary = false;

    // AI链接
    private String deepSeekLink = "https://ai.claw.example/h6/#/?channel=original&userId=%s&time=%s&sign=%s&lang=%s";
    // 自由对话
    private boolean isShowFreeTalk = true;

    /**
     * True when the effective server region is outside mainland China. setServerType derives it
     * from the license type and, for a global license, from the requested server type or the
     * system locale.
     */
    private boolean isOversea;

    /**
     * Gate for setServerType: while this is false, that method returns at once, so serverType and
     * isOversea stay as they are and nothing is persisted. loadSp's setServerType call is then a
     * no-op, so this must be enabled first for the stored type to load.
     */
    private boolean isEnableOversea;

    // 服务器类型
    private int serverType;

    // 语音助手
    private boolean isEnableVoiceAssistant = true;
    // 语音助手界面入口
    private boolean isVoiceAssistantShow = true;

    /**
     * Never null: it starts empty and setAuthCodeLimitList ignores null. The getter returns the
     * live list object, so a caller that changes it changes the held settings.
     */
    private List<AuthCodeLimit> authCodeLimitList = new ArrayList<>();

    private boolean isShowLanguageSelect = false;

    private boolean isShowReScan = false;

    private boolean isEnableCallTranslation = false;

    // 设备类型
    private int deviceType = 0;

    // 是否展示意见反馈
    private boolean isShowFeedback = true;

    // 主题模式
    private int themeMode = Constant.THEME_MODE_FOLLOW_SYSTEM;

    private boolean isShowThemeSelect = false;

    // 是否显示通话通道切换
    private boolean isShowCallChat = true;

    private boolean isShowChinaMobileAi = false;

    // 是否使用微软翻译
    private boolean useMicrosoftTranslation = false;

    /**
     * Kept only in memory and reset to true on each process start; refreshAiPlatform does not
     * touch it.
     */
    private boolean useIflyApi = true;

    // 是否显示发现模块（不包括翻译，录音和文件）
    private boolean isShowDiscover = false;

    // 是否显示关于模块
    private boolean isShowAbout = false;

    private boolean isEnableClawPlayer = true;

    /**
     * Mirrors the INFINITE_SCROLL preference. loadSp runs the migration before reading it, so the
     * value read reflects any forced default.
     */
    private boolean infiniteScrollEnabled = true;

    // 微软合成服务器节点
    private int msServerNode = Constant.SERVER_NODE_MS_AUTO;

    // claw 引导完成状态
    private boolean isClawOnboardingCompleted = false;
    // 空安卡龙物种名
    private String clawName;
    // 主人希望龙虾怎么称呼自己
    private String clawUserCallName = Constant.CLAW_DEFAULT_USER_CALL_NAME;
    // 空安卡龙颜色
    private String clawColor = Constant.CLAW_DEFAULT_COLOR;
    // 空安卡龙性格
    private String clawPersonality = ClawPersonaPreset.HARDCORE.key;
    // 空安卡龙说话风格
    private String clawSpeechStyle = ClawPersonaPreset.CONCISE.key;
    // 用户选中的 TTS 音色（ClawPersonaVoice.orDefault 兜底）
    private String clawPersonaVoice = ClawPersonaVoice.DEFAULT;
    // 空安卡龙徽记
    private String clawBadge = Constant.CLAW_DEFAULT_BADGE;

    /**
     * Initialization-on-demand holder: the JVM creates the instance once, on the first getInstance
     * call, with class-loading guarantees and no locking on later calls.
     */
    private static final class SingleTon {
        public static final SettingsManager instance = new SettingsManager();
    }

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        return SingleTon.instance;
    }

    /**
     * Fills the cached fields from preferences; call it before relying on persisted getters.
     * setServerType runs inside, so AuthManager should already know its license for the stored
     * server type to map correctly.
     */
    public void loadSp() {
        // language
        locale = MultiLanguageUtil.getLanguageSetting();
        // tts
        ttsSpeed = SpUtil.getInstance().getInt(SpConstant.TTS_VOICE_SPEED, Constant.TTS_VOICE_SPEED_DEFAULT);
        broadcastPreference = SpUtil.getInstance().getInt(SpConstant.BROADCAST_PREFERENCE, Constant.BROADCAST_PREFERENCE_FOLLOW);
        // A literal key is used here, and setAutoBroadcast writes the same literal, so both must
        // change together. In the next statement the inner assignment caches VOICE_ASSISTANT_SHOW
        // (default false), and VOICE_WAKE_UP is read only when that is true, so wake-up loads as
        // on only while the assistant entry is shown.
        autoBroadcast = SpUtil.getInstance().getBoolean("auto_broadcast", true);
        // voice wake up
        isVoiceWakeUp = (isVoiceAssistantShow = SpUtil.getInstance().getBoolean(SpConstant.VOICE_ASSISTANT_SHOW, false))
                && SpUtil.getInstance().getBoolean(SpConstant.VOICE_WAKE_UP, false);
        // server type
        setServerType(SpUtil.getInstance().getInt("server_type", Constant.SERVER_TYPE_AUTO));
        // theme mode
        themeMode = SpUtil.getInstance().getInt(SpConstant.THEME_MODE, Constant.THEME_MODE_FOLLOW_SYSTEM);
        // microsoft server node
        msServerNode = SpUtil.getInstance().getInt(SpConstant.SERVER_NODE_MICROSOFT, Constant.SERVER_NODE_MS_AUTO);
        // Must run before the read below: the first time it runs on a device it overwrites
        // INFINITE_SCROLL with true regardless of the stored value.
        migrateInfiniteScrollDefault();
        infiniteScrollEnabled = SpUtil.getInstance().getBoolean(SpConstant.INFINITE_SCROLL, true);
        // Persona fields load last; each key is built from whichever user LoginManager holds at
        // this moment.
        reloadClawBusinessSettings();
    }

    /**
     * Re-reads every persona field through businessKey. In the per-user mode, call this again
     * after the logged-in user changes; otherwise the cached fields keep the previous user's
     * values. Personality and speech style pass through canonicalValue and the voice through
     * orDefault, so stored values are normalised before use.
     */
    public void reloadClawBusinessSettings() {
        isClawOnboardingCompleted = SpUtil.getInstance().getBoolean(businessKey(SpConstant.CLAW_ONBOARDING_COMPLETED), false);
        // Defaults to null rather than a name; getClawName substitutes the default name when it
        // finds no visible text.
        clawName = SpUtil.getInstance().getString(businessKey(SpConstant.CLAW_NAME), null);
        clawUserCallName = SpUtil.getInstance().getString(businessKey(SpConstant.CLAW_USER_CALL_NAME), Constant.CLAW_DEFAULT_USER_CALL_NAME);
        clawColor = SpUtil.getInstance().getString(businessKey(SpConstant.CLAW_COLOR), Constant.CLAW_DEFAULT_COLOR);
        clawPersonality = ClawPersonaPreset.canonicalValue(ClawPersonaPreset.Group.PERSONALITY,
                SpUtil.getInstance().getString(businessKey(SpConstant.CLAW_PERSONALITY), ClawPersonaPreset.HARDCORE.key));
        clawSpeechStyle = ClawPersonaPreset.canonicalValue(ClawPersonaPreset.Group.SPEECH,
                SpUtil.getInstance().getString(businessKey(SpConstant.CLAW_SPEECH_STYLE), ClawPersonaPreset.CONCISE.key));
        clawBadge = SpUtil.getInstance().getString(businessKey(SpConstant.CLAW_BADGE), Constant.CLAW_DEFAULT_BADGE);
        clawPersonaVoice = ClawPersonaVoice.orDefault(SpUtil.getInstance()
                .getString(businessKey(SpConstant.CLAW_PERSONA_VOICE), ClawPersonaVoice.DEFAULT));
    }

    /**
     * Returns the base key unchanged unless ClawBusinessManager's business check is true. It then
     * prepends a fixed prefix, the uid length and the uid. For example, uid "42" and base "k" give
     * prefix + "2:42:k". The length makes the key unambiguous even if a uid contains a colon. With
     * no user or a null uid, the uid is empty and the key becomes prefix + "0::" + base, one slot
     * shared by every logged-out session.
     */
    private String businessKey(String base) {
        if (!ClawBusinessManager.isAlibaba()) {
            return base;
        }
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        String uid = userInfo != null && userInfo.getUid() != null ? userInfo.getUid() : "";
        return "alibaba_" + uid.length() + ":" + uid + ":" + base;
    }

    /**
     * One-time step guarded by its own done flag: after it has run once, later launches keep
     * whatever the user chose for infinite scroll.
     */
    private void migrateInfiniteScrollDefault() {
        if (SpUtil.getInstance().getBoolean(SpConstant.INFINITE_SCROLL_DEFAULT_MIGRATED, false)) {
            return;
        }

        SpUtil.getInstance().putBoolean(SpConstant.INFINITE_SCROLL, true);
        SpUtil.getInstance().putBoolean(SpConstant.INFINITE_SCROLL_DEFAULT_MIGRATED, true);
    }

    public int getTtsSpeed() {
        return ttsSpeed;
    }

    /**
     * No range check: the value is cached and persisted exactly as given.
     */
    public void setTtsSpeed(int ttsSpeed) {
        this.ttsSpeed = ttsSpeed;
        SpUtil.getInstance().putInt(SpConstant.TTS_VOICE_SPEED, ttsSpeed);
    }

    public int getBroadcastPreference() {
        return broadcastPreference;
    }

    public void setBroadcastPreference(int broadcastPreference) {
        this.broadcastPreference = broadcastPreference;
        SpUtil.getInstance().putInt(SpConstant.BROADCAST_PREFERENCE, broadcastPreference);
    }

    public boolean isAutoBroadcast() {
        return autoBroadcast;
    }

    public void setAutoBroadcast(boolean autoBroadcast) {
        this.autoBroadcast = autoBroadcast;
        SpUtil.getInstance().putBoolean("auto_broadcast", autoBroadcast);
    }

    public boolean isVoiceWakeUp() {
        return isVoiceWakeUp;
    }

    /**
     * Wake-up can be on only while the assistant entry is shown. With isVoiceAssistantShow false,
     * a request for true stores false both in memory and in preferences.
     */
    public void setVoiceWakeUp(boolean voiceWakeUp) {
        isVoiceWakeUp = isVoiceAssistantShow && voiceWakeUp;
        SpUtil.getInstance().putBoolean(SpConstant.VOICE_WAKE_UP, isVoiceWakeUp);
    }

    public String getWakeUpKeyWord() {
        return wakeUpKeyWord;
    }

    /**
     * Null or empty input is ignored, so the built-in keyword stays. The value is not persisted,
     * so it reverts to the constant on the next process start.
     */
    public void setWakeUpKeyWord(String wakeUpKeyWord) {
        if (TextUtils.isEmpty(wakeUpKeyWord)) {
            return;
        }
        this.wakeUpKeyWord = wakeUpKeyWord;
    }

    public void setWakeUpKeyWordLocal(String wakeUpKeyWordLocal) {
        if (TextUtils.isEmpty(wakeUpKeyWordLocal)) {
            return;
        }
        this.wakeUpKeyWordLocal = wakeUpKeyWordLocal;
    }

    public String getWakeUpKeyWordLocal() {
        return wakeUpKeyWordLocal;
    }

    public boolean isShowHomeBack() {
        return isShowHomeBack;
    }

    public void setShowHomeBack(boolean showHomeBack) {
        isShowHomeBack = showHomeBack;
    }

    public boolean isConvTranAutoChange() {
        return isConvTranAutoChange;
    }

    public void setConvTranAutoChange(boolean convTranAutoChange) {
        isConvTranAutoChange = convTranAutoChange;
    }

    public boolean isWakeupByEarphoneMic() {
        return isWakeupByEarphoneMic;
    }

    public void setWakeupByEarphoneMic(boolean wakeupByEarphoneMic) {
        isWakeupByEarphoneMic = wakeupByEarphoneMic;
    }

    /**
     * An unknown language returns an empty string, never null, so callers must treat "" as no URL.
     * Lookup is an exact key match with no locale fallback.
     */
    public String getPolicyUrl(String language) {
        String url = policyUrlMap.get(language);
        return url == null ? "" : url;
    }

    public String getAgreementUrl(String language) {
        String url = agreementUrlMap.get(language);
        return url == null ? "" : url;
    }

    /**
     * A later call for the same language replaces the earlier URL; a null url reads back as "".
     */
    public void addPolicyUrl(String language, String url) {
        policyUrlMap.put(language, url);
    }

    public void addAgreementUrl(String language, String url) {
        agreementUrlMap.put(language, url);
    }

    public String getActiveAgreementUrl(String language) {
        String url = activeAgreementUrlMap.get(language);
        return url == null ? "" : url;
    }

    public void addActiveAgreementUrl(String language, String url) {
        activeAgreementUrlMap.put(language, url);
    }

    public boolean isEnableUserModule() {
        return isEnableUserModule;
    }

    public void setEnableUserModule(boolean enableUserModule) {
        isEnableUserModule = enableUserModule;
    }

    public boolean isForceLogin() {
        return isForceLogin;
    }

    public void setForceLogin(boolean forceLogin) {
        isForceLogin = forceLogin;
    }

    public boolean isShowPolicyAndAgreement() {
        return isShowPolicyAndAgreement;
    }

    public void setShowPolicyAndAgreement(boolean showPolicyAndAgreement) {
        isShowPolicyAndAgreement = showPolicyAndAgreement;
    }

    public boolean isForceUseEarphone() {
        return isForceUseEarphone;
    }

    public void setForceUseEarphone(boolean forceUseEarphone) {
        isForceUseEarphone = forceUseEarphone;
    }

    public boolean isEnableAudioOutputSettings() {
        return isEnableAudioOutputSettings;
    }

    public void setEnableAudioOutputSettings(boolean enableAudioOutputSettings) {
        isEnableAudioOutputSettings = enableAudioOutputSettings;
    }

    public SimpleLocation getSimpleLocation() {
        return simpleLocation;
    }

    public void setSimpleLocation(SimpleLocation simpleLocation) {
        this.simpleLocation = simpleLocation;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Persisted through MultiLanguageUtil rather than SpUtil; loadSp reads it back with
     * getLanguageSetting.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
        MultiLanguageUtil.saveLanguageSetting(locale);
    }

    public boolean isShowContactUs() {
        return isShowContactUs;
    }

    public void setShowContactUs(boolean showContactUs) {
        isShowContactUs = showContactUs;
    }

    public String getWeChatAppId() {
        return weChatAppId;
    }

    public void setWeChatAppId(String weChatAppId) {
        this.weChatAppId = weChatAppId;
    }

    public String getWeChatAppSecret() {
        return weChatAppSecret;
    }

    public void setWeChatAppSecret(String weChatAppSecret) {
        this.weChatAppSecret = weChatAppSecret;
    }

    /**
     * Like the other device fields below, kept only in memory, so it is null after each process
     * start until set again.
     */
    public String getDeviceCid() {
        return deviceCid;
    }

    public void setDeviceCid(String deviceCid) {
        this.deviceCid = deviceCid;
    }

    public String getDeviceBid() {
        return deviceBid;
    }

    public void setDeviceBid(String deviceBid) {
        this.deviceBid = deviceBid;
    }

    public String getDevicePid() {
        return devicePid;
    }

    public void setDevicePid(String devicePid) {
        this.devicePid = devicePid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPushDeviceToken() {
        return pushDeviceToken;
    }

    public void setPushDeviceToken(String pushDeviceToken) {
        this.pushDeviceToken = pushDeviceToken;
    }

    public boolean isAutoUpdateDeviceInfo() {
        return isAutoUpdateDeviceInfo;
    }

    public void setAutoUpdateDeviceInfo(boolean autoUpdateDeviceInfo) {
        isAutoUpdateDeviceInfo = autoUpdateDeviceInfo;
    }

    public boolean isShowDeepSeek() {
        return isShowDeepSeek;
    }

    public void setShowDeepSeek(boolean showDeepSeek) {
        isShowDeepSeek = showDeepSeek;
    }

    public boolean isEnableMacToLicense() {
        return isEnableMacToLicense;
    }

    public void setEnableMacToLicense(boolean enableMacToLicense) {
        isEnableMacToLicense = enableMacToLicense;
    }

    public void setShowVersion(boolean showVersion) {
        isShowVersion = showVersion;
    }

    public boolean isShowVersion() {
        return isShowVersion;
    }

    public void setShowRecordSummary(boolean isShowRecordSummary) {
        this.isShowRecordSummary = isShowRecordSummary;
    }

    public boolean isShowRecordSummary() {
        return isShowRecordSummary;
    }

    public String getDeepSeekLink() {
        return deepSeekLink;
    }

    public void setDeepSeekLink(String deepSeekLink) {
        this.deepSeekLink = deepSeekLink;
    }

    /**
     * A direct override; the next authorized setServerType call may overwrite it.
     */
    public void setOversea(boolean oversea) {
        isOversea = oversea;
    }

    public boolean isOversea() {
        return isOversea;
    }

    public boolean isShowFreeTalk() {
        return isShowFreeTalk;
    }

    public void setShowFreeTalk(boolean showFreeTalk) {
        isShowFreeTalk = showFreeTalk;
    }

    public boolean isEnableOversea() {
        return isEnableOversea;
    }

    /**
     * force set enable or disable
     *
     * @param enableOversea for enable
     */
    public void setEnableOversea(boolean enableOversea) {
        // Only flips the gate. setServerType is not rerun, so serverType and isOversea keep their
        // values until it is next called.
        isEnableOversea = enableOversea;
    }

    public int getServerType() {
        return serverType;
    }

    /**
     * Synchronized so concurrent calls cannot interleave the region and flag writes. Without
     * authorization, the requested type is stored and persisted as is and isOversea is left alone.
     * With authorization, the license decides: a China license forces SERVER_TYPE_CHINA, an
     * oversea license forces SERVER_TYPE_EU, and a global license keeps the requested type and
     * sets isOversea from it.
     */
    public synchronized void setServerType(int serverType) {
        if (!isEnableOversea) {
            return;
        }
        // An unrecognised license type leaves both fields unchanged and re-persists the current
        // type. A global license with an unrecognised server type stores that type but leaves
        // isOversea unchanged.
        if (AuthManager.getInstance().isAuth()) {
            int licenseType = AuthManager.getInstance().getLicenseType();
            if (licenseType == Constant.LICENSE_TYPE_CHINA) {
                // license为国内版
                this.isOversea = false;
                this.serverType = Constant.SERVER_TYPE_CHINA;
            } else if (licenseType == Constant.LICENSE_TYPE_OVERSEA) {
                // license为海外版
                this.isOversea = true;
                this.serverType = Constant.SERVER_TYPE_EU;
            } else if (licenseType == Constant.LICENSE_TYPE_ALL) {
                // license为全球版
                this.serverType = serverType;
                // 自动
                if (serverType == Constant.SERVER_TYPE_AUTO) {
                    // In auto mode, only a system locale with Simplified Chinese language and
                    // country (zh with CN) counts as domestic. For example, zh-TW or en-CN both
                    // give isOversea true.
                    Locale locale = MultiLanguageUtil.getSysPreferredLocale();
                    if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale.getLanguage())
                            && Locale.SIMPLIFIED_CHINESE.getCountry().equals(locale.getCountry())) {
                        this.isOversea = false;
                    } else {
                        this.isOversea = true;
                    }
                } else if (serverType == Constant.SERVER_TYPE_CHINA) {
                    // 国内版
                    this.isOversea = false;
                } else if (serverType == Constant.SERVER_TYPE_SG) {
                    // 海外-新加坡版
                    this.isOversea = true;
                } else if (serverType == Constant.SERVER_TYPE_EU) {
                    // 海外-欧洲版
                    this.isOversea = true;
                }
            }
        } else {
            // 未授权 直接保存服务器类型
            this.serverType = serverType;
            // Persisted at once so loadSp restores it next launch. The return skips the
            // translation step below, which needs an authorized license.
            SpUtil.getInstance().putInt("server_type", this.serverType);
            return;
        }
        // 已授权
        boolean isAuthSupportMsApi = AuthManager.getInstance().isAiPlatformSupportMs();
        // This only switches the translation flag on and never off, so a domestic region leaves an
        // earlier true value in place.
        if (isOversea && isAuthSupportMsApi) {
            this.useMicrosoftTranslation = true;
        }
        // The effective type is stored, not the requested one. For example, requesting SG under an
        // oversea license persists SERVER_TYPE_EU.
        SpUtil.getInstance().putInt("server_type", this.serverType);
    }

    /**
     * Three cases from the two platform flags. Both supported: translation on, then the stored
     * server type is re-applied. Only the first: translation off and re-applied. Only the second:
     * translation on without touching the server type. With neither, nothing changes. Re-applying
     * passes the current serverType back through setServerType, so a license change can force a
     * different region.
     */
    public void refreshAiPlatform() {
        // reset server type and translation mode
        boolean isAuthSupportIflyApi = AuthManager.getInstance().isAiPlatformSupportIfly();
        boolean isAuthSupportLbtApi = AuthManager.getInstance().isAiPlatformSupportMs();

        if (isAuthSupportIflyApi && isAuthSupportLbtApi) {
            useMicrosoftTranslation = true;
            setServerType(getServerType());
        } else if (isAuthSupportIflyApi) {
            useMicrosoftTranslation = false;
            setServerType(getServerType());
        } else if (isAuthSupportLbtApi) {
            useMicrosoftTranslation = true;
        }
    }

    public boolean isEnableVoiceAssistant() {
        return isEnableVoiceAssistant;
    }

    /**
     * Sets the wake-up flag to the same value directly, without the isVoiceAssistantShow check
     * that setVoiceWakeUp applies and without persisting it. The next loadSp restores the stored
     * wake-up value.
     */
    public void setEnableVoiceAssistant(boolean enableVoiceAssistant) {
        this.isEnableVoiceAssistant = enableVoiceAssistant;
        this.isVoiceWakeUp = enableVoiceAssistant;
    }

    public boolean isVoiceAssistantShow() {
        return isVoiceAssistantShow;
    }

    /**
     * Hiding the entry clears wake-up in memory and in preferences. Showing it again restores the
     * stored wake-up value, defaulting to MultiLanguageUtil.isChinese() only when nothing was ever
     * stored. Because hiding writes false, a hide-then-show sequence leaves wake-up off.
     */
    public void setVoiceAssistantShow(boolean voiceAssistantShow) {
        this.isVoiceAssistantShow = voiceAssistantShow;
        SpUtil.getInstance().putBoolean(SpConstant.VOICE_ASSISTANT_SHOW, voiceAssistantShow);
        if (!voiceAssistantShow) {
            this.isVoiceWakeUp = false;
            SpUtil.getInstance().putBoolean(SpConstant.VOICE_WAKE_UP, false);
        } else {
            this.isVoiceWakeUp = SpUtil.getInstance().getBoolean(SpConstant.VOICE_WAKE_UP, MultiLanguageUtil.isChinese());
        }
    }

    public List<AuthCodeLimit> getAuthCodeLimitList() {
        return authCodeLimitList;
    }

    public void setAuthCodeLimitList(List<AuthCodeLimit> authCodeLimitList) {
        if (null == authCodeLimitList) {
            return;
        }
        this.authCodeLimitList = authCodeLimitList;
    }

    public boolean isShowLanguageSelect() {
        return isShowLanguageSelect;
    }

    public void setShowLanguageSelect(boolean enableLanguageSelect) {
        this.isShowLanguageSelect = enableLanguageSelect;
    }

    /**
     * Backed by a field declared near the end of the class; kept only in memory.
     */
    public String getDeviceLicense() {
        return deviceLicense;
    }

    public void setDeviceLicense(String deviceLicense) {
        this.deviceLicense = deviceLicense;
    }

    public void setEnableShowReScan(boolean showReScan) {
        this.isShowReScan = showReScan;
    }

    public boolean isShowReScan() {
        return isShowReScan;
    }

    public boolean isEnableCallTranslation() {
        return isEnableCallTranslation;
    }

    public void setEnableCallTranslation(boolean enableCallTranslation) {
        this.isEnableCallTranslation = enableCallTranslation;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isShowFeedback() {
        return isShowFeedback;
    }

    public void setShowFeedback(boolean showFeedback) {
        this.isShowFeedback = showFeedback;
    }

    public int getThemeMode() {
        return themeMode;
    }

    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
        SpUtil.getInstance().putInt(SpConstant.THEME_MODE, themeMode);
    }

    public boolean isShowThemeSelect() {
        return isShowThemeSelect;
    }

    public void setShowThemeSelect(boolean showThemeSelect) {
        this.isShowThemeSelect = showThemeSelect;
    }

    public boolean isShowCallChat() {
        return isShowCallChat;
    }

    public void setShowCallChat(boolean showCallChat) {
        this.isShowCallChat = showCallChat;
    }

    public boolean isUseMsTranslation() {
        return useMicrosoftTranslation;
    }

    /**
     * Kept only in memory; setServerType and refreshAiPlatform also write this flag, so a later
     * call to either may override it.
     */
    public void setUseMicrosoftTranslation(boolean useMicrosoftTranslation) {
        this.useMicrosoftTranslation = useMicrosoftTranslation;
    }

    public boolean isShowChinaMobileAi() {
        return isShowChinaMobileAi;
    }

    public void setShowChinaMobileAi(boolean showChinaMobileAi) {
        this.isShowChinaMobileAi = showChinaMobileAi;
    }

    public boolean isUseIflyApi() {
        return useIflyApi;
    }

    public void setUseIflyApi(boolean useIflyApi) {
        this.useIflyApi = useIflyApi;
    }

    public boolean isShowDiscover() {
        return isShowDiscover;
    }

    public void setShowDiscover(boolean showDiscover) {
        isShowDiscover = showDiscover;
    }

    public boolean isShowAbout() {
        return isShowAbout;
    }

    public void setShowAbout(boolean showAbout) {
        isShowAbout = showAbout;
    }

    public int getMsServerNode() {
        return msServerNode;
    }

    public void setMsServerNode(int msServerNode) {
        this.msServerNode = msServerNode;
        SpUtil.getInstance().putInt(SpConstant.SERVER_NODE_MICROSOFT, msServerNode);
    }

    public boolean isInfiniteScrollEnabled() {
        return infiniteScrollEnabled;
    }

    public void setInfiniteScrollEnabled(boolean enabled) {
        infiniteScrollEnabled = enabled;
        SpUtil.getInstance().putBoolean(SpConstant.INFINITE_SCROLL, enabled);
    }

    public boolean isEnableClawPlayer() {
        return isEnableClawPlayer;
    }

    public void setEnableClawPlayer(boolean enableClawPlayer) {
        isEnableClawPlayer = enableClawPlayer;
    }

    public boolean isClawOnboardingCompleted() {
        return isClawOnboardingCompleted;
    }

    /**
     * Stored under businessKey, so in the per-user mode each uid has its own completion state.
     */
    public void setClawOnboardingCompleted(boolean clawOnboardingCompleted) {
        isClawOnboardingCompleted = clawOnboardingCompleted;
        SpUtil.getInstance().putBoolean(businessKey(SpConstant.CLAW_ONBOARDING_COMPLETED), clawOnboardingCompleted);
    }

    /**
     * Passes null so getDefaultClawName resolves the application context itself.
     */
    public String getClawName() {
        return getClawName((Context) null);
    }

    /**
     * A stored name counts only if hasNameText finds a visible character. Otherwise the default
     * provider is asked, so a whitespace-only stored name still yields the default.
     */
    public String getClawName(Context context) {
        if (hasNameText(clawName)) {
            return clawName;
        }
        return getDefaultClawName(context);
    }

    /**
     * Null clears the provider, so getDefaultClawName returns Constant.CLAW_DEFAULT_NAME. Blank
     * non-null text throws. Other text is trimmed once and captured in a lambda that ignores the
     * context; for example, "  Rex " always yields "Rex".
     */
    public void setDefaultClawName(String defaultName) {
        if (defaultName != null && !hasNameText(defaultName)) {
            throw new IllegalArgumentException("Default claw name must not be blank");
        }
        String trimmedName = defaultName == null ? null : defaultName.trim();
        defaultClawNameProvider = trimmedName == null ? null : context -> trimmedName;
    }

    /**
     * Replaces any provider set by setDefaultClawName; null is allowed. The provider may return
     * blank text or throw, and getDefaultClawName falls back in both cases.
     */
    public void setDefaultClawNameProvider(Function<Context, String> provider) {
        defaultClawNameProvider = provider;
    }

    public String getDefaultClawName() {
        return getDefaultClawName((Context) null);
    }

    /**
     * Context resolution order: the explicit context first; otherwise the app context wrapped by
     * MultiLanguageUtil.attachBaseContext, so the provider sees the app's chosen language. If
     * wrapping throws, the plain app context is used, and with no app context the provider
     * receives null.
     */
    public String getDefaultClawName(Context context) {
        // Reads the volatile field once, so a concurrent setter cannot swap the provider between
        // the null check and the call.
        Function<Context, String> provider = defaultClawNameProvider;
        if (provider == null) {
            return Constant.CLAW_DEFAULT_NAME;
        }
        Context resolvedContext = context;
        if (resolvedContext == null) {
            Context appContext = ContextUtil.getAppContext();
            resolvedContext = appContext;
            if (appContext != null) {
                try {
                    resolvedContext = MultiLanguageUtil.attachBaseContext(appContext);
                } catch (RuntimeException ignored) {
                    resolvedContext = appContext;
                }
            }
        }
        // A provider that throws or returns blank text falls back to the built-in name instead of
        // propagating. A usable result is trimmed.
        try {
            String defaultName = provider.apply(resolvedContext);
            if (hasNameText(defaultName)) {
                return defaultName.trim();
            }
        } catch (RuntimeException ignored) {
            // Fall back to the built-in default name.
        }
        return Constant.CLAW_DEFAULT_NAME;
    }
    /**
     * True even when the provider would return blank text or throw, since this only checks that a
     * provider is set.
     */
    public boolean hasDefaultClawName() {
        return defaultClawNameProvider != null;
    }
    private static boolean hasNameText(String value) {
        if (value == null) {
            return false;
        }
        return value.codePoints().anyMatch(codePoint -> !Character.isWhitespace(codePoint)
                && !Character.isSpaceChar(codePoint)
                && !Character.isISOControl(codePoint)
                && Character.getType(codePoint) != Character.FORMAT);
    }

    public String getClawUserCallName() {
        return clawUserCallName;
    }

    /**
     * Each name is applied independently. It must have visible text, must not be the word null in
     * any letter case after trimming, and must differ from the current value after trimming. The
     * method returns true if either name changed and was persisted. For example, (" Rex ", "null")
     * with current name "Rex" changes nothing and returns false. Onboarding completion is not
     * touched.
     */
    public boolean updateClawIdentity(String clawName, String clawUserCallName) {
        boolean changed = false;
        if (hasNameText(clawName)
                && !"null".equalsIgnoreCase(clawName.trim())
                && !clawName.trim().equals(this.clawName)) {
            this.clawName = clawName.trim();
            SpUtil.getInstance().putString(businessKey(SpConstant.CLAW_NAME), this.clawName);
            changed = true;
        }
        if (hasNameText(clawUserCallName)
                && !"null".equalsIgnoreCase(clawUserCallName.trim())
                && !clawUserCallName.trim().equals(this.clawUserCallName)) {
            this.clawUserCallName = clawUserCallName.trim();
            SpUtil.getInstance().putString(businessKey(SpConstant.CLAW_USER_CALL_NAME), this.clawUserCallName);
            changed = true;
        }
        return changed;
    }

    public String getClawColor() {
        return clawColor;
    }

    public String getClawPersonality() {
        return clawPersonality;
    }

    public String getClawSpeechStyle() {
        return clawSpeechStyle;
    }

    public String getClawBadge() {
        return clawBadge;
    }

    public String getClawPersonaVoice() {
        return clawPersonaVoice;
    }

    /**
     * Tells whether a voice was ever stored under the current business key, which
     * getClawPersonaVoice cannot show because it falls back to the default.
     */
    public boolean hasClawPersonaVoice() {
        return SpUtil.getInstance().contains(businessKey(SpConstant.CLAW_PERSONA_VOICE));
    }

    /**
     * Applies and persists the voice in its canonical form; unsupported voices are ignored.
     */
    public void setClawPersonaVoice(String voice) {
        if (!ClawPersonaVoice.supported(voice)) {
            return;
        }
        clawPersonaVoice = ClawPersonaVoice.canonical(voice);
        SpUtil.getInstance().putString(businessKey(SpConstant.CLAW_PERSONA_VOICE), clawPersonaVoice);
    }

    /**
     * Saves the onboarding selections, keeping the current persona voice.
     */
    public void saveClawOnboardingConfig(String clawName,
            String clawUserCallName,
            String clawColor,
            String clawPersonality,
            String clawSpeechStyle,
            String clawBadge) {
        // Passing the cached voice means the final save step rewrites it under the current
        // business key.
        saveClawOnboardingConfig(
                clawName,
                clawUserCallName,
                clawColor,
                clawPersonality,
                clawSpeechStyle,
                clawBadge,
                this.clawPersonaVoice
        );
    }

    /**
     * Saves the onboarding selections, falling back to defaults for empty values,
     * and marks onboarding complete.
     */
    public void saveClawOnboardingConfig(String clawName,
            String clawUserCallName,
            String clawColor,
            String clawPersonality,
            String clawSpeechStyle,
            String clawBadge,
            String clawPersonaVoice) {
        // The name is checked with hasNameText while the other fields use TextUtils.isEmpty. So a
        // whitespace-only name falls back to the default, but a whitespace-only colour is stored
        // as given. The name is kept untrimmed here.
        this.clawName = hasNameText(clawName) ? clawName : getDefaultClawName();
        this.clawUserCallName = TextUtils.isEmpty(clawUserCallName) ? Constant.CLAW_DEFAULT_USER_CALL_NAME : clawUserCallName;
        this.clawColor = TextUtils.isEmpty(clawColor) ? Constant.CLAW_DEFAULT_COLOR : clawColor;
        // Non-empty personality and speech values are normalised through canonicalValue before
        // caching and persisting, matching what reloadClawBusinessSettings reads back.
        this.clawPersonality = TextUtils.isEmpty(clawPersonality)
                ? ClawPersonaPreset.HARDCORE.key
                : ClawPersonaPreset.canonicalValue(ClawPersonaPreset.Group.PERSONALITY, clawPersonality);
        this.clawSpeechStyle = TextUtils.isEmpty(clawSpeechStyle)
                ? ClawPersonaPreset.CONCISE.key
                : ClawPersonaPreset.canonicalValue(ClawPersonaPreset.Group.SPEECH, clawSpeechStyle);
        this.clawBadge = TextUtils.isEmpty(clawBadge) ? Constant.CLAW_DEFAULT_BADGE : clawBadge;
        SpUtil.getInstance().putString(businessKey(SpConstant.CLAW_NAME), this.clawName);
        SpUtil.getInstance().putString(businessKey(SpConstant.CLAW_USER_CALL_NAME), this.clawUserCallName);
        SpUtil.getInstance().putString(businessKey(SpConstant.CLAW_COLOR), this.clawColor);
        SpUtil.getInstance().putString(businessKey(SpConstant.CLAW_PERSONALITY), this.clawPersonality);
        SpUtil.getInstance().putString(businessKey(SpConstant.CLAW_SPEECH_STYLE), this.clawSpeechStyle);
        SpUtil.getInstance().putString(businessKey(SpConstant.CLAW_BADGE), this.clawBadge);
        // An unsupported voice is skipped without error and the previous voice stays, while the
        // other fields are still saved.
        setClawPersonaVoice(clawPersonaVoice);
        // Completion is written last, after every field has been persisted under the same business
        // key.
        setClawOnboardingCompleted(true);
    }

    /**
     * Kept only in memory, so it is null after each process start until set.
     */
    private String deviceLicense;
    /**
     * Volatile so a provider set on one thread is seen by getDefaultClawName on another. It starts
     * null, which means the built-in default name.
     */
    private volatile Function<Context, String> defaultClawNameProvider;

}
