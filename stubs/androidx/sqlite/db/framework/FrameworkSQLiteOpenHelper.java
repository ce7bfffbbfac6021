// Stands in for androidx.sqlite's FrameworkSQLiteOpenHelper: opens a named database file through
// the platform (only the members the project calls).
package androidx.sqlite.db.framework;

import android.content.Context;

import sqlite.OpenHelper;

public class FrameworkSQLiteOpenHelper implements OpenHelper {
    public final Context context;
    public final String name;
    public final Object callback;
    public final boolean useNoBackupDirectory;
    public final boolean allowDataLossOnRecovery;

    public FrameworkSQLiteOpenHelper(Context context, String name, Object callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.useNoBackupDirectory = useNoBackupDirectory;
        this.allowDataLossOnRecovery = allowDataLossOnRecovery;
    }
}
