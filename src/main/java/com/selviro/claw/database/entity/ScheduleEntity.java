/*
 * Room entity for one locally stored schedule row. The two public fields are read and written
 * directly, and Room reaches the private columns through the getters and setters. Rows are keyed
 * by a string id, so each row needs an id unique within the table.
 */
package com.selviro.claw.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 本地日程（schedule 表）。scope_key 区分账号，scene 区分页面场景（默认 daily_schedule）。
 */
@Entity(tableName = "schedule")
public class ScheduleEntity {
    /**
     * The Java initializer and the column default both give the empty string, so a new object and
     * a row inserted without this column agree.
     */
    @NonNull @ColumnInfo(name = "scope_key", defaultValue = "''") public String scopeKey = "";
    @NonNull @ColumnInfo(name = "scene", defaultValue = "'daily_schedule'") public String scene = "daily_schedule";

    /**
     * Primary key, non-null; it starts empty and must be set to a distinct value before insert, or
     * two new objects would share one key.
     */
    @PrimaryKey @NonNull @ColumnInfo(name = "id") private String id = "";
    @ColumnInfo(name = "title") private String title;
    @ColumnInfo(name = "note") private String note;
    @ColumnInfo(name = "category") private String category;
    /**
     * Nothing here checks that end comes after start; a field never set stays 0.
     */
    @ColumnInfo(name = "start_at_millis") private long startAtMillis;
    @ColumnInfo(name = "end_at_millis") private long endAtMillis;
    @ColumnInfo(name = "repeat_mode") private String repeatMode;
    /**
     * Nullable and independent of id; it stays null until set.
     */
    @ColumnInfo(name = "backend_id") private String backendId;

    @NonNull
    public String getId() { return id; }

    public void setId(@NonNull String id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getNote() { return note; }

    public void setNote(String note) { this.note = note; }

    public String getCategory() { return category; }

    public void setCategory(String category) { this.category = category; }

    public long getStartAtMillis() { return startAtMillis; }

    public void setStartAtMillis(long startAtMillis) { this.startAtMillis = startAtMillis; }

    public long getEndAtMillis() { return endAtMillis; }

    public void setEndAtMillis(long endAtMillis) { this.endAtMillis = endAtMillis; }

    public String getRepeatMode() { return repeatMode; }

    public void setRepeatMode(String repeatMode) { this.repeatMode = repeatMode; }

    public String getBackendId() { return backendId; }

    public void setBackendId(String backendId) { this.backendId = backendId; }
}
