/*
 * Implements the database's schema and wiring for Room. The open delegate creates, drops and
 * validates the device_info and eq_info tables at schema version 2, and the rest of the class
 * registers those two tables for change tracking and clearing. It also supplies the single 1-to-2
 * migration. The DAO accessors build their implementation on first request and cache it in
 * volatile fields, so every caller shares one DeviceInfoDao_Impl and one EqInfoDao_Impl bound to
 * this database.
 */
package com.selviro.elephantnose.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.selviro.elephantnose.database.dao.DeviceInfoDao;
import com.selviro.elephantnose.database.dao.DeviceInfoDao_Impl;
import com.selviro.elephantnose.database.dao.EqInfoDao;
import com.selviro.elephantnose.database.dao.EqInfoDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Null until deviceInfoDao() first runs; volatile lets the unlocked fast-path read see an
     * instance published inside the synchronized block.
     */
    private volatile DeviceInfoDao _deviceInfoDao;
    private volatile EqInfoDao _eqInfoDao;

    @Override
    @NonNull
    protected RoomOpenDelegate createOpenDelegate() {
        // Version 2 must equal the target version of AppDatabase_AutoMigration_1_2_Impl, and the
        // first string must stay identical to the identity_hash value written into
        // room_master_table by createAllTables.
        return new RoomOpenDelegate(2, "fd2836fd04dc5bdef4eda5bffbd87659", "cff41bb32c8c4573159cd0dbec348f73") {
            @Override
            public void createAllTables(@NonNull SQLiteConnection connection) {
                // The column list must match the insert statement in DeviceInfoDao_Impl and the
                // expected columns in onValidateSchema; license is last and nullable, just as the
                // 1-to-2 migration appends it to a version 1 table.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `device_info` (`mac` TEXT NOT NULL, `ble_mac` TEXT, `product_id` INTEGER NOT NULL, `device_name` TEXT, `location` TEXT, `longitude` TEXT, `latitude` TEXT, `last_record_time` INTEGER NOT NULL, `license` TEXT, PRIMARY KEY(`mac`))");
                // eq_info is keyed on the pair (device_tag, name), so two rows may share a name as
                // long as their device_tag differs; is_custom and custom_index may not be null.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `eq_info` (`device_tag` TEXT NOT NULL, `name` TEXT NOT NULL, `is_custom` INTEGER NOT NULL, `custom_index` INTEGER NOT NULL, `freq` TEXT, `gain` TEXT, PRIMARY KEY(`device_tag`, `name`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps room_master_table at one row, so running
                // this on an existing file overwrites the stored hash instead of adding a second
                // row.
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fd2836fd04dc5bdef4eda5bffbd87659')");
            }

            @Override
            public void dropAllTables(@NonNull SQLiteConnection connection) {
                // Only the two entity tables are dropped; room_master_table is left in place.
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `device_info`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `eq_info`");
            }

            @Override
            public void onCreate(@NonNull SQLiteConnection connection) {
            }

            @Override
            public void onOpen(@NonNull SQLiteConnection connection) {
                // Attaches the invalidation tracker to each opened connection so observers of
                // device_info and eq_info can learn of writes.
                AppDatabase_Impl.this.internalInitInvalidationTracker(connection);
            }

            @Override
            public void onPreMigrate(@NonNull SQLiteConnection connection) {
                // Runs on the migrating connection before the migration steps.
                DBUtil.dropFtsSyncTriggers(connection);
            }

            @Override
            public void onPostMigrate(@NonNull SQLiteConnection connection) {
            }

            @Override
            @NonNull
            public RoomOpenDelegate.ValidationResult onValidateSchema(@NonNull SQLiteConnection connection) {
                // Expected device_info layout; in each TableInfo.Column the boolean marks NOT NULL
                // and the next integer is the primary-key position, 0 for non-key columns, so mac
                // is the only key column.
                HashMap deviceInfoColumns = new HashMap(9);
                deviceInfoColumns.put("mac", new TableInfo.Column("mac", "TEXT", true, 1, null, 1));
                deviceInfoColumns.put("ble_mac", new TableInfo.Column("ble_mac", "TEXT", false, 0, null, 1));
                deviceInfoColumns.put("product_id", new TableInfo.Column("product_id", "INTEGER", true, 0, null, 1));
                deviceInfoColumns.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0, null, 1));
                deviceInfoColumns.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, 1));
                deviceInfoColumns.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, 1));
                deviceInfoColumns.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, 1));
                deviceInfoColumns.put("last_record_time", new TableInfo.Column("last_record_time", "INTEGER", true, 0, null, 1));
                deviceInfoColumns.put("license", new TableInfo.Column("license", "TEXT", false, 0, null, 1));
                HashSet deviceInfoForeignKeys = new HashSet(0);
                HashSet deviceInfoIndices = new HashSet(0);
                TableInfo deviceInfoExpected = new TableInfo("device_info", deviceInfoColumns, deviceInfoForeignKeys, deviceInfoIndices);
                TableInfo deviceInfoFound = TableInfo.read(connection, "device_info");
                // Any difference in a column's name, type, nullability or key position, or in
                // foreign keys or indices, fails validation; the message prints both layouts for
                // comparison, and eq_info is not checked once device_info has failed.
                if (!deviceInfoExpected.equals(deviceInfoFound)) {
                    return new RoomOpenDelegate.ValidationResult(false, "device_info(com.selviro.elephantnose.database.entity.DeviceInfoEntity).\n Expected:\n" + deviceInfoExpected + "\n Found:\n" + deviceInfoFound);
                }
                HashMap eqInfoColumns = new HashMap(6);
                // device_tag and name take key positions 1 and 2, matching the order in PRIMARY
                // KEY(`device_tag`, `name`); swapping them in either place makes validation fail.
                eqInfoColumns.put("device_tag", new TableInfo.Column("device_tag", "TEXT", true, 1, null, 1));
                eqInfoColumns.put("name", new TableInfo.Column("name", "TEXT", true, 2, null, 1));
                eqInfoColumns.put("is_custom", new TableInfo.Column("is_custom", "INTEGER", true, 0, null, 1));
                eqInfoColumns.put("custom_index", new TableInfo.Column("custom_index", "INTEGER", true, 0, null, 1));
                eqInfoColumns.put("freq", new TableInfo.Column("freq", "TEXT", false, 0, null, 1));
                eqInfoColumns.put("gain", new TableInfo.Column("gain", "TEXT", false, 0, null, 1));
                HashSet eqInfoForeignKeys = new HashSet(0);
                HashSet eqInfoIndices = new HashSet(0);
                TableInfo eqInfoExpected = new TableInfo("eq_info", eqInfoColumns, eqInfoForeignKeys, eqInfoIndices);
                TableInfo eqInfoFound = TableInfo.read(connection, "eq_info");
                if (!eqInfoExpected.equals(eqInfoFound)) {
                    return new RoomOpenDelegate.ValidationResult(false, "eq_info(com.selviro.elephantnose.database.entity.EqInfoEntity).\n Expected:\n" + eqInfoExpected + "\n Found:\n" + eqInfoFound);
                }
                // Reached only when both tables matched their expected layouts.
                return new RoomOpenDelegate.ValidationResult(true, null);
            }
        };
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // Names the two tables whose writes the tracker watches; the two empty maps register no
        // shadow tables and no views.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "device_info", "eq_info");
    }

    @Override
    public void clearAllTables() {
        // false tells performClear that no foreign keys need handling, consistent with the empty
        // foreign-key sets declared in onValidateSchema.
        super.performClear(false, "device_info", "eq_info");
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the type converters its implementation reports;
        // DeviceInfoDao_Impl reports an empty list.
        HashMap map = new HashMap();
        map.put(DeviceInfoDao.class, DeviceInfoDao_Impl.getRequiredConverters());
        map.put(EqInfoDao.class, EqInfoDao_Impl.getRequiredConverters());
        return map;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty because the one auto-migration is constructed without any AutoMigrationSpec.
        return new HashSet();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // Builds a new list holding one fresh 1-to-2 migration object on every call.
        ArrayList arrayList = new ArrayList();
        arrayList.add(new AppDatabase_AutoMigration_1_2_Impl());
        return arrayList;
    }

    @Override
    public DeviceInfoDao deviceInfoDao() {
        DeviceInfoDao deviceInfoDao;
        // Fast path with no locking once the DAO exists.
        if (this._deviceInfoDao != null) {
            return this._deviceInfoDao;
        }
        synchronized (this) {
            // Checked again under the lock because another thread may have created the DAO between
            // the first check and entering the monitor; without it two instances could be built
            // and one overwritten.
            if (this._deviceInfoDao == null) {
                this._deviceInfoDao = new DeviceInfoDao_Impl(this);
            }
            deviceInfoDao = this._deviceInfoDao;
        }
        return deviceInfoDao;
    }

    @Override
    public EqInfoDao eqInfoDao() {
        EqInfoDao eqInfoDao;
        // Same double-checked pattern as deviceInfoDao(); both accessors lock on this, so creating
        // one DAO briefly blocks creating the other.
        if (this._eqInfoDao != null) {
            return this._eqInfoDao;
        }
        synchronized (this) {
            if (this._eqInfoDao == null) {
                this._eqInfoDao = new EqInfoDao_Impl(this);
            }
            eqInfoDao = this._eqInfoDao;
        }
        return eqInfoDao;
    }
}
