/*
 * One reminder occurrence in timer_reminder_record, keyed by scope, task, trigger time and phase,
 * so each phase of a trigger is stored once. New objects start as phase "AT_TIME" and state
 * "PENDING"; TimerDao.deletionRecords reads rows whose state is "DELETED".
 */
package com.selviro.claw.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = "timer_reminder_record", primaryKeys = {"scope_key", "task_id", "trigger_at", "phase"})
public class TimerReminderRecordEntity {
    @NonNull @ColumnInfo(name = "scope_key") public String scopeKey = "";
    @NonNull @ColumnInfo(name = "task_id") public String taskId = "";
    @ColumnInfo(name = "trigger_at") public long triggerAt;
    @NonNull public String phase = "AT_TIME";
    @ColumnInfo(name = "plan_revision") public long planRevision;
    @NonNull public String state = "PENDING";
    @ColumnInfo(name = "created_at") public long createdAt;
    // Defaults to 0; TimerDao.pruneReminderRecords compares this value to its cutoff.
    @ColumnInfo(name = "delivered_at") public long deliveredAt;
}
