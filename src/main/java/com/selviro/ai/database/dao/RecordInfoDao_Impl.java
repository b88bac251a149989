/*
 * Runs the record_info queries against a RoomDatabase using SQLite statements bound by position.
 * The constructor builds the statement adapters once. addRecordInfo and removeRecordInfo pass an
 * entity to the insert or delete adapter, which binds its fields by position. The three readers
 * prepare a SELECT, resolve column indexes by name and copy each row into a new RecordInfoEntity;
 * the two list readers differ only in sort direction on add_time. Each of the five query methods
 * goes through DBUtil.performBlocking on the same database, and the readers close their statement
 * before returning.
 */
package com.selviro.ai.database.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.selviro.ai.database.Converters;
import com.selviro.ai.database.entity.RecordInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO over the record_info table. Every call blocks its thread: writes run inside a transaction, and
 * reads run read-only without one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordInfoDao_Impl implements RecordInfoDao {
  // Shared database handle; each query method borrows a connection from it through
  // DBUtil.performBlocking instead of keeping one open.
  private final RoomDatabase __db;

  // Carries the INSERT OR REPLACE text and the positional binding of all eleven record_info
  // columns; it is created once here and reused for every addRecordInfo call.
  private final EntityInsertAdapter<RecordInfoEntity> __insertAdapter;

  // Deletes by id match only, so the entity passed to removeRecordInfo needs nothing but a correct
  // id.
  private final EntityDeleteOrUpdateAdapter<RecordInfoEntity> __deleteAdapter;

  private final EntityDeleteOrUpdateAdapter<RecordInfoEntity> __updateAdapter;

  public RecordInfoDao_Impl(RoomDatabase db) {
    this.__db = db;
    this.__insertAdapter = new EntityInsertAdapter<RecordInfoEntity>() {
      @Override
      protected String createQuery() {
        // nullif(?, 0) maps an id of 0 to NULL so SQLite assigns the id: an entity with id 0
        // becomes a new row, while one with id 7 is stored as id 7. The column list must stay in
        // step with bind positions 1 to 11 below, with tag at 3 shifting add_time to 4 and
        // duration to 5.
        return "INSERT OR REPLACE INTO `record_info` (`id`,`title`,`tag`,`add_time`,`duration`,`file_path`,`lang`,`list_data`,`text_data`,`summary_data`,`mind_map_data`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SQLiteStatement statement, RecordInfoEntity entity) {
        // The id at position 1 goes through nullif, so 0 asks for a new row; a nonzero id is kept,
        // and OR REPLACE deletes any existing row that clashes with the new one on a unique column
        // before inserting.
        statement.bindLong(1, entity.getId());
        // Each nullable String is bound as SQL NULL or as text; the readers test isNull before
        // getText, so a null survives the round trip instead of turning into empty text.
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        // tag is nullable like the other text fields, so an entity with no tag stores NULL in that
        // column.
        if (entity.getTag() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTag());
        }
        // add_time and duration are primitive longs bound without a null branch, and the readers
        // fetch them with getLong alone.
        statement.bindLong(4, entity.getAddTime());
        statement.bindLong(5, entity.getDuration());
        if (entity.getFilePath() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getFilePath());
        }
        if (entity.getLang() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getLang());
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
    this.__deleteAdapter = new EntityDeleteOrUpdateAdapter<RecordInfoEntity>() {
      @Override
      protected String createQuery() {
        return "DELETE FROM `record_info` WHERE `id` = ?";
      }

      @Override
      protected void bind(SQLiteStatement statement, RecordInfoEntity entity) {
        // Only the id is bound, so the other fields of the passed entity are ignored when picking
        // the row.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapter = new EntityDeleteOrUpdateAdapter<RecordInfoEntity>() {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `record_info` SET `id` = ?,`title` = ?,`tag` = ?,`add_time` = ?,`duration` = ?,`file_path` = ?,`lang` = ?,`list_data` = ?,`text_data` = ?,`summary_data` = ?,`mind_map_data` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SQLiteStatement statement, RecordInfoEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        if (entity.getTag() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getTag());
        }
        statement.bindLong(4, entity.getAddTime());
        statement.bindLong(5, entity.getDuration());
        if (entity.getFilePath() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getFilePath());
        }
        if (entity.getLang() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getLang());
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
  public long addRecordInfo(final RecordInfoEntity recordInfoEntity) {
    // The insert runs on a writable connection inside a transaction and returns the row id that
    // insertAndReturnId reports, so a caller that sent id 0 learns the id the database chose.
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __insertAdapter.insertAndReturnId(_connection, recordInfoEntity);
    });
  }

  @Override
  public RecordInfoEntity getRecordInfo(final long id) {
    // The :id placeholder of the interface query becomes the positional ? bound at index 1 below.
    final String _sql = "SELECT * FROM record_info WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindLong(1, id);
        // Column indexes are resolved by name once, before stepping; a column missing from the
        // result throws here, so a table rename fails loudly rather than filling the wrong field.
        final int _cId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _cTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _cAddTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "add_time");
        final int _cDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _cFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_path");
        final int _cLang = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lang");
        final int _cListData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "list_data");
        final int _cTextData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_data");
        final int _cSummaryData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary_data");
        final int _cMindMapData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mind_map_data");
        final List<RecordInfoEntity> _result = new ArrayList<RecordInfoEntity>();
        // step() returns false once rows run out, so an id with no stored row never enters the
        // loop and leaves the list empty.
        while (_stmt.step()) {
          final RecordInfoEntity _item = new RecordInfoEntity();
          _item.setId(_stmt.getLong(_cId));
          _item.setTitle(_stmt.isNull(_cTitle) ? null : _stmt.getText(_cTitle));
          _item.setTag(_stmt.isNull(_cTag) ? null : _stmt.getText(_cTag));
          _item.setAddTime(_stmt.getLong(_cAddTime));
          _item.setDuration(_stmt.getLong(_cDuration));
          _item.setFilePath(_stmt.isNull(_cFilePath) ? null : _stmt.getText(_cFilePath));
          _item.setLang(_stmt.isNull(_cLang) ? null : _stmt.getText(_cLang));
          _item.setListData(_stmt.isNull(_cListData) ? null : _stmt.getText(_cListData));
          _item.setTextData(_stmt.isNull(_cTextData) ? null : _stmt.getText(_cTextData));
          _item.setSummaryData(_stmt.isNull(_cSummaryData) ? null : _stmt.getText(_cSummaryData));
          _item.setMindMapData(_stmt.isNull(_cMindMapData) ? null : _stmt.getText(_cMindMapData));
          _result.add(_item);
        }
        // No matching row gives null rather than an exception; when several rows match, only the
        // first one stepped is returned.
        return _result.isEmpty() ? null : _result.get(0);
      } finally {
        // Closing in finally frees the prepared statement even if a column lookup or a read
        // throws.
        _stmt.close();
      }
    });
  }

  @Override
  public List<RecordInfoEntity> getRecordInfoList() {
    // Rows come out smallest add_time first: stored values 100, 300 and 200 are returned as 100,
    // 200, 300. Rows with equal add_time have no guaranteed relative order.
    final String _sql = "SELECT * FROM record_info ORDER BY add_time ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _cTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _cAddTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "add_time");
        final int _cDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _cFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_path");
        final int _cLang = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lang");
        final int _cListData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "list_data");
        final int _cTextData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_data");
        final int _cSummaryData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary_data");
        final int _cMindMapData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mind_map_data");
        // All rows are copied into this list before the call returns, so the whole table is held
        // in memory at once.
        final List<RecordInfoEntity> _result = new ArrayList<RecordInfoEntity>();
        while (_stmt.step()) {
          final RecordInfoEntity _item = new RecordInfoEntity();
          _item.setId(_stmt.getLong(_cId));
          _item.setTitle(_stmt.isNull(_cTitle) ? null : _stmt.getText(_cTitle));
          _item.setTag(_stmt.isNull(_cTag) ? null : _stmt.getText(_cTag));
          _item.setAddTime(_stmt.getLong(_cAddTime));
          _item.setDuration(_stmt.getLong(_cDuration));
          _item.setFilePath(_stmt.isNull(_cFilePath) ? null : _stmt.getText(_cFilePath));
          _item.setLang(_stmt.isNull(_cLang) ? null : _stmt.getText(_cLang));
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
  public List<RecordInfoEntity> getRecordInfoListDesc() {
    // Same read as getRecordInfoList with the order reversed: stored values 100, 300 and 200 come
    // back as 300, 200, 100.
    final String _sql = "SELECT * FROM record_info ORDER BY add_time DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _cTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tag");
        final int _cAddTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "add_time");
        final int _cDuration = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "duration");
        final int _cFilePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file_path");
        final int _cLang = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lang");
        final int _cListData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "list_data");
        final int _cTextData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_data");
        final int _cSummaryData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary_data");
        final int _cMindMapData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mind_map_data");
        final List<RecordInfoEntity> _result = new ArrayList<RecordInfoEntity>();
        while (_stmt.step()) {
          final RecordInfoEntity _item = new RecordInfoEntity();
          _item.setId(_stmt.getLong(_cId));
          _item.setTitle(_stmt.isNull(_cTitle) ? null : _stmt.getText(_cTitle));
          _item.setTag(_stmt.isNull(_cTag) ? null : _stmt.getText(_cTag));
          _item.setAddTime(_stmt.getLong(_cAddTime));
          _item.setDuration(_stmt.getLong(_cDuration));
          _item.setFilePath(_stmt.isNull(_cFilePath) ? null : _stmt.getText(_cFilePath));
          _item.setLang(_stmt.isNull(_cLang) ? null : _stmt.getText(_cLang));
          _item.setListData(_stmt.isNull(_cListData) ? null : _stmt.getText(_cListData));
          _item.setTextData(_stmt.isNull(_cTextData) ? null : _stmt.getText(_cTextData));
          _item.setSummaryData(_stmt.isNull(_cSummaryData) ? null : _stmt.getText(_cSummaryData));
          _item.setMindMapData(_stmt.isNull(_cMindMapData) ? null : _stmt.getText(_cMindMapData));
          _result.add(_item);
        }
        // Like the ascending list, this is empty rather than null when the table has no rows.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void removeRecordInfo(final RecordInfoEntity recordInfoEntity) {
    // Runs in a write transaction; an entity whose id matches no row deletes nothing and raises no
    // error.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapter.handle(_connection, recordInfoEntity);
      // The count of deleted rows from handle is discarded; the lambda still has to return a
      // value, so it returns null.
      return null;
    });
  }

  // Empty because every record_info column is bound and read as a long or as text, so no type
  // converter is required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
