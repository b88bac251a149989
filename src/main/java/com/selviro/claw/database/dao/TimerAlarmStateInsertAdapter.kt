/*
 * Writes TimerAlarmStateEntity rows into timer_alarm_state, replacing any stored row that clashes
 * on a unique key.
 */
package com.selviro.claw.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.selviro.claw.database.entity.TimerAlarmStateEntity

internal class TimerAlarmStateInsertAdapter : EntityInsertAdapter<TimerAlarmStateEntity>() {
  protected override fun createQuery(): String = "INSERT OR REPLACE INTO `timer_alarm_state` (`id`,`scope_key`,`sequence`,`baseline`,`alarm_at`) VALUES (?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: TimerAlarmStateEntity) {
    // id and sequence are widened with toLong because the statement binds integers only as 64-bit
    // longs; baseline and alarmAt are bound as they are.
    statement.bindLong(1, entity.id.toLong())
    statement.bindText(2, entity.scopeKey)
    statement.bindLong(3, entity.sequence.toLong())
    statement.bindLong(4, entity.baseline)
    statement.bindLong(5, entity.alarmAt)
  }
}
