/*
 * Holds app-wide settings in one process-wide instance: feature switches, wake-up and broadcast
 * options, per-language policy links, and server and translation choices. Most values live only in
 * fields set by other code. A subset is written through SpUtil by its setter and read back in
 * loadSp, so loadSp runs once at startup, and isEnableOversea must already be set then for the
 * stored server type to be applied. setServerType combines the requested type with the license
 * type from AuthManager to derive serverType, isOversea and the translation flag, and
 * refreshAiPlatform picks that flag from the supported platforms and may rerun it. Voice wake-up
 * is kept subordinate to the assistant-visibility switch.
 */
package com.selviro.ai.manager;

import android.text.TextUtils;

import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.AuthCodeLimit;
import com.selviro.ai.data.SimpleLocation;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingsManager {

    public static final String TAG = "SettingsManager";

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private SettingsManager() {

    }

    /**
     * Lazy holder: the JVM initializes SingleTon on the first getInstance call, and class
     * initialization runs once, so every caller shares the same object.
     */
    private static final class SingleTon {
        public static final SettingsManager instance = new SettingsManager();
    }

    public static SettingsManager getInstance() {
        return SingleTon.instance;
    }


    // =================================================================================================================================

    // 语音播报速度
    private int ttsSpeed;
    // 播报声音偏好
    private int broadcastPreference;
    // 自动播报 true开启 false关闭
    private boolean autoBroadcast;
    // 开启语音唤醒
    private boolean isVoiceWakeUp;
    // 唤醒关键词
    private String wakeUpKeyWord = "小星小星";
    // 本地语音唤醒词
    private String wakeUpKeyWordLocal = "XiaoXing XiaoXing";
    // 首页显示返回键
    private boolean isShowHomeBack = true;
    /*
     * 首页显示视频翻译
     *  true:显示
     *  false：隐藏
     * */
    private boolean isShowVideoTranslation = false;

    // 对话翻译自动切换语言
    private boolean isConvTranAutoChange = true;
    // 耳机麦克风唤醒优先
    private boolean isWakeupByEarphoneMic = true;

    // 隐私政策链接
    private final Map<String, String> policyUrlMap = new HashMap<>();

    // 用户协议链接
    private final Map<String, String> agreementUrlMap = new HashMap<>();

    // 激活协议链接
    private final Map<String, String> activeAgreementUrlMap = new HashMap<>();

    // 启用用户模块
    private boolean isEnableUserModule = false;
    // 是否显示隐私政策和服务协议
    private boolean isShowPolicyAndAgreement = false;
    // 强制登录
    private boolean isForceLogin = true;
    // 强制使用耳机
    private boolean isForceUseEarphone = true;
    // 是否打开音频链路设置
    private boolean isEnableAudioOutputSettings = false;

    // 简化定位信息
    private SimpleLocation simpleLocation = new SimpleLocation();

    // 微信 app id
    private String weChatAppId;
    // 微信 app secret
    private String weChatAppSecret;

    // 自动更新设备信息
    private boolean isAutoUpdateDeviceInfo = false;

    // 显示DeepSeek
    private boolean isShowDeepSeek = false;

    // DeepSeek链接
    private String deepSeekLink = "https://ai.vendor.example/h6/#/?channel=original&userId=%s&time=%s&sign=%s&lang=%s";

    // 使用Mac地址授权
    private boolean isEnableMacToLicense = false;

    // 是否显示软件版本
    private boolean isShowVersion = false;

    // 是否显示纪要
    private boolean isShowRecordSummary = false;

    // 海外版（地区）
    private boolean isOversea;

    // 是否显示FreeTalk
    private boolean isShowFreeTalk = true;

    // 允许使用海外服务器
    private boolean isEnableOversea;

    // 服务器类型
    private int serverType;

    // 微软服务节点
    private int msServerNode = 0;

    // 是否播放语音唤醒提示音
    private boolean isPlayWakeUpWord = true;

    public boolean isShowVideoTranslation() {
        return isShowVideoTranslation;
    }

    public void setShowVideoTranslation(boolean showVideoTranslation) {
        isShowVideoTranslation = showVideoTranslation;
    }

    public void loadSp() {
        // Defaults when nothing has been stored yet are speed 50, preference 0 and auto broadcast
        // on.
        ttsSpeed = SpUtil.getInstance().getInt(SpConstant.TTS_VOICE_SPEED, 50);
        broadcastPreference = SpUtil.getInstance().getInt(SpConstant.BROADCAST_PREFERENCE, 0);
        autoBroadcast = SpUtil.getInstance().getBoolean(SpConstant.AUTO_BROADCAST, true);

        // 是否展示语音助手
        isVoiceAssistantShow = SpUtil.getInstance().getBoolean(SpConstant.VOICE_ASSISTANT_SHOW, MultiLanguageUtil.isChinese());

        // Must follow the visibility read above, because wake-up is stored on its own but forced
        // off while the assistant is hidden. For example, a stored wake-up of true with a stored
        // visibility of false gives false. Both default to whether MultiLanguageUtil reports
        // Chinese.
        isVoiceWakeUp = isVoiceAssistantShow && SpUtil.getInstance().getBoolean(SpConstant.VOICE_WAKE_UP, MultiLanguageUtil.isChinese());

        // Goes through setServerType instead of assigning directly, so the license rules apply. If
        // isEnableOversea is still false at this point, the stored value is ignored and serverType
        // keeps its previous value, which is 0 on the first load.
        setServerType(SpUtil.getInstance().getInt(SpConstant.SERVER_TYPE, Constant.SERVER_TYPE_AUTO));

        themeMode = SpUtil.getInstance().getInt(SpConstant.THEME_MODE, 0);

        msServerNode = SpUtil.getInstance().getInt(SpConstant.SERVER_NODE_MICROSOFT, 0);
    }

    public int getTtsSpeed() {
        return ttsSpeed;
    }

    public void setTtsSpeed(int ttsSpeed) {
        this.ttsSpeed = ttsSpeed;
        // Written through so that loadSp restores the value after a restart; no range check is
        // applied here.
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
        SpUtil.getInstance().putBoolean(SpConstant.AUTO_BROADCAST, autoBroadcast);
    }

    public boolean isVoiceWakeUp() {
        return isVoiceWakeUp;
    }

    public void setVoiceWakeUp(boolean voiceWakeUp) {
        // The gated value is the one stored. With the assistant hidden, setVoiceWakeUp(true)
        // leaves false in both the field and SpUtil.
        isVoiceWakeUp = isVoiceAssistantShow && voiceWakeUp;
        SpUtil.getInstance().putBoolean(SpConstant.VOICE_WAKE_UP, isVoiceWakeUp);
    }

    public String getWakeUpKeyWord() {
        return wakeUpKeyWord;
    }

    public void setWakeUpKeyWord(String wakeUpKeyWord) {
        // Null or empty input is ignored, so the previous word stays in place (initially the
        // built-in default). Unlike the persisted settings, this value is kept only in memory.
        if (TextUtils.isEmpty(wakeUpKeyWord)) {
            return;
        }
        this.wakeUpKeyWord = wakeUpKeyWord;
    }

    public void setWakeUpKeyWordLocal(String wakeUpKeyWordLocal) {
        // Same rule as the cloud wake-up word: null or empty keeps the current value.
        if (TextUtils.isEmpty(wakeUpKeyWordLocal)) {
            return;
        }
        this.wakeUpKeyWordLocal
                = wakeUpKeyWordLocal;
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

    public String getPolicyUrl(String lang) {
        // Exact-key lookup by the given language string. An unknown language yields an empty
        // string rather than null, so callers can test the result with isEmpty.
        String url = policyUrlMap.get(lang);
        return url == null ? "" : url;
    }

    public String getAgreementUrl(String lang) {
        String url = agreementUrlMap.get(lang);
        return url == null ? "" : url;
    }

    public void addPolicyUrl(String lang, String url) {
        // put replaces any earlier URL for the same language, and the value is stored without
        // checks; the two other link maps behave the same way.
        policyUrlMap.put(lang, url);
    }

    public void addAgreementUrl(String lang, String url) {
        agreementUrlMap.put(lang, url);
    }

    public String getActiveAgreementUrl(String lang) {
        String url = activeAgreementUrlMap.get(lang);
        return url == null ? "" : url;
    }

    public void addActiveAgreementUrl(String lang, String url) {
        activeAgreementUrlMap.put(lang, url);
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

    // 应用语言
    private Locale locale;

    /**
     * Null until setLocale is called, because loadSp does not restore this field.
     */
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;

        // Persisting is delegated to MultiLanguageUtil; the field itself is kept only in memory.
        MultiLanguageUtil.saveLanguageSetting(locale);
    }

    // 显示联系我们
    private boolean isShowContactUs = true;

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

    public void setShowRecordSummary(boolean showRecordSummary) {
        isShowRecordSummary = showRecordSummary;
    }

    public boolean isShowRecordSummary() {
        return isShowRecordSummary;
    }

    public String getDeepSeekLink() {
        return deepSeekLink;
    }

    public void setDeepSeekLink(String deepSeekLink) {
        // The default is a format template with four %s placeholders; a replacement is stored
        // exactly as given.
        this.deepSeekLink = deepSeekLink;
    }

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

    public void setEnableOversea(boolean enableOversea) {
        isEnableOversea = enableOversea;
    }

    public int getServerType() {
        return serverType;
    }

    /**
     * Derives serverType and isOversea from the requested type and the license, may raise the
     * translation flag, then persists serverType. The method is synchronized so that two calls
     * cannot interleave their updates to several fields. The plain getters read without that lock.
     */
    public synchronized void setServerType(int serverType) {

        // 获取是否支持国外服务，没启用则走默认
        if (!isEnableOversea) {
            // Without oversea support, nothing changes and nothing is stored, including isOversea
            // and the translation flag.
            return;
        }

        // 没有授权则走默认
        if (!AuthManager.getInstance().isAuth()) {

            // 未授权直接使用传入的值
            this.serverType = serverType;

            // Unlicensed: the request is kept and saved as it is, and isOversea and the
            // translation flag are left untouched.
            SpUtil.getInstance().putInt(SpConstant.SERVER_TYPE, this.serverType);

            return;
        }

        // 已授权，按授权类型确定服务器
        int licenseType = AuthManager.getInstance().getLicenseType();
        // China and oversea licenses override the request. For example, a request for
        // SERVER_TYPE_SG under LICENSE_TYPE_CHINA becomes SERVER_TYPE_CHINA with isOversea false.
        // Any other license value leaves serverType and isOversea unchanged, but still falls
        // through to the flag check and the save.
        if (licenseType == Constant.LICENSE_TYPE_CHINA) {

            isOversea = false;

            this.serverType = Constant.SERVER_TYPE_CHINA;

        } else if (licenseType == Constant.LICENSE_TYPE_OVERSEA) {

            isOversea = true;

            this.serverType = Constant.SERVER_TYPE_EU;

        } else if (licenseType == Constant.LICENSE_TYPE_ALL) {

            // A full license keeps the requested type, and isOversea then follows the chosen
            // server. A type not matched below leaves isOversea as it was.
            this.serverType = serverType;

            if (serverType == Constant.SERVER_TYPE_AUTO) {

                Locale locale = MultiLanguageUtil.getSysPreferredLocale();

                // Auto mode counts as domestic only when the system locale is exactly Simplified
                // Chinese for China. zh_CN gives false, while zh_TW (country differs) or en_CN
                // (language differs) gives true.
                isOversea = !Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale.getLanguage())
                        || !Locale.SIMPLIFIED_CHINESE.getCountry().equals(locale.getCountry());

            } else if (serverType == Constant.SERVER_TYPE_CHINA) {

                isOversea = false;

            } else if (serverType == Constant.SERVER_TYPE_SG) {

                isOversea = true;

            } else if (serverType == Constant.SERVER_TYPE_EU) {

                isOversea = true;
            }

        }

        // 是否支持微软ai平台
        boolean aiPlatformSupportMs = AuthManager.getInstance().isAiPlatformSupportMs();

        // 判断是否使用微软ai平台，必须被授权有才可以
        if (isOversea && aiPlatformSupportMs) {

            // Only raises the flag; this method never clears it. A previous true therefore stays
            // after a switch to a domestic server until refreshAiPlatform or
            // setUseMicrosoftTranslation resets it.
            useMicrosoftTranslation = true;
        }

        // 存储服务器类型
        SpUtil.getInstance().putInt(SpConstant.SERVER_TYPE, this.serverType);
    }

    // 刷新ai平台
    public void refreshAiPlatform() {

        // 是否支持科大讯飞ai平台
        boolean aiPlatformSupportIfly = AuthManager.getInstance().isAiPlatformSupportIfly();

        // 是否支持微软ai平台
        boolean aiPlatformSupportMs = AuthManager.getInstance().isAiPlatformSupportMs();

        // 都支持
        if (aiPlatformSupportIfly && aiPlatformSupportMs) {

            // With both platforms supported, the flag is turned on and the current server type is
            // reapplied, so the license rules and isOversea are refreshed. The ms-only branch sets
            // the flag without reapplying the server type. When neither platform is supported, no
            // branch runs and everything stays as it was.
            useMicrosoftTranslation = true;

            setServerType(getServerType());

        } else if (aiPlatformSupportIfly) {

            // 支持科大讯飞
            useMicrosoftTranslation = false;

            // The flag is cleared first. setServerType cannot raise it again here, because raising
            // it also needs ms support, which AuthManager does not report in this branch.
            setServerType(getServerType());
        } else if (aiPlatformSupportMs) {

            // 支持微软
            useMicrosoftTranslation = true;
        }
    }


    // 开启语音助手
    private boolean isEnableVoiceAssistant = true;

    public boolean isEnableVoiceAssistant() {
        return isEnableVoiceAssistant;
    }

    public void setEnableVoiceAssistant(boolean enable) {
        isEnableVoiceAssistant = enable;
        // Sets wake-up directly, without persisting it and without the isVoiceAssistantShow gate.
        // The stored VOICE_WAKE_UP value stays as before, so a later loadSp can yield a different
        // state.
        isVoiceWakeUp = enable;
    }


    // 是否展示语音助手
    private boolean isVoiceAssistantShow = true;

    public boolean isVoiceAssistantShow() {
        return isVoiceAssistantShow;
    }

    public void setVoiceAssistantShow(boolean enabled) {
        isVoiceAssistantShow = enabled;

        SpUtil.getInstance().putBoolean(SpConstant.VOICE_ASSISTANT_SHOW, enabled);

        // Hiding overwrites the stored wake-up value with false. Showing the assistant again
        // afterwards therefore reads back false rather than the choice made before hiding. The
        // language-based default applies only when nothing has ever been stored.
        if (!enabled) {
            // 不显示语音助手就一定不开启语音唤醒
            isVoiceWakeUp = false;

            SpUtil.getInstance().putBoolean(SpConstant.VOICE_WAKE_UP, isVoiceWakeUp);
        } else {
            // 展示语音助手，以上次存储的语音唤醒状态为准
            isVoiceWakeUp = SpUtil.getInstance().getBoolean(SpConstant.VOICE_WAKE_UP, MultiLanguageUtil.isChinese());
        }
    }

    // ========================== 授权相关======================================================

    // 授权码限制列表
    private List<AuthCodeLimit> authCodeLimitList = new ArrayList<>();

    public List<AuthCodeLimit> getAuthCodeLimitList() {
        // Returns the held list itself, so any changes callers make to it are seen here.
        return authCodeLimitList;
    }

    public void setAuthCodeLimitList(List<AuthCodeLimit> authCodeLimitList) {
        // Null is ignored and the previous list (initially empty) is kept, so the getter never
        // returns null.
        if (null == authCodeLimitList) return;

        this.authCodeLimitList = authCodeLimitList;
    }


    // ================= 语言选择 ===================================================

    private boolean isShowLanguageSelect = false;

    public boolean isShowLanguageSelect() {
        return isShowLanguageSelect;
    }

    public void setShowLanguageSelect(boolean showLanguageSelect) {
        isShowLanguageSelect = showLanguageSelect;
    }


    // ============================== 是否显示重新扫描 ==================================================

    private boolean isShowReScan = false;

    public void setEnableShowReScan(boolean showReScan) {
        isShowReScan = showReScan;
    }

    public boolean isShowReScan() {
        return isShowReScan;
    }


    // ================================= 通话翻译设置===================================================

    private boolean isEnableCallTranslation = false;

    public boolean isEnableCallTranslation() {
        return isEnableCallTranslation;
    }

    public void setEnableCallTranslation(boolean enableCallTranslation) {
        isEnableCallTranslation = enableCallTranslation;
    }

    // =========================================设备类型 ========================================================
    private int deviceType = 0;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }


    // ========================= 意见反馈 ===============================================

    private boolean isShowFeedback = true;

    public boolean isShowFeedback() {
        return isShowFeedback;
    }

    public void setShowFeedback(boolean showFeedback) {
        isShowFeedback = showFeedback;
    }


    // ========================= 主题相关 ===============================================
    private int themeMode = 0;

    public int getThemeMode() {
        return themeMode;
    }

    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;

        // Persisted; loadSp restores it with a default of 0.
        SpUtil.getInstance().putInt(SpConstant.THEME_MODE, themeMode);
    }

    private boolean isShowThemeSelect = false;

    public boolean isShowThemeSelect() {
        return isShowThemeSelect;
    }

    public void setShowThemeSelect(boolean showThemeSelect) {
        isShowThemeSelect = showThemeSelect;
    }


    // ========================= 是否显示通话翻译 ========================================
    private boolean isShowCallChat = true;

    public boolean isShowCallChat() {
        return isShowCallChat;
    }

    public void setShowCallChat(boolean showCallChat) {
        isShowCallChat = showCallChat;
    }


    // ========================== 翻译接口走微软 ========================================
    private boolean useMicrosoftTranslation = false;

    public boolean isUseMsTranslation() {
        return useMicrosoftTranslation;
    }

    public void setUseMicrosoftTranslation(boolean useMicrosoftTranslation) {
        // A plain override; the next setServerType or refreshAiPlatform call may change the flag
        // again.
        this.useMicrosoftTranslation = useMicrosoftTranslation;
    }


    // ============================== 中国移动AI ======================================

    private boolean isShowChinaMobileAi = false;

    public boolean isShowChinaMobileAi() {
        return isShowChinaMobileAi;
    }

    public void setShowChinaMobileAi(boolean showChinaMobileAi) {
        isShowChinaMobileAi = showChinaMobileAi;
    }


    // ======================= 是否走讯飞API ================================================

    private boolean useIflyApi = true;

    public boolean isUseIflyApi() {
        return useIflyApi;
    }

    public void setUseIflyApi(boolean useIflyApi) {
        this.useIflyApi = useIflyApi;
    }


    // ==================== 发现tab ================================================

    private boolean isShowDiscover = false;

    public boolean isShowDiscover() {
        return isShowDiscover;
    }

    public void setShowDiscover(boolean showDiscover) {
        isShowDiscover = showDiscover;
    }


    // ==================== 是否显示关于 =======================================================

    private boolean isShowAbout = false;

    public boolean isShowAbout() {
        return isShowAbout;
    }

    public void setShowAbout(boolean showAbout) {
        isShowAbout = showAbout;
    }

    // ===================== 微软通用节点==========================================
    public int getMsServerNode() {
        return msServerNode;
    }

    public void setMsServerNode(int msServerNode) {
        this.msServerNode = msServerNode;

        // Persisted; loadSp restores it with a default of 0.
        SpUtil.getInstance().putInt(SpConstant.SERVER_NODE_MICROSOFT, msServerNode);
    }


    // ===================== 唤醒提示音 =================================

    public void setPlayWakeUpWord(boolean isPlayWakeUpWord) {
        // Kept only in memory, so it is back to true whenever the instance is created.
        this.isPlayWakeUpWord = isPlayWakeUpWord;
    }

    /**
     * 是否播放语音唤醒提示音
     */
    public boolean isPlayWakeUpWord() {
        return isPlayWakeUpWord;
    }
}
