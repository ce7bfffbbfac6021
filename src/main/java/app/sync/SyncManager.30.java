package app.sync;

import android.accounts.AccountManager;
import android.os.Messenger;
import app.json.JsonStreamReader;
import app.log.AppResourceHolder;
import app.result.FavoriteResult;
import app.support.PlanSnapshot;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;
import de.quasania.quasania.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the synchronisation with the server and keeps its state.
 */
public final class SyncManager extends BaseManager {

	public int retryCount;

	/**
	 * Set when the server sent at least one favorite market.
	 */
	public boolean dirty = false;

	/**
	 * Plans by their sku.
	 */
	public ConcurrentHashMap featureCache;

	public AccountManager accountManager;

	/**
	 * Set when the server sent at least one favorite store.
	 */
	public boolean storesChanged = false;

	/**
	 * Reads the favorites sent by the server and stores them.
	 * @param inputStream the direct stream of the network response
	 * @param progressMessenger messenger to send updates to the UI progress field.
	 * @return the ids found per type: 0 for users, 1 for stores, 2 for markets.
	 */
	public final HashMap syncFavorites(final InputStream inputStream, final Messenger progressMessenger) {

		HashMap results = new HashMap();

		androidx.activity.e_2.v(this, R.string.sync_favorites_updating_from_server, 2304, progressMessenger);

		// The stored server timestamp is the fallback. If the response has no usable ts, this
		// value is written back unchanged.
		Long lastRequestTs = getLongPref(0L, "syncFavoritesServerTs");

		boolean error = false;

		int countStores = 0;
		int countMarkets = 0;

        try {

			JsonElement data;
			try {
				JsonStreamReader reader = new JsonStreamReader(new BufferedReader(new InputStreamReader(inputStream)));
				data = com.facebook.login.l_2.j(reader);
				// the stream must hold exactly one document
				if (!(data instanceof JsonNull) && reader.peek() != JsonToken.END_DOCUMENT) {
					// These wrapped exceptions are caught by the outer handler and end the sync as
					// failed.
					throw new JsonSyntaxException("Did not consume the entire document.");
				}
			} catch (MalformedJsonException e) {
				throw new JsonSyntaxException(e);
			} catch (IOException e) {
				throw new JsonIOException(e);
			} catch (NumberFormatException e) {
				throw new JsonSyntaxException(e);
			}
			JsonObject root = (JsonObject) data;
			JsonObject rootAttributes = root.getAsJsonObject("@attributes");
			JsonObject favoritesObj;

			// A missing or bad ts is only logged and does not count as a sync error.
			try {
				// get timestamp
				lastRequestTs = rootAttributes.getAsJsonPrimitive("ts").getAsLong();
			} catch (Exception e) {
				AppResourceHolder.getInstance().logException(e);
			}

			// Stores and markets are only read for a supported country. Otherwise key 1 or 2 is
			// absent from the result.
			if (AppState.getInstance().isCountrySupported(getStringPref("us_country", "--")) && root.has("stores")) {
				HashSet storeIds = new HashSet();
				favoritesObj = (JsonObject) root.get("stores");
				// storesChanged is later set from this declared count, not from how many entries
				// were stored.
				countStores = favoritesObj.getAsJsonObject("@attributes").get("count").getAsInt();
				if (favoritesObj.has("store")) {
					JsonElement elem = favoritesObj.get("store");
					// One favorite may arrive as a bare object and several as an array; both
					// shapes are handled, and anything else is ignored.
					if (elem instanceof JsonObject) {
						Integer r8 = updateStoreFavorite(((JsonObject) elem).getAsJsonObject("@attributes"));
						// A failed entry marks the sync as failed, but the remaining entries are
						// still processed.
						if (r8 == null) error = true;
						else storeIds.add(r8);
					} else if (elem instanceof JsonArray) {
						for (JsonElement ee : (JsonArray) elem) {
							Integer r8 = updateStoreFavorite(((JsonObject) ee).getAsJsonObject("@attributes"));
							if (r8 == null) error = true;
							else storeIds.add(r8);
						}
					}
				}
				results.put(1, storeIds);
			}

			if (root.has("users")) {
				HashSet userIds = new HashSet();
				favoritesObj = (JsonObject) root.get("users");
				favoritesObj.getAsJsonObject("@attributes").get("count").getAsInt();
				if (favoritesObj.has("user")) {
					JsonElement elem = favoritesObj.get("user");
					if (elem instanceof JsonObject) {
						Integer r8 = updateUserFavorite(((JsonObject) elem).getAsJsonObject("@attributes"));
						if (r8 == null) {
							// The counter grows once per user entry that could not be stored.
							putPrefForUser(getIntPref(0, "syncUserRelatedIssuesCounter") + 1, "syncUserRelatedIssuesCounter");
							error = true;
						} else {
							userIds.add(r8);
						}
					} else if (elem instanceof JsonArray) {
						for (JsonElement ee : (JsonArray) elem) {
							Integer r8 = updateUserFavorite(((JsonObject) ee).getAsJsonObject("@attributes"));
							if (r8 == null) {
								putPrefForUser(getIntPref(0, "syncUserRelatedIssuesCounter") + 1, "syncUserRelatedIssuesCounter");
								error = true;
							} else {
								userIds.add(r8);
							}
						}
					}
				}
				results.put(0, userIds);
			}

			if (AppState.getInstance().isCountrySupported(getStringPref("us_country", "--")) && root.has("markets")) {
				HashSet marketIds = new HashSet();
				favoritesObj = (JsonObject) root.get("markets");
				countMarkets = favoritesObj.getAsJsonObject("@attributes").get("count").getAsInt();
				if (favoritesObj.has("market")) {
					JsonElement elem = favoritesObj.get("market");
					if (elem instanceof JsonObject) {
						FavoriteResult r8 = setFavoriteFromJson(((JsonObject) elem).getAsJsonObject("@attributes"));
						// A result without error may still carry no id; such an entry is skipped
						// silently.
						if (r8.error) error = true;
						else if ((Integer) r8.value != null) marketIds.add((Integer) r8.value);
					} else if (elem instanceof JsonArray) {
						for (JsonElement ee : (JsonArray) elem) {
							FavoriteResult r8 = setFavoriteFromJson(((JsonObject) ee).getAsJsonObject("@attributes"));
							if (r8.error) error = true;
							else if ((Integer) r8.value != null) marketIds.add((Integer) r8.value);
						}
					}
				}
				results.put(2, marketIds);
			}

		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e); // including numberformatexception
			error = true;
		}

