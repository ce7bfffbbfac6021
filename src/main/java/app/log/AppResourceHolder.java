/*
 * Holds two untyped slots, data and delegate, whose types depend on the constructor used, which
 * also records a kind number. Methods cast the slots to whatever their role expects, so each
 * method works only on an instance built by the matching constructor. The roles include a
 * bitmap-pool strategy keyed by size and config, an encoder wrapper, gradient color stops and a
 * field-list toString helper. Other roles are a Room preference query and insert and a
 * synchronized decode-path cache. Kind 18 is a lazily created singleton error log: the constructor
 * loads saved traces from an encrypted file, logException adds to it and saves it again, and
 * writeErrorReport turns it into a gzipped or plain report file.
 */
package app.log;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.work.impl.WorkDatabase;

import com.bumptech.glide.load.EncodeStrategy;

import app.sync.AppUtils;
import app.sync.EncryptedFileWriter;
import app.core.PreloadDefaults;
import app.account2.SyncSession;

import bitmap.BitmapWrapper;
import bounds.Bound;
import callback.CompletionListener;
import callback.PendingResult;
import callback.ResultListener;
import collection.CompactMap;
import encoding.ArgChecks;
import encoding.EncodeOptions;
import encoding.Encoder;
import engine.ProjectFormRow;
import engine.ResourceHandle;
import job.CancellableJob;
import keypool.BaseKeyPool;
import loader.LoadRequest;
import loader.LoaderExecutors;
import pool.BitmapPoolStrategy;
import pool.BitmapStore;
import pool.SizeConfigKey;
import pool.SizeConfigKeyPool;
import signal.CancelListener;
import tasks.LoadCallable;
import util.CharArrayConstants;
import util.ClassTripleKey;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

public final class AppResourceHolder implements CancelListener, BitmapPoolStrategy, Encoder, CompletionListener, PreloadDefaults {
    /**
     * Chosen by the constructor; toString branches on 8 and 15, and the int constructor branches
     * on 11, 13 and 18.
     */
    public final int kind;
    /**
     * Role depends on kind: a key pool, a gradient int[] of colors, a List of field strings, a
     * HashMap from timestamp to trace, a Room database, an AtomicReference, and others.
     */
    public Object data;
    /**
     * Companion to data, for example a gradient float[] of positions, an Android Context for the
     * error log, or an insertion adapter for insertEntity.
     */
    public Object delegate;

    /**
     * Both two-slot constructors set the same three fields and differ only in parameter order.
     */
    public AppResourceHolder(Object delegate, Object data, int kind) {
        this.kind = kind;
        this.delegate = delegate;
        this.data = data;
    }

    public AppResourceHolder(Object data, int kind, Object delegate) {
        this.kind = kind;
        this.data = data;
        this.delegate = delegate;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        // The unchecked cast to the type variable lets getInstance rethrow the checked exceptions
        // the int constructor declares without a throws clause of its own.
        throw (T)e;
    }

    /**
     * For example 100, 50 and ARGB_8888 give "[100x50], ARGB_8888"; getKey and getBitmapKey use
     * this same format.
     */
    public static String describeBitmap(final int width, final int height, final Bitmap.Config config) {
        return "[" + width + "x" + height + "], " + config;
    }

    /**
     * Expects data to be the CancellableJob passed to one of the two-slot constructors.
     */
    @Override
    public void onCancel() {
        ((CancellableJob) this.data).cancel();
    }

    /**
     * Takes a reusable key from the pool in data and fills in size and config, then looks the
     * bitmap up in the delegate's store, which returns null when nothing matches.
     */
    @Override
    public Bitmap getBitmap2(final int width, final int height, final Bitmap.Config config) {
        final SizeConfigKey key = (SizeConfigKey)((SizeConfigKeyPool) this.data).obtain();
        key.width = width;
        key.height = height;
        key.config = config;
        return (Bitmap) ((HostActivity) this.delegate).get(key);
    }

