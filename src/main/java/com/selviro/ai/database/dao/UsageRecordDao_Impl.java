/*
 * Implements the usage_record operations over a RoomDatabase, running each one through
 * DBUtil.performBlocking. Insert and update go through prebuilt adapters that bind all nine
 * columns, converting the usage type to an integer with Converters on write and back on read.
 * getPendingRecords maps rows with upload_status 0 into new entities, and deleteUploadedRecords
 * runs a fixed DELETE. Statements prepared here are closed in finally blocks.
 */
package com.selviro.ai.database.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.selviro.ai.database.Converters;
import com.selviro.ai.database.entity.UsageRecordEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO over the usage_record table. Every call blocks its thread: writes run inside a transaction, and
 * reads run read-only without one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UsageRecordDao_Impl implements UsageRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<UsageRecordEntity> __insertAdapter;

  private final EntityDeleteOrUpdateAdapter<UsageRecordEntity> __deleteAdapter;

  private final EntityDeleteOrUpdateAdapter<UsageRecordEntity> __updateAdapter;

  public UsageRecordDao_Impl(RoomDatabase db) {
    this.__db = db;
    this.__insertAdapter = new EntityInsertAdapter<UsageRecordEntity>() {
      @Override
      protected String createQuery() {
        // nullif(?, 0) sends NULL for an id of 0 so the database chooses the key; a non-zero id
        // that already exists has its row replaced.
        return "INSERT OR REPLACE INTO `usage_record` (`id`,`record_id`,`feature_id`,`usage_type`,`value`,`start_time`,`end_time`,`create_time`,`upload_status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SQLiteStatement statement, UsageRecordEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getRecordId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getRecordId());
        }
        if (entity.getFeatureId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getFeatureId());
        }
        // usage_type is stored as the integer from Converters.usageTypeToInt, and
        // getPendingRecords turns it back with intToUsageType, so the two conversions must map the
        // same values.
        statement.bindLong(4, Converters.usageTypeToInt(entity.getUsageType()));
        statement.bindLong(5, entity.getValue());
        statement.bindLong(6, entity.getStartTime());
        statement.bindLong(7, entity.getEndTime());
        statement.bindLong(8, entity.getCreateTime());
        // upload_status is written as given; getPendingRecords treats 0 as pending, and
        // deleteUploadedRecords removes rows with 1.
        statement.bindLong(9, entity.getUploadStatus());
      }
    };
    this.__deleteAdapter = new EntityDeleteOrUpdateAdapter<UsageRecordEntity>() {
      @Override
      protected String createQuery() {
        return "DELETE FROM `usage_record` WHERE `id` = ?";
      }

      @Override
      protected void bind(SQLiteStatement statement, UsageRecordEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapter = new EntityDeleteOrUpdateAdapter<UsageRecordEntity>() {
      @Override
      protected String createQuery() {
        // Parameter 10 repeats the id for the WHERE clause, so the row is found by its current id
        // and all nine columns are replaced.
        return "UPDATE OR ABORT `usage_record` SET `id` = ?,`record_id` = ?,`feature_id` = ?,`usage_type` = ?,`value` = ?,`start_time` = ?,`end_time` = ?,`create_time` = ?,`upload_status` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SQLiteStatement statement, UsageRecordEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getRecordId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getRecordId());
        }
        if (entity.getFeatureId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getFeatureId());
        }
        statement.bindLong(4, Converters.usageTypeToInt(entity.getUsageType()));
        statement.bindLong(5, entity.getValue());
        statement.bindLong(6, entity.getStartTime());
        statement.bindLong(7, entity.getEndTime());
        statement.bindLong(8, entity.getCreateTime());
        statement.bindLong(9, entity.getUploadStatus());
        statement.bindLong(10, entity.getId());
      }
    };
  }

  // The id from insertAndReturnId is discarded, so the entity passed in keeps whatever id it had;
  // an id of 0 is not updated to the new key.
  @Override
  public void insertRecord(final UsageRecordEntity usageRecordEntity) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapter.insertAndReturnId(_connection, usageRecordEntity);
      return null;
    });
  }

  // Runs in a writable transaction; if no row has the entity's id, nothing changes and no error is
  // raised. Setting a record's upload_status from 0 to 1 through this call takes it out of
  // getPendingRecords' results and makes deleteUploadedRecords remove it.
  @Override
  public void updateRecord(final UsageRecordEntity usageRecordEntity) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapter.handle(_connection, usageRecordEntity);
      return null;
    });
  }

  // Rows come oldest create_time first, and the list is empty, never null, when nothing is
  // pending. Only status 0 counts as pending: a row with status 2 is neither returned here nor
  // deleted by deleteUploadedRecords.
  @Override
  public List<UsageRecordEntity> getPendingRecords() {
    final String _sql = "SELECT * FROM usage_record WHERE upload_status = 0 ORDER BY create_time ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cRecordId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "record_id");
        final int _cFeatureId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "feature_id");
        final int _cUsageType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "usage_type");
        final int _cValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value");
        final int _cStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "start_time");
        final int _cEndTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "end_time");
        final int _cCreateTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "create_time");
        final int _cUploadStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "upload_status");
        final List<UsageRecordEntity> _result = new ArrayList<UsageRecordEntity>();
        while (_stmt.step()) {
          final UsageRecordEntity _item = new UsageRecordEntity();
          _item.setId(_stmt.getLong(_cId));
          _item.setRecordId(_stmt.isNull(_cRecordId) ? null : _stmt.getText(_cRecordId));
          _item.setFeatureId(_stmt.isNull(_cFeatureId) ? null : _stmt.getText(_cFeatureId));
          // usage_type is read as a long, narrowed to int and passed to Converters.intToUsageType
          // to rebuild the type that was set on insert.
          _item.setUsageType(Converters.intToUsageType((int) _stmt.getLong(_cUsageType)));
          _item.setValue(_stmt.getLong(_cValue));
          _item.setStartTime(_stmt.getLong(_cStartTime));
          _item.setEndTime(_stmt.getLong(_cEndTime));
          _item.setCreateTime(_stmt.getLong(_cCreateTime));
          // The cast to int matches the entity's setter; values within int range come back
          // unchanged.
          _item.setUploadStatus((int) _stmt.getLong(_cUploadStatus));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // A single step executes the DELETE, which produces no rows, and the number of rows removed is
  // not reported. With no uploaded rows present, it deletes nothing.
  @Override
  public void deleteUploadedRecords() {
    final String _sql = "DELETE FROM usage_record WHERE upload_status = 1";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns an empty list, declaring no converter classes to be supplied; Converters is only
  // reached through static calls.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
