/*
 * Serves as the Glide target for a gallery page whose photo has no local file: ImageGalleryAdapter
 * creates it with the page's zoomable view and position. When the download completes, the file is
 * shown in that view and stored in the adapter's downloadedFiles map under the same position,
 * where the save dialog later looks for it.
 */
package app.imagegallery;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.log.AppResourceHolder;

import java.io.File;
import java.util.HashMap;

// shows a downloaded image file in its page and remembers the file in the adapter
public final class FullscreenImageTarget extends CustomTarget {
    public final ImageGalleryAdapter adapter;
    public final SubsamplingScaleImageView imageView;
    public final int position;

    public FullscreenImageTarget(ImageGalleryAdapter adapterIn, SubsamplingScaleImageView imageViewIn, int positionIn) {
        adapter=adapterIn;
        imageView=imageViewIn;
        position=positionIn;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // The cast relies on the request being download-only, whose resource is a File.
        File theFile=(File) resource;

        imageView.setImage(ImageSource.uri(Uri.fromFile(theFile)));

        try {
            // The map is created on the first finished download and keyed by page position, so a
            // later download for the same position replaces the entry.
            if (adapter.downloadedFiles==null) adapter.downloadedFiles=new HashMap<>();
            adapter.downloadedFiles.put(position, theFile);

        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Failed and cleared loads leave both the view and the map unchanged.
     */
    @Override
    public void onLoadFailed(Drawable placeholder) {
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

}
