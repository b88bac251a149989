/*
 * Runs a two-person spoken translation screen in which speaker A talks in the source language and
 * speaker B in the target language, each starting and stopping recording with their own button. A
 * press first checks the language pair and the usage quota through ConvTransViewModel, then starts
 * or stops speech recognition for that role. The active role is kept in nowRole, and the other
 * controls are disabled while it records. The view model feeds the chat list, a loudness value and
 * error messages through LiveData, which the activity renders, and chat entries can be replayed
 * through TTSManager. The chosen languages and playback route are stored in SpUtil under
 * ct_lang_in, ct_lang_out and ct_play_type and restored on entry.
 */
package com.selviro.ai.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.selviro.ai.databinding.ActivityConvTranslationBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.ChatListAdapter;
import com.selviro.ai.ui.adapter.LanguageListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.DisplayUtil;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.ConvTransViewModel;

import java.util.List;

public class ConvTranslationActivity extends BaseActivity<ActivityConvTranslationBinding> {

    /**
     * Main-thread handler used to delay the scroll that follows each chat list update.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One dialog instance serves the usage, delete and exit prompts. Each show method checks
     * isAdded first, so while one prompt is up the others are ignored. Each call overwrites the
     * title, message and click callback.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private ConvTransViewModel viewModel;
    private ChatListAdapter chatListAdapter;
    /**
     * The speaker currently recording, or null when idle. The start methods set it to A or B, and
     * the stop methods and onDestroy clear it. The talk buttons read it to decide whether a press
     * starts, stops or does nothing.
     */
    private Role nowRole;
    /**
     * Enabled from creation, so it handles every back press. While recording it asks for
     * confirmation instead of leaving at once, the same rule as the on-screen back arrow.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (viewModel.isRecording()) {
                showRecordingDialog();
            } else {
                finish(); // 正常退出页面
            }
        }
    };
    /**
     * User-chosen source and target languages; initLanguage replaces these defaults with the
     * stored values.
     */
    private String srcLanguage = LanguageConstant.getDefaultChineseLang();
    private String tranLanguage = LanguageConstant.getDefaultEnglishLang();
    /**
     * Language pair actually passed to the recognizer by startASR. For role A it is (source,
     * target) and for role B it is swapped, so each speaker is recognized in their own language.
     */
    private String tempSrcLanguage = LanguageConstant.getDefaultChineseLang();
    private String tempTranLanguage = LanguageConstant.getDefaultEnglishLang();
    /**
     * Adapter position that scrollToEnd last scrolled to, used to skip repeat scrolls to the same
     * row.
     */
    private int lastItem;

    @Override
    protected ActivityConvTranslationBinding getViewBinding() {
        return ActivityConvTranslationBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        chatListAdapter = new ChatListAdapter();
        binding.rvConv.setLayoutManager(new LinearLayoutManager(this));
        binding.rvConv.setAdapter(chatListAdapter);
        // Item animator removed so list updates, such as play-state changes, are applied without
        // the default item animations.
        binding.rvConv.setItemAnimator(null);
    }

    @Override
    protected void initData() {
        DataReportManager.getInstance().reportChatTranslationEnter();
        initLanguage();
        // Applies the stored playback route and its icon as soon as the screen opens.
        switchPlayType();
        viewModel = new ViewModelProvider(this).get(ConvTransViewModel.class);
        viewModel.getChatListLiveData().observe(this, chatListItems -> {
            chatListAdapter.submitList(chatListItems);
            // submitList computes its diff asynchronously, so the scroll waits 100 ms for the new
            // items to reach the adapter before getItemCount is read.
            mainHandler.postDelayed(scrollToEndTask, 100);
        });
        viewModel.getDbValueLiveData().observe(this, db -> {
            // Maps loudness to four images: below 50 gives level 0, 50 up to 60 gives level 1, 60
            // up to 70 gives level 2, and 70 or more gives level 3. For example, 65 fails the
            // first two checks and passes db < 70, giving level 2.
            if (db < 50) {
                binding.ivVoiceLevel.setImageResource(R.drawable.image_voice_level_0);
            } else if (db < 60) {
                binding.ivVoiceLevel.setImageResource(R.drawable.image_voice_level_1);
            } else if (db < 70) {
                binding.ivVoiceLevel.setImageResource(R.drawable.image_voice_level_2);
            } else {
                binding.ivVoiceLevel.setImageResource(R.drawable.image_voice_level_3);
            }
        });
        viewModel.getErrorMsgLiveData().observe(this,
                errorMsg -> ToastUtil.showToast(ConvTranslationActivity.this, errorMsg.toString()));
        // Requested only after the observers above are attached, so the cached conversation is
        // rendered through the same path as live updates.
        viewModel.fetchCacheChatList();
    }

