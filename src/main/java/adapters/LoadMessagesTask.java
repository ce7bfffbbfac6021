/*
 * Loads the message list for the open chat on a background thread and merges it into the
 * activity's messages on the UI thread. Entries at shared indexes are replaced where they differ,
 * extra entries are appended, and lastSeenId is raised to the newest creation time. After any
 * change, runs of deleted messages by the same author are counted through deletedMarker and date
 * separators are assigned. The touched rows are then notified, the list scrolls to the end if
 * items were appended, and the last message's time is saved as a per-chat preference.
 */
package adapters;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.messaging.ChatMessage;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

@SuppressLint("StaticFieldLeak")
public final class LoadMessagesTask extends AsyncTask<Void, Void, ArrayList<ChatMessage>> {

	public final WeakReference<ChatActivity> activityRef;
	public final int userId;
	public final boolean loadOlder;

	public LoadMessagesTask(final ChatActivity activity, final boolean older) {
		activityRef = new WeakReference<>(activity);
		// The chat partner id is read on the calling thread at construction, so the background
		// load always uses the user open when the task was created.
		userId = activity.currentUser.getUserId();
		loadOlder = older;
	}

	@Override
	public ArrayList<ChatMessage> doInBackground(final Void... params) {
		ArrayList<ChatMessage> result;
		try {
			// Any exception becomes a null result, which skips the merge but still hides the
			// history loading view.
			result = SyncManager.getInstance().getUserMessages(userId, loadOlder);
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
			result = null;
		}
		return result;
	}

