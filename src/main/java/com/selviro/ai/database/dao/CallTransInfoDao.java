/*
 * Declares the Room queries for call_trans_info rows: replace-on-conflict insert, lookup by id, a
 * list ordered by add_time largest first, and delete, all carried out by CallTransInfoDao_Impl.
 */
package com.selviro.ai.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.selviro.ai.database.entity.CallTransInfoEntity;

import java.util.List;

@Dao
public interface CallTransInfoDao {

    /**
     * Returns the stored row's id; an entity sent with id 0 is given a new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long addCallTransInfo(CallTransInfoEntity callTransInfoEntity);

    @Query("SELECT * FROM call_trans_info WHERE id = :id")
    CallTransInfoEntity getCallTransInfo(long id);

    @Query("SELECT * FROM call_trans_info ORDER BY add_time DESC")
    List<CallTransInfoEntity> getCallTransInfoListDesc();

    @Delete
    void removeCallTransInfo(CallTransInfoEntity callTransInfoEntity);

}
