/*
 * Receives sync status messages on the main thread and drives MainActivity from them.
 * handleMessage reads the syncStatus int from each message bundle. Status 1001 or 1002 shows the
 * update-required dialog, and 9001 or 9999 ends the sync phase. Any other status copies
 * syncStatusText into the status view and the progress dialog. When the phase ends and the app
 * sync is not overdue, the menu opens at once or after a timer, keeping the splash up until 1100
 * ms past startTimeMillis; the finishing flag set by launchMenu keeps later completion messages
 * from launching again.
 */
package app.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.log.AppResourceHolder;
import app.sync.SyncManager;
import tasks.ChatRefreshTask;

import de.quasania.quasania.MainActivity;
import de.quasania.quasania.MenuActivity;
import de.quasania.quasania.R;

import java.util.Timer;
import java.util.TimerTask;

public final class MainActivityHandler extends Handler {
    public static final int defaultFlag = 0;
    public boolean finishing = false;
    public final MainActivity activity;

    public MainActivityHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Forwards at most one pending payload to MenuActivity, checked in the order image, deep link,
     * text. The consumed field is cleared so it is not delivered twice. With no payload, CLEAR_TOP
     * is used instead of SINGLE_TOP.
     */
    public final void launchMenu() {
        Intent intent = new Intent(activity, MenuActivity.class);

        if (activity.pendingImageFile != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("startFunction", "image");
            intent.putExtra("imageUri", activity.pendingImageFile);
            activity.pendingImageFile = null;
        } else if (activity.pendingDeepLink != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("startFunction", "deepLink");
            intent.putExtra("deepLinkUri", activity.pendingDeepLink);
            activity.pendingDeepLink = null;
        } else if (activity.pendingText != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("startFunction", "text");
            intent.putExtra("textText", activity.pendingText);
            activity.pendingText = null;
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        try {
            // putExtras runs after the payload extras, so a launch-intent extra with the same key,
            // such as startFunction, overwrites them.
            if (activity.getIntent() != null && activity.getIntent().getExtras() != null) {
                intent.putExtras(activity.getIntent().getExtras()); // copy extras
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        activity.startActivity(intent);

        // Set before finish so that later completion messages in handleMessage skip the launch
        // path.
        finishing = true;
        activity.finish();
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            Bundle receivedMessageData = msg.getData();
            int syncStatus = receivedMessageData.getInt("syncStatus");

            // Set on every message; PollingTimerTask reads it and cancels itself once any message
            // has arrived.
            activity.syncInProgress.set(true);

            if (syncStatus == 1001
                    || syncStatus == 1002) {
                activity.showUpdateRequiredDialog();
            } else if (syncStatus == 9001
                    || syncStatus == 9999) {
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }

                // An overdue app sync takes priority over launching: canLogin is set and the
                // outdated-database flow runs instead.
                if (SyncManager.getInstance().isAppSyncOverdue()) {
                    activity.canLogin = true;
                    activity.handleOutdatedDatabase();
                } else {
                    if (!finishing) {
                        activity.syncStatusView.setText(activity.getString(R.string.app_name) + " - " + activity.getString(R.string.version) + " 6.2");

                        // The timer path runs only inside the 1100 ms window and only when the
                        // launch intent has no startFunction extra; otherwise the menu launches at
                        // once. Example: startTimeMillis 10,000 and now 10,400 give a delay of
                        // 10,000 + 1100 − 10,400 = 700 ms.
                        if (activity.startTimeMillis + 1100L >= System.currentTimeMillis()
                                && (activity.getIntent() == null
                                || !activity.getIntent().hasExtra("startFunction"))) {

                            // Math.max keeps the delay from going negative if the clock passes the
                            // deadline between the check above and this line.
                            long delay = Math.max(0L, activity.startTimeMillis + 1100L - System.currentTimeMillis());

                            final Timer timer = new Timer();
                            final TimerTask task = new ChatRefreshTask(1, this);
                            // The wrapper cancels the one-shot Timer in finally, so its thread
                            // ends even if the task throws.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        task.run();
                                    } finally {
                                        timer.cancel();
                                    }
                                }
                            }, delay);
                        } else {
                            launchMenu();
                        }
                    }
                }
            } else {
                String statusText = receivedMessageData.getString("syncStatusText");

                activity.syncStatusView.setText(statusText);

                if (activity.progressDialog.isShowing()) {
                    // Update progress dialog text
                    activity.progressDialog.setMessage(statusText);
                }
            }
        } catch (Exception e) {
            // Any exception while handling a message is logged, and the activity is finished
            // rather than left partly updated.
            AppResourceHolder.getInstance().logException(e);
            activity.finish();
        }
    }
}
