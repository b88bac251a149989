/*
 * Keeps local timer and schedule reminders in step with cloud results for the signed-in owner. A
 * cloud call first goes through prepare and then through a confirm or delete method. Its write
 * runs in one database transaction on a single-threaded IO queue. After the write, reload rebuilds
 * the in-memory Active snapshot, and schedule works out the next trigger, stores it under a new
 * sequence number and arms the alarm broadcast. Alarm broadcasts come back through receive, which
 * may first ask a host RuntimeRestorer to bring the runtime up, then reconciles lapsed occurrences
 * and re-arms. Each Request captures account, business and local generations, so work begun for an
 * earlier owner is rejected.
 */
package com.selviro.claw.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selviro.claw.auth.ClawAuthManager;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.business.ClawBusinessOptions;
import com.selviro.claw.business.ClawScheduleService;
import com.selviro.claw.data.response.ClawScheduleTask;
import com.selviro.claw.data.response.ClawTimerTask;
import com.selviro.claw.database.FeatureClawDatabase;
import com.selviro.claw.database.dao.TimerDao;
import com.selviro.claw.database.entity.CloudScheduleEntity;
import com.selviro.claw.database.entity.TimerAlarmStateEntity;
import com.selviro.claw.database.entity.TimerReminderRecordEntity;
import com.selviro.claw.database.entity.TimerSyncStateEntity;
import com.selviro.claw.manager.DatabaseManager;
import com.selviro.claw.manager.LoginManager;
import com.selviro.claw.manager.SettingsManager;
import com.selviro.claw.reminder.ClawReminderPolicy;
import com.selviro.claw.reminder.ClawReminderSettings;
import com.selviro.claw.reminder.ClawReminders;
import com.selviro.claw.reminder.ClawScheduleTiming;
import com.selviro.claw.speech.ClawNotificationSpeech;
import com.selviro.claw.utils.ContextUtil;
import com.selviro.claw.utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Host-facing local reminder facade. Cloud results only write the local database
 * state; every delivery decision is made by the scheduler from that state.
 */
public final class ClawTimerReminders {
    /**
     * A single worker thread runs every database read and write in submission order, so reloads,
     * commits and alarm handling never overlap.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    /**
     * Callbacks, restorer calls and notification dispatch are posted here so they run on the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Schedule definitions are stored as JSON strings in CloudScheduleEntity.definition and parsed
     * back with this instance.
     */
    private static final Gson JSON = new Gson();
    /**
     * Local epoch captured by every Request; invalidate increments it so all outstanding requests
     * stop being current.
     */
    private static volatile long generation;
    /**
     * Application context; most paths treat null as not initialized and either throw through
     * requireCurrent or skip work.
     */
    private static volatile Context app;
    /**
     * Host launch intent, stored as a copy so later changes by the caller do not leak in.
     */
    private static volatile Intent entry;
    /**
     * Each floor is the moment its reminder type was enabled, and occurrences at or before it
     * never fire. Long.MAX_VALUE means the type is off. Timer reminders start at Long.MIN_VALUE,
     * so they are enabled from the start with no floor. Schedule reminders start disabled. active
     * is the snapshot that delivery checks read, and it is replaced whole by reload.
     */
    private static volatile long scheduleLocalReminderSince = Long.MAX_VALUE; private static volatile long timerLocalReminderSince = Long.MIN_VALUE; private static volatile Active active;
    /**
     * Optional host hook used by receive when the runtime is not available at alarm time.
     */
    private static volatile RuntimeRestorer runtimeRestorer;


    /**
     * READY lets receive carry on at once, RETRY arranges a delayed restore broadcast, and
     * UNAVAILABLE ends handling without a retry.
     */
    public enum RestoreResult { READY, RETRY, UNAVAILABLE }
    /**
     * The implementation must eventually pass a result to the consumer. If it does not, receive's
     * seven-second timeout reports RETRY instead.
     */
    public interface RuntimeRestorer { void restore(Context context, Consumer<RestoreResult> result); }

    public static void setRuntimeRestorer(RuntimeRestorer restorer) {
        runtimeRestorer = restorer;
    }

    /**
     * The next three setters only forward to ClawTimerRuntime. The plan they act on is published
     * from schedule.
     */
    public static void setForegroundServiceEnabled(boolean enabled) {
        ClawTimerRuntime.setEnabled(enabled);
    }

    public static void setForegroundServiceRequiresDeviceConnection(boolean required) {
        ClawTimerRuntime.setRequiresDeviceConnection(required);
    }

    public static void setTimerDeviceConnected(boolean connected) {
        ClawTimerRuntime.setDeviceConnected(connected);
    }

    private ClawTimerReminders() {}

    /**
     * The order matters: the application context must be set before resume, because resume does
     * nothing while app is null.
     */
    public static void initialize(Context context, Intent intent) {
        ClawReminderPolicy.initialize();
        app = context.getApplicationContext();
        if (intent != null) entry = new Intent(intent);
        ClawTimerRuntime.initialize(context);
        resume();
    }

    /** Schedule reminders only fire for occurrences after the moment this was enabled. */
    public static synchronized void setScheduleLocalReminderEnabled(boolean enabled) {
        // Returning early when the state is unchanged keeps re-enabling from moving the floor
        // forward and dropping occurrences already eligible.
        if (isScheduleLocalReminderEnabled() == enabled) return;
        // Enabling stamps the current time as the floor, so an occurrence due exactly now or
        // earlier is never reminded.
        scheduleLocalReminderSince = enabled ? System.currentTimeMillis() : Long.MAX_VALUE;
        ClawNotificationSpeech.recheck();
        resume();
    }

    /**
     * Enabled means the floor holds a real time rather than the MAX_VALUE sentinel.
     */
    public static boolean isScheduleLocalReminderEnabled() { return scheduleLocalReminderSince != Long.MAX_VALUE; }

    /** Timer reminders only fire for occurrences after the moment this was enabled. */
    public static synchronized void setTimerLocalReminderEnabled(boolean enabled) {
        // Same early return as the schedule setter, so the floor only moves when the state
        // actually flips.
        if (isTimerLocalReminderEnabled() == enabled) return;
        timerLocalReminderSince = enabled ? System.currentTimeMillis() : Long.MAX_VALUE;
        // With both types off, schedule would find nothing to plan, so the published plan is
        // cleared right away instead of waiting for the queued resume.
        if (!enabled && !isScheduleLocalReminderEnabled()) ClawTimerRuntime.publish(null);
        ClawNotificationSpeech.recheck();
        resume();
    }

    public static boolean isTimerLocalReminderEnabled() { return timerLocalReminderSince != Long.MAX_VALUE; }

    /**
     * Defaults to true before initialize has supplied a context.
     */
    static boolean reminderNotificationsEnabled() { return app == null || ClawReminderSettings.enabled(app); }

