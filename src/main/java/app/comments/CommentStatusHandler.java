/*
 * Handler that turns status messages into progress-dialog and toast updates on the fragment, in
 * either a delete flow (kind 0) or an update flow (any other kind). Each message carries an int
 * under "updateCommentStatus" and optional text under "updateCommentStatusText". Code 1001 sets
 * the title and shows the dialog. 1003 (delete) or 1002 (update) replaces its message. 9001 to
 * 9004 dismiss it and show a toast. UpdateCommentTask wraps this handler in a Messenger, and the
 * fragment's progressDialog is the same object the tasks dismiss when they finish.
 */
package app.comments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import de.quasania.quasania.R;

public final class CommentStatusHandler extends Handler {
    public final int kind;
    public final CommentListFragment fragment;

    public CommentStatusHandler(CommentListFragment fragment, int kind) {
        super();
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message message) {
        // ConfirmCommentClickListener builds kind 0 for deleting and DialogButtonClickListener
        // builds kind 1 for editing; any non-zero kind takes the update branch.
        switch (this.kind) {
            case 0:
                Bundle data = message.getData();
                // getInt yields 0 when the key is absent, which falls to default and leaves the
                // dialog untouched.
                switch (data.getInt("updateCommentStatus")) {
                    case 1001:
                        fragment.progressDialog.setTitle(R.string.delete_comment_progress_title);
                        fragment.progressDialog.setMessage(data.getString("updateCommentStatusText"));
                        fragment.progressDialog.show();
                        break;
                    // These three codes show the text carried in the message, while 9003 shows a
                    // fixed not-allowed string instead.
                    case 9001:
                    case 9002:
                    case 9004:
                        fragment.progressDialog.dismiss();
                        try {
                            Toast.makeText(fragment.getActivity(), data.getString("updateCommentStatusText"), Toast.LENGTH_LONG).show();
                        } catch (NullPointerException npe) {
                            // no context for toast - no need to do anything
                        }
                        break;
                    case 9003:
                        fragment.progressDialog.dismiss();
                        try {
                            Toast.makeText(fragment.getActivity(), R.string.delete_comment_not_allowed, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException npe) {
                            // no context for toast - no need to do anything
                        }
                        break;
                    // In the delete flow only 1003 replaces the message text; 1002 and other
                    // unlisted codes fall to default and change nothing.
                    case 1003:
                        fragment.progressDialog.setMessage(data.getString("updateCommentStatusText"));
                        break;
                    default:
                        break;
                }
                break;
            default:
                // data was declared in case 0, but the switch body is one scope, so it is only
                // reassigned here.
                data = message.getData();
                switch (data.getInt("updateCommentStatus")) {
                    case 1001:
                        fragment.progressDialog.setTitle(R.string.update_comment_progress_title);
                        fragment.progressDialog.setMessage(data.getString("updateCommentStatusText"));
                        fragment.progressDialog.show();
                        break;
                    case 9001:
                    case 9002:
                    case 9004:
                        fragment.progressDialog.dismiss();
                        try {
                            Toast.makeText(fragment.getActivity(), data.getString("updateCommentStatusText"), Toast.LENGTH_LONG).show();
                        } catch (NullPointerException npe) {
                            // no context for toast - no need to do anything
                        }
                        break;
                    case 9003:
                        fragment.progressDialog.dismiss();
                        try {
                            Toast.makeText(fragment.getActivity(), R.string.update_comment_not_allowed, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException npe) {
                            // no context for toast - no need to do anything
                        }
                        break;
                    // In the update flow the progress text arrives as 1002; a 1003 here is
                    // ignored.
                    case 1002:
                        fragment.progressDialog.setMessage(data.getString("updateCommentStatusText"));
                        break;
                    default:
                        break;
                }
                break;
        }
    }
}
