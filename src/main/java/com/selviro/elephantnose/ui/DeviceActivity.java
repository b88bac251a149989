/*
 * Binds one earphone's home page to a DeviceViewModel chosen by MAC. initData resolves the MAC,
 * fills in static device info and observes the connection state, name and EQ LiveData; onNewIntent
 * runs it again. Connection changes trigger the EQ and OTA fetches and a delayed upgrade tip, and
 * battery is polled only between onResume and onPause. The EQ buttons show the device's non-user
 * presets by index, and the custom EQ dialog previews gains live and undoes them on cancel. A
 * local music player keeps its own song list, MediaPlayer and a 500 ms progress loop on the main
 * Handler.
 */
package com.selviro.elephantnose.ui;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSetType;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.BatteryType;
import com.selviro.elephantnose.constant.LicenseAuthType;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceChip;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.data.EqInfo;
import com.selviro.elephantnose.data.Song;
import com.selviro.elephantnose.databinding.ActivityDeviceBinding;
import com.selviro.elephantnose.helper.FeatureAiHelper;
import com.selviro.elephantnose.helper.XbzReminderRuntime;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.model.DeviceModel;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.EditDeviceNameFragment;
import com.selviro.elephantnose.ui.dialog.EqDialogFragment;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.util.AppUtil;
import com.selviro.elephantnose.util.DebounceListener;
import com.selviro.elephantnose.viewmodel.DeviceViewModel;
import com.selviro.lib.util.BluetoothUtil;
import com.selviro.lib.util.DateUtil;
import com.selviro.lib.util.LogUtil;
import com.selviro.lib.util.PermissionsUtil;
import com.selviro.lib.util.ThemeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Home of one earphone, chosen by its MAC: connection state, batteries, EQ presets and the custom
 * EQ, rename, the local music player, find device, the AI module, the Claw assistant, gameplay
 * discovery, settings and the device list.
 */
public class DeviceActivity extends BaseActivity<ActivityDeviceBinding> {
    /**
     * Names of the preset values 0-6; a higher value is shown as "EQ n".
     */
    private static final int[] PRESET_NAMES = {R.string.app_default, R.string.pop_music, R.string.rock_roll,
            R.string.classical_music, R.string.country_music, R.string.jazz, R.string.funk};

    /**
     * Stays null when no valid MAC is found; onResume, onPause and the rename dialog check for
     * that.
     */
    private DeviceViewModel viewModel;
    /**
     * Kept across onNewIntent, so a new intent without a valid mac keeps the current device.
     */
    private String mMac;
    /**
     * Held so that a rerun of initData can detach the observers of the previous MAC's LiveData.
     */
    private LiveData<ConnectionState> connectionStateLiveData;
    /**
     * One dialog serves the upgrade tip and the rename messages, so each setup must reset the
     * fields it relies on, and isAdded stops a second show.
     */
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private EditDeviceNameFragment editDeviceNameFragment;
    private EqDialogFragment eqDialogFragment;
    /**
     * The last EQ state from the device, also changed locally by selectEq; null until the first
     * report.
     */
    private EqInfo eqInfo;
    /**
     * Seven buttons; button i shows the i-th non-user preset.
     */
    private Button[] eqButtons;

    /**
     * Main-thread handler for the delayed upgrade tip and the progress loop; onDestroy clears
     * both.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Song> songs = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    /**
     * Index into songs of the song that is shown or playing.
     */
    private int songIndex;

    @Override
    protected ActivityDeviceBinding getViewBinding() {
        // Registered under TAG here, during creation, so the later requestPermission(TAG, ...) in
        // loadSongs reports back to this activity.
        ThemeUtil.setStatusBarTransparent(getWindow());
        PermissionsUtil.registerResultCallback(TAG, this);
        return ActivityDeviceBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        eqButtons = new Button[]{binding.btEq1, binding.btEq2, binding.btEq3, binding.btEq4,
                binding.btEq5, binding.btEq6, binding.btEq7};
    }

