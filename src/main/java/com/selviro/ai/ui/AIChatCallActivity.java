/*
 * Runs a spoken AI call screen. initData picks AIChatCallModelImplMs or AIChatCallModelImplSpark
 * from SettingsManager, wires the chat list, mute, state and error listeners to the views, and
 * starts the call at once. The mute button toggles from the last mute state the model reported,
 * and both back and hang-up just finish. onDestroy then stops the call, saves the conversation and
 * cleans up the model.
 */
package com.selviro.ai.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.R;
import com.selviro.ai.constant.State;
import com.selviro.ai.databinding.AiActivityAiChatCallBinding;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.model.AIChatCallModel;
import com.selviro.ai.model.AIChatCallModelImplMs;
import com.selviro.ai.model.AIChatCallModelImplSpark;
import com.selviro.ai.ui.adapter.DSChatListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.util.ToastUtil;

/**
 * AI通话：a spoken conversation with the AI (Microsoft speech with Azure GPT, or iFly Spark). The
 * call starts when the screen opens and ends on hang-up or when the screen closes; the running
 * call's notification brings this screen back.
 */
public class AIChatCallActivity extends BaseActivity<AiActivityAiChatCallBinding> {

    /**
     * Listener results can come from any thread; posting through this handler keeps view updates
     * on the main thread, and onDestroy clears whatever is still pending.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DSChatListAdapter adapter;
    private AIChatCallModel model;
    private boolean isMute;

    @Override
    protected AiActivityAiChatCallBinding getViewBinding() {
        return AiActivityAiChatCallBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        adapter = new DSChatListAdapter();
        binding.rvConv.setLayoutManager(new LinearLayoutManager(this));
        binding.rvConv.setAdapter(adapter);
        binding.rvConv.setItemAnimator(null);
    }

    @Override
    protected void initData() {
        // Chosen once per screen from isUseMsTranslation, so a settings change takes effect the
        // next time the screen opens.
        model = SettingsManager.getInstance().isUseMsTranslation() ? new AIChatCallModelImplMs() : new AIChatCallModelImplSpark();
        model.setChatMsgListener(list -> mainHandler.post(() -> {
            adapter.submitList(list);
            // Scrolls to the last row; Math.max keeps the position at 0 for an empty list instead
            // of -1.
            binding.rvConv.scrollToPosition(Math.max(0, list.size() - 1));
        }));
        model.setMuteStateListener(mute -> mainHandler.post(() -> {
            // isMute mirrors what the model reports rather than what was tapped, so the button
            // follows the model's state.
            isMute = mute;
            binding.ivMute.setSelected(mute);
        }));
        model.setStateListener(stateInfo -> mainHandler.post(() -> {
            State state = stateInfo.getState();
            // Any state other than RUNNING or STARTING shows the ended text.
            binding.tvState.setText(state == State.RUNNING ? R.string.ysai_ai_call_running
                    : state == State.STARTING ? R.string.ysai_ai_call_starting : R.string.ysai_ai_call_ended);
        }));
        model.setErrorListener(errorMsg -> mainHandler.post(() -> ToastUtil.showToast(this, errorMsg.toString())));
        model.startAICall();
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.ivMute.setOnClickListener(v -> {
            if (isMute) {
                model.unMute();
            } else {
                model.mute();
            }
        });
        // Hang-up has no call logic of its own; finishing leads to onDestroy, which ends the call.
        binding.ivHangUp.setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending posts are dropped first so no queued update reaches the views of a destroyed
        // screen.
        mainHandler.removeCallbacksAndMessages(null);
        // Order: stop the call, save the list, then release the model with onClean.
        model.stopAICall();
        model.saveAICallList();
        model.onClean();
    }
}
