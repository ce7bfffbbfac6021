/*
 * Asks for confirmation before an action on a chat list row or a user list row, and changes
 * nothing itself. The constructor fixes the adapter, the target, the list position and the action
 * type. onClick picks its branch from the action type and builds a dialog whose yes button hands
 * the same adapter, target and position to a ConfirmClickListener, which does the work. Type 0
 * deletes a chat shown in the messenger list. Any other value unblocks a user, and its dialog only
 * appears while the device is online.
 */
package adapters;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import app.sync.AppUtils;
import app.sync.SyncManager;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatMessage;
import de.quasania.quasania.user.User;
import de.quasania.quasania.user.UserListAdapter;

import app.dialog.AlertDialogBuilder;

import app.log.AppResourceHolder;

import app.ui.widgets.MultiTypeListAdapter;

/**
 * ClickListener für Aktions-Buttons in Chat-Listen.
 * Verarbeitet "Löschen" eines Chats oder "Entblocken" eines Nutzers.
 */
public final class ChatActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick. Type 0 expects a MultiTypeListAdapter and a ChatMessage, and
     * any other value expects a UserListAdapter and a User; a mismatch fails with a
     * ClassCastException at the cast.
     */
    public final int actionType;
    public final ArrayAdapter adapter;
    public final Object target;
    /**
     * Passed unchanged to ConfirmClickListener, which for a chat removes the entry at this index
     * from the fragment's message list, so it must still match the row when the dialog is
     * confirmed.
     */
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
    public ChatActionClickListener(final ArrayAdapter adapter, final Object target,
                                   final int position, final int actionType) {

        super();

        this.actionType = actionType;
        this.adapter = adapter;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(final View view) {

        if (actionType == 0) {

            final MultiTypeListAdapter typeListAdapter = (MultiTypeListAdapter) adapter;
            final ChatMessage chatMessage = (ChatMessage) target;
            // The adapter's source must be the MessengerFragment that owns the list; it supplies
            // both the Activity for the dialog and the localized strings.
            final MessengerFragment messengerFragment = (MessengerFragment) typeListAdapter.source;

            final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(messengerFragment.getActivity());
            alertDialogBuilder.setTitle(R.string.chat_delete_chat_title);

            // the chat partner is whichever of author and receiver is not the own user
            final String userDisplayName;
            // Example: with own user key 7, a message from 7 to 12 and a message from 12 to 7 both
            // resolve to the display name of user 12.
            if (chatMessage.getAuthorUserId() == SyncManager.getInstance().getUserKey()) {
                userDisplayName = SyncManager.getInstance().getUser(chatMessage.getReceiverUserId()).getDisplayName();
            } else {
                userDisplayName = SyncManager.getInstance().getUser(chatMessage.getAuthorUserId()).getDisplayName();
            }

            final String deleteChatText = String.format(messengerFragment.getString(R.string.chat_delete_chat_text), userDisplayName);
            alertDialogBuilder.setMessage(deleteChatText);
            // Confirming passes type 0 on, so ConfirmClickListener marks the chat with the partner
            // as deleted and drops the row.
            alertDialogBuilder.setPositiveButton(R.string.yes_button,
                new ConfirmClickListener(typeListAdapter, chatMessage, position, 0));

            alertDialogBuilder.setNegativeButton(R.string.no_button, null);

            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.show();

        } else {

            final UserListAdapter userListAdapter = (UserListAdapter) adapter;
            final User user = (User) target;

            // Exceptions from the connectivity check or from building the dialog are logged, and
            // then no dialog appears.
            try {

                // check for Internet connection
                if (AppUtils.getInstance().isOnline()) {

                    final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(userListAdapter.fragment.getActivity());
                    alertDialogBuilder.setTitle(R.string.user_list_unblock_user_title);

                    // The display name is passed as both format arguments.
                    final String unblockUserText = String.format(userListAdapter.fragment.getString(R.string.user_list_unblock_user_text), user.getDisplayName(), user.getDisplayName());
                    alertDialogBuilder.setMessage(unblockUserText);

                    alertDialogBuilder.setPositiveButton(R.string.yes_button,
                            new ConfirmClickListener(userListAdapter, user, position, 1));

                    alertDialogBuilder.setNegativeButton(R.string.cancel_button, null);

                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.show();
                } else {
                    // While offline no dialog opens and the user is asked to try again, so nothing
                    // is unblocked.
                    Toast.makeText(userListAdapter.fragment.getActivity(), R.string.fail_no_internet_try_again, Toast.LENGTH_SHORT).show();
                }

            } catch (final Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }
        }
    }
}