    @Override
    protected void initData() {
        // Same order as the toothbrush page: the "mac" extra, the MAC kept from before, then the
        // current device.
        String intentMac = getIntent().getStringExtra("mac");
        if (BluetoothUtil.isBluetoothAddress(intentMac)) {
            mMac = intentMac;
        }
        if (!BluetoothUtil.isBluetoothAddress(mMac)) {
            mMac = DeviceManager.getInstance().getCurrentMac();
        }
        if (!BluetoothUtil.isBluetoothAddress(mMac)) {
            // With no valid MAC the page keeps its layout defaults and viewModel stays null.
            return;
        }
        DeviceManager.getInstance().setCurrentMac(mMac);
        XbzReminderRuntime.rememberSelectedDevice();
        // ViewModelProvider returns the same DeviceViewModel on later initData runs for this
        // activity.
        viewModel = new ViewModelProvider(this).get(DeviceViewModel.class);

        DeviceInfo deviceInfo = viewModel.getDeviceInfo();
        if (deviceInfo != null) {
            binding.ivDevice.setImageResource(deviceInfo.getImageOverallResId());
            binding.ivMapDevice.setImageResource(deviceInfo.getIconResId());
            binding.tvDeviceName.setText(deviceInfo.getDeviceName());
        }
        binding.ivEdit.setVisibility(viewModel.isSupportEditName() ? View.VISIBLE : View.GONE);
        binding.llAi.setVisibility(viewModel.isSupportAi() ? View.VISIBLE : View.GONE);
        binding.llClaw.setVisibility(viewModel.isSupportAiClaw() ? View.VISIBLE : View.GONE);
        BatteryType batteryType = viewModel.getBatteryType();
        // SINGLE hides the right earbud and ALL adds the case; any other type shows the left and
        // right earbuds only.
        binding.llRightBattery.setVisibility(batteryType == BatteryType.SINGLE ? View.GONE : View.VISIBLE);
        binding.llBoxBattery.setVisibility(batteryType == BatteryType.ALL ? View.VISIBLE : View.GONE);

        // initData can run again from onNewIntent, so old observers are removed before new ones
        // are added; without this, each rerun would add another callback for the same update.
        if (connectionStateLiveData != null) connectionStateLiveData.removeObservers(this);
        connectionStateLiveData = viewModel.getConnectionStateLiveData(mMac);
        connectionStateLiveData.observe(this, this::updateConnectionUI);
        LiveData<String> nameLiveData = viewModel.getDeviceNameLiveData();
        nameLiveData.removeObservers(this);
        nameLiveData.observe(this, name -> {
            // Null or empty names are ignored, so the name from device info stays.
            if (name != null && !name.isEmpty()) binding.tvDeviceName.setText(name);
        });
        LiveData<EqInfo> eqInfoLiveData = viewModel.getEqInfoLiveData();
        eqInfoLiveData.removeObservers(this);
        eqInfoLiveData.observe(this, this::updateEqUI);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String intentMac = intent.getStringExtra("mac");
        // Only a valid mac replaces the stored one; initData then binds everything again.
        if (BluetoothUtil.isBluetoothAddress(intentMac)) {
            mMac = intentMac;
        }
        initData();
    }

