/*
 * Declares the Room queries for the simul_interp_info table. They are a replace-on-conflict insert
 * that returns the row id, a lookup by id, full listings ordered by start_time ascending or
 * descending, and a delete matched by primary key.
 */
package com.selviro.ai.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.selviro.ai.database.entity.SimulInterpInfoEntity;

import java.util.List;

@Dao
public interface SimulInterpInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long addSimulInterpInfo(SimulInterpInfoEntity simulInterpInfoEntity);

    /**
     * Yields null when no row has this id.
     */
    @Query("SELECT * FROM simul_interp_info WHERE id = :id")
    SimulInterpInfoEntity getSimulInterpInfo(long id);

    @Query("SELECT * FROM simul_interp_info ORDER BY start_time ASC")
    List<SimulInterpInfoEntity> getSimulInterpInfoList();

    @Query("SELECT * FROM simul_interp_info ORDER BY start_time DESC")
    List<SimulInterpInfoEntity> getSimulInterpInfoListDesc();

    @Delete
    void removeSimulInterpInfo(SimulInterpInfoEntity simulInterpInfoEntity);

}
