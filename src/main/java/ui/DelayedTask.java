package ui;

import android.app.ProgressDialog;

import app.log.AppResourceHolder;
import de.quasania.quasania.projects.SwipableDiaryItemFragment;

/**
 * Work posted to run after a delay. Mode 25 ends the publishing of a diary item: the fragment
 * reloads its project and its comments, then the progress dialog that was shown meanwhile closes.
 */
public final class DelayedTask implements Runnable {
    public final Object owner;
    public final int mode;
    public final Object data;

    public DelayedTask(Object owner, int mode, Object data) {
        this.owner = owner;
        this.mode = mode;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 25: {
                SwipableDiaryItemFragment fragment = (SwipableDiaryItemFragment) owner;
                ProgressDialog progressDialog = (ProgressDialog) data;
                try {
                    fragment.reloadProject();
                    fragment.loadComments();
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                // Closed even when the reload failed, so the screen is not left blocked.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                break;
            }
            default:
                break;
        }
    }
}
