/*
 * Declares the Room queries for record_info rows: replace-on-conflict insert, lookup by id, lists
 * ordered by add_time in either direction, and delete, all carried out by RecordInfoDao_Impl.
 */
package com.selviro.ai.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.selviro.ai.database.entity.RecordInfoEntity;

import java.util.List;

@Dao
public interface RecordInfoDao {

    /**
     * Returns the stored row's id; an entity sent with id 0 is given a new one by the database.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long addRecordInfo(RecordInfoEntity recordInfoEntity);

    @Query("SELECT * FROM record_info WHERE id = :id")
    RecordInfoEntity getRecordInfo(long id);

    @Query("SELECT * FROM record_info ORDER BY add_time ASC")
    List<RecordInfoEntity> getRecordInfoList();

    @Query("SELECT * FROM record_info ORDER BY add_time DESC")
    List<RecordInfoEntity> getRecordInfoListDesc();

    @Delete
    void removeRecordInfo(RecordInfoEntity recordInfoEntity);

}
