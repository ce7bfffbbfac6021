package app.sync;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import app.log.AppResourceHolder;
import app.support.PlanSnapshot;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import de.quasania.quasania.shared.Photo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads plan flags from cached plan snapshots, replaces cached photos and pulls community
 * notifications from the server.
 */
public final class SyncManager extends BaseManager {
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public int retryCount;
    public Set activeKeys;
    public ConcurrentHashMap featureCache;
    
    /**
     * Takes autoRenew from the snapshot named by "us_fts" when that key is cached; otherwise, for
     * subscribers only, from the "us_sku" snapshot. If "us_sku" is not cached, get returns null,
     * the field read throws, and the catch turns it into false.
     */
    public final boolean isFtsVisible() {
        try {
            return this.hasPref("us_fts") && this.featureCache.containsKey(this.getStringPref("us_fts", ""))
                    ? ((PlanSnapshot)this.featureCache.get(this.getStringPref("us_fts", ""))).autoRenew
                    : this.isSubscribed()
                        ? ((PlanSnapshot)this.featureCache.get(this.getStringPref("us_sku", ""))).autoRenew
                        : false
            ;
        } catch (Exception error) {
            AppResourceHolder.getInstance().logException(error);
        }
        return false;
    }
    
    /**
     * Same lookup order as isFtsVisible, but reads the trial flag. Any failure, including a
     * missing snapshot or a wrong value type, is logged and yields false.
     */
    public final boolean isFtsEnabled() {
        try {
            return this.hasPref("us_fts") && this.featureCache.containsKey(this.getStringPref("us_fts", ""))
                    ? ((PlanSnapshot)this.featureCache.get(this.getStringPref("us_fts", ""))).trial
                    : this.isSubscribed()
                        ? ((PlanSnapshot)this.featureCache.get(this.getStringPref("us_sku", ""))).trial
                        : false
            ;
        } catch (Exception error) {
            AppResourceHolder.getInstance().logException(error);
        }
        return false;
    }
    
    /**
     * The new entry keeps the privacy flag of the photo it replaces.
     */
    public final void cachePhoto(final Photo photo, final int maxSize, final String cachedPhotos) {
        try {
            MarketLookup.getInstance(this.context)
                    .savePhotos(Collections.singletonList(new Photo(maxSize, cachedPhotos, photo.isPrivatePhoto(), null)));
            // Removal comes after the save, so if the save throws, the old entry is left in place
            // rather than losing the photo.
            MarketLookup.getInstance(this.context)
                    .removePhotosById(Collections.singletonList(photo.getId()));
        } catch (Exception error) {
            AppResourceHolder.getInstance().logException(error);
        }
    }
    
