/*
 * Per-task local setting row in timer_local_settings, keyed by scope and task. reminderEnabled
 * starts true in Java and as defaultValue "1" in the schema, matching DEFAULT 1 in MIGRATION_2_3.
 */
package com.selviro.claw.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = "timer_local_settings", primaryKeys = {"scope_key", "task_id"})
public class TimerLocalSettingsEntity {
    @NonNull @ColumnInfo(name = "scope_key") public String scopeKey = "";
    @NonNull @ColumnInfo(name = "task_id") public String taskId = "";
    @ColumnInfo(name = "reminder_enabled", defaultValue = "1") public boolean reminderEnabled = true;
    @ColumnInfo(name = "updated_at") public long updatedAt;
}
