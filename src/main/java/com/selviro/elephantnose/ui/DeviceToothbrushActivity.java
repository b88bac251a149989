/*
 * Shows one toothbrush by first finding a valid Bluetooth address, then getting
 * DeviceToothbrushViewModel and driving the screen from the LiveData it exposes. Connection state
 * is observed first. Only a CONNECTED state starts observation of battery, clean mode and clean
 * time, and each of these restyles its own views. Taps on the mode and time rows only send the
 * chosen value through the view model, so the drawn selection follows what those LiveData emit
 * later. Renaming goes through a dialog, and its result picks one of several follow-up messages,
 * all shown through one shared MsgDialogFragment.
 */
package com.selviro.elephantnose.ui;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.CleanMode;
import com.selviro.elephantnose.constant.CleanTime;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.databinding.ActivityDeviceToothbrushBinding;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.model.DeviceModel;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.EditDeviceNameFragment;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.util.DebounceListener;
import com.selviro.elephantnose.viewmodel.DeviceToothbrushViewModel;
import com.selviro.lib.util.AnimUtil;
import com.selviro.lib.util.BluetoothUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.ThemeUtil;

public class DeviceToothbrushActivity extends BaseActivity<ActivityDeviceToothbrushBinding> {

    /**
     * Stays null whenever no valid address is found, which is what every click handler and the
     * rename dialog check before acting.
     */
    private DeviceToothbrushViewModel viewModel;
    private String mMac;
    /**
     * One dialog instance is reused by every message method; its isAdded check lets only one
     * message show at a time, and a request made while it is up is dropped.
     */
    private MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private EditDeviceNameFragment editDeviceNameFragment;
    /**
     * Kept so a later initData call can detach the observer from the previous connection LiveData
     * before attaching to the one for the current address; otherwise repeated initData calls would
     * leave extra observers updating the UI.
     */
    private LiveData<ConnectionState> connectionStateLiveData;

