package app.sync;
import android.text.TextUtils;
import android.util.SparseArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import de.quasania.quasania.projects.PatternInfo;
import de.quasania.quasania.shared.BasicAppConfiguration;
import de.quasania.quasania.user.SewingHistoryItem;
import de.quasania.quasania.user.SewingHistoryQuestion;
import de.quasania.quasania.user.User;
import de.quasania.quasania.user.UserAccountLiveInformation;
import de.quasania.quasania.user.UserAccountLiveInformationUnfinishedProject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import app.log.AppResourceHolder;
import json.JsonStreamReader;

/**
 * Loads public profile details of other users from the sync service. It keeps a short-lived
 * per-user cache in adStates and updates names and photos in the shared users map in place.
 */
public final class SyncManager extends BaseManager {
    public HashSet<Integer> pendingIds;
    /**
     * This method only reads this map and mutates the User objects it holds. An ID missing here
     * makes the name and photo steps for that profile fail.
     */
    public volatile LinkedHashMap<Integer, User> users;
    public BasicAppConfiguration appConfiguration;
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Cached profile information together with the time it was fetched.
     */
    public SparseArray<TimedUserInfo> adStates = new SparseArray<>();

    /**
     * Returns null for a null or empty id array. Otherwise it returns a map with still-valid
     * cached entries first, then fetched profiles in server order. Failures are logged, never
     * thrown, so a partial map can come back. On HTTP 401 with allowRetry null or false, the token
     * is invalidated and the call is repeated once with TRUE. A second 401 returns only what this
     * call had collected.
     */
    public final HashMap loadUserProfiles(Integer[] ids, Boolean allowRetry) {
        final LinkedHashMap<Integer, UserAccountLiveInformation> result = new LinkedHashMap<>();

        try {
            if (ids == null) {
                return null;
            } else if (ids.length == 0) {
                return null;
            }

            // Prepare.
            final LinkedHashMap<Integer, JsonObject> profiles = new LinkedHashMap<>();
            final LinkedHashMap<Integer, HashMap<Integer, JsonObject>> answers = new LinkedHashMap<>();
            final LinkedHashMap<Integer, ArrayList<JsonObject>> projects = new LinkedHashMap<>();
            final LinkedHashMap<Integer, SewingHistoryItem> historyItems = new LinkedHashMap<>();

            // Check if we have the profiles in our local cache.

            for (Integer user : ids) {
                // Entries live 300 seconds. Fetched at 1000, an entry is served while now is below
                // 1300. From 1300 on it is removed and queried again.
                if (adStates.get(user) != null) {
                    // User is already cached.
                    if (TimedUserInfo.getTime(adStates.get(user)) + 300L > AppUtils.getInstance().nowSeconds()) {
                        // Still valid.
                        result.put(user, TimedUserInfo.getUser(adStates.get(user)));
                    } else {
                        // Not valid anymore. Remove...
                        adStates.remove(user);
                    }
                }
            }

            // Prepare request.
            ArrayList<Integer> queryUsers = new ArrayList<>();

            // Only ids not answered from the cache are sent. An uncached id given twice is sent
            // twice.
            for (Integer user : ids) {
                if (!result.containsKey(user)) {
                    queryUsers.add(user);
                }
            }

            // Everything came from the cache, so no request is made.
            if (queryUsers.size() == 0) {
                // All users did come from the cache.
                return result;
            }

            // Create request.
            final HttpEntityEnclosingRequestBase httpRequest = createRequest(true);

            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Add command.
            params.add(new BasicNameValuePair("command", "getUserProfiles"));

            // Check, if we need to work with dach flag..
            String dach = ((getBooleanPref("us_privacyOnlyShowDachProjects", false)) ? "1" : "0");
            // Sends "1" only when the privacy preference is set. It defaults to "0".
            params.add(new BasicNameValuePair("dach", dach));

            // Obtain country.
            String country = getStringPref("us_country", "--");
            // "--" is sent when no country has been stored.
            params.add(new BasicNameValuePair("country", country));

            // Add user ids.
            String printable_ids = AppUtils.getInstance().joinWithSeparator(queryUsers, ",");
            // The queried ids go in one "uid" field, separator ",".
            params.add(new BasicNameValuePair("uid", printable_ids));

            // The parameters are sent form-encoded as UTF-8.
            httpRequest.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));

