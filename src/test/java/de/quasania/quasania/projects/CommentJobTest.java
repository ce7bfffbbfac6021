/*
 * Drives a comment thread on a published diary item from start to end. The diary helpers seed the
 * backend, the public list opens the item screen through its comments button, and the test then
 * writes, edits, likes and reports comments there. Each step is checked against the backend
 * replacement, either through project details fetched as another user or through the store of
 * received reports. Dialogs open on the paused main looper, so idle() runs after each click that
 * opens one, before ShadowDialog reads the latest.
 */
package de.quasania.quasania.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.comments.CommentListFragment;
import backend.BackendServer;
import de.quasania.quasania.AppHost;
import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.user.ReportContentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Comments on Berta's diary item (input as in PublicDiaryJobTest, her comment by createComment): list, write, edit, like, report. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobTest {

    private static void idle() {
        // Runs every task queued on the main looper, so posted dialog shows and click callbacks
        // finish before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first EditText in a view tree, returning null if there is none;
     * it reaches the edit dialog's field through its decor view rather than an id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof test sits in the loop condition, so a leaf that is not an EditText ends
        // the loop at once and falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void writingAComment() throws Exception {
        String skirt = PublicDiaryJobTest.annaAndBertasDiary();
        // The item's owner comments first, so the thread starts with exactly one comment, which
        // the wait below expects.
        PublicDiaryJobTest.postAs("Berta", "command", "createComment", "subject", "project", "id", skirt, "text", "Took me two evenings");
        PublicSewingDiariesActivity diaries = Robolectric.buildActivity(PublicSewingDiariesActivity.class).setup().get();
        PublicSewingDiaryFragment list = diaries.diaryFragment;
        // The list loads asynchronously, and its rows exist only after both seeded items arrive.
        AppHost.waitFor(() -> list.sewingItems.size() == 2);
        // The test does not fix the order of the two items, so the skirt's row is found by title:
        // if the dress comes first, row is 1.
        int row = ((PublicSewingDiaryItem) list.sewingItems.get(0)).getTitle().equals("Linen skirt") ? 0 : 1;
        ((RecyclerView) list.getView().findViewById(R.id.public_sewing_diaries_recycler_view)).getChildAt(row)
                .findViewById(R.id.swipable_diary_item_comments).performClick();
        // Replays the intent that the comments click recorded into a freshly built item activity.
        SwipableDiaryItemsActivity item = Robolectric.buildActivity(SwipableDiaryItemsActivity.class,
                shadowOf(diaries).getNextStartedActivity()).setup().get();
        SwipableDiaryItemFragment page = (SwipableDiaryItemFragment) item.itemFragments.get(0);
        AppHost.waitFor(() -> page.commentsFragment != null && page.commentsFragment.getCommentCount() == 1);
        CommentListFragment comments = page.commentsFragment;

        page.openNewComment(null);
        idle();
        Dialog write = ShadowDialog.getLatestDialog();
        write.findViewById(R.id.write_comment_bt_ok).performClick();
        // Confirming with empty text only shows the no-comment toast, and the count stays at one.
        assertEquals(page.getString(R.string.write_comment_no_comment), ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.write_comment_et_text)).setText("Lovely linen!");
        write.findViewById(R.id.write_comment_bt_ok).performClick();
        AppHost.waitFor(() -> comments.getCommentCount() == 2);

        // Tells the two comments apart by text: the one just written and the seeded one.
        // commentViews maps each comment to its row view.
        Comment mine = null, hers = null;
        for (Comment c : comments.commentViews.keySet()) {
            if (c.getText().equals("Lovely linen!")) {
                mine = c;
            } else {
                hers = c;
            }
        }
        comments.commentViews.get(mine).findViewById(R.id.commentlist_iv_edit_comment).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(edit.getWindow().getDecorView()).setText("Lovely linen, and so neat!");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Copies into an effectively final local for the lambda; the wait passes once the new text
        // is written back into the same Comment object.
        Comment edited = mine;
        AppHost.waitFor(() -> edited.getText().endsWith("neat!"));
        // Read as the other user, to show that the edit reached the backend and not only the local
        // view.
        String details = PublicDiaryJobTest.postAs("Anna", "command", "getProjectDetails", "id", skirt);
        assertTrue(details, details.contains("Lovely linen, and so neat!"));

        // her comment's heart likes it on the backend
        comments.commentViews.get(hers).findViewById(R.id.commentlist_rl_header_like_comment).performClick();
        // The like travels through a started sync service, which Robolectric only records; running
        // it here lets the backend's like count read 1.
        ProjectJobTest.runStartedSyncs();
        details = PublicDiaryJobTest.postAs("Anna", "command", "getProjectDetails", "id", skirt);
        assertTrue(details, details.contains("\"lik\":1"));

        // On someone else's comment, the same icon starts the report screen instead of an editor.
        comments.commentViews.get(hers).findViewById(R.id.commentlist_iv_edit_comment).performClick();
        ReportContentActivity report = Robolectric.buildActivity(ReportContentActivity.class,
                shadowOf(diaries).getNextStartedActivity()).setup().get();
        report.copyrightBox.setChecked(true);
        report.textField.setText("Not her photo");
        report.findViewById(R.id.report_content_ok).performClick();
        BackendServer backend = AppHost.backend();
        AppHost.waitFor(() -> !backend.store().received.isEmpty());
        assertTrue(backend.store().received.get(0)[1].contains(":commentProject:" + hers.getId2() + ":copyright; :Not her photo"));
    }
}
