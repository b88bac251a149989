/*
 * Saves TimerSyncStateEntity rows into timer_sync_state, binding the nine values by position in
 * the same order as the column list in createQuery. A row that clashes on a unique key is replaced
 * whole.
 */
package com.selviro.claw.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.selviro.claw.database.entity.TimerSyncStateEntity

internal class TimerSyncStateInsertAdapter : EntityInsertAdapter<TimerSyncStateEntity>() {
  protected override fun createQuery(): String = "INSERT OR REPLACE INTO `timer_sync_state` (`scope_key`,`host`,`environment`,`tenant`,`account`,`channel`,`request_revision`,`last_full_sync_at`,`needs_reconcile`) VALUES (?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: TimerSyncStateEntity) {
    statement.bindText(1, entity.scopeKey)
    statement.bindText(2, entity.host)
    statement.bindText(3, entity.environment)
    statement.bindText(4, entity.tenant)
    statement.bindText(5, entity.account)
    statement.bindText(6, entity.channel)
    statement.bindLong(7, entity.requestRevision)
    statement.bindLong(8, entity.lastFullSyncAt)
    // needsReconcile is stored as 1 for true and 0 for false, because SQLite has no boolean column
    // type.
    val _tmp: Int = if (entity.needsReconcile) 1 else 0
    statement.bindLong(9, _tmp.toLong())
  }
}