    public static void reminderSettingsChanged(boolean enabled) {
        // Clears the published plan at once when notifications are switched off, then lets resume
        // re-plan against the new master floor.
        if (!enabled) ClawTimerRuntime.publish(null);
        resume();
    }

    /**
     * Returns a fresh copy on each call so callers cannot change the stored intent. The context
     * argument is not used.
     */
    public static Intent entryIntent(Context context) { return entry == null ? null : new Intent(entry); }

    /**
     * Gives an empty string when there is no account or user, and every other path treats that as
     * not ready. Otherwise the result is a 64-character lowercase SHA-256 hex of the preferences
     * name, ":" and the uid.
     */
    public static String currentScope() {
        // The user info is read twice, so a logout between the two reads could still throw here.
        if (!ClawAuthManager.getInstance().hasAccount() || LoginManager.getInstance().getUserInfo() == null) return "";
        return digest(ClawAuthManager.getInstance().getPreferencesName("claw") + ":"
                + LoginManager.getInstance().getUserInfo().getUid());
    }

    /**
     * Builds a throwaway Request only to read the ownership key derived from the current account
     * and business options.
     */
    public static String currentOwnershipKey() { return new Request().owner.key; }

    /**
     * True only when a snapshot exists and its Request still matches the live account, business,
     * scope and epoch.
     */
    public static boolean readyForDelivery() {
        Active current = active;
        return current != null && current.request.current();
    }

    /**
     * Loads the snapshot on the IO queue if needed and reports on the main thread. A success is
     * turned into an error when the account changed while the work was queued.
     */
    public static void ensureReady(Context context, ClawScheduleService.Callback<Void> callback) {
        app = context.getApplicationContext();
        // The Request is captured on the caller's thread, so requireCurrent later detects a change
        // of owner made before the queued work runs.
        Request request = new Request();
        IO.execute(() -> {
            Throwable error = null;
            try {
                // Skips the database reload when the current snapshot is still valid.
                if (!readyForDelivery()) reload(request);
                requireCurrent(request);
            } catch (RuntimeException exception) { error = exception; }
            Throwable result = error;
            // The callback gets an error either from the load or from the request having gone
            // stale, but never a null error for a stale owner.
            MAIN.post(() -> callback.complete(null,
                    request.current() ? result : new IllegalStateException("Task account changed")));
        });
    }

    /** Prepares a request on the ordered IO queue; a full refresh also starts a snapshot or bumps the schedule revision. */
    public static void prepare(boolean timer, boolean fullReplacement, ClawScheduleService.Callback<Request> callback) {
        // Falls back to the global application context so prepare works even if initialize has not
        // run.
        if (app == null) app = ContextUtil.getAppContext();
        Request request = new Request();
        IO.execute(() -> {
            try {
                requireCurrent(request);
                // A full refresh of timers opens a repository snapshot that confirmTimers must
                // later commit against. A full refresh of schedules stores the bumped revision
                // that confirmSchedules compares.
                if (fullReplacement) {
                    // For example, a schedule refresh that raises the stored revision from 3 to 4
                    // keeps 4 in request.scheduleRevision. A write in between makes the later
                    // comparison fail.
                    if (timer) request.snapshot = repository(request).beginSnapshot();
                    else request.scheduleRevision = bumpScheduleRevision(request);
                }
                // Partial refreshes leave both snapshot and scheduleRevision empty and only prove
                // the request is current.
                MAIN.post(() -> callback.complete(request, null));
            } catch (RuntimeException exception) {
                MAIN.post(() -> callback.complete(null, exception));
            }
        });
    }

    /**
     * Commits a complete fetched timer list. The whole transaction fails if any fetched id has a
     * DELETED tombstone or if the repository snapshot opened in prepare no longer matches.
     */
    public static void confirmTimers(Request request, List<ClawTimerTask> fetched,
                                     ClawScheduleService.Callback<Void> callback) {
        // copy() is called on each task on the caller's thread before the work is queued. Only
        // those results are used inside the transaction.
        List<ClawTimerTask> copies = new ArrayList<>(); for (ClawTimerTask task : fetched) copies.add(task.copy()); commit(request, () -> {
            ClawTimerRepository repo = repository(request);
            List<ClawTimerRepository.LocalTask> existing = repo.tasks();
            // One tombstoned id in the fetch makes the list stale. The throw rolls back the Room
            // transaction and commit reports a refresh-again error.
            for (ClawTimerTask task : copies) if (deletedTimer(request, task.taskId)) throw new IllegalStateException("Deleted task in stale snapshot");
            // commitCompleteSnapshot returns false when the snapshot from prepare was superseded,
            // for example by a confirmTimer that ran in between.
            if (!repo.commitCompleteSnapshot(request.snapshot, copies, System.currentTimeMillis())) {
                throw new IllegalStateException("Task list changed; refresh again");
            }
            Set<String> fetchedIds = new HashSet<>();
            for (ClawTimerTask task : copies) fetchedIds.add(task.taskId);
            // Local timers that are missing from the complete fetch get a DELETED tombstone, so a
            // later stale fetch or push cannot bring them back.
            for (ClawTimerRepository.LocalTask old : existing) if (!fetchedIds.contains(old.definition.taskId)) tombstone(request, old.definition.taskId);
            // Runs last, so receipts are only turned into claim records for tasks that survived
            // this commit.
            migrateReceipts(request, copies);
        }, callback);
    }

    /**
     * Saves one fetched timer. The save is refused if the timer was tombstoned or if the
     * repository rejects it, in which case saveConfirmedTask returns false.
     */
    public static void confirmTimer(Request request, ClawTimerTask fetched, ClawScheduleService.Callback<Void> callback) {
        ClawTimerTask copy = fetched.copy();
        commit(request, () -> {
            // The tombstone check comes first, so a deleted timer is never saved again even if its
            // version is newer.
            if (deletedTimer(request, copy.taskId) || !repository(request).saveConfirmedTask(copy, System.currentTimeMillis())) {
                throw new IllegalStateException("Task was deleted or changed; refresh again");
            }
        }, callback);
    }

    /**
     * Removes the confirmed task and then tombstones it in the same transaction, so reload treats
     * it as deleted even if a fetch brings it back.
     */
    public static void deleteTimer(Request request, String taskId, ClawScheduleService.Callback<Void> callback) {
        commit(request, () -> { repository(request).deleteConfirmedTask(taskId); tombstone(request, taskId); }, callback);
    }

