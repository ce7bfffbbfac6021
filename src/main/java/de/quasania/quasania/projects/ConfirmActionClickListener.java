/*
 * Dialog button handler that calls removeSection on its ProjectSectionView when it was created
 * with reload true; with reload false a click does nothing here.
 */
package de.quasania.quasania.projects;

import android.content.DialogInterface;

public final class ConfirmActionClickListener implements DialogInterface.OnClickListener {
    public final ProjectSectionView fragment;
    public final boolean reload;

    public ConfirmActionClickListener(final ProjectSectionView fragment, final boolean reload) {
        this.fragment = fragment;
        this.reload = reload;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        if (this.reload) {
            this.fragment.removeSection();
        }
    }
}
