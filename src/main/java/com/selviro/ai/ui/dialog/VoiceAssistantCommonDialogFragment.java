/*
 * Shows a bottom voice panel that records one utterance through an ASR model. Interim text goes
 * into a tip view. Final text is either routed to a matched assistant task or sent to an LLM chat,
 * whose reply is spoken by TTS in its detected language. ASR start and stop work runs in order on
 * a single-thread executor. The auto-close and re-wakeup timers run on a per-instance
 * HandlerThread. onResume starts listening and the close timer; onDestroyView cancels both timers
 * and stops chat, TTS and ASR on the executor. Two volatile flags, shared with the model
 * callbacks, stop recognition from being started twice.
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
import androidx.fragment.app.DialogFragment;

import com.selviro.ai.R;
import com.selviro.ai.data.VoiceAssistantTask;
import com.selviro.ai.databinding.DialogVoiceAssistantBinding;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.VoiceAssistantTaskManager;
import com.selviro.ai.model.ASRModel;
import com.selviro.ai.model.ASRModelImplIfApi;
import com.selviro.ai.model.ASRModelImplMs;
import com.selviro.ai.model.LLMModel;
import com.selviro.ai.model.LLMModelImplGptAzure;
import com.selviro.ai.model.LLMModelImplIfApi;
import com.selviro.ai.util.LanguageIdentifierUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Smart voice assistant general control dialog
 */
public class VoiceAssistantCommonDialogFragment extends DialogFragment {
    private static final String TAG = "VoiceAssistantCommonDialogFragment";
    /**
     * 60,000 ms. Each startDismissTask call restarts this countdown, so the dialog closes one
     * minute after the last resume, final recognition, LLM reply or wakeup.
     */
    private static final long DISMISS_TIME = 1000 * 60L;

    private DialogVoiceAssistantBinding binding;
    private final ASRModel asrModel;
    private final LLMModel llmModel;
    private OnDialogListener onDialogListener;

    private final Handler handler;
    // 状态标志使用 volatile 确保线程可见性
    private volatile boolean isTranslate = false;
    /**
     * isTranslate is set at the start of startRTASR as a re-entry guard, before the model confirms
     * it is running. isRTASRRunning becomes true only once isASRRunning reports success. stopASR
     * and the ASR error listener clear both flags.
     */
    private volatile boolean isRTASRRunning = false;
    /**
     * Read only in onResume and cleared in onDestroyView, so the welcome phrase replays only when
     * a caller sets it again.
     */
    private boolean isPlayWelcome;

    // 主线程 Handler
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 单线程执行器，用于串行执行 ASR 相关操作（避免竞态）
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    // 自动关闭任务
    private final Runnable dismissTask = () -> mainHandler.post(() -> {
        // The timer fires on the background handler thread a minute later, so dismissal is posted
        // to the main thread and skipped if the fragment is no longer attached by then.
        if (isAdded()) {
            dismiss();
        }
    });

    // 唤醒后重新开始识别任务
    private final Runnable wakeupAgainTask = () -> {
        // Runs on the background handler thread. wakeupAgain posts it only while the fragment is
        // added, and onDestroyView removes any pending copy. It replays the welcome phrase and
        // starts a new recognition only when none is running.
        String text = getString(R.string.ysai_ivw_welcome_word);
        String defaultChineseLang = LanguageConstant.getDefaultChineseLang();
        TTSManager.getInstance().playTTS(TAG, text, defaultChineseLang);
        if (!isRTASRRunning) {
            startASR();
        }
    };

    /**
     * Used when the system restores the dialog, for example after the activity is recreated; the
     * models follow the same setting that picked them when the dialog was first shown.
     */
    public VoiceAssistantCommonDialogFragment() {
        // The setting is read once per model, so the ASR and LLM implementations come as a
        // matching pair: both the Ms/Azure versions or both the IfApi versions.
        this(SettingsManager.getInstance().isUseMsTranslation() ? new ASRModelImplMs() : new ASRModelImplIfApi(),
                SettingsManager.getInstance().isUseMsTranslation() ? new LLMModelImplGptAzure() : new LLMModelImplIfApi());
    }

