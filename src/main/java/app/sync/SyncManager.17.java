package app.sync;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.SparseArray;

import app.comments.Rateable;
import app.core.PreloadDefaults;
import app.log.ErrorReporter;
import app.net.EntityConfig;
import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;
import de.quasania.quasania.projects.PublicSewingDiaryItem;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.syncservice.ChatBlockEvent;
import de.quasania.quasania.syncservice.PurchaseEvent;
import de.quasania.quasania.syncservice.SetCountryEvent;
import de.quasania.quasania.syncservice.SetFindableEvent;
import de.quasania.quasania.syncservice.SetHomeEvent;
import de.quasania.quasania.syncservice.SyncIntentService;
import de.quasania.quasania.syncservice.UnFavorPublicSewingDiaryItemEvent;
import de.quasania.quasania.syncservice.UnFavorStoreEvent;
import de.quasania.quasania.syncservice.UnFavorUserEvent;
import de.quasania.quasania.syncservice.UnLikePublicSewingDiaryEvent;
import de.quasania.quasania.user.CurrentUser;
import de.quasania.quasania.user.User;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds in-memory state for users, stores and diary items, together with the queue of pending user
 * events. It also sends single requests to the server, each retried once on 401.
 */
public final class SyncManager extends BaseManager {

    public boolean dirty2 = false;

    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final AtomicBoolean ready = new AtomicBoolean(true);
    public ConcurrentHashMap cache;
    public ConcurrentHashMap cache2 = new ConcurrentHashMap<>();
    public SparseArray callbacks = new SparseArray<>();

    public ConcurrentHashMap pendingEvents;
    public ConcurrentHashMap stores;

    public int retryCount;

    public AccountManager accountManager;
    /**
     * Volatile so that a map assigned on one thread is seen by readers on other threads.
     */
    public volatile LinkedHashMap users;
    public CurrentUser currentUser;

