/*
 * Mutable holder of a touch position and its deltas for one progressbar; its fields are set only
 * by outside code.
 */
package app.views;

import de.quasania.quasania.views.Progressbar;

public final class TouchState
{
    public float touchX;
    public float touchY;
    public float deltaX;
    public float deltaY;

    public final Progressbar progressbar;

    public TouchState(Progressbar progressbar)
    {
        this.progressbar = progressbar;
    }
}
