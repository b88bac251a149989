package com.selviro.claw.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.selviro.claw.database.dao.ScheduleDao
import com.selviro.claw.database.dao.ScheduleDao_Impl
import com.selviro.claw.database.dao.TimerDao
import com.selviro.claw.database.dao.TimerDao_Impl
import com.selviro.claw.database.dao.UsageRecordDao
import com.selviro.claw.database.dao.UsageRecordDao_Impl

import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(
    value = ["androidx.room.RoomProcessor"],
)
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class FeatureClawDatabase_Impl : FeatureClawDatabase() {
  private val _usageRecordDao: Lazy<UsageRecordDao> = lazy {
    UsageRecordDao_Impl(this)
  }

  private val _scheduleDao: Lazy<ScheduleDao> = lazy {
    ScheduleDao_Impl(this)
  }

  private val _timerDao: Lazy<TimerDao> = lazy {
    TimerDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5,
        "0eec2e65855e396e66fe29c1fb7dba34", "d098104abc240f818324b9617ad5e71a") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `usage_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `record_id` TEXT, `feature_id` INTEGER NOT NULL, `usage_type` TEXT, `value` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `upload_status` INTEGER NOT NULL, `create_time` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `schedule` (`scope_key` TEXT NOT NULL DEFAULT '', `scene` TEXT NOT NULL DEFAULT 'daily_schedule', `id` TEXT NOT NULL, `title` TEXT, `note` TEXT, `category` TEXT, `start_at_millis` INTEGER NOT NULL, `end_at_millis` INTEGER NOT NULL, `repeat_mode` TEXT, `backend_id` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `timer_task` (`scope_key` TEXT NOT NULL, `task_id` TEXT NOT NULL, `last_synced_at` INTEGER NOT NULL, `plan_revision` INTEGER NOT NULL, `definition_taskId` TEXT, `definition_title` TEXT, `definition_content` TEXT, `definition_categoryCode` TEXT, `definition_timezone` TEXT, `definition_categoryLabel` TEXT, `definition_categoryColor` TEXT, `definition_version` INTEGER NOT NULL, `definition_status` TEXT, `definition_executionOwner` TEXT, `definition_startAtMillis` INTEGER NOT NULL, `definition_endAtMillis` INTEGER NOT NULL, `definition_intervalValue` INTEGER NOT NULL, `definition_intervalUnit` TEXT, `definition_enabled` INTEGER NOT NULL, `definition_repeatDays` TEXT, PRIMARY KEY(`scope_key`, `task_id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `timer_local_settings` (`scope_key` TEXT NOT NULL, `task_id` TEXT NOT NULL, `reminder_enabled` INTEGER NOT NULL DEFAULT 1, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`scope_key`, `task_id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `timer_reminder_record` (`scope_key` TEXT NOT NULL, `task_id` TEXT NOT NULL, `trigger_at` INTEGER NOT NULL, `phase` TEXT NOT NULL, `plan_revision` INTEGER NOT NULL, `state` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `delivered_at` INTEGER NOT NULL, PRIMARY KEY(`scope_key`, `task_id`, `trigger_at`, `phase`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `timer_sync_state` (`scope_key` TEXT NOT NULL, `host` TEXT NOT NULL, `environment` TEXT NOT NULL, `tenant` TEXT NOT NULL, `account` TEXT NOT NULL, `channel` TEXT NOT NULL, `request_revision` INTEGER NOT NULL, `last_full_sync_at` INTEGER NOT NULL, `needs_reconcile` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`scope_key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `timer_alarm_state` (`id` INTEGER NOT NULL, `scope_key` TEXT NOT NULL, `sequence` INTEGER NOT NULL, `baseline` INTEGER NOT NULL, `alarm_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `cloud_schedule` (`scope_key` TEXT NOT NULL, `task_id` TEXT NOT NULL, `definition` TEXT NOT NULL, `revision` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`scope_key`, `task_id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `calendar_copy_pending` (`scope_key` TEXT NOT NULL, `task_id` TEXT NOT NULL, `definition` TEXT NOT NULL, PRIMARY KEY(`scope_key`, `task_id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `calendar_sync` (`scope_key` TEXT NOT NULL, `task_id` TEXT NOT NULL, `event_id` INTEGER NOT NULL, `baseline` TEXT NOT NULL, `conflict` INTEGER NOT NULL, `local` TEXT NOT NULL, `remote` TEXT NOT NULL, `reason` TEXT NOT NULL, `resolution` TEXT NOT NULL, `request_id` TEXT NOT NULL, PRIMARY KEY(`scope_key`, `task_id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0eec2e65855e396e66fe29c1fb7dba34')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `usage_record`")
        connection.execSQL("DROP TABLE IF EXISTS `schedule`")
        connection.execSQL("DROP TABLE IF EXISTS `timer_task`")
        connection.execSQL("DROP TABLE IF EXISTS `timer_local_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `timer_reminder_record`")
        connection.execSQL("DROP TABLE IF EXISTS `timer_sync_state`")
        connection.execSQL("DROP TABLE IF EXISTS `timer_alarm_state`")
        connection.execSQL("DROP TABLE IF EXISTS `cloud_schedule`")
        connection.execSQL("DROP TABLE IF EXISTS `calendar_copy_pending`")
        connection.execSQL("DROP TABLE IF EXISTS `calendar_sync`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit = dropFtsSyncTriggers(connection)

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsUsageRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUsageRecord.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageRecord.put("record_id", TableInfo.Column("record_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageRecord.put("feature_id", TableInfo.Column("feature_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageRecord.put("usage_type", TableInfo.Column("usage_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageRecord.put("value", TableInfo.Column("value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageRecord.put("start_time", TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageRecord.put("end_time", TableInfo.Column("end_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageRecord.put("upload_status", TableInfo.Column("upload_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsageRecord.put("create_time", TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUsageRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUsageRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUsageRecord: TableInfo = TableInfo("usage_record", _columnsUsageRecord, _foreignKeysUsageRecord, _indicesUsageRecord)
        val _existingUsageRecord: TableInfo = TableInfo.read(connection, "usage_record")
        if (!_infoUsageRecord.equals(_existingUsageRecord)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |usage_record(com.selviro.claw.database.entity.UsageRecordEntity).
              | Expected:
              |""".trimMargin() + _infoUsageRecord + """
              |
              | Found:
              |""".trimMargin() + _existingUsageRecord)
        }
        val _columnsSchedule: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSchedule.put("scope_key", TableInfo.Column("scope_key", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedule.put("scene", TableInfo.Column("scene", "TEXT", true, 0, "'daily_schedule'", TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedule.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedule.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedule.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedule.put("category", TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedule.put("start_at_millis", TableInfo.Column("start_at_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedule.put("end_at_millis", TableInfo.Column("end_at_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedule.put("repeat_mode", TableInfo.Column("repeat_mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSchedule.put("backend_id", TableInfo.Column("backend_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSchedule: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSchedule: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSchedule: TableInfo = TableInfo("schedule", _columnsSchedule, _foreignKeysSchedule, _indicesSchedule)
        val _existingSchedule: TableInfo = TableInfo.read(connection, "schedule")
        if (!_infoSchedule.equals(_existingSchedule)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |schedule(com.selviro.claw.database.entity.ScheduleEntity).
              | Expected:
              |""".trimMargin() + _infoSchedule + """
              |
              | Found:
              |""".trimMargin() + _existingSchedule)
        }
        val _columnsTimerTask: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTimerTask.put("scope_key", TableInfo.Column("scope_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("task_id", TableInfo.Column("task_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("last_synced_at", TableInfo.Column("last_synced_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("plan_revision", TableInfo.Column("plan_revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_taskId", TableInfo.Column("definition_taskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_title", TableInfo.Column("definition_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_content", TableInfo.Column("definition_content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_categoryCode", TableInfo.Column("definition_categoryCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_timezone", TableInfo.Column("definition_timezone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_categoryLabel", TableInfo.Column("definition_categoryLabel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_categoryColor", TableInfo.Column("definition_categoryColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_version", TableInfo.Column("definition_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_status", TableInfo.Column("definition_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_executionOwner", TableInfo.Column("definition_executionOwner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_startAtMillis", TableInfo.Column("definition_startAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_endAtMillis", TableInfo.Column("definition_endAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_intervalValue", TableInfo.Column("definition_intervalValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_intervalUnit", TableInfo.Column("definition_intervalUnit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_enabled", TableInfo.Column("definition_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerTask.put("definition_repeatDays", TableInfo.Column("definition_repeatDays", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTimerTask: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTimerTask: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTimerTask: TableInfo = TableInfo("timer_task", _columnsTimerTask, _foreignKeysTimerTask, _indicesTimerTask)
        val _existingTimerTask: TableInfo = TableInfo.read(connection, "timer_task")
        if (!_infoTimerTask.equals(_existingTimerTask)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |timer_task(com.selviro.claw.database.entity.TimerTaskEntity).
              | Expected:
              |""".trimMargin() + _infoTimerTask + """
              |
              | Found:
              |""".trimMargin() + _existingTimerTask)
        }
        val _columnsTimerLocalSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTimerLocalSettings.put("scope_key", TableInfo.Column("scope_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerLocalSettings.put("task_id", TableInfo.Column("task_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerLocalSettings.put("reminder_enabled", TableInfo.Column("reminder_enabled", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerLocalSettings.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTimerLocalSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTimerLocalSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTimerLocalSettings: TableInfo = TableInfo("timer_local_settings", _columnsTimerLocalSettings, _foreignKeysTimerLocalSettings, _indicesTimerLocalSettings)
        val _existingTimerLocalSettings: TableInfo = TableInfo.read(connection, "timer_local_settings")
        if (!_infoTimerLocalSettings.equals(_existingTimerLocalSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |timer_local_settings(com.selviro.claw.database.entity.TimerLocalSettingsEntity).
              | Expected:
              |""".trimMargin() + _infoTimerLocalSettings + """
              |
              | Found:
              |""".trimMargin() + _existingTimerLocalSettings)
        }
        val _columnsTimerReminderRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTimerReminderRecord.put("scope_key", TableInfo.Column("scope_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerReminderRecord.put("task_id", TableInfo.Column("task_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerReminderRecord.put("trigger_at", TableInfo.Column("trigger_at", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerReminderRecord.put("phase", TableInfo.Column("phase", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerReminderRecord.put("plan_revision", TableInfo.Column("plan_revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerReminderRecord.put("state", TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerReminderRecord.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerReminderRecord.put("delivered_at", TableInfo.Column("delivered_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTimerReminderRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTimerReminderRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTimerReminderRecord: TableInfo = TableInfo("timer_reminder_record", _columnsTimerReminderRecord, _foreignKeysTimerReminderRecord, _indicesTimerReminderRecord)
        val _existingTimerReminderRecord: TableInfo = TableInfo.read(connection, "timer_reminder_record")
        if (!_infoTimerReminderRecord.equals(_existingTimerReminderRecord)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |timer_reminder_record(com.selviro.claw.database.entity.TimerReminderRecordEntity).
              | Expected:
              |""".trimMargin() + _infoTimerReminderRecord + """
              |
              | Found:
              |""".trimMargin() + _existingTimerReminderRecord)
        }
        val _columnsTimerSyncState: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTimerSyncState.put("scope_key", TableInfo.Column("scope_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerSyncState.put("host", TableInfo.Column("host", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerSyncState.put("environment", TableInfo.Column("environment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerSyncState.put("tenant", TableInfo.Column("tenant", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerSyncState.put("account", TableInfo.Column("account", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerSyncState.put("channel", TableInfo.Column("channel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerSyncState.put("request_revision", TableInfo.Column("request_revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerSyncState.put("last_full_sync_at", TableInfo.Column("last_full_sync_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerSyncState.put("needs_reconcile", TableInfo.Column("needs_reconcile", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTimerSyncState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTimerSyncState: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTimerSyncState: TableInfo = TableInfo("timer_sync_state", _columnsTimerSyncState, _foreignKeysTimerSyncState, _indicesTimerSyncState)
        val _existingTimerSyncState: TableInfo = TableInfo.read(connection, "timer_sync_state")
        if (!_infoTimerSyncState.equals(_existingTimerSyncState)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |timer_sync_state(com.selviro.claw.database.entity.TimerSyncStateEntity).
              | Expected:
              |""".trimMargin() + _infoTimerSyncState + """
              |
              | Found:
              |""".trimMargin() + _existingTimerSyncState)
        }
        val _columnsTimerAlarmState: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTimerAlarmState.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerAlarmState.put("scope_key", TableInfo.Column("scope_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerAlarmState.put("sequence", TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerAlarmState.put("baseline", TableInfo.Column("baseline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimerAlarmState.put("alarm_at", TableInfo.Column("alarm_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTimerAlarmState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTimerAlarmState: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTimerAlarmState: TableInfo = TableInfo("timer_alarm_state", _columnsTimerAlarmState, _foreignKeysTimerAlarmState, _indicesTimerAlarmState)
        val _existingTimerAlarmState: TableInfo = TableInfo.read(connection, "timer_alarm_state")
        if (!_infoTimerAlarmState.equals(_existingTimerAlarmState)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |timer_alarm_state(com.selviro.claw.database.entity.TimerAlarmStateEntity).
              | Expected:
              |""".trimMargin() + _infoTimerAlarmState + """
              |
              | Found:
              |""".trimMargin() + _existingTimerAlarmState)
        }
        val _columnsCloudSchedule: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCloudSchedule.put("scope_key", TableInfo.Column("scope_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCloudSchedule.put("task_id", TableInfo.Column("task_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCloudSchedule.put("definition", TableInfo.Column("definition", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCloudSchedule.put("revision", TableInfo.Column("revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCloudSchedule.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCloudSchedule: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCloudSchedule: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCloudSchedule: TableInfo = TableInfo("cloud_schedule", _columnsCloudSchedule, _foreignKeysCloudSchedule, _indicesCloudSchedule)
        val _existingCloudSchedule: TableInfo = TableInfo.read(connection, "cloud_schedule")
        if (!_infoCloudSchedule.equals(_existingCloudSchedule)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |cloud_schedule(com.selviro.claw.database.entity.CloudScheduleEntity).
              | Expected:
              |""".trimMargin() + _infoCloudSchedule + """
              |
              | Found:
              |""".trimMargin() + _existingCloudSchedule)
        }
        val _columnsCalendarCopyPending: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCalendarCopyPending.put("scope_key", TableInfo.Column("scope_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarCopyPending.put("task_id", TableInfo.Column("task_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarCopyPending.put("definition", TableInfo.Column("definition", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCalendarCopyPending: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCalendarCopyPending: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCalendarCopyPending: TableInfo = TableInfo("calendar_copy_pending", _columnsCalendarCopyPending, _foreignKeysCalendarCopyPending, _indicesCalendarCopyPending)
        val _existingCalendarCopyPending: TableInfo = TableInfo.read(connection, "calendar_copy_pending")
        if (!_infoCalendarCopyPending.equals(_existingCalendarCopyPending)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |calendar_copy_pending(com.selviro.claw.database.entity.CalendarCopyEntity).
              | Expected:
              |""".trimMargin() + _infoCalendarCopyPending + """
              |
              | Found:
              |""".trimMargin() + _existingCalendarCopyPending)
        }
        val _columnsCalendarSync: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCalendarSync.put("scope_key", TableInfo.Column("scope_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSync.put("task_id", TableInfo.Column("task_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSync.put("event_id", TableInfo.Column("event_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSync.put("baseline", TableInfo.Column("baseline", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSync.put("conflict", TableInfo.Column("conflict", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSync.put("local", TableInfo.Column("local", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSync.put("remote", TableInfo.Column("remote", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSync.put("reason", TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSync.put("resolution", TableInfo.Column("resolution", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarSync.put("request_id", TableInfo.Column("request_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCalendarSync: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCalendarSync: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCalendarSync: TableInfo = TableInfo("calendar_sync", _columnsCalendarSync, _foreignKeysCalendarSync, _indicesCalendarSync)
        val _existingCalendarSync: TableInfo = TableInfo.read(connection, "calendar_sync")
        if (!_infoCalendarSync.equals(_existingCalendarSync)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |calendar_sync(com.selviro.claw.database.entity.CalendarSyncEntity).
              | Expected:
              |""".trimMargin() + _infoCalendarSync + """
              |
              | Found:
              |""".trimMargin() + _existingCalendarSync)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "usage_record", "schedule", "timer_task", "timer_local_settings", "timer_reminder_record", "timer_sync_state", "timer_alarm_state", "cloud_schedule", "calendar_copy_pending", "calendar_sync")
  }

  public override fun clearAllTables() {
    super.performClear(false, "usage_record", "schedule", "timer_task", "timer_local_settings", "timer_reminder_record", "timer_sync_state", "timer_alarm_state", "cloud_schedule", "calendar_copy_pending", "calendar_sync")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(UsageRecordDao::class, UsageRecordDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ScheduleDao::class, ScheduleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TimerDao::class, TimerDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun usageRecordDao(): UsageRecordDao = _usageRecordDao.value

  public override fun scheduleDao(): ScheduleDao = _scheduleDao.value

  public override fun timerDao(): TimerDao = _timerDao.value
}
