package de.quasania.quasania.projects;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.log.AppResourceHolder;
import app.sync.SyncManager;

/**
 * Mode 0 toggles one type filter. Any other mode selects a filter tab, saves it for the user, and
 * reloads or refreshes the list before filtering again.
 */
public final class SewingFilterClickListener implements View.OnClickListener {

    public final int filterType, mode;

    public final ProjectListFragment fragment;

    @Override
    public final void onClick(View v) {
        switch (mode) {
        case 0:
            // toggle the filter type
            try {
                // A missing entry for filterType makes this unboxing throw; the catch below logs
                // it.
                if ((Boolean) fragment.filterTypeSelected.get(filterType)) {
                    fragment.filterTypeSelected.put(filterType, Boolean.FALSE);
                    // The icon is switched to match the new state before the list is filtered
                    // again.
                    Glide.with(fragment.requireContext()).load(
                            (Integer) fragment.filterTypeGrayedIcons.get(filterType)).into(
                            (ImageView) fragment.filterTypeViews.get(filterType));
                } else {
                    fragment.filterTypeSelected.put(filterType, Boolean.TRUE);
                    Glide.with(fragment.requireContext()).load(
                            (Integer) fragment.filterTypeSelectedIcons.get(filterType)).into(
                            (ImageView) fragment.filterTypeViews.get(filterType));
                }
                fragment.filterProjects();
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            break;
        default:
            // select the filter tab
            fragment.filterType = filterType;
            fragment.updateFilterTabs(filterType);

            // save the selected filter tab as preference
            SyncManager.getInstance().putPrefForUser(fragment.filterType, "us_projectsFilter");

            // A reload happens only when loadSortOrder returns true. Otherwise only the
            // empty-state message is refreshed.
            if (fragment.loadSortOrder()) {
                fragment.reloadProjects(false, true);
            } else {
                fragment.updateEmptyState();
            }

            fragment.showSortToast();

            // Runs in both cases. This branch has no catch, so an exception here escapes onClick.
            fragment.filterProjects();
            break;
        }
    }

    /**
     * @param fragment  the fragment whose filters are changed
     * @param filterType the filter type (or tab) this listener belongs to
     * @param clickMode  0 toggles a filter type, any other value selects a filter tab
     */
    public SewingFilterClickListener(ProjectListFragment fragment, int filterType, int clickMode) {
        this.mode = clickMode;
        this.fragment = fragment;
        this.filterType = filterType;
    }
}
