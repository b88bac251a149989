/*
 * Row of cloud_schedule keyed by scope and task, holding the definition text, a revision number
 * and a deleted flag stored as 0 or 1.
 */
package com.selviro.claw.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = "cloud_schedule", primaryKeys = {"scope_key", "task_id"})
public class CloudScheduleEntity {
    @NonNull @ColumnInfo(name = "scope_key") public String scopeKey = "";
    @NonNull @ColumnInfo(name = "task_id") public String taskId = "";
    @NonNull public String definition = "";
    public long revision;
    public boolean deleted;
}
