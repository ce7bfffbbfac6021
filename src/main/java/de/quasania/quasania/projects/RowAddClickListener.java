/*
 * Adds a new, expanded project section when tapped: action 0 adds a haberdashery section, 1
 * fabrics, 2 sewing pattern, and 3 or any other value files. Each case creates a
 * ProjectSectionView for the matching container, records it in the fragment's list and adds its
 * root view to the container. It then dismisses the given dialog and opens the new section's edit
 * dialog.
 */
package de.quasania.quasania.projects;

import android.view.View;
import androidx.appcompat.app.AlertDialog;

public final class RowAddClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final ProjectFragment projectFragment;
    public final int sectionIndex;
    /**
     * Always true, so every section built here starts expanded.
     */
    public final boolean expanded;
    public final int action;

    public RowAddClickListener(ProjectFragment projectFragment, int sectionIndex, AlertDialog dialog, int action) {
        this.action = action;
        this.projectFragment = projectFragment;
        this.sectionIndex = sectionIndex;
        this.expanded = true;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch(action){
            case 0:
                ProjectSectionView haberdasherySection = new ProjectSectionView(projectFragment, projectFragment.haberdasherySectionContainer, sectionIndex, expanded, null);
                projectFragment.haberdasheryItems.add(haberdasherySection);
                projectFragment.haberdasherySectionContainer.addView(haberdasherySection.rootView);

                // The dialog is dismissed before the edit dialog is opened, so it does not stay
                // open behind it.
                dialog.dismiss();
                haberdasherySection.showEditDialog(true);
                break;
            case 1:
                ProjectSectionView fabricsSection = new ProjectSectionView(projectFragment, projectFragment.fabricsSectionContainer, sectionIndex, expanded, null);
                projectFragment.fabricsSectionContainer.addView(fabricsSection.rootView);

                dialog.dismiss();
                projectFragment.fabricItems.add(fabricsSection);
                fabricsSection.showEditDialog(true);
                break;
            case 2:
                ProjectSectionView sewingPatternSection = new ProjectSectionView(projectFragment, projectFragment.sewingPatternSectionContainer, sectionIndex, expanded, null);
                projectFragment.sewingPatternItems.add(sewingPatternSection);
                projectFragment.sewingPatternSectionContainer.addView(sewingPatternSection.rootView);

                dialog.dismiss();
                sewingPatternSection.showEditDialog(true);
                break;
            case 3:
            default:
                ProjectSectionView filesSection = new ProjectSectionView(projectFragment, projectFragment.filesSectionContainer, sectionIndex, expanded, null);
                projectFragment.filesItems.add(filesSection);
                projectFragment.filesSectionContainer.addView(filesSection.rootView);

                dialog.dismiss();
                filesSection.showEditDialog(true);
                break;
        }
    }
}