    /**
     * Time the current recording started, used to report how long the session lasted.
     */
    private long startTime;

    /**
     * Shown when the usage check says payment is needed. Confirm opens the recharge page through
     * UsagePayPageHelper, and cancel does nothing.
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
                UsagePayPageHelper.jumpUsagePayPage(ConvTranslationActivity.this);
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initListener() {
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        // Same exit rule as the back callback: confirm first if recording, otherwise finish.
        binding.ivBack.setOnClickListener(view -> {
            if (viewModel.isRecording()) {
                showRecordingDialog();
            } else {
                finish(); // 正常退出页面
            }
        });
        // Speaker A's button toggles A's recording and is debounced against rapid taps.
        binding.ivTalkA.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Refuses the press when both sides are the same language, or when either
                // isValidExclusivePair check fails. Either refusal only shows a tip, and the usage
                // check is never reached.
                if (StringUtil.isEqual(srcLanguage, tranLanguage)) {
                    ToastUtil.showToast(ConvTranslationActivity.this, getString(R.string.ysai_language_same_tip));
                } else if (!StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_tibetan", "cn")
                        || !StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_uyghur", "cn")) {
                    ToastUtil.showToast(ConvTranslationActivity.this, getString(R.string.ysai_language_only_chinese_tip));
                } else {
                    // The usage check runs before every toggle, stops included. onPass acts on
                    // nowRole, and onNeedPay shows the recharge dialog.
                    viewModel.checkDeviceUsageSafe(3, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
                        @Override
                        public void onPass() {
                            // When idle, TTS playback is stopped, A's recording starts, use is
                            // reported and the start time is noted. When A is recording, it stops
                            // and the elapsed time is reported. When B is recording, the press
                            // does nothing.
                            if (nowRole == null) {
                                TTSManager.getInstance().stopTTS();
                                startRoleAASR();
                                DataReportManager.getInstance().reportChatTranslationUse();
                                startTime = System.currentTimeMillis();
                            } else {
                                if (nowRole != Role.B) {
                                    if (nowRole == Role.A) {
                                        stopRoleAASR();
                                        long endTime = System.currentTimeMillis();
                                        // Integer division truncates to whole seconds; for
                                        // example, 2,750 ms gives 2.
                                        long result = (endTime - startTime) / 1000;
                                        DataReportManager.getInstance().reportChatTranslationDuration(result);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onNeedPay() {
                            showUsageExceededDialog();
                        }
                    });
                }
            }

        });
        // Mirror of speaker A's button with the roles swapped: it starts or stops B, and does
        // nothing while A is recording.
        binding.ivTalkB.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (StringUtil.isEqual(srcLanguage, tranLanguage)) {
                    ToastUtil.showToast(ConvTranslationActivity.this, getString(R.string.ysai_language_same_tip));
                } else if (!StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_tibetan", "cn")
                        || !StringUtil.isValidExclusivePair(srcLanguage, tranLanguage, "cn_uyghur", "cn")) {
                    ToastUtil.showToast(ConvTranslationActivity.this, getString(R.string.ysai_language_only_chinese_tip));
                } else {
                    viewModel.checkDeviceUsageSafe(3, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
                        @Override
                        public void onPass() {
                            if (nowRole == null) {
                                TTSManager.getInstance().stopTTS();
                                startRoleBASR();
                                DataReportManager.getInstance().reportChatTranslationUse();
                                startTime = System.currentTimeMillis();
                            } else {
                                if (nowRole != Role.A) {
                                    if (nowRole == Role.B) {
                                        stopRoleBASR();
                                        long endTime = System.currentTimeMillis();
                                        long result = (endTime - startTime) / 1000;
                                        DataReportManager.getInstance().reportChatTranslationDuration(result);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onNeedPay() {
                            showUsageExceededDialog();
                        }
                    });
                }
            }

        });
        binding.ivChange.setOnClickListener(view -> exchangeLanguage());
        // Both selectors open the same popup; LanguageSide tells it which language to change.
        binding.llLanguageIn.setOnClickListener(view -> showLanguagePop(view, LanguageSide.SRC));
        binding.llLanguageOut.setOnClickListener(view -> showLanguagePop(view, LanguageSide.OUT));
        binding.ivClear.setOnClickListener(view -> showDeleteDialog());
        chatListAdapter.setOnItemClickListener(new ChatListAdapter.OnItemClickListener() {
            @Override
            public void onPlay(ChatListItem chatListItem) {
                // Registers a listener that marks the item as playing on start and not playing on
                // end, removing itself in onPlayEnd. It then plays the item's translation in its
                // target language.
                Runnable playTask = new Runnable() {
                    @Override
                    public void run() {
                        TTSManager.getInstance().addTTSCallbackListener(new TTSManager.TTSCallbackListener() {
                            @Override
                            public void onPlayStart(String text) {
                                viewModel.setChatListItemPlayState(chatListItem.getId(), true);
                            }

                            @Override
                            public void onPlayEnd(String text) {
                                TTSManager.getInstance().removeTTSCallbackListener(this);
                                viewModel.setChatListItemPlayState(chatListItem.getId(), false);
                            }
                        });
                        TTSManager.getInstance().playTTSNoQueue(TAG, chatListItem.getTrans(), chatListItem.getTransLang());
                    }
                };
                // If speech is already playing, it is stopped and the new playback waits 100 ms;
                // otherwise the task is run on the main thread without a delay.
                if (TTSManager.getInstance().isTts()) {
                    TTSManager.getInstance().stopTTS();
                    HandlerUtil.getInstance().runDelayTaskOnMainThread(playTask, 100);
                } else {
                    HandlerUtil.getInstance().runTaskOnMainThread(playTask);
                }
            }

            @Override
            public void onStop(ChatListItem chatListItem) {
                TTSManager.getInstance().stopTTS();
            }
        });
        // Flips the stored route between headset (PLAY_TYPE_BT, also the default when unset) and
        // speaker, then applies it through switchPlayType.
        binding.ivPlayType.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (SpUtil.getInstance().getInt("ct_play_type", Constant.PLAY_TYPE_BT) == Constant.PLAY_TYPE_BT) {
                    SpUtil.getInstance().putInt("ct_play_type", Constant.PLAY_TYPE_SPEAKER);
                } else {
                    SpUtil.getInstance().putInt("ct_play_type", Constant.PLAY_TYPE_BT);
                }
                switchPlayType();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluates the audio output each time the screen returns to the foreground.
        AudioSourceManager.getInstance().autoSwitchOutput();
    }

    /**
     * Scrolls only when the last index has changed. Growing from 3 to 4 items gives target 3
     * against lastItem 2, so it scrolls and records 3; a later update that still has 4 items does
     * nothing. The binding check covers a task that runs after the views are gone.
     */
    private void scrollToEnd() {
        runOnUiThread(() -> {
            if (binding != null) {
                int target = chatListAdapter.getItemCount() - 1;
                if (lastItem != target) {
                    lastItem = target;
                    binding.rvConv.scrollToPosition(target);
                }
            }
        });
    }

