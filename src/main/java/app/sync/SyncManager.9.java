package app.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Messenger;
import android.text.TextUtils;
import app.comments.Commentable;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;
import de.quasania.quasania.R;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.storefinder.OpeningHours;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.user.CurrentUser;
import de.quasania.quasania.user.User;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncManager extends BaseManager {
    // stores by id
    public ConcurrentHashMap<Integer, Store> stores;
    // users by id
    public volatile LinkedHashMap<Integer, User> users;
    public CurrentUser currentUser;
    public final AtomicBoolean busy = new AtomicBoolean(false);
    public AccountManager accountManager;
    public String[] weekdayNames;
    public int count;

    /**
     * Parses one store entry and keeps the stores map in step with it, keyed by id. A store with
     * active "1" is added or replaced. A store with active "0" is removed. An entry with no active
     * flag, or any other value, leaves the map unchanged. Returns false if any exception was
     * logged; a single bad opening-hours day still lets the store be saved.
     */
    public final boolean parseStore(JsonObject jStore) {
        boolean err = false;
        try {
            // get the store id
            final JsonObject jStoreAtt = jStore.getAsJsonObject("@attributes");
            final int id = jStoreAtt.get("id").getAsInt();
            // Only the string "1" counts as active; a missing flag drops into the else branch,
            // which removes a store only on an explicit "0".
            if (jStoreAtt.has("active") && jStoreAtt.get("active").getAsString().equals("1")) { // only active stores

                // opening hours
                final ArrayList<String> ohList = new ArrayList<>();
                if (jStore.has("openingHours")) {
                    final JsonObject jOh = jStore.getAsJsonObject("openingHours");
                    if (jOh.has("open")) {
                        final JsonElement ohDay = jOh.get("open");
                        // "open" can be a single object or an array. Both forms are flattened into
                        // the same day v from v till strings.
                        if (ohDay instanceof JsonObject) {
                            final JsonObject tmpObj = ((JsonObject) ohDay).getAsJsonObject("@attributes");
                            ohList.add(tmpObj.get("day").getAsString() + 'v'
                                    + tmpObj.get("from").getAsString() + 'v'
                                    + tmpObj.get("till").getAsString());
                        } else if (ohDay instanceof JsonArray) {
                            for (final JsonElement day : (JsonArray) ohDay) {
                                // A malformed day is logged and skipped, and the remaining days
                                // are still parsed. The method then reports false.
                                try {
                                    final JsonObject dayObj = ((JsonObject) day).getAsJsonObject("@attributes");
                                    ohList.add(dayObj.get("day").getAsString() + 'v'
                                            + dayObj.get("from").getAsString() + 'v'
                                            + dayObj.get("till").getAsString());
                                } catch (final Exception e) {
                                    AppResourceHolder.getInstance().logException(e);
                                    err = true;
                                }
                            }
                        }
                    }
                }

                // opening hours per weekday
                final ArrayList<String> ohMon = new ArrayList<>();
                final ArrayList<String> ohTue = new ArrayList<>();
                final ArrayList<String> ohWed = new ArrayList<>();
                final ArrayList<String> ohThu = new ArrayList<>();
                final ArrayList<String> ohFri = new ArrayList<>();
                final ArrayList<String> ohSat = new ArrayList<>();
                final ArrayList<String> ohSun = new ArrayList<>();
                for (final String oh : ohList) {
                    // Each entry has the form day v from v till, e.g. "0v0900v1830", which becomes
                    // "09:00-18:30" for Monday. A time shorter than two characters throws into the
                    // outer catch, so the whole store is skipped and an existing entry keeps its
                    // old data.
                    final String[] timeArr = oh.split("v");
                    final String from = timeArr[1].substring(0, 2) + ':' + timeArr[1].substring(2);
                    final String till = timeArr[2].substring(0, 2) + ':' + timeArr[2].substring(2);
                    // Day 0 is Monday through 6 for Sunday. Any other day value is dropped without
                    // error.
                    if (timeArr[0].equals("0"))
                        ohMon.add(from + '-' + till);
                    else if (timeArr[0].equals("1"))
                        ohTue.add(from + '-' + till);
                    else if (timeArr[0].equals("2"))
                        ohWed.add(from + '-' + till);
                    else if (timeArr[0].equals("3"))
                        ohThu.add(from + '-' + till);
                    else if (timeArr[0].equals("4"))
                        ohFri.add(from + '-' + till);
                    else if (timeArr[0].equals("5"))
                        ohSat.add(from + '-' + till);
                    else if (timeArr[0].equals("6"))
                        ohSun.add(from + '-' + till);
                }
                // Weekday arrays are passed Monday first, and days without entries get empty
                // arrays.
                final OpeningHours openingHours = new OpeningHours(
                        ohMon.toArray(new String[ohMon.size()]),
                        ohTue.toArray(new String[ohTue.size()]),
                        ohWed.toArray(new String[ohWed.size()]),
                        ohThu.toArray(new String[ohThu.size()]),
                        ohFri.toArray(new String[ohFri.size()]),
                        ohSat.toArray(new String[ohSat.size()]),
                        ohSun.toArray(new String[ohSun.size()]),
                        weekdayNames,
                        getContext().getString(R.string.closed));

                // address
                String address = "";
                if (jStoreAtt.has("address")) {
                    address = jStoreAtt.has("address2") ?
                            jStoreAtt.get("address").getAsString() + '\n' + jStoreAtt.get("address2").getAsString()
                            : jStoreAtt.get("address").getAsString();
                }

                // flags
                boolean bio = false;
                boolean clothing = false;
                boolean shoes = false;
                boolean houseAndGarden = false;
                if (jStoreAtt.has("flags")) {
                    final String flags = jStoreAtt.get("flags").getAsString();
                    // Flags is a set of letters checked by contains, so their order does not
                    // matter. A missing flags attribute leaves all four false.
                    bio = flags.contains("C");
                    clothing = flags.contains("F");
                    shoes = flags.contains("H");
                    houseAndGarden = flags.contains("S");
                }

                // phone
                final String phone = jStoreAtt.has("phone") ?
                        jStoreAtt.get("phone").getAsString() : null;

                // web
                final String web = jStoreAtt.has("web") ?
                        jStoreAtt.get("web").getAsString() : null;

                // get comments if the store is already available
                ConcurrentHashMap comments = null;
                // A new Store instance replaces the old one. Without carrying its comments over,
                // every store refresh would drop the comments already loaded. Empty comment maps
                // are not copied back.
                if (stores.containsKey(id))
                    comments = stores.get(id).getComments();

                // lat, lng, name, zip, city and country are required. A missing one throws before
                // the put, so the map is not touched for this id.
                stores.put(id, new Store(
                        id,
                        Double.valueOf(jStoreAtt.get("lat").getAsString()),
                        Double.valueOf(jStoreAtt.get("lng").getAsString()),
                        SyncHelper.getInstance().unescapeXml(jStoreAtt.get("name").getAsString()),
                        SyncHelper.getInstance().unescapeXml(address),
                        jStoreAtt.get("zip").getAsString(),
                        SyncHelper.getInstance().unescapeXml(jStoreAtt.get("city").getAsString()),
                        SyncHelper.getInstance().unescapeXml(jStoreAtt.get("country").getAsString()),
                        phone,
                        web,
                        shoes,
                        houseAndGarden,
                        clothing,
                        bio,
                        openingHours));

                // set comments again
                if (comments != null && comments.size() > 0)
                    stores.get(id).setComments(comments);
            } else if (stores.containsKey(id) && jStoreAtt.has("active") && jStoreAtt.get("active").getAsString().equals("0"))
                stores.remove(id);
        } catch (final Exception e) {
            AppResourceHolder.getInstance().logException(e);
            err = true;
        }
        return !err;
    }

    /**
     * Uploads a comment to the web server
     *
     * @param commentable the {@link Commentable} to post the comment for
     * @param text the text to post
     * @param attachments a list of files to be attached
     * @param msgHandler the {@link Messenger} of the UI
     * @return the response of the server, or null on failure
     */
    public final String uploadComment(
            Commentable commentable,
            String text,
            File[] attachments,
            Integer replyTo,
            Messenger msgHandler,
            Boolean reAuth) {

        final ContentType textType = PreloadDefaults.jsonContentType;

        sendMessage(
                1001,
                getContext().getString(R.string.establishing_connection),
                msgHandler,
                "syncStatus",
                "syncStatusText");

        final String stcid = String.valueOf(commentable.getType());

        // FileNotFoundException and ConnectException are subclasses of IOException, so their catch
        // blocks must stay ahead of the IOException one. Otherwise they would be unreachable and
        // the user would get the generic connection message.
        try {
            final HttpPost postMsg = createRequest(true);

            final MultipartEntityBuilder entitity = MultipartEntityBuilder.create();

            entitity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            entitity.addPart("command", new StringBody("createComment", textType));
            entitity.addPart("country", new StringBody(getStringPref("us_country", "--"), textType));
            entitity.addPart("language", new StringBody(SyncHelper.getInstance().getLanguageCode(), textType));
            entitity.addPart("loc", new StringBody(SyncHelper.getInstance().getLocaleOrDefault(), textType));
            entitity.addPart("subject", new StringBody(commentable.getId(), textType));
            entitity.addPart("id", new StringBody(stcid, textType));
            entitity.addPart("text", new StringBody(text, textType));

            // The reply id is sent only when it is positive; null or 0 posts a top-level comment.
            if (replyTo != null && replyTo > 0)
                entitity.addPart("rpl", new StringBody(String.valueOf(replyTo), textType));

            // Files are numbered from zero, e.g. three attachments give file0, file1 and file2 and
            // imgcnt=3. imgcnt is always sent, as "0" when there are no files.
            int counter = 0;
            if (attachments != null && attachments.length > 0) {
                for (final File attachment : attachments)
                    entitity.addPart("file" + counter++, new FileBody(attachment, ContentType.DEFAULT_BINARY));
            }
            entitity.addPart("imgcnt", new StringBody(String.valueOf(counter), textType));

            final HttpEntity reqEntity = entitity.build();

            final SyncProgressListener listener = new SyncProgressListener(this, msgHandler, 0);
            // The wrapper reports upload progress to the UI messenger through the listener.
            postMsg.setEntity(new ProgressHttpEntity(reqEntity, listener));

            final CloseableHttpClient httpClient = BaseManager.createHttpClient();
            final HttpResponse response = httpClient.execute(postMsg);

            final int status = response.getStatusLine().getStatusCode();
            // The body is read before the client is closed, because closing releases the
            // connection the entity streams from.
            if (status == HttpStatus.SC_OK) {
                final String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
                return responseString;
            } else if (status == HttpStatus.SC_UNAUTHORIZED && (reAuth == null || !reAuth)) {
                // if the login is wrong, we try to relogin
                httpClient.close();
                invalidateAuthToken();
                return uploadComment(commentable, text, attachments, replyTo, msgHandler, true);
            } else {
                httpClient.close();
                // Every other status becomes an IOException and reaches its catch block, so the
                // user sees the check-connection message.
                throw new IOException("Server returned non-OK status: " + status);
            }
        } catch (final FileNotFoundException e) {
            sendMessage(
                    9004,
                    getContext().getString(R.string.fail_error_try_again_later),
                    msgHandler,
                    "syncStatus",
                    "syncStatusText");
            AppResourceHolder.getInstance().logException(e);
        } catch (final ConnectException e) {
            sendMessage(
                    9001,
                    getContext().getString(R.string.fail_no_internet_try_again),
                    msgHandler,
                    "syncStatus",
                    "syncStatusText");
            AppResourceHolder.getInstance().logException(e);
        } catch (final IOException e) {
            sendMessage(
                    9002,
                    getContext().getString(R.string.fail_check_internet_connection),
                    msgHandler,
                    "syncStatus",
                    "syncStatusText");
            AppResourceHolder.getInstance().logException(e);
        } catch (final Exception e) {
            sendMessage(
                    9004,
                    getContext().getString(R.string.fail_error_try_again_later),
                    msgHandler,
                    "syncStatus",
                    "syncStatusText");
            AppResourceHolder.getInstance().logException(e);
        }
        // Every failure path ends here after a status message has been sent and the exception
        // logged.
        return null;
    }

    /**
     * Gets the next unique notification-id
     * @return the notification id
     */
    public final int nextNotificationId() {
        // Stored as the last id handed out, with a default of 1000, so the first id is 1001.
        final int notificationId = getIntPref(1000, "notificationIdInc") + 1;
        putPrefForUser(notificationId, "notificationIdInc");
        return notificationId;
    }

    /**
     * Parses a {@link User} from a XML line (JSON) to the internal store
     * @param jUser the JsonObject
     * @return the user id, flagged if the user was removed
     */
    public final FlaggedValue parseUser(final JsonObject jUser) {
        final boolean deleted;

        // Returns true only for entries whose "a" is not "1"; those are removed whether or not
        // they were cached.
        final Integer userId = jUser.get("i").getAsInt();
        if (jUser.has("a") && jUser.get("a").getAsString().equals("1")) {

            Integer photoId = null;
            // An empty "p" means no photo. A null photoId never overwrites an existing photo
            // below.
            if (jUser.has("p") && jUser.get("p").getAsString().length() > 0)
                photoId = jUser.get("p").getAsInt();

            final String username = SyncHelper.getInstance().unescapeXml(jUser.get("u").getAsString());
            final String shownName = SyncHelper.getInstance().unescapeXml(jUser.get("s").getAsString());
            final int chatable = jUser.get("c").getAsInt();

            // For the logged-in user, the account data and prefs are updated as well as the cached
            // object.
            if (getCurrentUser() != null && getUserKey() != null && getUserKey().equals(userId)) {
                // check if the current user object is still unchanged, if not, update it in the cache
                if (!users.containsKey(userId) || users.get(userId) != getCurrentUser())
                    storeCurrentUser();

                // check if the username has changed
                if (!getCurrentUser().getUsername().equals(username) && !TextUtils.isEmpty(username)
                        && currentUser != null && username != null && username.length() > 0
                        && !username.equals(currentUser.account.name)) {

                    // copy the old account to a new one with the new username
                    final Account oldAccount = currentUser.account;
                    final AccountManager manager = accountManager;
                    final String mail = manager.getUserData(oldAccount, "MAIL");
                    final String accountUserId = manager.getUserData(oldAccount, "USER_ID");
                    final String accountPhotoId = manager.getUserData(oldAccount, "PHOTO_ID");
                    final String accountShownName = manager.getUserData(oldAccount, "SHOWN_NAME");
                    final String isFacebookUser = manager.getUserData(oldAccount, "IS_FACEBOOK_USER");
                    final String facebookId = manager.getUserData(oldAccount, "FACEBOOK_ID");
                    final String facebookToken = manager.getUserData(oldAccount, "FBTOKEN");
                    final String password = manager.getPassword(oldAccount);
                    final String accountType = oldAccount.type;
                    // The token is read while the old account still exists, so the new account
                    // gets a token.
                    final String authToken = getAuthToken();
                    final Account account = new Account(username, accountType);
                    manager.addAccountExplicitly(account, password, null);
                    manager.setUserData(account, "MAIL", mail);
                    manager.setUserData(account, "USER_ID", accountUserId);
                    manager.setUserData(account, "PHOTO_ID", accountPhotoId);
                    manager.setUserData(account, "SHOWN_NAME", accountShownName);
                    manager.setUserData(account, "IS_FACEBOOK_USER", isFacebookUser);
                    manager.setUserData(account, "FACEBOOK_ID", facebookId);
                    manager.setUserData(account, "FBTOKEN", facebookToken);
                    manager.setAuthToken(account, "FULL_ACCESS", authToken);
                    manager.setPassword(account, password);

                    // save the new username to the prefs
                    putPrefForUser(username, "userName");

                    // set the new account
                    getCurrentUser().account = account;
                    getCurrentUser().setUsername(username);

                    // remove all the old accounts
                    LoginActivity.removeOtherAccounts(manager, username);
                }

                // check if the shown name has changed
                if (!getCurrentUser().getShownName().equals(shownName) && !TextUtils.isEmpty(shownName)) {
                    getCurrentUser().setShownName(shownName);
                    accountManager.setUserData(
                            getCurrentUser().account, "SHOWN_NAME", shownName);
                }

                // check if the photo_id has changed
                if (photoId != null && !photoId.equals(getCurrentUser().getPhotoId()))
                    setPhotoId(photoId, false, false);

                // check if the chat flag is set
                if (getCurrentUser().getChatable() != chatable
                        || chatable != getIntPref(0, "us_userChatable")) {
                    getCurrentUser().setChatable(chatable);
                    putPrefForUser(chatable, "us_userChatable");
                }

                deleted = false;
            } else if (users.containsKey(userId)) {
                // check if the username has changed
                if (!users.get(userId).getUsername().equals(username) && !TextUtils.isEmpty(username))
                    users.get(userId).setUsername(username);

                // check if the shown name has changed
                if (!users.get(userId).getShownName().equals(shownName) && !TextUtils.isEmpty(shownName))
                    users.get(userId).setShownName(shownName);

                // check if the photo_id has changed
                if (photoId != null && !photoId.equals(users.get(userId).getPhotoId()))
                    users.get(userId).setPhotoId(photoId);

                // check if the chatable flag has changed
                if (chatable != users.get(userId).getChatable())
                    users.get(userId).setChatable(chatable);

                deleted = false;
            } else {
                // Users unknown to the cache are added here; updates above keep their existing
                // position in the ordered map.
                users.put(userId, new User(userId, username, shownName, photoId, chatable));
                deleted = false;
            }
        } else {
            users.remove(userId);
            deleted = true;
        }

        final FlaggedValue result = new FlaggedValue();
        result.flag = deleted;
        result.value = userId;
        return result;
    }
}
