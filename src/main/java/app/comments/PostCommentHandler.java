/*
 * Turns status messages about posting a comment into UI feedback. Each message carries an int
 * syncStatus and a syncStatusText string in its data bundle: 1001 shows the progress dialog, 1002
 * updates its text, and 9001, 9002 and 9004 close it and show the text as a toast. Any other
 * status is ignored.
 */
package app.comments;

import android.app.ProgressDialog;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import de.quasania.quasania.R;

public final class PostCommentHandler extends Handler {

    public final ProgressDialog progressDialog;
    public final WriteCommentFragment fragment;

    public PostCommentHandler(final WriteCommentFragment fragment, final ProgressDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void handleMessage(final Message msg) {

        // Get status from bundle
        final BaseBundle data = msg.getData();
        // getInt returns 0 when the key is missing, and 0 matches no case, so such a message
        // changes nothing.
        final int syncStatus = data.getInt("syncStatus");

        switch (syncStatus) {
            // Posting started
            case 1001:
                // Title and message are set before show() so the dialog opens with its content.
                this.progressDialog.setTitle(R.string.write_comment_posting_comment_progress_title);
                this.progressDialog.setMessage(data.getString("syncStatusText"));
                this.progressDialog.show();
                break;
            // Posting progress
            case 1002:
                this.progressDialog.setMessage(data.getString("syncStatusText"));
                break;
            // Posting finished, close the progress dialog
            case 9001:
            case 9002:
            case 9004:
                this.progressDialog.dismiss();
                // The toast needs an activity; once the fragment is detached, the dialog is still
                // closed but no toast is shown.
                if (this.fragment.getActivity() != null) {
                    Toast.makeText(this.fragment.getActivity(), data.getString("syncStatusText"), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
