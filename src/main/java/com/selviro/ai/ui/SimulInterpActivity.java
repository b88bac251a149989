/*
 * Runs a live interpretation screen. The user picks a source and target language, then starts and
 * stops recording with one debounced button, and a view model produces a list of translated items
 * that this activity observes and renders. The language pair is kept in two fields, loaded from
 * shared preferences under "si_lang_in" and "si_lang_out" and written back on every change;
 * language controls are blocked while recording. A start first checks the pair, then runs a usage
 * check through the view model, and only on pass opens the audio route and the recorder; a stop
 * reverses that order and reports elapsed seconds measured from startRecordTime.
 */
package com.selviro.ai.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;
import com.selviro.ai.R;
import com.selviro.ai.constant.Constant;
import com.selviro.ai.constant.LanguageSide;
import com.selviro.ai.databinding.ActivitySimulInterpBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.LanguageListAdapter;
import com.selviro.ai.ui.adapter.SimulInterpListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.ActivityUtil;
import com.selviro.claw.utils.DateUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.DisplayUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.SimulInterpViewModel;

import java.util.List;
import java.util.stream.Collectors;

public class SimulInterpActivity extends BaseActivity<ActivitySimulInterpBinding> {

    /**
     * Fallback values only; initLanguage overwrites both from preferences during initData, before
     * any recording can start.
     */
    private String srcLanguage = LanguageConstant.getDefaultChineseLang();
    private String tranLanguage = LanguageConstant.getDefaultEnglishLang();
    private SimulInterpViewModel viewModel;
    private SimulInterpListAdapter simulInterpListAdapter;

    /**
     * Wall-clock millis of the first start in a session, or 0 when none is open. It is set only
     * while still 0, so stop-then-restart keeps the original start; it goes back to 0 only in the
     * save handler.
     */
    private long startRecordTime;
    /**
     * Mirrors the speaker icon and the view model's auto-play flag; initData seeds it from
     * settings and the ivAutoPlay handler flips it.
     */
    private boolean isAutoPlay;

    /**
     * One dialog instance shared by the usage and leave-while-recording prompts; each show method
     * returns early if it is already added, so a second prompt never stacks on the first.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    @Override
    protected ActivitySimulInterpBinding getViewBinding() {
        return ActivitySimulInterpBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // 防止息屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // RecyclerView 适配器
        simulInterpListAdapter = new SimulInterpListAdapter();
        // Vertical list of interpretation results; the adapter receives every new list from the
        // view model observer below.
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rvContent.setAdapter(simulInterpListAdapter);

        // 关闭条目动画
        binding.rvContent.setItemAnimator(null);
    }

    /**
     * Order matters: the language pair and isAutoPlay are set before the view model exists so
     * setAutoPlay gets the saved setting, and observers are attached before the fetch calls so the
     * cached list and time reach the screen.
     */
    @Override
    protected void initData() {
        // 埋点
        DataReportManager.getInstance().reportSimultaneousTranslationEnter();

        // 初始化语种
        initLanguage();

        // 自动播放
        isAutoPlay = SettingsManager.getInstance().isAutoBroadcast();
        binding.ivAutoPlay.setImageResource(isAutoPlay ? R.drawable.ai_ic_speaker_selected :
                R.drawable.ai_ic_speaker_mute);

        // ViewModel
        viewModel = new ViewModelProvider(this).get(SimulInterpViewModel.class);
        viewModel.setAutoPlay(isAutoPlay);
        // A non-empty list shows the save button and hides the tip; a null or empty list hides
        // save with INVISIBLE, which keeps its layout space, and shows the tip again.
        viewModel.getSimulInterpListLiveData().observe(this, items -> {
            if (items != null && !items.isEmpty()) {
                binding.ivSave.setVisibility(View.VISIBLE);
                binding.tvTip.setVisibility(View.GONE);
            } else {
                binding.ivSave.setVisibility(View.INVISIBLE);
                binding.tvTip.setVisibility(View.VISIBLE);
            }

            simulInterpListAdapter.submitList(items);
            // Scrolls toward the end after each update so the newest item stays in view; a null
            // list skips the scroll.
            if (items != null)
                binding.rvContent.smoothScrollToPosition(items.size());
        });
        // Every error shows a toast and, if a session is open, reports its duration so far. Only
        // code 6 also stops TTS, restores the idle controls and stops recording; any other code
        // leaves the recording state as it is.
        viewModel.getErrorMsgLiveData().observe(this, errorMsg -> {
            ToastUtil.showToast(this, errorMsg.toString());
            if (startRecordTime != 0) {
                DataReportManager.getInstance().reportSimultaneousTranslationDuration((System.currentTimeMillis() - startRecordTime) / 1000);
            }
            if (errorMsg.getCode() == 6) {
                TTSManager.getInstance().stopTTS();
                switchToStartRecordUI();
                stopASR();
            }
        });
        // DateUtil formats the view model's elapsed milliseconds as hours:minutes:seconds.
        viewModel.getRecordTimeLiveData().observe(this, timeMillisecond -> {
            binding.tvRecordTime.setText(DateUtil.convertMillisecondsToHHMMSS(timeMillisecond));
        });
        // Restores the cached result list and record time for display.
        viewModel.fetchCacheList();
        viewModel.fetchCacheRecordTime();
    }