            final CloseableHttpClient httpClient = createHttpClient();

            final HttpResponse response = httpClient.execute(httpRequest);
            final int status = response.getStatusLine().getStatusCode();
            final InputStream content = response.getEntity().getContent();

            // The finally block closes the client on every path. On the 401 retry that happens
            // after the nested call has returned.
            try {
                // Process.
                if (status == HttpStatus.SC_OK) {
                    InputStreamReader reader = new InputStreamReader(content, "UTF-8");
                    // Process json.
                    JsonElement result_element;
                    try {
                        // Open json reader.
                        JsonStreamReader jsReader = new JsonStreamReader(new BufferedReader(reader));
                        // The reader is the only input here. The check below decides whether the
                        // document was read fully.
                        result_element = com.facebook.login.l_2.j(jsReader);
                        // Trailing content after the top-level element is rejected unless that
                        // element is a JSON null.
                        if (!(result_element instanceof JsonNull) && jsReader.peek() != JsonToken.END_DOCUMENT) {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    } catch (MalformedJsonException e) {
                        // Parse errors are rethrown as Gson's unchecked exceptions. The catch
                        // around the status handling logs them, and whatever was collected so far
                        // is still returned.
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonIOException(e);
                    } catch (NumberFormatException e) {
                        // Notify.
                        throw new JsonSyntaxException(e);
                    }
                    // Process.
                    JsonObject result_obj = (JsonObject) result_element;
                    // Process number of items.
                    try {
                        // A missing or malformed count is only logged. Parsing goes on without it.
                        int numItems = result_obj.getAsJsonObject("@attributes").getAsJsonPrimitive("count").getAsInt();
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                    // Process profile.
                    if (!result_obj.has("profile")) {
                        // With no "profile" key, only the cached entries are returned.
                        return result;
                    }

                    JsonElement profile = result_obj.get("profile");
                    // The profile node is accepted as a single object or as an array of objects.
                    // The nested "answer" and "project" nodes are read the same way.
                    if (profile.isJsonObject()) {
                        // single profile.
                        JsonObject object = profile.getAsJsonObject().getAsJsonObject("@attributes");
                        // This branch has no inner catch. A failure here ends parsing, and the
                        // profile loop runs on whatever was stored.
                        int id = object.get("id").getAsInt();
                        // Store.
                        profiles.put(id, object);

                        // Handle decorations.
                        HashMap<Integer, JsonObject> decorations = new HashMap<>();
                        if (profile.getAsJsonObject().has("answer")) {
                            JsonElement e_answer = profile.getAsJsonObject().get("answer");
                            if (e_answer.isJsonObject()) {
                                JsonObject answer = e_answer.getAsJsonObject().getAsJsonObject("@attributes");
                                // Answers are keyed by question id. A repeated question id keeps
                                // the last answer.
                                decorations.put(answer.get("question").getAsInt(), answer);
                            } else if (e_answer.isJsonArray()) {
                                Iterator<JsonElement> answerIt = e_answer.getAsJsonArray().iterator();
                                while (answerIt.hasNext()) {
                                    JsonObject answer = ((JsonObject) answerIt.next()).getAsJsonObject("@attributes");
                                    decorations.put(answer.get("question").getAsInt(), answer);
                                }
                            }
                        }
                        // Store.
                        answers.put(id, decorations);

                        // Handle projects.
                        if (profile.getAsJsonObject().has("project")) {
                            // A fresh list is stored per id. If the same id appears twice, the
                            // later project list replaces the earlier one.
                            projects.put(id, new ArrayList<JsonObject>());
                            JsonElement e_project = profile.getAsJsonObject().get("project");
                            if (e_project.isJsonObject()) {
                                JsonObject project = e_project.getAsJsonObject().getAsJsonObject("@attributes");
                                projects.get(id).add(project);
                            } else if (e_project.isJsonArray()) {
                                Iterator<JsonElement> projectIt = e_project.getAsJsonArray().iterator();
                                while (projectIt.hasNext()) {
                                    JsonObject project = ((JsonObject) projectIt.next()).getAsJsonObject("@attributes");
                                    projects.get(id).add(project);
                                }
                            }
                        }

                        // Process sewing history.
                        try {
                            // A failure while parsing the sewing history is logged and does not
                            // drop the profile.
                            if (profile.getAsJsonObject().has("diaryitem")) {
                                String history_cache_key = buildCacheKey(null, null, id, null, null, null, null, false, false, false, false);
                                // Parse items.
                                HashMap<Integer, SewingHistoryItem> sewingHistoryItems = parseItems(profile.getAsJsonObject(),
                                        history_cache_key, null, null).getItems();
                                // Add items to our list.
                                historyItems.putAll(sewingHistoryItems);
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    } else if (profile.isJsonArray()) {
                        // Iterate and get all.
                        Iterator<JsonElement> it = profile.getAsJsonArray().iterator();
                        while (it.hasNext()) {
                            JsonObject item;
                            int i_ID;
                            // In the array form, a broken entry is logged and skipped. Later
                            // entries are still read.
                            try {
                                item = it.next().getAsJsonObject();
                                JsonObject i_Profile = item.getAsJsonObject("@attributes");
                                i_ID = i_Profile.get("id").getAsInt();
                                // Store.
                                profiles.put(i_ID, i_Profile);

                                // Handle decorations.
                                HashMap<Integer, JsonObject> decorations = new HashMap<>();
                                if (item.has("answer")) {
                                    JsonElement e_answer = item.get("answer");
                                    if (e_answer.isJsonObject()) {
                                        JsonObject answer = e_answer.getAsJsonObject().getAsJsonObject("@attributes");
                                        decorations.put(answer.get("question").getAsInt(), answer);
                                    } else if (e_answer.isJsonArray()) {
                                        Iterator<JsonElement> answerIt = e_answer.getAsJsonArray().iterator();
                                        while (answerIt.hasNext()) {
                                            JsonObject answer = ((JsonObject) answerIt.next()).getAsJsonObject("@attributes");
                                            decorations.put(answer.get("question").getAsInt(), answer);
                                        }
                                    }
                                }
                                // Store.
                                answers.put(i_ID, decorations);

                                // Handle projects.
                                if (item.has("project")) {
                                    projects.put(i_ID, new ArrayList<JsonObject>());
                                    JsonElement e_project = item.get("project");
                                    if (e_project.isJsonObject()) {
                                        JsonObject project = e_project.getAsJsonObject().getAsJsonObject("@attributes");
                                        projects.get(i_ID).add(project);
                                    } else if (e_project.isJsonArray()) {
                                        Iterator<JsonElement> projectIt = e_project.getAsJsonArray().iterator();
                                        while (projectIt.hasNext()) {
                                            JsonObject project = ((JsonObject) projectIt.next()).getAsJsonObject("@attributes");
                                            projects.get(i_ID).add(project);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                                continue;
                            }

                            // Process sewing history.
                            try {
                                // History errors here are logged separately, so the profile parsed
                                // above is kept.
                                if (item.has("diaryitem")) {
                                    String history_cache_key = buildCacheKey(null, null, i_ID, null, null, null, null, false, false, false, false);
                                    // Parse items.
                                    HashMap<Integer, SewingHistoryItem> sewingHistoryItems = parseItems(item,
                                            history_cache_key, null, null).getItems();
                                    // Add items to our list.
                                    historyItems.putAll(sewingHistoryItems);
                                }
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                            }
                        }
                    }
                } else if (status == HttpStatus.SC_UNAUTHORIZED) {
                    // Retry auth?
                    if (allowRetry == null || !allowRetry.booleanValue()) {
                        // The token is dropped before the single retry, so the retry can
                        // authenticate again.
                        invalidateAuthToken();
                        // Reattempt.
                        return loadUserProfiles(ids, Boolean.TRUE);
                    }
                }
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            } finally {
                httpClient.close();
            }

            // Process profiles and add to our map.
            Iterator<Integer> it = profiles.keySet().iterator();
            while (it.hasNext()) {
                // Process this user.
                Integer user = it.next();
                JsonObject profile = profiles.get(user);
                // Obtain decorations.
                HashMap<Integer, JsonObject> decorations = answers.get(user);

                // Process.
                if (profile != null) {

                    // Facts, 2 where unknown.
                    int[] facts = new int[10];
                    // "facts" is read as ten one-digit values. Missing facts, a non-digit
                    // character or a too-short string give 2 at that position. Example: "1021"
                    // gives 1,0,2,1 followed by six 2s.
                    if (!profile.has("facts")) {
                        for (int i = 0; i < 10; i++) {
                            facts[i] = 2;
                        }
                    } else {
                        String member_facts_cache_key = profile.get("facts").getAsString();
                        // Check each.
                        for (int i = 0; i < 10; i++) {
                            try {
                                facts[i] = Integer.valueOf(member_facts_cache_key.substring(i, i + 1));
                            } catch (Exception e) {
                                // Don't know this fact.
                                facts[i] = 2;
                            }
                        }
                    }
                    // Only profiles with a valid id are processed.
                    Integer ID = null;
                    // The profile is skipped when "id" is absent, not an integer, or 0.
                    if (profile.has("id")) {
                        try {
                            ID = profile.get("id").getAsInt();
                        } catch (Exception e) {
                            ID = null;
                        }
                    }
                    if (ID != null && ID == 0) {
                        ID = null;
                    }
                    if (ID == null) {
                        continue;
                    }
                    // When.
                    String registered_at = ((profile.has("reg")) ? profile.get("reg").getAsString() : null);

                    // Only 10-character dates are reformatted, and only on non-German devices.
                    // Other values pass through unchanged.
                    if (registered_at != null && !AppUtils.getInstance().isGerman() && registered_at.length() == 10) {
                        // Format.
                        registered_at = AppUtils.getInstance().formatDateForInput(registered_at);
                    }
                    // Is Admin?
                    boolean is_admin = false;
                    if (profile.has("adm")) {
                        // Only the exact string "1" marks an admin. The same rule applies to "nm"
                        // below.
                        is_admin = "1".equals(profile.get("adm").getAsString());
                    }
                    // Is Newbie?
                    boolean is_newbie = false;
                    if (profile.has("nm")) {
                        is_newbie = "1".equals(profile.get("nm").getAsString());
                    }
                    // Language.
                    String lang = ((profile.has("lang")) ? profile.get("lang").getAsString() : null);
                    // Any language other than "DE" or "EN", including a missing one, falls back to
                    // the device locale.
                    if (!("DE".equals(lang) || "EN".equals(lang))) {
                        // Fallback, depending on device locale.
                        if (AppUtils.getInstance().isGerman()) {
                            lang = "DE";
                        } else {
                            lang = "EN";
                        }
                    }
                    // Teaser
                    String teaser = (profile.has("teaser") ? AppUtils.getInstance().unescapeXml(profile.get("teaser").getAsString().trim()) : null);
                    // Age
                    Integer age = null;
                    if (profile.has("age")) {
                        try {
                            age = profile.get("age").getAsInt();
                        } catch (Exception e) {
                            age = null;
                        }
                    }
                    // An age of 0 is treated as unknown.
                    if (age != null && age == 0) {
                        age = null;
                    }
                    // Contact
                    String mail = (profile.has("mail") ? AppUtils.getInstance().unescapeXml(profile.get("mail").getAsString()) : null);
                    // Twitter account.
                    String twitter = (profile.has("twitter") ? AppUtils.getInstance().unescapeXml(profile.get("twitter").getAsString()).trim() : null);
                    // Facebook account.
                    String facebook = (profile.has("facebook") ? AppUtils.getInstance().unescapeXml(profile.get("facebook").getAsString()).trim() : null);
                    // Instagram account.
                    String instagram = (profile.has("instagram") ? AppUtils.getInstance().unescapeXml(profile.get("instagram").getAsString()).trim() : null);
                    // YouTube account.
                    String youtube = (profile.has("youtube") ? AppUtils.getInstance().unescapeXml(profile.get("youtube").getAsString()).trim() : null);
                    // Pinterest account.
                    String pinterest = (profile.has("pinterest") ? AppUtils.getInstance().unescapeXml(profile.get("pinterest").getAsString()).trim() : null);
                    // Website.
                    String website = (profile.has("web") ? AppUtils.getInstance().unescapeXml(profile.get("web").getAsString()).trim() : null);
                    // shownname
                    String shownname = (profile.has("shownname") ? AppUtils.getInstance().unescapeXml(profile.get("shownname").getAsString()).trim().replace("\n", " ").replace("  ", " ") : null);
                    // Photo
                    Integer photo = null;
                    if (profile.has("photo")) {
                        try {
                            photo = profile.get("photo").getAsInt();
                            // A photo id of 0 means no photo. A malformed value is logged and also
                            // leaves photo null.
                            photo = photo.intValue() == 0 ? null : photo;
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }
                    // Add all decorations.
                    LinkedHashMap<Integer, SewingHistoryItem> completeDecorations = null;

                    // Answers are turned into history items only when the app configuration holds
                    // profile questions. Otherwise completeDecorations stays null.
                    if (decorations != null && decorations.size() > 0 && appConfiguration != null && appConfiguration.getProfileQuestions() != null) {
                        // We have something to do.
                        completeDecorations = new LinkedHashMap<>();
                        // Add all items.
                        ArrayList<Integer> toAddLater = new ArrayList<>();
                        Iterator<Integer> decoIt = decorations.keySet().iterator();
                        while (decoIt.hasNext()) {
                            Integer ItID = decoIt.next();
                            JsonObject oResult = decorations.get(ItID);
                            try {
                                // Answers to questions not in the configuration are dropped. A
                                // NullPointerException, for example from a missing "month" or
                                // "year", silently skips that answer. Any other failure is logged.
                                try {
                                    if (appConfiguration.getProfileQuestions().containsKey(ItID)) {
                                        SewingHistoryQuestion question = (SewingHistoryQuestion) appConfiguration.getProfileQuestions().get(ItID);
                                        // Check group.
                                        if (question.getParent() == null) {
                                            // Is main category.
                                            if (question.isGroupTwoMode() ||
                                                    (oResult.has("text") && oResult.get("text") != null &&
                                                            !TextUtils.isEmpty(oResult.get("text").getAsString()) &&
                                                            !oResult.get("text").getAsString().equals("null"))) {
                                                // Add now.
                                                Integer cDecoMonth = null;
                                                // Month and year are required unless the question is
                                                // in group-three mode.
                                                if (!question.isGroupThreeMode()) {
                                                    cDecoMonth = oResult.get("month").getAsInt();
                                                }
                                                Integer cDecoYear = null;
                                                if (!question.isGroupThreeMode()) {
                                                    cDecoYear = oResult.get("year").getAsInt();
                                                }
                                                completeDecorations.put(ItID, new SewingHistoryItem(
                                                        question.getId(),
                                                        question.getQuestionMode(),
                                                        cDecoMonth,
                                                        cDecoYear,
                                                        question.getTitleFor(lang),
                                                        (question.isGroupTwoMode() ? null :
                                                                AppUtils.getInstance().unescapeXml(oResult.get("text").getAsString())),
                                                        ((oResult.has("selected") && oResult.get("selected").getAsString().equals("1")) ? true : false)));
                                            } else {
                                                // A top-level answer without usable text is kept,
                                                // without date or text, only for questions after the
                                                // base group.
                                                if (question.isAfterBaseGroup()) {
                                                    // Item without text.
                                                    completeDecorations.put(ItID, new SewingHistoryItem(
                                                            question.getId(),
                                                            question.getQuestionMode(),
                                                            null,
                                                            null,
                                                            question.getTitleFor(lang),
                                                            null,
                                                            (oResult.has("selected") && oResult.get("selected").getAsString().equals("1") ? true : false)));
                                                }
                                            }
                                        } else {
                                            // Child question.
                                            toAddLater.add(ItID);
                                        }
                                    }
                                } catch (NullPointerException e) {
                                    // Ignore.
                                }
                            } catch (Exception e) {
                                // Notify.
                                AppResourceHolder.getInstance().logException(e);
                            }
                        }
                        // Now, add all child elements.
                        Iterator<Integer> childIt = toAddLater.iterator();
                        // Children are handled after all top-level answers. That way the parent
                        // item already exists, whatever order the HashMap yields.
                        while (childIt.hasNext()) {
                            Integer ItID = childIt.next();
                            try {
                                SewingHistoryQuestion question = (SewingHistoryQuestion) appConfiguration.getProfileQuestions().get(ItID);
                                // A child whose parent was not added is dropped.
                                if (completeDecorations.containsKey(question.getParent())) {
                                    // Without text, the child is added as an item of its own.
                                    if (!question.isGroupTwoMode() &&
                                            !(decorations.get(ItID).has("text") && decorations.get(ItID).get("text") != null &&
                                                    !TextUtils.isEmpty(decorations.get(ItID).get("text").getAsString()) &&
                                                    !decorations.get(ItID).get("text").getAsString().equals("null"))) {
                                        // Children without usable text are added at top level only
                                        // after the base group. The continue keeps them from being
                                        // attached to the parent.
                                        if (question.isAfterBaseGroup()) {
                                            completeDecorations.put(ItID, new SewingHistoryItem(
                                                    question.getId(),
                                                    question.getQuestionMode(),
                                                    null,
                                                    null,
                                                    question.getTitleFor(lang),
                                                    null,
                                                    ((decorations.get(ItID).has("selected") && decorations.get(ItID).get("selected").getAsString().equals("1")) ? true : false)));
                                        }
                                        continue;
                                    }
                                    // Valid. Add.
                                    // First, get parent and add.
                                    SewingHistoryItem sparent = completeDecorations.get(question.getParent());
                                    // Create child.
                                    int cID = question.getId();
                                    int cMode = question.getQuestionMode();
                                    Integer cDecoYear = null;
                                    Integer cDecoMonth = null;
                                    if (!question.isGroupThreeMode()) {
                                        cDecoMonth = decorations.get(ItID).get("month").getAsInt();
                                    }
                                    if (!question.isGroupThreeMode()) {
                                        cDecoYear = decorations.get(ItID).get("year").getAsInt();
                                    }
                                    String cTitle = question.getTitleFor(lang);
                                    String cContent = null;
                                    if (!question.isGroupTwoMode()) {
                                        // In group-two mode a child carries no text. Otherwise
                                        // "text" is unescaped.
                                        cContent = AppUtils.getInstance().unescapeXml(decorations.get(ItID).get("text").getAsString());
                                    }
                                    Boolean sel = ((decorations.get(ItID).has("selected") && decorations.get(ItID).get("selected").getAsString().equals("1")) ? true : false);
                                    // Create.
                                    SewingHistoryItem cNew = new SewingHistoryItem(cID, cMode, cDecoMonth, cDecoYear, cTitle, cContent, sel);
                                    // Add.
                                    sparent.addChild(cNew);
                                }
                            } catch (NullPointerException e) {
                                // Ignore.
                            } catch (Exception e) {
                                // Notify.
                                AppResourceHolder.getInstance().logException(e);
                            }
                        }
                    }

                    // Check, if there are projects for this profile.
                    ArrayList<UserAccountLiveInformationUnfinishedProject> myUnfinished = null;
                    // myUnfinished stays null when there are no projects. It is an empty list when
                    // every project was dropped.
                    if (projects.containsKey(user) && projects.get(user).size() > 0) {
                        // We got something.
                        myUnfinished = new ArrayList<>();
                        // Process.
                        Iterator<JsonObject> projectIt = projects.get(user).iterator();
                        while (projectIt.hasNext()) {
                            JsonObject oningUser = projectIt.next();
                            // Projects lacking "patdes" or "state" are skipped.
                            if (oningUser.has("patdes") && oningUser.has("state")) {
                                try {
                                    // Process and store.
                                    ArrayList<PatternInfo> patterns = new ArrayList<>();
                                    String patdes = AppUtils.getInstance().unescapeXml(oningUser.get("patdes").getAsString());
                                    // patdes lists patterns separated by "~@", each written as
                                    // name "~§" key. Example: "Skirt~§a1~@Top~§b2" gives two
                                    // patterns.
                                    if (patdes.contains("~@")) {
                                        // More than one pattern.
                                        String[] des_patterns = patdes.split("~@");
                                        // Split each.
                                        for (String pattern : des_patterns) {
                                            String[] data = pattern.split(Pattern.quote("~§"));
                                            // Only parts with exactly two non-empty fields become
                                            // a PatternInfo. Others are ignored.
                                            if (data.length == 2 && data[0].length() > 0 && data[1].length() > 0) {
                                                // Name, Key
                                                String name = data[0];
                                                String key = data[1];
                                                patterns.add(new PatternInfo(name, key));
                                            }
                                        }
                                    } else {
                                        // Only one item.
                                        String[] data = patdes.split(Pattern.quote("~§"));
                                        if (data.length == 2 && data[0].length() > 0 && data[1].length() > 0) {
                                            // Name, Key
                                            String name = data[0];
                                            String key = data[1];
                                            patterns.add(new PatternInfo(name, key));
                                        }
                                    }
                                    // Only process, if we have something.
                                    if (patterns.size() > 0) {
                                        // State.
                                        int state = oningUser.get("state").getAsInt();
                                        myUnfinished.add(new UserAccountLiveInformationUnfinishedProject(patterns, state));
                                    }
                                } catch (Exception e) {
                                    // Error processing patterns.
                                    AppResourceHolder.getInstance().logException(e);
                                }
                            }
                        }
                    }

                    // Shownname.
                    if (shownname == null) {
                        // Without a shownname the stored display name is used, then the stored
                        // username, then "User". A missing stored user makes each lookup throw and
                        // move to the next fallback.
                        try {
                            shownname = users.get(ID).getDisplayName();
                        } catch (Exception e) {
                            try {
                                shownname = users.get(ID).getUsername();
                            } catch (Exception e1) {
                                AppResourceHolder.getInstance().logException(e1);
                                shownname = "User";
                            }
                        }
                    }
                    // An empty shownname is replaced by the stored username, or "User" if that
                    // lookup fails.
                    if (shownname.length() == 0) {
                        try {
                            shownname = users.get(ID).getUsername();
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                            shownname = "User";
                        }
                    }

                    boolean preload = false;
                    // A changed name updates the stored User. For the signed-in user it also
                    // updates the current user and the account data.
                    if (shownname != null) {
                        // Check, if we have this user.
                        if (users.containsKey(ID) && !shownname.equals(users.get(ID).getDisplayName())) {
                            // Update.
                            if (ID.equals(getUserKey())) {
                                // Update account name.
                                getCurrentUser().setShownName(shownname);
                                // The stored account data is kept in step with the new name.
                                getAccountManager().setUserData(getCurrentUser().getId(), "SHOWN_NAME", shownname);
                            }
                            // Update user, we have it.
                            users.get(ID).setShownName(shownname);
                            // Notify, that we had an update.
                            preload = true;
                        }
                    }

                    // Insert / Update photo info.
                    if ((users.get(ID).getPhoto() != null && !users.get(ID).getPhoto().equals(photo)) || (users.get(ID).getPhoto() == null && photo != null)) {
                        // Store.
                        users.get(ID).setPhoto(photo);
                        // Update status.
                        preload = true;
                    }

                    // Pass the changed user on, if an update took place.
                    if (preload) {
                        // Runs once per profile, and only when its name or photo actually changed.
                        launchAdLoad(context, Collections.singletonList(users.get(ID)));
                    }

                    // Items keep insertion order. Children sit inside their parent, not in this
                    // list.
                    ArrayList<SewingHistoryItem> sewingHistoryItems = null;
                    if (completeDecorations != null) {
                        sewingHistoryItems = new ArrayList<>(completeDecorations.values());
                    }

                    // Insert user.
                    UserAccountLiveInformation dto = new UserAccountLiveInformation(shownname, photo, facts,
                            teaser, sewingHistoryItems, website, facebook, youtube, twitter, pinterest, instagram, age, registered_at, myUnfinished, is_admin, is_newbie, lang);

                    // If we have fetched the own user, also keep the information in our cache.
                    if (ID.equals(getUserKey())) {
                        // Update our cache.
                        adStates.put(ID, new TimedUserInfo(dto, AppUtils.getInstance().nowSeconds()));
                    }

                    // Ids the server returns without being asked are added too. Only the signed-in
                    // user's entry goes into adStates here.
                    result.put(ID, dto);
                }
            }
        } catch (Exception e) {
            // Any failure here ends processing. Profiles built before it are still returned.
            AppResourceHolder.getInstance().logException(e);
        }

        // Return data.
        return result;
    }
}
