/*
 * Drives a recording screen backed by CardRecordViewModel. Button clicks call the view model to
 * start, pause, resume, stop or save. LiveData observers turn its recording, pause, duration, PCM
 * frame, state and loading values back into the waveform view, timer, button icons and dialogs. A
 * finished recording leaves the screen in one of two ways: it is saved, and
 * CardRecordSummaryActivity opens with the returned id, or the draft is discarded. The isDiscarded
 * and isSaved flags record which way the user left, and onDestroy reads them to decide whether an
 * unsaved recording is kept.
 */
package com.selviro.ai.ui;

import android.view.View;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.selviro.ai.R;
import com.selviro.ai.databinding.AiActivityCardRecordBinding;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.EditDialogFragment;
import com.selviro.ai.ui.dialog.LangSelectDialogFragment;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.DateUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.CardRecordViewModel;

import java.util.List;

public class CardRecordActivity extends BaseActivity<AiActivityCardRecordBinding> {
    private static final String TAG = "CardRecordActivity";
    private CardRecordViewModel viewModel;
    /**
     * One message dialog instance serves both the leave-while-recording prompt and the calling
     * prompt. Each show method rewrites its text and callbacks, and the isAdded check stops a
     * second show while either prompt is on screen.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private final EditDialogFragment editDialogFragment = new EditDialogFragment();
    private final LangSelectDialogFragment selectDialogFragment = new LangSelectDialogFragment();
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    /**
     * Set when the user chose to drop the recording; the END state handler and onDestroy both skip
     * saving while it is true.
     */
    private boolean isDiscarded = false;
    /**
     * Set when a named save starts and cleared if that save fails, so onDestroy does not auto-save
     * the same recording again.
     */
    private boolean isSaved = false;

    /**
     * Enabled from creation, so the system back gesture always runs this check instead of the
     * default finish.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (viewModel == null) {
                finish();
                return;
            }
            // 只要正在录音（无论处于录制还是暂停状态），都需要拦截并提示
            if (viewModel.isRecording() || viewModel.isPaused()) {
                showRecordingDialog();
            } else {
                // 空闲状态（未录音或已结束），清理草稿后退出
                isDiscarded = true;
                viewModel.discardDraft();
                finish();
            }
        }
    };

    @Override
    protected AiActivityCardRecordBinding getViewBinding() {
        return AiActivityCardRecordBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Keeps the display on for as long as this screen is shown, so it does not time out during
        // a recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        binding.pcmVisualizer.setWaveColor(ContextCompat.getColor(this, R.color.ai_primary_color));
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(CardRecordViewModel.class);
        viewModel.getIsRecordingLiveData().observe(this, isRecording -> {
            if (isRecording) {
                binding.pcmVisualizer.start();
            } else {
                binding.pcmVisualizer.stop();
            }
        });

        viewModel.getIsPausedLiveData().observe(this, isPaused -> {
            if (isPaused) {
                binding.pcmVisualizer.pause();
            } else {
                // 如果处于录音状态且取消了暂停，则恢复
                if (viewModel.isRecording()) {
                    binding.pcmVisualizer.resume();
                }
            }
        });

        viewModel.getRecordDurationLiveData().observe(this, aLong -> {
            if (aLong != null) {
                binding.tvTime.setText(DateUtil.convertMillisecondsToMMSS(aLong));
            }
        });

        viewModel.getPcmDataLiveData().observe(this, data -> {
            // A non-empty frame feeds the waveform and an empty array is ignored. A null frame
            // draws silence only while paused, so the waveform goes flat just for a pause.
            if (data != null && data.length > 0) {
                binding.pcmVisualizer.onPcmFrame(data, data.length);
            } else if (data == null) {
                if (viewModel.isPaused()) {
                    binding.pcmVisualizer.onSilent();
                }
            }
        });

        // The state drives the button icons, the end-of-recording save and the language prompt; a
        // null state is ignored.
        viewModel.getRecordStateLiveData().observe(this, state -> {
            LogUtil.debug(TAG, "Record state changed: " + state);
            if (state == null) return;
            switch (state) {
                case IDLE:
                    // UI reset
                    switchOnStoppedUI();
                    break;
                case RECORDING:
                    switchOnRecordingUI();
                    break;
                case PAUSED:
                    switchOnPausedUI();
                    break;
                // END auto-saves with an empty name unless the user already chose to discard;
                // saveRecord then opens the summary or shows a failure toast.
                case END:
                    if (!isDiscarded) {
                        saveRecord("");
                    }
                    break;
                // NEED_LANG asks for a language, and the picked language is applied before
                // recording starts again in showLangSelectDialog.
                case NEED_LANG:
                    showLangSelectDialog();
                    break;
            }
        });

        // The loading dialog follows the view model's busy flag; null is ignored.
        viewModel.getLoadingLiveData().observe(this, isLoading -> {
            if (isLoading == null) return;
            if (isLoading) {
                showLoadingDialog();
            } else {
                hideLoadingDialog();
            }
        });

    }

    @Override
    protected void initListener() {
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        binding.ivBack.setOnClickListener(v -> {
            // Only an active, unpaused recording asks for confirmation here. When paused or idle
            // the screen finishes directly, and onDestroy then auto-saves a paused recording that
            // has some duration.
            if (viewModel != null && viewModel.isRecording() && !viewModel.isPaused()) {
                showRecordingDialog();
            } else {
                finish();
            }
        });

        binding.flPlayPause.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (viewModel == null) {
                    return;
                }
                // One button maps to three actions by branch order: recording and paused resumes,
                // recording and running pauses, not recording starts. While a call is active,
                // start and resume are refused with a prompt; pause is always allowed.
                boolean calling = viewModel.isCalling();
                if (viewModel.isRecording()) {
                    if (viewModel.isPaused()) {
                        if (calling) {
                            showCallingDialog();
                        } else {
                            viewModel.resumeRecord();
                        }
                    } else {
                        viewModel.pauseRecord();
                    }
                } else {
                    if (calling) {
                        showCallingDialog();
                    } else {
                        viewModel.startRecord();
                    }
                }
            }
        });

        binding.tvSave.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (viewModel == null) {
                    return;
                }
                // Saving needs an active recording or a non-zero duration. A running recording is
                // paused first so it does not keep recording while the name dialog is open.
                long recordDuration = viewModel.getRecordDuration();
                if (viewModel.isRecording() || recordDuration != 0) {
                    if (viewModel.isRecording() && !viewModel.isPaused()) {
                        viewModel.pauseRecord(); // 停顿录音
                    }
                    showRecordNameDialog();
                } else {
                    ToastUtil.showToast(CardRecordActivity.this, getString(R.string.ysai_record_too_short));
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // uiEnter runs on every resume, not only the first; uiExit runs once, in onDestroy.
        if (viewModel != null) {
            viewModel.uiEnter();
        }
    }

    /**
     * The play icon and the record-end animation swap visibility; INVISIBLE keeps their layout
     * space, so the button area does not shift.
     */
    private void switchOnRecordingUI() {
        binding.ivPlay.setVisibility(View.INVISIBLE);
        binding.lavRecordEnd.setVisibility(View.VISIBLE);
    }

