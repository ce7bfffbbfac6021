/*
 * Turns a button press in a message's dialog into an action on one chat row, chosen by the action
 * code fixed at construction. Codes 0 and 1 replay the press as a click on the row's
 * youLinkedContent view, and code 3 and every other code replay it on meLinkedContent. Code 2
 * deletes the row's message: when online it gathers the chat screen's input controls and starts a
 * DeleteMessageTask with them, and otherwise it shows a no-internet toast.
 */
package adapters;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.messaging.ChatMessage;

import app.sync.AppUtils;

import java.util.ArrayList;

public final class MessageDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; MessageMenuClickListener passes 2 for its delete
     * confirmation.
     */
    public final int action;
    public final ChatMessageViewHolder viewHolder;

    @Override
    public final void onClick(DialogInterface dialogInterface, int position) {
        switch (this.action) {
            case 0:
                this.viewHolder.youLinkedContent.performClick();
                return;
            case 1:
                this.viewHolder.youLinkedContent.performClick();
                return;
            case 2: {
                boolean networkAvailable = AppUtils.getInstance().isOnline();
                // The adapter's data is cast to ChatActivity below, so this branch needs an
                // adapter that belongs to a chat screen; any other type throws ClassCastException.
                ChatAndDiaryAdapter adapter = this.viewHolder.adapter;
                if (networkAvailable) {
                    ArrayList<View> sendStatusViews = new ArrayList<>();
                    sendStatusViews.add(((ChatActivity) adapter.data).sendButton);
                    ChatActivity activity = (ChatActivity) adapter.data;
                    sendStatusViews.add(activity.addPhotoButtons[0]);
                    // Photo slots 1 and 2 join the list only if they are visible right now, while
                    // slot 0 and both link buttons with their labels are always added.
                    if (activity.addPhotoButtons[1].getVisibility() == View.VISIBLE) {
                        sendStatusViews.add(activity.addPhotoButtons[1]);
                    }
                    if (activity.addPhotoButtons[2].getVisibility() == View.VISIBLE) {
                        sendStatusViews.add(activity.addPhotoButtons[2]);
                    }
                    sendStatusViews.add(activity.linkProjectButton);
                    sendStatusViews.add(activity.linkProjectButtonWord);
                    sendStatusViews.add(activity.linkUserButton);
                    sendStatusViews.add(activity.linkUserButtonWord);
                    // The message and its index both come from getAdapterPosition at this moment,
                    // so the row must still be bound. The same views list goes to both the task
                    // and its SyncStatusHandler, and the task runs on the shared thread pool.
                    new DeleteMessageTask(activity, (ChatMessage) activity.messages.get(this.viewHolder.getAdapterPosition()), this.viewHolder.getAdapterPosition(), activity.sendStatusView, sendStatusViews,
                            new SyncStatusHandler(activity, activity.sendStatusView, sendStatusViews))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ChatMessage[0]);
                } else {
                    Toast.makeText((ChatActivity) adapter.data, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 3:
                this.viewHolder.meLinkedContent.performClick();
                return;
            default:
                this.viewHolder.meLinkedContent.performClick();
                return;
        }
    }

    public MessageDialogClickListener(ChatMessageViewHolder viewHolder, int action) {
        this.action = action;
        this.viewHolder = viewHolder;
    }
}
