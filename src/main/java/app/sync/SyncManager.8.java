package app.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Messenger;
import android.text.TextUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import app.core.PreloadDefaults;
import app.json.JsonStreamReader;
import app.log.AppResourceHolder;
import app.progress.ProgressListener;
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
import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.messaging.ChatMessage;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectSection;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.user.CurrentUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every server call here that receives a 401 invalidates the auth token and repeats itself once,
 * passing true as the reauthorized flag.
 */
public final class SyncManager extends BaseManager {

    public AccountManager accountManager;

    public final AtomicBoolean refreshing = new AtomicBoolean(false);

    public CurrentUser currentUser;

    public ConcurrentHashMap dataCache;
    public ConcurrentHashMap stores;
    public ConcurrentHashMap marketGroups;
    public ConcurrentHashMap auxiliaryCache;

    /**
     * Resolves the signed-in user on first use. No user is loaded when there is no account, when
     * the "forceLoginDialog" preference is set, or when several accounts exist and none is named
     * like the "userName" preference. With exactly one account that preference is not consulted.
     * While currentUser stays null, the lookup is repeated on every call.
     */
    public final CurrentUser getCurrentUser() {
        if (currentUser == null) {
            Account[] accounts = accountManager.getAccountsByType("de.quasania.user");
            Account currentAccount = null;

            if (accounts.length > 0) {
                if (!getBooleanPreference("forceLoginDialog", false)) {
                    if (accounts.length == 1) {
                        currentAccount = accounts[0];
                    } else {
                        for (Account a : accounts) {
                            if (a.name != null && a.name.equals(getStringPreference("userName", null))) {
                                currentAccount = a;
                                break;
                            }
                        }
                    }
                }
            }

            if (currentAccount != null) {
                loadAccountUser(currentAccount);
            }

        }
        return currentUser;
    }

    /**
     * Loads the market groups on first access and returns the cached map afterwards.
     */
    public final ConcurrentHashMap getSections() {
        if (marketGroups == null) {
            loadMarkets(null);
        }

        return marketGroups;
    }

   /**
    * Deletes a chat message, but only one whose sender id matches the current user key. Otherwise,
    * and on any failure, returns null after sending only the progress and error status messages.
    */
   public final String deleteChatMessage(final ChatMessage msg, final Messenger messenger, Boolean reauthorized) {
        String response = null;

        sendMessage(1001, getContext().getString(R.string.establishing_connection), messenger, "syncStatus", "syncStatusText");

        if (msg != null && msg.getSenderId() == getUserKey()) {
            try {
                HttpEntityEnclosingRequestBase httpPost = createRequest(true);

                ProgressListener listener;

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addPart("command", new StringBody("deleteChatMessage", PreloadDefaults.jsonContentType));
                builder.addPart("country", new StringBody(getStringPreference("us_country", "--"), PreloadDefaults.jsonContentType));
                builder.addPart("language", new StringBody(AppUtils.getInstance().getLanguageCode(), PreloadDefaults.jsonContentType));
                builder.addPart("loc", new StringBody(AppUtils.getInstance().getLocaleOrDefault(), PreloadDefaults.jsonContentType));
                builder.addPart("id", new StringBody(String.valueOf(msg.getId()), PreloadDefaults.jsonContentType));

                HttpEntity entity = builder.build();
                listener = new ProgressListener(9);
                httpPost.setEntity(new ProgressHttpEntity(entity, listener));

                sendMessage(1003, getContext().getString(R.string.chat_deleted_comment), messenger, "syncStatus", "syncStatusText");

                CloseableHttpClient httpClient = createHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpPost);

                int responseCode = httpResponse.getStatusLine().getStatusCode();
                if (responseCode == 200) {
                    response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    httpClient.close();
                    return response;
                } else if (responseCode == 401) {
                    // A null or false flag marks the first attempt. On 401 the token is
                    // invalidated and the call runs once more with the flag set, so a second 401
                    // ends in the IOException below instead of looping.
                    if (reauthorized == null || !reauthorized) {
                        httpClient.close();
                        invalidateAuthToken();
                        return deleteChatMessage(msg, messenger, true);
                    }
                }

                httpClient.close();
                // Non-OK statuses are raised as IOException so they reach the catch that sends
                // status 9002.
                throw new IOException("Server returned non-OK status: " + responseCode);

            } catch (ConnectException e) {
                sendMessage(9001, getContext().getString(R.string.fail_no_internet_try_again), messenger, "syncStatus", "syncStatusText");
                AppResourceHolder.getInstance().logException(e);
            } catch (IOException e) {
                sendMessage(9002, getContext().getString(R.string.fail_check_internet_connection), messenger, "syncStatus", "syncStatusText");
                AppResourceHolder.getInstance().logException(e);
            } catch (Exception e) {
                sendMessage(9004, getContext().getString(R.string.fail_error_try_again_later), messenger, "syncStatus", "syncStatusText");
                AppResourceHolder.getInstance().logException(e);
            }
        }

