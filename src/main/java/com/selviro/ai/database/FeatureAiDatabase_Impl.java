/*
 * Concrete Room database behind FeatureAiDatabase: it creates, drops and validates the four
 * tables, registers them for change tracking, and lazily builds one DAO object per table. When the
 * file is opened, Room uses the delegate from createOpenDelegate. On first creation the delegate
 * runs the CREATE statements and records the identity hash in room_master_table. On each open it
 * hooks up the invalidation tracker, and the validation step compares each table's live columns
 * with the expected layout. The table name lists used for creating, dropping, tracking and
 * clearing all name the same four tables and must stay in step with the entities.
 */
package com.selviro.ai.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.selviro.ai.database.dao.SimulInterpInfoDao;
import com.selviro.ai.database.dao.SimulInterpInfoDao_Impl;
import com.selviro.ai.database.dao.RecordInfoDao;
import com.selviro.ai.database.dao.RecordInfoDao_Impl;
import com.selviro.ai.database.dao.CallTransInfoDao;
import com.selviro.ai.database.dao.CallTransInfoDao_Impl;
import com.selviro.ai.database.dao.UsageRecordDao;
import com.selviro.ai.database.dao.UsageRecordDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each DAO field is volatile, so the unlocked first read in its getter sees a fully built object
 * that another thread may have published.
 */
public final class FeatureAiDatabase_Impl extends FeatureAiDatabase {
    private volatile SimulInterpInfoDao _simulInterpInfoDao;
    private volatile RecordInfoDao _recordInfoDao;
    private volatile CallTransInfoDao _callTransInfoDao;
    private volatile UsageRecordDao _usageRecordDao;

