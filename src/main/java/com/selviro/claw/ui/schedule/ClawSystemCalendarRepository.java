/*
 * Keeps one owner's schedules for one scene in three places at once: events in the Android
 * calendar provider, rows in the app's schedule database, and an in-memory list that the UI reads.
 * Writes go to the calendar first through a single batch. Only when that batch succeeds are the
 * in-memory list and the database updated, and a JSON snapshot is saved in shared preferences.
 * Reads query the provider's expanded instances, and fall back to expanding the in-memory list
 * when the provider cannot be queried. syncExternalChanges compares the saved snapshots with the
 * events now in the calendar and reports each create, update and delete to a ChangeSyncer. The
 * in-memory list must be loaded through loadLocal before lookups or sync return anything.
 */
package com.selviro.claw.ui.schedule;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.selviro.claw.R;
import com.selviro.claw.database.dao.ScheduleDao;
import com.selviro.claw.database.entity.ScheduleEntity;
import com.selviro.claw.manager.DatabaseManager;
import com.selviro.claw.timer.ClawTimerReminders;
import com.selviro.claw.utils.LogUtil;
import com.selviro.claw.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exports schedules to Android Calendar and reads APP-owned records back from system calendar providers.
 *
 */
public class ClawSystemCalendarRepository {

    private static final String TAG = "ClawSystemCalendarRepository";
    /**
     * Base name of the preferences file. The constructor appends the owner key and scene to it, so
     * each owner and scene pair has its own calendar id cache and its own snapshots.
     */
    private static final String PREFS_NAME = "claw_schedule_calendar";
    /**
     * Preferences key for the cached calendar id. It lives in the same file as the snapshots, but
     * loadSnapshots skips it because the key lacks the snapshot prefix and the value is a long.
     */
    private static final String KEY_CALENDAR_ID = "calendar_id";
    /**
     * Snapshot keys are this prefix followed by the calendar event id, for example event_42 for
     * event 42.
     */
    private static final String SNAPSHOT_PREFIX = "event_";
    /**
     * Start of the marker that holds JSON metadata inside an event description. parseMeta reads
     * the JSON up to the next MARKER_SUFFIX, and stripMarker cuts the description at this prefix.
     */
    private static final String MARKER_PREFIX = "\n\n[ClawSchedule:";
    private static final String MARKER_SUFFIX = "]";
    /**
     * Account name shared by findLocalCalendarId, createLocalCalendar and the owner column of the
     * created calendar. The lookup only finds the calendar if all three use the same value.
     */
    private static final String LOCAL_ACCOUNT_NAME = "\u9f99\u867e\u63d0\u9192";
    /**
     * Fallback category for events without one. It is also the scheme label on every marked month
     * day.
     */
    private static final String DEFAULT_CATEGORY = "\u65e5\u7a0b";
    /**
     * URI scheme written by buildCustomAppUri. parseMeta requires it before it trusts the query
     * parameters.
     */
    private static final String CUSTOM_APP_SCHEME = "claw-schedule";
    private static final String LOCAL_CALENDAR_NAME = "\u9f99\u867e\u65e5\u7a0b";
    /**
     * Colour of the created local calendar, reused as the dot colour of each day scheme.
     */
    private static final int LOCAL_CALENDAR_COLOR = 0xFF6365F2;
    /**
     * One hour, 3,600,000 ms. normalizeEnd adds it when the end is not after the start.
     */
    private static final int DEFAULT_DURATION_MS = 60 * 60 * 1000;
    /**
     * Lead time in minutes of the reminder row that insertEvent adds to each event it writes.
     */
    private static final int DEFAULT_REMINDER_MINUTES = 5;

