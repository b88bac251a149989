/*
 * Keeps a device calendar in step with the cloud schedule list of the current scope. A pass starts
 * on the main thread in syncIfEnabled, or when a cloud snapshot arrives, and lists the cloud
 * tasks. merge then compares calendar events, stored sync rows and cloud tasks on the IO thread
 * and decides what to do for each task id. pushToCloud sends the cloud updates and deletes one at
 * a time, and finish ends the pass. The static syncing, rerun, lastError and conflicts fields are
 * shared by every instance and reach observers as Status snapshots.
 */
package com.selviro.claw.ui.schedule;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.selviro.claw.R;
import com.selviro.claw.business.ClawBusinessSchedules;
import com.selviro.claw.business.ClawScheduleService;
import com.selviro.claw.data.response.ClawScheduleTask;
import com.selviro.claw.database.dao.TimerDao;
import com.selviro.claw.database.entity.CalendarSyncEntity;
import com.selviro.claw.manager.DatabaseManager;
import com.selviro.claw.timer.ClawTimerReminders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Copies the cloud schedules of the signed-in account into a local calendar of the device and
 * brings edits made there back: each pass merges the last synced copy (baseline) with the
 * calendar event and the cloud task (ClawCalendarMerge). What cannot be merged is kept as a
 * conflict until the user picks a side. Calendar and database work runs on one background thread;
 * cloud calls and status updates on the main thread.
 */
public final class ClawSdkCalendarMirror {

    /**
     * Immutable snapshot given to observers. The conflicts list is copied, so later replacements
     * of the mirror's list do not show in it.
     */
    public static final class Status {
        public final boolean syncing;
        public final List<Conflict> conflicts;
        public final Throwable error;

        Status(boolean syncing, List<Conflict> conflicts, Throwable error) {
            this.syncing = syncing;
            this.conflicts = Collections.unmodifiableList(new ArrayList<>(conflicts));
            this.error = error;
        }
    }

    public static final class Conflict {
        /** The calendar copy; null when the event was deleted there. */
        public final ClawScheduleTask local;
        /** The cloud copy; null when the task was deleted in the cloud. */
        public final ClawScheduleTask remote;
        public final String reason;
        public final boolean canKeepLocal;
        /**
         * Key used to address the cloud task and the sync row, and to drop this conflict from the
         * list once it is resolved.
         */
        final String taskId;

        Conflict(String taskId, ClawScheduleTask local, ClawScheduleTask remote, String reason) {
            this.taskId = taskId;
            this.local = local;
            this.remote = remote;
            this.reason = reason;
            // An event the mirror cannot read back (e.g. a recurrence it does not write) cannot
            // be sent to the cloud.
            this.canKeepLocal = !"unsupported".equals(reason);
        }
    }

