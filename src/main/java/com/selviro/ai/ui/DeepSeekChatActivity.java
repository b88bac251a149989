/*
 * Runs the chat screen: the user types or dictates a message, it is sent through
 * DeepSeekChatViewModel, and replies come back through LiveData observers that refresh the list,
 * scroll it to the end and may read a finished reply aloud. Listening and playback are kept apart,
 * since starting either one stops the other, and each path that ends recognition also resets the
 * listening bar. initViewModel uses the adapter made in initView, so initView has to run before
 * initData. Listening that is on when the screen stops is turned back on when it starts again.
 */
package com.selviro.ai.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.R;
import com.selviro.ai.constant.SpConstant;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.databinding.ActivityAiChatDeepseekBinding;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.ui.adapter.DSChatListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.ContextUtil;
import com.selviro.claw.utils.DateUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.DeepSeekChatViewModel;

public class DeepSeekChatActivity extends BaseActivity<ActivityAiChatDeepseekBinding> {

    /**
     * Created in initView; initViewModel and the list observers call it directly, so they throw if
     * initView has not run first.
     */
    private DSChatListAdapter aiChatListAdapter;
    protected DeepSeekChatViewModel viewModel;

    /**
     * One dialog instance serves every delete prompt; showDeleteDialog checks its isAdded state so
     * the same fragment is not shown twice.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();


    @Override
    protected ActivityAiChatDeepseekBinding getViewBinding() {
        return ActivityAiChatDeepseekBinding.inflate(getLayoutInflater());
    }


    @Override
    protected void initView() {
        ThemeUtil.setStatusBarTransparent(this.getWindow());
        ThemeUtil.setStatusBarLightMode(this.getWindow(), false);

        aiChatListAdapter = new DSChatListAdapter();
        binding.rvConv.setLayoutManager(new LinearLayoutManager(this));
        binding.rvConv.setAdapter(aiChatListAdapter);
        binding.rvConv.setHasFixedSize(true);
        binding.rvConv.setItemAnimator(null);
    }


    /** Makes the view model, with the picked role on it and on the list. */
    protected void initViewModel() {
        // DeepSeekSelectActivity writes this same key when a role is confirmed, so this reads the
        // last confirmed role, or the default when none was saved.
        int presetId = SpUtil.getInstance().getInt("current_ai_deepseek_role", SpConstant.AI_DEEPSEEK_ROLE_DEFAULT);
        aiChatListAdapter.setRolePresetId(presetId);

        viewModel = new ViewModelProvider(this).get(DeepSeekChatViewModel.class);
        viewModel.setRolePreset(presetId);
    }


    @Override
    protected void initData() {
        initViewModel();

        // 设置对话列表
        viewModel.getAiChatListLiveData().observe(this, aiChatBeans -> {
            aiChatListAdapter.submitList(aiChatBeans);
            mainHandler.postDelayed(scrollToEndTask, 100);
        });

        // 收到chat_end结束后自动播报消息
        viewModel.getAiChatEndLiveData().observe(this, id -> {
            if (SettingsManager.getInstance().isAutoBroadcast()) {
                startPlayTTS(id);
            }
        });

        // ListItem播放状态变化
        viewModel.getAiChatListItemPlayStateChangeLiveData().observe(this, item -> {
            // A null item is passed on as a null sid, which the adapter receives instead of a row
            // id.
            aiChatListAdapter.updateItemPlayState(item == null ? null : item.getSid());
        });

        // 语音识别
        viewModel.getAsrDataLiveData().observe(this, asrData -> {
            // Partial results overwrite the input as they arrive, so the user sees the text grow
            // before recognition ends.
            binding.etInput.setText(asrData.getText());
            // 状态2：识别结束
            if (asrData.getState() == 2) {
                // The bar and recogniser stop before the final text is sent, so no later result
                // writes into the input.
                stopASRUI();
                viewModel.stopASR();
                startChat(asrData.getText());
            }
        });

        // The loaded list reaches the adapter through the list observer registered above.
        viewModel.fetchCacheList();
    }


