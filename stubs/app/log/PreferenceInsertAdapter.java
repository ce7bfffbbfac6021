// Stands in for the work library's insert adapter of Preference rows, as the first commit names
// it in this package: a row replaces the one with the same key.
package app.log;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PreferenceInsertAdapter extends EntityInsertionAdapter {
    public PreferenceInsertAdapter(AppResourceHolder owner, RoomDatabase database, int kind) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Object entity) {
        Preference preference = (Preference) entity;
        if (preference.key == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, preference.key);
        }
        if (preference.value == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, preference.value);
        }
    }
}
