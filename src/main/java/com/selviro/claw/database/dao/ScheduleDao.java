/*
 * Room DAO for the schedule table. It offers single-row insert, update and delete by the id key,
 * lookup by id, and two listings ordered by start time: one over every row and one narrowed to a
 * scope_key and scene.
 */
package com.selviro.claw.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.selviro.claw.database.entity.ScheduleEntity;

import java.util.List;

@Dao
public interface ScheduleDao {

    /**
     * REPLACE deletes any row with the same id before inserting, so insert also works as an
     * upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ScheduleEntity schedule);

    /**
     * Matches on the primary key id; when no row has that id nothing changes and no error is
     * raised.
     */
    @Update
    void update(ScheduleEntity schedule);

    @Delete
    void delete(ScheduleEntity schedule);

    /**
     * Counts rows that still carry the scope_key and scene values MIGRATION_3_4 gave older rows
     * and have no backend_id. A row with backend_id set or a nonempty scope_key is not counted.
     */
    @Query("SELECT COUNT(*) FROM schedule WHERE scene = 'daily_schedule' AND scope_key = '' AND backend_id IS NULL")
    int unassignedCount();

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM schedule WHERE id = :id")
    ScheduleEntity getById(String id);

    @Query("SELECT * FROM schedule ORDER BY start_at_millis ASC")
    List<ScheduleEntity> getAll();

    /**
     * Both arguments must match exactly; rows that kept the migration's empty scope_key appear
     * only when scopeKey is empty too.
     */
    @Query("SELECT * FROM schedule WHERE scope_key = :scopeKey AND scene = :scene ORDER BY start_at_millis ASC")
    List<ScheduleEntity> getAll(String scopeKey, String scene);
}
