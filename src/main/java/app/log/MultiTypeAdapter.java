/*
 * Like its sibling holder, stores one untyped target whose type depends on the constructor and
 * kind, and each method casts target to the type it expects. It also decodes base64 image data
 * URLs. It fills per-id lists from WorkManager tag and progress tables in batches, and starts a
 * remote worker over a binder. It schedules and cancels hover-opened cascading submenus and
 * forwards menu presenter callbacks. For image header parsing it reads bytes from a wrapped
 * InputStream, and it also builds engine jobs and returns pooled requests to a queue.
 */
package app.log;

import android.content.ClipDescription;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ActionMenuPresenter;
import androidx.appcompat.widget.MenuItemHoverListener;
import androidx.appcompat.widget.s2_2;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.core.os.HandlerCompat;
import androidx.work.Data;
import androidx.work.multiprocess.RemoteListenableWorker;
import androidx.work.multiprocess.parcelable.ParcelableWorkerParameters;

import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.EngineJob;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import app.views.ProgressbarGestureListener;
import bitmap.ByteReader;
import collection.CompactKeySet;
import collection.CompactMap;
import compare.ComparisonUtils;
import convert.ByteArrayConverter;
import decode.PooledRequest;
import engine.JobListener;
import engine.ResourceReleaseListener;
import executor.TaskExecutor;
import factory.InstanceFactory;
import fonts.FontVariant;
import input.commit.InputContentInfoWrapper;
import listeners.IndexChangeListener;
import parcel.ParcelBytes;
import pools.ObjectPool;
import remote.RemoteCall;
import remote.WorkerCallback;
import remote.WorkerService;
import remote.WorkerServiceProxy;
import screen.PageListener;
import screen.ScreenFragment;
import app.text.StringBuilderHelper;
import textview.TextViewWrapper;
import typeface.StyleSelector;
import util.CharArrayConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import menu.CascadingPopup;
import menu.HoverOpenRunnable;
import menu.MenuCallback;
import menu.MenuEntry;
import menu.MenuModel;
import menu.PopupEntry;
import menu.ProjectsClickListener;
import menu.SyncHelper;

public class MultiTypeAdapter  implements s2_2, ProjectsClickListener, MenuItemHoverListener, MenuCallback, StyleSelector, IndexChangeListener, RemoteCall, InstanceFactory, ByteArrayConverter, ByteReader, PageListener {

    /**
     * Chosen by the constructor; getDataClass checks for 25 and toString for 29.
     */
    public final int kind;
    /**
     * Holds the wrapped object, for example a Room database, an InputStream, a Toolbar, a menu
     * presenter, a cascading popup, a handler or a queue.
     */
    public Object target;

    public MultiTypeAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
* This code takes a Data URL String and it unwraps it like this: {@code data:image/jpeg;base64,78a0...}.<br>
* Returns an {@link InputStream} to the decoded image.
*
* @param dataURL The {@code data:image/jpeg;base64,78a0} String.
* @return An {@link InputStream} to the decoded image.
*/

    public static ByteArrayInputStream decodeDataUrl(String dataURL) {
        // The prefix check is case-sensitive, and any image subtype passes.
        if (!dataURL.startsWith("data:image")) {
            throw new IllegalArgumentException("Not a valid image data URL.");
        }

        // The first comma ends the header, so commas inside the payload are treated as payload.
        int commaPos = dataURL.indexOf(',');
        if (commaPos == -1) {
            throw new IllegalArgumentException("Missing comma in data URL.");
        }

        String header = dataURL.substring(0, commaPos);
        // The header must end with ";base64" right before the comma; a plain percent-encoded data
        // URL is rejected.
        if (!header.endsWith(";base64")) {
            throw new IllegalArgumentException("Not a base64 image data URL.");
        }

        String base64Data = dataURL.substring(commaPos + 1);
        // Base64.decode throws IllegalArgumentException on input it cannot decode, so callers get
        // the same exception type for every rejection.
        byte[] decoded = Base64.decode(base64Data, Base64.DEFAULT);
        return new ByteArrayInputStream(decoded);
    }

