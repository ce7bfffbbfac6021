// Stand-in for androidx.sqlite's SupportSQLiteStatement (AAR only): a compiled statement's argument
// binding (only the members the project calls).
package androidx.sqlite.db;

public interface SupportSQLiteStatement {

    void bindNull(int index);

    void bindString(int index, String value);

    void bindLong(int index, long value);
}
