/*
 * Drives a call-recording screen: it reads the saved source and target languages, sets the view
 * model to record only, and mirrors the view model's device state, elapsed time, PCM frames and
 * loading flag into the UI. A start goes through toggleRecord, the language picker and a usage
 * check before startCallTrans. A stop calls stopCallTrans, and the IDLE or STOPPED state that
 * follows opens a naming dialog whose confirm saves the data and opens the summary page. The flags
 * isSaved and isRunning are shared by the state observer, the save button and saveRecord, and they
 * keep the naming prompt to once per run. Start and stop come from the screen's button or from
 * device commands, and resume and pause tell any registered device that the screen is entering or
 * leaving.
 */
package com.selviro.ai.ui;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.selviro.ai.AiOpenInterface;
import com.selviro.ai.R;
import com.selviro.ai.databinding.AiActivityCallRecordBinding;
import com.selviro.ai.helper.UsagePayPageHelper;
import com.selviro.ai.language.LanguageConstant;
import com.selviro.ai.language.LanguageListItem;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.openinterface.ICallTransDevice;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.BilingualLangSelectDialogFragment;
import com.selviro.ai.ui.dialog.EditDialogFragment;
import com.selviro.ai.ui.dialog.LoadingDialogFragment;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.util.ActivityUtil;
import com.selviro.claw.utils.DateUtil;
import com.selviro.claw.utils.DebounceListener;
import com.selviro.ai.util.SpUtil;
import com.selviro.ai.util.ToastUtil;
import com.selviro.ai.viewmodel.CallTransViewModel;

import java.util.List;

public class CallRecordActivity extends BaseActivity<AiActivityCallRecordBinding> {

    private static final String TAG = "CallRecordActivity";

    private CallTransViewModel viewModel;
    /**
     * Both languages are overwritten in initData from saved preferences and written back whenever
     * the user confirms the language picker, so these defaults matter only before initData runs.
     */
    private String srcLanguage = LanguageConstant.getDefaultChineseLang();// 源语言(机主端)
    private String tranLanguage = LanguageConstant.getDefaultEnglishLang();// 翻译语言（对方端）

    /**
     * Blocks a second naming prompt for the same run. RUNNING clears it, and saveRecord clears it
     * again on failure so the save button can prompt again.
     */
    private boolean isSaved = false;// 是否保存过文件
    /**
     * Set only once the state reaches RUNNING, so a start that fails never reaches the naming
     * prompt when the state later turns IDLE or STOPPED.
     */
    private boolean isRunning = false;// 本地是否转写在启动中

