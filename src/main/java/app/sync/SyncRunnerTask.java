/*
 * Applies one batch of user or photo changes to UserDatabase off the main thread, then stores the
 * matching sync timestamps. Mode 0 replaces users and saves the users timestamps; every other mode
 * updates photos and saves the photos timestamps. doInBackground calls runSync, and onPostExecute,
 * which AsyncTask runs after it on the main thread, calls updateTimestamps.
 */
package app.sync;

import android.content.Context;
import android.os.AsyncTask;

import app.log.AppResourceHolder;

import java.lang.ref.WeakReference;
import java.util.Collection;

public final class SyncRunnerTask extends AsyncTask {
    public final int mode;

    public final Collection firstIds;
    public final Collection secondIds;
    /**
     * The Context is held weakly so a pending task does not keep it alive. If it has been
     * collected, the database step is skipped.
     */
    public final WeakReference contextRef;
    /**
     * A timestamp is stored only when it is non-null and greater than 0, so null or 0 keeps the
     * value already stored.
     */
    public final Long serverTs;
    public final Long localTs;

    public SyncRunnerTask(final Context paramContext, final Collection paramCollection1, final Collection paramCollection2, final Long paramLong1, final Long paramLong2, final int paramMode) {
        mode = paramMode;
        firstIds = paramCollection1;
        secondIds = paramCollection2;
        contextRef = new WeakReference(paramContext);
        serverTs = paramLong1;
        localTs = paramLong2;
    }

    public final void runSync() {
        final WeakReference contextWrapper = contextRef;
        final int mode = this.mode;

        final Collection first = firstIds;
        final Collection second = secondIds;
        switch (mode) {
            default:
                try {
                    final Context context = (Context) contextWrapper.get();
                    if (context != null) {
                        // The two collections pass straight through in their constructor order. A
                        // database exception is logged and the task carries on.
                        UserDatabase.getInstance(context).updatePhotos(first, second);
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 0:
                try {
                    final Context context = (Context) contextWrapper.get();
                    if (context != null) {
                        UserDatabase.getInstance(context).replaceUsers(first, second);
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
        }
    }

    /**
     * Timestamps are saved even when runSync skipped or failed its database work, because nothing
     * is passed on from doInBackground. Example: serverTs 42 and localTs null in mode 0 stores 42
     * under syncUsersServerTs and leaves syncUsersLocalTs alone.
     */
    public final void updateTimestamps(final Void result) {
        super.onPostExecute(result);
        final int mode = this.mode;
        final Long localTs = this.localTs;
        final Long serverTs = this.serverTs;
        switch (mode) {
            default:
                try {
                    // If the server write throws, the catch skips the local write too.
                    if (serverTs != null && serverTs > 0) {
                        SyncManager.getInstance().putPrefForUser(serverTs, "syncPhotosServerTs");
                    }
                    if (localTs != null && localTs > 0) {
                        SyncManager.getInstance().putPrefForUser(localTs, "syncPhotosLocalTs");
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 0:
                try {
                    if (serverTs != null && serverTs > 0) {
                        SyncManager.getInstance().putPrefForUser(serverTs, "syncUsersServerTs");
                    }
                    if (localTs != null && localTs > 0) {
                        SyncManager.getInstance().putPrefForUser(localTs, "syncUsersLocalTs");
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
        }
    }

    @Override
    public final Object doInBackground(final Object[] params) {
        // Params must be a Void[] array; any other array type fails this cast.
        Void[] arrayOfVoid = (Void[]) params;
        switch (this.mode) {
            default:
                arrayOfVoid = (Void[]) params;
                runSync();
                return null;
            case 0:
                arrayOfVoid = (Void[]) params;
                runSync();
                break;
        }

        return null;
    }

    @Override
    public final void onPostExecute(final Object voidparam) {
        final Void voidParam = (Void) voidparam;

        switch (this.mode) {
            default:
                updateTimestamps(voidParam);
                return;
            case 0:
                updateTimestamps(voidParam);
                return;
        }
    }
}
