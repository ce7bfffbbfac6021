/*
 * Handles a click on the publish toggle of a project diary entry, but acts only when the device is
 * online; offline it shows a toast and closes the surrounding dialog. For a published project it
 * only asks for confirmation, with a warning worded by whether others have favored, liked or
 * commented on it, and leaves the change to ConfirmDialogClickListener. For an unpublished project
 * it marks it published, saves it through SyncManager, resets the owner's comment state and shows
 * a progress dialog for three seconds before a DelayedTask continues.
 */
package de.quasania.quasania.projects;

import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;
import ui.DelayedTask;

/**
 * Listener that publishes a project or, before unpublishing it, asks the project author for confirmation
 */
public final class PublishToggleListener implements View.OnClickListener {

	/**
	 * Publication state captured when the listener was built; it picks the unpublish or publish
	 * branch and is not reread from the project.
	 */
	public final boolean isPublished;
	public final SwipableDiaryItemFragment owner;
	/**
	 * Dialog that hosts the toggle; it is dismissed on the publish and offline paths and passed on
	 * to the confirmation listener otherwise.
	 */
	public final AlertDialog dialog;

	public PublishToggleListener(
			SwipableDiaryItemFragment owner,
			boolean isPublished,
			AlertDialog dialog) {
		this.owner = owner;
		this.isPublished = isPublished;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {

		SwipableDiaryItemFragment owner = this.owner;

		try {

			if (AppUtils.getInstance().isOnline()) {

				if (isPublished) {

					// Others count as having interacted if there are comments not known to be all
					// the author's own (a null comments fragment counts as not all own), or if the
					// favorite or like count is nonzero.
					if (owner.commentCount != 0 && (owner.commentsFragment == null || !owner.commentsFragment.areAllCommentsMine()) || owner.favoriteCount != 0 || owner.likeCount != 0) {

						String publishedText = "";

						if (owner.favoriteCount > 0) {
							publishedText += owner.getString(R.string.project_diary_pencil_dialog_unpublish_warning_text_user_interacted_with_it_favored);
						}
						if (owner.likeCount > 0) {

							// A comma is used only when a comment phrase will still follow, so
							// three phrases join as first, second and third, while two join with
							// the "and" string alone.
							if (!TextUtils.isEmpty(publishedText)) {
								if (owner.commentCount > 0 && (owner.commentsFragment == null || !owner.commentsFragment.areAllCommentsMine())) {
									publishedText += ", ";
								} else {
									publishedText += " " + owner.getString(R.string.and) + " ";
								}
							}
							publishedText += owner.getString(R.string.project_diary_pencil_dialog_unpublish_warning_text_user_interacted_with_it_liked);
						}
						if (owner.commentCount > 0 && (owner.commentsFragment == null || !owner.commentsFragment.areAllCommentsMine())) {

							if (!TextUtils.isEmpty(publishedText)) {
								publishedText += " " + owner.getString(R.string.and) + " ";
							}
							publishedText += owner.getString(R.string.project_diary_pencil_dialog_unpublish_warning_text_user_interacted_with_it_commented);
						}

						// The joined phrase fills the placeholder of the warning format string.
						String body = String.format(owner.getString(R.string.project_diary_pencil_dialog_unpublish_warning_text_user_interacted_with_it), publishedText);

						AlertDialogBuilder builder = new AlertDialogBuilder(owner.getContext());
						builder.setTitle(R.string.project_diary_pencil_dialog_unpublish_warning_header);
						builder.setMessage(body);
						builder.setNegativeButton(R.string.no_button, null);
						// The confirmation listener gets 1 here and 0 in the plain warning below;
						// apart from the message, that is the only difference between the two
						// dialogs.
						builder.setPositiveButton(
								R.string.yes_button,
								new ConfirmDialogClickListener(owner, isPublished, dialog, 1));
						builder.setCancelable(true);
						builder.show();

					} else {

						AlertDialogBuilder builder = new AlertDialogBuilder(owner.getContext());
						builder.setTitle(R.string.project_diary_pencil_dialog_unpublish_warning_header);
						builder.setMessage(R.string.project_diary_pencil_dialog_unpublish_warning_text);
						builder.setNegativeButton(R.string.no_button, null);
						builder.setPositiveButton(
								R.string.yes_button,
								new ConfirmDialogClickListener(owner, isPublished, dialog, 0));
						builder.setCancelable(true);
						builder.show();
					}
				} else {

					((Project) owner.item).setPublished(!isPublished);
					// Saving before touching the diary means a failed diary removal, which is only
					// logged by its own try, still leaves the project saved and the rest of this
					// branch running.
					SyncManager.getInstance().saveProject((Project) owner.item, false, null);
					try {
						SyncManager.getInstance().getDiary(SyncManager.getInstance().getUserKey()).remove(((Project) owner.item).getId3());
					} catch (Exception exception) {
						AppResourceHolder.getInstance().logException(exception);
					}
					owner.commentsChanged = true;
					owner.commentsLoading.set(false);
					owner.commentsFragmentAdded = false;
					Handler handler = new Handler();
					ProgressDialog progressDialog = new ProgressDialog(owner.getContext(), R.style.ProgressDialogStyle);
					progressDialog.setMessage(owner.getString(R.string.project_diary_publishing_project));
					progressDialog.show();
					progressDialog.setCancelable(false);
					// DelayedTask with code 25 gets the progress dialog and runs on this thread's
					// Handler after 3000 milliseconds.
					handler.postDelayed(new DelayedTask(owner, 25, progressDialog), 3000L);
					dialog.dismiss();
				}
			} else {
				Toast.makeText(owner.getContext(), R.string.fail_no_internet_try_again, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		} catch (Exception exception) {
			AppResourceHolder.getInstance().logException(exception);
		}
	}
}
