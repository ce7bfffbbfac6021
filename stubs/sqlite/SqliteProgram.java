// Stands in for the SQLite support library's compiled statement whose arguments are bound by
// 1-based index (SupportSQLiteProgram).
package sqlite;

public interface SqliteProgram {
    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);
}
