/*
 * Runs the call_trans_info queries against a RoomDatabase using SQLite statements bound by
 * position. The constructor builds the statement adapters once. addCallTransInfo and
 * removeCallTransInfo pass an entity to the insert or delete adapter, which binds its fields by
 * position. The two readers prepare a SELECT, resolve column indexes by name and copy each row
 * into a new CallTransInfoEntity. Each of the four query methods goes through
 * DBUtil.performBlocking on the same database, and the readers close their statement before
 * returning.
 */
package com.selviro.ai.database.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.selviro.ai.database.Converters;
import com.selviro.ai.database.entity.CallTransInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO over the call_trans_info table. Every call blocks its thread: writes run inside a transaction, and
 * reads run read-only without one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CallTransInfoDao_Impl implements CallTransInfoDao {
  // Shared database handle; each query method borrows a connection from it through
  // DBUtil.performBlocking rather than holding one.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE text and the bind order for all eleven columns; it is built once
  // in the constructor and reused by every addCallTransInfo call.
  private final EntityInsertAdapter<CallTransInfoEntity> __insertAdapter;

  // Matches rows on id alone, so a caller only needs an entity with the right id set to delete a
  // row.
  private final EntityDeleteOrUpdateAdapter<CallTransInfoEntity> __deleteAdapter;

  private final EntityDeleteOrUpdateAdapter<CallTransInfoEntity> __updateAdapter;

  public CallTransInfoDao_Impl(RoomDatabase db) {
    this.__db = db;
    this.__insertAdapter = new EntityInsertAdapter<CallTransInfoEntity>() {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which makes SQLite choose the id itself; for
        // example an entity with id 0 is inserted under a fresh id, while one with id 12 is
        // written as id 12. The column order here must match bind positions 1 to 11 below.
        return "INSERT OR REPLACE INTO `call_trans_info` (`id`,`title`,`add_time`,`duration`,`file_path`,`lang_our`,`lang_other`,`list_data`,`text_data`,`summary_data`,`mind_map_data`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SQLiteStatement statement, CallTransInfoEntity entity) {
        // Position 1 is the value fed to nullif, so 0 here signals a new row; any other id is
        // kept, and OR REPLACE first deletes any existing row that clashes with the new one on a
        // unique column.
        statement.bindLong(1, entity.getId());
        // Nullable String fields bind as SQL NULL rather than text; the readers undo this with
        // isNull, so a null title comes back as null, not as an empty string.
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        // add_time and duration are primitive longs and bind directly with no null branch; the
        // readers likewise fetch them with getLong alone.
        statement.bindLong(3, entity.getAddTime());
        statement.bindLong(4, entity.getDuration());
        if (entity.getFilePath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFilePath());
        }
        if (entity.getLangOur() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getLangOur());
        }
        if (entity.getLangOther() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getLangOther());
        }
        if (entity.getListData() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getListData());
        }
        if (entity.getTextData() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getTextData());
        }
        if (entity.getSummaryData() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getSummaryData());
        }
        if (entity.getMindMapData() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getMindMapData());
        }
      }
    };
    this.__deleteAdapter = new EntityDeleteOrUpdateAdapter<CallTransInfoEntity>() {
      @Override
      protected String createQuery() {
        return "DELETE FROM `call_trans_info` WHERE `id` = ?";
      }

      @Override
      protected void bind(SQLiteStatement statement, CallTransInfoEntity entity) {
        // Only the id is bound; the title, paths and text fields of the passed entity play no part
        // in choosing the row.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapter = new EntityDeleteOrUpdateAdapter<CallTransInfoEntity>() {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `call_trans_info` SET `id` = ?,`title` = ?,`add_time` = ?,`duration` = ?,`file_path` = ?,`lang_our` = ?,`lang_other` = ?,`list_data` = ?,`text_data` = ?,`summary_data` = ?,`mind_map_data` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SQLiteStatement statement, CallTransInfoEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        statement.bindLong(3, entity.getAddTime());
        statement.bindLong(4, entity.getDuration());
        if (entity.getFilePath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getFilePath());
        }
        if (entity.getLangOur() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getLangOur());
        }
        if (entity.getLangOther() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getLangOther());
        }
        if (entity.getListData() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getListData());
        }
        if (entity.getTextData() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getTextData());
        }
        if (entity.getSummaryData() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getSummaryData());
        }
        if (entity.getMindMapData() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getMindMapData());
        }
        statement.bindLong(12, entity.getId());
      }
    };
  }

  @Override
  public long addCallTransInfo(final CallTransInfoEntity callTransInfoEntity) {
    // Opens a writable connection inside a transaction, so the insert commits whole or not at all.
    // It returns the row id that insertAndReturnId reports, which is how a caller learns the id
    // chosen for an entity sent with id 0.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __insertAdapter.insertAndReturnId(_connection, callTransInfoEntity);
    });
  }

  @Override
  public CallTransInfoEntity getCallTransInfo(final long id) {
    // The :id placeholder of the interface query becomes a positional ? bound at index 1 below.
    final String _sql = "SELECT * FROM call_trans_info WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindLong(1, id);
        // Indexes are looked up by column name once per call, before stepping; a missing column
        // throws here, so renaming a table column makes this read fail loudly instead of
        // misreading data.
        final int _cId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _cAddTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "add_time");
        final int _cDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _cFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_path");
        final int _cLangOur = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lang_our");
        final int _cLangOther = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lang_other");
        final int _cListData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "list_data");
        final int _cTextData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_data");
        final int _cSummaryData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary_data");
        final int _cMindMapData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mind_map_data");
        final List<CallTransInfoEntity> _result = new ArrayList<CallTransInfoEntity>();
        // step() moves to the next row and returns false after the last, so an id with no row
        // skips the loop entirely and leaves the list empty.
        while (_stmt.step()) {
          final CallTransInfoEntity _item = new CallTransInfoEntity();
          _item.setId(_stmt.getLong(_cId));
          _item.setTitle(_stmt.isNull(_cTitle) ? null : _stmt.getText(_cTitle));
          _item.setAddTime(_stmt.getLong(_cAddTime));
          _item.setDuration(_stmt.getLong(_cDuration));
          _item.setFilePath(_stmt.isNull(_cFilePath) ? null : _stmt.getText(_cFilePath));
          _item.setLangOur(_stmt.isNull(_cLangOur) ? null : _stmt.getText(_cLangOur));
          _item.setLangOther(_stmt.isNull(_cLangOther) ? null : _stmt.getText(_cLangOther));
          _item.setListData(_stmt.isNull(_cListData) ? null : _stmt.getText(_cListData));
          _item.setTextData(_stmt.isNull(_cTextData) ? null : _stmt.getText(_cTextData));
          _item.setSummaryData(_stmt.isNull(_cSummaryData) ? null : _stmt.getText(_cSummaryData));
          _item.setMindMapData(_stmt.isNull(_cMindMapData) ? null : _stmt.getText(_cMindMapData));
          _result.add(_item);
        }
        // An unknown id yields null rather than an exception; if more than one row matched, only
        // the first one stepped is returned.
        return _result.isEmpty() ? null : _result.get(0);
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a read
        // throws.
        _stmt.close();
      }
    });
  }

  @Override
  public List<CallTransInfoEntity> getCallTransInfoListDesc() {
    // Rows come out largest add_time first: stored values 100, 300 and 200 are returned as 300,
    // 200, 100. Rows with equal add_time have no guaranteed relative order.
    final String _sql = "SELECT * FROM call_trans_info ORDER BY add_time DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _cAddTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "add_time");
        final int _cDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _cFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_path");
        final int _cLangOur = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lang_our");
        final int _cLangOther = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lang_other");
        final int _cListData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "list_data");
        final int _cTextData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_data");
        final int _cSummaryData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary_data");
        final int _cMindMapData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mind_map_data");
        // Every row is copied into this list before returning, so the whole table is held in
        // memory at once.
        final List<CallTransInfoEntity> _result = new ArrayList<CallTransInfoEntity>();
        while (_stmt.step()) {
          final CallTransInfoEntity _item = new CallTransInfoEntity();
          _item.setId(_stmt.getLong(_cId));
          _item.setTitle(_stmt.isNull(_cTitle) ? null : _stmt.getText(_cTitle));
          _item.setAddTime(_stmt.getLong(_cAddTime));
          _item.setDuration(_stmt.getLong(_cDuration));
          _item.setFilePath(_stmt.isNull(_cFilePath) ? null : _stmt.getText(_cFilePath));
          _item.setLangOur(_stmt.isNull(_cLangOur) ? null : _stmt.getText(_cLangOur));
          _item.setLangOther(_stmt.isNull(_cLangOther) ? null : _stmt.getText(_cLangOther));
          _item.setListData(_stmt.isNull(_cListData) ? null : _stmt.getText(_cListData));
          _item.setTextData(_stmt.isNull(_cTextData) ? null : _stmt.getText(_cTextData));
          _item.setSummaryData(_stmt.isNull(_cSummaryData) ? null : _stmt.getText(_cSummaryData));
          _item.setMindMapData(_stmt.isNull(_cMindMapData) ? null : _stmt.getText(_cMindMapData));
          _result.add(_item);
        }
        // An empty table gives an empty list, never null.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void removeCallTransInfo(final CallTransInfoEntity callTransInfoEntity) {
    // Runs in a write transaction; an entity whose id matches no row deletes nothing and raises no
    // error.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapter.handle(_connection, callTransInfoEntity);
      // The count of deleted rows from handle is dropped; the lambda still has to return a value,
      // so it returns null.
      return null;
    });
  }

  // Empty because every column is bound and read as a long or as text, so no type converter is
  // required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
