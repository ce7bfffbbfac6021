package app.sync;
import android.text.TextUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import de.quasania.quasania.messaging.ChatMessage;
import reporting.ErrorReporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class SyncManager extends BaseManager {


    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final AtomicLong lastSyncTime = new AtomicLong(0L);
    public int retryCount;


    // chat messages per user key, then per conversation partner, then per message id
    public ConcurrentHashMap<Integer, LinkedHashMap<Integer, LinkedHashMap<Integer, ChatMessage>>> chat_messages;

    public ConcurrentHashMap commentsById;


    // chat messages
    public final LinkedHashMap<Integer, LinkedHashMap<Integer, ChatMessage>> fetchChatMessages(Boolean retry) {
        // Results are keyed by conversation partner id, then by message id, and hold only messages
        // from this response.
        LinkedHashMap<Integer, LinkedHashMap<Integer, ChatMessage>> results_new = new LinkedHashMap<>();
        InputStream inputStream = null;
        CloseableHttpClient httpclient = null;

        try {

            // This is the server timestamp saved after the last fetch that stored one. It is 0
            // before any such fetch, and it also drives the unread rule below.
            long lastTs = getLongPref(0L, "us_chtOvServerTs");

            HttpEntityEnclosingRequestBase request = createRequest(true);

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("command", "getChat"));
            postParams.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
            postParams.add(new BasicNameValuePair("german", (Jetzt.getInstance().isGerman() ? "1" : "0")));
            postParams.add(new BasicNameValuePair("ts", String.valueOf(lastTs)));
            request.setEntity(new UrlEncodedFormEntity(postParams, Consts.UTF_8));

            httpclient = createHttpClient();
            HttpResponse httpResponse = httpclient.execute(request);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity entity = httpResponse.getEntity();
            inputStream = entity.getContent();

            if (statusCode == HttpURLConnection.HTTP_OK) {

                InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
                JsonReader jsonReader = new JsonReader(new BufferedReader(reader));
                final JsonElement jsonElement;
                try {
                    jsonElement = JsonParser.parseReader(jsonReader);

                    // the whole document must be consumed
                    if (!jsonElement.isJsonNull() && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                        throw new JsonSyntaxException("Did not consume the entire document.");
                    }
                } catch (MalformedJsonException je) {
                    throw new JsonSyntaxException(je);
                } catch (IOException ie) {
                    throw new JsonIOException(ie);
                } catch (NumberFormatException nfe) {
                    throw new JsonSyntaxException(nfe);
                }

                // A root that is not a JSON object, including a JSON null, throws
                // ClassCastException here. The outer catch handles it and the method returns an
                // empty map.
                JsonObject jsonRoot = (JsonObject) jsonElement;

                // server timestamp; the message count is read but not used
                long timeServer;
                try {
                    // The count value is thrown away, but the call still has to succeed. If
                    // "count" is missing or not a number, the exception lands in the catch and
                    // timeServer becomes 0 even when "ts" is present.
                    jsonRoot.getAsJsonObject("@attributes").getAsJsonPrimitive("count").getAsInt();
                    timeServer = jsonRoot.getAsJsonObject("@attributes").get("ts").getAsLong();
                } catch (Exception e) {
                    ErrorReporter.getInstance().logException(e);
                    // A timeServer of 0 means the timestamps below are not stored. The next fetch
                    // then sends the old lastTs again.
                    timeServer = 0L;
                }

                // deleted messages
                try {
                    if (jsonRoot.getAsJsonObject("@attributes").has("del")) {
                        final ArrayList<String> deletedCommentIds =
                            Jetzt.getInstance().splitComma(jsonRoot.getAsJsonObject("@attributes").get("del").getAsString());

                        boolean delDoneLocally = false;

                        // Deletions are applied only when the cache already holds an entry for the
                        // current user. Otherwise no id is removed, no pref is cleared and no id
                        // is remembered. A null chat_messages throws here and the catch below
                        // skips the whole block.
                        if (chat_messages.containsKey(getUserKey())) {

                            // remove from chat list on delete
                            for (String deletedCommentId: deletedCommentIds) {

                                // Integer.valueOf runs first, so a non-numeric id throws before
                                // its pref is removed or the id is remembered. Only that id is
                                // skipped.
                                try {

                                    if (chat_messages.get(getUserKey()).remove(Integer.valueOf(deletedCommentId)) != null) {

                                        delDoneLocally = true;
                                    }

                                    removePref("cts_" + getUserKey() + "_" + deletedCommentId);

                                    // remember it
                                    HashSet<String> s = getStringSetCopy("us_cD", new HashSet<String>());
                                    s.add(deletedCommentId);
                                    putPrefForUser(s, "us_cD");

                                } catch (Exception e) {
                                   ErrorReporter.getInstance().logException(e);
                                }
                            }
                        }

                        if (delDoneLocally){
                            // remember the time of the local deletion
                            lastSyncTime.set(System.currentTimeMillis());
                        }
                    }
                } catch (Exception e) {
                   ErrorReporter.getInstance().logException(e);
                }

                // messages
                if (jsonRoot.has("msg")) {
                    JsonElement msgObject = jsonRoot.get("msg");
                    // "msg" arrives either as a single object or as an array, and both branches
                    // read the same fields. The single-object branch has no per-message try, so
                    // one bad field there aborts the whole parse and skips saving the timestamps.
                    if (msgObject.isJsonObject()){
                        JsonObject msgN = (JsonObject) msgObject;
                        JsonObject attributes = msgN.getAsJsonObject("@attributes");
                        // The fields id, tsc, tsu, rec and aut are required. A missing one throws
                        // here, and txt is required too unless act is 0.
                        String msgId = String.valueOf(attributes.get("id").getAsInt());
                        long timeCreated = attributes.get("tsc").getAsLong();
                        long timeUser = attributes.get("tsu").getAsLong();
                        int recipientId = attributes.get("rec").getAsInt();
                        int authorId = attributes.get("aut").getAsInt();
                        String folder = null;
                        if (attributes.has("fl")) {
                            folder = attributes.get("fl").getAsString();
                        }
                        Integer userId = null;
                        if (attributes.has("userid")){
                            userId = attributes.get("userid").getAsInt();
                        }
                        String diaryTitle = null;
                        if (attributes.has("prtit")){
                            diaryTitle = Jetzt.getInstance().unescapeXml(attributes.get("prtit").getAsString());
                        }
                        Integer diaryId = null;
                        if (attributes.has("prid")){
                            diaryId = attributes.get("prid").getAsInt();
                        }
                        Integer diaryPhotoId = null;
                        if (attributes.has("prph")){
                            diaryPhotoId = attributes.get("prph").getAsInt();
                        }
                        String diaryUserType = null;
                        // Only "u" and "d" are recognised. Any other value leaves diaryUserType
                        // null, so no message_object is built.
                        if (attributes.has("t")){
                            if (attributes.get("t").getAsString().equals("u")){
                                diaryUserType = "user";
                            }
                            else if (attributes.get("t").getAsString().equals("d")){
                                diaryUserType = "diary";
                            }
                        }
                        boolean resolved = false;
                        if (attributes.has("na")){
                            resolved = attributes.get("na").getAsInt() == 1;
                        }
                        // if diary, put together object
                        HashMap<String, Object> message_object = null;
                        // message_object is built only when userid is present, the type is
                        // recognised and getUser finds the user. An unknown user marks the message
                        // resolved with no object attached.
                        if (userId != null) {
                            if (!TextUtils.isEmpty(diaryUserType)){
                                if (getUser(userId) == null){
                                    // user not found
                                    resolved = true;
                                }
                                else {
                                    message_object = new HashMap<>();
                                    switch (diaryUserType) {
                                        case "user":
                                            message_object.put("type", "user");
                                            message_object.put("userId", userId);
                                            break;
                                        case "diary":
                                            message_object.put("type", "diary");
                                            message_object.put("diaryUserId", userId);
                                            if (!TextUtils.isEmpty(diaryTitle)) {
                                                message_object.put("diaryTitle", diaryTitle);
                                            }
                                            if (diaryId != null) {
                                                message_object.put("diaryId", diaryId);
                                            }
                                            if (diaryPhotoId != null) {
                                                message_object.put("diaryPhoto", diaryPhotoId);
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        String text;
                        boolean inactive = false;
                        if (attributes.has("act")){
                            // An inactive message (act 0) gets null text, and "txt" is not read
                            // for it.
                            if (attributes.get("act").getAsInt() == 0) {
                                inactive = true;
                                text = null;
                            }
                            else {
                                text = Jetzt.getInstance().unescapeXml(attributes.get("txt").getAsString());
                            }
                        }
                        else {
                            text = Jetzt.getInstance().unescapeXml(attributes.get("txt").getAsString());
                        }
                        ArrayList<Integer> photoIds = null;
                        try {
                            // "ph" is either a comma-separated list or a single integer. The list
                            // is created before parsing, so a parse failure leaves photoIds
                            // non-null but empty or partial.
                            if (attributes.has("ph")){
                                photoIds = new ArrayList<>();
                                if (attributes.get("ph").getAsString().contains(",")) {
                                    photoIds.addAll(Jetzt.getInstance().parseIntList(attributes.get("ph").getAsString()));
                                } else {
                                    photoIds.add(attributes.get("ph").getAsInt());
                                }
                            }
                        }
                        catch(Exception e) {
                           ErrorReporter.getInstance().logException(e);
                        }

                        // sent or received
                        if (authorId == getUserKey().intValue()) {
                            if (!results_new.containsKey(recipientId)) {
                                results_new.put(recipientId, new LinkedHashMap<Integer, ChatMessage>());
                            }

                            results_new.get(recipientId).put(Integer.valueOf(msgId), new ChatMessage(
                                    Integer.valueOf(msgId),
                                    photoIds,
                                    authorId,
                                    recipientId,
                                    text,
                                    timeCreated,
                                    timeUser,
                                    inactive,
                                    false,
                                    resolved,
                                    message_object,
                                    folder));
                        } else {
                            if (!results_new.containsKey(authorId)) {
                                results_new.put(authorId, new LinkedHashMap<Integer, ChatMessage>());
                            }

                            boolean isUnread = true;

                            // make sure isUnread is not overwritten by older fetches !!!
                            if ((chat_messages != null)
                                    && (chat_messages.containsKey(getUserKey()))
                                    && (chat_messages.get(getUserKey()).containsKey(authorId))
                                    && (chat_messages.get(getUserKey()).get(authorId).containsKey(Integer.valueOf(msgId)))
                                    && (!chat_messages.get(getUserKey()).get(authorId).get(Integer.valueOf(msgId)).isUnread())) {
                                isUnread = false;
                            }
                            results_new.get(authorId).put(Integer.valueOf(msgId), new ChatMessage(
                                    Integer.valueOf(msgId),
                                    photoIds,
                                    authorId,
                                    recipientId,
                                    text,
                                    timeCreated,
                                    timeUser,
                                    inactive,
                                    isUnread && (lastTs != 0L),
                                    resolved,
                                    message_object,
                                    folder));
                        }
                    }
                    else if (msgObject.isJsonArray()) {
                        JsonArray data = (JsonArray) msgObject;
                        for (JsonElement msg : data) {
                            // Each array element has its own try, so a malformed message is logged
                            // and skipped while the rest are still kept.
                            try {
                                JsonObject msgN = (JsonObject) msg;
                                JsonObject attributes = msgN.getAsJsonObject("@attributes");
                                String msgId = String.valueOf(attributes.get("id").getAsInt());
                                long timeCreated = attributes.get("tsc").getAsLong();
                                long timeUser = attributes.get("tsu").getAsLong();
                                int recipientId = attributes.get("rec").getAsInt();
                                int authorId = attributes.get("aut").getAsInt();
                                String folder = null;
                                if (attributes.has("fl")) {
                                    folder = attributes.get("fl").getAsString();
                                }
                                Integer userId = null;
                                if (attributes.has("userid")){
                                    userId = attributes.get("userid").getAsInt();
                                }
                                String diaryTitle = null;
                                if (attributes.has("prtit")){
                                    diaryTitle = Jetzt.getInstance().unescapeXml(attributes.get("prtit").getAsString());
                                }
                                Integer diaryId = null;
                                if (attributes.has("prid")){
                                    diaryId = attributes.get("prid").getAsInt();
                                }
                                Integer diaryPhotoId = null;
                                if (attributes.has("prph")){
                                    diaryPhotoId = attributes.get("prph").getAsInt();
                                }
                                String diaryUserType = null;
                                if (attributes.has("t")){
                                    if (attributes.get("t").getAsString().equals("u")){
                                        diaryUserType = "user";
                                    }
                                    else if (attributes.get("t").getAsString().equals("d")){
                                        diaryUserType = "diary";
                                    }
                                }
                                boolean resolved = false;
                                if (attributes.has("na")){
                                    resolved = attributes.get("na").getAsInt() == 1;
                                }
                                // if diary, put together object
                                HashMap<String, Object> message_object = null;
                                if (userId != null) {
                                    if (!TextUtils.isEmpty(diaryUserType)){
                                        if (getUser(userId) == null){
                                            // user not found
                                            resolved = true;
                                        }
                                        else {
                                            message_object = new HashMap<>();
                                            switch (diaryUserType) {
                                                case "user":
                                                    message_object.put("type", "user");
                                                    message_object.put("userId", userId);
                                                    break;
                                                case "diary":
                                                    message_object.put("type", "diary");
                                                    message_object.put("diaryUserId", userId);
                                                    if (!TextUtils.isEmpty(diaryTitle)) {
                                                        message_object.put("diaryTitle", diaryTitle);
                                                    }
                                                    if (diaryId != null) {
                                                        message_object.put("diaryId", diaryId);
                                                    }
                                                    if (diaryPhotoId != null) {
                                                        message_object.put("diaryPhoto", diaryPhotoId);
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                }
                                String text;
                                boolean inactive = false;
                                if (attributes.has("act")){
                                    if (attributes.get("act").getAsInt() == 0) {
                                        inactive = true;
                                        text = null;
                                    }
                                    else {
                                        text = Jetzt.getInstance().unescapeXml(attributes.get("txt").getAsString());
                                    }
                                }
                                else {
                                    text = Jetzt.getInstance().unescapeXml(attributes.get("txt").getAsString());
                                }
                                ArrayList<Integer> photoIds = null;
                                try {
                                    if (attributes.has("ph")){
                                        photoIds = new ArrayList<>();
                                        if (attributes.get("ph").getAsString().contains(",")) {
                                            photoIds.addAll(Jetzt.getInstance().parseIntList(attributes.get("ph").getAsString()));
                                        } else {
                                            photoIds.add(attributes.get("ph").getAsInt());
                                        }
                                    }
                                }
                                catch(Exception e) {
                                   ErrorReporter.getInstance().logException(e);
                                }

                                // sent or received
                                if (authorId == getUserKey().intValue()) {
                                    if (!results_new.containsKey(recipientId)) {
                                        results_new.put(recipientId, new LinkedHashMap<Integer, ChatMessage>());
                                    }

                                    results_new.get(recipientId).put(Integer.valueOf(msgId), new ChatMessage(
                                            Integer.valueOf(msgId),
                                            photoIds,
                                            authorId,
                                            recipientId,
                                            text,
                                            timeCreated,
                                            timeUser,
                                            inactive,
                                            false,
                                            resolved,
                                            message_object,
                                            folder));
                                } else {
                                    if (!results_new.containsKey(authorId)) {
                                        results_new.put(authorId, new LinkedHashMap<Integer, ChatMessage>());
                                    }

                                    boolean isUnread = true;

                                    // make sure isUnread is not overwritten by older fetches !!!
                                    if ((chat_messages != null)
                                            && (chat_messages.containsKey(getUserKey()))
                                            && (chat_messages.get(getUserKey()).containsKey(authorId))
                                            && (chat_messages.get(getUserKey()).get(authorId).containsKey(Integer.valueOf(msgId)))
                                            && (!chat_messages.get(getUserKey()).get(authorId).get(Integer.valueOf(msgId)).isUnread())) {
                                        isUnread = false;
                                    }
                                    results_new.get(authorId).put(Integer.valueOf(msgId), new ChatMessage(
                                            Integer.valueOf(msgId),
                                            photoIds,
                                            authorId,
                                            recipientId,
                                            text,
                                            timeCreated,
                                            timeUser,
                                            inactive,
                                            isUnread && (lastTs != 0L),
                                            resolved,
                                            message_object,
                                            folder));
                                }
                            } catch (Exception e) {
                               ErrorReporter.getInstance().logException(e);
                            }
                        }
                    }
                }

                // close the client and store the timestamps
                try {

                    // The client is closed here and again in finally. Both timestamps are still
                    // stored if this close succeeds.
                    httpclient.close();
                    // Both timestamps are written only when the server sent a positive ts. The
                    // local one is in seconds, taken at the time of storing.
                    if (timeServer > 0){
                        putPrefForUser(timeServer, "us_chtOvServerTs");
                        putPrefForUser(Jetzt.getInstance().nowSeconds(), "us_chtOvLocalTs");
                    }

                } catch (Exception e) {
                   ErrorReporter.getInstance().logException(e);
                }
            }
            else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // On 401 the token is invalidated and the call is retried exactly once. Passing
                // true stops a second 401 from recursing again, and that call returns an empty
                // map.
                if (retry == null || !retry) {
                    invalidateAuthToken();
                    return fetchChatMessages(true);
                }
            }
        } catch (Exception e) {
           ErrorReporter.getInstance().logException(e);
        } finally {
            try {
                if (httpclient != null){
                    httpclient.close();
                }
            } catch (IOException e) {
               ErrorReporter.getInstance().logException(e);
            }
        }
        // An empty map is returned for non-200 responses, parse failures and an empty response
        // alike. Callers cannot tell a failure from having no new messages.
        return results_new;
    }

}
