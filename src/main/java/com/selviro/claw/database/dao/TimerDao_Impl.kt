/*
 * Implements TimerDao with its own SQL strings over Room's connection API, covering timer tasks,
 * local settings, reminder records, a single alarm-state row, sync state, cloud schedules, and
 * calendar copy and sync rows. Each write goes through an insert adapter or through execute, and
 * each runs inside its own write transaction. Reads go through queryList, which binds the
 * arguments, steps every row and maps it with one of the read functions. deleteTask and the two
 * default-method overrides wrap several steps in runInTransaction so those steps commit or roll
 * back as a unit. Most lookups filter by scope_key, usually paired with task_id; the alarm-state,
 * pruning and clear calls do not.
 */
package com.selviro.claw.database.dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.selviro.claw.data.response.ClawTimerTask
import com.selviro.claw.database.Converters
import com.selviro.claw.database.entity.CalendarCopyEntity
import com.selviro.claw.database.entity.CalendarSyncEntity
import com.selviro.claw.database.entity.CloudScheduleEntity
import com.selviro.claw.database.entity.TimerAlarmStateEntity
import com.selviro.claw.database.entity.TimerLocalSettingsEntity
import com.selviro.claw.database.entity.TimerReminderRecordEntity
import com.selviro.claw.database.entity.TimerSyncStateEntity
import com.selviro.claw.database.entity.TimerTaskEntity
import kotlin.reflect.KClass

