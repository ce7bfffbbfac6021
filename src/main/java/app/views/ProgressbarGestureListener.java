/*
 * Gesture listener that forwards confirmed single taps to Progressbar.handleSingleTap for its
 * progressbar; context clicks get the default handling.
 */
package app.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

import de.quasania.quasania.views.Progressbar;

public final class ProgressbarGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final Progressbar progressbar;

    public ProgressbarGestureListener(Progressbar progressbar)
    {
        super();
        this.progressbar = progressbar;
    }

    public final boolean onSingleTapConfirmed(MotionEvent event)
    {
        Progressbar.handleSingleTap(progressbar, event);
        // The tap is handled first; the base result returned then does not mark the event
        // consumed.
        return super.onSingleTapConfirmed(event);
    }

    @Override
    public final boolean onContextClick(MotionEvent event)
    {
        return super.onContextClick(event);
    }

}