    /**
     * Application context, so that a long-lived repository holds no Activity.
     */
    private final Context context;
    /**
     * Caller's context, held weakly so that toasts can use it while it lives without keeping it
     * alive.
     */
    private final WeakReference<Context> toastContext;
    private final String scene;
    /**
     * Owner key captured at construction. It scopes the preferences, the database rows and the
     * event URI, and hasCalendarPermission compares it with the current key.
     */
    private final String ownerKey;
    private final SharedPreferences preferences;
    /**
     * 24-hour clock format used only by formatTimeRange.
     */
    private final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.CHINA);
    /**
     * In-memory copy of the owned schedules, one entry per calendar event id. Readers work on
     * localItemsSnapshot copies so that later edits do not disturb an iteration in progress.
     */
    private final List<ClawScheduleItem> localItems = new ArrayList<>();
    /**
     * Event ids that queryMarkedEvents found to use rules, exceptions, all-day flags or time zones
     * that cannot be edited here. itemFromValues and copyOccurrence turn them into editable=false.
     */
    private final Set<String> readOnlyRules = new HashSet<>();
    /**
     * Callbacks waiting for the first local load. They are drained once, on the main thread, when
     * the load finishes.
     */
    private final List<Runnable> localLoadCallbacks = new ArrayList<>();
    /**
     * A single worker, so database inserts and deletes run in the order they were submitted.
     */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to true after the first load completes, even when that load failed and left the list
     * empty.
     */
    private volatile boolean localLoaded;
    private volatile boolean localLoading;
    /**
     * True when the DAO reported any schedule rows without an owner at the last load.
     */
    private volatile boolean unassignedHistory;

    /**
     * Uses the daily-schedule scene.
     */
    public ClawSystemCalendarRepository(Context context) {
        this(context, ClawScheduleCategory.SCENE_DAILY_SCHEDULE);
    }

    public ClawSystemCalendarRepository(Context context, String scene) {
        this.context = context.getApplicationContext();
        this.toastContext = new WeakReference<>(context);
        this.scene = scene;
        this.ownerKey = ClawTimerReminders.currentOwnershipKey();
        // Example: owner key k and scene s give the file claw_schedule_calendar:k:s.
        this.preferences = this.context.getSharedPreferences(
                PREFS_NAME + ":" + ownerKey + ":" + scene, Context.MODE_PRIVATE);
    }

    public boolean hasUnassignedHistory() {
        return unassignedHistory;
    }

    /**
     * Matches either the calendar event id or the backend id and returns a copy, so callers cannot
     * change the cached item. Returns null until loadLocal has filled the list, or when nothing
     * matches.
     */
    public ClawScheduleItem findById(String id) {
        for (ClawScheduleItem item : localItems) {
            if (id.equals(item.getId()) || id.equals(item.getBackendId())) {
                return copyOccurrence(item, item.getStartAtMillis(), item.getEndAtMillis());
            }
        }
        return null;
    }

    /**
     * Runs the callback at once if the load has finished. Otherwise it queues the callback and
     * starts at most one background load. Repeated calls during a load only add callbacks, and all
     * of them run together when the load ends.
     */
    public void loadLocal(Runnable callback) {
        if (localLoaded) {
            if (callback != null) callback.run();
            return;
        }
        if (callback != null) localLoadCallbacks.add(callback);
        if (localLoading) return;
        localLoading = true;
        ioExecutor.execute(this::loadLocalAsync);
    }

    /**
     * Runs on ioExecutor. It builds the list off the main thread, then hands it to the main
     * thread, where the shared list, the flags and the callbacks are changed.
     */
    private void loadLocalAsync() {
        List<ClawScheduleItem> items = new ArrayList<>();
        try {
            unassignedHistory = scheduleDao().unassignedCount() > 0;
            List<ScheduleEntity> entities = scheduleDao().getAll(ownerKey, scene);
            // An empty database for this owner and scene is seeded from the owned events already
            // in the calendar, and then read again.
            if (entities == null || entities.isEmpty()) {
                backfillFromSystemCalendar();
                entities = scheduleDao().getAll(ownerKey, scene);
            }
            if (entities != null) {
                for (ScheduleEntity entity : entities) {
                    items.add(itemFromValues(entity.getId(), entity.getTitle(), entity.getNote(),
                            entity.getCategory(), entity.getStartAtMillis(), entity.getEndAtMillis(),
                            entity.getRepeatMode(), entity.getBackendId()));
                }
            }
        } catch (Exception error) {
            LogUtil.warn(TAG, "loadLocalAsync failure:" + error);
        }
        mainHandler.post(() -> {
            localItems.clear();
            localItems.addAll(items);
            localLoaded = true;
            localLoading = false;
            // Copies the callback list before clearing it, so a callback that calls loadLocal
            // again runs directly and does not change the list being iterated.
            List<Runnable> callbacks = new ArrayList<>(localLoadCallbacks);
            localLoadCallbacks.clear();
            for (Runnable callback : callbacks) callback.run();
        });
    }

    private ScheduleDao scheduleDao() {
        return DatabaseManager.getInstance().getScheduleDao();
    }

    /**
     * Without calendar permission nothing is copied, and the load continues with an empty list.
     * Each event also gets a snapshot, so a later sync does not report these events as new.
     */
    private void backfillFromSystemCalendar() {
        if (!hasCalendarPermission()) return;
        Map<String, ClawScheduleItem> systemItems = queryMarkedEvents();
        for (ClawScheduleItem item : systemItems.values()) {
            scheduleDao().insert(toEntity(item));
            saveSnapshot(item);
        }
        LogUtil.info(TAG, "backfillFromSystemCalendar count=" + systemItems.size());
    }

    private Collection<ClawScheduleItem> localItemsSnapshot() {
        return new ArrayList<>(localItems);
    }

    /**
     * Sets scopeKey and scene so that getAll(ownerKey, scene) returns this row for the same owner
     * and scene.
     */
    private ScheduleEntity toEntity(ClawScheduleItem item) {
        ScheduleEntity entity = new ScheduleEntity();
        entity.scopeKey = ownerKey;
        entity.scene = scene;
        entity.setId(item.getId());
        entity.setTitle(item.getTitle());
        entity.setNote(item.getNote());
        entity.setCategory(item.getCategory());
        entity.setStartAtMillis(item.getStartAtMillis());
        entity.setEndAtMillis(item.getEndAtMillis());
        entity.setRepeatMode(item.getRepeatMode());
        entity.setBackendId(item.getBackendId());
        return entity;
    }

    /**
     * Updates the in-memory list at once so that the UI sees the change. The database insert runs
     * later on ioExecutor, and if it fails a toast is shown while the memory copy is kept.
     */
    private void saveLocal(ScheduleEntity entity) {
        if (entity == null) return;
        upsertLocalItem(itemFromValues(entity.getId(), entity.getTitle(), entity.getNote(),
                entity.getCategory(), entity.getStartAtMillis(), entity.getEndAtMillis(),
                entity.getRepeatMode(), entity.getBackendId()));
        ioExecutor.execute(() -> {
            try {
                scheduleDao().insert(entity);
            } catch (Exception error) {
                LogUtil.warn(TAG, "saveLocal failure:" + error);
                reportCacheFailure();
            }
        });
    }

    /**
     * Removes the first item with this id, then asks the DAO to delete an entity that carries only
     * the id. As in saveLocal, the memory change comes first and the database change follows
     * asynchronously.
     */
    private void removeLocal(String id) {
        for (int index = 0; index < localItems.size(); index++) {
            if (localItems.get(index).getId().equals(id)) {
                localItems.remove(index);
                break;
            }
        }
        ScheduleEntity entity = new ScheduleEntity();
        entity.setId(id);
        ioExecutor.execute(() -> {
            try {
                scheduleDao().delete(entity);
            } catch (Exception error) {
                LogUtil.warn(TAG, "removeLocal failure:" + error);
                reportCacheFailure();
            }
        });
    }

    /**
     * Uses the caller's context while it is still alive, otherwise the application context.
     */
    private void reportCacheFailure() {
        Context context = toastContext.get();
        if (context == null) context = this.context;
        ToastUtil.showToastCenter(context, context.getString(R.string.claw_schedule_cache_incomplete), Toast.LENGTH_LONG);
    }

    /**
     * Replaces the item with the same id in place, keeping list order, or appends the item if the
     * id is new.
     */
    private void upsertLocalItem(ClawScheduleItem target) {
        for (int index = 0; index < localItems.size(); index++) {
            if (localItems.get(index).getId().equals(target.getId())) {
                localItems.set(index, target);
                return;
            }
        }
        localItems.add(target);
    }

    /**
     * Requires both calendar permissions. It also returns false once the current ownership key
     * differs from the one captured at construction, so an instance made for an earlier owner no
     * longer reads or writes the calendar.
     */
    public boolean hasCalendarPermission() {
        return ownerKey.equals(ClawTimerReminders.currentOwnershipKey())
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isLocalLoaded() {
        return localLoaded;
    }

    /**
     * Month is 1-based because calendarAt subtracts one. The day runs from local midnight to the
     * next midnight, and the result is sorted by start time.
     */
    public List<ClawScheduleItem> loadForDay(int year, int month, int day) {
        Calendar start = calendarAt(year, month, day, 0, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        List<ClawScheduleItem> items;
        try {
            items = queryOccurrences(start.getTimeInMillis(), end.getTimeInMillis());
        } catch (RuntimeException error) {
            items = expandEventsForDay(start, localItemsSnapshot());
        }
        Collections.sort(items, Comparator.comparingLong(ClawScheduleItem::getStartAtMillis));
        return items;
    }

    /**
     * Keys are the scheme's toString, so a day reached by several events appears once. Month is
     * 1-based.
     */
    public Map<String, com.selviro.claw.calendarview.Calendar> loadSchemeDatesForMonth(int year, int month) {
        Map<String, com.selviro.claw.calendarview.Calendar> schemes = new HashMap<>();
        Calendar monthStart = calendarAt(year, month, 1, 0, 0);
        Calendar monthEnd = (Calendar) monthStart.clone();
        monthEnd.add(Calendar.MONTH, 1);
        try {
            List<ClawScheduleItem> occurrences = queryOccurrences(
                    monthStart.getTimeInMillis(), monthEnd.getTimeInMillis());
            for (ClawScheduleItem item : occurrences) {
                // Walks each local day that the occurrence covers, clipped to the month. Example:
                // 23:00 on the 5th to 01:00 on the 6th marks the 5th and the 6th. An event that
                // ends exactly at midnight on the 6th marks only the 5th, because the loop
                // requires a day start below the end.
                Calendar day = (Calendar) monthStart.clone();
                day.setTimeInMillis(Math.max(monthStart.getTimeInMillis(), item.getStartAtMillis()));
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                while (day.before(monthEnd) && day.getTimeInMillis() < item.getEndAtMillis()) {
                    addScheme(schemes, day);
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
            return schemes;
        } catch (RuntimeException error) {
            // monthEnd minus 1 ms gives an inclusive last instant, because
            // expandSchemeDaysForMonth stops only when its cursor is after that bound.
            Calendar monthLast = (Calendar) monthEnd.clone();
            monthLast.add(Calendar.MILLISECOND, -1);
            for (ClawScheduleItem item : localItemsSnapshot()) {
                for (Calendar day : expandSchemeDaysForMonth(item, monthStart, monthLast)) {
                    addScheme(schemes, day);
                }
            }
            return schemes;
        }
    }

    /**
     * Only year, month and day are taken from the Calendar. The month becomes 1-based for the
     * calendar view.
     */
    private void addScheme(Map<String, com.selviro.claw.calendarview.Calendar> schemes, Calendar calendar) {
        com.selviro.claw.calendarview.Calendar scheme = new com.selviro.claw.calendarview.Calendar();
        scheme.setYear(calendar.get(Calendar.YEAR));
        scheme.setMonth(calendar.get(Calendar.MONTH) + 1);
        scheme.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        scheme.setScheme(DEFAULT_CATEGORY);
        scheme.setSchemeColor(LOCAL_CALENDAR_COLOR);
        schemes.put(scheme.toString(), scheme);
    }

    /**
     * Fallback expansion used when the provider cannot be queried. Each item gives at most one
     * occurrence on the day, placed at its original time of day.
     */
    private List<ClawScheduleItem> expandEventsForDay(Calendar day, Collection<ClawScheduleItem> items) {
        List<ClawScheduleItem> result = new ArrayList<>();
        if (day == null || items == null || items.isEmpty()) {
            return result;
        }

        for (ClawScheduleItem item : items) {
            long[] range = buildOccurrenceForDay(item, day);
            if (range == null) {
                continue;
            }
            result.add(copyOccurrence(item, range[0], range[1]));
        }
        return result;
    }

    /**
     * Starts at the later of the month start and the event start, then tests each day through the
     * inclusive bound. When the cursor starts at the event start it keeps that time of day, which
     * does not matter because occursOnDay and addScheme compare only dates.
     */
    private List<Calendar> expandSchemeDaysForMonth(ClawScheduleItem item, Calendar monthStart, Calendar monthEnd) {
        List<Calendar> days = new ArrayList<>();
        if (item == null || monthStart == null || monthEnd == null) {
            return days;
        }

        Calendar cursor = (Calendar) monthStart.clone();
        Calendar eventStart = Calendar.getInstance();
        eventStart.setTimeInMillis(item.getStartAtMillis());
        if (cursor.before(eventStart)) {
            cursor.setTimeInMillis(eventStart.getTimeInMillis());
        }

        while (!cursor.after(monthEnd)) {
            if (occursOnDay(item, cursor)) {
                days.add((Calendar) cursor.clone());
            }
            cursor.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * Local rule used only by the fallbacks. The start date always matches and earlier days never
     * do. Afterwards daily matches every day, weekly matches the same weekday, and monthly matches
     * the same day-of-month number, so a monthly event on the 31st matches only in months that
     * have a 31st. Any other mode, including a missing one read as once, matches nothing further.
     */
    private boolean occursOnDay(ClawScheduleItem item, Calendar calendar) {
        if (item == null || calendar == null) {
            return false;
        }

        Calendar eventStart = Calendar.getInstance();
        eventStart.setTimeInMillis(item.getStartAtMillis());

        if (sameDate(eventStart, calendar)) {
            return true;
        }

        // Compares instants. A day Calendar at midnight of the start date was already handled
        // above, so this only rejects earlier dates.
        if (calendar.before(eventStart)) {
            return false;
        }

        String repeat = safeText(item.getRepeatMode(), "once");
        if ("daily".equals(repeat)) {
            return true;
        }
        if ("weekly".equals(repeat)) {
            return eventStart.get(Calendar.DAY_OF_WEEK) == calendar.get(Calendar.DAY_OF_WEEK);
        }
        if ("monthly".equals(repeat)) {
            return eventStart.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH);
        }
        return false;
    }

    /**
     * Returns {start, end} with the day's date and the event's time of day, keeping the original
     * length. Example: an item from 09:30 to 10:15 on the 1st, shown on the 8th, gives 09:30 to
     * 10:15 on the 8th. A negative stored length is clamped to zero.
     */
    private long[] buildOccurrenceForDay(ClawScheduleItem item, Calendar dayCalendar) {
        if (!occursOnDay(item, dayCalendar)) {
            return null;
        }

        Calendar eventStart = Calendar.getInstance();
        eventStart.setTimeInMillis(item.getStartAtMillis());
        long durationMillis = Math.max(0L, item.getEndAtMillis() - item.getStartAtMillis());

        Calendar occurrenceStart = Calendar.getInstance();
        occurrenceStart.set(Calendar.YEAR, dayCalendar.get(Calendar.YEAR));
        occurrenceStart.set(Calendar.MONTH, dayCalendar.get(Calendar.MONTH));
        occurrenceStart.set(Calendar.DAY_OF_MONTH, dayCalendar.get(Calendar.DAY_OF_MONTH));
        occurrenceStart.set(Calendar.HOUR_OF_DAY, eventStart.get(Calendar.HOUR_OF_DAY));
        occurrenceStart.set(Calendar.MINUTE, eventStart.get(Calendar.MINUTE));
        occurrenceStart.set(Calendar.SECOND, eventStart.get(Calendar.SECOND));
        occurrenceStart.set(Calendar.MILLISECOND, eventStart.get(Calendar.MILLISECOND));

        long startAtMillis = occurrenceStart.getTimeInMillis();
        long endAtMillis = startAtMillis + durationMillis;
        return new long[]{startAtMillis, endAtMillis};
    }

    /**
     * Builds a fresh item for one occurrence, with a time label recomputed from the given times.
     * It stays editable only if the source was editable and its id is not marked read-only.
     */
    private ClawScheduleItem copyOccurrence(ClawScheduleItem source, long startAtMillis, long endAtMillis) {
        ClawScheduleItem item = new ClawScheduleItem(source.getId(), source.getTitle(), source.getNote(),
                source.getCategory(), formatTimeRange(startAtMillis, endAtMillis), startAtMillis,
                endAtMillis, source.getRepeatMode(), source.getBackendId());
        item.editable = source.editable && !readOnlyRules.contains(source.getId());
        return item;
    }

    /**
     * Asks the provider's Instances table, which expands recurrences, for the instances in the
     * window. It keeps only event ids present in the in-memory list, so foreign events in the same
     * calendars are dropped. With no local items it returns empty without querying.
     */
    private List<ClawScheduleItem> queryOccurrences(long startMillis, long endMillis) {
        Map<String, ClawScheduleItem> source = new HashMap<>();
        for (ClawScheduleItem item : localItemsSnapshot()) {
            source.put(item.getId(), item);
        }
        List<ClawScheduleItem> result = new ArrayList<>();
        if (source.isEmpty()) {
            return result;
        }
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uri, startMillis);
        ContentUris.appendId(uri, endMillis);
        try (Cursor cursor = context.getContentResolver().query(
                uri.build(), new String[]{
                        CalendarContract.Instances.EVENT_ID,
                        CalendarContract.Instances.BEGIN,
                        CalendarContract.Instances.END
                }, null, null, CalendarContract.Instances.BEGIN + " ASC")) {
            // A null cursor becomes an IllegalStateException, which the callers catch as a
            // RuntimeException and answer with the local fallback.
            if (cursor == null) throw new IllegalStateException("Calendar instance query failed");
            while (cursor.moveToNext()) {
                ClawScheduleItem item = source.get(Long.toString(cursor.getLong(0)));
                // Keeps only instances that really overlap the half-open window, that is begin
                // before the window end and end after the window start.
                if (item != null && cursor.getLong(1) < endMillis && cursor.getLong(2) > startMillis) {
                    result.add(copyOccurrence(item, cursor.getLong(1), cursor.getLong(2)));
                }
            }
        }
        return result;
    }

    private boolean sameDate(Calendar left, Calendar right) {
        return left.get(Calendar.YEAR) == right.get(Calendar.YEAR)
                && left.get(Calendar.MONTH) == right.get(Calendar.MONTH)
                && left.get(Calendar.DAY_OF_MONTH) == right.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns null without permission, without a usable calendar, or when the batch write fails.
     * The returned item's id is the new calendar event id. A start of zero or less becomes now,
     * and an end that is not after the start becomes start plus one hour. Example: 09:00 to 09:00
     * is stored as 09:00 to 10:00.
     */
    public ClawScheduleItem create(String title, String note, String category, long startAtMillis, long endAtMillis, String repeatMode, String backendId) {
        if (!hasCalendarPermission()) return null;

        long calendarId = getOrCreateCalendarId();
        if (calendarId < 0) {
            LogUtil.warn(TAG, "create failed, no writable calendar");
            return null;
        }

        long normalizedStart = normalizeStart(startAtMillis);
        long normalizedEnd = normalizeEnd(normalizedStart, endAtMillis);
        // The client id is the current time in milliseconds and is stored only in the event's
        // custom URI.
        String clientId = String.valueOf(System.currentTimeMillis());
        ContentValues values = eventValues(calendarId, title, note, category, normalizedStart, normalizedEnd, repeatMode, backendId, clientId);
        long eventId = insertEvent(values, null);
        if (eventId < 0) return null;

        ClawScheduleItem direct = itemFromValues(String.valueOf(eventId), title, note, category,
                normalizedStart, normalizedEnd, repeatMode, backendId);
        direct.setBackendId(backendId);
        // The snapshot is saved before any sync, so syncExternalChanges treats this event as known
        // and does not report it through onCreated.
        saveSnapshot(direct);
        saveLocal(toEntity(direct));
        return direct;
    }

    /**
     * Rewrites an event by inserting a replacement and deleting the old event in one batch, so the
     * returned item has a new id. The snapshot and local row move from the old id to the new one.
     * Items that are read-only, have a non-numeric id, or have no usable calendar return null and
     * nothing changes.
     */
    public ClawScheduleItem update(ClawScheduleItem item, String title, String note,
                                   String category, long startAtMillis, long endAtMillis,
                                   String repeatMode) {
        if (!hasCalendarPermission() || item == null || !item.editable
                || TextUtils.isEmpty(item.getId())) {
            return null;
        }
        String backendId = item.getBackendId();
        String oldId = item.getId();
        long oldEventId = parseLong(oldId, -1);
        long calendarId = getOrCreateCalendarId();
        if (oldEventId < 0 || calendarId < 0) return null;

        long normalizedStart = normalizeStart(startAtMillis);
        long normalizedEnd = normalizeEnd(normalizedStart, endAtMillis);
        ContentValues values = eventValues(calendarId, title, note, category,
                normalizedStart, normalizedEnd, repeatMode, backendId,
                UUID.randomUUID().toString());
        long newEventId = insertEvent(values, oldEventId);
        if (newEventId < 0) return null;

        ClawScheduleItem direct = itemFromValues(String.valueOf(newEventId), title, note, category,
                normalizedStart, normalizedEnd, repeatMode, backendId);
        saveSnapshot(direct);
        saveLocal(toEntity(direct));
        removeSnapshot(oldId);
        removeLocal(oldId);
        return direct;
    }

    /**
     * Sends one batch: insert the event, insert a reminder that takes the new event id from result
     * 0, and, when oldEventId is given, delete the old event. The new id is parsed from the first
     * result's URI. Any exception, including a failed expected count, gives -1.
     */
    private long insertEvent(ContentValues values, Long oldEventId) {
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation.newInsert(
                    CalendarContract.Events.CONTENT_URI).withValues(values).build());
            operations.add(ContentProviderOperation.newInsert(
                    CalendarContract.Reminders.CONTENT_URI).withValueBackReference(CalendarContract.Reminders.EVENT_ID, 0)
                    .withValue(CalendarContract.Reminders.MINUTES, DEFAULT_REMINDER_MINUTES)
                    .withValue(CalendarContract.Reminders.METHOD,
                            CalendarContract.Reminders.METHOD_DEFAULT)
                    .build());
            if (oldEventId != null) {
                operations.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(
                        CalendarContract.Events.CONTENT_URI, oldEventId))
                        .withExpectedCount(1)
                        .build());
            }
            ContentProviderResult[] results = context.getContentResolver()
                    .applyBatch(CalendarContract.AUTHORITY, operations);
            if (results.length > 0 && results[0].uri != null) {
                return ContentUris.parseId(results[0].uri);
            }
        } catch (Exception error) {
            LogUtil.warn(TAG, "Calendar write rolled back: " + error);
        }
        return -1L;
    }

    /**
     * Non-numeric ids and provider errors return false and keep the local record. The snapshot and
     * cached row are removed only when the provider reports at least one deleted row.
     */
    public boolean delete(ClawScheduleItem item) {
        if (!hasCalendarPermission() || item == null || TextUtils.isEmpty(item.getId())) {
            return false;
        }

        long eventId = parseLong(item.getId(), -1);
        if (eventId < 0) {
            return false;
        }

        int deleted;
        try {
            deleted = context.getContentResolver().delete(
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
        } catch (RuntimeException error) {
            LogUtil.warn(TAG, "Calendar delete failed; local record retained: " + error);
            return false;
        }
        if (deleted > 0) {
            removeSnapshot(item.getId());
            removeLocal(item.getId());
            return true;
        }
        LogUtil.warn(TAG, "delete failed, eventId=" + eventId);
        return false;
    }

    /**
     * Does nothing without permission, without a syncer, or before the first local load. If the
     * calendar query fails, it returns before touching any local state. Otherwise the calendar's
     * owned events are taken as the truth.
     */
    public void syncExternalChanges(ChangeSyncer syncer) {
        if (!hasCalendarPermission() || syncer == null || !localLoaded) return;

        Map<String, ScheduleSnapshot> oldSnapshots = loadSnapshots();
        Map<String, ClawScheduleItem> newItems;
        try {
            newItems = queryMarkedEvents();
        } catch (RuntimeException error) {
            LogUtil.warn(TAG, "Calendar query failed; keeping local records");
            return;
        }

        // Drops cached items whose events are gone, including events that never had a snapshot, so
        // the cache matches the calendar before the callbacks run.
        for (ClawScheduleItem cached : localItemsSnapshot()) {
            if (!newItems.containsKey(cached.getId())) removeLocal(cached.getId());
        }
        for (Map.Entry<String, ScheduleSnapshot> entry : oldSnapshots.entrySet()) {
            String id = entry.getKey();
            ScheduleSnapshot old = entry.getValue();
            ClawScheduleItem current = newItems.get(id);
            LogUtil.info(TAG, "syncExternalChanges id=" + id + ", stillExists=" + (current != null));
            // The event is gone, so the syncer receives the last saved snapshot instead of an
            // item.
            if (current == null) {
                syncer.onDeleted(old);
                removeSnapshot(id);
                removeLocal(id);
                continue;
            }
            ScheduleSnapshot now = ScheduleSnapshot.from(current);
            // Only content is compared, not the event id, so any edit made in another calendar app
            // reaches onUpdated once.
            if (!now.sameContent(old)) {
                syncer.onUpdated(current);
                saveSnapshot(current);
                saveLocal(toEntity(current));
            }
        }
        // Refreshes every cached row from the calendar. Only events without a snapshot are
        // reported as created, and they get a snapshot so they are reported once.
        for (ClawScheduleItem current : newItems.values()) {
            saveLocal(toEntity(current));
            if (!oldSnapshots.containsKey(current.getId())) {
                saveSnapshot(current);
                syncer.onCreated(current);
            }
        }
    }

    /**
     * Returns the app's events for this owner and scene, keyed by event id. A row is accepted if
     * it carries the app's package or the description marker, is not deleted, and parseMeta
     * accepts it. Along the way it updates readOnlyRules and sets each item's editable flag. Any
     * failure of the first query is rethrown as IllegalStateException.
     */
    private Map<String, ClawScheduleItem> queryMarkedEvents() {
        Map<String, ClawScheduleItem> result = new HashMap<>();
        String[] projection = new String[]{
                CalendarContract.Events._ID,
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.CUSTOM_APP_PACKAGE,
                CalendarContract.Events.CUSTOM_APP_URI,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.DURATION,
                CalendarContract.Events.RRULE,
                CalendarContract.Events.EXDATE,
                CalendarContract.Events.RDATE,
                CalendarContract.Events.EXRULE,
                CalendarContract.Events.ALL_DAY,
                CalendarContract.Events.EVENT_TIMEZONE
        };
        String selection = "(" + CalendarContract.Events.CUSTOM_APP_PACKAGE + "=? OR "
                + CalendarContract.Events.DESCRIPTION + " LIKE ?) AND "
                + CalendarContract.Events.DELETED + "=0";
        // The LIKE pattern uses the marker without its leading line breaks, for example
        // %[ClawSchedule:%.
        String markerPrefix = MARKER_PREFIX.trim();
        String[] args = new String[]{context.getPackageName(), "%" + markerPrefix + "%"};
        try (Cursor cursor = context.getContentResolver().query(
                CalendarContract.Events.CONTENT_URI, projection, selection, args, null)) {
            if (cursor == null) throw new IllegalStateException("Calendar query returned no cursor");
            int idIndex = cursor.getColumnIndexOrThrow(CalendarContract.Events._ID);
            int titleIndex = cursor.getColumnIndexOrThrow(CalendarContract.Events.TITLE);
            int descriptionIndex = cursor.getColumnIndexOrThrow(CalendarContract.Events.DESCRIPTION);
            int packageIndex = cursor.getColumnIndexOrThrow(
                    CalendarContract.Events.CUSTOM_APP_PACKAGE);
            int customUriIndex = cursor.getColumnIndexOrThrow(
                    CalendarContract.Events.CUSTOM_APP_URI);
            int startIndex = cursor.getColumnIndexOrThrow(CalendarContract.Events.DTSTART);
            int endIndex = cursor.getColumnIndexOrThrow(CalendarContract.Events.DTEND);

            while (cursor.moveToNext()) {
                String id = String.valueOf(cursor.getLong(idIndex));
                String description = cursor.getString(descriptionIndex);
                ScheduleMeta meta = parseMeta(cursor.getString(packageIndex),
                        cursor.getString(customUriIndex), description);
                if (meta == null) continue;
                long start = cursor.getLong(startIndex);
                long end = cursor.getLong(endIndex);
                String duration = cursor.getString(cursor.getColumnIndexOrThrow(
                        CalendarContract.Events.DURATION));
                // Repeating events written by eventValues store a DURATION instead of DTEND, so
                // the end is rebuilt from that duration.
                if (end <= start && !TextUtils.isEmpty(duration)) {
                    end = start + parseDurationMillis(duration);
                }
                String rrule = cursor.getString(cursor.getColumnIndexOrThrow(
                        CalendarContract.Events.RRULE));
                // Without an RRULE the event is treated as once, whatever the metadata says.
                String repeatMode = TextUtils.isEmpty(rrule) ? "once" : meta.repeatMode;
                if (TextUtils.isEmpty(rrule)) {
                    readOnlyRules.remove(id);
                } else if (rrule.matches("FREQ=(DAILY|WEEKLY|MONTHLY)(;INTERVAL=1)?")) {
                    repeatMode = rrule.substring(5).split(";")[0].toLowerCase(Locale.ROOT);
                    readOnlyRules.remove(id);
                } else {
                    readOnlyRules.add(id);
                }
                // Exceptions, extra dates, all-day events and foreign time zones cannot be edited here.
                if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow(
                        CalendarContract.Events.EXDATE)))
                        || !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow(
                        CalendarContract.Events.RDATE)))
                        || !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow(
                        CalendarContract.Events.EXRULE)))
                        || cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Events.ALL_DAY)) != 0
                        || !ZoneId.systemDefault().getId().equals(cursor.getString(cursor.getColumnIndexOrThrow(
                        CalendarContract.Events.EVENT_TIMEZONE)))) readOnlyRules.add(id);
                String title = cursor.getString(titleIndex);
                result.put(id, itemFromValues(id, title, meta.note, meta.category,
                        start, end, repeatMode, meta.backendId));
            }
        } catch (Exception error) {
            LogUtil.warn(TAG, "queryMarkedEvents failure:" + error);
            throw new IllegalStateException("Incomplete calendar query", error);
        }
        // Rows with ORIGINAL_ID are single-instance exceptions of a recurring event. Their parent
        // is marked read-only if it is one of the owned events. A failure here is not wrapped, and
        // reaches the caller as is.
        try (Cursor exceptions = context.getContentResolver().query(
                CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.ORIGINAL_ID},
                CalendarContract.Events.ORIGINAL_ID + " IS NOT NULL", null, null)) {
            if (exceptions == null) throw new IllegalStateException("Calendar exception query failed");
            while (exceptions.moveToNext()) {
                String ownedId = Long.toString(exceptions.getLong(0));
                if (result.containsKey(ownedId)) readOnlyRules.add(ownedId);
            }
        }
        // Runs after both queries, so a parent first marked by the exception query also ends up
        // non-editable.
        for (ClawScheduleItem item : result.values()) item.editable = !readOnlyRules.contains(item.getId());
        LogUtil.info(TAG, "queryMarkedEvents count=" + result.size() + ", ids=" + result.keySet());
        return result;
    }

    /**
     * Tries, in order: the cached id if that calendar still exists, then the app's local calendar
     * by account, then a newly created local calendar, then the best-scoring writable calendar.
     * The first three are cached. The last is not cached, so it is searched again on the next
     * write.
     */
    private long getOrCreateCalendarId() {
        long cachedId = preferences.getLong(KEY_CALENDAR_ID, -1L);
        if (cachedId >= 0 && isCalendarUsable(cachedId)) {
            LogUtil.info(TAG, "getOrCreateCalendarId reuse stored id=" + cachedId);
            return cachedId;
        }

        long localId = findLocalCalendarId();
        if (localId >= 0) {
            preferences.edit().putLong(KEY_CALENDAR_ID, localId).apply();
            return localId;
        }

        long createdId = createLocalCalendar();
        if (createdId >= 0) {
            preferences.edit().putLong(KEY_CALENDAR_ID, createdId).apply();
            return createdId;
        }

        return findWritableCalendarId();
    }

    /**
     * Returns the first calendar of the local account type with the app's account name, or -1 when
     * there is none or the query fails.
     */
    private long findLocalCalendarId() {
        String[] projection = new String[]{CalendarContract.Calendars._ID};
        String selection = CalendarContract.Calendars.ACCOUNT_TYPE + "=? AND "
                + CalendarContract.Calendars.ACCOUNT_NAME + "=?";
        String[] args = new String[]{CalendarContract.ACCOUNT_TYPE_LOCAL, LOCAL_ACCOUNT_NAME};
        try (Cursor cursor = context.getContentResolver().query(
                CalendarContract.Calendars.CONTENT_URI, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID));
                LogUtil.info(TAG, "findLocalCalendarId id=" + id);
                return id;
            }
            LogUtil.info(TAG, "findLocalCalendarId not found, cursor=" + (cursor != null));
        } catch (Exception error) {
            LogUtil.warn(TAG, "findLocalCalendarId failure:" + error);
        }
        return -1;
    }

    /**
     * True only if a row with this id still exists. Query errors count as unusable.
     */
    private boolean isCalendarUsable(long calendarId) {
        try (Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId),
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * Inserting a calendar requires the sync-adapter caller flag together with matching account
     * name and type parameters, so they are added to the URI. Returns the new id, or -1 on a null
     * result or an exception.
     */
    private long createLocalCalendar() {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, LOCAL_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, LOCAL_CALENDAR_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, LOCAL_CALENDAR_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, LOCAL_CALENDAR_COLOR);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, LOCAL_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, LOCAL_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        try {
            Uri inserted = context.getContentResolver().insert(uri, values);
            if (inserted != null) {
                long id = ContentUris.parseId(inserted);
                LogUtil.info(TAG, "createLocalCalendar success id=" + id);
                return id;
            }
            LogUtil.warn(TAG, "createLocalCalendar insert returned null");
        } catch (Exception error) {
            LogUtil.warn(TAG, "createLocalCalendar failure:" + error);
        }
        return -1;
    }

    /**
     * Considers only visible calendars with at least contributor access. It keeps the highest
     * score, with ties going to the first row, and returns -1 if none match or the query fails.
     */
    private long findWritableCalendarId() {
        String[] projection = new String[]{
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.ACCOUNT_TYPE,
                CalendarContract.Calendars.OWNER_ACCOUNT,
                CalendarContract.Calendars.IS_PRIMARY,
                CalendarContract.Calendars.VISIBLE,
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL
        };
        String selection = CalendarContract.Calendars.VISIBLE + "=? AND "
                + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?";
        String[] args = new String[]{"1", String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)};
        try (Cursor cursor = context.getContentResolver().query(
                CalendarContract.Calendars.CONTENT_URI, projection, selection, args, null)) {
            if (cursor == null) return -1;
            long bestId = -1;
            int bestScore = Integer.MIN_VALUE;
            int idIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID);
            int nameIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.NAME);
            int displayNameIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
            int accountNameIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_NAME);
            int accountTypeIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_TYPE);
            int ownerAccountIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.OWNER_ACCOUNT);
            int primaryIndex = cursor.getColumnIndexOrThrow(CalendarContract.Calendars.IS_PRIMARY);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String name = cursor.getString(nameIndex);
                String displayName = cursor.getString(displayNameIndex);
                String accountName = cursor.getString(accountNameIndex);
                String accountType = cursor.getString(accountTypeIndex);
                String ownerAccount = cursor.getString(ownerAccountIndex);
                boolean primary = cursor.getInt(primaryIndex) == 1;
                int score = scoreCalendar(accountType, name, displayName, accountName, ownerAccount, primary);
                LogUtil.info(TAG, "calendar candidate id=" + id
                        + ", score=" + score
                        + ", primary=" + primary
                        + ", name=" + name
                        + ", displayName=" + displayName
                        + ", accountName=" + accountName
                        + ", accountType=" + accountType
                        + ", ownerAccount=" + ownerAccount);
                if (score > bestScore) {
                    bestId = id;
                    bestScore = score;
                }
            }
            LogUtil.info(TAG, "selected calendar id=" + bestId + ", score=" + bestScore);
            return bestId;
        } catch (Exception error) {
            LogUtil.warn(TAG, "findWritableCalendarId failure:" + error);
        }
        return -1;
    }

    /**
     * Adds up fixed weights. Primary is worth +100, the local account type +60, one specific
     * account type +50, and a generic calendar word in any field +20. Some vendor keywords add 80,
     * and subscription or reminder keywords subtract 80. Example: a primary local calendar whose
     * name contains calendar scores 100 + 60 + 20 = 180.
     */
    private int scoreCalendar(String accountType, String name, String displayName,
                              String accountName, String ownerAccount, boolean primary) {
        int score = primary ? 100 : 0;

        // Joins the lower-cased fields with spaces so one contains check covers all of them. Null
        // fields become empty.
        String merged = safeLower(accountType) + " "
                + safeLower(name) + " "
                + safeLower(displayName) + " "
                + safeLower(accountName) + " "
                + safeLower(ownerAccount);

        if (merged.contains("\u5c0f\u7c73\u65e5\u5386") || merged.contains("xiaomi")) {
            score += 80;
        }
        if (CalendarContract.ACCOUNT_TYPE_LOCAL.equals(accountType)) {
            score += 60;
        }
        if ("com.google".equals(accountType)) {
            score += 50;
        }
        if (merged.contains("calendar") || merged.contains("\u65e5\u5386")) {
            score += 20;
        }
        if (merged.contains("\u8ba2\u9605") || merged.contains("subscribe")
                || merged.contains("\u63d0\u9192") || merged.contains("\u4f18\u5148\u9009\u5ea7")) {
            score -= 80;
        }

        return score;
    }

    private String safeLower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    /**
     * Builds the event row. Empty title and note get the fallback strings, and the category,
     * repeat mode, backend id and client id go into the custom app URI. Repeating events get a
     * DURATION in place of DTEND. Example: 09:00 to 10:00 daily gives PT3600S together with
     * FREQ=DAILY.
     */
    private ContentValues eventValues(long calendarId, String title, String note, String category, long startAtMillis, long endAtMillis, String repeatMode, String backendId, String clientId) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE,
                safeText(title, context.getString(R.string.claw_schedule_fallback_title)));
        values.put(CalendarContract.Events.DESCRIPTION,
                safeText(note, context.getString(R.string.claw_schedule_fallback_note)));
        values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, context.getPackageName());
        values.put(CalendarContract.Events.CUSTOM_APP_URI, buildCustomAppUri(category, repeatMode, backendId, clientId));
        values.put(CalendarContract.Events.DTSTART, startAtMillis);
        // Repeating events are stored with DURATION and not DTEND, as the calendar provider
        // expects for recurring events.
        if (isRepeating(repeatMode)) {
            long seconds = Math.max(0L, (endAtMillis - startAtMillis) / 1000L);
            values.put(CalendarContract.Events.DURATION, "PT" + seconds + "S");
        } else {
            values.put(CalendarContract.Events.DTEND, endAtMillis);
        }
        putTimezone(values);
        // Marks the event as having an alarm, matching the reminder row that insertEvent adds in
        // the same batch.
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        putRepeatRule(values, repeatMode);
        return values;
    }

    private void putTimezone(ContentValues values) {
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
    }

    private boolean isRepeating(String repeatMode) {
        return "daily".equals(repeatMode) || "weekly".equals(repeatMode) || "monthly".equals(repeatMode);
    }

    /**
     * Other modes clear RRULE explicitly, so an update to once cannot leave a rule in place.
     */
    private void putRepeatRule(ContentValues values, String repeatMode) {
        if ("daily".equals(repeatMode)) {
            values.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
        } else if ("weekly".equals(repeatMode)) {
            values.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY");
        } else if ("monthly".equals(repeatMode)) {
            values.put(CalendarContract.Events.RRULE, "FREQ=MONTHLY");
        } else {
            values.putNull(CalendarContract.Events.RRULE);
        }
    }

    private void addReminder(long eventId, int minutes) {
        if (!insertReminder(eventId, minutes, CalendarContract.Reminders.METHOD_ALERT)) {
            insertReminder(eventId, minutes, CalendarContract.Reminders.METHOD_DEFAULT);
        }
    }

    private boolean insertReminder(long eventId, int minutes, int method) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.MINUTES, minutes);
        values.put(CalendarContract.Reminders.METHOD, method);
        try {
            Uri uri = context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
            return uri != null;
        } catch (Exception error) {
            LogUtil.warn(TAG, "insertReminder failure:" + error);
            return false;
        }
    }

    private String buildCustomAppUri(String category, String repeatMode, String backendId, String clientId) {
        return new Uri.Builder()
                .scheme(CUSTOM_APP_SCHEME)
                .authority("event")
                .appendQueryParameter("owner", context.getPackageName())
                .appendQueryParameter("scope", ownerKey)
                .appendQueryParameter("scene", scene)
                .appendQueryParameter("category", safeText(category, DEFAULT_CATEGORY))
                .appendQueryParameter("repeat_mode", safeText(repeatMode, "once"))
                .appendQueryParameter("backend_id", TextUtils.isEmpty(backendId) ? "" : backendId)
                .appendQueryParameter("client_id", TextUtils.isEmpty(clientId) ? "" : clientId)
                .build()
                .toString();
    }

    /**
     * Reads metadata first from the custom URI when the package matches. If the package or URI
     * does not match, it falls back to JSON after the description marker. Both paths need the same
     * owner key and scene, and they return null for rows this instance does not own. Only the
     * marker path removes the marker from the note.
     */
    private ScheduleMeta parseMeta(String customAppPackage, String customAppUri, String description) {
        if (TextUtils.equals(context.getPackageName(), customAppPackage)) {
            Uri uri = safeParseUri(customAppUri);
            if (uri != null && CUSTOM_APP_SCHEME.equals(uri.getScheme()) && "event".equals(uri.getAuthority())
                    && ownerKey.equals(uri.getQueryParameter("scope"))
                    && scene.equals(uri.getQueryParameter("scene"))) {
                return new ScheduleMeta(
                        safeText(uri.getQueryParameter("category"), DEFAULT_CATEGORY),
                        safeText(uri.getQueryParameter("repeat_mode"), "once"),
                        safeText(uri.getQueryParameter("backend_id"), ""),
                        safeText(description, context.getString(R.string.claw_schedule_fallback_note))
                );
            }
        }

        if (TextUtils.isEmpty(description)) {
            return null;
        }

        int markerStart = description.indexOf(MARKER_PREFIX);
        if (markerStart < 0) {
            return null;
        }

        int jsonStart = markerStart + MARKER_PREFIX.length();
        // The JSON body ends at the first ] after the prefix. A body containing that character
        // fails to parse, and the row is skipped.
        int jsonEnd = description.indexOf(MARKER_SUFFIX, jsonStart);
        if (jsonEnd < 0) {
            return null;
        }

        try {
            JSONObject object = new JSONObject(description.substring(jsonStart, jsonEnd));
            if (!context.getPackageName().equals(object.optString("owner"))) return null;
            if (!ownerKey.equals(object.optString("scope"))
                    || !scene.equals(object.optString("scene"))) return null;
            return new ScheduleMeta(
                    safeText(object.optString("category"), DEFAULT_CATEGORY),
                    safeText(object.optString("repeat_mode"), "once"),
                    object.optString("backend_id"),
                    stripMarker(description)
            );
        } catch (JSONException error) {
            LogUtil.warn(TAG, "parseMeta failure:" + error);
            return null;
        }
    }

    /**
     * Returns null for null, empty or unparseable values, so parseMeta can fall through to the
     * description.
     */
    private Uri safeParseUri(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Uri.parse(value);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns the text before the marker, trimmed. A description without a marker is returned
     * unchanged.
     */
    private String stripMarker(String description) {
        if (TextUtils.isEmpty(description)) {
            return "";
        }
        int markerStart = description.indexOf(MARKER_PREFIX);
        if (markerStart < 0) {
            return description;
        }
        return description.substring(0, markerStart).trim();
    }

    /**
     * Central factory for items. It applies the one-hour default end and the fallback texts, and
     * sets editable from readOnlyRules, so ids that queryMarkedEvents has not marked read-only
     * come out editable.
     */
    private ClawScheduleItem itemFromValues(String id, String title, String note, String category,
                                            long startAtMillis, long endAtMillis, String repeatMode, String backendId) {
        long normalizedEnd = normalizeEnd(startAtMillis, endAtMillis);
        ClawScheduleItem item = new ClawScheduleItem(
                id,
                safeText(title, context.getString(R.string.claw_schedule_fallback_title)),
                safeText(note, context.getString(R.string.claw_schedule_fallback_note)),
                safeText(category, DEFAULT_CATEGORY),
                formatTimeRange(startAtMillis, normalizedEnd),
                startAtMillis,
                normalizedEnd,
                repeatMode,
                backendId
        );
        item.editable = !readOnlyRules.contains(id);
        return item;
    }

    /**
     * A start of zero or less shows the fallback time. Otherwise it shows HH:mm, plus the end when
     * it is later. Example: 09:00 to 10:30 gives 09:00 - 10:30. Spans over midnight show only the
     * clock times.
     */
    private String formatTimeRange(long startAtMillis, long endAtMillis) {
        if (startAtMillis <= 0) {
            return context.getString(R.string.claw_schedule_fallback_time);
        }
        String start = timeFormatter.format(startAtMillis);
        if (endAtMillis > startAtMillis) {
            return start + " - " + timeFormatter.format(endAtMillis);
        }
        return start;
    }

    private long normalizeStart(long startAtMillis) {
        return startAtMillis > 0 ? startAtMillis : System.currentTimeMillis();
    }

    /**
     * Month is 1-based, in the device's default zone and locale. Fields beyond their range roll
     * over under the default lenient Calendar.
     */
    private Calendar calendarAt(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private long normalizeEnd(long startAtMillis, long endAtMillis) {
        return endAtMillis > startAtMillis ? endAtMillis : startAtMillis + DEFAULT_DURATION_MS;
    }

    private String safeText(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * Reads an RFC 5545 DURATION, which may use weeks or omit the "T" before time parts.
     */
    private long parseDurationMillis(String value) {
        // Week form: P2W gives 2 × 604,800,000 = 1,209,600,000 ms, and a leading minus negates it.
        // Other forms are normalized for java.time.Duration.parse.
        String text = value.trim().toUpperCase(Locale.ROOT);
        int weekIndex = text.indexOf('W');
        if (weekIndex > 0) {
            long weeks = Long.parseLong(text.substring(text.indexOf('P') + 1, weekIndex));
            return (text.startsWith("-") ? -weeks : weeks) * 7L * 24L * 60L * 60L * 1000L;
        }
        // Inserts the T that Duration.parse needs before time parts. Example: P3600S becomes
        // PT3600S, which is 3,600,000 ms. P1D stays unchanged because nothing follows the D, and
        // it parses as 86,400,000 ms.
        if (text.indexOf('T') < 0) {
            int dayIndex = text.indexOf('D');
            int insertAt = dayIndex >= 0 ? dayIndex + 1 : text.indexOf('P') + 1;
            if (insertAt < text.length()) {
                text = text.substring(0, insertAt) + "T" + text.substring(insertAt);
            }
        }
        return Duration.parse(text).toMillis();
    }

    /**
     * Returns the fallback for non-numeric text. Callers use -1 to reject ids that are not
     * calendar event ids.
     */
    private long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Stores the item's content as JSON under event_<id>. Items without an id are ignored.
     */
    private void saveSnapshot(ClawScheduleItem item) {
        if (item == null || TextUtils.isEmpty(item.getId())) {
            return;
        }
        preferences.edit().putString(SNAPSHOT_PREFIX + item.getId(),
                ScheduleSnapshot.from(item).toJson()).apply();
    }

    private void removeSnapshot(String id) {
        preferences.edit().remove(SNAPSHOT_PREFIX + id).apply();
    }

    /**
     * Reads every entry with the snapshot prefix and a string value, keyed by event id. Values
     * that are not valid JSON are skipped.
     */
    private Map<String, ScheduleSnapshot> loadSnapshots() {
        Map<String, ScheduleSnapshot> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (!entry.getKey().startsWith(SNAPSHOT_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            ScheduleSnapshot snapshot = ScheduleSnapshot.fromJson((String) entry.getValue());
            if (snapshot != null) {
                result.put(entry.getKey().substring(SNAPSHOT_PREFIX.length()), snapshot);
            }
        }
        return result;
    }

    /**
     * Metadata parsed from an event's custom URI or description marker. The note is the
     * description with any marker removed.
     */
    private static class ScheduleMeta {
        private final String category;
        private final String repeatMode;
        private final String backendId;
        private final String note;

        private ScheduleMeta(String category, String repeatMode, String backendId, String note) {
            this.category = category;
            this.repeatMode = repeatMode;
            this.backendId = backendId;
            this.note = note;
        }
    }

    /**
     * Receives the results of syncExternalChanges on the thread that called it, in this order:
     * deletes and updates for snapshotted events first, then creates for new ones.
     */
    public interface ChangeSyncer {
        void onUpdated(ClawScheduleItem item);

        void onDeleted(ScheduleSnapshot oldSnapshot);

        void onCreated(ClawScheduleItem item);
    }

    /**
     * Content of an event as last seen, saved in preferences so syncExternalChanges can detect
     * edits made in other calendar apps.
     */
    public static class ScheduleSnapshot {
        private final String eventId;
        private final String title;
        private final String note;
        private final String category;
        private final long startAtMillis;
        private final long endAtMillis;
        private final String repeatMode;
        private final String backendId;

        private ScheduleSnapshot(String eventId, String title, String note, String category,
                                 long startAtMillis, long endAtMillis, String repeatMode, String backendId) {
            this.eventId = eventId;
            this.title = title;
            this.note = note;
            this.category = category;
            this.startAtMillis = startAtMillis;
            this.endAtMillis = endAtMillis;
            this.repeatMode = repeatMode;
            this.backendId = backendId;
        }

        private static ScheduleSnapshot from(ClawScheduleItem item) {
            return new ScheduleSnapshot(
                    item.getId(),
                    item.getTitle(),
                    item.getNote(),
                    item.getCategory(),
                    item.getStartAtMillis(),
                    item.getEndAtMillis(),
                    item.getRepeatMode(),
                    item.getBackendId()
            );
        }

        public static ScheduleSnapshot fromItem(ClawScheduleItem item) {
            return from(item);
        }

        private String toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("event_id", eventId);
                object.put("title", title);
                object.put("note", note);
                object.put("category", category);
                object.put("start_at", startAtMillis);
                object.put("end_at", endAtMillis);
                object.put("repeat_mode", repeatMode);
                object.put("backend_id", backendId);
            } catch (JSONException ignored) {
            }
            return object.toString();
        }

        /**
         * Missing keys read back as an empty string or 0 through optString and optLong. Only text
         * that is not valid JSON gives null.
         */
        private static ScheduleSnapshot fromJson(String json) {
            try {
                JSONObject object = new JSONObject(json);
                return new ScheduleSnapshot(
                        object.optString("event_id"),
                        object.optString("title"),
                        object.optString("note"),
                        object.optString("category"),
                        object.optLong("start_at"),
                        object.optLong("end_at"),
                        object.optString("repeat_mode"),
                        object.optString("backend_id")
                );
            } catch (JSONException ignored) {
                return null;
            }
        }

        /**
         * Ignores the event id, so two snapshots of the same content under different ids compare
         * equal.
         */
        private boolean sameContent(ScheduleSnapshot other) {
            return other != null
                    && TextUtils.equals(title, other.title)
                    && TextUtils.equals(note, other.note)
                    && TextUtils.equals(category, other.category)
                    && startAtMillis == other.startAtMillis
                    && endAtMillis == other.endAtMillis
                    && TextUtils.equals(repeatMode, other.repeatMode)
                    && TextUtils.equals(backendId, other.backendId);
        }

        /**
         * Returns the same JSON that is stored in preferences.
         */
        @Override
        public String toString() {
            return toJson();
        }
    }
}
