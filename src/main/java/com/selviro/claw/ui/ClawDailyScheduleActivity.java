/*
 * Shows one day's schedules under a collapsible week/month calendar and lets the user add, edit
 * and delete them through a form sheet and popups. initData picks one of two modes. Local mode
 * reads and writes the system calendar, reports changes to a backend syncer and watches the
 * calendar provider for outside edits. SDK mode loads tasks through ClawScheduleStore, projects
 * them onto the selected day and can mirror them into the system calendar. Both modes fill the
 * shared schedules list, call renderSchedules and mark the days that have entries on the calendar.
 */
package com.selviro.claw.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.selviro.claw.FeatureClaw;
import com.selviro.claw.R;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessSchedules;
import com.selviro.claw.business.ClawScheduleService;
import com.selviro.claw.business.ClawTaskLimitException;
import com.selviro.claw.calendarview.Calendar;
import com.selviro.claw.calendarview.CalendarView;
import com.selviro.claw.category.ClawCategoryRepository;
import com.selviro.claw.data.response.ClawScheduleTask;
import com.selviro.claw.databinding.ActivityClawDailyScheduleBinding;
import com.selviro.claw.manager.DataReportManager;
import com.selviro.claw.timer.ClawTimerReminders;
import com.selviro.claw.ui.base.BaseActivity;
import com.selviro.claw.ui.dialog.MsgDialogFragment;
import com.selviro.claw.ui.helper.ClawHomeMessageRouter;
import com.selviro.claw.ui.profile.ClawProfileClient;
import com.selviro.claw.ui.voice.ClawVolcanoConversationSheet;
import com.selviro.claw.ui.schedule.ClawCalendarConflictDialog;
import com.selviro.claw.ui.schedule.ClawCategoryStyle;
import com.selviro.claw.ui.schedule.ClawScheduleActionPopup;
import com.selviro.claw.ui.schedule.ClawScheduleAdapter;
import com.selviro.claw.ui.schedule.ClawScheduleBackendSyncer;
import com.selviro.claw.ui.schedule.ClawScheduleCategory;
import com.selviro.claw.ui.schedule.ClawScheduleDeleteConfirmPopup;
import com.selviro.claw.ui.schedule.ClawScheduleDraft;
import com.selviro.claw.ui.schedule.ClawScheduleFormSheet;
import com.selviro.claw.ui.schedule.ClawScheduleItem;
import com.selviro.claw.ui.schedule.ClawScheduleProjection;
import com.selviro.claw.ui.schedule.ClawScheduleStore;
import com.selviro.claw.ui.schedule.ClawScheduleVoiceSheet;
import com.selviro.claw.ui.schedule.ClawSdkCalendarMirror;
import com.selviro.claw.ui.schedule.ClawSystemCalendarRepository;
import com.selviro.claw.utils.ClawErrorText;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Hosts both schedule modes; the sdkSchedules flag decides which branch almost every method takes,
 * so each path reads its state from either calendarRepository or sdkStore, never both.
 */
public class ClawDailyScheduleActivity extends BaseActivity<ActivityClawDailyScheduleBinding> {
    private static final String TAG = "ClawDailyScheduleActivity";
    /**
     * Fragment tag that lets showCalendarPermissionSettings detect an already-shown settings
     * dialog and avoid stacking a second one.
     */
    private static final String CALENDAR_PERMISSION_DIALOG = "claw_calendar_permission_settings";
    /**
     * Key for calendarPermissionFromSwitch, saved in onSaveInstanceState and restored in onCreate
     * so a permission result delivered after recreation still knows the request came from the
     * switch.
     */
    private static final String STATE_CALENDAR_PERMISSION_CLICK = "calendar_permission_click";
    private static final String STATE_CALENDAR_SETTINGS_PENDING = "calendar_settings_pending";
    private static final String STATE_CALENDAR_PERMISSION_REQUESTED = "calendar_permission_requested";
    /**
     * Delay used to debounce calendar provider notifications: a burst of onChange calls within 300
     * ms collapses into a single refresh.
     */
    private static final long CALENDAR_REFRESH_DEBOUNCE_MS = 300L;
    /**
     * Delay before the second scheme refresh after a month change; the first refresh runs
     * immediately in the month-change listener.
     */
    private static final long CALENDAR_MONTH_REFRESH_DELAY_MS = 700L;
    private static final int CALENDAR_HEIGHT_ANIMATION_MS = 220;
    /**
     * Fallback week-row height in dp, used only when the calendar view reports a height of zero or
     * less, for example before it is laid out.
     */
    private static final int CALENDAR_WEEK_HEIGHT_DP = 83;
    /**
     * Fallback month height in dp, used like the week fallback when the view cannot yet measure
     * the month.
     */
    private static final int CALENDAR_MONTH_HEIGHT_DP = 373;
    /**
     * Request code that onRequestPermissionsResult checks; results for any other code are ignored.
     */
    private static final int REQUEST_CALENDAR_PERMISSION = 8302;
    public static final String EXTRA_CATEGORY_SCENE = "category_scene";
    public static final String EXTRA_OCCURRENCE_AT = "claw_occurrence_at";
    public static final String EXTRA_PAGE_TITLE = "page_title";
    public static final String EXTRA_SCHEDULE_ID = "claw_schedule_id";
    public static final String REMARK_MODE_DRAG_AUTO_EXPAND = "drag_auto_expand";
    /**
     * Items shown for the selected day; the adapter always gets a copy of this list, so clearing
     * and refilling it does not change a list the adapter already holds.
     */
    private final List<ClawScheduleItem> schedules = new ArrayList<>();
    /**
     * Categories currently offered to the adapter and form sheet; replaced as a whole by
     * applyScheduleCategories.
     */
    private final List<ClawScheduleCategory> scheduleCategories = new ArrayList<>();
    /**
     * The adapter reports taps back through showActionMenu, which opens the edit/delete popup for
     * the tapped item and its view.
     */
    private final ClawScheduleAdapter adapter = new ClawScheduleAdapter(this::showActionMenu);
    private final ClawScheduleActionPopup actionPopup = new ClawScheduleActionPopup();
    private final ClawScheduleDeleteConfirmPopup deleteConfirmPopup = new ClawScheduleDeleteConfirmPopup();
    /**
     * Receives created, updated and deleted items in local mode so they can be mirrored elsewhere;
     * also passed to syncExternalChanges when outside calendar edits are pulled in.
     */
    private final ClawScheduleBackendSyncer scheduleBackendSyncer = new ClawScheduleBackendSyncer();
    /**
     * Main-looper handler shared by the debounce runnable, the delayed month scheme refresh, the
     * completion refresh and the content observer, so onDestroy can cancel all of them in one
     * call.
     */
    private final Handler calendarRefreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Debounced refresh target; passes true so edits made by other apps in the calendar are synced
     * before the day is reloaded.
     */
    private final Runnable calendarRefreshRunnable = () -> refreshSchedulesFromCalendar(true);
    /**
     * Constructed with the main handler, so onChange runs on the UI thread and may call
     * scheduleCalendarRefresh directly.
     */
    private final ContentObserver calendarChangeObserver = new ContentObserver(calendarRefreshHandler) {
        @Override
        public void onChange(boolean selfChange) {
            LogUtil.info(TAG, "calendar onChange selfChange=" + selfChange);
            scheduleCalendarRefresh();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            LogUtil.info(TAG, "calendar onChange selfChange=" + selfChange + ", uri=" + uri);
            scheduleCalendarRefresh();
        }
    };
    /**
     * Default scene; initData replaces it with the intent value when one is given.
     */
    private String categoryScene = ClawScheduleCategory.SCENE_DAILY_SCHEDULE;
    /**
     * Overwritten in initData with either drag_auto_expand or manual; the form sheet receives it
     * unchanged.
     */
    private String remarkMode = REMARK_MODE_DRAG_AUTO_EXPAND;
    /**
     * Decides whether a voice-parsed schedule goes to the add form first or is stored directly;
     * see confirmVoiceSchedule.
     */
    private String voiceCreateMode = VOICE_MODE_CONFIRM_FORM;
    private String pageTitle;
    private ClawScheduleFormSheet formSheet;
    private ClawScheduleItem selectedItem;
    /**
     * True while the calendar shows full months; toggleCalendar and the view-change listener both
     * write it, and the month-change listener uses it to resize.
     */
    private boolean calendarMonthMode;
    /**
     * Blocks repeated toggle taps for 300 ms while the expand or shrink animation runs.
     */
    private boolean calendarToggleLocked;
    /**
     * Year and month of the page the calendar shows, with month in 1 to 12; scheme queries and the
     * fallback date in refreshSchedulesFromCalendar read them.
     */
    private int visibleCalendarYear;
    private int visibleCalendarMonth;
    /**
     * Tracks registration so register and unregister can each be called more than once without
     * registering the observer twice or unregistering one that is not registered.
     */
    private boolean calendarObserverRegistered;
    private ValueAnimator calendarHeightAnimator;
    /**
     * Marks that the pending permission request came from the mirror switch, which is the only
     * case that may lead to the settings dialog.
     */
    private boolean calendarPermissionFromSwitch;
    /**
     * Set when the user is sent to the app settings screen; onResume clears it and re-reads the
     * permission to update the switch.
     */
    private boolean calendarSyncSettingsPending;
    /**
     * Stops ensureCalendarPermissionThenLoad from asking for calendar access more than once; kept
     * across recreation through saved state.
     */
    private boolean calendarPermissionRequested;
    /**
     * Re-entrancy guard: while true, the switch listener ignores checked changes made by
     * updateCalendarMirrorSwitch.
     */
    private boolean updatingCalendarMirrorSwitch;
    /**
     * SDK mode flag; the constructor sets a first value and initData narrows it to the daily
     * schedule scene.
     */
    private boolean sdkSchedules;
    /**
     * True between onResume and onPause; the completion refresh only reschedules and runs while
     * the list is visible.
     */
    private boolean sdkScheduleVisible;
    private final ClawScheduleService sdkScheduleService;
    private ClawScheduleStore sdkStore;
    private ClawProfileClient profile;
    private ClawSystemCalendarRepository calendarRepository;
    private ClawSdkCalendarMirror sdkCalendarMirror;
    /**
     * Server category list for SDK mode, seeded from the cache and replaced after a fetch that
     * returns no error or at least one row.
     */
    private List<ClawScheduleCategory> sdkCategoryDictionary = new ArrayList<>();
    /**
     * Set once a fetch result replaced the dictionary; until then an empty dictionary means
     * fallbacks are shown and the create form uses scheduleCategories.
     */
    private boolean sdkDictionaryLoaded;
    /**
     * Task loaded for the form currently being edited in SDK mode; cleared for new schedules so
     * ClawScheduleDraft.fromForm builds a fresh task.
     */
    private ClawScheduleTask sdkEditingTask;
    /**
     * Request id created once per opening of the SDK create form and reused for every submit from
     * that sheet.
     */
    private String sdkCreateRequestId;
    /**
     * Counter bumped on each month change; a delayed scheme refresh runs only if no later month
     * change has bumped it again.
     */
    private int calendarSchemeGeneration;
    private Runnable calendarMonthRefreshRunnable;
    private ClawSdkCalendarMirror.Status calendarSyncStatus;
    /**
     * Subscription to mirror status updates, opened in onResume and closed in onPause.
     */
    private AutoCloseable calendarSyncSubscription;
    private ClawCalendarConflictDialog calendarConflictDialog;