    @Override
    @NonNull
    protected RoomOpenDelegate createOpenDelegate() {
        // Schema version 1, with the same hash passed as both the identity and the legacy
        // identity. It must equal the value written into room_master_table in createAllTables
        // below.
        return new RoomOpenDelegate(1, "556f10220be01881bf321c65e1da99a7", "556f10220be01881bf321c65e1da99a7") {
            @Override
            public void createAllTables(@NonNull SQLiteConnection connection) {
                // IF NOT EXISTS makes the statement a no-op when the table is already there. With
                // AUTOINCREMENT, SQLite never reuses an id after its row is deleted.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `simul_interp_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `src_language` TEXT, `tran_language` TEXT, `data` TEXT, `text_data` TEXT, `summary_data` TEXT, `mind_map_data` TEXT)");
                // record_info keeps a single lang column and a tag; add_time and duration are NOT
                // NULL, while every text column accepts NULL.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `record_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `tag` TEXT, `add_time` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `file_path` TEXT, `lang` TEXT, `list_data` TEXT, `text_data` TEXT, `summary_data` TEXT, `mind_map_data` TEXT)");
                // Same shape as record_info but without tag, and with lang_our and lang_other in
                // place of lang.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `call_trans_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `add_time` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `file_path` TEXT, `lang_our` TEXT, `lang_other` TEXT, `list_data` TEXT, `text_data` TEXT, `summary_data` TEXT, `mind_map_data` TEXT)");
                // usage_type stores the int produced by Converters, so it is INTEGER NOT NULL; a
                // null UsageType is written as TIME's value, never as NULL.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `usage_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `record_id` TEXT, `feature_id` TEXT, `usage_type` INTEGER NOT NULL, `value` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `upload_status` INTEGER NOT NULL)");
                // Bookkeeping table that holds the identity hash Room checks on later opens.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps exactly one row at id 42, so running creation again
                // overwrites the hash instead of failing on the primary key.
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '556f10220be01881bf321c65e1da99a7')");
            }

            @Override
            public void dropAllTables(@NonNull SQLiteConnection connection) {
                // Drops only the four entity tables and leaves room_master_table in place; the
                // order has no effect because there are no foreign keys.
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `simul_interp_info`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `record_info`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `call_trans_info`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `usage_record`");
            }

            // Nothing extra to do after creation; all schema setup is in createAllTables.
            @Override
            public void onCreate(@NonNull SQLiteConnection connection) {
            }

            @Override
            public void onOpen(@NonNull SQLiteConnection connection) {
                // Attaches the invalidation tracker to this connection on every open, so observers
                // of the four tables receive change notices.
                FeatureAiDatabase_Impl.this.internalInitInvalidationTracker(connection);
            }

            @Override
            public void onPreMigrate(@NonNull SQLiteConnection connection) {
                // Clears full-text sync triggers before a migration runs; none of the tables
                // created above use full-text search.
                DBUtil.dropFtsSyncTriggers(connection);
            }

            @Override
            public void onPostMigrate(@NonNull SQLiteConnection connection) {
            }

            @Override
            @NonNull
            public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull SQLiteConnection connection) {
                // Expected columns of simul_interp_info, each given as name, type, not-null flag,
                // primary key position (1 for id, 0 for all others) and no default. Capacity 10
                // matches the ten columns created above.
                HashMap<String, TableInfo.Column> columns0 = new HashMap<>(10);
                columns0.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columns0.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                columns0.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, 1));
                columns0.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, 1));
                columns0.put("src_language", new TableInfo.Column("src_language", "TEXT", false, 0, null, 1));
                columns0.put("tran_language", new TableInfo.Column("tran_language", "TEXT", false, 0, null, 1));
                columns0.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
                columns0.put("text_data", new TableInfo.Column("text_data", "TEXT", false, 0, null, 1));
                columns0.put("summary_data", new TableInfo.Column("summary_data", "TEXT", false, 0, null, 1));
                columns0.put("mind_map_data", new TableInfo.Column("mind_map_data", "TEXT", false, 0, null, 1));
                // The two empty sets mean no foreign keys and no indices are expected on this
                // table.
                TableInfo tableInfo0 = new TableInfo("simul_interp_info", columns0, new HashSet<>(0), new HashSet<>(0));
                // Reads the layout actually present in the database file, for comparison with the
                // expected one.
                TableInfo tableInfoRead0 = TableInfo.read(connection, "simul_interp_info");
                // Any difference, such as a missing column or changed nullability, fails
                // validation with a message showing both layouts. Checking stops at the first
                // table that does not match.
                if (!tableInfo0.equals(tableInfoRead0)) {
                    return new RoomOpenDelegate.ValidationResult(false, "simul_interp_info(com.selviro.ai.database.entity.SimulInterpInfoEntity).\n Expected:\n" + tableInfo0 + "\n Found:\n" + tableInfoRead0);
                }
                // Expected layout of record_info: eleven columns, where only id, add_time and
                // duration are not null.
                HashMap<String, TableInfo.Column> columns1 = new HashMap<>(11);
                columns1.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columns1.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                columns1.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, 1));
                columns1.put("add_time", new TableInfo.Column("add_time", "INTEGER", true, 0, null, 1));
                columns1.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                columns1.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, 1));
                columns1.put("lang", new TableInfo.Column("lang", "TEXT", false, 0, null, 1));
                columns1.put("list_data", new TableInfo.Column("list_data", "TEXT", false, 0, null, 1));
                columns1.put("text_data", new TableInfo.Column("text_data", "TEXT", false, 0, null, 1));
                columns1.put("summary_data", new TableInfo.Column("summary_data", "TEXT", false, 0, null, 1));
                columns1.put("mind_map_data", new TableInfo.Column("mind_map_data", "TEXT", false, 0, null, 1));
                TableInfo tableInfo1 = new TableInfo("record_info", columns1, new HashSet<>(0), new HashSet<>(0));
                TableInfo tableInfoRead1 = TableInfo.read(connection, "record_info");
                if (!tableInfo1.equals(tableInfoRead1)) {
                    return new RoomOpenDelegate.ValidationResult(false, "record_info(com.selviro.ai.database.entity.RecordInfoEntity).\n Expected:\n" + tableInfo1 + "\n Found:\n" + tableInfoRead1);
                }
                // Expected layout of call_trans_info, differing from record_info by lang_our and
                // lang_other and by having no tag column.
                HashMap<String, TableInfo.Column> columns2 = new HashMap<>(11);
                columns2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columns2.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                columns2.put("add_time", new TableInfo.Column("add_time", "INTEGER", true, 0, null, 1));
                columns2.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                columns2.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, 1));
                columns2.put("lang_our", new TableInfo.Column("lang_our", "TEXT", false, 0, null, 1));
                columns2.put("lang_other", new TableInfo.Column("lang_other", "TEXT", false, 0, null, 1));
                columns2.put("list_data", new TableInfo.Column("list_data", "TEXT", false, 0, null, 1));
                columns2.put("text_data", new TableInfo.Column("text_data", "TEXT", false, 0, null, 1));
                columns2.put("summary_data", new TableInfo.Column("summary_data", "TEXT", false, 0, null, 1));
                columns2.put("mind_map_data", new TableInfo.Column("mind_map_data", "TEXT", false, 0, null, 1));
                TableInfo tableInfo2 = new TableInfo("call_trans_info", columns2, new HashSet<>(0), new HashSet<>(0));
                TableInfo tableInfoRead2 = TableInfo.read(connection, "call_trans_info");
                if (!tableInfo2.equals(tableInfoRead2)) {
                    return new RoomOpenDelegate.ValidationResult(false, "call_trans_info(com.selviro.ai.database.entity.CallTransInfoEntity).\n Expected:\n" + tableInfo2 + "\n Found:\n" + tableInfoRead2);
                }
                // Expected layout of usage_record: usage_type, value and the four time and status
                // columns are not null, while record_id and feature_id may be null.
                HashMap<String, TableInfo.Column> columns3 = new HashMap<>(9);
                columns3.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columns3.put("record_id", new TableInfo.Column("record_id", "TEXT", false, 0, null, 1));
                columns3.put("feature_id", new TableInfo.Column("feature_id", "TEXT", false, 0, null, 1));
                columns3.put("usage_type", new TableInfo.Column("usage_type", "INTEGER", true, 0, null, 1));
                columns3.put("value", new TableInfo.Column("value", "INTEGER", true, 0, null, 1));
                columns3.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, 1));
                columns3.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0, null, 1));
                columns3.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
                columns3.put("upload_status", new TableInfo.Column("upload_status", "INTEGER", true, 0, null, 1));
                TableInfo tableInfo3 = new TableInfo("usage_record", columns3, new HashSet<>(0), new HashSet<>(0));
                TableInfo tableInfoRead3 = TableInfo.read(connection, "usage_record");
                if (!tableInfo3.equals(tableInfoRead3)) {
                    return new RoomOpenDelegate.ValidationResult(false, "usage_record(com.selviro.ai.database.entity.UsageRecordEntity).\n Expected:\n" + tableInfo3 + "\n Found:\n" + tableInfoRead3);
                }
                // Reached only when all four tables match their expected layouts.
                return new RoomOpenDelegate.ValidationResult(true, null);
            }
        };
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // Registers the four tables for change tracking; the two empty maps mean there are no
        // shadow tables and no views.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "simul_interp_info", "record_info", "call_trans_info", "usage_record");
    }

    @Override
    public void clearAllTables() {
        // false tells Room there are no foreign keys to handle; only the rows of the four listed
        // tables are deleted, and the tables stay in place.
        super.performClear(false, "simul_interp_info", "record_info", "call_trans_info", "usage_record");
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Collects, per DAO, the converter classes it expects to be supplied from outside, so Room
        // can check them when the database is built.
        HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
        map.put(SimulInterpInfoDao.class, SimulInterpInfoDao_Impl.getRequiredConverters());
        map.put(RecordInfoDao.class, RecordInfoDao_Impl.getRequiredConverters());
        map.put(CallTransInfoDao.class, CallTransInfoDao_Impl.getRequiredConverters());
        map.put(UsageRecordDao.class, UsageRecordDao_Impl.getRequiredConverters());
        return map;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migrations: this set and the list returned below are both empty.
        return new HashSet<>();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        return new ArrayList<>();
    }

    @Override
    public SimulInterpInfoDao simulInterpInfoDao() {
        // Double-checked lazy creation: once the field is set, this fast path returns without
        // locking, and the locked re-check below ensures that two racing threads build only one
        // instance.
        if (this._simulInterpInfoDao != null) {
            return this._simulInterpInfoDao;
        }
        synchronized (this) {
            if (this._simulInterpInfoDao == null) {
                this._simulInterpInfoDao = new SimulInterpInfoDao_Impl(this);
            }
            return this._simulInterpInfoDao;
        }
    }

    @Override
    public RecordInfoDao recordInfoDao() {
        // Same double-checked pattern as simulInterpInfoDao, guarding _recordInfoDao with the same
        // lock on this database.
        if (this._recordInfoDao != null) {
            return this._recordInfoDao;
        }
        synchronized (this) {
            if (this._recordInfoDao == null) {
                this._recordInfoDao = new RecordInfoDao_Impl(this);
            }
            return this._recordInfoDao;
        }
    }

    @Override
    public CallTransInfoDao callTransInfoDao() {
        // Same double-checked pattern, guarding _callTransInfoDao; all four getters share one
        // lock.
        if (this._callTransInfoDao != null) {
            return this._callTransInfoDao;
        }
        synchronized (this) {
            if (this._callTransInfoDao == null) {
                this._callTransInfoDao = new CallTransInfoDao_Impl(this);
            }
            return this._callTransInfoDao;
        }
    }

    @Override
    public UsageRecordDao usageRecordDao() {
        // Same double-checked pattern, guarding _usageRecordDao; the DAO receives this database as
        // its owner.
        if (this._usageRecordDao != null) {
            return this._usageRecordDao;
        }
        synchronized (this) {
            if (this._usageRecordDao == null) {
                this._usageRecordDao = new UsageRecordDao_Impl(this);
            }
            return this._usageRecordDao;
        }
    }

}
