/*
 * Declares the Room database that holds the schedule, usage record, timer, cloud schedule and
 * Calendar tables at schema version 5. It also hands out the three DAOs and carries the step
 * migrations from version 1 up to 5. When an older file is opened, Room runs MIGRATION_1_2, 2_3,
 * 3_4 and 4_5 in sequence as needed, each adding tables or columns. It then checks the result
 * against the entity classes listed in @Database. The migrations take effect only when passed to
 * the Room builder, and every SQL string here has to match its entity's column names, types,
 * nullability, defaults and primary keys exactly.
 */
package com.selviro.claw.database;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.selviro.claw.database.dao.ScheduleDao;
import com.selviro.claw.database.dao.TimerDao;
import com.selviro.claw.database.dao.UsageRecordDao;
import com.selviro.claw.database.entity.CalendarCopyEntity;
import com.selviro.claw.database.entity.CalendarSyncEntity;
import com.selviro.claw.database.entity.CloudScheduleEntity;
import com.selviro.claw.database.entity.ScheduleEntity;
import com.selviro.claw.database.entity.TimerAlarmStateEntity;
import com.selviro.claw.database.entity.TimerLocalSettingsEntity;
import com.selviro.claw.database.entity.TimerReminderRecordEntity;
import com.selviro.claw.database.entity.TimerSyncStateEntity;
import com.selviro.claw.database.entity.TimerTaskEntity;
import com.selviro.claw.database.entity.UsageRecordEntity;

/**
 * Ten entity classes make up schema version 5. Raising version without a matching Migration makes
 * Room fail on open unless a destructive fallback is configured. exportSchema writes each
 * version's schema out as JSON, which migration tests can compare against.
 */
@Database(entities = {
        ScheduleEntity.class,
        UsageRecordEntity.class,
        TimerTaskEntity.class,
        TimerLocalSettingsEntity.class,
        TimerReminderRecordEntity.class,
        TimerSyncStateEntity.class,
        TimerAlarmStateEntity.class,
        CloudScheduleEntity.class,
        CalendarCopyEntity.class,
        CalendarSyncEntity.class
}, version = 5, exportSchema = true)
@TypeConverters(Converters.class)
public abstract class FeatureClawDatabase extends RoomDatabase {

    // Room supplies the implementation; this DAO works on the schedule table only.
    public abstract ScheduleDao scheduleDao();

    // Reads and writes usage_record rows.
    public abstract UsageRecordDao usageRecordDao();

    // One DAO covers all eight timer, cloud schedule and Calendar tables.
    public abstract TimerDao timerDao();

