// Stands in for the SQLite support library's open helper (SupportSQLiteOpenHelper). The first
// commit calls no member of it.
package sqlite;

public interface OpenHelper {
}
