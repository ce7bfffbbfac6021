/*
 * Carries out the action behind a chat dialog button, chosen by the action id given at
 * construction, by changing ChatActivity's fields and calling its methods directly. Photo-slot
 * actions come in camera, gallery and remove triples: slot 0 uses 9/10/11, slot 1 uses 1/2/3, and
 * slot 2 uses 4/5/6. Id 0 clears linked content, 7 blocks the chat partner, 8 opens the report
 * screen, and any other id, such as 12 from the block dialog, marks the chat deleted and closes
 * the screen. Camera actions request the camera permission first when it is missing, so in that
 * case no photo is taken during this click.
 */
package adapters;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import app.sync.AppUtils;
import app.sync.SyncManager;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.user.ReportContentActivity;

import app.dialog.AlertDialogBuilder;

/**
 * Button handler for the chat screen's dialogs; the action id selects the dialog action.
 */
public final class ChatDialogListener implements DialogInterface.OnClickListener {

  /**
   * Set by ChatActionListener or by this class's block dialog.
   */
  public final int actionId;
  public final ChatActivity activity;

  public ChatDialogListener(ChatActivity activity, int actionId) {
    this.actionId = actionId;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Boxed as an Integer so Glide loads the drawable resource id; the remove cases use it to put
    // the "add photo" image back on the cleared slot.
    Integer addPhotoDrawable = R.drawable.add_photo;
    switch (actionId) {
      case 0:
        activity.clearLinkedContent();
        break;
      case 1:
        try {
          // A result other than 0 (PERMISSION_GRANTED) means the permission is missing, so request
          // code 11 is sent for slot 1 and takePhoto is not called in this branch.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != 0) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 11);
          } else {
            activity.takePhoto(1);
          }
        } catch (Exception e) {
          app.log.AppResourceHolder.getInstance().logException(e);
          Toast.makeText(activity, R.string.fail_error_try_again, Toast.LENGTH_LONG).show();
        }
        break;
      case 2:
        {
          Intent intent = new Intent();
          intent.setType("image/*");
          intent.setAction("android.intent.action.GET_CONTENT");
          // Multiple selection is allowed only when more than one slot is free. Example: with two
          // empty slots the picker allows several images, and with one it allows a single image.
          if (activity.countEmptyPhotoSlots() > 1) {
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
          }
          // Request code 2 goes with the gallery pick for slot 1.
          activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.choose_image_file)),
                                2);
        }
        break;
      case 3:
        // The file and its name are cleared together so both arrays stay in step before
        // updatePhotoSlots refreshes the slot views.
        activity.photoFiles[1] = null;
        activity.photoNames[1] = null;
        Glide.with(activity).load(addPhotoDrawable).into(activity.addPhotoButtons[1]);
        activity.updatePhotoSlots();
        break;
      case 4:
        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != 0) {
            // Request code 12 for slot 2.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 12);
          } else {
            activity.takePhoto(2);
          }
        } catch (Exception e) {
          app.log.AppResourceHolder.getInstance().logException(e);
          Toast.makeText(activity, R.string.fail_error_try_again, Toast.LENGTH_LONG).show();
        }
        break;
      case 5:
        {
          Intent intent = new Intent();
          intent.setType("image/*");
          intent.setAction("android.intent.action.GET_CONTENT");
          if (activity.countEmptyPhotoSlots() > 1) {
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
          }
          activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.choose_image_file)),
                        3);
        }
        break;
      case 6:
        activity.photoFiles[2] = null;
        activity.photoNames[2] = null;
        Glide.with(activity).load(addPhotoDrawable).into(activity.addPhotoButtons[2]);
        activity.updatePhotoSlots();
        break;
      // Blocking requires a connection. It queues the block, then sets canSend false so
      // ChatActionListener's send branch refuses further messages. The follow-up dialog's "yes"
      // maps to id 12, which reaches the default branch and deletes the chat.
      case 7:
        try {
          if (!AppUtils.getInstance().isOnline()) {
            Toast.makeText(activity, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
          } else {
            SyncManager.getInstance().queueChatBlock(
              activity.currentUser.getUserId(), true);
            activity.canSend = false;
            activity.updateSendButton(true);
            AlertDialogBuilder undoDialog = new AlertDialogBuilder(activity);
            undoDialog.setTitle(R.string.report_chat_added_to_blocklist_title);
            undoDialog.setMessage(String.format(activity.getString(R.string.report_chat_added_to_blocklist_text),
                      SyncManager.getInstance().getUser(activity.currentUser.getUserId()).getDisplayName(),
                      SyncManager.getInstance().getUser(activity.currentUser.getUserId()).getDisplayName()));
            undoDialog.setCancelable(true);
            undoDialog.setNegativeButton(R.string.no_button, null);
            undoDialog.setPositiveButton(R.string.yes_button, new ChatDialogListener(activity, 12));
            undoDialog.show();
          }
        } catch (Exception e) {
          app.log.AppResourceHolder.getInstance().logException(e);
        }
        break;
      case 8:
        try {
          // The report screen gets "chat" as the subject kind and the partner's user id as "id".
          Intent intent = new Intent(activity, ReportContentActivity.class);
          intent.putExtra("subjectKind", "chat");
          intent.putExtra("id", activity.currentUser.getUserId());
          activity.startActivity(intent);
        } catch (Exception e) {
          app.log.AppResourceHolder.getInstance().logException(e);
        }
        break;
      case 9:
        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != 0) {
            // Calls the platform's requestPermissions directly, which the SDK check above limits
            // to API 23 and later; request code 10 goes with slot 0.
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 10);
          } else {
            activity.takePhoto(0);
          }
        } catch (Exception e) {
          app.log.AppResourceHolder.getInstance().logException(e);
          Toast.makeText(activity, R.string.fail_error_try_again, Toast.LENGTH_LONG).show();
        }
        break;
      case 10:
        {
          Intent intent = new Intent();
          intent.setType("image/*");
          intent.setAction("android.intent.action.GET_CONTENT");
          if (activity.countEmptyPhotoSlots() > 1) {
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
          }
          // Request code 1 for the slot 0 gallery pick.
          activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.choose_image_file)),
                        1);
        }
        break;
      case 11:
        activity.photoFiles[0] = null;
        activity.photoNames[0] = null;
        Glide.with(activity).load(addPhotoDrawable).into(activity.addPhotoButtons[0]);
        activity.updatePhotoSlots();
        break;
      default:
        // Marks the chat as deleted for this partner before finishing, so the screen closes after
        // the flag is set.
        SyncManager.getInstance().setChatDeleted(activity.currentUser.getUserId(), true);
        activity.finish();
        break;
    }
  }
}