    // v1 → v2：创建 schedule 表。
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // IF NOT EXISTS keeps the step harmless when the table is already present. The
            // scope_key and scene columns are added only in step 3 to 4, so this statement must
            // keep the version-2 shape.
            database.execSQL("CREATE TABLE IF NOT EXISTS `schedule` (`id` TEXT NOT NULL, `title` TEXT, `note` TEXT, `category` TEXT, `start_at_millis` INTEGER NOT NULL, `end_at_millis` INTEGER NOT NULL, `repeat_mode` TEXT, `backend_id` TEXT, PRIMARY KEY(`id`))");
        }
    };

    // 定时器主体、本地个人设置、提醒记录和同步状态。
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The definition_ column names are the ClawTimerTask fields flattened by
            // TimerTaskEntity's @Embedded(prefix = "definition_"). A field added to or renamed in
            // ClawTimerTask therefore changes this table and needs a new migration rather than an
            // edit here.
            database.execSQL("CREATE TABLE IF NOT EXISTS `timer_task` (`scope_key` TEXT NOT NULL, `task_id` TEXT NOT NULL, `definition_taskId` TEXT, `definition_title` TEXT, `definition_content` TEXT, `definition_categoryCode` TEXT, `definition_timezone` TEXT, `definition_categoryLabel` TEXT, `definition_categoryColor` TEXT, `definition_version` INTEGER NOT NULL, `definition_status` TEXT, `definition_executionOwner` TEXT, `definition_startAtMillis` INTEGER NOT NULL, `definition_endAtMillis` INTEGER NOT NULL, `definition_intervalValue` INTEGER NOT NULL, `definition_intervalUnit` TEXT, `definition_enabled` INTEGER NOT NULL, `definition_repeatDays` TEXT, `last_synced_at` INTEGER NOT NULL, `plan_revision` INTEGER NOT NULL, PRIMARY KEY(`scope_key`, `task_id`))");
            // DEFAULT 1 mirrors defaultValue = "1" on TimerLocalSettingsEntity.reminderEnabled;
            // Room's schema check compares defaults, so both must change together.
            database.execSQL("CREATE TABLE IF NOT EXISTS `timer_local_settings` (`scope_key` TEXT NOT NULL, `task_id` TEXT NOT NULL, `reminder_enabled` INTEGER NOT NULL DEFAULT 1, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`scope_key`, `task_id`))");
            // The four-column key allows one record per task, trigger time and phase. That key is
            // what makes the IGNORE strategy in TimerDao.insertReminderRecord skip repeats.
            database.execSQL("CREATE TABLE IF NOT EXISTS `timer_reminder_record` (`scope_key` TEXT NOT NULL, `task_id` TEXT NOT NULL, `trigger_at` INTEGER NOT NULL, `phase` TEXT NOT NULL, `plan_revision` INTEGER NOT NULL, `state` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `delivered_at` INTEGER NOT NULL, PRIMARY KEY(`scope_key`, `task_id`, `trigger_at`, `phase`))");
            // One row per scope_key; the needs_reconcile DEFAULT 1 mirrors the entity's
            // defaultValue.
            database.execSQL("CREATE TABLE IF NOT EXISTS `timer_sync_state` (`scope_key` TEXT NOT NULL, `host` TEXT NOT NULL, `environment` TEXT NOT NULL, `tenant` TEXT NOT NULL, `account` TEXT NOT NULL, `channel` TEXT NOT NULL, `request_revision` INTEGER NOT NULL, `last_full_sync_at` INTEGER NOT NULL, `needs_reconcile` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`scope_key`))");
        }
    };

    // schedule 表新增 scope_key / scene 列，并创建闹钟状态、云端日程和待复制 Calendar 表。
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // SQLite needs a default to add a NOT NULL column. Existing schedule rows therefore
            // get an empty scope_key and the scene 'daily_schedule', which are exactly the values
            // ScheduleDao.unassignedCount looks for.
            database.execSQL("ALTER TABLE `schedule` ADD COLUMN `scope_key` TEXT NOT NULL DEFAULT ''");
            database.execSQL("ALTER TABLE `schedule` ADD COLUMN `scene` TEXT NOT NULL DEFAULT 'daily_schedule'");
            // id is a plain INTEGER key with no autoincrement. TimerAlarmStateEntity defaults it
            // to 1 and TimerDao reads only id = 1, so the table holds a single row.
            database.execSQL("CREATE TABLE IF NOT EXISTS `timer_alarm_state` (`id` INTEGER NOT NULL, `scope_key` TEXT NOT NULL, `sequence` INTEGER NOT NULL, `baseline` INTEGER NOT NULL, `alarm_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // deleted stores the entity's boolean as 0 or 1.
            database.execSQL("CREATE TABLE IF NOT EXISTS `cloud_schedule` (`scope_key` TEXT NOT NULL, `task_id` TEXT NOT NULL, `definition` TEXT NOT NULL, `revision` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`scope_key`, `task_id`))");
            // Same key as cloud_schedule, so a scope holds at most one pending copy per task.
            database.execSQL("CREATE TABLE IF NOT EXISTS `calendar_copy_pending` (`scope_key` TEXT NOT NULL, `task_id` TEXT NOT NULL, `definition` TEXT NOT NULL, PRIMARY KEY(`scope_key`, `task_id`))");
        }
    };

    // 创建 Calendar 同步状态表。
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // event_id and conflict are INTEGER NOT NULL for the entity's long and boolean. Every
            // text column is NOT NULL, matching the non-null initialisers in CalendarSyncEntity.
            database.execSQL("CREATE TABLE IF NOT EXISTS `calendar_sync` (`scope_key` TEXT NOT NULL, `task_id` TEXT NOT NULL, `event_id` INTEGER NOT NULL, `baseline` TEXT NOT NULL, `conflict` INTEGER NOT NULL, `local` TEXT NOT NULL, `remote` TEXT NOT NULL, `reason` TEXT NOT NULL, `resolution` TEXT NOT NULL, `request_id` TEXT NOT NULL, PRIMARY KEY(`scope_key`, `task_id`))");
        }
    };
}
