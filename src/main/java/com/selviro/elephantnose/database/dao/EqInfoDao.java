/*
 * Declares add, remove, list and single-entry lookup for EqInfoEntity records, the lookup taking a
 * device tag and a name.
 */
package com.selviro.elephantnose.database.dao;

import com.selviro.elephantnose.database.entity.EqInfoEntity;

import java.util.List;

public interface EqInfoDao {

    void addEqInfo(EqInfoEntity eqInfo);

    void removeEqInfo(EqInfoEntity eqInfo);

    List<EqInfoEntity> getEqInfoList();

    EqInfoEntity getEqInfo(String deviceTag, String name);

}
