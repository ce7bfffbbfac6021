package app.sync;
import android.text.TextUtils;
import android.util.SparseArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.log.AppResourceHolder;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SyncManager is responsible for the communication with the app server.
 * It provides methods for client <-> server data exchange.
 */
public final class SyncManager extends BaseManager {

    /**
     * Loads a page of projects from the server. Identical filter sets are answered from cache2 for
     * 300 seconds unless ignoreCache is true.
     */
    public final ProjectFormRow loadProjects(
            Integer offset,
            Integer userFilter,
            String dsFilter,
            String spFilter,
            ArrayList sptFilter,
            ArrayList gcFilter,
            boolean isRandomLoading,
            ArrayList randomIdsToExclude,
            int limit,
            boolean userInFollowing,
            boolean isPopular,
            boolean myFavorites,
            Boolean ignoreCache,
            ArrayList diaryIds,
            ArrayList sadToExclude,
            Boolean alreadyRetried) {
        ProjectFormRow result = null;
        try {
            String cacheKey = null;

            // Sorting makes the cache key independent of the order the caller picked filters in.
            // It sorts the caller's list in place, and the joined "spt" value is sent in sorted
            // order.
            if (sptFilter != null && sptFilter.size() > 1)
                Collections.sort(sptFilter);
            if (gcFilter != null && gcFilter.size() > 1)
                Collections.sort(gcFilter);

            // Requests for explicit diary ids never get a cache key, so they always go to the
            // server.
            if (diaryIds == null) {
                cacheKey = buildCacheKey(offset, limit, userFilter, dsFilter, spFilter, sptFilter, gcFilter, isRandomLoading, isPopular, userInFollowing, myFavorites);
            }
            // Cached results are reused for 300 seconds
            if ((ignoreCache == null || !ignoreCache) && cacheKey != null && diaryIds == null && this.cache2.containsKey(cacheKey)) {
                // The name is misleading: this is the expiry time in seconds, not an elapsed time.
                // For example, an entry stored at 1000 is reused while nowSeconds() is below 1300.
                long sinceLastUpdate = this.cache2.get(cacheKey).timestamp + 300L;
                if (sinceLastUpdate > SyncHelper.getInstance().nowSeconds()) {
                    ProjectFormRow p = cache2.get(cacheKey).data;
                    // The flag is set on the object held in the cache itself, so every later hit
                    // returns that same instance already marked as cached.
                    p.fromCache = true;
                    return p;
                }
            }

            HttpEntityEnclosingRequestBase downloadProjectsRequest = createRequest(true);

            ArrayList<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("command", "getProjects"));
            pairs.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
            pairs.add(new BasicNameValuePair("dach", this.getBooleanPref("us_privacyOnlyShowDachProjects", false) ? "1" : "0"));
            pairs.add(new BasicNameValuePair("lmt", String.valueOf(limit)));

            // A negative userFilter is treated the same as no filter.
            if (userFilter != null && userFilter >= 0) {
                pairs.add(new BasicNameValuePair("usf", String.valueOf(userFilter)));
            }
            if (diaryIds != null && diaryIds.size() > 0) {
                pairs.add(new BasicNameValuePair("ids", SyncHelper.getInstance().joinComma(diaryIds)));
            }
            if (userInFollowing) {
                pairs.add(new BasicNameValuePair("uif", "1"));
            }
            // The ad-free flag needs an active subscription and the ads preference switched off.
            if (isSubscribed() && !getBooleanPref("us_showAds", false)) {
                pairs.add(new BasicNameValuePair("nad", "1"));
            }
            if (sadToExclude != null && sadToExclude.size() > 0) {
                pairs.add(new BasicNameValuePair("sad", SyncHelper.getInstance().joinWithComma(sadToExclude)));
            }

            if (isPopular) {
                pairs.add(new BasicNameValuePair("pop", "1"));
            }

            if (isRandomLoading) {
                pairs.add(new BasicNameValuePair("rnd", "1"));
                if (randomIdsToExclude != null && randomIdsToExclude.size() > 0) {
                    pairs.add(new BasicNameValuePair("rndi", SyncHelper.getInstance().joinWithComma(randomIdsToExclude)));
                }
            } else {
                // The offset is sent only for non-random loads without a user filter. An offset of
                // 0 or null is simply left out.
                if (offset != null && offset > 0 && userFilter == null) {
                    pairs.add(new BasicNameValuePair("ofs", String.valueOf(offset)));
                }
            }

            if (!TextUtils.isEmpty(spFilter)) {
                pairs.add(new BasicNameValuePair("spf", spFilter));
            }
            if (!TextUtils.isEmpty(dsFilter)) {
                pairs.add(new BasicNameValuePair("dsf", dsFilter));
            }

            if (sptFilter != null && sptFilter.size() > 0) {
                pairs.add(new BasicNameValuePair("spt", SyncHelper.getInstance().joinWithComma(sptFilter)));
            }
            if (gcFilter != null && gcFilter.size() > 0) {
                pairs.add(new BasicNameValuePair("gc", SyncHelper.getInstance().joinWithComma(gcFilter)));
            }
            if (myFavorites) {
                pairs.add(new BasicNameValuePair("myf", "1"));
            }

            downloadProjectsRequest.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();

            HttpResponse response = httpClient.execute(downloadProjectsRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            InputStream is = response.getEntity().getContent();
            try {
                if (statusCode == HttpStatus.SC_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    JsonObject root = (JsonObject) JsonParser.parseReader(reader);
                    try {
                        // All three attributes must be present. If any is missing, the exception
                        // is logged here and result stays null, which also means the response is
                        // not cached.
                        int count = root.getAsJsonObject("@attributes").getAsJsonPrimitive("count").getAsInt();
                        int hidden = root.getAsJsonObject("@attributes").getAsJsonPrimitive("hidden").getAsInt();
                        int lim = root.getAsJsonObject("@attributes").getAsJsonPrimitive("lim").getAsInt();

                        // A response with a nonzero count but no "diaryitem" leaves result null.
                        // Only an explicit count of 0 produces an empty row.
                        if (root.has("diaryitem")) {
                            result = parseItems(root, cacheKey, hidden, lim);
                        } else if (count == 0) {
                            result = new ProjectFormRow(true, false, null);
                        }
                    } catch (Exception ex) {
                        AppResourceHolder.getInstance().logException(ex);
                    }
                    httpClient.close();
                } else if (statusCode == HttpStatus.SC_UNAUTHORIZED && (alreadyRetried == null || !alreadyRetried)) {
                    invalidateAuthToken();
                    return loadProjects(offset, userFilter, dsFilter, spFilter, sptFilter, gcFilter, isRandomLoading, randomIdsToExclude, limit, userInFollowing, isPopular, myFavorites, ignoreCache, diaryIds, sadToExclude, Boolean.TRUE);
                }
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            } finally {
                httpClient.close();
            }
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
        // Null means a failed, non-200 or repeated-401 response, not an empty list. Empty lists
        // come back as a ProjectFormRow.
        return result;
    }

    /**
     * Clears only in-memory state. The persistent cache map is left alone, because
     * clearMarketCache handles that.
     */
    public final void clearCache() {
        this.fetchListener = null;
        if (this.cache2 != null) {
            this.cache2.clear();
        }
        if (this.callbacks != null) {
            this.callbacks.clear();
        }
        if (this.adStates != null) {
            this.adStates.clear();
        }
        this.backupStore = null;
    }

    /**
     * Returns the raw response body on 200. Any other status is thrown, logged and returned as
     * null.
     */
    public final String changeMail(String currentPasswordOrEmpty, String newEmail, String fbToken, Boolean alreadyRetried) {
        try {
            String result = null;
            HttpEntityEnclosingRequestBase changeMailRequest = createRequest(true);
            ArrayList<NameValuePair> pairs = new ArrayList<>();

            pairs.add(new BasicNameValuePair("command", "changeMail"));
            String country = getStringPref("us_country", "--");
            pairs.add(new BasicNameValuePair("country", country));
            pairs.add(new BasicNameValuePair("language", SyncHelper.getInstance().getLanguageCode()));
            pairs.add(new BasicNameValuePair("loc", SyncHelper.getInstance().getLocaleOrDefault()));
            pairs.add(new BasicNameValuePair("mail", newEmail));

            // A Facebook token takes the place of the password. Only one of the two credentials is
            // ever sent.
            if (fbToken != null) {
                pairs.add(new BasicNameValuePair("fbToken", fbToken));
            } else {
                pairs.add(new BasicNameValuePair("password", currentPasswordOrEmpty));
            }

            changeMailRequest.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();
            HttpResponse response = httpClient.execute(changeMailRequest);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED && (alreadyRetried == null || !alreadyRetried)) {
                httpClient.close();
                invalidateAuthToken();
                return changeMail(currentPasswordOrEmpty, newEmail, fbToken, Boolean.TRUE);
            } else {
                httpClient.close();
                throw new IOException("Server returned non-OK status: " + statusCode);
            }
            return result;
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
        return null;
    }

    /**
     * Removes only the current user's market entries, matched by the key prefix
     * "<userKey>_market_", and leaves other users' entries alone. The entries are removed through
     * the iterator so the map is changed safely while it is being walked.
     */
    public final void clearMarketCache() {
        try {
            Iterator<Map.Entry> it = cache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry item = it.next();
                String cacheKey = (String) item.getKey();
                if (cacheKey.startsWith(getUserKey() + "_market_")) {
                    it.remove();
                }
            }
            flush(false);
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Passing a null subscribe throws when it is unboxed. That exception is logged and the method
     * returns null.
     */
    public final String subscribeNewsletter(Boolean subscribe, Boolean alreadyRetried) {
        CloseableHttpClient httpClient = null;
        String result = null;
        try {
            HttpEntityEnclosingRequestBase subRequest = createRequest(true);
            ArrayList<NameValuePair> pairs = new ArrayList<>();

            pairs.add(new BasicNameValuePair("command", "subscribeNewsletter"));
            pairs.add(new BasicNameValuePair("language", SyncHelper.getInstance().getLanguageCode()));
            pairs.add(new BasicNameValuePair("loc", SyncHelper.getInstance().getLocaleOrDefault()));

            String country = getStringPref("us_country", "--");
            pairs.add(new BasicNameValuePair("country", country));
            pairs.add(new BasicNameValuePair("subscribe", subscribe ? "1" : "0"));

            subRequest.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
            httpClient = createHttpClient();
            HttpResponse response = httpClient.execute(subRequest);

            int statusCode = response.getStatusLine().getStatusCode();
            // The client is closed on every path before the method returns or retries.
            if (statusCode == HttpStatus.SC_OK) {
                String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
                result = body;
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED && (alreadyRetried == null || !alreadyRetried)) {
                httpClient.close();
                invalidateAuthToken();
                return subscribeNewsletter(subscribe, Boolean.TRUE);
            } else {
                httpClient.close();
                throw new IOException("Server returned non-OK status: " + statusCode);
            }
        } catch (IOException ex) {
            AppResourceHolder.getInstance().logException(ex);
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
        return result;
    }

    /**
     * This flag is atomic so it can be read and set from more than one thread.
     */
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public HashSet pendingIds;
    public Listener backupStore;
    public Listener fetchListener;
    public ConcurrentHashMap cache;
    /**
     * Short-lived project pages, keyed by the string from buildCacheKey and timestamped in
     * seconds.
     */
    public ConcurrentHashMap<String, CacheEntry> cache2 = new ConcurrentHashMap<>();
    public SparseArray callbacks = new SparseArray<>();
    public SparseArray adStates = new SparseArray<>();
}