    @Override
    protected void initListener() {
        binding.ivTypeList.setOnClickListener(v -> startActivity(new Intent(this, DeviceListActivity.class)));
        binding.ivSettings.setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        binding.tvDeviceName.setOnClickListener(v -> showEditDeviceNameDialog());
        binding.ivEdit.setOnClickListener(v -> showEditDeviceNameDialog());
        binding.tvEqAdjust.setOnClickListener(v -> showEqDialog());
        binding.clDeviceFind.setOnClickListener(v -> startActivity(new Intent(this, DeviceFindActivity.class)));
        binding.tvGameplayDiscovery.setOnClickListener(v -> startActivity(new Intent(this, GameplayDiscoveryActivity.class)));
        binding.llAi.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                openAi();
            }
        });
        binding.llClaw.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                startActivity(new Intent(DeviceActivity.this, ClawEntryActivity.class));
            }
        });
        // index is copied on each pass, so each button selects its own position.
        for (int i = 0; i < eqButtons.length; i++) {
            final int index = i;
            eqButtons[i].setOnClickListener(v -> selectEq(index));
        }
        binding.tvPlayer.setOnClickListener(v -> loadSongs());
        binding.cbPlay.setOnClickListener(v -> playOrPause());
        binding.ivPrevious.setOnClickListener(v -> playSong(songIndex - 1));
        // playSong wraps indices, so previous from the first song goes to the last.
        binding.ivNext.setOnClickListener(v -> playSong(songIndex + 1));
        binding.sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mediaPlayer != null) {
                    // The seek bar runs from 0 to 100; for example, progress 40 on a 200000 ms
                    // track seeks to 80000 ms.
                    mediaPlayer.seekTo(progress * mediaPlayer.getDuration() / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewModel == null) return;
        // Battery polling runs only while the page is in front; onPause stops it.
        viewModel.pollBattery();
        viewModel.getBatteryLiveData().observe(this, this::updateBatteryUI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (viewModel != null) viewModel.stopPollBattery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending upgrade tips and progress ticks would otherwise run against a destroyed page.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
    }

    private void updateConnectionUI(ConnectionState connectionState) {
        LogUtil.info(TAG, "ConnectionState = " + connectionState.name());
        // Any state other than CONNECTED shows as disconnected.
        boolean connected = connectionState == ConnectionState.CONNECTED;
        binding.tvState.setText(connected ? R.string.connected : R.string.disconnected);
        binding.viewState.setBackgroundResource(connected ? R.drawable.shape_circle_selected : R.drawable.shape_circle);
        if (connected) {
            viewModel.getMusicProcessingInfo();
            viewModel.fetchOtaInfo();
            // The tip runs 3000 ms later and only then checks isNeedUpgrade and visibility.
            handler.postDelayed(this::showUpgradeTip, 3000);
        } else {
            // When disconnected the battery texts show a dash, while the progress bars keep their
            // last value.
            binding.tvLeftBattery.setText("-");
            binding.tvRightBattery.setText("-");
            binding.tvBoxBattery.setText("-");
        }
    }

    private void updateBatteryUI(Battery battery) {
        if (battery == null) return;
        // The right and case values are set even when their rows are hidden.
        binding.pbLeftBattery.setProgress(battery.getLeft());
        binding.tvLeftBattery.setText(battery.getLeft() + "%");
        binding.pbRightBattery.setProgress(battery.getRight());
        binding.tvRightBattery.setText(battery.getRight() + "%");
        binding.pbBoxBattery.setProgress(battery.getCaseBattery());
        binding.tvBoxBattery.setText(battery.getCaseBattery() + "%");
    }

    /**
     * The preset buttons take the device's presets in order; the user preset stays on the custom
     * EQ entry.
     */
    private void updateEqUI(EqInfo info) {
        // A report without presets is ignored and the last EQ state stays.
        if (info == null || info.getAvailablePresets() == null) return;
        eqInfo = info;
        // Example: available presets of value 0, a USER set and value 2 give two visible buttons
        // named by PRESET_NAMES[0] and PRESET_NAMES[2], and buttons 2-6 are hidden.
        List<PreSet> presets = presetButtons(info);
        for (int i = 0; i < eqButtons.length; i++) {
            if (i < presets.size()) {
                eqButtons[i].setVisibility(View.VISIBLE);
                int value = presets.get(i).getValue();
                // Values past the seven names get a generic label; for example, value 9 shows as
                // the eq string followed by 9.
                eqButtons[i].setText(value < PRESET_NAMES.length ? getString(PRESET_NAMES[value]) : getString(R.string.eq) + " " + value);
                // A button is marked when its PreSet equals the selected set.
                eqButtons[i].setSelected(presets.get(i).equals(info.getSelectedSet()));
            } else {
                eqButtons[i].setVisibility(View.GONE);
            }
        }
        // The custom EQ entry is marked when the selected set is the user set.
        binding.tvEqAdjust.setSelected(info.getSelectedSet() != null && info.getSelectedSet().getType() == PreSetType.USER);
    }

    /**
     * Keeps the device's order and drops the user set; updateEqUI and selectEq both use it, so
     * button indices match.
     */
    private static List<PreSet> presetButtons(EqInfo info) {
        List<PreSet> presets = new ArrayList<>();
        for (PreSet preSet : info.getAvailablePresets()) {
            if (preSet.getType() != PreSetType.USER) presets.add(preSet);
        }
        return presets;
    }

    private void selectEq(int index) {
        if (eqInfo == null) return;
        List<PreSet> presets = presetButtons(eqInfo);
        // An index beyond the current preset list is ignored.
        if (index >= presets.size()) return;
        // The selection shows at once, before the device confirms it through selectPreset.
        eqInfo.setSelectedSet(presets.get(index));
        updateEqUI(eqInfo);
        viewModel.selectPreset(presets.get(index));
    }

    private void showEqDialog() {
        // Needs band data from a report and a visible page.
        if (eqInfo == null || eqInfo.getBandInfoList() == null || !isVisible) return;
        if (eqDialogFragment == null) {
            eqDialogFragment = new EqDialogFragment();
        }
        // The dialog instance is reused, and a second tap while it is showing does nothing.
        if (eqDialogFragment.isAdded()) return;
        // The dialog gets its own list, so adding or removing entries there does not change
        // eqInfo's list.
        eqDialogFragment.setBandInfoList(new ArrayList<>(eqInfo.getBandInfoList()));
        eqDialogFragment.setOnDialogClick(new EqDialogFragment.OnDialogClick() {
            // Captured when the dialog opens, so cancel can restore the preset that was in use
            // before editing.
            private final PreSet lastSet = eqInfo.getSelectedSet();
            // Set by the first drag; a cancel without any drag sends nothing.
            private boolean previewed;

            @Override
            public void onChange(double[] gainArray) {
                previewed = true;
                // Each change writes the gains to the user preset at once, as a live preview.
                viewModel.setUserPreset(gainArray);
            }

            @Override
            public void onCancel(double[] lastGainArray) {
                // Undoes what dragging previewed: the user set's gains, then the set selected before.
                if (!previewed) return;
                viewModel.setUserPreset(lastGainArray);
                if (lastSet != null && lastSet.getType() != PreSetType.USER) viewModel.selectPreset(lastSet);
            }

            @Override
            public void onConfirm(double[] gainArray) {
                viewModel.setUserPreset(gainArray);
                // Fetches the EQ info again, so the buttons and custom entry show the confirmed
                // state.
                viewModel.getMusicProcessingInfo();
            }
        });
        eqDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * The AI module's licence comes by scan code (0), from the device (1) or either (4).
     */
    private void openAi() {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        if (product == null) return;
        LicenseAuthType type = product.getLicenseAuthType();
        // Example: DEVICE_AUTH gives 1, MIX_SCAN_AND_DEVICE gives 4, and any other type, null
        // included, gives 0.
        int authType = type == LicenseAuthType.DEVICE_AUTH ? 1 : type == LicenseAuthType.MIX_SCAN_AND_DEVICE ? 4 : 0;
        FeatureAiHelper.openAI(authType, viewModel.getDeviceInfo());
    }

    private void showUpgradeTip() {
        if (!isVisible || msgDialogFragment.isAdded() || !viewModel.isNeedUpgrade()) return;
        // Icon 0 clears the warning icon that an earlier showMsg may have set on the shared
        // dialog.
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setTitle(getString(R.string.tips));
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setMsg(getString(R.string.new_version_tip));
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Confirm opens the OTA page; cancel only closes the dialog.
                startActivity(new Intent(DeviceActivity.this, OtaActivity.class));
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showEditDeviceNameDialog() {
        // Only for products that support renaming, and only once a view model exists.
        if (viewModel == null || !viewModel.isSupportEditName()) return;
        if (editDeviceNameFragment == null) {
            editDeviceNameFragment = new EditDeviceNameFragment();
        }
        // The instance is reused; it is not shown again while already showing or while the page is
        // hidden.
        if (editDeviceNameFragment.isAdded() || !isVisible) return;
        editDeviceNameFragment.setOnDialogClick(new EditDeviceNameFragment.OnDialogClick() {
            @Override
            public void onConfirm(String name) {
                viewModel.setDeviceName(name, new DeviceModel.IResultCallback() {
                    @Override
                    public void onSuccess() {
                        binding.tvDeviceName.setText(name);
                        // Qualcomm devices get a prompt with a cancel button, whose confirm
                        // reboots the device to apply the name; other chips get a notice only.
                        if (viewModel.getDeviceChip() == DeviceChip.QUALCOMM) {
                            showMsg(getString(R.string.reboot_rename_tips), true);
                        } else {
                            showMsg(getString(R.string.rename_reboot_tip), false);
                        }
                    }

                    @Override
                    public void onFail() {
                        showMsg(getString(R.string.modification_failed), false);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
        editDeviceNameFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showMsg(String msg, boolean reboot) {
        // A message is dropped, not queued, while the shared dialog is up or the page is hidden.
        if (msgDialogFragment.isAdded() || !isVisible) return;
        msgDialogFragment.setIconResId(R.drawable.ic_warning);
        // reboot decides both whether there is a cancel button and whether confirm calls
        // rebootForRename.
        msgDialogFragment.setShowCancel(reboot);
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                if (reboot) viewModel.rebootForRename();
            }

            @Override
            public void onCancel() {
            }
        });
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    // ---- local music player ----

    private void loadSongs() {
        // Android 13 (API 33) and later read audio through READ_MEDIA_AUDIO; earlier versions need
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (!PermissionsUtil.checkPermission(this, permission)) {
            PermissionsUtil.requestPermission(TAG, new String[]{permission}, new PermissionsUtil.IRequestCallback() {
                @Override
                public void onSuccess() {
                    // On grant, loadSongs runs again and now passes the check; a denial leaves the
                    // list as it was.
                    loadSongs();
                }

                @Override
                public void onFailed() {
                }
            });
            return;
        }
        // The list is rebuilt from scratch, and the first song is shown but not played.
        songs.clear();
        songs.addAll(AppUtil.getMusicData(this));
        if (!songs.isEmpty()) {
            showSong(0);
        }
    }

    private void showSong(int index) {
        songIndex = index;
        // index must be inside songs; callers pass 0 or a wrapped index.
        Song song = songs.get(index);
        binding.tvMusicName.setText(song.getSongName());
        binding.tvAuthor.setText(song.getSinger());
        if (song.getCoverBitmap() != null) {
            binding.ivCover.setImageBitmap(song.getCoverBitmap());
        } else {
            binding.ivCover.setImageResource(R.drawable.image_music);
        }
        // A newly shown song starts at 0 played, with its full duration remaining.
        binding.tvPlayedTime.setText(DateUtil.ms2TimeStr(0, 2));
        binding.tvRemainingTime.setText(DateUtil.ms2TimeStr(song.getDuration(), 2));
        binding.sbPlay.setProgress(0);
    }

    private void playOrPause() {
        if (songs.isEmpty()) {
            // The click already toggled the checkbox; with no songs it is reset and a load starts
            // instead.
            binding.cbPlay.setChecked(false);
            loadSongs();
            return;
        }
        if (mediaPlayer == null) {
            // With no player yet, the shown song starts.
            playSong(songIndex);
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            binding.cbPlay.setChecked(false);
        } else {
            mediaPlayer.start();
            binding.cbPlay.setChecked(true);
            // Resuming restarts the progress loop, which ended while paused.
            handler.post(progressTask);
        }
    }

    private void playSong(int index) {
        if (songs.isEmpty()) return;
        // Wraps both ways; with 3 songs, -1 becomes 2 and 3 becomes 0.
        int next = (index + songs.size()) % songs.size();
        // The old player and its ticks are removed before the new song is shown.
        releasePlayer();
        showSong(next);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(songs.get(next).getPath());
            player.prepare();
            // At the end of a song the next one starts, wrapping to the first after the last.
            player.setOnCompletionListener(mp -> playSong(songIndex + 1));
            player.start();
            // Stored only after start, so a failed player never becomes mediaPlayer.
            mediaPlayer = player;
            binding.cbPlay.setChecked(true);
            handler.post(progressTask);
        } catch (IOException | RuntimeException e) {
            LogUtil.error(TAG, "playSong error = " + e.getMessage());
            // A failed player is released here because it was not stored, and the checkbox is
            // cleared.
            player.release();
            binding.cbPlay.setChecked(false);
        }
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The loop ends when the player is gone or paused; playOrPause and playSong post it
            // again.
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) return;
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            binding.tvPlayedTime.setText(DateUtil.ms2TimeStr(position, 2));
            // Remaining time is duration minus position; for example, 139000 ms at 61000 ms of
            // 200000 ms.
            binding.tvRemainingTime.setText(DateUtil.ms2TimeStr(duration - position, 2));
            // Integer percent, so 61000 * 100 / 200000 = 30; skipped when the duration is not
            // positive, which avoids dividing by zero.
            if (duration > 0) binding.sbPlay.setProgress(position * 100 / duration);
            // Repeats every 500 ms while playing.
            handler.postDelayed(this, 500);
        }
    };

    private void releasePlayer() {
        // Ticks are cancelled first, so none runs against a released player.
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
