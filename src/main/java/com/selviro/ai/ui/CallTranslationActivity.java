/*
 * Runs the call translation screen: the user picks a source and target language, starts or stops
 * translation, and watches the translated chat lines, timer, latency and device state that
 * CallTransViewModel publishes through LiveData. Starting goes through startCallTrans. It rejects
 * bad language pairs and asks the view model for a usage check. It then either starts at once when
 * a phone call is active, or shows a waiting dialog that polls every second until a call begins.
 * Device state updates drive the UI: STARTING shows a loading dialog, RUNNING switches to the
 * recording layout, and STOPPED restores the idle layout, stops the floating window service and,
 * unless the recording is too short, asks for a record name. The fields isWaitingForCall, isSaved
 * and startTime are shared between these callbacks and the click handlers.
 */
package com.selviro.ai.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.R;
import com.selviro.ai.constant.LanguageSide;
import com.selviro.ai.data.CallTransPlaybackSettings;
import com.selviro.ai.data.StateInfo;
import com.selviro.ai.databinding.AiActivityCallTranslationBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.service.CallTransFloatWindowService;
import com.selviro.ai.ui.adapter.CallChatListAdapter;
import com.selviro.ai.ui.adapter.LanguageListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.EditDialogFragment;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.ActivityUtil;
import com.selviro.claw.utils.DateUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.DisplayUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.CallTransViewModel;

import java.util.List;

/**
 * 通话翻译界面
 */
public class CallTranslationActivity extends BaseActivity<AiActivityCallTranslationBinding> {
    
    /**
     * Language tags for the two sides. These defaults are replaced from saved preferences in
     * initLanguage, and the pair is sent to the view model again just before each start.
     */
    private String srcLanguage = LanguageConstant.getDefaultChineseLang();
    private String tranLanguage = LanguageConstant.getDefaultEnglishLang();
    private CallTransViewModel viewModel;
    private CallChatListAdapter callChatListAdapter;
    /**
     * Index of the item scrollToEnd last scrolled to, so the list only scrolls when the final
     * index changes.
     */
    private int lastItem;
    /**
     * Loading dialog reused for every show. showLoadingDialog checks isAdded first, so a second
     * show while it is visible is ignored.
     */
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    /**
     * Shared by the usage-exceeded and recording-exit prompts. Each show returns early if it is
     * already added, so whichever prompt is open blocks the other.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private final EditDialogFragment editDialogFragment = new EditDialogFragment();
    /**
     * Created anew for each wait and kept in a field so the poll task and the cancel button can
     * dismiss it.
     */
    private MsgDialogFragment waitCallDialog;
    /**
     * True from the moment the waiting dialog is shown until a call is detected or the user
     * cancels. The poll task stops rescheduling itself once it is false.
     */
    private boolean isWaitingForCall = false;
    private final Runnable checkCallStatusTask = new Runnable() {
        @Override
        public void run() {
            // A cancel between polls leaves one run already scheduled, and this check makes that
            // run end without rescheduling.
            if (!isWaitingForCall) return;
            
            // 检查是否已经开始通话
            if (viewModel.isCalling()) {
                isWaitingForCall = false;
                if (waitCallDialog != null && waitCallDialog.isAdded()) {
                    waitCallDialog.dismissAllowingStateLoss();
                }
                // Re-enters startCallTrans from the top, so the language and usage checks run
                // again. Because isCalling is now true, its success path starts translation
                // instead of showing the wait dialog.
                startCallTrans();
            } else {
                // 继续检查
                HandlerUtil.getInstance().runDelayTaskOnMainThread(this, 1000);
            }
        }
    };
    /**
     * Held as one Runnable instance so the chat observer can remove a pending scroll before
     * posting a new one.
     */
    private final Runnable scrollToEndTask = this::scrollToEnd;
    /**
     * Wall-clock time when translation was started from this screen, or 0 when no duration is
     * pending. Both stop paths report it and then reset it, so the first one to run reports and
     * the other sees 0.
     */
    private long startTime;

