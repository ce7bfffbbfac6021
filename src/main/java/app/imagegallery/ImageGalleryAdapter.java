/*
 * Feeds a ViewPager with fullscreen zoomable pages, either for photo ids or for a fixed array of
 * local files; the constructor chooses the mode and fixes it in localFilesOnly. In id mode a page
 * shows the synced file if it exists; otherwise it starts a Glide download-only request whose
 * FullscreenImageTarget fills the page later and records the file in downloadedFiles. Each page's
 * view is also stored in itemViews under a key built from its position.
 */
package app.imagegallery;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.RequestBuilder;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import de.quasania.quasania.R;
import de.quasania.quasania.imagegallery.ImageGalleryActivity;

import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.SyncManager;

import java.io.File;
import java.util.HashMap;
import androidx.viewpager.widget.PagerAdapter;

public final class ImageGalleryAdapter extends PagerAdapter implements PreloadDefaults {
    public final ImageGalleryActivity activity;
    public int[] imageIds;
    public final HashMap itemViews;
    public final boolean localFilesOnly;
    public File[] files;

    public ImageGalleryAdapter(ImageGalleryActivity theActivity, int[] theImageIds) {
        activity=theActivity;
        imageIds=theImageIds;
        // Keys are "imageGalleryItem" followed by the position, for example "imageGalleryItem2".
        itemViews=new HashMap<String, SubsamplingScaleImageView>();
        // In id mode files stays null, so getCount and instantiateItem read only imageIds.
        localFilesOnly=false;
    }
    public ImageGalleryAdapter(ImageGalleryActivity theActivity, File[] theFiles) {
        activity=theActivity;
        files=theFiles;
        itemViews=new HashMap<String, SubsamplingScaleImageView>();
        localFilesOnly=true;
    }

    @Override
    public int getCount() {
        // Reads only the array of the active mode, since the other is null.
        return localFilesOnly ? files.length : imageIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item=inflater.inflate(R.layout.image_gallery_fullscreen_image, container, false);
        SubsamplingScaleImageView image=item.findViewById(R.id.image_gallery_imageview);

        try {
            if (!localFilesOnly) {
                File file=SyncManager.getInstance().getPhotoFile(imageIds[position], false, false);
                if (file!=null && file.exists() && file.isFile()) {
                    image.setImage(ImageSource.uri(Uri.fromFile(file)));

                } else {
                    // download the image first, the target shows it when ready
                    RequestBuilder request=com.bumptech.glide.Glide.with(activity).downloadOnly().load(SyncManager.getInstance().buildImageRequest(imageIds[position], false));
                    // The target keeps this page's position, so the finished download is stored
                    // under it.
                    request.into(new FullscreenImageTarget(this, image, position));
                }

            } else {
                image.setImage(ImageSource.uri(Uri.fromFile(files[position])));
            }

        } catch (Exception e) {
            // Any failure is logged and the page is still added, with an empty image view.
            AppResourceHolder.getInstance().logException(e);
        }

        // Gives each page's view a distinct id derived from its position; position 3 gets 132833.
        image.setId(132830+position);
        // An entry is overwritten when its position is instantiated again and is not removed in
        // destroyItem.
        itemViews.put("imageGalleryItem"+position, image);

        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the inflated page root returned by instantiateItem, and the cast expects
        // that root to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    // pages are always recreated
    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so notifyDataSetChanged destroys every page and
        // instantiates it again.
        return -2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison
        // suffices.
        return view==object;
    }

    /**
     * Map from position to downloaded File; it stays null until FullscreenImageTarget creates it
     * and is read by GalleryDialogClickListener when saving.
     */
    public HashMap downloadedFiles;
}
