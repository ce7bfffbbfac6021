/*
 * Handles the project list toolbar icons for a ProjectListFragment. Mode 0 switches the fragment's
 * search area between shown and gone and refilters the projects either way. Any other mode starts
 * SwipableProjectActivity to create a project.
 */
package de.quasania.quasania.projects;

import android.content.Intent;
import android.view.View;

import app.log.AppResourceHolder;

public final class ToolbarClickListener implements View.OnClickListener {

    public final ProjectListFragment fragment;
    public final int setFlag;

    /**
     * @param mode 0 toggles the search area, any other value opens a new project
     */
    public ToolbarClickListener(ProjectListFragment activeFrag, int mode) {
        this.setFlag = mode;
        this.fragment = activeFrag;
    }

    @Override
    public final void onClick(View v) {
        switch (setFlag) {
        case 0:
            // on pressing the search icon
            try {
                if (fragment.searchArea.getVisibility() == View.VISIBLE) {
                    fragment.searchArea.setVisibility(View.GONE);

                    fragment.filterProjects();
                } else {
                    fragment.searchArea.setVisibility(View.VISIBLE);

                    fragment.filterProjects();

                    // Focus is requested only after the area is made visible, because a view that
                    // is gone cannot take focus.
                    fragment.searchTerm.requestFocus();
                }
            } catch (Exception e) {
                // A failure while toggling is logged instead of propagating out of the click.
                AppResourceHolder.getInstance().logException(e);
            }
            break;
        default:
            // on pressing the create new project icon
            fragment.startActivity(new Intent(fragment.getActivity(), SwipableProjectActivity.class));
            break;
        }
    }
}