    /**
     * Each dialog is one reused instance, and its show method checks isAdded first, so a request
     * made while it is showing is ignored. msgDialogFragment is shared by three different prompts,
     * so whichever one is open blocks the other two.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private final EditDialogFragment editDialogFragment = new EditDialogFragment();
    private final BilingualLangSelectDialogFragment selectDialogFragment = new BilingualLangSelectDialogFragment();
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();

    @Override
    protected AiActivityCallRecordBinding getViewBinding() {
        return AiActivityCallRecordBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        binding.pcmVisualizer.setWaveColor(ContextCompat.getColor(this, R.color.ai_primary_color));
    }

    @Override
    protected void initData() {
        // These keys are the same ones showLangSelectDialog writes, so the last confirmed pair is
        // restored on the next visit.
        srcLanguage = SpUtil.getInstance().getString("cat_lang_in", LanguageConstant.getDefaultChineseLang());
        tranLanguage = SpUtil.getInstance().getString("cat_lang_out", LanguageConstant.getDefaultEnglishLang());

        viewModel = new ViewModelProvider(this).get(CallTransViewModel.class);
        viewModel.setOnlyRecord(true);
        viewModel.setLanguage(srcLanguage, tranLanguage);

        viewModel.getChatListLiveData();

        viewModel.getDeviceCmdLiveData().observe(this, integer -> {
            if (integer == null) {
                return;
            }

            // Commands 1 and 2 both call toggleRecord, which picks start or stop from
            // isRTASRRunning and not from the command value; any other value is ignored.
            if (integer == 1) {
                // 通话录音设备端开始录音
                toggleRecord();
            } else if (integer == 2) {
                // 通话录音设备端停止录音，保存数据
                toggleRecord();
            }
        });

        // The naming prompt is raised here and not in a click handler because stops from the save
        // button, the play button and device commands all end in this state.
        viewModel.getDeviceStateInfoLiveData().observe(this, calStateInfo -> {
            switch (calStateInfo.getState()) {
                case IDLE:
                case STOPPED:
                    // 启动失败时，不保存文件
                    hideLoadingDialog();
                    switchOnStoppedUI();

                    // Example: STARTING, then START_FAILED, then STOPPED leaves isRunning false,
                    // so there is no prompt. RUNNING then STOPPED prompts once, and a repeated
                    // STOPPED finds isSaved true and does nothing.
                    if (!isSaved && isRunning) {
                        isSaved = true;
                        isRunning = false;
                        // 录音结束（同步设备端停止录音），引导用户保存文件
                        showRecordNameDialog();
                    }
                    break;
                case STARTING:
                    showLoadingDialog();
                    break;
                case RUNNING:
                    // A new run resets both flags so that its stop will prompt for a name.
                    isSaved = false;
                    isRunning = true;
                    hideLoadingDialog();
                    switchOnRecordingUI();
                    break;
                // A failed start only hides the loading dialog; the stopped layout stays and
                // isRunning keeps its value.
                case START_FAILED:
                    hideLoadingDialog();
                    break;
            }
        });

        // 时间
        viewModel.getRecordDurationLiveData().observe(this, duration -> {
            if (duration == null) {
                return;
            }
            binding.tvTime.setText(DateUtil.convertMillisecondsToMMSS(duration));
        });

        viewModel.getPcmDataLiveData().observe(this, pcmData -> {
            // Null or empty frames are dropped before they reach the visualizer, which is given
            // the frame length explicitly.
            if (pcmData == null || pcmData.length <= 0) {
                return;
            }
            binding.pcmVisualizer.onPcmFrame(pcmData, pcmData.length);
        });

        viewModel.getLoadingLiveData().observe(this, loading -> {
            if (loading == null) {
                return;
            }

            // The view model can ask for the loading dialog apart from state changes; both paths
            // use the isAdded-guarded show and hide.
            if (loading) {
                showLoadingDialog();
            } else {
                hideLoadingDialog();
            }
        });
    }

    // 用户次数用完时显示
    private void showUsageExceededDialog() {
        // Reached when the usage check in showLangSelectDialog calls onNeedPay. Confirm opens the
        // recharge page, cancel does nothing, and recording stays unstarted either way.
        if (msgDialogFragment.isAdded()) {
            return;
        }

        msgDialogFragment.setTitle(getString(R.string.ysai_usage_exceeded_title));
        msgDialogFragment.setMsg(getString(R.string.ysai_usage_exceeded_msg));
        msgDialogFragment.setConfirmText(getString(R.string.ysai_go_recharge));

        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                UsagePayPageHelper.jumpUsagePayPage(CallRecordActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });

        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void initListener() {
        // Registering the callback makes the system back action follow the same rule as the back
        // icon: while transcription runs, ask before leaving.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        binding.ivBack.setOnClickListener(v -> {
            // Leaving in the middle of a run goes through showRecordingDialog, whose confirm calls
            // stopCallTrans before finishing.
            if (viewModel != null && viewModel.isRTASRRunning()) {
                showRecordingDialog();
                return;
            }

            finish();
        });

        binding.ivList.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                ActivityUtil.jump(CallRecordActivity.this, CallTransInfoListActivity.class);
            }
        });

        binding.flPlayPause.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                toggleRecord();
            }
        });

        binding.tvSave.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (viewModel != null) {
                    // While running, Save acts as stop, and the naming prompt follows from the
                    // STOPPED state. When stopped, it prompts directly unless this run was already
                    // prompted.
                    if (viewModel.isRTASRRunning()) {
                        viewModel.stopCallTrans();
                    } else {
                        if (!isSaved) {
                            isSaved = true;
                            showRecordNameDialog();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shared by the play button and device commands. A running session is stopped. Otherwise a
     * start needs an active call, or a tip is shown instead, and with a call the language picker
     * leads to the actual start.
     */
    private void toggleRecord() {
        if (viewModel == null) {
            return;
        }

        if (viewModel.isRTASRRunning()) {
            viewModel.stopCallTrans();
        } else {
            if (!viewModel.isCalling()) {
                showMsgDialog(getString(R.string.ysai_call_first_tip));
                return;
            }

            showLangSelectDialog();
        }
    }

    /**
     * Created as a field initialiser and registered in initListener. It reads viewModel when back
     * is pressed, not when it is created.
     */
    private final OnBackPressedCallback onBackPressedCallback =
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (viewModel != null && viewModel.isRTASRRunning()) {
                        showRecordingDialog();
                        return;
                    }