    /**
     * Serializes tasks into the sync row's baseline, local and remote text columns and reads
     * baselines back.
     */
    private static final Gson JSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so calendar and database steps from merge, pushToCloud and io never
     * overlap. The daemon flag means it does not keep the process alive.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "claw-calendar-mirror");
        thread.setDaemon(true);
        return thread;
    });
    private static final List<Consumer<Status>> OBSERVERS = new CopyOnWriteArrayList<>();
    /**
     * Set once by initialize; while it is null, syncIfEnabled returns at once.
     */
    private static Context app;
    private static boolean syncing;
    /**
     * Set when a pass is asked for while another runs. finish then starts one more pass, so
     * several requests collapse into one.
     */
    private static boolean rerun;
    private static Throwable lastError;
    /**
     * Replaced as a whole rather than edited, by finish and by the posted step of writeResolved.
     */
    private static List<Conflict> conflicts = new ArrayList<>();

    private final Context context;

    /**
     * Registers the static listeners on first use and keeps only the application context, so
     * holding this object does not hold the activity.
     */
    public ClawSdkCalendarMirror(Activity activity) {
        initialize(activity);
        context = activity.getApplicationContext();
    }

    /** Called once at start: cloud changes and fresh cloud lists then reach the calendar. */
    public static synchronized void initialize(Context context) {
        // Later calls return here, so the listeners are registered once and app keeps the first
        // context.
        if (app != null) return;
        app = context.getApplicationContext();
        ClawBusinessSchedules.setCalendarChangeListener(() -> MAIN.post(ClawSdkCalendarMirror::syncIfEnabled));
        ClawBusinessSchedules.setCalendarSnapshotConsumer(tasks -> MAIN.post(() -> {
            // A pushed snapshot is merged directly, without listing again. If a pass is running
            // the snapshot is dropped, not queued through rerun.
            if (switchOn(app) && permitted(app) && !syncing) merge(new ArrayList<>(tasks));
        }));
    }

    public boolean enabled() {
        return switchOn(context);
    }

    /**
     * The switch is stored under the scope key, and nothing is saved when there is no scope.
     * Enabling also acknowledges the installation. No pass is started here; observers just get the
     * current status.
     */
    public void setEnabled(boolean enabled) {
        String scope = scope();
        if (scope.isEmpty()) return;
        switches(context).edit().putBoolean(scope, enabled).apply();
        if (enabled) ClawCalendarInstallation.get(context).acknowledge();
        publish();
    }

    public boolean hasPermission() {
        return permitted(context);
    }

    public boolean needsReconfirmation() {
        return ClawCalendarInstallation.get(context).needsReconfirmation();
    }

    /** Runs a full pass now (or right after the one in progress). */
    public void retryPending() {
        MAIN.post(ClawSdkCalendarMirror::syncIfEnabled);
    }

    /** The observer gets the current status at once and every change after; close stops it. */
    public AutoCloseable observe(Consumer<Status> observer) {
        OBSERVERS.add(observer);
        // The first status is posted rather than sent inline, and it is skipped if close ran
        // before the post executed.
        MAIN.post(() -> {
            if (OBSERVERS.contains(observer)) observer.accept(status());
        });
        return () -> OBSERVERS.remove(observer);
    }

    /**
     * keepLocal sends the calendar copy to the cloud (or deletes the cloud task when the event was
     * deleted); otherwise the cloud copy replaces the event. done gets null or the error, on the
     * main thread.
     */
    public void resolve(Conflict conflict, boolean keepLocal, Consumer<Throwable> done) {
        ClawScheduleService service = ClawBusinessSchedules.get();
        String scope = scope();
        // When the local copy cannot be kept, keepLocal is ignored and the cloud copy wins below.
        if (keepLocal && conflict.canKeepLocal) {
            if (conflict.local == null) {
                service.delete(conflict.taskId, (ignored, error) -> {
                    if (error != null) {
                        done.accept(error);
                        return;
                    }
                    io(() -> dao().removeCalendarSync(scope, conflict.taskId), done);
                });
                return;
            }
            ClawScheduleTask update = conflict.local.copy();
            // The update carries the cloud task's current version instead of the calendar copy's.
            if (conflict.remote != null) update.version = conflict.remote.version;
            ClawScheduleService.Callback<ClawScheduleTask> saved = (task, error) -> {
                if (error != null) {
                    done.accept(error);
                    return;
                }
                // The calendar write and the baseline both use the task returned by the service,
                // with the calendar copy passed as the previous value.
                io(() -> writeResolved(scope, conflict, task, conflict.local), done);
            };
            if (conflict.remote == null) {
                // No cloud task exists any more, so it is created again under the same task id.
                service.create(update, conflict.taskId, saved);
            } else {
                service.update(update, saved);
            }
            return;
        }
        // The cloud copy wins: the event is rewritten from it, or deleted when remote is null.
        io(() -> writeResolved(scope, conflict, conflict.remote, conflict.local), done);
    }

    // ── sync ──────────────────────────────────────────────────────────

    private static void syncIfEnabled() {
        // A pass needs initialization, the scope's switch turned on and both calendar permissions.
        // Without them there is no pass and no status change.
        if (app == null || !switchOn(app) || !permitted(app)) return;
        if (syncing) {
            rerun = true;
            return;
        }
        syncing = true;
        lastError = null;
        publish();
        // A listing error ends the pass and keeps the previous conflicts.
        ClawBusinessSchedules.get().list((tasks, error) -> {
            if (error != null) {
                finish(error, conflicts);
                return;
            }
            // Cleared only until merge runs, which sets it again and publishes.
            syncing = false;
            merge(tasks == null ? new ArrayList<>() : new ArrayList<>(tasks));
        });
    }

    private static void merge(List<ClawScheduleTask> remoteTasks) {
        syncing = true;
        publish();
        // The scope is read once on the main thread, so every step of this pass uses the same key.
        String scope = scope();
        IO.execute(() -> {
            List<Conflict> found = new ArrayList<>();
            List<ClawScheduleTask> uploads = new ArrayList<>();
            List<String> remoteDeletes = new ArrayList<>();
            Throwable failure = null;
            try {
                TimerDao dao = dao();
                ClawCalendarInstallation.get(app).ensureReady(dao);
                ClawCalendarProvider provider = provider(scope);
                long calendarId = calendar(provider);
                Map<String, ClawCalendarProvider.Event> events = provider.events();
                Map<String, CalendarSyncEntity> syncs = new HashMap<>();
                for (CalendarSyncEntity sync : dao.calendarSyncs(scope)) syncs.put(sync.taskId, sync);
                Map<String, ClawScheduleTask> remote = new HashMap<>();
                for (ClawScheduleTask task : remoteTasks) remote.put(task.taskId, task);
                // The union of all ids, in the order cloud, calendar, sync rows, without repeats.
                // Example: cloud {a,b}, events {b,c} and rows {c,d} give a, b, c, d, each planned
                // once.
                Set<String> ids = new LinkedHashSet<>(remote.keySet());
                ids.addAll(events.keySet());
                ids.addAll(syncs.keySet());
                long now = System.currentTimeMillis();
                for (String id : ids) {
                    CalendarSyncEntity sync = syncs.get(id);
                    // There is no last synced copy when no row exists or when the row's baseline
                    // is empty, as it is in a row first written by record.
                    ClawScheduleTask base = sync == null || sync.baseline.isEmpty()
                            ? null : JSON.fromJson(sync.baseline, ClawScheduleTask.class);
                    ClawCalendarProvider.Event event = events.get(id);
                    ClawScheduleTask local = event == null ? null : event.task;
                    ClawScheduleTask cloud = remote.get(id);
                    // Events the provider cannot read fully become conflicts before any merge, so
                    // they are never written or uploaded.
                    if (event != null && !event.supported) {
                        found.add(record(dao, scope, id, sync, event, local, cloud, "unsupported"));
                        continue;
                    }
                    if (ClawCalendarMerge.skipExpired(base, local, cloud, now)) continue;
                    ClawCalendarMerge.Plan plan = ClawCalendarMerge.plan(base, local, cloud);
                    switch (plan.action) {
                        case SAVE:
                            if (!ClawCalendarMerge.same(local, plan.task)) {
                                provider.write(calendarId, event, plan.task, local);
                            }
                            // The calendar is written only when its copy differs from the plan. If
                            // the cloud copy also differs, the task is queued and its baseline is
                            // written only after the cloud accepts it; otherwise the baseline is
                            // saved now.
                            if (!ClawCalendarMerge.same(cloud, plan.task)) {
                                uploads.add(plan.task);
                            } else {
                                saveBaseline(dao, scope, id, plan.task, event);
                            }
                            break;
                        case DELETE_LOCAL:
                            provider.delete(event);
                            dao.removeCalendarSync(scope, id);
                            break;
                        // Cloud deletes are only collected here; pushToCloud sends them after the
                        // IO work.
                        case DELETE_REMOTE:
                            remoteDeletes.add(id);
                            break;
                        case FORGET:
                            dao.removeCalendarSync(scope, id);
                            break;
                        default:
                            found.add(record(dao, scope, id, sync, event, local, cloud, "conflict"));
                            break;
                    }
                }
            } catch (Throwable error) {
                failure = error;
            }
            Throwable result = failure;
            MAIN.post(() -> pushToCloud(scope, uploads, remoteDeletes, found, result));
        });
    }

    /** Sends merged calendar edits and calendar deletions to the cloud, one after another. */
    private static void pushToCloud(String scope, List<ClawScheduleTask> uploads, List<String> deletes,
                                    List<Conflict> found, Throwable failure) {
        // Called on the main thread once per item: each success posts the next call. An empty
        // queue or a failure ends the pass through finish, with the conflicts found.
        if (failure != null || (uploads.isEmpty() && deletes.isEmpty())) {
            finish(failure, found);
            return;
        }
        ClawScheduleService service = ClawBusinessSchedules.get();
        if (!uploads.isEmpty()) {
            // The lists are used up as items are sent, and all uploads go before any delete.
            ClawScheduleTask task = uploads.remove(0);
            service.update(task, (saved, error) -> {
                if (error != null) {
                    // The first cloud error stops the chain, and the next pass finds the remaining
                    // items again.
                    finish(error, found);
                    return;
                }
                IO.execute(() -> {
                    try {
                        // The baseline is the task the service returned, with the event id read
                        // back from the calendar.
                        saveBaseline(dao(), scope, saved.taskId, saved, provider(scope).events().get(saved.taskId));
                    } catch (Throwable ignored) {
                        // The next pass finds the same state and writes the baseline again.
                    }
                    MAIN.post(() -> pushToCloud(scope, uploads, deletes, found, null));
                });
            });
            return;
        }
        String id = deletes.remove(0);
        service.delete(id, (ignored, error) -> {
            if (error != null) {
                finish(error, found);
                return;
            }
            IO.execute(() -> {
                dao().removeCalendarSync(scope, id);
                MAIN.post(() -> pushToCloud(scope, uploads, deletes, found, null));
            });
        });
    }

    /**
     * Ends a pass: clears syncing, stores the error (null on success) and the conflicts,
     * publishes, then runs one queued pass.
     */
    private static void finish(Throwable error, List<Conflict> found) {
        syncing = false;
        lastError = error;
        conflicts = new ArrayList<>(found);
        publish();
        if (rerun) {
            rerun = false;
            syncIfEnabled();
        }
    }

    /**
     * Runs on the IO thread, and previous is handed to the provider with the winner when writing.
     * A null winner deletes the event and removes the sync row.
     */
    private static void writeResolved(String scope, Conflict conflict, ClawScheduleTask winner,
                                      ClawScheduleTask previous) throws Exception {
        TimerDao dao = dao();
        ClawCalendarProvider provider = provider(scope);
        ClawCalendarProvider.Event event = provider.events().get(conflict.taskId);
        if (winner == null) {
            provider.delete(event);
            dao.removeCalendarSync(scope, conflict.taskId);
        } else {
            provider.write(calendar(provider), event, winner, previous);
            saveBaseline(dao, scope, winner.taskId, winner, provider.events().get(winner.taskId));
        }
        // The entry is removed by task id on the main thread. Conflicts from a pass that ended in
        // between are kept, and only this task's entry is dropped.
        MAIN.post(() -> {
            List<Conflict> left = new ArrayList<>(conflicts);
            left.removeIf(item -> item.taskId.equals(conflict.taskId));
            conflicts = left;
            publish();
        });
    }

    /**
     * Keeps the existing row and its baseline, and marks it as a conflict that holds both copies
     * as JSON. An absent copy is stored as an empty string; with no event, the old event id stays.
     */
    private static Conflict record(TimerDao dao, String scope, String id, CalendarSyncEntity sync,
                                   ClawCalendarProvider.Event event, ClawScheduleTask local,
                                   ClawScheduleTask remote, String reason) {
        CalendarSyncEntity row = sync != null ? sync : new CalendarSyncEntity();
        row.scopeKey = scope;
        row.taskId = id;
        row.eventId = event == null ? row.eventId : event.id;
        row.conflict = true;
        row.local = local == null ? "" : JSON.toJson(local);
        row.remote = remote == null ? "" : JSON.toJson(remote);
        row.reason = reason;
        dao.putCalendarSync(row);
        return new Conflict(id, local, remote, reason);
    }

    /**
     * Writes a fresh row that holds only the baseline and the event id, with 0 when there is no
     * event.
     */
    private static void saveBaseline(TimerDao dao, String scope, String id, ClawScheduleTask task,
                                     ClawCalendarProvider.Event event) {
        CalendarSyncEntity row = new CalendarSyncEntity();
        row.scopeKey = scope;
        row.taskId = id;
        row.eventId = event == null ? 0L : event.id;
        row.baseline = JSON.toJson(task);
        dao.putCalendarSync(row);
    }

    /**
     * A negative result from findCalendar means no calendar exists, so one is created.
     */
    private static long calendar(ClawCalendarProvider provider) {
        long id = provider.findCalendar();
        return id >= 0 ? id : provider.createCalendar();
    }

    /**
     * The check throws with a user-facing message when either permission or the switch has been
     * lost; the provider decides when to run it.
     */
    private static ClawCalendarProvider provider(String scope) {
        return new ClawCalendarProvider(app, scope, () -> {
            if (!permitted(app) || !switchOn(app)) {
                throw new IllegalStateException(app.getString(R.string.claw_calendar_sync_changed));
            }
        });
    }

    /**
     * Runs work on the IO thread. Then, on the main thread, it passes the error or null to done
     * and asks for a new pass, which is queued through rerun if one is running.
     */
    private static void io(ThrowingRunnable work, Consumer<Throwable> done) {
        IO.execute(() -> {
            Throwable failure = null;
            try {
                work.run();
            } catch (Throwable error) {
                failure = error;
            }
            Throwable result = failure;
            MAIN.post(() -> {
                done.accept(result);
                syncIfEnabled();
            });
        });
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    private static Status status() {
        return new Status(syncing, conflicts, lastError);
    }

    private static void publish() {
        Status status = status();
        for (Consumer<Status> observer : OBSERVERS) observer.accept(status);
    }

    private static TimerDao dao() {
        return DatabaseManager.getInstance().getTimerDao();
    }

    /**
     * With no current scope the key is empty, which keeps the switch off and makes setEnabled do
     * nothing.
     */
    private static String scope() {
        String scope = ClawTimerReminders.currentScope();
        return scope == null ? "" : scope;
    }

    /**
     * The switch is off by default for a scope that was never set.
     */
    private static boolean switchOn(Context context) {
        String scope = scope();
        return !scope.isEmpty() && switches(context).getBoolean(scope, false);
    }

    private static SharedPreferences switches(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                ClawCalendarInstallation.SWITCHES, Context.MODE_PRIVATE);
    }

    /**
     * Both the read and the write calendar permissions are required.
     */
    private static boolean permitted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
    }
}
