/*
 * Shows general settings, chiefly a reminder-notifications switch and a push-speech switch, both
 * gated by the authorization scope from ClawNotificationSpeech and by state in the FeatureClaw
 * singleton. renderReminderSettings rebuilds every control from that state and is called on
 * creation, on resume and after each asynchronous result. The rendering flag marks its own
 * setChecked calls so the switch listeners ignore them, and reminderScope records the scope seen
 * at the last render, so edits are refused if the scope has changed since.
 */
package com.selviro.claw.ui;

import android.view.View;
import android.widget.TextView;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessBackend;
import com.selviro.claw.databinding.ClawActivitySettingsBinding;
import com.selviro.claw.navigation.ClawNavigator;
import com.selviro.claw.speech.ClawNotificationSpeech;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.onboarding.ClawOnboardingConfig;

public class SettingsActivity extends BaseActivity<ClawActivitySettingsBinding> {
    /**
     * True only while renderReminderSettings is writing switch states.
     */
    private boolean rendering;
    /**
     * Blocks a second sync retry while one is running; the retry callback clears it.
     */
    private boolean retryingReminderSync;
    /**
     * An empty value means not authorized.
     */
    private String reminderScope;

    @Override
    protected ClawActivitySettingsBinding getViewBinding() {
        return ClawActivitySettingsBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        ((TextView) binding.getRoot().findViewById(R.id.tvPageTitle)).setText(R.string.claw_general_settings_title);
        binding.tvClawSettingsRow.setText(ClawOnboardingConfig.namedText(
                this,
                R.string.claw_settings_page_title,
                R.string.claw_onboarding_default_product_name
        ));
    }

    @Override
    protected void initData() {
        renderReminderSettings();
    }

    private void renderReminderSettings() {
        // Asynchronous callbacks can arrive after the page closes, so views are not touched then.
        if (isFinishing() || isDestroyed()) return;

        rendering = true;
        reminderScope = ClawNotificationSpeech.scope();
        boolean authorized = !reminderScope.isEmpty();
        FeatureClaw claw = FeatureClaw.getInstance();
        boolean enabled = claw.isReminderNotificationsEnabled();
        // The reminder row needs both the feature flag and a non-empty scope.
        boolean visible = claw.isShowReminderNotificationsSetting() && authorized;
        binding.reminderNotificationsRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            binding.reminderNotificationsEnabled.setChecked(enabled);
            binding.reminderNotificationsHint.setText(claw.getBusinessBackend() == ClawBusinessBackend.ALIBABA
                    ? R.string.claw_reminder_notifications_hint
                    : R.string.claw_reminder_notifications_local_hint);
            binding.reminderNotificationsSyncStatus.setVisibility(
                    claw.isReminderNotificationsSyncPending() ? View.VISIBLE : View.GONE);
            binding.reminderNotificationsSyncStatus.setEnabled(!retryingReminderSync);
        }
        binding.pushSpeechEnabled.setChecked(ClawNotificationSpeech.isPushPreferenceEnabled(this));
        // The speech switch can only be used when the user is authorized and reminders are on.
        binding.pushSpeechEnabled.setEnabled(authorized && enabled);
        rendering = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        renderReminderSettings();
        // Rendering first means canEditReminderNotifications compares against the current scope.
        retryReminderNotificationsSync();
    }

    @Override
    protected void initListener() {
        binding.getRoot().findViewById(R.id.ivPageBack).setOnClickListener(v -> finish());
        binding.reminderNotificationsEnabled.setOnCheckedChangeListener((view, isChecked) -> {
            if (rendering) return;
            // Re-rendering puts the switch back to the stored state when editing is not allowed.
            if (!canEditReminderNotifications()) {
                renderReminderSettings();
                return;
            }
            FeatureClaw.getInstance().setReminderNotificationsEnabled(isChecked,
                    (enabled, error) -> renderReminderSettings());
            // Renders once right after this event, then again when the backend answers.
            view.post(this::renderReminderSettings);
        });
        binding.reminderNotificationsSyncStatus.setOnClickListener(v -> retryReminderNotificationsSync());
        binding.pushSpeechEnabled.setOnCheckedChangeListener((view, isChecked) -> {
            if (rendering) return;
            // The scope changed since the last render, so the switch is locked and nothing is
            // saved.
            if (!reminderScope.equals(ClawNotificationSpeech.scope())) {
                view.setEnabled(false);
                return;
            }
            ClawNotificationSpeech.setPushEnabled(this, isChecked);
        });
        binding.llClawSettings.setOnClickListener(v -> ClawNavigator.openSettings(this));
    }

    private boolean canEditReminderNotifications() {
        return FeatureClaw.getInstance().isShowReminderNotificationsSetting()
                && !reminderScope.isEmpty()
                && reminderScope.equals(ClawNotificationSpeech.scope());
    }

    private void retryReminderNotificationsSync() {
        // A retry runs only while a sync is pending and none is in flight; if nothing is pending,
        // the view is just refreshed.
        if (isFinishing() || isDestroyed() || retryingReminderSync || !canEditReminderNotifications()) {
            return;
        }
        FeatureClaw claw = FeatureClaw.getInstance();
        if (!claw.isReminderNotificationsSyncPending()) {
            renderReminderSettings();
            return;
        }
        retryingReminderSync = true;
        binding.reminderNotificationsSyncStatus.setEnabled(false);
        claw.retryReminderNotificationsSync((enabled, error) -> {
            retryingReminderSync = false;
            renderReminderSettings();
        });
    }
}