    public VoiceAssistantCommonDialogFragment(ASRModel asrModel, LLMModel llmModel) {
        this.asrModel = asrModel;
        this.llmModel = llmModel;

        // Registers the reply listener at construction, before any ASR session can call startChat.
        initLLM();

        // Each instance starts its own looper thread, which hosts dismissTask and wakeupAgainTask.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    private void initLLM() {
        llmModel.setLLMTextListener(data -> {
            int state = data.getState();
            // Only state 2 is acted on, so only a finished reply is spoken. Other states are
            // ignored.
            if (state == 2) {
                String content = data.getText();
                LogUtil.debug(TAG, "LLM content: " + content);
                if (!StringUtil.isNullOrEmpty(content)) {
                    // Language identification is asynchronous. On success the reply is spoken in
                    // the identified code; on failure it falls back to the default English
                    // language.
                    LanguageIdentifierUtil.getLanguageIdentifier().identifyLanguage(content)
                            .addOnSuccessListener(intentLanguageCode -> {
                                LogUtil.debug(TAG, "语言代码：" + intentLanguageCode);
                                TTSManager.getInstance().playTTS(TAG, content, intentLanguageCode);
                            })
                            .addOnFailureListener(e -> {
                                String defaultEnglishLang = LanguageConstant.getDefaultEnglishLang();
                                TTSManager.getInstance().playTTS(TAG, content, defaultEnglishLang);
                            });

                    // Restarts the close countdown when the reply arrives, without waiting for
                    // identification or playback to finish.
                    startDismissTask();
                }
            }
        });
        llmModel.setErrorListener(errorMsg -> LogUtil.error(TAG, "LLM error: " + errorMsg.getMessage()));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                DisplayMetrics dm = new DisplayMetrics();
                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Pins the window to the bottom edge at full width and content height, with no
                // offset.
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                layoutParams.x = 0;
                layoutParams.y = 0;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);

                ThemeUtil.setStatusBarLightMode(window, true);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        initCommonStyle(builder);

