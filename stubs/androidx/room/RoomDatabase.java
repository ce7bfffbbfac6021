// Stand-in for Room's RoomDatabase (AAR only): a database over the framework's SQLiteDatabase, with
// its transactions and queries (only the members the project calls).
package androidx.room;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

public abstract class RoomDatabase {

    protected volatile SQLiteDatabase mDatabase;

    /** Room forbids database work on the main thread unless the database allows it. */
    public void assertNotSuspendingTransaction() {
        if (!mDatabase.inTransaction() && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
        }
    }

    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDatabase.endTransaction();
    }

    public Cursor query(RoomSQLiteQuery query) {
        return mDatabase.rawQueryWithFactory((db, driver, table, sqliteQuery) -> {
            query.bindTo(sqliteQuery);
            return new android.database.sqlite.SQLiteCursor(driver, table, sqliteQuery);
        }, query.getSql(), null, null);
    }
}
