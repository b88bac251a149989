/*
 * Deletes base_device rows matched by address. Room compiles the SQL from createQuery once, then
 * calls bind for each entity before it runs the statement.
 */
package app.db.adapter;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bluetrum.devicemanager.db.BaseDevice;

public final class BaseDeviceDeleteAdapter extends EntityDeletionOrUpdateAdapter<BaseDevice> {
    public BaseDeviceDeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `base_device` WHERE `address` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, BaseDevice value) {
        // A null address binds SQL NULL, and `= NULL` is never true in SQLite, so that entity
        // deletes no row.
        if (value.getAddress() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, value.getAddress());
        }
    }
}