        Dialog dialog = builder.create();
        // Touching outside cancels the dialog, which still reaches onDismiss and the listener's
        // onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The welcome phrase is requested before startASR is queued, so speech playback and
        // recognition start close together.
        if (isPlayWelcome) {
            String text = getString(R.string.ysai_ivw_welcome_word);
            String defaultChineseLang = LanguageConstant.getDefaultChineseLang();
            TTSManager.getInstance().playTTS(TAG, text, defaultChineseLang, 50);
        }
        // Each resume queues a start. If a session is still active, the isTranslate guard turns
        // the queued start into a no-op.
        startASR();
        startDismissTask();
    }

    private void startDismissTask() {
        // Removing first keeps at most one pending close, so repeated calls only push the deadline
        // back.
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, DISMISS_TIME);
    }

    private void stopDismissTask() {
        handler.removeCallbacks(dismissTask);
    }

    private void initCommonStyle(AlertDialog.Builder builder) {
        binding = DialogVoiceAssistantBinding.inflate(requireActivity().getLayoutInflater());
        builder.setView(binding.getRoot());

        // Each entry closes the dialog first and then reports its fixed index: 0, 1 and 2 for the
        // three jump views.
        binding.tvJump1.setOnClickListener(view -> {
            dismiss();
            if (onDialogListener != null) onDialogListener.onItemClick(0);
        });

        binding.tvJump2.setOnClickListener(view -> {
            dismiss();
            if (onDialogListener != null) onDialogListener.onItemClick(1);
        });

        binding.tvJump3.setOnClickListener(view -> {
            dismiss();
            if (onDialogListener != null) onDialogListener.onItemClick(2);
        });
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called for every dismissal path, including the timer, task code 5, notifyTask and
        // touches outside.
        if (onDialogListener != null) onDialogListener.onDismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the listener cleared, any later final recognition that reaches notifyTask returns
        // without dismissing or reporting.
        onDialogListener = null;
        isPlayWelcome = false;
        stopDismissTask();
        handler.removeCallbacks(wakeupAgainTask);

        // 在单线程中安全地停止 ASR 和 LLM
        singleThreadExecutor.execute(() -> {
            // Queued on the same executor as startRTASR, so this stop runs after any start that is
            // already queued and cannot be overtaken by it.
            stopChat();
            TTSManager.getInstance().stopTTS();
            stopASR();
        });
    }

    /**
     * Returns the ASR instance chosen at construction.
     */
    public ASRModel getAsrModel() {
        return asrModel;
    }

    public void setPlayWelcome(boolean playWelcome) {
        isPlayWelcome = playWelcome;
    }

    // ================== ASR 控制（异步）==================

    private void startASR() {
        // 使用单线程执行器，确保串行执行
        singleThreadExecutor.execute(this::startRTASR);
    }


    private void stopASR() {
        if (asrModel != null) {
            // Clearing both flags after stopping lets the next startRTASR pass its guard.
            asrModel.stopASR();
            isRTASRRunning = false;
            isTranslate = false;
        }
    }


    private void startRTASR() {
        // Returns early while a session is already marked as started, so concurrent resume and
        // wakeup calls open only one recognizer.
        if (isTranslate) {
            LogUtil.debug(TAG, "isTranslate");
            return;
        }

        isTranslate = true;

        asrModel.setErrorListener(error -> {
            LogUtil.error(TAG, "ASR error: " + error);
            // On error both flags drop, so a later resume or wakeup can start recognition again.
            isTranslate = false;
            isRTASRRunning = false;
        });

        asrModel.setASRTextListener(data -> {
            if (data == null) return;

            int state = data.getState();
            String text = data.getText();

            LogUtil.debug(TAG, "-----------------------------------");
            LogUtil.debug(TAG, "data:" + text);
            LogUtil.debug(TAG, "data status:" + state);
            LogUtil.debug(TAG, "-----------------------------------");

            // States 0 and 1 are interim results. Their text is shown only while attached and only
            // if something remains after leading punctuation and spaces are stripped.
            if (state >= 0 && state <= 1) {
                if (isAdded()) {
                    String translation = StringUtil.removeLeadingPunctuationAndSpaces(text);
                    if (!StringUtil.isNullOrEmpty(translation)) {
                        requireActivity().runOnUiThread(() -> binding.tvContentTip.setText(translation));
                    }
                }
            }

            if (state == 2) {
                // Final text is first matched as a task. No match goes to the LLM. Task code 5
                // closes the dialog. Any other task is handed to notifyTask after a 1000 ms delay
                // on the main thread.
                VoiceAssistantTask task = VoiceAssistantTaskManager.getInstance().getTask(text);
                if (task == null) {
                    if (isAdded()) startChat(text);
                } else {
                    task.setContent(text);
                    if (task.getTaskCode() == 5) {
                        dismiss();
                    } else {
                        mainHandler.postDelayed(() -> notifyTask(task), 1000);
                    }
                }

                // 激活关闭计时
                startDismissTask();
            }

            // One final result ends the session, so each wakeup captures a single utterance.
            if (state == 2) {
                stopASR();
                LogUtil.info(TAG, "ASR ended");
            }
        });

        // Use automatic language detection
        LogUtil.info(TAG, "Starting ASR with auto language detection");
        asrModel.startASR();
        // Success is checked right after startASR. If the model is not running, both flags are
        // reset so a later start can try again.
        if (asrModel.isASRRunning()) {
            isRTASRRunning = true;
            LogUtil.debug(TAG, "ASR started successfully");
        } else {
            isRTASRRunning = false;
            isTranslate = false;
            LogUtil.error(TAG, "Failed to start ASR");
        }
    }

    private void notifyTask(VoiceAssistantTask task) {
        // A null task or a cleared listener drops the result without closing the dialog.
        if (task == null || onDialogListener == null) return;
        dismiss();
        onDialogListener.onListenEnd(task);
    }

    // ================== LLM 控制 ==================

    private void startChat(String content) {
        // A new utterance that arrives while a reply is still in progress is logged and discarded,
        // not queued.
        if (llmModel.isChatting()) {
            LogUtil.error(TAG, "session not finished");
            return;
        }

        llmModel.chat(content);
    }

    private void stopChat() {
        llmModel.stopChat();
    }

    // ================== 唤醒逻辑 ==================

    public void wakeupAgain() {
        // While shown, this cuts off the current reply and speech, restarts the close timer and
        // schedules a fresh listen.
        if (!isAdded()) return;

        stopChat();
        TTSManager.getInstance().stopTTS();
        startDismissTask();
        handler.removeCallbacks(wakeupAgainTask);
        // Only the latest call's task stays pending, so several quick wakeups lead to one restart
        // 500 ms after the last.
        handler.postDelayed(wakeupAgainTask, 500);
    }

    // ================== 回调接口 ==================

    public interface OnDialogListener {
        /**
         * onItemClick receives 0 to 2 from the jump views. onListenEnd receives a matched task
         * whose content holds the recognized text.
         */
        void onItemClick(int position);
        void onListenEnd(VoiceAssistantTask content);
        void onDismiss();
    }
}
