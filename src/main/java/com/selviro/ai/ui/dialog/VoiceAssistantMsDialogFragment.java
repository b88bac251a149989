/*
 * Shows a dialog docked to the bottom of the screen that listens to speech and displays the live
 * transcript. Each final utterance goes either to a matching registered task or to a
 * chat-completions request whose reply is spoken aloud. onResume can play a greeting, then queues
 * recognition on a single-thread executor, so start and stop requests run in the order they were
 * submitted. A background HandlerThread holds a one-minute inactivity timer that dismisses the
 * dialog on the main thread; it is re-armed on every final result, spoken reply and wake-up. The
 * volatile flags isTranslate and isRTASRRunning stop a second recognition session from starting,
 * and isLLMWorking blocks overlapping chat requests.
 */
package com.selviro.ai.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selviro.ai.R;
import com.selviro.ai.api.ChatGptAzureApi;
import com.selviro.ai.data.ASRData;
import com.selviro.ai.data.ChatGptMessages;
import com.selviro.ai.data.ErrorMsg;
import com.selviro.ai.data.VoiceAssistantTask;
import com.selviro.ai.data.request.ChatCompletionsAzureRequestBody;
import com.selviro.ai.data.response.ChatGptCompletionsResponse;
import com.selviro.ai.databinding.DialogVoiceAssistantBinding;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.VoiceAssistantTaskManager;
import com.selviro.ai.model.ASRModel;
import com.selviro.ai.model.ASRModelImplMs;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoiceAssistantMsDialogFragment extends DialogFragment {

    private static final String TAG = "VoiceAssistantMsDialogFragment";

    /**
     * Receives jump-button clicks, task results and dismiss events; it is nulled in onDestroyView,
     * so callbacks that fire later find no listener.
     */
    private OnDialogListener onDialogListener;
    private boolean isPlayWelcome;
    private DialogVoiceAssistantBinding binding;
    /**
     * True from the moment a session start is claimed until an error, a state 2 result or a failed
     * start clears it; startRTASR returns at once while it is set. Executor and recognizer
     * callbacks both write it, hence volatile.
     */
    private volatile boolean isTranslate = false;
    /**
     * Set only after asrModel reports it is running; wakeupAgainTask reads it to decide whether to
     * open a new session.
     */
    private volatile boolean isRTASRRunning = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Serializes recognition work, so a startRTASR queued in onResume finishes before the stop
     * queued in onDestroyView runs.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set in startChat and cleared by both Retrofit callbacks and by stopChat.
     */
    private boolean isLLMWorking = false;
    /**
     * 1000 * 60 = 60 000 ms, one minute without activity before the dialog closes itself.
     */
    private static final long DISMISS_TIME = 1000 * 60;
    /**
     * Runs on the background handler thread, so it reposts to the main looper before dismissing;
     * isAdded skips a fragment that is already removed.
     */
    private final Runnable dismissTask = () -> mainHandler.post(() -> {
        if (isAdded()) {
            dismiss();
        }
    });
    /**
     * Runs on the background thread 500 ms after wakeupAgain: it replays the greeting and opens a
     * session only if none is running; startRTASR's own isTranslate guard still applies.
     */
    private final Runnable wakeupAgainTask = () -> {
        String data = getString(R.string.ivw_welcome_word);
        String defaultChineseLang = LanguageConstant.getDefaultChineseLang();
        TTSManager.getInstance().playTTS(TAG, data, defaultChineseLang);
        if (!isRTASRRunning) {
            startASR();
        }
    };
    private final Handler handler;
    private ASRModel asrModel;

    /**
     * Creates the recognizer and starts a per-instance HandlerThread whose looper backs handler,
     * which runs the dismiss timer and the delayed wake-up.
     */
    public VoiceAssistantMsDialogFragment() {
        asrModel = new ASRModelImplMs();
        final HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Window attributes are applied here, after the dialog exists: transparent background,
     * bottom-centred, full width, height wrapping the content.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        attributes.x = 0;
        attributes.y = 0;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(attributes);
        ThemeUtil.setStatusBarLightMode(window, true);
    }

    /**
     * Builds an AlertDialog around the inflated binding with a 0.4 dim; touching outside cancels
     * it, which ends in onDismiss.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        initCommonStyle(builder);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.4f);
        return dialog;
    }

    /**
     * The greeting plays only if setPlayWelcome(true) was called before showing; every resume
     * requests recognition, and the isTranslate guard prevents a duplicate session.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isPlayWelcome) {
            String data = getString(R.string.ivw_welcome_word);
            String defaultChineseLang = LanguageConstant.getDefaultChineseLang();
            TTSManager.getInstance().playTTS(TAG, data, defaultChineseLang, 50);
        }
        startASR();
        startDismissTask();
    }

    /**
     * Removing before posting keeps at most one pending dismiss, so each call restarts the full 60
     * s countdown.
     */
    private void startDismissTask() {
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, DISMISS_TIME);
    }

    private void stopDismissTask() {
        handler.removeCallbacks(dismissTask);
    }

    /**
     * The binding is inflated here, so it exists from onCreateDialog onward; each jump button
     * dismisses first, then reports index 0, 1 or 2.
     */
    private void initCommonStyle(AlertDialog.Builder builder) {
        binding = DialogVoiceAssistantBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());
        binding.tvJump1.setOnClickListener(view -> {
            dismiss();
            if (onDialogListener != null) {
                onDialogListener.onItemClick(0);
            }
        });
        binding.tvJump2.setOnClickListener(view -> {
            dismiss();
            if (onDialogListener != null) {
                onDialogListener.onItemClick(1);
            }
        });
        binding.tvJump3.setOnClickListener(view -> {
            dismiss();
            if (onDialogListener != null) {
                onDialogListener.onItemClick(2);
            }
        });
    }

    public void setOnDialogListener(OnDialogListener onDialogClick) {
        this.onDialogListener = onDialogClick;
    }

    /**
     * Reached on every dismissal path: jump buttons, timeout, task code 5, notifyTask and outside
     * touch.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDialogListener != null) {
            onDialogListener.onDismiss();
        }
    }

    /**
     * The stop work is queued on the executor, so it runs after any start still pending there.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onDialogListener = null;
        isPlayWelcome = false;
        stopDismissTask();
        handler.removeCallbacks(wakeupAgainTask);
        singleThreadExecutor.execute(() -> {
            stopChat();
            TTSManager.getInstance().stopTTS();
            stopASR();
        });
    }

    public void setPlayWelcome(boolean playWelcome) {
        isPlayWelcome = playWelcome;
    }

    private void startASR() {
        singleThreadExecutor.execute(this::startRTASR);
    }

    private void stopASR() {
        if (asrModel != null) {
            asrModel.stopASR();
        }
    }

    /**
     * Runs on the executor thread and re-registers both listeners before every start.
     */
    private void startRTASR() {
        if (isTranslate) {
            return;
        }

        // Claimed before starting, so a second queued call returns at the guard above.
        isTranslate = true;

        // Set up ASR listeners
        asrModel.setErrorListener(new ASRModel.IDataCallback<ErrorMsg>() {
            @Override
            public void onResult(ErrorMsg msg) {
                // Clearing both flags lets a later resume or wake-up start a fresh session.
                LogUtil.error(TAG, "ASR error: " + msg);
                isTranslate = false;
                isRTASRRunning = false;
            }
        });

        asrModel.setASRTextListener(new ASRModel.IDataCallback<ASRData>() {
            @Override
            public void onResult(ASRData data) {
                if (null == data) {
                    return;
                }

                // State 0 is handled as partial text, 1 as final text with the session kept open,
                // 2 as final text that ends the session; for example, state 1 updates the label
                // and dispatches, while state 2 dispatches without touching the label and then
                // clears the flags.
                int state = data.getState();
                String text = data.getText();
                LogUtil.debug(TAG, "-----------------------------------");
                LogUtil.debug(TAG, "data:" + text);
                LogUtil.debug(TAG, "data status:" + state);
                LogUtil.debug(TAG, "-----------------------------------");

                // Update UI with recognized text
                if (state >= 0 && state <= 1 && isAdded()) {
                    // Leading punctuation and spaces are stripped; if nothing remains, the label
                    // keeps its previous text.
                    String response = StringUtil.removeLeadingPunctuationAndSpaces(text);
                    if (!StringUtil.isNullOrEmpty(response)) {
                        // The callback thread is not the UI thread, so the label change is posted
                        // to it.
                        requireActivity().runOnUiThread(() -> {
                            binding.tvContentTip.setText(response);
                        });
                    }
                }

                // Process final result
                if (state == 1 || state == 2) {
                    // Looked up by the raw recognized text; with no match the text goes to chat,
                    // but only while the fragment is attached.
                    VoiceAssistantTask task = VoiceAssistantTaskManager.getInstance().getTask(text);
                    if (task == null) {
                        if (isAdded()) {
                            startChat(text);
                        }
                    } else {
                        task.setContent(text);
                        // Task code 5 closes the dialog without notifying the listener
                        if (task.getTaskCode() == 5) {
                            dismiss();
                        } else {
                            // After the one-second delay, notifyTask rechecks the listener,
                            // because the view may have been destroyed in the meantime.
                            mainHandler.postDelayed(() -> notifyTask(task), 1000);
                        }
                    }
                    // Any final result restarts the one-minute countdown, whether it was routed to
                    // a task or to chat.
                    startDismissTask();
                }

                // Handle session end
                if (state == 2) {
                    // Clearing both flags here is what lets wakeupAgainTask start a new session
                    // later.
                    isTranslate = false;
                    isRTASRRunning = false;
                    LogUtil.info(TAG, "ASR ended");
                }
            }
        });

        // Start ASR with automatic language detection
        LogUtil.info(TAG, "Starting ASR with auto language detection");
        // isASRRunning is read immediately after the start call to decide success.
        asrModel.startASR();

        // Check if session was created successfully
        if (asrModel.isASRRunning()) {
            isRTASRRunning = true;
            LogUtil.debug(TAG, "ASR started successfully");
        } else {
            isRTASRRunning = false;
            isTranslate = false;
            LogUtil.error(TAG, "Failed to start ASR");
        }
    }

    /**
     * Returns without dismissing when no listener is registered; otherwise it closes the dialog
     * and passes the task on.
     */
    private void notifyTask(VoiceAssistantTask task) {
        if (task == null || onDialogListener == null) {
            return;
        }
        dismiss();
        onDialogListener.onListenEnd(task);
    }

    /**
     * One request at a time: a final result that arrives while a request is in flight is logged
     * and dropped, not queued.
     */
    private void startChat(String text) {
        if (isLLMWorking) {
            LogUtil.error(TAG, "session not finished");
            return;
        }
        isLLMWorking = true;
        ChatCompletionsAzureRequestBody chatCompletionsAzureRequestBody = getChatCompletionsAzureRequestBody(text);
        ChatGptAzureApi.create().chatCompletions(
                "2025-01-01-preview",
                chatCompletionsAzureRequestBody
        ).enqueue(new Callback<ChatGptCompletionsResponse>() {
            @Override
            public void onResponse(Call<ChatGptCompletionsResponse> call, Response<ChatGptCompletionsResponse> response) {
                // Cleared before any checks, so every response, good or bad, allows the next
                // request.
                isLLMWorking = false;
                if (response.isSuccessful()) {
                    ChatGptCompletionsResponse body = response.body();
                    LogUtil.debug(TAG, "startChat " + body);
                    if (body == null) {
                        LogUtil.error(TAG, "startChat response error");
                        return;
                    }
                    List<ChatGptCompletionsResponse.Choices> choices = body.getChoices();
                    if (choices == null || choices.isEmpty()) {
                        LogUtil.error(TAG, "startChat choices error");
                        return;
                    }

                    // Only the first choice's message is spoken, and only if it has content.
                    ChatGptMessages messages = choices.get(0).getMessage();
                    if (messages == null) {
                        LogUtil.error(TAG, "startChat messages error");
                        return;
                    }

                    String content = messages.getContent();
                    LogUtil.debug(TAG, "startChat content " + content);
                    if (!StringUtil.isNullOrEmpty(content)) {
                        String defaultChineseLang = LanguageConstant.getDefaultChineseLang();
                        TTSManager.getInstance().playTTS(TAG, content, defaultChineseLang);
                        startDismissTask();
                    }
                } else {
                    LogUtil.error(TAG, "startChat response failed");
                }
            }

            @Override
            public void onFailure(Call<ChatGptCompletionsResponse> call, Throwable t) {
                LogUtil.error(TAG, "startChat onFailure " + t.getMessage());
                isLLMWorking = false;
            }
        });
    }

    /**
     * Only resets the flag; a request already sent still completes, and its reply can still be
     * spoken.
     */
    private void stopChat() {
        isLLMWorking = false;
    }

    /**
     * Silences speech, resets the chat flag, restarts the countdown and schedules the wake-up
     * replay 500 ms later, replacing any replay still pending.
     */
    public void wakeupAgain() {
        if (!isAdded()) {
            return;
        }
        stopChat();
        TTSManager.getInstance().stopTTS();
        startDismissTask();
        handler.removeCallbacks(wakeupAgainTask);
        handler.postDelayed(wakeupAgainTask, 500);
    }

    /**
     * Builds the request with exactly two messages, a fixed system prompt followed by the user's
     * utterance.
     */
    private ChatCompletionsAzureRequestBody getChatCompletionsAzureRequestBody(String text) {
        List<ChatGptMessages> messages = new ArrayList<>();
        ChatGptMessages chatGptMessageSystem = new ChatGptMessages("system", "You are a assistant.");
        ChatGptMessages chatGptMessageUser = new ChatGptMessages("user", text);
        messages.add(chatGptMessageSystem);
        messages.add(chatGptMessageUser);
        ChatCompletionsAzureRequestBody chatCompletionsAzureRequestBody = new ChatCompletionsAzureRequestBody();
        chatCompletionsAzureRequestBody.setMessages(messages);
        return chatCompletionsAzureRequestBody;
    }

    /**
     * Implemented by the host to receive jump-button indexes, matched tasks and dismissal.
     */
    public interface OnDialogListener {
        void onItemClick(int id);

        void onListenEnd(VoiceAssistantTask task);

        void onDismiss();
    }

}
