/*
 * Maps EqInfoEntity objects to and from rows of the eq_info table through Room. The constructor
 * builds two reusable statement adapters: an insert-or-replace, and a delete keyed on device_tag
 * and name. addEqInfo and removeEqInfo run these inside a blocking write transaction on the shared
 * RoomDatabase. getEqInfoList and getEqInfo run blocking read-only queries and rebuild entities
 * column by column, turning the 0/1 is_custom column into a boolean and the freq and gain text
 * columns into lists through Converters. Every call blocks the calling thread until its database
 * work finishes.
 */
package com.selviro.elephantnose.database.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.selviro.elephantnose.database.Converters;
import com.selviro.elephantnose.database.entity.EqInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EqInfoDao_Impl implements EqInfoDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every addEqInfo call; its SQL and its bind order
  // must stay in step with each other.
  private final EntityInsertAdapter<EqInfoEntity> __insertAdapterOfEqInfoEntity;

  private final EntityDeleteOrUpdateAdapter<EqInfoEntity> __deleteAdapterOfEqInfoEntity;


  public EqInfoDao_Impl(RoomDatabase db) {
    this.__db = db;
    this.__insertAdapterOfEqInfoEntity = new EntityInsertAdapter<EqInfoEntity>() {
      @Override
      protected String createQuery() {
        // OR REPLACE means a row that conflicts on a primary-key or unique constraint is deleted
        // and this one written instead of the insert failing. The six placeholders are bound by
        // position in bind below, so reordering columns here needs the same change there.
        return "INSERT OR REPLACE INTO `eq_info` (`device_tag`,`name`,`is_custom`,`custom_index`,`freq`,`gain`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SQLiteStatement statement, EqInfoEntity entity) {
        // Placeholders are 1-based, and a null String is bound as SQL NULL instead of being passed
        // to bindText.
        if (entity.getDeviceTag() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getDeviceTag());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        final int _tmp = entity.isCustom() ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.getCustomIndex());
        // The lists are stored as text produced by Converters; if a converter returns null the
        // column gets NULL.
        final String _tmp_1 = Converters.listIntToStr(entity.getFreq());
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _tmp_1);
        }
        final String _tmp_2 = Converters.listFloatToStr(entity.getGain());
        if (_tmp_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, _tmp_2);
        }
      }
    };
    this.__deleteAdapterOfEqInfoEntity = new EntityDeleteOrUpdateAdapter<EqInfoEntity>() {
      @Override
      protected String createQuery() {
        // Rows are matched on device_tag and name only, and the entity's other fields are ignored.
        // With SQL '=' a NULL never matches, so an entity whose tag or name is null deletes
        // nothing.
        return "DELETE FROM `eq_info` WHERE `device_tag` = ? AND `name` = ?";
      }

      @Override
      protected void bind(SQLiteStatement statement, EqInfoEntity entity) {
        if (entity.getDeviceTag() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getDeviceTag());
        }
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
      }
    };
  }

  @Override
  public void addEqInfo(final EqInfoEntity eqInfoEntity) {
    // The flags mean not read-only and in a transaction, so the insert runs as one write
    // transaction while the caller waits.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfEqInfoEntity.insert(_connection, eqInfoEntity);
      return null;
    });
  }

  @Override
  public void removeEqInfo(final EqInfoEntity eqInfoEntity) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // handle returns the count of deleted rows, which is discarded here, so deleting an absent
      // row is not an error.
      __deleteAdapterOfEqInfoEntity.handle(_connection, eqInfoEntity);
      return null;
    });
  }

  @Override
  public List<EqInfoEntity> getEqInfoList() {
    final String _sql = "SELECT * FROM eq_info";
    // Read-only and without a transaction, since a single SELECT needs neither.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indices are looked up by name once, before the row loop, because SELECT * gives no fixed
        // column order; a missing column throws instead of reading the wrong one.
        final int _columnIndexOfDeviceTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "device_tag");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIsCustom = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_custom");
        final int _columnIndexOfCustomIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "custom_index");
        final int _columnIndexOfFreq = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freq");
        final int _columnIndexOfGain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gain");
        // An empty table yields an empty list, never null.
        final List<EqInfoEntity> _result = new ArrayList<EqInfoEntity>();
        while (_stmt.step()) {
          final EqInfoEntity _item;
          _item = new EqInfoEntity();
          if (_stmt.isNull(_columnIndexOfDeviceTag)) {
            _item.setDeviceTag(null);
          } else {
            _item.setDeviceTag(_stmt.getText(_columnIndexOfDeviceTag));
          }
          if (_stmt.isNull(_columnIndexOfName)) {
            _item.setName(null);
          } else {
            _item.setName(_stmt.getText(_columnIndexOfName));
          }
          final int _tmp;
          // Read as a long and narrowed to int; any non-zero value becomes true, e.g. 1 gives true
          // and 0 gives false.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsCustom));
          _item.setCustom(_tmp != 0);
          _item.setCustomIndex((int) (_stmt.getLong(_columnIndexOfCustomIndex)));
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfFreq)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfFreq);
          }
          // A NULL column reaches Converters as null, and what comes back for it is up to
          // Converters.
          _item.setFreq(Converters.strToListInt(_tmp_1));
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfGain)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfGain);
          }
          _item.setGain(Converters.strToListFloat(_tmp_2));
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a
        // conversion throws.
        _stmt.close();
      }
    });
  }

  @Override
  public EqInfoEntity getEqInfo(final String deviceTag, final String name) {
    // A null argument is bound as SQL NULL, and the comparison with it is never true, so a null
    // deviceTag or name finds no row and the method returns null.
    final String _sql = "SELECT * FROM eq_info WHERE device_tag = ? and name = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (deviceTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, deviceTag);
        }
        _argIndex = 2;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, name);
        }
        final int _columnIndexOfDeviceTag = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "device_tag");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfIsCustom = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_custom");
        final int _columnIndexOfCustomIndex = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "custom_index");
        final int _columnIndexOfFreq = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freq");
        final int _columnIndexOfGain = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "gain");
        final EqInfoEntity _result;
        // Only the first matching row is read; any further rows with the same tag and name are
        // ignored, and no match gives null.
        if (_stmt.step()) {
          _result = new EqInfoEntity();
          if (_stmt.isNull(_columnIndexOfDeviceTag)) {
            _result.setDeviceTag(null);
          } else {
            _result.setDeviceTag(_stmt.getText(_columnIndexOfDeviceTag));
          }
          if (_stmt.isNull(_columnIndexOfName)) {
            _result.setName(null);
          } else {
            _result.setName(_stmt.getText(_columnIndexOfName));
          }
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsCustom));
          _result.setCustom(_tmp != 0);
          _result.setCustomIndex((int) (_stmt.getLong(_columnIndexOfCustomIndex)));
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfFreq)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfFreq);
          }
          _result.setFreq(Converters.strToListInt(_tmp_1));
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfGain)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfGain);
          }
          _result.setGain(Converters.strToListFloat(_tmp_2));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Empty because Converters is used only through static calls, so no converter instances need to
  // be supplied to the database.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
