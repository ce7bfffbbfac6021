package app.sync;
import android.text.TextUtils;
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
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import de.quasania.quasania.messaging.ChatMessage;
import json.JsonStreamReader;
import app.log.AppResourceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncManager extends BaseManager {

    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public int retryCount;
    public HashMap chatCache = null;

    /**
     * Returns messages keyed by id in response order. The map is empty on request failure, on a
     * status other than 200 or 401, or when the body cannot be parsed.
     */
    public final LinkedHashMap loadChatMessages(int chatId, boolean unread, Boolean wasRefreshed) {
        LinkedHashMap chatMessages = new LinkedHashMap();
        CloseableHttpClient httpClient;
        int statusCode;
        InputStream in;
        JsonElement value;
        JsonObject jo;
        try {
            HttpEntityEnclosingRequestBase request = createRequest(true);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("command", "getChat"));
            params.add(new BasicNameValuePair("id", String.valueOf(chatId)));
            params.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
            params.add(new BasicNameValuePair("german", AppUtils.getInstance().isGerman() ? "1" : "0"));
            // With no stored value for this user and chat, 0 is sent.
            params.add(new BasicNameValuePair("ts", String.valueOf( getLongPref(0L, "cts_" + getUserKey() + "_" + chatId))));

            request.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));

            httpClient = createHttpClient();
            HttpResponse response = httpClient.execute(request);
            statusCode = response.getStatusLine().getStatusCode();
            in = response.getEntity().getContent();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return chatMessages;
        }

        // Any failure while parsing is logged, and whatever messages were collected so far are
        // returned.
        try {
            if (statusCode == 200) {

                // The response body must be exactly one JSON document
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                JsonElement jUserChatResult;
                try {
                    JsonStreamReader jsonReader = new JsonStreamReader(reader);
                    jUserChatResult = com.facebook.login.l_2.j(jsonReader);
                    // A JsonNull result skips the end-of-document check. Any other value followed
                    // by more content is rejected.
                    if (!(jUserChatResult instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                        throw new JsonSyntaxException("Did not consume the entire document.");
                    }
                } catch (MalformedJsonException e) {
                    throw new JsonSyntaxException(e);
                } catch (IOException e) {
                    throw new JsonIOException(e);
                } catch (NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }

                // If the root is not an object, including JsonNull, this cast throws
                // ClassCastException. The outer catch then returns an empty map and stores no
                // timestamps.
                JsonObject root = (JsonObject) jUserChatResult;

                long ts = 0L;
                try {
                    // The count value is read only so that a missing count throws here, before ts
                    // is read; ts then stays 0 and the sync timestamps below are not updated.
                    root.getAsJsonObject("@attributes").getAsJsonPrimitive("count").getAsInt();
                    ts = root.getAsJsonObject("@attributes").get("ts").getAsLong();
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                JsonArray msgs = null;
                if (root.has("msg")) {
                    value = root.get("msg");
                    // The "msg" field is either a single object or an array. In this
                    // single-message branch there is no per-message catch, so any missing required
                    // attribute aborts parsing and the outer catch returns the still empty map.
                    if (value.isJsonObject()) // 1 msg
                    {
                        jo = (JsonObject) value;
                        JsonObject attr = jo.getAsJsonObject("@attributes");
                        int id = attr.get("id").getAsInt();
                        long created = attr.get("tsc").getAsLong();
                        long modified = attr.get("tsu").getAsLong();
                        int rec = attr.get("rec").getAsInt();
                        int aut = attr.get("aut").getAsInt();
                        String flag = null;
                        if (attr.has("fl"))
                            flag = attr.get("fl").getAsString();

                        Integer userid = null;
                        if (attr.has("userid"))
                            userid = attr.get("userid").getAsInt();
                        String diaryTitle = null;
                        if (attr.has("prtit"))
                            diaryTitle = AppUtils.getInstance().unescapeXml(attr.get("prtit").getAsString());
                        Integer diaryId = null;
                        if (attr.has("prid"))
                            diaryId = attr.get("prid").getAsInt();
                        Integer diaryPhotoId = null;
                        if (attr.has("prph"))
                            diaryPhotoId = attr.get("prph").getAsInt();
                        String postType = null;
                        // Only "u" and "d" map to a type. Any other value leaves postType null, so
                        // no postData is built.
                        if (attr.has("t")) {
                            if (attr.get("t").getAsString().equals("u"))
                                postType = "user";
                            else if (attr.get("t").getAsString().equals("d"))
                                postType = "diary";
                        }
                        boolean photoNotFound = false;
                        if (attr.has("na"))
                            photoNotFound = attr.get("na").getAsInt() == 1;

                        HashMap<String, Object> postData = null;
                        // A post reference needs both a user id and a known type. If the user is
                        // not found locally, the message is flagged photoNotFound and postData
                        // stays null.
                        if(userid != null && !TextUtils.isEmpty(postType)){
                            if (getUser(userid) == null)
                            {
                                photoNotFound = true;
                            }
                            else {
                                postData = new HashMap<String, Object>();
                                switch (postType) {
                                    case "user":
                                        postData.put("type", "user");
                                        postData.put("userId", userid);
                                        break;
                                    case "diary":
                                        postData.put("type", "diary");
                                        postData.put("diaryUserId", userid);
                                        if (!TextUtils.isEmpty(diaryTitle))
                                            postData.put("diaryTitle", diaryTitle);
                                        if (diaryId != null)
                                            postData.put("diaryId", diaryId);
                                        if (diaryPhotoId != null)
                                            postData.put("diaryPhoto", diaryPhotoId);
                                        break;
                                }
                            }
                        }

                        boolean deleted = false;
                        String txt = null;
                        // An "act" value of 0 marks the message deleted and leaves txt null.
                        // Otherwise "txt" must be present, or the message fails to parse.
                        if (attr.has("act")) {
                            if (attr.get("act").getAsInt() == 0) {
                                deleted = true;
                            }
                        }
                        if (!deleted)
                            txt = AppUtils.getInstance().unescapeXml(attr.get("txt").getAsString());
                        ArrayList<Integer> photoIds = null;
                        try{
                            // A value with commas is read as a list, for example "12,34" gives
                            // [12, 34]. Without commas it is one int, for example "12" gives [12].
                            // On a parse error the message is still kept, with photoIds empty or
                            // partly filled.
                            if(attr.has("ph")) {
                                photoIds = new ArrayList<>();
                                if(attr.get("ph").getAsString().contains(",")) {
                                    photoIds.addAll(AppUtils.getInstance().parseIntList(attr.get("ph").getAsString()));
                                }
                                else {
                                    photoIds.add(attr.get("ph").getAsInt());
                                }
                            }
                        }
                        catch (Exception ex){
                            AppResourceHolder.getInstance().logException(ex);
                        }

                        // Messages written by the current user are never marked unread, whatever
                        // the caller passes.
                        if (getUserKey().intValue() == aut)
                            chatMessages.put(id, new ChatMessage(id, photoIds, aut, rec, txt, created, modified, deleted, false, photoNotFound, postData, flag));
                        else
                            chatMessages.put(id, new ChatMessage(id, photoIds, aut, rec, txt, created, modified, deleted, unread, photoNotFound, postData, flag));
                    } else if (value.isJsonArray()) {
                        msgs = ((JsonArray) value);

                        for (JsonElement msgEntry :
                                msgs) {
                            // In the array branch, each entry has its own catch, so a malformed
                            // entry is logged and skipped while the other messages are still
                            // returned.
                            try {
                                jo = (JsonObject) msgEntry;
                                JsonObject attr = jo.getAsJsonObject("@attributes");
                                int id = attr.get("id").getAsInt();
                                long created = attr.get("tsc").getAsLong();
                                long modified = attr.get("tsu").getAsLong();
                                int rec = attr.get("rec").getAsInt();
                                int aut = attr.get("aut").getAsInt();
                                String flag = null;
                                if (attr.has("fl"))
                                    flag = attr.get("fl").getAsString();

                                Integer userid = null;
                                if (attr.has("userid"))
                                    userid = attr.get("userid").getAsInt();
                                String diaryTitle = null;
                                if (attr.has("prtit"))
                                    diaryTitle = AppUtils.getInstance().unescapeXml(attr.get("prtit").getAsString());
                                Integer diaryId = null;
                                if (attr.has("prid"))
                                    diaryId = attr.get("prid").getAsInt();
                                Integer diaryPhotoId = null;
                                if (attr.has("prph"))
                                    diaryPhotoId = attr.get("prph").getAsInt();
                                String postType = null;
                                if (attr.has("t")) {
                                    if (attr.get("t").getAsString().equals("u"))
                                        postType = "user";
                                    else if (attr.get("t").getAsString().equals("d"))
                                        postType = "diary";
                                }
                                boolean photoNotFound = false;
                                if (attr.has("na"))
                                    photoNotFound = attr.get("na").getAsInt() == 1;

                                HashMap<String, Object> postData = null;
                                // This applies the same post-reference rules as the single-message
                                // branch.
                                if(userid != null) {
                                    if (!TextUtils.isEmpty(postType)) {
                                        if (getUser(userid) == null) {
                                            photoNotFound = true;
                                        } else {
                                            postData = new HashMap<String, Object>();
                                            switch (postType) {
                                                case "user":
                                                    postData.put("type", "user");
                                                    postData.put("userId", userid);
                                                    break;
                                                case "diary":
                                                    postData.put("type", "diary");
                                                    postData.put("diaryUserId", userid);
                                                    if (!TextUtils.isEmpty(diaryTitle))
                                                        postData.put("diaryTitle", diaryTitle);
                                                    if (diaryId != null)
                                                        postData.put("diaryId", diaryId);
                                                    if (diaryPhotoId != null)
                                                        postData.put("diaryPhoto", diaryPhotoId);
                                                    break;
                                            }
                                        }
                                    }
                                }

                                boolean deleted = false;
                                String txt = null;
                                if (attr.has("act")) {
                                    if (attr.get("act").getAsInt() == 0) {
                                        deleted = true;
                                    }
                                }
                                if (!deleted)
                                    txt = AppUtils.getInstance().unescapeXml(attr.get("txt").getAsString());
                                ArrayList<Integer> photoIds = null;
                                try{
                                    if(attr.has("ph")) {
                                        photoIds = new ArrayList<>();
                                        if(attr.get("ph").getAsString().contains(",")) {
                                            photoIds.addAll(AppUtils.getInstance().parseIntList(attr.get("ph").getAsString()));
                                        }
                                        else {
                                            photoIds.add(attr.get("ph").getAsInt());
                                        }
                                    }
                                }
                                catch (Exception ex){
                                    AppResourceHolder.getInstance().logException(ex);
                                }

                                if (getUserKey().intValue() == aut)
                                    chatMessages.put(id, new ChatMessage(id, photoIds, aut, rec, txt, created, modified, deleted, false, photoNotFound, postData, flag));
                                else
                                    chatMessages.put(id, new ChatMessage(id, photoIds, aut, rec, txt, created, modified, deleted, unread, photoNotFound, postData, flag));
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                            }
                        }
                    }
                }
                // The client is closed early on success. The finally block below closes it again
                // on every path.
                httpClient.close();

                if(ts>0){

                    String cts = "cts_" + getUserKey() + "_" + chatId;
                    putPrefForUser(ts,cts);

                    String ctl = "ctl_" + getUserKey() + "_" + chatId;
                    putPrefForUser(AppUtils.getInstance().nowSeconds(),ctl);
                }

            } else if (statusCode == 401 && (wasRefreshed == null || wasRefreshed == false)) {
                // Unauthorized: refresh the session once and retry
                invalidateAuthToken();
                // The retry passes true, so a second 401 falls through without another refresh.
                // The retry's map replaces this call's result.
                chatMessages = loadChatMessages(chatId, unread, true);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        } finally {
            try {
                // On the 401 path, this closes this call's client after the retry has finished
                // with its own.
                httpClient.close();
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }
        }
        return chatMessages;
    }
}
