/*
 * Runs the screen-audio translation page: the user picks a source and target language, starts
 * screen capture, and reads the translated lines in a list and in a floating overlay window.
 * Starting passes a chain of gates in a fixed order: language-pair checks, a usage check, then
 * network, overlay permission and media-projection consent. Only after all of these does the page
 * switch the UI, show the overlay and tell the view model to record. The view model's translation
 * list is observed without a lifecycle bound so the overlay keeps updating while the user is in
 * another app. A per-item snapshot map sends only changed lines to the overlay service. A single
 * shared message dialog is reused for every prompt, and the isNeedRedisplay flag restores the
 * overlay once a dialog or popup closes.
 */
package com.selviro.ai.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.selviro.ai.data.VideoTranslationListItem;
import com.selviro.ai.databinding.ActivityVideoTranslationBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.service.FloatingWindowService;
import com.selviro.ai.ui.adapter.LanguageListAdapter;
import com.selviro.ai.ui.adapter.VideoTranslationListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.AppUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.DisplayUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.NetworkUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.VideoTranslationViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * @Description: 视频翻译页面
 */
public class VideoTranslationActivity extends BaseActivity<ActivityVideoTranslationBinding> {

    // 悬浮窗关闭广播
    public static final String ACTION_FLOATING_WINDOW_CLOSE = "com.selviro.ai.ui.FLOATING_WINDOW_CLOSE";

    // 页面是不是在前台
    private static volatile boolean isInForeground = true;

    /**
     * Written in onResume and onPause. The field is static and volatile so other components can
     * read whether this page is in front without holding a reference to it.
     */
    public static boolean isInForeground() {
        return isInForeground;
    }

    // 源语言
    private String srcLanguage = LanguageConstant.getDefaultChineseLang();

    // 目标语言
    private String tranLanguage = LanguageConstant.getDefaultEnglishLang();

    // 页面相关数据
    private VideoTranslationViewModel viewModel;

    // 页面列表适配器
    private VideoTranslationListAdapter listAdapter;

    // 弹窗
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    // 开始录制时间
    private long startRecordTime = 0;

    // 悬浮窗关闭广播
    private BroadcastReceiver floatingWindowCloseReceiver;

    // 悬浮窗显示起始ID（这个ID之前生成的item不载入悬浮窗）
    private int floatingWindowSessionStartId = 1;
    // 记录悬浮窗中已展示条目的上一次内容，只有改变时再更新
    private final Map<Integer, FloatingWindowItemSnapshot> floatingWindowItemSnapshots = new HashMap<>();

    // 是否正在翻译
    private boolean isTranslating = false;
    // 是否需要重新显示悬浮窗标志
    private boolean isNeedRedisplay = false;
    // 用户是否手动上翻过列表
    private boolean isUserScrolledToAbove = false;

    // 媒体投影权限请求启动器
    private ActivityResultLauncher<Intent> mediaProjectionLauncher;

    /**
     * The base class uses this inflated binding as the page's content; every binding.* reference
     * in this file resolves against it.
     */
    @Override
    protected ActivityVideoTranslationBinding getViewBinding() {
        return ActivityVideoTranslationBinding.inflate(getLayoutInflater());
    }