    @Override
    protected AiActivityCallTranslationBinding getViewBinding() {
        return AiActivityCallTranslationBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Keeps the display on while this screen is shown, so a long call is not cut off by screen
        // timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callChatListAdapter = new CallChatListAdapter();
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rvContent.setAdapter(callChatListAdapter);
        // A fixed size and no item animator keep the frequent list updates from triggering item
        // animations.
        binding.rvContent.setHasFixedSize(true);
        binding.rvContent.setItemAnimator(null);
    }

    @Override
    protected void initData() {
        DataReportManager.getInstance().reportCallTranslationEnter();
        viewModel = new ViewModelProvider(this).get(CallTransViewModel.class);
        viewModel.setOnlyRecord(false);
        var playbackSettings = viewModel.getPlaybackSettings();
        // When playback settings are null, the per-side option rows keep their layout state, and
        // the speaker button toggles a single play-translation flag instead.
        if (playbackSettings != null) {
            binding.llOurSideOptions.setVisibility(View.VISIBLE);
            binding.llOtherSideOptions.setVisibility(View.VISIBLE);
            renderPlaybackSettings(playbackSettings);
        }
        initLanguage();
        viewModel.getChatListLiveData().observe(this, list -> {
            callChatListAdapter.submitList(list);
            // While the user is reading the list, new items appear without moving the scroll
            // position.
            if (binding.rvContent.isUserViewingContent()) {
                return;
            }
            // Removing before posting merges bursts of updates. For example, three submissions
            // within 100 ms produce one scroll, 100 ms after the last.
            HandlerUtil.getInstance().removeTaskOnMainThread(scrollToEndTask);
            HandlerUtil.getInstance().runDelayTaskOnMainThread(scrollToEndTask, 100);
        });
        viewModel.getRecordDurationLiveData().observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long duration) {
                binding.tvRecordTime.setText(DateUtil.convertMillisecondsToHHMMSS(duration));
            }
        });
        // 监听语音播放状态
        viewModel.getEnablePlayTransLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                binding.ivAutoPlay.setImageResource(aBoolean ? R.drawable.ai_ic_speaker_selected : R.drawable.ai_ic_speaker_mute);
            }
        });
        // 监听录音状态
        viewModel.getEnableRecordLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                binding.ivUnmuteOrMute.setSelected(!aBoolean);
            }
        });
        // 监听延时
        viewModel.getDelayLiveData().observe(this, delay -> {
            if (delay == null) return;

            // 更新延时显示
            binding.tvDelay.setText(delay + "ms");

            // 根据延时长短设置颜色
            if (delay < 100) {
                binding.tvDelay.setTextColor(Color.GREEN);
            } else if (delay < 120) {
                binding.tvDelay.setTextColor(Color.YELLOW);
            } else {
                binding.tvDelay.setTextColor(Color.RED);
            }
        });
        // 设备指令：1 开始，2 停止
        viewModel.getDeviceCmdLiveData().observe(this, code -> {
            // A null code or any code other than 1 or 2 is ignored. A start code goes through the
            // same checks as the start button.
            if (code == null) return;
            if (code == 1) {
                startCallTrans();
            } else if (code == 2) {
                stopCallTrans();
            }
        });
        viewModel.getDeviceStateInfoLiveData().observe(this, new Observer<StateInfo>() {
            @Override
            public void onChanged(StateInfo stateInfo) {
                switch (stateInfo.getState()) {
                    case IDLE: {
                        switchIdleUI();
                    }
                    break;
                    case RUNNING: {
                        // Clearing isSaved when a run begins lets the STOPPED branch ask for a
                        // name once per run.
                        isSaved = false;
                        hideLoadingDialog();
                        switchRunningUI();
                    }
                    break;
                    case STARTING: {
                        showLoadingDialog();
                    }
                    break;
                    case STOPPED: {
                        hideLoadingDialog();
                        switchIdleUI();
                        // 停止悬浮窗服务
                        CallTransFloatWindowService.stopService(CallTranslationActivity.this);
                        // 录音过短则不保存
                        if (!viewModel.isRecordTooShort() && !isSaved) {
                            isSaved = true;
                            showRecordNameDialog();
                            // The duration is also reported here, for stops that did not pass
                            // through stopCallTrans. Whichever of the two paths runs first resets
                            // startTime to 0, so the other does not report again.
                            if (startTime != 0) {
                                // Integer division gives whole seconds. For example, 65,400 ms
                                // since start reports 65.
                                long duration = (System.currentTimeMillis() - startTime) / 1000;
                                DataReportManager.getInstance().reportCallTranslationDuration(duration);
                                startTime = 0;
                            }
                        }
                    }
                    break;
                    case START_FAILED: {
                        hideLoadingDialog();
                    }
                    break;
                }
            }
        });
        // 加载状态
        viewModel.getLoadingLiveData().observe(this, isLoad -> {
            if (isLoad == null) return;
            if (isLoad) {
                showLoadingDialog();
            } else {
                hideLoadingDialog();
            }
        });
        // Requests the current play and record flags so the observers above set the speaker and
        // mute icons on first show.
        viewModel.fetchEnablePlayTrans();
        viewModel.fetchEnableRecord();
    }

    @Override
    protected void initListener() {
        // Registered with this activity as the lifecycle owner, so the system back gesture goes
        // through the same recording check as the back icon.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        binding.ivBack.setOnClickListener(v -> {
            // While recognition is running, leaving needs confirmation through
            // showRecordingDialog.
            if (viewModel.isRTASRRunning()) {
                showRecordingDialog();
                return;
            }
            finish();
        });

        binding.llLanguageIn.setOnClickListener(v -> showLanguagePop(v, LanguageSide.SRC));
        binding.llLanguageOut.setOnClickListener(v -> showLanguagePop(v, LanguageSide.OUT));

        // 悬浮窗开关
        binding.ivFloatWindow.setOnClickListener(new DebounceListener(300) {
            @Override
            protected void onClick() {
                // 检查悬浮窗权限
                if (!Settings.canDrawOverlays(CallTranslationActivity.this)) {
                    // 跳转到系统设置页面授权悬浮窗权限
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // Sends the user to the system overlay permission page for this package. The
                    // click ends there, and the window is not started until a later click made
                    // after permission is granted.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1001); // 使用requestCode 1001
                    return;
                }
                
                // 检查悬浮窗是否正在显示
                boolean isServiceRunning = CallTransFloatWindowService.isWindowShowing();
                
                // The icon always shows the opposite action: after hiding the window it offers
                // show, and after showing it offers hide.
                if (isServiceRunning) {
                    // 悬浮窗正在显示，关闭Service
                    binding.ivFloatWindow.setImageResource(R.drawable.ai_ic_window_show);
                    // 停止Service
                    CallTransFloatWindowService.stopService(CallTranslationActivity.this);
                } else {
                    // 悬浮窗未显示，启动Service
                    binding.ivFloatWindow.setImageResource(R.drawable.ai_ic_window_hide);
                    // 启动通话翻译悬浮窗服务
                    CallTransFloatWindowService.startService(CallTranslationActivity.this);
                }
            }
        });

        binding.ivRecordStart.setOnClickListener(new DebounceListener(1000) {
            @Override
            protected void onClick() {
                startCallTrans();
            }
        });

        binding.lavRecordEnd.setOnClickListener(new DebounceListener(1000) {
            @Override
            protected void onClick() {
                stopCallTrans();
            }
        });

        binding.ivAutoPlay.setOnClickListener(new DebounceListener(300) {
            @Override
            protected void onClick() {
                // When per-side settings exist, the speaker button acts as the "our translation"
                // checkbox and goes through the same validation. Otherwise it flips the single
                // play-translation flag, treating a null current value as off.
                if (viewModel.getPlaybackSettings() != null) {
                    binding.cbOurTranslation.toggle();
                    updatePlaybackSettings();
                    return;
                }
                Boolean currentState = viewModel.getEnablePlayTransLiveData().getValue();
                viewModel.setEnablePlayTrans(!Boolean.TRUE.equals(currentState));
            }
        });
        // Each checkbox change is validated as a whole set, and updatePlaybackSettings rolls back
        // a rejected set.
        binding.cbOurOriginal.setOnClickListener(v -> updatePlaybackSettings());
        binding.cbOurTranslation.setOnClickListener(v -> updatePlaybackSettings());
        binding.cbOtherOriginal.setOnClickListener(v -> updatePlaybackSettings());
        binding.cbOtherTranslation.setOnClickListener(v -> updatePlaybackSettings());
        binding.ivUnmuteOrMute.setOnClickListener(new DebounceListener(300) {
            @Override
            protected void onClick() {
                Boolean currentState = viewModel.getEnableRecordLiveData().getValue();
                // A null current value counts as disabled, so the first tap enables recording.
                viewModel.setEnableRecord(!Boolean.TRUE.equals(currentState));
            }
        });

        binding.ivList.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                ActivityUtil.jump(CallTranslationActivity.this, CallTransInfoListActivity.class);
            }
        });
    }

    /**
     * 根据复选框更新通话播放设置，不合法时恢复原设置并提示。
     */
    private void updatePlaybackSettings() {
        // Nothing happens without playback settings, matching initData, which only shows the
        // option rows when settings exist.
        var currentSettings = viewModel.getPlaybackSettings();
        if (currentSettings == null) {
            return;
        }
        // Builds the candidate from the checkbox states as they are after the click, in this
        // order: our original, our translation, other original, other translation.
        var nextSettings = new CallTransPlaybackSettings(
                binding.cbOurOriginal.isChecked(),
                binding.cbOurTranslation.isChecked(),
                binding.cbOtherOriginal.isChecked(),
                binding.cbOtherTranslation.isChecked()
        );
        boolean hasAudioOnBothSides = nextSettings.hasAudioOnBothSides();
        // The candidate is stored only when both sides still produce audio and its original-audio
        // mix is supported. Otherwise the checkboxes are reset from the stored settings, undoing
        // the click.
        if (hasAudioOnBothSides && nextSettings.isOriginalMixSupported()) {
            viewModel.setPlaybackSettings(nextSettings);
            return;
        }
        renderPlaybackSettings(currentSettings);
        // The tip names the failed check: the mix tip when both sides have audio, otherwise the
        // general playback tip.
        String message = hasAudioOnBothSides ? getString(R.string.ysai_call_original_mix_tip) : getString(R.string.ysai_play_setting_tip);
        ToastUtil.showToast(this, message);
    }

    /**
     * 将当前播放设置显示到复选框上。
     *
     * @param settings 当前播放设置。
     */
    private void renderPlaybackSettings(CallTransPlaybackSettings settings) {
        binding.cbOurOriginal.setChecked(settings.ourOriginalEnabled);
        binding.cbOurTranslation.setChecked(settings.ourTranslationEnabled);
        binding.cbOtherOriginal.setChecked(settings.otherOriginalEnabled);
        binding.cbOtherTranslation.setChecked(settings.otherTranslationEnabled);
    }

    /**
     * Asks the view model to stop and reports elapsed seconds if a start was recorded. The UI
     * change follows from the STOPPED state update.
     */
    private void stopCallTrans() {
        viewModel.stopCallTrans();
        if (startTime != 0) {
            long duration = (System.currentTimeMillis() - startTime) / 1000;
            DataReportManager.getInstance().reportCallTranslationDuration(duration);
            startTime = 0;
        }
    }

    /**
     * 开启通话翻译
     */
    private void startCallTrans() {
        // Identical source and target tags are rejected before any usage check or device call.
        if (StringUtil.isEqual(srcLanguage, tranLanguage)) {
            ToastUtil.showToast(this, getString(R.string.ysai_language_same_tip));
            return;
        }
        // Both exclusive-pair checks must pass: one with the tibetan tag and one with the uyghur
        // tag, each paired with cn. Failing either shows the same tip, and nothing starts.
        if (!StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_tibetan", "cn")
                || !StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_uyghur", "cn")) {
            ToastUtil.showToast(this, getString(R.string.ysai_language_only_chinese_tip));
            return;
        }
        // The usage check answers through the callback. onPass continues the start, and onNeedPay
        // offers the purchase page instead.
        viewModel.checkDeviceUsageSafe(9, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
            @Override
            public void onPass() {
                // Without an active call the start is deferred. The wait dialog polls and calls
                // back into this method once a call is detected.
                if (!viewModel.isCalling()) {
                    showWaitCallDialog();
                } else {
                    isWaitingForCall = false;
                    // The current pair is sent again here because changeLanguage only saves it, so
                    // a choice made in the popup takes effect at this point.
                    viewModel.setLanguage(srcLanguage, tranLanguage);
                    viewModel.startCallTrans();
                    DataReportManager.getInstance().reportCallTranslationUse();
                    // Set only on this path, so startTime stays 0 unless translation was actually
                    // requested from this screen.
                    startTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onNeedPay() {
                showUsageExceededDialog();
            }
        });
    }

    /**
     * 本次录音是否已弹出保存对话框。
     */
    private boolean isSaved = false;

    /**
     * 显示使用次数耗尽弹窗并跳转到购买页面。
     */
    private void showUsageExceededDialog() {
        // The title, message, confirm text and click handler are overwritten on every show because
        // showRecordingDialog uses the same fragment.
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_usage_exceeded_title));
        msgDialogFragment.setMsg(getString(R.string.ysai_usage_exceeded_msg));
        msgDialogFragment.setConfirmText(getString(R.string.ysai_go_recharge));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                UsagePayPageHelper.jumpUsagePayPage(CallTranslationActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showWaitCallDialog() {
        // A wait dialog already on screen is kept, so repeated start attempts do not stack dialogs
        // or poll chains.
        if (waitCallDialog != null && waitCallDialog.isAdded()) return;
        
        waitCallDialog = new MsgDialogFragment();
        isWaitingForCall = true;
        // Not cancelable by back or an outside touch, so it closes only through the cancel button
        // or a detected call, and both clear isWaitingForCall.
        waitCallDialog.setCancelable(false);
        waitCallDialog.setIconResId(0);
        waitCallDialog.setShowCancel(true);
        waitCallDialog.setConfirmDismiss(false);
        waitCallDialog.setTitle(getString(R.string.ysai_call_translation_waiting_title));
        waitCallDialog.setMsg(getString(R.string.ysai_call_translation_waiting_prompt));
        waitCallDialog.setConfirmText(getString(R.string.ysai_go_to_call));
        waitCallDialog.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // 跳转到拨号界面
                try {
                    // Opens the dialer without a number. If this fails, the error is logged and
                    // isWaitingForCall is left unchanged.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtil.error(TAG, "Jump to dial failed: " + e.getMessage());
                }
            }

            @Override
            public void onCancel() {
                // Clearing the flag first makes any already scheduled poll exit without
                // rescheduling.
                isWaitingForCall = false;
                if (waitCallDialog != null) {
                    waitCallDialog.dismissAllowingStateLoss();
                }
            }
        });
        waitCallDialog.show(getSupportFragmentManager(), TAG);

        // 开始轮询检查通话状态
        HandlerUtil.getInstance().removeTaskOnMainThread(checkCallStatusTask);
        HandlerUtil.getInstance().runDelayTaskOnMainThread(checkCallStatusTask, 1000);
    }

    /**
     * Activity回到前台。
     */
    @Override
    protected void onResume() {
        super.onResume();
        var audioSourceManager = AudioSourceManager.getInstance();
        // On each return to the foreground, the SCO link is stopped and AudioSourceManager picks
        // the output again.
        audioSourceManager.stopSco();
        audioSourceManager.autoSwitchOutput();
        
        // 通知设备通话界面进入
        var deviceImpl = AiOpenInterface.getInstance().getCallTransDeviceImpl();
        // The device hook is optional. When an implementation is registered, uiEnter here pairs
        // with uiExit in onPause.
        if (deviceImpl != null) {
            deviceImpl.uiEnter();
        }
    }

    /**
     * Activity离开前台。
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 通知设备通话界面退出
        var deviceImpl = AiOpenInterface.getInstance().getCallTransDeviceImpl();
        if (deviceImpl != null) {
            deviceImpl.uiExit();
        }
    }

    /**
     * Activity销毁。
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理 Handler 任务
        HandlerUtil.getInstance().removeTaskOnMainThread(checkCallStatusTask);
        HandlerUtil.getInstance().removeTaskOnMainThread(scrollToEndTask);
    }

    /**
     * 处理系统返回键/返回手势的拦截回调，录音时先提示再退出。
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (viewModel.isRTASRRunning()) {
                showRecordingDialog();
                return;
            }
            finish();
        }
    };

    /**
     * 加载已保存的语言选项。
     */
    private void initLanguage() {
        // Saved tags are read with the Chinese and English defaults as fallback, shown as display
        // names, and pushed to the view model.
        srcLanguage = SpUtil.getInstance().getString("cat_lang_in", LanguageConstant.getDefaultChineseLang());
        tranLanguage = SpUtil.getInstance().getString("cat_lang_out", LanguageConstant.getDefaultEnglishLang());
        binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
        viewModel.setLanguage(srcLanguage, tranLanguage);
    }

    /**
     * 弹出语言选择气泡，指定该对话是改源语言还是目标语言。
     *
     * @param view 弹窗锚点视图。
     * @param side 当前选择的是源语言还是目标语言。
     */
    private void showLanguagePop(View view, LanguageSide side) {
        // A new popup and adapter are built each time it opens; nothing from an earlier popup is
        // reused.
        BubbleLayout popupLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.popup_select, null);
        PopupWindow popup = BubblePopupHelper.create(this, popupLayout);
        RecyclerView rvLanguage = popupLayout.findViewById(R.id.rv_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        LanguageListAdapter adapter = new LanguageListAdapter();
        rvLanguage.setLayoutManager(layoutManager);
        rvLanguage.setAdapter(adapter);

        List<LanguageListItem> list = LanguageConstant.getRtasrLanguageList();
        // The item whose tag matches the side's current language is marked selected and all others
        // are cleared. If none matches, position stays -1 and no scroll happens.
        String currentLanguage = side == LanguageSide.SRC ? srcLanguage : tranLanguage;
        int position = -1;
        for (int i = 0; i < list.size(); i++) {
            LanguageListItem item = list.get(i);
            if (item.getLang().equals(currentLanguage)) {
                item.setIsSelect(true);
                position = i;
            } else {
                item.setIsSelect(false);
            }
        }
        adapter.submitList(list);
        if (position != -1) {
            int finalPosition = position;
            // Posted so the scroll runs after the RecyclerView has laid out the submitted list,
            // bringing the selected entry to the top.
            rvLanguage.post(() -> {
                layoutManager.scrollToPositionWithOffset(finalPosition, 0);
            });
        }

        adapter.setOnItemClickListener(item -> {
            // The popup closes before the change is applied. The side captured when the popup
            // opened decides which language is replaced.
            popup.dismiss();
            changeLanguage(side, item.getLang());
        });

        int[] location = new int[2];
        view.getLocationInWindow(location);
        popupLayout.setArrowDirection(ArrowDirection.TOP);
        popupLayout.setArrowPosition(DisplayUtil.dpToPx(this, 65));
        // Placed at the anchor's window position shifted down by its height, so it opens just
        // below. For example, an anchor at (40, 200) that is 48 px tall gives (40, 248). The arrow
        // sits 65 dp along the bubble's top edge.
        popup.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getHeight());
    }

    /**
     * 改变源语言/目标语言并更新。
     *
     * @param side 语言选择的是源语言还是目标语言。
     * @param lang 所选的语言对应标签。
     */
    private void changeLanguage(LanguageSide side, String lang) {
        if (side == LanguageSide.SRC) {
            srcLanguage = lang;
            binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        } else {
            tranLanguage = lang;
            binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
        }
        // Only saved; the view model receives the new pair at the next start.
        saveLanguage();
    }

    /**
     * 保存当前选择的通话语言对。
     */
    private void saveLanguage() {
        // These keys must match the ones initLanguage reads, or the choice is lost on the next
        // launch.
        SpUtil.getInstance().putString("cat_lang_in", srcLanguage);
        SpUtil.getInstance().putString("cat_lang_out", tranLanguage);
    }

    /**
     * 显示加载对话框。
     */
    private void showLoadingDialog() {
        if (loadingDialogFragment.isAdded()) return;
        // Not cancelable, so it stays until a later state or loading update hides it. showNow adds
        // the fragment synchronously inside the UI-thread block.
        loadingDialogFragment.setCancelable(false);
        runOnUiThread(() -> loadingDialogFragment.showNow(getSupportFragmentManager(), TAG));
    }

    /**
     * 隐藏加载对话框。
     */
    private void hideLoadingDialog() {
        // Called from several state branches whether or not the dialog is showing, so any
        // exception from dismiss is logged rather than thrown.
        runOnUiThread(() -> {
            try {
                loadingDialogFragment.dismiss();
            } catch (Exception e) {
                LogUtil.error(TAG, e.getMessage());
            }
        });
    }

    /**
     * 切换到录音中UI状态。
     */
    private void switchRunningUI() {
        // The running and idle layouts mirror each other: the start button, ready panel and start
        // hint swap with the stop animation, chat list and stop hint.
        binding.ivRecordStart.setVisibility(View.INVISIBLE);
        binding.lavRecordEnd.setVisibility(View.VISIBLE);
        binding.llRecordReady.setVisibility(View.INVISIBLE);
        binding.rvContent.setVisibility(View.VISIBLE);
        binding.tvRecordMsg.setText(R.string.ysai_click_stop);
    }

    /**
     * 切换到空闲UI状态。
     */
    private void switchIdleUI() {
        binding.ivRecordStart.setVisibility(View.VISIBLE);
        binding.lavRecordEnd.setVisibility(View.INVISIBLE);
        binding.llRecordReady.setVisibility(View.VISIBLE);
        binding.rvContent.setVisibility(View.INVISIBLE);
        binding.tvRecordMsg.setText(R.string.ysai_click_start);
    }

    /**
     * 录音中退出时显示提示框，确认后关闭界面。
     */
    private void showRecordingDialog() {
        // Confirming finishes the activity directly, and cancel leaves recognition running.
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_record_tip));
        msgDialogFragment.setConfirmText(getString(android.R.string.ok));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                CallTranslationActivity.this.finish();
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 弹出录音命名对话框。
     */
    private synchronized void showRecordNameDialog() {
        // Returns early when the naming dialog is already added, so a repeated STOPPED update
        // cannot open it twice.
        if (editDialogFragment.isAdded()) return;
        editDialogFragment.setTitle(getString(R.string.ysai_record_name));
        editDialogFragment.setHintText(getString(R.string.ysai_please_input_record_name));
        editDialogFragment.setOnDialogClick(new EditDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm(String text) {
                // On confirm, the recorded list is cleared only after saveData reports the new id.
                // On cancel it is cleared at once, so either choice empties it.
                viewModel.saveData(text, id -> {
                    LogUtil.debug(TAG, "数据已保存 id = " + id);
                    viewModel.cleanRecordList();
                });
            }

            @Override
            public void onCancel() {
                viewModel.cleanRecordList();
            }
        });
        try {
            // showNow can throw when the activity's state has already been saved. The error is
            // logged and no dialog is shown.
            editDialogFragment.showNow(getSupportFragmentManager(), TAG);
        } catch (Exception e) {
            LogUtil.error(TAG, e.getMessage());
        }
    }

    /**
     * 列表自动滚动到底部
     */
    private void scrollToEnd() {
        runOnUiThread(() -> {
            // The block runs later than it was posted, so a null binding ends it without touching
            // views.
            if (binding == null) return;
            // Scrolls to the last index only when it differs from the one last scrolled to. For
            // example, going from 5 to 6 items moves from index 4 to 5, while an update that keeps
            // 6 items does nothing.
            int position = callChatListAdapter.getItemCount() - 1;
            if (lastItem != position) {
                lastItem = position;
                binding.rvContent.scrollToPosition(position);
            }
        });
    }
}
