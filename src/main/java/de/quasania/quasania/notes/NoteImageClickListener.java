/*
 * Handles taps on filter icons and slider photos, with mode choosing how data and position are
 * read. Modes 0, 1 and 2 toggle a per-type filter in the note list, the public sewing diary or the
 * user's sewing diary. In each of these, the stored on/off flag for the position is flipped, the
 * matching normal or grayed icon is loaded into that type's view with Glide, and the list is
 * refiltered or reloaded. Any other mode treats data as a slider adapter and opens the image
 * gallery at the tapped photo. In the filter modes, an exception is logged and the click ends
 * there.
 */
package de.quasania.quasania.notes;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.views.FactsSliderAdapter;
import com.bumptech.glide.Glide;
import de.quasania.quasania.imagegallery.ImageGalleryActivity;
import de.quasania.quasania.projects.SewingDiaryFilter;
import de.quasania.quasania.projects.UsersSewingDiaryFragment;

import java.util.List;

public final class NoteImageClickListener implements View.OnClickListener {
    /**
     * Chooses the branch and therefore the type that data is cast to; a mismatch throws a
     * ClassCastException outside the try blocks.
     */
    public final int mode;
    public final Object data;
    /**
     * Either the filter type index in the three filter modes, or the index of the tapped photo in
     * the slider mode.
     */
    public final int position;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                NoteListFragment noteListFragment = (NoteListFragment) this.data;
                int typeIndex = this.position;
                int noneValue = NoteListFragment.NONE_VALUE;
                try {
                    // Flags, icon ids and views are kept in separate collections indexed by the
                    // same type. A missing flag unboxes to a NullPointerException, which is logged
                    // with the flag left unchanged.
                    if (((Boolean) noteListFragment.typeSelected.get(typeIndex)).booleanValue()) {
                        noteListFragment.typeSelected.put(typeIndex, false);
                        Glide.with(noteListFragment).load(((Integer) noteListFragment.typeGrayedIconIds.get(typeIndex)).intValue()).into((ImageView) noteListFragment.typeIcons.get(typeIndex));
                    } else {
                        noteListFragment.typeSelected.put(typeIndex, true);
                        Glide.with(noteListFragment).load(((Integer) noteListFragment.typeIconIds.get(typeIndex)).intValue()).into((ImageView) noteListFragment.typeIcons.get(typeIndex));
                    }
                    if (noteListFragment.listAdapter != null) {
                        // A null constraint is passed; with no adapter yet, the toggle only
                        // changes the flag and the icon.
                        new NoteListFilter(noteListFragment.listAdapter).filter(null);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    return;
                }
            case 1:
                de.quasania.quasania.projects.PublicSewingDiaryFragment publicSewingDiaryFragment = (de.quasania.quasania.projects.PublicSewingDiaryFragment) this.data;
                int filterType = this.position;
                int serialVersion = de.quasania.quasania.projects.PublicSewingDiaryFragment.DEFAULT_SORT_MODE;
                try {
                    if (((Boolean) publicSewingDiaryFragment.filterStatesByType.get(filterType)).booleanValue()) {
                        publicSewingDiaryFragment.filterStatesByType.put(filterType, false);
                        Glide.with(publicSewingDiaryFragment.getContext()).load(((Integer) publicSewingDiaryFragment.filterGrayedIconsByType.get(filterType)).intValue()).into((ImageView) publicSewingDiaryFragment.filterViewsByType.get(filterType));
                    } else {
                        publicSewingDiaryFragment.filterStatesByType.put(filterType, true);
                        Glide.with(publicSewingDiaryFragment.getContext()).load(((Integer) publicSewingDiaryFragment.filterIconsByType.get(filterType)).intValue()).into((ImageView) publicSewingDiaryFragment.filterViewsByType.get(filterType));
                        // Only turning a filter on shows a toast with the type's name; the
                        // previous toast is cancelled first, so quick taps replace the message
                        // instead of queueing several.
                        Toast toast = publicSewingDiaryFragment.sortToast;
                        if (toast != null) {
                            toast.cancel();
                        }
                        publicSewingDiaryFragment.sortToast = Toast.makeText(publicSewingDiaryFragment.getContext(), AppUtils.getInstance().getSewingPieceTypeName(publicSewingDiaryFragment.getContext(), filterType), Toast.LENGTH_SHORT);
                        publicSewingDiaryFragment.sortToast.show();
                    }
                    // Reloaded after both on and off toggles, unlike the other two filter modes,
                    // which refilter only when an adapter exists.
                    publicSewingDiaryFragment.reloadItems();
                    return;
                } catch (Exception e2) {
                    AppResourceHolder.getInstance().logException(e2);
                    return;
                }
            case 2:
                UsersSewingDiaryFragment usersSewingDiaryFragment = (UsersSewingDiaryFragment) this.data;
                int filterIndex = this.position;
                int defaultRequestCode = UsersSewingDiaryFragment.DEFAULT_REQUEST_CODE;
                try {
                    if (((Boolean) usersSewingDiaryFragment.filterActive.get(filterIndex)).booleanValue()) {
                        usersSewingDiaryFragment.filterActive.put(filterIndex, false);
                        Glide.with(usersSewingDiaryFragment.getContext()).load(((Integer) usersSewingDiaryFragment.filterIconsGrayed.get(filterIndex)).intValue()).into((ImageView) usersSewingDiaryFragment.filterViews.get(filterIndex));
                    } else {
                        usersSewingDiaryFragment.filterActive.put(filterIndex, true);
                        Glide.with(usersSewingDiaryFragment.getContext()).load(((Integer) usersSewingDiaryFragment.filterIconsActive.get(filterIndex)).intValue()).into((ImageView) usersSewingDiaryFragment.filterViews.get(filterIndex));
                        Toast toast2 = usersSewingDiaryFragment.toast;
                        if (toast2 != null) {
                            toast2.cancel();
                        }
                        usersSewingDiaryFragment.toast = Toast.makeText(usersSewingDiaryFragment.getContext(), AppUtils.getInstance().getSewingPieceTypeName(usersSewingDiaryFragment.getContext(), filterIndex), Toast.LENGTH_SHORT);
                        usersSewingDiaryFragment.toast.show();
                    }
                    if (usersSewingDiaryFragment.adapter != null) {
                        new SewingDiaryFilter(usersSewingDiaryFragment.adapter).filter(null);
                        return;
                    }
                    return;
                } catch (Exception e3) {
                    AppResourceHolder.getInstance().logException(e3);
                    return;
                }
            default:
                FactsSliderAdapter factsSliderAdapter = (FactsSliderAdapter) this.data;
                List<Integer> photoIds = factsSliderAdapter.photoIds;
                // The ids are copied into an int array because the intent extra is put as int[].
                // For photos [11, 12, 13] and a tap on the second, the gallery receives that array
                // with position 1.
                int photoCount = photoIds.size();
                int[] photoArray = new int[photoCount];
                for (int i = 0; i < photoCount; i++) {
                    photoArray[i] = photoIds.get(i).intValue();
                }
                // Opens the image gallery at the clicked photo
                Intent intent = new Intent(factsSliderAdapter.activity, ImageGalleryActivity.class);
                // The value is Intent.FLAG_ACTIVITY_SINGLE_TOP, so an existing gallery instance at
                // the top of the task is reused rather than stacked.
                intent.addFlags(536870912);
                intent.putExtra("photos", photoArray);
                intent.putExtra("position", this.position);
                // The adapter's download setting is forwarded unchanged to the gallery.
                intent.putExtra("download", factsSliderAdapter.download);
                factsSliderAdapter.activity.startActivity(intent);
                return;
        }
    }

    /**
     * The argument order is position, mode, data, which differs from the field order.
     */
    public NoteImageClickListener(int position, int mode, Object data) {
        this.mode = mode;
        this.data = data;
        this.position = position;
    }
}
