/*
 * Rewrites a base_device row, found by the entity's own address, with the entity's address, name
 * and random. Room runs createQuery's statement and calls bind once per entity.
 */
package app.db.adapter;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bluetrum.devicemanager.db.BaseDevice;

public final class BaseDeviceUpdateAdapter extends EntityDeletionOrUpdateAdapter<BaseDevice> {
    public BaseDeviceUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // Indexes 1 to 3 take the new column values and index 4 the WHERE address. If the new
        // values clash with another row's unique key, OR REPLACE deletes that other row.
        return "UPDATE OR REPLACE `base_device` SET `address` = ?,`name` = ?,`random` = ? WHERE `address` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, BaseDevice value) {
        if (value.getAddress() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, value.getAddress());
        }

        if (value.getName() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.getName());
        }

        if (value.getRandom() == null) {
            statement.bindNull(3);
        } else {
            statement.bindBlob(3, value.getRandom());
        }

        // The address is bound again for the WHERE placeholder, so the row is found by the same
        // value written to it. For example, address "A" gives SET address = "A" WHERE address =
        // "A", so this update never moves a row to a new address.
        if (value.getAddress() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, value.getAddress());
        }
    }
}