    /**
     * The result launcher is registered here because registerForActivityResult must run before the
     * activity reaches STARTED. Registering it later, for example on the first start tap, would
     * throw.
     */
    @Override
    protected void initView() {
        // 录制时屏幕常亮，避免录制音频时屏幕锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 初始化媒体投影权限请求启动器
        initMediaProjectionLauncher();
        // 设置返回键处理
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The view model is only assigned in initData, so the null check keeps a very
                // early back press from crashing; in that case the page just finishes.
                if (viewModel != null && viewModel.isVideoRecording()) {
                    showRecordingDialog();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Sets up the state that the start flow depends on: the languages from preferences, the view
     * model, the list observers, the cached history and the overlay-close receiver.
     */
    @Override
    protected void initData() {
        DataReportManager.getInstance().reportVideoTranslationEnter();

        // 初始化语言
        initLanguage();

        // ViewModel
        viewModel = new ViewModelProvider(this).get(VideoTranslationViewModel.class);

        // 定制外部的识别翻译录音控制
        AiOpenInterface.getInstance().getTranslationControlResult().observe(this, this::onExternalTranslationControl);

        // 关闭自动播放
        viewModel.setAutoPlay(false);

        // 列表适配器
        listAdapter = new VideoTranslationListAdapter();
        // The history list is a plain vertical list; updateHistoryList scrolls it to the last item
        // so new lines appear at the bottom.
        binding.rvList.setLayoutManager(new LinearLayoutManager(this));
        binding.rvList.setAdapter(listAdapter);

        // LiveData
        viewModel.getVideoTranslationListLiveData().observeForever(translationObserver);
        // The history list is observed with the page lifecycle, so it refreshes only while the
        // page is active. onResume therefore pulls the latest value by hand if recording continued
        // in the background.
        viewModel.getHistoryListLiveData().observe(this, this::updateHistoryList);
        viewModel.getErrorMsgLiveData().observe(this, errorMsg -> {
            // Any error reported by the view model is shown as a toast and ends the session, so
            // the UI never stays in the translating state after a failure.
            ToastUtil.showToast(this, errorMsg.toString());
            // 停止录制
            stopVideoTranslation();
        });

        // 加载缓存数据
        viewModel.fetchCacheList();

        // 注册悬浮窗关闭广播接收器
        registerFloatingWindowCloseReceiver();
    }

    /**
     * Registers the click and scroll handlers. Every control that would change the languages or
     * the history refuses to act while recording is in progress.
     */
    @Override
    protected void initListener() {
        // 返回按钮
        binding.ivBack.setOnClickListener(v -> {
            if (viewModel.isVideoRecording()) {
                showRecordingDialog();
            } else {
                finish();
            }
        });

        // 显示隐藏悬浮窗按钮
        binding.ivShowFwindow.setOnClickListener(v -> {
            // Acts as a toggle keyed on the service's reported state. When the window is INVISIBLE
            // it is shown, and any other state hides it.
            if (FloatingWindowService.getFWindowState() == FloatingWindowService.FWindowState.INVISIBLE) {
                // 检查悬浮窗权限
                boolean hasPermission = checkOverlayPermission();
                // checkOverlayPermission has already opened the permission dialog when this
                // returns false, so the handler only logs and stops here.
                if (!hasPermission) {
                    LogUtil.debug(TAG, "binding.ivShowFwindow.onClick()->checkOverlayPermission()=" + hasPermission);
                    return;
                }

                // 显示悬浮窗
                showFloatingWindow();
            } else {
                // 隐藏悬浮窗
                hideFloatingWindow();
            }
        });

        // 删除按钮
        binding.ivClear.setOnClickListener(v -> showDeleteDialog());

        // 源语言按钮
        binding.llLanguageIn.setOnClickListener(new DebounceListener() {
            // A debounced listener, so rapid repeated taps do not stack several language popups.
            @Override
            protected void onClick() {
                // 录制中不能切换语言
                if (viewModel.isVideoRecording()) {
                    ToastUtil.showToast(VideoTranslationActivity.this, getString(R.string.ysai_please_stop_record));
                    return;
                }

                // The popup is anchored under this button; the SRC side also places the bubble
                // arrow near the left edge, see showLanguagePop.
                showLanguagePop(binding.llLanguageIn, LanguageSide.SRC);
            }
        });

        // 目标语言按钮
        binding.llLanguageOut.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // 录制中不能切换语言
                if (viewModel.isVideoRecording()) {
                    ToastUtil.showToast(VideoTranslationActivity.this, getString(R.string.ysai_please_stop_record));
                    return;
                }

                // The OUT side uses a larger arrow offset so the bubble arrow points at the
                // right-hand button.
                showLanguagePop(binding.llLanguageOut, LanguageSide.OUT);
            }
        });

        // 切换语言按钮
        binding.ivChange.setOnClickListener(v -> {
            // 录制中不能切换语言
            if (viewModel.isVideoRecording()) {
                ToastUtil.showToast(this, getString(R.string.ysai_please_stop_record));
                return;
            }

            // The swap also saves the new pair right away, so the swapped pair survives a restart.
            exchangeLanguage();
        });

        // 检测列表是否滑动到非底部
        binding.rvList.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // range is the full content height, extent is the visible height and offset is the
            // current scroll position, all in pixels.
            int range = binding.rvList.computeVerticalScrollRange();
            int extent = binding.rvList.computeVerticalScrollExtent();
            int offset = binding.rvList.computeVerticalScrollOffset();

            // Example: range 2000, extent 800, offset 1160 gives a distance of 40. That is within
            // the 50 pixel tolerance, so the list still counts as at the bottom.
            int distanceToBottom = range - extent - offset;
            // When the content fits without scrolling (range <= extent) the list always counts as
            // at the bottom, so auto-scroll stays on for short lists.
            boolean atBottom = range <= extent || distanceToBottom <= 50;

