/*
 * Turns a click on a chat-screen view into an action chosen by the action id given at
 * construction. Ids 0 to 7 open a confirmation or choice dialog, or start another activity, and
 * any other id sends the composed message. Dialog buttons get ChatDialogListener instances with
 * their own ids, so this class only reads the activity's link and photo-slot state, and those
 * listeners change it. Sending packs text, linked content and up to three photos into one
 * CommentDraft and runs SendChatMessageTask on the thread pool, with SyncStatusHandler given the
 * same views to disable.
 */
package adapters;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.comments.CommentDraft;

import app.sync.AppUtils;
import app.sync.SyncManager;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.projects.ProjectsActivity;
import de.quasania.quasania.user.UserAccountActivity;
import de.quasania.quasania.user.UserListActivity;

import app.dialog.AlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * Click handler for the chat screen's buttons; the action id selects which button was pressed.
 */
public final class ChatActionListener implements View.OnClickListener {

  /**
   * Ids 0 to 7 each select a case below; every other value falls through to the send branch.
   */
  public final int actionId;
  public final ChatActivity activity;

  public ChatActionListener(ChatActivity activity, int actionId) {
    this.actionId = actionId;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // Only the send branch and cases 0, 1 and 4 guard against exceptions; the other dialogs let a
    // failure propagate to the caller.
    switch (actionId) {
      // The dialog text names the linked user's display name when linkedUserId is set, otherwise
      // the linked project title; "yes" maps to dialog id 0, which clears the link.
      case 0:
        try {
          AlertDialogBuilder removeLinkDialog = new AlertDialogBuilder(activity);
          removeLinkDialog.setTitle(R.string.chat_message_unlink_title);
          removeLinkDialog.setMessage(String.format(
                    activity.getString(activity.linkedUserId != null ? R.string.chat_message_unlink_description_user : R.string.chat_message_unlink_description_project),
                    activity.linkedUserId != null ? (SyncManager.getInstance().getUser(activity.linkedUserId).getDisplayName()) : activity.linkedProjectTitle));
          removeLinkDialog.setPositiveButton(R.string.yes_button, new ChatDialogListener(activity, 0));
          removeLinkDialog.setNegativeButton(R.string.cancel_button, null);
          removeLinkDialog.setCancelable(true);
          removeLinkDialog.show();
        } catch (Exception e) {
          app.log.AppResourceHolder.getInstance().logException(e);
          // If building or showing the dialog throws, the link is removed at once, without asking.
          activity.clearLinkedContent();
        }
        break;
      // Starts UserAccountActivity with currentUser's id in the "userId" extra of a bundle.
      case 1:
        try {
          Intent intent = new Intent(activity, UserAccountActivity.class);
          Bundle bundle = new Bundle();
          bundle.putInt("userId", activity.currentUser.getUserId());
          intent.putExtras(bundle);
          activity.startActivity(intent);
        } catch (Exception e) {
          app.log.AppResourceHolder.getInstance().logException(e);
        }
        break;
      // Three choices: the neutral button only dismisses, "block" maps to dialog id 7, and
      // "report" maps to dialog id 8.
      case 2:
        AlertDialogBuilder reportContentDialog = new AlertDialogBuilder(activity);
        reportContentDialog.setTitle(R.string.report_chat_title);
        reportContentDialog.setMessage(String.format(activity.getString(R.string.report_chat_text),
            SyncManager.getInstance().getUser(activity.currentUser.getUserId()).getDisplayName()));
        reportContentDialog.setCancelable(true);
        reportContentDialog.setNeutralButton(R.string.cancel_button, null);
        reportContentDialog.setPositiveButton(R.string.report_chat_option_block, new ChatDialogListener(
            activity, 7));
        reportContentDialog.setNegativeButton(R.string.report_chat_option_report, new ChatDialogListener(
            activity, 8));
        reportContentDialog.show();
        break;
      // The picked user comes back to the activity's onActivityResult with request code 47938,
      // which tells it apart from the project picker's 47939.
      case 3:
        Intent userListIntent = new Intent(activity, UserListActivity.class);
        userListIntent.putExtra("chooseUser", true);
        userListIntent.putExtra("mode", 2);
        userListIntent.putExtra("openTab", "openTabMyFavorites");
        activity.startActivityForResult(userListIntent, 47938);
        break;
      case 4:
        try {
          Intent intent = new Intent(activity, ProjectsActivity.class);
          intent.putExtra("choosePublishedProject", true);
          activity.startActivityForResult(intent, 47939);
        } catch (Exception e) {
          app.log.AppResourceHolder.getInstance().logException(e);
        }
        break;
      // Cases 5, 6 and 7 handle photo slots 0, 1 and 2. An empty slot offers camera or file, and a
      // filled slot offers removal. Slot 0 uses dialog ids 9/10/11, slot 1 uses 1/2/3, and slot 2
      // uses 4/5/6. Example: tapping slot 1 while photoFiles[1] is null wires "take photo" to id 1
      // and "file" to id 2.
      case 5:
        if (activity.photoFiles[0] == null) {
          AlertDialogBuilder imageDialog = new AlertDialogBuilder(activity);
          imageDialog.setTitle(R.string.choose_image_dialog_header_add_image);
          imageDialog.setMessage(R.string.choose_image_dialog);
          imageDialog.setPositiveButton(R.string.choose_image_take_photo, new ChatDialogListener(
              activity, 9));
          imageDialog.setNegativeButton(R.string.choose_image_file, new ChatDialogListener(
              activity, 10));
          imageDialog.setCancelable(true);
          imageDialog.show();
        } else {
          AlertDialogBuilder removeImageDialog = new AlertDialogBuilder(activity);
          removeImageDialog.setTitle(R.string.remove_image_dialog_header_single_image);
          removeImageDialog.setMessage(R.string.remove_image_dialog_single_image);
          removeImageDialog.setPositiveButton(R.string.yes_button, new ChatDialogListener(
              activity, 11));
          removeImageDialog.setNeutralButton(R.string.no_button, null);
          removeImageDialog.setCancelable(true);
          removeImageDialog.show();
        }
        break;
      // Same pattern for slot 1, with dialog ids 1, 2 and 3.
      case 6:
        if (activity.photoFiles[1] == null) {
          AlertDialogBuilder imageDialog = new AlertDialogBuilder(activity);
          imageDialog.setTitle(R.string.choose_image_dialog_header_add_image);
          imageDialog.setMessage(R.string.choose_image_dialog);
          imageDialog.setPositiveButton(R.string.choose_image_take_photo, new ChatDialogListener(
              activity, 1));
          imageDialog.setNegativeButton(R.string.choose_image_file, new ChatDialogListener(
              activity, 2));
          imageDialog.setCancelable(true);
          imageDialog.show();
        } else {
          AlertDialogBuilder removeImageDialog = new AlertDialogBuilder(activity);
          removeImageDialog.setTitle(R.string.remove_image_dialog_header_single_image);
          removeImageDialog.setMessage(R.string.remove_image_dialog_single_image);
          removeImageDialog.setPositiveButton(R.string.yes_button, new ChatDialogListener(
              activity, 3));
          removeImageDialog.setNeutralButton(R.string.no_button, null);
          removeImageDialog.setCancelable(true);
          removeImageDialog.show();
        }
        break;
      // Same pattern for slot 2, with dialog ids 4, 5 and 6.
      case 7:
        if (activity.photoFiles[2] == null) {
          AlertDialogBuilder imageDialog = new AlertDialogBuilder(activity);
          imageDialog.setTitle(R.string.choose_image_dialog_header_add_image);
          imageDialog.setMessage(R.string.choose_image_dialog);
          imageDialog.setPositiveButton(R.string.choose_image_take_photo, new ChatDialogListener(
              activity, 4));
          imageDialog.setNegativeButton(R.string.choose_image_file, new ChatDialogListener(
              activity, 5));
          imageDialog.setCancelable(true);
          imageDialog.show();
        } else {
          AlertDialogBuilder removeImageDialog = new AlertDialogBuilder(activity);
          removeImageDialog.setTitle(R.string.remove_image_dialog_header_single_image);
          removeImageDialog.setMessage(R.string.remove_image_dialog_single_image);
          removeImageDialog.setPositiveButton(R.string.yes_button, new ChatDialogListener(
              activity, 6));
          removeImageDialog.setNeutralButton(R.string.no_button, null);
          removeImageDialog.setCancelable(true);
          removeImageDialog.show();
        }
        break;
      default:
        // Sending needs both access to the chat partner and activity.canSend; blocking the chat
        // through dialog id 7 sets canSend to false, which routes later clicks to the "not
        // possible" dialog.
        if (SyncManager.getInstance().hasAccessToUser(activity.currentUser.getUserId()) && activity.canSend) {
          // The offline check comes first and leaves the input untouched, so the typed text
          // survives a retry.
          if (!AppUtils.getInstance().isOnline()) {
            Toast.makeText(activity, R.string.fail_check_internet_connection, Toast.LENGTH_LONG)
                .show();
          } else if(activity.messageInput.getText().toString().trim().length() <= 0
                    && TextUtils.isEmpty(activity.linkedProjectIdentifier)
                    && activity.linkedUserId == null
                    && activity.photoFiles[0] == null) {
            // Reached when the trimmed text is blank, no project identifier and no user id are
            // linked, and photoFiles[0] is null.
            Toast.makeText(activity, R.string.chat_message_empty, Toast.LENGTH_LONG).show();
          } else {
            // chatImageFiles stays null when no slot holds a file; otherwise it holds the non-null
            // slots in order with the gaps removed. Example: slots [null, B, C] give a count of 2.
            // The first file is skipped, B goes to index 0, and C goes to index 1.
            File[] chatImageFiles = null;
            boolean firstFileEmpty = activity.photoFiles[0] == null;
            int numberOfFiles = (firstFileEmpty ? 0 : 1);
            boolean secondFileEmpty = activity.photoFiles[1] == null;
            numberOfFiles += (secondFileEmpty ? 0 : 1);
            boolean thirdFileEmpty = activity.photoFiles[2] == null;
            numberOfFiles += (thirdFileEmpty ? 0 : 1);
            if (numberOfFiles > 0) {
              chatImageFiles = new File[numberOfFiles];
              int index = 0;
              if (!firstFileEmpty) {
                chatImageFiles[index++] = activity.photoFiles[0];
              }
              // The index check keeps each write inside the array that was sized by the count
              // above.
              if(!secondFileEmpty && index < numberOfFiles) {
                chatImageFiles[index++] = activity.photoFiles[1];
              }
              if(!thirdFileEmpty && index < numberOfFiles) {
                chatImageFiles[index] = activity.photoFiles[2];
              }
            }
            // Views that are disabled while the message is being sent
            final ArrayList buttonList = new ArrayList<>();
            // Photo buttons for slots 1 and 2 are added only while visible, so hidden ones are
            // left alone when the list is later re-enabled.
            buttonList.add(activity.sendButton);
            buttonList.add(activity.addPhotoButtons[0]);
            if (activity.addPhotoButtons[1].getVisibility() == View.VISIBLE) {
              buttonList.add(activity.addPhotoButtons[1]);
            }
            if (activity.addPhotoButtons[2].getVisibility() == View.VISIBLE) {
              buttonList.add(activity.addPhotoButtons[2]);
            }
            buttonList.add(activity.linkProjectButton);
            buttonList.add(activity.linkProjectButtonWord);
            buttonList.add(activity.linkUserButton);
            buttonList.add(activity.linkUserButtonWord);
            String message = AppUtils.getInstance().normalizeWhitespace(
                activity.messageInput.getText().toString(), false);
            // A linked project takes precedence over a linked user. A user link is built only when
            // SyncManager still knows that user. The host is chosen by isGerman().
            String linkedContent = "";
            if (!TextUtils.isEmpty(activity.linkedProjectIdentifier)) {
              linkedContent = AppUtils.getInstance().isGerman()
                                ? "https://app.craftapp-de.example/diary/" + activity.linkedProjectIdentifier
                                : "https://app.craftapp-intl.example/diary/" + activity.linkedProjectIdentifier;
            } else if (activity.linkedUserId != null
                   && SyncManager.getInstance().getUser(activity.linkedUserId) != null) {

              linkedContent = AppUtils.getInstance().isGerman()
                                ? "https://app.craftapp-de.example/user/" +
                                  SyncManager.getInstance().getUser(activity.linkedUserId).getUsername()
                                : "https://app.craftapp-intl.example/user/" +
                                  SyncManager.getInstance().getUser(activity.linkedUserId).getUsername();
            }
            if (!TextUtils.isEmpty(linkedContent)) {
              // The link goes before the text, joined by a newline. Example: text "hi" with a
              // linked project gives the link, then "\n", then "hi". Blank text gives the link
              // alone.
              message = message.length() == 0 ? linkedContent : linkedContent + "\n" + message;
            }
            // The input is cleared before the task starts, so from here on the text lives only in
            // message.
            activity.messageInput.setText("");
            // The task and its SyncStatusHandler get the same status view and button list, so both
            // act on the same set of disabled views.
            SendChatMessageTask sendChatMessageTask = new SendChatMessageTask(activity,
                                                        activity.sendStatusView,
                                                        buttonList,
                                                        new SyncStatusHandler(activity,
                                                            activity.sendStatusView, buttonList));
            // THREAD_POOL_EXECUTOR lets this send run in parallel with other AsyncTasks instead of
            // queuing behind them on the default serial executor; each click sends exactly one
            // draft.
            sendChatMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new CommentDraft[]{new CommentDraft(activity.currentUser, message, chatImageFiles)});
          }
        } else {
          // The partner's display name is passed twice to fill the format string's two
          // placeholders.
          AlertDialogBuilder comingSoonDialog = new AlertDialogBuilder(activity);
          comingSoonDialog.setTitle(R.string.chat_with_user_not_possible_title);
          comingSoonDialog.setMessage(String.format(activity.getString(R.string.chat_with_user_not_possible_text),
            SyncManager.getInstance().getUser(activity.currentUser.getUserId()).getDisplayName(),
            SyncManager.getInstance().getUser(activity.currentUser.getUserId()).getDisplayName()));
          comingSoonDialog.setPositiveButton(R.string.ok_button, null);
          comingSoonDialog.setCancelable(true);
          comingSoonDialog.show();
        }
        break;
    }
  }
}
