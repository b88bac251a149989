/*
 * Scans for nearby devices and lets the user connect to one. An optional product id from the
 * "filter_pid" extra narrows the view model's scan results, and the adapter receives each list the
 * view model publishes. Tapping an entry first checks the classic Bluetooth link for GT_BLE
 * products, then shows a loader while the view model connects. It then opens the device page and
 * closes this screen, or shows an error dialog on failure.
 */
package com.selviro.elephantnose.ui;

import android.content.Intent;
import android.provider.Settings;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.DeviceType;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.data.DeviceListItem;
import com.selviro.elephantnose.databinding.ActivityScanDeviceBinding;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.model.DeviceScanModel;
import com.selviro.elephantnose.ui.adapter.DeviceScanListAdapter;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.LoadingDialogFragment;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.viewmodel.DeviceScanViewModel;
import com.selviro.lib.util.BluetoothUtil;

import org.libpag.PAGFile;

public class DeviceScanActivity extends BaseActivity<ActivityScanDeviceBinding> {

    private DeviceScanListAdapter adapter;
    private DeviceScanViewModel viewModel;
    private final LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    @Override
    protected ActivityScanDeviceBinding getViewBinding() {
        return ActivityScanDeviceBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        adapter = new DeviceScanListAdapter();
        binding.rvScanDeviceList.setLayoutManager(new LinearLayoutManager(this));
        binding.rvScanDeviceList.setAdapter(adapter);
        binding.rvScanDeviceList.setHasFixedSize(true);

        // Loads scanning.pag from assets. In libpag a repeat count of 0 loops the animation until
        // it is stopped, so it runs for the whole time the screen is shown.
        PAGFile file = PAGFile.Load(getAssets(), "scanning.pag");
        binding.ivScanDevice.setRepeatCount(0);
        binding.ivScanDevice.setComposition(file);
        binding.ivScanDevice.play();
    }

    @Override
    protected void initData() {
        // Gives 0 when no filter_pid extra is present.
        int productId = getIntent().getIntExtra("filter_pid", 0);

        viewModel = new ViewModelProvider(this).get(DeviceScanViewModel.class);
        // 在 Activity 创建时设置过滤条件
        viewModel.setPidFilter(productId);
        // Each emitted list goes straight to the adapter; unlike the saved-device list, this
        // screen has no empty-state view.
        viewModel.getDeviceListLiveData().observe(this, dataList -> {
            adapter.submitList(dataList);
        });
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when an existing instance receives a new intent, so a new product id replaces the
        // filter without recreating the activity or view model.
        int productId = intent.getIntExtra("filter_pid", 0);
        viewModel.setPidFilter(productId);  // 动态更新过滤条件
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener(this::clickScannedDevice);
        binding.ivBack.setOnClickListener(v -> {
            finish();
        });
    }

    private void clickScannedDevice(DeviceListItem data) {

        // The product is looked up from the scanned item's product id rather than through
        // DeviceManager. An unknown id gives null and skips the classic Bluetooth check.
        Product product = Product.getProductById(data.getProductId());

        if(product != null
                && product.getDeviceChip() == DeviceChip.GT_BLE
                && !BluetoothUtil.isConnectClassicBT(data.getMac())
        ){
            showConnectBluetoothTip();
            return;
        }

        showLoadingDialog();
        // On success the device page opens and finish removes the scan screen, so back does not
        // return to it. On failure the user stays here and sees the error dialog.
        viewModel.connectDevice(data.getMac(), new DeviceScanModel.IConnectCallBack() {
            @Override
            public void onSuccess() {
                loadingDialogFragment.dismiss();
                jumpDeviceActivity(data.getMac());
                finish();
            }

            @Override
            public void onFail() {
                loadingDialogFragment.dismiss();
                showDeviceConnectFail();
            }
        });
    }

    private void jumpDeviceActivity(String mac) {
        Intent intent;
        Product product = DeviceManager.getInstance().getProduct(mac);
        if (product == null || product.getType() != DeviceType.DEVICE_TYPE_TOOTHBRUSH) {
            intent = new Intent(this, DeviceActivity.class);
        } else {
            intent = new Intent(this, DeviceToothbrushActivity.class);
        }
        intent.putExtra("mac", mac);
        startActivity(intent);
    }

    private void showLoadingDialog() {
        if (loadingDialogFragment.isAdded()) return;
        loadingDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showDeviceConnectFail() {
        // Also skipped while the isVisible flag is false, so a failure reported while that flag is
        // false shows no dialog.
        if (msgDialogFragment.isAdded() || !isVisible) return;
        msgDialogFragment.setIconResId(R.drawable.ic_error);
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.setMsg(getString(R.string.device_connect_fail));
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showConnectBluetoothTip() {
        if (msgDialogFragment.isAdded() || !isVisible) return;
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

    private void jumpDeviceTypeActivity() {
        startActivity(new Intent(this, DeviceTypeActivity.class));
    }
}
