/*
 * Keeps one process-wide helper that adds a USER table beside the PHOTO table in the same
 * SQLCipher database, inheriting the photo cache and handle management from PhotoDatabase.
 * getInstance loads the SQLCipher native libraries before the first construction. closeInstance
 * closes and drops the helper, so the next getInstance builds a fresh one with an empty cache.
 * Writes that span both tables go through applyChanges in one transaction. Users have no in-memory
 * cache, so every user count queries the table.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;

import app.log.AppResourceHolder;

import de.quasania.quasania.user.User;

import java.util.Collection;
import java.util.Iterator;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;

public final class UserDatabase extends PhotoDatabase {
    /**
     * Shared helper, or null before the first getInstance and after closeInstance.
     */
    public static UserDatabase instance;

    /**
     * The synchronized static method and the inner block lock the same class monitor, so the
     * nesting is reentrant and adds no second lock.
     */
    public static synchronized void closeInstance() {
        synchronized (UserDatabase.class) {
            PhotoDatabase handler = instance;
            if (handler != null) {
                handler.closeDatabase();
                instance = null;
            }
        }
    }

    /**
     * Creates the helper lazily; the database itself is opened only on the first getDatabase call.
     */
    public static synchronized UserDatabase getInstance(Context ctx) {
        UserDatabase handler;
        synchronized (UserDatabase.class) {
            if (instance == null) {
                SQLiteDatabase.loadLibs(ctx);
                instance = new UserDatabase(ctx);
            }
            handler = instance;
        }
        return handler;
    }

    /**
     * Deletes one USER row per non-null ID on the caller's handle.
     */
    public static void deleteUsers(SQLiteDatabase sQLiteDatabase, Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            Integer num = (Integer) it.next();
            if (num != null) {
                sQLiteDatabase.delete("USER", "ID=?", new String[]{String.valueOf(num)});
            }
        }
    }

    /**
     * Returns the live row count, or null on failure; the write paths treat null like a nonzero
     * count, so deletes still run.
     */
    public final Integer countUsers() {
        try {
            return (int) DatabaseUtils.queryNumEntries(getDatabase(), "USER");
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

    /**
     * Applies, in this order and in one transaction, photo deletions, photo inserts, user
     * deletions and user inserts, so an ID both deleted and inserted ends up present. Returns at
     * once when all four collections are null or empty.
     */
    public final void applyChanges(Collection users, Collection userIds, Collection photos, Collection photoIds) {
        try {
            if (!((users == null || users.size() == 0) && ((userIds == null || userIds.size() == 0) && ((photos == null || photos.size() == 0) && (photoIds == null || photoIds.size() == 0))))) {
                System.currentTimeMillis();
                SQLiteDatabase db = getDatabase();
                db.beginTransaction();
                try {
                if (photoIds != null && photoIds.size() > 0) {
                    Integer cnt = countPhotos();
                    // Deleting is pointless when the table is known to be empty
                    if (cnt == null || cnt.intValue() > 0) {
                        deletePhotos(db, photoIds);
                    }
                }
                if (photos != null && photos.size() > 0) {
                    insertPhotos(db, photos);
                }
                // Same rule as for photos: a table counted empty skips user deletion, while a null
                // count does not.
                if (userIds != null && userIds.size() > 0) {
                    Integer cnt = countUsers();
                    if (cnt == null || cnt.intValue() > 0) {
                        deleteUsers(db, userIds);
                    }
                }
                if (users != null && users.size() > 0) {
                    insertUsers(db, users);
                }
                db.setTransactionSuccessful();
                } finally {
                db.endTransaction();
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Begins a transaction only once there is work, either because deletions are needed or because
     * users are to be inserted. For example, IDs {4} with no users against an empty USER table
     * starts nothing and writes nothing.
     */
    public final void replaceUsers(Collection users, Collection userIds) {
        try {
            if (!((users == null || users.size() == 0) && (userIds == null || userIds.size() == 0))) {
                SQLiteDatabase db = getDatabase();
                System.currentTimeMillis();
                boolean startedTransaction = false;
                try {
                if (userIds != null) {
                    if (userIds.size() > 0) {
                        boolean shouldDelete;
                        Integer cnt = countUsers();
                        if (cnt == null || cnt.intValue() > 0) {
                            shouldDelete = true;
                        } else {
                            shouldDelete = false;
                        }
                        if (shouldDelete) {
                            db.beginTransaction();
                            startedTransaction = true;
                            deleteUsers(db, userIds);
                        }
                    }
                }
                if (users != null) {
                    if (users.size() > 0) {
                        if (!startedTransaction) {
                            startedTransaction = true;
                            db.beginTransaction();
                        }
                        insertUsers(db, users);
                    }
                }
                if (startedTransaction) {
                    db.setTransactionSuccessful();
                }
                } finally {
                // Ends only a transaction this call began; if a step threw before
                // setTransactionSuccessful, the transaction rolls back.
                if (startedTransaction) {
                    db.endTransaction();
                }
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        // The superclass call comes first, so the PHOTO table and its indexes exist in the same
        // file as USER.
        super.onCreate(sQLiteDatabase);
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS USER(ID INTEGER PRIMARY KEY, USERNAME TEXT, SHOWNNAME TEXT, PHOTO INTEGER, FAVORITE INTEGER, CHATABLE INTEGER);");
        sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS IDX_USER_SHOWN_NAME ON USER(SHOWNNAME);");
    }

    /**
     * Steps run cumulatively by stored version. Upgrading from 3 drops USER_COMMENT and
     * IDX_USER_COMMENT_USER_ID and then adds CHATABLE; upgrading from 4 only adds CHATABLE. A
     * fresh install never gets here, since onCreate already creates CHATABLE.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion < 4) {
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS USER_COMMENT;");
            sQLiteDatabase.execSQL("DROP INDEX IF EXISTS IDX_USER_COMMENT_USER_ID;");
        }
        if (oldVersion < 5) {
            sQLiteDatabase.execSQL("ALTER TABLE USER ADD COLUMN CHATABLE INTEGER");
        }
    }

    /**
     * Inserts or replaces all users in one transaction; null or empty input does nothing.
     */
    public final void saveUsers(Collection list) {
        try {
            if (!(list == null || list.size() == 0)) {
                SQLiteDatabase db = getDatabase();
                System.currentTimeMillis();
                db.beginTransaction();
                insertUsers(db, list);
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

    }

    /**
     * Runs inside the caller's transaction and catches per user, so one failing user is logged and
     * skipped while the rest are still written.
     */
    public final void insertUsers(SQLiteDatabase sQLiteDatabase, Collection users) {
        Integer.valueOf(0).equals(countUsers());
        Iterator it = users.iterator();
        while (it.hasNext()) {
            User user = (User) it.next();
            if (user != null) {
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ID", Integer.valueOf(user.getUserId()));
                    contentValues.put("USERNAME", user.getUsername());
                    contentValues.put("SHOWNNAME", user.getDisplayName());
                    contentValues.put("PHOTO", user.getPhoto());
                    // FAVORITE is stored as 1 or 0; CHATABLE takes the int from getChatable as it
                    // is.
                    contentValues.put("FAVORITE", Integer.valueOf(user.isFavorite() ? 1 : 0));
                    contentValues.put("CHATABLE", Integer.valueOf(user.getChatable()));
                    // 5 = replace existing rows on conflict
                    sQLiteDatabase.insertWithOnConflict("USER", (String) null, contentValues, 5);
                } catch (Exception user_e) {
                    AppResourceHolder.getInstance().logException(user_e);
                }
            }
        }
    }

    public UserDatabase(Context context) {
        super(context);
    }
}
