/*
 * Room DAO for usage_record: rows are inserted, updated and deleted one at a time, pending ones
 * are listed oldest first, and uploaded ones are purged in bulk.
 */
package com.selviro.claw.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.selviro.claw.database.entity.UsageRecordEntity;

import java.util.List;

@Dao
public interface UsageRecordDao {

    /**
     * REPLACE turns a repeated id into an overwrite; returns the rowid of the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertRecord(UsageRecordEntity record);

    @Update
    void updateRecord(UsageRecordEntity record);

    @Delete
    void deleteRecord(UsageRecordEntity record);

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM usage_record WHERE id = :id")
    UsageRecordEntity getRecord(long id);

    /**
     * upload_status is 0 (pending) or 1 (uploaded). Pending records come back oldest first.
     */
    @Query("SELECT * FROM usage_record WHERE upload_status = 0 ORDER BY create_time ASC")
    List<UsageRecordEntity> getPendingRecords();

    /**
     * Pending records (upload_status = 0) are kept.
     */
    @Query("DELETE FROM usage_record WHERE upload_status = 1")
    void deleteUploadedRecords();
}