    /**
     * The store and mirror are created later in initData; here only the service and a first mode
     * guess are set.
     */
    public ClawDailyScheduleActivity() {
        this.sdkSchedules = ClawBusinessManager.isAlibaba();
        this.sdkScheduleService = ClawBusinessSchedules.get();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the three permission flags are saved; schedules, selection and the form are rebuilt
        // from the repository or store after recreation.
        outState.putBoolean(STATE_CALENDAR_PERMISSION_CLICK, calendarPermissionFromSwitch);
        outState.putBoolean(STATE_CALENDAR_SETTINGS_PENDING, calendarSyncSettingsPending);
        outState.putBoolean(STATE_CALENDAR_PERMISSION_REQUESTED, calendarPermissionRequested);
        super.onSaveInstanceState(outState);
    }

    public static final String EXTRA_REMARK_MODE = "remark_mode";

    public static final String REMARK_MODE_MANUAL = "manual";

    public static final String EXTRA_VOICE_CREATE_MODE = "voice_create_mode";
    public static final String VOICE_MODE_CONFIRM_FORM = "confirm_form";
    public static final String VOICE_MODE_AUTO_CREATE = "auto_create";

    /**
     * Schedule id from a push intent that still has to be opened; cleared only once the schedule
     * was found, so later loads can retry until then.
     */
    @Nullable
    private String pendingPushScheduleId;

