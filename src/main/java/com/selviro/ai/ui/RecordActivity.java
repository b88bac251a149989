/*
 * Runs a live speech-recognition recording session whose state lives in RecordViewModel. The
 * screen observes LiveData for the transcribed parts, elapsed time, input level, errors and
 * loading, and reflects each of them in views or dialogs. The control button first passes a usage
 * check, then starts, pauses or resumes recording. Save pauses recording, asks for a name, saves,
 * and opens the summary screen for the returned id. Leaving while recognition runs asks the user
 * to confirm a discard. The isDiscarded and isSaved flags tell onDestroy whether it still has to
 * save or discard the session itself.
 */
package com.selviro.ai.ui;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.ai.R;
import com.selviro.ai.databinding.AiActivityRecordBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.manager.DataReportManager;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.adapter.RecordPartListAdapter;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.EditDialogFragment;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.claw.utils.DateUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.RecordViewModel;

public class RecordActivity extends BaseActivity<AiActivityRecordBinding> {

    /**
     * One message dialog instance is shared by the usage, leave-confirmation and short-recording
     * prompts. Each show method sets its own texts and, where needed, its own click handler before
     * showing it.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private final EditDialogFragment editDialogFragment = new EditDialogFragment();
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    private RecordViewModel recordViewModel;
    private String lang;
    private RecordPartListAdapter recordPartListAdapter;
    /**
     * Set when the user confirms leaving, so onDestroy does not save the draft it has just
     * discarded.
     */
    private boolean isDiscarded = false;
    /**
     * Back while recognition runs opens the leave confirmation instead of closing, the same rule
     * the back icon follows.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (recordViewModel.isRTASRRunning()) {
                showRecordingDialog();
            } else {
                finish();
            }
        }
    };
    /**
     * Wall-clock time at which recording started. The duration reports on discard and on save
     * subtract it from the current time.
     */
    private long startTime;
    /**
     * Set when a named save is confirmed, so onDestroy does not save a second, unnamed copy.
     */
    private boolean isSaved = false;

    @Override
    protected AiActivityRecordBinding getViewBinding() {
        return AiActivityRecordBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Keeps the display awake while this window is showing, so a long recording is not
        // interrupted by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recordPartListAdapter = new RecordPartListAdapter();
        binding.rvContent.setLayoutManager(new LinearLayoutManager(this));
        binding.rvContent.setAdapter(recordPartListAdapter);
        binding.rvContent.setHasFixedSize(true);
    }

