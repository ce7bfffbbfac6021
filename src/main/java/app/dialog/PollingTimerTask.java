/*
 * Timer task that repeatedly checks whether MainActivity can leave its waiting state. Once the
 * activity has received a sync message, the task cancels itself. While SyncManager is busy, it
 * registers the activity's message handler as an observer and sets messengerSyncActive. Once that
 * flag is set and the manager is idle, it opens the menu. With neither, it restarts the app when
 * attempts equals 10. attempts counts every run, and work is posted to the UI thread only while
 * attempts is below 20.
 */
package app.dialog;

import android.os.Messenger;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import de.quasania.quasania.MainActivity;

import java.util.TimerTask;

public final class PollingTimerTask extends TimerTask {
    public static final int defaultCode = 0;
    public final MainActivity activity;
    public int attempts = 0;

    public PollingTimerTask(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity.syncInProgress.get()) {
                // cancel only stops future runs; this run still increments attempts below.
                this.cancel();
            } else {
                if (SyncManager.getInstance().isBusy()) {
                    // A new Messenger wrapping the activity's handler is registered on every run
                    // that finds the manager busy.
                    SyncManager.getInstance().addObserver(new Messenger(activity.messageHandler));
                    activity.messengerSyncActive.set(true);
                } else if (activity.messengerSyncActive.get()) {
                    activity.openMenu();
                } else if (attempts==10) {
                    try {
                        AppUtils.getInstance().restartApp();
                        this.cancel();
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }

                // From the run where attempts reaches 20, nothing is posted, but the task keeps
                // running unless it was cancelled.
                if (attempts < 20) { // attempts available
                    try {
                        activity.runOnUiThread(new androidx.activity.b_2(22, this));
                    } catch (Exception ignored) { }
                }
            }
            attempts++;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