    @Override
    protected void initListener() {
        // 返回
        binding.ivBack.setOnClickListener(v -> {
            finish();
        });

        // 删除
        binding.ivClear.setOnClickListener(v -> {
            showDeleteDialog();
        });

        // 发送
        binding.ivSend.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                Editable text = binding.etInput.getText();
                // A null or empty input shows a tip and nothing is sent.
                if (text == null || StringUtil.isNullOrEmpty(text.toString())) {
                    ToastUtil.showToast(DeepSeekChatActivity.this, getString(R.string.ysai_please_input_chat));
                    return;
                }
                // Listening stops before sending so recognition results no longer write into the
                // input.
                viewModel.stopASR();
                stopASRUI();
                startChat(text.toString());
            }
        });

        // 监听
        binding.ivListen.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // The listen button's selected state is the listening flag, so a click toggles;
                // starting to listen also stops playback.
                if (binding.ivListen.isSelected()) {
                    stopASRUI();
                    viewModel.stopASR();
                } else {
                    startASRUI();
                    viewModel.startASR();
                    viewModel.stopTTS();
                }
            }
        });
        // 停止监听
        binding.lavListen.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                viewModel.stopASR();
                stopASRUI();
            }
        });

        // list item事件
        aiChatListAdapter.setOnItemClickListener(new DSChatListAdapter.OnItemClickListener() {
            @Override
            public void onPlay(AIChatListItem item) {
                startPlayTTS(item.getSid());
            }

            @Override
            public void onStop(AIChatListItem item) {
                viewModel.stopTTS();
            }
        });
    }


    /**
     * Listening is stopped first so a reply is not read aloud while the microphone is on.
     */
    private void startPlayTTS(String id) {
        LogUtil.debug(TAG, "startPlayTTS--->开始语音播报" + id);
        stopASRUI();
        viewModel.stopASR();
        viewModel.playTTS(id);
    }


    private void startChat(String text) {
        // Only one exchange runs at a time; a send while the view model is still chatting is
        // refused with a tip, and the input text is kept.
        if (viewModel.isChatting()) {
            LogUtil.error(TAG, "session not finished");
            ToastUtil.showToast(this, getString(R.string.ysai_ai_running_tip));
            return;
        }

        // 用户消息
        String userSid = String.valueOf(0) + System.currentTimeMillis() + text.hashCode();
        // The user row is added before chat is tried, so it stays in the list even when chat
        // returns false.
        viewModel.addNewMsg(userSid, 0, text);

        // AI聊天
        String replySid = String.valueOf(1) + System.currentTimeMillis() + text.hashCode();
        boolean canChat = viewModel.chat(replySid, text);
        if (canChat) {
            if (showsReplyPlaceholder()) {
                viewModel.addNewMsg(replySid, 1, ContextUtil.getAppContext().getString(R.string.ysai_generating_content));
            }

            // The input is cleared and playback stopped only when chat accepted the message;
            // otherwise the text stays for another try.
            binding.etInput.setText("");
            viewModel.stopTTS();
        }
    }


    /** Whether a sent message gets a placeholder reply row until the reply arrives. */
    protected boolean showsReplyPlaceholder() {
        // Subclasses can override this; here it follows the view model's isGpt flag.
        return viewModel.isGpt();
    }


    /**
     * Typing is disabled while listening; pending timer callbacks are removed before posting so
     * only one once-a-second loop runs, restarting from now.
     */
    private void startASRUI() {
        binding.etInput.setEnabled(false);
        binding.ivListen.setSelected(true);
        binding.llListen.setVisibility(View.VISIBLE);
        startRecordTime = System.currentTimeMillis();
        mainHandler.removeCallbacks(refreshTimeTask);
        mainHandler.post(refreshTimeTask);
    }


    private void stopASRUI() {
        LogUtil.debug(TAG, "stopASRUI--->关闭语音识别UI");
        binding.etInput.setEnabled(true);
        binding.ivListen.setSelected(false);
        binding.llListen.setVisibility(View.GONE);
        // Removing the callback ends the timer's once-a-second loop.
        mainHandler.removeCallbacks(refreshTimeTask);
    }


    private void clearHistory() {
        // Runs only from the delete dialog's confirm button, and also stops listening and
        // playback.
        viewModel.clearCacheList();
        stopASRUI();
        viewModel.stopASR();
        viewModel.stopTTS();
    }


    /**
     * Set in onStop from the listen button's state and reset in onStart, so listening resumes at
     * most once per stop.
     */
    private boolean resumeListening;

    @Override
    protected void onStart() {
        super.onStart();
        if (resumeListening) {
            resumeListening = false;
            startASRUI();
            viewModel.startASR();
            viewModel.stopTTS();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The conversation is saved on every stop.
        viewModel.savaCacheList();
        // Read before stopASRUI clears the button's selected state; swapping these lines would
        // always record false.
        resumeListening = binding.ivListen.isSelected();
        stopASRUI();
        viewModel.stopASR();
    }

    // 滚动到最后
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable scrollToEndTask = this::scrollToEnd;

    private void scrollToEnd() {
        runOnUiThread(() -> {
            if (binding != null) {
                // With an empty list this position is -1.
                binding.rvConv.scrollToPosition(aiChatListAdapter.getItemCount() - 1);
            }
        });
    }


    private void showDeleteDialog() {
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                clearHistory();
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }


    private long startRecordTime;
    /**
     * Reposts itself every 1000 ms while a start time is set and the binding exists; the elapsed
     * time, e.g. 65000 ms after 65 seconds, is formatted by convertMillisecondsToMMSS for the
     * timer label.
     */
    private final Runnable refreshTimeTask = new Runnable() {
        @Override
        public void run() {
            if (startRecordTime != 0 && binding != null) {
                long time = System.currentTimeMillis() - startRecordTime;
                binding.tvTime.setText(DateUtil.convertMillisecondsToMMSS(time));
                mainHandler.postDelayed(this, 1000);
            }
        }
    };


}
