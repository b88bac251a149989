/*
 * An Android screen where the user supplies an image, asks questions about it by typing or by
 * voice, and can have the answers read aloud. Entry runs initData → prepareBeforeEnter, which asks
 * for notification and then microphone (and Bluetooth) permissions, checks network and earphone
 * conditions, and runs the auth check. Only after all of that does initPage create the view model,
 * so until then viewModel is null and most handlers return early. LiveData from the view model
 * drives the list adapter, the auto-scroll, automatic speech playback and the voice-input text
 * box. A static byte array passed through start(Context, byte[]) carries an image for a chat
 * started by command.
 */
package com.selviro.ai.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.permissionx.guolindev.PermissionX;
import com.selviro.ai.R;
import com.selviro.ai.constant.ErrorCode;
import com.selviro.ai.data.AIChatImageUnderstandingListItem;
import com.selviro.ai.databinding.ActivityAiImageUnderstandingBinding;
import com.selviro.ai.helper.AuthHelper;
import com.selviro.ai.manager.AudioSourceManager;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.ai.manager.TTSManager;
import com.selviro.ai.ui.adapter.AIChatImageUnderstandingListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.PermissionHintDialogFragment;
import com.selviro.claw.utils.DateUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.GetFilePathFromUri;
import com.selviro.ai.util.HandlerUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.NetworkUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.AIImageUnderstandingViewModel;

import java.io.File;
import java.util.List;

public class AIImageUnderstandingActivity extends BaseActivity<ActivityAiImageUnderstandingBinding> {

    /**
     * Intent extra flag; when true, initPage and onNewIntent try to start a chat over imgBytes.
     */
    private final static String KEY_IS_BY_CMD = "isByCmd";
    private AIImageUnderstandingViewModel viewModel;
    private AuthHelper authHelper;
    private AIChatImageUnderstandingListAdapter adapter;
    /**
     * One dialog instance is shared by the network, permission and delete prompts. Each show
     * method returns early while it is already added, so a second request made while one prompt is
     * open is dropped.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private final PermissionHintDialogFragment perHintDialogFragment = new PermissionHintDialogFragment();
    /**
     * Request code that onActivityResult matches for the file chooser result, whose file is then
     * handled as an image path.
     */
    private static final int AUDIO_FILE_SELECT_CODE = 1024;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single Runnable instance and posted 100 ms after each list update, so the scroll
     * reads the item count after the new list has been submitted.
     */
    private final Runnable scrollToEndTask = this::scrollToEnd;

    /**
     * Static so the bytes outlive the start() call and reach initPage or onNewIntent of whichever
     * instance runs; set only by start(Context, byte[]) and cleared in onDestroy.
     */
    private static byte[] imgBytes;