    /**
     * Returns a map from notification type to its list of attribute objects, in insertion order.
     * The map is empty when the user has every type switched off, and no request is sent then.
     * Returns null for a status other than 200, a second 401, or any failure while building,
     * sending or parsing.
     */
    public final LinkedHashMap fetchNotifications(final Boolean retry) {
        final LinkedHashMap returnList = new LinkedHashMap();
        try {
            final HttpEntityEnclosingRequestBase req = this.createRequest(true);
            final List<NameValuePair> nvps = new ArrayList<>();
            nvps.add(new BasicNameValuePair("command", "getNotifications"));
            nvps.add(new BasicNameValuePair("country", this.getStringPref("us_country", "--")));
            nvps.add(new BasicNameValuePair("german", AppUtils.getInstance().isGerman() ? "1" : "0"));
            // Defaults to 0 until a sync has stored a server timestamp.
            nvps.add(new BasicNameValuePair("ts", String.valueOf(this.getLongPref(0L, "syncNotificationsServerTs"))));
            final List<String> allowed = new ArrayList<>();
            if (this.getBooleanPref("notificationCommunityOnNewProfileLike", true)) {
                allowed.add("userfavoritesme");
            }
            if (this.getBooleanPref("notificationCommunityOnNewDiaryCommentReply", true)) {
                allowed.add("diaryreply");
            }
            if (this.getBooleanPref("notificationCommunityOnNewNewDiaryEntriesByFavs", true)) {
                allowed.add("diary");
            }
            if (this.getBooleanPref("notificationCommunityOnNewDiaryEntryLikes", true)) {
                allowed.add("diarylike");
            }
            if (this.getBooleanPref("notificationCommunityOnNewDiaryCommentLike", true)) {
                allowed.add("diarycommentlike");
            }
            if (this.getBooleanPref("notificationCommunityOnNewDiaryComment", true)) {
                allowed.add("diarycomment");
            }
            // Non-subscribers always receive sponsored notifications; only subscribers can turn
            // them off.
            if (!this.isSubscribed()
                    || this.getBooleanPref("us_notificationSponsored", true)) {
                allowed.add("sponsored");
            }
            // Info notifications start 12 hours (43200 s) after the first run. For example, a
            // first run at 1,000,000 allows them once now passes 1,043,200. With no stored first
            // run, the default -1 passes this check at once.
            if (this.getLongPref(-1L, "firstRunTimestamp") + 43200L < AppUtils.getInstance().nowSeconds()
                    && this.getBooleanPref("notificationInfo", true)) {
                allowed.add("infowithlink");
            }
            if (allowed.size() == 0) {
                return returnList;
            }
            // Types go out as one comma-joined value, for example "diary,diarylike".
            nvps.add(new BasicNameValuePair("types", AppUtils.getInstance().joinWithSeparator(allowed, ",")));
            req.setEntity(new UrlEncodedFormEntity(nvps, Consts.UTF_8));
            final CloseableHttpClient client = this.createHttpClient();
            final HttpResponse resp = client.execute(req);
            final int statusCode = resp.getStatusLine().getStatusCode();
            final InputStream json = resp.getEntity().getContent();
            try {
                switch (statusCode) {
                    case 200: {
                        // The response is decoded as UTF-8, matching the encoding of the form
                        // entity sent.
                        final InputStreamReader in = new InputStreamReader(json, "UTF-8");
                        final JsonElement results;
                        try {
                            final JsonReader reader = new JsonReader(new BufferedReader(in));
                            results = com.facebook.login.l_2.j(reader);
                            // the whole document has to be consumed unless it is a JSON null
                            if (!(results instanceof JsonNull) && reader.peek() != JsonToken.END_DOCUMENT) {
                                throw new JsonSyntaxException("Did not consume the entire document.");
                            }
                        }
                        catch (MalformedJsonException error3) {
                            throw new JsonSyntaxException(error3);
                        }
                        catch (IOException error3) {
                            throw new JsonIOException(error3);
                        }
                        catch (NumberFormatException error3) {
                            throw new JsonSyntaxException(error3);
                        }
                        // A body that is not a JSON object fails this cast, and the call ends with
                        // null.
                        final JsonObject result = (JsonObject) results;
                        // Stays 0 when the attributes are missing or unreadable. In that case the
                        // stored timestamps are left alone, and the next call sends the same ts
                        // again.
                        long latestCreated = 0L;
                        try {
                            result.getAsJsonObject("@attributes").l("count").e();
                            latestCreated = result.getAsJsonObject("@attributes").get("ts").getAsLong();
                        }
                        catch (Exception error) {
                            AppResourceHolder.getInstance().logException(error);
                        }
                        // Each type may arrive as a single object or as an array; both end up as
                        // one list under the type's key. The key is created even when the value is
                        // neither, which leaves an empty list.
                        if (result.has("userfavoritesme")) {
                            if (!returnList.containsKey("userfavoritesme")) {
                                returnList.put("userfavoritesme", new ArrayList());
                            }
                            final JsonElement userfavoritesme = result.get("userfavoritesme");
                            if (userfavoritesme.isJsonObject()) {
                                final JsonObject item = ((JsonObject) userfavoritesme).getAsJsonObject("@attributes");
                                ((ArrayList) returnList.get("userfavoritesme")).add(item);
                            }
                            else if (userfavoritesme.isJsonArray()) {
                                // A bad array entry is logged and skipped, so the remaining
                                // entries of that type are still returned.
                                for (final JsonElement parentItem : (JsonArray) userfavoritesme) {
                                    try {
                                        final JsonObject item2 = ((JsonObject) parentItem).getAsJsonObject("@attributes");
                                        ((ArrayList) returnList.get("userfavoritesme")).add(item2);
                                    }
                                    catch (Exception error2) {
                                        AppResourceHolder.getInstance().logException(error2);
                                    }
                                }
                            }
                        }
                        if (result.has("diaryreply")) {
                            if (!returnList.containsKey("diaryreply")) {
                                returnList.put("diaryreply", new ArrayList());
                            }
                            final JsonElement diaryreply = result.get("diaryreply");
                            if (diaryreply.isJsonObject()) {
                                final JsonObject item = ((JsonObject) diaryreply).getAsJsonObject("@attributes");
                                ((ArrayList) returnList.get("diaryreply")).add(item);
                            }
                            else if (diaryreply.isJsonArray()) {
                                for (final JsonElement parentItem : (JsonArray) diaryreply) {
                                    try {
                                        final JsonObject item2 = ((JsonObject) parentItem).getAsJsonObject("@attributes");
                                        ((ArrayList) returnList.get("diaryreply")).add(item2);
                                    }
                                    catch (Exception error2) {
                                        AppResourceHolder.getInstance().logException(error2);
                                    }
                                }
                            }
                        }
                        if (result.has("diary")) {
                            if (!returnList.containsKey("diary")) {
                                returnList.put("diary", new ArrayList());
                            }
                            final JsonElement diary = result.get("diary");
                            if (diary.isJsonObject()) {
                                final JsonObject item = ((JsonObject) diary).getAsJsonObject("@attributes");
                                ((ArrayList) returnList.get("diary")).add(item);
                            }
                            else if (diary.isJsonArray()) {
                                for (final JsonElement parentItem : (JsonArray) diary) {
                                    try {
                                        final JsonObject item2 = ((JsonObject) parentItem).getAsJsonObject("@attributes");
                                        ((ArrayList) returnList.get("diary")).add(item2);
                                    }
                                    catch (Exception error2) {
                                        AppResourceHolder.getInstance().logException(error2);
                                    }
                                }
                            }
                        }
                        if (result.has("diarylike")) {
                            if (!returnList.containsKey("diarylike")) {
                                returnList.put("diarylike", new ArrayList());
                            }
                            final JsonElement diarylike = result.get("diarylike");
                            if (diarylike.isJsonObject()) {
                                final JsonObject item = ((JsonObject) diarylike).getAsJsonObject("@attributes");
                                ((ArrayList) returnList.get("diarylike")).add(item);
                            }
                            else if (diarylike.isJsonArray()) {
                                for (final JsonElement parentItem : (JsonArray) diarylike) {
                                    try {
                                        final JsonObject item2 = ((JsonObject) parentItem).getAsJsonObject("@attributes");
                                        ((ArrayList) returnList.get("diarylike")).add(item2);
                                    }
                                    catch (Exception error2) {
                                        AppResourceHolder.getInstance().logException(error2);
                                    }
                                }
                            }
                        }
                        if (result.has("diarycommentlike")) {
                            if (!returnList.containsKey("diarycommentlike")) {
                                returnList.put("diarycommentlike", new ArrayList());
                            }
                            final JsonElement diarycommentlike = result.get("diarycommentlike");
                            if (diarycommentlike.isJsonObject()) {
                                final JsonObject item = ((JsonObject) diarycommentlike).getAsJsonObject("@attributes");
                                ((ArrayList) returnList.get("diarycommentlike")).add(item);
                            }
                            else if (diarycommentlike.isJsonArray()) {
                                for (final JsonElement parentItem : (JsonArray) diarycommentlike) {
                                    try {
                                        final JsonObject item2 = ((JsonObject) parentItem).getAsJsonObject("@attributes");
                                        ((ArrayList) returnList.get("diarycommentlike")).add(item2);
                                    }
                                    catch (Exception error2) {
                                        AppResourceHolder.getInstance().logException(error2);
                                    }
                                }
                            }
                        }
                        if (result.has("diarycomment")) {
                            if (!returnList.containsKey("diarycomment")) {
                                returnList.put("diarycomment", new ArrayList());
                            }
                            final JsonElement diarycomment = result.get("diarycomment");
                            if (diarycomment.isJsonObject()) {
                                final JsonObject item = ((JsonObject) diarycomment).getAsJsonObject("@attributes");
                                ((ArrayList) returnList.get("diarycomment")).add(item);
                            }
                            else if (diarycomment.isJsonArray()) {
                                for (final JsonElement parentItem : (JsonArray) diarycomment) {
                                    try {
                                        final JsonObject item2 = ((JsonObject) parentItem).getAsJsonObject("@attributes");
                                        ((ArrayList) returnList.get("diarycomment")).add(item2);
                                    }
                                    catch (Exception error2) {
                                        AppResourceHolder.getInstance().logException(error2);
                                    }
                                }
                            }
                        }
                        if (result.has("infowithlink")) {
                            if (!returnList.containsKey("infowithlink")) {
                                returnList.put("infowithlink", new ArrayList());
                            }
                            final JsonElement infowithlink = result.get("infowithlink");
                            if (infowithlink.isJsonObject()) {
                                final JsonObject item = ((JsonObject) infowithlink).getAsJsonObject("@attributes");
                                ((ArrayList) returnList.get("infowithlink")).add(item);
                            }
                            else if (infowithlink.isJsonArray()) {
                                for (final JsonElement parentItem : (JsonArray) infowithlink) {
                                    try {
                                        final JsonObject item2 = ((JsonObject) parentItem).getAsJsonObject("@attributes");
                                        ((ArrayList) returnList.get("infowithlink")).add(item2);
                                    }
                                    catch (Exception error2) {
                                        AppResourceHolder.getInstance().logException(error2);
                                    }
                                }
                            }
                        }
                        client.close();
                        // The server timestamp is stored together with the local time of this
                        // sync. Both are written only after the whole body was parsed.
                        if (latestCreated > 0L) {
                            this.putPrefForUser(latestCreated, "syncNotificationsServerTs");
                            this.putPrefForUser(AppUtils.getInstance().nowSeconds(), "syncNotificationsLocalTs");
                        }
                        return returnList;
                    }
                    case 401: {
                        // A null retry counts as the first attempt. One token refresh and one
                        // retry are allowed; a second 401 breaks out and the method returns null.
                        if (retry == null || !retry) {
                            this.invalidateAuthToken();
                            // The retry runs before the finally block, so this client is still
                            // open while the second request is made.
                            return this.fetchNotifications(Boolean.TRUE);
                        }
                        break;
                    }
                }
            }
            catch (Exception error4) {
                AppResourceHolder.getInstance().logException(error4);
            }
            finally {
                // Runs on every path out of the switch: success, retry, other status codes and
                // parse failures.
                client.close();
            }
        }
        catch (Exception error6) {
            AppResourceHolder.getInstance().logException(error6);
            return null;
        }
        return null;
    }
}
