/*
 * Reacts to clicks on the comment form, selected by a fixed photoSlot code: the three photo slots,
 * cancel, and send. A click on an empty slot shows a dialog offering camera or file choice. A
 * click on a filled slot shows a removal confirmation. The dialog buttons hand off to
 * ImageDialogClickListener with that slot's action codes. Code 3 clears all selected images and
 * cancels the comment. Any other code sends: for a logged-in user it checks the text length, packs
 * the non-null photos without gaps into an array, and starts an EditStoreTask on the thread pool
 * with a single CommentDraft.
 */
package app.comments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import app.sync.AppUtils;
import de.quasania.quasania.R;
import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.concurrent.Executor;

public final class ImageSlotClickListener implements View.OnClickListener {

    /**
     * 0 to 2 are photo slots, 3 cancels, and every other value sends the comment.
     */
    public final int photoSlot;
    public final WriteCommentFragment fragment;

    public ImageSlotClickListener (WriteCommentFragment fragment, int photoSlot) {
        this.photoSlot = photoSlot;
        this.fragment = fragment;
    }

    @Override
    public void onClick (View view) {
        switch (photoSlot) {
            case 0:
                // A null entry in tmpSelectedImage marks the slot as empty, and that decides
                // between the add dialog and the remove dialog.
                if (fragment.tmpSelectedImage[0] == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getContext());
                    dialogBuilder.setTitle(R.string.choose_image_dialog_header_add_image);

                    dialogBuilder.setMessage(R.string.choose_image_dialog);
                    // For slot 0, actions 6 and 7 are the camera and file choices, and 8 is
                    // removal.
                    dialogBuilder.setPositiveButton(R.string.choose_image_take_photo, new ImageDialogClickListener(fragment, 6));
                    dialogBuilder.setNeutralButton(R.string.choose_image_file, new ImageDialogClickListener(fragment, 7));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.show();
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getContext());
                    dialogBuilder.setTitle(R.string.remove_image_dialog_header_single_image);
                    dialogBuilder.setMessage(R.string.remove_image_dialog_single_image);
                    dialogBuilder.setPositiveButton(R.string.yes_button, new ImageDialogClickListener(fragment, 8));
                    // A null listener on the negative button only closes the dialog, so the image
                    // stays in place.
                    dialogBuilder.setNegativeButton(R.string.no_button, null);
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.show();
                }
                break;
            case 1:
                if (fragment.tmpSelectedImage[1] == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getContext());
                    dialogBuilder.setTitle(R.string.choose_image_dialog_header_add_image);
                    dialogBuilder.setMessage(R.string.choose_image_dialog);
                    dialogBuilder.setPositiveButton(R.string.choose_image_take_photo, new ImageDialogClickListener(fragment, 3));
                    dialogBuilder.setNeutralButton(R.string.choose_image_file, new ImageDialogClickListener(fragment, 4));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.show();
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getContext());
                    dialogBuilder.setTitle(R.string.remove_image_dialog_header_single_image);
                    dialogBuilder.setMessage(R.string.remove_image_dialog_single_image);
                    dialogBuilder.setPositiveButton(R.string.yes_button, new ImageDialogClickListener(fragment, 5));
                    dialogBuilder.setNegativeButton(R.string.no_button, null);
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.show();
                }
                break;
            case 2:
                if (fragment.tmpSelectedImage[2] == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getContext());
                    dialogBuilder.setTitle(R.string.choose_image_dialog_header_add_image);
                    dialogBuilder.setMessage(R.string.choose_image_dialog);
                    dialogBuilder.setPositiveButton(R.string.choose_image_take_photo, new ImageDialogClickListener(fragment, 0));
                    dialogBuilder.setNeutralButton(R.string.choose_image_file, new ImageDialogClickListener(fragment, 1));
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.show();
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getContext());
                    dialogBuilder.setTitle(R.string.remove_image_dialog_header_single_image);
                    dialogBuilder.setMessage(R.string.remove_image_dialog_single_image);
                    dialogBuilder.setPositiveButton(R.string.yes_button, new ImageDialogClickListener(fragment, 2));
                    dialogBuilder.setNegativeButton(R.string.no_button, null);
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.show();
                }
                break;
            case 3:
                // All three selections are cleared before cancelComment is called.
                fragment.tmpSelectedImage[0] = null;
                fragment.tmpSelectedImage[1] = null;
                fragment.tmpSelectedImage[2] = null;
                fragment.cancelComment();
                break;
            default:
                // When no user is logged in, the click does nothing and shows no toast.
                if (AppUtils.getInstance().isLoggedIn()) {
                    String commentText = fragment.etComment.getText().toString();
                    // The accepted length is 2 to 4000 characters of the raw text, counted before
                    // whitespace normalization. For example, a single character shows the
                    // no-comment toast.
                    if (commentText.length() < 2) {
                        Toast.makeText(fragment.getActivity(), R.string.write_comment_no_comment, Toast.LENGTH_LONG).show();
                    } else if (commentText.length() > 4000) {
                        Toast.makeText(fragment.getActivity(), R.string.write_comment_too_long, Toast.LENGTH_LONG).show();
                    } else {
                        // collect the selected photos without gaps
                        File[] photoFiles = fragment.tmpSelectedImage;
                        File firstFile = photoFiles[0];
                        // fileCount becomes the number of non-null slots, from 0 to 3.
                        int fileCount;
                        if (firstFile != null) {
                            fileCount = 1;
                        } else {
                            fileCount = 0;
                        }
                        File secondFile = photoFiles[1];
                        if (secondFile != null) {
                            fileCount++;
                        }
                        if (photoFiles[2] != null) {
                            fileCount++;
                        }
                        File[] files = null;
                        // With no photos, files stays null instead of becoming an empty array.
                        // Otherwise the non-null files are packed in slot order. For example, slot
                        // 0 empty with slots 1 and 2 filled gives fileCount 2 and files equal to
                        // slot 1 then slot 2.
                        if (fileCount > 0) {
                            files = new File[fileCount];
                            int index;
                            if (firstFile != null) {
                                files[0] = firstFile;
                                index = 1;
                            } else {
                                index = 0;
                            }
                            // The index < fileCount check keeps every write inside the array sized
                            // by the count above.
                            if (secondFile != null && index < fileCount) {
                                files[index] = secondFile;
                                index++;
                            }
                            File thirdFile = photoFiles[2];
                            if (thirdFile != null && index < fileCount) {
                                files[index] = thirdFile;
                            }
                        }
                        ProgressDialog dialog = fragment.progressDialog;
                        // The handler and the task are given the same progress dialog from the
                        // fragment.
                        PostCommentHandler handler = new PostCommentHandler(fragment, fragment.progressDialog);
                        AsyncTask task = new EditStoreTask(fragment, dialog, handler);
                        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                        CommentDraft[] uploadData = new CommentDraft[1];
                        Commentable commentTarget = fragment.subject;
                        // Whitespace is normalized only after the length check, so the stored text
                        // can be shorter than the text that was measured.
                        String preparedText = AppUtils.getInstance().normalizeWhitespace(commentText, false);
                        uploadData[0] = new CommentDraft(commentTarget, preparedText, files, fragment.pendingIndex);
                        // THREAD_POOL_EXECUTOR lets this task run in parallel with other
                        // AsyncTasks instead of waiting in the default serial queue.
                        task.executeOnExecutor(executor, uploadData);
                    }
                }
        }
    }
}
