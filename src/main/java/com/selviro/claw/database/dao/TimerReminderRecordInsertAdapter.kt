/*
 * Inserts TimerReminderRecordEntity rows into timer_reminder_record under OR IGNORE, unlike the
 * other adapters here. If a row already clashes on a unique constraint, the stored record stays as
 * it is and the new one is dropped without an error, so a repeated insert through this adapter
 * cannot reset state or delivered_at.
 */
package com.selviro.claw.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.selviro.claw.database.entity.TimerReminderRecordEntity

internal class TimerReminderRecordInsertAdapter : EntityInsertAdapter<TimerReminderRecordEntity>() {
  protected override fun createQuery(): String = "INSERT OR IGNORE INTO `timer_reminder_record` (`scope_key`,`task_id`,`trigger_at`,`phase`,`plan_revision`,`state`,`created_at`,`delivered_at`) VALUES (?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: TimerReminderRecordEntity) {
    statement.bindText(1, entity.scopeKey)
    statement.bindText(2, entity.taskId)
    statement.bindLong(3, entity.triggerAt)
    statement.bindText(4, entity.phase)
    statement.bindLong(5, entity.planRevision)
    statement.bindText(6, entity.state)
    statement.bindLong(7, entity.createdAt)
    statement.bindLong(8, entity.deliveredAt)
  }
}