    @Override
    protected void initData() {
        String tempLang = getIntent().getStringExtra("lang");
        LogUtil.info(TAG, "lang:" + tempLang);
        lang = tempLang;
        recordViewModel = new ViewModelProvider(this).get(RecordViewModel.class);
        recordViewModel.setVoiceSeparationEnable(true);
        // An empty or null list shows the no-record placeholder instead of the list. The list is
        // still submitted, so old parts are cleared.
        recordViewModel.getRecordPartListLiveData().observe(this, recordParts -> {
                    if (recordParts == null || recordParts.isEmpty()) {
                        binding.rvContent.setVisibility(View.INVISIBLE);
                        binding.llNoRecord.setVisibility(View.VISIBLE);
                    } else {
                        binding.rvContent.setVisibility(View.VISIBLE);
                        binding.llNoRecord.setVisibility(View.INVISIBLE);
                    }
                    recordPartListAdapter.submitList(recordParts);
                    if (recordParts != null) {
                        // Scrolls toward the newest part after each update.
                        binding.rvContent.smoothScrollToPosition(recordParts.size());
                    }
                }
        );
        recordViewModel.getRecordDurationLiveData().observe(this, duration -> {
            LogUtil.debug(TAG, "duration:" + duration);
            binding.tvRecordTime.setText(DateUtil.convertMillisecondsToHHMMSS(duration));
        });
        recordViewModel.getDbValueLiveData().observe(this, dbValue -> {
            // While paused the meter shows the lowest level whatever value arrives.
            if (recordViewModel.isPause()) {
                binding.ivVoiceLevel.setImageResource(R.drawable.image_voice_level_0);
                return;
            }
            // Buckets the value in steps of ten. Example: 65 fails the first two tests and passes
            // the third, showing level 2. Anything under 50 shows level 0, and 70 or more shows
            // level 3.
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
        recordViewModel.getErrorMsgLiveData().observe(this, errorMsg -> ToastUtil.showToast(RecordActivity.this, errorMsg.toString()));
        recordViewModel.getLoadingLiveData().observe(this, loading -> {
            // A null value leaves the dialog as it is.
            if (loading != null) {
                if (loading) {
                    showLoadingDialog();
                } else {
                    hideLoadingDialog();
                }
            }
        });
    }

    private void showUsageExceededDialog() {
        // The shared fragment may already be showing. Showing an added fragment again would throw,
        // so the call is skipped instead.
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_usage_exceeded_title));
        msgDialogFragment.setMsg(getString(R.string.ysai_usage_exceeded_msg));
        msgDialogFragment.setConfirmText(getString(R.string.ysai_go_recharge));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Confirming opens the usage payment page, and recording is not started.
                UsagePayPageHelper.jumpUsagePayPage(RecordActivity.this);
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
            if (recordViewModel.isRTASRRunning()) {
                showRecordingDialog();
            } else {
                finish();
            }
        });
        binding.ivControl.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // Every start, pause or resume goes through the usage check first. The check is
                // passed the number 8 as given. Only onPass changes the recording state.
                recordViewModel.checkDeviceUsageSafe(8, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
                    @Override
                    public void onPass() {
                        // Three cases. If nothing is running, recording starts with the intent's
                        // language and startTime is recorded. If recognition is running and
                        // paused, it resumes. If it is running and not paused, it pauses.
                        if (recordViewModel.isRTASRRunning()) {
                            if (recordViewModel.isPause()) {
                                recordViewModel.resumeRecord();
                                switchOnResumeUI();
                            } else {
                                recordViewModel.pauseRecord();
                                switchOnPauseUI();
                            }
                        } else {
                            recordViewModel.startRecord(lang);
                            startTime = System.currentTimeMillis();
                            switchOnStartUI();
                        }
                    }

                    @Override
                    public void onNeedPay() {
                        showUsageExceededDialog();
                    }
                });
            }
        });
        binding.llSave.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                // 如果录音时长太短，提示用户录音时长太短
                if (recordViewModel.isRecordTooShort()) {
                    showMsgDialog(getString(R.string.ysai_record_too_short));
                    return;
                }
                // 保存录音
                recordViewModel.pauseRecord();
                switchOnPauseUI();
                showRecordNameDialog();
            }
        });
    }

    private void switchOnStartUI() {
        binding.llNoRecord.setVisibility(View.INVISIBLE);
        binding.tvRecordMsg.setText(R.string.ysai_recording_recognition);
        binding.llSave.setVisibility(View.VISIBLE);
        binding.llControl.setVisibility(View.VISIBLE);
        binding.ivControl.setImageResource(R.drawable.ai_ic_record_stop);
        binding.tvControl.setText(R.string.ysai_pause);
    }

    private void switchOnStopUI() {
        binding.tvRecordMsg.setText(R.string.ysai_click_start_record);
        binding.llSave.setVisibility(View.GONE);
        binding.llControl.setVisibility(View.VISIBLE);
        binding.ivControl.setImageResource(R.drawable.ai_ic_resume);
        binding.tvControl.setText(R.string.ysai_start);
    }

    private void switchOnPauseUI() {
        binding.tvRecordMsg.setText(R.string.ysai_pause);
        binding.ivControl.setImageResource(R.drawable.ai_ic_resume);
        binding.tvControl.setText(R.string.ysai_continue);
    }

    private void switchOnResumeUI() {
        binding.tvRecordMsg.setText(R.string.ysai_recording_recognition);
        binding.ivControl.setImageResource(R.drawable.ai_ic_record_stop);
        binding.tvControl.setText(R.string.ysai_pause);
    }

    private void showRecordingDialog() {
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_record_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                isDiscarded = true;
                // Whole seconds, truncated. Example: started 90,500 ms ago reports 90.
                long recordDuration = (System.currentTimeMillis() - startTime) / 1000;
                DataReportManager.getInstance().reportRecordingSummaryDuration(recordDuration);
                if (recordViewModel != null) {
                    // The draft is dropped before recognition is stopped, and isDiscarded is
                    // already set, so onDestroy skips both steps.
                    recordViewModel.discardDraft();
                    recordViewModel.stopRecord();
                }
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showRecordNameDialog() {
        if (editDialogFragment.isAdded()) return;
        editDialogFragment.setTitle(getString(R.string.ysai_record_name));
        editDialogFragment.setHintText(getString(R.string.ysai_please_input_record_name));
        editDialogFragment.setOnDialogClick(new EditDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm(String name) {
                isSaved = true;
                // The callback opens the summary for the saved id and closes this screen once the
                // view model hands back the id. The report, stop and UI reset below run right
                // after this call is made.
                recordViewModel.saveData(name,
                        id -> {
                            LogUtil.debug(TAG, "数据已保存 id = " + id);
                            jumpRecordDetailActivity(id);
                            finish();
                        });
                long recordDuration = (System.currentTimeMillis() - startTime) / 1000;
                DataReportManager.getInstance().reportRecordingSummaryDuration(recordDuration);
                recordViewModel.stopRecord();
                switchOnStopUI();
            }

            @Override
            public void onCancel() {

            }
        });
        editDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void jumpRecordDetailActivity(long id) {
        Intent intent = new Intent(this, RecordSummaryActivity.class);
        // The summary screen receives the saved record's id as a long under the id extra.
        intent.putExtra("id", id);
        startActivity(intent);
    }

    private void showMsgDialog(String msg) {
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        // The cancel button ends up hidden for this showing; the shared fragment resets it when
        // the dialog closes.
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showLoadingDialog() {
        if (loadingDialogFragment.isAdded()) return;
        // Not cancelable, so the user cannot dismiss it while the view model is still working. It
        // closes only when loading turns false.
        loadingDialogFragment.setCancelable(false);
        loadingDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void hideLoadingDialog() {
        // Skipped when the dialog is not showing, so a false value arriving first is harmless.
        if (!loadingDialogFragment.isAdded()) return;
        loadingDialogFragment.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy. If the screen closes without a discard or named save while
        // recognition is running, a long enough recording is saved with no name and a too-short
        // one is discarded; recording is stopped either way. A configuration change keeps the
        // ViewModel, so the session goes on in the recreated screen.
        if (!isDiscarded && !isSaved && recordViewModel != null && !isChangingConfigurations()) {
            if (recordViewModel.isRTASRRunning()) {
                if (!recordViewModel.isRecordTooShort()) {
                    // With no name and no callback, the draft is saved but no summary screen is
                    // opened.
                    recordViewModel.saveData(null, null);
                } else {
                    recordViewModel.discardDraft();
                }
                recordViewModel.stopRecord();
            }
        }
        super.onDestroy();
    }
}
