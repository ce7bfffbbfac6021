package adapters;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;

import app.sync.SyncManager;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatMessage;
import de.quasania.quasania.user.User;
import de.quasania.quasania.user.UserListAdapter;

import app.ui.widgets.MultiTypeListAdapter;

/**
 * ClickListener für Bestätigungs-Dialoge.
 * Führt die bestätigte Aktion aus (z.B. Löschen, Entblocken).
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final int actionType;
    public final ArrayAdapter adapter;
    public final Object target;
    public final int position;

    /**
     * ctor for this Listener
     * @param adapter ListAdapter to act on
     * @param target Object to act on
     * @param position position inside ListView
     * @param actionType the types are:
     *                  0: delete chat from messenger
     *                  otherwise: unblock user
     */
    public ConfirmClickListener(final ArrayAdapter adapter, final Object target,
                                   final int position, final int actionType) {


        super();

        this.actionType = actionType;
        this.adapter = adapter;
        this.target = target;
        this.position = position;
    }

    /**
     * The pressed button (arg1) is ignored, so any dialog button wired to this listener carries
     * out the action.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int arg1) {

        if (actionType == 0) {

            final MultiTypeListAdapter typeListAdapter = (MultiTypeListAdapter) adapter;
            // The chat partner is the author, unless the own user wrote the message; then it is
            // the receiver.
            final ChatMessage chatMessage = (ChatMessage) target;

            // delete the chat with the chat partner
            SyncManager.getInstance().setChatDeleted(
                    chatMessage.getAuthorUserId() == SyncManager.getInstance().getUserKey().intValue()
                            ? chatMessage.getReceiverUserId() : chatMessage.getAuthorUserId(), true);

            final MessengerFragment messengerFragment = (MessengerFragment) typeListAdapter.source;
            // remove(int) drops by index. The list must not have shifted since the dialog opened,
            // or a different chat is removed or an IndexOutOfBoundsException follows.
            messengerFragment.messages.remove(position);
            // Refresh after the removal so the list view does not keep showing the deleted row.
            messengerFragment.messageAdapter.notifyDataSetChanged();
            // When the last chat is removed, the info text replaces the empty list.
            if (messengerFragment.messages.size() == 0) {
                messengerFragment.infoText.setText(R.string.message_overview_nothing);
                messengerFragment.infoText.setVisibility(View.VISIBLE);
            }

        } else {
            UserListAdapter.removeFavorite((UserListAdapter) adapter, (User) target, position);
        }
    }
}