    /**
     * Commits a complete fetched schedule list. Every fetched schedule is upserted, every local
     * schedule that was not fetched is soft-deleted, and the revision is bumped.
     */
    public static void confirmSchedules(Request request, List<ClawScheduleTask> fetched,
                                        ClawScheduleService.Callback<Void> callback) {
        List<ClawScheduleTask> copies = new ArrayList<>(); for (ClawScheduleTask task : fetched) copies.add(task.copy());
        commit(request, () -> {
            // Compare-and-swap on the stored schedule revision: any confirmSchedule,
            // deleteSchedule or other full refresh since prepare has bumped it, so this list is
            // stale.
            if (scheduleRevision(request) != request.scheduleRevision) throw new ScheduleSnapshotChangedException();
            Set<String> fetchedIds = new HashSet<>();
            for (ClawScheduleTask task : copies) {
                fetchedIds.add(task.taskId);
                // putSchedule can throw for an invalid, already deleted or older entry, and one
                // such entry aborts the whole list.
                putSchedule(request, task);
            }
            // Missing schedules are soft-deleted with a higher revision rather than removed, so
            // reload places them in deletedSchedules.
            for (CloudScheduleEntity old : dao().schedules(request.owner.key)) {
                if (!old.deleted && !fetchedIds.contains(old.taskId)) {
                    // old.revision++ marks the row as changed, in the same way putSchedule does
                    // when the stored body changes.
                    old.deleted = true; old.revision++; dao().putSchedule(old);
                }
            }
            // The bump invalidates any other full refresh that was prepared before this one
            // committed.
            bumpScheduleRevision(request);
        }, callback);
    }

    /**
     * Upserts one schedule and bumps the revision, so a full-list refresh prepared earlier fails
     * its revision check.
     */
    public static void confirmSchedule(Request request, ClawScheduleTask fetched,
                                       ClawScheduleService.Callback<Void> callback) {
        ClawScheduleTask copy = fetched.copy();
        commit(request, () -> {
            putSchedule(request, copy);
            // Bumping after every single write is what makes the check in confirmSchedules catch
            // writes that happen between prepare and confirm.
            bumpScheduleRevision(request);
        }, callback);
    }

    /**
     * Writes a deleted row even for an unknown id, so a later putSchedule for that id is refused
     * as already deleted.
     */
    public static void deleteSchedule(Request request, String taskId,
                                      ClawScheduleService.Callback<Void> callback) {
        commit(request, () -> {
            // Reads the existing row so the revision keeps climbing instead of restarting at zero.
            CloudScheduleEntity entity = dao().schedule(request.owner.key, taskId);
            if (entity == null) {
                entity = new CloudScheduleEntity(); entity.scopeKey = request.owner.key;
                entity.taskId = taskId;
            }
            entity.deleted = true; entity.revision++;
            dao().putSchedule(entity);
            // The bump makes any pending full refresh fail instead of bringing the schedule back.
            bumpScheduleRevision(request);
        }, callback);
    }

    /**
     * Shared write path. It checks the request, makes sure a snapshot exists, keeps the pre-write
     * snapshot, applies the write in one transaction, reloads and re-plans.
     */
    private static void commit(Request request, Runnable write, ClawScheduleService.Callback<Void> callback) {
        IO.execute(() -> { Throwable error = null;
            try {
                requireCurrent(request);
                // Loads a snapshot first, so old below refers to the state before this write
                // rather than null.
                if (!readyForDelivery()) reload(request);
                // Kept so that schedule and reconcileDue compare the state before the write with
                // the state after it. Only occurrences whose definition did not change are fired
                // late.
                Active old = active;
                database().runInTransaction(write);
                // Rebuilds active from the committed rows and cancels notifications for tasks that
                // are no longer allowed.
                reload(request);
                // retainLapsedAlarm is true here, so an alarm that lapsed while this commit waited
                // in the queue still fires its reminders.
                schedule(request, System.currentTimeMillis(), old);
            } catch (RuntimeException exception) {
                // Every failure, including the stale-snapshot and version errors thrown above,
                // reaches the caller wrapped in this one message with the original as its cause.
                error = new IllegalStateException("Cloud result received; local synchronization incomplete. Refresh to reconcile.", exception);
                LogUtil.warn("ClawTimerReminders", error + "; cause=" + exception);
            }
            Throwable result = error;
            // A stale request always reports an account-changed error, even when the write itself
            // succeeded.
            MAIN.post(() -> callback.complete(null, request.current() ? result : new IllegalStateException("Task account or channel changed")));
        });
    }

    /**
     * Upserts one schedule row for the owner. It rejects invalid input, rows already deleted and
     * changes older than the stored version.
     */
    private static void putSchedule(Request request, ClawScheduleTask copy) {
        // A missing id or a start time of zero or less cannot be planned, so it is refused before
        // anything is read.
        if (copy.taskId == null || copy.taskId.isEmpty() || copy.startAtMillis <= 0L) {
            throw new IllegalArgumentException("Invalid schedule");
        }
        CloudScheduleEntity entity = dao().schedule(request.owner.key, copy.taskId);
        // Deletions are final for a given id. Only a different task id can be stored afterwards.
        if (entity != null && entity.deleted) {
            throw new IllegalStateException("Schedule already deleted");
        }
        if (entity != null) {
            ClawScheduleTask old = JSON.fromJson(entity.definition, ClawScheduleTask.class);
            // Two stale changes are refused: any lower version, and a change back to not completed
            // at the same or a lower version. For example, with version 3 stored as completed, an
            // incoming version 3 that is not completed is refused, while an incoming version 4 is
            // accepted.
            if (old.version > copy.version ||
                    (old.completed && !copy.completed && old.version >= copy.version)) {
                throw new IllegalStateException("Schedule version changed; refresh again");
            }
        }
        if (entity == null) { entity = new CloudScheduleEntity(); entity.scopeKey = request.owner.key; entity.taskId = copy.taskId; }
        String body = JSON.toJson(copy);
        // The revision is raised only when the stored JSON actually differs, so saving the same
        // data again leaves it unchanged.
        if (!body.equals(entity.definition)) entity.revision++;
        entity.definition = body;
        dao().putSchedule(entity);
    }

    /**
     * Reads the per-owner schedule revision kept in the sync-state table under the key "schedule:"
     * followed by the owner key. It is 0 when no row exists yet.
     */
    private static long scheduleRevision(Request request) {
        TimerSyncStateEntity state = dao().syncState("schedule:" + request.owner.key);
        return state == null ? 0L : state.requestRevision;
    }

    /**
     * Creates the row on first use, so the first bump returns 1. The new value is returned for
     * prepare to keep.
     */
    private static long bumpScheduleRevision(Request request) {
        TimerSyncStateEntity state = dao().syncState("schedule:" + request.owner.key);
        if (state == null) { state = new TimerSyncStateEntity(); state.scopeKey = "schedule:" + request.owner.key; }
        state.requestRevision++;
        dao().putSyncState(state);
        return state.requestRevision;
    }

