/*
 * Declares the database's two DAO accessors as abstract methods, which AppDatabase_Impl implements
 * with lazily built, cached instances.
 */
package com.selviro.elephantnose.database;

import androidx.room.RoomDatabase;

import com.selviro.elephantnose.database.dao.DeviceInfoDao;
import com.selviro.elephantnose.database.dao.EqInfoDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract DeviceInfoDao deviceInfoDao();
    public abstract EqInfoDao eqInfoDao();
}
