package app.sync;

import android.accounts.AccountManager;
import android.os.Messenger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import config.AppConfig;
import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import de.quasania.quasania.R;
import de.quasania.quasania.marketfinder.MarketGroup;
import jsonstream.JsonReader;
import log.ErrorLogger;
import sort.SortComparator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps users, chat messages, market groups and comments in memory, and caches the nearby and
 * favoring user lists for 300 seconds each.
 */
public final class SyncManager extends ContentManager
{
    public volatile LinkedHashMap users;

    public ConcurrentHashMap cache;
    public ConcurrentHashMap chatMessages;
    public ConcurrentHashMap marketGroups;
    public ConcurrentHashMap commentsById;

    public TimedPhotoMap fetchListener;
    public TimedPhotoMap backupStore;
    public AccountManager accountManager;
    public boolean hasNewServerNotes = false;

    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final AtomicBoolean ready = new AtomicBoolean(true);

    public int retryCount;

    /**
     * True only when the stored minimum strictly exceeds the running version; without the pref,
     * AppConfig.defaultMinimumVersion is used.
     */
    public final boolean isUpdateRequired()
    {
        return getFloatPref("appMinimumVersion", AppConfig.defaultMinimumVersion) > AppConfig.appVersion;
    }

    /**
     * Returns the group id with flag false only when "id" is present and marketGroups is loaded.
     * Returns null with flag true for null input, a missing id, no map or any exception.
     */
    public final FlaggedValue parseMarketGroup(JsonObject json)
    {
        if(json == null) return new FlaggedValue(null, true);
        try
        {
            if(json.has("id"))
            {
                int marketGroupId = json.get("id").getAsInt();
                if(marketGroups != null)
                {
                    // The group is created on first sight so the setters below always find an
                    // entry.
                    if (!marketGroups.containsKey(marketGroupId))
                    {
                        marketGroups.put(marketGroupId, new MarketGroup(marketGroupId));
                    }
                    ((MarketGroup) marketGroups.get(marketGroupId)).setRatingSum(json.get("sum").getAsInt());
                    ((MarketGroup) marketGroups.get(marketGroupId)).setRatingCount(json.get("count").getAsInt());
                    ((MarketGroup) marketGroups.get(marketGroupId)).setRatingOwn(json.has("own") ? json.get("own").getAsInt() : null);
                    return new FlaggedValue(marketGroupId, false);
                }
            }
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance().logException(e);
        }
        return new FlaggedValue(null, true);
    }