    @Override
    protected void initListener() {
        // Registered with this activity as lifecycle owner; it applies the same recording check as
        // the back arrow.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        binding.ivBack.setOnClickListener(v -> {
            if (viewModel.isRecording()) {
                showRecordingDialog();
                return;
            }
            finish();
        });

        // Swapping is refused mid-recording because startASR has already passed the current pair
        // to the view model.
        binding.ivChange.setOnClickListener(v -> {
            if (viewModel.isRecording()) {
                ToastUtil.showToast(this, getString(R.string.ysai_please_stop_record));
                return;
            }
            exchangeLanguage();
        });

        binding.llLanguageIn.setOnClickListener(v -> {
            if (viewModel.isRecording()) {
                ToastUtil.showToast(this, getString(R.string.ysai_please_stop_record));
                return;
            }
            showLanguagePop(v, LanguageSide.SRC);
        });

        binding.llLanguageOut.setOnClickListener(v -> {
            if (viewModel.isRecording()) {
                ToastUtil.showToast(this, getString(R.string.ysai_please_stop_record));
                return;
            }
            showLanguagePop(v, LanguageSide.OUT);
        });

        binding.ivList.setOnClickListener(v -> {
            ActivityUtil.jump(this, SimulInterpListActivity.class);
        });

        // One debounced handler serves both the start and end buttons. Whether it starts or stops
        // is decided by isRTASRRunning at the time the usage check passes, not by which button was
        // tapped.
        DebounceListener debounceRecord = new DebounceListener() {
            @Override
            protected void onClick() {
                // Identical source and target are rejected before any usage check; changeLanguage
                // itself allows such a pair, so this is where it is caught.
                if (StringUtil.isEqual(srcLanguage, tranLanguage)) {
                    ToastUtil.showToast(SimulInterpActivity.this, getString(R.string.ysai_language_same_tip));
                    return;
                }

                // The start is refused with the only-Chinese tip if the current pair fails
                // isValidExclusivePair for either "cn_tibetan" against "cn" or "cn_uyghur" against
                // "cn".
                if (!StringUtil.isValidExclusivePair(
                        srcLanguage,
                        tranLanguage,
                        "cn_tibetan",
                        "cn") ||
                        !StringUtil.isValidExclusivePair(
                                srcLanguage,
                                tranLanguage,
                                "cn_uyghur",
                                "cn")) {
                    ToastUtil.showToast(SimulInterpActivity.this, getString(R.string.ysai_language_only_chinese_tip));
                    return;
                }

                // The result arrives through the callback: onPass toggles recording and onNeedPay
                // opens the recharge prompt.
                viewModel.checkDeviceUsageSafe(4, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
                    @Override
                    public void onPass() {
                        // Stop branch: it reports the duration but leaves startRecordTime as is.
                        // For example, start at t, stop after 90 s and 90 is reported; restart,
                        // stop 30 s later and 120 is reported.
                        if (viewModel.isRTASRRunning()) {
                            if (startRecordTime != 0) {
                                DataReportManager.getInstance().reportSimultaneousTranslationDuration((System.currentTimeMillis() - startRecordTime) / 1000);
                            }
                            switchToStartRecordUI();
                            stopASR();
                        } else {
                            // Start branch: any speech playback is stopped first, then the
                            // recording controls are shown, then audio starts.
                            TTSManager.getInstance().stopTTS();
                            switchToEndRecordUI();
                            // 设置时间起点
                            if (startRecordTime == 0) {
                                startRecordTime = System.currentTimeMillis();
                            }
                            startASR();
                            DataReportManager.getInstance().reportSimultaneousTranslationUse();
                        }
                    }

                    @Override
                    public void onNeedPay() {
                        showUsageExceededDialog();
                    }
                });
            }
        };
        binding.ivRecordStart.setOnClickListener(debounceRecord);
        binding.lavRecordEnd.setOnClickListener(debounceRecord);

        // Saving ends the session: it reports the duration, stops TTS and any running recording,
        // saves the list, and clears startRecordTime so the next start opens a new timing span.
        binding.ivSave.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (startRecordTime != 0) {
                    DataReportManager.getInstance().reportSimultaneousTranslationDuration((System.currentTimeMillis() - startRecordTime) / 1000);
                }
                TTSManager.getInstance().stopTTS();
                if (viewModel.isRTASRRunning()) {
                    switchToStartRecordUI();
                    stopASR();
                }
                viewModel.saveList();
                ToastUtil.showToast(SimulInterpActivity.this, getString(R.string.ysai_saved));
                startRecordTime = 0;
            }
        });

        // Flips auto-play and pushes it to the view model. Turning it off also cuts off speech
        // that is already playing, while turning it on affects only later results.
        binding.ivAutoPlay.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                isAutoPlay = !isAutoPlay;
                binding.ivAutoPlay.setImageResource(isAutoPlay ? R.drawable.ai_ic_speaker_selected :
                    R.drawable.ai_ic_speaker_mute);
                viewModel.setAutoPlay(isAutoPlay);
                if (isAutoPlay) {
                    ToastUtil.showToast(SimulInterpActivity.this,
                        getString(R.string.ysai_automatic_broadcast_on));
                } else {
                    TTSManager.getInstance().stopTTS();
                    ToastUtil.showToast(SimulInterpActivity.this,
                        getString(R.string.ysai_automatic_broadcast_off));
                }
            }
        });
    }

    /**
     * Created enabled, so it always intercepts back; finishing happens only when not recording or
     * after the user confirms in the dialog.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (viewModel.isRecording()) {
                showRecordingDialog();
                return;
            }
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs automatic output routing each time the screen returns to the foreground.
        AudioSourceManager.getInstance().autoSwitchOutput();
    }

    /**
     * Recording-state controls: it dims and disables the language pickers, the swap and the
     * history entry, and shows the end button. It is wrapped in runOnUiThread so it can be called
     * from callbacks on any thread.
     */
    private void switchToEndRecordUI() {
        runOnUiThread(() -> {
            binding.llLanguageSelect.setAlpha(0.35f);
            binding.llLanguageIn.setEnabled(false);
            binding.llLanguageOut.setEnabled(false);
            binding.ivChange.setEnabled(false);
            binding.ivList.setAlpha(0.35f);
            binding.ivList.setEnabled(false);
            binding.lavRecordEnd.setVisibility(View.VISIBLE);
            binding.tvRecordMsg.setText(R.string.ysai_click_end_record);
            binding.tvTip.setText(R.string.ysai_recording_recognition);
        });
    }

    /**
     * Reverses switchToEndRecordUI: it restores full alpha, re-enables the pickers, swap and
     * history, and hides the end button.
     */
    private void switchToStartRecordUI() {
        runOnUiThread(() -> {
            binding.llLanguageSelect.setAlpha(1f);
            binding.llLanguageIn.setEnabled(true);
            binding.llLanguageOut.setEnabled(true);
            binding.ivChange.setEnabled(true);
            binding.ivList.setAlpha(1f);
            binding.ivList.setEnabled(true);
            binding.lavRecordEnd.setVisibility(View.GONE);
            binding.tvRecordMsg.setText(R.string.ysai_click_start_record);
            binding.tvTip.setText(R.string.ysai_please_start_recording);
        });
    }

    /**
     * Record-card devices get a temporary audio-source enable first; SCO is started before the
     * view model begins recording so the input route is open when capture starts.
     */
    private void startASR() {
        LogUtil.debug(TAG, "startASR");

        // 录音卡设备临时启用音源
        if (SettingsManager.getInstance().getDeviceType() == Constant.DEVICE_TYPE_RECORD_CARD) {
            AudioSourceManager.getInstance().setTempEnable(true);
        }

        AudioSourceManager.getInstance().startSco();
        viewModel.startRecord(srcLanguage, tranLanguage);
    }

    /**
     * Closes SCO first, then tells the view model to stop recording.
     */
    private void stopASR() {
        LogUtil.debug(TAG, "stopASR");
        AudioSourceManager.getInstance().stopSco();
        viewModel.stopRecord();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Persists the current result list through the view model whenever the activity leaves
        // view, including right before finishing.
        viewModel.savaCacheList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases SCO and stops TTS even if no stop ran, for example after leaving through the
        // recording dialog.
        AudioSourceManager.getInstance().stopSco();
        TTSManager.getInstance().stopTTS();
    }

    /**
     * 同声传译语种
     ***********************************************************************************************/
    private void initLanguage() {
        // The saved codes are used as stored, with no check against the selectable list;
        // showLanguagePop then simply marks nothing as selected.
        String inSimul = SpUtil.getInstance().getString("si_lang_in",
                LanguageConstant.getDefaultChineseLang());
        String outSimul = SpUtil.getInstance().getString("si_lang_out",
                LanguageConstant.getDefaultEnglishLang());
        this.srcLanguage = inSimul;
        this.tranLanguage = outSimul;
        binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
    }

    /**
     * Both keys are always written together, after every swap or single-side change.
     */
    private void saveLanguage() {
        SpUtil.getInstance().putString("si_lang_in", srcLanguage);
        SpUtil.getInstance().putString("si_lang_out", tranLanguage);
    }

    /**
     * 切换同声传译语种
     */
    private void exchangeLanguage() {
        // Swaps the two fields through a temporary variable, then saves and refreshes both labels.
        String temp = srcLanguage;
        srcLanguage = tranLanguage;
        tranLanguage = temp;
        saveLanguage();
        binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
    }

    /**
     * 修改同声传译语种
     *
     * @param languageSide 输入输出
     * @param lang         语种
     */
    private void changeLanguage(LanguageSide languageSide, String lang) {
        // Only the chosen side changes; the other side is kept even if it now equals the new code.
        if (languageSide == LanguageSide.SRC) {
            srcLanguage = lang;
            binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        } else {
            tranLanguage = lang;
            binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
        }
        saveLanguage();
    }

    /**
     * 语种选择弹窗
     *
     * @param anchor       锚点
     * @param languageSide 输入输出
     */
    private void showLanguagePop(View anchor, LanguageSide languageSide) {
        // 获取弹窗视图
        BubbleLayout bubbleView = (BubbleLayout) LayoutInflater.from(this)
            .inflate(R.layout.popup_select, null);

        // 创建 PopupWindow
        PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleView);

        // 配置 RecyclerView
        RecyclerView recyclerView = bubbleView.findViewById(R.id.rv_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        LanguageListAdapter languageListAdapter = new LanguageListAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(languageListAdapter);

        // Overseas builds not using the Ms translation flag drop "cn_cantonese" and "sw" from the
        // choices.
        List<LanguageListItem> languageList = LanguageConstant.getSimulInterpLanguageList();
        if (SettingsManager.getInstance().isOversea() && !SettingsManager.getInstance().isUseMsTranslation()) {
            languageList = languageList.stream().filter(item -> !"cn_cantonese".equals(item.getLang()) && !"sw".equals(
                item.getLang())).collect(Collectors.toList());
        }

        // 初始化选中状态
        String selectedLang = languageSide == LanguageSide.SRC ? srcLanguage : tranLanguage;
        // Marks exactly the entries matching the current code and remembers the last match; it
        // stays -1 when the code is absent, for example after filtering, so nothing is highlighted
        // or scrolled to.
        int selectedPosition = -1;
        for (int i = 0; i < languageList.size(); i++) {
            LanguageListItem item = languageList.get(i);
            if (item.getLang().equals(selectedLang)) {
                item.setIsSelect(true);
                selectedPosition = i;
            } else {
                item.setIsSelect(false);
            }
        }

        languageListAdapter.submitList(languageList);
        // Scrolling is posted so it runs after the RecyclerView has laid out the submitted list,
        // putting the selected row at the top.
        if (selectedPosition != -1) {
            // 声明一个 final 变量来保存位置，确保在 lambda 中使用
            final int finalSelectedPosition = selectedPosition;
            // 滚动到选中位置
            recyclerView.post(() -> layoutManager.scrollToPositionWithOffset(finalSelectedPosition, 0));
        }

        // A pick dismisses the popup before applying the change, which saves the pair and updates
        // the label.
        languageListAdapter.setOnItemClickListener(bean -> {
            popupWindow.dismiss();
            changeLanguage(languageSide, bean.getLang());
        });

        // 显示弹窗
        int[] location = new int[2];
        // The popup is placed in window coordinates at the anchor's left edge, directly below it
        // (y plus the anchor height).
        anchor.getLocationInWindow(location);

        // 设置三角形位置
        bubbleView.setArrowDirection(ArrowDirection.TOP);
        // The arrow offset is 65 dp for the output picker and 12 dp for the input picker, so it
        // points back at the tapped selector.
        bubbleView.setArrowPosition(DisplayUtil.dpToPx(this, languageSide == LanguageSide.OUT ? 65f : 12f));

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] + anchor.getHeight());
    }

    /**
     * Confirm opens the usage pay page; cancel does nothing, so recording stays stopped until the
     * user tries again.
     */
    private void showUsageExceededDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }

        msgDialogFragment.setTitle(getString(R.string.ysai_usage_exceeded_title));
        msgDialogFragment.setMsg(getString(R.string.ysai_usage_exceeded_msg));
        msgDialogFragment.setConfirmText(getString(R.string.ysai_go_recharge));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                UsagePayPageHelper.jumpUsagePayPage(SimulInterpActivity.this);
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Confirm only calls finish; onStop then saves the list and onDestroy releases SCO and TTS.
     */
    private void showRecordingDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_record_tip));
        msgDialogFragment.setConfirmText(getString(R.string.ysai_confirm));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

}
