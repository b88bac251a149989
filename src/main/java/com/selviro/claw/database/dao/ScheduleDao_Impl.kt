/*
 * Stores ScheduleEntity objects in the `schedule` table through Room, using fixed SQL statements.
 * The constructor builds three statement adapters once. Each adapter pairs a SQL text with a bind
 * method that copies an entity's fields into the numbered placeholders. insert, delete and update
 * each hand an entity to one of these adapters inside a blocking write transaction. The read
 * methods instead prepare a SELECT, bind any arguments, look up each column's position by name and
 * copy every stepped row into a new ScheduleEntity, closing the statement in a finally block
 * whether or not reading throws. Nothing is reassigned after construction, so the methods can be
 * called in any order.
 */
package com.selviro.claw.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.selviro.claw.database.entity.ScheduleEntity
import kotlin.reflect.KClass

/**
 * Implements ScheduleDao over one RoomDatabase. Every method blocks the calling thread until its
 * statement finishes, and the adapters it holds are created in init and never reassigned.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
class ScheduleDao_Impl(
  __db: RoomDatabase,
) : ScheduleDao {
  /**
   * Database from which every method's performBlocking call obtains its connection.
   */
  private val __db: RoomDatabase

  /**
   * Writes a full row with INSERT OR REPLACE, so inserting an entity whose key collides with an
   * existing row replaces that row instead of failing.
   */
  private val __insertAdapterOfScheduleEntity: EntityInsertAdapter<ScheduleEntity>

  /**
   * Deletes by id alone; the other fields of the entity passed in are ignored.
   */
  private val __deleteAdapterOfScheduleEntity: EntityDeleteOrUpdateAdapter<ScheduleEntity>

  /**
   * Rewrites all ten columns of the row whose id matches the entity's id.
   */
  private val __updateAdapterOfScheduleEntity: EntityDeleteOrUpdateAdapter<ScheduleEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfScheduleEntity = object : EntityInsertAdapter<ScheduleEntity>() {
      // The column order here fixes the placeholder numbers used by bind below: scope_key is 1, id
      // is 3, start_at_millis is 7 and backend_id is 10. Adding a column means changing both this
      // list and every index after it. Under OR REPLACE, a row conflicting on a unique or primary
      // key is deleted before the new one is written.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `schedule` (`scope_key`,`scene`,`id`,`title`,`note`,`category`,`start_at_millis`,`end_at_millis`,`repeat_mode`,`backend_id`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based. scope_key, scene and id are non-null Strings, so they go
      // straight to bindText, while the nullable text fields bind SQL NULL when absent.
      protected override fun bind(statement: SQLiteStatement, entity: ScheduleEntity) {
        val _tmpScopeKey: String = entity.scopeKey
        statement.bindText(1, _tmpScopeKey)
        val _tmpScene: String = entity.scene
        statement.bindText(2, _tmpScene)
        val _tmpId: String = entity.id
        statement.bindText(3, _tmpId)
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpTitle)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCategory)
        }
        // Timestamps are bound as 64-bit integers, so the millisecond values are stored unchanged.
        statement.bindLong(7, entity.startAtMillis)
        statement.bindLong(8, entity.endAtMillis)
        val _tmpRepeatMode: String? = entity.repeatMode
        if (_tmpRepeatMode == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpRepeatMode)
        }
        val _tmpBackendId: String? = entity.backendId
        if (_tmpBackendId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpBackendId)
        }
      }
    }
    this.__deleteAdapterOfScheduleEntity = object : EntityDeleteOrUpdateAdapter<ScheduleEntity>() {
      // An id that is not stored matches no row and deletes nothing, without raising an error.
      protected override fun createQuery(): String = "DELETE FROM `schedule` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ScheduleEntity) {
        val _tmpId: String = entity.id
        statement.bindText(1, _tmpId)
      }
    }
    this.__updateAdapterOfScheduleEntity = object : EntityDeleteOrUpdateAdapter<ScheduleEntity>() {
      // OR ABORT stops this one statement on a constraint violation. Because the same entity.id is
      // both written to `id` and used in the WHERE clause, this statement cannot change a row's
      // id, and an entity whose id is not yet stored updates nothing.
      protected override fun createQuery(): String = "UPDATE OR ABORT `schedule` SET `scope_key` = ?,`scene` = ?,`id` = ?,`title` = ?,`note` = ?,`category` = ?,`start_at_millis` = ?,`end_at_millis` = ?,`repeat_mode` = ?,`backend_id` = ? WHERE `id` = ?"

      // Binds the same ten values in the same order as the insert adapter, then binds the id again
      // for the WHERE placeholder.
      protected override fun bind(statement: SQLiteStatement, entity: ScheduleEntity) {
        val _tmpScopeKey: String = entity.scopeKey
        statement.bindText(1, _tmpScopeKey)
        val _tmpScene: String = entity.scene
        statement.bindText(2, _tmpScene)
        val _tmpId: String = entity.id
        statement.bindText(3, _tmpId)
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpTitle)
        }
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
        val _tmpCategory: String? = entity.category
        if (_tmpCategory == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCategory)
        }
        statement.bindLong(7, entity.startAtMillis)
        statement.bindLong(8, entity.endAtMillis)
        val _tmpRepeatMode: String? = entity.repeatMode
        if (_tmpRepeatMode == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpRepeatMode)
        }
        val _tmpBackendId: String? = entity.backendId
        if (_tmpBackendId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpBackendId)
        }
        // The eleventh placeholder is the WHERE id; it must stay last because it follows the ten
        // SET placeholders.
        val _tmpId_1: String = entity.id
        statement.bindText(11, _tmpId_1)
      }
    }
  }

  /**
   * Runs as a writable transaction (isReadOnly false, inTransaction true), so the insert is
   * committed before returning or rolled back if it throws.
   */
  public override fun insert(entity: ScheduleEntity) {
    performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfScheduleEntity.insert(_connection, entity)
    }
  }

  /**
   * handle returns the number of rows removed, which is dropped here, so callers cannot tell
   * whether a row existed.
   */
  public override fun delete(entity: ScheduleEntity) {
    performBlocking(__db, false, true) { _connection ->
        __deleteAdapterOfScheduleEntity.handle(_connection, entity)
    }
  }

  /**
   * As with delete, the affected-row count from handle is discarded; updating an id that is absent
   * silently does nothing.
   */
  public override fun update(entity: ScheduleEntity) {
    performBlocking(__db, false, true) { _connection ->
        __updateAdapterOfScheduleEntity.handle(_connection, entity)
    }
  }

  /**
   * Returns every stored schedule across all scopes and scenes, or an empty list when the table
   * has no rows.
   */
  public override fun getAll(): List<ScheduleEntity> {
    // Only start_at_millis orders the rows, so schedules starting at the same millisecond come
    // back in no guaranteed order.
    val _sql: String = "SELECT * FROM schedule ORDER BY start_at_millis ASC"
    // Runs read-only and outside a transaction; the lambda's last expression becomes the method's
    // result.
    return performBlocking(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            // Column positions are resolved by name once, before the loop. A column missing from
            // the result throws here, before any row is read.
            val _columnIndexOfScopeKey: Int = getColumnIndexOrThrow(_stmt, "scope_key")
            val _columnIndexOfScene: Int = getColumnIndexOrThrow(_stmt, "scene")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
            val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
            val _columnIndexOfStartAtMillis: Int = getColumnIndexOrThrow(_stmt, "start_at_millis")
            val _columnIndexOfEndAtMillis: Int = getColumnIndexOrThrow(_stmt, "end_at_millis")
            val _columnIndexOfRepeatMode: Int = getColumnIndexOrThrow(_stmt, "repeat_mode")
            val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backend_id")
            val _result: MutableList<ScheduleEntity> = mutableListOf()
            // step() advances to the next row and returns false after the last one, ending the
            // loop.
            while (_stmt.step()) {
                val _item: ScheduleEntity
                _item = ScheduleEntity()
                val _tmpScopeKey: String
                _tmpScopeKey = _stmt.getText(_columnIndexOfScopeKey)
                _item.scopeKey = _tmpScopeKey
                val _tmpScene: String
                _tmpScene = _stmt.getText(_columnIndexOfScene)
                _item.scene = _tmpScene
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                _item.id = _tmpId
                // Each nullable column is checked with isNull before getText, so SQL NULL becomes
                // Kotlin null rather than being read as text.
                val _tmpTitle: String?
                if (_stmt.isNull(_columnIndexOfTitle)) {
                  _tmpTitle = null
                } else {
                  _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                }
                _item.title = _tmpTitle
                val _tmpNote: String?
                if (_stmt.isNull(_columnIndexOfNote)) {
                  _tmpNote = null
                } else {
                  _tmpNote = _stmt.getText(_columnIndexOfNote)
                }
                _item.note = _tmpNote
                val _tmpCategory: String?
                if (_stmt.isNull(_columnIndexOfCategory)) {
                  _tmpCategory = null
                } else {
                  _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                }
                _item.category = _tmpCategory
                val _tmpStartAtMillis: Long
                // Start and end are read back as Long, matching how the adapters bound them.
                _tmpStartAtMillis = _stmt.getLong(_columnIndexOfStartAtMillis)
                _item.startAtMillis = _tmpStartAtMillis
                val _tmpEndAtMillis: Long
                _tmpEndAtMillis = _stmt.getLong(_columnIndexOfEndAtMillis)
                _item.endAtMillis = _tmpEndAtMillis
                val _tmpRepeatMode: String?
                if (_stmt.isNull(_columnIndexOfRepeatMode)) {
                  _tmpRepeatMode = null
                } else {
                  _tmpRepeatMode = _stmt.getText(_columnIndexOfRepeatMode)
                }
                _item.repeatMode = _tmpRepeatMode
                val _tmpBackendId: String?
                if (_stmt.isNull(_columnIndexOfBackendId)) {
                  _tmpBackendId = null
                } else {
                  _tmpBackendId = _stmt.getText(_columnIndexOfBackendId)
                }
                _item.backendId = _tmpBackendId
                _result.add(_item)
            }
            _result
        } finally {
            // Closing in finally frees the prepared statement even if a column lookup or read
            // throws.
            _stmt.close()
        }
    }
  }

  /**
   * Returns schedules whose scope_key and scene both equal the arguments. A null argument is bound
   * as SQL NULL, and `= NULL` is never true in SQLite. Passing null for either argument therefore
   * yields an empty list, rather than matching every row or rows holding NULL.
   */
  public override fun getAll(scope: String?, scene: String?): List<ScheduleEntity> {
    val _sql: String = "SELECT * FROM schedule WHERE scope_key = ? AND scene = ? ORDER BY start_at_millis ASC"
    return performBlocking(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            // Argument positions follow the order of the ? marks in the SQL: scope first, scene
            // second.
            var _argIndex: Int = 1
            if (scope == null) {
              _stmt.bindNull(_argIndex)
            } else {
              _stmt.bindText(_argIndex, scope)
            }
            _argIndex = 2
            if (scene == null) {
              _stmt.bindNull(_argIndex)
            } else {
              _stmt.bindText(_argIndex, scene)
            }
            // Column lookup and row copying mirror the unfiltered getAll, so a schema change must
            // be applied to both.
            val _columnIndexOfScopeKey: Int = getColumnIndexOrThrow(_stmt, "scope_key")
            val _columnIndexOfScene: Int = getColumnIndexOrThrow(_stmt, "scene")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
            val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
            val _columnIndexOfStartAtMillis: Int = getColumnIndexOrThrow(_stmt, "start_at_millis")
            val _columnIndexOfEndAtMillis: Int = getColumnIndexOrThrow(_stmt, "end_at_millis")
            val _columnIndexOfRepeatMode: Int = getColumnIndexOrThrow(_stmt, "repeat_mode")
            val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backend_id")
            val _result: MutableList<ScheduleEntity> = mutableListOf()
            while (_stmt.step()) {
                val _item: ScheduleEntity
                _item = ScheduleEntity()
                val _tmpScopeKey: String
                _tmpScopeKey = _stmt.getText(_columnIndexOfScopeKey)
                _item.scopeKey = _tmpScopeKey
                val _tmpScene: String
                _tmpScene = _stmt.getText(_columnIndexOfScene)
                _item.scene = _tmpScene
                val _tmpId: String
                _tmpId = _stmt.getText(_columnIndexOfId)
                _item.id = _tmpId
                val _tmpTitle: String?
                if (_stmt.isNull(_columnIndexOfTitle)) {
                  _tmpTitle = null
                } else {
                  _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                }
                _item.title = _tmpTitle
                val _tmpNote: String?
                if (_stmt.isNull(_columnIndexOfNote)) {
                  _tmpNote = null
                } else {
                  _tmpNote = _stmt.getText(_columnIndexOfNote)
                }
                _item.note = _tmpNote
                val _tmpCategory: String?
                if (_stmt.isNull(_columnIndexOfCategory)) {
                  _tmpCategory = null
                } else {
                  _tmpCategory = _stmt.getText(_columnIndexOfCategory)
                }
                _item.category = _tmpCategory
                val _tmpStartAtMillis: Long
                _tmpStartAtMillis = _stmt.getLong(_columnIndexOfStartAtMillis)
                _item.startAtMillis = _tmpStartAtMillis
                val _tmpEndAtMillis: Long
                _tmpEndAtMillis = _stmt.getLong(_columnIndexOfEndAtMillis)
                _item.endAtMillis = _tmpEndAtMillis
                val _tmpRepeatMode: String?
                if (_stmt.isNull(_columnIndexOfRepeatMode)) {
                  _tmpRepeatMode = null
                } else {
                  _tmpRepeatMode = _stmt.getText(_columnIndexOfRepeatMode)
                }
                _item.repeatMode = _tmpRepeatMode
                val _tmpBackendId: String?
                if (_stmt.isNull(_columnIndexOfBackendId)) {
                  _tmpBackendId = null
                } else {
                  _tmpBackendId = _stmt.getText(_columnIndexOfBackendId)
                }
                _item.backendId = _tmpBackendId
                _result.add(_item)
            }
            _result
        } finally {
            _stmt.close()
        }
    }
  }

  /**
   * Counts rows whose scope_key is exactly the empty string; text such as a single space is a
   * different value and is not counted.
   */
  public override fun unassignedCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM schedule WHERE scope_key = ''"
    return performBlocking(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            val _result: Int
            // COUNT(*) always yields one row, so the else branch returning 0 serves only as a
            // fallback.
            if (_stmt.step()) {
              val _tmp: Int
              // The count is read as a Long and narrowed with toInt, which keeps only the low 32
              // bits if the count ever exceeds the Int range.
              _tmp = _stmt.getLong(0).toInt()
              _result = _tmp
            } else {
              _result = 0
            }
            _result
        } finally {
            _stmt.close()
        }
    }
  }

  /**
   * Looks up one schedule by id and returns null when no row matches. A null id is bound as SQL
   * NULL and so matches nothing.
   */
  public override fun getById(id: String?): ScheduleEntity? {
    val _sql: String = "SELECT * FROM schedule WHERE id = ?"
    return performBlocking(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            if (id == null) {
              _stmt.bindNull(_argIndex)
            } else {
              _stmt.bindText(_argIndex, id)
            }
            val _columnIndexOfScopeKey: Int = getColumnIndexOrThrow(_stmt, "scope_key")
            val _columnIndexOfScene: Int = getColumnIndexOrThrow(_stmt, "scene")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
            val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
            val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
            val _columnIndexOfStartAtMillis: Int = getColumnIndexOrThrow(_stmt, "start_at_millis")
            val _columnIndexOfEndAtMillis: Int = getColumnIndexOrThrow(_stmt, "end_at_millis")
            val _columnIndexOfRepeatMode: Int = getColumnIndexOrThrow(_stmt, "repeat_mode")
            val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backend_id")
            // Only the first row is stepped; if several rows shared an id, the rest would be
            // ignored.
            val _result: ScheduleEntity?
            if (_stmt.step()) {
              val _tmpScopeKey: String
              val _item: ScheduleEntity
              _item = ScheduleEntity()
              _tmpScopeKey = _stmt.getText(_columnIndexOfScopeKey)
              _item.scopeKey = _tmpScopeKey
              val _tmpScene: String
              _tmpScene = _stmt.getText(_columnIndexOfScene)
              _item.scene = _tmpScene
              val _tmpId_1: String
              _tmpId_1 = _stmt.getText(_columnIndexOfId)
              _item.id = _tmpId_1
              val _tmpTitle: String?
              if (_stmt.isNull(_columnIndexOfTitle)) {
                _tmpTitle = null
              } else {
                _tmpTitle = _stmt.getText(_columnIndexOfTitle)
              }
              _item.title = _tmpTitle
              val _tmpNote: String?
              if (_stmt.isNull(_columnIndexOfNote)) {
                _tmpNote = null
              } else {
                _tmpNote = _stmt.getText(_columnIndexOfNote)
              }
              _item.note = _tmpNote
              val _tmpCategory: String?
              if (_stmt.isNull(_columnIndexOfCategory)) {
                _tmpCategory = null
              } else {
                _tmpCategory = _stmt.getText(_columnIndexOfCategory)
              }
              _item.category = _tmpCategory
              val _tmpStartAtMillis: Long
              _tmpStartAtMillis = _stmt.getLong(_columnIndexOfStartAtMillis)
              _item.startAtMillis = _tmpStartAtMillis
              val _tmpEndAtMillis: Long
              _tmpEndAtMillis = _stmt.getLong(_columnIndexOfEndAtMillis)
              _item.endAtMillis = _tmpEndAtMillis
              val _tmpRepeatMode: String?
              if (_stmt.isNull(_columnIndexOfRepeatMode)) {
                _tmpRepeatMode = null
              } else {
                _tmpRepeatMode = _stmt.getText(_columnIndexOfRepeatMode)
              }
              _item.repeatMode = _tmpRepeatMode
              val _tmpBackendId: String?
              if (_stmt.isNull(_columnIndexOfBackendId)) {
                _tmpBackendId = null
              } else {
                _tmpBackendId = _stmt.getText(_columnIndexOfBackendId)
              }
              _item.backendId = _tmpBackendId
              _result = _item
            } else {
              // Reached when step() finds no row.
              _result = null
            }
            _result
        } finally {
            _stmt.close()
        }
    }
  }

  public companion object {
    /**
     * Every column maps directly to a Kotlin String or Long, so no type converters are listed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
