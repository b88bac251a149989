/*
 * Shows where the earbuds were last recorded, how far that is from the phone and a heading for the
 * positioning icon, lets the user ring the earbuds, and opens an external map app at the device
 * position. initData reads the fixed text once from the view model and then observes three
 * LiveData streams: find info, user location and direction. Ring requests always go back to the
 * view model, and the ring icons and button label change only when new find info arrives. The bmap
 * view is sent this activity's resume, pause and destroy calls.
 */
package com.selviro.elephantnose.ui;

import android.app.Dialog;
import android.location.Location;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import androidx.lifecycle.ViewModelProvider;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceFindState;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.databinding.ActivityDeviceFindBinding;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.util.AppUtil;
import com.selviro.elephantnose.viewmodel.DeviceFindViewModel;
import com.selviro.lib.util.StringUtil;
import com.selviro.lib.util.ThemeUtil;

/**
 * Find my earphones: where the device was last seen (address, time, distance from the phone),
 * navigation there with a map app, and ringing the earbuds.
 */
public class DeviceFindActivity extends BaseActivity<ActivityDeviceFindBinding> {
    private DeviceFindViewModel viewModel;

    @Override
    protected ActivityDeviceFindBinding getViewBinding() {
        ThemeUtil.setStatusBarTransparent(getWindow());
        return ActivityDeviceFindBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.tvTitle.setText(R.string.device_find);
        binding.tvRemoteFind.setText(R.string.play_sound);
        binding.tvNearFind.setText(R.string.play_sound_hint);
    }

    @Override
    protected void initData() {
        viewModel = new ViewModelProvider(this).get(DeviceFindViewModel.class);
        String location = viewModel.getDeviceLocationText();
        // A null or empty location text shows the "none" string instead of a blank field.
        binding.tvLocation.setText(StringUtil.isNullOrEmpty(location) ? getString(R.string.none) : location);
        binding.tvTime.setText(viewModel.getDeviceLastRecordTime());
        // The activity is the lifecycle owner, so these observers stop when it is destroyed.
        viewModel.getDeviceFindInfoLiveData().observe(this, this::updateFindUI);
        viewModel.getUserLocationLiveData().observe(this, this::updateDistance);
        // The direction value is used as a rotation in degrees around the view's pivot.
        viewModel.getDirectLiveData().observe(this, direct -> binding.ivPositioning.setRotation(direct));
        viewModel.startLocation();
    }

    @Override
    protected void initListener() {
        binding.ivArrow.setOnClickListener(v -> finish());
        binding.clLocation.setOnClickListener(v -> showChooseMapDialog());
        binding.ivLocation.setOnClickListener(v -> showChooseMapDialog());
        binding.clRemoteFind.setOnClickListener(v -> {
            // One tap starts the ring, the next one stops it.
            boolean ringing = binding.ivRemoteFind.isSelected();
            // The icon's selected state is set only from reported find info, so the tap sends the
            // opposite of what the earbuds last reported. For example, a selected icon sends
            // NORMAL.
            viewModel.setDeviceFindRing(ringing ? DeviceFindState.NORMAL : DeviceFindState.RINGING);
        });
        // The switch sends the same request as the remote button: RINGING when checked and NORMAL
        // when unchecked.
        binding.swNearFind.setOnCheckedChangeListener((buttonView, isChecked) ->
                viewModel.setDeviceFindRing(isChecked ? DeviceFindState.RINGING : DeviceFindState.NORMAL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.bmap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        binding.bmap.onPause();
    }

    @Override
    protected void onDestroy() {
        // bmap is released before the activity's own teardown, which reverses the order used in
        // onResume.
        binding.bmap.onDestroy();
        super.onDestroy();
    }

    private void updateFindUI(DeviceFindInfo info) {
        if (info == null) return;
        // A ring on either earbud counts. For example, left RINGING and right NORMAL gives true,
        // both icons are selected and the button reads pause.
        boolean ringing = info.getLeftState() == DeviceFindState.RINGING || info.getRightState() == DeviceFindState.RINGING;
        binding.ivRemoteFind.setSelected(ringing);
        binding.ivNearFind.setSelected(ringing);
        binding.tvRemoteFind.setText(ringing ? R.string.pause : R.string.play_sound);
    }

    /**
     * Distance from the phone to where the device was last seen.
     */
    private void updateDistance(Pair<Double, Double> user) {
        Pair<Double, Double> device = viewModel.getDeviceLocation();
        // If either position is missing, a dash replaces any earlier distance.
        if (user == null || device == null) {
            binding.tvDistance.setText("-");
            return;
        }
        float[] result = new float[1];
        // Each Pair is read as latitude then longitude, and distanceBetween writes the distance in
        // metres into result[0].
        Location.distanceBetween(user.first, user.second, device.first, device.second, result);
        binding.tvDistance.setText(AppUtil.formatDistance(result[0]));
    }

    private void showChooseMapDialog() {
        Pair<Double, Double> device = viewModel.getDeviceLocation();
        // With no recorded device position there is nowhere to navigate, so no dialog is shown.
        if (device == null) return;
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_choose_map);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        // A single listener serves all three entries and picks the package by view id. tv_amap
        // maps to GAODEMAP_PACKAGENAME, tv_baidu_map maps to BAIDUMAP_PACKAGENAME, and any other
        // id, here tv_tencent_map, maps to QQMAP_PACKAGENAME.
        View.OnClickListener open = v -> {
            dialog.dismiss();
            String mapPackage = v.getId() == R.id.tv_amap ? AppUtil.GAODEMAP_PACKAGENAME
                    : v.getId() == R.id.tv_baidu_map ? AppUtil.BAIDUMAP_PACKAGENAME : AppUtil.QQMAP_PACKAGENAME;
            AppUtil.jumpMapApp(this, mapPackage, device.first, device.second);
        };
        dialog.findViewById(R.id.tv_amap).setOnClickListener(open);
        dialog.findViewById(R.id.tv_baidu_map).setOnClickListener(open);
        dialog.findViewById(R.id.tv_tencent_map).setOnClickListener(open);
        // Cancel only closes the dialog and opens nothing.
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
