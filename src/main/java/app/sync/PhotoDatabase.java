/*
 * Stores photo records in a SQLCipher table named PHOTO and mirrors them in an in-memory
 * SparseArray keyed by photo ID. Reads consult the cache first, and allLoaded marks the cache as
 * holding every row; after that, loadPhotos, getPhoto and countPhotos answer without touching the
 * database. All database access goes through getDatabase, which opens the handle lazily.
 * insertPhotos and removePhotos keep the cache in step with the table. Errors are logged through
 * AppResourceHolder and turned into empty results or null rather than thrown.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import app.core.PreloadDefaults;
import app.log.AppResourceHolder;

import de.quasania.quasania.shared.Photo;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class PhotoDatabase extends SQLiteOpenHelper implements PreloadDefaults {
    public static final String DATABASE_NAME = PreloadDefaults.keyPrefixP;
    /**
     * Current open handle, or null before first use and after closeDatabase; it is read and
     * replaced only inside the synchronized getDatabase and closeDatabase.
     */
    public SQLiteDatabase database;
    /**
     * Set once a full unfiltered load succeeds or the table is counted empty; nothing in this
     * class sets it back to false.
     */
    public boolean allLoaded = false;
    public final SparseArray photoCache = new SparseArray();

    public PhotoDatabase(Context ctx) { super(ctx, DATABASE_NAME, null, 5); }

    /**
     * Deletes one row per non-null ID, each as its own statement on the given handle. The
     * photoCache is not touched here, so callers that keep it in step must remove entries
     * themselves.
     */
    public static void deletePhotos(SQLiteDatabase sQLiteDatabase, Collection<Integer> ids) {
        Iterator it = ids.iterator();
        while (it.hasNext()) {
            Integer num = (Integer) it.next();
            if (num != null) {
                sQLiteDatabase.delete("PHOTO", "ID=?", new String[]{String.valueOf(num)});
            }
        }
    }

    /**
     * Closes and forgets the handle so the next getDatabase opens a fresh one; the cache and
     * allLoaded are left intact.
     */
    public final synchronized void closeDatabase() {
        try {
            SQLiteDatabase sQLiteDatabase = this.database;
            if (sQLiteDatabase != null) {
                sQLiteDatabase.close();
            }
            this.database = null;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

    }

    /**
     * Returns photos keyed by ID, only private ones when filtered is true. With allLoaded set, it
     * filters the cache in memory: a cache holding 3 (private) and 7 (public) gives {3} when
     * filtered and {3, 7} otherwise. Without allLoaded, it queries the table and adds each row
     * read to the cache as well as to the result.
     */
    public final ConcurrentHashMap loadPhotos(boolean filtered) {
        SparseArray sparseArray = photoCache;
        ConcurrentHashMap prepared = new ConcurrentHashMap();
        try {
            if (allLoaded) {
                for (int i = 0; i < sparseArray.size(); i++) {
                    int key = sparseArray.keyAt(i);
                    Photo photo = (Photo) sparseArray.get(key);
                    if (!filtered || photo.isPrivatePhoto()) {
                        prepared.put(key, photo);
                    }
                }
                return prepared;
            }
            // The projection order ID, FILENAME, UPDATED, PRIVATE differs from the table's column
            // order, and the getters below read by these projection positions.
            Cursor cursor = getDatabase().query(false, "PHOTO", new String[]{"ID", "FILENAME", "UPDATED", "PRIVATE"}, filtered ? "PRIVATE=?" : null, filtered ? new String[]{"1"} : null, null, null, null, null);
            // Cleared when any row or the cursor walk fails, so a partial read never marks the
            // cache as full.
            boolean complete = true;
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            try {
                                int id = cursor.getInt(0);
                                String filename = cursor.getString(1);
                                long updated = cursor.getLong(2);
                                Photo photo = new Photo(id, filename, cursor.getInt(3) == 1, updated);
                                prepared.put(id, photo);
                                sparseArray.put(id, photo);
                            } catch (Exception e) {
                                complete = false;
                                AppResourceHolder.getInstance().logException(e);
                            }
                        }
                    }
                } catch (Exception e2) {
                    complete = false;
                    AppResourceHolder.getInstance().logException(e2);
                }
            }
            cursor.close();
            // Only an unfiltered load fills the whole cache
            if (!filtered && complete) {
                allLoaded = true;
            }
        } catch (Exception e3) {
            AppResourceHolder.getInstance().logException(e3);
        }
        return prepared;
    }

    /**
     * Reuses the handle while it is open; otherwise it opens a writable database with the
     * passphrase from AppUtils. It is synchronized so concurrent callers share one handle.
     */
    public final synchronized SQLiteDatabase getDatabase() {
        SQLiteDatabase sQLiteDatabase = database;
        if (sQLiteDatabase != null && sQLiteDatabase.isOpen()) {
            return database;
        }
        database = getWritableDatabase(AppUtils.getInstance().getAesKeyString());
        return database;
    }

    /**
     * Looks up one photo: cache first, then a single-row query while the cache is not known to be
     * complete. Once allLoaded is true, a cache miss returns null without querying, since the
     * cache then holds every row.
     */
    public final Photo getPhoto(Integer id) {
        if (id == null) {
            return null;
        }
        SparseArray items = photoCache;
        Photo item = null;
        try {
            item = (Photo) items.get(id.intValue());
            if (item != null) return item;
            if (!allLoaded) {
                Cursor cursor = getDatabase().query(false, "PHOTO", new String[]{"ID", "FILENAME", "UPDATED", "PRIVATE"}, "ID=?", new String[]{String.valueOf(id)}, null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.getCount() == 1) {
                            cursor.moveToNext();
                            int id2 = cursor.getInt(0);
                            String filename = cursor.getString(1);
                            long updated = cursor.getLong(2);
                            boolean isPrivate = cursor.getInt(3) == 1;
                            item = new Photo(id2, filename, isPrivate, updated);
                            items.put(id2, item);
                        }
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
                cursor.close();
            }
        } catch (Exception e2) {
            AppResourceHolder.getInstance().logException(e2);
            return null;
        }
        return item;
    }

    /**
     * Returns the cache size once allLoaded is set, otherwise the table's row count, or null on
     * failure.
     */
    public final Integer countPhotos() {
        try {
            if (allLoaded) {
                return photoCache.size();
            }
            Integer queryNumEntries = (int) DatabaseUtils.queryNumEntries(getDatabase(), "PHOTO");
            // An empty table means the empty cache is already complete, so later reads skip the
            // database; rows added afterwards come through insertPhotos, which also fills the
            // cache.
            if(queryNumEntries==0) allLoaded = true;
            return queryNumEntries;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

    /**
     * Applies deletions, then insertions, in one transaction, so an ID present in both ends up
     * inserted. Does nothing when both collections are null or empty. A null count from a failed
     * countPhotos still lets the deletion run.
     */
    public final void updatePhotos(Collection<Photo> photos, Collection<Integer> integers) {
        try {
            if (!((photos == null || photos.size() == 0) && (integers == null || integers.size() == 0))) {
                System.currentTimeMillis();
                SQLiteDatabase db = getDatabase();
                db.beginTransaction();
                try {
                if (integers != null && integers.size() > 0) {
                    Integer cnt = countPhotos();
                    if (cnt == null || cnt.intValue() > 0) {
                        deletePhotos(db, integers);
                    }
                }
                if (photos != null && photos.size() > 0) {
                    insertPhotos(db, photos);
                }
                db.setTransactionSuccessful();
                } finally {
                // Runs even when a step throws; if setTransactionSuccessful was not reached, the
                // transaction rolls back.
                db.endTransaction();
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Inserts or replaces the photos in one transaction and puts them in the cache; null or empty
     * input does nothing.
     */
    public final void savePhotos(Collection<Photo> photos) {
        try {
            if (!(photos == null || photos.size() == 0)) {
                SQLiteDatabase db = getDatabase();
                db.beginTransaction();
                insertPhotos(db, photos);
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Runs inside the caller's transaction, in two passes: the first puts every non-null photo in
     * the cache, the second writes each as a row, replacing any row with the same ID. An exception
     * in either pass is logged here, so the caller goes on to commit whatever was written.
     */
    public final void insertPhotos(SQLiteDatabase db, Collection<Photo> photos) {
        try {
            Iterator it = photos.iterator();
            while (it.hasNext()) {
                Photo photo = (Photo) it.next();
                if (photo != null) {
                    photoCache.put(photo.getId(), photo);
                }
            }
            it = photos.iterator();
            while (it.hasNext()) {
                Photo photo = (Photo) it.next();
                if (photo != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("ID", Integer.valueOf(photo.getId()));
                    contentValues.put("FILENAME", photo.getFilename());
                    contentValues.put("UPDATED", photo.getUpdated());
                    // Stored as 1 or 0 to match the PRIVATE filter value "1" and the == 1 test
                    // used when reading.
                    contentValues.put("PRIVATE", Integer.valueOf(photo.isPrivatePhoto() ? 1 : 0));
                    // 5 = replace existing rows on conflict
                    db.insertWithOnConflict("PHOTO", null, contentValues, 5);
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Removes the IDs from the cache first, then deletes their rows in one transaction that rolls
     * back on failure.
     */
    public final void removePhotos(Collection<Integer> ids) {
        try {
            if (!(ids == null || ids.size() == 0)) {
                Iterator it = ids.iterator();
                while (it.hasNext()) {
                    photoCache.remove((Integer) it.next());
                }
                SQLiteDatabase db = getDatabase();
                db.beginTransaction();
                try {
                deletePhotos(db, ids);
                db.setTransactionSuccessful();
                } finally {
                db.endTransaction();
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final void onConfigure(SQLiteDatabase sQLiteDatabase) {
        super.onConfigure(sQLiteDatabase);
        sQLiteDatabase.enableWriteAheadLogging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is the primary key, which the replace-on-conflict inserts key on; the two indexes
        // cover FILENAME and the PRIVATE filter column.
        db.execSQL("CREATE TABLE IF NOT EXISTS PHOTO(ID INTEGER PRIMARY KEY, FILENAME TEXT, PRIVATE INTEGER, UPDATED INTEGER);");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PHOTO_FILENAME ON PHOTO(FILENAME);");
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PHOTO_PRIVATE ON PHOTO(PRIVATE);");
    }
}
