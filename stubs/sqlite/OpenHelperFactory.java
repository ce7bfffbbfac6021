// Stands in for the SQLite support library's open-helper factory (SupportSQLiteOpenHelper.Factory).
package sqlite;

public interface OpenHelperFactory {
    OpenHelper create(OpenHelperConfig config);
}
