/*
 * Builds the settings screen for the connected earbud product and the signed-in account. initData
 * registers observers on SettingsViewModel LiveData and then asks the device for its current
 * state. updateUI shows or hides each settings row from the returned capability flags, while the
 * other observers drive switches and labels. initListener wires row clicks to dialogs or other
 * screens, and the device-backed switches act only on touches, so setChecked calls made by
 * observers are not sent back to the device. onResume reloads the user profile, re-renders the
 * reminder notification row and starts battery polling, which onStop halts.
 */
package com.selviro.elephantnose.ui;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Battery;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.SwitchState;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceGuideLanguage;
import com.selviro.ai.manager.SettingsManager;
import com.selviro.claw.FeatureClaw;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.constant.CoupleTeamMode;
import com.selviro.elephantnose.constant.LightMode;
import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.UserInfo;
import com.selviro.elephantnose.databinding.ActivitySettingsBinding;
import com.selviro.elephantnose.helper.ClawBridge;
import com.selviro.elephantnose.manager.ActivityManager;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.manager.LoginManager;
import com.selviro.elephantnose.ui.base.BaseActivity;
import com.selviro.elephantnose.ui.dialog.AncDialogFragment;
import com.selviro.elephantnose.ui.dialog.MsgDialogFragment;
import com.selviro.elephantnose.ui.dialog.PickerDialogFragment;
import com.selviro.elephantnose.util.AppUtil;
import com.selviro.elephantnose.viewmodel.SettingsViewModel;
import com.selviro.elephantnose.viewmodel.UserViewModel;
import com.selviro.lib.util.HandlerUtil;
import com.selviro.lib.util.MultiLanguageUtils;
import com.selviro.lib.util.StringUtil;
import com.selviro.lib.util.ThemeUtil;
import com.selviro.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends BaseActivity<ActivitySettingsBinding> {

    /**
     * Dialogs are created on first use and then reused. msgDialogFragment serves the tip, reset,
     * logout, LDAC, centering and motion-tip dialogs alike.
     */
    private MsgDialogFragment msgDialogFragment;
    private AncDialogFragment ancDialogFragment;
    private SettingsViewModel settingsViewModel;
    private UserViewModel userViewModel;
    /**
     * One picker instance is shared by the light-mode, language and couple/team dialogs. Each
     * caller sets its own data and selection listener before showing it, and returns early while
     * it is already added.
     */
    private PickerDialogFragment pickerDialogFragment;

    /**
     * Entries for the language picker, added once in initData in the order follow-system, Chinese,
     * English. dealLanguageSwitch matches the chosen text against these same resource strings.
     */
    private final List<String> language = new ArrayList<>();
    /**
     * Set only while renderClawReminderSettings calls setChecked, so the switch listener returns
     * early for that programmatic change.
     */
    private boolean renderingClawReminders;
    /**
     * Auth generation recorded at the last render. The switch listener passes it to
     * ClawAuthManager.isCurrent, and a toggle made after the account changed only triggers a
     * re-render.
     */
    private long clawReminderAccount;

    @Override
    protected ActivitySettingsBinding getViewBinding() {
        // Runs when the base class asks for the binding, before the layout is inflated.
        ThemeUtil.setStatusBarTransparent(getWindow());
        return ActivitySettingsBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // This order fixes the picker positions: 0 follow-system, 1 Chinese, 2 English.
        language.add(getString(R.string.follow_system));
        language.add(getString(R.string.language_chinese));
        language.add(getString(R.string.english));

        settingsViewModel = new ViewModelProvider(this).get(SettingsViewModel.class);
        // updateUI receives each SettingsViewData posted to this LiveData. getAncInfo and
        // getViewData request the data that fills it.
        settingsViewModel.getSettingsViewLiveData().observe(this, this::updateUI);
        settingsViewModel.getAncInfo();
        settingsViewModel.getViewData();

        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);

        settingsViewModel.getSpatialAudioStateLiveData().observe(this, new Observer<SwitchState>() {
            @Override
            public void onChanged(SwitchState switchState) {
                // Only ON checks the switch. OFF, or a null value, leaves it unchecked.
                binding.swSpatialAudio.setChecked(switchState == SwitchState.ON);
            }
        });

        settingsViewModel.getLightModeLiveData().observe(this, new Observer<LightMode>() {
            @Override
            public void onChanged(LightMode lightMode) {
            }
        });
        settingsViewModel.getLightColorLivaData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
            }
        });

        settingsViewModel.getLDACStateLiveData().observe(this, new Observer<SwitchState>() {
            @Override
            public void onChanged(SwitchState switchState) {
                binding.swLdac.setChecked(switchState == SwitchState.ON);
            }
        });
        settingsViewModel.getCoupleTeamModeLiveData().observe(this, mode -> {
            // Any mode other than TEAM, including null, shows the couple label.
            binding.tvCoupleTeamMode.setText(mode == CoupleTeamMode.TEAM ? R.string.team_mode : R.string.couple_mode);
        });

        settingsViewModel.getBatteryLiveData().observe(this, new Observer<Battery>() {
            @Override
            public void onChanged(Battery battery) {
                // Key settings are greyed to 30% alpha and disabled while either side reports a
                // level of 0. For example, left 80 and right 0 disables the row, and both non-zero
                // enables it.
                if (battery.getLeft() == 0 || battery.getRight() == 0) {
                    binding.llKeySetting.setEnabled(false);
                    binding.llKeySetting.setAlpha(0.3f);
                } else {
                    binding.llKeySetting.setEnabled(true);
                    binding.llKeySetting.setAlpha(1f);
                }
            }
        });

        // Each fetch requests a current value, and the result arrives through the observers
        // registered above.
        settingsViewModel.fetchLDAC();
        settingsViewModel.fetchSpatialAudio();
        settingsViewModel.fetchLightMode();
        settingsViewModel.fetchLightColor();
        settingsViewModel.fetchCoupleTeamMode();
        // LDAC is requested a second time, 500 ms later, on the main thread.
        HandlerUtil.getInstance().runDelayTaskOnMainThread(() -> settingsViewModel.fetchLDAC(), 500);
        settingsViewModel.fetchBattery();
    }

    /**
     * Each capability flag in the view data maps to VISIBLE when it is true and GONE when it is
     * false. The ANC title comes from the view model's isSupportPass rather than from the view
     * data.
     */
    private void updateUI(SettingsViewModel.SettingsViewData settingsViewData) {
        binding.tvAncTitle.setText(settingsViewModel.isSupportPass() ? R.string.anc_or_pass : R.string.anc_only);
        binding.llSettings.setVisibility(settingsViewData.isShowDeviceSettings() ? View.VISIBLE : View.GONE);
        binding.llAnc.setVisibility(settingsViewData.isSupportAnc() ? View.VISIBLE : View.GONE);
        binding.llKeySetting.setVisibility(settingsViewData.isSupportKeySet() ? View.VISIBLE : View.GONE);
        binding.llHearingAid.setVisibility(settingsViewData.isSupportHearingAid() ? View.VISIBLE : View.GONE);
        binding.llSomatosensory.setVisibility(settingsViewData.isSupportMotion() ? View.VISIBLE : View.GONE);
        binding.llReset.setVisibility(settingsViewData.isSupportReset() ? View.VISIBLE : View.GONE);
        binding.llOta.setVisibility(settingsViewData.isSupportOta() ? View.VISIBLE : View.GONE);
        binding.llSpatialAudio.setVisibility(settingsViewData.isSupportSpatialAudio() ? View.VISIBLE : View.GONE);
        binding.llLightMode.setVisibility(settingsViewData.isSupportLightMode() ? View.VISIBLE : View.GONE);
        binding.llSpatialAudioCenter.setVisibility(settingsViewData.isSupportSpatialAudioCenter() ? View.VISIBLE : View.GONE);
        binding.llLdac.setVisibility(settingsViewData.isSupportLDAC() ? View.VISIBLE : View.GONE);
        binding.llCoupleTeamMode.setVisibility(settingsViewData.isSupportCoupleTeamMode() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListener() {
        binding.ivArrow.setOnClickListener(v -> finish());
        // A long press on the title opens the log files through FeatureClaw and consumes the
        // event.
        binding.tvTitle.setOnLongClickListener(v -> {
            FeatureClaw.getInstance().openLogFiles(this);
            return true;
        });
        binding.swClawReminders.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // If reminders are unavailable or the recorded account generation is no longer
            // current, the listener re-renders to restore the switch instead of saving the toggle.
            if (renderingClawReminders) return;
            if (!ClawBridge.prepareReminderSettings(this)
                    || !ClawAuthManager.getInstance().isCurrent(clawReminderAccount)) {
                renderClawReminderSettings();
                return;
            }
            // The push identity is prepared before the new state is sent. The request callback
            // re-renders whatever its outcome, and the post also re-renders on the next main-loop
            // pass without waiting for it.
            ClawBridge.prepareReminderPushIdentity();
            FeatureClaw.getInstance().setReminderNotificationsEnabled(isChecked, (ok, error) -> renderClawReminderSettings());
            buttonView.post(this::renderClawReminderSettings);
        });
        binding.tvClawReminderSyncStatus.setOnClickListener(v -> retryClawReminderSync());
        binding.llSomatosensory.setOnClickListener(v -> jumpSomatosensoryActivity());
        binding.llLanguageSetting.setOnClickListener(v -> showLanguageDialog());
        binding.llReset.setOnClickListener(v -> showResetDialog());
        binding.llLogout.setOnClickListener(v -> showLogoutDialog());
        binding.llAbout.setOnClickListener(v -> jumpAboutActivity());
        binding.llPrivacy.setOnClickListener(v -> jumpPrivacyPolicy());
        binding.llAnc.setOnClickListener(v -> showAncDialog());
        binding.llKeySetting.setOnClickListener(v -> jumpKeySettingsActivity());
        binding.llHearingAid.setOnClickListener(v -> jumpHearingAidingActivity());
        binding.llOta.setOnClickListener(v -> jumpOtaActivity());
        // The avatar and the name both lead to the user screen, which jumpUserActivity opens only
        // when logged in.
        binding.ivUser.setOnClickListener(v -> {
            jumpUserActivity();
        });
        binding.tvUserName.setOnClickListener(v -> {
            jumpUserActivity();
        });

        binding.swSpatialAudio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed separates a touch from the setChecked calls the spatial-audio observer
            // makes, so only user changes reach the device.
            if (!buttonView.isPressed()) return;

            // With no music playing, a tip is shown and the switch is set back to its previous
            // state.
            if (!AppUtil.isPlayMusic()) {
                ToastUtil.showToast(this, getString(R.string.play_music_tips));
                buttonView.setChecked(!isChecked);
                return;
            }

            // When the view model asks for the TWS connection tip, the switch is reverted and a
            // tip with one button is shown instead of sending the change.
            if (settingsViewModel.isNeedShowTwsConnectTip()) {
                buttonView.setChecked(!isChecked);
                showMotionUseTipDialog();
                return;
            }

            settingsViewModel.setSpatialAudio(isChecked ? SwitchState.ON : SwitchState.OFF);
        });

        binding.llLightMode.setOnClickListener(v -> {
            showLightModeDialog();
        });

        binding.llCoupleTeamMode.setOnClickListener(v -> showCoupleTeamModeDialog());

        binding.llSpatialAudioCenter.setOnClickListener(v -> {
            showCenteredSpatialAudioDialog();
        });

        binding.swLdac.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The LDAC change is sent only after the user confirms the reboot tip. Cancelling
                // sets the switch back to its previous state.
                if (!buttonView.isPressed()) return;
                showTipsDialog(getString(R.string.ldac_reboot_tip), new MsgDialogFragment.OnDialogClick() {
                    @Override
                    public void onConfirm() {
                        settingsViewModel.setLDAC(isChecked ? SwitchState.ON : SwitchState.OFF);
                    }

                    @Override
                    public void onCancel() {
                        buttonView.setChecked(!isChecked);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the profile on every return, so edits made on the user screen appear here.
        updateUserInfo();
        // A pending reminder sync is retried only when the row rendered, because
        // renderClawReminderSettings returns false when reminders are unavailable or the activity
        // is going away.
        if (renderClawReminderSettings()
                && FeatureClaw.getInstance().isReminderNotificationsSyncPending()) {
            retryClawReminderSync();
        }
        // Guarded because settingsViewModel is assigned only in initData.
        if (settingsViewModel != null) {
            settingsViewModel.pollBattery();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (settingsViewModel != null) {
            // Stops the polling started in onResume while the screen is not visible.
            settingsViewModel.stopPollBattery();
        }
    }

    /**
     * Returns false without touching views once the activity is finishing or destroyed, and
     * returns false after hiding the row when reminders are unavailable. Otherwise it records the
     * current auth generation and sets the switch under the renderingClawReminders guard. It shows
     * the sync status text only while a sync is pending, then returns true.
     */
    private boolean renderClawReminderSettings() {
        if (isFinishing() || isDestroyed()) return false;
        boolean available = ClawBridge.prepareReminderSettings(this);
        binding.llClawReminders.setVisibility(available ? View.VISIBLE : View.GONE);
        if (!available) return false;
        FeatureClaw claw = FeatureClaw.getInstance();
        clawReminderAccount = ClawAuthManager.getInstance().getGeneration();
        renderingClawReminders = true;
        binding.swClawReminders.setChecked(claw.isReminderNotificationsEnabled());
        renderingClawReminders = false;
        binding.tvClawReminderSyncStatus.setVisibility(
                claw.isReminderNotificationsSyncPending() ? View.VISIBLE : View.GONE);
        return true;
    }

    /**
     * When reminders are unavailable it only re-renders, which hides the row. Otherwise it
     * prepares the push identity and re-renders from the retry callback, whether or not the retry
     * succeeded.
     */
    private void retryClawReminderSync() {
        if (!ClawBridge.prepareReminderSettings(this)) {
            renderClawReminderSettings();
            return;
        }
        ClawBridge.prepareReminderPushIdentity();
        FeatureClaw.getInstance().retryReminderNotificationsSync((ok, error) ->
                renderClawReminderSettings());
    }


    private void updateUserInfo() {
        // Results that arrive after the activity is destroyed are dropped. A null or empty icon
        // URL falls back to the bundled icon, and the name line shows the email when the user name
        // is null or empty. onFail leaves the views unchanged.
        userViewModel.getUserInfo(new UserViewModel.IDataCallBack<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (isDestroyed()) return;
                if (StringUtil.isNullOrEmpty(userInfo.getIconUrl())) {
                    binding.ivUser.setImageResource(R.drawable.ic_user);
                } else {
                    Glide.with(SettingsActivity.this).load(userInfo.getIconUrl()).into(binding.ivUser);
                }
                binding.tvNickname.setText(userInfo.getNickName());
                String userName = userInfo.getUserName();
                binding.tvUserName.setText(StringUtil.isNullOrEmpty(userName) ? userInfo.getEmail() : userName);
            }

            @Override
            public void onFail() {

            }
        });
    }

    private void jumpSomatosensoryActivity() {
        startActivity(new Intent(this, MotionActivity.class));
    }

    private void showLightModeDialog() {
        Product product = DeviceManager.getInstance().getCurrentProduct();
        // Returns when there is no current product or the picker is already showing. Position 0 is
        // always the turn-off entry.
        if (product == null) return;
        if (pickerDialogFragment == null) {
            pickerDialogFragment = new PickerDialogFragment();
        }
        if (pickerDialogFragment.isAdded()) return;
        LightMode lightMode = settingsViewModel.getLightModeLiveData().getValue();
        Integer lightColor = settingsViewModel.getLightColorLivaData().getValue();

        List<String> lightModeArray = new ArrayList<>();
        String[] modes = getResources().getStringArray(R.array.light_mode_array);
        lightModeArray.add(getString(R.string.turn_off_light));

        int preSelectPosition = 0;
        // These products get off, on and breathing entries. The current mode's getValue is used as
        // the pre-selected position, and the chosen position is mapped back through
        // LightMode.valueOf.
        if (product == Product.D72 || product == Product.D71 || product == Product.D71_PRO
                || product == Product.D70 || product == Product.D89 || product == Product.D89_BLUETRUM
                || product == Product.D71_NEW || product == Product.D87) {
            lightModeArray.add(getString(R.string.turn_on_light));
            lightModeArray.add(getString(R.string.breathing_light));
            if (lightMode != null) {
                preSelectPosition = lightMode.getValue();
            }
            pickerDialogFragment.setSelectedListener((position, text) -> settingsViewModel.setLightMode(LightMode.valueOf(position)));
        } else {
            // Other products list the colours from light_mode_array after off, so colour c sits at
            // position c + 1. For example, mode ON with colour 2 pre-selects position 3, and any
            // mode other than ON pre-selects 0.
            lightModeArray.addAll(Arrays.asList(modes));
            if (lightMode == LightMode.ON && lightColor != null) {
                preSelectPosition = lightColor + 1;
            }
            // Choosing position 0 turns the light off. Choosing position 3 first switches the
            // light ON if it was OFF, then sets colour 2.
            pickerDialogFragment.setSelectedListener((position, text) -> {
                if (position == 0) {
                    settingsViewModel.setLightMode(LightMode.OFF);
                } else {
                    if (settingsViewModel.getLightModeLiveData().getValue() == LightMode.OFF) {
                        settingsViewModel.setLightMode(LightMode.ON);
                    }
                    settingsViewModel.setLightColor(position - 1);
                }
            });
        }
        pickerDialogFragment.setData(lightModeArray);
        pickerDialogFragment.setPreSelectPosition(preSelectPosition);
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Passes the entry text, not its position, on to dealLanguageSwitch.
     */
    private void showLanguageDialog() {
        if (pickerDialogFragment == null) {
            pickerDialogFragment = new PickerDialogFragment();
        }
        if (pickerDialogFragment.isAdded()) return;
        pickerDialogFragment.setData(language);
        pickerDialogFragment.setSelectedListener((position, text) -> dealLanguageSwitch(position, String.valueOf(text)));
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showCoupleTeamModeDialog() {
        if (pickerDialogFragment == null) {
            pickerDialogFragment = new PickerDialogFragment();
        }
        if (pickerDialogFragment.isAdded()) return;
        // Position 0 is couple and position 1 is team. When no mode is known yet, or the mode is
        // COUPLE, couple is pre-selected.
        CoupleTeamMode team = settingsViewModel.getCoupleTeamModeLiveData().getValue();
        pickerDialogFragment.setTitle(getString(R.string.couple_team_mode));
        pickerDialogFragment.setData(Arrays.asList(getString(R.string.couple_mode), getString(R.string.team_mode)));
        pickerDialogFragment.setPreSelectPosition(team == CoupleTeamMode.TEAM ? 1 : 0);
        pickerDialogFragment.setSelectedListener((position, text) -> settingsViewModel.setCoupleTeamMode(position == 0 ? CoupleTeamMode.COUPLE : CoupleTeamMode.TEAM));
        pickerDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Chinese and English also set the device voice guide language. Follow-system passes an empty
     * language and country and leaves the voice guide unchanged. The saved language then goes to
     * SettingsManager and FeatureClaw before ActivityManager.recreate runs.
     */
    private void dealLanguageSwitch(int position, String language) {
        if (language.equals(getString(R.string.language_chinese))) {
            MultiLanguageUtils.changeLanguage(SettingsActivity.this, Locale.CHINESE.getLanguage(), Locale.CHINESE.getCountry());
            settingsViewModel.setVoiceGuide(VoiceGuideLanguage.CHINESE);
        }
        if (language.equals(getString(R.string.english))) {
            MultiLanguageUtils.changeLanguage(SettingsActivity.this, Locale.ENGLISH.getLanguage(), Locale.ENGLISH.getCountry());
            settingsViewModel.setVoiceGuide(VoiceGuideLanguage.ENGLISH);
        }
        if (language.equals(getString(R.string.follow_system))) {
            MultiLanguageUtils.changeLanguage(SettingsActivity.this, "", "");
        }
        SettingsManager.getInstance().setLocale(MultiLanguageUtils.getSaveLanguage());
        FeatureClaw.getInstance().setLocal(MultiLanguageUtils.getSaveLanguage());
        ActivityManager.getInstance().recreate();
    }

    private void showResetDialog() {
        // The device reset is sent only on confirm, and cancel does nothing.
        showTipsDialog(getString(R.string.reset_tips), new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                settingsViewModel.resetDevice();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showCenteredSpatialAudioDialog() {
        // Centering is refused with a toast when spatial audio is off or its state is not yet
        // known. Otherwise the user must confirm before the request is sent.
        SwitchState switchState = settingsViewModel.getSpatialAudioStateLiveData().getValue();
        if (switchState == null || switchState == SwitchState.OFF) {
            ToastUtil.showToast(this, getString(R.string.please_open_spatial_audio));
            return;
        }
        showTipsDialog(getString(R.string.spatial_audio_centered_tips), new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                settingsViewModel.centeredSpatialAudio();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showLogoutDialog() {
        // On confirm the view model logs out and the header is reset to the default icon and app
        // name. The login screen then opens in a new, cleared task.
        showTipsDialog(getString(R.string.logout_tips), new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                userViewModel.logout();
                showLogout();
                jumpRegisterLoginActivity();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showLogout() {
        binding.ivUser.setImageResource(R.drawable.ic_user);
        binding.tvUserName.setText(R.string.app_name);
    }

    /**
     * Reuses the single message dialog with the given text and listener. If that dialog is already
     * added, the call returns without showing, so the second request and its listener are dropped.
     */
    private void showTipsDialog(String message, MsgDialogFragment.OnDialogClick listener) {
        if (msgDialogFragment == null) {
            msgDialogFragment = new MsgDialogFragment();
        }
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.tips));
        msgDialogFragment.setMsg(message);
        msgDialogFragment.setOnDialogClick(listener);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void jumpAboutActivity() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    private void jumpPrivacyPolicy() {
        // The privacy URL carries a language parameter when the app locale's language is Chinese.
        // Any other language gets the URL without it.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("title", getString(R.string.privacy_policy));
        Locale locale = MultiLanguageUtils.getAppLocale(this);
        if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            intent.putExtra("url", "http://app.example/index.php/home/web/privacy?lang=1");
        } else {
            intent.putExtra("url", "http://app.example/index.php/home/web/privacy");
        }
        startActivity(intent);
    }

    private void showAncDialog() {
        // A single ANC dialog instance is kept, and a second tap is ignored while it is added.
        if (ancDialogFragment == null) {
            ancDialogFragment = new AncDialogFragment();
        }
        if (ancDialogFragment.isAdded()) return;
        ancDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void jumpKeySettingsActivity() {
        startActivity(new Intent(this, KeySettingsActivity.class));

    }

    private void jumpHearingAidingActivity() {
        startActivity(new Intent(this, HearingAidingActivity.class));
    }

    private void jumpOtaActivity() {
        startActivity(new Intent(this, OtaActivity.class));
    }

    private void jumpUserActivity() {
        // Does nothing when no user is logged in.
        if (LoginManager.getInstance().isLogin()) {
            startActivity(new Intent(this, UserActivity.class));
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK makes the login screen the root of a fresh task, which
     * removes this screen and the rest of the back stack.
     */
    public void jumpRegisterLoginActivity() {
        Intent intent = new Intent(this, RegisterLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Shares msgDialogFragment with showTipsDialog, but sets only the title and message and hides
     * the cancel button. It registers no click listener of its own.
     */
    private void showMotionUseTipDialog() {
        if (msgDialogFragment == null) {
            msgDialogFragment = new MsgDialogFragment();
        }
        if (msgDialogFragment.isAdded()) return;
        msgDialogFragment.setTitle(getString(R.string.tips));
        msgDialogFragment.setMsg(getString(R.string.motion_use_tips));
        msgDialogFragment.setShowCancel(false);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

}
