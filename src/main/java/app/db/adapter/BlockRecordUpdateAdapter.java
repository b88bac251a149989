/*
 * Rewrites a block_record row, found by the entity's address, with its address and block_time.
 * Room compiles createQuery's statement and calls bind once for each entity.
 */
package app.db.adapter;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bluetrum.devicemanager.db.BlockRecord;

public final class BlockRecordUpdateAdapter extends EntityDeletionOrUpdateAdapter<BlockRecord> {
    public BlockRecordUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE OR REPLACE `block_record` SET `address` = ?,`block_time` = ? WHERE `address` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, BlockRecord value) {
        if (value.getAddress() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, value.getAddress());
        }

        // block_time is bound directly as a 64-bit integer, with no null branch, unlike the
        // address.
        statement.bindLong(2, value.getBlockTime());


        // Index 3 is the WHERE placeholder. Reusing the address finds the row by the same value
        // written to it, so the address stays the same.
        if (value.getAddress() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, value.getAddress());
        }
    }
}
