/*
 * Maps DeviceInfoEntity objects to and from rows of the device_info table. Two statement adapters,
 * built once in the constructor, hold the upsert and delete-by-mac SQL and bind entity fields to
 * their placeholders. addDevice and removeDevice run these through DBUtil.performBlocking on a
 * writable connection inside a transaction. The two readers prepare SELECT statements on a
 * read-only connection, find each column by name and copy it into a new entity, turning SQL NULL
 * into Java null for text columns. Every public method blocks the calling thread until its
 * database work completes.
 */
package com.selviro.elephantnose.database.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.selviro.elephantnose.database.entity.DeviceInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class DeviceInfoDao_Impl implements DeviceInfoDao {
    /**
     * Database handed in by AppDatabase_Impl; every public method passes it to
     * DBUtil.performBlocking to obtain a connection.
     */
    private final RoomDatabase __db;
    private final EntityDeleteOrUpdateAdapter<DeviceInfoEntity> __deleteAdapterOfDeviceInfoEntity;
    private final EntityInsertAdapter<DeviceInfoEntity> __insertAdapterOfDeviceInfoEntity;

    public DeviceInfoDao_Impl(@NonNull final RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        // createQuery supplies the SQL and bind fills its nine placeholders, numbered from 1 in
        // the same order as the column list.
        this.__insertAdapterOfDeviceInfoEntity = new EntityInsertAdapter<DeviceInfoEntity>() {
            @Override
            protected String createQuery() {
                // OR REPLACE turns a second insert with an existing mac into an overwrite of the
                // whole row: adding mac A with license L and then mac A with a null license leaves
                // one row whose license is null.
                return "INSERT OR REPLACE INTO `device_info` (`mac`,`ble_mac`,`product_id`,`device_name`,`location`,`longitude`,`latitude`,`last_record_time`,`license`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull SQLiteStatement statement, @NonNull DeviceInfoEntity deviceInfoEntity) {
                // Nullable strings are bound as NULL; a null mac still reaches the NOT NULL
                // primary-key column, which has no default, so SQLite rejects the insert.
                if (deviceInfoEntity.getMac() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, deviceInfoEntity.getMac());
                }
                if (deviceInfoEntity.getBleMac() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, deviceInfoEntity.getBleMac());
                }
                // productId and lastRecordTime come from primitives and are bound with bindLong,
                // so they are never NULL, matching their NOT NULL columns.
                statement.bindLong(3, deviceInfoEntity.getProductId());
                if (deviceInfoEntity.getDeviceName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, deviceInfoEntity.getDeviceName());
                }
                if (deviceInfoEntity.getLocation() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, deviceInfoEntity.getLocation());
                }
                if (deviceInfoEntity.getLongitude() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, deviceInfoEntity.getLongitude());
                }
                if (deviceInfoEntity.getLatitude() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, deviceInfoEntity.getLatitude());
                }
                statement.bindLong(8, deviceInfoEntity.getLastRecordTime());
                // license is placeholder 9, matching its place last in the column list.
                if (deviceInfoEntity.getLicense() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(9, deviceInfoEntity.getLicense());
                }
            }
        };
        // Matches rows on mac alone, so only the entity's key field is bound and its other fields
        // have no effect on what is deleted.
        this.__deleteAdapterOfDeviceInfoEntity = new EntityDeleteOrUpdateAdapter<DeviceInfoEntity>() {
            @Override
            protected String createQuery() {
                return "DELETE FROM `device_info` WHERE `mac` = ?";
            }

            @Override
            protected void bind(@NonNull SQLiteStatement statement, @NonNull DeviceInfoEntity deviceInfoEntity) {
                // A null mac binds NULL, and `mac = NULL` is never true in SQL, so nothing is
                // deleted.
                if (deviceInfoEntity.getMac() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindText(1, deviceInfoEntity.getMac());
                }
            }
        };
    }

    @Override
    public void addDevice(final DeviceInfoEntity deviceInfoEntity) {
        // The flags false, true request a writable connection with the insert wrapped in a
        // transaction; the call blocks until it commits or throws.
        DBUtil.performBlocking(this.__db, false, true, new Function1<SQLiteConnection, Void>() {
            @Override
            public Void invoke(SQLiteConnection connection) {
                return insertDevice(deviceInfoEntity, connection);
            }
        });
    }

    /**
     * Returns null only to fill the Void result of Function1.
     */
    private Void insertDevice(DeviceInfoEntity deviceInfoEntity, SQLiteConnection connection) {
        this.__insertAdapterOfDeviceInfoEntity.insert(connection, deviceInfoEntity);
        return null;
    }

    @Override
    public void removeDevice(final DeviceInfoEntity deviceInfoEntity) {
        // Same write flags as addDevice; deleting a mac that has no row changes nothing and raises
        // no error.
        DBUtil.performBlocking(this.__db, false, true, new Function1<SQLiteConnection, Void>() {
            @Override
            public Void invoke(SQLiteConnection connection) {
                return deleteDevice(deviceInfoEntity, connection);
            }
        });
    }

    private Void deleteDevice(DeviceInfoEntity deviceInfoEntity, SQLiteConnection connection) {
        this.__deleteAdapterOfDeviceInfoEntity.handle(connection, deviceInfoEntity);
        return null;
    }

    @Override
    public List<DeviceInfoEntity> getDeviceInfoList() {
        // The flags true, false request a read-only connection with no transaction around the
        // single SELECT.
        return DBUtil.performBlocking(this.__db, true, false, new Function1<SQLiteConnection, List<DeviceInfoEntity>>() {
            @Override
            public List<DeviceInfoEntity> invoke(SQLiteConnection connection) {
                return DeviceInfoDao_Impl.readDeviceInfoList(connection);
            }
        });
    }

    /**
     * Returns every row of device_info; an empty table yields an empty list, never null, and the
     * statement is closed in finally even when a lookup or step throws.
     */
    static List<DeviceInfoEntity> readDeviceInfoList(SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare("SELECT * FROM device_info");
        try {
            // Columns are found by name rather than position, so the mapping holds whatever order
            // SELECT * returns; a missing column, such as license on a table that never received
            // the 1-to-2 migration, throws before any row is read.
            int columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "mac");
            int columnIndexOfBleMac = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "ble_mac");
            int columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "product_id");
            int columnIndexOfDeviceName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "device_name");
            int columnIndexOfLocation = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "location");
            int columnIndexOfLongitude = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "longitude");
            int columnIndexOfLatitude = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "latitude");
            int columnIndexOfLastRecordTime = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_record_time");
            int columnIndexOfLicense = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "license");
            List<DeviceInfoEntity> arrayList = new ArrayList<>();
            // Each step() advances one row and returns false after the last, ending the loop.
            while (statement.step()) {
                DeviceInfoEntity deviceInfoEntity = new DeviceInfoEntity();
                deviceInfoEntity.setMac(statement.isNull(columnIndexOfMac) ? null : statement.getText(columnIndexOfMac));
                deviceInfoEntity.setBleMac(statement.isNull(columnIndexOfBleMac) ? null : statement.getText(columnIndexOfBleMac));
                // The stored 64-bit value is narrowed to int by keeping its low 32 bits, so
                // 4294967297 becomes 1.
                deviceInfoEntity.setProductId((int) statement.getLong(columnIndexOfProductId));
                deviceInfoEntity.setDeviceName(statement.isNull(columnIndexOfDeviceName) ? null : statement.getText(columnIndexOfDeviceName));
                deviceInfoEntity.setLocation(statement.isNull(columnIndexOfLocation) ? null : statement.getText(columnIndexOfLocation));
                deviceInfoEntity.setLongitude(statement.isNull(columnIndexOfLongitude) ? null : statement.getText(columnIndexOfLongitude));
                deviceInfoEntity.setLatitude(statement.isNull(columnIndexOfLatitude) ? null : statement.getText(columnIndexOfLatitude));
                // Read with no isNull check; a NULL would come back as 0, though the column is
                // declared NOT NULL.
                deviceInfoEntity.setLastRecordTime(statement.getLong(columnIndexOfLastRecordTime));
                deviceInfoEntity.setLicense(statement.isNull(columnIndexOfLicense) ? null : statement.getText(columnIndexOfLicense));
                arrayList.add(deviceInfoEntity);
            }
            return arrayList;
        } finally {
            statement.close();
        }
    }

    @Override
    public DeviceInfoEntity getDeviceInfo(final String mac) {
        return DBUtil.performBlocking(this.__db, true, false, new Function1<SQLiteConnection, DeviceInfoEntity>() {
            @Override
            public DeviceInfoEntity invoke(SQLiteConnection connection) {
                return DeviceInfoDao_Impl.readDeviceInfo(mac, connection);
            }
        });
    }

    /**
     * Looks up one device by primary key; since mac is unique at most one row can match, so only a
     * single step is taken, and null is returned when none matches.
     */
    static DeviceInfoEntity readDeviceInfo(String mac, SQLiteConnection connection) {
        DeviceInfoEntity deviceInfoEntity;
        SQLiteStatement statement = connection.prepare("SELECT * FROM device_info WHERE mac = ?");
        try {
            // A null mac binds NULL; `mac = NULL` never matches, so the method then returns null.
            if (mac == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, mac);
            }
            // The lookups and row copy below repeat those in readDeviceInfoList, so a new column
            // must be added in both methods.
            int columnIndexOfMac = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "mac");
            int columnIndexOfBleMac = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "ble_mac");
            int columnIndexOfProductId = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "product_id");
            int columnIndexOfDeviceName = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "device_name");
            int columnIndexOfLocation = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "location");
            int columnIndexOfLongitude = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "longitude");
            int columnIndexOfLatitude = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "latitude");
            int columnIndexOfLastRecordTime = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "last_record_time");
            int columnIndexOfLicense = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "license");
            if (statement.step()) {
                deviceInfoEntity = new DeviceInfoEntity();
                deviceInfoEntity.setMac(statement.isNull(columnIndexOfMac) ? null : statement.getText(columnIndexOfMac));
                deviceInfoEntity.setBleMac(statement.isNull(columnIndexOfBleMac) ? null : statement.getText(columnIndexOfBleMac));
                deviceInfoEntity.setProductId((int) statement.getLong(columnIndexOfProductId));
                deviceInfoEntity.setDeviceName(statement.isNull(columnIndexOfDeviceName) ? null : statement.getText(columnIndexOfDeviceName));
                deviceInfoEntity.setLocation(statement.isNull(columnIndexOfLocation) ? null : statement.getText(columnIndexOfLocation));
                deviceInfoEntity.setLongitude(statement.isNull(columnIndexOfLongitude) ? null : statement.getText(columnIndexOfLongitude));
                deviceInfoEntity.setLatitude(statement.isNull(columnIndexOfLatitude) ? null : statement.getText(columnIndexOfLatitude));
                deviceInfoEntity.setLastRecordTime(statement.getLong(columnIndexOfLastRecordTime));
                deviceInfoEntity.setLicense(statement.isNull(columnIndexOfLicense) ? null : statement.getText(columnIndexOfLicense));
            } else {
                deviceInfoEntity = null;
            }
            return deviceInfoEntity;
        } finally {
            statement.close();
        }
    }

    /**
     * Reports that this DAO needs no type converters; AppDatabase_Impl collects this list in
     * getRequiredTypeConverters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
