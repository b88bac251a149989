/*
 * Builds the assistant's home screen: a greeting, device connection status, the mascot and its
 * badge, a recent-messages list and a two-column grid of feature cards with counts. The screen
 * only loads once ClawNavigator grants home access, and `homeReady` records that. Shared observers
 * for persona appearance, stats, messages and device events, plus a screen on/off receiver, are
 * added in onStart and removed in onStop. Async results for member config and recording counts
 * carry a request number, and only the latest is applied. Each refresh path feeds
 * `submitHomeSnapshot`, which rebuilds every card from the cached stats and recording count.
 */
package com.selviro.claw.ui.fragment;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.assistant.ClawVoiceSessionSettings;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessRecordingSummary;
import com.selviro.claw.data.response.ClawMemberConfig;
import com.selviro.claw.data.response.ClawOperationStats;
import com.selviro.claw.data.response.ClawRecordingSummary;
import com.selviro.claw.databinding.FragmentHomeClawBinding;
import com.selviro.claw.home.ClawHomeMessage;
import com.selviro.claw.home.ClawHomeMessageStore;
import com.selviro.claw.home.ClawHomeMessages;
import com.selviro.claw.home.ClawHomeOverviewManager;
import com.selviro.claw.home.ClawHomeStatsManager;
import com.selviro.claw.home.ClawHomeStatsStore;
import com.selviro.claw.manager.DataReportManager;
import com.selviro.claw.manager.DeviceManager;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.navigation.ClawDestination;
import com.selviro.claw.navigation.ClawNavigator;
import com.selviro.claw.ui.base.BaseFragment;
import com.selviro.claw.ui.helper.ClawHomeMessageRouter;
import com.selviro.claw.ui.home.ClawHomeFeature;
import com.selviro.claw.ui.home.ClawHomeFeatureAdapter;
import com.selviro.claw.ui.home.ClawHomeMessagesView;
import com.selviro.claw.ui.mascot.ClawMascotBadgeMark;
import com.selviro.claw.ui.mascot.ClawMascotLoader;
import com.selviro.claw.ui.onboarding.ClawOnboardingConfig;
import com.selviro.claw.ui.profile.ClawPersonaSettings;
import com.selviro.claw.ui.profile.ClawProfileClient;
import com.selviro.claw.ui.recording_summary.ClawLocalRecordingStore;
import com.selviro.claw.ui.recording_summary.ClawRecordingSummaryItem;
import com.selviro.claw.ui.voice.ClawVoiceConversationSheet;
import com.selviro.claw.ui.voice.ClawVoicePermission;
import com.selviro.claw.utils.LogUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class ClawHomeFragment extends BaseFragment<FragmentHomeClawBinding> {
    /**
     * Built once per fragment instance, so the same adapter is reattached whenever initView runs
     * for a new view.
     */
    private final ClawHomeFeatureAdapter featureAdapter = new ClawHomeFeatureAdapter(this::onFeatureClick);

    private ClawProfileClient profile;
    /**
     * Lazily created from defaults by whichever of loadBadgeConfig or bindMascot runs first;
     * categories applied later update this same object.
     */
    private ClawOnboardingConfig badgeConfig;
    /**
     * False until initHomeData runs; onResume uses it to choose between a full load and a light
     * rebind, and the appearance observer ignores changes before it is set.
     */
    private boolean homeReady;
    /**
     * Incremented on each member-config call; a callback whose captured number no longer matches
     * was superseded and is dropped.
     */
    private int memberConfigRequest;
    private int recordingCountRequest;
    /**
     * -1 means not loaded yet ("syncing"), -2 means the last load failed ("unavailable"); zero or
     * more is a real count.
     */
    private long recordingCount = -1L;
    /**
     * Holds the exact context the screen receiver was registered with, so onStop unregisters on
     * that context and only when a registration happened.
     */
    private Context screenContext;
    /**
     * Set on screen-off and cleared when a refresh runs, so unlocking the device refreshes stats
     * at most once per screen-off.
     */
    private boolean screenWasOff;
    /**
     * Latest stats pushed by ClawHomeOverviewManager; null until the first push, which the card
     * subtitles show as syncing.
     */
    private ClawHomeStatsStore.State stats;
    /**
     * Observer callbacks can arrive after the view is destroyed, so each one checks `binding`
     * before touching views.
     */
    private final Consumer<List<ClawHomeMessage>> messageListener = items -> {
        if (binding != null) {
            binding.recentUpdatesSection.submit(ClawHomeMessages.currentScope(), items);
        }
    };
    private final Runnable personaAppearanceChanged = () -> {
        if (binding != null && homeReady) {
            bindMascot();
        }
    };
    private final Consumer<ClawHomeStatsStore.State> statsListener = state -> {
        stats = state;
        if (binding != null) {
            submitHomeSnapshot();
        }
    };

    /**
     * Device events may come from a non-UI thread, so the update is posted to the UI thread, and
     * `binding` is checked again there because the view may be gone by the time it runs.
     */
    private final DeviceManager.IDeviceEventListener deviceListener = new DeviceManager.IDeviceEventListener() {
        @Override
        public void onHaveDeviceConnected(boolean isConnected) {
            if (getActivity() != null) {
                requireActivity().runOnUiThread(() -> {
                    if (binding != null) {
                        bindDeviceStatus(isConnected);
                    }
                });
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        ClawPersonaSettings.observeAppearance(personaAppearanceChanged);
        ClawHomeOverviewManager.observe(statsListener);
        ClawHomeMessages.observe(messageListener);
        DeviceManager.getInstance().addDeviceEventListener(deviceListener);
        // Reads the connection state right away, because the listener only reports later changes.
        refreshDeviceStatus();
        screenContext = requireContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Not exported, so only broadcasts the system delivers for these actions reach the
        // receiver.
        ContextCompat.registerReceiver(
                screenContext,
                screenReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        ClawHomeMessages.refreshScope();
        // When navigation redirects away from home, no data is loaded or refreshed.
        if (ClawNavigator.redirectHomeIfRequired(requireActivity())) {
            return;
        }
        // The first resume with access does the full load; later resumes only rebind locally
        // cached names, greeting and mascot.
        if (!homeReady) {
            initHomeData();
        } else {
            bindLocalConfig();
        }
        // A resume while hidden skips network refreshes; onHiddenChanged covers the moment the
        // screen is shown.
        if (!isHidden()) {
            screenWasOff = false;
            ClawHomeStatsManager.refresh("home_resume");
            refreshRecordingCount();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Requiring isResumed avoids refreshing while the fragment is hidden from being stopped.
        if (!hidden && isResumed()) {
            // Rebind the current local settings whenever Home becomes visible.
            bindLocalConfig();
            ClawHomeStatsManager.refresh("home_shown");
        }
    }

    @Override
    public void onStop() {
        ClawPersonaSettings.removeAppearanceObserver(personaAppearanceChanged);
        ClawHomeOverviewManager.remove(statsListener);
        ClawHomeMessages.remove(messageListener);
        DeviceManager.getInstance().removeDeviceEventListener(deviceListener);
        if (screenContext != null) {
            screenContext.unregisterReceiver(screenReceiver);
            screenContext = null;
        }
        super.onStop();
    }

    @Override
    protected FragmentHomeClawBinding getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentHomeClawBinding.inflate(inflater, container, false);
    }

    @Override
    protected void initView() {
        binding.recentUpdatesSection.setListener(new ClawHomeMessagesView.Listener() {
            @Override
            public void open(String scopeKey, ClawHomeMessage item) {
                ClawHomeMessageRouter.open(requireActivity(), scopeKey, item);
            }

            @Override
            public boolean dismiss(String scopeKey, ClawHomeMessage item) {
                // A dismiss that fails shows a toast, and the returned false lets the messages
                // view know the item was not removed.
                boolean deleted = ClawHomeMessages.dismiss(
                        scopeKey,
                        item.id,
                        ClawHomeMessageStore.Reason.SWIPED
                );
                if (!deleted) {
                    Toast.makeText(
                            requireContext(),
                            R.string.claw_home_message_delete_failed,
                            Toast.LENGTH_SHORT
                    ).show();
                }
                return deleted;
            }
        });
        // Two columns; the adapter's span size per position lets a card fill one or both columns.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return featureAdapter.getSpanSize(position);
            }
        });
        binding.featureRecyclerView.setLayoutManager(layoutManager);
        binding.featureRecyclerView.setAdapter(featureAdapter);
        // No item animator, so the frequent whole-list resubmits in submitHomeSnapshot do not
        // animate the cards.
        binding.featureRecyclerView.setItemAnimator(null);
    }

    @Override
    protected void initData() {
        homeReady = false;
        profile = new ClawProfileClient(requireActivity(), getViewLifecycleOwner());
        // Without access, initHomeData is deferred to onResume once access is present.
        if (ClawNavigator.hasHomeAccess()) {
            initHomeData();
        }
    }

    /**
     * `homeReady` is set first so that the appearance observer and later resumes treat home as
     * loaded even while the network calls below are pending.
     */
    private void initHomeData() {
        homeReady = true;
        refreshDeviceStatus();
        bindLocalConfig();
        submitHomeSnapshot();
        loadMemberConfig();
        loadBadgeConfig();
    }

    /**
     * Loads badge categories from the profile and merges them into `badgeConfig`, then rebinds so
     * the mascot badge uses them; a failure only logs and keeps the defaults.
     */
    private void loadBadgeConfig() {
        profile.categories(data -> {
            if (binding == null || data == null) {
                return;
            }
            // Created here if bindMascot has not created it yet, so the categories always apply on
            // top of the defaults.
            if (badgeConfig == null) {
                badgeConfig = ClawOnboardingConfig.defaults(
                        requireContext(),
                        FeatureClaw.getInstance().getClawMascotConfig()
                );
            }
            badgeConfig.applyCategories(data);
            bindLocalConfig();
        }, failure -> LogUtil.warn(TAG, "home badge categories unavailable: " + failure.kind));
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> requireActivity().getOnBackPressedDispatcher().onBackPressed());
        binding.ivSettings.setOnClickListener(v -> ClawNavigator.openGeneralSettings(requireActivity()));
        binding.tvGreeting.setOnClickListener(v -> ClawNavigator.openSettings(requireActivity()));
        binding.deviceStatusLayout.setOnClickListener(v -> ClawNavigator.openSettings(requireActivity()));
        binding.btnVoiceConversation.setOnClickListener(v -> {
            DataReportManager.getInstance().reportClawVoiceClick();
            // With permission already granted the sheet opens at once; otherwise the answer comes
            // back through onRequestPermissionsResult.
            if (ClawVoicePermission.granted(requireContext())) {
                openVoiceConversation();
                return;
            }
            ClawVoicePermission.request(this);
        });
        binding.homeStatsStatus.setOnClickListener(v -> ClawHomeStatsManager.refresh("home_retry"));
        binding.ivMascot.setOnClickListener(v -> ClawNavigator.openSettings(requireActivity()));
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != ClawVoicePermission.REQUEST_CODE || getView() == null) {
            return;
        }
        if (ClawVoicePermission.granted(requireContext())) {
            openVoiceConversation();
        } else {
            // On denial, handling is passed to ClawVoicePermission with the child fragment manager
            // and activity.
            ClawVoicePermission.handleDenied(getChildFragmentManager(), requireActivity());
        }
    }

    private void openVoiceConversation() {
        // The button is hidden, not removed, while the sheet is open, so the layout does not
        // shift; the close callback makes it visible again.
        binding.btnVoiceConversation.setVisibility(View.INVISIBLE);
        ClawVoiceConversationSheet.open(
                getChildFragmentManager(),
                null,
                getString(R.string.claw_voice_home_hint),
                () -> {
                    if (binding != null && isAdded()) {
                        binding.btnVoiceConversation.setVisibility(View.VISIBLE);
                        bindLocalConfig();
                        loadMemberConfig();
                        ClawHomeStatsManager.refresh("voice_sheet_closed");
                    }
                }
        );
    }

    /**
     * Chooses the greeting by the local hour: 0–5 and 18–23 give evening, 6–11 morning, 12–17
     * afternoon; e.g. 05:30 shows evening and 13:00 afternoon.
     */
    private void bindGreeting() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int greetingRes;
        if (hour < 6) {
            greetingRes = R.string.claw_home_greeting_evening;
        } else if (hour < 12) {
            greetingRes = R.string.claw_home_greeting_morning;
        } else if (hour < 18) {
            greetingRes = R.string.claw_home_greeting_afternoon;
        } else {
            greetingRes = R.string.claw_home_greeting_evening;
        }
        binding.tvGreeting.setText(getString(greetingRes, SettingsManager.getInstance().getClawUserCallName()));
    }

    /**
     * A RuntimeException while reading the device list is shown as unknown status, dimmed like the
     * disconnected state.
     */
    private void refreshDeviceStatus() {
        if (binding == null) {
            return;
        }
        try {
            bindDeviceStatus(!DeviceManager.getInstance().getConnectedDeviceList().isEmpty());
        } catch (RuntimeException ignored) {
            binding.tvDeviceStatus.setText(R.string.claw_home_device_unknown);
            binding.tvDeviceStatus.setAlpha(0.55f);
        }
    }

    private void bindDeviceStatus(boolean connected) {
        binding.tvDeviceStatus.setText(connected
                ? R.string.claw_home_device_connected
                : R.string.claw_home_device_disconnected);
        binding.tvDeviceStatus.setAlpha(connected ? 1f : 0.55f);
    }

    /**
     * Rebinds only values held in SettingsManager and `badgeConfig`, with no network call, so it
     * is cheap enough for every resume and show.
     */
    private void bindLocalConfig() {
        binding.btnVoiceConversation.setContentDescription(getString(
                R.string.claw_voice_title,
                SettingsManager.getInstance().getClawName(requireContext())
        ));
        bindGreeting();
        bindMascot();
    }

    /**
     * The color and badge pass through previewAppearance, which can replace the saved value with
     * one being previewed; the drawable is the fallback for the mascot image.
     */
    private void bindMascot() {
        SettingsManager settings = SettingsManager.getInstance();
        ClawMascotLoader.load(
                binding.ivMascot,
                FeatureClaw.getInstance().getClawMascotConfig(),
                ClawPersonaSettings.previewAppearance(
                        ClawPersonaSettings.Field.COLOR,
                        settings.getClawColor()
                ),
                R.drawable.ic_claw_image1
        );
        // The same lazy creation as in loadBadgeConfig, so the badge can bind before categories
        // arrive.
        if (badgeConfig == null) {
            badgeConfig = ClawOnboardingConfig.defaults(
                    requireContext(),
                    FeatureClaw.getInstance().getClawMascotConfig()
            );
        }
        ClawMascotBadgeMark.bind(
                binding.ivMascotBadge,
                badgeConfig,
                ClawPersonaSettings.previewAppearance(
                        ClawPersonaSettings.Field.BADGE,
                        settings.getClawBadge()
                )
        );
    }

    /**
     * Rebuilds all five cards from cached state without fetching; it runs on stats pushes,
     * recording count results and home init.
     */
    private void submitHomeSnapshot() {
        // Missing stats become a null value and an empty error, so every stats card shows syncing
        // and the status line stays hidden.
        ClawOperationStats value = stats == null ? null : stats.value;
        String error = stats == null ? "" : stats.error;
        binding.homeStatsStatus.setText(error);
        binding.homeStatsStatus.setVisibility(error.isEmpty() ? View.GONE : View.VISIBLE);

        // Card ids are resolved through ClawDestination.fromId on click; the last card passes true
        // where the others pass false.
        featureAdapter.submitList(Arrays.asList(
                new ClawHomeFeature(
                        "daily_schedule",
                        getString(R.string.claw_home_feature_schedule),
                        statsSubtitle(value == null ? -1 : value.schedule, R.string.claw_home_schedule_count),
                        R.drawable.ic_claw_home_schedule,
                        false
                ),
                new ClawHomeFeature(
                        "timed_task",
                        getString(R.string.claw_home_feature_timer),
                        statsSubtitle(value == null ? -1 : value.timer, R.string.claw_home_timer_count),
                        R.drawable.ic_claw_home_timer,
                        false
                ),
                new ClawHomeFeature(
                        "memory_card",
                        getString(R.string.claw_home_feature_memory),
                        statsSubtitle(value == null ? -1 : value.memory, R.string.claw_home_memory_count),
                        R.drawable.ic_claw_home_memory,
                        false
                ),
                new ClawHomeFeature(
                        "record_summary",
                        getString(R.string.claw_home_feature_record),
                        recordingSubtitle(),
                        R.drawable.ic_claw_home_record,
                        false
                ),
                new ClawHomeFeature(
                        "skill_market",
                        getString(R.string.claw_home_feature_skill),
                        statsSubtitle(value == null ? -1 : value.skill, R.string.claw_home_skill_count),
                        R.drawable.ic_claw_home_skill,
                        true
                )
        ));
    }

    /**
     * Uses the same -1/-2 convention as `recordingCount`; outside the business mode from
     * ClawBusinessManager, every card shows the empty text.
     */
    private String recordingSubtitle() {
        if (!ClawBusinessManager.isAlibaba()) {
            return getString(R.string.claw_home_stats_empty);
        }
        if (recordingCount >= 0) {
            return getString(R.string.claw_home_recording_count, recordingCount);
        }
        if (recordingCount == -2) {
            return getString(R.string.claw_home_stats_unavailable);
        }
        return getString(R.string.claw_home_stats_syncing);
    }

    private void refreshRecordingCount() {
        if (!ClawBusinessManager.isAlibaba() || !isAdded()) {
            return;
        }
        // The captured number lets a slow earlier response that arrives after a newer request be
        // discarded.
        int request = ++recordingCountRequest;
        ClawBusinessRecordingSummary.get().list((response, error) -> {
            if (!isAdded() || request != recordingCountRequest) {
                return;
            }
            // Local recordings are read from the application context when the response arrives, so
            // the merge uses the latest local list.
            List<ClawRecordingSummaryItem> localItems = new ClawLocalRecordingStore(
                    requireContext().getApplicationContext()).list();
            // Any error or null response stores -2, which the card shows as unavailable until the
            // next successful refresh.
            recordingCount = error == null && response != null
                    ? mergedCount(response, localItems)
                    : -2;
            if (binding != null) {
                submitHomeSnapshot();
            }
        });
    }

    // Counts local recordings plus remote summaries that are not already
    // represented by a local item with the same jobId.
    private static long mergedCount(
            List<ClawRecordingSummary> remote,
            List<ClawRecordingSummaryItem> local
    ) {
        // Maps remote jobId to status, skipping empty ids; a duplicate jobId keeps the status of
        // the last occurrence.
        Map<String, String> remoteStatusByJobId = new HashMap<>();
        for (ClawRecordingSummary item : remote) {
            if (item.jobId != null && !item.jobId.isEmpty()) {
                remoteStatusByJobId.put(item.jobId, item.status);
            }
        }
        Set<String> representedByLocal = new HashSet<>();
        Set<String> activeLocalJobIds = new HashSet<>();
        long localCount = 0;
        for (ClawRecordingSummaryItem item : local) {
            // An uploaded local item always counts, and its jobId blocks any remote item with that
            // id in the final loop.
            if (item.uploaded) {
                localCount++;
                if (!item.jobId.isEmpty()) activeLocalJobIds.add(item.jobId);
            } else {
                // A pending local item counts only when the server has no record of it or still
                // reports it as UPLOADING; once the server has another status, the remote item is
                // counted instead.
                String remoteStatus = remoteStatusByJobId.get(item.jobId);
                if (remoteStatus == null || "UPLOADING".equals(remoteStatus)) {
                    if (!item.jobId.isEmpty()) {
                        representedByLocal.add(item.jobId);
                    }
                    localCount++;
                }
            }
        }
        long remoteOnly = 0;
        for (ClawRecordingSummary item : remote) {
            // Skip remote items already counted through an uploaded local item,
            // and UPLOADING ones already counted through a pending local item.
            if (item.jobId != null
                    && !activeLocalJobIds.contains(item.jobId)
                    && (!"UPLOADING".equals(item.status)
                    || !representedByLocal.contains(item.jobId))) remoteOnly++;
        }
        // Example: remote A(DONE), B(UPLOADING), C(DONE); local A uploaded, B pending, D pending.
        // Local gives A, B and D for 3; remote A is blocked, B is already represented, C adds 1,
        // so the total is 4.
        return localCount + remoteOnly;
    }

    /**
     * Negative values come from missing stats and show as unavailable when the last stats load
     * reported an error, otherwise as syncing.
     */
    private String statsSubtitle(long value, int countResId) {
        if (!ClawBusinessManager.isAlibaba()) {
            return getString(R.string.claw_home_stats_empty);
        }
        if (value >= 0) {
            return getString(countResId, value);
        }
        if (stats != null && !stats.error.isEmpty()) {
            return getString(R.string.claw_home_stats_unavailable);
        }
        return getString(R.string.claw_home_stats_syncing);
    }

    private void loadMemberConfig() {
        // Ignore a stale member response that was requested before an in-flight
        // local save and returned after that save has already changed this scope.
        if (ClawPersonaSettings.hasPendingSave()) {
            return;
        }
        // Both the request number and the persona profile revision are captured before the call,
        // so a response is applied only if neither changed while it was in flight.
        int request = ++memberConfigRequest;
        long revision = ClawPersonaSettings.profileRevision();
        profile.member(item -> {
            if (binding == null || !isAdded() || request != memberConfigRequest
                    || revision != ClawPersonaSettings.profileRevision()
                    || ClawPersonaSettings.hasPendingSave()) {
                return;
            }
            applyMemberConfig(item);
        }, failure -> LogUtil.warn(TAG, "getMemberConfig unavailable: " + failure.kind));
    }

    /**
     * For each field the server value wins when non-empty, otherwise the current local setting is
     * kept; everything is then saved together and the view is rebound.
     */
    private void applyMemberConfig(ClawMemberConfig item) {
        SettingsManager settings = SettingsManager.getInstance();
        String clawName = valueOrDefault(item.getClawName(), settings.getClawName(requireContext()));
        String userName = valueOrDefault(item.getName(), settings.getClawUserCallName());
        String color = valueOrDefault(item.getColor(), settings.getClawColor());
        String personality = valueOrDefault(item.getPersonalitySelection(), settings.getClawPersonality());
        String speechStyle = valueOrDefault(item.getWayOfSpeakingSelection(), settings.getClawSpeechStyle());
        // The icon is normalized first, so an empty or literal "null" string, ignoring case and
        // whitespace, falls back to the saved badge.
        String icon = valueOrDefault(normalizeNullableText(item.getIcon()), settings.getClawBadge());
        settings.saveClawOnboardingConfig(clawName, userName, color, personality, speechStyle, icon);
        // The voice is restored from the member config here, separately from the fields saved just
        // above.
        ClawVoiceSessionSettings.restorePersonaVoice(requireContext(), item.getVoice());
        bindLocalConfig();
        LogUtil.info(TAG, "getMemberConfig success icon=" + item.getIcon() + " applied=" + icon);
    }

    /**
     * Ids with no destination, or a destination without a page, are ignored.
     */
    private void onFeatureClick(ClawHomeFeature feature) {
        ClawDestination destination = ClawDestination.fromId(feature.getId());
        if (destination != null && destination.hasPage()) {
            ClawNavigator.openFeature(requireActivity(), destination);
        }
    }

    /**
     * Screen-off only sets a flag; a later screen-on or user-present broadcast refreshes stats
     * once the keyguard is unlocked.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Defer the refresh until the screen is back on and unlocked.
                screenWasOff = true;
                return;
            }
            KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // Both screen-on and user-present reach this check; screen-on while still locked does
            // nothing, and the later user-present after unlock does the refresh.
            if (screenWasOff && isResumed() && !isHidden()
                    && (keyguard == null || !keyguard.isKeyguardLocked())) {
                screenWasOff = false;
                ClawHomeStatsManager.refresh("screen_reopened");
            }
        }
    };

    /**
     * Turns empty text and the literal word "null" into "", so valueOrDefault then falls back to
     * the local value.
     */
    private String normalizeNullableText(String value) {
        if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value.trim())) {
            return "";
        }
        return value;
    }

    /**
     * Returns `value` when it is non-empty, otherwise the default, and "" when the default is
     * null; the result is never null.
     */
    private String valueOrDefault(String value, String defaultValue) {
        return !TextUtils.isEmpty(value) ? value : defaultValue == null ? "" : defaultValue;
    }
}