    /**
     * Kept as a field so the same Runnable instance is posted on every list update.
     */
    private final Runnable scrollToEndTask = this::scrollToEnd;

    /**
     * Widget changes are posted to the UI thread; they dim and disable the language controls, B's
     * button and the clear button, and show A's animation.
     */
    private void startRoleAASR() {
        runOnUiThread(() -> {
            binding.lavTalkA.setVisibility(View.VISIBLE);
            binding.ivTalkA.setImageResource(R.drawable.ai_ic_talk_pressed);
            binding.llLanguageSelect.setAlpha(0.35f);
            binding.llLanguageIn.setEnabled(false);
            binding.llLanguageOut.setEnabled(false);
            binding.ivChange.setEnabled(false);
            binding.ivTalkB.setEnabled(false);
            binding.ivTalkB.setAlpha(0.35f);
            binding.tvLanguageB.setAlpha(0.35f);
            binding.ivClear.setAlpha(0.35f);
            binding.ivClear.setEnabled(false);
        });
        // Must be set before startASR, which reads nowRole.name() and the recognizer pair.
        nowRole = Role.A;
        changeASRLanguage(srcLanguage, tranLanguage);
        startASR();
    }

    /**
     * Reverses every widget change made by startRoleAASR, then clears the role and stops
     * recognition.
     */
    private void stopRoleAASR() {
        runOnUiThread(() -> {
            binding.lavTalkA.setVisibility(View.GONE);
            binding.ivTalkA.setImageResource(R.drawable.ai_ic_talk_normal);
            binding.llLanguageSelect.setAlpha(1f);
            binding.llLanguageIn.setEnabled(true);
            binding.llLanguageOut.setEnabled(true);
            binding.ivChange.setEnabled(true);
            binding.ivTalkB.setEnabled(true);
            binding.ivTalkB.setAlpha(1f);
            binding.tvLanguageB.setAlpha(1f);
            binding.ivClear.setAlpha(1f);
            binding.ivClear.setEnabled(true);
        });
        nowRole = null;
        stopASR();
    }

