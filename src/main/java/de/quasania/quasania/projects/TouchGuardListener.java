/*
 * Consumes touches on a section's views while an existing project is shown outside edit mode, so
 * the views' own touch handling does not run. In a new project, or in edit mode, touches pass
 * through. Both action codes behave the same.
 */
package de.quasania.quasania.projects;

import android.view.MotionEvent;
import android.view.View;

public final class TouchGuardListener implements View.OnTouchListener {
    public final ProjectSectionView section;
    public final int action;

    public TouchGuardListener(ProjectSectionView section, int action) {
        this.action = action;
        this.section = section;
    }

    @Override
    public final boolean onTouch(final View v, MotionEvent e) {
        switch (action){
            default:
            case 0:
                return !section.projectFragment.isNewProject && !section.editing;
            case 1:
                return !section.projectFragment.isNewProject && !section.editing;
        }
    }
}
