/*
 * Runs the firmware upgrade screen, showing the device and cloud versions from
 * FirmwareUpgradeViewModel. The upgrade button either starts the OTA or reports that the device is
 * already current. An UpgradeDialogFragment shows progress through the listener passed to
 * startOTA, and its button asks for confirmation before aborting a running upgrade. A single
 * MsgDialogFragment instance serves both the exit confirmation and the latest-version notice, so
 * only one of them can be open at a time.
 */
package com.selviro.elephantnose.ui;

import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.UpgradeError;
import com.selviro.elephantnose.databinding.ActivityOtaBinding;
import com.selviro.elephantnose.model.FirmwareUpgradeModel;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.ui.dialog.UpgradeDialogFragment;
import com.selviro.elephantnose.viewmodel.FirmwareUpgradeViewModel;
import com.selviro.lib.util.LogUtil;

public class OtaActivity extends BaseActivity<ActivityOtaBinding> {

    private FirmwareUpgradeViewModel viewModel;
    private final UpgradeDialogFragment upgradeDialogFragment = new UpgradeDialogFragment(); // 升级弹窗
    // 提示弹窗
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches the started state. The picked URI is only logged.
     */
    private final ActivityResultLauncher<String> requestFileLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            uri -> {
                LogUtil.info(TAG, "request result = " + uri);
            });

    @Override
    protected ActivityOtaBinding getViewBinding() {
        return ActivityOtaBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Keeps the screen on while this window is shown, for the whole time the activity is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(FirmwareUpgradeViewModel.class);

        // Both version observers repeat the same up-to-date check because either version may
        // arrive first. Whichever arrives second sees both ready and, if no upgrade is needed,
        // replaces the upgradable text with the latest-version tip.
        viewModel.getAppVersionLiveData().observe(this, ver -> {
            binding.tvVersion.setText(getString(R.string.device_bl_version, ver));

            if (viewModel.isVersionReady() && !viewModel.isNeedUpgrade()) {
                binding.tvUpgradable.setText(R.string.latest_version_tip);
            }
        });

        viewModel.getCloudVersionLiveData().observe(this, ver -> {
            binding.tvUpgradable.setText(getString(R.string.device_bl_upgradable, ver));

            if (viewModel.isVersionReady() && !viewModel.isNeedUpgrade()) {
                binding.tvUpgradable.setText(R.string.latest_version_tip);
            }
        });

        // Requests the version information that feeds the two observers above.
        viewModel.getOtaInfo();
    }

    @Override
    protected void initListener() {
        binding.ivArrow.setOnClickListener(v -> {
            finish();
        });
        binding.btUpgrade.setOnClickListener(v -> {
            // The dialog is shown before the decision. When no upgrade is needed, it is dismissed
            // right away and the latest-version notice appears instead. The cloud version is
            // passed to the dialog only when it is non-null.
            showUpgradeDialog();
            if (viewModel.isNeedUpgrade()) {
                final String version = viewModel.getCloudVersionLiveData().getValue();
                if (version != null) {
                    upgradeDialogFragment.setVersion(version);
                }
                startOTA();
            } else {
                hideUpgradeDialog();
                showLatestVersionTip();
            }
        });
    }

    private void startOTA() {
        viewModel.startOTA(new FirmwareUpgradeModel.IUpgradeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {
                // Each callback does nothing once the dialog is no longer attached, for example
                // after the user confirmed an abort.
                if (!upgradeDialogFragment.isAdded()) return;
                upgradeDialogFragment.setProgress(progress);
            }

            @Override
            public void onSuccess() {
                if (!upgradeDialogFragment.isAdded()) return;
                upgradeDialogFragment.onUpgradeSuccess();

                // On success the button is hidden, and both labels switch to the finished state
                // using the cloud version.
                showSuccessUI();

                viewModel.getAppVersionLiveData();
            }

            @Override
            public void onFail(UpgradeError error) {
                if (!upgradeDialogFragment.isAdded()) return;
                upgradeDialogFragment.onUpgradeFail(error);
            }
        });
    }

    /**
     * 显示升级对话框
     */
    private void showUpgradeDialog() {
        if (upgradeDialogFragment.isAdded()) return;

        // While the upgrading LiveData holds true, the dialog button asks for exit confirmation; a
        // null or false value dismisses the dialog directly.
        upgradeDialogFragment.setOnDialogClick(() -> {
            final boolean isUpgrading = Boolean.TRUE.equals(viewModel.getIsUpgradingLiveData().getValue());
            LogUtil.info(TAG, "isUpgrading = " + isUpgrading);
            if (isUpgrading) {
                // 升级中
                showExitTip();
            } else {
                // 非升级中
                upgradeDialogFragment.dismiss();
            }
        });

        upgradeDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void hideUpgradeDialog() {
        if (isDestroyed()) return;
        upgradeDialogFragment.dismiss();
    }

    /**
     * 打开文件选择器
     */
    private void OpenFileSelectActivity() {
        requestFileLauncher.launch("application/octet-stream");
    }

    /**
     * 显示退出提示
     */
    private void showExitTip() {
        // Skips when the shared message dialog is already open or the activity is not visible.
        if (msgDialogFragment.isAdded()) return;
        if (!isVisible) return;

        msgDialogFragment.setTitle(getString(R.string.upgrade_exit_tip));
        msgDialogFragment.setMsg(getString(R.string.exit_confirm));

        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Confirming aborts the OTA and closes the progress dialog if it is still
                // attached; cancelling does nothing, so the upgrade continues.
                viewModel.abortOTA();
                if (upgradeDialogFragment.isAdded()) {
                    upgradeDialogFragment.dismiss();
                }
            }

            @Override
            public void onCancel() {

            }
        });

        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showLatestVersionTip() {
        if (msgDialogFragment.isAdded()) return;
        if (!isVisible) return;

        // Shown with a single button and a warning icon, reusing the shared dialog instance.
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setIconResId(R.drawable.ic_warning);
        msgDialogFragment.setMsg(getString(R.string.latest_version_tip));

        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showSuccessUI() {
        final String deviceVersion = viewModel.getCloudVersionLiveData().getValue();
        binding.btUpgrade.setVisibility(View.GONE);
        binding.tvVersion.setText(getString(R.string.device_bl_version, deviceVersion));
        binding.tvUpgradable.setText(R.string.latest_version_tip);
    }
}
