/*
 * Builds the settings screen and applies the user's changes to the stored settings. initView reads
 * SettingsManager and AuthManager to fill every label and decide which rows are visible, initData
 * builds the option lists for the pickers, and initListener wires each row to a picker, a switch,
 * a link or the licence flow. A single PickerDialogFragment and a single MsgDialogFragment are
 * reused by every picker and every tip. Each show method therefore checks isAdded first and resets
 * the data, listener and texts it needs. A picker choice is mapped back by comparing the chosen
 * text with string resources, stored through SettingsManager and shown in the matching label.
 * Licensing runs through several asynchronous steps (permission check, readiness check, auth check
 * or switch tip, QR scan via authActivityLauncher, device confirmation, then startSwitchLicense or
 * startCodeAuth), and the authType field carries the chosen path from one step to the next.
 */
package com.selviro.ai.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.king.camera.scan.CameraScan;
import com.permissionx.guolindev.PermissionX;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.data.DeviceInfo;
import com.selviro.ai.databinding.AiActivitySettingsBinding;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.manager.ActivityManager;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.ChinaMobileAiManager;
import com.selviro.ai.manager.DeviceManager;
import com.selviro.ai.manager.SDKInitManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.PermissionHintDialogFragment;
import com.selviro.ai.ui.dialog.PickerDialogFragment;
import com.selviro.ai.util.ActivityUtil;
import com.selviro.ai.util.AppUtil;
import com.selviro.ai.util.BluetoothUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.MultiLanguageUtil;
import com.selviro.ai.util.NetworkUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;
import com.selviro.ai.util.ToastUtil;

import java.util.List;
import java.util.Locale;

/**
 * 设置界面
 * 该类用于处理应用内设置的展示和功能，包括语音、联系方式、反馈、授权、语言和主题等设置。
 * 它继承自 BaseActivity，并处理与设置相关的各种交互和操作。
 */
public class SettingsActivity extends BaseActivity<AiActivitySettingsBinding> {
    // 定义授权类型的常量
    private static final int AUTH_TYPE_START = 0;   // 开始授权
    /**
     * authType only ever holds AUTH_TYPE_START or AUTH_TYPE_SWITCH. The value picks which licence
     * call handles a scan result in authActivityLauncher, and which wording the success and
     * empty-scan messages use.
     */
    private static final int AUTH_TYPE_SWITCH = 1;  // 切换授权

    // 定义各种下拉选择框的布局管理器和选项列表
    private final PickerDialogFragment pickerDialogFragment = new PickerDialogFragment();
    /**
     * Three labels in the order slow, normal, fast. Indexes 0, 1 and 2 correspond to the stored
     * TTS speeds 30, 50 and 70, the mapping used by both showVoiceSpeedDialog and
     * dealVoiceSpeedSwitch.
     */
    private List<String> voiceSpeedList;            // 语音速度列表
    /**
     * The order matches the stored broadcast preference value: index 0 is follow system, 1 is
     * speaker, 2 is earphone. That is why showBroadcastPreferenceDialog can pass the stored int
     * straight in as the default position.
     */
    private List<String> broadcastPreferenceList;   // 广播首选项列表
    /**
     * It cannot be cancelled while shown. showLoadingDialog and hideLoadingDialog wrap the SDK
     * init and licence calls, and both post their work to the UI thread, so they may be called
     * from any thread, including the worker started by dealServerTypeSwitch.
     */
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();  // 加载对话框
    /**
     * One instance is shared by the server tip, the auth-code prompt, the switch-licence tip, the
     * success and failure messages and the no-network tip, so only one of them can be on screen at
     * a time. A request made while another is added is dropped. Cancelable, cancel button, icon
     * and confirm text are set by only some callers, so the others inherit what the previous use
     * left.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();    // 消息对话框
    /**
     * This is kept apart from msgDialogFragment so permission prompts have their own isAdded guard
     * and their own settings, independent of whatever tip or result the shared message dialog is
     * showing.
     */
    private final MsgDialogFragment perMsgDialogFragment = new MsgDialogFragment(); // 权限消息对话框
    /**
     * It is shown by showPerHint just before PermissionX asks the system, and removed by
     * hidePerHint from the PermissionX result callback, so it stays up only while a request is
     * pending.
     */
    private final PermissionHintDialogFragment perHintDialogFragment = new PermissionHintDialogFragment();   // 权限提示对话框
    /**
     * This separate instance is used only for the scanned-device confirmation, so its guard and
     * listener never collide with msgDialogFragment, whose prompt may just have been used.
     */
    private final MsgDialogFragment authConfirmDialogFragment = new MsgDialogFragment(); // 授权确认对话框
    /**
     * initData builds this from isUseIflyApi. It normally has four entries (auto, China, Europe,
     * Singapore). When the flag is true it has three (auto, China, other), and other is stored as
     * SERVER_TYPE_SG.
     */
    private List<String> serverTypeList;            // 服务器类型列表
    /**
     * Thirty-two labels, with follow system at index 0. showLanguageDialog hard-codes indexes 1 to
     * 31 for the current locale, so adding or reordering an entry in initData must be mirrored
     * there. dealLanguageSwitch matches by text and is not affected by the order.
     */
    private List<String> language;                  // 语言列表
    /**
     * The order follow system, light, dark equals the stored theme modes 0, 1 and 2, so the mode
     * doubles as the picker index.
     */
    private List<String> themeList;                 // 主题列表
    /**
     * Written before each asynchronous licence step and read when its result arrives. It becomes
     * START when the start-auth row begins a flow. It becomes SWITCH when a switch-licence tip is
     * confirmed or when checkLicenseAndAuth reports onNeedExtend.
     */
    private int authType = AUTH_TYPE_SWITCH;        // 授权类型，默认为切换授权
    /**
     * Seven labels whose indexes 0 to 6 equal the stored server node values, with auto at 0.
     * initView, showMsServerNodeDialog and dealMsServerNodeSwitch all rely on this alignment.
     */
    private List<String> msServerNodeList;          // Microsoft Azure服务器节点列表

