/*
 * Click handler for dialog buttons. When the device is online it runs a SyncTask whose last
 * parameter is "env" for action 0 or "man" for any other action, waits for it to finish, then
 * closes the task with finishAffinity. When offline, it closes at once without syncing.
 */
package app.dialog;

import android.os.AsyncTask;
import android.view.View;

import app.log.AppResourceHolder;
import app.sync.AppUtils;

import de.quasania.quasania.MainActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public ViewClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                if (AppUtils.getInstance().isOnline()) {
                    try {
                        // Action 0 uses the EnvironmentSyncTask subclass. The get call below
                        // blocks the clicking thread until the task finishes on the thread pool
                        // executor.
                        AsyncTask environmentSyncTask = new EnvironmentSyncTask(activity);
                        // start the "env" task
                        environmentSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"-", "-", "env"});
                        // wait for task to finish
                        environmentSyncTask.get();


                        // Reached only when get returns normally; if the task throws or the wait
                        // is interrupted, the exception is logged and the activity stays open.
                        activity.finishAffinity();
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                } else {
                    activity.finishAffinity();
                }
                break;
            default:
                if (AppUtils.getInstance().isOnline()) {
                    try {
                        // Same flow as action 0, but with a plain SyncTask and "man" as the last
                        // parameter.
                        AsyncTask environmentSyncTask = new SyncTask(activity);

                        // start the "man" task
                        environmentSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"-", "-", "man"});

                        // wait for task to finish
                        environmentSyncTask.get();

                        activity.finishAffinity();
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                } else {
                    activity.finishAffinity();
                }
        }
    }
}
