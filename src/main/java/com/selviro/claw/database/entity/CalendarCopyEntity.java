/*
 * Row of calendar_copy_pending, keyed by scope and task, holding one definition string per task
 * with non-null initialisers for the NOT NULL columns.
 */
package com.selviro.claw.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = "calendar_copy_pending", primaryKeys = {"scope_key", "task_id"})
public class CalendarCopyEntity {
    @NonNull @ColumnInfo(name = "scope_key") public String scopeKey = "";
    @NonNull @ColumnInfo(name = "task_id") public String taskId = "";
    @NonNull public String definition = "";
}
