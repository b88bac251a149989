/*
 * Room DAO for the timer tables: timer tasks and their local settings, reminder records, the
 * single alarm-state row, per-scope sync state, cloud schedule copies, and the Calendar
 * pending-copy and sync tables. Most rows are addressed by scope_key and task_id, while the alarm
 * state, reminder pruning and the two Calendar clears ignore scope. Writes are mostly REPLACE
 * upserts; reminder records use IGNORE so a repeated trigger is stored once. The two default
 * methods each group several statements into one transaction.
 */
package com.selviro.claw.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.selviro.claw.database.entity.CalendarCopyEntity;
import com.selviro.claw.database.entity.CalendarSyncEntity;
import com.selviro.claw.database.entity.CloudScheduleEntity;
import com.selviro.claw.database.entity.TimerAlarmStateEntity;
import com.selviro.claw.database.entity.TimerLocalSettingsEntity;
import com.selviro.claw.database.entity.TimerReminderRecordEntity;
import com.selviro.claw.database.entity.TimerSyncStateEntity;
import com.selviro.claw.database.entity.TimerTaskEntity;

import java.util.List;

@Dao
public interface TimerDao {
    /**
     * REPLACE overwrites the whole row for its (scope_key, task_id), including every embedded
     * definition_ column.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void putTask(TimerTaskEntity task);

    @Query("SELECT * FROM timer_task WHERE scope_key = :scopeKey AND task_id = :taskId")
    TimerTaskEntity task(String scopeKey, String taskId);

    /**
     * Ordered by the embedded start time, earliest first.
     */
    @Query("SELECT * FROM timer_task WHERE scope_key = :scopeKey ORDER BY definition_startAtMillis")
    List<TimerTaskEntity> tasks(String scopeKey);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void putSettings(TimerLocalSettingsEntity settings);

    @Query("SELECT * FROM timer_local_settings WHERE scope_key = :scopeKey AND task_id = :taskId")
    TimerLocalSettingsEntity settings(String scopeKey, String taskId);

    /**
     * With IGNORE, a record whose (scope_key, task_id, trigger_at, phase) already exists is
     * skipped and Room returns -1 instead of the new rowid. Callers can tell a first insert from a
     * repeat this way, and the stored state of the earlier row is kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertReminderRecord(TimerReminderRecordEntity record);

    /**
     * Only rows in state 'DELETED', oldest delivered_at first.
     */
    @Query("SELECT * FROM timer_reminder_record WHERE scope_key = :scopeKey AND state = 'DELETED' ORDER BY delivered_at ASC")
    List<TimerReminderRecordEntity> deletionRecords(String scopeKey);

    /**
     * Removes this task's reminder records and its timer_task row (see TimerDao_Impl). The
     * timer_local_settings and cloud_schedule rows stay.
     */
    @Query("DELETE FROM timer_reminder_record WHERE scope_key = :scopeKey AND task_id = :taskId")
    void deleteTask(String scopeKey, String taskId);

    @Query("SELECT * FROM timer_reminder_record WHERE scope_key = :scopeKey AND task_id = :taskId ORDER BY trigger_at")
    List<TimerReminderRecordEntity> reminderRecords(String scopeKey, String taskId);

    /**
     * The entity's id defaults to 1, so each put replaces the one row that alarmState reads.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void putAlarmState(TimerAlarmStateEntity state);

    /**
     * Returns null when nothing has been stored or after clearAlarmState.
     */
    @Query("SELECT * FROM timer_alarm_state WHERE id = 1")
    TimerAlarmStateEntity alarmState();

    @Query("DELETE FROM timer_alarm_state")
    void clearAlarmState();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void putSyncState(TimerSyncStateEntity state);

    @Query("SELECT * FROM timer_sync_state WHERE scope_key = :scopeKey")
    TimerSyncStateEntity syncState(String scopeKey);

    /**
     * Deletes across all scopes and states by delivered_at alone. Because delivered_at defaults to
     * 0, a record never given a delivery time falls below any positive cutoff.
     */
    @Query("DELETE FROM timer_reminder_record WHERE delivered_at < :cutoff")
    void pruneReminderRecords(long cutoff);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void putSchedule(CloudScheduleEntity schedule);

    @Query("SELECT * FROM cloud_schedule WHERE scope_key = :scopeKey AND task_id = :taskId")
    CloudScheduleEntity schedule(String scopeKey, String taskId);

    @Query("SELECT * FROM cloud_schedule WHERE scope_key = :scopeKey ORDER BY task_id")
    List<CloudScheduleEntity> schedules(String scopeKey);

    /**
     * Returns the rowid of the written row; REPLACE drops an earlier pending copy for the same
     * task.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long putCalendarCopy(CalendarCopyEntity copy);

    @Query("SELECT * FROM calendar_copy_pending WHERE scope_key = :scopeKey ORDER BY task_id")
    List<CalendarCopyEntity> pendingCalendarCopies(String scopeKey);

    @Query("DELETE FROM calendar_copy_pending WHERE scope_key = :scopeKey AND task_id = :taskId")
    void removeCalendarCopy(String scopeKey, String taskId);

    /**
     * Returns how many rows were deleted, which resetCalendarInstallation tests.
     */
    @Query("DELETE FROM calendar_copy_pending")
    int clearCalendarCopies();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void putCalendarSync(CalendarSyncEntity sync);

    @Query("SELECT * FROM calendar_sync WHERE scope_key = :scopeKey AND task_id = :taskId")
    CalendarSyncEntity calendarSync(String scopeKey, String taskId);

    @Query("SELECT * FROM calendar_sync WHERE scope_key = :scopeKey ORDER BY task_id")
    List<CalendarSyncEntity> calendarSyncs(String scopeKey);

    @Query("DELETE FROM calendar_sync WHERE scope_key = :scopeKey AND task_id = :taskId")
    void removeCalendarSync(String scopeKey, String taskId);

    /**
     * Returns how many rows were deleted, which resetCalendarInstallation tests.
     */
    @Query("DELETE FROM calendar_sync")
    int clearCalendarSyncs();

    /**
     * Writes the new sync row and, if its taskId differs from old, removes the row under old in
     * the same scope, all in one transaction. For old "a" and sync.taskId "b", row (scope, b) is
     * written and (scope, a) deleted. When the ids match, the upsert has already replaced the row,
     * so deleting would remove the fresh one.
     */
    @Transaction
    default void acknowledgeCalendarSync(String old, CalendarSyncEntity sync) {
        putCalendarSync(sync);
        if (!old.equals(sync.taskId)) removeCalendarSync(sync.scopeKey, old);
    }

    // 清空 Calendar 同步表与待复制表；任一表有行被删除时返回 true。
    @Transaction
    default boolean resetCalendarInstallation() {
        // Both deletes run before the test, so the second table is cleared even when the first had
        // rows; the transaction keeps the pair all-or-nothing.
        int syncs = clearCalendarSyncs(), copies = clearCalendarCopies();
        return syncs > 0 || copies > 0;
    }
}