            // updateHistoryList reads this flag and skips the scroll to the newest item while the
            // user is reading older lines.
            isUserScrolledToAbove = !atBottom;
        });

        // 开始翻译录音按钮
        binding.stvStartTranslate.setOnClickListener(new DebounceListener() {
            // The same button both starts and stops. A tap while recording goes straight to stop,
            // with none of the checks below.
            @Override
            protected void onClick() {
                // 如果正在录制，停止录制
                if (viewModel.isVideoRecording()) {
                    stopVideoTranslation();
                    return;
                }

                // 检查语音是否相同
                if (srcLanguage.equals(tranLanguage)) {
                    // Translating a language into itself is rejected before any permission or
                    // usage check runs.
                    ToastUtil.showToast(VideoTranslationActivity.this, getString(R.string.ysai_language_same_tip));
                    return;
                }

                // 检查藏语、维语与中文的语言组合是否有效
                boolean isTibetanPairValid = StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_tibetan", "cn");
                // Each pair check is run against its own language code together with "cn". If
                // either check returns false, the toast is shown and recording does not start.
                boolean isUyghurPairValid = StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_uyghur", "cn");
                // Both checks must pass before the usage check is reached.
                if (!isTibetanPairValid || !isUyghurPairValid) {
                    ToastUtil.showToast(VideoTranslationActivity.this, getString(R.string.ysai_language_only_chinese_tip));
                    return;
                }

                // 检查使用时间是否超过限制
                viewModel.checkDeviceUsageSafe(12, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
                    // The usage result comes back through a callback, so the recording state may
                    // have changed since the tap.
                    @Override
                    public void onPass() {
                        // Re-checking the recording state here means a session that started in the
                        // meantime is stopped rather than started a second time.
                        if (viewModel.isVideoRecording()) {
                            // 停止录制
                            stopVideoTranslation();
                        } else {
                            // 开始录制
                            startVideoTranslation();
                        }
                    }

                    // A session that runs out of allowed usage is stopped first, and only then is
                    // the recharge prompt shown.
                    @Override
                    public void onNeedPay() {
                        // 停止录制
                        stopVideoTranslation();

                        // 显示超出使用时间弹窗
                        showUsageExceededDialog();
                    }
                });
            }
        });
    }

    /**
     * Returning to the page pulls the overlay and history back in line with the recording that may
     * have continued in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Set before the overlay and list work below, so code that reads isInForeground during
        // that work sees the page as visible.
        isInForeground = true;

        // 隐藏悬浮窗
        if (FloatingWindowService.getFWindowState() == FloatingWindowService.FWindowState.NEED_TO_HIDE) {
            // NEED_TO_HIDE is a state the service reports; the page answers it by sending the hide
            // action once it is visible again.
            hideFloatingWindow();
        }

        // 如果正在录制，重新更新列表
        if (viewModel != null && viewModel.isVideoRecording()) {
            // Resends the current translation list to the overlay. Items whose text has not
            // changed since the last send are skipped by the snapshot check.
            List<VideoTranslationListItem> translationList = viewModel.getVideoTranslationListLiveData().getValue();
            if (translationList != null && !translationList.isEmpty()) {
                updateFloatingWindow(translationList);
            }
            // The lifecycle-bound history observer could have missed updates while paused, so its
            // latest value is applied here.
            updateHistoryList();
        }
    }

    /**
     * Cleared before super.onPause so the static flag already reads false while the pause is still
     * being handled.
     */
    @Override
    protected void onPause() {
        isInForeground = false;

        super.onPause();
    }

    /**
     * Maps external control codes to actions: 1 starts, 2 stops and 3 toggles. Starting goes
     * through performClick so it passes the same language, usage and permission checks as a user
     * tap. Any other code is ignored.
     */
    protected void onExternalTranslationControl(int action) {
        if (action == 1) {
            if (!viewModel.isVideoRecording()) {
                binding.stvStartTranslate.performClick();
            }
        } else if (action == 2) {
            // Code 2 calls stop with no recording check, because stopVideoTranslation handles the
            // idle case itself by only tearing down the overlay service.
            stopVideoTranslation();
        } else if (action == 3) {
            if (viewModel.isVideoRecording()) {
                stopVideoTranslation();
            } else {
                binding.stvStartTranslate.performClick();
            }
        }
    }

    /**
     * Ends any running session and overlay before the receiver and observer are removed, so a late
     * close broadcast or list update cannot act on a page that is being destroyed.
     */
    @Override
    protected void onDestroy() {
        // 停止视频翻译
        stopVideoTranslation();

        // 取消注册悬浮窗关闭广播接收器
        unregisterFloatingWindowCloseReceiver();

        // 取消监听LiveData
        if (viewModel != null) {
            // The translation observer was added with observeForever and is not tied to the
            // lifecycle. Without this removal it would keep the activity referenced after destroy.
            viewModel.getVideoTranslationListLiveData().removeObserver(translationObserver);
        }

        super.onDestroy();
    }

    // 监听翻译列表变化
    private final Observer<List<VideoTranslationListItem>> translationObserver = list -> {
        // 如果正在录制，更新悬浮窗
        if (viewModel != null && viewModel.isVideoRecording()) {
            // Overlay updates are sent only while recording; list changes outside a session, such
            // as loading the cache, do not reach the overlay.
            updateFloatingWindow(list);
        }
    };

    /**
     * 初始化语言
     */
    private void initLanguage() {
        // 获取保存的语言，如果为空使用默认语言
        srcLanguage = SpUtil.getInstance().getString("video_lang_in", LanguageConstant.getDefaultChineseLang());
        // Stored under keys separate from any other translation page, so this page keeps its own
        // language pair between visits.
        tranLanguage = SpUtil.getInstance().getString("video_lang_out", LanguageConstant.getDefaultEnglishLang());

        // 设置源语言
        binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));

        // 设置目标语言
        binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
    }

    /**
     * 保存语言设置
     */
    private void saveLanguage() {
        // 保存当前选中的语言
        SpUtil.getInstance().putString("video_lang_in", srcLanguage);
        // Both sides are written each time, so a single-side change and a swap use the same
        // persistence path.
        SpUtil.getInstance().putString("video_lang_out", tranLanguage);
    }

    /**
     * 切换语言
     */
    private void exchangeLanguage() {
        // A plain three-step swap. For example, source cn and target en become source en and
        // target cn, then both are saved.
        String temp = srcLanguage;
        srcLanguage = tranLanguage;
        tranLanguage = temp;

        // 保存语言选择
        saveLanguage();

        // 更新语言显示
        binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
    }

    /**
     * 改变语言
     *
     * @param languageSide LanguageSide 语言方向 (SRC/OUT)
     * @param lang         语言代码
     */
    private void changeLanguage(LanguageSide languageSide, String lang) {
        // 保存语言
        if (languageSide == LanguageSide.SRC) {
            // Only the chosen side changes. Picking the same code as the other side is allowed
            // here; the start button rejects equal languages later.
            srcLanguage = lang;
            binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        } else {
            tranLanguage = lang;
            binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
        }

        // 保存语言选择
        saveLanguage();
    }

    /**
     * 显示语言选择
     *
     * @param anchorView   锚点视图
     * @param languageSide LanguageSide 语言方向 (SRC/OUT)
     */
    private void showLanguagePop(View anchorView, LanguageSide languageSide) {
        // 隐藏悬浮窗
        if (FloatingWindowService.getFWindowState() == FloatingWindowService.FWindowState.VISIBLE) {
            // The overlay would draw above the popup, so it is hidden. isNeedRedisplay records
            // that it should come back when the popup closes.
            isNeedRedisplay = true;
            hideFloatingWindow();
        }

        // 加载弹窗布局
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_select, null);
        BubbleLayout layout = (BubbleLayout) contentView;
        // The bubble layout is the popup's root view; its arrow direction and position are set
        // below, before the popup is shown.
        PopupWindow languagePop = BubblePopupHelper.create(this, layout);

        // RecyclerView
        RecyclerView rvList = contentView.findViewById(R.id.rv_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        LanguageListAdapter listAdapter = new LanguageListAdapter();
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(listAdapter);

        // 准备列表数据
        List<LanguageListItem> languageList = LanguageConstant.getVideoTranslationLanguageList();

        // oversea过滤语言
        if (SettingsManager.getInstance().isOversea() && !SettingsManager.getInstance().isUseMsTranslation()) {
            // In oversea mode without Microsoft translation, the two language codes listed in the
            // filter are removed from the choices.
            languageList = languageList.stream().filter(item -> {
                final String oversearFilterLang = "cn_cantonese";
                final String oversearFilterLang2 = "sw";
                if (oversearFilterLang.equals(item.getLang()) || oversearFilterLang2.equals(item.getLang())) {
                    return false;
                }
                return true;
            }).collect(Collectors.toList());
        }

        // 设置选中状态
        String targetLang = (languageSide == LanguageSide.SRC) ? srcLanguage : tranLanguage;

        // The list items are marked in place so only the current language of the chosen side is
        // selected. selectedPosition keeps the index of the match, or -1 if the saved code is no
        // longer in the filtered list.
        int selectedPosition = -1;
        for (int i = 0; i < languageList.size(); i++) {
            LanguageListItem item = languageList.get(i);
            boolean isSelected = item.getLang().equals(targetLang);
            item.setIsSelect(isSelected);

            if (item.getIsSelect()) {
                selectedPosition = i;
            }
        }

        // 提交列表
        listAdapter.submitList(languageList);

        // 有选中项时，滚动到选中项
        if (selectedPosition != -1) {
            int finalPos = selectedPosition;
            // Posted so the scroll runs after the list has been laid out; an earlier call could
            // land before the adapter items exist.
            rvList.post(() -> layoutManager.scrollToPositionWithOffset(finalPos, 0));
        }

        // 语言选项点击
        listAdapter.setOnItemClickListener(item -> {
            // 关闭弹窗
            languagePop.dismiss();

            // 保存语言
            changeLanguage(languageSide, item.getLang());
        });

        // 语言选项弹窗消失
        languagePop.setOnDismissListener(() -> {
            // 重新显示悬浮窗
            if (isNeedRedisplay) {
                // The flag is cleared before showing, so dismissing the popup restores the overlay
                // only once.
                isNeedRedisplay = false;
                showFloatingWindow();
            }
        });

        // 计算弹出位置与箭头位置
        int[] anchorPos = new int[2];
        anchorView.getLocationInWindow(anchorPos);

        // The arrow points up at the anchor. Its position from the bubble edge is 65dp for the
        // target button and 12dp for the source button, converted to pixels for the current screen
        // density.
        layout.setArrowDirection(ArrowDirection.TOP);
        float arrowPadding = languageSide == LanguageSide.OUT ? 65.0f : 12.0f;
        layout.setArrowPosition(DisplayUtil.dpToPx(this, arrowPadding));

        // 显示弹窗
        languagePop.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorPos[0], anchorPos[1] + anchorView.getHeight());
    }

    /**
     * 开始视频翻译
     */
    private void startVideoTranslation() {
        // Runs the gates in order: already recording, network, overlay permission, then
        // media-projection consent. When consent is missing it returns after launching the system
        // prompt, and the launcher callback calls this method again once consent is stored.
        // isTranslating is set before showFloatingWindow so the overlay receives the in-session
        // hint text.
        LogUtil.debug(TAG, "startVideoTranslation()");

        if (viewModel.isVideoRecording()) {
            return;
        }

        // 检查网络连接
        if (!NetworkUtil.isNetworkConnected(this)) {
            LogUtil.debug(TAG, "startVideoTranslation()->NetworkUtil.isNetworkConnected(this)=false");
            showConnectNetTipDialog();
            return;
        }

        // 检查悬浮窗权限
        boolean hasPermission = checkOverlayPermission();
        if (!hasPermission) {
            LogUtil.debug(TAG, "startVideoTranslation()->checkOverlayPermission()=" + hasPermission);
            return;
        }

        // 检查媒体投影权限
        if (!viewModel.hasMediaProjectionData()) {
            // Consent is asked only when the view model has none stored, so later sessions on this
            // page skip the system prompt.
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = projectionManager.createScreenCaptureIntent();
            mediaProjectionLauncher.launch(captureIntent);
            return;
        }

        // 记录开始录制时间
        if (startRecordTime == 0) {
            // Only the first successful start records the time; stopVideoTranslation resets it to
            // 0 after reporting the duration.
            startRecordTime = System.currentTimeMillis();
        }

        // 数据上报
        DataReportManager.getInstance().reportVideoTranslationUse();

        // TTS is stopped before capture starts, so spoken output is not recorded back into the
        // translation.
        LogUtil.debug(TAG, "startVideoTranslation()->开始视频翻译");

        // 关掉tts
        TTSManager.getInstance().stopTTS();

        // 更新翻译ui
        switchToTranslatingUI();

        // 更新翻译标志
        isTranslating = true;

        // 记住悬浮窗起始ID与上一次快照
        floatingWindowSessionStartId = viewModel.getNextItemId();
        // Items with ids below the new session's start id are never sent to the overlay, and the
        // cleared snapshot map lets every item of this session be sent at least once.
        floatingWindowItemSnapshots.clear();

        // 显示悬浮窗
        showFloatingWindow();

        // 开始录制
        viewModel.startRecord(srcLanguage, tranLanguage);
    }

    /**
     * 停止视频翻译录音
     */
    private void stopVideoTranslation() {
        // Safe to call when idle: it then only stops the overlay service, which is why the error,
        // close-broadcast and destroy paths can call it without checking first.
        LogUtil.debug(TAG, "stopVideoTranslation()");

        if (!viewModel.isVideoRecording()) {
            stopFloatingWindow();
            return;
        }

        // 参数上报
        if (startRecordTime != 0) {
            // Integer division drops the fractional second. For example, 125400 ms reports 125
            // seconds.
            long durationSeconds = (System.currentTimeMillis() - startRecordTime) / 1000;
            DataReportManager.getInstance().reportVideoTranslationDuration(durationSeconds);
            // Reset so that the next start records a fresh time.
            startRecordTime = 0;
        }

        LogUtil.debug(TAG, "stopVideoTranslation()->结束视频翻译");

        // 关闭tts
        TTSManager.getInstance().stopTTS();

        // 更新翻译UI
        switchToPrepareUI();

        // 更新翻译标志
        isTranslating = false;

        // 停止录制
        viewModel.stopRecord();

        // 停止悬浮窗
        stopFloatingWindow();
    }

    /**
     * 切换到翻译中UI
     */
    private void switchToTranslatingUI() {
        // The language controls and the clear button are dimmed to 35% and disabled during a
        // session, and the start button text changes to show that translation is running.
        binding.llLanguageSelect.setAlpha(0.35f);
        binding.llLanguageIn.setEnabled(false);
        binding.llLanguageOut.setEnabled(false);
        binding.ivChange.setEnabled(false);
        binding.ivClear.setAlpha(0.35f);
        binding.ivClear.setEnabled(false);
        binding.stvStartTranslate.setText(R.string.ysai_videot_translating);
    }

    /**
     * 切换到准备录音UI
     */
    private void switchToPrepareUI() {
        // Reverses every change made by switchToTranslatingUI, so the two methods must be kept in
        // step.
        binding.llLanguageSelect.setAlpha(1.0f);
        binding.llLanguageIn.setEnabled(true);
        binding.llLanguageOut.setEnabled(true);
        binding.ivChange.setEnabled(true);
        binding.ivClear.setAlpha(1.0f);
        binding.ivClear.setEnabled(true);
        binding.stvStartTranslate.setText(R.string.ysai_videot_start);
    }

    /**
     * 更新历史列表
     */
    private void updateHistoryList() {
        // Used when the lifecycle observer may have missed updates; it reapplies the view model's
        // current history value.
        updateHistoryList(viewModel.getHistoryListLiveData().getValue());
    }

    /**
     * 更新历史列表
     *
     * @param items 列表
     */
    private void updateHistoryList(List<VideoTranslationListItem> items) {
        // Null and empty lists are handled the same way: the list is hidden and the placeholder
        // image is shown.
        LogUtil.debug(TAG, "updateHistoryList() items=" + items);

        // 判断是否显示图片
        boolean hasItems = items != null && !items.isEmpty();

        // 设置列表和图片的显示状态
        binding.rvList.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        // Exactly one of the list and the placeholder image is visible at any time.
        binding.ivCenterImage.setVisibility(hasItems ? View.GONE : View.VISIBLE);

        // 更新列表
        List<VideoTranslationListItem> finalItems = hasItems ? new ArrayList<>(items) : new ArrayList<>();

        // 如果列表为空，重置用户滚动到上方标志
        if (finalItems.isEmpty()) {
            // With nothing to scroll, the user's earlier upward scroll no longer applies, so the
            // next items auto-scroll again.
            isUserScrolledToAbove = false;
        }

        // A new list object is submitted each time. A diffing adapter skips work when it is handed
        // the same instance, so reusing one list could hide changes.
        listAdapter.submitList(finalItems, () -> {

            // Runs after the diff is applied, so the last position is valid. Example: 8 items
            // scroll to index 7 unless the user has scrolled up.
            if (!finalItems.isEmpty() && !isUserScrolledToAbove) {
                binding.rvList.scrollToPosition(finalItems.size() - 1);
            }
        });
    }

    /**
     * 显示悬浮窗
     */
    private void showFloatingWindow() {
        // The same show action is sent whether or not a session is running; only the hint text
        // differs, chosen by isTranslating.
        LogUtil.debug(TAG, "showFloatingWindow() isTranslating=" + isTranslating);

        // 检查悬浮窗权限
        boolean hasPermission = checkOverlayPermission();
        if (!hasPermission) {
            LogUtil.debug(TAG, "showFloatingWindow()->checkOverlayPermission()=" + hasPermission);
            return;
        }

        Intent intent = new Intent(this, FloatingWindowService.class);
        // tips_3 is the hint for an active session and tips_2 for the idle overlay.
        if (isTranslating) {
            intent.setAction("com.selviro.ai.service.FLOATING_WINDOW_SHOW");
            String hintTips = getString(R.string.ysai_videot_tips_3);
            intent.putExtra("hint_tips", hintTips);
        } else {
            intent.setAction("com.selviro.ai.service.FLOATING_WINDOW_SHOW");
            String hintTips = getString(R.string.ysai_videot_tips_2);
            intent.putExtra("hint_tips", hintTips);
        }
        try {
            // The toggle icon changes only after startService returns. If the start throws, the
            // failure is logged and the icon keeps its old state.
            startService(intent);
            binding.ivShowFwindow.setImageResource(R.drawable.ai_ic_videot_hide);
        } catch (Exception e) {
            LogUtil.debug(TAG, "showFloatingWindow()->startService error: " + e.getMessage());
        }
    }

    /**
     * 隐藏悬浮窗
     */
    private void hideFloatingWindow() {
        // Sends a hide action to the service; the service instance is kept running.
        LogUtil.debug(TAG, "hideFloatingWindow()");

        // Uses the raw permission check instead of checkOverlayPermission, so hiding never opens
        // the permission dialog.
        boolean hasPermission = Settings.canDrawOverlays(this);
        if (!hasPermission) {
            LogUtil.debug(TAG, "hideFloatingWindow()->Settings.canDrawOverlays(this)=" + hasPermission);
            return;
        }

        Intent intent = new Intent(this, FloatingWindowService.class);
        intent.setAction("com.selviro.ai.service.FLOATING_WINDOW_HIDE");
        try {
            startService(intent);
            binding.ivShowFwindow.setImageResource(R.drawable.ai_ic_videot_show);
        } catch (Exception e) {
            LogUtil.debug(TAG, "hideFloatingWindow()->startService error: " + e.getMessage());
        }
    }

    /**
     * 停止悬浮窗
     */
    private void stopFloatingWindow() {
        LogUtil.debug(TAG, "stopFloatingWindow()");

        // Again the raw check, so stopping during destroy or error handling never opens a dialog.
        if (!Settings.canDrawOverlays(this)) {
            LogUtil.debug(TAG, "stopFloatingWindow()->Settings.canDrawOverlays(this)=false");
            return;
        }

        Intent intent = new Intent(this, FloatingWindowService.class);
        try {
            // stopService ends the service itself, which differs from the hide action. The toggle
            // icon returns to its show state.
            stopService(intent);
            binding.ivShowFwindow.setImageResource(R.drawable.ai_ic_videot_show);
        } catch (Exception e) {
            LogUtil.debug(TAG, "stopFloatingWindow()->stopService error: " + e.getMessage());
        }
    }

    /**
     * 更新悬浮窗口
     *
     * @param items 列表
     */
    private void updateFloatingWindow(List<VideoTranslationListItem> items) {
        // Sends only new or changed lines. Example: start id 5 and items with ids 3 to 7: ids 3
        // and 4 belong to earlier sessions and are skipped, and id 6 is skipped if its text
        // matches its snapshot, so only ids 5 and 7 are sent.
        if (items == null || items.isEmpty()) {
            return;
        }

        // 检查悬浮窗权限
        if (!Settings.canDrawOverlays(this)) {
            LogUtil.debug(TAG, "updateFloatingWindow()->Settings.canDrawOverlays(this)=false");
            return;
        }

        for (VideoTranslationListItem item : items) {
            if (item.getId() < floatingWindowSessionStartId) {
                continue;
            }

            FloatingWindowItemSnapshot previous = floatingWindowItemSnapshots.get(item.getId());
            // A partial line whose text is still growing gives a new snapshot on each change, so
            // the overlay receives every intermediate version.
            if (previous != null && previous.hasSameContent(item)) {
                continue;
            }

            updateFloatingWindowItem(item);
            // The snapshot is stored only after the send call, so a line is marked as sent once
            // its update has been dispatched to the service.
            floatingWindowItemSnapshots.put(item.getId(), new FloatingWindowItemSnapshot(item));
        }
    }

    /**
     * 发送更新数据
     */
    private void updateFloatingWindowItem(VideoTranslationListItem item) {
        // The service receives one item per intent, keyed by item_id, so a later update with the
        // same id refers to the same overlay line.
        Intent intent = new Intent(this, FloatingWindowService.class);
        intent.setAction("com.selviro.ai.service.TRANSLATION_UPDATE");
        intent.putExtra("item_id", item.getId());
        intent.putExtra("original_text", item.getSrc());
        intent.putExtra("translated_text", item.getTran());
        try {
            startService(intent);
        } catch (Exception e) {
            LogUtil.debug(TAG, "updateFloatingWindowItem()->startService error: " + e.getMessage());
        }
    }

    /**
     * 显示视频翻译正在录制
     */
    private void showRecordingDialog() {
        // All dialogs share one fragment instance. The isAdded check keeps a second prompt from
        // replacing one that is already on screen, and each show method overwrites the settings
        // and callbacks it uses.
        if (msgDialogFragment.isAdded()) {
            return;
        }

        // 隐藏悬浮窗
        if (FloatingWindowService.getFWindowState() == FloatingWindowService.FWindowState.VISIBLE) {
            // The overlay is hidden while the dialog is up; cancel restores it, while confirm
            // stops the session and the overlay together.
            isNeedRedisplay = true;
            hideFloatingWindow();
        }

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_record_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setConfirmText(getString(R.string.ysai_confirm));
        // 点击外部不可以关闭
        msgDialogFragment.setCancelable(false);
        // Confirm stops the session before finishing the page, so the duration is reported and the
        // service is stopped before the activity goes away.
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // 停止视频翻译
                stopVideoTranslation();

                // 退出页面
                finish();
            }

            @Override
            public void onCancel() {
                // 重新显示悬浮窗
                if (isNeedRedisplay) {
                    isNeedRedisplay = false;
                    showFloatingWindow();
                }
            }
        });
        // 显示弹窗
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 显示视频翻译删除历史记录提示
     */
    private void showDeleteDialog() {
        // Deleting is refused while recording and when there is no history, and each case shows
        // its own toast.
        if (msgDialogFragment.isAdded()) {
            return;
        }

        // 是否正在录制翻译
        if (viewModel.isVideoRecording()) {
            // 停止录制后删除
            ToastUtil.showToast(this, getString(R.string.ysai_please_stop_record));
            return;
        }

        // 检查是否有内容要删除
        List<VideoTranslationListItem> items = viewModel.getHistoryListLiveData().getValue();
        // Reads the lifecycle-bound history value; a null value and an empty list both count as
        // nothing to delete.
        if (items == null || items.isEmpty()) {
            ToastUtil.showToast(this, getString(R.string.ysai_no_record));
            return;
        }

        // 隐藏悬浮窗
        if (FloatingWindowService.getFWindowState() == FloatingWindowService.FWindowState.VISIBLE) {
            // The overlay is restored after either button, because deleting the history does not
            // end the overlay.
            isNeedRedisplay = true;
            hideFloatingWindow();
        }

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setConfirmText(getString(R.string.ysai_confirm));
        // 点击外部不可以关闭
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // 删除历史记录
                viewModel.clearCacheList();

                // 提示删除成功
                ToastUtil.showToast(VideoTranslationActivity.this, getString(R.string.ysai_delete_success));

                // 重新显示悬浮窗
                if (isNeedRedisplay) {
                    isNeedRedisplay = false;
                    showFloatingWindow();
                }
            }

            @Override
            public void onCancel() {

                // 重新显示悬浮窗
                if (isNeedRedisplay) {
                    isNeedRedisplay = false;
                    showFloatingWindow();
                }
            }
        });
        // 显示弹窗
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 显示使用时间已超出弹窗
     */
    private void showUsageExceededDialog() {
        // Only the title, message, confirm text and callbacks are set here. The icon, cancelable
        // flag and cancel button keep whatever the last dialog shown on the shared fragment set.
        if (msgDialogFragment.isAdded()) {
            return;
        }

        msgDialogFragment.setTitle(getString(R.string.ysai_usage_exceeded_title));
        msgDialogFragment.setMsg(getString(R.string.ysai_usage_exceeded_msg));
        // 设置自定义确认按钮文字
        msgDialogFragment.setConfirmText(getString(R.string.ysai_go_recharge));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // 跳转到充值页面
                UsagePayPageHelper.jumpUsagePayPage(VideoTranslationActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });

        // 显示弹窗
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 显示无网络提示
     */
    private void showConnectNetTipDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }

        // Resets the icon and buttons on the shared fragment so this dialog shows only a confirm
        // button; both callbacks do nothing, so confirm only closes it.
        msgDialogFragment.setIconResId(0);

        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(false);

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_connect_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        });

        // 显示弹窗
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 检查悬浮窗权限状态
     *
     * @return true：有权限，false：没有权限
     */
    private boolean checkOverlayPermission() {
        // Checking has a side effect: when permission is missing, the settings prompt is shown, so
        // callers only need to return on false.
        if (!Settings.canDrawOverlays(this)) {
            // 显示权限申请弹窗
            showOverlayPermissionDialog();
            return false;
        }

        return true;
    }

    /**
     * 显示权限申请弹窗
     */
    private void showOverlayPermissionDialog() {
        // The prompt includes the app's name, so the user can find this app in the overlay
        // settings list.
        if (msgDialogFragment.isAdded()) {
            return;
        }

        msgDialogFragment.setIconResId(0);

        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(true);

        msgDialogFragment.setTitle(getString(R.string.ysai_videot_dialog_permission_title));
        // The permission text is a format string and receives the app name as its argument.
        msgDialogFragment.setMsg(getString(R.string.ysai_videot_dialog_permission_tips, AppUtil.getAppName(this)));
        msgDialogFragment.setConfirmText(getString(R.string.ysai_videot_dialog_permission_enter));

        // 设置回调
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // 跳转到悬浮窗权限设置页面
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The package URI opens the overlay setting for this app directly. The new-task
                // flag starts the settings screen in a task of its own.
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }


            @Override
            public void onCancel() {

            }
        });

        // 显示弹窗
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 初始化媒体投影权限请求启动器
     */
    private void initMediaProjectionLauncher() {
        // The result is both consent and data. Both are needed to create the projection, so a
        // missing data intent counts as a refusal.
        mediaProjectionLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    // After consent is stored, startVideoTranslation is called again and now
                    // passes the projection check, so the start flow resumes without a second tap.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        LogUtil.debug(TAG, "initMediaProjectionLauncher()->共享屏幕权限通过，重新执行startVideoTranslation()");

                        // 存储MediaProjectionData
                        viewModel.setMediaProjectionData(result.getResultCode(), result.getData());

                        // 继续开始录制
                        startVideoTranslation();
                    } else {
                        // A refusal leaves the page idle. The next start tap asks for consent
                        // again because nothing was stored.
                        LogUtil.debug(TAG, "initMediaProjectionLauncher()->共享屏幕权限被拒绝，错误码" + result.getResultCode());
                        ToastUtil.showToast(VideoTranslationActivity.this, getString(R.string.ysai_videot_no_mp_permission));
                    }
                });
    }

    /**
     * 注册悬浮窗关闭广播接收器
     */
    private void registerFloatingWindowCloseReceiver() {
        // The overlay service is the expected sender of this broadcast. Closing the overlay from
        // its own window then ends the whole session, duration report included.
        floatingWindowCloseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the registered action is accepted, so any other intent reaching this
                // receiver is ignored.
                if (intent.getAction().equals(ACTION_FLOATING_WINDOW_CLOSE)) {
                    // 停止视频翻译
                    stopVideoTranslation();
                }
            }
        };

        // 使用兼容方式注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FLOATING_WINDOW_CLOSE);

        // From Android 13 a dynamic receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 只接收本应用的广播，使用RECEIVER_NOT_EXPORTED标志
            registerReceiver(floatingWindowCloseReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            // 低版本兼容
            registerReceiver(floatingWindowCloseReceiver, filter);
        }
    }

    /**
     * 取消注册悬浮窗关闭广播接收器
     */
    private void unregisterFloatingWindowCloseReceiver() {
        // The null check covers a destroy that happens before initData has registered the
        // receiver.
        if (floatingWindowCloseReceiver != null) {
            unregisterReceiver(floatingWindowCloseReceiver);
        }
    }

    /**
     * Holds the source and translated text last sent to the overlay for one item id. Together with
     * the map it forms the change filter used by updateFloatingWindow.
     */
    private static class FloatingWindowItemSnapshot {
        private final String src;
        private final String tran;

        FloatingWindowItemSnapshot(VideoTranslationListItem item) {
            this.src = item.getSrc();
            this.tran = item.getTran();
        }

        /**
         * TextUtils.equals treats two nulls as equal, so an item with no translation yet matches a
         * snapshot that also had none and is not resent.
         */
        boolean hasSameContent(VideoTranslationListItem item) {
            return TextUtils.equals(item.getSrc(), src) && TextUtils.equals(item.getTran(), tran);
        }
    }
}
