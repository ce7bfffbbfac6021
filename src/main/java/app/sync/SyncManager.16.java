package app.sync;
import android.accounts.AccountManager;
import android.content.Intent;
import android.text.TextUtils;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import app.core.PreloadDefaults;
import app.json.JsonStreamReader;
import app.log.AppResourceHolder;
import app.net.ProgressListener;
import app.util.SortComparator;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.marketfinder.Market;
import de.quasania.quasania.marketfinder.MarketGroup;
import de.quasania.quasania.messaging.ChatMessage;
import de.quasania.quasania.notes.Note;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectSection;
import de.quasania.quasania.shared.Photo;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.syncservice.PurchaseConsumedEvent;
import de.quasania.quasania.syncservice.SyncIntentService;
import de.quasania.quasania.syncservice.UnFavorMarketEvent;
import de.quasania.quasania.user.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncManager extends ContentManager {
    public final AtomicBoolean ready = new AtomicBoolean(true);
    public volatile LinkedHashMap<Integer, User> users;
    public ConcurrentHashMap marketGroups;
    public ConcurrentHashMap stores;
    public ConcurrentHashMap pendingEvents;
    public ConcurrentHashMap cache2 = new ConcurrentHashMap<>();
    public ConcurrentHashMap chatMessages;
    public boolean initialized = false;
    public final AtomicBoolean fetchingUnseen = new AtomicBoolean(false);
    public final AtomicBoolean syncing = new AtomicBoolean(false);
    public AccountManager accountManager;
    public int requestCount;

    /**
     * Returns photo ids in discovery order, with the current user's own photo first. Duplicates
     * collapse because the result is a set. A photo is included when it lacks the file variant for
     * the requested direction (public when publishing, private otherwise), or always when
     * forceAllPhotos is set. With a null cache, each id is looked up in the database one by one.
     */
    public final LinkedHashSet<Integer> collectPhotoIds(boolean forPublishing, boolean forceAllPhotos, ConcurrentHashMap<Integer, Photo> cache) {
        Photo photoObj;
        LinkedHashSet<Integer> photoIds = new LinkedHashSet<>();
        // On an unexpected error, whatever was collected up to that point is returned.
        try {
            //first - schedule own profile photo
            System.currentTimeMillis();
            if (getCurrentUser() != null && getCurrentUser().getPhoto() != null && getCurrentUser() != null
                    && getCurrentUser().getPhoto() > 0) {
                if (cache != null) {
                    photoObj = cache.get(getCurrentUser().getPhoto());
                } else {
                    photoObj = UserDatabase.getInstance(context).getPhoto(getCurrentUser().getPhoto());
                }
                if (photoObj != null) {
                    // For publishing, the public file decides. Otherwise the private file decides.
                    if ((forPublishing && (forceAllPhotos || !photoObj.hasPublicFile()))
                            || (! forPublishing && (forceAllPhotos || !photoObj.hasPrivateFile()))) {
                        photoIds.add(getCurrentUser().getPhoto());
                    }
                }
            }

            //gather photos used in messages
            if (! forPublishing) {
                ConcurrentHashMap<Integer, Photo> chatPhotos;
                if (cache == null) {
                    // Without a cache, private photos come from the database. Otherwise they are
                    // filtered from the cache by isPrivatePhoto.
                    chatPhotos = UserDatabase.getInstance(context).getPhotos(true);
                } else {
                    chatPhotos = new ConcurrentHashMap<>();
                    for (Integer photoId : cache.keySet()) {
                        // Each entry has its own try, so one bad entry is logged and skipped while
                        // the rest are still collected.
                        try {
                            if (cache.get(photoId).isPrivatePhoto()) {
                                chatPhotos.put(photoId, cache.get(photoId));
                            }
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    }
                }
                if (chatPhotos.size() > 0) {
                    for (Photo chatPhoto : chatPhotos.values()) {
                        try {
                            // Chat photos with a non-positive id are never scheduled, even when
                            // forceAllPhotos is set.
                            if ((!forceAllPhotos && chatPhoto.hasPrivateFile()) || chatPhoto.getId() <= 0) {
                                continue;
                            }
                            photoIds.add(chatPhoto.getId());
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    }
                }
            }

            // the remaining sources are only collected for publishing
            if (! forPublishing) {
                return photoIds;
            }

            //gather photos used in public comments
            if (forPublishing && marketGroups != null && marketGroups.size() > 0) {
                for (MarketGroup mg : (Iterable<MarketGroup>) marketGroups.values()) {
                    if (mg.getComments() != null && mg.getComments().size() > 0) {
                        for (Comment comment : (Collection<Comment>) mg.getComments().values()) {
                            try {
                                //...of current commenter
                                if (users == null || !users.containsKey(comment.getAuthor())) {
                                    continue;
                                }
                                if (users.get(comment.getAuthor()).getPhoto() != null && users.get(comment.getAuthor()).getPhoto() > 0) {
                                    if (cache != null) {
                                        photoObj = cache.get(users.get(comment.getAuthor()).getPhoto());
                                    } else {
                                        photoObj = UserDatabase.getInstance(context).getPhoto(users.get(comment.getAuthor()).getPhoto());
                                    }
                                    if (photoObj != null && (forceAllPhotos || !photoObj.hasPublicFile())) {
                                        photoIds.add(users.get(comment.getAuthor()).getPhoto());
                                    }
                                }
                                //...of comment itself
                                if (comment.getPhotos() != null && comment.getPhotos().size() > 0) {
                                    for (Integer commentPhotoId : comment.getPhotos()) {
                                        try {
                                            if (commentPhotoId > 0) {
                                                if (cache != null) {
                                                    photoObj = cache.get(commentPhotoId);
                                                } else {
                                                    photoObj = UserDatabase.getInstance(context).getPhoto(commentPhotoId);
                                                }
                                                // Ids that resolve to no Photo object are left out.
                                                // Ids of 0 or below are never looked up.
                                                if (photoObj != null) {
                                                    if (!forceAllPhotos && photoObj.hasPublicFile()) {
                                                        continue;
                                                    }
                                                    photoIds.add(commentPhotoId);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            AppResourceHolder.getInstance().logException(ex);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                        }
                    }
                }
            }

            //gather photos used in store comments
            if (forPublishing && stores != null && stores.size() > 0) {
                for (Store store : (Iterable<Store>) stores.values()) {
                    if (store.getComments() != null && store.getComments().size() > 0) {
                        for (Comment comment : (Collection<Comment>) store.getComments().values()) {
                            try {
                                //...of current commenter
                                if (users == null || !users.containsKey(comment.getAuthor())) {
                                    continue;
                                }
                                if (users.get(comment.getAuthor()).getPhoto() != null && users.get(comment.getAuthor()).getPhoto() > 0) {
                                    if (cache != null) {
                                        photoObj = cache.get(users.get(comment.getAuthor()).getPhoto());
                                    } else {
                                        photoObj = UserDatabase.getInstance(context).getPhoto(users.get(comment.getAuthor()).getPhoto());
                                    }
                                    if (photoObj != null && (forceAllPhotos || !photoObj.hasPublicFile())) {
                                        photoIds.add(users.get(comment.getAuthor()).getPhoto());
                                    }
                                }
                                //...of comment itself
                                if (comment.getPhotos() != null && comment.getPhotos().size() > 0) {
                                    for (Integer commentPhotoId : comment.getPhotos()) {
                                        try {
                                            if (commentPhotoId > 0) {
                                                if (cache != null) {
                                                    photoObj = cache.get(commentPhotoId);
                                                } else {
                                                    photoObj = UserDatabase.getInstance(context).getPhoto(commentPhotoId);
                                                }
                                                if (photoObj != null) {
                                                    if (!forceAllPhotos && photoObj.hasPublicFile()) {
                                                        continue;
                                                    }
                                                    photoIds.add(commentPhotoId);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            AppResourceHolder.getInstance().logException(ex);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                        }
                    }
                }
            }

            //gather photos used in notes
            if (notesByUser != null && notesByUser.size() > 0 && notesByUser.containsKey(getUserKey())) {
                for (Note note : (Collection<Note>) ((HashMap) notesByUser.get(getUserKey())).values()) {
                    if (note.getPhotos() != null && note.getPhotos().size() > 0) {
                        for (Integer notePhotoId : note.getPhotos()) {
                            try {
                                if (notePhotoId > 0) {
                                    if (cache != null) {
                                        photoObj = cache.get(notePhotoId);
                                    } else {
                                        photoObj = UserDatabase.getInstance(context).getPhoto(notePhotoId);
                                    }
                                    if (photoObj != null) {
                                        if (!forceAllPhotos && photoObj.hasPublicFile()) {
                                            continue;
                                        }
                                        photoIds.add(notePhotoId);
                                    }
                                }
                            } catch (Exception ex) {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                        }
                    }
                }
            }

            //gather photos used in projects
            if (projectsByUser != null && projectsByUser.size() > 0 && projectsByUser.containsKey(getUserKey())) {
                for (Project project : (Collection<Project>) ((HashMap) projectsByUser.get(getUserKey())).values()) {
                    if (project.getSections() != null && project.getSections().size() > 0) {
                        for (ProjectSection section : project.getSections()) {
                            if (section.getPhotos() != null && section.getPhotos().size() > 0) {
                                for (Integer sectionPhotoId : section.getPhotos()) {
                                    try {
                                        if (sectionPhotoId > 0) {
                                            if (cache != null) {
                                                photoObj = cache.get(sectionPhotoId);
                                            } else {
                                                photoObj = UserDatabase.getInstance(context).getPhoto(sectionPhotoId);
                                            }
                                            if (photoObj != null) {
                                                if (!forceAllPhotos && photoObj.hasPublicFile()) {
                                                    continue;
                                                }
                                                photoIds.add(sectionPhotoId);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        AppResourceHolder.getInstance().logException(ex);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
        return photoIds;
    }

    /**
     * Updates the photo on the current user, in the account's "PHOTO_ID" user data, and on the
     * matching entry in users. A null id stores null as the user data.
     */
    public final void setPhotoId(Integer photoId, boolean scheduleSync, boolean immediately) {
        if (getCurrentUser() != null) {
            getCurrentUser().setPhoto(photoId);
            accountManager.setUserData(getCurrentUser().account, "PHOTO_ID", (photoId == null ? null : String.valueOf(photoId)));
        }
        if (users != null && users.containsKey(getUserKey())) {
            users.get(getUserKey()).setPhoto(photoId);
        }
        if (scheduleSync) {
            // With immediately set, the user is saved straight to the database. Otherwise it is
            // handed to launchAdLoad.
            if (immediately) {
                UserDatabase.getInstance(context).saveUsers(Arrays.asList(new User[]{getCurrentUser()}));
            } else {
                launchAdLoad(context, Arrays.asList(new User[]{getCurrentUser()}));
            }
        }
    }

    /**
     * Returns the response body on HTTP 200 and null on any failure.
     */
    public final String sendPurchaseConsumed(PurchaseConsumedEvent consumedEvent, Boolean authTokenIsCurrent) {
        try {
            HttpEntityEnclosingRequestBase httpPost = createRequest(true);
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntityBuilder.addPart("command", new StringBody("purchaseConsumed", PreloadDefaults.jsonContentType));
            // Falls back to "--" when no country has been stored.
            String countryCode = getStringPref("us_country", "--");
            StringBody countryCodeBody = new StringBody(countryCode, PreloadDefaults.jsonContentType);
            multipartEntityBuilder.addPart("country", countryCodeBody);
            String language = SyncHelper.getInstance().getLanguageCode();
            multipartEntityBuilder.addPart("language", new StringBody(language, PreloadDefaults.jsonContentType));
            String loc = SyncHelper.getInstance().getLocaleOrDefault();
            multipartEntityBuilder.addPart("loc", new StringBody(loc, PreloadDefaults.jsonContentType));

            String uid = String.valueOf(consumedEvent.getUserId());
            multipartEntityBuilder.addPart("uid", new StringBody(uid, PreloadDefaults.jsonContentType));
            String pto = consumedEvent.getPurchaseToken();
            multipartEntityBuilder.addPart("pto", new StringBody(pto, PreloadDefaults.jsonContentType));
            // The product id part is sent only when it is non-empty. The token and user id parts
            // are always added.
            if ( ! TextUtils.isEmpty(consumedEvent.getProductId())) {
                String pid = consumedEvent.getProductId();
                multipartEntityBuilder.addPart("pid", new StringBody(pid, PreloadDefaults.jsonContentType));
            }

            HttpEntity entity = multipartEntityBuilder.build();
            ProgressListener listener = new ProgressListener(5);
            httpPost.setEntity(new ProgressHttpEntity(entity, listener));
            CloseableHttpClient httpclient = ContentManager.createHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            int sc = response.getStatusLine().getStatusCode();
            String responseText = null;
            if (sc == HttpStatus.SC_OK) {
                HttpEntity responseEntity = response.getEntity();
                responseText = EntityUtils.toString(responseEntity, "UTF-8");
                httpclient.close();
                // setDefaultSettings runs only when the body is exactly "OK". Any other 200 body
                // is still returned to the caller unchanged.
                if ("OK".equals(responseText)) {
                    setDefaultSettings();
                }
                return responseText;
            }
            else if (sc == HttpStatus.SC_UNAUTHORIZED && (authTokenIsCurrent == null || ! authTokenIsCurrent.booleanValue())) {
                httpclient.close();
                invalidateAuthToken();
                return sendPurchaseConsumed(consumedEvent, Boolean.TRUE);
            } else {
                httpclient.close();
                // Any other status is logged by the catch below, and the method returns null.
                throw new IOException("Server returned non-OK status: " + sc);
            }
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            return null;
        }
    }

    /**
     * Messages are stored as user key, then receiver id, then message id. A message with an
     * existing id replaces the earlier one.
     */
    public final void cacheChatMessage(ChatMessage chatMessage) {
        try {
            // The map is filled lazily by loadCachedRatings the first time a message is cached.
            if (chatMessages == null) {
                loadCachedRatings();
            }
            if (! chatMessages.containsKey(getUserKey())) {
                chatMessages.put(getUserKey(), new LinkedHashMap<>());
            }
            if (! ((LinkedHashMap)chatMessages.get(getUserKey())).containsKey(chatMessage.getReceiverUserId())) {
                ((LinkedHashMap)chatMessages.get(getUserKey())).put(chatMessage.getReceiverUserId(), new LinkedHashMap<>());
            }
            ((LinkedHashMap)((LinkedHashMap)chatMessages.get(getUserKey())).get(chatMessage.getReceiverUserId())).put(chatMessage.getId(), chatMessage);
            // The receiver's map is re-sorted after every insert. A sort failure is logged, and
            // the message is still kept and saved.
            try {
                sortMap((LinkedHashMap) ((LinkedHashMap)chatMessages.get(getUserKey())).get(chatMessage.getReceiverUserId()), new SortComparator(10));
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }
            saveAdCache(false);
            // Stores the current time in seconds under "chtlts", and only after the cache was
            // saved.
            getInstance().putPrefForUser(SyncHelper.getInstance().nowSeconds(), "chtlts");
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Returns the accumulated unseen count. Returns null when another fetch is in progress or when
     * the request itself throws.
     */
    public final IdHolder fetchUnseenCount(Boolean authTokenIsCurrent) {
        try {
            // Concurrent callers get null while a fetch is running. Every exit path must reset
            // this flag, or later calls are skipped for good.
            if (!fetchingUnseen.get()) {
                fetchingUnseen.set(true);

                HttpEntityEnclosingRequestBase httpPost = createRequest(true);
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("command", "getLiveInfo"));
                String countryCode = getStringPref("us_country", "--");
                nameValuePairs.add(new BasicNameValuePair("country", countryCode));
                nameValuePairs.add(new BasicNameValuePair("dach", (getBooleanPref("us_privacyOnlyShowDachProjects", false) ? "1" : "0")));
                nameValuePairs.add(new BasicNameValuePair("ts", String.valueOf(getLongPref(0L, "us_unseenProjectsServerTs"))));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8));
                CloseableHttpClient httpclient = ContentManager.createHttpClient();
                HttpResponse response = httpclient.execute(httpPost);
                int sc = response.getStatusLine().getStatusCode();
                InputStream responseStream = response.getEntity().getContent();
                long serverTs = 0;
                int unseenCount2 = 0;
                try {
                    if (sc == HttpStatus.SC_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                        com.google.gson.b_2 element;
                        try {
                            JsonStreamReader jsonReader = new JsonStreamReader(reader);
                            element = com.facebook.login.l_2.j(jsonReader);
                            // Trailing content after the first parsed value is rejected unless
                            // that value is of type c_2, so a body with extra data is treated as a
                            // parse failure.
                            if (! (element instanceof com.google.gson.c_2) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                                throw new JsonSyntaxException("Did not consume the entire document.");
                            }
                        } catch (MalformedJsonException ex) {
                            throw new JsonSyntaxException(ex);
                        } catch (IOException ex) {
                            throw new JsonIOException(ex);
                        } catch (NumberFormatException ex) {
                            throw new JsonSyntaxException(ex);
                        }
                        com.google.gson.d_2 doc = (com.google.gson.d_2) element;

                        // If the lookup fails part way, the count may already be set while the
                        // timestamp stays 0. The count is then still added, but the timestamp pref
                        // is not advanced.
                        try {
                            unseenCount2 = doc.k("@attributes").l("uspcnt").e();
                            serverTs = doc.k("@attributes").l("ts").f();
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    } else if (sc == HttpStatus.SC_UNAUTHORIZED && (authTokenIsCurrent == null || !authTokenIsCurrent.booleanValue())) {
                        invalidateAuthToken();
                        // release the guard so that the retry is not skipped
                        fetchingUnseen.set(false);

                        return fetchUnseenCount(Boolean.TRUE);
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                } finally {
                    httpclient.close();
                }

                // The server timestamp is stored only when the response supplied one. It is sent
                // back as "ts" on the next call, so a failed parse must not overwrite it with
                // zero.
                if (serverTs > 0) {
                    putPrefForUser(SyncHelper.getInstance().nowSeconds(), "us_unseenProjectsLocalTs");
                    putPrefForUser(serverTs, "us_unseenProjectsServerTs");
                }

                // cache2 is replaced with an empty map only when the server reports new unseen
                // items.
                if (unseenCount2 > 0) {
                    cache2 = new ConcurrentHashMap<>();
                }

                // The new count is added to the stored one rather than replacing it. With 3 stored
                // and 2 reported, 5 is saved and returned.
                int unseenCount = getIntPref(0, "us_unseenProjects") + unseenCount2;
                putPrefForUser(unseenCount, "us_unseenProjects");

                fetchingUnseen.set(false);
                return new IdHolder(unseenCount);
            }
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            fetchingUnseen.set(false);
        }

        return null;
    }

    /**
     * Does nothing unless both the group and the market are already loaded locally, so no event is
     * queued for unknown markets.
     */
    public final void unfavorMarket(int marketId, int groupId, boolean isFavorite) {
        if (marketGroups != null && marketGroups.containsKey(groupId) && ((MarketGroup)marketGroups.get(groupId)).getMarkets() != null && ((MarketGroup)marketGroups.get(groupId)).getMarkets().containsKey(marketId)) {
            ((Market)((MarketGroup)marketGroups.get(groupId)).getMarkets().get(marketId)).setFavorite(isFavorite);
            syncMarkets(false);
            // pendingEvents is filled lazily by loadNotes.
            if (pendingEvents == null) {
                loadNotes();
            }
            // The key holds only the user and the market, so a later toggle for the same market
            // replaces the earlier pending event. For example, user key 7 and market 12 give
            // "market_7_12".
            pendingEvents.put("market_" + getUserKey() + "_" + marketId, new UnFavorMarketEvent(marketId, groupId, isFavorite));
            flushEvents(false);
            // A failure to start the sync service is logged, and the local favorite change and
            // queued event are kept.
            try {
                Intent intentService = new Intent(context, SyncIntentService.class);
                intentService.putExtra("syncMode", "userEvents");
                getContext().startService(intentService);
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }
        }
    }
}
