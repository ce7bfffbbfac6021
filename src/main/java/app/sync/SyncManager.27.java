package app.sync;

import android.accounts.AccountManager;
import android.os.Messenger;
import androidx.activity.e_2;
import app.core.ProgressInputStream;
import app.json.JsonStreamReader;
import app.log.AppResourceHolder;
import app.support.PlanSnapshot;
import app.ui.AlertDialogBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import de.quasania.quasania.R;
import de.quasania.quasania.notes.Note;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncManager extends ContentManager {
    public AccountManager accountManager;
    public final AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Raised by syncComments when a successful run with a positive server timestamp announced
     * market group comments.
     */
    public boolean dirty = false;
    public ConcurrentHashMap featureCache;
    public final AtomicBoolean refreshing = new AtomicBoolean(false);

    public int retryCount;
    /**
     * Raised by syncComments when a successful run with a positive server timestamp announced
     * store comments.
     */
    public boolean storesChanged = false;

    /**
     * Returns true at once when the stored "us_fts" token or the "us_sku" subscription has an
     * entry in featureCache. Otherwise it counts the user's unseen notes, skipping ids in
     * hashSet2. The result is true only when that count plus the ids left in hashSet is at most 3.
     * For example, 2 unseen notes and 1 leftover id give 3, so true; 2 and 2 give false. The
     * method removes entries from the caller's hashSet. Any exception gives false.
     */
    public final boolean hasFewUnseenNotes(HashSet hashSet, HashSet hashSet2) {
        boolean hasSeedFtoken;
        try {
            hasSeedFtoken = hasPref("us_fts");
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return false;
        }
        ConcurrentHashMap concurrentHashMap = this.featureCache;
        try {
            if (hasSeedFtoken && concurrentHashMap.containsKey(getStringPref("us_fts", ""))) {
                ((PlanSnapshot) concurrentHashMap.get(getStringPref("us_fts", ""))).getClass();
                return true;
            }
            if (isSubscribed()) {
                ((PlanSnapshot) concurrentHashMap.get(getStringPref("us_sku", ""))).getClass();
                return true;
            }
            // Counts the user's matching notes; reaching three of them fails the check
            try {
                // If no map is stored for the current user, calling values() on null throws, and
                // the catch below returns false.
                Iterator iterator = ((HashMap) notesByUser.get(getCurrentUserId())).values().iterator();
                int count = 0;
                while (iterator.hasNext()) {
                    Note note = (Note) iterator.next();
                    // A null hashSet2 means no note is excluded.
                    if (note.isUnseen() && (hashSet2 == null || !hashSet2.contains(note.getId()))) {
                        try {
                            if (hashSet.contains(note.getId())) {
                                // Dropping a counted id from hashSet keeps it from being counted a
                                // second time in the sum below.
                                hashSet.remove(note.getId());
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                        // Three matching notes fail even when hashSet is empty. The sum check
                        // below only matters while fewer than three have been counted.
                        if (++count >= 3) {
                            return false;
                        }
                    }
                }
                return count + hashSet.size() <= 3;
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
                return false;
            }
        } catch (Exception e2) {
            AppResourceHolder.getInstance().logException(e2);
            return false;
        }
    }

    /**
     * Parses the comments payload from inputStream and reports to messenger with code 2404 while
     * working. It ends with 2405 on success or 2406 if any item failed. Per-user preferences
     * change only on the success path.
     */
    public final void syncComments(InputStream inputStream, long contentLength, Messenger messenger) {
        HashMap commentsByType = new HashMap();
        e_2.v(this,
                R.string.sync_comments_updating_from_server, 2404, messenger);
        // Starts from the stored value, so a response without a readable "ts" writes the previous
        // timestamp back unchanged.
        Long obj = getLongPref(0L, "syncCommentsServerTs");

        // number of store comments and market group comments announced by the server
        int intValue = 0;
        int intValue2 = 0;
        boolean failed = false;

        try {
            // ProgressInputStream measures download progress against contentLength while the JSON
            // is read.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new ProgressInputStream(inputStream, contentLength, new AlertDialogBuilder(R.string.sync_comments_updating_from_server_progress_download, this), messenger)));
            JsonElement root;
            try {
                JsonStreamReader jsonReader = new JsonStreamReader(bufferedReader);
                root = com.facebook.login.l_2.j(jsonReader);
                // getClass() throws on a null root. The check below then rejects any content after
                // the first JSON value.
                root.getClass();
                if (!(root instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonSyntaxException("Did not consume the entire document.");
                }
            } catch (MalformedJsonException e7) {
                // The reader's checked and number errors are rethrown as Gson runtime exceptions,
                // which the outer catch logs.
                throw new JsonSyntaxException(e7);
            } catch (IOException e8) {
                throw new JsonIOException(e8);
            } catch (NumberFormatException e9) {
                throw new JsonSyntaxException(e9);
            }
            // A root that is not an object makes this cast throw. Nothing is parsed and failed
            // stays false.
            JsonObject rootObject = (JsonObject) root;
            JsonObject attributes = rootObject.getAsJsonObject("@attributes");
            try {
                obj = attributes.getAsJsonPrimitive("ts").getAsLong();
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }

            if (rootObject.has("storecomments")) {
                HashSet hashSet = new HashSet();
                try {
                    JsonObject storeComments = (JsonObject) rootObject.get("storecomments");
                    // The announced count is only the denominator for the progress text and the
                    // trigger for storesChanged. If it is missing, the catch below marks the run
                    // failed and no entry is parsed.
                    intValue = storeComments.getAsJsonObject("@attributes").get("count").getAsInt();
                    if (storeComments.has("storecomment")) {
                        JsonElement storeComment = storeComments.get("storecomment");
                        // An entry may be a single object or an array; both shapes are accepted.
                        if (storeComment instanceof JsonObject) {
                            Integer commentId = parseStoreComment((JsonObject) storeComment);
                            if (commentId == null) {
                                // A null id counts as a store-related issue. It increments the
                                // per-user counter and blocks the timestamp update at the end.
                                putPrefForUser(getIntPref(0, "syncStoreRelatedIssuesCounter") + 1, "syncStoreRelatedIssuesCounter");
                                failed = true;
                            } else {
                                hashSet.add(commentId);
                            }
                        } else if (storeComment instanceof JsonArray) {
                            int processed = 0;
                            for (JsonElement element : (JsonArray) storeComment) {
                                String string = this.getContext().getString(R.string.sync_store_comments_updating_from_server_progress);
                                Object[] objArr = new Object[1];
                                AppUtils.getInstance().getClass();
                                // The percent is computed before each element, from successful
                                // parses only, so failed elements do not advance it.
                                objArr[0] = AppUtils.percentOf(processed, intValue);
                                sendProgress(2404, messenger, String.format(string, objArr));
                                try {
                                    Integer commentId = parseStoreComment((JsonObject) element);
                                    if (commentId == null) {
                                        putPrefForUser(getIntPref(0, "syncStoreRelatedIssuesCounter") + 1, "syncStoreRelatedIssuesCounter");
                                        failed = true;
                                    } else {
                                        processed++;
                                        hashSet.add(commentId);
                                    }
                                } catch (Exception e2) {
                                    AppResourceHolder.getInstance().logException(e2);
                                    failed = true;
                                }
                            }
                        }
                    }
                } catch (Exception e3) {
                    AppResourceHolder.getInstance().logException(e3);
                    failed = true;
                }
                // The set is stored even when parsing stopped partway.
                commentsByType.put(1, hashSet);
            }

            if (rootObject.has("marketgroupcomments")) {
                HashSet hashSet2 = new HashSet();
                try {
                    JsonObject marketGroupComments = (JsonObject) rootObject.get("marketgroupcomments");
                    intValue2 = marketGroupComments.getAsJsonObject("@attributes").get("count").getAsInt();
                    if (marketGroupComments.has("marketgroupcomment")) {
                        JsonElement marketGroupComment = marketGroupComments.get("marketgroupcomment");
                        if (marketGroupComment instanceof JsonObject) {
                            ParseResult result = parseMarketGroupComment((JsonObject) marketGroupComment);
                            // flag marks a failed item. A result with flag false and a null value
                            // is accepted but adds nothing.
                            if (result.flag) {
                                putPrefForUser(getIntPref(0, "syncMarketsFailCounter") + 1, "syncMarketsFailCounter");
                                failed = true;
                            } else {
                                Integer num2 = result.value;
                                if (num2 != null) {
                                    hashSet2.add(num2);
                                }
                            }
                        } else if (marketGroupComment instanceof JsonArray) {
                            int processed = 0;
                            for (JsonElement element : (JsonArray) marketGroupComment) {
                                String string2 = getContext().getString(R.string.sync_fabrics_market_comments_updating_from_server_progress);
                                Object[] objArr2 = new Object[1];
                                AppUtils.getInstance().getClass();
                                objArr2[0] = AppUtils.percentOf(processed, intValue2);
                                sendProgress(2404, messenger, String.format(string2, objArr2));
                                try {
                                    ParseResult result = parseMarketGroupComment((JsonObject) element);
                                    if (result.flag) {
                                        putPrefForUser(getIntPref(0, "syncMarketsFailCounter") + 1, "syncMarketsFailCounter");
                                        failed = true;
                                    } else {
                                        processed++;
                                        Integer num3 = result.value;
                                        if (num3 != null) {
                                            hashSet2.add(num3);
                                        }
                                    }
                                } catch (Exception e4) {
                                    AppResourceHolder.getInstance().logException(e4);
                                    failed = true;
                                }
                            }
                        }
                    }
                } catch (Exception e5) {
                    AppResourceHolder.getInstance().logException(e5);
                    failed = true;
                }
                commentsByType.put(2, hashSet2);
            }
        } catch (Exception e6) {
            AppResourceHolder.getInstance().logException(e6);
        }

        // After a failed run both syncCommentsServerTs and syncCommentsLocalTs keep their old
        // values.
        if (!failed) {
            // A missing, zero or negative timestamp is not stored. storesChanged and dirty are
            // then not raised either, even when counts were announced.
            if (obj != null && obj > 0L) {
                putPrefForUser(obj, "syncCommentsServerTs");
                if (intValue > 0) {
                    storesChanged = true;
                }
                if (intValue2 > 0) {
                    dirty = true;
                }
            }
            AppUtils.getInstance().getClass();
            // The local time is recorded on every run without failures, even when the server
            // timestamp was not stored.
            putPrefForUser(AppUtils.nowSeconds(), "syncCommentsLocalTs");
            sendProgress(2405, messenger, this.getContext().getString(R.string.sync_comments_updating_from_server_done));
        } else {
            e_2.v(this,
                    R.string.sync_comments_updating_from_server_done_with_errors,
                    2406, messenger);
        }
    }

    public final HashMap fetchNotificationOverview(Boolean retry) {
        HashMap hashMap = new HashMap();
        try {
            HttpEntityEnclosingRequestBase createRequest = createRequest(true);
            ArrayList arrayList = new ArrayList();
            arrayList.add(new BasicNameValuePair("command", "getNotificationOverview"));
            // "--" is sent when no country is stored.
            String stringPref = getStringPref("us_country", "--");
            arrayList.add(new BasicNameValuePair("country", stringPref));
            AppUtils.getInstance().getClass();
            arrayList.add(new BasicNameValuePair("german", AppUtils.isGerman() ? "1" : "0"));
            // Sends the last stored server timestamp, 0 when none has been stored.
            arrayList.add(new BasicNameValuePair("ts", String.valueOf(getLongPref(0L, "us_notOvServerTs"))));
            createRequest.setEntity(new UrlEncodedFormEntity(arrayList, Consts.UTF_8));
            CloseableHttpClient createHttpClient = ContentManager.createHttpClient();
            HttpResponse execute = createHttpClient.execute(createRequest);
            int statusCode = execute.getStatusLine().getStatusCode();
            InputStream content = execute.getEntity().getContent();
            try {
                if (statusCode == 200) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
                    JsonElement root;
                    try {
                        JsonStreamReader jsonReader = new JsonStreamReader(bufferedReader);
                        root = com.facebook.login.l_2.j(jsonReader);
                        root.getClass();
                        if (!(root instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    JsonObject rootObject = (JsonObject) root;
                    long serverTs;
                    try {
                        // The value read here is discarded. If "@attributes" or "count" is
                        // missing, this throws before the "reg" handling, and serverTs becomes 0.
                        rootObject.getAsJsonObject("@attributes").getAsJsonPrimitive("count").getAsInt();
                        // The root attributes go under "META" only while "us_notwa" is unset.
                        // Setting it just below limits this to one response per user.
                        if (rootObject.getAsJsonObject("@attributes").has("reg") && !getBooleanPref("us_notwa", false)) {
                            hashMap.put("META", new ArrayList());
                            ((ArrayList) hashMap.get("META")).add(rootObject.getAsJsonObject("@attributes"));
                            putPrefForUser(Boolean.TRUE, "us_notwa");
                        }
                        serverTs = rootObject.getAsJsonObject("@attributes").get("ts").getAsLong();
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                        // A zero timestamp leaves both notification timestamps unchanged below.
                        serverTs = 0L;
                    }
                    if (rootObject.has("userfavoritesme")) {
                        JsonElement element = rootObject.get("userfavoritesme");
                        // A lone object is not guarded locally, so a bad one ends the call with
                        // null. In an array, bad elements are logged and skipped. The same holds
                        // for every section below.
                        if (element.isJsonObject()) {
                            JsonObject attributes = ((JsonObject) element).getAsJsonObject("@attributes");
                            // Lists are created lazily, so a section's key is present only when
                            // something was added for it.
                            if (!hashMap.containsKey("userfavoritesme")) {
                                hashMap.put("userfavoritesme", new ArrayList());
                            }
                            ((ArrayList) hashMap.get("userfavoritesme")).add(attributes);
                        } else if (element.isJsonArray()) {
                            Iterator it = ((JsonArray) element).iterator();
                            while (it.hasNext()) {
                                try {
                                    JsonObject attributes = ((JsonObject) it.next()).getAsJsonObject("@attributes");
                                    if (!hashMap.containsKey("userfavoritesme")) {
                                        hashMap.put("userfavoritesme", new ArrayList());
                                    }
                                    ((ArrayList) hashMap.get("userfavoritesme")).add(attributes);
                                } catch (Exception e2) {
                                    AppResourceHolder.getInstance().logException(e2);
                                }
                            }
                        }
                    }
                    if (rootObject.has("diaryreply")) {
                        JsonElement element = rootObject.get("diaryreply");
                        if (element.isJsonObject()) {
                            JsonObject attributes = ((JsonObject) element).getAsJsonObject("@attributes");
                            if (!hashMap.containsKey("diaryreply")) {
                                hashMap.put("diaryreply", new ArrayList());
                            }
                            ((ArrayList) hashMap.get("diaryreply")).add(attributes);
                        } else if (element.isJsonArray()) {
                            Iterator it2 = ((JsonArray) element).iterator();
                            while (it2.hasNext()) {
                                try {
                                    JsonObject attributes = ((JsonObject) it2.next()).getAsJsonObject("@attributes");
                                    if (!hashMap.containsKey("diaryreply")) {
                                        hashMap.put("diaryreply", new ArrayList());
                                    }
                                    ((ArrayList) hashMap.get("diaryreply")).add(attributes);
                                } catch (Exception e3) {
                                    AppResourceHolder.getInstance().logException(e3);
                                }
                            }
                        }
                    }
                    if (rootObject.has("diary")) {
                        JsonElement element = rootObject.get("diary");
                        if (element.isJsonObject()) {
                            JsonObject attributes = ((JsonObject) element).getAsJsonObject("@attributes");
                            if (!hashMap.containsKey("diary")) {
                                hashMap.put("diary", new ArrayList());
                            }
                            ((ArrayList) hashMap.get("diary")).add(attributes);
                        } else if (element.isJsonArray()) {
                            Iterator it3 = ((JsonArray) element).iterator();
                            while (it3.hasNext()) {
                                try {
                                    JsonObject attributes = ((JsonObject) it3.next()).getAsJsonObject("@attributes");
                                    if (!hashMap.containsKey("diary")) {
                                        hashMap.put("diary", new ArrayList());
                                    }
                                    ((ArrayList) hashMap.get("diary")).add(attributes);
                                } catch (Exception e4) {
                                    AppResourceHolder.getInstance().logException(e4);
                                }
                            }
                        }
                    }
                    if (rootObject.has("diarylike")) {
                        JsonElement element = rootObject.get("diarylike");
                        if (element.isJsonObject()) {
                            JsonObject attributes = ((JsonObject) element).getAsJsonObject("@attributes");
                            if (!hashMap.containsKey("diarylike")) {
                                hashMap.put("diarylike", new ArrayList());
                            }
                            ((ArrayList) hashMap.get("diarylike")).add(attributes);
                        } else if (element.isJsonArray()) {
                            Iterator it4 = ((JsonArray) element).iterator();
                            while (it4.hasNext()) {
                                try {
                                    JsonObject attributes = ((JsonObject) it4.next()).getAsJsonObject("@attributes");
                                    if (!hashMap.containsKey("diarylike")) {
                                        hashMap.put("diarylike", new ArrayList());
                                    }
                                    ((ArrayList) hashMap.get("diarylike")).add(attributes);
                                } catch (Exception e5) {
                                    AppResourceHolder.getInstance().logException(e5);
                                }
                            }
                        }
                    }
                    if (rootObject.has("diarycommentlike")) {
                        JsonElement element = rootObject.get("diarycommentlike");
                        if (element.isJsonObject()) {
                            JsonObject attributes = ((JsonObject) element).getAsJsonObject("@attributes");
                            if (!hashMap.containsKey("diarycommentlike")) {
                                hashMap.put("diarycommentlike", new ArrayList());
                            }
                            ((ArrayList) hashMap.get("diarycommentlike")).add(attributes);
                        } else if (element.isJsonArray()) {
                            Iterator it5 = ((JsonArray) element).iterator();
                            while (it5.hasNext()) {
                                try {
                                    JsonObject attributes = ((JsonObject) it5.next()).getAsJsonObject("@attributes");
                                    if (!hashMap.containsKey("diarycommentlike")) {
                                        hashMap.put("diarycommentlike", new ArrayList());
                                    }
                                    ((ArrayList) hashMap.get("diarycommentlike")).add(attributes);
                                } catch (Exception e6) {
                                    AppResourceHolder.getInstance().logException(e6);
                                }
                            }
                        }
                    }
                    if (rootObject.has("diarycomment")) {
                        JsonElement element = rootObject.get("diarycomment");
                        if (element.isJsonObject()) {
                            JsonObject attributes = ((JsonObject) element).getAsJsonObject("@attributes");
                            if (!hashMap.containsKey("diarycomment")) {
                                hashMap.put("diarycomment", new ArrayList());
                            }
                            ((ArrayList) hashMap.get("diarycomment")).add(attributes);
                        } else if (element.isJsonArray()) {
                            Iterator it6 = ((JsonArray) element).iterator();
                            while (it6.hasNext()) {
                                try {
                                    JsonObject attributes = ((JsonObject) it6.next()).getAsJsonObject("@attributes");
                                    if (!hashMap.containsKey("diarycomment")) {
                                        hashMap.put("diarycomment", new ArrayList());
                                    }
                                    ((ArrayList) hashMap.get("diarycomment")).add(attributes);
                                } catch (Exception e7) {
                                    AppResourceHolder.getInstance().logException(e7);
                                }
                            }
                        }
                    }
                    createHttpClient.close();
                    // Timestamps are written only after every section has been read, and only for
                    // a positive server value.
                    if (serverTs > 0L) {
                        putPrefForUser(serverTs, "us_notOvServerTs");
                        AppUtils.getInstance().getClass();
                        putPrefForUser(AppUtils.nowSeconds(), "us_notOvLocalTs");
                    }
                    return hashMap;
                }
                // A null or false retry marks the first attempt. The recursive call passes TRUE,
                // so at most one retry happens. This client is closed by the finally only after
                // the retried call returns.
                if (statusCode == 401 && (retry == null || !retry)) {
                    invalidateAuthToken();
                    return fetchNotificationOverview(Boolean.TRUE);
                }
            } catch (Exception e8) {
                AppResourceHolder.getInstance().logException(e8);
            } finally {
                createHttpClient.close();
            }
        } catch (Exception e9) {
            AppResourceHolder.getInstance().logException(e9);
        }
        // Reached for any status other than 200 or a first 401, and after exceptions.
        return null;
    }
}