    /**
     * Fails with NullPointerException if target is null; otherwise it reports the click as not
     * handled.
     */
    @Override
    public boolean onMenuItemClick(MenuModel menuBuilder, MenuItem menuItem) {
        ((Toolbar)target).getClass();
        return false;
    }

    /**
     * Appends the tags of each work id to that id's list in the map; ids with no tags keep their
     * lists unchanged. An empty map runs no query.
     */
    public final void queryTags(CompactMap map) {
        CompactKeySet keySet = (CompactKeySet) map.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        // SQLite limits the number of bound arguments, so large maps are queried in batches
        if (map.count > 999) {
            CompactMap batch = new CompactMap(999);
            int total = map.count;
            int batchSize = 0;
            // A map of 2500 entries is split into batches of 999, 999 and 502, each handled by a
            // recursive call that takes the small-map path.
            for (int i = 0; i < total; ++i) {
                batch.put((String)map.keyAt(i), (ArrayList)map.valueAt(i));
                if (++batchSize == 999) {
                    this.queryTags(batch);
                    batch = new CompactMap(999);
                    batchSize = 0;
                }
            }
            if (batchSize > 0) {
                this.queryTags(batch);
            }
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT `tag`,`work_spec_id` FROM `WorkTag` WHERE `work_spec_id` IN (");
        final int size = keySet.size();
        // Writes one placeholder per key, for example "?,?,?" for three keys.
        for (int i = 0; i < size; i++) {
            sb.append("?");
            if (i < size - 1) {
                sb.append(",");
            }
        }
        sb.append(")");
        // The argument count equals the number of placeholders, and arguments bind from index 1 in
        // key-set order.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sb.toString(), 0 + size);
        int argIndex = 1;
        for (final String s : (Iterable<String>) keySet) {
            if (s == null) {
                query.bindNull(argIndex);
            }
            else {
                query.bindString(argIndex, s);
            }
            ++argIndex;
        }
        final Cursor cursor = DBUtil.query((RoomDatabase)this.target, query, false);
        try {
            // Returns if the cursor has no work_spec_id column; the finally still closes the
            // cursor.
            final int columnIndex = CursorUtil.getColumnIndex(cursor, "work_spec_id");
            if (columnIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                final String string = cursor.getString(columnIndex);
                // Rows whose id is not in this map are skipped.
                final ArrayList list = (ArrayList)map.getOrDefault(string, null);
                if (list == null) {
                    continue;
                }
                String string2;
                // Column 0 is tag, as selected, and a null tag is added as null.
                if (cursor.isNull(0)) {
                    string2 = null;
                }
                else {
                    string2 = cursor.getString(0);
                }
                ((ArrayList<String>)list).add(string2);
            }
        }
        finally {
            cursor.close();
        }
    }

    @Override
    public void onStateChanged(int value) {
    }

    @Override
    public void onLayoutChange(int value) {
    }

    /**
     * Same batching and binding as queryTags, but on WorkProgress. Each matching row adds a Data
     * object to the id's list.
     */
    public final void queryProgress(CompactMap map) {
        CompactKeySet keySet = (CompactKeySet) map.keySet();
        if (keySet.isEmpty()) {
            return;
        }
        // SQLite limits the number of bound arguments, so large maps are queried in batches
        if (map.count > 999) {
            CompactMap batch = new CompactMap(999);
            int total = map.count;
            int batchSize = 0;
            for (int i = 0; i < total; ++i) {
                batch.put((String)map.keyAt(i), (ArrayList)map.valueAt(i));
                if (++batchSize == 999) {
                    this.queryProgress(batch);
                    batch = new CompactMap(999);
                    batchSize = 0;
                }
            }
            if (batchSize > 0) {
                this.queryProgress(batch);
            }
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT `progress`,`work_spec_id` FROM `WorkProgress` WHERE `work_spec_id` IN (");
        final int size = keySet.size();
        for (int i = 0; i < size; i++) {
            sb.append("?");
            if (i < size - 1) {
                sb.append(",");
            }
        }
        sb.append(")");
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sb.toString(), 0 + size);
        int argIndex = 1;
        for (final String s : (Iterable<String>) keySet) {
            if (s == null) {
                query.bindNull(argIndex);
            }
            else {
                query.bindString(argIndex, s);
            }
            ++argIndex;
        }
        final Cursor cursor = DBUtil.query((RoomDatabase)this.target, query, false);
        try {
            final int columnIndex = CursorUtil.getColumnIndex(cursor, "work_spec_id");
            if (columnIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                final String string = cursor.getString(columnIndex);
                final ArrayList list = (ArrayList)map.getOrDefault(string, null);
                if (list == null) {
                    continue;
                }
                // The progress blob, or null, is turned into a Data object by Data.fromByteArray.
                byte[] array;
                if (cursor.isNull(0)) {
                    array = null;
                }
                else {
                    array = cursor.getBlob(0);
                }
                ((ArrayList<Object>)list).add(Data.fromByteArray(array));
            }
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Returns the italic flag of the FontVariant passed in.
     */
    @Override
    public final boolean isRunning(final Object o) {
        return ((FontVariant)o).italic;
    }

    /**
     * Returns the weight of the FontVariant passed in.
     */
    @Override
    public final int getPriority(final Object o) {
        return ((FontVariant)o).weight;
    }

    /**
     * Sends the worker's parameters to a remote service in one binder transaction. target must be
     * the RemoteListenableWorker.
     */
    @Override
    public final void startWork(final WorkerService service, final WorkerCallback callback) throws RemoteException {
        // Parameters are parcelled and marshalled to bytes before being written into the
        // transaction parcel.
        final byte[] bytes = ParcelBytes.marshall(new ParcelableWorkerParameters(((RemoteListenableWorker)this.target).mWorkerParameters));
        final WorkerServiceProxy proxy = (WorkerServiceProxy)service;
        proxy.getClass();
        final Parcel obtain = Parcel.obtain();
        try {
            // Order matters: the interface token, the byte array and the callback binder are
            // written in the order the receiving side reads them.
            obtain.writeInterfaceToken("androidx.work.multiprocess.IListenableWorkerImpl");
            obtain.writeByteArray(bytes);
            obtain.writeStrongInterface(callback);
            // Flag 1 is IBinder.FLAG_ONEWAY, so the call does not wait and the reply parcel is
            // null.
            proxy.remote.transact(2, obtain, null, 1);
        }
        finally {
            // The parcel is recycled even if transact throws RemoteException.
            obtain.recycle();
        }
    }

    /**
     * Kind 6 only stores the comparison helper.
     */
    public MultiTypeAdapter(final ComparisonUtils target) {
        this.kind = 6;
        this.target = target;
    }

    /**
     * Cancels every pending hover action, then schedules opening of the hovered item 200 ms later.
     * Nothing is scheduled if the menu is not among the open ones.
     */
    @Override
    public final void onItemHoverEnter(final MenuModel menuModel, final MenuItem entry) {
        ((CascadingPopup)this.target).handler.removeCallbacksAndMessages((Object)null);
        // Finds the position of this menu in the open-menu list; index ends as -1 when none
        // matches.
        final int size = ((CascadingPopup)this.target).openMenus.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            if (menuModel == ((PopupEntry)((CascadingPopup)this.target).openMenus.get(index)).menu) {
                break;
            }
            ++index;
        }
        if (index == -1) {
            return;
        }
        // The entry after the hovered menu, or null if it is the last open one, goes to the
        // runnable.
        final int next = index + 1;
        PopupEntry nextEntry;
        if (next < ((CascadingPopup)this.target).openMenus.size()) {
            nextEntry = (PopupEntry)((CascadingPopup)this.target).openMenus.get(next);
        }
        else {
            nextEntry = null;
        }
        // Posting with menuModel as the token lets onItemHoverExit cancel just this menu's pending
        // open.
        final HoverOpenRunnable runnable = new HoverOpenRunnable(this, nextEntry, entry, menuModel, 0);
        ((CascadingPopup)this.target).handler.postAtTime((Runnable)runnable, (Object)menuModel, SystemClock.uptimeMillis() + 200L);
    }

    /**
     * Kind 9 wraps a GestureDetector that sends events to the given listener; a null handler is
     * passed.
     */
    public MultiTypeAdapter(final Context context, final ProgressbarGestureListener ProgressbarGestureListener) {
        this.kind = 9;
        this.target = new GestureDetector(context, ProgressbarGestureListener, (Handler)null);
    }

    @Override
    public final void onCloseMenu(final MenuModel o, final boolean b) {
        // Closing a SyncHelper also closes its root menu, then the close is forwarded to the
        // presenter's callback, if one is set.
        if (o instanceof SyncHelper) {
            o.getRoot().close(false);
        }
        final ProjectsClickListener callback = ((ActionMenuPresenter)this.target).mCallback;
        if (callback != null) {
            callback.onCloseMenu(o, b);
        }
    }

    @Override
    public final void dismissPopups(final MenuModel o) {
        final ActionMenuPresenter presenter = ((Toolbar)this.target).mMenuView.mPresenter;
        // showing stays true only when the toolbar has a presenter and its overflow menu is
        // showing.
        boolean showing = true;
        if (presenter == null || !presenter.isOverflowMenuShowing()) {
            showing = false;
        }
        if (!showing) {
            final Iterator iterator = ((CopyOnWriteArrayList)((Toolbar)this.target).mMenuHostHelper.mMenuProviders).iterator();
            if (iterator.hasNext()) {
                androidx.activity.e_2.w(iterator.next());
                throw null;
            }
        }
        ((Toolbar)this.target).getClass();
    }

    /**
     * Kind 12 picks the wrapper by platform level: API 25 and above uses InputContentInfoWrapper,
     * older versions use the fallback.
     */
    public MultiTypeAdapter(final Uri uri, final ClipDescription clipDescription, final Uri uri2) {
        this.kind = 12;
        if (Build.VERSION.SDK_INT >= 25) {
            this.target = new InputContentInfoWrapper(uri, clipDescription, uri2);
        }
        else {
            this.target = new ContentInfoFallback(uri, clipDescription, uri2, 7, 0);
        }
    }

    /**
     * Kind 14 rejects a null view with an explicit message before wrapping it.
     */
    public MultiTypeAdapter(final TextView view) {
        this.kind = 14;
        if (view == null) {
            throw new NullPointerException("textView cannot be null");
        }
        this.target = new TextViewWrapper(view);
    }

    /**
     * Kind 28 makes target an empty queue used as the pool for release; any other kind gets an
     * async handler on the main looper.
     */
    public MultiTypeAdapter(final int kind) {
        this.kind = kind;
        if (kind != 28) {
            // An async handler's messages are not held back by synchronization barriers on the
            // main looper.
            this.target = HandlerCompat.createAsync(Looper.getMainLooper());
            return;
        }
        // reading the table makes sure its class is initialized
        final char[] chars = CharArrayConstants.charTable;
        // Starts with zero capacity; ArrayDeque grows as released requests are offered.
        this.target = new ArrayDeque<>(0);
    }

    /**
     * Returns one byte, 0 to 255, despite the short return type. End of stream throws
     * EndOfFileException instead of returning -1.
     */
    @Override
    public final short readShort() throws IOException {
        final int read = ((InputStream)this.target).read();
        if (read != -1) {
            return (short)read;
        }
        throw new DefaultImageHeaderParser.Reader.EndOfFileException();
    }

    /**
     * Combines two bytes big-endian: 0x12 then 0x34 give 0x1234.
     */
    @Override
    public final int readUnsignedShort() throws IOException {
        return this.readShort() << 8 | this.readShort();
    }

    /**
     * Returns false for the presenter's own root menu; other menus go to the callback, or false if
     * none is set.
     */
    @Override
    public final boolean onOpenSubMenu(final MenuModel o) {
        if (o == ((ActionMenuPresenter)this.target).mMenu) {
            return false;
        }
        final ProjectsClickListener callback = ((ActionMenuPresenter)this.target).mCallback;
        boolean d = false;
        if (callback != null) {
            d = callback.onOpenSubMenu(o);
        }
        return d;
    }

    /**
     * Builds a new engine job from the executors, listeners and pool held by the job factory in
     * target.
     */
    @Override
    public final Object buildEngine() {
        final Engine.EngineJobFactory holder = (Engine.EngineJobFactory)this.target;
        return new EngineJob((TaskExecutor)holder.diskCacheExecutor, (TaskExecutor)holder.sourceExecutor, (TaskExecutor)holder.sourceUnlimitedExecutor, (TaskExecutor)holder.animationExecutor, (JobListener)holder.engineJobListener, (ResourceReleaseListener)holder.resourceListener, (ObjectPool)holder.pool);
    }

    /**
     * Negative counts skip nothing. Returns how many bytes were actually skipped, which is less
     * than count only at end of stream.
     */
    @Override
    public final long skip(final long count) throws IOException {
        if (count < 0L) {
            return 0L;
        }
        long remaining;
        long skipped;
        // InputStream.skip may skip fewer bytes than asked, so the loop repeats until done. Asking
        // for 10 with 4 bytes left returns 4.
        for (remaining = count; remaining > 0L; remaining -= skipped) {
            skipped = ((InputStream)this.target).skip(remaining);
            // When skip makes no progress, reading one byte tells end of stream apart from a
            // stream that just skipped nothing.
            if (skipped <= 0L) {
                if (((InputStream)this.target).read() == -1) {
                    break;
                }
                skipped = 1L;
            }
        }
        return count - remaining;
    }

    /**
     * Reads until length bytes are in the array or the stream ends, and returns the count. Asking
     * for 8 with 5 left returns 5.
     */
    public final int readFully(final int length, final byte[] array) throws IOException {
        int offset = 0;
        int read = 0;
        while (offset < length) {
            read = ((InputStream)this.target).read(array, offset, length - offset);
            if (read == -1) {
                break;
            }
            offset += read;
        }
        // Throws only if the stream was already at its end, with zero bytes read; a short read is
        // returned as is.
        if (offset == 0 && read == -1) {
            throw new DefaultImageHeaderParser.Reader.EndOfFileException();
        }
        return offset;
    }

    /**
     * Wraps the array without copying, so later changes to the array show through the buffer.
     */
    @Override
    public final Object wrapBuffer(final byte[] array) {
        return ByteBuffer.wrap(array);
    }

    /**
     * Kind 25 handles ByteBuffer data, and every other kind handles InputStream.
     */
    @Override
    public final Class getDataClass() {
        if (this.kind == 25) {
            return ByteBuffer.class;
        }
        return InputStream.class;
    }

        /**
         * Cancels only the hover open posted with this menu as its token.
         */
        @Override
    public final void onItemHoverExit(MenuModel menuBuilder, MenuItem menuItem) {
        ((CascadingPopup) target).handler.removeCallbacksAndMessages(menuBuilder);
    }

    /**
     * Clears both references so the pooled request keeps nothing alive, then returns it to the
     * queue. Synchronized because the queue is shared.
     */
    public final synchronized void release(PooledRequest request) {
        request.first = null;
        request.second = null;
        ((Queue) target).offer(request);
    }

    public MultiTypeAdapter(StringBuilderHelper StringBuilderHelper) {
        this.kind = 21;
    }

    /**
     * Kind 29 adds the fragment in target to the default description.
     */
    @Override
    public String toString() {
        if (this.kind == 29) {
            return super.toString() + "{fragment=" + (ScreenFragment) this.target + "}";
        }
        return super.toString();
    }
}
