/*
 * Reacts to one entry of a share menu for a UserAccountActivity, with action choosing what happens
 * to the profile link: 0 copies it to the clipboard, 1 opens MessagingActivity to send it as text,
 * and any other value opens the system share chooser. Each branch logs its own exceptions and then
 * dismisses the menu dialog, except when the clipboard copy returns early.
 */
package de.quasania.quasania.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.MessagingActivity;

import app.dialog.AlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;
import app.log.AppResourceHolder;
import app.sync.SyncManager;

public final class ShareMenuListener implements View.OnClickListener
{
    public final UserAccountActivity activity;

    public final String link;

    public final AlertDialog dialog;

    /**
     * Fixed at construction; one listener is made per menu entry with its own action code.
     */
    public final int action;

    public ShareMenuListener(UserAccountActivity activityParam, String linkParam, AlertDialog dialogParam, int actionParam)
    {
        action = actionParam;
        activity = activityParam;
        link = linkParam;
        dialog = dialogParam;
    }

    @Override
    public final void onClick(View view)
    {
        switch (this.action) {
            case 0:
                // copy the profile link to the clipboard
                try {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(activity.getString(R.string.share_header_profile_link), link);
                    // Returning here also skips dialog.dismiss below, so the menu stays open when
                    // no clipboard service is available.
                    if (clipboard == null || clipData == null) {
                        return;
                    }
                    clipboard.setPrimaryClip(clipData);
                    Toast.makeText(activity, R.string.share_text_copied, Toast.LENGTH_SHORT).show();
                }
                catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                dialog.dismiss();
                break;
            case 1:
                // send the profile link as a chat message
                try {
                    // When chat is disabled the user gets an explanation with the shown user's
                    // display name filled in, instead of the messaging screen.
                    if (SyncManager.getInstance().isChatDisabled()) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        builder.setTitle(R.string.chat_disabled_title);
                        builder.setMessage(String.format(activity.getString(R.string.chat_disabled_text), activity.user.getDisplayName()));
                        builder.setPositiveButton(R.string.ok_button, null);
                        builder.setCancelable(true);
                        builder.show();
                    }
                    else {
                        Intent message = new Intent(activity, MessagingActivity.class);
                        // These extras ask MessagingActivity to start a text message with link as
                        // its text and the shown user's id as linkUser.
                        message.putExtra("startFunction", "text");
                        message.putExtra("linkUser", activity.user.id);
                        message.putExtra("textText", link);
                        activity.startActivity(message);
                    }
                }
                catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                dialog.dismiss();
                break;
            default:
                // share the profile link with another app
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    // FLAG_ACTIVITY_NEW_DOCUMENT lets the launched activity appear as its own
                    // entry in the recent tasks.
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    // The username is offered as the subject to target apps that use one, such as
                    // mail clients.
                    share.putExtra(Intent.EXTRA_SUBJECT, activity.user.getUsername());
                    share.putExtra(Intent.EXTRA_TEXT, link);
                    // createChooser shows the app picker on every share instead of reusing a
                    // default app.
                    activity.startActivity(Intent.createChooser(share, activity.getString(R.string.user_account_share_link)));
                }
                catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                dialog.dismiss();
                break;
        }
    }
}
