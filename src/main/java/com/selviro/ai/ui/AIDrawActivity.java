/*
 * Runs the AI drawing screen on the shared chat layout. A typed prompt is added to the list as
 * role 0, AIDrawModelImplGpt is asked to draw it, and a role 1 placeholder row waits for the
 * result. The model reports the whole list through its listener, toListItems copies each item into
 * the image adapter's row type, and the view scrolls to the end. Image rows with a file open
 * ImageBrowseActivity. The history is loaded in initData, saved in onStop and cleared after the
 * delete dialog is confirmed.
 */
package com.selviro.ai.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.R;
import com.selviro.ai.data.AIChatImageUnderstandingListItem;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.databinding.ActivityAiChatBinding;
import com.selviro.ai.model.AIDrawModel;
import com.selviro.ai.model.AIDrawModelImplGpt;
import com.selviro.ai.ui.adapter.AIChatImageUnderstandingListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * AI绘画：a text prompt goes to the image generation model; the prompts and the drawn images are
 * listed, and a tap on an image opens it full screen. The history is kept between visits.
 */
public class AIDrawActivity extends BaseActivity<ActivityAiChatBinding> {

    /**
     * Created once with the activity and reused each time the delete dialog opens.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AIChatImageUnderstandingListAdapter adapter;
    private AIDrawModel model;

    @Override
    protected ActivityAiChatBinding getViewBinding() {
        return ActivityAiChatBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.tvTitle.setText(R.string.ysai_ai_draw);
        // Prompts are typed; there is no voice input for drawing.
        binding.ivListen.setVisibility(View.GONE);
        binding.etInput.setHint(R.string.ysai_please_input_text);
        adapter = new AIChatImageUnderstandingListAdapter();
        binding.rvConv.setLayoutManager(new LinearLayoutManager(this));
        binding.rvConv.setAdapter(adapter);
        binding.rvConv.setItemAnimator(null);
    }

    @Override
    protected void initData() {
        model = new AIDrawModelImplGpt();
        // The list is converted and submitted on the main thread through the handler, whatever
        // thread reports it.
        model.setChatMsgListener(list -> mainHandler.post(() -> {
            adapter.submitList(toListItems(list));
            // Math.max keeps the scroll target at 0 when the list is empty.
            binding.rvConv.scrollToPosition(Math.max(0, list.size() - 1));
        }));
        model.setErrorListener(errorMsg -> mainHandler.post(() -> ToastUtil.showToast(this, errorMsg.toString())));
        // The listeners are set first, so a list reported in answer to this call reaches the
        // adapter.
        model.fetchCacheList();
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.ivClear.setOnClickListener(v -> showDeleteDialog());
        binding.ivSend.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                Editable text = binding.etInput.getText();
                if (text == null || StringUtil.isNullOrEmpty(text.toString())) {
                    ToastUtil.showToast(AIDrawActivity.this, getString(R.string.ysai_please_input_text));
                    return;
                }
                startDraw(text.toString());
            }
        });
        adapter.setOnItemClickListener(new AIChatImageUnderstandingListAdapter.OnItemClickListener() {
            // Play and stop do nothing on this screen.
            @Override
            public void onPlay(AIChatImageUnderstandingListItem chatListItem) {

            }

            @Override
            public void onStop(AIChatImageUnderstandingListItem chatListItem) {

            }

            @Override
            public void onClick(AIChatImageUnderstandingListItem item) {
                // Only rows of type 1 with a file path open the browser; prompt and text rows
                // ignore taps.
                if (item.getType() != 1 || StringUtil.isNullOrEmpty(item.getFilePath())) {
                    return;
                }
                Intent intent = new Intent(AIDrawActivity.this, ImageBrowseActivity.class);
                // The image is passed as a file Uri under the "uri" extra.
                intent.putExtra("uri", Uri.fromFile(new File(item.getFilePath())));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved each time the screen stops, not only when it is destroyed.
        model.saveCacheList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending posts are removed before onClean so no queued list update runs after the screen
        // is gone.
        mainHandler.removeCallbacksAndMessages(null);
        model.onClean();
    }

    /**
     * While a drawing is being made nothing new is sent, not even the prompt.
     */
    private void startDraw(String text) {
        if (model.isChatting()) {
            ToastUtil.showToast(this, getString(R.string.ysai_ai_running_tip));
            return;
        }
        // Prompt row id is "0" + current millis + text hash; for example, millis 5000 and hash 42
        // give "0500042", and a negative hash puts a minus sign inside the id.
        model.addChatMsg("0" + System.currentTimeMillis() + text.hashCode(), 0, text);
        // The reply id uses prefix "1" with the same parts, so prompt and reply ids differ in
        // their first character; the same text sent twice within one millisecond would repeat both
        // ids.
        String sid = "1" + System.currentTimeMillis() + text.hashCode();
        // The prompt row was added before chat is tried, so it stays listed even when chat returns
        // false. The placeholder and the input clear happen only on true, which leaves a rejected
        // prompt in the box.
        if (model.chat(sid, text)) {
            model.addChatMsg(sid, 1, getString(R.string.ysai_generating_content));
            binding.etInput.setText("");
        }
    }

    /**
     * The image list of the conversation screen shows the drawings; only its row type is needed.
     */
    private static List<AIChatImageUnderstandingListItem> toListItems(List<AIChatListItem> list) {
        // Builds new rows, copying sid, role, msg, type and file path; an empty list gives an
        // empty list.
        List<AIChatImageUnderstandingListItem> items = new ArrayList<>();
        for (AIChatListItem chatListItem : list) {
            AIChatImageUnderstandingListItem item = new AIChatImageUnderstandingListItem(chatListItem.getSid(), chatListItem.getRole(), chatListItem.getMsg());
            item.setType(chatListItem.getType());
            item.setFilePath(chatListItem.getFilePath());
            items.add(item);
        }
        return items;
    }

    private void showDeleteDialog() {
        // A second tap while the dialog is already added is ignored, so it never shows twice.
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_delete_confirm_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Only a confirm clears the history; cancel leaves it as it is.
                model.clearCacheList();
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}
