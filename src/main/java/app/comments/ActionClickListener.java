/*
 * Routes a click to one of four actions chosen by the int type given at construction, reading
 * owner, first and second as different objects for each type. Type 0 starts a reply to a comment
 * in a CommentListFragment, or hides the reply view when replies are off. Type 1 removes an empty
 * checkpoint row from a ProjectItemHolder's adapter, or asks for confirmation when the row has
 * text. Type 2 toggles a user's favourite state, and any other type shows a user's project list.
 */
package app.comments;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.log.AppResourceHolder;
import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.projects.MultiActionDialogClickListener;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectItemHolder;
import de.quasania.quasania.projects.PublicSewingDiaryItem;
import de.quasania.quasania.user.User;
import de.quasania.quasania.user.UserAccountLiveInformation;
import de.quasania.quasania.user.UserListAdapter;
import de.quasania.quasania.user.UserProfileFragment;
import de.quasania.quasania.views.FontedMultiAutoCompleteTextView;
import androidx.appcompat.app.AlertDialog;

/**
 * The caller must pass objects whose runtime types match the casts for the chosen type; otherwise
 * onClick throws ClassCastException.
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * Meaning depends on type: a Comment, an input field, or a User.
     */
    public final Object first;
    /**
     * Meaning depends on type: a TextView, a RelativeLayout row, an ImageView or a
     * UserAccountLiveInformation.
     */
    public final Object second;
    /**
     * The object the action works on: a CommentListFragment, ProjectItemHolder, UserListAdapter or
     * UserProfileFragment, by type.
     */
    public final Object owner;
    public final int type;

    /**
     * The argument order is owner, first, second, type, while the fields are assigned in a
     * different order.
     */
    public ActionClickListener(final Object owner, final Object first, final Object second,
            final int type) {
        this.type = type;
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(final View v) {

        switch (this.type) {
            case 0:
                final CommentListFragment fragment = (CommentListFragment) this.owner;
                final Comment comment = (Comment) this.first;
                final TextView tvi = (TextView) this.second;

                // When either the fragment or the comment itself disallows replies, the reply view
                // is hidden and no reply is started.
                if (fragment.repliesDisabled || comment.isNoRepliesAllowed()) {
                    tvi.setVisibility(View.GONE);
                } else {

                    // Attach the replied comment to the comment
                    if (comment.getReplyTo() != null) {
                        // The replied comment is looked up at most once and cached in
                        // replyOriginalComment. Lookup errors are only logged, so the reply
                        // still goes ahead. A reply to a reply is addressed to the same parent
                        // comment.
                        try {
                            if (comment.replyOriginalComment == null) {
                                // The three blocks do the same lookup in the subject's comments,
                                // keyed by the reply-to value; each runs only if no earlier block
                                // has filled the cache. A subject of any other type leaves the
                                // cache null.
                                if (fragment.subject instanceof PublicSewingDiaryItem) {
                                    comment.replyOriginalComment = (Comment) fragment.subject.getComments()
                                            .get(comment.getReplyTo());
                                }
                            }

                            if (comment.replyOriginalComment == null) {
                                if (fragment.subject instanceof Project) {
                                    comment.replyOriginalComment = (Comment) fragment.subject.getComments()
                                            .get(comment.getReplyTo());
                                }
                            }

                            if (comment.replyOriginalComment == null) {
                                if (fragment.subject instanceof User) {
                                    comment.replyOriginalComment = (Comment) fragment.subject.getComments()
                                            .get(comment.getReplyTo());
                                }
                            }
                        } catch (final Exception ex) {
                            // A failed lookup or cast is only logged, so the reply below still
                            // starts.
                            AppResourceHolder.getInstance().logException(ex);
                        }

                        // Reply to the replied comment
                        fragment.listener.onStatus(comment.getReplyTo());
                    } else {
                        // Reply to this comment
                        fragment.listener.onStatus(comment.getId2());
                    }
                }

                break;
            case 1:
                final ProjectItemHolder projectItemHolder = (ProjectItemHolder) this.owner;
                final FontedMultiAutoCompleteTextView et = (FontedMultiAutoCompleteTextView) this.first;
                final RelativeLayout rl = (RelativeLayout) this.second;

                // Text that is empty after trimming whitespace counts as empty, so the row is
                // removed at once without asking.
                if (TextUtils.isEmpty(et.getText().toString().trim())) {
                    projectItemHolder.adapter.checkpointsLayout.removeView(rl);

                    // Finds the item whose container is this row and drops it from the adapter's
                    // items; the break stops after the first match.
                    for (int i = 0; i < projectItemHolder.adapter.items.size(); i++) {
                        if (((ProjectItemHolder) projectItemHolder.adapter.items.get(i)).container == rl) {
                            projectItemHolder.adapter.checkpointsLayout.removeView(rl);
                            projectItemHolder.adapter.items.remove(i);
                            break;
                        }
                    }

                    // Update the progress
                    projectItemHolder.adapter.updateProgress();
                } else {
                    // There is some content --> show a warning
                    final AlertDialog.Builder b = new AlertDialog.Builder(
                            projectItemHolder.adapter.host.getContext());
                    b.setTitle(R.string.project_section_add_information_progress_remove_item_title);
                    // The trimmed text of the row is inserted into the warning message so the user
                    // sees what would be lost.
                    b.setMessage(String.format(projectItemHolder.adapter.host
                            .getString(R.string.project_section_add_information_progress_remove_item_text),
                            et.getText()
                                    .toString().trim()));
                    // Yes delegates the removal to MultiActionDialogClickListener with action code
                    // 2 and the row; No has no listener and only closes the dialog.
                    b.setPositiveButton(R.string.yes_button,
                            new MultiActionDialogClickListener(projectItemHolder, 2, rl));
                    b.setNegativeButton(R.string.no_button, null);
                    b.setCancelable(true);
                    b.show();
                }
                break;
            case 2:
                UserListAdapter.toggleFavorite((UserListAdapter) this.owner, (User) this.first, (ImageView) this.second);
                break;
            default:
                // Reached by every type other than 0, 1 and 2.
                UserProfileFragment.showProjectList((UserProfileFragment) this.owner, (User) this.first,
                        (UserAccountLiveInformation) this.second);
                break;
        }

    }

}
