/*
 * Writes CalendarSyncEntity rows into calendar_sync. Room calls createQuery for the SQL and bind
 * for each entity, which fills the ten placeholders in the same order as the column list. A row
 * that clashes on a unique key is replaced whole, so every column is bound on each write.
 */
package com.selviro.claw.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.selviro.claw.database.entity.CalendarSyncEntity

internal class CalendarSyncInsertAdapter : EntityInsertAdapter<CalendarSyncEntity>() {
  protected override fun createQuery(): String = "INSERT OR REPLACE INTO `calendar_sync` (`scope_key`,`task_id`,`event_id`,`baseline`,`conflict`,`local`,`remote`,`reason`,`resolution`,`request_id`) VALUES (?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CalendarSyncEntity) {
    statement.bindText(1, entity.scopeKey)
    statement.bindText(2, entity.taskId)
    statement.bindLong(3, entity.eventId)
    statement.bindText(4, entity.baseline)
    // SQLite has no boolean column type, so conflict is stored as integer 1 for true and 0 for
    // false.
    val _tmp: Int = if (entity.conflict) 1 else 0
    statement.bindLong(5, _tmp.toLong())
    statement.bindText(6, entity.local)
    statement.bindText(7, entity.remote)
    statement.bindText(8, entity.reason)
    statement.bindText(9, entity.resolution)
    statement.bindText(10, entity.requestId)
  }
}
