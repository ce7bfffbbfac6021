package ui;

import android.app.Activity;
import android.app.ProgressDialog;

import app.log.AppResourceHolder;

/**
 * Delayed step of a screen, chosen by kind. Kind 24 ends the support screen's "please wait" after a
 * purchase: it closes the progress dialog, unless the screen is gone, and then shows the screen in
 * its supporting state (androidx.activity.b_2 kind 24).
 */
public final class DiaryItemViewHolder implements Runnable {

    public final Activity activity;
    public final int kind;
    public final Object extra;

    public DiaryItemViewHolder(Activity activity, int kind, Object extra) {
        this.activity = activity;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public final void run() {
        try {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            ProgressDialog dialog = (ProgressDialog) extra;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            activity.runOnUiThread(new androidx.activity.b_2(kind, activity));
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }
}
