package app.comments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import app.sync.AppUtils;
import de.quasania.quasania.R;
import f.m_2;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Slots 0 to 2 are photo buttons, 3 is cancel, and any other value sends the comment.
 */
public final class ImageSlotClickListener implements View.OnClickListener {

    public final int photoSlot;
    public final WriteCommentFragment fragment;

    public ImageSlotClickListener (WriteCommentFragment fragment, int photoSlot) {
        this.photoSlot = photoSlot;
        this.fragment = fragment;
    }

    @Override
    public void onClick (View view) {
        // An empty slot offers camera or file, and a filled slot asks whether to remove it. The
        // dialog action codes are per slot (slot 0 uses 6/7/8, slot 1 uses 3/4/5, slot 2 uses
        // 0/1/2) and must match ImageDialogClickListener.
        switch (photoSlot) {
            case 0:
                if (fragment.photoFiles[0] == null) {
                    m_2 dialogBuilder = new m_2(fragment.r());
                    dialogBuilder.n(R.string.choose_image_dialog_header_add_image);

                    dialogBuilder.i(R.string.choose_image_dialog);
                    dialogBuilder.m(R.string.choose_image_take_photo, new ImageDialogClickListener(fragment, 6));
                    dialogBuilder.k(R.string.choose_image_file, new ImageDialogClickListener(fragment, 7));
                    dialogBuilder.h(true);
                    dialogBuilder.r();
                } else {
                    m_2 dialogBuilder = new m_2(fragment.r());
                    dialogBuilder.n(R.string.remove_image_dialog_header_single_image);
                    dialogBuilder.i(R.string.remove_image_dialog_single_image);
                    dialogBuilder.m(R.string.yes_button, new ImageDialogClickListener(fragment, 8));
                    dialogBuilder.l(R.string.no_button, null);
                    dialogBuilder.h(true);
                    dialogBuilder.r();
                }
                break;
            case 1:
                if (fragment.photoFiles[1] == null) {
                    m_2 dialogBuilder = new m_2(fragment.r());
                    dialogBuilder.n(R.string.choose_image_dialog_header_add_image);
                    dialogBuilder.i(R.string.choose_image_dialog);
                    dialogBuilder.m(R.string.choose_image_take_photo, new ImageDialogClickListener(fragment, 3));
                    dialogBuilder.k(R.string.choose_image_file, new ImageDialogClickListener(fragment, 4));
                    dialogBuilder.h(true);
                    dialogBuilder.r();
                } else {
                    m_2 dialogBuilder = new m_2(fragment.r());
                    dialogBuilder.n(R.string.remove_image_dialog_header_single_image);
                    dialogBuilder.i(R.string.remove_image_dialog_single_image);
                    dialogBuilder.m(R.string.yes_button, new ImageDialogClickListener(fragment, 5));
                    dialogBuilder.l(R.string.no_button, null);
                    dialogBuilder.h(true);
                    dialogBuilder.r();
                }
                break;
            case 2:
                if (fragment.photoFiles[2] == null) {
                    m_2 dialogBuilder = new m_2(fragment.r());
                    dialogBuilder.n(R.string.choose_image_dialog_header_add_image);
                    dialogBuilder.i(R.string.choose_image_dialog);
                    dialogBuilder.m(R.string.choose_image_take_photo, new ImageDialogClickListener(fragment, 0));
                    dialogBuilder.k(R.string.choose_image_file, new ImageDialogClickListener(fragment, 1));
                    dialogBuilder.h(true);
                    dialogBuilder.r();
                } else {
                    m_2 dialogBuilder = new m_2(fragment.r());
                    dialogBuilder.n(R.string.remove_image_dialog_header_single_image);
                    dialogBuilder.i(R.string.remove_image_dialog_single_image);
                    dialogBuilder.m(R.string.yes_button, new ImageDialogClickListener(fragment, 2));
                    dialogBuilder.l(R.string.no_button, null);
                    dialogBuilder.h(true);
                    dialogBuilder.r();
                }
                break;
            // All three photos are cleared before the comment is cancelled.
            case 3:
                fragment.photoFiles[0] = null;
                fragment.photoFiles[1] = null;
                fragment.photoFiles[2] = null;
                fragment.cancelComment();
                break;
            default:
                // When not logged in, the click does nothing.
                if (AppUtils.getInstance().isLoggedIn()) {
                    String commentText = fragment.commentInput.getText().toString();
                    // The raw text must be 2 to 4000 characters inclusive. It is checked before
                    // prepareText changes it.
                    if (commentText.length() < 2) {
                        Toast.makeText(fragment.m(), R.string.write_comment_no_comment, Toast.LENGTH_LONG).show();
                    } else if (commentText.length() > 4000) {
                        Toast.makeText(fragment.m(), R.string.write_comment_too_long, Toast.LENGTH_LONG).show();
                    } else {
                        // collect the selected photos without gaps
                        File[] photoFiles = fragment.photoFiles;
                        File firstFile = photoFiles[0];
                        // Counts the non-null photos. For example, slots [a, null, c] give a count
                        // of 2 and files {a, c}, in slot order.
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
                        // Stays null, not an empty array, when no photo is selected.
                        File[] files = null;
                        if (fileCount > 0) {
                            files = new File[fileCount];
                            int index;
                            if (firstFile != null) {
                                files[0] = firstFile;
                                index = 1;
                            } else {
                                index = 0;
                            }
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
                        // The handler and the task share the fragment's progress dialog.
                        CommentProgressHandler handler = new CommentProgressHandler(fragment, fragment.progressDialog);
                        AsyncTask task = new SendCommentTask(fragment, dialog, handler);
                        // THREAD_POOL_EXECUTOR lets the upload run in parallel with other
                        // AsyncTasks instead of queueing serially.
                        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                        // The task always receives exactly one upload item.
                        CommentUploadData[] uploadData = new CommentUploadData[1];
                        CommentTarget commentTarget = fragment.commentTarget;
                        String preparedText = AppUtils.getInstance().prepareText(commentText, false);
                        uploadData[0] = new CommentUploadData(commentTarget, preparedText, files, fragment.referenceId);
                        task.executeOnExecutor(executor, uploadData);
                    }
                }
        }
    }
}
