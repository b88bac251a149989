/*
 * Maps CloudScheduleEntity into cloud_schedule with INSERT OR REPLACE, so writing an entity whose
 * key clashes with a stored row swaps in the new definition, revision and deleted flag instead of
 * failing.
 */
package com.selviro.claw.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.selviro.claw.database.entity.CloudScheduleEntity

internal class CloudScheduleInsertAdapter : EntityInsertAdapter<CloudScheduleEntity>() {
  protected override fun createQuery(): String = "INSERT OR REPLACE INTO `cloud_schedule` (`scope_key`,`task_id`,`definition`,`revision`,`deleted`) VALUES (?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CloudScheduleEntity) {
    statement.bindText(1, entity.scopeKey)
    statement.bindText(2, entity.taskId)
    statement.bindText(3, entity.definition)
    statement.bindLong(4, entity.revision)
    // deleted is stored as integer 1 for true and 0 for false.
    val _tmp: Int = if (entity.deleted) 1 else 0
    statement.bindLong(5, _tmp.toLong())
  }
}
