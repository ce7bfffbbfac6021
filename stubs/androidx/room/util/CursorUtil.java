// Stands in for Room's CursorUtil (only the members the project calls).
package androidx.room.util;

import android.database.Cursor;

public final class CursorUtil {
    private CursorUtil() {
    }

    /**
     * The index of the column, also when the cursor names it in back-quotes; -1 when it has none.
     */
    public static int getColumnIndex(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        if (index >= 0) {
            return index;
        }
        return cursor.getColumnIndex("`" + name + "`");
    }
}
