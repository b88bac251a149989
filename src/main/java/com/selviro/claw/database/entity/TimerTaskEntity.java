/*
 * Row of timer_task keyed by scope and task, carrying a ClawTimerTask flattened into
 * definition_-prefixed columns plus the last sync time and a plan revision.
 */
package com.selviro.claw.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;

import com.selviro.claw.data.response.ClawTimerTask;

@Entity(tableName = "timer_task", primaryKeys = {"scope_key", "task_id"})
public class TimerTaskEntity {
    @NonNull @ColumnInfo(name = "scope_key") public String scopeKey = "";
    @NonNull @ColumnInfo(name = "task_id") public String taskId = "";
    // Every ClawTimerTask field becomes a definition_ column, so changing that class changes this
    // table's schema and needs a migration.
    @Embedded(prefix = "definition_") @NonNull public ClawTimerTask definition = new ClawTimerTask();
    @ColumnInfo(name = "last_synced_at") public long lastSyncedAt;
    @ColumnInfo(name = "plan_revision") public long planRevision;
    public TimerTaskEntity() {
    }
}