        return response;
    }

    /**
     * Applies one project record from the server to the current user's project map. A record whose
     * "active" is missing or not "1" removes that id and counts as success even if the id was
     * never cached. Returns false when "id", "state" or "name" is missing or unreadable, or when
     * "fields" cannot be parsed; in that case the cached project stays as it was.
     */
    public final boolean parseProject(JsonObject jsonProject) {
        try {
            String id = null;
            Integer pubid = null;
            String versionToken = null;
            Long timestampUpdated = null;
            String name = null;
            int state = 0;
            int spt = 0;
            int comments = 0;
            LinkedList<ProjectSection> sections = null;
            LinkedHashMap<String, String> sumFct = null;
            ConcurrentHashMap customFields = null;

            if (projects == null) {
                loadAllProjects(null);
            }
            // Projects are grouped per user key. The inner map is created on first use so the
            // removal and put calls below never see null.
            if (!projects.containsKey(getUserKey())) {
                projects.put(getUserKey(), new HashMap<String, Project>());
            }

            id = jsonProject.get("id").getAsString();

            if (!jsonProject.has("active") || !jsonProject.get("active").getAsString().equals("1")) {
                // remove
                ((HashMap) projects.get(getUserKey())).remove(id);
                return true;
            }

            // Each optional field below has its own try, so one bad value is logged and left at
            // its default (null, 0 or false) without dropping the project.
            try {
                try {
                    versionToken = AppUtils.getInstance().unescapeXml(jsonProject.get("vt").getAsString());
                } catch (Exception e) {}

                if (versionToken == null) {
                    versionToken = AppUtils.getInstance().randomString(16, false);
                }

                try {
                    pubid = jsonProject.has("pubid") ? jsonProject.get("pubid").getAsInt() : null;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                // A record with the same version token, state and name as the cached project is
                // skipped, so the cached object and its sections are kept. A token generated just
                // above is random and will almost never match, so such records are always rebuilt.
                if (versionToken != null && id != null && ((HashMap) projects.get(getUserKey())).containsKey(id) && versionToken.equals(((Project) ((HashMap) projects.get(getUserKey())).get(id)).getVersionToken())) {
                    // same version token: nothing to update if state and name are unchanged too
                    try {
                        state = jsonProject.get("state").getAsInt();
                        name = AppUtils.getInstance().unescapeXml(jsonProject.get("name").getAsString());

                        if (((Project) ((HashMap) projects.get(getUserKey())).get(id)).getState() == state && name.equals(((Project) ((HashMap) projects.get(getUserKey())).get(id)).getName())) {
                            return true;
                        }
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }

                try {
                    timestampUpdated = java.lang.Long.valueOf(AppUtils.getInstance().unescapeXml(jsonProject.get("upd").getAsString()));
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                state = jsonProject.get("state").getAsInt();
                name = AppUtils.getInstance().unescapeXml(jsonProject.get("name").getAsString());
                String dir = jsonProject.has("dir") && !TextUtils.isEmpty(jsonProject.get("dir").getAsString()) ? jsonProject.get("dir").getAsString() : null;

                // sections
                try {
                    if (jsonProject.has("sec")) {
                        sections = parseSections(AppUtils.getInstance().unescapeXml(jsonProject.get("sec").getAsString()));
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                // summary functions
                try {
                    if (jsonProject.has("sumfct")) {
                        sumFct = AppUtils.getInstance().parseKeyValueString(AppUtils.getInstance().unescapeXml(jsonProject.get("sumfct").getAsString()), "~§");
                    }
                } catch(Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                try {
                    spt = jsonProject.has("spt") ? jsonProject.get("spt").getAsInt() : 0;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                try {
                    comments = jsonProject.has("gc") ? jsonProject.get("gc").getAsInt() : 0;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                boolean pub = false;
                try {
                    if (jsonProject.has("pub")) {
                        pub = jsonProject.get("pub").getAsString().equals("1");
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                Long tsp = null;
                try {
                    if (jsonProject.has("tsp")) {
                        tsp = jsonProject.get("tsp").getAsLong();
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }

                // create project
                Project project = new Project(dir, id, versionToken, name, state, spt, comments, pub, tsp);

                // When present, the public id replaces the id the constructor set from the "id"
                // field.
                if (pubid != null) {
                    project.setId(pubid);
                }

                // Only sections of type 6 receive the summary-function pairs, and each key is
                // applied in the map's insertion order.
                if (sections != null && sections.size() > 0) {
                    for (ProjectSection section : sections) {
                        if (section.getType() == 6 && sumFct != null && sumFct.size() > 0) {
                            for (String key : sumFct.keySet()) {
                                section.setField(key, sumFct.get(key), false);
                            }
                        }
                        project.addSection(section);
                    }
                }

                // Zero or negative timestamps leave the diary timestamp unset.
                if (timestampUpdated != null) {
                    if (timestampUpdated.longValue() > 0L) {
                        project.setTimestampPublishedInDiary(java.lang.Long.valueOf(timestampUpdated.longValue()));
                    }
                }

                // custom fields
                if (jsonProject.has("fields")) {
                    // Unlike the other optional fields, this parse has no try of its own. A
                    // failure here ends in the catch below and the project is not stored.
                    customFields = new ConcurrentHashMap(
                            AppUtils.getInstance().parseKeyValueString(AppUtils.getInstance().unescapeXml(jsonProject.get("fields").getAsString()), null)
                            );
                    project.setFields(customFields);
                }

                // update to latest version
                ((HashMap) projects.get(getUserKey())).put(id, project);

            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
                return false;
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return false;
        }
        return true;
    }

    /**
     * Deletes a chat on the server. The "del" parameter is "1" when updatePrivileges is true. Any
     * failure, including a non-OK status, is only logged and the method returns null, without
     * status messages.
     */
    public final String deleteChat(int chatID, boolean updatePrivileges, Boolean reauthorized) {
        try {
            HttpEntityEnclosingRequestBase httpPost = createRequest(true);
            ArrayList<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("command", "deleteChat"));
            params.add(new BasicNameValuePair("country", getStringPreference("us_country", "--")));
            params.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
            params.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
            params.add(new BasicNameValuePair("id", String.valueOf(chatID)));
            params.add(new BasicNameValuePair("del", updatePrivileges ? "1" : "0"));

            httpPost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);

            int responseCode = httpResponse.getStatusLine().getStatusCode();
            if (responseCode == 200) {
                String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                httpClient.close();
                return response;
            } else if (responseCode == 401) {
                // Retries once after invalidating the token; the true flag stops a second retry.
                if (reauthorized == null || !reauthorized) {
                    httpClient.close();
                    invalidateAuthToken();
                    return deleteChat(chatID, updatePrivileges, true);
                }
            }

            httpClient.close();
            throw new IOException("Server returned non-OK status: " + responseCode);

        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        return null;
    }

    /**
     * Resolves a link on the server and returns its JSON object. Any status other than 200 or a
     * first 401, and any parse error, yields null.
     */
    public final JsonObject deepLink(String url, String type, Boolean reauthorized) {
        try {
            HttpEntityEnclosingRequestBase httpPost = createRequest(true);
            ArrayList<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("command", "deepLink"));
            params.add(new BasicNameValuePair("id", type));
            params.add(new BasicNameValuePair("subject", url));
            params.add(new BasicNameValuePair("country", getStringPreference("us_country", "--")));
            params.add(new BasicNameValuePair("german", AppUtils.getInstance().isGerman()? "1" : "0"));

            httpPost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);

            int responseCode = httpResponse.getStatusLine().getStatusCode();
            InputStream response = httpResponse.getEntity().getContent();
            try {
                if (responseCode == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response, "UTF-8"));

                    // parse the whole body as a single JSON document
                    JsonElement element;
                    try {
                        JsonStreamReader jsonReader = new JsonStreamReader(reader);
                        element = com.facebook.login.l_2.j(jsonReader);
                        // Any content after the first JSON value is rejected, so a body with
                        // trailing data yields null instead of a partial result.
                        if (!element.isJsonNull() && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }

                    // A body that is an array, a primitive or JSON null fails this cast and the
                    // method returns null.
                    JsonObject result = (JsonObject) element;
                    httpClient.close();
                    return result;

                } else if (responseCode == 401) {
                    // Retries once with a fresh token. The finally block below still closes this
                    // call's client after the retry returns.
                    if (reauthorized == null || !reauthorized) {
                        invalidateAuthToken();
                        return deepLink(url, type, true);
                    }
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            } finally {
                httpClient.close();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        return null;
    }

    /**
     * Applies one store comment to the cached store. Returns the store id whenever that store is
     * cached, including for removals and no-ops, and null otherwise. Missing "active", "user",
     * "text", "created" or "updated" throws to the caller, because only the photo entries are
     * caught here.
     */
    public final Integer parseComment(JsonObject attributes) {
        if (attributes == null) return null;

        final JsonObject entry = attributes.getAsJsonObject("@attributes");
        Integer storeID;
        final Integer entryID;

        if (entry != null && entry.has("id") && entry.has("store")) {
            storeID = entry.get("store").getAsInt();

            // Stores are keyed by Integer store id, so comments for stores that are not cached are
            // ignored.
            if (stores != null && stores.containsKey(storeID)) {
                boolean update = entry.get("active").getAsString().equals("1");
                entryID = entry.get("id").getAsInt();

                // An inactive comment is removed only if the store holds it; otherwise nothing
                // changes and the store id is still returned.
                if (!update && ((Store) stores.get(storeID)).getComments().containsKey(entryID)) {
                    ((Store) stores.get(storeID)).getComments().remove(entryID);
                } else if (update) {
                    Integer ownerId = entry.get("user").getAsInt();

                    // load referenced photo IDs
                    ArrayList photoIDs = new ArrayList();

                    if (attributes.has("photo")) {
                        JsonElement photosAttribute = attributes.get("photo");
                        // "photo" arrives as one object for a single photo and as an array for
                        // several. A broken single photo throws; broken array items are skipped
                        // one by one.
                        if (photosAttribute instanceof JsonObject) {
                            JsonObject jsonArray = (JsonObject) photosAttribute;
                            photoIDs.add(jsonArray.getAsJsonObject("@attributes").get("id").getAsInt());

                        } else if (photosAttribute instanceof JsonArray) {
                              for (Object o : (JsonArray) photosAttribute) {
                                  try {
                                      JsonObject jsonArray = (JsonObject) o;
                                      photoIDs.add(jsonArray.getAsJsonObject("@attributes").get("id").getAsInt());
                                  } catch (Exception e) {
                                      AppResourceHolder.getInstance().logException(e);
                                  }
                            }
                        }

                    }

                    String translatedGermanComment = null;
                    // Empty translation strings are treated as absent and stored as null.
                    if (entry.has("trlg") && !TextUtils.isEmpty(entry.get("trlg").getAsString())) {
                        translatedGermanComment = AppUtils.getInstance().unescapeXml(entry.get("trlg").getAsString());
                    }
                    String translatedEnglishComment = null;
                    if (entry.has("tren") && !TextUtils.isEmpty(entry.get("tren").getAsString())) {
                        translatedEnglishComment = AppUtils.getInstance().unescapeXml(entry.get("tren").getAsString());
                    }
                    String translatedSourceComment = null;
                    if (entry.has("trde") && !TextUtils.isEmpty(entry.get("trde").getAsString())) {
                        translatedSourceComment = AppUtils.getInstance().unescapeXml(entry.get("trde").getAsString());
                    }

                    // create new comment
                    ((Store) stores.get(storeID)).getComments().put(entryID, new Comment("commentStore", entryID.intValue(), ownerId.intValue(), AppUtils.getInstance().unescapeXml(entry.get("text").getAsString()), translatedGermanComment, translatedEnglishComment, translatedSourceComment, entry.get("created").getAsLong(), entry.get("updated").getAsLong(), photoIDs, entry.has("sticky") && entry.get("sticky").getAsString().equals("1"), null, null));
                }

                return storeID;
            }
        }

        if (entry != null) {
            entry.has("id");
        }

        return null;
    }

    /**
     * Sends the chatable value as a decimal string. Returns the response body on 200 and null on
     * any failure.
     */
    public final String setChatable(int chatable, Boolean reauthorized) {
        try {
            HttpEntityEnclosingRequestBase httpPost = createRequest(true);

            ArrayList<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("command", "setChatable"));
            params.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
            params.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
            params.add(new BasicNameValuePair("country", getStringPreference("us_country", "--")));
            params.add(new BasicNameValuePair("chatable", String.valueOf(chatable)));

            httpPost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            if (responseCode == 200) {
                String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                httpClient.close();
                return response;
            } else if (responseCode == 401) {
                // Retries once after invalidating the token; the true flag stops a second retry.
                if (reauthorized == null || !reauthorized) {
                    httpClient.close();
                    invalidateAuthToken();
                    return setChatable(chatable, true);
                }
            }
            httpClient.close();
            throw new IOException("Server returned non-OK status: " + responseCode);
        } catch (IOException e) {
            AppResourceHolder.getInstance().logException(e);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        return null;
    }
}
