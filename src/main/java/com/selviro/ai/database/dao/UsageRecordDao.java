/*
 * Declares Room operations that use the usage_record table as an upload queue. Rows are inserted
 * with replace-on-conflict and updated by primary key. They are read oldest-first by create_time
 * while upload_status is 0, and purged in bulk once upload_status is 1.
 */
package com.selviro.ai.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.selviro.ai.database.entity.UsageRecordEntity;

import java.util.List;

@Dao
public interface UsageRecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRecord(UsageRecordEntity usageRecordEntity);

    @Update
    void updateRecord(UsageRecordEntity usageRecordEntity);

    @Query("SELECT * FROM usage_record WHERE upload_status = 0 ORDER BY create_time ASC")
    List<UsageRecordEntity> getPendingRecords();

    @Query("DELETE FROM usage_record WHERE upload_status = 1")
    void deleteUploadedRecords();

}