    @Override
    protected ActivityDeviceToothbrushBinding getViewBinding() {
        ThemeUtil.setStatusBarTransparent(getWindow());
        return ActivityDeviceToothbrushBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        binding.ivTypeList.setOnClickListener(v -> jumpDeviceListActivity());
        binding.ivSettings.setOnClickListener(v -> jumpSettingsActivity());
        binding.tvDeviceName.setOnClickListener(v -> showEditDeviceNameDialog());
        binding.ivEdit.setOnClickListener(v -> showEditDeviceNameDialog());
        // Mode taps only request the change; the highlighted mode is redrawn by updateCleanModeUI
        // when the clean mode LiveData emits.
        binding.llCleanMode.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (viewModel != null) {
                    viewModel.setCleanMode(CleanMode.CLEAN);
                }
            }
        });
        binding.llSensitiveMode.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (viewModel != null) {
                    viewModel.setCleanMode(CleanMode.SENSITIVE);
                }
            }
        });
        // Like the mode rows, time taps only send the request; updateTimeModeUI redraws the
        // selection from the emitted value.
        binding.tv30S.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (viewModel != null) {
                    viewModel.setCleanTime(CleanTime.TIME_30S);
                }
            }
        });
        binding.tv60S.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (viewModel != null) {
                    viewModel.setCleanTime(CleanTime.TIME_60S);
                }
            }
        });
        binding.tv90S.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                if (viewModel != null) {
                    viewModel.setCleanTime(CleanTime.TIME_90S);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The address is resolved in priority order: the intent's "mac" extra, then any address
        // already in mMac, then DeviceManager's current address. For example, a launch with no
        // extra but a stored current address uses the stored one.
        String intentMac = getIntent().getStringExtra("mac");
        LogUtil.info(TAG, "intentMac = " + intentMac);
        if (BluetoothUtil.isBluetoothAddress(intentMac)) {
            mMac = intentMac;
        }
        if (!BluetoothUtil.isBluetoothAddress(mMac)) {
            mMac = DeviceManager.getInstance().getCurrentMac();
        }
        // With no valid address the screen stays unbound: viewModel remains null, nothing is
        // observed and taps do nothing.
        if (!BluetoothUtil.isBluetoothAddress(mMac)) {
            return;
        }
        LogUtil.info(TAG, "mMac = " + mMac);
        DeviceManager.getInstance().setCurrentMac(mMac);
        // ViewModelProvider returns the same instance for this activity and class, so repeated
        // initData calls such as from onNewIntent reuse one view model.
        viewModel = new ViewModelProvider(this).get(DeviceToothbrushViewModel.class);

        DeviceInfo deviceInfo = viewModel.getDeviceInfo();
        if (deviceInfo != null) {
            binding.ivDevice.setImageResource(deviceInfo.getImageOverallResId());
            binding.tvDeviceName.setText(deviceInfo.getDeviceName());
        }

        binding.ivEdit.setVisibility(viewModel.isSupportEditName() ? View.VISIBLE : View.GONE);

        if (connectionStateLiveData != null) {
            connectionStateLiveData.removeObservers(this);
        }
        connectionStateLiveData = viewModel.getConnectionStateLiveData(mMac);
        // Observing with this activity as owner ties delivery to its lifecycle, so updates arrive
        // only while it is at least started and stop when it is destroyed.
        connectionStateLiveData.observe(this, this::updateConnectionUI);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String intentMac = intent.getStringExtra("mac");
        LogUtil.info(TAG, "newIntentMac = " + intentMac);
        if (BluetoothUtil.isBluetoothAddress(intentMac)) {
            mMac = intentMac;
        }
        initData();
    }

    /**
     * Only DISCONNECTED and CONNECTED change the screen; any other state is only logged. On
     * disconnect the battery shows "-" but the mode and time views keep their last look.
     */
    private void updateConnectionUI(ConnectionState connectionState) {
        LogUtil.info(TAG, "ConnectionState = " + connectionState.name());
        switch (connectionState) {
            case DISCONNECTED -> {
                binding.tvState.setText(R.string.disconnected);
                binding.tvBattery.setText("-");
            }
            case CONNECTED -> {
                binding.tvState.setText(R.string.connected);
                LiveData<Battery> batteryLiveData = viewModel.getBatteryLiveData();
                LiveData<CleanMode> cleanModeLiveData = viewModel.getCleanModeLiveData();
                LiveData<CleanTime> cleanTimeLiveData = viewModel.getCleanTimeLiveData();
                // Observers are removed before being added so that each CONNECTED emission leaves
                // one observer per LiveData instead of stacking another on every reconnect.
                batteryLiveData.removeObservers(DeviceToothbrushActivity.this);
                cleanModeLiveData.removeObservers(DeviceToothbrushActivity.this);
                cleanTimeLiveData.removeObservers(DeviceToothbrushActivity.this);
                batteryLiveData.observe(DeviceToothbrushActivity.this, this::updateBatteryUI);
                cleanModeLiveData.observe(DeviceToothbrushActivity.this, this::updateCleanModeUI);
                cleanTimeLiveData.observe(DeviceToothbrushActivity.this, this::updateTimeModeUI);
            }
        }
    }

    private void updateBatteryUI(Battery battery) {
        // Shows the left value as a percentage, for example 80 becomes "80%".
        binding.tvBattery.setText(battery.getLeft() + "%");
    }

    /**
     * The active mode is drawn at full opacity and disabled so tapping it again sends nothing; the
     * other is dimmed to 0.35 and stays tappable. The background is rotated from its current angle
     * toward 180 for CLEAN or 0 for SENSITIVE, with 600 as the last argument.
     */
    private void updateCleanModeUI(CleanMode cleanMode) {
        switch (cleanMode) {
            case CLEAN -> {
                binding.llCleanMode.setAlpha(1.0f);
                binding.llCleanMode.setEnabled(false);
                binding.llSensitiveMode.setAlpha(0.35f);
                binding.llSensitiveMode.setEnabled(true);
                AnimUtil.startRotationAnimation(binding.flModeBg, binding.flModeBg.getRotation(), 180, 600);
            }
            case SENSITIVE -> {
                binding.llCleanMode.setAlpha(0.35f);
                binding.llCleanMode.setEnabled(true);
                binding.llSensitiveMode.setAlpha(1.0f);
                binding.llSensitiveMode.setEnabled(false);
                AnimUtil.startRotationAnimation(binding.flModeBg, binding.flModeBg.getRotation(), 0, 600);
            }
        }
    }

    private void updateTimeModeUI(CleanTime cleanTime) {
        // All three options are reset to unselected first, so only the matching one is highlighted
        // afterwards; a value no case matches leaves all three plain.
        binding.view30S.setBackground(AppCompatResources.getDrawable(this, R.drawable.shape_circle));
        binding.view60S.setBackground(AppCompatResources.getDrawable(this, R.drawable.shape_circle));
        binding.view90S.setBackground(AppCompatResources.getDrawable(this, R.drawable.shape_circle));
        binding.tv30S.setBackground(null);
        binding.tv60S.setBackground(null);
        binding.tv90S.setBackground(null);
        switch (cleanTime) {
            case TIME_30S -> {
                binding.view30S.setBackground(AppCompatResources.getDrawable(this, R.drawable.shape_circle_selected));
                binding.tv30S.setBackground(AppCompatResources.getDrawable(this, R.drawable.bg_button));
            }
            case TIME_60S -> {
                binding.view60S.setBackground(AppCompatResources.getDrawable(this, R.drawable.shape_circle_selected));
                binding.tv60S.setBackground(AppCompatResources.getDrawable(this, R.drawable.bg_button));
            }
            case TIME_90S -> {
                binding.view90S.setBackground(AppCompatResources.getDrawable(this, R.drawable.shape_circle_selected));
                binding.tv90S.setBackground(AppCompatResources.getDrawable(this, R.drawable.bg_button));
            }
        }
    }

    private void jumpDeviceListActivity() {
        startActivity(new Intent(this, DeviceListActivity.class));
    }

    private void jumpSettingsActivity() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * The dialog is created lazily and reused. Nothing opens without a view model, while the
     * dialog is already added, or when isVisible is false. After a confirmed name is applied, a
     * Qualcomm chip leads to the reboot prompt and any other chip to the success note; a failure
     * shows the error message, and cancelling does nothing.
     */
    private void showEditDeviceNameDialog() {
        if (editDeviceNameFragment == null) {
            editDeviceNameFragment = new EditDeviceNameFragment();
        }
        if (viewModel == null || editDeviceNameFragment.isAdded() || !isVisible) {
            return;
        }
        editDeviceNameFragment.setOnDialogClick(new EditDeviceNameFragment.OnDialogClick() {
            @Override
            public void onConfirm(String name) {
                viewModel.setDeviceName(name, new DeviceModel.IResultCallback() {
                    @Override
                    public void onSuccess() {
                        binding.tvDeviceName.setText(name);
                        if (viewModel.getDeviceChip() == DeviceChip.QUALCOMM) {
                            showRebootDialog();
                        } else {
                            showRenameSuccess();
                        }
                    }

                    @Override
                    public void onFail() {
                        showRenameFail();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
        editDeviceNameFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showMsgDialog(String str) {
        // Skipped while another message is already up or isVisible is false, the same guard each
        // message method below uses.
        if (msgDialogFragment.isAdded() || !isVisible) {
            return;
        }
        msgDialogFragment.setIconResId(R.drawable.ic_warning);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(str);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showRebootDialog() {
        if (msgDialogFragment.isAdded() || !isVisible) {
            return;
        }
        msgDialogFragment.setIconResId(R.drawable.ic_warning);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setMsg(getString(R.string.reboot_rename_tips));
        // Only confirming triggers rebootForRename; cancel just closes the prompt.
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                viewModel.rebootForRename();
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showRenameSuccess() {
        if (msgDialogFragment.isAdded() || !isVisible) {
            return;
        }
        msgDialogFragment.setTitle(getString(R.string.modification_successful));
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(getString(R.string.rename_reboot_tip));
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showRenameFail() {
        if (msgDialogFragment.isAdded() || !isVisible) {
            return;
        }
        msgDialogFragment.setIconResId(R.drawable.ic_error);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(getString(R.string.modification_failed));
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

}