    public final void setUserFavorite(int uid, boolean favorite) {
        // Users missing from the loaded map are ignored entirely, and no event is queued for them.
        if (users != null && users.containsKey(uid)) {
            ((User) users.get(uid)).updateFavorite(favorite);
            launchAdLoad(context, Collections.singletonList((User) users.get(uid)));
        } else return;

        // The put below requires pendingEvents to be non-null after loadNotes().
        if (pendingEvents == null) loadNotes();
        // Keys are scoped to the current user key and the target id. A second toggle before the
        // queue is sent replaces the earlier event, so only the last state is kept for that user
        // and target.
        pendingEvents.put("user_" + getUserKey() + "_" + uid, new UnFavorUserEvent(uid, favorite));
        flushEvents(false);
        // The event is already in pendingEvents at this point. If the service cannot be started,
        // the failure is only logged and the event stays queued.
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            ErrorReporter.getInstance().logException(x);
        }
    }

    public final void setStoreFavorite(int sid, boolean favorite) {
        // As with users, an unknown store id returns without queuing anything.
        if (stores != null && stores.containsKey(sid)) {
            ((Store) stores.get(sid)).setFavorite(favorite);
            syncPendingItems(false);
        } else {
            return;
        }
        if (pendingEvents == null) loadNotes();
        pendingEvents.put("store_" + getUserKey() + "_" + sid, new UnFavorStoreEvent(sid, favorite));
        flushEvents(false);
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            ErrorReporter.getInstance().logException(x);
        }
    }

    public final void setProjectLike(PublicSewingDiaryItem m, boolean like) {
        // A failure while patching local state is caught here so that the event below is still
        // queued.
        try {
            if (callbacks != null && callbacks.get(m.getDiaryId()) != null) {
                ((TimestampedState) callbacks.get(m.getDiaryId())).state.liked = like;
                ((TimestampedState) callbacks.get(m.getDiaryId())).state.likeCount = like ? ((TimestampedState) callbacks.get(m.getDiaryId())).state.likeCount + 1 : ((TimestampedState) callbacks.get(m.getDiaryId())).state.likeCount - 1;
                // The count is clamped at zero. An unlike when the count is 0 gives -1, which
                // becomes 0.
                if (((TimestampedState) callbacks.get(m.getDiaryId())).state.likeCount < 0) {
                    ((TimestampedState) callbacks.get(m.getDiaryId())).state.likeCount = 0;
                }
            }
            // Every cached list holding this diary item is patched in place, so the change shows
            // without a reload.
            if (cache2 != null) {
                for (Object co : cache2.values()) {
                    CacheEntry ce = (CacheEntry) co;
                    if (ce.data != null && ce.data.items != null) {
                        for (Object o : ce.data.items.values()) {
                            PublicSewingDiaryItem pm = (PublicSewingDiaryItem) o;
                            if (pm.getDiaryId() == m.getDiaryId()) {
                                pm.setMyLike(like);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(e);
        }
        // The event is queued even if the local update above threw.
        if (pendingEvents == null) loadNotes();
        pendingEvents.put("projectlik_" + getUserKey() + "_" + m.getDiaryId(), new UnLikePublicSewingDiaryEvent(m, like));
        flushEvents(false);
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            ErrorReporter.getInstance().logException(x);
        }
    }

    public final void setProjectFavorite(PublicSewingDiaryItem m, boolean favorite) {
        if (cache2 != null) {
            // The cache2 entry built with only the last flag set is removed so that it gets
            // rebuilt. Other entries are patched in place below.
            String ck = buildCacheKey(null, -1, null, null, null, null, null, false, false, false, true);
            cache2.remove(ck);
        }
        try {
            if (callbacks != null && callbacks.get(m.getDiaryId()) != null) {
                ((TimestampedState) callbacks.get(m.getDiaryId())).state.favorited = favorite;
                ((TimestampedState) callbacks.get(m.getDiaryId())).state.favoriteCount = favorite ? ((TimestampedState) callbacks.get(m.getDiaryId())).state.favoriteCount + 1 : ((TimestampedState) callbacks.get(m.getDiaryId())).state.favoriteCount - 1;
                if (((TimestampedState) callbacks.get(m.getDiaryId())).state.favoriteCount < 0) {
                    ((TimestampedState) callbacks.get(m.getDiaryId())).state.favoriteCount = 0;
                }
            }
            if (cache2 != null) {
                for (Object co : cache2.values()) {
                    CacheEntry ce = (CacheEntry) co;
                    if (ce.data != null && ce.data.items != null) {
                        for (Object o : ce.data.items.values()) {
                            PublicSewingDiaryItem pm = (PublicSewingDiaryItem) o;
                            if (pm.getDiaryId() == m.getDiaryId()) {
                                pm.setMyFavorite(favorite);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(e);
        }
        if (pendingEvents == null) loadNotes();
        pendingEvents.put("projectfav_" + getUserKey() + "_" + m.getDiaryId(), new UnFavorPublicSewingDiaryItemEvent(m, favorite));
        flushEvents(false);
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            ErrorReporter.getInstance().logException(x);
        }
    }

    public final void queueChatBlock(int uid, boolean blocked) {
        if (pendingEvents == null) loadNotes();
        pendingEvents.put("chatblock_" + getUserKey() + "_" + uid, new ChatBlockEvent(uid, blocked));
        flushEvents(false);
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            ErrorReporter.getInstance().logException(x);
        }
    }

    /**
     * The whole body is guarded, so a failure in loadNotes() or the put is logged instead of
     * thrown to the caller.
     */
    public final void queuePurchase(int uid, int type, String orderId, String productId, String purchaseToken, String json, String price, String currency, long purchaseTime) {
        try {
            if (pendingEvents == null) loadNotes();
            // Purchase keys use type and order id but not the user key. Queuing the same order
            // twice leaves only one pending event.
            pendingEvents.put("pur_" + type + "_" + orderId, new PurchaseEvent(uid, type, orderId, productId, purchaseToken, json, price, currency, purchaseTime));
            flushEvents(false);
            try {
                Intent i = new Intent(context, SyncIntentService.class);
                i.putExtra("syncMode", "userEvents");
                getContext().startService(i);
            } catch (Exception x) {
                ErrorReporter.getInstance().logException(x);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(e);
        }
    }

    /**
     * Sends a single purchase as a multipart form and returns the response body on 200. Every
     * failure, including a second 401, is logged and returns null, so callers can only tell
     * success from failure by a non-null result.
     */
    public final String sendPurchase(PurchaseEvent m, Boolean retried) {
        try {
            HttpEntityEnclosingRequestBase post = createRequest(true);
            MultipartEntityBuilder mpeb = MultipartEntityBuilder.create();
            mpeb.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            mpeb.addPart("command", new StringBody("purchase", PreloadDefaults.jsonContentType));
            mpeb.addPart("country", new StringBody(getStringPref("us_country", "--"), PreloadDefaults.jsonContentType));
            mpeb.addPart("language", new StringBody(AppUtils.getInstance().getLanguageCode(), PreloadDefaults.jsonContentType));
            mpeb.addPart("loc", new StringBody(AppUtils.getInstance().getLocaleOrDefault(), PreloadDefaults.jsonContentType));
            mpeb.addPart("uid", new StringBody(String.valueOf(m.getUserId()), PreloadDefaults.jsonContentType));
            mpeb.addPart("typ", new StringBody(String.valueOf(m.getType()), PreloadDefaults.jsonContentType));
            mpeb.addPart("oid", new StringBody(m.getOrderId(), PreloadDefaults.jsonContentType));
            mpeb.addPart("pid", new StringBody(m.getProductId(), PreloadDefaults.jsonContentType));
            mpeb.addPart("pto", new StringBody(m.getPurchaseToken(), PreloadDefaults.jsonContentType));
            mpeb.addPart("jso", new StringBody(m.getJson(), PreloadDefaults.jsonContentType));
            mpeb.addPart("prc", new StringBody(m.getPrice(), PreloadDefaults.jsonContentType));
            mpeb.addPart("cur", new StringBody(m.getCurrency(), PreloadDefaults.jsonContentType));
            mpeb.addPart("tsp", new StringBody(String.valueOf(m.getPurchaseTime()), PreloadDefaults.jsonContentType));
            HttpEntity entity = mpeb.build();
            EntityConfig config = new EntityConfig(3);
            post.setEntity(new ProgressHttpEntity(entity, config));
            CloseableHttpClient httpClient = createHttpClient();
            HttpResponse response = httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            // The body is read before the client is closed, because closing first would discard
            // the response.
            if (statusCode == 200) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
                return result;
            }
            // Only a 401 on the first attempt is retried. A second 401, or any other non-200
            // status, throws and is logged by the catch below, so the method returns null. A null
            // retried counts as a first attempt.
            if (statusCode != 401 || retried != null && retried) {
                httpClient.close();
                throw new IOException("Server returned non-OK status: " + statusCode);
            }
            // Auth token rejected: invalidate it and retry once
            httpClient.close();
            // The rejected token is dropped before the recursive call so that the retry asks for a
            // new one. The retry passes TRUE, so there is at most one retry.
            invalidateAuthToken();
            return sendPurchase(m, Boolean.TRUE);
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(e);
            return null;
        }
    }

    /**
     * Sends a rating as a URL-encoded form and reports progress codes 1001 and 1002 to the
     * messenger. A retry re-enters this method and reports 1001 again.
     */
    public final String sendRating(Rateable rateable, int rating, Messenger messenger, Boolean retried) {
        reportStatus(1001, getContext().getString(de.quasania.quasania.R.string.rate_establishing_connection), messenger, "syncStatus", "syncStatusText");
        try {
            HttpEntityEnclosingRequestBase post = createRequest(true);
            ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
            datas.add(new BasicNameValuePair("command", "setRating"));
            datas.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
            datas.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
            datas.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
            datas.add(new BasicNameValuePair("subject", rateable.getSubject()));
            datas.add(new BasicNameValuePair("id", String.valueOf(rateable.getId())));
            datas.add(new BasicNameValuePair("rating", String.valueOf(rating)));
            post.setEntity(new UrlEncodedFormEntity(datas, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();
            reportStatus(1002, getContext().getString(de.quasania.quasania.R.string.rate_posting), messenger, "syncStatus", "syncStatusText");
            HttpResponse response = httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
                return result;
            }
            if (statusCode != 401 || retried != null && retried) {
                httpClient.close();
                throw new IOException("Server returned non-OK status: " + statusCode);
            }
            // Auth token rejected: invalidate it and retry once
            httpClient.close();
            invalidateAuthToken();
            return sendRating(rateable, rating, messenger, Boolean.TRUE);
        } catch (IOException e) {
            ErrorReporter.getInstance().logException(e);
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(e);
        }
        return null;
    }

    /**
     * Empty or null subject and reason are sent as "-". The text is sent unchanged.
     */
    public final String sendReport(String subject, int id, String reason, String text, Boolean retried) {
        try {
            HttpEntityEnclosingRequestBase post = createRequest(true);
            String subjectValue;
            if (TextUtils.isEmpty(subject)) {
                subjectValue = "-";
            } else {
                subjectValue = subject;
            }
            String reasonValue;
            if (TextUtils.isEmpty(reason)) {
                reasonValue = "-";
            } else {
                reasonValue = reason;
            }
            ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
            datas.add(new BasicNameValuePair("command", "report"));
            datas.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
            datas.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
            datas.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
            datas.add(new BasicNameValuePair("subject", subjectValue));
            datas.add(new BasicNameValuePair("id", String.valueOf(id)));
            datas.add(new BasicNameValuePair("rsn", reasonValue));
            datas.add(new BasicNameValuePair("txt", text));
            post.setEntity(new UrlEncodedFormEntity(datas, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();
            HttpResponse response = httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
                return result;
            }
            if (statusCode != 401 || retried != null && retried) {
                httpClient.close();
                throw new IOException("Server returned non-OK status: " + statusCode);
            }
            // Auth token rejected: invalidate it and retry once
            httpClient.close();
            invalidateAuthToken();
            // The retry passes the normalized values. They are already non-empty, so they go out
            // unchanged.
            return sendReport(subjectValue, id, reasonValue, text, Boolean.TRUE);
        } catch (IOException e) {
            ErrorReporter.getInstance().logException(e);
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(e);
        }
        return null;
    }

    /**
     * Null content returns null at once, without reporting any status to the messenger.
     */
    public final String sendStoreUpdate(String content, Messenger messenger, Boolean retried) {
        if (content == null) {
            return null;
        }
        reportStatus(1001, getContext().getString(de.quasania.quasania.R.string.edit_store_sending_progress_establishing_connection),
                messenger, "syncStatus", "syncStatusText");
        try {
            HttpEntityEnclosingRequestBase post = createRequest(true);
            ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
            datas.add(new BasicNameValuePair("command", "informStoreUpdate"));
            datas.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
            datas.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
            datas.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
            datas.add(new BasicNameValuePair("content", content));
            post.setEntity(new UrlEncodedFormEntity(datas, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();
            reportStatus(1002, getContext().getString(de.quasania.quasania.R.string.edit_store_sending_progress_sending), messenger,
                    "syncStatus", "syncStatusText");
            HttpResponse response = httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
                return result;
            }
            if (statusCode != 401 || retried != null && retried) {
                httpClient.close();
                throw new IOException("Server returned non-OK status: " + statusCode);
            }
            // Auth token rejected: invalidate it and retry once
            httpClient.close();
            invalidateAuthToken();
            return sendStoreUpdate(content, messenger, Boolean.TRUE);
        } catch (FileNotFoundException e) {
            reportStatus(9004, getContext().getString(de.quasania.quasania.R.string.fail_error_try_again_later), messenger,
                    "syncStatus", "syncStatusText");
            ErrorReporter.getInstance().logException(e);
        } catch (ConnectException e) {
            reportStatus(9001, getContext().getString(de.quasania.quasania.R.string.fail_no_internet_try_again), messenger,
                    "syncStatus", "syncStatusText");
            ErrorReporter.getInstance().logException(e);
        } catch (IOException e) {
            reportStatus(9002, getContext().getString(de.quasania.quasania.R.string.fail_check_internet_connection), messenger,
                    "syncStatus", "syncStatusText");
            ErrorReporter.getInstance().logException(e);
        } catch (Exception e) {
            reportStatus(9004, getContext().getString(de.quasania.quasania.R.string.fail_check_internet_connection), messenger,
                    "syncStatus", "syncStatusText");
            ErrorReporter.getInstance().logException(e);
        }
        return null;
    }

    /**
     * Returns the cached items only when the entry is marked complete. Otherwise it returns a new
     * empty map.
     */
    public final LinkedHashMap getDiary(int userId) {
        LinkedHashMap result = new LinkedHashMap<>();
        try {
            String ck = buildCacheKey(null, null, userId, null, null, null, null, false, false, false, false);
            CacheEntry ce = (CacheEntry) cache2.get(ck);
            if (ce != null && ce.data != null && ce.data.complete) {
                // The cache's own map is returned, not a copy, so changes by the caller show up in
                // cache2.
                result = (LinkedHashMap) ce.data.items;
                return result;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(e);
        }
        return result;
    }

    public final void queueSetHome(SetHomeEvent m) {
        if (pendingEvents == null) loadNotes();
        // One key per user, so only the most recent home is kept while events are pending.
        pendingEvents.put("set_home_" + getUserKey(), m);
        flushEvents(false);
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            ErrorReporter.getInstance().logException(x);
        }
    }

    public final void queueSetCountry(SetCountryEvent m) {
        if (pendingEvents == null) loadNotes();
        pendingEvents.put("set_country_" + getUserKey(), m);
        flushEvents(false);
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            ErrorReporter.getInstance().logException(x);
        }
    }

    public final void queueSetFindable(SetFindableEvent m) {
        if (pendingEvents == null) loadNotes();
        pendingEvents.put("set_findable_" + getUserKey(), m);
        flushEvents(false);
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            ErrorReporter.getInstance().logException(x);
        }
    }

    /**
     * Invalidates the current token for the "de.quasania.user" account type and then calls
     * getAuthToken() again. The return value of that second call is not used here.
     */
    public final void invalidateAuthToken() {
        String currentToken = getAuthToken();
        accountManager.invalidateAuthToken("de.quasania.user", currentToken);
        getAuthToken();
    }

    /**
     * Each key not yet in the cache gets a fresh nextNotificationId().
     */
    public final void markInfoKeys(HashSet availableInfos) {
        // An empty set returns before the cache is loaded from file.
        if (availableInfos.size() == 0) return;
        if (cache == null) loadFromFile(null);
        boolean dirty = false;
        for (Object s : availableInfos) {
            if (!cache.containsKey(s)) {
                cache.put((String) s, nextNotificationId());
                dirty = true;
            }
        }
        // The cache is written only if at least one key was added.
        if (dirty) flush(false);
    }

    /**
     * The key has the form "<userKey>_info_<index>_2", so user key 42 with index 3 gives
     * "42_info_3_2".
     */
    public final void markInfoLoaded(int index) {
        try {
            // Nothing is recorded when the cache has not been loaded yet. Unlike markInfoKeys,
            // this method does not load it.
            if (cache != null && !cache.containsKey(getUserKey() + "_info_" + index + "_2")) {
                cache.put(getUserKey() + "_info_" + index + "_2", nextNotificationId());
                flush(false);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(e);
        }
    }

    /**
     * Looks up a user by id and reloads users if the map is null. If the id is not in the map and
     * equals the user key, it falls back to currentUser.
     */
    public final User getUser(int index) {
        if(users == null){
            ErrorReporter.getInstance().logException(new Exception("Application tries to get a user, but users object is null! Trying to fix it."));
            loadUsers(null);
        }

        if(users != null && users.containsKey(index)){
            return (User) users.get(index);
        } else if(currentUser != null && getUserKey() != null && getUserKey().equals(index)){
            storeCurrentUser();
            putPrefForUser(0L, "syncCommentsServerTs");
            putPrefForUser(0L, "syncCommentsLocalTs");
            launchAdLoad(context, Arrays.asList(new User[]{currentUser}));
            return currentUser;
        } else {
            return null;
        }
    }

    /**
     * May still return null if loadUsers(null) leaves users unset. A failure during the reload is
     * logged and not thrown.
     */
    public final LinkedHashMap getUsers() {
        if(users == null){
            ErrorReporter.getInstance().logException(new Exception("Application tries to get users, but the object is null! Trying to fix it."));
            try {
                loadUsers(null);
            } catch (Exception x) {
                ErrorReporter.getInstance().logException(x);
            }
        }
        return users;
    }

    /**
     * Returns nothing. Failures, including a second 401, are only logged.
     */
    public final void logoutUser(Boolean retried) {
        try {
            HttpEntityEnclosingRequestBase post = createRequest(true);
            ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
            datas.add(new BasicNameValuePair("command", "logoutUser"));
            datas.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
            post.setEntity(new UrlEncodedFormEntity(datas, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();
            HttpResponse response = httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                // The response body is read and discarded before the client is closed.
                EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
            } else {
                if (statusCode != 401 || retried != null && retried) {
                    httpClient.close();
                    throw new IOException("Server returned non-OK status: " + statusCode);
                }
                // Auth token rejected: invalidate it and retry once
                httpClient.close();
                invalidateAuthToken();
                logoutUser(Boolean.TRUE);
            }
        } catch (IOException e) {
            ErrorReporter.getInstance().logException(e);
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(e);
        }
    }

}
