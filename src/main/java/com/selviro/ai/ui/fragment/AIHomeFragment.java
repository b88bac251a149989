/*
 * Home screen of the AI feature set, where each feature tile runs the same gated chain before
 * opening its screen. getPer asks for notification and then recording permissions,
 * isConditionNotReady checks network and earphone, and checkAuthAndInit runs AuthHelper, whose
 * success path starts wake-word listening and then runs the tile's own action. Tile visibility
 * follows SettingsManager flags: initView sets it and onResume refreshes it. A wake word or the
 * assistant tip opens one of three voice-assistant dialogs chosen by settings.
 * dealVoiceAssistantTask turns each recognised task into navigation, media control, volume change
 * or a dial intent.
 */
package com.selviro.ai.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.permissionx.guolindev.PermissionX;
import com.selviro.ai.R;
import com.selviro.ai.api.CommonApi;
import com.selviro.claw.constant.VoiceAssistantTaskType;
import com.selviro.ai.data.DeviceInfo;
import com.selviro.ai.data.DeviceListItem;
import com.selviro.ai.data.VoiceAssistantTask;
import com.selviro.ai.data.response.UserInfo;
import com.selviro.ai.databinding.FragmentHomeAiBinding;
import com.selviro.ai.helper.AuthHelper;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.AuthManager;
import com.selviro.ai.manager.ChinaMobileAiManager;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.DeviceManager;
import com.selviro.ai.manager.IVWManager;
import com.selviro.ai.manager.LoginManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.manager.VolumeChangeManager;
import com.selviro.ai.model.ASRModelImplIfApi;
import com.selviro.ai.model.ASRModelImplMs;
import com.selviro.ai.model.LLMModelImplGptAzure;
import com.selviro.ai.model.LLMModelImplIfApi;
import com.selviro.ai.ui.AIChatActivity;
import com.selviro.ai.ui.AIDrawActivity;
import com.selviro.ai.ui.ConvTranslationActivity;
import com.selviro.ai.ui.FreeTalkActivity;
import com.selviro.ai.ui.LoginActivity;
import com.selviro.ai.ui.MachineTranslationActivity;
import com.selviro.ai.ui.RecordListActivity;
import com.selviro.ai.ui.SettingsActivity;
import com.selviro.ai.ui.SimulInterpActivity;
import com.selviro.ai.ui.UserInfoActivity;
import com.selviro.ai.ui.VoiceTranslationActivity;
import com.selviro.ai.ui.WebActivity;
import com.selviro.ai.ui.base.BaseFragment;
import com.selviro.ai.ui.dialog.DeviceSelectDialogFragment;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.PermissionHintDialogFragment;
import com.selviro.ai.ui.dialog.VoiceAssistantCommonDialogFragment;
import com.selviro.ai.ui.dialog.VoiceAssistantDialogFragment;
import com.selviro.ai.ui.dialog.VoiceAssistantOverseaDialogFragment;
import com.selviro.ai.util.ActivityUtil;
import com.selviro.ai.util.AudioUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.NetworkUtil;
import com.selviro.ai.util.SecretUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;
import com.selviro.ai.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * AI首页Fragment
 */
public class AIHomeFragment extends BaseFragment<FragmentHomeAiBinding> {
    /**
     * jumpDeepSeekPage uses this value both as the HMAC-SHA1 key and as the prefix of the signed
     * message, so changing it changes every sig sent.
     */
    private static final String DEEPSEEK_KEY = "YOUR_DEEPSEEK_KEY"; // DeepSeek页面签名密钥

    /**
     * Shared by showAuthFailDialog and showConnectNetTipDialog. Both return early when it is
     * already added, so while one message is up, a request for the other is dropped.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment(); // 操作
    /**
     * Used only by showPermissionDialog. It is kept separate from msgDialogFragment, so a
     * permission prompt is not blocked by an open network or auth message.
     */
    private final MsgDialogFragment perMsgDialogFragment = new MsgDialogFragment(); // 权限申请
    /**
     * Created once and reused; showDeviceSelectDialog refills its list and listener on every open.
     */
    private final DeviceSelectDialogFragment deviceSelectDialogFragment = new DeviceSelectDialogFragment(); // 设备选择
    private final PermissionHintDialogFragment perHintDialogFragment = new PermissionHintDialogFragment(); // 权限申请中提示
    /**
     * Shown by jumpChinaMobilePage for the length of the device-info request and hidden in its
     * callback.
     */
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment(); // 加载框
    /**
     * Created eagerly, unlike the other assistant dialogs below; it backs the domestic branch of
     * showVoiceAssistantDialog(boolean).
     */
    private final VoiceAssistantDialogFragment voiceAssistantDialogFragment = new VoiceAssistantDialogFragment();
    /**
     * Replaced with a new instance on every initView call, including each reInit;
     * dealVoiceAssistantTask uses it for task codes 25 and 26.
     */
    private VolumeChangeManager volumeChangeManager;
    /**
     * Cleared on the first getNotificationPer call and never set back, not even by reInit, so the
     * notification prompt appears at most once per fragment instance.
     */
    private boolean isShowNotifyPerTip = true; // 是否需要弹窗提示通知权限

