/*
 * Routes taps on the user profile screen by the action index given at construction. Action 0 opens
 * a chat with the shown user or explains why that is blocked, and 1 flips the view pager between
 * its first two pages. Action 2 shows a share dialog for the profile link, and 3 opens the user
 * list on one's own profile or toggles the favorite state on others. Any other value toggles the
 * profile fragment between editing and saving. All state it touches lives on the activity and the
 * SyncManager singleton.
 */
package de.quasania.quasania.user;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatActivity;

import androidx.appcompat.app.AlertDialog;
import app.dialog.AlertDialogBuilder;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

public final class UserAccountClickListener implements View.OnClickListener {
    public final int action;
    public final UserAccountActivity activity;

    public UserAccountClickListener(UserAccountActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            default:
                activity.profileFragment.toggleEditOrSave();
                break;
            case 1:
                // Moving from page 0 to page 1 is gated by canNavigateBack; moving from page 1
                // back to page 0 is not gated, and any other page is left unchanged.
                if (activity.viewPager.getCurrentItem() == 0) {
                    if (activity.canNavigateBack()) {
                        activity.viewPager.setCurrentItem(1);
                    }
                } else if (activity.viewPager.getCurrentItem() == 1) {
                    activity.viewPager.setCurrentItem(0);
                }
                break;
            case 2:
                AlertDialog dialog;
                try {
                    StringBuilder builder = new StringBuilder();
                    // The host depends on AppUtils.isGerman() and is followed by "user/" and the
                    // username; for example, a user named sample yields the chosen host plus
                    // "user/sample".
                    String link = builder.append(AppUtils.isGerman() ? "https://portal-one.example/"
                            : "https://portal-two.example/").append("user/").append(activity.user.getUsername()).toString();
                    View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_share, null);
                    ImageView copyImage = (ImageView) dialogView.findViewById(R.id.share_option_copy_img);
                    com.bumptech.glide.Glide.with(activity).load(R.drawable.copy_bold).into(copyImage);
                    ImageView shareWithAppImage = (ImageView) dialogView.findViewById(R.id.share_option_share_with_app_img);
                    com.bumptech.glide.Glide.with(activity).load(R.drawable.share_with_app).into(shareWithAppImage);
                    ImageView messageImage = (ImageView) dialogView.findViewById(R.id.share_option_message_img);
                    com.bumptech.glide.Glide.with(activity).load(R.drawable.message).into(messageImage);
                    ((TextView) dialogView.findViewById(R.id.share_text)).setText(link);
                    ((TextView) dialogView.findViewById(R.id.share_header)).setText(R.string.share_header_profile_link);
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setOnCancelListener(null);
                    dialogBuilder.setCancelable(true);
                    // The dialog must exist before the option listeners are built, because each
                    // ShareMenuListener receives the link, this dialog and its own index 0, 1 or
                    // 2.
                    dialog = dialogBuilder.create();
                    dialogView.findViewById(R.id.share_option_copy).setOnClickListener(new ShareMenuListener(activity, link, dialog, 0));
                    dialogView.findViewById(R.id.share_option_message).setOnClickListener(new ShareMenuListener(activity, link, dialog, 1));
                    dialogView.findViewById(R.id.share_option_share_with_app).setOnClickListener(new ShareMenuListener(activity, link, dialog, 2));
                    dialog.show();
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    // Returning here keeps the layout step below from running with an unassigned
                    // dialog, as Java's definite-assignment rule requires.
                    return;
                }
                try {
                    // Width becomes 320 dp converted to pixels and height -2, the WRAP_CONTENT
                    // constant; this runs after show, and a failure only leaves the default size.
                    dialog.getWindow().setLayout(AppUtils.getInstance().dpToPx(320), -2);
                } catch (Exception ignored) {
                }
                break;
            case 3:
                // Comparing ids decides whether this is the signed-in user's own profile; there
                // the icon leads to the list of users instead of toggling a favorite.
                if (activity.user.id == SyncManager.getInstance().getCurrentUser().id) {
                    activity.startActivity(new Intent(activity, UserListActivity.class));
                } else {
                    // The icon is switched before the sync call, so it shows the new state at
                    // once; for example, a current favorite gives favorite false, the disabled
                    // icon and setUserFavorite(id, false).
                    boolean favorite = !activity.user.isFavorite();
                    if (favorite) {
                        com.bumptech.glide.Glide.with(activity).load(R.drawable.user_favorite).into(activity.favoriteView);
                    } else {
                        com.bumptech.glide.Glide.with(activity).load(R.drawable.user_favorite_disabled).into(activity.favoriteView);
                    }
                    SyncManager.getInstance().setUserFavorite(activity.user.id, favorite);
                }
                break;
            case 0:
                try {
                    // The global chat-disabled check comes before the per-user access check, so
                    // when both apply only the chat-disabled dialog is shown.
                    if (SyncManager.getInstance().isChatDisabled()) {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
                        dialogBuilder.setTitle(R.string.chat_disabled_title);
                        dialogBuilder.setMessage(String.format(activity.getString(R.string.chat_disabled_text), activity.user.getShownName()));
                        dialogBuilder.setPositiveButton(R.string.ok_button, null);
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.show();
                    } else if (!SyncManager.getInstance().hasAccessToUser(activity.user.id)) {
                        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
                        dialogBuilder.setTitle(R.string.chat_with_user_not_possible_title);
                        // The format string receives the user's shown name twice, looked up again
                        // through SyncManager rather than taken from activity.user.
                        dialogBuilder.setMessage(String.format(activity.getString(R.string.chat_with_user_not_possible_text),
                                SyncManager.getInstance().getUser(activity.user.id).getShownName(),
                                SyncManager.getInstance().getUser(activity.user.id).getShownName()));
                        dialogBuilder.setPositiveButton(R.string.ok_button, null);
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.show();
                    } else {
                        Intent intent = new Intent(activity, ChatActivity.class);
                        // The chat partner is passed only as the "userId" int extra.
                        intent.putExtra("userId", activity.user.id);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
        }
    }
}