/**
 * Room implementation of [TimerDao] on the room-runtime 2.7 connection API. The insert adapters
 * are the dao/\*InsertAdapter classes; every query prepares one statement and closes it before
 * returning.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
class TimerDao_Impl(
  __db: RoomDatabase,
) : TimerDao {
  /**
   * Shared handle for every performBlocking and runInTransaction call, so all reads and writes
   * here go through this one database.
   */
  private val __db: RoomDatabase = __db
  /**
   * Each adapter instance is created once and reused on every put or insert call for its entity
   * type.
   */
  private val __insertAdapterOfTimerTaskEntity = TimerTaskInsertAdapter()
  private val __insertAdapterOfTimerLocalSettingsEntity = TimerLocalSettingsInsertAdapter()
  private val __insertAdapterOfTimerReminderRecordEntity = TimerReminderRecordInsertAdapter()
  private val __insertAdapterOfTimerAlarmStateEntity = TimerAlarmStateInsertAdapter()
  private val __insertAdapterOfTimerSyncStateEntity = TimerSyncStateInsertAdapter()
  private val __insertAdapterOfCloudScheduleEntity = CloudScheduleInsertAdapter()
  private val __insertAdapterOfCalendarCopyEntity = CalendarCopyInsertAdapter()
  private val __insertAdapterOfCalendarSyncEntity = CalendarSyncInsertAdapter()

  /**
   * performBlocking(__db, false, true) asks for a writable connection inside a transaction, so the
   * insert commits on return or rolls back if it throws.
   */
  public override fun putTask(task: TimerTaskEntity) {
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfTimerTaskEntity.insert(_connection, task)
    }
  }

  /**
   * firstOrNull returns null when no row matches. A null scopeKey or taskId is bound as SQL NULL,
   * and "= NULL" is never true, so such a call finds nothing.
   */
  public override fun task(scopeKey: String?, taskId: String?): TimerTaskEntity? =
      queryList("SELECT * FROM timer_task WHERE scope_key = ? AND task_id = ?", arrayOf(scopeKey, taskId), ::readTask).firstOrNull()

  /**
   * Rows come back ordered by the embedded definition's start time, earliest first, and rows with
   * equal start times have no guaranteed order.
   */
  public override fun tasks(scopeKey: String?): List<TimerTaskEntity> =
      queryList("SELECT * FROM timer_task WHERE scope_key = ? ORDER BY definition_startAtMillis", arrayOf(scopeKey), ::readTask)

  public override fun putSettings(settings: TimerLocalSettingsEntity) {
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfTimerLocalSettingsEntity.insert(_connection, settings)
    }
  }

  public override fun settings(scopeKey: String?, taskId: String?): TimerLocalSettingsEntity? =
      queryList("SELECT * FROM timer_local_settings WHERE scope_key = ? AND task_id = ?", arrayOf(scopeKey, taskId), ::readSettings).firstOrNull()

  /**
   * Returns the row id produced by insertAndReturnId for the inserted record.
   */
  public override fun insertReminderRecord(record: TimerReminderRecordEntity): Long =
      performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfTimerReminderRecordEntity.insertAndReturnId(_connection, record)
      }

  /**
   * Only records in state 'DELETED' are returned, with the oldest delivered_at first.
   */
  public override fun deletionRecords(scopeKey: String?): List<TimerReminderRecordEntity> =
      queryList("SELECT * FROM timer_reminder_record WHERE scope_key = ? AND state = 'DELETED' ORDER BY delivered_at ASC", arrayOf(scopeKey), ::readReminderRecord)

  /**
   * Both deletes run inside one outer transaction: either both tables lose the task's rows or
   * neither does. Reminder records are removed first. Settings, cloud schedule and calendar rows
   * for the same key are not touched.
   */
  public override fun deleteTask(scopeKey: String?, taskId: String?) {
    __db.runInTransaction {
      execute("DELETE FROM timer_reminder_record WHERE scope_key = ? AND task_id = ?", arrayOf(scopeKey, taskId))
      execute("DELETE FROM timer_task WHERE scope_key = ? AND task_id = ?", arrayOf(scopeKey, taskId))
    }
  }

  public override fun reminderRecords(scopeKey: String?, taskId: String?): List<TimerReminderRecordEntity> =
      queryList("SELECT * FROM timer_reminder_record WHERE scope_key = ? AND task_id = ? ORDER BY trigger_at", arrayOf(scopeKey, taskId), ::readReminderRecord)

  public override fun putAlarmState(state: TimerAlarmStateEntity) {
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfTimerAlarmStateEntity.insert(_connection, state)
    }
  }

  /**
   * The alarm state is read as a single row with id 1, and this query ignores rows with any other
   * id.
   */
  public override fun alarmState(): TimerAlarmStateEntity? =
      queryList("SELECT * FROM timer_alarm_state WHERE id = 1", arrayOf(), ::readAlarmState).firstOrNull()

  /**
   * Deletes every row in the table, not only the row with id 1.
   */
  public override fun clearAlarmState() {
    execute("DELETE FROM timer_alarm_state", arrayOf())
  }

  public override fun putSyncState(state: TimerSyncStateEntity) {
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfTimerSyncStateEntity.insert(_connection, state)
    }
  }

  public override fun syncState(scopeKey: String?): TimerSyncStateEntity? =
      queryList("SELECT * FROM timer_sync_state WHERE scope_key = ?", arrayOf(scopeKey), ::readSyncState).firstOrNull()

  /**
   * Deletes records from every scope whose delivered_at is strictly below cutoff. With cutoff
   * 1000, a row at 999 is deleted and a row at 1000 stays.
   */
  public override fun pruneReminderRecords(cutoff: Long) {
    execute("DELETE FROM timer_reminder_record WHERE delivered_at < ?", arrayOf(cutoff))
  }

  public override fun putSchedule(schedule: CloudScheduleEntity) {
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfCloudScheduleEntity.insert(_connection, schedule)
    }
  }

  public override fun schedule(scopeKey: String?, taskId: String?): CloudScheduleEntity? =
      queryList("SELECT * FROM cloud_schedule WHERE scope_key = ? AND task_id = ?", arrayOf(scopeKey, taskId), ::readCloudSchedule).firstOrNull()

  public override fun schedules(scopeKey: String?): List<CloudScheduleEntity> =
      queryList("SELECT * FROM cloud_schedule WHERE scope_key = ? ORDER BY task_id", arrayOf(scopeKey), ::readCloudSchedule)

  /**
   * Returns the row id from insertAndReturnId for the stored copy.
   */
  public override fun putCalendarCopy(copy: CalendarCopyEntity): Long =
      performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfCalendarCopyEntity.insertAndReturnId(_connection, copy)
      }

  public override fun pendingCalendarCopies(scopeKey: String?): List<CalendarCopyEntity> =
      queryList("SELECT * FROM calendar_copy_pending WHERE scope_key = ? ORDER BY task_id", arrayOf(scopeKey), ::readCalendarCopy)

  public override fun removeCalendarCopy(scopeKey: String?, taskId: String?) {
    execute("DELETE FROM calendar_copy_pending WHERE scope_key = ? AND task_id = ?", arrayOf(scopeKey, taskId))
  }

  /**
   * Returns how many rows were deleted, taken from the changes() count in execute, and returns 0
   * when the table was already empty.
   */
  public override fun clearCalendarCopies(): Int = execute("DELETE FROM calendar_copy_pending", arrayOf())

  public override fun putCalendarSync(sync: CalendarSyncEntity) {
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfCalendarSyncEntity.insert(_connection, sync)
    }
  }

  public override fun calendarSync(scopeKey: String?, taskId: String?): CalendarSyncEntity? =
      queryList("SELECT * FROM calendar_sync WHERE scope_key = ? AND task_id = ?", arrayOf(scopeKey, taskId), ::readCalendarSync).firstOrNull()

  public override fun calendarSyncs(scopeKey: String?): List<CalendarSyncEntity> =
      queryList("SELECT * FROM calendar_sync WHERE scope_key = ? ORDER BY task_id", arrayOf(scopeKey), ::readCalendarSync)

  public override fun removeCalendarSync(scopeKey: String?, taskId: String?) {
    execute("DELETE FROM calendar_sync WHERE scope_key = ? AND task_id = ?", arrayOf(scopeKey, taskId))
  }

  /**
   * Works like clearCalendarCopies but on calendar_sync, returning the number of deleted rows.
   */
  public override fun clearCalendarSyncs(): Int = execute("DELETE FROM calendar_sync", arrayOf())

  // @Transaction default methods: the interface body runs inside one write transaction.
  public override fun acknowledgeCalendarSync(old: String?, sync: CalendarSyncEntity?) {
    // super runs TimerDao's default body. runInTransaction commits only if that body returns
    // normally and rolls back all of its writes if it throws.
    __db.runInTransaction { super.acknowledgeCalendarSync(old, sync) }
  }

  /**
   * The Boolean returned by the default body is passed through unchanged once the transaction
   * commits.
   */
  public override fun resetCalendarInstallation(): Boolean =
      __db.runInTransaction<Boolean> { super.resetCalendarInstallation() }

  // Binds args in order (null → NULL, Long/Int → integer, else text) and maps every row.
  private fun <T> queryList(sql: String, args: Array<Any?>, read: (SQLiteStatement) -> T): List<T> =
      performBlocking(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        // The finally block closes the statement even when binding, stepping or a read function
        // throws, for example on a missing column.
        try {
          bindArgs(_stmt, args)
          val _result: MutableList<T> = mutableListOf()
          // step() returns true while a row is available. With no matching rows the loop never
          // runs, and an empty list is returned.
          while (_stmt.step()) _result.add(read(_stmt))
          _result
        } finally {
          _stmt.close()
        }
      }

  // Runs one write statement and returns the number of rows it changed.
  private fun execute(sql: String, args: Array<Any?>): Int =
      performBlocking(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          bindArgs(_stmt, args)
          // The statement returns no rows, so the result of step() is not used.
          _stmt.step()
        } finally {
          _stmt.close()
        }
        // changes() counts the rows altered by the last write on this connection. It is read
        // inside the same block, so it reflects the statement just run; deleting three rows yields
        // 3.
        _connection.prepare("SELECT changes()").let { _changes ->
          try {
            // Falls back to 0 if changes() yields no row.
            if (_changes.step()) _changes.getLong(0).toInt() else 0
          } finally {
            _changes.close()
          }
        }
      }

  private fun bindArgs(statement: SQLiteStatement, args: Array<Any?>) {
    // SQLite parameters are 1-based, so element 0 binds to the first "?": arrayOf(scopeKey,
    // taskId) binds scopeKey at 1 and taskId at 2. Any other type, such as a Boolean, is bound as
    // its toString() text.
    args.forEachIndexed { index, value ->
      when (value) {
        null -> statement.bindNull(index + 1)
        is Long -> statement.bindLong(index + 1, value)
        is Int -> statement.bindLong(index + 1, value.toLong())
        else -> statement.bindText(index + 1, value.toString())
      }
    }
  }

  /**
   * Looks up the column by name, so the column order of SELECT * does not matter, and an unknown
   * name throws.
   */
  private fun textOrNull(statement: SQLiteStatement, column: String): String? {
    val index = getColumnIndexOrThrow(statement, column)
    return if (statement.isNull(index)) null else statement.getText(index)
  }

  /**
   * Used for the columns this DAO reads as non-null, so no null check is made before getText.
   */
  private fun text(statement: SQLiteStatement, column: String): String =
      statement.getText(getColumnIndexOrThrow(statement, column))

  private fun long(statement: SQLiteStatement, column: String): Long =
      statement.getLong(getColumnIndexOrThrow(statement, column))

  /**
   * Builds the entity from its own columns, then rebuilds the nested ClawTimerTask from the
   * columns prefixed with definition_.
   */
  private fun readTask(statement: SQLiteStatement): TimerTaskEntity {
    val _item = TimerTaskEntity()
    _item.scopeKey = text(statement, "scope_key")
    _item.taskId = text(statement, "task_id")
    _item.lastSyncedAt = long(statement, "last_synced_at")
    _item.planRevision = long(statement, "plan_revision")
    val _definition = ClawTimerTask()
    _definition.taskId = textOrNull(statement, "definition_taskId")
    _definition.title = textOrNull(statement, "definition_title")
    _definition.content = textOrNull(statement, "definition_content")
    _definition.categoryCode = textOrNull(statement, "definition_categoryCode")
    _definition.timezone = textOrNull(statement, "definition_timezone")
    _definition.categoryLabel = textOrNull(statement, "definition_categoryLabel")
    _definition.categoryColor = textOrNull(statement, "definition_categoryColor")
    _definition.version = long(statement, "definition_version")
    _definition.status = textOrNull(statement, "definition_status")
    _definition.executionOwner = textOrNull(statement, "definition_executionOwner")
    _definition.startAtMillis = long(statement, "definition_startAtMillis")
    _definition.endAtMillis = long(statement, "definition_endAtMillis")
    // The interval is stored as a 64-bit integer and narrowed with toInt(), which keeps only the
    // low 32 bits if the value is larger.
    _definition.intervalValue = long(statement, "definition_intervalValue").toInt()
    _definition.intervalUnit = textOrNull(statement, "definition_intervalUnit")
    // Integer flags map to Boolean: 0 is false and any other value is true.
    _definition.enabled = long(statement, "definition_enabled") != 0L
    // repeatDays is stored as text such as "1,3", which the converter turns into [1, 3]. A NULL
    // column stays null.
    _definition.repeatDays = Converters.strToListInt(textOrNull(statement, "definition_repeatDays"))
    _item.definition = _definition
    return _item
  }

  private fun readSettings(statement: SQLiteStatement): TimerLocalSettingsEntity {
    val _item = TimerLocalSettingsEntity()
    _item.scopeKey = text(statement, "scope_key")
    _item.taskId = text(statement, "task_id")
    // reminder_enabled follows the same rule as the other flags: 0 is false and any other value is
    // true.
    _item.reminderEnabled = long(statement, "reminder_enabled") != 0L
    _item.updatedAt = long(statement, "updated_at")
    return _item
  }

  private fun readReminderRecord(statement: SQLiteStatement): TimerReminderRecordEntity {
    val _item = TimerReminderRecordEntity()
    _item.scopeKey = text(statement, "scope_key")
    _item.taskId = text(statement, "task_id")
    _item.triggerAt = long(statement, "trigger_at")
    _item.phase = text(statement, "phase")
    _item.planRevision = long(statement, "plan_revision")
    _item.state = text(statement, "state")
    _item.createdAt = long(statement, "created_at")
    _item.deliveredAt = long(statement, "delivered_at")
    return _item
  }

  private fun readAlarmState(statement: SQLiteStatement): TimerAlarmStateEntity {
    val _item = TimerAlarmStateEntity()
    // id and sequence are read as 64-bit values and narrowed to Int.
    _item.id = long(statement, "id").toInt()
    _item.scopeKey = text(statement, "scope_key")
    _item.sequence = long(statement, "sequence").toInt()
    _item.baseline = long(statement, "baseline")
    _item.alarmAt = long(statement, "alarm_at")
    return _item
  }

  private fun readSyncState(statement: SQLiteStatement): TimerSyncStateEntity {
    val _item = TimerSyncStateEntity()
    _item.scopeKey = text(statement, "scope_key")
    _item.host = text(statement, "host")
    _item.environment = text(statement, "environment")
    _item.tenant = text(statement, "tenant")
    _item.account = text(statement, "account")
    _item.channel = text(statement, "channel")
    _item.requestRevision = long(statement, "request_revision")
    _item.lastFullSyncAt = long(statement, "last_full_sync_at")
    // needs_reconcile is stored as an integer flag, and any non-zero value reads as true.
    _item.needsReconcile = long(statement, "needs_reconcile") != 0L
    return _item
  }

  private fun readCloudSchedule(statement: SQLiteStatement): CloudScheduleEntity {
    val _item = CloudScheduleEntity()
    _item.scopeKey = text(statement, "scope_key")
    _item.taskId = text(statement, "task_id")
    // The schedule definition is kept as a single text column and is not parsed here.
    _item.definition = text(statement, "definition")
    _item.revision = long(statement, "revision")
    _item.deleted = long(statement, "deleted") != 0L
    return _item
  }

  private fun readCalendarCopy(statement: SQLiteStatement): CalendarCopyEntity {
    val _item = CalendarCopyEntity()
    _item.scopeKey = text(statement, "scope_key")
    _item.taskId = text(statement, "task_id")
    _item.definition = text(statement, "definition")
    return _item
  }

  private fun readCalendarSync(statement: SQLiteStatement): CalendarSyncEntity {
    val _item = CalendarSyncEntity()
    _item.scopeKey = text(statement, "scope_key")
    _item.taskId = text(statement, "task_id")
    _item.eventId = long(statement, "event_id")
    _item.baseline = text(statement, "baseline")
    // conflict is an integer flag. local, remote, reason, resolution and request_id are all read
    // with text, so each is expected to be non-null.
    _item.conflict = long(statement, "conflict") != 0L
    _item.local = text(statement, "local")
    _item.remote = text(statement, "remote")
    _item.reason = text(statement, "reason")
    _item.resolution = text(statement, "resolution")
    _item.requestId = text(statement, "request_id")
    return _item
  }

  public companion object {
    /**
     * Converters has only static methods, so no converter instance is required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
