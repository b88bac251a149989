/*
 * Deletes block_record rows whose address matches the entity's. Room compiles createQuery's SQL
 * and calls bind once for each entity passed in.
 */
package app.db.adapter;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bluetrum.devicemanager.db.BlockRecord;

public final class BlockRecordDeleteAdapter extends EntityDeletionOrUpdateAdapter<BlockRecord> {
    public BlockRecordDeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `block_record` WHERE `address` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, BlockRecord value) {
        // Only the address is bound. A null address binds NULL, which matches no row because NULL
        // never compares equal in SQL.
        if (value.getAddress() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, value.getAddress());
        }
    }
}
