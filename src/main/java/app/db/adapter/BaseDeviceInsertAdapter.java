/*
 * Writes BaseDevice entities into base_device. bind fills the three placeholders of createQuery's
 * statement in column order: address, name, random.
 */
package app.db.adapter;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bluetrum.devicemanager.db.BaseDevice;

public final class BaseDeviceInsertAdapter extends EntityInsertionAdapter<BaseDevice> {
    public BaseDeviceInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // In SQLite, OR REPLACE makes an insert that clashes with an existing row on a unique or
        // primary key delete that row and write this one, instead of failing.
        return "INSERT OR REPLACE INTO `base_device` (`address`,`name`,`random`) VALUES (?,?,?)";
    }

    /**
     * Parameter indexes are 1-based and match the column list. A null field binds SQL NULL, and
     * random is bound as a byte-array blob.
     */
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
    }
}
