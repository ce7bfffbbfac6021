package de.quasania.quasania.projects;

import androidx.appcompat.widget.InputTextWatcher;

import app.background.ActivityRunnable;
import app.log.AppResourceHolder;

import java.util.TimerTask;

/**
 * Timer callbacks run on a background thread, so view work is posted to the activity's UI thread.
 * owner.owner must be a PublicSewingDiaryFragment; any other type fails the cast and is only logged.
 */
public final class UiThreadTimerTask extends TimerTask {

    public final InputTextWatcher owner;
    public final long timestamp;

    public UiThreadTimerTask(final InputTextWatcher owner, final long timestamp) {
        this.owner=owner;
        this.timestamp=timestamp;
    }

    @Override
    public final void run() {
        try {
            ((PublicSewingDiaryFragment) this.owner.owner).getActivity().runOnUiThread(new ActivityRunnable(this, this.timestamp));
        }
        catch(final Exception exception) {
            AppResourceHolder.getInstance().logException(exception);
        }
    }

}