    private void switchOnPausedUI() {
        binding.ivPlay.setVisibility(View.VISIBLE);
        binding.lavRecordEnd.setVisibility(View.INVISIBLE);
    }

    /**
     * Same icons as the paused state, plus the timer reset to zero.
     */
    private void switchOnStoppedUI() {
        binding.ivPlay.setVisibility(View.VISIBLE);
        binding.lavRecordEnd.setVisibility(View.INVISIBLE);
        binding.tvTime.setText("00:00");
    }

    private void showRecordingDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_record_tip));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Confirm throws the recording away. The flag blocks both the END auto-save and
                // onDestroy's save, and discardDraft runs before stopRecord.
                isDiscarded = true;
                if (viewModel != null) {
                    viewModel.discardDraft();
                    viewModel.stopRecord();
                }
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showCallingDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_calling_not_record_tip));
        // Only an OK button is shown, and both callbacks are empty because this dialog only
        // informs.
        msgDialogFragment.setShowCancel(false);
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

    private void showRecordNameDialog() {
        if (editDialogFragment.isAdded()) {
            return;
        }
        editDialogFragment.setTitle(getString(R.string.ysai_record_name));
        editDialogFragment.setHintText(getString(R.string.ysai_please_input_record_name));
        editDialogFragment.setOnDialogClick(new EditDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm(String inputContent) {
                // isSaved is set before the save result arrives so a destroy in the meantime does
                // not auto-save too; saveRecord clears it on failure.
                isSaved = true;
                saveRecord(inputContent);
            }

            @Override
            public void onCancel() {

            }
        });
        editDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void saveRecord(String inputContent) {
        if (viewModel == null) {
            return;
        }
        // The callback gets the new record id, and null or -1 means failure. On success the
        // summary screen for that id opens and this screen finishes.
        viewModel.saveRecord(inputContent, aLong -> {
            LogUtil.debug(TAG, "saveRecord id: " + aLong);
            if (aLong != null && aLong != -1) {
                CardRecordSummaryActivity.startActivity(this, aLong);
                finish();
            } else {
                isSaved = false;
                ToastUtil.showToast(this, "保存录音失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Leaving without an explicit save or discard: a recording with some duration is
        // auto-saved without a name, and one of zero duration is dropped. A configuration change
        // keeps the ViewModel, so the recording goes on in the recreated screen.
        if (!isDiscarded && !isSaved && !isChangingConfigurations()) {
            if (viewModel != null && viewModel.isRecording()) {
                if (viewModel.getRecordDuration() > 0) {
                    viewModel.saveRecord(null, null);
                } else {
                    viewModel.discardDraft();
                }
            }
        }
        // Stopping the recording and cleaning temp files happen for every exit but a
        // configuration change, after the keep-or-drop decision above.
        super.onDestroy();
        if (viewModel != null && !isChangingConfigurations()) {
            viewModel.stopRecord();
            viewModel.cleanTempFile();
            viewModel.uiExit();
        }
    }

    private void showLangSelectDialog() {
        showLangSelectDialog(LanguageConstant.getRtasrLanguageList(), item -> {
            if (viewModel == null) return;
            if (viewModel.isCalling()) {
                showCallingDialog();
            } else {
                viewModel.setLanguage(item.getLang());
                viewModel.startRecord();
            }
        });
    }

    /**
     * The isAdded check keeps a repeated NEED_LANG state from showing the picker twice.
     */
    private void showLangSelectDialog(List<LanguageListItem> langList, LangSelectDialogFragment.OnDialogClick onDialogClick) {
        if (selectDialogFragment.isAdded()) {
            return;
        }
        selectDialogFragment.setLanguageList(langList);
        selectDialogFragment.setOnDialogClick(onDialogClick);
        selectDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showLoadingDialog() {
        if (loadingDialogFragment.isAdded()) {
            return;
        }
        // Made non-cancelable so back or an outside tap cannot close it; only the loading flag
        // turning false does.
        loadingDialogFragment.setCancelable(false);
        loadingDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void hideLoadingDialog() {
        // A dialog that is not currently added is left alone rather than dismissed.
        if (!loadingDialogFragment.isAdded()) {
            return;
        }
        loadingDialogFragment.dismiss();
    }
}