		// The timestamps and change flags are only updated when every entry was stored without
		// error.
		if (!error) {
			// Save timestamp from server
			if (lastRequestTs != null && lastRequestTs > 0) {
				putPrefForUser(lastRequestTs, "syncFavoritesServerTs");
				if (countStores > 0) storesChanged = true;
				if (countMarkets > 0) dirty = true;
			}
			// timestamp from app
			putPrefForUser(AppState.nowSeconds(), "syncFavoritesLocalTs");
			sendProgress(2305, progressMessenger, getContext().getString(R.string.sync_favorites_updating_from_server_done));
		} else {
			androidx.activity.e_2.v(this, R.string.sync_favorites_updating_from_server_done_with_errors, 2306, progressMessenger);
		}

		return results;
	}

	/**
	 * Looks up the plan of the stored "us_fts" sku, or of the "us_sku" sku if the user is subscribed.
	 * @return the looked up plan's flag, {@code false} if there is none or the lookup failed.
	 */
	public final boolean isFtsEnabled2() {
		try {
			// The us_fts plan takes precedence when it is cached.
			if (hasPref("us_fts") && featureCache.containsKey(getStringPref("us_fts", ""))) {
				return ((PlanSnapshot) featureCache.get(getStringPref("us_fts", ""))).cancelled;
			} else if (isSubscribed()) {
				// If the us_sku plan is not cached, reading its flag throws, and the catch below
				// returns false.
				return ((PlanSnapshot) featureCache.get(getStringPref("us_sku", ""))).cancelled;
			}
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
		return false;
	}
}
