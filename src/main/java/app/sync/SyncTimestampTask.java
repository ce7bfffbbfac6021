/*
 * Writes one combined batch of user and photo changes to UserDatabase in the background, then
 * stores up to four sync timestamps on the main thread. doInBackground passes users, deleted user
 * ids, photos and deleted photo ids to applyChanges in a single call. onPostExecute saves the
 * timestamps afterwards, whether or not that call ran or succeeded.
 */
package app.sync;

import android.content.Context;
import android.os.AsyncTask;

import app.log.AppResourceHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public final class SyncTimestampTask extends AsyncTask {

    public final Collection deletedPhotoIds;

    public final Long photosServerTs;
    public final Long photosLocalTs;

    public final WeakReference contextRef;

    public final Collection users;

    public final Collection photos;

    public final Collection deletedUserIds;
    public final Long usersLocalTs;
    public final Long usersServerTs;

    /**
     * The four Long arguments are, in order, the users server, users local, photos server and
     * photos local timestamps.
     */
    public SyncTimestampTask(final Context paramContext, final ArrayList users, final HashSet deletedUserIds, final Long paramLong1, final Long paramLong2,
            final Collection photos, final HashSet deletedPhotoIds, final Long paramLong3, final Long paramLong4) {
        this.users = users;
        this.deletedUserIds = deletedUserIds;
        contextRef = new WeakReference(paramContext);
        usersServerTs = paramLong1;
        usersLocalTs = paramLong2;
        this.photos = photos;
        this.deletedPhotoIds = deletedPhotoIds;
        photosServerTs = paramLong3;
        photosLocalTs = paramLong4;
    }

    @Override
    public final void onPostExecute(final Object paramVarArgs1) {
        super.onPostExecute((Void) paramVarArgs1);
        // Each timestamp is saved only when it is non-null and above 0. The writes share one try,
        // so an exception stops any that follow, in the order users server, users local, photos
        // server, photos local.
        try {
            if (usersServerTs != null && this.usersServerTs > 0L) {
                SyncManager.getInstance().putPrefForUser(this.usersServerTs, "syncUsersServerTs");
            }
            if (usersLocalTs != null && this.usersLocalTs > 0L) {
                SyncManager.getInstance().putPrefForUser(this.usersLocalTs, "syncUsersLocalTs");
            }
            if (photosServerTs != null && this.photosServerTs > 0L) {
                SyncManager.getInstance().putPrefForUser(this.photosServerTs, "syncPhotosServerTs");
            }
            if (photosLocalTs != null && this.photosLocalTs > 0L) {
                SyncManager.getInstance().putPrefForUser(this.photosLocalTs, "syncPhotosLocalTs");
            }
        } catch (final Exception localException) {
            AppResourceHolder.getInstance().logException(localException);
        }
    }

    @Override
    public final Object doInBackground(final Object[] paramArrayOfObject) {
        final Void[] paramVarArgs = (Void[]) paramArrayOfObject;
        try {
            // A collected Context skips the database call but not the timestamp writes.
            final Context context = (Context) contextRef.get();
            if (context != null) {
                UserDatabase.getInstance(context).applyChanges(users, deletedUserIds, photos, deletedPhotoIds);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return null;
    }

}
