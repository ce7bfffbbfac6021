/*
 * Supplies square card tiles, each holding one photo, to an AdapterView from an array of photo
 * ids; the item is the id and the item id is the position. Images load through AppUtils.loadImage
 * with either the chat activity or the fragment's activity, depending on the constructor used. If
 * that throws, the tile falls back to a bitmap from SyncManager, or hides the image when none is
 * returned. Each newly created ImageView is also collected in viewsById under its photo id.
 */
package app.imagegallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatActivity;

import app.core.PreloadDefaults;
import app.sync.AppUtils;
import app.sync.SyncManager;

import java.util.ArrayList;
import java.util.HashMap;

public final class ImageCardAdapter extends BaseAdapter implements PreloadDefaults {
    /**
     * With this constructor the fragment stays null, so every load uses the chat activity.
     */
    public ImageCardAdapter(ChatActivity theActivity, Context theContext, int[] theImageIds, int theItemWidth) {
        activity=theActivity;
        context=theContext;
        imageIds=theImageIds;
        itemWidth=theItemWidth;
    }
    /**
     * With this constructor the activity stays null, and the non-null fragment sends every load
     * through fragment.getActivity().
     */
    public ImageCardAdapter(Fragment theFragment, Context theContext, int[] theImageIds, int theItemWidth) {
        fragment=theFragment;
        context=theContext;
        imageIds=theImageIds;
        itemWidth=theItemWidth;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        return imageIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardView card;
        if (convertView==null) {
            card=new CardView(context, null);
            ImageView image=new ImageView(context);

            // Each newly created ImageView is appended to the list for its photo id, so an id at
            // two positions yields a list of two views; registration happens only when a view is
            // created, not when it is recycled for another position.
            if (!viewsById.containsKey(imageIds[position])) {
                viewsById.put(imageIds[position], new ArrayList<ImageView>());
            }
            ((ArrayList<ImageView>) viewsById.get(imageIds[position])).add(image);

            // Width and height both use itemWidth in pixels, so each tile is a square; an
            // itemWidth of 200 gives a 200 by 200 card.
            card.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            card.setCardElevation(2);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            int photoId=imageIds[position];
            try {
                // A fragment-built adapter loads through fragment.getActivity(); otherwise it uses the chat
                // activity.
                if (fragment!=null) {
                    AppUtils.getInstance().loadImage(fragment.getActivity(), image, photoId, true, false, true, false, R.drawable.image_broken, null, null, null);
                } else {
                    AppUtils.getInstance().loadImage(activity, image, photoId, true, false, true, false, R.drawable.image_broken, null, null, null);
                }

            } catch (Exception e) {
                //open the image the classic way ...
                Bitmap bitmap=SyncManager.getInstance().getPhotoBitmap(photoId);
                // Fallback when loadImage throws: the SyncManager bitmap is shown if one is
                // returned, otherwise the image is hidden.
                if (bitmap!=null) image.setImageBitmap(bitmap);
                else image.setVisibility(View.GONE);
            }

            // Adds the image only to a fresh card, so child 0 is the image, which the recycling
            // branch relies on when it casts it.
            if (card.getChildCount()==0) card.addView(image);

        } else {
            card=(CardView) convertView;
            // A recycled card gets the image for its new position.
            ImageView image=(ImageView) card.getChildAt(0);
            int photoId=imageIds[position];
            // Visibility is reset because an earlier failed fallback may have hidden this recycled
            // view.
            image.setVisibility(View.VISIBLE);
            try {
                if (fragment!=null) {
                    AppUtils.getInstance().loadImage(fragment.getActivity(), image, photoId, true, false, true, false, R.drawable.image_broken, null, null, null);
                } else {
                    AppUtils.getInstance().loadImage(activity, image, photoId, true, false, true, false, R.drawable.image_broken, null, null, null);
                }
            } catch (Exception e) {
                Bitmap bitmap=SyncManager.getInstance().getPhotoBitmap(photoId);
                if (bitmap!=null) image.setImageBitmap(bitmap);
                else image.setVisibility(View.GONE);
            }
        }
        return card;
    }

    /**
     * Raw map from photo id to the ImageViews created for it; it is written in getView and not
     * read in this class.
     */
    public final HashMap viewsById=new HashMap<Integer, ArrayList<ImageView>>();
    public Fragment fragment;
    public Activity activity;
    public final Context context;
    public final int[] imageIds;
    public final int itemWidth;
}
