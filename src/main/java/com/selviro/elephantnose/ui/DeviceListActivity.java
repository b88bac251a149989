/*
 * Shows the saved device list and sends the user from it to adding, connecting to or deleting
 * devices. The view model's LiveData drives the list, and onResume asks it to reload each time the
 * screen comes back to the foreground. Taps pass through a chain of checks before any work is
 * done: Bluetooth switched on, runtime permissions granted, location enabled when adding, and a
 * classic Bluetooth link for chips marked GT_BLE. A failing check shows a dialog and stops. Every
 * prompt uses the one MsgDialogFragment instance, so each show method rewrites its title, message
 * and callback, and none shows while the dialog is already added.
 */
package com.selviro.elephantnose.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.Constant;
import com.selviro.elephantnose.constant.DeviceType;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.data.DeviceListItem;
import com.selviro.elephantnose.databinding.ActivityDeviceListBinding;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.model.DeviceListModel;
import com.selviro.elephantnose.ui.adapter.DeviceListAdapter;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.LoadingDialogFragment;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.viewmodel.DeviceListViewModel;
import com.selviro.lib.util.BluetoothUtil;
import com.selviro.lib.util.DisplayUtil;
import com.selviro.lib.util.LocationUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.PermissionsUtil;

import java.util.HashSet;
import java.util.Set;

public class DeviceListActivity extends BaseActivity<ActivityDeviceListBinding> {

    private DeviceListAdapter adapter;
    private DeviceListViewModel viewModel;
    /**
     * Both dialogs are created once and reused for the life of the activity. The isAdded checks on
     * them keep a second tap from showing a fragment that is already on screen.
     */
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();

    @Override
    protected ActivityDeviceListBinding getViewBinding() {
        // Registers the permission result handler under TAG while the binding is created. It is
        // then in place before any requestPermission call made with the same TAG from the click
        // handlers.
        PermissionsUtil.registerResultCallback(TAG, this);
        return ActivityDeviceListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        adapter = new DeviceListAdapter();
        binding.rvDeviceList.setAdapter(adapter);
        binding.rvDeviceList.setLayoutManager(new LinearLayoutManager(this));
        binding.rvDeviceList.setHasFixedSize(true);
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(DeviceListViewModel.class);
        // A null or empty list shows the placeholder image and hides the RecyclerView. A list is
        // only submitted when it has items, so while hidden the adapter keeps its last contents.
        viewModel.getDeviceListLiveData().observe(this, deviceListItems -> {
            if (deviceListItems == null || deviceListItems.isEmpty()) {
                binding.ivNoDevice.setVisibility(View.VISIBLE);
                binding.rvDeviceList.setVisibility(View.GONE);
            } else {
                binding.ivNoDevice.setVisibility(View.GONE);
                binding.rvDeviceList.setVisibility(View.VISIBLE);
                adapter.submitList(deviceListItems);
            }
        });
    }

