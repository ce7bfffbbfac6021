package app.sync;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Messenger;
import androidx.core.app.NotificationCompat;
import app.core.ProgressInputStream;
import app.json.JsonStreamReader;
import app.log.AppResourceHolder;
import app.net.ImageRequest;
import app.net.RequestBuilder;
import app.net.RequestHeaders;
import app.ui.AlertDialogBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import de.quasania.quasania.MainActivity;
import de.quasania.quasania.R;
import de.quasania.quasania.commercial.Ad;
import de.quasania.quasania.shared.BasicAppConfiguration;
import de.quasania.quasania.syncservice.AdClickEvent;
import de.quasania.quasania.syncservice.SyncIntentService;
import de.quasania.quasania.user.CurrentUser;
import de.quasania.quasania.user.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncManager extends ContentManager {

    public BasicAppConfiguration appConfiguration;
    public CurrentUser currentUser;
    public boolean storesChanged = false;

    public volatile LinkedHashMap users;
    // events
    public ConcurrentHashMap pendingEvents;

    public int retryCount;
    public final AtomicBoolean refreshing = new AtomicBoolean(false);

    public AccountManager accountManager;

    // ad tracking
    public final void recordAdImpression(final Ad ad) {
        try {
            // Ids of zero or below are never recorded.
            if (ad.getId() <= 0) return;

            // Both keys get the same update. Each entry has the form
            // "adId;clicks;impressions;epochSeconds".
            String[] baseKeys = new String[]{"us_bancnt", "us_bancnt_lst"};

            for (String baseKey : baseKeys) {
                String key = baseKey;

                try {
                    HashSet<String> stringSet = getStringSetCopy(key, null);
                    int prevClicks = 0;
                    int prevImpressions = 0;

                    if (stringSet != null) {
                        Iterator<String> iterator = stringSet.iterator();
                        while (iterator.hasNext()) {
                            String value = iterator.next();

                            try {
                                // Entries without ';' or with fewer than three fields are kept
                                // unchanged.
                                if (value.contains(";")) {
                                    String[] parts = value.split(";");
                                    if (parts.length >= 3) {
                                        Integer id = Integer.valueOf(parts[0]);
                                        // The matching entry is removed here and added again below
                                        // with new counts. The break stops the scan, so stale
                                        // entries after the match stay until a later call.
                                        if (id.equals(ad.getId())) {
                                            prevClicks = Integer.valueOf(parts[1]);
                                            prevImpressions = Integer.valueOf(parts[2]);
                                            iterator.remove();
                                            break;
                                        }

                                        // delete entry if ad is not active anymore
                                        if (!this.appConfiguration.getBanners().containsKey(id)) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                            }
                        }
                    } else {
                        stringSet = new HashSet<>();
                    }

                    // Only the impression count grows: "42;3;7;t" becomes "42;3;8;now", where now
                    // is in seconds. An ad with no entry starts at "42;0;1;now".
                    String entry = ad.getId() + ";" + prevClicks + ";" + (prevImpressions + 1) + ";" + (System.currentTimeMillis() / 1000);
                    stringSet.add(entry);

                    // save
                    putPrefForUser(stringSet, key);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Reads the downloaded store document and parses every "store" entry. The server and local
     * timestamps are saved only when nothing failed.
     */
    public final void syncStoresFromStream(final InputStream downloadStream, final long contentLength, final Messenger messenger) {
        androidx.activity.e_2.v(this, R.string.sync_stores_updating_from_server, 2104, messenger);

        boolean errorWhileSync = false;
        int numEntries = 0;
        Long newSyncReferencePoint = null;

        // Starts from the stored server timestamp, so if the document has no usable "ts" the
        // previous reference point is kept.
        newSyncReferencePoint = getLongPref(0L, "syncStoresServerTs");
        try {
            BufferedReader stream = new BufferedReader(new InputStreamReader(new ProgressInputStream(downloadStream, contentLength, new AlertDialogBuilder(R.string.sync_stores_updating_from_server_progress_download, this), messenger)));

            JsonObject document;
            try {
                JsonStreamReader jsonReader = new JsonStreamReader(stream);
                JsonElement element = com.facebook.login.l_2.j(jsonReader);
                // Content left after the top-level value rejects the document. A top-level value
                // that is not an object fails at the cast below and ends in the outer catch as an
                // error.
                if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonSyntaxException("Did not consume the entire document.");
                }
                document = (JsonObject) element;
            } catch (MalformedJsonException e) {
                throw new JsonSyntaxException(e);
            } catch (IOException e) {
                throw new JsonIOException(e);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
            JsonObject attrs = document.getAsJsonObject("@attributes");

            // A missing or non-numeric "ts" is only logged and does not fail the sync.
            try {
                newSyncReferencePoint = attrs.getAsJsonPrimitive("ts").getAsLong();
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            if (attrs.has("count")) {
                numEntries = attrs.get("count").getAsInt();
            }

            if (document.has("store")) {
                JsonElement store = document.get("store");
                // A single store may come as a bare object rather than a one-element array.
                if (store instanceof JsonObject) {
                    if (!parseStore((JsonObject) store)) {
                        errorWhileSync = true;
                    }
                } else if (store instanceof JsonArray) {
                    JsonArray array = (JsonArray) store;
                    Iterator<JsonElement> storeIterator = array.iterator();
                    int currStore = 0;
                    // Progress is sent before each parse and counts only successful stores, so a
                    // failing store holds the percentage where it is.
                    while (storeIterator.hasNext()) {
                        // report progress
                        sendProgress(2104, messenger,
                                String.format(this.getContext().getString(R.string.sync_stores_updating_from_server_progress),
                                        AppUtils.getInstance().percentOf(currStore, numEntries)));

                        // parse store
                        if (parseStore((JsonObject) storeIterator.next()) == false) {
                            // A failing store does not stop the loop. The remaining stores are
                            // still parsed, but the timestamps below are not advanced, so the next
                            // sync requests the same range again.
                            errorWhileSync = true;
                        } else {
                            currStore++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            errorWhileSync = true;
        }

        if (!errorWhileSync) {
            // A zero or negative timestamp is not stored; storesChanged is raised only when the
            // server reported a positive count.
            if (newSyncReferencePoint != null && newSyncReferencePoint > 0) {
                putPrefForUser(newSyncReferencePoint, "syncStoresServerTs");
                if (numEntries > 0) {
                    storesChanged = true;
                }
            }
            // The local timestamp is written on every successful sync, even when the server
            // timestamp was not advanced.
            putPrefForUser(AppUtils.getInstance().nowSeconds(), "syncStoresLocalTs");
            sendProgress(2105, messenger, getContext().getString(R.string.sync_stores_updating_from_server_done));
        } else {
            androidx.activity.e_2.v(this, R.string.sync_stores_updating_from_server_done_with_errors, 2106, messenger);
        }
    }

    /**
     * Returns the cached FULL_ACCESS token for the current user, fetching it on a cache miss;
     * returns null when there is no user or the login must be redone.
     */
    public final String getAuthToken() {
        AccountManager am = this.accountManager;
        try {
            if (this.currentUser == null) return null;

            String authToken = am.peekAuthToken(currentUser.account, "FULL_ACCESS");

            if (authToken != null) {
                return authToken;
            } else {
                // Blocks until the account authenticator answers, so this must not run on the main
                // thread.
                authToken = am.blockingGetAuthToken(this.currentUser.account, "FULL_ACCESS", false);

                if (authToken != null && authToken.length() > 0) {
                    int tokenResult = -1;

                    // The authenticator returns FAIL_* strings in place of a token, and each known
                    // one maps to a code from 0 to 19; any other string leaves -1 and falls
                    // through to the format check below.
                    switch (authToken) {
                        case "FAIL_FACEBOOK_TWO_ACCOUNTS_FOUND":
                            tokenResult = 18;
                            break;
                        case "FAIL_FACEBOOK_DATA_WRONG":
                            tokenResult = 19;
                            break;
                        case "FAIL_INVALID_CREDENTIALS":
                            tokenResult = 5;
                            break;
                        case "FAIL_LOGIN_CURRENTLY_NOT_POSSIBLE":
                            tokenResult = 0;
                            break;
                        case "FAIL_FACEBOOK_LOGIN_FAILED":
                            tokenResult = 17;
                            break;
                        case "FAIL_ACCEPT_TERMS":
                            tokenResult = 12;
                            break;
                        case "FAIL_ACCEPT_PRIVACY_AND_TERMS_ASK_BIRTHDAY":
                            tokenResult = 14;
                            break;
                        case "FAIL_USER_ACCOUNT_NEEDS_ACTIVATION":
                            tokenResult = 2;
                            break;
                        case "FAIL_ROOTED_DEVICES_FORBIDDEN":
                            tokenResult = 9;
                            break;
                        case "FAIL_MULTIPLE_USERS_FOUND":
                            tokenResult = 7;
                            break;
                        case "FAIL_ACCEPT_PRIVACY":
                            tokenResult = 11;
                            break;
                        case "FAIL_FACEBOOK_ONLY_ADDRESS":
                            tokenResult = 6;
                            break;
                        case "FAIL_FACEBOOK_EXCEPTION":
                            tokenResult = 16;
                            break;
                        case "FAIL_PASSWORD_WRONG":
                            tokenResult = 1;
                            break;
                        case "FAIL_USER_CREATION_FAILED":
                            tokenResult = 15;
                            break;
                        case "FAIL_ACCEPT_PRIVACY_AND_TERMS":
                            tokenResult = 13;
                            break;
                        case "FAIL_FACEBOOK_ONLY_LOGIN":
                            tokenResult = 8;
                            break;
                        case "FAIL_OUTDATED_BETA_VERSION":
                            tokenResult = 10;
                            break;
                        case "FAIL_USER_ACCOUNT_DISABLED":
                            tokenResult = 3;
                            break;
                        case "FAIL_USER_NOT_FOUND":
                            tokenResult = 4;
                            break;
                    }

                    // every known failure result requires a new login
                    switch (tokenResult) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                            putPrefForUser(Boolean.valueOf(true), "forceLoginDialog");
                            try {
                                // The notification is posted only while "loginNotificationShown"
                                // is absent; the stored value is the notification id, so a later
                                // login flow can find it.
                                if (!hasPref("loginNotificationShown")) {
                                    int notificationId = nextNotificationId();
                                    putPrefForUser(Integer.valueOf(notificationId), "loginNotificationShown");
                                    Intent mainActivityIntent = new Intent(context, MainActivity.class);
                                    // The notification id doubles as the request code so
                                    // PendingIntents from different notifications do not replace
                                    // each other; FLAG_IMMUTABLE is required on Android 12 and
                                    // later.
                                    PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    showNotification(Integer.valueOf(notificationId),
                                            getContext().getString(R.string.notification_login_required_title),
                                            getContext().getString(R.string.notification_login_required_description),
                                            "channelImportantAppNotifications", NotificationCompat.PRIORITY_HIGH, null, contentIntent,
                                            mainActivityIntent, Boolean.valueOf(false), false);
                                }
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                            }
                            // The flag is set before the restart so other code checking it sees
                            // the refresh in progress.
                            this.refreshing.set(true);
                            AppUtils.getInstance().restartApp();
                            return null;
                    }

                    // a valid token has the form of a JWT
                    if (!authToken.matches("[A-Za-z0-9-_=]+\\.[A-Za-z0-9-_=]+\\.?[A-Za-z0-9-_.+/=]*")) {
                        AppResourceHolder.getInstance().logException(new Exception("No valid auth token"));
                        this.putPrefForUser(Boolean.valueOf(true), "forceLoginDialog");
                        try {
                            if (!hasPref("loginNotificationShown")) {
                                int notificationId = nextNotificationId();
                                putPrefForUser(Integer.valueOf(notificationId), "loginNotificationShown");
                                Intent mainActivityIntent = new Intent(context, MainActivity.class);
                                PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                showNotification(Integer.valueOf(notificationId),
                                        getContext().getString(R.string.notification_login_required_title),
                                        getContext().getString(R.string.notification_login_required_description),
                                        "channelImportantAppNotifications", NotificationCompat.PRIORITY_HIGH, null, contentIntent,
                                        mainActivityIntent, Boolean.valueOf(false), false);
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                        this.refreshing.set(true);
                        AppUtils.getInstance().restartApp();
                        return null;
                    }
                    // Caching the accepted token lets the next call return it from peekAuthToken
                    // without blocking.
                    am.setAuthToken(this.currentUser.account, "FULL_ACCESS", authToken);
                    return authToken;
                } else {
                    this.putPrefForUser(Boolean.valueOf(true), "forceLoginDialog");
                    AppUtils.getInstance().restartApp();
                    return null;
                }
            }
        } catch (Exception e) {
            // Any exception, including from the restart path, is logged and yields null.
            AppResourceHolder.getInstance().logException(e);
        }
        return null;
    }

    /**
     * Same bookkeeping as recordAdImpression, but it counts a click instead of an impression.
     */
    public final void recordAdImpressionSync(final Ad ad) {
        // The monitor on this is held across both keys, so two click recordings cannot interleave
        // their read-modify-write of the same set.
        synchronized (this) {
            try {
                if (ad.getId() > 0) {
                    String[] baseKeys = new String[]{"us_bancnt", "us_bancnt_lst"};

                    for (String baseKey : baseKeys) {
                        String key = baseKey;

                        try {
                            HashSet<String> stringSet = getStringSetCopy(key, null);
                            int prevClicks = 0;
                            int prevImpressions = 0;

                            if (stringSet != null) {
                                Iterator<String> iterator = stringSet.iterator();
                                while (iterator.hasNext()) {
                                    String value = iterator.next();

                                    try {
                                        if (value.contains(";")) {
                                            String[] parts = value.split(";");
                                            if (parts.length >= 3) {
                                                Integer id = Integer.valueOf(parts[0]);
                                                if (id.equals(ad.getId())) {
                                                    prevClicks = Integer.valueOf(parts[1]);
                                                    prevImpressions = Integer.valueOf(parts[2]);
                                                    iterator.remove();
                                                    break;
                                                }

                                                // delete entry if ad is not active anymore
                                                if (!this.appConfiguration.getBanners().containsKey(id)) {
                                                    iterator.remove();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        AppResourceHolder.getInstance().logException(e);
                                    }
                                }
                            } else {
                                stringSet = new HashSet<>();
                            }

                            // Only the click count grows: "42;3;7;t" becomes "42;4;7;now".
                            String entry = ad.getId() + ";" + (prevClicks + 1) + ";" + prevImpressions + ";" + (System.currentTimeMillis() / 1000);
                            stringSet.add(entry);

                            // save
                            putPrefForUser(stringSet, key);
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }
    }

    /**
     * Returns the id only when a known user was updated, and null for null input, a missing "id"
     * or an unknown user.
     */
    public final Integer updateFavourite(final JsonObject json) {
        if (json == null) {
            return null;
        }
        if (json.has("id")) {
            int id = json.get("id").getAsInt();
            // The id is boxed to Integer, so this lookup only matches a map keyed by Integer.
            if (users != null && users.containsKey(id)) {
                ((User) users.get(id)).setFavourite(json.has("fav") && json.get("fav").getAsString().equals("1"));
                return id;
            }
        }
        return null;
    }

    public final ImageRequest buildImageRequest(final int photoId, final boolean isThumb) {
        String url = "https://srv.app.example/android?command=" + (isThumb ? "getThumb" : "getPhoto") + "&pid=" + photoId;
        RequestBuilder builder = new RequestBuilder();
        builder.addHeader("User-Agent", AppUtils.getInstance().getUserAgent());
        // getAuthToken may block, and on a login failure it restarts the app and returns null.
        builder.addHeader("Authorization", "Bearer " + getAuthToken());
        builder.locked = true;
        return new ImageRequest(url, new RequestHeaders(builder.headers));
    }

    public final void recordAdClick(int adId) {
        // loadNotes must leave pendingEvents non-null, since the put below dereferences it.
        if (pendingEvents == null) {
            loadNotes();
        }
        // The key includes the user, the ad and the current second, so two clicks on the same ad
        // within one second share one event.
        String uniqueId = "adclick_" + getUserKey() + "_" + adId + "_" + AppUtils.getInstance().nowSeconds();
        pendingEvents.put(uniqueId, new AdClickEvent(adId));
        flushEvents(false);

        try {
            // Asks the sync service to upload user events; a failure to start it is only logged,
            // and the event stays queued.
            Intent registerServiceIntent = new Intent(context, SyncIntentService.class);
            registerServiceIntent.putExtra("syncMode", "userEvents");
            getContext().startService(registerServiceIntent);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Parses the downloaded user document. Unlike the store sync, it writes no preferences: the
     * timestamps and the new and updated ids are returned in SyncChanges for the caller to apply.
     */
    public final SyncChanges syncUsersFromStream(final InputStream downloadStream, final long contentLength, final Messenger messenger) {
        HashSet<Integer> newUserIds = new HashSet<Integer>();
        HashSet<Integer> updatedUserIds = new HashSet<Integer>();

        androidx.activity.e_2.v(this, R.string.sync_users_updating_from_server, 2404, messenger);

        boolean errorWhileSync = false;
        int numEntries = 0;
        Long newSyncReferencePoint = null;

        newSyncReferencePoint = getLongPref(0L, "syncUsersServerTs");
        try {
            BufferedReader stream = new BufferedReader(new InputStreamReader(new ProgressInputStream(downloadStream, contentLength, new AlertDialogBuilder(R.string.sync_users_updating_from_server_progress_download, this), messenger)));

            JsonObject document;
            try {
                JsonStreamReader jsonReader = new JsonStreamReader(stream);
                JsonElement element = com.facebook.login.l_2.j(jsonReader);
                if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonSyntaxException("Did not consume the entire document.");
                }
                document = (JsonObject) element;
            } catch (MalformedJsonException e) {
                throw new JsonSyntaxException(e);
            } catch (IOException e) {
                throw new JsonIOException(e);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
            JsonObject attrs = document.getAsJsonObject("@attributes");

            try {
                newSyncReferencePoint = attrs.getAsJsonPrimitive("ts").getAsLong();
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            if (attrs.has("count")) {
                numEntries = attrs.get("count").getAsInt();
            }

            if (document.has("user")) {
                JsonElement user = document.get("user");
                if (user instanceof JsonObject) {
                    try {
                        // The flag tells an update of a known user (true) from a new user (false);
                        // a null value adds the id to neither set.
                        FlaggedValue userId = parseUser(((JsonObject) user).getAsJsonObject("@attributes"));
                        if (userId.value != null) {
                            if (userId.flag) {
                                updatedUserIds.add(userId.value);
                            } else {
                                newUserIds.add(userId.value);
                            }
                        }

                    } catch (Exception e2) {
                        AppResourceHolder.getInstance().logException(e2);
                        errorWhileSync = true;
                    }
                } else if (user instanceof JsonArray) {
                    JsonArray array = (JsonArray) user;
                    Iterator<JsonElement> userIterator = array.iterator();
                    int currUser = 0;
                    while (userIterator.hasNext()) {
                        // Incremented before parsing, so the percentage includes the user being
                        // parsed, unlike the store sync, which counts completed stores.
                        currUser++;
                        // report progress
                        sendProgress(2404, messenger,
                                String.format(this.getContext().getString(R.string.sync_users_updating_from_server_progress),
                                        AppUtils.getInstance().percentOf(currUser, numEntries)));

                        // parse user
                        try {
                            FlaggedValue userId = parseUser(((JsonObject) userIterator.next()).getAsJsonObject("@attributes"));
                            if (userId.value != null) {
                                if (userId.flag) {
                                    updatedUserIds.add(userId.value);
                                } else {
                                    newUserIds.add(userId.value);
                                }
                            }

                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                            errorWhileSync = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only logged here; errorWhileSync reflects failures while parsing single users.
            AppResourceHolder.getInstance().logException(e);
        }

        SyncChanges changes = new SyncChanges();
        if (!errorWhileSync) {
            // Both timestamps are set together and only without errors, so the caller either
            // advances both or neither.
            if (newSyncReferencePoint != null && newSyncReferencePoint > 0) {
                changes.usersServerTs = newSyncReferencePoint;
                changes.usersLocalTs = AppUtils.getInstance().nowSeconds();
            }
            androidx.activity.e_2.v(this, R.string.sync_users_updating_from_server_done, 2405, messenger);
        } else {
            androidx.activity.e_2.v(this, R.string.sync_users_updating_from_server_done_with_errors, 2406, messenger);
        }

        // Each id field is assigned only when its set is non-empty.
        if (newUserIds.size() != 0 || updatedUserIds.size() != 0) {
            if (newUserIds.size() > 0) {
                changes.newUserIds = newUserIds;
            }
            if (updatedUserIds.size() > 0) {
                changes.updatedUserIds = updatedUserIds;
            }
        }

        return changes;
    }
}
