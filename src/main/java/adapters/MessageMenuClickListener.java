/*
 * Reacts to taps on a chat message row, with the behaviour chosen by the action code given at
 * construction. Each branch reads the message at the holder's current adapter position from the
 * ChatActivity behind the adapter. Code 0 asks for confirmation before deleting the user's own
 * undeleted message and hands the Yes press to MessageDialogClickListener with code 2. Codes 1 and
 * 2 run identical code that opens the linked user's profile or loads the linked diary entry
 * through a ServerTask, and they show an offline notice with Retry when there is no connection.
 * Any other code opens the author's profile on the first row of a run by one author.
 */
package adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.messaging.ChatMessage;
import de.quasania.quasania.user.UserAccountActivity;

import app.background.ServerTask;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import java.util.ArrayList;
import androidx.appcompat.app.AlertDialog;

public final class MessageMenuClickListener implements View.OnClickListener {
    /**
     * Fixed per instance; 0, 1 and 2 have their own branches, and any other value falls to the
     * default branch.
     */
    public final int action;
    /**
     * Row whose message and adapter the branches read; its adapter's data must be the
     * ChatActivity.
     */
    public final ChatMessageViewHolder viewHolder;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                ChatAndDiaryAdapter adapter = viewHolder.adapter;

                // Any exception in this branch, such as an out-of-range position or a missing user
                // key, is logged and the tap does nothing further.
                try {
                    ChatActivity activity = (ChatActivity) adapter.data;
                    // The dialog appears only when the signed-in user's key equals the message
                    // author and the message is not marked deleted. A tap on anyone else's
                    // message, or on a deleted one, is ignored.
                    if (((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getAuthorUserId() == SyncManager.getInstance().getUserKey().intValue()
                            && !((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).isDeleted()) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                        dialogBuilder.setCancelable(true);
                        dialogBuilder.setTitle(R.string.chat_message_delete_dialog_title);
                        dialogBuilder.setMessage(R.string.chat_message_delete_dialog_text);
                        // The Cancel button has no listener, so it only closes the dialog. The
                        // dialog listener reads the adapter position again when Yes is pressed,
                        // not the position seen here.
                        dialogBuilder.setNeutralButton(R.string.cancel_button, null);
                        dialogBuilder.setPositiveButton(R.string.yes_button, new MessageDialogClickListener(viewHolder, 2));
                        dialogBuilder.show();
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return;
            }
            // Runs the same steps as case 2, so a change here must be mirrored there.
            case 1: {
                ChatAndDiaryAdapter adapter = viewHolder.adapter;

                try {
                    ChatActivity activity = (ChatActivity) adapter.data;
                    // A message with no type is ignored. Only the types "user" and "diary" lead
                    // anywhere, and each reads its ids from the message's extra data map as
                    // Integer values.
                    if (((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getType() != null) {
                        if (((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getType().equals("user")) {
                            Integer userId = (Integer) ((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getExtraData().get("userId");
                            // The profile opens only when the id is present and SyncManager knows
                            // that user; otherwise the tap is ignored, online or not.
                            if (userId != null && SyncManager.getInstance().getUser(userId) != null) {
                                if (AppUtils.getInstance().isOnline()) {
                                    Intent intent = new Intent(activity, UserAccountActivity.class);
                                    intent.putExtra("userId", userId);
                                    activity.startActivity(intent);
                                } else {
                                    // Prepares the themed context and texts of the offline notice, then shows it.
                                    int themeResId = AlertDialog.resolveDialogTheme(activity, 0);
                                    Context themedContext = new ContextThemeWrapper(activity, AlertDialog.resolveDialogTheme(activity, themeResId));
                                    LayoutInflater inflater = (LayoutInflater) themedContext.getSystemService("layout_inflater");
                                    themedContext.getText(R.string.menu_notification_details_internet_required_title);
                                    themedContext.getText(R.string.fail_no_internet_try_again);
                                    themedContext.getText(R.string.cancel_button);
                                    themedContext.getText(R.string.retry_button);
                                    // Shows the dialog whose Retry button runs this same listener
                                    // again, so connectivity is checked again from the start.
                                    showOfflineNotice(activity, view);
                                }
                            }
                        } else if (((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getType().equals("diary")) {
                            Integer diaryUserId = (Integer) ((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getExtraData().get("diaryUserId");
                            // A missing diaryUserId, or an owner unknown to SyncManager, ends the
                            // tap here. diaryId itself is not checked, so a null one fails while
                            // being unboxed for putInt, and the inner catch logs it.
                            if (diaryUserId != null && SyncManager.getInstance().getUser(diaryUserId) != null) {
                                Integer diaryId = (Integer) ((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getExtraData().get("diaryId");

                                try {
                                    if (AppUtils.getInstance().isOnline()) {
                                        Bundle bundle = new Bundle();
                                        // Example: with user key 7, a diary entry with id 30 owned
                                        // by user 7 is requested as loadOwnItem=30, while one
                                        // owned by user 12 is requested as loadItem=30; either way
                                        // preloadItems holds just [30].
                                        if (diaryUserId.equals(SyncManager.getInstance().getUserKey())) {
                                            bundle.putInt("loadOwnItem", diaryId);
                                        } else {
                                            bundle.putInt("loadItem", diaryId);
                                        }

                                        ArrayList<Integer> preloadItems = new ArrayList<>();
                                        preloadItems.add(diaryId);
                                        bundle.putIntegerArrayList("preloadItems", preloadItems);
                                        // The progress dialog is shown before the task starts and
                                        // is passed to it together with the bundle.
                                        ProgressDialog progressDialog = new ProgressDialog(activity, R.style.ProgressDialogStyle);
                                        progressDialog.setMessage(activity.getString(R.string.menu_notification_loading_diary_entires));
                                        progressDialog.show();
                                        // Runs on the shared thread pool, so the tap handler
                                        // returns at once.
                                        new ServerTask(activity, bundle, progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                    } else {
                                        // Prepares the themed context and texts of the offline notice, then shows it.
                                        int themeResId = AlertDialog.resolveDialogTheme(activity, 0);
                                        Context themedContext = new ContextThemeWrapper(activity, AlertDialog.resolveDialogTheme(activity, themeResId));
                                        LayoutInflater inflater = (LayoutInflater) themedContext.getSystemService("layout_inflater");
                                        themedContext.getText(R.string.menu_notification_details_internet_required_title);
                                        themedContext.getText(R.string.fail_no_internet_try_again);
                                        themedContext.getText(R.string.cancel_button);
                                        themedContext.getText(R.string.retry_button);
                                        showOfflineNotice(activity, view);
                                    }
                                } catch (Exception e) {
                                    AppResourceHolder.getInstance().logException(e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches failures outside the inner try, such as reading the position, the
                    // type or the extra data.
                    AppResourceHolder.getInstance().logException(e);
                }
                return;
            }
            // Duplicates case 1 step for step, including the nested try and the offline notice.
            case 2: {
                ChatAndDiaryAdapter adapter = viewHolder.adapter;

                try {
                    ChatActivity activity = (ChatActivity) adapter.data;
                    if (((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getType() != null) {
                        if (((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getType().equals("user")) {
                            Integer userId = (Integer) ((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getExtraData().get("userId");
                            if (userId != null && SyncManager.getInstance().getUser(userId) != null) {
                                if (AppUtils.getInstance().isOnline()) {
                                    Intent intent = new Intent(activity, UserAccountActivity.class);
                                    intent.putExtra("userId", userId);
                                    activity.startActivity(intent);
                                } else {
                                    // Prepares the themed context and texts of the offline notice, then shows it.
                                    int themeResId = AlertDialog.resolveDialogTheme(activity, 0);
                                    Context themedContext = new ContextThemeWrapper(activity, AlertDialog.resolveDialogTheme(activity, themeResId));
                                    LayoutInflater inflater = (LayoutInflater) themedContext.getSystemService("layout_inflater");
                                    themedContext.getText(R.string.menu_notification_details_internet_required_title);
                                    themedContext.getText(R.string.fail_no_internet_try_again);
                                    themedContext.getText(R.string.cancel_button);
                                    themedContext.getText(R.string.retry_button);
                                    showOfflineNotice(activity, view);
                                }
                            }
                        } else if (((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getType().equals("diary")) {
                            Integer diaryUserId = (Integer) ((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getExtraData().get("diaryUserId");
                            if (diaryUserId != null && SyncManager.getInstance().getUser(diaryUserId) != null) {
                                Integer diaryId = (Integer) ((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getExtraData().get("diaryId");

                                try {
                                    if (AppUtils.getInstance().isOnline()) {
                                        Bundle bundle = new Bundle();
                                        // Same owner test as in case 1: the signed-in user's own
                                        // diary uses loadOwnItem, and any other uses loadItem.
                                        if (diaryUserId.equals(SyncManager.getInstance().getUserKey())) {
                                            bundle.putInt("loadOwnItem", diaryId);
                                        } else {
                                            bundle.putInt("loadItem", diaryId);
                                        }

                                        ArrayList<Integer> preloadItems = new ArrayList<>();
                                        preloadItems.add(diaryId);
                                        bundle.putIntegerArrayList("preloadItems", preloadItems);
                                        ProgressDialog progressDialog = new ProgressDialog(activity, R.style.ProgressDialogStyle);
                                        progressDialog.setMessage(activity.getString(R.string.menu_notification_loading_diary_entires));
                                        progressDialog.show();
                                        new ServerTask(activity, bundle, progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                    } else {
                                        // Prepares the themed context and texts of the offline notice, then shows it.
                                        int themeResId = AlertDialog.resolveDialogTheme(activity, 0);
                                        Context themedContext = new ContextThemeWrapper(activity, AlertDialog.resolveDialogTheme(activity, themeResId));
                                        LayoutInflater inflater = (LayoutInflater) themedContext.getSystemService("layout_inflater");
                                        themedContext.getText(R.string.menu_notification_details_internet_required_title);
                                        themedContext.getText(R.string.fail_no_internet_try_again);
                                        themedContext.getText(R.string.cancel_button);
                                        themedContext.getText(R.string.retry_button);
                                        showOfflineNotice(activity, view);
                                    }
                                } catch (Exception e) {
                                    AppResourceHolder.getInstance().logException(e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return;
            }
            // Covers every action code other than 0, 1 and 2.
            default:
                // The entry at c() - 1 is compared, and a c() of 0 has no previous entry. The profile
                // opens at the first message and where the author changes from the previous message.
                if (viewHolder.getAdapterPosition() >= 0) {
                    ChatAndDiaryAdapter adapter = viewHolder.adapter;
                    // The previous entry is read only when one exists; a position of -1 never gets
                    // here because of the check above.
                    ChatMessage previousMessage = viewHolder.getAdapterPosition() == 0 ? null : (ChatMessage) ((ChatActivity) adapter.data).messages.get(viewHolder.getAdapterPosition() - 1);
                    // Passes at position 0, or at a later position when the previous entry is not
                    // null; a null previous entry makes the tap do nothing.
                    if (viewHolder.getAdapterPosition() == 0 || previousMessage != null) {
                        ChatActivity activity = (ChatActivity) adapter.data;
                        // Example: with authors [5, 5, 9], a tap on row 0 opens user 5, a tap on
                        // row 1 does nothing because its author matches row 0, and a tap on row 2
                        // opens user 9.
                        if (previousMessage == null || ((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getAuthorUserId() != previousMessage.getAuthorUserId()) {
                            try {
                                Intent intent = new Intent(activity, UserAccountActivity.class);
                                Bundle bundle = new Bundle();
                                // Unlike the linked-user branches, the id here is the message
                                // author, and it goes in through a Bundle of extras.
                                bundle.putInt("userId", ((ChatMessage) activity.messages.get(viewHolder.getAdapterPosition())).getAuthorUserId());
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                            }
                        }
                    }
                }
                return;
        }

    }

    /**
     * Keeps the row and the code; nothing is read until a tap arrives.
     */
    public MessageMenuClickListener(ChatMessageViewHolder viewHolder, int action) {
        this.action = action;
        this.viewHolder = viewHolder;
    }

    /**
     * Builds a cancelable dialog with a Cancel button that only closes it and a Retry button that
     * calls onClick again with the original view.
     */
    private void showOfflineNotice(Context context, final View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(R.string.menu_notification_details_internet_required_title);
        dialogBuilder.setMessage(R.string.fail_no_internet_try_again);
        dialogBuilder.setNeutralButton(R.string.cancel_button, null);
        dialogBuilder.setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Enters the whole switch again for this listener's action, so a second offline
                // result opens a fresh notice.
                MessageMenuClickListener.this.onClick(view);
            }
        });
        dialogBuilder.show();
    }

}
