/*
 * Filters the sewing-diary list by page count and publishes the result to the adapter and its
 * fragment. performFiltering runs off the UI thread, as android.widget.Filter does. It collects
 * the keys of the fragment's filterActive map whose value is true. With none set, every item of
 * allItems passes, the add tile included; otherwise only non-add items whose getPageCount() is
 * among those keys pass. publishResults swaps the adapter's items, mirrors them into visibleItems,
 * notifies observers and refreshes the empty state. The query text is not read.
 */
package de.quasania.quasania.projects;

import android.widget.Filter;

import app.log.AppResourceHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class SewingDiaryFilter extends Filter {
    public final SewingDiaryAdapter holder;

    public SewingDiaryFilter(SewingDiaryAdapter holder) {
        this.holder = holder;
    }

    @Override
    public final FilterResults performFiltering(CharSequence charSequence) {
        SewingDiaryAdapter adapter = this.holder;
        ArrayList<SewingItemSource> results = new ArrayList<>();
        FilterResults filterResults = new FilterResults();

        try {
            HashSet<Integer> truthyKeys = new HashSet<>();

            Set<Integer> myKeys = adapter.fragment.filterActive.keySet();
            for (Integer key : myKeys) {
                // A null value here fails on unboxing. The exception is logged and a FilterResults
                // with null values and count 0 is returned.
                if ((Boolean) adapter.fragment.filterActive.get(key)) {
                    truthyKeys.add(key);
                }
            }

            // With allItems null the result is an empty list with count 0.
            if (adapter.fragment.allItems != null) {
                // For example, filterActive {1: true, 2: false} keeps only items with page count
                // 1, while {1: false} keeps everything.
                if (truthyKeys.size() == 0) {
                    results.addAll(adapter.fragment.allItems);
                } else {
                    for (SewingItemSource item : (ArrayList<SewingItemSource>) adapter.fragment.allItems) {
                        if (!(item instanceof UsersSewingDiaryFragment.AddDiaryItemView)) {
                            if (truthyKeys.contains(item.getPageCount())) {
                                results.add(item);
                            }
                        }
                    }
                }
            }

            filterResults.values = results;
            filterResults.count = results.size();
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }

        return filterResults;
    }

    @Override
    public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        SewingDiaryAdapter adapter = this.holder;

        try {
            if (filterResults != null) {
                // values is null when filtering failed. In that case visibleItems is cleared and
                // left empty.
                adapter.items = (ArrayList<SewingItemSource>) filterResults.values;
                UsersSewingDiaryFragment projectListFragment = adapter.fragment;

                try {
                    projectListFragment.visibleItems.clear();
                    if (adapter.items != null) {
                        projectListFragment.visibleItems.addAll(adapter.items);
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    // Returning here skips notifyDataSetChanged and updateEmptyState, so the view
                    // is not refreshed after a copy failure.
                    return;
                }
            }

            // tells the adapter's observers that the data set changed
            adapter.notifyDataSetChanged();
            UsersSewingDiaryFragment projectsFragment = adapter.fragment;
            int requestCodeEdit = UsersSewingDiaryFragment.DEFAULT_REQUEST_CODE;
            // Runs after the notification so the empty state reflects the newly published items.
            projectsFragment.updateEmptyState();
        } catch (Exception ex2) {
            AppResourceHolder.getInstance().logException(ex2);
        }
    }
}
