/*
 * Serves as the single public entry point of the AI module: a host app configures it, initializes
 * it, then opens its screens. Most chained setters just forward a value to SettingsManager,
 * AuthHub, DataReportManager or ChinaMobileAiManager and return the same instance. init stores the
 * context and starts the managers in a fixed order. startAIHome and the image-understanding
 * methods then read that stored context and the forwarded settings to decide whether to open the
 * home screen, the login screen or nothing. getDeepSeekUrl fills the link template stored by
 * setDeepSeekParam with the user, time, signature, language and theme.
 */
package com.selviro.ai;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selviro.ai.api.CommonApi;
import com.selviro.ai.auth.AuthHub;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.AuthCodeLimit;
import com.selviro.ai.data.ChinaMobileAiConfig;
import com.selviro.ai.data.response.UserInfo;
import com.selviro.ai.manager.ActivityManager;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.ChinaMobileAiManager;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.DatabaseManager;
import com.selviro.ai.manager.DeviceManager;
import com.selviro.ai.manager.KeyManager;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.UsageStatisticsManager;
import com.selviro.ai.manager.VoiceAssistantTaskManager;
import com.selviro.ai.ui.AIHomeActivity;
import com.selviro.ai.ui.AIHomeRecordCardActivity;
import com.selviro.ai.ui.AIImageUnderstandingActivity;
import com.selviro.ai.ui.LoginActivity;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SecretUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class FeatureAi {
    /**
     * The nested holder class creates the instance only when getInstance first touches it, and JVM
     * class initialization makes that creation happen once across threads.
     */
    private static final class Singleton {
        private static final FeatureAi instance = new FeatureAi();
    }

    public static FeatureAi getInstance() {
        return Singleton.instance;
    }

    public static final String TAG = "FeatureAi";

    private FeatureAi() {

    }

    /**
     * Stays null until init gets a non-null context; startAIHome and prepareAIImageUnderstanding
     * treat null as "not initialized" and do nothing.
     */
    private Context mContext;

    /**
     * SpUtil is initialized before SettingsManager.loadSp and the other managers, so stored
     * preferences are available when they start. A null context returns early and leaves every
     * manager uninitialized.
     */
    public void init(Context context) {
        if (context == null) {
            LogUtil.error(TAG, "Context is null");
            return;
        }
        mContext = context;
        ContextUtil.setAppContext(context);
        SpUtil.getInstance().init(mContext, SpConstant.SHARED_PREFERENCES_NAME);
        DatabaseManager.getInstance().init();

        //settings
        SettingsManager.getInstance().loadSp();
        // Theme modes map as 0 to -1, 1 to 1, 2 to 2, and any other value to -1. For example, a
        // stored mode of 5 is applied the same way as mode 0.
        if (SettingsManager.getInstance().isShowThemeSelect()) {  //切换主题
            int themeMode = SettingsManager.getInstance().getThemeMode();
            if (themeMode == 0) {
                ThemeUtil.changeNightMode(-1);
            } else if (themeMode == 1) {
                ThemeUtil.changeNightMode(1);
            } else if (themeMode == 2) {
                ThemeUtil.changeNightMode(2);
            } else {
                ThemeUtil.changeNightMode(-1);
            }
        }

        KeyManager.getInstance().init();//所有的key
        DeviceManager.getInstance().init(mContext);
        AudioSourceManager.getInstance().init(mContext);//音源管理
        VoiceAssistantTaskManager.getInstance().init(mContext);//语音助理任务管理
        // The user-module flag is read only at this point, so LoginManager is initialized here
        // only if enableUserModule(true) was called before init.
        if (SettingsManager.getInstance().isEnableUserModule()) {//需要有用户模块才开启
            LoginManager.getInstance().init();
        }

        ChinaMobileAiManager.getInstance().init(mContext);
        UsageStatisticsManager.getInstance().init();
    }

    /**
     * Local fallback id, used only while AuthHub has no device id of its own.
     */
    private String deviceId;

    /**
     * An id held by AuthHub takes priority over the local field. If AuthHub holds "A" and
     * setDeviceId stored "B", the result is "A". The local value is returned only when AuthHub's
     * id is null or empty.
     */
    public String getDeviceId() {
        String authDeviceId = AuthHub.getInstance().getDeviceId();
        if (!StringUtil.isNullOrEmpty(authDeviceId)) {
            return authDeviceId;
        }
        return deviceId;
    }

    /**
     * 设置设备id
     */
    public FeatureAi setDeviceId(String deviceId) {
        // Null or empty ids are ignored, and so is a value equal to the current one, so AuthHub is
        // only updated when the id actually changes.
        if (StringUtil.isNullOrEmpty(deviceId)) {
            return this;
        }
        if (deviceId.equals(this.deviceId)) {
            return this;
        }

        this.deviceId = deviceId;
        AuthHub.getInstance().setDeviceId(deviceId);
        return this;
    }

    /**
     * 设置唤醒关键字
     */
    public FeatureAi setWakeUpKeyWord(String wakeUpKeyWord) {
        SettingsManager.getInstance().setWakeUpKeyWord(wakeUpKeyWord);
        return this;
    }

    /**
     * 设置唤醒关键字（本地）
     */
    public FeatureAi setWakeUpKeyWordLocal(String wakeUpKeyWord) {
        SettingsManager.getInstance().setWakeUpKeyWordLocal(wakeUpKeyWord);
        return this;
    }

    /**
     * 启动平台
     */
    public void startAIHome() {
        startAIHome(false);
    }

    /**
     * 启动平台
     */
    public void startAIHome(boolean isAutoWakeUp) {
        if (mContext == null) {
            LogUtil.error(TAG, "Not init");
            return;
        }
        // An empty device id blocks startup unless both forced earphone use and automatic
        // device-info updates are enabled. If only one of the two is true, the method logs and
        // returns.
        if (StringUtil.isNullOrEmpty(getDeviceId())) {
            if (!SettingsManager.getInstance().isForceUseEarphone() || !SettingsManager.getInstance().isAutoUpdateDeviceInfo()) {
                LogUtil.error(TAG, "deviceId is null");
                return;
            }
        }
        // Login is required only when all three hold: the user is logged out, the user module is
        // enabled, and force-login is on. In that case the login screen opens instead of the home
        // screen.
        if (!LoginManager.getInstance().isLogin() && SettingsManager.getInstance().isEnableUserModule() && SettingsManager.getInstance().isForceLogin()) {
            Intent loginIntent = new Intent(mContext, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(loginIntent);
            return;
        }

        // Devices configured with the record-card device type get their own home activity; every
        // other type uses AIHomeActivity.
        Intent intent = null;
        if (SettingsManager.getInstance().getDeviceType() == Constant.DEVICE_TYPE_RECORD_CARD) {
            intent = new Intent(mContext, AIHomeRecordCardActivity.class);
        } else {
            intent = new Intent(mContext, AIHomeActivity.class);
        }
        // NEW_TASK is needed because mContext may be a non-Activity context, and Android requires
        // this flag when starting an activity from one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra is added only when the value is true, so a receiver that reads it with a
        // default of false sees the same result either way.
        if (isAutoWakeUp) {
            intent.putExtra("is_auto_wake_up", isAutoWakeUp);
        }
        mContext.startActivity(intent);
    }

    /**
     * AI图像理解入口（直接传图片数据）
     *
     * @param imgBytes 图片数据
     */
    public void startAIImageUnderstanding(byte[] imgBytes) {
        // The checks run before the bytes are validated, so a logged-out user can be sent to the
        // login screen even when the image data is empty.
        if (!prepareAIImageUnderstanding()) {
            return;
        }
        if (imgBytes == null || imgBytes.length == 0) {
            LogUtil.error(TAG, "imgBytes is null");
            return;
        }
        launchAIImageUnderstanding(imgBytes);
    }

    /**
     * AI图像理解入口（传文件，自动读取为bytes）
     *
     * @param imageFile 本地图片文件
     */
    public void startAIImageUnderstanding(File imageFile) {
        // The file is read before any init or login check runs, so the read happens even when the
        // module is not initialized. An empty file yields a zero-length array and is rejected
        // here.
        byte[] imgBytes = readImageBytes(imageFile);
        if (imgBytes == null || imgBytes.length == 0) {
            LogUtil.error(TAG, "file bytes is null");
            return;
        }
        startAIImageUnderstanding(imgBytes);
    }

    /**
     * Applies the same device-id and login rules as startAIHome. It returns false after logging an
     * error or after opening the login screen.
     */
    private boolean prepareAIImageUnderstanding() {
        if (mContext == null) {
            LogUtil.error(TAG, "Not init");
            return false;
        }
        if (StringUtil.isNullOrEmpty(getDeviceId())) {
            if (!SettingsManager.getInstance().isForceUseEarphone() || !SettingsManager.getInstance().isAutoUpdateDeviceInfo()) {
                LogUtil.error(TAG, "deviceId is null");
                return false;
            }
        }
        if (!LoginManager.getInstance().isLogin() && SettingsManager.getInstance().isEnableUserModule() && SettingsManager.getInstance().isForceLogin()) {
            Intent loginIntent = new Intent(mContext, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(loginIntent);
            return false;
        }
        return true;
    }

    private void launchAIImageUnderstanding(byte[] imgBytes) {
        AIImageUnderstandingActivity.start(mContext, imgBytes);
    }

    /**
     * Returns null when the file is null, missing, a directory, or fails to read. Otherwise it
     * loads the whole file into memory in one array.
     */
    private byte[] readImageBytes(File imageFile) {
        if (imageFile == null) {
            LogUtil.error(TAG, "file is null");
            return null;
        }
        if (!imageFile.exists() || !imageFile.isFile()) {
            LogUtil.error(TAG, "file not exist:" + imageFile.getAbsolutePath());
            return null;
        }
        try (FileInputStream fis = new FileInputStream(imageFile);
             ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            // Reads the file in 4096-byte chunks. The loop stops when read returns -1 at end of
            // file, and only the len bytes actually read are copied each time.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            LogUtil.error(TAG, "readImageBytes error:" + e);
        }
        return null;
    }

    /**
     * 是否显示返回按钮
     */
    public FeatureAi setShowHomeBack(boolean isShow) {
        SettingsManager.getInstance().setShowHomeBack(isShow);
        return this;
    }

    /**
     * 是否开启会话翻译的自动切换输出功能
     */
    public FeatureAi setConvTranAutoChangeOutput(boolean isAuto) {
        SettingsManager.getInstance().setConvTranAutoChange(isAuto);
        return this;
    }

    /**
     * 唤醒时是否使用耳机mic
     */
    public FeatureAi setWakeupByEarphoneMic(boolean isUseEarphoneMic) {
        SettingsManager.getInstance().setWakeupByEarphoneMic(isUseEarphoneMic);
        return this;
    }

    /**
     * 添加不同语言的隐私政策链接
     */
    public FeatureAi addPolicyUrl(String lang, String url) {
        SettingsManager.getInstance().addPolicyUrl(lang, url);
        return this;
    }

    /**
     * 添加不同语言的用户协议链接
     */
    public FeatureAi addAgreementUrl(String lang, String url) {
        SettingsManager.getInstance().addAgreementUrl(lang, url);
        return this;
    }

    /**
     * 启用用户模块
     */
    public FeatureAi enableUserModule(boolean isEnable) {
        SettingsManager.getInstance().setEnableUserModule(isEnable);
        return this;
    }

    /**
     * 是否强制登录
     */
    public FeatureAi setForceLogin(boolean isForceLogin) {
        SettingsManager.getInstance().setForceLogin(isForceLogin);
        return this;
    }

    /**
     * 是否显示隐私政策和用户协议
     */
    public FeatureAi setShowPolicyAndAgreement(boolean isShow) {
        SettingsManager.getInstance().setShowPolicyAndAgreement(isShow);
        return this;
    }

    /**
     * 是否强制使用耳机
     */
    public FeatureAi setForceUseEarphone(boolean isForce) {
        SettingsManager.getInstance().setForceUseEarphone(isForce);
        return this;
    }

    /**
     * 启用音频输出设置
     */
    public FeatureAi setEnableAudioOutputSettings(boolean isEnable) {
        SettingsManager.getInstance().setEnableAudioOutputSettings(isEnable);
        return this;
    }

    /**
     * 是否显示联系我们
     */
    public FeatureAi setShowContactUs(boolean isShow) {
        SettingsManager.getInstance().setShowContactUs(isShow);
        return this;
    }

    /**
     * 设置授权类型
     */
    public FeatureAi setAuthType(int authType) {
        // The feature type is set to 0 on AuthHub before the auth type, using the chained return
        // value of setFeatureType.
        AuthHub.getInstance().setFeatureType(0).setAuthType(authType);
        return this;
    }

    /**
     * 设置授权信息
     *
     * @param bid        事业部id
     * @param pid        项目id
     * @param authSecret 授权密钥
     */
    public FeatureAi setDeviceAuthInfo(String bid, String pid, String authSecret) {
        AuthHub.getInstance().setAuthInfo(bid, pid, authSecret);
        return this;
    }

    /**
     * 设置设备license
     */
    public FeatureAi setDeviceLicense(String deviceLicense) {
        AuthHub.getInstance().setDeviceLicense(deviceLicense);
        return this;
    }

    /**
     * 设置设备参数
     *
     * @param cid  公司id
     * @param bid  事业部id
     * @param pid  项目id
     * @param name 设备名称
     */
    public FeatureAi setDevicePayInfo(String cid, String bid, String pid, String name) {
        AuthHub.getInstance().setDeviceParams(cid, bid, pid, name);
        return this;
    }

    /**
     * 设置微信的appid和appSecret
     *
     * @param appId     应用id
     * @param appSecret 应用密钥
     */
    public FeatureAi setWeChatParam(String appId, String appSecret) {
        // The app id and app secret are stored as two separate settings values.
        SettingsManager.getInstance().setWeChatAppId(appId);
        SettingsManager.getInstance().setWeChatAppSecret(appSecret);
        return this;
    }

    /**
     * 添加不同语言的激活协议链接
     */
    public FeatureAi addActiveAgreementUrl(String lang, String url) {
        SettingsManager.getInstance().addActiveAgreementUrl(lang, url);
        return this;
    }

    /**
     * 是否自动更新设备信息
     */
    public FeatureAi setAutoUpdateDeviceInfo(boolean isAuto) {
        SettingsManager.getInstance().setAutoUpdateDeviceInfo(isAuto);
        return this;
    }

    /**
     * 设置是否显示deepSeek
     */
    public FeatureAi setShowDeepSeek(boolean showDeepSeek) {
        SettingsManager.getInstance().setShowDeepSeek(showDeepSeek);
        return this;
    }

    public FeatureAi setEnableMacToLicense(boolean enableMacToLicense) {
        SettingsManager.getInstance().setEnableMacToLicense(enableMacToLicense);
        return this;
    }

    /**
     * 设置是否显示版本号
     */
    public FeatureAi setShowVersion(boolean showVersion) {
        SettingsManager.getInstance().setShowVersion(showVersion);
        return this;
    }

    /**
     * 设置是否显示AI摘要
     */
    public FeatureAi setShowRecordSummary(boolean showRecordSummary) {
        SettingsManager.getInstance().setShowRecordSummary(showRecordSummary);
        return this;
    }

    /**
     * 设置是否显示视频翻译
     */
    public FeatureAi setShowVideoTranslation(boolean showVideoTranslation) {
        SettingsManager.getInstance().setShowVideoTranslation(showVideoTranslation);
        return this;
    }

    /**
     * 设置deepSeek的链接
     *
     * @param host   主机地址
     * @param chanel 通道
     */
    public FeatureAi setDeepSeekParam(String host, String chanel) {
        // Stores a format template with four %s slots in this order: user id, time, sign, lang.
        // getDeepSeekUrl fills them with String.format, so the order here must match its
        // arguments. host and chanel are concatenated unencoded, and a null value becomes the text
        // "null".
        SettingsManager.getInstance().setDeepSeekLink(host + "/h6/#/?channel=" + chanel + "&userId=%s&time=%s&sign=%s&lang=%s");
        return this;
    }

    /**
     * 设置是否海外
     */
    public FeatureAi setOversea(boolean isOversea) {
        SettingsManager.getInstance().setOversea(isOversea);
        return this;
    }

    /**
     * 设置是否使用Um上报数据
     */
    public FeatureAi setUseUmReport(boolean isUseUmReport) {
        DataReportManager.getInstance().setUseUmReport(isUseUmReport);
        return this;
    }

    /**
     * 设置UmAppKey
     */
    public FeatureAi setUmAppKey(String umAppKey) {
        DataReportManager.getInstance().setUmAppKey(umAppKey);
        return this;
    }

    /**
     * Separate from init, which never initializes DataReportManager, so the host must call this
     * itself if reporting is wanted.
     */
    public void initDataReportManager(Context context) {
        DataReportManager.getInstance().init(context);
    }

    /**
     * 设置是否显示AI聊天
     */
    public FeatureAi setShowFreeTalk(boolean showFreeTalk) {
        SettingsManager.getInstance().setShowFreeTalk(showFreeTalk);
        return this;
    }

    public FeatureAi setEnableOversea(boolean enableOversea) {
        SettingsManager.getInstance().setEnableOversea(enableOversea);
        return this;
    }

    /**
     * 主动关闭所有页面
     */
    public void finishAll() {
        ActivityManager.getInstance().finishAll();
    }

    /**
     * 设置是否启用语音助理功能
     */
    public FeatureAi setEnableVoiceAssistant(boolean enable) {
        SettingsManager.getInstance().setEnableVoiceAssistant(enable);
        return this;
    }

    /**
     * 设置授权码限制列表
     */
    public FeatureAi setAuthCodeLimitList(List<AuthCodeLimit> authCodeLimitList) {
        SettingsManager.getInstance().setAuthCodeLimitList(authCodeLimitList);
        return this;
    }

    /**
     * 显示语言选择
     *
     * @param showLanguageSelect 是否显示
     */
    public FeatureAi setShowLanguageSelect(boolean showLanguageSelect) {
        SettingsManager.getInstance().setShowLanguageSelect(showLanguageSelect);
        return this;
    }

    public FeatureAi setEnableReScan(boolean enableReScan) {
        SettingsManager.getInstance().setEnableShowReScan(enableReScan);
        return this;
    }

    /**
     * 设置设备型号
     */
    public FeatureAi setDeviceModel(String cid, String bid, String pid) {
        AuthHub authHub = AuthHub.getInstance();
        // Keeps the device name already held by AuthHub and replaces only cid, bid and pid, unlike
        // setDevicePayInfo, which also sets the name.
        authHub.setDeviceParams(cid, bid, pid, authHub.getDeviceName());
        return this;
    }

    /**
     * 设置是否启用通话翻译
     */
    public FeatureAi setEnableCallTranslation(boolean enableCallTranslation) {
        SettingsManager.getInstance().setEnableCallTranslation(enableCallTranslation);
        return this;
    }

    /**
     * 设置设备类型
     *
     * @param deviceType 设备类型，如 {@link Constant#DEVICE_TYPE_RECORD_CARD}
     */
    public FeatureAi setDeviceType(int deviceType) {
        SettingsManager.getInstance().setDeviceType(deviceType);
        return this;
    }

    /**
     * 设置是否显示意见反馈
     */
    public FeatureAi setShowFeedback(boolean showFeedback) {
        SettingsManager.getInstance().setShowFeedback(showFeedback);
        return this;
    }

    /**
     * 是否显示主题选择
     */
    public FeatureAi isShowThemeSelect(boolean isShowThemeSelect) {
        SettingsManager.getInstance().setShowThemeSelect(isShowThemeSelect);
        return this;
    }

    /**
     * 设置是否显示通话对话
     */
    public FeatureAi isShowCallChat(boolean isShowCallChat) {
        SettingsManager.getInstance().setShowCallChat(isShowCallChat);
        return this;
    }

    /**
     * 清除授权信息
     *
     * @param deviceId 设备id
     */
    public void clearAuthInfo(String deviceId) {
        AuthHub.getInstance().clearAuthInfo(deviceId);
    }


    /**
     * 设置是否显示中国移动AI
     */
    public FeatureAi setShowChinaMobileAi(boolean showChinaMobileAi) {
        SettingsManager.getInstance().setShowChinaMobileAi(showChinaMobileAi);
        return this;
    }


    /**
     * 设置中国移动AI的配置
     */
    public FeatureAi setChinaMobileAiConfig(ChinaMobileAiConfig chinaMobileAiConfig) {
        ChinaMobileAiManager.getInstance().setConfig(chinaMobileAiConfig);
        return this;
    }

    /**
     * 设置是否使用讯飞接口
     *
     * @param useIflyApi true：启用，false：不启用
     * @return FeatureAi 当前实例，用于链式调用
     */
    public FeatureAi setUseIflyApi(boolean useIflyApi) {
        SettingsManager.getInstance().setUseIflyApi(useIflyApi);
        return this;
    }

    /**
     * 设置是否显示发现页面
     *
     * @param showDiscover true 显示发现页面，false 隐藏发现页面
     * @return FeatureAi 当前实例，用于链式调用
     */
    public FeatureAi setShowDiscovery(boolean showDiscover) {
        SettingsManager.getInstance().setShowDiscover(showDiscover);
        return this;
    }

    /**
     * 设置是否显示关于
     */
    public FeatureAi setShowAbout(boolean showAbout) {
        SettingsManager.getInstance().setShowAbout(showAbout);
        return this;
    }

    /**
     * 获取 DeepSeek 完整 URL（包含 userId / time / sign / lang 等参数）
     *
     * @param userId 用户ID（已登录时优先使用用户名、邮箱、OpenId或UUID作为标识）
     * @return 完整的 DeepSeek 访问 URL
     */
    public String getDeepSeekUrl(String userId) {
        // Relies on the app context stored by init through ContextUtil. Before init it returns an
        // empty string rather than a URL.
        Context context = ContextUtil.getAppContext();
        if (context == null) {
            LogUtil.error(TAG, "getDeepSeekUrl context is null");
            return "";
        }
        // The timestamp is in whole seconds. For example, 12345678 ms becomes "12345", and the
        // same string is used in both the time parameter and the signing input.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String secret = "YOUR_DEEPSEEK_SECRET";
        String keyword = userId;
        // When a user is logged in, the caller's userId is replaced by an identifier from the
        // stored user info.
        keyword = getParsedUserId(keyword);
        String lang = CommonApi.getLang();
        // The user id is percent-encoded, so a '+', '&', space or '#' in a name or email stays in
        // the value. If the user is not logged in and userId is null, %s writes the text "null"
        // into the URL.
        String url = String.format(SettingsManager.getInstance().getDeepSeekLink(),
                Uri.encode(keyword), timestamp, SecretUtil.genHmacSha1(secret + timestamp, secret), lang);
        // The theme parameter is appended after formatting, outside the template, and it is always
        // added, choosing dark or light from the current mode.
        url += "&" + (ThemeUtil.isDarkMode(context) ? "theme=dark" : "theme=light");
        return url;
    }

    /**
     * 是否播放唤醒词
     */
    public FeatureAi setPlayWakeUpWord(boolean isPlayWakeUpWord) {
        SettingsManager.getInstance().setPlayWakeUpWord(isPlayWakeUpWord);
        return this;
    }

    /**
     * 解析用户ID
     */
    private static String getParsedUserId(String keyword) {
        // Only takes effect when the user is logged in and user info is present; otherwise the
        // passed value is returned unchanged, including null. The order of preference is user
        // name, email, openId, then uuid.
        UserInfo user = LoginManager.getInstance().getUserInfo();
        if (LoginManager.getInstance().isLogin() && user != null) {
            String userName = user.getUserName();
            String email = user.getEmail();
            String openId = user.getOpenId();
            String uuid = user.getUuid();
            if (!StringUtil.isNullOrEmpty(userName)) {
                keyword = userName;
            } else if (!StringUtil.isNullOrEmpty(email)) {
                keyword = email;
            } else if (!StringUtil.isNullOrEmpty(openId)) {
                keyword = openId;
            } else if (!StringUtil.isNullOrEmpty(uuid)) {
                keyword = uuid;
            } else {
                // When a logged-in user has all four fields empty, an empty string is returned and
                // the caller's value is discarded.
                keyword = "";
            }
        }
        return keyword;
    }
}
