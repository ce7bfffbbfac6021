// Stand-in for SQLCipher for Android's DatabaseUtils (net.zetetic:android-database-sqlcipher, an
// AAR): the row count of a table, asked of the database as a query.
package net.sqlcipher;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {

    public static long queryNumEntries(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("select count(*) from " + table, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
