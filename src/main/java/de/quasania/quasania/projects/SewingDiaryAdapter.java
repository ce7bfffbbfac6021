/*
 * Supplies RecyclerView rows for a sewing diary, where each entry of items is either a photo entry
 * or an AddDiaryItemView placeholder. Each row is a DiaryViewHolder made with the owning fragment;
 * binding shows the photo view for photo entries and the add layout for the placeholder. Filtering
 * is delegated to a SewingDiaryFilter holding this adapter.
 */
package de.quasania.quasania.projects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.log.AppResourceHolder;
import app.sync.AppUtils;

import de.quasania.quasania.R;

import java.util.ArrayList;
import java.util.List;

public final class SewingDiaryAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Public and non-final, so it can be reassigned; entries are cast to SewingItemSource when
     * bound and a null list counts as empty.
     */
    public List items;

    public final UsersSewingDiaryFragment fragment;

    public SewingDiaryAdapter(UsersSewingDiaryFragment fragment, ArrayList<SewingItemSource> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sewing_diary_item, parent, false);
        return new DiaryViewHolder(fragment, v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DiaryViewHolder holder = (DiaryViewHolder) viewHolder;
        SewingItemSource itemSource = (SewingItemSource) this.items.get(position);
        final View newItemLayout = holder.newItemLayout;
        final ImageView photo = holder.photoView;

        try {
            // A null entry changes neither view, so a recycled holder keeps what it showed before.
            if (itemSource != null && !(itemSource instanceof UsersSewingDiaryFragment.AddDiaryItemView)) {
                photo.setVisibility(View.VISIBLE);
                newItemLayout.setVisibility(View.GONE);

                // The first tag is taken as the image id; an empty tag list or a non-Integer tag
                // throws, is logged, and leaves the photo view visible without a new image.
                Integer photoId = (Integer) itemSource.getTags().get(0);
                AppUtils.getInstance().loadImage(fragment.getActivity(), holder.photoView, photoId, false, false, true, false, R.drawable.image_broken_more_whitespace, null, null, null);

            } else if (itemSource != null) {
                //add item click
                photo.setVisibility(View.GONE);
                newItemLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final int getItemCount() {
        try {
            // Returns 0 for a null list, so the RecyclerView shows nothing until items is set.
            return (items == null ? 0 : items.size());
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return 0;
    }

    @Override
    public final Filter getFilter() {
        return new SewingDiaryFilter(SewingDiaryAdapter.this);
    }

}