    @Override
    protected void initListener() {
        binding.tvClaw.setVisibility(View.GONE);
        binding.tvClaw.setOnClickListener(view -> startActivity(new Intent(this, ClawEntryActivity.class)));
        binding.btAddDevice.setOnClickListener(view -> {
            // Missing permissions are worked out on each tap rather than once. An empty array
            // skips the prompt and goes straight to the Bluetooth and location checks.
            String[] needGrantPermission = getNeedGrantPermission();
            if (needGrantPermission.length > 0) {
                showPermissionDialog(getString(R.string.scanning_permission_prompt), new MsgDialogFragment.OnDialogClick() {
                    @Override
                    public void onConfirm() {
                        // After a grant the flow goes on to the Bluetooth and location checks;
                        // onFailed is empty, so a denial leaves the user on this list.
                        PermissionsUtil.requestPermission(TAG, needGrantPermission, new PermissionsUtil.IRequestCallback() {
                            @Override
                            public void onSuccess() {
                                jumpDeviceTypePage();
                            }

                            @Override
                            public void onFailed() {
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                jumpDeviceTypePage();
            }
        });
        // A tap connects by MAC, and a long press offers deletion.
        adapter.setOnItemClickListener(deviceListItem -> clickDevice(deviceListItem.getMac()));
        adapter.setOnItemLongClickListener(this::longClickDevice);
        binding.ivBack.setOnClickListener(view -> {
            // Back opens the current product's page instead of finishing this activity.
            jumpDeviceActivity();
        });
    }

    /**
     * Adding needs Bluetooth and then location enabled, checked in that order, and only the first
     * failing check shows its dialog. For example, with both switched off the user sees only the
     * Bluetooth prompt.
     */
    private void jumpDeviceTypePage() {
        if (!BluetoothUtil.isBluetoothEnable()) {
            showOpenBluetoothTip();
            return;
        }
        if (!LocationUtil.isLocationEnabled(this)) {
            showOpenLocationTip();
            return;
        }
        jumpDeviceTypeActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume, so the list reflects devices added from the pages this screen
        // opens.
        viewModel.getDeviceList();
    }

    private void clickDevice(String mac) {

        if (!BluetoothUtil.isBluetoothEnable()) {
            showOpenBluetoothTip();
            return;
        }

        // SDK_INT above R means API 31 or later, where BLUETOOTH_CONNECT is a runtime permission;
        // older levels skip this check. After a grant, the connect goes on with the same MAC.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && !PermissionsUtil.checkPermission(this, Manifest.permission.BLUETOOTH_CONNECT)) {
            showPermissionDialog(getString(R.string.connect_permission_prompt), new MsgDialogFragment.OnDialogClick() {
                @Override
                public void onConfirm() {
                    PermissionsUtil.requestPermission(TAG, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, new PermissionsUtil.IRequestCallback() {
                        @Override
                        public void onSuccess() {
                            connectDevice(mac);
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            });
            // Returns here so that, when permission is missing, the connect happens only from the
            // permission callback.
            return;
        }
        connectDevice(mac);
    }

    private void connectDevice(String mac) {
        // A saved device whose chip is GT_BLE needs a classic Bluetooth link to the same MAC to
        // exist already. Without it the user is offered Bluetooth settings instead of a connect.
        if (DeviceManager.getInstance().getDeviceChip(mac) == DeviceChip.GT_BLE
                && !BluetoothUtil.isConnectClassicBT(mac)) {
            showConnectBluetoothTip();
            return;
        }

        showLoadingDialog();
        // Both outcomes hide the loader and open the device page, so a failed connect still lands
        // there. Only success also prewarms the claw runtime before navigating.
        viewModel.connectDevice(mac, new DeviceListModel.IConnectCallBack() {
            @Override
            public void onSuccess() {
                LogUtil.info("connect","设备连接成功，预热");
                ClawBusinessManager.prewarmRuntime();
                hideLoadingDialog();
                jumpDeviceActivity(mac);
            }

            @Override
            public void onFail() {
                hideLoadingDialog();
                jumpDeviceActivity(mac);
            }
        });
    }

    private void hideLoadingDialog() {
        // Skips the dismiss once the activity is destroyed, because the connect result arrives
        // later through a callback.
        if (isDestroyed()) return;
        loadingDialogFragment.dismiss();
    }

    private void longClickDevice(DeviceListItem deviceListItem) {
        // The MAC identifies the device to delete; the name is used only in the message text.
        showDeleteDeviceDialog(deviceListItem.getMac(), deviceListItem.getDeviceName());
    }

    private void showLoadingDialog() {
        if (loadingDialogFragment.isAdded()) return;
        loadingDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showDeleteDeviceDialog(String mac, String deviceName) {
        // Returns unchanged if the shared dialog is already showing, so a prompt already on screen
        // keeps its own callback.
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.delete_device));
        msgDialogFragment.setMsg(getString(R.string.delete_device_msg, deviceName));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                viewModel.deleteDevice(mac);
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void jumpDeviceActivity(String mac) {
        Intent intent;
        // An unknown product (null) or any product that is not a toothbrush opens DeviceActivity;
        // only toothbrush products open DeviceToothbrushActivity. Either way the MAC goes in the
        // "mac" extra.
        Product product = DeviceManager.getInstance().getProduct(mac);
        if (product == null || product.getType() != DeviceType.DEVICE_TYPE_TOOTHBRUSH) {
            intent = new Intent(this, DeviceActivity.class);
        } else {
            intent = new Intent(this, DeviceToothbrushActivity.class);
        }
        intent.putExtra("mac", mac);
        startActivity(intent);
    }

    private void jumpDeviceActivity() {
        // Uses the manager's current product rather than a MAC to choose the page, and puts no
        // "mac" extra on the intent.
        Product currentProduct = DeviceManager.getInstance().getCurrentProduct();
        Intent intent = currentProduct == null || currentProduct.getType() != DeviceType.DEVICE_TYPE_TOOTHBRUSH
                ? new Intent(this, DeviceActivity.class)
                : new Intent(this, DeviceToothbrushActivity.class);
        startActivity(intent);
    }


    private void showOpenBluetoothTip() {
        if (msgDialogFragment.isAdded()) return;
        // Sets the icon to 0 because the shared dialog may still hold the error icon from another
        // prompt.
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.please_open_bluetooth));
        msgDialogFragment.setMsg(getString(R.string.open_bluetooth_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Confirm opens the system Bluetooth settings. Nothing re-checks on return, so the
                // user has to tap again.
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Same dialog setup as the Bluetooth-off prompt, shown when a GT_BLE device lacks its classic
     * Bluetooth link; confirm also opens Bluetooth settings.
     */
    private void showConnectBluetoothTip() {
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.please_connect_bluetooth));
        msgDialogFragment.setMsg(getString(R.string.connect_bluetooth_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showOpenLocationTip() {
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.location_disable));
        msgDialogFragment.setMsg(getString(R.string.location_open_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                LocationUtil.jumpLocationSetting(DeviceListActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showDeviceConnectFail() {
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setIconResId(R.drawable.ic_error);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(getString(R.string.device_connect_fail));
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void jumpDeviceTypeActivity() {
        startActivity(new Intent(this, DeviceTypeActivity.class));
    }

    private void adjustRecyclerViewHeight() {
        //获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        LogUtil.info(TAG, "screenWidth " + screenWidth);
        LogUtil.info(TAG, "screenHeight " + screenHeight);

        // 获取 deviceListContainer 的当前 LayoutParams
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.deviceListContainer.getLayoutParams();

        // 动态设置 deviceListContainer 的最大高度
        int targetTop = DisplayUtil.dpToPx(this, 80.0F);
        int targetBottom = DisplayUtil.dpToPx(this, 100.0F);
        // 最大高度 = 屏幕高度 - 顶部距离 - 底部距离
        layoutParams.matchConstraintMaxHeight = screenHeight - targetTop - targetBottom;

        // 设置修改后的 LayoutParams
        binding.deviceListContainer.setLayoutParams(layoutParams);
    }

    private String[] getNeedGrantPermission() {
        Set<String> permissionSet = new HashSet<>();
        // API 31 and up use PERMISSIONS_V31; lower levels use PERMISSIONS. Each entry not yet
        // granted is collected, and the HashSet drops duplicates but gives no fixed order. For
        // example, if two listed permissions are granted and one is not, a one-element array comes
        // back; with all granted the array is empty.
        String[] permissions = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? Constant.PERMISSIONS_V31 : Constant.PERMISSIONS;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionSet.add(permission);
            }
        }
        return permissionSet.toArray(new String[0]);
    }

    private void showPermissionDialog(String msg, MsgDialogFragment.OnDialogClick onDialogClick) {
        // Both permission prompts use this method: the caller supplies the message and the confirm
        // action, and the title is always the generic tips string.
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.tips));
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setOnDialogClick(onDialogClick);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }
}
