/*
 * Two-step confirmation for deleting a comment. Mode 0 opens a yes/no dialog whose yes button is a
 * new instance of this listener in mode 1. Any other mode starts the deletion. The deletion runs
 * AsyncActionTask on the thread pool with a kind-0 CommentStatusHandler and the fragment's
 * progress dialog, passing the comment as its only argument.
 */
package app.comments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;

import app.dialog.DialogActionListener;
import app.dialog2.AsyncActionTask;
import app.sync.AppUtils;

public final class ConfirmCommentClickListener implements DialogInterface.OnClickListener {
    public final CommentListFragment fragment;
    public final Comment mComment;
    public final int mode;

    public ConfirmCommentClickListener(CommentListFragment fragment, Comment comment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.mComment = comment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (mode) {
            case 0:
                // A null comment stops at a generic error toast, so the mode-1 listener is never
                // built here with a null comment.
                if (mComment == null) {
                    Toast.makeText(fragment.getContext(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getContext());
                    alertDialogBuilder.setTitle(R.string.delete_comment_confirm_dialog_title);
                    alertDialogBuilder.setMessage(R.string.delete_comment_confirm_dialog_text);
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveButton(R.string.yes_button, new ConfirmCommentClickListener(fragment, mComment, 1));
                    alertDialogBuilder.setNegativeButton(R.string.no_button, new DialogActionListener(3));
                    alertDialogBuilder.show();
                }
                break;
            default:
                // Connectivity is checked only at confirmation time; when offline nothing is
                // queued and the user must start again.
                if (AppUtils.getInstance().isOnline()) {
                    AsyncActionTask deleteCommentTask = new AsyncActionTask(fragment, new CommentStatusHandler(fragment, 0), fragment.progressDialog);
                    // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead
                    // of waiting in the default serial queue.
                    deleteCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Comment[]{mComment});
                } else {
                    Toast.makeText(fragment.getContext(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
