/*
 * Handles a click on a rating dialog button, chosen by the action code given at construction. Code
 * 0 closes the dialog. Any other code starts a ServerTask on the thread pool that sends the
 * fragment's item and current rating, with a progress handler bound to the fragment's progress
 * dialog.
 */
package app.comments;

import android.os.AsyncTask;
import android.view.View;

import app.background.ServerTask;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int action;
    public final RateDialogFragment fragment;

    public ActionClickListener2(final RateDialogFragment fragment, final int action) {
        super();
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        // Any value other than 0 takes the submit path, not only 1.
        switch (action) {
            case 0: {
                // dismiss the dialog
                fragment.dismiss();
                break;
            }
            default: {
                new ServerTask(fragment, fragment.progressDialog, new ProgressDialogHandler(fragment, fragment.progressDialog, 0))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RatingParams[]{new RatingParams(fragment.item, fragment.rating)});
                break;
            }
        }
    }
}
