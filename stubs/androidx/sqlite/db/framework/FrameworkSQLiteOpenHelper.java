// Stands in for androidx.sqlite's FrameworkSQLiteOpenHelper: opens a named database file through
// the platform (only the members the project calls).
package androidx.sqlite.db.framework;

import android.content.Context;

import sqlite.OpenHelper;

public class FrameworkSQLiteOpenHelper implements OpenHelper {

    public FrameworkSQLiteOpenHelper(Context context, String name, Object callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
    }
}
