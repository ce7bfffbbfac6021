/*
 * Turns a touch gesture into a click on the held checkbox, but only when the finger lifts close to
 * where it went down. While the owner's adapter host has isNewProject set, touches are ignored and
 * not consumed.
 */
package de.quasania.quasania.projects;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import app.log.AppResourceHolder;

public final class CheckBoxTapListener implements View.OnTouchListener {

    public final ProjectItemHolder owner;
    public final CheckBox checkBox;
    public float downY;
    public float downX;

    public CheckBoxTapListener(
            ProjectItemHolder owner,
            CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public final boolean onTouch(
            View view,
            MotionEvent motionEvent
    ) {
        // not while in move mode
        if(!this.owner.adapter.host.isNewProject) {
            try {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = motionEvent.getX();
                        float upY = motionEvent.getY();

                        float deltaX = Math.abs(downX - upX);
                        float deltaY = Math.abs(downY - upY);
                        // prevent clicks on checkboxes when "moving" through the list
                        if (!(deltaX > 200 || deltaY > 200)) {
                            this.checkBox.performClick();
                        }
                        break;
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }

        // True consumes the event whenever the listener is active, even for gestures that fired no
        // click.
        return !this.owner.adapter.host.isNewProject;
    }
}
