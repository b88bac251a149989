/*
 * Runs a voice assistant dialog anchored to the bottom of the screen. Microphone audio streams
 * into a real-time speech recognition session, and each completed sentence is either matched to a
 * preset task or sent to a chat model whose newest reply is spoken by TTS, after which listening
 * resumes. Starting and stopping recognition and recording go through one single-thread executor,
 * so they run in the order they are queued. The auto-dismiss timer and the re-wake delay run on a
 * private handler thread, while dismissal and text updates happen on the main thread. The volatile
 * flags and mRTASR are shared between the executor, the recorder callback and the SDK callbacks.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.iflytek.sparkchain.core.rtasr.RTASR;
import com.iflytek.sparkchain.core.rtasr.RTASRCallbacks;
import com.selviro.ai.R;
import com.selviro.ai.constant.DeepSeekRolePreset;
import com.selviro.ai.constant.Key;
import com.selviro.ai.data.AIChatListItem;
import com.selviro.ai.data.VoiceAssistantTask;
import com.selviro.ai.databinding.DialogVoiceAssistantBinding;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.manager.VoiceAssistantTaskManager;
import com.selviro.ai.model.AIChatModel;
import com.selviro.ai.model.AIChatModelImplDeepSeek;
import com.selviro.ai.util.AudioRecordUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoiceAssistantDsDialogFragment extends DialogFragment {

    private static final String TAG = "VoiceAssistantDialogFragment";
    /**
     * Idle time in milliseconds (60 s) before the dialog closes itself; startDismissTask pushes
     * the deadline back each time it is called.
     */
    private static final long DISMISS_TIME = 60L * 1000L;
    private DialogVoiceAssistantBinding binding;
    private OnDialogListener onDialogListener;
    private boolean isPlayWelcome;

    /**
     * Keeps startRTASR from opening a second session while one is open; stopASR, an end-of-round
     * status of 3 or an error from the current session clears it.
     */
    private volatile boolean isTranslate = false;
    /**
     * True only after start returned 0; readByte checks it before feeding audio to the session.
     */
    private volatile boolean isRTASRRunning = false;


    /**
     * Tag of the latest chat request; replies whose sid differs are not spoken.
     */
    private String currentTag;
    private final String srcLanguage = "cn";
    /**
     * Written on the executor and read from recorder and SDK callbacks, so it is volatile;
     * callbacks compare it to their own session to ignore events from a replaced session.
     */
    private volatile RTASR mRTASR;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private final Handler handler;
    /**
     * Fires on the handler thread and dismisses on the main thread; the check skips dismissal once
     * the fragment is no longer added.
     */
    private final Runnable dismissTask = () -> mainHandler.post(() -> {
        if (isAdded()) {
            dismiss();
        }
    });
    /**
     * Posted 500 ms after wakeupAgain queues stopASR; startASR goes to the same executor, so the
     * restart always runs after that stop.
     */
    private final Runnable wakeupAgainTask = () -> {
        TTSManager.getInstance().playTtsNoQueueBySpeaker(TAG, getString(R.string.ysai_ivw_welcome_word), getSpokesMan());
        if (!isRTASRRunning) {
            startASR();
        }
    };

    private int rolePresetId;
    private final AIChatModel aiChatModel;
    private final AudioRecordUtil audioRecordUtil;

    public VoiceAssistantDsDialogFragment() {

        aiChatModel = new AIChatModelImplDeepSeek();
        // Only the last list item is checked, and only a reply tagged with currentTag is spoken;
        // the timer is restarted at once, and again when playback ends.
        aiChatModel.setChatMsgListener(data -> {
            if (data == null || data.isEmpty()) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            AIChatListItem listItem = data.get(data.size() - 1);
            if (StringUtil.isEqual(listItem.getSid(), currentTag)) {

                TTSManager.getInstance().playTtsNoQueueBySpeaker(TAG, listItem.getMsg(), getSpokesMan());

                TTSManager.getInstance().addTTSCallbackListener(new TTSManager.TTSCallbackListener() {
                    @Override
                    public void onPlayStart(String tag) {

                    }

                    @Override
                    public void onPlayEnd(String tag) {
                        // The listener removes itself on the first playback end, so it restarts
                        // recognition once per reply and only while the fragment is still added.
                        TTSManager.getInstance().removeTTSCallbackListener(this);
                        if (VoiceAssistantDsDialogFragment.this.isAdded()) {
                            startASR();
                            startDismissTask();
                        }
                    }
                });
                startDismissTask();
            }
        });


        audioRecordUtil = new AudioRecordUtil();
        audioRecordUtil.setOnRecordListener(new AudioRecordUtil.OnRecordListener() {
            @Override
            public void isStart() {

            }

            @Override
            public void isEnd() {

            }

            @Override
            public void readByte(byte[] data, int byteSize) {
                if (data == null || data.length == 0) {
                    return;
                }
                boolean isChatting = aiChatModel.isChatting();
                boolean isTts = TTSManager.getInstance().isTts();
                if (mRTASR != null && isRTASRRunning && !isChatting && !isTts) {
                    mRTASR.write(byteSize < data.length ? Arrays.copyOf(data, byteSize) : data);
                }
            }

            @Override
            public void onDecibelReport(double db) {

            }
        });

        // Each fragment instance starts its own looper thread to host the dismiss and re-wake
        // runnables.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                DisplayMetrics displayMetrics = new DisplayMetrics();
                Display display = requireActivity().getWindowManager().getDefaultDisplay();
                display.getMetrics(displayMetrics);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.x = 0;
                params.y = 0;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                ThemeUtil.setStatusBarLightMode(window, true);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        initCommonStyle(builder);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPlayWelcome) {
            TTSManager.getInstance().playTtsNoQueueBySpeaker(TAG, getString(R.string.ysai_ivw_welcome_word), getSpokesMan());
        }
        startASR();
        startDismissTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopDismissTask();
    }



    private void startDismissTask() {
        // Removing first leaves at most one pending dismissal, each due 60 s after the latest
        // call.
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, DISMISS_TIME);
    }
    private void stopDismissTask() {
        handler.removeCallbacks(dismissTask);
    }

    private void initCommonStyle(AlertDialog.Builder builder) {
        // Each of the three jump items dismisses first and then reports its index, 0 to 2.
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


    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDialogListener != null) {
            onDialogListener.onDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the listener makes a later notifyTask return without dismissing or reporting.
        onDialogListener = null;
        isPlayWelcome = false;

        stopDismissTask();
        // Teardown is queued on the executor, so it runs after any start still waiting there.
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
        // The session is opened before recording starts, so the first audio chunks find mRTASR
        // ready.
        singleThreadExecutor.execute(() -> {
            startRTASR();
            audioRecordUtil.startRecord();
        });
    }

    private void stopASR() {
        // Flags are cleared before recording stops so readByte stops writing first; nulling mRTASR
        // makes late callbacks of the old session fail their session check.
        isTranslate = false;
        isRTASRRunning = false;
        //停止录音
        audioRecordUtil.stopRecord();
        //关闭语音转写
        if (mRTASR != null) {
            try {
                mRTASR.stop();
            } catch (Exception e) {
                LogUtil.error(TAG, "stopASR ERROR " + e.getMessage());
            }
            mRTASR = null;
        }
    }

    private void startRTASR() {
        // Skips when a session is already open; otherwise a new session is created on each call.
        if (isTranslate) {
            return;
        }
        isTranslate = true;

        // 实时语音转写初始化
        RTASR session = new com.iflytek.sparkchain.core.rtasr.RTASR(Key.getIflyRtasrKey());
        mRTASR = session;
        // 注册回调
        mRTASR.registerCallbacks(new RTASRCallbacks() {
            @Override
            public void onResult(RTASR.RtAsrResult result, Object usrTag) {
                // tag用于表示请求Id，在接口回调onResult和onError时会返回
                LogUtil.debug(TAG, "-----------------------------------");
                LogUtil.debug(TAG, "data:" + result.getData());
                LogUtil.debug(TAG, "RawResult:" + result.getRawResult());
                LogUtil.debug(TAG, "data status:" + result.getStatus());
                LogUtil.debug(TAG, "src:" + result.getTransResult().getSrc());
                LogUtil.debug(TAG, "dst:" + result.getTransResult().getDst());
                LogUtil.debug(TAG, "transstatus:" + result.getTransResult().getStatus());
                LogUtil.debug(TAG, "sid:" + result.getSid());
                LogUtil.debug(TAG, "tag:" + usrTag);
                LogUtil.debug(TAG, "-----------------------------------");
                // As used here, any positive status updates the tip text, 2 marks a completed
                // sentence, and 3 ends the round.
                int bstatus = result.getStatus();
                String data = result.getData();


                if (bstatus > 0 && isAdded()) {
                    // Leading punctuation and spaces are stripped, and an empty result leaves the
                    // previous tip text in place.
                    String finalData = StringUtil.removeLeadingPunctuationAndSpaces(data);
                    if (!StringUtil.isNullOrEmpty(finalData)) {
                        requireActivity().runOnUiThread(() -> binding.tvContentTip.setText(finalData));
                    }
                }
                if (bstatus == 2 && isTranslate) {

                    // A null task sends the text to the chat model; task code 5 closes the dialog,
                    // and any other task is handed to notifyTask on the main thread after 1000 ms.
                    VoiceAssistantTask task = VoiceAssistantTaskManager.getInstance().getTask(data);
                    if (task == null) {
                        if (isAdded()) {
                            startChat(data);
                        }
                    } else {
                        task.setContent(data);
                        if (task.getTaskCode() == 5) {
                            // 关闭界面
                            dismiss();
                        } else {
                            mainHandler.postDelayed(() -> notifyTask(task), 1000);
                        }
                    }

                    startDismissTask();
                }
                // 本轮转写结束
                if (bstatus == 3 && mRTASR == session) {
                    isTranslate = false;
                    isRTASRRunning = false;
                    LogUtil.info(TAG, "isEnd");
                }
            }

            // 报错时的提醒
            @Override
            public void onError(RTASR.RtAsrError error, Object o) {
                LogUtil.debug(TAG, "errorcode:" + error.getCode());
                LogUtil.debug(TAG, "errortag:" + o);
                // Same session check as the end-of-round case, so an error from an old session
                // leaves the current one running.
                if (mRTASR == session) {
                    isTranslate = false;
                    isRTASRRunning = false;
                }
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }
        });
        mRTASR.lang(srcLanguage);
        LogUtil.info(TAG, "lang = " + srcLanguage); // 设置语言：中文


        int ret = mRTASR.start("VoiceAssistantDialogFragment"); // 发起会话
        LogUtil.debug(TAG, "mRTASR.start ret:" + ret);
        // A non-zero return leaves isRTASRRunning false, so readByte never writes audio to this
        // session.
        if (ret == 0) {
            isRTASRRunning = true;
        } else {
            isRTASRRunning = false;
        }
    }

    /**
     * Dismisses and then passes the matched task, with the recognized text set as its content, to
     * the listener.
     */
    private void notifyTask(VoiceAssistantTask task) {
        if (task == null || onDialogListener == null) {
            return;
        }
        dismiss();
        onDialogListener.onListenEnd(task);
    }


    /**
     * @param userInput 用户输入的字符串
     * @return 是否发起了对话
     */
    private boolean startChat(String userInput) {
        if (aiChatModel == null) {
            LogUtil.error(TAG, "aiChatModel is null");
            return false;
        }
        if (aiChatModel.isChatting()) {
            LogUtil.error(TAG, "isChatting");
            return false;
        }
        // 输入空字符串判断
        if (userInput == null || TextUtils.isEmpty(userInput)) {
            return false;
        }


        LogUtil.debug(TAG, "用户输入：" + userInput);

        // The sum is a long and may shrink when the hash is negative; for example millis 1000 and
        // hash 5 give "1006".
        currentTag = String.valueOf(System.currentTimeMillis() + 1 + userInput.hashCode());

        return aiChatModel.chat(currentTag, userInput);
    }


    /**
     * 再次唤醒
     */
    public void wakeupAgain() {
        if (!isAdded()) {
            return;
        }
        singleThreadExecutor.execute(this::stopASR);
        stopChat();
        TTSManager.getInstance().stopTTS();
        startDismissTask();
        handler.removeCallbacks(wakeupAgainTask);
        handler.postDelayed(wakeupAgainTask, 500);
    }

    private void stopChat() {
    }

    /**
     * onListenEnd receives a matched task, onItemClick receives the jump item index 0 to 2, and
     * onDismiss fires whenever the dialog closes.
     */
    public interface OnDialogListener {
        void onListenEnd(VoiceAssistantTask task);

        void onItemClick(int index);

        void onDismiss();
    }

    public void setRolePresetId(int rolePresetId) {
        // The same id also selects the TTS voice through getSpokesMan, so it should be set before
        // the first speech.
        this.rolePresetId = rolePresetId;
        aiChatModel.setRolePreset(rolePresetId);
    }

    private String getSpokesMan(){
        return DeepSeekRolePreset.getPresetById(rolePresetId).getTTSSpokesman();
    }
}