    /**
     * Same as startRoleAASR but for B's widgets, and it dims A's side instead.
     */
    private void startRoleBASR() {
        runOnUiThread(() -> {
            binding.lavTalkB.setVisibility(View.VISIBLE);
            binding.ivTalkB.setImageResource(R.drawable.ai_ic_talk_pressed);
            binding.llLanguageSelect.setAlpha(0.35f);
            binding.llLanguageIn.setEnabled(false);
            binding.llLanguageOut.setEnabled(false);
            binding.ivChange.setEnabled(false);
            binding.ivTalkA.setEnabled(false);
            binding.ivTalkA.setAlpha(0.35f);
            binding.tvLanguageA.setAlpha(0.35f);
            binding.ivClear.setAlpha(0.35f);
            binding.ivClear.setEnabled(false);
        });
        nowRole = Role.B;
        // The pair is passed target first, so B is recognized in the target language and
        // translated into the source language.
        changeASRLanguage(tranLanguage, srcLanguage);
        startASR();
    }

    private void stopRoleBASR() {
        runOnUiThread(() -> {
            binding.lavTalkB.setVisibility(View.GONE);
            binding.ivTalkB.setImageResource(R.drawable.ai_ic_talk_normal);
            binding.llLanguageSelect.setAlpha(1f);
            binding.llLanguageIn.setEnabled(true);
            binding.llLanguageOut.setEnabled(true);
            binding.ivChange.setEnabled(true);
            binding.ivTalkA.setEnabled(true);
            binding.ivTalkA.setAlpha(1f);
            binding.tvLanguageA.setAlpha(1f);
            binding.ivClear.setAlpha(1f);
            binding.ivClear.setEnabled(true);
        });
        nowRole = null;
        stopASR();
    }

    /**
     * Calls startSco on AudioSourceManager, then passes the role name and the recognizer pair to
     * the view model. nowRole must be non-null here.
     */
    private void startASR() {
        LogUtil.debug(TAG, "startASR");
        AudioSourceManager.getInstance().startSco();
        viewModel.startASR(nowRole.name(), tempSrcLanguage, tempTranLanguage);
    }

    /**
     * Reverses startASR: SCO audio is stopped, then recognition in the view model.
     */
    private void stopASR() {
        LogUtil.debug(TAG, "stopASR");
        AudioSourceManager.getInstance().stopSco();
        viewModel.stopASR();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the chat list each time the screen leaves the foreground.
        viewModel.savaChatList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TTSManager.getInstance().stopTTS();
        // Stops a recording still running when the screen is destroyed, clearing nowRole first as
        // the stop methods do.
        if (nowRole != null) {
            nowRole = null;
            stopASR();
        }
        // Switches to headset output whatever play type was chosen.
        AudioSourceManager.getInstance().changeToHeadsetNoLimit(this);
    }

    /**
     * Reads the stored pair, falling back to the default Chinese and English languages. It shows
     * the pair on the two selectors and on both speakers' labels.
     */
    private void initLanguage() {
        srcLanguage = SpUtil.getInstance().getString("ct_lang_in", LanguageConstant.getDefaultChineseLang());
        tranLanguage = SpUtil.getInstance().getString("ct_lang_out", LanguageConstant.getDefaultEnglishLang());
        binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
        binding.tvLanguageA.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        binding.tvLanguageB.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
    }

    private void saveLanguage() {
        SpUtil.getInstance().putString("ct_lang_in", srcLanguage);
        SpUtil.getInstance().putString("ct_lang_out", tranLanguage);
    }