                    finish();
                }
            };

    @Override
    protected void onResume() {
        super.onResume();

        // 通知设备：UI进入
        ICallTransDevice callTransDeviceImpl = AiOpenInterface.getInstance().getCallTransDeviceImpl();
        // No device implementation may be registered, so the notice is sent only when one exists;
        // onPause sends the matching exit notice.
        if (callTransDeviceImpl != null) {
            callTransDeviceImpl.uiEnter();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 通知设备：UI退出
        ICallTransDevice callTransDeviceImpl = AiOpenInterface.getInstance().getCallTransDeviceImpl();
        if (callTransDeviceImpl != null) {
            callTransDeviceImpl.uiExit();
        }
    }

    /**
     * Hides the play icon, shows the end animation view and starts the waveform. INVISIBLE keeps
     * the icon's space in the layout.
     */
    private void switchOnRecordingUI() {
        binding.ivPlay.setVisibility(View.INVISIBLE);
        binding.lavRecordEnd.setVisibility(View.VISIBLE);
        binding.pcmVisualizer.start();
    }

    /**
     * Undoes switchOnRecordingUI and resets the clock text, because the duration observer writes
     * only when a new value arrives.
     */
    private void switchOnStoppedUI() {
        binding.ivPlay.setVisibility(View.VISIBLE);
        binding.lavRecordEnd.setVisibility(View.INVISIBLE);
        binding.pcmVisualizer.stop();

        // 页面重置为初始态
        binding.tvTime.setText("00:00");
    }

    private void showRecordingDialog() {
        if (msgDialogFragment.isAdded()) {
            return;
        }

        // Cancel is shown so the user can stay on the page; confirm stops the run and closes the
        // screen.
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(getString(R.string.ysai_record_tip));

        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                if (viewModel != null) {
                    viewModel.stopCallTrans();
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
        if (editDialogFragment.isAdded()) {
            return;
        }

        editDialogFragment.setTitle(getString(R.string.ysai_record_name));
        editDialogFragment.setHintText(getString(R.string.ysai_please_input_record_name));

        editDialogFragment.setOnDialogClick(new EditDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm(String text) {
                saveRecord(text);
            }

            @Override
            public void onCancel() {
                // Cancelling discards the recorded list. isSaved stays true, so Save will not
                // prompt again until the next run reaches RUNNING.
                viewModel.cleanRecordList();
            }
        });

        editDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void saveRecord(String fileName) {
        if (viewModel == null) {
            return;
        }

        // A null or -1 id counts as failure: a toast is shown and isSaved is reset so Save can
        // prompt again. On success the list is cleared, the summary page opens with the id under
        // the extra key "id", and this screen finishes.
        viewModel.saveData(fileName, id -> {
            if (id == null || id == -1) {
                ToastUtil.showToast(CallRecordActivity.this, "保存录音失败");
                isSaved = false;
                return;
            }

            // 清空历史
            viewModel.cleanRecordList();

            // 进入总结页面
            Intent intent = new Intent(CallRecordActivity.this, CallTransSummaryActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);

            finish();
        });
    }

    private void showLangSelectDialog() {
        if (selectDialogFragment.isAdded()) {
            return;
        }

        // The same RTASR list is offered for both sides, preselected with the current pair.
        List<LanguageListItem> allLangList = LanguageConstant.getRtasrLanguageList();
        selectDialogFragment.setLanguageList(allLangList, allLangList, srcLanguage, tranLanguage);

        // On confirm the pair is stored in the fields, in preferences and in the view model before
        // the usage check, so a pair that is chosen but then blocked by the pay prompt is still
        // kept.
        selectDialogFragment.setOnDialogClick((srcLanguageItem, tranLanguageItem) -> {
            srcLanguage = srcLanguageItem.getLang();
            tranLanguage = tranLanguageItem.getLang();

            SpUtil.getInstance().putString("cat_lang_in", srcLanguage);
            SpUtil.getInstance().putString("cat_lang_out", tranLanguage);

            viewModel.setLanguage(srcLanguage, tranLanguage);

            viewModel.checkDeviceUsageSafe(9, new UserDeviceUsageManager.SafeDeviceUsageCallback() {
                @Override
                public void onPass() {
                    viewModel.startCallTrans();
                }

                @Override
                public void onNeedPay() {
                    showUsageExceededDialog();
                }
            });
        });

        selectDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * The isAdded guard avoids a second show of the same fragment instance, which FragmentManager
     * would reject. Setting cancelable to false stops the user from dismissing it.
     */
    private void showLoadingDialog() {
        if (loadingDialogFragment.isAdded()) {
            return;
        }
        loadingDialogFragment.setCancelable(false);
        loadingDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void hideLoadingDialog() {
        // Dismisses only while attached, so repeated hide calls from the state and loading
        // observers have no effect.
        if (!loadingDialogFragment.isAdded()) {
            return;
        }
        loadingDialogFragment.dismiss();
    }

    private void showMsgDialog(String msg) {
        if (msgDialogFragment.isAdded()) {
            return;
        }

        // The icon and cancel button are cleared because the shared instance may still hold
        // settings from showRecordingDialog. Both callbacks are empty, so the dialog only informs.
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(msg);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls stopCallTrans on destroy whatever the state, which covers exits that did not stop
        // the run first.
        if (viewModel != null) {
            viewModel.stopCallTrans();
        }
    }

}
