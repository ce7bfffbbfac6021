/*
 * Toggles whether a clean-up section's photos are to be deleted. trashEnabled starts false and
 * flips on every click. When it is true, the normal trash icon is loaded and
 * setDeleteSectionPhotos(true) is called. When it is false, the greyed-out icon is loaded and the
 * flag is cleared, so the icon and the container setting always change together.
 */
package de.quasania.quasania.projects;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;

public final class TrashToggleClickListener implements View.OnClickListener {
    public final CleanUpProjectSectionContainer container;
    public final CleanUpProjectActivity activity;
    public final ImageView trashIcon;
    /**
     * Held only by this listener and never read from the container. A fresh listener's first click
     * therefore always turns deletion on.
     */
    public boolean trashEnabled;

    public TrashToggleClickListener(CleanUpProjectActivity activity, ImageView trashIcon, CleanUpProjectSectionContainer container) {
        this.activity = activity;
        this.trashIcon = trashIcon;
        this.container = container;
        this.trashEnabled = false;
    }

    @Override
    public final void onClick(View view) {
        this.trashEnabled = !this.trashEnabled;
        CleanUpProjectSectionContainer section = this.container;
        ImageView trashView = this.trashIcon;
        CleanUpProjectActivity activity = this.activity;
        if (this.trashEnabled) {
            Glide.with(activity).load(R.drawable.trash).into(trashView);
            section.setDeleteSectionPhotos(true);
        } else {
            Glide.with(activity).load(R.drawable.trash_grayed_out).into(trashView);
            section.setDeleteSectionPhotos(false);
        }
    }
}
