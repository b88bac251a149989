/*
 * Implements UsageRecordDao over Room's connection API for the single usage_record table. The
 * insert, update and delete adapters each bind the id, and insert and update also bind the eight
 * other columns through bindColumns, so they share one column order. Reads go through query, which
 * resolves column indexes once and turns usage_type text back into a UsageType. upload_status
 * separates pending rows (0), which getPendingRecords returns, from uploaded rows (1), which
 * deleteUploadedRecords removes.
 */
package com.selviro.claw.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.selviro.claw.constant.UsageType
import com.selviro.claw.database.entity.UsageRecordEntity
import kotlin.reflect.KClass

/**
 * Room implementation of [UsageRecordDao] on the room-runtime 2.7 connection API. usage_type is
 * stored as the enum name.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
class UsageRecordDao_Impl(
  __db: RoomDatabase,
) : UsageRecordDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfUsageRecordEntity = object : EntityInsertAdapter<UsageRecordEntity>() {
    // nullif(?, 0) turns an id of 0 into NULL, leaving the database to supply the key. With any
    // other id, OR REPLACE overwrites a conflicting row instead of failing.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `usage_record` (`id`,`record_id`,`feature_id`,`usage_type`,`value`,`start_time`,`end_time`,`upload_status`,`create_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: UsageRecordEntity) {
      // Placeholder 1 is the id, and bindColumns fills placeholders 2 through 9 in the column
      // order listed above.
      statement.bindLong(1, entity.id)
      bindColumns(statement, entity, 2)
    }
  }

  private val __deleteAdapterOfUsageRecordEntity = object : EntityDeleteOrUpdateAdapter<UsageRecordEntity>() {
    // Only the id is bound, so the row is matched by key alone and the entity's other fields are
    // ignored.
    protected override fun createQuery(): String = "DELETE FROM `usage_record` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: UsageRecordEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfUsageRecordEntity = object : EntityDeleteOrUpdateAdapter<UsageRecordEntity>() {
    // OR ABORT stops the statement on a constraint violation. A record whose id matches no row
    // changes nothing and raises no error.
    protected override fun createQuery(): String = "UPDATE OR ABORT `usage_record` SET `id` = ?,`record_id` = ?,`feature_id` = ?,`usage_type` = ?,`value` = ?,`start_time` = ?,`end_time` = ?,`upload_status` = ?,`create_time` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: UsageRecordEntity) {
      statement.bindLong(1, entity.id)
      bindColumns(statement, entity, 2)
      // Placeholder 10 is the WHERE id, so the row is found by its current id, and the id column
      // is rewritten with the same value.
      statement.bindLong(10, entity.id)
    }
  }

  // Binds the eight non-key columns starting at index first.
  private fun bindColumns(statement: SQLiteStatement, entity: UsageRecordEntity, first: Int) {
    // With first = 2, record_id lands at 2, feature_id at 3 and so on up to create_time at 9,
    // which matches the SQL of both adapters.
    val _tmpRecordId: String? = entity.recordId
    if (_tmpRecordId == null) statement.bindNull(first) else statement.bindText(first, _tmpRecordId)
    statement.bindLong(first + 1, entity.featureId)
    val _tmpUsageType: UsageType? = entity.usageType
    // The enum is stored by name(), so renaming a UsageType constant makes older rows fail valueOf
    // when they are read back.
    if (_tmpUsageType == null) statement.bindNull(first + 2) else statement.bindText(first + 2, _tmpUsageType.name)
    statement.bindLong(first + 3, entity.value)
    statement.bindLong(first + 4, entity.startTime)
    statement.bindLong(first + 5, entity.endTime)
    statement.bindLong(first + 6, entity.uploadStatus.toLong())
    statement.bindLong(first + 7, entity.createTime)
  }

  public override fun insertRecord(record: UsageRecordEntity): Long =
      performBlocking(__db, false, true) { _connection ->
        __insertAdapterOfUsageRecordEntity.insertAndReturnId(_connection, record)
      }

  /**
   * The affected-row count from handle is discarded, so updating a row that does not exist fails
   * silently.
   */
  public override fun updateRecord(record: UsageRecordEntity) {
    performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfUsageRecordEntity.handle(_connection, record)
    }
  }

  public override fun deleteRecord(record: UsageRecordEntity) {
    performBlocking(__db, false, true) { _connection ->
      __deleteAdapterOfUsageRecordEntity.handle(_connection, record)
    }
  }

  public override fun getRecord(id: Long): UsageRecordEntity? =
      query("SELECT * FROM usage_record WHERE id = ?", id).firstOrNull()

  /**
   * Passing null means no parameter is bound. Pending rows come back with the oldest create_time
   * first.
   */
  public override fun getPendingRecords(): List<UsageRecordEntity> =
      query("SELECT * FROM usage_record WHERE upload_status = 0 ORDER BY create_time ASC", null)

  /**
   * Only rows with upload_status 1 are removed, and pending rows and any other status values stay.
   */
  public override fun deleteUploadedRecords() {
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM usage_record WHERE upload_status = 1")
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  private fun query(sql: String, id: Long?): List<UsageRecordEntity> =
      performBlocking(__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          // Binding is skipped when id is null, which suits only SQL without a placeholder, as in
          // getPendingRecords.
          if (id != null) _stmt.bindLong(1, id)
          // Indexes are resolved once before the loop rather than per row, so a missing column
          // throws before any row is read.
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfRecordId: Int = getColumnIndexOrThrow(_stmt, "record_id")
          val _columnIndexOfFeatureId: Int = getColumnIndexOrThrow(_stmt, "feature_id")
          val _columnIndexOfUsageType: Int = getColumnIndexOrThrow(_stmt, "usage_type")
          val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
          val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start_time")
          val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "end_time")
          val _columnIndexOfUploadStatus: Int = getColumnIndexOrThrow(_stmt, "upload_status")
          val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
          val _result: MutableList<UsageRecordEntity> = mutableListOf()
          while (_stmt.step()) {
            val _item = UsageRecordEntity()
            _item.id = _stmt.getLong(_columnIndexOfId)
            _item.recordId = if (_stmt.isNull(_columnIndexOfRecordId)) null else _stmt.getText(_columnIndexOfRecordId)
            _item.featureId = _stmt.getLong(_columnIndexOfFeatureId)
            // valueOf throws IllegalArgumentException for a name that matches no UsageType
            // constant.
            _item.usageType = if (_stmt.isNull(_columnIndexOfUsageType)) null else UsageType.valueOf(_stmt.getText(_columnIndexOfUsageType))
            _item.value = _stmt.getLong(_columnIndexOfValue)
            _item.startTime = _stmt.getLong(_columnIndexOfStartTime)
            _item.endTime = _stmt.getLong(_columnIndexOfEndTime)
            _item.uploadStatus = _stmt.getLong(_columnIndexOfUploadStatus).toInt()
            _item.createTime = _stmt.getLong(_columnIndexOfCreateTime)
            _result.add(_item)
          }
          _result
        } finally {
          _stmt.close()
        }
      }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
