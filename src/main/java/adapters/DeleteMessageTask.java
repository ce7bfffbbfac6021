/*
 * Deletes one chat message on a background thread through SyncManager, passing the status handler
 * wrapped in a Messenger. Back on the UI thread it restores the row's views and reacts to the
 * result string. null shows a connection toast, and "FAIL_DELETION_FAILED" shows a retry toast. A
 * result starting with "OK_CHAT_POST_DELETED" clears the message in the cached chat map if it is
 * the user's own message, saves the cache, stamps the update time and refreshes the row at
 * position.
 */
package adapters;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.messaging.ChatMessage;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

@SuppressLint("StaticFieldLeak")
public final class DeleteMessageTask extends AsyncTask<ChatMessage, Void, String> {

	/**
	 * Held weakly so a pending deletion does not keep a closed activity alive; onPostExecute
	 * returns early when it has been cleared.
	 */
	public final WeakReference<ChatActivity> activityRef;
	public final ChatMessage message;
	public final TextView textView;
	public final ArrayList<View> views;
	public final Handler handler;
	/**
	 * Adapter position of the deleted message, used only for the row refresh after a successful
	 * delete.
	 */
	public final int position;

	public DeleteMessageTask(final ChatActivity activity, final ChatMessage thisMessage, final int thisPosition, final TextView messageText, final ArrayList<View> viewsArray, final SyncStatusHandler mHandler) {
		activityRef = new WeakReference<>(activity);
		message = thisMessage;
		textView = messageText;
		views = viewsArray;
		handler = mHandler;
		position = thisPosition;
	}

	@SuppressWarnings("unchecked")
	@Override
	public String doInBackground(final ChatMessage... params) {
		// The varargs are ignored; the message given to the constructor is the one deleted.
		return SyncManager.getInstance().deleteChatMessage(message, new Messenger(handler), false);
	}

	// onPostExecute displays the results of the AsyncTask.
    @SuppressWarnings("unchecked")
    @Override
	public void onPostExecute(final String result) {
		super.onPostExecute(result);
		
		final ChatActivity activity = activityRef.get();

		if (activity == null || (activity.isFinishing() || activity.isDestroyed())) {
		    return;
		}

		// The views are made visible again and textView hidden on every result, before the result
		// is examined.
		for (final View thisView : views) {
			thisView.setVisibility(View.VISIBLE);
		}
		textView.setVisibility(View.GONE);

		if (result == null) {
			Toast.makeText(activity, R.string.fail_check_internet_connection, Toast.LENGTH_LONG).show();
		} else if (result.startsWith("OK_CHAT_POST_DELETED")) {

			// mark the own message as deleted in the local chat cache
			final SyncManager syncManager = SyncManager.getInstance();
			if (message != null) {
				try {
					// Only the current user's own messages are cleared locally; a null user key
					// throws here and is caught and logged below.
					if (message.getAuthorUserId() == syncManager.getUserKey().intValue()) {
						// The chat cache is loaded lazily when it has not been read yet.
						if (syncManager.chatMessages == null) {
							syncManager.loadCachedRatings();
						}
						// The cache is nested as user key, then receiver id, then message id; each
						// level is checked first, so a message missing from the cache is neither
						// saved nor timestamped.
						if (syncManager.chatMessages.containsKey(syncManager.getUserKey())
								&& ((LinkedHashMap) syncManager.chatMessages.get(syncManager.getUserKey())).containsKey(message.getReceiverUserId())
								&& ((LinkedHashMap) ((LinkedHashMap) syncManager.chatMessages.get(syncManager.getUserKey())).get(message.getReceiverUserId())).containsKey(message.getId())) {
							((ChatMessage) ((LinkedHashMap) ((LinkedHashMap) syncManager.chatMessages.get(syncManager.getUserKey())).get(message.getReceiverUserId())).get(message.getId())).clearContent();
							syncManager.saveChatMessages(false);

							// set update timestamp
							SyncManager.getInstance().putPrefForUser(AppUtils.nowSeconds(), "chtlts");
						}
					}
				} catch (Exception e) {
					// Cache failures are only logged, and the row below is still refreshed.
					AppResourceHolder.getInstance().logException(e);
				}
			}

			// A range of one item with a null payload makes the adapter rebind that row in full.
			activity.chatAdapter.notifyItemRangeChanged(position, 1, null);

		} else if (result.equals("FAIL_DELETION_FAILED")) {
			// Result strings other than the three handled here change nothing beyond the view
			// visibility above.
			Toast.makeText(activity, R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
		}

	}
}
