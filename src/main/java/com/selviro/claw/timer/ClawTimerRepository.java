/*
 * Stores the server-confirmed timer definitions of one ClawTimerScope in the feature database,
 * along with per-timer local reminder switches and a per-scope sync state row. Every public read
 * and write except syncState runs inside a database transaction, and every query is filtered by
 * the scope key. The sync state's requestRevision works as an optimistic token: beginSnapshot
 * hands it out, and confirmed saves, deletes and reminder changes raise it. commitCompleteSnapshot
 * and markReconciled act only while the token still matches. Incoming definitions are validated
 * and copied before storage, and a definition whose version is lower than a stored positive
 * version is refused.
 */
package com.selviro.claw.timer;

import com.google.gson.Gson;
import com.selviro.claw.data.response.ClawTimerTask;
import com.selviro.claw.database.FeatureClawDatabase;
import com.selviro.claw.database.dao.TimerDao;
import com.selviro.claw.database.entity.TimerLocalSettingsEntity;
import com.selviro.claw.database.entity.TimerSyncStateEntity;
import com.selviro.claw.database.entity.TimerTaskEntity;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ClawTimerRepository {
    /**
     * Used only by put, to compare an old and a new definition through their JSON form.
     */
    private static final Gson JSON = new Gson();
    private final FeatureClawDatabase database;
    private final TimerDao dao;
    private final ClawTimerScope scope;

    public ClawTimerRepository(FeatureClawDatabase database, ClawTimerScope scope) {
        if (database == null || scope == null) throw new IllegalArgumentException("Database and timer scope are required");
        this.database = database;
        this.dao = database.timerDao();
        this.scope = scope;
    }

    /**
     * Builds one LocalTask per stored row and loads that task's settings inside the same
     * transaction; the returned list cannot be modified.
     */
    public List<LocalTask> tasks() {
        return database.runInTransaction(() -> {
            List<LocalTask> result = new ArrayList<>();
            for (TimerTaskEntity task : dao.tasks(scope.key))
                result.add(new LocalTask(task, dao.settings(scope.key, task.taskId)));
            return Collections.unmodifiableList(result);
        });
    }

    /**
     * A blank or null ID throws before any query; an ID with no row in this scope returns null.
     */
    public LocalTask task(String taskId) {
        requireId(taskId);
        return database.runInTransaction(() -> {
            TimerTaskEntity task = dao.task(scope.key, taskId);
            return task == null ? null : new LocalTask(task, dao.settings(scope.key, taskId));
        });
    }

    /**
     * Saving the raised revision before returning makes the token go stale when any later change
     * happens. Example: revision 4 becomes 5 and the request carries 5; a saveConfirmedTask then
     * moves it to 6, so committing the request for 5 returns false.
     */
    public SnapshotRequest beginSnapshot() {
        return database.runInTransaction(() -> {
            TimerSyncStateEntity state = state();
            state.requestRevision++;
            dao.putSyncState(state);
            return new SnapshotRequest(scope.key, state.requestRevision);
        });
    }

    /**
     * Bad input throws before the transaction starts; a stale token or a version regression
     * returns false before this method writes anything.
     */
    public boolean commitCompleteSnapshot(SnapshotRequest request, List<ClawTimerTask> complete, long serverTime) {
        if (request == null || !scope.key.equals(request.scope)) throw new IllegalArgumentException("Wrong timer scope");
        if (complete == null) throw new IllegalArgumentException("A complete snapshot is required");
        // Keeps the snapshot's order so rows are written in the order received, and lets a
        // repeated ID be detected through put's return value.
        Map<String, ClawTimerTask> expected = new LinkedHashMap<>();
        for (ClawTimerTask item : complete) {
            ClawTimerTask task = validated(item);
            if (expected.put(task.taskId, task) != null)
                throw new IllegalArgumentException("Duplicate timer ID");
        }
        return database.runInTransaction(() -> {
            TimerSyncStateEntity state = state();
            // Some change raised the revision after beginSnapshot, so this snapshot may be older
            // than the local rows.
            if (state.requestRevision != request.revision) return false;
            List<TimerTaskEntity> old = dao.tasks(scope.key);
            // All rows are checked before any write, so a single regressing version rejects the
            // whole snapshot.
            for (TimerTaskEntity row : old) {
                ClawTimerTask incoming = expected.get(row.taskId);
                if (incoming != null && regresses(row, incoming)) return false;
            }
            for (ClawTimerTask task : expected.values()) put(task, serverTime);
            for (TimerTaskEntity row : old)
                if (!expected.containsKey(row.taskId)) dao.deleteTask(scope.key, row.taskId);
            state.lastFullSyncAt = serverTime;
            state.needsReconcile = true;
            // The second raise makes the same request unusable for another commit; needsReconcile
            // stays true until markReconciled is called with the new revision.
            state.requestRevision++;
            dao.putSyncState(state);
            return true;
        });
    }

    /**
     * changed() raises and saves the revision first, which makes any snapshot in flight fail;
     * false means the stored version is newer than the confirmed one.
     */
    public boolean saveConfirmedTask(ClawTimerTask confirmed, long serverTime) {
        ClawTimerTask task = validated(confirmed);
        return database.runInTransaction(() -> {
            TimerSyncStateEntity state = changed();
            if (regresses(dao.task(scope.key, task.taskId), task)) return false;
            put(task, serverTime);
            dao.putSyncState(state);
            return true;
        });
    }

    /**
     * The revision is raised and needsReconcile set even when no row exists for this ID.
     */
    public void deleteConfirmedTask(String taskId) {
        requireId(taskId);
        database.runInTransaction(() -> {
            TimerSyncStateEntity state = changed();
            dao.deleteTask(scope.key, taskId);
            dao.putSyncState(state);
        });
    }

    public void setLocalReminderEnabled(String taskId, boolean enabled, long now) {
        requireId(taskId);
        database.runInTransaction(() -> {
            TimerTaskEntity task = dao.task(scope.key, taskId);
            if (task == null) throw new IllegalArgumentException("Timer does not belong to this scope");
            TimerLocalSettingsEntity settings = dao.settings(scope.key, taskId);
            // A missing settings row counts as enabled, so the method returns early when nothing
            // would change. Example: no row and enabled true gives true == true, so nothing is
            // written.
            if ((settings == null || settings.reminderEnabled) == enabled) return;
            TimerLocalSettingsEntity next = new TimerLocalSettingsEntity();
            next.scopeKey = scope.key; next.taskId = taskId; next.reminderEnabled = enabled; next.updatedAt = now;
            // The definition stays the same, but planRevision is raised so anything comparing plan
            // revisions sees the reminder change; changed() also raises the sync revision.
            dao.putSettings(next); task.planRevision++; dao.putTask(task); dao.putSyncState(changed());
        });
    }

    /**
     * Runs outside a transaction; before the first write it returns a new, unsaved row filled in
     * only with the scope fields.
     */
    public TimerSyncStateEntity syncState() { return state(); }

    /**
     * Clears needsReconcile only if no change has raised the revision since the caller read it;
     * false means another reconcile pass is needed.
     */
    public boolean markReconciled(long requestRevision) {
        return database.runInTransaction(() -> {
            TimerSyncStateEntity state = state();
            if (state.requestRevision != requestRevision) return false;
            state.needsReconcile = false;
            dao.putSyncState(state);
            return true;
        });
    }

    /**
     * The new row is not saved here; each caller saves it with putSyncState after changing it.
     */
    private TimerSyncStateEntity state() {
        TimerSyncStateEntity state = dao.syncState(scope.key);
        if (state != null) return state;
        state = new TimerSyncStateEntity();
        state.scopeKey = scope.key; state.host = scope.host; state.environment = scope.environment;
        state.tenant = scope.tenant; state.account = scope.account; state.channel = scope.channel;
        return state;
    }

    private TimerSyncStateEntity changed() { TimerSyncStateEntity state = state(); state.requestRevision++; state.needsReconcile = true; dao.putSyncState(state); return state; }
    private void put(ClawTimerTask definition, long serverTime) {
        TimerTaskEntity old = dao.task(scope.key, definition.taskId), row = new TimerTaskEntity();
        row.scopeKey = scope.key; row.taskId = definition.taskId; row.definition = definition.copy();
        // A new row starts at 1; an existing row keeps its planRevision when the JSON is equal and
        // gains 1 when it differs. Example: old 3 with changed fields gives 4.
        row.planRevision = old == null ? 1 : old.planRevision + (JSON.toJson(old.definition).equals(JSON.toJson(definition)) ? 0 : 1);
        row.lastSyncedAt = serverTime; dao.putTask(row);
    }
    /**
     * Example: a stored version of 5 and an incoming 4 regresses; a stored version of 0 accepts
     * any incoming version.
     */
    private static boolean regresses(TimerTaskEntity old, ClawTimerTask next) { return old != null && old.definition.version > 0 && next.version < old.definition.version; }
    private static ClawTimerTask validated(ClawTimerTask task) {
        if (task == null) throw new IllegalArgumentException("A confirmed timer definition is required");
        requireId(task.taskId);
        // Requires a non-blank title, a version of at least 0, an end strictly after the start, an
        // interval of at least 1 in MINUTE, HOUR or DAY, and a status other than DELETED.
        if (task.title == null || task.title.trim().isEmpty() || task.version < 0 || task.endAtMillis <= task.startAtMillis
                || task.intervalValue < 1 || !Arrays.asList("MINUTE", "HOUR", "DAY").contains(task.intervalUnit)
                || "DELETED".equals(task.status)) throw new IllegalArgumentException("Invalid timer definition");
        // ZoneId.of throws for a null or unknown zone ID, which rejects the definition.
        ZoneId.of(task.timezone);
        // Null repeatDays is allowed; each listed day must be between 1 and 7.
        if (task.repeatDays != null) for (Integer day : task.repeatDays)
            if (day == null || day < 1 || day > 7) throw new IllegalArgumentException("Invalid timer weekday");
        return task.copy();
    }
    private static void requireId(String id) { if (id == null || id.trim().isEmpty()) throw new IllegalArgumentException("A server timer ID is required"); }

    /**
     * Its fields are private, so callers can only hand the request back to commitCompleteSnapshot,
     * which checks both the scope and the revision.
     */
    public static final class SnapshotRequest { private final String scope; private final long revision; private SnapshotRequest(String scope, long revision) { this.scope = scope; this.revision = revision; } }
    public static final class LocalTask {
        public final ClawTimerTask definition; public final boolean reminderEnabled; public final long planRevision, lastSyncedAt;
        private LocalTask(TimerTaskEntity row, TimerLocalSettingsEntity settings) {
            // A task with no settings row counts as having reminders enabled.
            definition = row.definition.copy(); reminderEnabled = settings == null || settings.reminderEnabled; planRevision = row.planRevision; lastSyncedAt = row.lastSyncedAt;
        }
        /**
         * A reminder needs all four checks to pass: the local switch, the definition's enabled
         * flag, NORMAL status and the CLIENT_SDK execution owner.
         */
        public boolean canRemind() { return reminderEnabled && definition.enabled && "NORMAL".equals(definition.status) && "CLIENT_SDK".equals(definition.executionOwner); }
    }
}
