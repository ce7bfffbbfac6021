/*
 * Touch guard for project screen views: returning true consumes the touch so the view ignores it.
 * Action 0 blocks touches whenever isNewProject is false; any other action also lets touches
 * through when the linked person note still exists in SyncManager's notes.
 */
package de.quasania.quasania.projects;

import android.view.MotionEvent;
import android.view.View;

import app.sync.SyncManager;

public final class ProjectTouchBlocker implements View.OnTouchListener {
  public final ProjectFragment screen;
  public final int action;

  public ProjectTouchBlocker(ProjectFragment screen, int action) {
    this.action = action;
    this.screen = screen;
  }

  @Override
  public boolean onTouch(View view, MotionEvent touchEvent) {
    switch (action) {
      case 0: {
        return !screen.isNewProject;
      }
      default: {
        return !(screen.isNewProject || screen.forPersonNoteId != null && SyncManager.getInstance().getNotes().containsKey(screen.forPersonNoteId));
      }
    }
  }
}
