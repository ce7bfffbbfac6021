// Stand-in for Room's DBUtil (AAR only): runs a query on a Room database (only the members the
// project calls).
package androidx.room.util;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

public final class DBUtil {

    private DBUtil() {
    }

    public static Cursor query(RoomDatabase db, RoomSQLiteQuery sqLiteQuery, boolean maybeCopy) {
        return db.query(sqLiteQuery);
    }
}