    /**
     * Rebuilds active from the database for the request's owner and then cancels notifications for
     * timers and schedules that the new snapshot no longer allows.
     */
    private static void reload(Request request) {
        requireCurrent(request);
        Active old = active;
        List<ClawTimerRepository.LocalTask> timers = repository(request).tasks();
        Map<String, ClawScheduleTask> schedules = new HashMap<>();
        Set<String> deletedTimers = new HashSet<>(), deletedSchedules = new HashSet<>();
        // Every id with a deletion record counts as a deleted timer, whichever record phase the
        // DAO returns.
        for (TimerReminderRecordEntity record : dao().deletionRecords(request.owner.key)) {
            deletedTimers.add(record.taskId);
        }
        for (CloudScheduleEntity entity : dao().schedules(request.owner.key)) {
            // Soft-deleted rows only feed deletedSchedules, so active.schedules never holds a
            // deleted schedule.
            if (entity.deleted) deletedSchedules.add(entity.taskId);
            else schedules.put(entity.taskId, JSON.fromJson(entity.definition, ClawScheduleTask.class));
        }
        // The snapshot is published before the cleanup below, so timerAllowed and scheduleAllowed
        // check the new state.
        active = new Active(request, timers, Collections.unmodifiableMap(schedules), deletedTimers, deletedSchedules);
        // The cleanup uses the old request's scope, so tags from before a change of owner are
        // still matched.
        if (old != null) {
            for (ClawTimerRepository.LocalTask timer : old.timers) {
                // A timer that was deleted, removed or is no longer executable loses its shown
                // notification.
                if (!timerAllowed(active, timer.definition.taskId)) {
                    cancelNotification(old.request.scope, timer.definition.taskId, true);
                }
            }
            for (String removedSchedule : old.schedules.keySet()) {
                if (!scheduleAllowed(active, removedSchedule)) {
                    cancelNotification(old.request.scope, removedSchedule, false);
                }
            }
        }
        // Speech state depends on the snapshot, so it is checked again after every reload.
        ClawNotificationSpeech.recheck();
    }

    /**
     * Decides whether a timer occurrence may still be spoken. It must be after the timer floor,
     * the scope must be current, the timer must be allowed, the time must be a real occurrence and
     * the window must still be open.
     */
    public static boolean canSpeak(String scope, String taskId, long triggerAt, long now) {
        Active current = active;
        // Reads active once into a local, so every check below sees the same snapshot.
        if (triggerAt <= timerLocalReminderSince || !current(current, scope) || !timerAllowed(current, taskId)) return false;
        for (ClawTimerRepository.LocalTask candidate : current.timers) if (taskId.equals(candidate.definition.taskId)) {
            // Asking for the next occurrence after triggerAt - 1 gives back triggerAt only when
            // triggerAt is itself an occurrence of the current definition.
            if (ClawTimerTiming.next(candidate.definition, days(candidate.definition), triggerAt - 1L) != triggerAt) return false;
            // Even a real occurrence is refused once now is past the window ClawTimerTiming allows
            // for it.
            return ClawTimerTiming.stillInWindow(candidate.definition, days(candidate.definition), triggerAt, now);
        }
        return false;
    }

    /**
     * Decides whether a schedule reminder due at dueAt may be shown under the current snapshot,
     * the floor and the schedule's state.
     */
    public static boolean canRemindSchedule(String scope, String taskId, long dueAt) {
        Active current = active;
        // dueAt must be strictly after the floor, so an occurrence due at the exact moment of
        // enabling is skipped.
        if (dueAt <= scheduleLocalReminderSince || !current(current, scope)
                || current.deletedSchedules.contains(taskId)) {
            return false;
        }
        ClawScheduleTask schedule = current.schedules.get(taskId);
        // A disabled or unknown schedule never reminds.
        if (schedule == null || !schedule.enabled) return false;
        // A completed one-shot schedule is still allowed at exactly its start time, so a reminder
        // for the occurrence that completed it is not dropped.
        if (schedule.completed && "ONCE".equals(schedule.repeatType)) return schedule.startAtMillis == dueAt;
        // Otherwise dueAt must be an occurrence of the current definition, found by asking for the
        // next one after dueAt - 1.
        return ClawScheduleTiming.next(schedule, dueAt - 1L) == dueAt;
    }

    /**
     * Decides whether a pushed event for a task should be accepted. With no current snapshot or an
     * empty id it accepts, and it refuses only what the snapshot knows is deleted, disabled or not
     * NORMAL.
     */
    public static boolean acceptsPush(boolean timer, String taskId) {
        // An unknown or unloaded state is treated as acceptance, so pushes are not lost before the
        // first reload.
        Active current = active; if (current == null || !current.request.current() || taskId.isEmpty()) return true;
        if (timer) {
            if (current.deletedTimers.contains(taskId)) return false;
            for (ClawTimerRepository.LocalTask task : current.timers) {
                // A known timer must be both enabled and have status "NORMAL".
                if (taskId.equals(task.definition.taskId)) return task.definition.enabled && "NORMAL".equals(task.definition.status);
            }
            return true;
        }
        if (current.deletedSchedules.contains(taskId)) return false;
        ClawScheduleTask schedule = current.schedules.get(taskId);
        return schedule == null || schedule.enabled;
    }

    /**
     * Maps a push timestamp to the occurrence it belongs to by asking for the latest due time
     * within the 120 seconds before it. It returns 0 when there is none or no current snapshot.
     */
    public static long resolveOccurrence(boolean timer, String taskId, long eventAt) {
        Active current = active; if (current == null || !current.request.current()) return 0L;
        if (timer) {
            // For example, with eventAt = 1,000,000 ms the search range is 880,000 to 1,000,000. A
            // timer due at 990,000 gives 990,000, and a negative result is clamped to 0.
            for (ClawTimerRepository.LocalTask task : current.timers) if (taskId.equals(task.definition.taskId)) return Math.max(0L, ClawTimerTiming.latestDue(task.definition, days(task.definition), eventAt - 120_000L, eventAt));
            return 0L;
        }
        ClawScheduleTask schedule = current.schedules.get(taskId);
        // Uses the same 120-second look-back for schedules.
        return Math.max(0L, ClawScheduleTiming.latestDue(schedule, eventAt - 120_000L, eventAt));
    }

    /**
     * Returns the result of copy() on the cached timer, so callers do not share the snapshot's
     * object. It returns null for another scope or a tombstoned id.
     */
    public static ClawTimerTask cachedTimer(String scope, String taskId) {
        Active current = active;
        if (!current(current, scope) || current.deletedTimers.contains(taskId)) return null;
        for (ClawTimerRepository.LocalTask task : current.timers) {
            if (taskId.equals(task.definition.taskId)) return task.definition.copy();
        }
        return null;
    }

