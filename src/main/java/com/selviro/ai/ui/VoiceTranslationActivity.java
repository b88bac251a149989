/*
 * Runs a push-to-talk voice translation screen. Holding the talk area starts recording and speech
 * recognition through VoiceTransViewModel after a usage check, and releasing it stops both, while
 * the view model's LiveData feeds the chat list, a voice level icon and error toasts. The source
 * and target language codes are kept in preferences under "vt_lang_in" and "vt_lang_out", can be
 * swapped or picked from a bubble popup, and are passed to the view model when recognition starts.
 * One MsgDialogFragment instance serves the usage, delete and exit dialogs. The audio output route
 * is toggled through the "vt_play_type" preference.
 */
package com.selviro.ai.ui;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.selviro.ai.constant.Role;
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.databinding.ActivityVoiceTranslationBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.LanguageListAdapter;
import com.selviro.ai.ui.adapter.ChatListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.DisplayUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.VoiceTransViewModel;

import java.util.List;

/**
 * 语音翻译页面
 * <p>
 * 通过 ViewModel 获取数据
 */
public class VoiceTranslationActivity extends BaseActivity<ActivityVoiceTranslationBinding> {

    //VM
    private VoiceTransViewModel viewModel;

    //语音翻译列表Adapter
    private ChatListAdapter voiceTransListAdapter;
    //上次Item数量
    private int lastItemCount;
    //是否Asr页面
    private boolean isAsrUI;
    //本地语言
    private String srcLanguage = LanguageConstant.getDefaultChineseLang();
    //翻译语言
    private String tranLanguage = LanguageConstant.getDefaultEnglishLang();
    //当前说话人
    private Role nowRole = Role.A;

    // 消抖时间间隔
    private long lastActionDownTime = 0;
    /**
     * Minimum gap in milliseconds between accepted presses of the talk area. A press at 0 ms is
     * accepted, one at 700 ms is refused, and one at 1200 ms is accepted, because the timestamp
     * only moves on accepted presses.
     */
    private final long DEBOUNCE_INTERVAL = 1000;
    // 开始录音时间戳
    private long startTime;

    //消息弹窗Fragment
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    /**
     * Enabled from creation, so the back gesture always comes here. While the view model reports
     * recording it asks for confirmation instead of closing the screen.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (viewModel.isRecording()) {
                showRecordingDialog();
            } else {
                finish();
            }
        }
    };

    @Override
    protected ActivityVoiceTranslationBinding getViewBinding() {
        return ActivityVoiceTranslationBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // A single adapter instance is kept because the play and stop listener is attached to it
        // later in initListener.
        voiceTransListAdapter = new ChatListAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.rvConv.setLayoutManager(layoutManager);
        binding.rvConv.setAdapter(voiceTransListAdapter);
        // With no item animator, list updates such as play state changes redraw without animation.
        binding.rvConv.setItemAnimator(null);
    }

    @Override
    protected void initData() {
        DataReportManager.getInstance().reportVoiceTranslationEnter();

        initLanguage();
        switchPlayType();

        //VM
        viewModel = new ViewModelProvider(this).get(VoiceTransViewModel.class);

        //聊天列表
        viewModel.getChatListLiveData().observe(this, list -> {
            // Scrolls only when the item count changes. Updates that keep the size, such as a play
            // state flip, leave the scroll position alone. For example, going from 3 to 4 items
            // scrolls, but changing item 2's state does not.
            voiceTransListAdapter.submitList(list);
            // An empty list shows the placeholder. INVISIBLE rather than GONE keeps the list's
            // layout space.
            if (list.isEmpty()) {
                binding.llNoRecord.setVisibility(View.VISIBLE);
                binding.rvConv.setVisibility(View.INVISIBLE);
            } else {
                binding.llNoRecord.setVisibility(View.INVISIBLE);
                binding.rvConv.setVisibility(View.VISIBLE);

                //滚动列表
                int lastSize = list.size();
                if (lastItemCount != lastSize) {
                    lastItemCount = lastSize;
                    binding.rvConv.smoothScrollToPosition(lastSize);
                }
            }
        });

        //分贝值
        viewModel.getDbValueLiveData().observe(this, dbValue -> {
            // Maps the level to one of four icons: below 50 gives level 0, 50 to 59 gives level 1,
            // 60 to 69 gives level 2, and 70 or more gives level 3. For example, 65 shows level 2.
            if (dbValue < 50) {
                binding.ivVoiceLevel.setImageResource(R.drawable.image_voice_level_0);
            } else if (dbValue < 60) {
                binding.ivVoiceLevel.setImageResource(R.drawable.image_voice_level_1);
            } else if (dbValue < 70) {
                binding.ivVoiceLevel.setImageResource(R.drawable.image_voice_level_2);
            } else {
                binding.ivVoiceLevel.setImageResource(R.drawable.image_voice_level_3);
            }
        });

        //错误消息
        viewModel.getErrorMsgLiveData().observe(this, errorMsg -> ToastUtil.showToast(this, errorMsg.toString()));

        //加载缓存的聊天列表
        viewModel.fetchCacheChatList();
    }

    /**
     * 展示用量超出弹窗
     */
    private void showUsageExceededDialog() {
        // The same fragment object is reused by every dialog here, so it is not shown again while
        // it is already added. FragmentManager does not accept an already added fragment.
        if (msgDialogFragment.isAdded()) {
            return;
        }

        msgDialogFragment.setTitle(getString(R.string.ysai_usage_exceeded_title));
        msgDialogFragment.setMsg(getString(R.string.ysai_usage_exceeded_msg));
        msgDialogFragment.setConfirmText(getString(R.string.ysai_go_recharge));
        // Confirm opens the usage payment page, and cancel only closes the dialog.
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                UsagePayPageHelper.jumpUsagePayPage(VoiceTranslationActivity.this);
            }

