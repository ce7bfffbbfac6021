/*
 * Supplies the pages of a ViewPager image slider in one of two modes fixed by the constructor: a
 * list of photo ids loaded through AppUtils, or a raw list of addresses loaded with Glide. Whether
 * imageUrls is null selects the mode in both getCount and instantiateItem. Each page is a new
 * FrameLayout holding one center-cropped ImageView. It is added to the container when created and
 * removed when destroyed, and the page itself serves as the pager's key object.
 */
package app.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.sync.AppUtils;
import app.sync.PhotoLoadCallback;
import de.quasania.quasania.R;
import de.quasania.quasania.notes.NoteImageClickListener;
import de.quasania.quasania.projects.DiaryItemActionListener;

/**
 * Pages of a diary item's image slider. Either the item's photos by id or, for an ad, its image
 * addresses. A tap on a photo goes to the item's listener when there is one (the diary list opens
 * the item), otherwise it opens the photos in the image gallery.
 */
public class FactsSliderAdapter extends PagerAdapter {

    /** Gallery mode of {@link NoteImageClickListener}: opens these photos at the tapped one. */
    private static final int GALLERY_MODE = 3;

    public final Activity activity;
    public final Context context;
    public final List<Integer> photoIds;
    /**
     * Null only in photo mode. The ad constructor turns a null argument into an empty list, so a
     * null here always means photos.
     */
    public final List imageUrls;
    public final boolean showImageBackground;
    public final boolean download;
    public final Integer errorImage;
    public final View.OnClickListener itemListener;
    /**
     * Null in ad mode, where Glide loads the image and no load callback is passed.
     */
    public final PhotoLoadCallback loadCallback;
    public final boolean myPublishedItem;

    /** Ad images, loaded from their addresses. */
    public FactsSliderAdapter(Activity activity, ArrayList imageUrls, DiaryItemActionListener itemListener) {
        this.activity = activity;
        this.context = activity;
        this.photoIds = new ArrayList<>();
        this.imageUrls = imageUrls == null ? new ArrayList() : imageUrls;
        this.showImageBackground = false;
        this.download = false;
        this.errorImage = null;
        this.itemListener = itemListener;
        this.loadCallback = null;
        this.myPublishedItem = false;
    }

    /** A diary item's photos. */
    public FactsSliderAdapter(Activity activity, ArrayList<Integer> photoIds, boolean showImageBackground, boolean download,
                              Integer errorImage, DiaryItemActionListener itemListener, PhotoLoadCallback loadCallback,
                              boolean myPublishedItem) {
        this.activity = activity;
        this.context = activity;
        this.photoIds = photoIds == null ? new ArrayList<>() : photoIds;
        this.imageUrls = null;
        this.showImageBackground = showImageBackground;
        this.download = download;
        this.errorImage = errorImage;
        this.itemListener = itemListener;
        this.loadCallback = loadCallback;
        this.myPublishedItem = myPublishedItem;
    }

    @Override
    public int getCount() {
        // An empty list in either mode gives zero pages.
        return imageUrls != null ? imageUrls.size() : photoIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is the
        // match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout page = new FrameLayout(context);
        ImageView image = new ImageView(context);
        image.setId(R.id.diary_item_slider_item_image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        SliderItemViewHolder holder = new SliderItemViewHolder(this, page);
        if (imageUrls != null) {
            // String.valueOf turns each entry of the raw list into the text that Glide loads,
            // whatever the entry's type.
            Glide.with(activity).load(String.valueOf(imageUrls.get(position))).into(holder.image);
        } else {
            // The shared loader receives the photo id at this position, the download flag and the
            // error image, and loadCallback is handed on with them.
            AppUtils.getInstance().loadImage(activity, holder.image, photoIds.get(position), false, download, true, false,
                    null, errorImage, null, loadCallback);
        }
        // The tap handler is set for each page. The gallery listener gets this position and this
        // adapter, whose public photoIds it can read.
        holder.image.setOnClickListener(itemListener != null ? itemListener : new NoteImageClickListener(position, GALLERY_MODE, this));
        // The page must be in the container before it is returned, because the pager shows what
        // instantiateItem adds.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same page that instantiateItem added, since the key object is that view.
        container.removeView((View) object);
    }
}
