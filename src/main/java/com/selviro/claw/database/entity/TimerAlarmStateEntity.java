/*
 * Single-row record for timer_alarm_state: id defaults to 1, the only key TimerDao.alarmState
 * reads, so each put replaces the one stored state.
 */
package com.selviro.claw.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "timer_alarm_state")
public class TimerAlarmStateEntity {
    @PrimaryKey @ColumnInfo(name = "id") public int id = 1;
    @NonNull @ColumnInfo(name = "scope_key") public String scopeKey = "";
    public int sequence;
    @ColumnInfo(name = "baseline") public long baseline;
    @ColumnInfo(name = "alarm_at") public long alarmAt;
}