            @Override
            public void onCancel() {
            }
        });

        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void initListener() {
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        //返回
        binding.ivBack.setOnClickListener(v -> finish());

        //开始说话按钮
        binding.llTalk.setOnTouchListener((v, event) -> {
            //同一种语言提示
            if (StringUtil.isEqual(srcLanguage, tranLanguage)) {
                // These checks run for every touch event, not only ACTION_DOWN. The language
                // selectors are disabled while recording, so the result on ACTION_UP matches the
                // one on ACTION_DOWN and the stop path still runs.
                ToastUtil.showToast(VoiceTranslationActivity.this, getString(R.string.ysai_language_same_tip));
                return false;
            }

            //西藏语、维吾尔语仅支持和中文翻译
            if (!StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_tibetan", "cn") || !StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_uyghur", "cn")) {
                // Both exclusive-pair checks must pass, or the press is refused with a toast and
                // no recording starts.
                ToastUtil.showToast(VoiceTranslationActivity.this, getString(R.string.ysai_language_only_chinese_tip));
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Debounce: a new press within DEBOUNCE_INTERVAL of the last accepted one is
                    // refused before any reporting or recording happens.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastActionDownTime < DEBOUNCE_INTERVAL) {
                        // Returning false refuses the gesture, so its later ACTION_UP or
                        // ACTION_CANCEL is not delivered to this listener.
                        return false;
                    }
                    lastActionDownTime = currentTime;

                    //开始说上报
                    DataReportManager.getInstance().reportVoiceTranslationUse();

                    //开始录音时间戳
                    startTime = System.currentTimeMillis();
                    //开启录音和语音识别
                    startRecordAndASR();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:

                    //语音翻译时长上报
                    long duration = System.currentTimeMillis() - startTime;
                    // Duration is reported in whole seconds by integer division, so a 2500 ms hold
                    // reports 2.
                    DataReportManager.getInstance().reportVoiceTranslationDuration(duration / 1000);

                    //终止录音和语音识别
                    stopRecordAndASR();
                    break;
                // A cancelled gesture stops recording the same way as release but reports no
                // duration.
                case MotionEvent.ACTION_CANCEL:
                    //终止录音和语音识别
                    stopRecordAndASR();
                    break;
                default:
                    break;
            }

            // Returning true claims the gesture, so the later ACTION_UP or ACTION_CANCEL reaches
            // this listener and recording can stop.
            return true;
        });

        //交换语言
        binding.ivChange.setOnClickListener(v -> exchangeLanguage());

        //选择语言-输入(本地语言)
        binding.llLanguageIn.setOnClickListener(v -> showLanguagePop(v, LanguageSide.SRC));
        //选择语言-输出(翻译语言)
        binding.llLanguageOut.setOnClickListener(v -> showLanguagePop(v, LanguageSide.OUT));
        //清除
        binding.ivClear.setOnClickListener(v -> showDeleteDialog());

        //播放、停止
        voiceTransListAdapter.setOnItemClickListener(new ChatListAdapter.OnItemClickListener() {

            @Override
            public void onPlay(ChatListItem chatListItem) {
                // Each play registers its own TTS listener. It marks the item playing on start,
                // and on end it removes itself and clears the item's play state by id.
                Runnable playRunnable = new Runnable() {
                    @Override
                    public void run() {
                        TTSManager.getInstance().addTTSCallbackListener(new TTSManager.TTSCallbackListener() {

                            @Override
                            public void onPlayStart(String tag) {
                                viewModel.setChatListItemPlayState(chatListItem.getId(), true);
                            }

                            @Override
                            public void onPlayEnd(String tag) {
                                TTSManager.getInstance().removeTTSCallbackListener(this);
                                viewModel.setChatListItemPlayState(chatListItem.getId(), false);
                            }
                        });

                        // Speaks the item's translated text in its translation language, tagged
                        // with this screen's TAG.
                        TTSManager.getInstance().playTTSNoQueue(TAG, chatListItem.getTrans(), chatListItem.getTransLang());
                    }
                };

                //先关闭其它播放-然后延时播放
                if (TTSManager.getInstance().isTts()) {
                    TTSManager.getInstance().stopTTS();
                    HandlerUtil.getInstance().runDelayTaskOnMainThread(playRunnable, 100);
                } else {
                    //立即播放
                    HandlerUtil.getInstance().runTaskOnMainThread(playRunnable);
                }
            }

            @Override
            public void onStop(ChatListItem chatListItem) {
                TTSManager.getInstance().stopTTS();
            }
        });

        //播放类型切换
        binding.ivPlayType.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Flips the stored output type between Bluetooth and speaker, with Bluetooth as
                // the default. switchPlayType then applies the icon and the audio route.
                if (SpUtil.getInstance().getInt("vt_play_type", Constant.PLAY_TYPE_BT) == Constant.PLAY_TYPE_BT) {
                    SpUtil.getInstance().putInt("vt_play_type", Constant.PLAY_TYPE_SPEAKER);
                } else {
                    SpUtil.getInstance().putInt("vt_play_type", Constant.PLAY_TYPE_BT);
                }

                switchPlayType();
            }
        });
    }

    @Override
    protected void onResume() {
        // Reapplies the output route each time the screen returns to the foreground.
        super.onResume();

        //恢复播放设备
        AudioSourceManager.getInstance().autoSwitchOutput();
    }

    private void startRecordAndASR() {
        //点击后展示loading转圈
        showLoadingDialog(500, () -> {
            if (isAsrUI) {
                binding.flTalk.setVisibility(View.VISIBLE);
                binding.tvCancelTip.setVisibility(View.VISIBLE);
            }
        });

        //置灰并禁用控件
        binding.llLanguageSelect.setAlpha(0.35f);
        // Language selection, swap, clear and back are locked while recording, so the languages
        // passed to recognition cannot change mid-session.
        binding.llLanguageIn.setEnabled(false);
        binding.llLanguageOut.setEnabled(false);
        binding.ivChange.setEnabled(false);
        binding.llTalk.setAlpha(0.35f);
        binding.ivClear.setAlpha(0.35f);
        binding.ivClear.setEnabled(false);
        binding.ivBack.setAlpha(0.35f);
        binding.ivBack.setEnabled(false);

        isAsrUI = true;
        // The speaker role is reset to A on every press, and its enum name is sent to the view
        // model.
        nowRole = Role.A;

        //停止说话
        TTSManager.getInstance().stopTTS();

        //检查用量后开启asr
        startASR();
    }

    /**
     * 控制结束录音和相关操作
     */
    private void stopRecordAndASR() {
        //结束所有状态-显示所有控件
        binding.flTalk.setVisibility(View.GONE);
        // Restores every control that startRecordAndASR greyed out or disabled. The overlay is
        // hidden at once, even if the loading delay has not ended.
        binding.tvCancelTip.setVisibility(View.GONE);
        binding.llLanguageSelect.setAlpha(1f);
        binding.llLanguageIn.setEnabled(true);
        binding.llLanguageOut.setEnabled(true);
        binding.ivChange.setEnabled(true);
        binding.llTalk.setAlpha(1f);
        binding.ivClear.setAlpha(1f);
        binding.ivClear.setEnabled(true);
        binding.ivBack.setAlpha(1f);
        binding.ivBack.setEnabled(true);
        isAsrUI = false;

        // Runs even when the usage check refused to start recognition, so SCO stop and the view
        // model's stop are called either way.
        stopASR();
    }

    private void startASR() {
        LogUtil.debug(TAG, "startASR");

        // Recognition starts only after the view model's usage check. On a pass, Bluetooth SCO is
        // opened before starting recognition with the current role and languages. When payment is
        // needed, only the usage dialog appears, and the controls stay locked until release.
        viewModel.checkDeviceUsageSafe(2, new UserDeviceUsageManager.SafeDeviceUsageCallback() {

            @Override
            public void onPass() {
                //开启蓝牙Sco
                AudioSourceManager.getInstance().startSco();

                viewModel.startASR(nowRole.name(), srcLanguage, tranLanguage);
            }

            @Override
            public void onNeedPay() {
                showUsageExceededDialog();
            }
        });
    }

    private void stopASR() {
        AudioSourceManager.getInstance().stopSco();

        viewModel.stopASR();
    }

    @Override
    protected void onStop() {
        // Persists the chat list whenever the screen leaves view, so the cached list loaded in
        // initData is current.
        super.onStop();

        //保存聊天列表
        viewModel.savaChatList();
    }

    @Override
    protected void onDestroy() {
        // Stops speech and switches output back to the headset when the screen is destroyed.
        super.onDestroy();

        //退出停止播放
        TTSManager.getInstance().stopTTS();
        //切换回耳机输出
        AudioSourceManager.getInstance().changeToHeadsetNoLimit(this);
    }

    /**
     * 初始话语言
     */
    private void initLanguage() {
        // Reads the saved language codes, falling back to the default Chinese and English codes.
        // The codes are shown as localized names.
        srcLanguage = SpUtil.getInstance().getString("vt_lang_in", LanguageConstant.getDefaultChineseLang());
        tranLanguage = SpUtil.getInstance().getString("vt_lang_out", LanguageConstant.getDefaultEnglishLang());
        //输入
        binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        //输出
        binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
    }

    private void saveLanguage() {
        SpUtil.getInstance().putString("vt_lang_in", srcLanguage);
        SpUtil.getInstance().putString("vt_lang_out", tranLanguage);
    }

    /**
     * 交换语言
     */
    private void exchangeLanguage() {
        // Swaps the two codes through a temporary and saves both, so the next launch restores the
        // swapped pair.
        String srcTemp = srcLanguage;
        srcLanguage = tranLanguage;
        tranLanguage = srcTemp;

        saveLanguage();

        //刷新-输入(本地)
        binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        //刷新-输出(翻译)
        binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
    }

    /**
     * 语言切换
     *
     * @param side        左右
     * @param languageStr 选中的语言
     */
    private void changeLanguage(LanguageSide side, String languageStr) {
        //输入(本地)
        if (side == LanguageSide.SRC) {
            // No same-language check is made here. That case is caught when the talk area is
            // pressed.
            srcLanguage = languageStr;
            binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        }
        //输出(翻译)
        else {
            tranLanguage = languageStr;
            binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
        }

        saveLanguage();
    }

    /**
     * 语言选择弹窗
     */
    private void showLanguagePop(View parentView, LanguageSide side) {
        // 使用 LayoutInflater 创建 PopupWindow 的内容视图
        BubbleLayout bubbleView = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.popup_select, null);
        // Each call builds a new popup, adapter and list, and the popup is shown anchored to the
        // tapped selector.
        PopupWindow popupWindow = BubblePopupHelper.create(this, bubbleView);

        RecyclerView rvContent = bubbleView.findViewById(R.id.rv_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        LanguageListAdapter languageListAdapter = new LanguageListAdapter();
        rvContent.setLayoutManager(layoutManager);
        rvContent.setAdapter(languageListAdapter);
        List<LanguageListItem> languageList = LanguageConstant.getAsrLanguageList();
        // Marks as selected only the item whose code equals the current code for this side. If
        // none matches, index stays -1 and no scroll happens.
        String nowStr = side == LanguageSide.SRC ? srcLanguage : tranLanguage;
        //选中位置
        int index = -1;
        for (int i = 0; i < languageList.size(); i++) {
            LanguageListItem it = languageList.get(i);
            if (it.getLang().equals(nowStr)) {
                it.setIsSelect(true);
                index = i;
            } else {
                it.setIsSelect(false);
            }
        }
        languageListAdapter.submitList(languageList);
        //滚动到指定位置
        if (index != -1) {
            int scrollPosition = index;
            // The scroll is posted so it runs after the RecyclerView lays out, which puts the
            // selected item at the top.
            rvContent.post(() -> layoutManager.scrollToPositionWithOffset(scrollPosition, 0));
        }

        // Dismisses the popup, then applies the picked code to the side the popup was opened for
        // and saves it.
        languageListAdapter.setOnItemClickListener(item -> {
            popupWindow.dismiss();
            changeLanguage(side, item.getLang());
        });

        // 计算 ParentView 在窗口中的位置
        int[] parentLocation = new int[2];
        // The popup is placed at the selector's left edge, just below its bottom. The arrow sits
        // 65 dp in for the output side and 12 dp for the input side.
        parentView.getLocationInWindow(parentLocation);

        bubbleView.setArrowDirection(ArrowDirection.TOP);
        bubbleView.setArrowPosition(DisplayUtil.dpToPx(this, side == LanguageSide.OUT ? 65 : 12));
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, parentLocation[0], parentLocation[1] + parentView.getHeight());
    }

    /**
     * 弹出删除弹窗
     */
    private void showDeleteDialog() {
        // Uses the shared dialog, and confirming clears the list through the view model, which the
        // chat list observer then shows as the empty state.
        if (msgDialogFragment.isAdded()) {
            return;
        }

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                viewModel.clearChatList();
                ToastUtil.showToast(VoiceTranslationActivity.this, getString(R.string.ysai_delete_success));
            }

            @Override
            public void onCancel() {
            }
        });

        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 显示录音退出
     */
    private void showRecordingDialog() {
        // Reached from the back callback while recording, and confirming closes the screen.
        if (msgDialogFragment.isAdded()) {
            return;
        }

        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_record_tip));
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

    /**
     * 显示loading转圈
     *
     * @param loadingTime 加载转圈时长
     */
    private void showLoadingDialog(long loadingTime, Runnable onCompleteListener) {

        // The spinner is shown on the UI thread. With a positive loadingTime, it is hidden after
        // that many milliseconds and the optional callback runs. With zero or less, it stays
        // visible and the callback never runs.
        runOnUiThread(() -> {
            binding.pbLoading.setVisibility(View.VISIBLE);

            if (loadingTime > 0) {
                HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                    binding.pbLoading.setVisibility(View.GONE);
                    if (onCompleteListener != null) {
                        onCompleteListener.run();
                    }
                }, loadingTime);
            }
        });
    }

    private void hideLoadingDialog() {
        // Hides the spinner on the UI thread, so it can be called from any thread.
        runOnUiThread(() -> binding.pbLoading.setVisibility(View.GONE));
    }

    private void switchPlayType() {
        // Applies the stored output type: Bluetooth shows its icon and routes to the headset, and
        // any other value shows the speaker icon and routes to the speaker.
        int playType = SpUtil.getInstance().getInt("vt_play_type", Constant.PLAY_TYPE_BT);
        if (playType == Constant.PLAY_TYPE_BT) {
            binding.ivPlayType.setImageResource(R.drawable.ai_ic_play_bt);
            AudioSourceManager.getInstance().changeToHeadsetNoLimit(this);
        } else {
            binding.ivPlayType.setImageResource(R.drawable.ai_ic_play_speaker);
            AudioSourceManager.getInstance().changeToSpeakerNoLimit(this);
        }
    }

}
