/*
 * Row of calendar_sync, one per (scope_key, task_id), holding the linked event id, a conflict flag
 * and text columns kept non-null by their initialisers. TimerDao.acknowledgeCalendarSync moves a
 * row when its taskId changes.
 */
package com.selviro.claw.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = "calendar_sync", primaryKeys = {"scope_key", "task_id"})
public class CalendarSyncEntity {
    @NonNull @ColumnInfo(name = "scope_key") public String scopeKey = "";
    @NonNull @ColumnInfo(name = "task_id") public String taskId = "";
    @ColumnInfo(name = "event_id") public long eventId;
    @NonNull public String baseline = "";
    public boolean conflict;
    @NonNull public String local = "";
    @NonNull public String remote = "";
    @NonNull public String reason = "";
    @NonNull public String resolution = "";
    @NonNull @ColumnInfo(name = "request_id") public String requestId = "";
}