    /**
     * 启动代码授权流程。
     * 调用AuthManager的startCodeAuth方法进行实际的授权操作。
     *
     * @param license 授权许可证
     */
    private void startCodeAuth(String license) {
        // Callers show the loading dialog before calling this. Both outcomes hide it: on success
        // only after initSDK calls back, on failure at once. The scanned or supplied text is
        // passed to AuthManager unchanged.
        AuthManager.getInstance().startCodeAuth(license, new AuthManager.IAuthCallback() {
            @Override
            public void onPass() {
                // In overseas mode the server-type row is re-evaluated after the new licence
                // passes. Here it depends only on the licence type being LICENSE_TYPE_ALL. Outside
                // overseas mode the row keeps its current visibility.
                if (SettingsManager.getInstance().isEnableOversea()) {
                    boolean isShow = AuthManager.getInstance().getLicenseType() == Constant.LICENSE_TYPE_ALL;
                    binding.llServerType.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
                // The start-auth row is hidden as soon as authorization passes, before SDK
                // initialization finishes, so the user cannot start a second flow meanwhile.
                binding.llStartAuth.setVisibility(View.GONE);
                // The success dialog waits for initSDK's callback, so the loading dialog stays up
                // for the whole SDK initialization. Its message depends on authType at the time
                // the callback runs.
                SDKInitManager.getInstance().initSDK(() -> {
                    hideLoadingDialog();
                    showAuthSuccessDialog();
                });
            }

            @Override
            public void onFail(int code, String msg) {
                // The loading dialog goes first so the failure dialog is not hidden behind it. The
                // two-argument showAuthFailDialog adds the ErrorCode text and the numeric code to
                // msg.
                hideLoadingDialog();
                showAuthFailDialog(code, msg);
            }
        });
    }

    /**
     * 使用ViewBinding获取视图绑定实例。
     *
     * @return 返回ViewBinding实例，用于页面视图的引用。
     */
    @Override
    protected AiActivitySettingsBinding getViewBinding() {
        // Inflates the generated binding for the settings layout with this activity's inflater.
        // Every view reference in this class goes through the binding field of this type.
        return AiActivitySettingsBinding.inflate(getLayoutInflater());
    }

    /**
     * 初始化活动的视图组件。
     * 该方法主要执行以下操作：
     * 1. 根据设置管理器的语音速度配置，更新语音速度文本显示。
     * 2. 根据设置管理器的广播首选项配置，更新广播首选项文本显示。
     * 3. 根据设置管理器的服务器类型配置，更新服务器类型文本显示。
     * 4. 根据设置管理器的微软服务器节点配置，更新微软服务器节点文本显示。
     * 5. 根据设置管理器的状态，更新各个UI组件的切换状态和可见性。
     * 6. 更新版本号信息的显示。
     * 7. 初始化语言和主题的显示。
     */
    @Override
    protected void initView() {
        // 设置语音速度的文本显示
        int speed = SettingsManager.getInstance().getTtsSpeed();
        // Only 30, 50 and 70 have their own labels. Any other stored speed is labelled normal, the
        // same as 50.
        if (speed == 50) {
            binding.tvTtsSpeed.setText(getString(R.string.ysai_normal));
        } else if (speed == 30) {
            binding.tvTtsSpeed.setText(getString(R.string.ysai_slow));
        } else if (speed == 70) {
            binding.tvTtsSpeed.setText(getString(R.string.ysai_fast));
        } else {
            binding.tvTtsSpeed.setText(getString(R.string.ysai_normal));
        }

        // 设置广播首选项的文本显示
        int broadcastPreference = SettingsManager.getInstance().getBroadcastPreference();
        // A stored value outside 0 to 2 leaves the label as the layout defines it.
        if (broadcastPreference == 0) {
            binding.tvBroadcastPreference.setText(R.string.ysai_follow_system);
        } else if (broadcastPreference == 1) {
            binding.tvBroadcastPreference.setText(R.string.ysai_speaker);
        } else if (broadcastPreference == 2) {
            binding.tvBroadcastPreference.setText(R.string.ysai_earphone);
        }

        // 设置服务器类型的文本显示
        int serverType = SettingsManager.getInstance().getServerType();
        // When isUseIflyApi is true, SG and EU both display as other, matching the three-entry
        // list. Because dealServerTypeSwitch stores other as SERVER_TYPE_SG, picking other reads
        // back as other here.
        boolean isUseIflyApi = SettingsManager.getInstance().isUseIflyApi();
        // A stored type equal to none of the four constants leaves the label untouched.
        if (serverType == Constant.SERVER_TYPE_AUTO) {
            binding.tvServerType.setText(R.string.ysai_auto);
        } else if (serverType == Constant.SERVER_TYPE_CHINA) {
            binding.tvServerType.setText(R.string.ysai_server_type_china);
        } else if (serverType == Constant.SERVER_TYPE_SG) {
            binding.tvServerType.setText(isUseIflyApi ? R.string.ysai_server_type_other : R.string.ysai_server_type_singapore);
        } else if (serverType == Constant.SERVER_TYPE_EU) {
            binding.tvServerType.setText(isUseIflyApi ? R.string.ysai_server_type_other : R.string.ysai_server_type_europe);
        }

        // 设置微软服务器节点的文本显示和可见性
        binding.llMsServerNode.setVisibility(SettingsManager.getInstance().isUseMsTranslation() ? View.VISIBLE : View.GONE);
        // The node row is visible only when isUseMsTranslation is true, but the label is filled
        // either way. 0 shows auto and 1 to 6 the named regions; any other value keeps the layout
        // text.
        int msServerNode = SettingsManager.getInstance().getMsServerNode();
        if (msServerNode == 0) {
            binding.tvMsServerNode.setText(R.string.ysai_auto);
        } else if (msServerNode == 1) {
            binding.tvMsServerNode.setText(R.string.ysai_ms_server_node_east_us);
        } else if (msServerNode == 2) {
            binding.tvMsServerNode.setText(R.string.ysai_ms_server_node_west_eu);
        } else if (msServerNode == 3) {
            binding.tvMsServerNode.setText(R.string.ysai_ms_server_node_east_asia);
        } else if (msServerNode == 4) {
            binding.tvMsServerNode.setText(R.string.ysai_ms_server_node_southeast_asia);
        } else if (msServerNode == 5) {
            binding.tvMsServerNode.setText(R.string.ysai_ms_server_node_brazil_south);
        } else if (msServerNode == 6) {
            binding.tvMsServerNode.setText(R.string.ysai_ms_server_node_uk_south);
        }

        // 设置自动播放和语音助手的切换状态
        binding.swAutomaticBroadcast.setChecked(SettingsManager.getInstance().isAutoBroadcast());
        binding.swVoiceAssistant.setChecked(SettingsManager.getInstance().isVoiceAssistantShow());
        binding.swVoiceWakeUp.setChecked(SettingsManager.getInstance().isVoiceWakeUp());

        // 设置唤醒提示词的文本
        String wakeUpKeyWord = MultiLanguageUtil.isChinese(this) ? SettingsManager.getInstance().getWakeUpKeyWord() : SettingsManager.getInstance().getWakeUpKeyWordLocal();
        // A Chinese UI uses the stored keyword and every other language its local variant. The
        // chosen word fills the placeholder of the wake-up tip string.
        binding.tvWakeUpTip.setText(getString(R.string.ysai_voice_wake_up_tip, wakeUpKeyWord));

        // 控制隐私政策和用户协议的可见性
        boolean isShowPrivacyPolicyAndUserAgreement = false;
        // Policy and agreement rows appear only when that flag is on and the About row is hidden,
        // so they and the About row are never visible together.
        if (SettingsManager.getInstance().isShowPolicyAndAgreement() && !SettingsManager.getInstance().isShowAbout()) {
            isShowPrivacyPolicyAndUserAgreement = true;
        }
        binding.llPrivacyPolicy.setVisibility(isShowPrivacyPolicyAndUserAgreement ? View.VISIBLE : View.GONE);
        binding.llUserAgreement.setVisibility(isShowPrivacyPolicyAndUserAgreement ? View.VISIBLE : View.GONE);

        // 控制关于页面和其他功能的可见性
        binding.llAbout.setVisibility(SettingsManager.getInstance().isShowAbout() ? View.VISIBLE : View.GONE);
        binding.llBroadcastPreference.setVisibility(SettingsManager.getInstance().isEnableAudioOutputSettings() ? View.VISIBLE : View.GONE);
        binding.llContactUs.setVisibility(SettingsManager.getInstance().isShowContactUs() ? View.VISIBLE : View.GONE);
        binding.llFeedback.setVisibility(SettingsManager.getInstance().isShowFeedback() ? View.VISIBLE : View.GONE);
        binding.llVersion.setVisibility(SettingsManager.getInstance().isShowVersion() ? View.VISIBLE : View.GONE);
        binding.llVoiceAssistant.setVisibility(SettingsManager.getInstance().isEnableVoiceAssistant() ? View.VISIBLE : View.GONE);
        // The wake-up row needs both the voice assistant feature enabled and the assistant
        // switched on. The assistant switch listener applies the same rule at runtime when the
        // user toggles it.
        binding.llVoiceWakeup.setVisibility(SettingsManager.getInstance().isEnableVoiceAssistant() && SettingsManager.getInstance().isVoiceAssistantShow() ? View.VISIBLE : View.GONE);

        // 控制开始授权和切换授权的可见性
        boolean isShowStartAuth = SettingsManager.getInstance().isShowReScan() && (AuthManager.getInstance().getAuthType() == 0
                || AuthManager.getInstance().getAuthType() == 4
                || AuthManager.getInstance().getAuthType() == 1);
        // The switch-licence row shows when re-scan is allowed and AuthManager reports auth type
        // 0, 4 or 1.
        binding.llSwitchLicense.setVisibility(isShowStartAuth ? View.VISIBLE : View.GONE);

        // The start-auth row uses the same set of auth types but requires not yet authorized
        // instead of the re-scan flag. For example, unauthorized with type 4 shows it. Once isAuth
        // is true it hides, and startCodeAuth also hides it on success.
        boolean isShowEndAuth = !AuthManager.getInstance().isAuth() && (AuthManager.getInstance().getAuthType() == 0
                || AuthManager.getInstance().getAuthType() == 4
                || AuthManager.getInstance().getAuthType() == 1);
        binding.llStartAuth.setVisibility(isShowEndAuth ? View.VISIBLE : View.GONE);

        // 控制服务器类型的可见性
        if (SettingsManager.getInstance().isEnableOversea()) {
            // Choosing a server requires authorization, a licence type of LICENSE_TYPE_ALL and
            // isUseMsTranslation off. Outside overseas mode the row keeps its layout visibility.
            boolean isShow = AuthManager.getInstance().isAuth() &&
                    AuthManager.getInstance().getLicenseType() == Constant.LICENSE_TYPE_ALL &&
                    !SettingsManager.getInstance().isUseMsTranslation();
            binding.llServerType.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
        // 语言选择可见性
        binding.llLanguageSelect.setVisibility(SettingsManager.getInstance().isShowLanguageSelect() ? View.VISIBLE : View.GONE);
        // 主题选择可见性
        binding.llThemeSelect.setVisibility(SettingsManager.getInstance().isShowThemeSelect() ? View.VISIBLE : View.GONE);
        // 更新版本号信息
        updateVersionUI();
        // 初始化语言显示
        initLanguageView();
        // 初始化主题显示
        initThemeView();
    }

    /**
     * 初始化语言视图，根据当前语言设置显示相应的语言文本。
     * 该方法通过获取当前语言设置，然后根据语言代码和国家代码的不同，设置对应的文本到视图中。
     */
    private void initLanguageView() {
        // 获取当前语言设置
        Locale locale = MultiLanguageUtil.getLanguageSetting();
        // 输出语言和国家代码到日志
        LogUtil.debug("initLanguageView ", locale.getLanguage() + " " + locale.getCountry());

        // 显示英文
        if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            // The checks run in a fixed order and the first match returns. English compares the
            // language only, so any English region shows the English label.
            binding.tvLanguage.setText(R.string.ysai_language_select_english);
            return;
        }
        // 显示简体中文
        if (locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) &&
                locale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            // Chinese needs both language and country: zh_CN shows simplified and zh_TW
            // traditional. Any other Chinese region matches neither and falls through to the
            // follow-system label at the end.
            binding.tvLanguage.setText(R.string.ysai_language_select_chinese_simplified);
            return;
        }
        // 显示繁体中文
        if (locale.getLanguage().equals(Locale.TRADITIONAL_CHINESE.getLanguage()) &&
                locale.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_chinese_traditional);
            return;
        }
        // 显示法文
        if (locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            // From here on, matching is by language code only. fr_FR and fr_CA, for example, both
            // show French.
            binding.tvLanguage.setText(R.string.ysai_language_select_french);
            return;
        }
        // 显示德文
        if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_german);
            return;
        }
        // 显示意大利文
        if (locale.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_italian);
            return;
        }
        // 显示日文
        if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_japanese);
            return;
        }
        // 显示韩文
        if (locale.getLanguage().equals(Locale.KOREAN.getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_korean);
            return;
        }
        // 显示西班牙文
        if (locale.getLanguage().equals(Locale.forLanguageTag("es").getLanguage())) {
            // Languages without a Locale constant are compared through forLanguageTag, whose
            // getLanguage returns the same lowercase code as the tag.
            binding.tvLanguage.setText(R.string.ysai_language_select_spanish);
            return;
        }
        // 显示俄文
        if (locale.getLanguage().equals(Locale.forLanguageTag("ru").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_russian);
            return;
        }
        // 显示越南文
        if (locale.getLanguage().equals(Locale.forLanguageTag("vi").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_vietnamese);
            return;
        }
        // 显示乌克兰文
        if (locale.getLanguage().equals(Locale.forLanguageTag("uk").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_ukrainian);
            return;
        }

        // 显示泰文
        if (locale.getLanguage().equals(Locale.forLanguageTag("th").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_thai);
            return;
        }

        // 显示印尼文
        if (locale.getLanguage().equals(Locale.forLanguageTag("id").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_indonesian);
            return;
        }

        // 显示捷克文
        if (locale.getLanguage().equals(Locale.forLanguageTag("cs").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_czech);
            return;
        }

        // 显示波兰文
        if (locale.getLanguage().equals(Locale.forLanguageTag("pl").getLanguage())) {
            binding.tvLanguage.setText(R.string.ysai_language_select_polish);
            return;
        }

        // 显示波斯文
        if (locale.getLanguage().equals("fa")) {
            // From Persian on, codes are compared as literal lowercase strings. Each must equal
            // the language code dealLanguageSwitch stores for the same entry, or the label falls
            // back to follow system.
            binding.tvLanguage.setText(R.string.ysai_language_select_persian);
            return;
        }

        // 显示土耳其文
        if (locale.getLanguage().equals("tr")) {
            binding.tvLanguage.setText(R.string.ysai_language_select_turkish);
            return;
        }

        // 显示荷兰文
        if (locale.getLanguage().equals("nl")) {
            binding.tvLanguage.setText(R.string.ysai_language_select_dutch);
            return;
        }

        // 显示孟加拉文
        if (locale.getLanguage().equals("bn")) {
            binding.tvLanguage.setText(R.string.ysai_language_select_bengali);
            return;
        }

        // 显示希腊文
        if (locale.getLanguage().equals("el")) {
            binding.tvLanguage.setText(R.string.ysai_language_select_greek);
            return;
        }

        // 显示印地文
        if (locale.getLanguage().equals("hi")) {
            binding.tvLanguage.setText(R.string.ysai_language_select_hindi);
            return;
        }

        // 显示罗马尼亚文
        if (locale.getLanguage().equals("ro")) {
            binding.tvLanguage.setText(R.string.ysai_language_select_romanian);
            return;
        }

        // 显示瑞典文
        if (locale.getLanguage().equals("sv")) {
            binding.tvLanguage.setText(R.string.ysai_language_select_swedish);
            return;
        }

        // 显示斯瓦希里文
        if (locale.getLanguage().equals("sw")) {
            binding.tvLanguage.setText(R.string.ysai_language_select_swahili);
            return;
        }

        // 显示泰米尔文
        if (locale.getLanguage().equals("ta")) {
            binding.tvLanguage.setText(R.string.ysai_language_select_tamil);
            return;
        }

        // 显示马来文
        if (locale.getLanguage().equals("ms")) {
            binding.tvLanguage.setText(R.string.ysai_language_select_malay);
            return;
        }

        // 显示乌尔都文
        if (locale.getLanguage().equals("ur")) {
            binding.tvLanguage.setText(R.string.ysai_language_select_urdu);
            return;
        }


        // 显示阿拉伯文
        if (locale.getLanguage().equals("ar")) {
            // Arabic is checked after Urdu here but sits at index 16 in the picker list. Only this
            // method's order decides the label, so the differing order has no effect.
            binding.tvLanguage.setText(R.string.ysai_language_select_arabic);
            return;
        }

        // 显示保加利亚文
        if (locale.getLanguage().equals("bg")) {
            binding.tvLanguage.setText(R.string.ysai_language_select_bulgarian);
            return;
        }

        // 显示高棉文
        if (locale.getLanguage().equals("km")) {
            binding.tvLanguage.setText(R.string.ysai_language_select_khmer);
            return;
        }

        // 显示默认文本
        binding.tvLanguage.setText(R.string.ysai_follow_system);
    }

    /**
     * 初始化主题视图的显示文本。
     * 该方法根据当前应用的主题模式设置不同的文本，以便在UI中正确显示当前主题。
     * 主题模式可以是跟踪系统、浅色或深色，每种模式都对应特定的字符串资源。
     */
    private void initThemeView() {
        // 获取当前主题模式
        int themeMode = SettingsManager.getInstance().getThemeMode();
        // 根据主题模式设置文本
        if (themeMode == 0) {
            // The stored modes 0, 1 and 2 map to follow system, light and dark. Any other value
            // shows follow system, the same label as 0.
            binding.tvTheme.setText(R.string.ysai_theme_mode_follow_system);
        } else if (themeMode == 1) {
            binding.tvTheme.setText(R.string.ysai_theme_mode_light);
        } else if (themeMode == 2) {
            binding.tvTheme.setText(R.string.ysai_theme_mode_dark);
        } else {
            binding.tvTheme.setText(R.string.ysai_theme_mode_follow_system);
        }
    }

    /**
     * 初始化数据
     *
     * 在应用启动时加载和配置必要的数据，以便在用户操作时快速响应。
     * 包括语音速度选项、广播首选项、服务器类型等。
     */
    @Override
    protected void initData() {

        // 检查是否使用Iflytek API
        boolean isUseIflyApi = SettingsManager.getInstance().isUseIflyApi();

        // 初始化语音速度列表
        voiceSpeedList = List.of(getString(R.string.ysai_slow), getString(R.string.ysai_normal), getString(R.string.ysai_fast));

        // 初始化广播首选项列表
        broadcastPreferenceList = List.of(getString(R.string.ysai_follow_system), getString(R.string.ysai_speaker), getString(R.string.ysai_earphone));

        // 根据是否使用Iflytek API初始化服务器类型列表
        serverTypeList = !isUseIflyApi ? List.of(getString(R.string.ysai_auto), getString(R.string.ysai_server_type_china),
                getString(R.string.ysai_server_type_europe), getString(R.string.ysai_server_type_singapore)) :
                List.of(getString(R.string.ysai_auto), getString(R.string.ysai_server_type_china),
                        getString(R.string.ysai_server_type_other));

        // 初始化Microsoft服务器节点列表
        msServerNodeList = List.of(getString(R.string.ysai_auto), getString(R.string.ysai_ms_server_node_east_us),
                getString(R.string.ysai_ms_server_node_west_eu), getString(R.string.ysai_ms_server_node_east_asia),
                getString(R.string.ysai_ms_server_node_southeast_asia), getString(R.string.ysai_ms_server_node_brazil_south),
                getString(R.string.ysai_ms_server_node_uk_south));

        // 初始化语言列表
        language = List.of(
                getString(R.string.ysai_follow_system),
                getString(R.string.ysai_language_select_english),
                getString(R.string.ysai_language_select_chinese_simplified),
                getString(R.string.ysai_language_select_chinese_traditional),
                getString(R.string.ysai_language_select_french),
                getString(R.string.ysai_language_select_german),
                getString(R.string.ysai_language_select_russian),
                getString(R.string.ysai_language_select_vietnamese),
                getString(R.string.ysai_language_select_japanese),
                getString(R.string.ysai_language_select_italian),
                getString(R.string.ysai_language_select_spanish),
                getString(R.string.ysai_language_select_ukrainian),
                getString(R.string.ysai_language_select_thai),
                getString(R.string.ysai_language_select_korean),
                getString(R.string.ysai_language_select_indonesian),
                getString(R.string.ysai_language_select_czech),
                getString(R.string.ysai_language_select_arabic),
                getString(R.string.ysai_language_select_polish),
                getString(R.string.ysai_language_select_persian),
                getString(R.string.ysai_language_select_turkish),
                getString(R.string.ysai_language_select_dutch),
                getString(R.string.ysai_language_select_bengali),
                getString(R.string.ysai_language_select_greek),
                getString(R.string.ysai_language_select_hindi),
                getString(R.string.ysai_language_select_romanian),
                getString(R.string.ysai_language_select_swedish),
                getString(R.string.ysai_language_select_swahili),
                getString(R.string.ysai_language_select_tamil),
                getString(R.string.ysai_language_select_malay),
                getString(R.string.ysai_language_select_urdu),
                getString(R.string.ysai_language_select_bulgarian),
                getString(R.string.ysai_language_select_khmer)
        );

        // 初始化主题列表
        themeList = List.of(getString(R.string.ysai_theme_mode_follow_system),
                getString(R.string.ysai_theme_mode_light),
                getString(R.string.ysai_theme_mode_dark));
    }

    /**
     * 初始化监听器
     *
     * 在用户界面上设置各种事件监听器，以响应用户的交互操作。
     * 包括点击事件和切换事件，以实现不同的功能和功能链接跳转。
     */
    @Override
    protected void initListener() {

        // 长按标题打开日志文件界面
        binding.tvTitle.setOnLongClickListener(v -> {
            // A long press on the title opens the log file screen. Returning true consumes the
            // event so no click follows.
            ActivityUtil.jump(this, LogFileActivity.class);
            return true;
        });

        // 点击返回按钮结束当前界面
        binding.ivBack.setOnClickListener(v -> finish());

        // 点击语音速度设置打开语音速度设置对话框
        binding.llVoiceSpeed.setOnClickListener(v -> showVoiceSpeedDialog());

        // 点击广播首选项设置打开广播首选项设置对话框
        binding.llBroadcastPreference.setOnClickListener(v -> showBroadcastPreferenceDialog());

        // 处理语音助手开关的状态变化
        binding.swVoiceAssistant.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed is true only while the user touches the switch. Programmatic setChecked
            // calls, from initView or from the wake-up reset below, therefore pass this check and
            // are not stored.
            if (buttonView.isPressed()) {
                SettingsManager.getInstance().setVoiceAssistantShow(isChecked);
                // This keeps the wake-up row in step with the visibility rule initView applies at
                // startup.
                binding.llVoiceWakeup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (!isChecked) {
                    // Turning the assistant off unchecks wake-up on screen. That switch is not
                    // pressed, so its listener returns early, and the stored wake-up flag is not
                    // written by this call.
                    binding.swVoiceWakeUp.setChecked(false);
                }
            }
        });

        // 处理语音唤醒开关的状态变化
        binding.swVoiceWakeUp.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Same press check: only a user toggle stores the wake-up flag, so restoring or
            // resetting the switch in code does not.
            if (!buttonView.isPressed()) return;
            SettingsManager.getInstance().setVoiceWakeUp(isChecked);
        });

        // 处理自动广播开关的状态变化
        binding.swAutomaticBroadcast.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Same press check: only a user toggle stores the auto-broadcast flag.
            if (!buttonView.isPressed()) return;
            SettingsManager.getInstance().setAutoBroadcast(isChecked);
        });

        // 点击隐私政策链接跳转到隐私政策页面
        binding.llPrivacyPolicy.setOnClickListener(v -> AppUtil.jumpPrivacyPolicy(this));

        // 点击用户协议链接跳转到用户协议页面
        binding.llUserAgreement.setOnClickListener(v -> AppUtil.jumpUserAgreement(this));

        // 点击联系我们的链接发送邮件
        binding.llContactUs.setOnClickListener(v -> sendContactUsEmail());

        // 点击反馈链接跳转到反馈页面
        binding.llFeedback.setOnClickListener(v -> ActivityUtil.jump(this, FeedbackActivity.class));

        // 点击版本信息链接打开应用商店
        binding.llVersion.setOnClickListener(v -> openAppInMarket());

        // 点击服务器设置打开服务器设置对话框
        binding.llServerType.setOnClickListener(v -> showSwitchServerTipDialog());

        // 点击语言选择链接打开语言选择对话框
        binding.llLanguageSelect.setOnClickListener(v -> showLanguageDialog());

        // 点击主题选择链接打开主题选择对话框
        binding.llThemeSelect.setOnClickListener(v -> showThemeDialog());

        // 点击开始认证按钮开始授权流程
        binding.llStartAuth.setOnClickListener(v ->
                getPer(new IPerCallback() {
                    // onEnd runs when the permission is denied or the prompt is cancelled. Both
                    // callers leave it empty, so the screen simply stays as it was.
                    @Override
                    public void onEnd() {
                    }

                    @Override
                    public void onGranted() {
                        // Without a network a tip appears. If an earphone is required but missing,
                        // a toast appears. In either case the flow stops before the loading dialog
                        // is shown.
                        if (isConditionNotReady()) {
                            return;
                        }
                        // The loading dialog comes before the asynchronous check. The ready,
                        // auth-code, extend and fail branches below each hide it before showing
                        // their own dialog.
                        showLoadingDialog();
                        // START makes a later scan go straight to startCodeAuth and makes the
                        // success message read as authorized rather than unbound.
                        authType = AUTH_TYPE_START;
                        // 检查许可证和授权状态
                        AuthManager.getInstance().checkLicenseAndAuth(new AuthManager.IAuthFlowCallback() {
                            @Override
                            public void onAuthReady() {
                                // Already authorized: the start row is hidden and success is
                                // reported without any scan.
                                binding.llStartAuth.setVisibility(View.GONE);
                                hideLoadingDialog();
                                showAuthSuccessDialog();
                            }

                            @Override
                            public void onNeedAuthCode() {
                                // The loading dialog is hidden first, then the prompt is shown.
                                // Its confirm button leads to the camera permission check and the
                                // QR scan, with authType still START.
                                hideLoadingDialog();
                                showAuthCodeDialog();
                            }

                            @Override
                            public void onNeedPayIfly() {
                            }

                            @Override
                            public void onNeedPayMs() {
                            }

                            @Override
                            public void onNeedExtend() {
                                hideLoadingDialog();
                                // Extending reuses the switch path: authType becomes SWITCH, so
                                // the scan result goes through startSwitchLicense and the messages
                                // use the unbind wording.
                                authType = AUTH_TYPE_SWITCH;
                                showAuthCodeDialog();
                            }

                            @Override
                            public void onAuthFail(int code, String msg) {
                                // The failure text is built by the two-argument showAuthFailDialog
                                // from the code and message supplied by AuthManager.
                                hideLoadingDialog();
                                showAuthFailDialog(code, msg);
                            }
                        });
                    }
                })
        );

        // 点击切换许可证按钮切换到新的许可证
        binding.llSwitchLicense.setOnClickListener(v ->
                getPer(new IPerCallback() {
                    @Override
                    public void onEnd() {

                    }

                    @Override
                    public void onGranted() {
                        // Same readiness check as start-auth. Only if it passes does the switch
                        // tip appear, and its confirm sets authType to SWITCH before scanning.
                        if (isConditionNotReady()) {
                            return;
                        }
                        showSwitchLicenseTipDialog();
                    }
                })
        );

        // 点击关于链接打开关于应用页面
        binding.llAbout.setOnClickListener(v -> ActivityUtil.jump(this, AboutActivity.class));

        // 长按AI模型信息显示授权和设备信息
        binding.llAiModelInfo.setOnLongClickListener(v -> {
            // A long press reveals licence details in hidden text views, and nothing in this class
            // hides them again. Returning true consumes the event.
            binding.tvAiLicense.setText("License：" + AuthManager.getInstance().getLicense());
            binding.tvAiLicense.setVisibility(View.VISIBLE);
            // The device id and the config number appear only when isShowChinaMobileAi is true.
            // The licence line appears in every case.
            if (SettingsManager.getInstance().isShowChinaMobileAi()) {
                binding.tvAiMac.setText("Mac：" + AuthManager.getInstance().getDeviceId());
                binding.tvAiMac.setVisibility(View.VISIBLE);
                binding.tvAiCmei.setText(ChinaMobileAiManager.getInstance().getAiConfigNo());
                binding.tvAiCmei.setVisibility(View.VISIBLE);
            }
            return true;
        });

        // 点击Microsoft服务器节点链接打开Microsoft服务器节点选择对话框
        binding.llMsServerNode.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Goes through a DebounceListener subclass rather than a lambda. The node picker
                // shares the single picker instance and its isAdded guard like every other picker.
                showMsServerNodeDialog();
            }
        });
    }

    /**
     * 显示语音速度对话框
     *
     * 当对话框未显示且尚未添加到Activity中时，显示语音速度选择对话框
     * 根据当前TTS速度设置，选择正确的语音速度位置
     */
    private void showVoiceSpeedDialog() {
        // One picker instance serves every picker. If any picker is already added, this tap is
        // ignored rather than replacing its data while it is on screen.
        if (pickerDialogFragment.isAdded()) {
            return;
        }
        // Data and listener are reset on every show, because the previous picker left its own list
        // and handler on the shared instance.
        pickerDialogFragment.setData(voiceSpeedList);
        pickerDialogFragment.setSelectedListener(this::dealVoiceSpeedSwitch);
        int ttsSpeed = SettingsManager.getInstance().getTtsSpeed();
        // Speeds map to indexes of voiceSpeedList: 30 to 0, 50 to 1, 70 to 2. A stored 70, for
        // example, opens with fast selected. Any other stored value keeps the default index 0.
        int position = 0;
        if (ttsSpeed == 50) {
            position = 1;
        } else if (ttsSpeed == 30) {
            position = 0;
        } else if (ttsSpeed == 70) {
            position = 2;
        }
        pickerDialogFragment.setDefaultPosition(position);
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 显示语言选择对话框
     *
     * 如果对话框已添加到Activity中或者页面不可见，则不执行任何操作。
     * 否则，设置语言选择对话框的数据源、选择监听器以及默认选中项。
     */
    private void showLanguageDialog() {
        // Unlike the speed and broadcast pickers, this one also does nothing while the inherited
        // isVisible flag is false.
        if (pickerDialogFragment.isAdded() || !isVisible) {
            return;
        }
        pickerDialogFragment.setData(language);
        pickerDialogFragment.setSelectedListener(this::dealLanguageSwitch);
        // Index 0 is follow system. The chain below mirrors initLanguageView's matching but yields
        // indexes into the language list: fr_FR gives 4, zh_TW gives 3, and zh_HK matches nothing
        // and stays at 0.
        int position = 0;
        Locale locale = MultiLanguageUtil.getLanguageSetting();
        if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            position = 1;
        } else if (locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) &&
                locale.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
            position = 2;
        } else if (locale.getLanguage().equals(Locale.TRADITIONAL_CHINESE.getLanguage()) &&
                locale.getCountry().equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
            position = 3;
        } else if (locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            position = 4;
        } else if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            position = 5;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("ru").getLanguage())) {
            position = 6;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("vi").getLanguage())) {
            position = 7;
        } else if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            position = 8;
        } else if (locale.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            position = 9;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("es").getLanguage())) {
            position = 10;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("uk").getLanguage())) {
            position = 11;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("th").getLanguage())) {
            // Korean is matched through forLanguageTag here and through Locale.KOREAN in
            // initLanguageView. Both yield the same language code, so label and default index
            // agree.
            position = 12;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("ko").getLanguage())) {
            position = 13;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("id").getLanguage())) {
            position = 14;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("cs").getLanguage())) {
            position = 15;
        } else if (locale.getLanguage().equals("ar")) {
            position = 16;
        } else if (locale.getLanguage().equals(Locale.forLanguageTag("pl").getLanguage())) {
            position = 17;
        } else if (locale.getLanguage().equals("fa")) {
            position = 18;
        } else if (locale.getLanguage().equals("tr")) {
            position = 19;
        } else if (locale.getLanguage().equals("nl")) {
            position = 20;
        } else if (locale.getLanguage().equals("bn")) {
            position = 21;
        } else if (locale.getLanguage().equals("el")) {
            position = 22;
        } else if (locale.getLanguage().equals("hi")) {
            position = 23;
        } else if (locale.getLanguage().equals("ro")) {
            position = 24;
        } else if (locale.getLanguage().equals("sv")) {
            position = 25;
        } else if (locale.getLanguage().equals("sw")) {
            position = 26;
        } else if (locale.getLanguage().equals("ta")) {
            position = 27;
        } else if (locale.getLanguage().equals("ms")) {
            position = 28;
        } else if (locale.getLanguage().equals("ur")) {
            position = 29;
        } else if (locale.getLanguage().equals("bg")) {
            position = 30;
        } else if (locale.getLanguage().equals("km")) {
            position = 31;
        }

        // A locale that matches none of the entries opens the picker on follow system, which is
        // also the label initLanguageView shows for it.
        pickerDialogFragment.setDefaultPosition(position);
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 显示主题对话框
     *
     * 当前界面不可见或对话框已经添加到视图中时，直接返回，不显示对话框
     */
    private void showThemeDialog() {
        if (pickerDialogFragment.isAdded() || !isVisible) {
            return;
        }
        pickerDialogFragment.setData(themeList);
        pickerDialogFragment.setSelectedListener(this::dealThemeSwitch);
        int themeMode = SettingsManager.getInstance().getThemeMode();
        // The stored mode equals its index in themeList, so 0, 1 and 2 pass through unchanged. Any
        // other value opens on 0.
        int position = 0;
        if (themeMode == 0) {
            position = 0;
        } else if (themeMode == 1) {
            position = 1;
        } else if (themeMode == 2) {
            position = 2;
        }
        pickerDialogFragment.setDefaultPosition(position);
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 处理语言切换的方法。
     *
     * 该方法根据用户选择的语言，调用相应的工具类方法来更改应用的语言设置。
     * 每种语言都有对应的字符串资源，用于匹配用户选择的语言。
     * 支持的语言包括英语、简体中文、繁体中文等多种语言。
     *
     * @param position 选择的语言在列表中的位置
     * @param item 选择的语言的文本表示
     */
    private void dealLanguageSwitch(int position, String item) {
        // The choice is matched by its displayed text, not by position, so the list order in
        // initData may change freely. The checks are separate ifs rather than an else-if chain, so
        // every check runs and each distinct label triggers changeLanguage once.
        if (item.equals(getString(R.string.ysai_language_select_english))) {
            MultiLanguageUtil.changeLanguage(this, Locale.ENGLISH.getLanguage(), Locale.ENGLISH.getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_chinese_simplified))) {
            MultiLanguageUtil.changeLanguage(this, Locale.SIMPLIFIED_CHINESE.getLanguage(), Locale.SIMPLIFIED_CHINESE.getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_chinese_traditional))) {
            MultiLanguageUtil.changeLanguage(this, Locale.TRADITIONAL_CHINESE.getLanguage(), Locale.TRADITIONAL_CHINESE.getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_french))) {
            MultiLanguageUtil.changeLanguage(this, Locale.FRENCH.getLanguage(), Locale.FRENCH.getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_german))) {
            MultiLanguageUtil.changeLanguage(this, Locale.GERMAN.getLanguage(), Locale.GERMAN.getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_russian))) {
            // Tags built from a bare language code carry no region, so getCountry adds none here.
            // Russian, Vietnamese, Spanish, Ukrainian, Thai, Korean, Indonesian, Czech, Arabic and
            // Polish are stored without a country.
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("ru").getLanguage(), Locale.forLanguageTag("ru").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_vietnamese))) {
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("vi").getLanguage(), Locale.forLanguageTag("vi").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_japanese))) {
            MultiLanguageUtil.changeLanguage(this, Locale.JAPANESE.getLanguage(), Locale.JAPANESE.getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_italian))) {
            MultiLanguageUtil.changeLanguage(this, Locale.ITALIAN.getLanguage(), Locale.ITALIAN.getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_spanish))) {
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("es").getLanguage(), Locale.forLanguageTag("es").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_ukrainian))) {
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("uk").getLanguage(), Locale.forLanguageTag("uk").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_thai))) {
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("th").getLanguage(), Locale.forLanguageTag("th").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_korean))) {
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("ko").getLanguage(), Locale.forLanguageTag("ko").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_indonesian))) {
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("id").getLanguage(), Locale.forLanguageTag("id").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_czech))) {
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("cs").getLanguage(), Locale.forLanguageTag("cs").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_arabic))) {
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("ar").getLanguage(), Locale.forLanguageTag("ar").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_polish))) {
            MultiLanguageUtil.changeLanguage(this, Locale.forLanguageTag("pl").getLanguage(), Locale.forLanguageTag("pl").getCountry());
        }
        if (item.equals(getString(R.string.ysai_language_select_persian))) {
            // From Persian on, each language is paired with a fixed region. Hindi and Tamil both
            // use IN, and the language codes match the literal strings tested in initLanguageView
            // and showLanguageDialog.
            MultiLanguageUtil.changeLanguage(this, "fa", "IR");
        }
        if (item.equals(getString(R.string.ysai_language_select_turkish))) {
            MultiLanguageUtil.changeLanguage(this, "tr", "TR");
        }
        if (item.equals(getString(R.string.ysai_language_select_dutch))) {
            MultiLanguageUtil.changeLanguage(this, "nl", "NL");
        }
        if (item.equals(getString(R.string.ysai_language_select_bengali))) {
            MultiLanguageUtil.changeLanguage(this, "bn", "BD");
        }
        if (item.equals(getString(R.string.ysai_language_select_greek))) {
            MultiLanguageUtil.changeLanguage(this, "el", "GR");
        }
        if (item.equals(getString(R.string.ysai_language_select_hindi))) {
            MultiLanguageUtil.changeLanguage(this, "hi", "IN");
        }
        if (item.equals(getString(R.string.ysai_language_select_romanian))) {
            MultiLanguageUtil.changeLanguage(this, "ro", "RO");
        }

        if (item.equals(getString(R.string.ysai_language_select_swedish))) {
            MultiLanguageUtil.changeLanguage(this, "sv", "SE");
        }

        if (item.equals(getString(R.string.ysai_language_select_swahili))) {
            MultiLanguageUtil.changeLanguage(this, "sw", "KE");
        }

        if (item.equals(getString(R.string.ysai_language_select_tamil))) {
            MultiLanguageUtil.changeLanguage(this, "ta", "IN");
        }

        if (item.equals(getString(R.string.ysai_language_select_malay))) {
            MultiLanguageUtil.changeLanguage(this, "ms", "MY");
        }

        if (item.equals(getString(R.string.ysai_language_select_urdu))) {
            MultiLanguageUtil.changeLanguage(this, "ur", "PK");
        }

        if (item.equals(getString(R.string.ysai_language_select_bulgarian))) {
            MultiLanguageUtil.changeLanguage(this, "bg", "BG");
        }

        if (item.equals(getString(R.string.ysai_language_select_khmer))) {
            MultiLanguageUtil.changeLanguage(this, "km", "KH");
        }

        // Follow system passes empty strings for both language and country to changeLanguage.
        if (item.equals(getString(R.string.ysai_follow_system))) {
            MultiLanguageUtil.changeLanguage(this, "", "");
        }


        // Runs after every selection, including one whose text matched no label.
        ActivityManager.getInstance().recreate();
    }

    /**
     * 处理主题切换的逻辑
     * 根据用户选择的主题，更新应用的主题模式，并更新UI文本，以反映当前选择的主题。
     * 该方法通过比较用户选择的文本与预设的主题名称来确定新的主题模式，并相应地更新应用的主题设置。
     *
     * @param position 用户选择的位置（虽然在此方法中未使用）
     * @param item 用户选择的主题名称
     */
    private void dealThemeSwitch(int position, String item) {
        // Each branch stores the mode index, updates the label and then applies the AppCompat
        // night mode: 0 with MODE_NIGHT_FOLLOW_SYSTEM, 1 with MODE_NIGHT_NO, 2 with
        // MODE_NIGHT_YES.
        if (item.equals(getString(R.string.ysai_theme_mode_follow_system))) {// 用户选择跟随系统
            SettingsManager.getInstance().setThemeMode(0);
            binding.tvTheme.setText(R.string.ysai_theme_mode_follow_system);
            ThemeUtil.changeNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (item.equals(getString(R.string.ysai_theme_mode_light))) {// 用户选择浅色模式
            SettingsManager.getInstance().setThemeMode(1);
            binding.tvTheme.setText(R.string.ysai_theme_mode_light);
            ThemeUtil.changeNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (item.equals(getString(R.string.ysai_theme_mode_dark))) {// 用户选择深色模式
            SettingsManager.getInstance().setThemeMode(2);
            binding.tvTheme.setText(R.string.ysai_theme_mode_dark);
            ThemeUtil.changeNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        // Called even when the item matched none of the three theme labels.
        ActivityManager.getInstance().recreate();
    }

    /**
     * 处理语音速度的切换
     * 根据用户选择的不同语音速度，设置相应的TTS速度值，并更新UI上的显示文本
     *
     * @param position 用户选择的语音速度的索引位置
     * @param item 用户选择的语音速度描述字符串
     */
    private void dealVoiceSpeedSwitch(int position, String item) {
        // The reverse of showVoiceSpeedDialog's mapping: slow stores 30, normal 50, fast 70. Only
        // the stored value and this label change, and no other component is reinitialised here.
        if (item.equals(getString(R.string.ysai_slow))) {
            SettingsManager.getInstance().setTtsSpeed(30);
            binding.tvTtsSpeed.setText(getString(R.string.ysai_slow));
        } else if (item.equals(getString(R.string.ysai_normal))) {
            SettingsManager.getInstance().setTtsSpeed(50);
            binding.tvTtsSpeed.setText(getString(R.string.ysai_normal));
        } else if (item.equals(getString(R.string.ysai_fast))) {
            SettingsManager.getInstance().setTtsSpeed(70);
            binding.tvTtsSpeed.setText(getString(R.string.ysai_fast));
        }
    }

    /**
     * 显示广播偏好设置对话框
     *
     * 如果对话框已经添加到Activity中，则直接返回，不重复创建。
     * 设置对话框的数据源、选择监听器以及默认选中项，然后显示对话框。
     */
    private void showBroadcastPreferenceDialog() {
        if (pickerDialogFragment.isAdded()) {
            return;
        }
        pickerDialogFragment.setData(broadcastPreferenceList);
        pickerDialogFragment.setSelectedListener(this::dealBroadcastPreferenceSwitch);
        // The stored preference is used directly as the index. This relies on it staying within 0
        // to 2, the only values dealBroadcastPreferenceSwitch writes.
        int position = SettingsManager.getInstance().getBroadcastPreference();
        pickerDialogFragment.setDefaultPosition(position);
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 处理广播偏好设置的切换事件。
     *
     * 根据用户选择的广播偏好设置（跟随系统、Speaker或Earphone），更新应用的设置，并在UI上反映出来。
     * 该方法通过比较用户选择的item与预设的广播偏好选项来确定用户的意图，并相应地更新设置。
     *
     * @param position 用户选择的广播偏好选项在列表中的位置。
     * @param item 用户选择的广播偏好选项的字符串表示。
     */
    private void dealBroadcastPreferenceSwitch(int position, String item) {
        // 根据用户选择更新广播偏好设置
        if (item.equals(getString(R.string.ysai_follow_system))) {
            // 设置为跟随系统并更新UI
            binding.tvBroadcastPreference.setText(R.string.ysai_follow_system);
            // The label is set before the value is stored. 0, 1 and 2 are the same codes initView
            // turns back into labels.
            SettingsManager.getInstance().setBroadcastPreference(0);
        } else if (item.equals(getString(R.string.ysai_speaker))) {
            // 设置为Speaker并更新UI
            binding.tvBroadcastPreference.setText(R.string.ysai_speaker);
            SettingsManager.getInstance().setBroadcastPreference(1);
        } else if (item.equals(getString(R.string.ysai_earphone))) {
            // 设置为Earphone并更新UI
            binding.tvBroadcastPreference.setText(R.string.ysai_earphone);
            SettingsManager.getInstance().setBroadcastPreference(2);
        }
    }

    /**
     * 显示服务器类型选择对话框。
     *
     * 如果对话框已经显示，则直接返回，不再重复显示。
     * 为对话框设置服务器类型列表，并设置选择监听器和默认选中项。
     */
    private void showServerTypeDialog() {
        // 检查对话框是否已经显示，如果显示则直接返回，不再重复显示
        if (pickerDialogFragment.isAdded()) {
            return;
        }
        // 设置对话框数据为服务器类型列表
        pickerDialogFragment.setData(serverTypeList);
        // 设置选择监听器
        pickerDialogFragment.setSelectedListener(this::dealServerTypeSwitch);
        // 获取当前服务器类型并设置为默认选中项
        int position = SettingsManager.getInstance().getServerType();
        // The default position is the stored server type constant used as a list index. It
        // therefore relies on those constants lining up with the order of entries in
        // serverTypeList.
        pickerDialogFragment.setDefaultPosition(position);
        // 显示对话框
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 处理服务器类型切换逻辑。
     *
     * 根据用户选择的item，更新UI文本，并设置相应的服务器类型设置。
     * 之后清除语言缓存并重新初始化SDK。
     *
     * @param position 当前选择项的位置（索引）。
     * @param item 用户选择的服务器类型的字符串表示。
     */
    private void dealServerTypeSwitch(int position, String item) {

        // When isUseIflyApi is true, other replaces the Europe and Singapore entries and is stored
        // as SERVER_TYPE_SG, the same value a Singapore choice stores.
        if (item.equals(getString(R.string.ysai_auto))) {
            binding.tvServerType.setText(R.string.ysai_auto);
            SettingsManager.getInstance().setServerType(Constant.SERVER_TYPE_AUTO);
        } else if (item.equals(getString(R.string.ysai_server_type_china))) {
            binding.tvServerType.setText(R.string.ysai_server_type_china);
            SettingsManager.getInstance().setServerType(Constant.SERVER_TYPE_CHINA);
        } else if (item.equals(getString(R.string.ysai_server_type_singapore))) {
            binding.tvServerType.setText(R.string.ysai_server_type_singapore);
            SettingsManager.getInstance().setServerType(Constant.SERVER_TYPE_SG);
        } else if (item.equals(getString(R.string.ysai_server_type_europe))) {
            binding.tvServerType.setText(R.string.ysai_server_type_europe);
            SettingsManager.getInstance().setServerType(Constant.SERVER_TYPE_EU);
        } else if (item.equals(getString(R.string.ysai_server_type_other))) {
            binding.tvServerType.setText(R.string.ysai_server_type_other);
            SettingsManager.getInstance().setServerType(Constant.SERVER_TYPE_SG);
        }
        // LanguageConstant's cache is cleared before the SDK is initialised again for the new
        // server choice. This happens even when the selected text matched no branch.
        LanguageConstant.removeLanguageCache();
        // The work runs on a new thread. showLoadingDialog and hideLoadingDialog post their dialog
        // work to the UI thread themselves, so calling them here is allowed.
        new Thread(() -> {
            showLoadingDialog();
            SDKInitManager.getInstance().initSDK(() -> {

            });
            hideLoadingDialog();
        }).start();
    }

    /**
     * 显示Microsoft服务器节点选择对话框
     *
     * 如果对话框已经显示，则直接返回，不再重复显示
     * 向对话框提供Microsoft服务器节点列表
     * 设置选择监听器以处理用户选择事件
     * 获取当前的服务器节点设置，并在对话框中显示默认选中的节点
     */
    private void showMsServerNodeDialog() {
        // 检查对话框是否已经在显示，如果是，则不再次显示
        if (pickerDialogFragment.isAdded()) {
            return;
        }
        // 设置对话框数据为Microsoft服务器节点列表
        pickerDialogFragment.setData(msServerNodeList);
        // 设置选择监听器以处理用户选择事件
        pickerDialogFragment.setSelectedListener(this::dealMsServerNodeSwitch);
        // 获取当前的服务器节点设置
        int position = SettingsManager.getInstance().getMsServerNode();
        // 设置对话框默认选中项
        pickerDialogFragment.setDefaultPosition(position);
        // 显示对话框
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 处理Microsoft服务器节点的切换逻辑
     * 根据用户选择的不同节点，更新界面显示和相应的服务器节点设置
     *
     * @param position 用户选择的节点的位置（索引）
     * @param item 用户选择的节点的描述字符串
     */
    private void dealMsServerNodeSwitch(int position, String item) {
        // Node values 0 to 6 follow the order of msServerNodeList, keeping the stored value,
        // picker index and label aligned. Unlike a server type change, nothing is reinitialised
        // after a node change.
        if (item.equals(getString(R.string.ysai_auto))) {
            // 当选择“自动”时，更新界面显示和设置
            binding.tvMsServerNode.setText(R.string.ysai_auto);
            SettingsManager.getInstance().setMsServerNode(0);
        } else if (item.equals(getString(R.string.ysai_ms_server_node_east_us))) {
            // 当选择“美国东部”服务器节点时，更新界面显示和设置
            binding.tvMsServerNode.setText(R.string.ysai_ms_server_node_east_us);
            SettingsManager.getInstance().setMsServerNode(1);
        } else if (item.equals(getString(R.string.ysai_ms_server_node_west_eu))) {
            // 当选择“西欧”服务器节点时，更新界面显示和设置
            binding.tvMsServerNode.setText(R.string.ysai_ms_server_node_west_eu);
            SettingsManager.getInstance().setMsServerNode(2);
        } else if (item.equals(getString(R.string.ysai_ms_server_node_east_asia))) {
            // 当选择“东亚”服务器节点时，更新界面显示和设置
            binding.tvMsServerNode.setText(R.string.ysai_ms_server_node_east_asia);
            SettingsManager.getInstance().setMsServerNode(3);
        } else if (item.equals(getString(R.string.ysai_ms_server_node_southeast_asia))) {
            // 当选择“东南亚”服务器节点时，更新界面显示和设置
            binding.tvMsServerNode.setText(R.string.ysai_ms_server_node_southeast_asia);
            SettingsManager.getInstance().setMsServerNode(4);
        } else if (item.equals(getString(R.string.ysai_ms_server_node_brazil_south))) {
            // 当选择“巴西南部”服务器节点时，更新界面显示和设置
            binding.tvMsServerNode.setText(R.string.ysai_ms_server_node_brazil_south);
            SettingsManager.getInstance().setMsServerNode(5);
        } else if (item.equals(getString(R.string.ysai_ms_server_node_uk_south))) {
            // 当选择“英国南部”服务器节点时，更新界面显示和设置
            binding.tvMsServerNode.setText(R.string.ysai_ms_server_node_uk_south);
            SettingsManager.getInstance().setMsServerNode(6);
        }
    }

    /**
     * 发送邮件联系我们
     *
     * 该方法通过Intent.ACTION_SENDTO创建一个邮件Intent，指定邮件接收方的URI
     */
    private void sendContactUsEmail() {
        // 创建收件人地址的Uri
        Uri emailUri = Uri.parse("mailto:support@mail.example");
        // 创建Intent对象，用于发送邮件
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailUri);

        // ACTION_SENDTO with a mailto URI resolves only to apps that handle that scheme. If none
        // is installed, startActivity throws ActivityNotFoundException, which is logged and
        // otherwise ignored.
        try {
            // 尝试启动邮件Activity
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            // 如果没有安装邮件客户端，则记录错误日志
            LogUtil.error(TAG, "No email client installed.");
        }
    }

    /**
     * 更新版本号UI
     *
     * 此方法用于在应用程序中更新版本号的显示。
     * 通过从AppUtil获取应用程序的版本名称，并将其格式化为显示在界面上，
     * 以便用户能够查看当前应用程序的版本信息。
     */
    private void updateVersionUI() {
        // Prefixes the version name returned by AppUtil with a capital V.
        binding.tvVersionName.setText("V" + AppUtil.getAppVersionName(this));
    }

    /**
     * 打开应用在市场的方法。
     *
     * 该方法通过获取当前应用的包名，构造一个market://的Intent对象，
     * 然后尝试启动该Intent，以实现在应用市场中打开应用的功能。
     * 如果设备中没有能处理该Intent的应用市场，该方法将尝试使用浏览器打开应用在Google Play网站上的页面。
     */
    private void openAppInMarket() {
        String packageName = getPackageName();
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        // The market scheme is tried first, so an installed store app opens on this package's
        // details.
        localIntent.setData(Uri.parse("market://details?id=" + packageName));
        // NO_HISTORY keeps the store out of the back stack once the user leaves it. NEW_DOCUMENT
        // together with MULTIPLE_TASK opens it as a separate task in recents.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(localIntent);
        } catch (android.content.ActivityNotFoundException e) {
            // With no app handling the market scheme, the same package id is opened on the store's
            // web page through a generic ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * 显示加载对话框
     *
     * 如果对话框尚未添加到Activity中，则设置对话框为不可取消，并在UI线程中显示该对话框。
     * 这样做是为了避免在用户执行重要操作时出现意外中断。
     * 使用runOnUiThread确保对话框在主线程中显示，以避免UI阻塞。
     */
    private void showLoadingDialog() {
        // 如果对话框已经添加到Activity中，则直接返回，不进行后续操作。
        if (loadingDialogFragment.isAdded()) {
            return;
        }
        // 设置对话框为不可取消，防止用户意外取消操作。
        loadingDialogFragment.setCancelable(false);
        // 在UI线程中显示对话框，确保对话框显示的即时性和稳定性。
        runOnUiThread(() -> {
            // showNow commits synchronously, so isAdded turns true at once. A following dismiss or
            // a second show call queued after it then sees the dialog. The isAdded check above
            // runs on the calling thread before posting.
            loadingDialogFragment.showNow(getSupportFragmentManager(), TAG);
        });
    }

    /**
     * 隐藏加载对话框
     *
     * 该方法在UI线程中尝试隐藏加载对话框
     * 使用runOnUiThread确保对话框的隐藏操作在主线程中执行，避免可能的线程安全问题
     * 捕获并记录任何在隐藏对话框时可能出现的异常，确保即使出现异常也不会影响应用的稳定性
     */
    private void hideLoadingDialog() {
        // 确保在UI线程中执行以避免线程安全问题
        runOnUiThread(() -> {
            // Dismiss is attempted whether or not the dialog is added. Any exception it raises is
            // logged with TAG and swallowed, so hiding never crashes the screen.
            try {
                loadingDialogFragment.dismiss();
            } catch (Exception e) {
                // 记录任何异常以供调试
                LogUtil.error(TAG, e.getMessage());
            }
        });
    }

    /**
     * 显示切换服务器提示对话框
     *
     * 该方法通过提示对话框向用户提供切换服务器的相关信息，并在用户确认后显示服务器类型选择对话框。
     */
    private void showSwitchServerTipDialog() {
        // 如果对话框已经显示，则不再重复显示
        if (msgDialogFragment.isAdded()) {
            return;
        }
        // 设置对话框标题和消息内容
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        // Only title, message and listener are set here. Cancelable, cancel button, icon and
        // confirm text keep whatever this shared instance was last given.
        msgDialogFragment.setMsg(getString(R.string.ysai_server_switch_tip));
        // 设置对话框的点击监听器
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            // Confirm opens the server picker, which then has its own isAdded guard. Cancel does
            // nothing.
            @Override
            public void onConfirm() {
                // 点击确认后显示服务器类型选择对话框
                showServerTypeDialog();
            }

            @Override
            public void onCancel() {
            }
        });
        // 显示对话框
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 显示授权码对话框
     *
     * 该对话框首先检查当前是否已经显示，如果未显示，则进行设置和显示
     * 对话框提供扫描按钮，以便用户扫描二维码获取授权码
     */
    private void showAuthCodeDialog() {
        // Skipped without notice if any other message on the shared dialog is already showing.
        if (msgDialogFragment.isAdded()) {
            return;
        }
        // 设置对话框不可通过返回键或点击外部关闭
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        // 显示取消按钮
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_auth_tip));
        // The confirm button reads as the scanning label. Later users of this instance that do not
        // reset the confirm text keep this label.
        msgDialogFragment.setConfirmText(getString(R.string.ysai_scanning));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            // Confirm moves on to the camera check. authType is left as the caller set it: START
            // from the start-auth row, or SWITCH after onNeedExtend.
            @Override
            public void onConfirm() {
                // 用户点击确认按钮，开始扫描二维码
                checkAndJumpQRCodeScan();
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 显示切换许可证的提示对话框。
     *
     * 该方法首先检查对话框是否已经显示，如果已经显示则不再重复显示。
     * 设置对话框的标题、消息内容和确认按钮文本，并设置确认和取消操作的监听器。
     * 当用户点击确认按钮时，设置授权类型为切换并跳转到二维码扫描页面。
     */
    private void showSwitchLicenseTipDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        // Unlike showAuthCodeDialog, this does not set cancelable, cancel button or icon, so those
        // carry over from the shared instance's previous use.
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_switch_license_tip));
        msgDialogFragment.setConfirmText(getString(R.string.ysai_scanning));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // 设置授权类型为切换
                authType = AUTH_TYPE_SWITCH;
                // authType is set only on confirm. Cancelling leaves whatever value the last flow
                // stored.
                checkAndJumpQRCodeScan();
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 检查并跳转到二维码扫描界面
     *
     * 如果相机权限未被授予，则显示权限请求对话框，并在权限请求后，如果相机权限被授予，
     * 则启动二维码扫描活动。如果相机权限已经被授予，则直接启动二维码扫描活动。
     */
    private void checkAndJumpQRCodeScan() {
        // The intent is built up front and captured by the permission callback, so the same scan
        // request launches whether the camera permission was already held or has just been
        // granted.
        Intent intent = new Intent(this, QRCodeScanActivity.class);
        // 检查相机权限是否被授予
        if (!PermissionX.isGranted(this, Manifest.permission.CAMERA)) {
            // 显示相机权限请求对话框
            showPermissionDialog(getString(R.string.ysai_camera_permission_prompt), new MsgDialogFragment.OnDialogClick() {
                @Override
                public void onConfirm() {
                    // 显示权限提示
                    showPerHint(getString(R.string.ysai_camera_permission_prompt));
                    // 请求相机权限
                    PermissionX.init(SettingsActivity.this)
                            .permissions(Manifest.permission.CAMERA)
                            .request((allGranted, grantedList, deniedList) -> {
                                // 隐藏权限提示
                                hidePerHint();
                                // 如果所有权限都被授予，则启动二维码扫描活动
                                if (allGranted) {
                                    // The scan result returns through authActivityLauncher. If the
                                    // request is denied or the prompt cancelled, nothing is
                                    // launched and the flow ends without a message.
                                    authActivityLauncher.launch(intent);
                                }
                            });
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // 如果相机权限已经被授予，则直接启动二维码扫描活动
            authActivityLauncher.launch(intent);
        }
    }

    /**
     * 显示权限请求对话框。
     *
     * 该方法用于在应用需要特定权限时，向用户展示一个对话框，提示用户授予相关权限。
     * 对话框中包含提示信息、取消按钮、标题以及点击回调方法。
     *
     * @param hint    提示信息，用于告知用户需要授予的权限及其用途。
     * @param onClick 点击事件回调，用于处理用户在对话框中的操作。
     */
    private void showPermissionDialog(String hint, MsgDialogFragment.OnDialogClick onClick) {
        // 检查对话框是否已经显示，如果已经显示，则不再重复显示。
        if (perMsgDialogFragment.isAdded()) {
            return;
        }
        // 设置对话框的图标资源ID为0，表示不显示图标。
        perMsgDialogFragment.setIconResId(0);

        // 设置取消按钮，允许用户取消对话框。
        perMsgDialogFragment.setShowCancel(true);

        // 设置对话框的标题，通过获取字符串资源实现国际化。
        perMsgDialogFragment.setTitle(getString(R.string.ysai_tip));

        // 设置对话框的信息内容，即传入的提示信息。
        perMsgDialogFragment.setMsg(hint);

        // 设置对话框的点击事件回调。
        perMsgDialogFragment.setOnDialogClick(onClick);

        // 显示对话框。
        perMsgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 显示权限提示对话框
     *
     * 如果权限提示对话框已被添加，则不执行任何操作。否则，设置对话框的标题和消息，并显示对话框。
     *
     * @param hint 权限提示的具体内容。
     */
    private void showPerHint(String hint) {
        // Title and message are set on every show because one instance serves both the camera and
        // the audio permission prompts.
        if (perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.setTitle(getString(R.string.ysai_permission_hint));
        perHintDialogFragment.setMsg(hint);
        perHintDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 隐藏权限提示对话框
     *
     * 该方法用于关闭权限提示对话框，确保在用户操作完毕后界面回到原始状态
     * 没有直接参数，内部通过判断对话框是否已经添加来决定是否执行关闭操作
     *
     * perHintDialogFragment 是一个 DialogFragment 实例，
     * 用于管理和显示权限提示对话框。这个方法首先检查对话框是否已经被添加到Activity中，
     * 如果是，则调用 dismiss() 方法来关闭对话框，否则不执行任何操作
     */
    private void hidePerHint() {
        // 检查对话框是否已添加到Activity中，如果未添加则直接返回，不执行关闭操作
        if (!perHintDialogFragment.isAdded()) {
            return;
        }
        // 关闭权限提示对话框
        perHintDialogFragment.dismiss();
    }

    /**
     * 显示授权失败的对话框。
     * 该方法接受错误代码和错误信息作为参数，通过调用另一个showAuthFailDialog方法，
     * 将错误代码转换为相应的错误信息，然后显示给用户。
     *
     * @param code 错误代码，用于标识特定的错误情况。
     * @param msg 错误信息，描述授权失败的具体原因。
     */
    private void showAuthFailDialog(int code, String msg) {
        // For example, code 42 with msg timeout gives the ErrorCode text for 42, then （42） in
        // full-width parentheses, a line break and timeout.
        showAuthFailDialog(getCodeStr(code) + "（" + code + "）" + "\n" + msg);
    }

    /**
     * 根据错误代码获取对应的错误信息字符串
     *
     * @param code 错误代码，用于查询对应的错误信息
     * @return 返回与错误代码对应的字符串描述
     */
    private String getCodeStr(int code) {
        return ErrorCode.getCodeStr(this, code);
    }

    /**
     * 显示授权失败的对话框
     *
     * 如果msgDialogFragment已经被添加，则不执行任何操作。否则，设置对话框的不可取消性、不显示取消按钮、设置标题和消息，设置空的监听器，并显示对话框。
     *
     * @param msg 要显示在对话框中的消息文本
     */
    private void showAuthFailDialog(String msg) {
        // Dropped if the shared dialog is already added, for example when a tip is still open as
        // the failure arrives.
        if (msgDialogFragment.isAdded()) {
            return;
        }
        // 设置对话框不可取消，不显示图标和取消按钮
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        // Not cancelable and with no cancel button, so only confirm closes it. Both listener
        // callbacks are empty, so closing it leads nowhere.
        msgDialogFragment.setShowCancel(false);

        // 设置对话框的标题和消息文本
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(msg);

        // 设置空的点击事件监听器
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {
                // 取消时不执行任何操作
            }

            @Override
            public void onConfirm() {
                // 确认时不执行任何操作
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 显示授权成功对话框
     *
     * 如果提示框已经显示，则不再重复显示。
     * 根据授权类型设置不同的提示信息。
     * 此方法控制对话框的行为，如可取消、不显示取消按钮等。
     */
    private void showAuthSuccessDialog() {
        // 如果提示框已经显示，则直接返回，不进行后续操作
        if (msgDialogFragment.isAdded()) {
            return;
        }
        // 设置对话框的基本属性
        msgDialogFragment.setIconResId(0);
        // Cancelable, unlike the failure dialog, so back or an outside tap also closes it.
        msgDialogFragment.setCancelable(true);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        // 根据授权类型设置提示信息
        String msg = authType == AUTH_TYPE_SWITCH ? getString(R.string.ysai_unbind_suceess) : getString(R.string.ysai_auth_success);
        // authType picks the text: SWITCH shows the unbind-success string, START the auth-success
        // string.
        msgDialogFragment.setMsg(msg);

        // 设置对话框的监听器，用于处理用户操作
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {
                // 点击取消时的处理逻辑（当前为空）
            }

            @Override
            public void onConfirm() {
                // 点击确认时的处理逻辑（当前为空）
            }
        });
        // 显示对话框
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 显示授权设备确认对话框
     *
     * 该方法通过获取当前设备信息，构建对话框所需的参数，并显示授权设备确认对话框。
     * 主要用于设备授权流程中，确保用户确认设备信息后继续进行后续操作。
     *
     * @param onDialogClick 用户点击对话框中确认按钮时的回调接口
     */
    private void showAuthDeviceConfirmDialog(MsgDialogFragment.OnDialogClick onDialogClick) {
        // 用于存储设备MAC地址和设备名称的变量
        String mac = "";
        String deviceName = "";

        // 获取当前设备信息
        DeviceInfo info = DeviceManager.getInstance().getCurrentDeviceInfo();
        // Without device info both strings stay empty, which sends the three-argument overload to
        // its device-id branch.
        if (info != null) {
            // 如果设备信息存在，则获取设备MAC和设备名称
            mac = info.getMac();
            deviceName = info.getDeviceName();
        }
        // 调用另一个重载的showAuthDeviceConfirmDialog方法，传递设备信息和点击回调
        showAuthDeviceConfirmDialog(mac, deviceName, onDialogClick);
    }

    /**
     * 显示授权设备确认对话框
     *
     * 如果授权确认对话框已被添加，则不执行任何操作。
     * 当设备MAC地址或名称为空时，使用授权设备ID及其蓝牙名称生成对话框显示的文本消息。
     * 对话框包含一个确认和取消按钮，具体行为由onDialogClick参数定义。
     *
     * @param mac 设备的MAC地址，用于标识设备。
     * @param name 设备的名称，用于显示给用户。
     * @param onDialogClick 用户点击确认或取消按钮时的行为处理接口。
     */
    private void showAuthDeviceConfirmDialog(String mac, String name, MsgDialogFragment.OnDialogClick onDialogClick) {
        // 如果对话框已经显示，则不再重复显示
        if (authConfirmDialogFragment.isAdded()) {
            return;
        }

        // 设置对话框标题
        authConfirmDialogFragment.setTitle(getString(R.string.ysai_tip));

        // 初始化消息文本
        String msg;

        // 当设备MAC地址和名称不为空时，显示详细信息的对话框
        if (!StringUtil.isNullOrEmpty(mac) && !StringUtil.isNullOrEmpty(name)) {
            // Both mac and name must be non-empty for this branch. The format string receives the
            // name first and the mac second.
            msg = getString(R.string.ysai_auth_device_confirm_tip, name, mac);
        } else {
            // 当设备信息为空时，显示授权设备ID对应的信息
            String deviceId = AuthManager.getInstance().getDeviceId();
            // The fallback uses AuthManager's device id as the address and whatever Bluetooth name
            // BluetoothUtil returns for that id as the name.
            msg = getString(R.string.ysai_auth_device_confirm_tip, BluetoothUtil.getBluetoothDeviceName(deviceId), deviceId);
        }

        // 设置对话框消息
        authConfirmDialogFragment.setMsg(msg);

        // 设置对话框点击事件监听器
        authConfirmDialogFragment.setOnDialogClick(onDialogClick);

        // 显示对话框
        authConfirmDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 检查条件是否未准备好
     *
     * @return true 条件未准备好，false 条件已准备好
     */
    private boolean isConditionNotReady() {

        // 检查网络连接
        if (!NetworkUtil.isNetworkConnected(this)) {
            // The network is checked first, so with no connection the tip shows even when the
            // earphone rule below would also fail.
            showConnectNetTipDialog();
            return true;
        }

        // 获取授权设备ID
        String currentUseDeviceMac = AuthManager.getInstance().getDeviceId();

        // 检查是否使用耳机
        if (SettingsManager.getInstance().isForceUseEarphone() && !AudioSourceManager.getInstance().isConnected() && !BluetoothUtil.isBluetoothAddress(currentUseDeviceMac)) {
            // Blocks only when all three hold: earphone use is forced, the audio source is not
            // connected, and the stored device id is not a Bluetooth address. If any one is false
            // the flow continues.
            ToastUtil.showToast(this, getString(R.string.ysai_use_earphone_tip));
            return true;
        }

        // 所有条件均已准备好
        return false;
    }

    /**
     * 获取权限并处理回调
     *
     * 该方法用于获取应用所需的权限，并根据权限获取情况进行相应的回调处理。
     * 它首先检查所需的权限是否已被授予，如果已授予，则直接调用onGranted方法；
     * 如果权限未被授予，则显示权限提示对话框，引导用户授予相关权限。
     * 用户根据提示授予权限后，再次检查权限状态，如果权限已授予，则调用onGranted方法，
     * 如果用户拒绝授权，则调用onEnd方法。
     *
     * @param callback 用于处理权限获取结果回调的接口
     */
    private void getPer(IPerCallback callback) {
        // On API 31 and later (SDK_INT above R) both permissions must already be held, below that
        // RECORD_AUDIO alone. Then onGranted runs synchronously. Otherwise it runs later from the
        // PermissionX callback, or onEnd does.
        boolean isAndroid12 = false;
        List<String> perList;
        // 根据Android版本决定是否需要特殊处理
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            isAndroid12 = true;
            // Android 12及以上版本，额外需要BLUETOOTH_CONNECT权限
            perList = List.of(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            // Android 11及以下版本，只需要RECORD_AUDIO权限
            perList = List.of(Manifest.permission.RECORD_AUDIO);
        }
        // 根据是否是Android 12及权限授予情况决定是否直接回调onGranted
        if (PermissionX.isGranted(this, Manifest.permission.RECORD_AUDIO)
                && (!isAndroid12 || PermissionX.isGranted(this, Manifest.permission.BLUETOOTH_CONNECT))) {
            // 权限已授予，直接回调onGranted
            callback.onGranted();
        } else {
            // 权限未授予，显示权限提示对话框
            showPermissionDialog(getString(R.string.ysai_voice_assistant_permission_prompt),
                    new MsgDialogFragment.OnDialogClick() {
                        @Override
                        public void onConfirm() {
                            // 显示权限提示
                            showPerHint(getString(R.string.ysai_voice_assistant_permission_prompt));
                            // 请求权限
                            PermissionX.init(SettingsActivity.this)
                                    .permissions(perList)
                                    .request((allGranted, grantedList, deniedList) -> {
                                        // 隐藏权限提示
                                        hidePerHint();
                                        // allGranted requires every permission in perList. A
                                        // partial grant, such as audio without Bluetooth connect,
                                        // counts as a denial and calls onEnd.
                                        if (allGranted) {
                                            // 权限授予，调用onGranted回调
                                            callback.onGranted();
                                        } else {
                                            // 权限被拒绝，调用onEnd回调
                                            callback.onEnd();
                                        }
                                    });
                        }

                        @Override
                        public void onCancel() {
                            // 用户取消权限请求，调用onEnd回调
                            callback.onEnd();
                        }
                    }
            );
        }

    }

    /**
     * 权限回调接口
     */
    private interface IPerCallback {

        void onEnd();   // 权限被拒绝时调用

        void onGranted();   // 权限被授予时调用
    }

    /**
     * 显示无网络提示对话框
     *
     * 当应用程序需要网络连接但设备未连接到网络时，此方法用于显示一个对话框，提示用户连接网络。
     */
    private void showConnectNetTipDialog() {
        // 如果对话框已经显示，则不需要重复显示
        if (msgDialogFragment.isAdded()) {
            return;
        }
        // 设置对话框的图标、该对话框不可取消、不显示取消按钮等属性
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_connect_tip));
        // This dialog sets an empty listener and can't be cancelled, so only its confirm
        // button closes it.
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * ActivityResultLauncher，用于处理二维码扫描结果的返回数据。
     */
    private final ActivityResultLauncher<Intent> authActivityLauncher = registerForActivityResult(new ActivityResultContract<Intent, String>() {
        // The launcher is registered in a field initializer, which meets the AndroidX rule that
        // launchers be registered before the activity is started. createIntent returns the
        // caller's intent unchanged.
        @Override
        public Intent createIntent(@NonNull Context context, Intent input) {
            return input;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            // A cancelled scan or a missing data intent yields null. Otherwise the scanned text
            // under CameraScan.SCAN_RESULT is returned, which may itself be null.
            if (resultCode != Activity.RESULT_OK || intent == null) return null;
            return intent.getStringExtra(CameraScan.SCAN_RESULT);
        }
    }, featFlag -> {
        // A null or empty result counts as failure. The wording depends on authType: the
        // unbind-failed text for SWITCH, the auth-fail text for START.
        if (StringUtil.isNullOrEmpty(featFlag)) {
            if (authType == AUTH_TYPE_SWITCH) {
                showAuthFailDialog(getString(R.string.ysai_unbind_failed));
            } else {
                showAuthFailDialog(getString(R.string.ysai_auth_fail));
            }
        } else {
            showAuthDeviceConfirmDialog(new MsgDialogFragment.OnDialogClick() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    // The loading dialog covers both licence paths. Each path hides it, through
                    // initSDK's callback on success or directly on failure.
                    showLoadingDialog();
                    if (authType == AUTH_TYPE_SWITCH) {
                        // SWITCH sends the scanned text to startSwitchLicense. START skips that
                        // call and goes straight to startCodeAuth.
                        AuthManager.getInstance().startSwitchLicense(featFlag, new AuthManager.IAuthCallback() {
                            @Override
                            public void onPass() {
                                // Same server-row rule as in startCodeAuth: re-evaluated only in
                                // overseas mode, and based only on the licence type.
                                if (SettingsManager.getInstance().isEnableOversea()) {
                                    boolean isShow = AuthManager.getInstance().getLicenseType() == Constant.LICENSE_TYPE_ALL;
                                    binding.llServerType.setVisibility(isShow ? View.VISIBLE : View.GONE);
                                }
                                // Unlike startCodeAuth, this success path does not hide the
                                // start-auth row. The message chosen by showAuthSuccessDialog is
                                // the unbind-success text, since authType is SWITCH.
                                SDKInitManager.getInstance().initSDK(() -> {
                                    hideLoadingDialog();
                                    showAuthSuccessDialog();
                                });
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                // Code 3122 is not shown as an error. The same scanned text is
                                // retried through startCodeAuth with the loading dialog still up,
                                // and that call's outcome closes the flow.
                                if (code == 3122) {
                                    //改走授权码授权流程
                                    startCodeAuth(featFlag);
                                    return;
                                }
                                hideLoadingDialog();
                                showAuthFailDialog(code, msg);
                            }
                        });
                    } else {
                        startCodeAuth(featFlag);
                    }
                }
            });
        }
    });
}