    /**
     * Returns the delivery form of the current definition, or an empty string when it is unknown
     * or stale. dispatch compares two such tokens to tell whether the definition changed.
     */
    public static String definitionToken(boolean timer, String taskId) {
        Active current = active;
        if (current == null || !current.request.current()) return "";
        if (timer) {
            for (ClawTimerRepository.LocalTask task : current.timers) {
                if (taskId.equals(task.definition.taskId)) return deliveryDefinition(task.definition);
            }
            return "";
        }
        ClawScheduleTask schedule = current.schedules.get(taskId);
        return schedule == null ? "" : deliveryDefinition(schedule);
    }

    /**
     * Serializes the definition and drops fields that only track bookkeeping, so a version or
     * timestamp bump alone gives the same token.
     */
    private static String deliveryDefinition(Object definition) {
        JsonObject json = JSON.toJsonTree(definition).getAsJsonObject();
        // Removing version is what lets reconcileDue accept a completed one-shot schedule whose
        // version rose when it was marked complete.
        json.remove("version");
        json.remove("updatedAtMillis");
        return json.toString();
    }

    /** True when a one-shot schedule changed only by being marked completed. */
    private static boolean completedAtTrigger(ClawScheduleTask old, ClawScheduleTask current) {
        // The old schedule must be a one-shot that was not completed and the new one must be
        // completed. Otherwise this is not a completion at trigger.
        if (old.completed || !current.completed || !"ONCE".equals(old.repeatType)) return false;
        ClawScheduleTask projectedCurrent = current.copy();
        projectedCurrent.completed = false;
        return deliveryDefinition(old).equals(deliveryDefinition(projectedCurrent));
    }

    /**
     * A snapshot matches only when it exists, belongs to the given scope and its Request is still
     * current.
     */
    private static boolean current(Active value, String scope) {
        return value != null && scope.equals(value.request.scope) && value.request.current();
    }

    /**
     * Tombstoned ids are refused first. A known timer must then pass ClawTimerTiming.executable,
     * and unknown ids are refused.
     */
    private static boolean timerAllowed(Active snapshot, String taskId) {
        if (snapshot.deletedTimers.contains(taskId)) return false;
        for (ClawTimerRepository.LocalTask task : snapshot.timers) {
            if (taskId.equals(task.definition.taskId)) return ClawTimerTiming.executable(task.definition);
        }
        return false;
    }

    /**
     * A schedule is allowed only if it is present, enabled, not completed and not soft-deleted.
     */
    private static boolean scheduleAllowed(Active snapshot, String taskId) {
        ClawScheduleTask task = snapshot.schedules.get(taskId);
        return task != null && task.enabled && !task.completed && !snapshot.deletedSchedules.contains(taskId);
    }

    /** Handles an alarm or restore broadcast; {@code done} runs once handling has finished. */
    static void receive(Context context, boolean delivery, int sequence, Runnable done) {
        receive(context, delivery, sequence, 0, done);
    }

    /**
     * attempt counts restore retries. retryRestore stops at 2, so one broadcast chain leads to at
     * most two deferred restores.
     */
    static void receive(Context context, boolean delivery, int sequence, int attempt, Runnable done) {
        app = context.getApplicationContext();
        Runnable ready = () -> receiveReady(delivery, sequence, done);
        // When the runtime is already usable, handling goes straight to the IO queue.
        if (runtimeAvailable()) { ready.run(); return; }
        RuntimeRestorer restorer = runtimeRestorer;
        // With no restorer, the only option is a delayed restore broadcast, and done runs at once
        // so the broadcast can finish.
        if (restorer == null) {
            LogUtil.warn("ClawTimerReminders", "Alarm deferred: host reminder runtime is not initialized");
            retryRestore(context, attempt); done.run(); return;
        }
        // The guard makes sure that only the first of the restorer's result and the timeout is
        // acted on, so done runs exactly once.
        AtomicBoolean completed = new AtomicBoolean();
        Consumer<RestoreResult> completion = result -> MAIN.post(() -> {
            // A later result, such as a restorer that answers after the seven-second timeout, is
            // ignored.
            if (!completed.compareAndSet(false, true)) return;
            // READY is trusted only if the runtime checks now pass. Otherwise it is handled like
            // RETRY.
            if (result == RestoreResult.READY && runtimeAvailable()) { ready.run(); return; }
            // UNAVAILABLE ends handling without scheduling another restore.
            if (result != RestoreResult.UNAVAILABLE) retryRestore(context, attempt);
            done.run();
        });
        // If the restorer never answers, this timeout reports RETRY after seven seconds.
        MAIN.postDelayed(() -> completion.accept(RestoreResult.RETRY), 7_000L);
        // A restorer that throws is treated as RETRY instead of leaving the broadcast unfinished.
        MAIN.post(() -> { try { restorer.restore(context.getApplicationContext(), completion); }
            catch (RuntimeException failure) { completion.accept(RestoreResult.RETRY); } });
    }

    /**
     * The runtime counts as available only with a context, a non-empty scope, a passing
     * ClawBusinessManager backend check and an open database. Any runtime exception counts as
     * unavailable.
     */
    private static boolean runtimeAvailable() {
        try { return app != null && !currentScope().isEmpty() && ClawBusinessManager.isAlibaba()
                && DatabaseManager.getInstance().getDatabase() != null; }
        catch (RuntimeException exception) { return false; }
    }

    private static void retryRestore(Context context, int attempt) {
        // Attempts 0 and 1 schedule another try. Attempt 2 gives up.
        if (attempt >= 2) return;
        Intent intent = new Intent(context, ClawTimerAlarmReceiver.class).setAction(context.getPackageName() + ".claw.TIMER_RESTORE");
        // Uses a different request code from the delivery alarm, so this restore alarm does not
        // replace the pending delivery alarm. The retry extra carries the next attempt number.
        PendingIntent pending = PendingIntent.getBroadcast(context, 1129070936, intent.putExtra("retry", attempt + 1),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30_000L, pending);
        LogUtil.info("ClawTimerReminders", "event=restore_deferred retry=" + (attempt + 1));
    }

    /**
     * Runs on the IO queue. It drops stale delivery alarms, reloads, reconciles and re-arms, and
     * done always runs in the finally block.
     */
    private static void receiveReady(boolean delivery, int sequence, Runnable done) {
        Request request = new Request();
        IO.execute(() -> { try {
                requireCurrent(request); TimerAlarmStateEntity state = dao().alarmState();
                // Only the most recent alarm is acted on. If schedule stored sequence 5, a
                // delivery broadcast still carrying 4, or one from another owner, is ignored.
                if (delivery && (state == null || sequence != state.sequence || !request.owner.key.equals(state.scopeKey))) return;
                // Checked before reload: lapsed occurrences are only fired when a valid snapshot
                // existed before this alarm arrived.
                boolean retainDue = readyForDelivery();
                reload(request);
                // The snapshot passed as old is the one just loaded, so every task counts as
                // unchanged and the readiness check decides whether the lapsed occurrences fire.
                schedule(request, System.currentTimeMillis(), active, delivery && retainDue);
            } catch (RuntimeException exception) { LogUtil.warn("ClawTimerReminders","Alarm reconciliation failed: "+exception); }
            finally { done.run(); } });
    }