    /**
     * Builds the key from the bitmap's own size and config, so a later getBitmap2 with the same
     * three values looks it up under an equal key.
     */
    @Override
    public void putBitmap(final Bitmap bitmap) {
        final BaseKeyPool data = (SizeConfigKeyPool) this.data;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final Bitmap.Config config = bitmap.getConfig();
        final SizeConfigKey key = (SizeConfigKey)data.obtain();
        key.width = width;
        key.height = height;
        key.config = config;
        ((HostActivity)this.delegate).put(key, bitmap);
    }

    /**
     * Hands back whatever entry the delegate store chooses to evict.
     */
    @Override
    public Bitmap removeLastBitmap() {
        return (Bitmap) ((HostActivity) this.delegate).removeLast();
    }

    /**
     * Size comes from a shared helper rather than the strategy's own key fields.
     */
    @Override
    public int getBitmapSize(final Bitmap bitmap) {
        return CharArrayConstants.getBitmapByteSize(bitmap);
    }

    @Override
    public String getKey(final int width, final int height, final Bitmap.Config config) {
        return describeBitmap(width, height, config);
    }

    @Override
    public String getBitmapKey(final Bitmap bitmap) {
        return describeBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    /**
     * Unwraps the BitmapDrawable held by the handle and wraps its Bitmap with the BitmapStore in
     * data. The actual encoding is passed on to the delegate Encoder.
     */
    @Override
    public boolean encodeBitmap(final Object o, final File file, final EncodeOptions options) {
        final ResourceHandle handle = (ResourceHandle) o;
        return ((Encoder)this.delegate).encodeBitmap(new BitmapWrapper(((BitmapDrawable)handle.get()).getBitmap(), (BitmapStore) this.data), file, options);
    }

    /**
     * The strategy is whatever the delegate Encoder reports for these options.
     */
    @Override
    public EncodeStrategy getEncodeStrategy(final EncodeOptions options) {
        return ((Encoder)this.delegate).getEncodeStrategy(options);
    }

    /**
     * Kind 1 stores only the view, and delegate stays null.
     */
    public AppResourceHolder(final TextView view) {
        this.kind = 1;
        // Calling getClass makes a null view fail here with NullPointerException before anything
        // is stored.
        view.getClass();
        this.data = view;
    }

    /**
     * Ignores the result argument and removes the listener in data from the delegate row's
     * listener list.
     */
    @Override
    public void removeListener(final PendingResult result) {
        ((ProjectFormRow) this.delegate).listeners.remove((ResultListener) this.data);
    }

    /**
     * Kind 2 gradient: colors go to data as int[] and positions to delegate as float[]. The
     * positions list must have at least as many entries as colors, or get throws.
     */
    public AppResourceHolder(ArrayList colors, ArrayList positions) {
        this.kind = 2;
        int size = colors.size();
        this.data = new int[size];
        this.delegate = new float[size];
        // Each element is unboxed through a cast, so a non-Integer color or non-Float position
        // throws ClassCastException.
        for (int i = 0; i < size; i++) {
            ((int[])data)[i] = (int)colors.get(i);
            ((float[])delegate)[i] = (float)positions.get(i);
        }
    }

    /**
     * Three stops spread evenly: start at 0, center at 0.5, end at 1.
     */
    public AppResourceHolder(final int startColor, final int centerColor, final int endColor) {
        this.kind = 2;
        this.data = new int[] { startColor, centerColor, endColor };
        this.delegate = new float[] { 0.0f, 0.5f, 1.0f };
    }

    /**
     * Two stops at the ends, 0 and 1.
     */
    public AppResourceHolder(final int startColor, final int endColor) {
        this.kind = 2;
        this.data = new int[] { startColor, endColor };
        this.delegate = new float[] { 0.0f, 1.0f };
    }

    @Override
    public String toString() {
        // Kind 8 prints the delegate store after a fixed label.
        if (this.kind == 8) {
            return "AttributeStrategy:\n  " + (HostActivity) this.delegate;
        }
        // Kind 15 prints the delegate's simple class name and the collected fields; with fields
        // "a=1" and "b=2" on an object of class Foo it yields "Foo{a=1, b=2}".
        if (this.kind == 15) {
            StringBuilder builder = new StringBuilder(100);
            builder.append(this.delegate.getClass().getSimpleName());
            builder.append('{');
            int size = ((List) this.data).size();
            for (int i = 0; i < size; i++) {
                builder.append((String) ((List) this.data).get(i));
                // The separator is skipped after the last field, so no trailing comma appears.
                if (i < size - 1) {
                    builder.append(", ");
                }
            }
            return builder.append('}').toString();
        }
        return super.toString();
    }

    /**
     * Kind 15 helper: the described object must be non-null, and data starts as an empty list that
     * appendField fills.
     */
    public AppResourceHolder(Object o) {
        kind = 15;
        ArgChecks.checkNotNull(o);
        this.delegate = o;
        this.data = new ArrayList();
    }

    /**
     * Stores "name=value" using the value's string form; appendField(1, "a") adds "a=1". Order of
     * calls is the order printed.
     */
    public final void appendField(Object data, String fieldName) {
        ((List)this.data).add(fieldName+"="+data);
    }

    /**
     * Kind 16 stores two non-null bounds: first in data and second in delegate.
     */
    public AppResourceHolder(Bound first, final Bound second) {
        this.kind = 16;
        // getClass forces a NullPointerException for a null first or second bound.
        first.getClass();
        second.getClass();
        int valid;
        if (0.0f <= 0.0f) {
            valid = 1;
        }
        else {
            valid = 0;
        }
        if (valid != 0) {
            this.data = first;
            this.delegate = second;
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Returns the shared kind 18 error log, creating it on first call.
     */
    public static AppResourceHolder getInstance()
    {
        try {
            if(instance==null)
                instance = new AppResourceHolder(18);
            return instance;
        } catch (Throwable e) {
            // Any exception from the constructor leaves instance null, so the next call tries
            // again.
            throw rethrow(e);
        }
    }
    /**
     * Holds the error-log instance once created; it stays null until the first getInstance call.
     */
    public static AppResourceHolder instance;

    /**
     * Type 11 builds a decode-path cache, type 13 leaves both slots null, and type 18 loads the
     * error log. Any other type builds a size-keyed bitmap pool strategy with a store made with
     * argument 8.
     */
    public AppResourceHolder(int type) throws FileNotFoundException, IOException
    {
        this.kind = type;
        if(type !=11) {
        if(type!=13) {
            if(type != 18){
                data = new SizeConfigKeyPool(0);
                delegate = new  HostActivity(8);
            }else {
                Context mainActivity;
                try {
                    // If there is no login session, or it has no context, the constructor returns
                    // with data still null. logException then does nothing.
                    mainActivity = SyncSession.getLoginSession().getContext();
                    delegate = mainActivity;
                    if (mainActivity == null) {
                        return;
                    }
                }catch (Exception e2) {
                    return;
                }
                // load the error log saved by logException
                String keyPrefix = PreloadDefaults.keyPrefixM;
                // Reads from the same file name that logException later writes through
                // EncryptedFileWriter.
                File file = mainActivity.getFileStreamPath(keyPrefix);
                // Starts empty, so a missing file simply means no saved errors.
                data = new HashMap<Long, String>();
                try {
                    if (file.exists()) {
                        FileInputStream inputStream = ((Context) delegate).openFileInput(keyPrefix);
                        try {
                            // data is replaced only if decryption and reading succeed; otherwise
                            // it keeps the empty map.
                            data = (HashMap<Long, String>) AppUtils.getInstance().readEncryptedObject(inputStream);
                        } finally {
                            // The finally closes the stream even if reading throws.
                            inputStream.close();
                        }
                    }
                } catch (Exception e2) {
                    // A failed load is itself recorded as the first entry, keyed by the current
                    // time.
                    try {
                        ((HashMap<Long, String>) data).put(System.currentTimeMillis(), stackTraceToString(e2));
                    } catch (Exception e) {
                    }
                }
            }
        }
        }
        else
        {
            // Kind 11: delegate is the CompactMap that cacheDecodePath fills under a lock on
            // itself.
            data = new AtomicReference();
            delegate = new CompactMap();
        }
    }

    /**
     * Kind 0: delegate is the insertion adapter that insertEntity uses on the database in data.
     */
    public AppResourceHolder(WorkDatabase database) {
        this.kind = 0;
        this.data = database;
        this.delegate = new PreferenceInsertAdapter(this, database, 1);
    }

    /**
     * Kind 12 does not set data here; the constructor starts the load on a background executor
     * right away.
     */
    public AppResourceHolder(LoadRequest request) {
        this.kind = 12;
        // A latch with count one makes waiters block until it is counted down once.
        this.delegate = new CountDownLatch(1);
        LoaderExecutors.background().execute(new FutureTask<>(new LoadCallable(this, request)));
    }

    /**
     * Adds a trace keyed by the current millisecond and saves the whole map again without blocking
     * the caller. Two exceptions logged in the same millisecond share a key, so the later one
     * replaces the earlier.
     */
    public void logException(Exception e2) {
        try {
            // Returns quietly on an instance whose constructor could not load a context.
            if (((HashMap<Long, String>) data) == null) {
                return;
            }
            // Keeps the log at 100 entries by removing one before adding. HashMap iteration order
            // is not insertion order, so the removed entry is not necessarily the oldest.
            if (((HashMap<Long, String>) data).size() >= 100) {
                ((HashMap<Long, String>) data).remove(((HashMap<Long, String>) data).keySet().iterator().next());
            }
            ((HashMap<Long, String>) data).put(System.currentTimeMillis(), stackTraceToString(e2));
            // Saves to the same file name the kind 18 constructor reads, so the log survives
            // restarts.
            new EncryptedFileWriter((Context)delegate,PreloadDefaults.keyPrefixM).writeAsync((HashMap<Long, String>) data);
        } catch (Exception e) {
        }
    }


    /**
     * Writes the error log to a text file in app storage, then tries to gzip it into a second file
     * ending in ".nim". Returns the compressed file when it exists, otherwise the plain one.
     * Returns null if any step throws.
     */
    public File writeErrorReport() {
        // Calendar fields 1, 2, 5, 11, 12 and 13 are year, zero-based month (hence the +1), day,
        // hour, minute and second. They are not zero-padded.
        String baseFileName = "bugs" + Calendar.getInstance().get(1) + "-" + (Calendar.getInstance().get(2) + 1) + "-" + Calendar.getInstance().get(5) + " " + Calendar.getInstance().get(11) + "-" + Calendar.getInstance().get(12) + "-" + Calendar.getInstance().get(13);
        File file = ((Context)delegate).getFileStreamPath(baseFileName);
        File file2 = ((Context)delegate).getFileStreamPath(baseFileName + ".nim");
        try {
            // With an empty log the report is "No errors.", followed by the signature hash line
            // when it can be computed.
            String str = "No errors.";
            try {
                str = "No errors.\n" + AppUtils.getInstance().sha256Hex(AppUtils.getInstance().getAppSignatureHash());
            } catch (Exception e) {
            }
            // With entries, the report is the hash line, "6.2", and the current time, each
            // followed by a newline. Then each entry is written as its timestamp with a colon, its
            // trace, and a blank line.
            if (((HashMap<Long, String>) data).size() > 0) {
                StringBuilder str3 = new StringBuilder();
                try {
                    str3.append(AppUtils.getInstance().sha256Hex(AppUtils.getInstance().getAppSignatureHash()));
                    str3.append("\n");
                } catch (Exception e) {
                }
                str3.append("6.2");
                str3.append("\n");
                str3.append(System.currentTimeMillis());
                str3.append("\n");
                for (final Long l : ((HashMap<Long, String>) data).keySet()) {
                    str3.append(l);
                    str3.append(":");
                    str3.append("\n");
                    str3.append(((HashMap<Long, String>) data).get(l));
                    str3.append("\n");
                    str3.append("\n");
                }
                str = str3.toString();
            }
            // The plain file is always written first because the compression step reads it back.
            BufferedWriter output = new BufferedWriter(new FileWriter(file));
            try {
                output.write(str);
            } finally {
                output.close();
            }
            byte[] buffer = new byte[1024];
            boolean compressed = false;
            FileOutputStream fileOut = null;
            GZIPOutputStream out = null;
            FileInputStream in = null;
            try {
                fileOut = new FileOutputStream(file2);
                out = new GZIPOutputStream(fileOut);
                in = new FileInputStream(file);
                // Copies in chunks of up to 1024 bytes; read returns -1 at end of file, which ends
                // the loop.
                while (true) {
                    int read = in.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
                in.close();
                // finish flushes the remaining gzip trailer before close. compressed is set only
                // if every step got this far.
                out.finish();
                out.close();
                compressed = true;
            } catch (IOException e2) {
                // Compression errors go to the shared error log, and the method still returns the
                // plain file.
                AppResourceHolder.getInstance().logException(e2);
            } finally {
                // The finally closes every stream that was opened, even after an exception;
                // closeQuietly skips nulls and ignores close failures.
                closeQuietly(in);
                closeQuietly(out);
                closeQuietly(fileOut);
            }
            // Removes any partial archive left by a failed compression, so the exists check below
            // sees it only after success.
            if (!compressed) {
                file2.delete();
            }
            // Only a successfully written .nim archive replaces the plain text report. If
            // compression failed, the uncompressed file is returned
            // instead.
            if (!file2.exists()) {
                file = file;
            } else {
                file.delete();
                file = file2;
            }
            return file;
        } catch (Exception e3) {
            // The failure is recorded in memory only, without saving, and the caller gets null.
            try {
                ((HashMap<Long, String>) data).put(System.currentTimeMillis(), stackTraceToString(e3));
            } catch (Exception e4) {
            }
            return null;
        }
    }
    /**
     * Renders the full printed stack trace, causes included, into a string.
     */
    public static String stackTraceToString(Throwable e2) {
        StringWriter sw = new StringWriter();
        PrintWriter ps = new PrintWriter(sw, true);
        e2.printStackTrace(ps);
        String str= sw.getBuffer().toString();
        return str;
    }

    /**
     * Ignores null and swallows IOException from close.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    /**
     * Returns the long_value of the Preference row with this key, or null when there is no row or
     * the column is null.
     */
    public Long queryLongPreference(String preferenceKey) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1);
        acquire.bindString(1, preferenceKey);
        ((RoomDatabase)this.data).assertNotSuspendingTransaction();
        Long value2;
        final Cursor cursor = DBUtil.query((RoomDatabase)this.data, acquire, false);
        try {
            Long value = null;
            // Only the first row is read, and column 0 is long_value as selected.
            if (cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    value = cursor.getLong(0);
                }
                value2 = value;
            }
            else {
                value2 = null;
            }
        }
        finally {
            // Closing the cursor and releasing the pooled query happen even if reading throws.
            cursor.close();
            acquire.release();
        }
        return value2;
    }

    /**
     * Inserts through the adapter in delegate inside a transaction. If insert throws,
     * setTransactionSuccessful is skipped, so endTransaction rolls back.
     */
    public void insertEntity(Preference value) {
        ((RoomDatabase)data).assertNotSuspendingTransaction();
        ((RoomDatabase)data).beginTransaction();
        try {
            ((EntityInsertionAdapter)delegate).insert(value);
            ((RoomDatabase)data).setTransactionSuccessful();
        }
        finally {
            ((RoomDatabase)data).endTransaction();
        }
    }

    /**
     * Stores the list under a key made from the three classes. Expects kind 11, where delegate is
     * a CompactMap.
     */
    public void cacheDecodePath(final Class clazz, final Class clazz2, final Class clazz3, final List list) {
        // Locks the map itself, so other code that locks the same map sees consistent contents.
        synchronized (this.delegate) {
            ((CompactMap)this.delegate).put(new ClassTripleKey(clazz, clazz2, clazz3), list);
        }
    }
}
