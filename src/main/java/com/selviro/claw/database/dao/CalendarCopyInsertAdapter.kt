package com.selviro.claw.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.selviro.claw.database.entity.CalendarCopyEntity

internal class CalendarCopyInsertAdapter : EntityInsertAdapter<CalendarCopyEntity>() {
  /**
   * Under OR REPLACE (TimerDao.putCalendarCopy), a pending copy already stored for this key is
   * overwritten with the new definition.
   */
  protected override fun createQuery(): String = "INSERT OR REPLACE INTO `calendar_copy_pending` (`scope_key`,`task_id`,`definition`) VALUES (?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CalendarCopyEntity) {
    statement.bindText(1, entity.scopeKey)
    statement.bindText(2, entity.taskId)
    statement.bindText(3, entity.definition)
  }
}