    @SuppressLint("SetTextI18n")
    private void exchangeLanguage() {
        // Swaps the languages and resets the recognizer pair to (source, target). It then saves
        // both languages and refreshes all four labels.
        String tmpLang = srcLanguage;
        srcLanguage = tranLanguage;
        tranLanguage = tmpLang;

        changeASRLanguage(srcLanguage, tranLanguage);
        saveLanguage();
        binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
        binding.tvLanguageA.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        binding.tvLanguageB.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
    }

    @SuppressLint("SetTextI18n")
    private void changeLanguage(LanguageSide languageSide, String lang) {
        if (languageSide == LanguageSide.SRC) {
            srcLanguage = lang;
            binding.tvLanguageIn.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
            binding.tvLanguageA.setText(LanguageConstant.getLanguageStr(this, srcLanguage));
        } else {
            tranLanguage = lang;
            binding.tvLanguageOut.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
            binding.tvLanguageB.setText(LanguageConstant.getLanguageStr(this, tranLanguage));
        }
        changeASRLanguage(srcLanguage, tranLanguage);
        saveLanguage();
    }

    /**
     * Only stores the pair; it takes effect at the next startASR.
     */
    private void changeASRLanguage(String srcLanguage, String tranLanguage) {
        this.tempSrcLanguage = srcLanguage;
        this.tempTranLanguage = tranLanguage;
    }

    private void showLanguagePop(View view, LanguageSide languageSide) {
        BubbleLayout popupLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.popup_select, null);
        PopupWindow popupWindow = BubblePopupHelper.create(this, popupLayout);
        RecyclerView recyclerView = popupLayout.findViewById(R.id.rv_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        LanguageListAdapter languageListAdapter = new LanguageListAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(languageListAdapter);

        List<LanguageListItem> list = LanguageConstant.getAsrLanguageList();
        // Marks the entry matching this side's current language as selected and clears the others.
        // If none matches, targetPos stays -1 and no scroll is made.
        String targetLang = languageSide == LanguageSide.SRC ? srcLanguage : tranLanguage;
        int targetPos = -1;
        for (int i = 0; i < list.size(); i++) {
            LanguageListItem item = list.get(i);
            if (item.getLang().equals(targetLang)) {
                item.setIsSelect(true);
                targetPos = i;
            } else {
                item.setIsSelect(false);
            }
        }
        languageListAdapter.submitList(list);
        if (targetPos != -1) {
            int finalTargetPos = targetPos;
            // Posted so the scroll runs after the RecyclerView has been laid out.
            recyclerView.post(() -> layoutManager.scrollToPositionWithOffset(finalTargetPos, 0));
        }

        // Picking a language closes the popup and applies the choice to the side the popup was
        // opened for.
        languageListAdapter.setOnItemClickListener(languageListItem -> {
            popupWindow.dismiss();
            changeLanguage(languageSide, languageListItem.getLang());
        });
        int[] location = new int[2];
        view.getLocationInWindow(location);
        popupLayout.setArrowDirection(ArrowDirection.TOP);
        // The arrow sits 65 dp in for the target selector and 12 dp for the source selector. The
        // popup opens at the anchor's left edge, just below it.
        popupLayout.setArrowPosition(DisplayUtil.dpToPx(this, languageSide == LanguageSide.OUT ? 65 : 12));
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getHeight());
    }

    /**
     * Asks before deleting; confirm clears the list through the view model and shows a success
     * toast.
     */
    private void showDeleteDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                viewModel.clearChatList();
                ToastUtil.showToast(ConvTranslationActivity.this, getString(R.string.ysai_delete_success));
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Shown when leaving during recording. Confirm finishes the activity, and onDestroy then stops
     * the recognition.
     */
    private void showRecordingDialog() {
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
     * Applies the stored play type: the headset icon and route when the value is PLAY_TYPE_BT or
     * unset, and the speaker icon and route otherwise.
     */
    private void switchPlayType() {
        if (SpUtil.getInstance().getInt("ct_play_type", Constant.PLAY_TYPE_BT) == Constant.PLAY_TYPE_BT) {
            binding.ivPlayType.setImageResource(R.drawable.ai_ic_play_bt);
            AudioSourceManager.getInstance().changeToHeadsetNoLimit(this);
        } else {
            binding.ivPlayType.setImageResource(R.drawable.ai_ic_play_speaker);
            AudioSourceManager.getInstance().changeToSpeakerNoLimit(this);
        }
    }

}
