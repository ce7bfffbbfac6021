// Stand-in for Room's RoomSQLiteQuery (AAR only): an SQL statement and the values bound to its
// arguments (only the members the project calls).
package androidx.room;

import android.database.sqlite.SQLiteProgram;

public final class RoomSQLiteQuery {

    private final String mQuery;
    private final Object[] mBindings;

    private RoomSQLiteQuery(String query, int argumentCount) {
        mQuery = query;
        mBindings = new Object[argumentCount + 1];
    }

    public static RoomSQLiteQuery acquire(String query, int argumentCount) {
        return new RoomSQLiteQuery(query, argumentCount);
    }

    public String getSql() {
        return mQuery;
    }

    public void bindNull(int index) {
        mBindings[index] = null;
    }

    public void bindString(int index, String value) {
        mBindings[index] = value;
    }

    void bindTo(SQLiteProgram program) {
        for (int i = 1; i < mBindings.length; i++) {
            if (mBindings[i] == null) {
                program.bindNull(i);
            } else {
                program.bindString(i, (String) mBindings[i]);
            }
        }
    }

    public void release() {
        java.util.Arrays.fill(mBindings, null);
    }
}
