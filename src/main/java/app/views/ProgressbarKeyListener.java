/*
 * Key listener that closes a progressbar's input when action 0 with key code 66 arrives, and
 * passes on every other key.
 */
package app.views;

import android.view.KeyEvent;
import android.view.View;

import de.quasania.quasania.views.Progressbar;

public final class ProgressbarKeyListener implements View.OnKeyListener
{
    public final Progressbar progressbar;

    public ProgressbarKeyListener(Progressbar progressbar)
    {
        super();
        this.progressbar = progressbar;
    }

    public final boolean onKey(View v, int keyCode, KeyEvent event)
    {
        boolean ret = false;
        Progressbar progressbar = this.progressbar;
        if ((event.getAction() == 0) && (keyCode == 66))
        {
            progressbar.closeInput();
            ret = true;
        }
        // True consumes only that event; false lets the view handle the rest.
        return ret;
    }
}
