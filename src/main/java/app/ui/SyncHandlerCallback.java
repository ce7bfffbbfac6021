package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.log.AppResourceHolder;
import de.quasania.quasania.MenuActivity;

/**
 * Receives the status messages of a sync that the menu started by hand. While the sync runs, the
 * status text goes into the menu's progress dialog; the end of the sync (9999) or a failure
 * (9001 to 9004) closes the dialog, and after a finished sync the menu icons are loaded again.
 */
public final class SyncHandlerCallback extends Handler {

    public final MenuActivity activity;
    public final int mode;

    public SyncHandlerCallback(MenuActivity activity, int mode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            Bundle data = msg.getData();
            int syncStatus = data.getInt("syncStatus");
            String text = data.getString("syncStatusText");
            if (syncStatus == 9999 || (syncStatus >= 9001 && syncStatus <= 9004)) {
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                if (syncStatus == 9999 && !activity.isFinishing()) {
                    activity.loadMenuIcons();
                }
            } else if (text != null && activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.setMessage(text);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
