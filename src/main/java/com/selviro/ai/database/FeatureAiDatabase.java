/*
 * Declares the Room database: four tables, one per listed entity, at schema version 1, with
 * Converters registered so UsageType fields map to integer columns. Each abstract method hands out
 * the DAO for one table, and Room supplies the concrete class. exportSchema is false, so no schema
 * file is written. Adding, removing or changing an entity changes the schema checked when the
 * database opens.
 */
package com.selviro.ai.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.selviro.ai.database.dao.SimulInterpInfoDao;
import com.selviro.ai.database.dao.RecordInfoDao;
import com.selviro.ai.database.dao.CallTransInfoDao;
import com.selviro.ai.database.dao.UsageRecordDao;
import com.selviro.ai.database.entity.SimulInterpInfoEntity;
import com.selviro.ai.database.entity.RecordInfoEntity;
import com.selviro.ai.database.entity.CallTransInfoEntity;
import com.selviro.ai.database.entity.UsageRecordEntity;

/**
 * AI 模块数据库：同声传译、录音、通话翻译记录与用量记录
 */
@Database(entities = {SimulInterpInfoEntity.class, RecordInfoEntity.class, CallTransInfoEntity.class, UsageRecordEntity.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class FeatureAiDatabase extends RoomDatabase {

    public abstract SimulInterpInfoDao simulInterpInfoDao();

    public abstract RecordInfoDao recordInfoDao();

    public abstract CallTransInfoDao callTransInfoDao();

    public abstract UsageRecordDao usageRecordDao();

}
