package com.selviro.claw.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.selviro.claw.database.entity.CalendarCopyEntity

internal class CalendarCopyInsertAdapter : EntityInsertAdapter<CalendarCopyEntity>() {
  /**
   * Under OR IGNORE, if a pending copy already exists for this key, that row and its definition
   * are kept rather than overwritten.
   */
  protected override fun createQuery(): String = "INSERT OR IGNORE INTO `calendar_copy_pending` (`scope_key`,`task_id`,`definition`) VALUES (?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CalendarCopyEntity) {
    statement.bindText(1, entity.scopeKey)
    statement.bindText(2, entity.taskId)
    statement.bindText(3, entity.definition)
  }
}
