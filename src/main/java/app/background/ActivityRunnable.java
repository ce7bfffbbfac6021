package app.background;

import app.log.AppResourceHolder;
import de.quasania.quasania.projects.PublicSewingDiaryFragment;
import de.quasania.quasania.projects.UiThreadTimerTask;

/**
 * Runs on the UI thread when a diary search timer fires. The search runs only if no change of the
 * search fields came after the one that started this timer.
 */
public final class ActivityRunnable implements Runnable {
    public final UiThreadTimerTask task;
    public final long timestamp;

    public ActivityRunnable(UiThreadTimerTask task, long timestamp) {
        this.task = task;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        try {
            if (task.owner.lastChange == timestamp) {
                ((PublicSewingDiaryFragment) task.owner.owner).reloadItems();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
