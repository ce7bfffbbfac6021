// Stand-in for Room's EntityInsertionAdapter (AAR only): inserts entities through a compiled
// statement of its database (only the members the project calls).
package androidx.room;

import android.database.sqlite.SQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class EntityInsertionAdapter<T> {

    private final RoomDatabase mDatabase;

    public EntityInsertionAdapter(RoomDatabase database) {
        mDatabase = database;
    }

    public abstract String createQuery();

    public abstract void bind(SupportSQLiteStatement statement, T entity);

    public final void insert(T entity) {
        mDatabase.assertNotSuspendingTransaction();
        // Compiles a fresh statement for every insert and closes it afterwards, where the library
        // reuses one shared statement.
        final SQLiteStatement statement = mDatabase.mDatabase.compileStatement(createQuery());
        try {
            bind(new SupportSQLiteStatement() {
                @Override
                public void bindNull(int index) {
                    statement.bindNull(index);
                }

                @Override
                public void bindString(int index, String value) {
                    statement.bindString(index, value);
                }

                @Override
                public void bindLong(int index, long value) {
                    statement.bindLong(index, value);
                }
            }, entity);
            statement.executeInsert();
        } finally {
            statement.close();
        }
    }
}
