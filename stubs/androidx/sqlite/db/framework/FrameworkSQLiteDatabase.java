// Stands in for androidx.sqlite's FrameworkSQLiteDatabase: the support-library view of a platform
// SQLiteDatabase (only the members the project calls).
package androidx.sqlite.db.framework;

import android.database.sqlite.SQLiteDatabase;

public class FrameworkSQLiteDatabase {
    public final SQLiteDatabase delegate;

    public FrameworkSQLiteDatabase(SQLiteDatabase delegate) {
        this.delegate = delegate;
    }
}