	@Override
	public void onPostExecute(final ArrayList<ChatMessage> messagesResultList) {
		super.onPostExecute(messagesResultList);

		if (activityRef == null) {
			return;
		}

		try {

			if (activityRef.get() == null) {
				return;
			}

			if (activityRef.get() == null || (activityRef.get().isFinishing() || activityRef.get().isDestroyed())) {
				return;
			}

			final ChatActivity activity = activityRef.get();

			if (messagesResultList != null) {

				// Incremented once for each load that returned a list, even when nothing in it
				// differed.
				activity.counter++;

				boolean hasAdded = false;

				boolean moreAdded = false;

				final HashSet<Integer> updatedRows = new HashSet<>();

				for (int i = 0; i < messagesResultList.size(); i++) {

					// Only indexes present in both lists are compared; entries in
					// activity.messages beyond the new list's length are left in place.
					if (activity.messages.size() >= i + 1 && !messagesResultList.get(i).equals(activity.messages.get(i))) {

						// Computed before the old entry is removed; the entry is replaced either
						// way, but its row is rebound only when the content differs.
						final boolean sameContent = messagesResultList.get(i).isSameContent(activity.messages.get(i));

						activity.messages.remove(i);
						activity.messages.add(i, messagesResultList.get(i));

						if (!sameContent) {
							updatedRows.add(i);
						}

						hasAdded = true;

						if (messagesResultList.get(i).creationTime > activity.lastSeenId) {
							activity.lastSeenId = messagesResultList.get(i).creationTime;
						}
					}
				}

				Integer startPos = null;
				// With 5 shown and 8 loaded, startPos is 5, indexes 5 to 7 are appended and three
				// insertions are notified from position 5.
				if (messagesResultList.size() > activity.messages.size()) {

					hasAdded = true;

					moreAdded = true;
					startPos = activity.messages.size();

					for (int j = activity.messages.size(); j < messagesResultList.size(); j++) {

						activity.messages.add(messagesResultList.get(j));

						if (messagesResultList.get(j).creationTime > activity.lastSeenId) {
							activity.lastSeenId = messagesResultList.get(j).creationTime;
						}
					}
				}

				if (hasAdded) {

					// Each deleted message's marker is reset to 1 first, so the counts below are
					// rebuilt from scratch on every merge.
					for (int l = 0; l < activity.messages.size(); l++) {
						if (activity.messages.get(l).isDeleted()) {
							activity.messages.get(l).deletedMarker = 1;
						}
					}

					ChatMessage prevMessage = null;
					ChatMessage lastNonDeleted = null;

					for (int k = 0; k < activity.messages.size(); k++) {

						ChatMessage currentMessage;

						try {

							currentMessage = activity.messages.get(k);

							// Consecutive deleted messages by one author add up their markers, so
							// a run of three gets 1, 2 and 3, and every message in it except the
							// last gets urlCheckDone set.
							if (prevMessage != null && currentMessage != null && prevMessage.isDeleted() && currentMessage.isDeleted() && prevMessage.getAuthorUserId() == currentMessage.getAuthorUserId()) {

								prevMessage.urlCheckDone = true;

								currentMessage.deletedMarker = currentMessage.deletedMarker + prevMessage.deletedMarker;

								// update both rows of the merged pair
								updatedRows.add(k - 1);
								updatedRows.add(k);
							}

							// date separator for the first message and for messages that have none yet
							if ((lastNonDeleted != null && TextUtils.isEmpty(currentMessage.separatorText)) || k == 0) {

								// Besides the first message, only messages without a separator get
								// one, and only once a non-deleted message has been passed.
								final String currentSeparatorText = AppUtils.getInstance().formatDateOnly(currentMessage.getTimestampCreated());

								if (k == 0) {
									// The first message gets a separator only when its date is not
									// today's date.
									if (!AppUtils.getInstance().formatDateOnly(AppUtils.nowSeconds()).equals(currentSeparatorText)) {
										currentMessage.separatorText = currentSeparatorText;

										updatedRows.add(k);
									}
								} else {
									final String prevSeparatorText;

									// A non-deleted message right after a deleted one is compared
									// with that deleted message's date; otherwise it is compared
									// with the last non-deleted message.
									if (!currentMessage.isDeleted() && prevMessage != null && prevMessage.isDeleted()) {
										prevSeparatorText = AppUtils.getInstance().formatDateOnly(prevMessage.getTimestampCreated());
									} else {
										prevSeparatorText = AppUtils.getInstance().formatDateOnly(lastNonDeleted.getTimestampCreated());
									}

									if (currentSeparatorText != null && !currentSeparatorText.equals(prevSeparatorText)) {

										currentMessage.separatorText = currentSeparatorText;

										updatedRows.add(k);
									}
								}
							}
						} catch (Exception e) {
							AppResourceHolder.getInstance().logException(e);
							// Skipping here leaves lastNonDeleted and prevMessage unchanged, so
							// the next message is compared with the one before the failing entry.
							continue;
						}

						try {
							if (!currentMessage.isDeleted()) {
								lastNonDeleted = currentMessage;
							}
						} catch (Exception e) {
							AppResourceHolder.getInstance().logException(e);
						}

						prevMessage = currentMessage;
					}

					if (moreAdded) {
						// The insertion is notified before the per-row changes, so the changed
						// positions refer to the already enlarged list.
						activity.chatAdapter.notifyItemRangeInserted(startPos, activity.messages.size() - startPos);
					}

					for (final int pos : updatedRows) {
						activity.chatAdapter.notifyItemRangeChanged(pos, 1, null);
					}

					// Scrolling happens only when messages were appended; afterwards the last
					// message's creation time is stored under a key made from the own user key and
					// the chat partner id.
					if (moreAdded) {
						activity.chatList.scrollToPosition(activity.messages.size() - 1);
					}

					// set update timestamp
					SyncManager.getInstance().putPrefForUser(activity.messages.get(activity.messages.size() - 1).getTimestampCreated(), "ctr_" + SyncManager.getInstance().getUserKey() + "_" + userId);
				}
			}

			// Runs on every completed load while the activity is alive, including when the result
			// was null.
			activity.historyLoadingView.setVisibility(View.GONE);

		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}
}