    /**
     * Stores the bytes before launching and always marks the launch as by command. Starting an
     * activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context, byte[] bytes) {
        AIImageUnderstandingActivity.imgBytes = bytes;
        Intent intent = new Intent(context, AIImageUnderstandingActivity.class);
        intent.putExtra(KEY_IS_BY_CMD, true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Leaves imgBytes untouched, so isByCmd = true here only starts a chat if bytes from an
     * earlier byte-array launch are still held.
     */
    public static void start(Context context, boolean isByCmd) {
        Intent intent = new Intent(context, AIImageUnderstandingActivity.class);
        intent.putExtra(KEY_IS_BY_CMD, isByCmd);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected ActivityAiImageUnderstandingBinding getViewBinding() {
        return ActivityAiImageUnderstandingBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        this.authHelper = new AuthHelper(this);
        this.adapter = new AIChatImageUnderstandingListAdapter();
        binding.rvConv.setLayoutManager(new LinearLayoutManager(this));
        binding.rvConv.setAdapter(adapter);
        binding.rvConv.setHasFixedSize(true);
        // With no item animator, changed items are redrawn in place without change animations.
        binding.rvConv.setItemAnimator(null);
    }

    @Override
    protected void initData() {
        prepareBeforeEnter();
    }

    /**
     * If the conditions check fails or auth is cancelled, initPage never runs. Both onEnd handlers
     * are empty, so a cancelled prompt also leaves the page without a view model.
     */
    private void prepareBeforeEnter() {
        getPer(new IPerCallback() {
            @Override
            public void onGranted() {
                if (isConditionNotReady()) return;
                checkAuthAndInit(new ICheckAuthCallback() {
                    @Override
                    public void onSuccess() {
                        initPage();
                    }

                    @Override
                    public void onEnd() {

                    }
                });
            }

            @Override
            public void onEnd() {

            }
        });
    }

    private void initPage() {
        DataReportManager.getInstance().reportImageRecognitionUse();
        viewModel = new ViewModelProvider(this).get(AIImageUnderstandingViewModel.class);
        // Each emission replaces the adapter's contents and schedules a scroll to the last item.
        viewModel.getAiChatListLiveData().observe(this, aiChatListItems -> {
            adapter.submitList(aiChatListItems);
            mainHandler.postDelayed(scrollToEndTask, 100);
        });
        // Emits the sid of a finished answer, which is played automatically only when the
        // auto-broadcast setting is on.
        viewModel.getAiChatEndLiveData().observe(this, sid -> {
            if (SettingsManager.getInstance().isAutoBroadcast()) {
                startPlayTTS(sid);
            }
        });
        // A null item passes a null sid through to the adapter's play-state update.
        viewModel.getAiChatListItemPlayStateChangeLiveData().observe(this, aiChatListItem -> adapter.updateItemPlayState(aiChatListItem == null ? null : aiChatListItem.getSid()));
        viewModel.getAsrDataLiveData().observe(this, asrData -> {
            binding.etInput.setText(asrData.getText());
            // State 2 is handled as the final result: recognition is stopped and the recognized
            // text is sent as a question. Any other state only refreshes the input box with the
            // current text.
            if (asrData.getState() == 2) {
                stopASRUI();
                viewModel.stopASR();
                startChat(asrData.getText());
            }
        });
        // Cached history is fetched before a by-command chat is started below.
        viewModel.fetchCacheList();
        boolean isByCmd = getIntent().getBooleanExtra(KEY_IS_BY_CMD, false);
        if (isByCmd) {
            startChatByCmd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(TAG, "onCreate----->");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a relaunch of an existing instance. startChatByCmd returns at once if the page
        // has not been initialized yet.
        super.onNewIntent(intent);
        LogUtil.debug(TAG, "onNewIntent----->" + intent);
        if (intent == null) return;
        boolean isByCmd = intent.getBooleanExtra(KEY_IS_BY_CMD, false);
        if (isByCmd) {
            startChatByCmd();
        }
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.ivClear.setOnClickListener(v -> showDeleteDialog());
        // Empty input only shows a toast. Listening is stopped before sending because the ASR
        // observer would otherwise keep writing recognized text into the input box.
        binding.ivSend.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (viewModel == null) return;
                Editable editable = binding.etInput.getText();
                if (editable == null || StringUtil.isNullOrEmpty(editable.toString())) {
                    ToastUtil.showToast(AIImageUnderstandingActivity.this, getString(R.string.ysai_please_enter_question_tip));
                    return;
                }
                viewModel.stopASR();
                stopASRUI();
                startChat(editable.toString());
            }
        });
        binding.ivListen.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (viewModel == null) return;
                // The button's selected state is the listening flag, kept by startASRUI and
                // stopASRUI. Starting to listen also closes the more-options panel and stops
                // playback.
                if (binding.ivListen.isSelected()) {
                    stopASRUI();
                    viewModel.stopASR();
                } else {
                    startASRUI();
                    stopMoreOptUI();
                    viewModel.startASR();
                    viewModel.stopTTS();
                }
            }
        });
        binding.lavListen.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Tapping the listening animation ends listening the same way as toggling the
                // listen button off.
                viewModel.stopASR();
                stopASRUI();
            }
        });
        binding.ivMoreOpt.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Opening more options also stops listening, so the two panels are not shown
                // together.
                if (binding.ivMoreOpt.isSelected()) {
                    stopMoreOptUI();
                } else {
                    startMoreOptUI();
                    stopASRUI();
                    if (viewModel != null) viewModel.stopASR();
                }
            }
        });
        binding.btnAlbum.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                stopMoreOptUI();
                showFileChooser();
            }
        });
        binding.btnTakePhoto.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                stopMoreOptUI();
                startTakePhoto();
            }
        });
        adapter.setOnItemClickListener(new AIChatImageUnderstandingListAdapter.OnItemClickListener() {
            @Override
            public void onPlay(AIChatImageUnderstandingListItem chatListItem) {
                startPlayTTS(chatListItem.getSid());
            }

            @Override
            public void onStop(AIChatImageUnderstandingListItem chatListItem) {
                viewModel.stopTTS();
            }

            @Override
            public void onClick(AIChatImageUnderstandingListItem item) {
                // Type 1 items are opened as images: the stored file path is wrapped in a file Uri
                // and passed to ImageBrowseActivity under the "uri" extra. Items with an empty
                // path are ignored.
                if (item.getType() == 1) {
                    String imgPath = item.getFilePath();
                    if (StringUtil.isNullOrEmpty(imgPath)) return;
                    Uri uri = Uri.fromFile(new File(imgPath));
                    Intent intent = new Intent(AIImageUnderstandingActivity.this, ImageBrowseActivity.class);
                    intent.putExtra("uri", uri);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Set in onStop from the listen button's state, so listening that was active when the page was
     * stopped restarts in the next onStart.
     */
    private boolean resumeListening;

    @Override
    protected void onStart() {
        super.onStart();
        // Only true after onStop ran with a non-null viewModel, so viewModel is set when this
        // branch runs.
        if (resumeListening) {
            resumeListening = false;
            startASRUI();
            stopMoreOptUI();
            viewModel.startASR();
            viewModel.stopTTS();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // the view model only exists once the page has been initialized
        if (viewModel != null) {
            viewModel.savaCacheList();
            // Must be read before stopASRUI below clears the button's selected state.
            resumeListening = binding.ivListen.isSelected();
            viewModel.stopASR();
        }
        stopASRUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static image when this instance is destroyed; a later start(Context, true)
        // then finds no bytes, and startChatByCmd returns early.
        imgBytes = null;
        // Goes through the singleton directly because viewModel can still be null if the page
        // never finished initializing.
        TTSManager.getInstance().stopTTS();
    }

    /**
     * Listening is stopped first so recognition and playback do not run at the same time.
     */
    private void startPlayTTS(String sid) {
        LogUtil.debug(TAG, "startPlayTTS--->开始语音播报" + sid);
        stopASRUI();
        viewModel.stopASR();
        viewModel.playTTS(sid);
    }

    /**
     * Rejects the question while a chat is running or after the last item reports the
     * max-chat-limit error. If the list is empty or the last item cannot take follow-up text, the
     * question is sent with the most recent image's file path. Otherwise it goes out as a
     * text-only follow-up. The input is cleared and playback stopped only on success, so a failed
     * send keeps the typed text.
     */
    private void startChat(String txt) {
        if (viewModel.isChatting()) {
            LogUtil.error(TAG, "session not finished");
            ToastUtil.showToast(this, getString(R.string.ysai_ai_running_tip));
            return;
        }

        AIChatImageUnderstandingListItem lastChatListItem = adapter.getLastItem();
        if (lastChatListItem != null && lastChatListItem.isMaxChatLimitError()) {
            LogUtil.error(TAG, "已达最大对话轮数------>");
            return;
        }
        if (lastChatListItem == null || !lastChatListItem.canSendText()) {
            AIChatImageUnderstandingListItem lastImageItem = adapter.getLastImageItem();
            // With no image item in the list there is nothing to ask about, so only a tip is
            // shown.
            if (lastImageItem == null) {
                ToastUtil.showToast(this, getString(R.string.ysai_please_input_image_tip));
                return;
            }
            boolean success = viewModel.startChatByFile(true, txt, lastImageItem.getFilePath());
            if (success) {
                binding.etInput.setText("");
                viewModel.stopTTS();
            }
        } else {
            boolean success = viewModel.startChat(false, txt, null, false);
            if (success) {
                binding.etInput.setText("");
                viewModel.stopTTS();
            }
        }
    }

    private void startASRUI() {
        // Input is disabled while listening because recognized text is written into this box.
        binding.etInput.setEnabled(false);
        binding.ivListen.setSelected(true);
        binding.llListen.setVisibility(View.VISIBLE);
        startRecordTime = System.currentTimeMillis();
        // Removing before posting keeps only one timer loop running if this is called while one is
        // already active.
        mainHandler.removeCallbacks(refreshTimeTask);
        mainHandler.post(refreshTimeTask);
    }

    private void stopASRUI() {
        LogUtil.debug(TAG, "stopASRUI--->关闭语音识别UI");
        binding.etInput.setEnabled(true);
        binding.ivListen.setSelected(false);
        binding.llListen.setVisibility(View.GONE);
        // Stops the one-second timer loop; startRecordTime is left as it was.
        mainHandler.removeCallbacks(refreshTimeTask);
    }

    private void startMoreOptUI() {
        LogUtil.debug(TAG, "startMoreOptUI--->显示更多操作UI");
        binding.ivMoreOpt.setSelected(true);
        binding.llMoreOpt.setVisibility(View.VISIBLE);
    }

    private void stopMoreOptUI() {
        LogUtil.debug(TAG, "stopMoreOptUI--->关闭更多操作UI");
        binding.ivMoreOpt.setSelected(false);
        binding.llMoreOpt.setVisibility(View.GONE);
    }

    private void startChatByCmd() {
        // Requires an initialized page and a non-empty image. Sends a fixed question together with
        // the command's image bytes.
        if (viewModel == null || imgBytes == null || imgBytes.length <= 0) return;
        viewModel.startChat(true, "图片的内容是什么？", imgBytes, true);
    }

    private long startRecordTime;

    private final Runnable refreshTimeTask = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 1000 ms until stopASRUI removes it. For example, 65000 ms after
            // startASRUI, 65000 is passed to the formatter. A zero startRecordTime means no
            // recording has started, and the loop ends.
            if (startRecordTime == 0 || binding == null) return;
            long recordTime = System.currentTimeMillis() - startRecordTime;
            binding.tvTime.setText(DateUtil.convertMillisecondsToMMSS(recordTime));
            mainHandler.postDelayed(this, 1000);
        }
    };

    private void scrollToEnd() {
        // The last index is read on the calling thread and captured before the scroll is posted to
        // the UI thread.
        int itemCount = adapter.getItemCount() - 1;
        runOnUiThread(() -> binding.rvConv.scrollToPosition(itemCount));
    }

    /**
     * Returns true to abort entry. Network is checked first and shows the blocking network dialog.
     * The earphone rule applies only when the force-earphone setting is on.
     */
    private boolean isConditionNotReady() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            showConnectNetTipDialog();
            return true;
        }
        if (SettingsManager.getInstance().isForceUseEarphone() && !AudioSourceManager.getInstance().isConnected()) {
            ToastUtil.showToast(this, getString(R.string.ysai_use_earphone_tip));
            return true;
        }
        return false;
    }

    /**
     * Result of the auth step: onSuccess continues into initPage and onEnd reports a cancel.
     */
    private interface ICheckAuthCallback {
        void onSuccess();

        void onEnd();
    }

    /**
     * Bridges AuthHelper to the local callback: the first lambda maps to onSuccess, and
     * AuthHelper's onCancel maps to onEnd. AuthHelper's own onSuccess handler is empty.
     */
    private void checkAuthAndInit(ICheckAuthCallback callback) {
        authHelper.checkAuthAndInit(() -> {
                    if (callback != null) callback.onSuccess();
                }
                , new AuthHelper.IAuthHelperCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) callback.onEnd();
                    }
                });
    }

    /**
     * Result of a permission step: onGranted continues the chain and onEnd reports that it stopped
     * or was skipped.
     */
    private interface IPerCallback {
        void onGranted();

        void onEnd();
    }

    /**
     * Whatever the notification step reports, the record-permission step follows 100 ms later.
     * showPermissionDialog returns early while the shared dialog is still added, and the delay
     * separates the two prompts.
     */
    private void getPer(IPerCallback callback) {
        getNotificationPer(new IPerCallback() {
            @Override
            public void onGranted() {
                HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                    getRecordPer(callback);
                }, 100);
            }

            @Override
            public void onEnd() {
                HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> {
                    getRecordPer(callback);
                }, 100);
            }
        });
    }

    private void getRecordPer(IPerCallback callback) {
        List<String> list;
        boolean isAboveS = false;
        // Above Android R, BLUETOOTH_CONNECT is requested alongside RECORD_AUDIO. isAboveS records
        // whether it must also be granted before skipping the prompt.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            list = List.of(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
            isAboveS = true;
        } else {
            list = List.of(Manifest.permission.RECORD_AUDIO);
        }
        // Already granted means no prompt: continue straight to the next step. Below API 31, only
        // RECORD_AUDIO is checked.
        if (PermissionX.isGranted(this, Manifest.permission.RECORD_AUDIO) && (!isAboveS || PermissionX.isGranted(this, Manifest.permission.BLUETOOTH_CONNECT))) {
            callback.onGranted();
            return;
        }
        showPermissionDialog(getString(R.string.ysai_voice_assistant_permission_prompt), new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                showPerHint(getString(R.string.ysai_voice_assistant_permission_prompt));
                // The explanatory hint stays visible while the system request runs and is hidden
                // when the result arrives. onGranted fires only if every listed permission was
                // granted; after a partial denial, neither callback fires.
                PermissionX.init(AIImageUnderstandingActivity.this)
                        .permissions(list)
                        .request((allGranted, grantedList, deniedList) -> {
                            hidePerHint();
                            if (allGranted) {
                                callback.onGranted();
                            }
                        });
            }

            @Override
            public void onCancel() {
                callback.onEnd();
            }
        });
    }

    /**
     * Limits the notification prompt to the first pass through getPer in this instance; later
     * passes skip straight to onEnd.
     */
    private boolean isShowNotifyPerTip = true;

    private void getNotificationPer(IPerCallback callback) {
        if (!isShowNotifyPerTip) {
            callback.onEnd();
            return;
        }
        isShowNotifyPerTip = false;
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//more than + contain 13
            if (!PermissionX.isGranted(this, Manifest.permission.POST_NOTIFICATIONS)) {
                showPermissionDialog(getString(R.string.ysai_ai_open_notification_tip2), new MsgDialogFragment.OnDialogClick() {
                    @Override
                    public void onConfirm() {
                        showPerHint(getString(R.string.ysai_ai_open_notification_tip2));
                        PermissionX.init(AIImageUnderstandingActivity.this)
                                .permissions(Manifest.permission.POST_NOTIFICATIONS)
                                .request((allGranted, grantedList, deniedList) -> {
                                    hidePerHint();
                                    // Continues with onGranted whether or not notifications were
                                    // allowed, so a denial does not block the microphone step.
                                    callback.onGranted();
                                });
                    }

                    @Override
                    public void onCancel() {
                        callback.onEnd();
                    }
                });
            } else {
                callback.onGranted();
            }
        } else {
            callback.onEnd();
        }
    }

    private void showConnectNetTipDialog() {
        if (msgDialogFragment.isAdded()) return;
        // This dialog is not cancelable, shows no cancel button, and both click handlers are
        // empty, so dismissing it does not retry entry.
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setCancelable(false);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_connect_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private String getCodeStr(int code) {
        // Resolves an error code to its display text through ErrorCode, using this activity as the
        // context.
        return ErrorCode.getCodeStr(this, code);
    }

    private void showPermissionDialog(String tip, MsgDialogFragment.OnDialogClick onDialogClick) {
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(tip);
        msgDialogFragment.setOnDialogClick(onDialogClick);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showDeleteDialog() {
        // Confirming clears the cached history, and also stops listening and playback.
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setCancelable(true);
        msgDialogFragment.setShowCancel(true);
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

    private void clearHistory() {
        if (viewModel == null) return;
        viewModel.clearCacheList();
        stopASRUI();
        viewModel.stopASR();
        viewModel.stopTTS();
    }

    private void showPerHint(String msg) {
        // The isAdded guard keeps a second request from showing the same fragment again.
        if (perHintDialogFragment.isAdded()) return;
        perHintDialogFragment.setTitle(getString(R.string.ysai_permission_hint));
        perHintDialogFragment.setMsg(msg);
        perHintDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void hidePerHint() {
        if (!perHintDialogFragment.isAdded()) return;
        perHintDialogFragment.dismiss();
    }

    private void showFileChooser() {
        Log.d(TAG, "showFileChooser");
        // Any MIME type is accepted; the chosen file is handled in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, AUDIO_FILE_SELECT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AUDIO_FILE_SELECT_CODE) {
            // Needs both returned data and an initialized page. The content Uri is turned into an
            // absolute file path and handed to startChatPre.
            if (data != null && viewModel != null) {
                Uri uri = data.getData();
                String imagePath = GetFilePathFromUri.getFileAbsolutePath(this, uri);
                LogUtil.debug(TAG, "imagePath = " + imagePath);
                viewModel.startChatPre(imagePath);
            }
        }
    }

    private void startTakePhoto() {
    }

}
