/*
 * Expands a section, or adds an empty item to it, on click, depending on the mode fixed at
 * construction. Expanding sets the section's expanded view visible and loads the collapse icon
 * into its enlarge button with Glide. Collapsing is left to the section's own collapse method.
 */
package de.quasania.quasania.projects;

import android.view.View;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;

/**
 * Click handler for a ProgressTrackingSection. Mode 0 toggles, mode 1 only expands, and any other mode
 * adds an empty item.
 */
public final class CollapsibleSectionClickListener implements View.OnClickListener {

    public final int mode;
    public final ProgressTrackingSection section;


    public CollapsibleSectionClickListener(ProgressTrackingSection section, int mode) {
        this.mode = mode;
        this.section = section;
    }

    @Override
    public final void onClick(View view) {
        // Both expanding cases load this same collapse icon, replacing the enlarge icon once the
        // details are visible.
        int enlargeButtonImageId = R.drawable.section_collapse1;

        switch(this.mode) {
            case 0: {

                final View expandedInformationView = this.section.expandedInformation;

                // Any state other than VISIBLE, INVISIBLE included, counts as collapsed here and
                // leads to expanding.
                if(expandedInformationView.getVisibility() == View.VISIBLE) {
                    this.section.collapse();
                } else {
                    expandedInformationView.setVisibility(View.VISIBLE);

                    // change the collapse button from "enlarge" to "shrink"
                    Glide.with(this.section.host.getContext())
                            .load(enlargeButtonImageId)
                            .into(this.section.enlargeButton);
                }
                break;
            }
            case 1: {
                final View expandedInformationView = this.section.expandedInformation;
                // Unlike mode 0, only a GONE view is expanded. An INVISIBLE or VISIBLE one is left
                // untouched, so repeated clicks in this mode never collapse the section.
                if(expandedInformationView.getVisibility() == View.GONE) {
                    expandedInformationView.setVisibility(View.VISIBLE);

                    Glide.with(this.section.host.getContext())
                            .load(enlargeButtonImageId)
                            .into(this.section.enlargeButton);
                }
                break;
            }
            default: {
                // add an empty item to the section
                this.section._addItem("", false);
                break;
            }
        }
    }
}