    /**
     * Returns user id to distance in km for known users within 25 km, ordered by SortComparator(9)
     * and cached in fetchListener. Returns null on any failure.
     */
    public final LinkedHashMap fetchNearbyUsers(Boolean isRetry)
    {
        LinkedHashMap response = new LinkedHashMap<>();
        try
        {
            // a cached result stays valid for 300 seconds
            if (fetchListener != null && fetchListener.time + (300) > Utils.getInstance().nowSeconds())
            {
                return fetchListener.map;
            }
            HttpPost request = createRequest(true);

            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("command", "getUsersNearMe"));
            // "--" is sent as the country when none is stored.
            String country = getStringPref("us_country", "--");
            pairs.add(new BasicNameValuePair("country", country));
            request.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));

            CloseableHttpClient httpClient = createHttpClient();

            HttpResponse httpResponse = httpClient.execute(request);

            int replyCode = httpResponse.getStatusLine().getStatusCode();
            InputStream replyStream = httpResponse.getEntity().getContent();

            try
            {
                if(replyCode == 200)
                {
                    InputStreamReader streamReader = new InputStreamReader(replyStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(streamReader);
                    JsonElement parsedElement;
                    try
                    {
                        JsonReader jsonReader = new JsonReader(bufferedReader);
                        parsedElement = com.facebook.login.l_2.j(jsonReader);
                        // the reply has to be exactly one JSON document
                        if (!(parsedElement instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT)
                        {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    }
                    catch (MalformedJsonException e)
                    {
                        // Parse failures become Gson's unchecked exceptions; the outer catch turns
                        // them into a null return.
                        throw new JsonSyntaxException(e);
                    }
                    catch (IOException e)
                    {
                        throw new JsonIOException(e);
                    }
                    catch (NumberFormatException e)
                    {
                        throw new JsonSyntaxException(e);
                    }
                    // A top-level array or JSON null fails this cast and leads to the null return.
                    JsonObject jsonObject = (JsonObject) parsedElement;

                    try
                    {
                        // A missing or malformed header is logged and does not stop the user list
                        // from being read.
                        JsonObject attributes = jsonObject.getAsJsonObject("@attributes");
                        int updateUserCount = attributes.get("count").getAsInt();
                    }
                    catch (Exception e)
                    {
                        ErrorLogger.getInstance().logException(e);
                    }
                    if (jsonObject.has("user"))
                    {
                        // "user" can be a single object or an array, and both shapes are handled.
                        JsonElement userElem = jsonObject.get("user");
                        if (userElem instanceof JsonObject)
                        {
                            JsonObject userObject = userElem.getAsJsonObject();
                            JsonObject usrObj = userObject.getAsJsonObject("@attributes");
                            int userId = usrObj.get("id").getAsInt();
                            // Only users already present in users are kept; while users is null,
                            // nothing is added.
                            if(users != null && users.containsKey(userId))
                            {
                                // The home position defaults to 0,0 when the prefs are unset, and
                                // distances are then measured from there.
                                double userDistance = Utils.getInstance().distanceKm(
                                        new LatLng(usrObj.get("lat").getAsDouble(), usrObj.get("lng").getAsDouble()),
                                        new LatLng(Float.valueOf(getFloatPref("us_userHomeLat", 0.0F)).doubleValue(),
                                                Float.valueOf(getFloatPref("us_userHomeLng", 0.0F)).doubleValue()));
                                // only users within 25 km of the home location are kept
                                if(userDistance <= 25.0)
                                    response.put(userId, userDistance);
                            }
                        } else if (userElem instanceof JsonArray)
                        {
                            JsonArray userArray = userElem.getAsJsonArray();

                            for(JsonElement userArrayElem: userArray)
                            {
                                // A bad entry is logged and skipped while the rest of the array is
                                // still read. In the single-object branch above, the same failure
                                // reaches the outer catch and the method returns null.
                                try
                                {
                                    JsonObject userObject = userArrayElem.getAsJsonObject();
                                    JsonObject usrObj = userObject.getAsJsonObject("@attributes");
                                    int userId = usrObj.get("id").getAsInt();
                                    if (users != null && users.containsKey(userId))
                                    {
                                        double userDistance = Utils.getInstance().distanceKm(
                                                new LatLng(usrObj.get("lat").getAsDouble(), usrObj.get("lng").getAsDouble()),
                                                new LatLng(Float.valueOf(getFloatPref("us_userHomeLat", 0.0F)).doubleValue(),
                                                        Float.valueOf(getFloatPref("us_userHomeLng", 0.0F)).doubleValue()));
                                        if(userDistance <= 25.0)
                                            response.put(userId, userDistance);
                                    }
                                }
                                catch (Exception e)
                                {
                                    ErrorLogger.getInstance().logException(e);
                                }
                            }
                        }
                    }

                    // The sorted entries are copied into a new LinkedHashMap so iteration follows
                    // the comparator. If sorting throws, the unsorted map in reply order is kept.
                    try
                    {
                        Set<Map.Entry<Integer, Double>> set = response.entrySet();
                        List<Map.Entry<Integer, Double>> list = new LinkedList<>(set);
                        Collections.sort( list, new SortComparator(9) );
                        LinkedHashMap sortedMap = new LinkedHashMap<>();
                        for (Map.Entry<Integer, Double> entry : list)
                        {
                            sortedMap.put(entry.getKey(), entry.getValue());
                        }
                        response = sortedMap;
                    }
                    catch(Exception sortException)
                    {
                        ErrorLogger.getInstance().logException(sortException);
                    }
                    // Only successful replies are cached, so after a failure the next call goes to
                    // the server again.
                    fetchListener = new TimedPhotoMap(response, Utils.getInstance().nowSeconds());
                    httpClient.close();
                    return response;
                } else if (replyCode == 401 && (isRetry == null || !isRetry))
                {
                    // A 401 drops the token and retries exactly once with isRetry true; a second
                    // 401 falls through to the null return. A null isRetry counts as a first
                    // attempt.
                    invalidateAuthToken();
                    return fetchNearbyUsers(true);
                }
            }
            catch (Exception e)
            {
                ErrorLogger.getInstance().logException(e);
            }
            finally
            {
                httpClient.close();
            }
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance().logException(e);
        }
        // Null means the request failed or got a status other than 200; an empty map means success
        // with no matching users.
        return null;
    }

    /**
     * Loads chatMessages from the encrypted file and counts the stored messages. It resets the
     * chat sync prefs when the count differs from the stored "intCM".
     */
    public final void loadCachedRatings()
    {
        int totalIndexedMessages = 0;
        if (getContext().getFileStreamPath(AppConfig.chatMessagesFile).exists())
        {
            try
            {
                FileInputStream fis2 = getContext().openFileInput(AppConfig.chatMessagesFile);
                chatMessages = (ConcurrentHashMap) Utils.getInstance().readEncryptedObject(fis2);
                fis2.close();
                for(int userId: (Set<Integer>) chatMessages.keySet())
                {
                    for(int lastMessage: ((LinkedHashMap<Integer, LinkedHashMap>)chatMessages.get(userId)).keySet())
                    {
                        // Adds the size of each inner map. For example, a user with entries of
                        // sizes 3 and 4 adds 7.
                        totalIndexedMessages = totalIndexedMessages + ((LinkedHashMap<Integer, LinkedHashMap>) chatMessages.get(userId)).get(lastMessage).size();
                    }
                }
            }
            catch (Exception eJ)
            {
                ErrorLogger.getInstance().logException(eJ);
            }
        }
        // A missing or unreadable file leaves an empty map rather than null.
        if (chatMessages == null) chatMessages = new ConcurrentHashMap();
        // a stored message count that no longer matches the file resets the chat sync state
        if(hasPref("intCM"))
        {
            // -1 is the "not set" default, so a stored -1 never triggers a reset. For example, a
            // stored 120 against 118 counted messages clears the chat sync state. A missing file
            // counts 0, so any positive stored count resets.
            if(getIntPref(-1, "intCM") != -1 && totalIndexedMessages != getIntPref(-1, "intCM"))
            {
                removePref("chtlts");
                removePref("intCM");
                removePref("us_chtOvServerTs");
                removePref("us_chtOvLocalTs");
                // Also removes every stored key that starts with these prefixes.
                removePrefsWithPrefix("cts_");
                removePrefsWithPrefix("ctl_");
            }
        }
    }

    /**
     * Applies notes from a JSON reply through updateNote and reports progress to messageHandler.
     * The stream is read with the platform default charset and is not closed here.
     */
    public final void syncNotes(InputStream is, Messenger messageHandler)
    {
        int errorCount = 0;
        int noteCount = 0;
        androidx.activity.e_2.v(this, R.string.sync_notes_updating_from_server, 2804, messageHandler);
        // The stored value is the starting point, so a reply without "ts" rewrites the same
        // timestamp.
        Long newNotesServerTs = getLongPref(0, "syncNotesServerTs");

        try
        {
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(streamReader);
            JsonElement parsedElement;
            try
            {
                JsonReader jsonReader = new JsonReader(bufferedReader);
                parsedElement = com.facebook.login.l_2.j(jsonReader);
                if (!(parsedElement instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT)
                {
                    throw new JsonSyntaxException("Did not consume the entire document.");
                }
            }
            catch (MalformedJsonException e)
            {
                throw new JsonSyntaxException(e);
            }
            catch (IOException e)
            {
                throw new JsonIOException(e);
            }
            catch (NumberFormatException e)
            {
                throw new JsonSyntaxException(e);
            }
            JsonObject jsonObject = (JsonObject) parsedElement;
            JsonObject ownNotesObject = jsonObject.getAsJsonObject("@attributes");

            // A missing "ts" or "count" is only logged and does not count as an error. The stored
            // timestamp is then kept and noteCount stays 0.
            try
            {
                newNotesServerTs = ownNotesObject.get("ts").getAsLong();
                noteCount = ownNotesObject.get("count").getAsInt();
            }
            catch (Exception e)
            {
                ErrorLogger.getInstance().logException(e);
            }

            if (jsonObject.has("note"))
            {
                JsonElement noteElem = jsonObject.get("note");
                if (noteElem instanceof JsonObject)
                {
                    JsonObject noteObject = noteElem.getAsJsonObject();
                    // A false result counts as an error but does not stop the remaining notes; it
                    // only keeps the timestamps from advancing.
                    boolean updateResult = updateNote(noteObject.getAsJsonObject("@attributes"));
                    if(!updateResult)
                    {
                        errorCount++;
                    }
                }
                else if (noteElem instanceof JsonArray)
                {
                    JsonArray noteArray = noteElem.getAsJsonArray();
                    for(JsonElement noteArrayElem: noteArray)
                    {
                        // An entry that is not an object throws here, and the outer catch stops
                        // the remaining notes and counts one error.
                        boolean updateResult = updateNote(noteArrayElem.getAsJsonObject().getAsJsonObject("@attributes"));
                        if (!updateResult)
                            errorCount++;
                    }
                }
            }
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance().logException(e);
            errorCount++;
        }
        // Both timestamps advance only after a pass with no errors, so a failed sync is fetched
        // again from the same stored server timestamp next time.
        if(errorCount == 0)
        {
            // A timestamp of 0 is not stored. hasNewServerNotes is only ever set to true here,
            // never cleared.
            if(newNotesServerTs != null && newNotesServerTs > 0)
            {
                putPrefForUser(newNotesServerTs, "syncNotesServerTs");
                if (noteCount > 0)
                {
                    hasNewServerNotes = true;
                }
            }
            putPrefForUser(Utils.getInstance().nowSeconds(), "syncNotesLocalTs");
            sendProgress(2805, messageHandler, getContext().getString(R.string.sync_notes_updating_from_server_done));
        }
        else
        {
            androidx.activity.e_2.v(this, R.string.sync_notes_updating_from_server_done_with_errors, 2806, messageHandler);
        }
    }

    /**
     * Returns user id to the "since" value for known users, in reply order and cached in
     * backupStore. Returns null on any failure.
     */
    public final LinkedHashMap fetchFavoringUsers(Boolean isRetry)
    {
        LinkedHashMap response = new LinkedHashMap<>();
        try
        {
            // a cached result stays valid for 300 seconds
            if (backupStore != null && backupStore.time + (300) > Utils.getInstance().nowSeconds())
            {
                return backupStore.map;
            }
            HttpPost request = createRequest(true);

            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("command", "getUsersFavoringMe"));
            String country = getStringPref("us_country", "--");
            pairs.add(new BasicNameValuePair("country", country));
            request.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));

            CloseableHttpClient httpClient = createHttpClient();

            HttpResponse httpResponse = httpClient.execute(request);

            int replyCode = httpResponse.getStatusLine().getStatusCode();
            InputStream replyStream = httpResponse.getEntity().getContent();

            try
            {
                if(replyCode == 200)
                {
                    InputStreamReader streamReader = new InputStreamReader(replyStream, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(streamReader);
                    JsonElement parsedElement;
                    try
                    {
                        JsonReader jsonReader = new JsonReader(bufferedReader);
                        parsedElement = com.facebook.login.l_2.j(jsonReader);
                        if (!(parsedElement instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT)
                        {
                            throw new JsonSyntaxException("Did not consume the entire document.");
                        }
                    }
                    catch (MalformedJsonException e)
                    {
                        throw new JsonSyntaxException(e);
                    }
                    catch (IOException e)
                    {
                        throw new JsonIOException(e);
                    }
                    catch (NumberFormatException e)
                    {
                        throw new JsonSyntaxException(e);
                    }
                    JsonObject jsonObject = (JsonObject) parsedElement;
                    try
                    {
                        JsonObject attributes = jsonObject.getAsJsonObject("@attributes");
                        int updateUserCount = attributes.get("count").getAsInt();
                    }
                    catch (Exception e)
                    {
                        ErrorLogger.getInstance().logException(e);
                    }
                    if (jsonObject.has("user"))
                    {
                        JsonElement userElem = jsonObject.get("user");
                        if (userElem instanceof JsonObject)
                        {
                            JsonObject userObject = userElem.getAsJsonObject();
                            JsonObject usrObj = userObject.getAsJsonObject("@attributes");
                            int userId = usrObj.get("id").getAsInt();
                            // "since" is read before the known-user check, so an entry without it
                            // fails even when that user would have been filtered out.
                            long since = usrObj.get("since").getAsLong();
                            if(users != null && users.containsKey(userId))
                            {
                                response.put(userId, since);
                            }
                        } else if (userElem instanceof JsonArray)
                        {
                            JsonArray userArray = userElem.getAsJsonArray();
                            for(JsonElement userArrayElem: userArray)
                            {
                                try
                                {
                                    JsonObject userObject = userArrayElem.getAsJsonObject();
                                    JsonObject usrObj = userObject.getAsJsonObject("@attributes");
                                    int userId = usrObj.get("id").getAsInt();
                                    long since = usrObj.get("since").getAsLong();
                                    if (users != null && users.containsKey(userId))
                                    {
                                        response.put(userId, since);
                                    }
                                }
                                catch (Exception e)
                                {
                                    ErrorLogger.getInstance().logException(e);
                                }
                            }
                        }
                    }

                    backupStore = new TimedPhotoMap(response, Utils.getInstance().nowSeconds());
                    httpClient.close();
                    return response;
                } else if (replyCode == 401 && (isRetry == null || !isRetry))
                {
                    invalidateAuthToken();
                    return fetchFavoringUsers(true);
                }
            }
            catch (Exception e)
            {
                ErrorLogger.getInstance().logException(e);
            }
            finally
            {
                httpClient.close();
            }
        }
        catch (Exception e)
        {
            ErrorLogger.getInstance().logException(e);
        }
        return null;
    }

    /**
     * For an unsupported country, the markets become an empty map without reading the file or
     * touching the sync timestamps.
     */
    public final void loadMarkets(Messenger messageHandler)
    {
        if(!Utils.getInstance().isSupportedCountry(getStringPref("us_country", "--")))
        {
            marketGroups = new ConcurrentHashMap();
        }
        else
        {
            if (getContext().getFileStreamPath(AppConfig.marketsFile).exists())
            {
                try
                {
                    sendProgress(2701, messageHandler, getContext().getString(R.string.sync_markets_loading_from_file));
                    FileInputStream fis = getContext().openFileInput(AppConfig.marketsFile);
                    marketGroups = (ConcurrentHashMap) Utils.getInstance().readEncryptedObject(fis);
                    fis.close();
                    sendProgress(2702, messageHandler, getContext().getString(R.string.sync_markets_loading_from_file_done));
                }
                catch (Exception e)
                {
                    ErrorLogger.getInstance().logException(e);
                    sendProgress(2703, messageHandler, getContext().getString(R.string.sync_markets_loading_from_file_done_with_errors));
                }
            }
            // If the file is missing or unreadable, any map already in memory is kept; only a null
            // map is replaced by an empty one.
            if (marketGroups == null) marketGroups = new ConcurrentHashMap();
            // without stored markets every related sync starts from scratch
            if (marketGroups.size() == 0)
            {
                putPrefForUser(0L, "syncMarketsLocalTs");
                putPrefForUser(0L, "syncMarketsServerTs");
                putPrefForUser(0L, "syncRatingsLocalTs");
                putPrefForUser(0L, "syncRatingsServerTs");
                putPrefForUser(0L, "syncFavoritesLocalTs");
                putPrefForUser(0L, "syncFavoritesServerTs");
                putPrefForUser(0L, "syncCommentsLocalTs");
                putPrefForUser(0L, "syncCommentsServerTs");
            }
        }
    }
}