    /**
     * Periodic re-plan called from the foreground runtime. On failure it clears the published plan
     * rather than leave an outdated one.
     */
    static void foregroundTick() {
        if (!runtimeAvailable()) return;
        Request request = new Request();
        IO.execute(() -> {
            try {
                requireCurrent(request); reload(request); schedule(request, System.currentTimeMillis());
                LogUtil.info("ClawTimerRuntime", "event=foreground_tick");
            } catch (RuntimeException failure) {
                ClawTimerRuntime.publish(null);
                LogUtil.warn("ClawTimerRuntime", "Foreground timer check deferred: " + failure.getClass().getSimpleName());
            }
        });
    }

    /**
     * Sends one reminder on the main thread after re-checking floors, the request, the master
     * switch and whether the definition changed while the post was queued.
     */
    private static void dispatch(Request request, String taskId, String title, String body, long triggerAt, boolean timer) {
        // The token is read on the IO thread. If a reload changes the definition before the post
        // runs, the tokens differ and nothing is sent.
        String tokenAtArrival = definitionToken(timer, taskId);
        // The floor is read on the main thread, so a disable that happens in between still stops
        // the reminder.
        MAIN.post(() -> { long floor = timer ? timerLocalReminderSince : scheduleLocalReminderSince;
            if (triggerAt <= floor || !request.current()
                    || triggerAt <= ClawReminderSettings.enabledSince(app, request.scope)
                    || !tokenAtArrival.equals(definitionToken(timer, taskId))) return;
            // Timer and schedule reminders go to separate ClawReminders entry points, both with
            // the request's scope.
            if (timer) ClawReminders.timer(app, request.scope, taskId, title, body, triggerAt);
            else ClawReminders.schedule(app, request.scope, taskId, title, body, triggerAt); });
    }

    private static void schedule(Request request, long now) { schedule(request, now, active); }

    private static void schedule(Request request, long now, Active oldActive) { schedule(request, now, oldActive, true); }