    /**
     * Built lazily on first use and then reused, so each branch of
     * showVoiceAssistantDialog(boolean) keeps the ASR and LLM models it was constructed with.
     */
    private VoiceAssistantCommonDialogFragment msVADialogFragment;
    private VoiceAssistantCommonDialogFragment iflyVADialogFragment;
    private VoiceAssistantOverseaDialogFragment voiceAssistantOverseaDialogFragment;

    private AuthHelper authHelper;
    /**
     * Set by reInitOnce, then read and cleared in onResume after reInit has run.
     */
    private boolean isNeedReInit; // 是否需要在下次onResume时重新初始化

    @Override
    protected FragmentHomeAiBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        // attachToParent is false because the fragment framework attaches the returned root view
        // itself.
        return FragmentHomeAiBinding.inflate(inflater, container, false);
    }

    @Override
    protected void initView() {
        // Built once: AuthHelper registers activity-result launchers, which a fragment accepts
        // only before it is started, so a reInit from onResume keeps the first helper.
        if (authHelper == null) {
            authHelper = new AuthHelper(requireActivity(), this);
        }
        // The back arrow finishes the host activity, so it is shown only when SettingsManager
        // allows it.
        binding.ivBack.setVisibility(SettingsManager.getInstance().isShowHomeBack() ? View.VISIBLE : View.GONE);
        // A new instance is made on every call, including each reInit.
        volumeChangeManager = new VolumeChangeManager(requireActivity());
        binding.ivUserAvatar.setVisibility(SettingsManager.getInstance().isEnableUserModule() ? View.VISIBLE : View.GONE);
        // Shown only when not oversea and the flag is on. onResume recomputes this with an extra
        // isUseMsTranslation condition and overwrites it.
        binding.llAiDeepseek.setVisibility((!SettingsManager.getInstance().isOversea() && SettingsManager.getInstance().isShowDeepSeek()) ? View.VISIBLE : View.GONE);
        binding.llAiChinaMobile.setVisibility((!SettingsManager.getInstance().isOversea() && SettingsManager.getInstance().isShowChinaMobileAi()) ? View.VISIBLE : View.GONE);
        binding.llRecordSummary.setVisibility(SettingsManager.getInstance().isShowRecordSummary() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        // Runs on every initData, so each reInit reports entry again.
        DataReportManager.getInstance().reportAiTranslationEnter();
        // When already authorised, checkAuthAndInit runs up front only for its side effects: it
        // registers the wake-word callback and starts IVW. Both callbacks are empty, so no screen
        // opens here.
        if (AuthManager.getInstance().isAuth()) {
            checkAuthAndInit(new ICheckAuthCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onEnd() {

                }
            });
        }
        // Called again on each reInit. onDestroy removes the listener once.
        DeviceManager.getInstance().addDeviceEventListener(deviceEventListener);
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> requireActivity().finish());
        // Network is checked first, so without a connection neither the user screen nor the login
        // screen opens. Login state then picks the target screen.
        binding.ivUserAvatar.setOnClickListener(v -> {
            if (!NetworkUtil.isNetworkConnected(requireActivity())) {
                showConnectNetTipDialog();
                return;
            }
            if (LoginManager.getInstance().isLogin()) {
                ActivityUtil.jump(requireActivity(), UserInfoActivity.class);
            } else {
                ActivityUtil.jump(requireActivity(), LoginActivity.class);
            }
        });
        binding.llDevice.setOnClickListener(v -> showDeviceSelectDialog());
        // Every tile follows the same chain: getPer, then isConditionNotReady, then
        // checkAuthAndInit. Only the final onSuccess opens the screen. The empty onEnd bodies mean
        // a refused permission or a cancelled auth leaves the user on this page.
        binding.btMt.setOnClickListener(v -> {
            getPer(new IPerCallback() {
                @Override
                public void onGranted() {
                    // Runs only after the permission flow has finished, so network and earphone
                    // state are read at the moment the user completes it.
                    if (isConditionNotReady()) return;
                    checkAuthAndInit(new ICheckAuthCallback() {
                        @Override
                        public void onSuccess() {
                            ActivityUtil.jump(requireActivity(), MachineTranslationActivity.class);
                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                }

                @Override
                public void onEnd() {

                }
            });
        });
        // Same chain as the tile above, ending at ConvTranslationActivity.
        binding.btCt.setOnClickListener(v -> {
            getPer(new IPerCallback() {
                @Override
                public void onGranted() {
                    if (isConditionNotReady()) return;
                    checkAuthAndInit(new ICheckAuthCallback() {
                        @Override
                        public void onSuccess() {
                            ActivityUtil.jump(requireActivity(), ConvTranslationActivity.class);
                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                }

                @Override
                public void onEnd() {

                }
            });
        });
        // Same chain, ending at VoiceTranslationActivity.
        binding.btVt.setOnClickListener(v -> {
            getPer(new IPerCallback() {
                @Override
                public void onGranted() {
                    if (isConditionNotReady()) return;
                    checkAuthAndInit(new ICheckAuthCallback() {
                        @Override
                        public void onSuccess() {
                            ActivityUtil.jump(requireActivity(), VoiceTranslationActivity.class);
                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                }

                @Override
                public void onEnd() {

                }
            });
        });
        // Same chain, ending at SimulInterpActivity.
        binding.btSi.setOnClickListener(v -> {
            getPer(new IPerCallback() {
                @Override
                public void onGranted() {
                    if (isConditionNotReady()) return;
                    checkAuthAndInit(new ICheckAuthCallback() {
                        @Override
                        public void onSuccess() {
                            ActivityUtil.jump(requireActivity(), SimulInterpActivity.class);
                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                }

                @Override
                public void onEnd() {

                }
            });
        });
        // Same chain, ending at AIChatActivity.
        binding.llAiChat.setOnClickListener(v -> {
            getPer(new IPerCallback() {
                @Override
                public void onGranted() {
                    if (isConditionNotReady()) return;
                    checkAuthAndInit(new ICheckAuthCallback() {
                        @Override
                        public void onSuccess() {
                            ActivityUtil.jump(requireActivity(), AIChatActivity.class);
                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                }

                @Override
                public void onEnd() {

                }
            });
        });
        // Same chain, ending at AIDrawActivity. The tile itself is hidden in onResume unless
        // isAiDrawSupport holds.
        binding.llAiDraw.setOnClickListener(v -> {
            getPer(new IPerCallback() {
                @Override
                public void onGranted() {
                    if (isConditionNotReady()) return;
                    checkAuthAndInit(new ICheckAuthCallback() {
                        @Override
                        public void onSuccess() {
                            ActivityUtil.jump(requireActivity(), AIDrawActivity.class);
                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                }

                @Override
                public void onEnd() {

                }
            });
        });
        // Same chain, ending at FreeTalkActivity.
        binding.btFreeTalk.setOnClickListener(v -> {
            getPer(new IPerCallback() {
                @Override
                public void onGranted() {
                    if (isConditionNotReady()) return;
                    checkAuthAndInit(new ICheckAuthCallback() {
                        @Override
                        public void onSuccess() {
                            ActivityUtil.jump(requireActivity(), FreeTalkActivity.class);
                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                }

                @Override
                public void onEnd() {

                }
            });
        });
        // Uses DebounceListener, overriding its no-argument onClick, instead of a plain lambda
        // like the other tiles.
        binding.llVoiceAssistantTip.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                getPer(new IPerCallback() {
                    @Override
                    public void onGranted() {
                        if (isConditionNotReady()) return;
                        checkAuthAndInit(new ICheckAuthCallback() {
                            @Override
                            public void onSuccess() {
                                // The no-argument overload hides the tip and opens the dialog
                                // without welcome audio. startIVW then runs again after
                                // checkAuthAndInit has already started it.
                                showVoiceAssistantDialog();
                                startIVW();
                            }

                            @Override
                            public void onEnd() {
                            }
                        });
                    }

                    @Override
                    public void onEnd() {

                    }
                });
            }
        });
        binding.ivSettings.setOnClickListener(v -> ActivityUtil.jump(requireActivity(), SettingsActivity.class));
        // Same chain, but success builds a signed web link instead of opening an activity.
        binding.llAiDeepseek.setOnClickListener(v -> {
            getPer(new IPerCallback() {
                @Override
                public void onGranted() {
                    if (isConditionNotReady()) return;
                    checkAuthAndInit(new ICheckAuthCallback() {
                        @Override
                        public void onSuccess() {
                            jumpDeepSeekPage();
                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                }

                @Override
                public void onEnd() {

                }
            });
        });
        binding.llAiChinaMobile.setOnClickListener(v -> {
            getPer(new IPerCallback() {
                @Override
                public void onGranted() {
                    if (isConditionNotReady()) return;
                    checkAuthAndInit(new ICheckAuthCallback() {
                        @Override
                        public void onSuccess() {
                            // A successful auth is not enough here: the license must also support
                            // this platform. Otherwise the fail dialog shows the reason followed
                            // by the auth info string.
                            if (!AuthManager.getInstance().isAiPlatformSupportCmcc()) {
                                showAuthFailDialog(getString(R.string.ysai_license_not_support) + "\n" + AuthManager.getInstance().getAuthInfoStr());
                            } else {
                                jumpChinaMobilePage();
                            }
                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                }

                @Override
                public void onEnd() {

                }
            });
        });
        // Same chain, ending at RecordListActivity.
        binding.llRecordSummary.setOnClickListener(v->{
            getPer(new IPerCallback() {
                @Override
                public void onGranted() {
                    if (isConditionNotReady()) return;
                    checkAuthAndInit(new ICheckAuthCallback() {
                        @Override
                        public void onSuccess() {
                            ActivityUtil.jump(requireActivity(), RecordListActivity.class);
                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                }

                @Override
                public void onEnd() {

                }
            });
        });
    }

    /**
     * 在下次onResume时重新初始化一次
     */
    public void reInitOnce() {
        // Only sets a flag. The rebuild itself waits for the next onResume.
        isNeedReInit = true;
    }

    private void reInit() {
        // Order matters: initView runs first so visibility and managers are reset before initData
        // may start IVW. initListener then replaces each click listener, because a view holds only
        // one.
        initView();
        initData();
        initListener();
    }

    /**
     * 是否条件未就绪
     *
     * @return true代表未就绪
     */
    private boolean isConditionNotReady() {
        // Network is checked before the earphone. Without a connection only the network dialog
        // shows, even if the earphone is also missing.
        if (!NetworkUtil.isNetworkConnected(requireActivity())) {
            showConnectNetTipDialog();
            return true;
        }
        // The earphone is required only when isForceUseEarphone is on. A toast rather than a
        // dialog reports it.
        if (SettingsManager.getInstance().isForceUseEarphone() && !AudioSourceManager.getInstance().isConnected()) {
            ToastUtil.showToast(requireActivity(), getString(R.string.ysai_use_earphone_tip));
            return true;
        }
        return false;
    }

    /**
     * 检查鉴权并初始化
     *
     * @param callback 回调
     */
    private void checkAuthAndInit(ICheckAuthCallback callback) {
        // The lambda holds this fragment's success work. It points IVW's wake-word callback at
        // showVoiceAssistantDialog(true), starts listening, then calls callback.onSuccess. The
        // helper's onCancel maps to callback.onEnd, and the helper's own onSuccess is left empty.
        authHelper.checkAuthAndInit(() -> {
            // Set again on every successful check. onDestroy resets it to null.
            IVWManager.getInstance().setIVWCallback(wakeupWord -> showVoiceAssistantDialog(true));
            startIVW();
            if (callback != null) {
                callback.onSuccess();
            }
        }, new AuthHelper.IAuthHelperCallback() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onEnd();
                }
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // reInit runs before the visibility block below, so the lines that follow overwrite what
        // initView just set.
        if (isNeedReInit) {
            reInit();
            isNeedReInit = false;
        }
        boolean isOversea = SettingsManager.getInstance().isOversea();
        boolean isUseMs = SettingsManager.getInstance().isUseMsTranslation();
        boolean isUseIfly = SettingsManager.getInstance().isUseIflyApi();
        // Stricter than initView: the tile is also hidden when isUseMsTranslation is on.
        boolean isShowDeepSeek = !SettingsManager.getInstance().isOversea() && SettingsManager.getInstance().isShowDeepSeek() && !SettingsManager.getInstance().isUseMsTranslation();
        binding.llAiDeepseek.setVisibility(isShowDeepSeek ? View.VISIBLE : View.GONE);
        binding.llAiChinaMobile.setVisibility((!SettingsManager.getInstance().isOversea() && SettingsManager.getInstance().isShowChinaMobileAi()) ? View.VISIBLE : View.GONE);
        // Visible only when neither isUseMs nor isOversea is set. For example, isOversea false and
        // isUseMs false gives visible, while isOversea true gives hidden whatever isUseIfly is.
        boolean isAiDrawSupport = !isUseMs && (!isOversea || !isUseIfly) && (!isOversea);
        binding.llAiDraw.setVisibility(isAiDrawSupport ? View.VISIBLE : View.GONE);
        // Hidden if the assistant is disabled or set not to show; visible only when both flags
        // allow it.
        binding.llVoiceAssistantTip.setVisibility((!SettingsManager.getInstance().isEnableVoiceAssistant() || !SettingsManager.getInstance().isVoiceAssistantShow()) ? View.GONE : View.VISIBLE);

        // With the user module on, forced login on and no login, onResume returns here. The device
        // state fetch, IVW start and usage fetch below are then skipped.
        if (SettingsManager.getInstance().isEnableUserModule()) {
            if (LoginManager.getInstance().isLogin() || !SettingsManager.getInstance().isForceLogin()) { // 已登录或者未开启强制登录
                updateUserInfoUI();
            } else {
                return;
            }
        }
        // These run on every resume that passes the login gate. startIVW still does nothing unless
        // voice wake-up is enabled.
        DeviceManager.getInstance().fetchConnectedDeviceState();
        startIVW();

        UserDeviceUsageManager.getInstance().fetchDeviceUsageLimit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Wake-word listening stops whenever the fragment stops; onResume and successful auth
        // start it again.
        IVWManager.getInstance().stopIVW();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData. Clearing the IVW callback means a later wake
        // word no longer calls into this destroyed fragment.
        DeviceManager.getInstance().removeDeviceEventListener(deviceEventListener);
        IVWManager.getInstance().setIVWCallback(null);
    }

    /**
     * 开启离线唤醒
     */
    private void startIVW() {
        // The voice wake-up setting is checked on every call, so turning it off stops new starts
        // at once.
        if (!SettingsManager.getInstance().isVoiceWakeUp()) return;
        IVWManager.getInstance().startIVW();
    }

    /**
     * 更新用户UI
     */
    private void updateUserInfoUI() {
        // When logged out, the default avatar is shown. A logged-in user with null info leaves the
        // current image unchanged.
        if (!LoginManager.getInstance().isLogin()) {
            binding.ivUserAvatar.setImageResource(R.drawable.ai_ic_avatar);
            return;
        }
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        if (userInfo == null) return;
        if (StringUtil.isNullOrEmpty(userInfo.getIconUrl())) {
            binding.ivUserAvatar.setImageResource(R.drawable.ai_ic_avatar);
        } else {
            // Glide.with(fragment) ties the load to this fragment's lifecycle, so it is cancelled
            // when the fragment is destroyed.
            Glide.with(AIHomeFragment.this)
                    .load(userInfo.getIconUrl())
                    .into(binding.ivUserAvatar);
        }
    }

    /**
     * 显示权限提示弹窗
     */
    private void showPermissionDialog(String msg, MsgDialogFragment.OnDialogClick onDialogClick) {
        // The instance is reused, so a second show while it is added is refused rather than
        // attached twice.
        if (perMsgDialogFragment.isAdded()) return;
        perMsgDialogFragment.setIconResId(0);
        perMsgDialogFragment.setShowCancel(true);
        perMsgDialogFragment.setTitle(getString(R.string.ysai_tip));
        perMsgDialogFragment.setMsg(msg);
        perMsgDialogFragment.setOnDialogClick(onDialogClick);
        perMsgDialogFragment.show(getChildFragmentManager(), TAG);
    }

    /**
     * 显示权限申请中提示
     *
     * @param msg 提示
     */
    private void showPerHint(String msg) {
        // Same single-instance guard as the permission dialog; hidePerHint is its counterpart.
        if (perHintDialogFragment.isAdded()) return;
        perHintDialogFragment.setTitle(getString(R.string.ysai_permission_hint));
        perHintDialogFragment.setMsg(msg);
        perHintDialogFragment.show(getChildFragmentManager(), TAG);
    }

    /**
     * 隐藏权限申请中提示
     */
    private void hidePerHint() {
        // Dismissing is skipped when the hint was never added, for example when permissions were
        // already granted.
        if (!perHintDialogFragment.isAdded()) return;
        perHintDialogFragment.dismiss();
    }

    /**
     * 显示语音助手弹窗
     */
    private void showVoiceAssistantDialog() {
        // Only the manual path checks the earphone here and hides the tip. The wake-word path
        // calls showVoiceAssistantDialog(true) directly and skips both steps.
        if (SettingsManager.getInstance().isForceUseEarphone() && !AudioSourceManager.getInstance().isConnected()) {
            ToastUtil.showToast(requireActivity(), getString(R.string.ysai_use_earphone_tip));
            return;
        }
        binding.llVoiceAssistantTip.setVisibility(View.INVISIBLE);
        showVoiceAssistantDialog(false);
    }

    /**
     * 显示语音助手弹窗
     */
    private void showVoiceAssistantDialog(boolean isPlayWelcome) {
        // isUseMsTranslation wins over the region. Oversea with isUseIflyApi uses the common
        // dialog, oversea without it uses the oversea dialog, and everything else uses the
        // internal dialog. For example, oversea true with ms true still takes this first branch.
        if (SettingsManager.getInstance().isUseMsTranslation()) { // 微软ASR LLM
            if (msVADialogFragment == null) {
                msVADialogFragment = new VoiceAssistantCommonDialogFragment(new ASRModelImplMs(), new LLMModelImplGptAzure());
            }
            showVoiceAssistantCommonDialog(isPlayWelcome, msVADialogFragment);
        } else if (SettingsManager.getInstance().isOversea()) {
            if (SettingsManager.getInstance().isUseIflyApi()) { // 讯飞ASR LLM
                if (iflyVADialogFragment == null) {
                    iflyVADialogFragment = new VoiceAssistantCommonDialogFragment(new ASRModelImplIfApi(), new LLMModelImplIfApi());
                }
                showVoiceAssistantCommonDialog(isPlayWelcome, iflyVADialogFragment);
            } else {
                showVoiceAssistantOverseaDialog(isPlayWelcome);
            }
        } else {
            showVoiceAssistantInternalDialog(isPlayWelcome);
        }
    }

    private void showVoiceAssistantCommonDialog(boolean isPlayWelcome, VoiceAssistantCommonDialogFragment voiceAssistantCommonDialogFragment) {
        if (voiceAssistantCommonDialogFragment == null) return;
        // An already-shown dialog is woken again instead of shown twice. setPlayWelcome and the
        // listener are then left as they were.
        if (voiceAssistantCommonDialogFragment.isAdded()) {
            voiceAssistantCommonDialogFragment.wakeupAgain();
            return;
        }
        voiceAssistantCommonDialogFragment.setPlayWelcome(isPlayWelcome);
        // The listener is set again on each show and points at this fragment's views and activity.
        voiceAssistantCommonDialogFragment.setOnDialogListener(new VoiceAssistantCommonDialogFragment.OnDialogListener() {
            @Override
            public void onItemClick(int index) {
                // Menu indexes 0, 1 and 2 map to the three translation screens; any other index
                // does nothing.
                if (index == 0) {
                    ActivityUtil.jump(requireActivity(), ConvTranslationActivity.class);
                } else if (index == 1) {
                    ActivityUtil.jump(requireActivity(), SimulInterpActivity.class);
                } else if (index == 2) {
                    ActivityUtil.jump(requireActivity(), MachineTranslationActivity.class);
                }
            }

            @Override
            public void onListenEnd(VoiceAssistantTask voiceAssistantTask) {
                LogUtil.info(TAG, "onListenEnd " + voiceAssistantTask);
                dealVoiceAssistantTask(voiceAssistantTask);
            }

            @Override
            public void onDismiss() {
                binding.llVoiceAssistantTip.setVisibility(View.VISIBLE);
                AudioUtil.resumeMusic(requireActivity());
            }
        });

        // Music is stopped before the dialog shows, and onDismiss resumes it.
        AudioUtil.stopMusic(requireActivity());
        // DialogFragment.show throws IllegalStateException if the host state is already saved. Any
        // exception is caught and only logged.
        try {
            voiceAssistantCommonDialogFragment.show(getChildFragmentManager(), TAG);
        } catch (Exception e) {
            LogUtil.error(TAG, "show error");
        }
    }

    private void showVoiceAssistantInternalDialog(boolean isPlayWelcome) {
        // This dialog is the eagerly created final field, so no null check is needed, unlike the
        // common and oversea variants.
        if (voiceAssistantDialogFragment.isAdded()) {
            voiceAssistantDialogFragment.wakeupAgain();
            return;
        }
        voiceAssistantDialogFragment.setPlayWelcome(isPlayWelcome);
        voiceAssistantDialogFragment.setOnDialogListener(new VoiceAssistantDialogFragment.OnDialogListener() {
            @Override
            public void onItemClick(int index) {
                if (index == 0) {
                    ActivityUtil.jump(requireActivity(), ConvTranslationActivity.class);
                } else if (index == 1) {
                    ActivityUtil.jump(requireActivity(), SimulInterpActivity.class);
                } else if (index == 2) {
                    ActivityUtil.jump(requireActivity(), MachineTranslationActivity.class);
                }
            }

            @Override
            public void onListenEnd(VoiceAssistantTask voiceAssistantTask) {
                LogUtil.info(TAG, "onListenEnd " + voiceAssistantTask);
                dealVoiceAssistantTask(voiceAssistantTask);
            }

            @Override
            public void onDismiss() {
                binding.llVoiceAssistantTip.setVisibility(View.VISIBLE);
                AudioUtil.resumeMusic(ContextUtil.getAppContext());
            }
        });
        AudioUtil.stopMusic(ContextUtil.getAppContext());
        try {
            voiceAssistantDialogFragment.show(getChildFragmentManager(), TAG);
        } catch (Exception e) {
            LogUtil.error(TAG, "show error");
        }
    }

    private void showVoiceAssistantOverseaDialog(boolean isPlayWelcome) {
        // Created on first need and kept for later shows.
        if (voiceAssistantOverseaDialogFragment == null) {
            voiceAssistantOverseaDialogFragment = new VoiceAssistantOverseaDialogFragment();
        }
        if (voiceAssistantOverseaDialogFragment.isAdded()) {
            voiceAssistantOverseaDialogFragment.wakeupAgain();
            return;
        }
        voiceAssistantOverseaDialogFragment.setPlayWelcome(isPlayWelcome);
        voiceAssistantOverseaDialogFragment.setOnDialogListener(new VoiceAssistantOverseaDialogFragment.OnDialogListener() {
            @Override
            public void onItemClick(int index) {
                if (index == 0) {
                    ActivityUtil.jump(requireActivity(), ConvTranslationActivity.class);
                } else if (index == 1) {
                    ActivityUtil.jump(requireActivity(), SimulInterpActivity.class);
                } else if (index == 2) {
                    ActivityUtil.jump(requireActivity(), MachineTranslationActivity.class);
                }
            }

            @Override
            public void onListenEnd(VoiceAssistantTask voiceAssistantTask) {
                LogUtil.info(TAG, "onListenEnd " + voiceAssistantTask);
                dealVoiceAssistantTask(voiceAssistantTask);
            }

            @Override
            public void onDismiss() {
                binding.llVoiceAssistantTip.setVisibility(View.VISIBLE);
                AudioUtil.resumeMusic(ContextUtil.getAppContext());
            }
        });
        AudioUtil.stopMusic(ContextUtil.getAppContext());
        try {
            voiceAssistantOverseaDialogFragment.show(getChildFragmentManager(), TAG);
        } catch (Exception e) {
            LogUtil.error(TAG, "show error");
        }
    }

    /**
     * JUMP_ACTIVITY opens the class carried by the task, and COMMON dispatches on getTaskCode.
     * Other types and unlisted codes do nothing. voiceAssistantTask is dereferenced without a null
     * check.
     */
    private void dealVoiceAssistantTask(VoiceAssistantTask voiceAssistantTask) {
        if (voiceAssistantTask.getVoiceAssistantTaskType() == VoiceAssistantTaskType.JUMP_ACTIVITY) {
            ActivityUtil.jump(requireActivity(), voiceAssistantTask.getTargetActivityClass());
        } else {
            if (voiceAssistantTask.getVoiceAssistantTaskType() == VoiceAssistantTaskType.COMMON) {
                int taskType = voiceAssistantTask.getTaskCode();
                switch (taskType) {
                    case 1:
                        ActivityUtil.jump(requireActivity(), AIChatActivity.class);
                        break;

                    case 3:
                        ActivityUtil.jump(requireActivity(), AIDrawActivity.class);
                        break;

                    case 21:
                        AudioUtil.previousMusic(requireActivity());
                        break;
                    case 22:
                        AudioUtil.nextMusic(requireActivity());
                        break;
                    case 23:
                        AudioUtil.playMusic(requireActivity());
                        break;
                    case 24:
                        AudioUtil.pauseMusic(requireActivity());
                        break;
                    case 25:
                        volumeChangeManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                        break;
                    case 26:
                        volumeChangeManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        break;
                    case 27:
                        // extractFirstNumber's result goes after "tel:". If it yields 12345, the
                        // URI is tel:12345. ACTION_DIAL only pre-fills the dialer and places no
                        // call.
                        String phone = StringUtil.extractFirstNumber(voiceAssistantTask.getContent());
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone));
                        // resolveActivity returns null when no app handles the intent. The call is
                        // then skipped, so startActivity cannot throw ActivityNotFoundException.
                        if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 显示授权失败弹窗
     *
     * @param msg 消息
     */
    private void showAuthFailDialog(String msg) {
        // Shares msgDialogFragment with the network tip, so an open network tip suppresses this
        // message.
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setIconResId(0);
        // setCancelable(false) blocks back-press and outside-touch dismissal. The confirm and
        // cancel handlers set below do nothing.
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getChildFragmentManager(), TAG);
    }

    private void showAuthConfirm() {
    }

    private void showLoadingDialog() {
        // setCancelable(false) keeps the user from dismissing it while the device-info request is
        // pending.
        if (loadingDialogFragment.isAdded()) return;
        loadingDialogFragment.setCancelable(false);
        loadingDialogFragment.show(getChildFragmentManager(), TAG);
    }

    private void hideLoadingDialog() {
        // dismiss can throw IllegalStateException, for example after the host state was saved. It
        // is caught and logged.
        try {
            loadingDialogFragment.dismiss();
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "hideLoadingDialog error");
        }
    }

    /**
     * 显示连接network提示弹窗
     */
    private void showConnectNetTipDialog() {
        // No OnDialogClick is set here, so the dialog keeps whatever listener it was given last.
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_connect_tip));
        msgDialogFragment.show(getChildFragmentManager(), TAG);
    }

    /**
     * 获取权限（通知+录音）
     *
     * @param callback 回调
     */
    private void getPer(IPerCallback callback) {
        // Notification handling never blocks the chain: granted and skipped both continue to the
        // recording permission, posted 100 ms later on the main thread.
        getNotificationPer(new IPerCallback() {
            @Override
            public void onGranted() {
                HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> getRecordPer(callback), 100);
            }

            @Override
            public void onEnd() {
                HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> getRecordPer(callback), 100);
            }
        });
    }

    /**
     * 获取录音权限
     *
     * @param callback 回调
     */
    private void getRecordPer(IPerCallback callback) {
        // SDK_INT > R means API 31 or later, where BLUETOOTH_CONNECT is a runtime permission. For
        // example, API 30 asks only for RECORD_AUDIO, while API 33 asks for both.
        boolean isAboveS = Build.VERSION.SDK_INT > Build.VERSION_CODES.R;
        List<String> permissions;
        if (isAboveS) {
            permissions = List.of(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            permissions = List.of(Manifest.permission.RECORD_AUDIO);
        }
        // When everything needed is already granted, the explanation dialog is skipped and
        // onGranted runs at once.
        if (PermissionX.isGranted(requireActivity(), Manifest.permission.RECORD_AUDIO)
                && (!isAboveS || PermissionX.isGranted(requireActivity(), Manifest.permission.BLUETOOTH_CONNECT))) {
            callback.onGranted();
            return;
        }
        showPermissionDialog(getString(R.string.ysai_voice_assistant_permission_prompt), new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                showPerHint(getString(R.string.ysai_voice_assistant_permission_prompt));
                PermissionX.init(requireActivity())
                        .permissions(permissions)
                        .request((allGranted, grantedList, deniedList) -> {
                            hidePerHint();
                            if (allGranted) {
                                callback.onGranted();
                            }
                        });
            }

            @Override
            public void onCancel() {
                callback.onEnd();
            }
        });
    }

    /**
     * 获取通知权限
     *
     * @param callback 回调
     */
    private void getNotificationPer(IPerCallback callback) {
        // After the first call, every later one goes straight to onEnd, whatever the permission
        // state.
        if (!isShowNotifyPerTip) { // 只提示一次
            callback.onEnd();
            return;
        }
        isShowNotifyPerTip = false;
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that, the
        // prompt is skipped through onEnd.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionX.isGranted(requireActivity(), Manifest.permission.POST_NOTIFICATIONS)) {
                callback.onGranted();
                return;
            }
            showPermissionDialog(getString(R.string.ysai_ai_open_notification_tip2), new MsgDialogFragment.OnDialogClick() {
                @Override
                public void onConfirm() {
                    showPerHint(getString(R.string.ysai_ai_open_notification_tip2));
                    PermissionX.init(requireActivity())
                            .permissions(Manifest.permission.POST_NOTIFICATIONS)
                            .request((allGranted, grantedList, deniedList) -> {
                                hidePerHint();
                                callback.onGranted();
                            });
                }

                @Override
                public void onCancel() {
                    callback.onEnd();
                }
            });
        } else {
            callback.onEnd();
        }
    }

    private void jumpDeepSeekPage() {
        Intent intent = new Intent(requireActivity(), WebActivity.class);
        // Requires a logged-in user with info. The id falls back from userName to email, openId
        // and then uuid; if all are empty, the user gets a login toast and no page opens.
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        if (LoginManager.getInstance().isLogin() && userInfo != null) {
            String userId = userInfo.getUserName();
            if (StringUtil.isNullOrEmpty(userId)) {
                if (!StringUtil.isNullOrEmpty(userInfo.getEmail())) {
                    userId = userInfo.getEmail();
                } else if (!StringUtil.isNullOrEmpty(userInfo.getOpenId())) {
                    userId = userInfo.getOpenId();
                } else if (!StringUtil.isNullOrEmpty(userInfo.getUuid())) {
                    userId = userInfo.getUuid();
                } else {
                    userId = "";
                }
            }
            if (StringUtil.isNullOrEmpty(userId)) {
                LogUtil.error(TAG, "jumpDeepSeekPage userId is null");
                ToastUtil.showToast(requireActivity(), getString(R.string.ysai_please_log_in));
                return;
            }
            String lang = CommonApi.getLang();
            // The timestamp is in whole seconds, for example 1700000000123 ms gives ts
            // "1700000000", and the same ts string goes into both sig and the URL.
            long tss = System.currentTimeMillis() / 1000;
            String ts = String.valueOf(tss);
            String sig = SecretUtil.genHmacSha1(DEEPSEEK_KEY + ts, DEEPSEEK_KEY);
            // The configured link must take four %s arguments in the order userId, ts, sig, lang.
            // It must already contain a query, because the theme is appended after "&". The user id
            // is percent-encoded, so a '+', '&', space or '#' in it stays in the value.
            String URL = String.format(SettingsManager.getInstance().getDeepSeekLink(), Uri.encode(userId), ts, sig, lang);
            URL += "&";
            // The theme follows the current night mode of requireContext, so the page opens in the
            // matching light or dark style.
            String theme = ThemeUtil.isDarkMode(requireContext()) ? "theme=dark" : "theme=light";
            URL += theme;
            LogUtil.debug(TAG, "jumpDeepSeekPage");
            intent.putExtra("url", URL);
            intent.putExtra("is_day_and_night", true);
            startActivity(intent);
            // Both events are reported once for each page actually opened; the early returns above
            // report nothing.
            DataReportManager.getInstance().reportDeepseekEnter();
            DataReportManager.getInstance().reportDeepseekUse();
        } else {
            LogUtil.error(TAG, "jumpDeepSeekPage userInfo is null");
            ToastUtil.showToast(requireActivity(), getString(R.string.ysai_please_log_in));
        }
    }

    private void jumpChinaMobilePage() {
        // The loading dialog stays up until the getDeviceInfo callback runs, which hides it before
        // acting on the result.
        showLoadingDialog();
        ChinaMobileAiManager.getInstance().getDeviceInfo(ChinaMobileAiManager.getInstance().getConfig(), (deviceInfo, exception) -> {
            hideLoadingDialog();
            // Success needs both a non-null deviceInfo and a null exception. Otherwise the fail
            // dialog shows the exception message, or "Device info is null" when there is no
            // exception.
            if (deviceInfo != null && exception == null) {
                ChinaMobileAiManager.getInstance().openAiUI(requireActivity(), getString(R.string.ysai_china_mobile_title), deviceInfo);
            } else {
                showAuthFailDialog("Error：" + ((exception == null) ? "Device info is null" : exception.getMessage()));
            }
        });
    }

    /**
     * 显示设备选择Dialog
     */
    private void showDeviceSelectDialog() {
        // Reused instance; while it is open, a second tap does nothing.
        if (deviceSelectDialogFragment.isAdded()) return;
        deviceSelectDialogFragment.setOnDialogClick(new DeviceSelectDialogFragment.OnDialogClick() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(DeviceListItem selectDeviceListItem) {
                // A new DeviceInfo is rebuilt from the chosen item's mac, name and connected flag,
                // and handed to changeAuthDevice.
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setMac(selectDeviceListItem.getMac());
                deviceInfo.setDeviceName(selectDeviceListItem.getDeviceName());
                deviceInfo.setConnected(selectDeviceListItem.isConnected());
                DeviceManager.getInstance().changeAuthDevice(deviceInfo);
            }
        });
        // The list is rebuilt from DeviceManager on every open, so the dialog lists the
        // connections current at that moment.
        List<DeviceInfo> deviceList = DeviceManager.getInstance().getConnectedDeviceList();
        List<DeviceListItem> deviceListItemList = new ArrayList<>();
        for (DeviceInfo deviceInfo : deviceList) {
            deviceListItemList.add(new DeviceListItem(deviceInfo));
        }
        deviceSelectDialogFragment.setDeviceListItemList(deviceListItemList);
        deviceSelectDialogFragment.show(getChildFragmentManager(), this.TAG);
    }

    /**
     * Registered in initData and removed in onDestroy. Its callbacks write to binding, so they
     * rely on the view being present while registered.
     */
    private final DeviceManager.IDeviceEventListener deviceEventListener = new DeviceManager.IDeviceEventListener() {
        @Override
        public void onCurrentDeviceChange(DeviceInfo deviceInfo) {
            super.onCurrentDeviceChange(deviceInfo);
            // Updates happen only when isAutoUpdateDeviceInfo is on; a null device leaves the
            // current name in place.
            if (!SettingsManager.getInstance().isAutoUpdateDeviceInfo()) return;
            if (deviceInfo != null) {
                binding.tvDeviceName.setText(deviceInfo.getDeviceName());
            }
        }

        @Override
        public void onHaveDeviceConnected(boolean haveDeviceConnected) {
            super.onHaveDeviceConnected(haveDeviceConnected);
            if (!SettingsManager.getInstance().isAutoUpdateDeviceInfo()) return;
            // When isAndroidIdActive is true, this listener never changes the device row's
            // visibility.
            if (AuthManager.getInstance().isAndroidIdActive()) return;
            binding.llDevice.setVisibility(haveDeviceConnected ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * onSuccess runs after AuthHelper's success work; onEnd runs when the auth flow is cancelled.
     */
    private interface ICheckAuthCallback {
        void onSuccess();

        void onEnd();
    }

    /**
     * onGranted means the needed permissions are present; onEnd means the user cancelled the
     * explanation dialog or the step was skipped.
     */
    private interface IPerCallback {
        void onGranted();

        void onEnd();
    }
}
