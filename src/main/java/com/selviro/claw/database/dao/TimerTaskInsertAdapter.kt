/*
 * Writes TimerTaskEntity rows into timer_task. The embedded ClawTimerTask definition is flattened
 * into definition_-prefixed columns beside the row's own scope_key, task_id, last_synced_at and
 * plan_revision. bind fills the twenty placeholders by position, so any column added to or
 * reordered in createQuery needs the matching index change in bind. A row that clashes on a unique
 * key is replaced whole.
 */
package com.selviro.claw.database.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.selviro.claw.data.response.ClawTimerTask
import com.selviro.claw.database.Converters
import com.selviro.claw.database.entity.TimerTaskEntity

internal class TimerTaskInsertAdapter : EntityInsertAdapter<TimerTaskEntity>() {
  /**
   * task_id and definition_taskId are separate columns. The first comes from the entity itself,
   * and the second comes from the definition and may be NULL.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `timer_task` (`scope_key`,`task_id`,`last_synced_at`,`plan_revision`,`definition_taskId`,`definition_title`,`definition_content`,`definition_categoryCode`,`definition_timezone`,`definition_categoryLabel`,`definition_categoryColor`,`definition_version`,`definition_status`,`definition_executionOwner`,`definition_startAtMillis`,`definition_endAtMillis`,`definition_intervalValue`,`definition_intervalUnit`,`definition_enabled`,`definition_repeatDays`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: TimerTaskEntity) {
    statement.bindText(1, entity.scopeKey)
    statement.bindText(2, entity.taskId)
    statement.bindLong(3, entity.lastSyncedAt)
    statement.bindLong(4, entity.planRevision)
    val _tmpDefinition: ClawTimerTask = entity.definition
    val _tmpDefinitionTaskId: String? = _tmpDefinition.taskId
    // Each nullable text field of the definition is bound with bindNull when absent, because
    // bindText accepts only a non-null string.
    if (_tmpDefinitionTaskId == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, _tmpDefinitionTaskId)
    }
    val _tmpDefinitionTitle: String? = _tmpDefinition.title
    if (_tmpDefinitionTitle == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpDefinitionTitle)
    }
    val _tmpDefinitionContent: String? = _tmpDefinition.content
    if (_tmpDefinitionContent == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpDefinitionContent)
    }
    val _tmpDefinitionCategoryCode: String? = _tmpDefinition.categoryCode
    if (_tmpDefinitionCategoryCode == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpDefinitionCategoryCode)
    }
    val _tmpDefinitionTimezone: String? = _tmpDefinition.timezone
    if (_tmpDefinitionTimezone == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpDefinitionTimezone)
    }
    val _tmpDefinitionCategoryLabel: String? = _tmpDefinition.categoryLabel
    if (_tmpDefinitionCategoryLabel == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpDefinitionCategoryLabel)
    }
    val _tmpDefinitionCategoryColor: String? = _tmpDefinition.categoryColor
    if (_tmpDefinitionCategoryColor == null) {
      statement.bindNull(11)
    } else {
      statement.bindText(11, _tmpDefinitionCategoryColor)
    }
    // version, startAtMillis and endAtMillis are bound directly as longs, with no null branch.
    statement.bindLong(12, _tmpDefinition.version)
    val _tmpDefinitionStatus: String? = _tmpDefinition.status
    if (_tmpDefinitionStatus == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, _tmpDefinitionStatus)
    }
    val _tmpDefinitionExecutionOwner: String? = _tmpDefinition.executionOwner
    if (_tmpDefinitionExecutionOwner == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpDefinitionExecutionOwner)
    }
    statement.bindLong(15, _tmpDefinition.startAtMillis)
    statement.bindLong(16, _tmpDefinition.endAtMillis)
    // intervalValue is an Int, so it is widened to Long for bindLong; for example, 15 is stored as
    // the integer 15.
    statement.bindLong(17, _tmpDefinition.intervalValue.toLong())
    val _tmpDefinitionIntervalUnit: String? = _tmpDefinition.intervalUnit
    if (_tmpDefinitionIntervalUnit == null) {
      statement.bindNull(18)
    } else {
      statement.bindText(18, _tmpDefinitionIntervalUnit)
    }
    // enabled is stored as integer 1 for true and 0 for false, so a disabled task writes 0 into
    // definition_enabled.
    val _tmp: Int = if (_tmpDefinition.enabled) 1 else 0
    statement.bindLong(19, _tmp.toLong())
    // repeatDays is turned into a single text value by Converters.listIntToStr. When that returns
    // null, definition_repeatDays is stored as NULL.
    val _tmpDefinitionRepeatDays: String? = Converters.listIntToStr(_tmpDefinition.repeatDays)
    if (_tmpDefinitionRepeatDays == null) {
      statement.bindNull(20)
    } else {
      statement.bindText(20, _tmpDefinitionRepeatDays)
    }
  }
}
