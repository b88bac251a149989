/*
 * Implements the simul_interp_info queries over a RoomDatabase, running each call through
 * DBUtil.performBlocking with a connection lambda. The constructor builds three statement adapters
 * once, and the insert and delete methods hand entities to them. The three reads prepare their own
 * SELECT, bind any argument, step through the rows and copy every column into a fresh entity. Each
 * prepared statement is closed in a finally block, so a mapping error that throws still releases
 * it.
 */
package com.selviro.ai.database.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.selviro.ai.database.Converters;
import com.selviro.ai.database.entity.SimulInterpInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO over the simul_interp_info table. Every call blocks its thread: writes run inside a transaction, and
 * reads run read-only without one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SimulInterpInfoDao_Impl implements SimulInterpInfoDao {
  // Database whose connections every method borrows through DBUtil.performBlocking; it is set once
  // in the constructor.
  private final RoomDatabase __db;

  // Writes all ten columns with INSERT OR REPLACE; addSimulInterpInfo uses it.
  private final EntityInsertAdapter<SimulInterpInfoEntity> __insertAdapter;

  // Deletes by id alone; removeSimulInterpInfo uses it.
  private final EntityDeleteOrUpdateAdapter<SimulInterpInfoEntity> __deleteAdapter;

  // Rewrites all ten columns of the row matched by id.
  private final EntityDeleteOrUpdateAdapter<SimulInterpInfoEntity> __updateAdapter;

  // Only builds the adapters, and no SQL runs until a DAO method is called. The SQL strings are
  // fixed text, so the column names in them have to match the table's columns.
  public SimulInterpInfoDao_Impl(RoomDatabase db) {
    this.__db = db;
    this.__insertAdapter = new EntityInsertAdapter<SimulInterpInfoEntity>() {
      @Override
      protected String createQuery() {
        // nullif(?, 0) sends NULL instead of an id of 0, which leaves the key for the database to
        // choose. Any other id is written as given, and OR REPLACE first removes an existing row
        // with a conflicting key. For example, an entity with id 0 gets a newly chosen id back
        // from addSimulInterpInfo, while one with id 12 overwrites row 12 if that row exists.
        return "INSERT OR REPLACE INTO `simul_interp_info` (`id`,`title`,`start_time`,`end_time`,`src_language`,`tran_language`,`data`,`text_data`,`summary_data`,`mind_map_data`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SQLiteStatement statement, SimulInterpInfoEntity entity) {
        // Parameter positions 1 to 10 follow the column list in createQuery, so adding a column
        // means changing both in the same order.
        statement.bindLong(1, entity.getId());
        // Null strings are bound explicitly as SQL NULL, so bindText is only ever given non-null
        // values.
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        // The two times go through bindLong and are never bound as NULL.
        statement.bindLong(3, entity.getStartTime());
        statement.bindLong(4, entity.getEndTime());
        if (entity.getSrcLanguage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getSrcLanguage());
        }
        if (entity.getTranLanguage() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getTranLanguage());
        }
        if (entity.getData() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getData());
        }
        if (entity.getTextData() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getTextData());
        }
        if (entity.getSummaryData() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getSummaryData());
        }
        if (entity.getMindMapData() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getMindMapData());
        }
      }
    };
    this.__deleteAdapter = new EntityDeleteOrUpdateAdapter<SimulInterpInfoEntity>() {
      @Override
      protected String createQuery() {
        // Only the id identifies the row; every other field of the passed entity is ignored.
        return "DELETE FROM `simul_interp_info` WHERE `id` = ?";
      }

      @Override
      protected void bind(SQLiteStatement statement, SimulInterpInfoEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapter = new EntityDeleteOrUpdateAdapter<SimulInterpInfoEntity>() {
      @Override
      protected String createQuery() {
        // The id appears twice. Parameter 1 sets it and parameter 11, in the WHERE clause, selects
        // the row; both take the entity's current id, so the key never changes. OR ABORT makes a
        // constraint violation fail the statement rather than skip the row.
        return "UPDATE OR ABORT `simul_interp_info` SET `id` = ?,`title` = ?,`start_time` = ?,`end_time` = ?,`src_language` = ?,`tran_language` = ?,`data` = ?,`text_data` = ?,`summary_data` = ?,`mind_map_data` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SQLiteStatement statement, SimulInterpInfoEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        statement.bindLong(3, entity.getStartTime());
        statement.bindLong(4, entity.getEndTime());
        if (entity.getSrcLanguage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getSrcLanguage());
        }
        if (entity.getTranLanguage() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getTranLanguage());
        }
        if (entity.getData() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getData());
        }
        if (entity.getTextData() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getTextData());
        }
        if (entity.getSummaryData() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getSummaryData());
        }
        if (entity.getMindMapData() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getMindMapData());
        }
        statement.bindLong(11, entity.getId());
      }
    };
  }

  // Runs as a writable transaction (the false, true arguments) and returns the rowid the insert
  // produced. When OR REPLACE hits an existing id, that rowid is the same id that was passed in.
  @Override
  public long addSimulInterpInfo(final SimulInterpInfoEntity simulInterpInfoEntity) {
    return DBUtil.performBlocking(__db, false, true, (_connection) -> {
      return __insertAdapter.insertAndReturnId(_connection, simulInterpInfoEntity);
    });
  }

  // Collects every matching row but returns only the first, or null when none matches, so callers
  // must handle null.
  @Override
  public SimulInterpInfoEntity getSimulInterpInfo(final long id) {
    final String _sql = "SELECT * FROM simul_interp_info WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindLong(1, id);
        // Column positions are resolved by name once, before stepping. getColumnIndexOrThrow
        // throws if a column is absent from the result, so a renamed column fails here rather than
        // reading the wrong field.
        final int _cId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _cStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "start_time");
        final int _cEndTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "end_time");
        final int _cSrcLanguage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "src_language");
        final int _cTranLanguage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tran_language");
        final int _cData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _cTextData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_data");
        final int _cSummaryData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary_data");
        final int _cMindMapData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mind_map_data");
        final List<SimulInterpInfoEntity> _result = new ArrayList<SimulInterpInfoEntity>();
        while (_stmt.step()) {
          final SimulInterpInfoEntity _item = new SimulInterpInfoEntity();
          // Numeric columns are read with getLong and no null check, so a NULL stored there comes
          // back as 0. Text columns are checked with isNull first, which maps NULL to null.
          _item.setId(_stmt.getLong(_cId));
          _item.setTitle(_stmt.isNull(_cTitle) ? null : _stmt.getText(_cTitle));
          _item.setStartTime(_stmt.getLong(_cStartTime));
          _item.setEndTime(_stmt.getLong(_cEndTime));
          _item.setSrcLanguage(_stmt.isNull(_cSrcLanguage) ? null : _stmt.getText(_cSrcLanguage));
          _item.setTranLanguage(_stmt.isNull(_cTranLanguage) ? null : _stmt.getText(_cTranLanguage));
          _item.setData(_stmt.isNull(_cData) ? null : _stmt.getText(_cData));
          _item.setTextData(_stmt.isNull(_cTextData) ? null : _stmt.getText(_cTextData));
          _item.setSummaryData(_stmt.isNull(_cSummaryData) ? null : _stmt.getText(_cSummaryData));
          _item.setMindMapData(_stmt.isNull(_cMindMapData) ? null : _stmt.getText(_cMindMapData));
          _result.add(_item);
        }
        // Any rows after the first are built and then dropped.
        return _result.isEmpty() ? null : _result.get(0);
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns every row, earliest start_time first; an empty table gives an empty list, never null.
  // Rows with equal start_time come back in no guaranteed order.
  @Override
  public List<SimulInterpInfoEntity> getSimulInterpInfoList() {
    final String _sql = "SELECT * FROM simul_interp_info ORDER BY start_time ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _cStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "start_time");
        final int _cEndTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "end_time");
        final int _cSrcLanguage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "src_language");
        final int _cTranLanguage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tran_language");
        final int _cData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _cTextData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_data");
        final int _cSummaryData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary_data");
        final int _cMindMapData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mind_map_data");
        final List<SimulInterpInfoEntity> _result = new ArrayList<SimulInterpInfoEntity>();
        while (_stmt.step()) {
          final SimulInterpInfoEntity _item = new SimulInterpInfoEntity();
          _item.setId(_stmt.getLong(_cId));
          _item.setTitle(_stmt.isNull(_cTitle) ? null : _stmt.getText(_cTitle));
          _item.setStartTime(_stmt.getLong(_cStartTime));
          _item.setEndTime(_stmt.getLong(_cEndTime));
          _item.setSrcLanguage(_stmt.isNull(_cSrcLanguage) ? null : _stmt.getText(_cSrcLanguage));
          _item.setTranLanguage(_stmt.isNull(_cTranLanguage) ? null : _stmt.getText(_cTranLanguage));
          _item.setData(_stmt.isNull(_cData) ? null : _stmt.getText(_cData));
          _item.setTextData(_stmt.isNull(_cTextData) ? null : _stmt.getText(_cTextData));
          _item.setSummaryData(_stmt.isNull(_cSummaryData) ? null : _stmt.getText(_cSummaryData));
          _item.setMindMapData(_stmt.isNull(_cMindMapData) ? null : _stmt.getText(_cMindMapData));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Same mapping as getSimulInterpInfoList with the order reversed, so the latest start_time comes
  // first. The mapping code is repeated in each of the three reads, so a column change has to be
  // made in all three.
  @Override
  public List<SimulInterpInfoEntity> getSimulInterpInfoListDesc() {
    final String _sql = "SELECT * FROM simul_interp_info ORDER BY start_time DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _cId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _cStartTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "start_time");
        final int _cEndTime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "end_time");
        final int _cSrcLanguage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "src_language");
        final int _cTranLanguage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tran_language");
        final int _cData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "data");
        final int _cTextData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "text_data");
        final int _cSummaryData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "summary_data");
        final int _cMindMapData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mind_map_data");
        final List<SimulInterpInfoEntity> _result = new ArrayList<SimulInterpInfoEntity>();
        while (_stmt.step()) {
          final SimulInterpInfoEntity _item = new SimulInterpInfoEntity();
          _item.setId(_stmt.getLong(_cId));
          _item.setTitle(_stmt.isNull(_cTitle) ? null : _stmt.getText(_cTitle));
          _item.setStartTime(_stmt.getLong(_cStartTime));
          _item.setEndTime(_stmt.getLong(_cEndTime));
          _item.setSrcLanguage(_stmt.isNull(_cSrcLanguage) ? null : _stmt.getText(_cSrcLanguage));
          _item.setTranLanguage(_stmt.isNull(_cTranLanguage) ? null : _stmt.getText(_cTranLanguage));
          _item.setData(_stmt.isNull(_cData) ? null : _stmt.getText(_cData));
          _item.setTextData(_stmt.isNull(_cTextData) ? null : _stmt.getText(_cTextData));
          _item.setSummaryData(_stmt.isNull(_cSummaryData) ? null : _stmt.getText(_cSummaryData));
          _item.setMindMapData(_stmt.isNull(_cMindMapData) ? null : _stmt.getText(_cMindMapData));
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Deletes within a writable transaction; an entity whose id matches no row deletes nothing and
  // raises no error. The lambda returns null because performBlocking must yield a value.
  @Override
  public void removeSimulInterpInfo(final SimulInterpInfoEntity simulInterpInfoEntity) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapter.handle(_connection, simulInterpInfoEntity);
      return null;
    });
  }

  // Returns an empty list, declaring no converter classes for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
