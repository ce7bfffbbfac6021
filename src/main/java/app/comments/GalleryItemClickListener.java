/*
 * Opens the image gallery at the tapped position of a comment's photo list. The photo ids, the
 * tapped position and a download flag go into the intent as extras; the flag is true only when the
 * photos' user is the signed-in sync user. Any failure while building or starting the intent is
 * logged and the tap does nothing.
 */
package app.comments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.sync.SyncManager;
import app.log.AppResourceHolder;
import de.quasania.quasania.imagegallery.ImageGalleryActivity;
import de.quasania.quasania.user.User;

public final class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * The ids of the photos shown in the list, passed whole to the gallery so it can page through
     * all of them.
     */
    public final int[] photoIds;
    public final User user;
    public final CommentListFragment fragment;

    public GalleryItemClickListener(final CommentListFragment fragment, final int[] photoIds,
            final User user) {

        this.fragment = fragment;
        this.photoIds = photoIds;
        this.user = user;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position,
            final long id) {
        try {
            final Intent intent = new Intent(this.fragment.getActivity(), ImageGalleryActivity.class);
            // With SINGLE_TOP, an existing gallery activity on top of the task is reused instead
            // of being stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("photos", this.photoIds);
            // The list position of the tapped item is used as the index of the photo to open
            // first.
            intent.putExtra("position", position);
            // Downloading is allowed for the user's own photos
            intent.putExtra("download",
                    this.user.getUserId() == SyncManager.getInstance().getUserKey().intValue());
            this.fragment.startActivity(intent);
        } catch (final Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

}
