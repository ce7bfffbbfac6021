package app.sync;

import android.accounts.AccountManager;
import android.os.Messenger;
import android.util.SparseArray;
import app.core.ProgressInputStream;
import app.json.JsonStreamReader;
import app.log.AppResourceHolder;
import app.log.ChatUpdate;
import app.ui.AlertDialogBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;
import de.quasania.quasania.R;
import de.quasania.quasania.shared.BasicAppConfiguration;
import de.quasania.quasania.shared.Photo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The sync manager; among other things it reads photo updates sent by the server.
 */
public final class SyncManager extends BaseManager {
	
	public BasicAppConfiguration appConfiguration;

	public volatile LinkedHashMap users;

	public AccountManager accountManager;

	public SparseArray callbacks = new SparseArray<>();

	/**
	 * Reads one photo sync response and collects photo updates and deletions into a SyncResult2.
	 * Entries that fail to parse are logged, counted as errors and skipped.
	 */
	public final SyncResult2 syncFromStream(InputStream response, long bodyLengthHint, Messenger progressHandler) {

		final HashMap <Integer, Photo> photosByUser = new HashMap <Integer, Photo> ();
		final HashSet <Integer> userdIdsForDelete = new HashSet <Integer> ();

		boolean failed = false;

		SyncResult2 returnVal = new SyncResult2();

		androidx.activity.e_2.v(this, R.string.sync_photos_updating_from_server, 2504, progressHandler);

		// Falls back to the stored server timestamp if the response carries no readable "ts".
		Long serverTs = getLongPref(0L, "syncPhotosServerTs");

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new ProgressInputStream(response, bodyLengthHint, new AlertDialogBuilder(R.string.sync_photos_updating_from_server_progress_download, this), progressHandler)));

			JsonElement el;
			try {
				JsonStreamReader jsonReader = new JsonStreamReader(reader);
				el = com.facebook.login.l_2.j(jsonReader);
				// the whole document has to be consumed
				if (!el.isJsonNull() && jsonReader.peek() != JsonToken.END_DOCUMENT) {
					throw new JsonSyntaxException("Did not consume the entire document.");
				}
			} catch (MalformedJsonException e) {
				throw new JsonSyntaxException(e);
			} catch (IOException e) {
				throw new JsonIOException(e);
			} catch (NumberFormatException e) {
				throw new JsonSyntaxException(e);
			}

			JsonObject topLevelObject = (JsonObject) el;
			JsonObject attributes = topLevelObject.getAsJsonObject("@attributes");

			try {
				serverTs = attributes.getAsJsonPrimitive("ts").getAsLong();
			} catch (Exception e) {
				AppResourceHolder.getInstance().logException(e);
			}

			int photoCount = 0;

			int pCount = 0;

			// Without "count" the total stays 0 and only the running pCount is known for progress.
			if (attributes.has("count")) {
				photoCount = attributes.get("count").getAsInt();
			}

			if (topLevelObject.has("photo")) {
				JsonElement photoEl = topLevelObject.get("photo");

				// "photo" holds an array when several entries are sent and a single object when
				// only one is sent. Both branches parse an entry the same way.
				if (photoEl.isJsonArray()) {

					JsonArray photoarray = (JsonArray) photoEl;
					Iterator<JsonElement> iterator = photoarray.iterator();

					while (iterator.hasNext()) {
						pCount++;
						String progressText = getContext().getString(R.string.sync_photos_updating_from_server_progress);
						sendProgressText(2504, progressHandler, String.format(progressText, SyncHelper.getInstance().percentOf(pCount, photoCount)));

						ChatUpdate ret;

						// A bad entry sets failed but does not stop the loop over the remaining
						// entries.
						try {
							JsonObject photoObj = (JsonObject) iterator.next();
							attributes = photoObj.getAsJsonObject("@attributes");

							ret = parsePhoto(attributes);

							// Entries without a result or without a userId are skipped.
							if (ret != null && ret.userId != null) {

								// Deletions are keyed by user id, while updates are keyed by photo
								// id.
								if (ret.deleted) {
									userdIdsForDelete.add(ret.userId);
								} else {
									photosByUser.put(ret.photo.getId(), ret.photo);
								}
							}

						} catch (Exception e) {
							failed = true;
							AppResourceHolder.getInstance().logException(e);
						}
					}

				} else if (photoEl.isJsonObject()) {

					try {

						JsonObject photoObj = (JsonObject) photoEl;

						attributes = photoObj.getAsJsonObject("@attributes");

						ChatUpdate ret = parsePhoto(attributes);

						if (ret != null && ret.userId != null) {

							if (ret.deleted) {

								userdIdsForDelete.add(ret.userId);

							} else {
								photosByUser.put(ret.photo.getId(), ret.photo);
							}
						}
					} catch (Exception e) {
						failed = true;
						AppResourceHolder.getInstance().logException(e);
					}
				}
			}


		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}

		// The timestamps are set only when no photo entry failed. A positive server timestamp is
		// required, so the default of 0 never gets recorded.
		if (!failed) {
			if (serverTs != null && serverTs > 0) {
				returnVal.usersServerTs = serverTs;
				returnVal.usersLocalTs = SyncHelper.getInstance().nowSeconds();
			}

			androidx.activity.e_2.v(this, R.string.sync_photos_updating_from_server_done, 2505, progressHandler);
		} else {
			androidx.activity.e_2.v(this, R.string.sync_photos_updating_from_server_done_with_errors, 2506, progressHandler);

		}


		// Each result field is set only when its collection is non-empty.
		if (photosByUser.size() != 0 || userdIdsForDelete.size() != 0) {

			if (photosByUser.size() > 0) {
				returnVal.photosByUser = photosByUser;
			}

			if (userdIdsForDelete.size() > 0) {
				returnVal.deletedIds = userdIdsForDelete;
			}
		}

		return returnVal;
	}

	public final AccountManager getAccountManager() {
		return accountManager;
	}

	public final BasicAppConfiguration getConfiguration2() {
		return appConfiguration;
	}

	/**
	 * Removes the callback registered under this type key; nothing happens if none is registered.
	 */
	public final void removeCallback(final int type) {
		callbacks.remove(type);
	}
}