    /**
     * Plans the single next alarm across every eligible timer and schedule. It first fires lapsed
     * occurrences when retainLapsedAlarm is true, then stores the plan and arms AlarmManager.
     */
    private static void schedule(Request request, long now, Active oldActive, boolean retainLapsedAlarm) {
        requireCurrent(request); TimerAlarmStateEntity previous = dao().alarmState();
        long masterSince = ClawReminderSettings.enabledSince(app, request.scope);
        // Reconciliation reads the previous alarm row before it is overwritten below.
        if (retainLapsedAlarm) reconcileDue(request, previous, oldActive, now, masterSince);
        // Each floor is the later of the type's own floor and the moment the master switch was
        // enabled. If either is MAX_VALUE the type is skipped.
        long timerFloor = Math.max(timerLocalReminderSince, masterSince); long nextAt = Long.MAX_VALUE; boolean delegated = false;
        long scheduleFloor = Math.max(scheduleLocalReminderSince, masterSince);
        // Deleted schedules need no matching check in the loop further down, because reload keeps
        // them out of active.schedules.
        if (timerFloor != Long.MAX_VALUE) for (ClawTimerRepository.LocalTask task : active.timers) {
            if (active.deletedTimers.contains(task.definition.taskId)) continue;
            // Searching from max(now, floor) keeps occurrences before enabling out of the plan.
            long next = ClawTimerTiming.next(task.definition, days(task.definition), Math.max(now, timerFloor));
            // delegated records whether any timer's window is open right now, which tells the
            // runtime to treat the plan as imminent.
            if (next >= 0L) nextAt = Math.min(nextAt, next); delegated |= ClawTimerTiming.inWindow(task.definition, days(task.definition), now);
        }
        // Schedules use the same earliest-next rule as timers, each with its own floor.
        if (scheduleFloor != Long.MAX_VALUE) for (ClawScheduleTask task : active.schedules.values()) {
            long next = ClawScheduleTiming.next(task, Math.max(now, scheduleFloor));
            if (next >= 0L) nextAt = Math.min(nextAt, next);
        }
        // A new row is written even when nothing is due: alarmAt = MAX_VALUE records that no alarm
        // is armed.
        TimerAlarmStateEntity state = new TimerAlarmStateEntity();
        // Increasing the sequence makes any alarm already queued with an older sequence be ignored
        // in receiveReady.
        state.scopeKey = request.owner.key; state.sequence = previous == null ? 1 : previous.sequence + 1;
        state.baseline = now; state.alarmAt = nextAt; dao().putAlarmState(state);
        // The plan is marked urgent when a window is open or the next trigger is within a minute.
        // For example, with now = 1,000,000 and nextAt = 1,045,000 the gap is 45,000 ≤ 60,000, so
        // it is urgent.
        ClawTimerRuntime.publish(nextAt == Long.MAX_VALUE ? null
                : new ClawTimerRuntime.Plan(request.owner.key, nextAt, delegated || nextAt - now <= 60_000L));
        // PendingIntent matching ignores extras, so this is the same PendingIntent for every
        // sequence. FLAG_UPDATE_CURRENT replaces its sequence extra and cancel clears the previous
        // alarm.
        PendingIntent pending = pending(state.sequence); alarm().cancel(pending);
        // Nothing is re-armed when no occurrence was found. Above, the plan was cleared and the
        // alarm cancelled.
        if (nextAt == Long.MAX_VALUE) return;
        try {
            // From Android 12 the exact alarm is used only when permitted. Otherwise, and on a
            // SecurityException, an inexact idle-allowed alarm is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarm().canScheduleExactAlarms()) alarm().setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAt, pending);
            else alarm().setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAt, pending);
        } catch (SecurityException ignored) { alarm().setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAt, pending); }
    }

    /**
     * Fires reminders for occurrences that became due while the previous alarm lapsed, but only
     * for tasks whose definition is the same in the old and new snapshots.
     */
    private static void reconcileDue(Request request, TimerAlarmStateEntity previous, Active oldActive, long now, long masterSince) {
        // Runs only when the stored alarm and the old snapshot belong to this owner and the stored
        // alarm time is not in the future.
        if (previous == null || !request.owner.key.equals(previous.scopeKey) || previous.alarmAt > now || oldActive == null || !request.owner.key.equals(oldActive.request.owner.key)) return;
        // The look-back starts at the latest of the previous plan time, the master switch and the
        // timer floor, so nothing from before a re-enable fires.
        long timerBaseline = Math.max(Math.max(previous.baseline, masterSince), timerLocalReminderSince);
        if (timerBaseline < now) {
            Map<String, Long> oldRevisions = new HashMap<>();
            for (ClawTimerRepository.LocalTask timer : oldActive.timers) oldRevisions.put(timer.definition.taskId, timer.planRevision);
            for (ClawTimerRepository.LocalTask timer : active.timers) {
                // A timer whose planRevision changed, or that was absent before, is skipped, and
                // so is a tombstoned one. The new definition already plans its own next alarm.
                if (!Long.valueOf(timer.planRevision).equals(oldRevisions.get(timer.definition.taskId))
                        || active.deletedTimers.contains(timer.definition.taskId)) continue;
                // For example, with a previous plan at 10:00, a stored alarm at 10:05 and now at
                // 10:07, an occurrence at 10:05 comes back and is fired late.
                long dueAt = ClawTimerTiming.latestDue(timer.definition, days(timer.definition), timerBaseline, now);
                // The claim stops a second dispatch. A -1 row id from the insert is treated as
                // already claimed.
                if (dueAt < 0L || dueAt <= timerLocalReminderSince
                        || !claim(request.owner.key, timer.definition.taskId, dueAt, timer.planRevision)) continue;
                dispatch(request, timer.definition.taskId, timer.definition.title,
                        timer.definition.content, dueAt, true);
            }
        }
        // The same look-back rule is applied with the schedule floor.
        long scheduleBaseline = Math.max(Math.max(previous.baseline, masterSince), scheduleLocalReminderSince);
        // Iterates the new snapshot, so schedules deleted since the old snapshot are never fired.
        if (scheduleBaseline < now) for (ClawScheduleTask schedule : active.schedules.values()) {
            // A schedule is fired only when it is unchanged apart from version and timestamp
            // bookkeeping, or when it was a one-shot that was simply marked completed at its
            // trigger.
            ClawScheduleTask old = oldActive.schedules.get(schedule.taskId);
            // Both the version and the delivery definition must match, unless completedAtTrigger
            // applies.
            if (old == null || (!completedAtTrigger(old, schedule)
                    && (old.version != schedule.version
                    || !deliveryDefinition(old).equals(deliveryDefinition(schedule))))) continue;
            // The old definition is used because a completed one-shot may no longer report its due
            // time.
            long dueAt = ClawScheduleTiming.latestDue(old, scheduleBaseline, now);
            // Schedule claims use a key of "schedule:" plus the owner key and revision 0, so they
            // never collide with timer claims.
            if (dueAt < 0L || dueAt <= scheduleLocalReminderSince
                    || !claim("schedule:" + request.owner.key, schedule.taskId, dueAt, 0L)) continue;
            dispatch(request, schedule.taskId, schedule.title, schedule.content, dueAt, false);
        }
    }

    /**
     * Reloads and re-plans in the background when the runtime is usable. Failures are only logged,
     * and the next resume, commit or alarm tries again.
     */
    public static void resume() {
        if (app != null && !currentScope().isEmpty() && ClawBusinessManager.isAlibaba()) {
            Request request = new Request(); IO.execute(() -> { try {
                // Read before reload, as in receiveReady, so lapsed occurrences fire only when a
                // valid snapshot already existed.
                boolean retainDue = readyForDelivery();
                // active here is the snapshot just loaded, so all tasks count as unchanged during
                // reconciliation.
                reload(request); schedule(request, System.currentTimeMillis(), active, retainDue);
            } catch (RuntimeException exception) { LogUtil.warn("ClawTimerReminders","Restore deferred: "+exception); } });
        }
    }

    /**
     * Tears down all delivery state for the current owner. Every outstanding Request becomes
     * stale, the snapshot and plan are cleared, the alarm is cancelled and shown notifications are
     * removed.
     */
    public static void invalidate() {
        // Raising the generation makes every queued IO task fail requireCurrent and every pending
        // dispatch return early.
        generation++; Active old = active; active = null; ClawTimerRuntime.publish(null);
        ClawNotificationSpeech.invalidate();
        // pending(0) matches the armed alarm whatever its sequence, because extras play no part in
        // PendingIntent matching.
        if (app != null) { alarm().cancel(pending(0));
            if (old != null) {
                for (ClawTimerRepository.LocalTask timer : old.timers) {
                    cancelNotification(old.request.scope, timer.definition.taskId, true);
                }
                for (String schedule : old.schedules.keySet()) {
                    cancelNotification(old.request.scope, schedule, false);
                }
            } }
    }

    /**
     * A full timer refresh whose outcome is discarded. It is confirmed only if the prepared
     * request still belongs to the given scope.
     */
    public static void synchronize(String scope, List<ClawTimerTask> fetched) { prepare(true, true,
            (request, error) -> { if (error == null && request.scope.equals(scope)) confirmTimers(request, fetched, (v, e) -> {}); }); }
    /** Returns the repeat weekdays of a cached timer, or an empty set. */
    public static Set<Integer> days(String scope, String taskId) {
        // Reads from the snapshot only. The set comes from days(ClawTimerTask), which builds a new
        // HashSet on each call.
        Active current = active;
        if (current(current, scope)) for (ClawTimerRepository.LocalTask task : current.timers) {
            if (taskId.equals(task.definition.taskId)) return days(task.definition);
        }
        return Collections.emptySet();
    }
    /** No-op; weekdays are not persisted by this path. */
    public static void saveDays(String scope, String taskId, Set<Integer> days) {}
    /**
     * False until a context exists. Otherwise the per-task flag is read from
     * ClawNotificationSpeech.
     */
    public static boolean speechEnabled(String scope, String taskId) {
        return app != null && ClawNotificationSpeech.isTimerEnabled(app, scope, taskId); }
    /**
     * Silently does nothing before a context exists.
     */
    public static void setSpeechEnabled(String scope, String taskId, boolean enabled) {
        if (app != null) ClawNotificationSpeech.setTimerEnabled(app, scope, taskId, enabled); }
    /**
     * From Android 13 the POST_NOTIFICATIONS runtime permission is needed, and on every version
     * app notifications must be enabled.
     */
    public static boolean notificationsAllowed(Context context) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
                    context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
    /**
     * Exact alarms need no special access before Android 12.
     */
    public static boolean exactAlarmsAllowed(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms();
    }
    /**
     * Null repeatDays gives an empty set. Otherwise a mutable copy is returned that the caller may
     * change.
     */
    private static Set<Integer> days(ClawTimerTask task) {
        return task.repeatDays == null ? Collections.emptySet() : new HashSet<>(task.repeatDays);
    }

    /**
     * Records a DISPATCHED receipt for one occurrence. A -1 result from the insert is treated as
     * an occurrence already claimed.
     */
    private static boolean claim(String scope, String taskId, long triggerAt, long revision) {
        TimerReminderRecordEntity record = new TimerReminderRecordEntity(); record.scopeKey=scope; record.taskId=taskId;
        record.triggerAt=triggerAt; record.planRevision=revision; record.createdAt=System.currentTimeMillis();
        record.state="DISPATCHED"; record.deliveredAt=record.createdAt;
        // Callers dispatch only when this returns true, so the record is written before the
        // reminder is sent.
        return dao().insertReminderRecord(record) != -1L;
    }

    /**
     * Writes a record with phase DELETED. deletedTimer and reload later use it to keep this id
     * out.
     */
    private static void tombstone(Request request, String taskId) {
        TimerReminderRecordEntity record = new TimerReminderRecordEntity(); record.scopeKey=request.owner.key; record.taskId=taskId;
        // The insert result is ignored. An existing tombstone already has the same effect.
        record.phase="DELETED"; record.createdAt=System.currentTimeMillis(); dao().insertReminderRecord(record);
    }

    /**
     * Any DELETED record for the id marks the timer deleted, however many other records exist.
     */
    private static boolean deletedTimer(Request request, String taskId) {
        for (TimerReminderRecordEntity record : dao().reminderRecords(request.owner.key, taskId)) if ("DELETED".equals(record.phase)) return true; return false; }

    /**
     * Converts fired receipts stored in the claw_timer_reminders preferences into claim records,
     * so occurrences already delivered are not fired again.
     */
    private static void migrateReceipts(Request request, List<ClawTimerTask> validTasks) {
        SharedPreferences prefs = app.getSharedPreferences("claw_timer_reminders", Context.MODE_PRIVATE);
        // Returns without doing anything when the stored scope is for another owner, and pruning
        // is skipped too.
        if (!request.scope.equals(prefs.getString("scope", ""))) return;
        for (ClawTimerTask task : validTasks) {
            // Receipts are read under the key "fired:" plus scope, ":" and task id. Only tasks
            // that survived the commit are claimed.
            long receipt = prefs.getLong("fired:" + request.scope + ":" + task.taskId, 0L);
            if (receipt > 0L) claim(request.owner.key, task.taskId, receipt, 0L);
        }
        // The removed keys include "scope", so later calls return at the check above. The per-task
        // "fired:" keys are left in place.
        prefs.edit().remove("tasks").remove("scope").remove("alarm_base").remove("alarm_at").remove("sequence").apply();
        // Prunes reminder records older than seven days, that is 604,800,000 ms before now.
        dao().pruneReminderRecords(System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000);
    }

    /**
     * The tag is built from a type prefix, the scope and the task id, and the notification id is
     * 0.
     */
    private static void cancelNotification(String scope, String taskId, boolean timer) {
        NotificationManagerCompat.from(app).cancel((timer ? "claw-timer:" : "claw-schedule:") + scope + ":" + taskId, 0);
    }

    /**
     * The common guard used before any owner-specific database work.
     */
    private static void requireCurrent(Request request) {
        if (app == null || request == null || !request.current()) throw new IllegalStateException("Task account or channel changed");
    }

    /**
     * Every database access resolves the database anew through DatabaseManager.
     */
    private static FeatureClawDatabase database() { return DatabaseManager.getInstance().getDatabase(); }

    private static TimerDao dao() { return database().timerDao(); }

    /**
     * A new repository bound to the request's owner on each call, so writes always use that
     * request's ownership key.
     */
    private static ClawTimerRepository repository(Request request) { return new ClawTimerRepository(database(), request.owner); }

    private static AlarmManager alarm() { return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE); }

    /**
     * Every delivery alarm uses one request code and action, so only one can be pending at a time.
     * The sequence extra lets receiveReady ignore stale firings.
     */
    private static PendingIntent pending(int sequence) {
        return PendingIntent.getBroadcast(app, 1129070935,
                new Intent(app, ClawTimerAlarmReceiver.class).setAction(app.getPackageName() + ".claw.TIMER")
                        .putExtra("sequence", sequence), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns lowercase hex SHA-256 of the UTF-8 bytes.
     */
    private static String digest(String value) {
        try { StringBuilder out = new StringBuilder();
            // Masking with 0xff avoids sign extension, so byte -1 becomes "ff" rather than a
            // longer negative form.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)))
                out.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            return out.toString();
        } catch (NoSuchAlgorithmException exception) { throw new IllegalStateException(exception); }
    }

    /**
     * Captures who the work is for at construction time. current() later compares every captured
     * value with the live one.
     */
    public static final class Request {
        final String scope; final ClawTimerScope owner; final long account, business, epoch; long scheduleRevision; ClawTimerRepository.SnapshotRequest snapshot;
        /**
         * The scope is computed on the constructing thread, which is why Requests are created
         * before work is handed to IO.
         */
        Request() { scope = ClawTimerReminders.currentScope(); ClawBusinessOptions options = ClawBusinessManager.getOptions();
            // The ownership key combines the preferences name, server type with config code and
            // socket URL, tenant ("default" when empty), scope ("anonymous" when empty) and
            // backend name.
            owner = new ClawTimerScope(ClawAuthManager.getInstance().getPreferencesName("claw"), SettingsManager.getInstance().getServerType() + ":" + options.configCode + ":" + options.wsUrl, options.tenantCode.isEmpty() ? "default" : options.tenantCode, scope.isEmpty() ? "anonymous" : scope, ClawBusinessManager.getBackend().name());
            // Three generation counters are snapshotted, so a change of account or business
            // options, or an invalidate, makes the request stale.
            account = ClawAuthManager.getInstance().getGeneration(); business = ClawBusinessManager.getGeneration(); epoch = ClawTimerReminders.generation; }
        /**
         * An empty scope is never current, so an anonymous request always fails requireCurrent.
         */
        public boolean current() { return !scope.isEmpty() && epoch == ClawTimerReminders.generation && ClawBusinessManager.isAlibaba()
            && account == ClawAuthManager.getInstance().getGeneration() && business == ClawBusinessManager.getGeneration()
            && scope.equals(ClawTimerReminders.currentScope()); }
    }

    /** Thrown when a schedule mutation loses the revision compare-and-swap. */
    public static final class ScheduleSnapshotChangedException extends IllegalStateException {
        /**
         * Because commit catches RuntimeException, callers see this as the cause of its wrapped
         * IllegalStateException.
         */
        public ScheduleSnapshotChangedException() { super("Schedule list changed; refresh again"); }
    }

    /**
     * An immutable view of one owner's state built by reload. The schedules map is unmodifiable
     * and leaves out soft-deleted rows, which are listed in deletedSchedules.
     */
    private static final class Active { final Request request; final List<ClawTimerRepository.LocalTask> timers;
        final Map<String, ClawScheduleTask> schedules; final Set<String> deletedTimers, deletedSchedules;
        Active(Request request, List<ClawTimerRepository.LocalTask> timers, Map<String, ClawScheduleTask> schedules,
               Set<String> deletedTimers, Set<String> deletedSchedules) {
            this.request = request; this.timers = timers; this.schedules = schedules;
            this.deletedTimers = deletedTimers; this.deletedSchedules = deletedSchedules; } }
}