    @Override
    protected ActivityClawDailyScheduleBinding getViewBinding() {
        return ActivityClawDailyScheduleBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // Sets up the list and calendar; the item animator is removed, so replacing the whole list
        // shows no item animations.
        binding.scheduleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.scheduleRecyclerView.setAdapter(adapter);
        binding.scheduleRecyclerView.setItemAnimator(null);
        // Starts in week mode, so the layout gets the week height before any month toggle.
        binding.scheduleCalendarView.setIntegratedWeekView(true);
        setCalendarLayoutHeight(getWeekCalendarHeight());
        binding.scheduleCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            // A day tap or programmatic selection reloads that day without syncing outside
            // calendar changes, keeping navigation cheap.
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                updateMonthTitle(calendar.getYear(), calendar.getMonth());
                refreshSchedulesFromCalendar(false);
            }
        });
        // When the calendar view itself switches between week and month, the layout height and
        // toggle arrow follow it.
        binding.scheduleCalendarView.setOnViewChangeListener(this::applyCalendarLayoutMode);
        binding.scheduleCalendarView.setOnMonthChangeListener((year, month) -> {
            visibleCalendarYear = year;
            visibleCalendarMonth = month;
            LogUtil.info(TAG, "onMonthChange year=" + year + ", month=" + month);
            updateMonthTitle(year, month);
            // Example: changing to one month sets the generation to 4 and posts a refresh;
            // changing again 200 ms later sets it to 5, removes the earlier runnable, and any copy
            // that still runs sees 4 ≠ 5 and does nothing.
            updateCalendarSchemes();
            // Refresh the schemes once more after a short delay, unless the month changed again.
            int generation = ++calendarSchemeGeneration;
            calendarRefreshHandler.removeCallbacks(calendarMonthRefreshRunnable);
            calendarMonthRefreshRunnable = () -> {
                if (generation == calendarSchemeGeneration) {
                    updateCalendarSchemes();
                }
            };
            calendarRefreshHandler.postDelayed(calendarMonthRefreshRunnable, CALENDAR_MONTH_REFRESH_DELAY_MS);
            // Months span different numbers of week rows, so an expanded calendar is resized to
            // the new month's height.
            if (calendarMonthMode) {
                animateCalendarLayoutHeight(getMonthCalendarHeight(year, month));
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Flags are restored before super.onCreate so they are already set when the base class
        // continues its setup.
        if (savedInstanceState != null) {
            calendarPermissionFromSwitch = savedInstanceState.getBoolean(STATE_CALENDAR_PERMISSION_CLICK);
            calendarSyncSettingsPending = savedInstanceState.getBoolean(STATE_CALENDAR_SETTINGS_PENDING);
            calendarPermissionRequested = savedInstanceState.getBoolean(STATE_CALENDAR_PERMISSION_REQUESTED);
        }
        super.onCreate(savedInstanceState);
        // Reports the page visit only for a fresh launch, not after recreation or when the
        // activity is already finishing.
        if (savedInstanceState == null && !isFinishing()) {
            if (ClawScheduleCategory.SCENE_TIMER_TASK.equals(categoryScene)) {
                DataReportManager.getInstance().reportClawTimer();
            } else {
              DataReportManager.getInstance().reportClawSchedule();
            }
        }
    }

    @Override
    protected void initData() {
        // Reads the launch extras, chooses the mode and loads the first data; SDK mode returns
        // early, so the local status text and calendar load only happen in local mode.
        profile = new ClawProfileClient(this, this);
        pendingPushScheduleId = getIntent().getStringExtra(EXTRA_SCHEDULE_ID);
        String scene = getIntent().getStringExtra(EXTRA_CATEGORY_SCENE);
        categoryScene = !TextUtils.isEmpty(scene) ? scene : ClawScheduleCategory.SCENE_DAILY_SCHEDULE;
        calendarRepository = new ClawSystemCalendarRepository(this, categoryScene);
        // SDK mode needs both the business check and the daily schedule scene; the timer scene
        // always uses the local calendar.
        sdkSchedules = ClawBusinessManager.isAlibaba() && ClawScheduleCategory.SCENE_DAILY_SCHEDULE.equals(categoryScene);
        String title = getIntent().getStringExtra(EXTRA_PAGE_TITLE);
        pageTitle = TextUtils.isEmpty(title) ? getString(R.string.claw_schedule_page_title) : title;
        String remarkMode = getIntent().getStringExtra(EXTRA_REMARK_MODE);
        if (TextUtils.isEmpty(remarkMode)) {
            remarkMode = FeatureClaw.getInstance().getDailyScheduleRemarkMode();
        }
        // Normalizes the remark mode: any value other than drag_auto_expand, including an unknown
        // one, becomes manual.
        this.remarkMode = REMARK_MODE_DRAG_AUTO_EXPAND.equals(remarkMode) 
                ? REMARK_MODE_DRAG_AUTO_EXPAND 
                : REMARK_MODE_MANUAL;
        String voiceMode = getIntent().getStringExtra(EXTRA_VOICE_CREATE_MODE);
        if (TextUtils.isEmpty(voiceMode)) {
            voiceMode = FeatureClaw.getInstance().getDailyScheduleVoiceCreateMode();
        }
        // Like the setter, anything but auto_create is confirm_form.
        voiceCreateMode = VOICE_MODE_AUTO_CREATE.equals(voiceMode) ? VOICE_MODE_AUTO_CREATE : VOICE_MODE_CONFIRM_FORM;
        // Fallback categories are applied first so the adapter and form have categories before any
        // remote list arrives.
        applyScheduleCategories(fallbackCategories(), "fallback:init");
        java.util.Calendar today = java.util.Calendar.getInstance();
        visibleCalendarYear = today.get(java.util.Calendar.YEAR);
        // java.util.Calendar.MONTH is zero-based, so one is added to match the 1-to-12 months used
        // by the calendar view.
        visibleCalendarMonth = today.get(java.util.Calendar.MONTH) + 1;
        updateMonthTitle(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH) + 1);
        TextView tvPageTitle = binding.getRoot().findViewById(R.id.tvPageTitle);
        tvPageTitle.setText(pageTitle);
        if (sdkSchedules) {
            // The store is given suppliers for the auth and business generations and a state
            // callback; onSdkState receives every state change from it.
            sdkStore = new ClawScheduleStore(this, sdkScheduleService,
                    () -> ClawAuthManager.getInstance().getGeneration(),
                    ClawBusinessManager::getGeneration,
                    this::onSdkState);
            sdkCalendarMirror = new ClawSdkCalendarMirror(this);
            initSdkSchedules();
            fetchSdkCategories();
            return;
        }
        binding.scheduleSdkStatus.setVisibility(View.VISIBLE);
        binding.scheduleSdkStatus.setText(ClawScheduleCategory.SCENE_TIMER_TASK.equals(categoryScene)
                ? R.string.claw_schedule_legacy_local
                : R.string.claw_schedule_local_only);
        loadScheduleCategories();
        // The local list loads first; once it is in memory the callback either reads the calendar
        // or asks for permission.
        calendarRepository.loadLocal(this::ensureCalendarPermissionThenLoad);
    }

    private void loadScheduleCategories() {
        // An empty remote category list leaves the fallback categories in place; on failure the
        // error is logged and shown in a toast.
        profile.scheduleCategories(items -> {
            List<ClawScheduleCategory> categories = ClawScheduleCategory.fromRemoteCategories(items, categoryScene);
            if (!categories.isEmpty()) {
                applyScheduleCategories(categories, "repository");
            }
        }, error -> {
            LogUtil.warn(TAG, "getScheduleCategories unavailable: " + error.kind
                    + ", code=" + ClawErrorText.displayCode(error));
            toast(ClawErrorText.format(this, error), Toast.LENGTH_SHORT);
        });
    }

    /**
     * Replaces the category list, pushes it to the adapter and, if a form is open, to that form
     * too, so its choices match the list.
     */
    private void applyScheduleCategories(List<ClawScheduleCategory> categories, String source) {
        scheduleCategories.clear();
        scheduleCategories.addAll(categories);
        adapter.setCategories(scheduleCategories);
        if (formSheet != null) {
            formSheet.updateCategories(scheduleCategories);
        }
        LogUtil.info(TAG, "applyScheduleCategories source=" + source
                + ", scene=" + categoryScene + ", count=" + scheduleCategories.size()
                + ", names=" + categoryNames(scheduleCategories));
    }

    /**
     * Builds a log string such as [Work,Home]; null or empty input gives [].
     */
    private String categoryNames(List<ClawScheduleCategory> categories) {
        if (categories == null || categories.isEmpty()) {
            return "[]";
        }
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < categories.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(categories.get(i).getName());
        }
        return builder.append("]").toString();
    }

    /**
     * Timer pages and daily pages have different built-in categories; the scene alone chooses
     * between them.
     */
    private List<ClawScheduleCategory> fallbackCategories() {
        return ClawScheduleCategory.SCENE_TIMER_TASK.equals(categoryScene)
                ? ClawScheduleCategory.timerFallbacks(this)
                : ClawScheduleCategory.dailyFallbacks(this);
    }

    @Override
    protected void initListener() {
        // In SDK mode the spinner stays on while the store is loading and onSdkState turns it off
        // later; local reloads finish at once, so the spinner is stopped immediately.
        binding.srlRefresh.setOnRefreshListener(() -> {
            if (sdkSchedules) {
                loadSdkSchedules();
                binding.srlRefresh.setRefreshing(sdkStore.state().loading);
            } else {
                refreshSchedulesFromCalendar(true);
                binding.srlRefresh.setRefreshing(false);
            }
        });
        binding.getRoot().findViewById(R.id.ivPageBack).setOnClickListener(v -> finish());
        binding.addScheduleCard.setOnClickListener(v -> showForm(false, null));
        // A long press creates by voice; the local (calendar) page only, where the voice sheet writes.
        binding.addScheduleCard.setOnLongClickListener(v -> {
            // Returning false leaves the long press unconsumed in SDK mode.
            if (sdkSchedules) return false;
            new ClawVolcanoConversationSheet().show(getSupportFragmentManager(), ClawScheduleVoiceSheet.TAG);
            return true;
        });
        binding.ivCalendarToggle.setOnClickListener(v -> toggleCalendar());
        // Initial switch state: in SDK mode the mirror must be both enabled and permitted; in
        // local mode calendar permission alone decides.
        binding.sdkCalendarMirrorSwitch.setChecked(sdkSchedules
                ? sdkCalendarMirror.enabled() && sdkCalendarMirror.hasPermission()
                : calendarRepository.hasCalendarPermission());
        binding.sdkCalendarMirrorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (updatingCalendarMirrorSwitch) {
                return;
            }
            boolean hasPermission = sdkSchedules
                    ? sdkCalendarMirror.hasPermission()
                    : calendarRepository.hasCalendarPermission();
            // Turning the switch on without permission reverts it to off through the guarded
            // setter and asks for permission; the switch is turned on later only if permission is
            // granted.
            if (isChecked && !hasPermission) {
                updateCalendarMirrorSwitch(false);
                requestCalendarPermission(true);
                return;
            }
            // In SDK mode the switch enables or disables mirroring and, when enabled, retries
            // writes that are still waiting.
            if (sdkSchedules) {
                sdkCalendarMirror.setEnabled(isChecked);
                if (isChecked) {
                    sdkCalendarMirror.retryPending();
                }
                renderCalendarSyncStatus();
            } else if (isChecked) {
                refreshSchedulesFromCalendar(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the list visible before any rendering so the completion refresh can be scheduled.
        sdkScheduleVisible = true;
        // Coming back from the settings screen: the switch and, in SDK mode, the mirror's enabled
        // state follow whatever permission the user chose there.
        if (calendarSyncSettingsPending) {
            calendarSyncSettingsPending = false;
            boolean hasPermission = sdkSchedules
                    ? sdkCalendarMirror.hasPermission()
                    : calendarRepository.hasCalendarPermission();
            if (sdkSchedules) {
                sdkCalendarMirror.setEnabled(hasPermission);
            }
            updateCalendarMirrorSwitch(hasPermission);
        }
        if (sdkSchedules) {
            // Status updates from the mirror are stored and rendered; the subscription is closed
            // in onPause, so updates only arrive while the page is in the foreground.
            calendarSyncSubscription = sdkCalendarMirror.observe(status -> {
                calendarSyncStatus = status;
                renderCalendarSyncStatus();
            });
            sdkCalendarMirror.retryPending();
            // Schedules created elsewhere while the list shows (e.g. by voice) reload it.
            ClawBusinessSchedules.setCreationListener(task -> loadSdkSchedules());
            loadSdkSchedules();
            return;
        }
        // Local mode watches the calendar provider only while resumed and reloads the day on each
        // resume, so edits made while paused show up.
        registerCalendarObserver();
        if (calendarRepository.hasCalendarPermission()) {
            refreshSchedulesFromCalendar(true);
        }
    }

    /**
     * A push can arrive while this activity is already at top.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Replaces any older pending id; local mode opens it after the next calendar refresh,
        // which onResume runs when permission is granted.
        pendingPushScheduleId = intent.getStringExtra(EXTRA_SCHEDULE_ID);
        if (sdkSchedules) {
            openPendingPushSchedule();
        }
    }

    @Override
    protected void onPause() {
        sdkScheduleVisible = false;
        // Stops the timed completion refresh, ends the mirror subscription, closes a conflict
        // dialog and stops the calendar observer; onResume restores each of these.
        calendarRefreshHandler.removeCallbacks(sdkCompletionRefresh);
        if (calendarSyncSubscription != null) {
            try { calendarSyncSubscription.close(); } catch (Exception ignored) {}
            calendarSyncSubscription = null;
        }
        if (calendarConflictDialog != null) calendarConflictDialog.dismiss();
        // Replaces the creation listener with an empty one so schedules created elsewhere while
        // the page is hidden do not reload it.
        if (sdkSchedules) ClawBusinessSchedules.setCreationListener(task -> { });
        unregisterCalendarObserver();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CALENDAR_PERMISSION) {
            return;
        }
        // The settings dialog is offered only when the switch asked for permission and the system
        // will no longer show its own prompt.
        if (calendarPermissionFromSwitch) {
            calendarPermissionFromSwitch = false;
            if (calendarPermissionPermanentlyDenied()) {
                showCalendarPermissionSettings();
            }
        }
        // Local mode: a grant starts observing and loads the day; a refusal empties the list so no
        // stale entries remain.
        if (!sdkSchedules) {
            boolean granted = calendarRepository.hasCalendarPermission();
            updateCalendarMirrorSwitch(granted);
            if (granted) {
                registerCalendarObserver();
                refreshSchedulesFromCalendar(false);
            } else {
                toast(R.string.claw_schedule_calendar_permission_needed, Toast.LENGTH_SHORT);
                schedules.clear();
                renderSchedules();
            }
            return;
        }
        // SDK mode: the mirror's enabled state follows the grant, and a grant retries waiting
        // writes; a refusal also shows a hint in the status line.
        boolean granted = sdkCalendarMirror.hasPermission();
        sdkCalendarMirror.setEnabled(granted);
        updateCalendarMirrorSwitch(granted);
        if (granted) sdkCalendarMirror.retryPending();
        renderCalendarSyncStatus();
        if (!granted) sdkStatus(getString(R.string.claw_schedule_calendar_permission_hint));
    }

    /**
     * Shows the timeline when the list has items and the empty layout otherwise; exactly one of
     * the two is visible.
     */
    private void renderSchedules() {
        adapter.submitList(new ArrayList<>(schedules));
        boolean empty = schedules.isEmpty();
        binding.timelineSection.setVisibility(empty ? View.GONE : View.VISIBLE);
        binding.emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads schedules when calendar permission is granted; otherwise asks for it once.
     */
    private void ensureCalendarPermissionThenLoad() {
        // The unassigned-history notice is set before the permission branch, so it shows even when
        // the list stays empty.
        if (calendarRepository.hasUnassignedHistory()) {
            binding.scheduleSdkStatus.setText(R.string.claw_schedule_unassigned_history);
        }
        // Three outcomes: load with permission, ask once without it, or, after an earlier request,
        // show an empty list and clear the scheme marks.
        if (calendarRepository.hasCalendarPermission()) {
            refreshSchedulesFromCalendar(true);
        } else if (!calendarPermissionRequested) {
            requestCalendarPermission(false);
        } else {
            schedules.clear();
            renderSchedules();
            updateCalendarSchemes();
        }
    }

    /**
     * Asks for read and write together; the result arrives in onRequestPermissionsResult with
     * REQUEST_CALENDAR_PERMISSION.
     */
    private void requestCalendarPermission(boolean fromCalendarSwitch) {
        calendarPermissionRequested = true;
        calendarPermissionFromSwitch = fromCalendarSwitch;
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        }, REQUEST_CALENDAR_PERMISSION);
    }

    /**
     * True when either calendar permission is missing and the system would not show a rationale
     * for it, which after a request means the system will not prompt again.
     */
    private boolean calendarPermissionPermanentlyDenied() {
        String[] permissions = {
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        };
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    private void showCalendarPermissionSettings() {
        // A dialog already shown under this tag, for example after recreation, prevents a second
        // one.
        if (getSupportFragmentManager().findFragmentByTag(CALENDAR_PERMISSION_DIALOG) != null) {
            return;
        }
        MsgDialogFragment dialog = new MsgDialogFragment();
        dialog.setTitle(getString(R.string.ysclaw_permission_hint));
        dialog.setMsg(getString(R.string.claw_schedule_calendar_permission_settings));
        dialog.setConfirmText(getString(R.string.claw_schedule_calendar_permission_open_settings));
        dialog.setOnDialogClick(new MsgDialogFragment.OnDialogClick() {
            @Override
            public void onConfirm() {
                // Set before leaving so onResume knows to re-check permission when the user comes
                // back from settings.
                calendarSyncSettingsPending = true;
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName())));
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getSupportFragmentManager(), CALENDAR_PERMISSION_DIALOG);
    }

    /**
     * Sets the switch through the guard flag; setChecked calls the listener right away when the
     * state changes, and the flag makes that call return at once.
     */
    private void updateCalendarMirrorSwitch(boolean checked) {
        updatingCalendarMirrorSwitch = true;
        binding.sdkCalendarMirrorSwitch.setChecked(checked);
        updatingCalendarMirrorSwitch = false;
    }

    /**
     * Reloads the selected day; syncExternalChanges also pulls outside calendar edits through the
     * backend syncer before reading.
     */
    private void refreshSchedulesFromCalendar(boolean syncExternalChanges) {
        if (sdkSchedules) {
            renderSdkSchedules();
            return;
        }
        LogUtil.info(TAG, "refreshSchedulesFromCalendar syncExternal=" + syncExternalChanges
                + ", localLoaded=" + calendarRepository.isLocalLoaded());
        // Without permission the list and the scheme marks are cleared so nothing from an earlier
        // grant stays visible.
        if (!calendarRepository.hasCalendarPermission()) {
            schedules.clear();
            renderSchedules();
            updateCalendarSchemes();
            return;
        }
        if (syncExternalChanges) calendarRepository.syncExternalChanges(scheduleBackendSyncer);
        Calendar selected = binding.scheduleCalendarView.getSelectedCalendar();
        // With no selected day, the visible month and today's day of month are used; for example,
        // on the 31st while showing a 30-day month, the repository gets day 31 of that month.
        int year = selected != null ? selected.getYear() : visibleCalendarYear;
        int month = selected != null ? selected.getMonth() : visibleCalendarMonth;
        int day = selected != null ? selected.getDay()
                : java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
        visibleCalendarYear = year;
        visibleCalendarMonth = month;
        updateMonthTitle(year, month);
        schedules.clear();
        schedules.addAll(calendarRepository.loadForDay(year, month, day));
        renderSchedules();
        updateCalendarSchemes();
        // A push that arrived before the calendar could be read is opened here, once the day has
        // been loaded.
        openPendingLocalSchedule();
    }

    private void openPendingLocalSchedule() {
        // Needs local mode, a pending id, the loaded local list and permission; otherwise the id
        // stays pending for a later refresh.
        if (sdkSchedules || TextUtils.isEmpty(pendingPushScheduleId)
                || !calendarRepository.isLocalLoaded()
                || !calendarRepository.hasCalendarPermission()) {
            return;
        }
        ClawScheduleItem item = calendarRepository.findById(pendingPushScheduleId);
        // An unknown id shows a notice but stays pending, so later refreshes try again.
        if (item == null) {
            binding.scheduleSdkStatus.setText(R.string.claw_schedule_message_unavailable);
            return;
        }
        pendingPushScheduleId = null;
        LocalDate day = Instant.ofEpochMilli(item.getStartAtMillis())
                .atZone(ZoneId.systemDefault()).toLocalDate();
        // Scrolls to the schedule's start day in the device time zone before opening its edit
        // form.
        binding.scheduleCalendarView.scrollToCalendar(
                day.getYear(),
                day.getMonthValue(),
                day.getDayOfMonth());
        showForm(true, item);
        // The extra is removed and the message marked opened only when the form actually showed,
        // since showForm can refuse read-only items.
        if (formSheet != null && formSheet.isShowing()) {
            getIntent().removeExtra(EXTRA_SCHEDULE_ID);
            ClawHomeMessageRouter.markOpened(getIntent());
        }
    }

    private void updateCalendarSchemes() {
        if (sdkSchedules) {
            updateSdkCalendarSchemes();
            return;
        }
        if (!calendarRepository.hasCalendarPermission()) {
            // Without permission all day marks are cleared by passing an empty map.
            binding.scheduleCalendarView.setSchemeDate(new java.util.HashMap<>());
            LogUtil.info(TAG, "updateCalendarSchemes skipped, no permission");
            return;
        }
        Map<String, Calendar> schemes =
                calendarRepository.loadSchemeDatesForMonth(visibleCalendarYear, visibleCalendarMonth);
        binding.scheduleCalendarView.setSchemeDate(schemes);
        LogUtil.info(TAG, "updateCalendarSchemes year=" + visibleCalendarYear
                + ", month=" + visibleCalendarMonth + ", count=" + schemes.size());
    }

    /**
     * Restarts a 300 ms timer on each change, so five notifications 100 ms apart end in one
     * refresh 300 ms after the last.
     */
    private void scheduleCalendarRefresh() {
        if (!calendarRepository.hasCalendarPermission()) {
            return;
        }
        calendarRefreshHandler.removeCallbacks(calendarRefreshRunnable);
        calendarRefreshHandler.postDelayed(calendarRefreshRunnable, CALENDAR_REFRESH_DEBOUNCE_MS);
    }

    private void registerCalendarObserver() {
        if (calendarObserverRegistered || !calendarRepository.hasCalendarPermission()) {
            return;
        }
        // Passing true also reports changes to descendant URIs of the events table, such as single
        // events.
        getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI,
                true,
                calendarChangeObserver);
        calendarObserverRegistered = true;
    }

    private void unregisterCalendarObserver() {
        if (!calendarObserverRegistered) {
            return;
        }
        getContentResolver().unregisterContentObserver(calendarChangeObserver);
        // Also drops a debounced refresh that is still waiting, so no reload runs after the
        // observer is removed.
        calendarRefreshHandler.removeCallbacks(calendarRefreshRunnable);
        calendarObserverRegistered = false;
    }

    private void toggleCalendar() {
        if (calendarToggleLocked) {
            return;
        }
        // Locks the toggle for 300 ms; the delayed task unlocks it and applies the final mode
        // again, so the height matches even if the view changed in between.
        calendarToggleLocked = true;
        binding.ivCalendarToggle.setEnabled(false);
        calendarMonthMode = !calendarMonthMode;
        if (calendarMonthMode) {
            // Expanding grows the layout before the calendar expands; shrinking collapses the
            // calendar before the layout shrinks.
            animateCalendarLayoutHeight(getMonthCalendarHeight(visibleCalendarYear, visibleCalendarMonth));
            binding.scheduleCalendarLayout.expand();
        } else {
            binding.scheduleCalendarLayout.shrink();
            animateCalendarLayoutHeight(getWeekCalendarHeight());
        }
        // The arrow points up (rotated 180°) in month mode and down in week mode.
        binding.ivCalendarToggle.setRotation(calendarMonthMode ? 180f : 0f);
        binding.ivCalendarToggle.postDelayed(() -> {
            calendarToggleLocked = false;
            binding.ivCalendarToggle.setEnabled(true);
            applyCalendarLayoutMode(calendarMonthMode);
        }, 300L);
    }

    /**
     * Keeps calendarMonthMode, layout height and arrow in step with the mode reported by the
     * calendar view.
     */
    private void applyCalendarLayoutMode(boolean monthMode) {
        calendarMonthMode = monthMode;
        if (monthMode) {
            animateCalendarLayoutHeight(getMonthCalendarHeight(visibleCalendarYear, visibleCalendarMonth));
        } else {
            animateCalendarLayoutHeight(getWeekCalendarHeight());
        }
        binding.ivCalendarToggle.setRotation(monthMode ? 180f : 0f);
    }

    private void setCalendarLayoutHeight(int height) {
        ViewGroup.LayoutParams params = binding.scheduleCalendarLayout.getLayoutParams();
        // Skips setLayoutParams when the height is unchanged, which avoids a needless layout pass
        // on every animation frame that repeats a value.
        if (params.height == height) {
            return;
        }
        params.height = height;
        binding.scheduleCalendarLayout.setLayoutParams(params);
    }

    /**
     * Animates from the current height over 220 ms; a non-positive target is ignored and a running
     * animation is cancelled so two never fight.
     */
    private void animateCalendarLayoutHeight(int targetHeight) {
        if (targetHeight <= 0) {
            return;
        }
        int from = binding.scheduleCalendarLayout.getHeight();
        if (from <= 0) {
            // Not laid out yet, so set the height directly.
            setCalendarLayoutHeight(targetHeight);
            return;
        }
        if (from == targetHeight) {
            return;
        }
        if (calendarHeightAnimator != null) {
            calendarHeightAnimator.cancel();
        }
        calendarHeightAnimator = ValueAnimator.ofInt(from, targetHeight);
        calendarHeightAnimator.setDuration(CALENDAR_HEIGHT_ANIMATION_MS);
        calendarHeightAnimator.addUpdateListener(animation ->
                setCalendarLayoutHeight((int) animation.getAnimatedValue()));
        calendarHeightAnimator.start();
    }

    /**
     * Uses the view's measured month height when it is positive, otherwise 373 dp.
     */
    private int getMonthCalendarHeight(int year, int month) {
        int height = binding.scheduleCalendarView.getMonthCalendarHeight(year, month);
        return height > 0 ? height : dp(CALENDAR_MONTH_HEIGHT_DP);
    }

    private int getWeekCalendarHeight() {
        int height = binding.scheduleCalendarView.getWeekCalendarHeight();
        return height > 0 ? height : dp(CALENDAR_WEEK_HEIGHT_DP);
    }

    /**
     * Converts dp to pixels, rounded; for example 83 dp at density 2.75 is 228.25, giving 228.
     */
    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void updateMonthTitle(int year, int month) {
        binding.tvMonth.setText(getString(R.string.claw_schedule_month_format, year, month));
    }

    private boolean canActOnSchedule(@Nullable ClawScheduleItem item) {
        // Refuses null items, a closing activity and, in SDK mode, an outdated session or a store
        // that is loading or saving.
        if (item == null || isFinishing() || isDestroyed()) return false;
        if (sdkSchedules && (!sdkSessionCurrent() || sdkStore.state().mutating
                || sdkStore.state().loading)) return false;
        // Only act on items that are still in the visible list.
        for (ClawScheduleItem candidate : schedules) {
            if (Objects.equals(candidate.getId(), item.getId())) return true;
        }
        return false;
    }

    /**
     * Records the item for the popup callbacks; editing is offered only for items that are not
     * completed and are editable.
     */
    private void showActionMenu(ClawScheduleItem item, View anchor) {
        if (!canActOnSchedule(item)) return;
        selectedItem = item;
        // Passing false keeps an open form sheet; only the popups and keyboard are hidden.
        hideOverlayPanels(false);
        actionPopup.show(anchor, !item.completed && item.editable, new ClawScheduleActionPopup.OnActionClickListener() {
            @Override
            public void onEditClick() {
                if (sdkSchedules) {
                    loadSdkDetail(selectedItem);
                    return;
                }
                // Local edit reloads the item by id, so the form gets the repository's current
                // copy rather than the list row.
                showForm(true, calendarRepository.findById(selectedItem.getId()));
            }

            @Override
            public void onDeleteClick() {
                showDeleteDialog();
            }
        });
    }

    private void showForm(boolean edit, @Nullable ClawScheduleItem item) {
        // Read-only items show a toast instead of a form, and SDK forms are not opened while a
        // save or delete is in progress.
        if (edit && item != null && !item.editable) {
            toast(R.string.claw_schedule_external_rule_read_only, Toast.LENGTH_LONG);
            return;
        }
        if (sdkSchedules && sdkStore.state().mutating) return;
        selectedItem = item;
        dismissFormSheet();
        actionPopup.dismiss();
        deleteConfirmPopup.dismiss();
        // The SDK create form uses the server dictionary once it has loaded; edits and other cases
        // use the merged scheduleCategories.
        List<ClawScheduleCategory> categories = sdkSchedules && !edit && sdkDictionaryLoaded
                ? sdkCategoryDictionary : scheduleCategories;
        formSheet = new ClawScheduleFormSheet(this, edit, item, categories, remarkMode,
                this::submitForm);
        // The sheet stays open on submit; the success paths close it, so a failed save keeps the
        // user's input.
        formSheet.setAutoDismissOnSubmit(false);
        if (sdkSchedules) {
            if (!edit) {
                sdkEditingTask = null;
                sdkCreateRequestId = UUID.randomUUID().toString();
            }
            formSheet.setAutoDismissOnSubmit(false);
        }
        if (!edit) formSheet.setInitialDate(selectedSdkDate());
        // The check reads the field, not the closing dialog: if a new sheet has replaced this one
        // and is showing, the late dismiss callback leaves the field alone.
        formSheet.setOnDismissListener(dialog -> {
            hideKeyboard();
            if (formSheet != null && !formSheet.isShowing()) {
                formSheet = null;
            }
        });
        formSheet.show();
    }

    /**
     * Missing date means today and missing time means 20:00. Local mode parses leniently and falls
     * back to the current time on failure; SDK mode is strict and returns -1, so "25:00" fails
     * there but rolls over to 01:00 on the next day in local mode.
     */
    private long parseDateTime(String date, String time) {
        if (TextUtils.isEmpty(date)) {
            date = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(new Date());
        }
        if (TextUtils.isEmpty(time)) {
            time = "20:00";
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
            if (sdkSchedules) sdf.setLenient(false);
            return sdf.parse(date + " " + time).getTime();
        } catch (Exception e) {
            return sdkSchedules ? -1L : System.currentTimeMillis();
        }
    }

    /**
     * A schedule heard by the voice sheet. In confirm_form mode it opens in the add form for the
     * user to confirm and true is returned; in auto_create mode false, and the sheet stores it.
     */
    public boolean confirmVoiceSchedule(ClawScheduleItem parsed) {
        if (!VOICE_MODE_CONFIRM_FORM.equals(voiceCreateMode)) return false;
        showForm(false, parsed); // a given item sets the form's repeat mode
        // The form is built for create mode with the parsed item, then title, note and time range
        // are filled in from the parse.
        formSheet.prefill(parsed.getTitle(), parsed.getNote());
        formSheet.setInitialRange(parsed.getStartAtMillis(), parsed.getEndAtMillis());
        return true;
    }

    private void submitForm(boolean edit, @Nullable ClawScheduleItem item, String categoryName,
                            String repeatSummary, String titleInput, String contentInput,
                            String startDate, String startTime, String endDate, String endTime) {
        // Both times are parsed before validation; a -1 from strict SDK parsing reaches
        // validateTimes like any other value.
        long startAt = parseDateTime(startDate, startTime);
        long endAt = parseDateTime(endDate, endTime);
        String title;
        String content;
        // Any IllegalArgumentException from the draft checks is shown as a toast and the form
        // stays open with its input.
        try {
            title = ClawScheduleDraft.requireTitle(this, titleInput);
            content = ClawScheduleDraft.requireNote(this, contentInput);
            ClawScheduleDraft.validateTimes(this, !edit, startAt, endAt);
        } catch (IllegalArgumentException exception) {
            toast(exception.getMessage(), Toast.LENGTH_SHORT);
            return;
        }
        if (sdkSchedules) {
            submitSdkForm(edit, categoryName, repeatSummary, title, content, startAt, endAt);
            return;
        }
        // Local save: the sheet is closed and the change reported to the syncer only when the
        // repository returned an item; a null result keeps the form open with a failure toast.
        if (edit && item != null) {
            ClawScheduleItem updated = calendarRepository.update(item, title, content,
                    categoryName, startAt, endAt, repeatSummary);
            if (updated != null) {
                dismissFormSheet();
                scheduleBackendSyncer.onUpdated(updated);
                refreshSchedulesFromCalendar(false);
                toast(R.string.claw_schedule_toast_saved, Toast.LENGTH_SHORT);
            } else {
                toast(R.string.claw_schedule_toast_save_failed, Toast.LENGTH_SHORT);
            }
        } else {
            // The final empty string is passed as is to the repository's create call.
            ClawScheduleItem created = calendarRepository.create(title, content, categoryName,
                    startAt, endAt, repeatSummary, "");
            if (created != null) {
                dismissFormSheet();
                // New-schedule reporting follows the scene, like the visit report in onCreate.
                if (ClawScheduleCategory.SCENE_TIMER_TASK.equals(categoryScene)) {
                    DataReportManager.getInstance().reportClawTimerNew();
                } else {
                    DataReportManager.getInstance().reportClawScheduleNew();
                }
                scheduleBackendSyncer.onCreated(created);
                refreshSchedulesFromCalendar(false);
                toast(R.string.claw_schedule_toast_added, Toast.LENGTH_SHORT);
            } else {
                toast(R.string.claw_schedule_toast_add_failed, Toast.LENGTH_SHORT);
            }
        }
        LogUtil.info(TAG, "submitForm repeatMode=" + repeatSummary + ", category=" + categoryName);
        hideKeyboard();
    }

    private void showDeleteDialog() {
        // Re-checks the selection because it may have left the list since the popup opened; any
        // open form is closed before the confirmation shows.
        if (!canActOnSchedule(selectedItem)) return;
        dismissFormSheet();
        deleteConfirmPopup.show(binding.getRoot(), this::deleteSelectedSchedule);
    }

    private void deleteSelectedSchedule() {
        // Checked again on confirm, since the list or store state can change while the
        // confirmation is open.
        if (!canActOnSchedule(selectedItem)) return;
        if (sdkSchedules) {
            deleteSdkSchedule();
            return;
        }
        // A failed calendar delete stops here and keeps the selection; on success a snapshot of
        // the deleted item goes to the syncer.
        if (selectedItem != null
                && !calendarRepository.delete(selectedItem)) {
            toast(R.string.claw_schedule_toast_delete_failed, Toast.LENGTH_SHORT);
            return;
        }
        if (selectedItem != null) {
            scheduleBackendSyncer.onDeleted(
                    ClawSystemCalendarRepository.ScheduleSnapshot.fromItem(selectedItem));
        }
        selectedItem = null;
        hideOverlayPanels();
        refreshSchedulesFromCalendar(false);
    }

    private void hideOverlayPanels() {
        hideOverlayPanels(true);
    }

    private void hideOverlayPanels(boolean dismissForm) {
        if (dismissForm) {
            dismissFormSheet();
        }
        actionPopup.dismiss();
        deleteConfirmPopup.dismiss();
        hideKeyboard();
    }

    /**
     * If the sheet is showing it is dismissed and its listener clears the field; otherwise the
     * field is cleared here.
     */
    private void dismissFormSheet() {
        if (formSheet != null && formSheet.isShowing()) {
            formSheet.dismiss();
        } else {
            formSheet = null;
        }
    }

    private void hideKeyboard() {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            // Hides the keyboard only when some view has focus, since the window token comes from
            // that view.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
    }

    private void toast(int messageRes, int duration) {
        toast(getString(messageRes), duration);
    }

    private void toast(String message, int duration) {
        // Center over the form sheet while it is showing, otherwise over the activity.
        Window anchor = formSheet != null && formSheet.isShowing()
                ? formSheet.getWindow() : getWindow();
        ToastUtil.showToastCenter(anchor, this, message, duration);
    }

    /**
     * Sets up SDK-only controls: the status line becomes a retry or exact-alarm shortcut and the
     * sync status line opens conflicts or retries the mirror.
     */
    private void initSdkSchedules() {
        binding.scheduleSdkStatus.setVisibility(View.GONE);
        binding.scheduleSdkStatus.setOnClickListener(v -> {
            // With no load error, missing exact-alarm access on Android 12 or later sends the tap
            // to the system exact-alarm screen; otherwise the tap reloads schedules and
            // categories.
            if (sdkStore.state().error == null
                    && !ClawTimerReminders.exactAlarmsAllowed(this)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Uri.parse("package:" + getPackageName())));
                return;
            }
            loadSdkSchedules();
            fetchSdkCategories();
        });
        binding.sdkCalendarMirrorSwitch.setVisibility(View.VISIBLE);
        binding.sdkCalendarSyncStatus.setOnClickListener(v -> {
            if (sdkSessionCurrent() && sdkCalendarMirror.enabled()) {
                // When idle with conflicts, the first conflict opens; otherwise the tap retries
                // the waiting mirror writes.
                if (calendarSyncStatus != null && !calendarSyncStatus.syncing
                        && !calendarSyncStatus.conflicts.isEmpty()) {
                    showCalendarConflict(calendarSyncStatus.conflicts.get(0));
                    return;
                }
                sdkCalendarMirror.retryPending();
            }
        });
        renderCalendarSyncStatus();
        loadSdkSchedules();
    }

    /**
     * Picks one message: restore hint when the mirror is off but needs reconfirmation, and when it
     * is on: syncing, then conflict count, then error. A null message hides the line.
     */
    private void renderCalendarSyncStatus() {
        if (!sdkSchedules || isFinishing() || isDestroyed()) return;
        int conflicts = calendarSyncStatus == null ? 0 : calendarSyncStatus.conflicts.size();
        String message = null;
        if (!sdkCalendarMirror.enabled() && sdkCalendarMirror.needsReconfirmation()) {
            message = getString(R.string.claw_calendar_sync_restore_hint);
        }
        if (sdkCalendarMirror.enabled() && calendarSyncStatus != null) {
            if (calendarSyncStatus.syncing) {
                message = getString(R.string.claw_calendar_sync_busy);
            } else if (conflicts > 0) {
                message = getString(R.string.claw_calendar_sync_conflicts, conflicts);
            } else if (calendarSyncStatus.error != null) {
                message = getString(R.string.claw_calendar_sync_error,
                        scheduleError(calendarSyncStatus.error));
            }
        }
        binding.sdkCalendarSyncStatus.setText(message);
        binding.sdkCalendarSyncStatus.setVisibility(message == null
                ? View.GONE : View.VISIBLE);
        // The line is tappable only when it shows text, the session is current, the mirror is on
        // and no sync is running.
        binding.sdkCalendarSyncStatus.setEnabled(message != null
                && sdkSessionCurrent() && sdkCalendarMirror.enabled()
                && (calendarSyncStatus == null || !calendarSyncStatus.syncing));
    }

    private void showCalendarConflict(ClawSdkCalendarMirror.Conflict conflict) {
        // Only one conflict dialog at a time; further taps while it shows are ignored.
        if (calendarConflictDialog != null && calendarConflictDialog.isShowing()) return;
        String versions = getString(R.string.claw_calendar_conflict_versions,
                calendarConflictSummary(conflict.local), calendarConflictSummary(conflict.remote));
        if ("unsupported".equals(conflict.reason)) {
            versions += "\n\n" + getString(R.string.claw_calendar_conflict_unsupported);
        }
        if ("calendar_missing".equals(conflict.reason)) {
            versions += "\n\n" + getString(R.string.claw_calendar_conflict_missing_calendar);
        }
        if ("ownership_changed".equals(conflict.reason)) {
            versions += "\n\n" + getString(R.string.claw_calendar_conflict_ownership);
        }
        // A null side means the event was deleted on that side, so the deletion hint is appended.
        if (conflict.local == null || conflict.remote == null) {
            versions += "\n\n" + getString(R.string.claw_calendar_conflict_deletion_hint);
        }
        // The first callback resolves with keepLocal false and the second with true; canKeepLocal
        // is passed as is to the dialog.
        calendarConflictDialog = new ClawCalendarConflictDialog(this, versions,
                conflict.canKeepLocal,
                () -> resolveCalendarConflict(conflict, false),
                () -> resolveCalendarConflict(conflict, true));
        calendarConflictDialog.setOwnerActivity(this);
        calendarConflictDialog.show();
    }

    private String calendarConflictSummary(@Nullable ClawScheduleTask task) {
        // Null stands for a deleted version; otherwise start and end are formatted in the task's
        // own time zone.
        if (task == null) return getString(R.string.claw_calendar_conflict_deleted);
        java.time.format.DateTimeFormatter formatter =
                java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.getDefault());
        String start;
        String end;
        try {
            java.time.ZoneId zone = java.time.ZoneId.of(task.timezone);
            start = formatter.format(java.time.Instant.ofEpochMilli(task.startAtMillis).atZone(zone));
            end = formatter.format(java.time.Instant.ofEpochMilli(task.endAtMillis).atZone(zone));
        } catch (RuntimeException exception) {
            start = getString(R.string.claw_schedule_form_time_invalid);
            end = start;
        }
        // DAILY, WEEKLY and MONTHLY map to their repeat labels; any other value, including null,
        // is shown as once.
        int repeatText = "DAILY".equals(task.repeatType)
                ? R.string.claw_schedule_repeat_daily
                : "WEEKLY".equals(task.repeatType)
                ? R.string.claw_schedule_repeat_weekly
                : "MONTHLY".equals(task.repeatType)
                ? R.string.claw_schedule_repeat_monthly
                : R.string.claw_schedule_repeat_once;
        return getString(R.string.claw_calendar_conflict_details,
                task.title, task.content, start, end, task.timezone, getString(repeatText));
    }

    private void resolveCalendarConflict(ClawSdkCalendarMirror.Conflict conflict, boolean keepLocal) {
        // After resolving, errors are shown and the list reloads, but only if the session is still
        // current when the callback runs.
        sdkCalendarMirror.resolve(conflict, keepLocal, error -> {
            if (!sdkSessionCurrent()) return;
            if (error != null) toast(scheduleError(error), Toast.LENGTH_LONG);
            loadSdkSchedules();
        });
    }

    /**
     * A session is current only while the activity is alive, the store exists and the store
     * reports itself current.
     */
    private boolean sdkSessionCurrent() {
        return !isFinishing() && !isDestroyed() && sdkStore != null
                && sdkStore.current();
    }

    private boolean acceptSdkResult() {
        if (sdkSessionCurrent()) return true;
        return false;
    }

    /**
     * Runs on every store change: it enables controls, picks a status message and re-renders the
     * list.
     */
    private void onSdkState(ClawScheduleStore.State state) {
        if (isFinishing() || isDestroyed()) return;
        // Refresh and add are disabled while saving or after invalidation; add is also disabled
        // during loading.
        binding.srlRefresh.setEnabled(!state.mutating && !state.invalidated);
        if (!state.loading) binding.srlRefresh.setRefreshing(false);
        binding.addScheduleCard.setEnabled(!state.loading && !state.mutating && !state.invalidated);
        binding.sdkCalendarMirrorSwitch.setEnabled(!state.invalidated);
        // Status priority: invalidated, then loading, then a non-limit error, then a loaded idle
        // state. Task-limit errors leave the status line unchanged, since submitSdkForm shows them
        // as a toast.
        if (state.invalidated) {
            if (formSheet != null) {
                formSheet.setSubmitting(false);
                dismissFormSheet();
            }
            actionPopup.dismiss();
            deleteConfirmPopup.dismiss();
            sdkStatus(getString(R.string.claw_schedule_error_channel_changed));
        } else if (state.loading) {
            sdkStatus(getString(R.string.claw_schedule_status_loading));
        } else if (state.error != null && !(state.error instanceof ClawTaskLimitException)) {
            sdkStatus(getString(R.string.claw_schedule_status_error, scheduleError(state.error)));
        } else if (state.loaded && !state.mutating) {
            sdkStatus(getString(ClawTimerReminders.exactAlarmsAllowed(this)
                            ? R.string.claw_schedule_status_updated
                            : R.string.claw_exact_alarm_unavailable));
        }
        // Categories are merged again before rendering, so tasks with new category codes get
        // labels and colors.
        applySdkCategories();
        renderSdkSchedules();
        // The aggregate message is marked opened only after a clean, finished load.
        if (state.loaded && !state.loading && !state.mutating
                && !state.invalidated && state.error == null) {
            ClawHomeMessageRouter.markAggregateOpened(getIntent());
        }
    }

    private void sdkStatus(String message) {
        binding.scheduleSdkStatus.setText(message);
    }
    private void loadSdkSchedules() {
        if (!sdkSessionCurrent()) return;
        // After each refresh the store calls openPendingPushSchedule, so a push that arrived
        // during loading opens once loading ends.
        sdkStore.refresh(this::openPendingPushSchedule);
    }

    private void openPendingPushSchedule() {
        if (TextUtils.isEmpty(pendingPushScheduleId) || sdkStore.state().loading
                || sdkStore.state().mutating || !sdkSessionCurrent()) return;
        // The id is captured so the callback can tell whether a newer push replaced it while the
        // detail was loading.
        String scheduleId = pendingPushScheduleId;
        sdkStatus(getString(R.string.claw_schedule_status_loading_reminder));
        sdkStore.detail(scheduleId, (task, error) -> {
            if (!acceptSdkResult()) return;
            // A different pending id means a newer push arrived; the lookup restarts for that id
            // instead.
            if (!scheduleId.equals(pendingPushScheduleId)) {
                openPendingPushSchedule();
                return;
            }
            // A missing task, an error or a task with a different id leaves the id pending and
            // shows a not-found status.
            if (error != null || task == null || !scheduleId.equals(task.taskId)) {
                sdkStatus(ClawErrorText.withCode(this,
                        getString(R.string.claw_schedule_status_reminder_missing), error));
                return;
            }
            pendingPushScheduleId = null;
            getIntent().removeExtra(EXTRA_SCHEDULE_ID);
            applySdkCategories();
            // The occurrence time from the push decides the day shown, defaulting to the task's
            // start; both extras are removed so a later recreation does not reopen it.
            long occurrenceAt = getIntent().getLongExtra(EXTRA_OCCURRENCE_AT, task.startAtMillis);
            getIntent().removeExtra(EXTRA_OCCURRENCE_AT);
            LocalDate day = Instant.ofEpochMilli(occurrenceAt)
                    .atZone(ZoneId.systemDefault()).toLocalDate();
            binding.scheduleCalendarView.scrollToCalendar(day.getYear(),
                    day.getMonthValue(), day.getDayOfMonth());
            renderSdkSchedules();
            selectedItem = ClawScheduleProjection.canonical(task);
            // Completed tasks only show a status; others open in the edit form with the loaded
            // task as editing base.
            if (ClawScheduleProjection.isCompleted(task, System.currentTimeMillis())) {
                sdkStatus(getString(R.string.claw_schedule_status_completed));
            } else {
                sdkEditingTask = task;
                showForm(true, selectedItem);
                sdkStatus(getString(R.string.claw_schedule_status_reminder_opened));
            }
            ClawHomeMessageRouter.markOpened(getIntent());
        });
    }

    private void fetchSdkCategories() {
        // The cached dictionary is shown at once; the fetch result replaces it on the UI thread.
        sdkCategoryDictionary = ClawScheduleCategory.serverList(ClawCategoryRepository.cached(this,
                "SCHEDULE"));
        applySdkCategories();
        ClawCategoryRepository.fetch(this, "SCHEDULE", (rows, error) -> runOnUiThread(() -> {
            if (!acceptSdkResult()) return;
            if (error != null) toast(ClawErrorText.format(this, error), Toast.LENGTH_SHORT);
            // An error with no rows keeps the cached dictionary; an error that still returned rows
            // uses them.
            if (error == null || !rows.isEmpty()) {
                sdkCategoryDictionary = ClawScheduleCategory.serverList(rows);
                sdkDictionaryLoaded = true;
            }
            applySdkCategories();
            renderSdkSchedules();
        }));
    }

    private void applySdkCategories() {
        // Starts from fallbacks only when no dictionary exists and none has loaded, then adds a
        // category for each task code not yet listed.
        List<ClawScheduleCategory> values = new ArrayList<>(sdkCategoryDictionary.isEmpty()
                && !sdkDictionaryLoaded ? fallbackCategories() : sdkCategoryDictionary);
        Set<String> names = new HashSet<>();
        for (ClawScheduleCategory category : values) names.add(category.getName());
        for (ClawScheduleTask task : sdkStore.state().tasks) {
            for (ClawScheduleCategory category : sdkCategoryDictionary) {
                // Fills a missing label or invalid color on the task from the matching dictionary
                // entry; for example a text color 0xFF336699 becomes "#336699".
                if (category.getCode().equals(task.categoryCode)) {
                    if (task.categoryLabel == null || task.categoryLabel.isEmpty()) {
                        task.categoryLabel = category.getName();
                    }
                    if (!ClawCategoryStyle.valid(task.categoryColor)) {
                        task.categoryColor = String.format(Locale.ROOT, "#%06X",
                                category.getTextColor() & 0x00FFFFFF);
                    }
                }
            }
            String label = ClawScheduleProjection.label(task);
            boolean present = false;
            for (ClawScheduleCategory category : values) {
                if (category.getCode().equals(task.categoryCode)) present = true;
            }
            // Tasks whose category is not in the list get a server category built from their own
            // code, label and color, so the adapter can still style them.
            if (!present) values.add(ClawScheduleCategory.server(task.categoryCode, label, task.categoryColor));
        }
        applyScheduleCategories(values, "sdk:task_categories");
    }

    private LocalDate selectedSdkDate() {
        Calendar selected = binding.scheduleCalendarView.getSelectedCalendar();
        // Uses today when nothing is selected; LocalDate.of would throw for a month outside 1 to
        // 12.
        if (selected == null) return LocalDate.now();
        return LocalDate.of(selected.getYear(), selected.getMonth(), selected.getDay());
    }

    private void renderSdkSchedules() {
        renderSdkSchedules(true);
    }

    private void renderSdkSchedules(boolean refreshSchemes) {
        schedules.clear();
        // Works on a copy of the store's task list; the tasks themselves are the store's objects,
        // so filled labels and colors also change them there.
        List<ClawScheduleTask> tasks = new ArrayList<>(sdkStore.state().tasks);
        for (ClawScheduleTask task : tasks) {
            for (ClawScheduleCategory category : sdkCategoryDictionary) {
                if (category.getCode().equals(task.categoryCode)) {
                    if (task.categoryLabel == null || task.categoryLabel.isEmpty()) task.categoryLabel = category.getName();
                    if (!ClawCategoryStyle.valid(task.categoryColor)) {
                        task.categoryColor = String.format(Locale.ROOT, "#%06X",
                                category.getTextColor() & 0x00FFFFFF);
                    }
                }
            }
        }
        long now = System.currentTimeMillis();
        // Projects the tasks onto the selected day in the device time zone at the current time.
        schedules.addAll(ClawScheduleProjection.forDay(tasks, selectedSdkDate(),
                ZoneId.systemDefault(), now));
        renderSchedules();
        if (refreshSchemes) updateSdkCalendarSchemes();
        // Replaces any pending completion refresh with one for the next time an item's completed
        // state changes; for example a change 90 s away posts about 90 000 ms, and a time already
        // passed gives 1 ms.
        calendarRefreshHandler.removeCallbacks(sdkCompletionRefresh);
        if (sdkScheduleVisible && sdkSessionCurrent()) {
            long next = ClawScheduleProjection.nextCompletionChange(tasks,
                    selectedSdkDate(), ZoneId.systemDefault(), now);
            if (next > now) {
                calendarRefreshHandler.postDelayed(sdkCompletionRefresh,
                        Math.max(1L, next - System.currentTimeMillis()));
            }
        }
    }

    private final Runnable sdkCompletionRefresh = () -> {
        // Re-renders without rebuilding day marks, since only completion state changes over time.
        if (sdkScheduleVisible && sdkSessionCurrent()) renderSdkSchedules(false);
    };

    private void updateSdkCalendarSchemes() {
        // Skips until a visible month is known; month values must be 1 to 12 for YearMonth.of.
        if (visibleCalendarYear <= 0 || visibleCalendarMonth <= 0) return;
        Map<String, Calendar> schemes = new HashMap<>();
        YearMonth month = YearMonth.of(visibleCalendarYear, visibleCalendarMonth);
        List<ClawScheduleTask> tasks = sdkStore.state().tasks;
        // Checks each day of the visible month; a 30-day month makes 30 projections, and every day
        // with at least one entry gets a mark keyed by Calendar.toString().
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            if (!ClawScheduleProjection.forDay(tasks, month.atDay(day),
                    ZoneId.systemDefault()).isEmpty()) {
                Calendar item = new Calendar();
                item.setYear(visibleCalendarYear);
                item.setMonth(visibleCalendarMonth);
                item.setDay(day);
                item.setScheme("日程");
                item.setSchemeColor(0xFF6365F2);
                schemes.put(item.toString(), item);
            }
        }
        binding.scheduleCalendarView.setSchemeDate(schemes);
    }

    private void loadSdkDetail(ClawScheduleItem item) {
        if (item == null || sdkStore.state().mutating || !sdkSessionCurrent()) return;
        sdkStatus(getString(R.string.claw_schedule_status_loading_detail));
        // The detail lookup uses the backend id; an error shows in the status line and completed
        // tasks are not opened for editing.
        sdkStore.detail(item.getBackendId(), (task, error) -> {
            if (!acceptSdkResult()) return;
            if (error != null) {
                sdkStatus(getString(R.string.claw_schedule_status_detail_error, scheduleError(error)));
                return;
            }
            if (ClawScheduleProjection.isCompleted(task, System.currentTimeMillis())) {
                sdkStatus(getString(R.string.claw_schedule_status_completed));
                return;
            }
            sdkEditingTask = task;
            showForm(true, ClawScheduleProjection.canonical(task));
        });
    }

    private void submitSdkForm(boolean edit, String categoryName, String repeat,
                               String title, String content, long startAt, long endAt) {
        if (sdkStore.state().mutating || !sdkSessionCurrent()) return;
        // A task that completed while the form was open is not saved; the form closes and the list
        // re-renders.
        if (edit && ClawScheduleProjection.isCompleted(sdkEditingTask, System.currentTimeMillis())) {
            toast(R.string.claw_schedule_status_completed, Toast.LENGTH_SHORT);
            dismissFormSheet();
            renderSdkSchedules();
            return;
        }
        ClawScheduleTask task;
        try {
            task = ClawScheduleDraft.fromForm(this, sdkEditingTask, edit,
                    categoryName, repeat, title, content, startAt, endAt);
            // The category comes from the form sheet's selection, not from categoryName; with no
            // selection the save stops with a category-required toast.
            ClawScheduleCategory selectedCategory = formSheet == null
                    ? null : formSheet.selectedCategory();
            if (selectedCategory == null) {
                throw new IllegalArgumentException(getString(R.string.claw_schedule_error_category_required));
            }
            task.categoryCode = selectedCategory.getCode();
            task.categoryLabel = selectedCategory.getName();
        } catch (IllegalArgumentException exception) {
            toast(exception.getMessage(), Toast.LENGTH_SHORT);
            return;
        }
        // The submitting sheet is captured so the callback updates that sheet even if formSheet
        // changes before the save finishes.
        ClawScheduleFormSheet sheet = formSheet;
        if (sheet != null) sheet.setSubmitting(true);
        // Passes the create request id, which stays the same for repeated submits from one create
        // form.
        sdkStore.save(task, edit, sdkCreateRequestId, (ignored, error) -> {
            if (!acceptSdkResult()) return;
            if (sheet != null && sheet.isShowing()) sheet.setSubmitting(false);
            if (error != null) {
                // Task-limit errors show only as a toast; other errors also go to the status line.
                if (error instanceof ClawTaskLimitException) {
                    toast(scheduleError(error), Toast.LENGTH_SHORT);
                } else {
                    String message = getString(R.string.claw_schedule_error_save_cloud, scheduleError(error));
                    sdkStatus(message);
                    toast(message, Toast.LENGTH_LONG);
                }
                return;
            }
            if (!edit) DataReportManager.getInstance().reportClawScheduleNew();
            // On success the sheet closes, creations are reported and the list reloads from the
            // store.
            if (sheet != null) sheet.dismiss();
            toast(edit ? R.string.claw_schedule_toast_cloud_saved
                    : R.string.claw_schedule_toast_cloud_added, Toast.LENGTH_SHORT);
            loadSdkSchedules();
        });
    }

    private void deleteSdkSchedule() {
        if (!canActOnSchedule(selectedItem)) return;
        // The backend id is read before the async call, since the callback clears selectedItem.
        String id = selectedItem.getBackendId();
        sdkStatus(getString(R.string.claw_schedule_status_deleting));
        sdkStore.delete(id, (ignored, error) -> {
            if (!acceptSdkResult()) return;
            if (error != null) {
                sdkStatus(getString(R.string.claw_schedule_error_delete_cloud, scheduleError(error)));
                toast(scheduleError(error), Toast.LENGTH_LONG);
                return;
            }
            // After a delete the day is re-rendered from current store state and then reloaded
            // from the backend.
            selectedItem = null;
            hideOverlayPanels();
            renderSdkSchedules();
            loadSdkSchedules();
            toast(R.string.claw_schedule_toast_cloud_deleted, Toast.LENGTH_SHORT);
        });
    }

    private String scheduleError(Throwable error) {
        // Task-limit errors become a message that includes the limit; all other errors are logged
        // and formatted by ClawErrorText.
        if (error instanceof ClawTaskLimitException) {
            return ClawErrorText.taskLimit(this, (ClawTaskLimitException) error,
                    getString(R.string.claw_task_limit_reached,
                            ((ClawTaskLimitException) error).limit));
        }
        LogUtil.warn(TAG, "SDK schedule failure: " + error);
        return ClawErrorText.format(this, error);
    }

    @Override
    protected void onDestroy() {
        // Closes the store and cancels every callback still posted to the shared handler,
        // including the debounce, month and completion refreshes.
        if (sdkStore != null) sdkStore.close();
        calendarRefreshHandler.removeCallbacksAndMessages(null);
        if (formSheet != null) {
            formSheet.dismiss();
        }
        super.onDestroy();
    }
}
