/*
 * Runs a two-language live conversation screen in which one talk button starts or stops speech
 * recognition through FreeTalkViewModel, whose LiveData streams (chat list, sound level, recording
 * flag, errors) drive the list, the level icon and the enabled state of the controls. The source
 * and target language codes live in two fields, are loaded from and written back to SpUtil under
 * "ft_lang_in" and "ft_lang_out", and are handed to the view model each time a session starts.
 * Starting a session passes a language check and a device usage check, shows a loading dialog
 * until the recording flag changes, and opens the audio SCO link before recognition begins. The
 * chat list is saved in onStop, and tapped entries can be read aloud through TTSManager.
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
import com.selviro.ai.data.ChatListItem;
import com.selviro.ai.databinding.ActivityFreeTalkBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.ChatListAdapter;
import com.selviro.ai.ui.adapter.LanguageListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.DisplayUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.FreeTalkViewModel;

import java.util.List;

public class FreeTalkActivity extends BaseActivity<ActivityFreeTalkBinding> {
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    /**
     * One dialog instance serves the usage-exceeded, delete and leave-while-recording prompts;
     * each show method returns early while it is added, so only one prompt is up at a time, and
     * each call replaces the title, message and click callback.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    /**
     * Enabled from creation, so every system back press lands here; while recording it asks for
     * confirmation instead of closing, the same rule as the back icon handler.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (viewModel.isRecording()){
                showRecordingDialog();
                return;
            }
            finish();
        }
    };

    private FreeTalkViewModel viewModel;

    private ChatListAdapter chatListAdapter;
    /**
     * Language codes used for recognition; initLanguage replaces these defaults with the saved
     * values before any session can start.
     */
    private String srcLanguage = LanguageConstant.getDefaultChineseLang();
    private String tranLanguage = LanguageConstant.getDefaultEnglishLang();

    /**
     * Index of the last row scrolled to, so scrollToEnd skips a repeat scroll when the list size
     * is unchanged.
     */
    private int lastItem;

    /**
     * Start time in ms of the current recording; while it is still 0 no duration is reported, so
     * an idle state emitted before any recording reports nothing.
     */
    private long lastUseTime = 0;

    @Override
    protected ActivityFreeTalkBinding getViewBinding() {
        return ActivityFreeTalkBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Keeps the screen awake for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        chatListAdapter = new ChatListAdapter();
        binding.rvConv.setLayoutManager(new LinearLayoutManager(this));
        binding.rvConv.setAdapter(chatListAdapter);
        // Removes item animations, so row changes from each list submission show without
        // animating.
        binding.rvConv.setItemAnimator(null);
    }

    @Override
    protected void initData() {
        DataReportManager.getInstance().reportFreeChatEnter();

        // Languages are loaded before the observers attach, so the fields hold the saved codes
        // before a session can start.
        initLanguage();

        viewModel = new ViewModelProvider(this).get(FreeTalkViewModel.class);
        viewModel.getChatListLiveData().observe(this, chatListItems -> {
            chatListAdapter.submitList(chatListItems);
            // The scroll waits 100 ms after the list is handed to the adapter, then reads the
            // adapter's item count to find the last row.
            HandlerUtil.getInstance().runDelayTaskOnMainThread(scrollToEndTask, 100);
        });

        viewModel.getDbValueLiveData().observe(this, dbValue -> {
            // Maps the level to one of four icons: below 50 gives level 0, 50 to 59 level 1, 60 to
            // 69 level 2, 70 and above level 3; for example 65 shows level 2.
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

        viewModel.getIsRecordingLiveData().observe(this, isRecording -> {
            // Any change of the recording flag ends the wait that showLoadingDialog started,
            // whether the session started or not.
            hideLoadingDialog();
            if (isRecording) {
                updateUIToRecording();
                DataReportManager.getInstance().reportFreeChatUse();
                lastUseTime = System.currentTimeMillis();
            } else {
                updateUIToIdle();

                if (lastUseTime != 0) {
                    // Integer division gives whole seconds: a session from 10000 ms to 12500 ms
                    // reports 2.
                    DataReportManager.getInstance().reportFreeChatDuration((System.currentTimeMillis() - lastUseTime) / 1000);
                }
            }
        });

        viewModel.getErrorMsgLiveData().observe(this, msg -> {
            ToastUtil.showToast(FreeTalkActivity.this, msg.toString());
        });

        // Loads the stored chat list; the result arrives through the chat list observer above.
        viewModel.fetchCacheChatList();
    }

    /**
     * Reached from the usage check's onNeedPay; confirming opens the recharge page and cancelling
     * does nothing.
     */
    private void showUsageExceededDialog(){
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_usage_exceeded_title));
        msgDialogFragment.setMsg(getString(R.string.ysai_usage_exceeded_msg));
        msgDialogFragment.setConfirmText(getString(R.string.ysai_go_recharge));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                UsagePayPageHelper.jumpUsagePayPage(FreeTalkActivity.this);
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

        binding.ivBack.setOnClickListener(v -> {
            if (viewModel.isRecording()){
                showRecordingDialog();
                return;
            }
            finish();
        });

        // The same button toggles a session, starting recognition when idle and stopping it when
        // recording, once the checks below pass.
        binding.ivFreeTalk.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Identical source and target codes are rejected before any other check.
                if (StringUtil.isEqual(srcLanguage, tranLanguage)) {
                    ToastUtil.showToast(FreeTalkActivity.this, getString(R.string.ysai_language_same_tip));
                    return;
                }
                // Each of the two codes is checked by isValidExclusivePair against "cn"; failing
                // either check shows the only-Chinese tip and nothing starts.
                if (!StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_tibetan", "cn") ||
                        !StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_uyghur", "cn")
                ) {
                    ToastUtil.showToast(FreeTalkActivity.this, getString(R.string.ysai_language_only_chinese_tip));
                    return;
                }

                viewModel.checkDeviceUsageSafe(1,new UserDeviceUsageManager.SafeDeviceUsageCallback() {
                    @Override
                    public void onPass() {
                        // The recording state is read when the usage check passes rather than at
                        // the tap, so the branch follows the state at that moment.
                        if (!viewModel.isRecording()) {
                            // 显示加载框
                            showLoadingDialog();
                            // 停止播音
                            TTSManager.getInstance().stopTTS();
                            startASR();
                        } else {
                            stopASR();
                        }
                    }

                    @Override
                    public void onNeedPay() {
                        showUsageExceededDialog();
                    }
                });
            }
        });

        binding.ivChange.setOnClickListener(v -> exchangeLanguage());
        binding.llLanguageIn.setOnClickListener(v -> showLanguagePop(v, LanguageSide.SRC));
        binding.llLanguageOut.setOnClickListener(v -> showLanguagePop(v, LanguageSide.OUT));

        binding.ivClear.setOnClickListener(v -> showDeleteDialog());

        chatListAdapter.setOnItemClickListener(new ChatListAdapter.OnItemClickListener() {
            @Override
            public void onPlay(ChatListItem chatListItem) {
                // Ignored while TTS is already speaking, so a second tap cannot start overlapping
                // playback.
                if (!TTSManager.getInstance().isTts()) {
                    // A fresh listener per play marks the item as playing on start and unregisters
                    // itself on end, so listeners do not pile up across plays.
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
                    // Reads the translated text in the translation's language, tagged with this
                    // activity's TAG.
                    TTSManager.getInstance().playTTSNoQueue(TAG, chatListItem.getTrans(), chatListItem.getTransLang());
                }
            }

            @Override
            public void onStop(ChatListItem chatListItem) {
                TTSManager.getInstance().stopTTS();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-selects the audio output each time the screen returns to the foreground.
        AudioSourceManager.getInstance().autoSwitchOutput();
    }

    /**
     * Runs on the UI thread; the binding check skips the scroll when the binding is null.
     */
    private void scrollToEnd() {
        runOnUiThread(()->{
            if (binding != null){
                int lastIndex = chatListAdapter.getItemCount() - 1;
                if (lastItem != lastIndex) {
                    lastItem = lastIndex;
                    binding.rvConv.scrollToPosition(lastIndex);
                }
            }
        });
    }
    /**
     * Held in one field so the same Runnable instance is passed to every delayed scroll.
     */
    private final Runnable scrollToEndTask = this::scrollToEnd;

    /**
     * During recording the language pickers, swap and clear buttons are disabled and the selector
     * and clear icons dimmed to 35% opacity, so languages and history cannot change mid-session;
     * updateUIToIdle reverses each of these.
     */
    private void updateUIToRecording() {
        binding.lavFreeTalk.setVisibility(View.VISIBLE);
        binding.ivFreeTalk.setImageResource(R.drawable.ai_ic_talk_pressed);
        binding.llLanguageSelect.setAlpha(0.35F);
        binding.llLanguageIn.setEnabled(false);
        binding.llLanguageOut.setEnabled(false);
        binding.ivChange.setEnabled(false);
        binding.ivClear.setAlpha(0.35F);
        binding.ivClear.setEnabled(false);
    }

    private void updateUIToIdle() {
        binding.lavFreeTalk.setVisibility(View.GONE);
        binding.ivFreeTalk.setImageResource(R.drawable.ai_ic_talk_normal);
        binding.llLanguageSelect.setAlpha(1F);
        binding.llLanguageIn.setEnabled(true);
        binding.llLanguageOut.setEnabled(true);
        binding.ivChange.setEnabled(true);
        binding.ivClear.setAlpha(1F);
        binding.ivClear.setEnabled(true);
    }

    private void startASR() {
        LogUtil.debug(TAG, "startASR");

        // Record-card devices get setTempEnable(true) before the SCO link is opened.
        if (SettingsManager.getInstance().getDeviceType() == Constant.DEVICE_TYPE_RECORD_CARD) {
            AudioSourceManager.getInstance().setTempEnable(true);
        }
        AudioSourceManager.getInstance().startSco();

        // The view model receives the languages chosen at the moment of starting.
        viewModel.startASR(TAG, srcLanguage, tranLanguage);
    }

    private void stopASR(){
        LogUtil.debug(TAG, "stopASR");

        // SCO is stopped before recognition is stopped, the reverse of the order in startASR.
        AudioSourceManager.getInstance().stopSco();

        viewModel.stopASR();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the chat list each time the activity stops being visible.
        viewModel.savaChatList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SCO link and stops speech even when the screen closes during a session.
        AudioSourceManager.getInstance().stopSco();
        TTSManager.getInstance().stopTTS();
    }

    private void initLanguage() {
        // Saved codes take priority; without them the default Chinese source and English target
        // are used.
        String srcLang = SpUtil.getInstance().getString("ft_lang_in", LanguageConstant.getDefaultChineseLang());
        String tranLang = SpUtil.getInstance().getString("ft_lang_out", LanguageConstant.getDefaultEnglishLang());

        this.srcLanguage = srcLang;
        this.tranLanguage = tranLang;

        binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLang));
        binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLang));
    }

    /**
     * Both codes are written on every change so the stored pair matches the two fields.
     */
    private void saveLanguage() {
        SpUtil.getInstance().putString("ft_lang_in", srcLanguage);
        SpUtil.getInstance().putString("ft_lang_out", tranLanguage);
    }

    // 交换语言
    private void exchangeLanguage() {
        // Swaps the fields through a temporary, persists the new pair and refreshes both labels.
        String temp = this.srcLanguage;
        this.srcLanguage = tranLanguage;
        this.tranLanguage = temp;

        saveLanguage();
        binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
    }

    /**
     * Only the chosen side's field and label change, but both codes are persisted.
     */
    private void changeLanguage(LanguageSide side, String lang) {
        if (side == LanguageSide.SRC) {
            this.srcLanguage = lang;
            binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        } else {
            this.tranLanguage = lang;
            binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
        }

        saveLanguage();
    }

    /**
     * 显示选择语言弹窗
     *
     * @param view 弹窗显示参考View
     * @param side 源语言（左侧），目标语言（右侧）
     */
    private void showLanguagePop(View view, LanguageSide side) {
        BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.popup_select, null);
        PopupWindow bubblePopupWindow = BubblePopupHelper.create(this, bubbleLayout);

        RecyclerView rv_content = bubbleLayout.findViewById(R.id.rv_content);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        LanguageListAdapter languageListAdapter = new LanguageListAdapter();

        rv_content.setLayoutManager(layoutManager);
        rv_content.setAdapter(languageListAdapter);

        // The selected flag is set on the list items for the current side only: the entry matching
        // the code is marked and every other is cleared; if none matches, index stays -1 and no
        // scroll happens.
        List<LanguageListItem> languageList = LanguageConstant.getFreeTalkLanguageList();
        String currentLanguage = (side == LanguageSide.SRC) ? srcLanguage : tranLanguage;

        int index = -1; // 用于记录选中项的索引
        for (int i = 0; i < languageList.size(); i++) {
            LanguageListItem item = languageList.get(i);
            if (item.getLang().equals(currentLanguage)) {
                item.setIsSelect(true);
                index = i; // 记录选中项的索引
            } else {
                item.setIsSelect(false);
            }
        }

        languageListAdapter.submitList(languageList);
        if (index != -1) {
            int finalIndex = index;
            // Posted so the scroll runs after the RecyclerView has laid out its rows.
            rv_content.post(() -> layoutManager.scrollToPositionWithOffset(finalIndex, 0)); // 将选中项滚动到顶部
        }

        languageListAdapter.setOnItemClickListener(item -> {
            // The popup closes before the new code is applied and saved.
            bubblePopupWindow.dismiss();
            changeLanguage(side, item.getLang());
        });

        int[] location = new int[2];
        view.getLocationInWindow(location);

        bubbleLayout.setArrowDirection(ArrowDirection.TOP);
        // The arrow sits 65 dp in for the target side and 12 dp for the source side, pointing up
        // at the tapped view.
        bubbleLayout.setArrowPosition(DisplayUtil.dpToPx(this, side == LanguageSide.OUT ? 65 : 12));
        // Places the popup's top-left at the view's left edge, just below it: y is the view's top
        // in the window plus its height.
        bubblePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getHeight());
    }

    private void showDeleteDialog() {
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));

        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Clearing happens only on confirmation, followed by the success toast.
                viewModel.clearChatList();
                ToastUtil.showToast(FreeTalkActivity.this, getString(R.string.ysai_delete_success));
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * 弹窗：录音中是否退出当前页面
     */
    private void showRecordingDialog() {
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_record_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Confirming closes the screen even while recording; no stopASR call is made here,
                // and onDestroy stops SCO and TTS.
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showLoadingDialog(){
        if (loadingDialogFragment.isAdded()) return;
        // Auto-closes after 10000 ms so a start that never changes the recording flag does not
        // leave the spinner up.
        loadingDialogFragment.setDismissTime(10000); // 10s后自动关闭loading
        runOnUiThread(()->{
            // showNow adds the fragment at once, so the isAdded guard catches repeated calls.
            loadingDialogFragment.showNow(getSupportFragmentManager(), TAG);
        });
    }

    private void hideLoadingDialog(){
        runOnUiThread(()->{
            try {
                // Dismiss may run when the dialog was never shown or is already gone; any
                // exception is logged and ignored.
                loadingDialogFragment.dismiss();
            }catch (Exception e){
                LogUtil.error(TAG, e.getMessage());
            }
        });
    }
}
