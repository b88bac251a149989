/*
 * Upgrades a version 1 database to version 2 by adding a nullable license column to device_info,
 * so rows already present read back with a null license and the other columns are left as they
 * were.
 */
package com.selviro.elephantnose.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

final class AppDatabase_AutoMigration_1_2_Impl extends Migration {
    public AppDatabase_AutoMigration_1_2_Impl() {
        super(1, 2);
    }

    @Override
    public void migrate(@NonNull SQLiteConnection connection) {
        SQLite.execSQL(connection, "ALTER TABLE `device_info` ADD COLUMN `license` TEXT DEFAULT NULL");
    }
}
