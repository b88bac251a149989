/*
 * Stores TimerLocalSettingsEntity in timer_local_settings under OR REPLACE, so a second write for
 * a clashing key overwrites the reminder flag and updated_at rather than adding a row.
 */
package com.selviro.claw.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.selviro.claw.database.entity.TimerLocalSettingsEntity

internal class TimerLocalSettingsInsertAdapter : EntityInsertAdapter<TimerLocalSettingsEntity>() {
  protected override fun createQuery(): String = "INSERT OR REPLACE INTO `timer_local_settings` (`scope_key`,`task_id`,`reminder_enabled`,`updated_at`) VALUES (?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: TimerLocalSettingsEntity) {
    statement.bindText(1, entity.scopeKey)
    statement.bindText(2, entity.taskId)
    // reminderEnabled is saved as integer 1 for true and 0 for false.
    val _tmp: Int = if (entity.reminderEnabled) 1 else 0
    statement.bindLong(3, _tmp.toLong())
    statement.bindLong(4, entity.updatedAt)
  }
}
