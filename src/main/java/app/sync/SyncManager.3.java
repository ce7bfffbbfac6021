package app.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Messenger;
import android.text.TextUtils;
import app.auth.SdkCompat;
import app.core.Accounts;
import app.core.ProgressInputStream;
import app.json.StreamingReader;
import app.log.AppResourceHolder;
import app.progress.DownloadProgress;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;
import de.quasania.quasania.R;
import de.quasania.quasania.shared.BasicAppConfiguration;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.user.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteDatabase;

public final class SyncManager extends BaseManager
{
    public static SyncManager instance;

    public boolean storesChanged = false;
    public ConcurrentHashMap<Integer, Store> stores;
    public boolean dirty = false;
    public ConcurrentHashMap marketGroups;
    public volatile LinkedHashMap<Integer, User> users;
    public ConcurrentHashMap commentsById;
    public ConcurrentHashMap<String, Object> pendingEvents;
    public int retryCount;
    public ConcurrentHashMap cache;
    public BasicAppConfiguration appConfiguration;
    public ConcurrentHashMap chatMessages;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public AccountManager accountManager;

    /**
     * Empties the in-memory sync state and writes each emptied structure through its own save
     * call. force is passed to every save. Each risky step has its own catch so later steps still
     * run, and the outer catch only logs. clearAll drops notes, projects, comments and chats of
     * every user. Otherwise only the current user's entries go.
     */
    public final void reset(boolean force, boolean clearAll)
    {
        try
        {
            // Each map is replaced before its save call, so the empty state is what gets written.
            stores = new ConcurrentHashMap<>();
            syncPendingItems(force);
            marketGroups = new ConcurrentHashMap<>();
            syncMarkets(force);

            users = new LinkedHashMap<>();
            Database userDatabase = DatabaseHelper.getInstance(context);

            try
            {
                SQLiteDatabase db = userDatabase.open();
                db.beginTransaction();
                db.delete("USER", null, null);
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            catch (Exception e)
            {
                AppResourceHolder.getInstance().logException(e);
            }

            try
            {
                if (photoDir.exists())
                    AppUtils.getInstance().deleteRecursive(photoDir);
                if (cacheDir.exists())
                    AppUtils.getInstance().deleteRecursive(cacheDir);
                ensureDirectories();
            }
            catch (Exception e)
            {
                // ignored
            }

            pendingEvents = new ConcurrentHashMap<>();
            flushEvents(force);

            if (clearAll)
            {
                notesByUser = new ConcurrentHashMap<>();
                saveNotesToFile(force);
                projectsByUser = new ConcurrentHashMap<>();
                saveProjectsToFile(force);
                pendingEvents = new ConcurrentHashMap<>();
                flushEvents(force);

                Database photoDatabase = DatabaseHelper.getInstance(context);

                try
                {
                    photoDatabase.photos.clear();
                    photoDatabase.photosChanged = true;
                    SQLiteDatabase db = photoDatabase.open();
                    db.beginTransaction();
                    db.delete("PHOTO", null, null);
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
                catch (Exception e)
                {
                    AppResourceHolder.getInstance().logException(e);
                }

                removePref("us_notwa");
                commentsById = new ConcurrentHashMap<>();
                saveComments(force);
                cache = new ConcurrentHashMap<>();
                saveAdCache(force);
                chatMessages = new ConcurrentHashMap<>();
                flush(false);
            }
            else
            {
                // only the entries of the current user are removed
                if (notesByUser != null && getUserId() != null && notesByUser.containsKey(getUserId()))
                {
                    notesByUser.remove(getUserId());
                    saveNotesToFile(force);
                }
                else if (notesByUser == null || getUserId() == null)
                {
                    notesByUser = new ConcurrentHashMap<>();
                    saveNotesToFile(force);
                }

                if (projectsByUser != null && getUserId() != null && projectsByUser.containsKey(getUserId()))
                {
                    projectsByUser.remove(getUserId());
                    saveProjectsToFile(force);
                }
                else if (projectsByUser == null || getUserId() == null)
                {
                    projectsByUser = new ConcurrentHashMap<>();
                    saveProjectsToFile(force);
                }

                if (commentsById != null && getUserId() != null && commentsById.containsKey(getUserId()))
                {
                    commentsById.remove(getUserId());
                    saveComments(force);
                }
                else if (commentsById == null || getUserId() == null)
                {
                    removePref("us_notwa");
                    commentsById = new ConcurrentHashMap<>();
                    saveComments(force);
                }

                if (chatMessages != null && getUserId() != null && chatMessages.containsKey(getUserId()))
                {
                    chatMessages.remove(getUserId());
                    flush(force);
                }
                else if (chatMessages == null || getUserId() == null)
                {
                    chatMessages = new ConcurrentHashMap<>();
                    flush(force);
                }

                if (pendingEvents != null)
                {
                    // keep only the note entries
                    try
                    {
                        // Removing through the entry-set iterator removes from the map itself.
                        // Only keys starting with "note" survive.
                        Iterator<Map.Entry<String, Object>> iterator = pendingEvents.entrySet().iterator();

                        while (iterator.hasNext())
                        {
                            if (!iterator.next().getKey().startsWith("note"))
                                iterator.remove();
                        }
                    }
                    catch (Exception e)
                    {
                        AppResourceHolder.getInstance().logException(e);
                    }

                    flushEvents(force);
                }
                else
                {
                    pendingEvents = new ConcurrentHashMap<>();
                    flushEvents(force);
                }
            }

            appConfiguration = new BasicAppConfiguration();
            saveAppConfiguration(force);

            // The editor is cleared under the manager's monitor so it does not interleave with
            // other code locking on this instance. commit writes synchronously. This also drops
            // the per-user timestamps and the "_us_tok" keys read by findUserIdByToken.
            synchronized (SyncManager.this)
            {
                prefsEditor.clear();
                prefsEditor.commit();
            }

            clearCache();

            // From API 22 the removal goes through SdkCompat. Older versions use the deprecated
            // call with no callback or handler. Both loops remove every account of this account
            // type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                for(Account account : accountManager.getAccountsByType("de.quasania.user"))
                    SdkCompat.removeAccount(accountManager, account);
            }
            else
            {
                for(Account account : accountManager.getAccountsByType("de.quasania.user"))
                    //noinspection deprecation
                    accountManager.removeAccount(account, null, null);
            }

            // Blocks the caller for 500 ms before returning. An interrupt lands in the outer catch
            // and is only logged.
            Thread.sleep(500L);
        }
        catch (Exception e)
        {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Loads stores from the encrypted file, but only for a supported country. Otherwise, including
     * the unset value "--", stores becomes empty without reading the file and the timestamps are
     * left as they are.
     */
    @SuppressWarnings("unchecked")
    public final void loadStores(Messenger messenger)
    {
        final AppUtils appUtils = AppUtils.getInstance();
        final boolean isSupportedCountry = appUtils.isSupportedCountry(getStringPref("us_country", "--"));
        if (!isSupportedCountry)
        {
            stores = new ConcurrentHashMap<>();
        }
        else
        {
            final String fileName = Accounts.STORES_FILE;

            if (getContext().getFileStreamPath(fileName).exists())
            {
                try
                {
                    sendProgress(2101, messenger, getContext().getString(R.string.sync_stores_loading_from_file));
                    FileInputStream inputStream = getContext().openFileInput(fileName);
                    // If reading fails, stores keeps whatever it held before. A null result is
                    // replaced below.
                    stores = (ConcurrentHashMap<Integer, Store>) AppUtils.getInstance().readEncryptedObject(inputStream);
                    inputStream.close();
                    sendProgress(2102, messenger, getContext().getString(R.string.sync_stores_loading_from_file_done));
                }
                catch (Exception e)
                {
                    AppResourceHolder.getInstance().logException(e);
                    sendProgress(2103, messenger, getContext().getString(R.string.sync_stores_loading_from_file_done_with_errors));
                }
            }

            if (stores == null)
                stores = new ConcurrentHashMap<>();

            // With no stores loaded, all eight store-related timestamps go back to 0, the default
            // these prefs are read with.
            if (stores.size() == 0)
            {
                putPrefForUser(0L, "syncStoresLocalTs");
                putPrefForUser(0L, "syncStoresServerTs");
                putPrefForUser(0L, "syncRatingsLocalTs");
                putPrefForUser(0L, "syncRatingsServerTs");
                putPrefForUser(0L, "syncFavoritesLocalTs");
                putPrefForUser(0L, "syncFavoritesServerTs");
                putPrefForUser(0L, "syncCommentsLocalTs");
                putPrefForUser(0L, "syncCommentsServerTs");
            }
        }
    }

    /**
     * Reads a ratings response and applies it to the in-memory stores. Progress is reported
     * through the messenger. The ratings timestamps are saved only when the whole pass had no
     * error.
     */
    public final void parseRatings(InputStream responseStream, long compressedSize, Messenger messenger)
    {
        HashMap<Integer, Set<Integer>> ratingChanges = new HashMap<>();
        androidx.activity.e_2.v(this, R.string.sync_ratings_updating_from_server, 2204, messenger);
        Long ts = getLongPref(0L, "syncRatingsServerTs");
        int countStoreRatings = 0;
        int countMarketGroup = 0;
        boolean errors = false;

        try
        {
            // Progress is measured against compressedSize while the response is read.
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(new ProgressInputStream(responseStream, compressedSize, new DownloadProgress(R.string.sync_ratings_updating_from_server_progress_download, this), messenger)));
            JsonElement responseElement;

            // the whole response has to be a single JSON document
            try
            {
                StreamingReader jsonReader = new StreamingReader(responseReader);
                // The whole response must be one JSON value. Trailing content after it raises
                // JsonSyntaxException. Parse and I/O failures are rethrown as Gson's exception
                // types and end in the outer catch, which sets errors.
                responseElement = com.facebook.login.l_2.j(jsonReader);

                if (!(responseElement instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT)
                    throw new JsonSyntaxException("Did not consume the entire document.");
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

            // A top-level value that is not an object, including JsonNull, fails this cast and
            // ends in the outer catch with errors set.
            JsonObject reportElement = (JsonObject) responseElement;
            JsonObject attributes = reportElement.getAsJsonObject("@attributes");

            try
            {
                // A missing or unreadable ts is only logged and does not set errors. ts then still
                // holds the stored value, and the write at the end stores it unchanged.
                ts = attributes.getAsJsonPrimitive("ts").getAsLong();
            }
            catch (Exception e)
            {
                AppResourceHolder.getInstance().logException(e);
            }

            try
            {
                if (reportElement.has("storeratings"))
                {
                    Set<Integer> changedIds = new HashSet<>();
                    JsonObject storeRatings = (JsonObject) reportElement.get("storeratings");
                    // The count only decides later whether storesChanged is raised. A missing
                    // count throws and marks the run as failed.
                    countStoreRatings = Integer.valueOf(storeRatings.getAsJsonObject("@attributes").get("count").getAsInt());

                    if (storeRatings.has("storerating"))
                    {
                        JsonElement storeRating = storeRatings.get("storerating");

                        // The same element comes either as one object or as an array of objects,
                        // so both shapes are handled.
                        if (storeRating instanceof JsonObject)
                        {
                            Integer id = updateStoreRating(((JsonObject) storeRating).getAsJsonObject("@attributes"));

                            if (id != null)
                                changedIds.add(id);
                            else
                            {
                                // An unknown store id or missing attributes counts as a sync issue
                                // and marks the run as failed, but processing continues. An
                                // exception inside an array item is only logged and does not set
                                // errors.
                                errors = true;
                                putPrefForUser(getIntPref(0, "syncStoreRelatedIssuesCounter") + 1, "syncStoreRelatedIssuesCounter");
                            }

                        }
                        else if (storeRating instanceof JsonArray)
                            for (JsonElement value : (JsonArray) storeRating)
                            {
                                try
                                {
                                    Integer id = updateStoreRating(((JsonObject) value).getAsJsonObject("@attributes"));

                                    if (id != null)
                                        changedIds.add(id);
                                    else
                                    {
                                        errors = true;
                                        putPrefForUser(getIntPref(0, "syncStoreRelatedIssuesCounter") + 1, "syncStoreRelatedIssuesCounter");
                                    }
                                }
                                catch (Exception e)
                                {
                                    AppResourceHolder.getInstance().logException(e);
                                }
                            }
                    }

                    ratingChanges.put(1, changedIds);
                }

                if (reportElement.has("marketgroupratings"))
                {
                    Set<Integer> changedIds = new HashSet<>();
                    JsonObject marketGroups = (JsonObject) reportElement.get("marketgroupratings");
                    countMarketGroup = Integer.valueOf(marketGroups.getAsJsonObject("@attributes").get("count").getAsInt());

                    if (marketGroups.has("marketgrouprating"))
                    {
                        JsonElement marketGroup = marketGroups.get("marketgrouprating");

                        if (marketGroup instanceof JsonObject)
                        {
                            // failed marks an error. A null value without failure is skipped
                            // without counting it.
                            FlaggedValue id = updateMarketGroup(((JsonObject) marketGroup).getAsJsonObject("@attributes"));

                            if (id.failed)
                            {
                                putPrefForUser(getIntPref(0, "syncMarketsFailCounter") + 1, "syncMarketsFailCounter");
                                errors = true;
                            }
                            else if (id.value != null)
                                changedIds.add(id.value);
                        }
                        else if (marketGroup instanceof JsonArray)
                            for (JsonElement value : (JsonArray) marketGroup)
                            {
                                try
                                {
                                    FlaggedValue id = updateMarketGroup(((JsonObject) value).getAsJsonObject("@attributes"));

                                    if (id.failed)
                                    {
                                        errors = true;
                                        putPrefForUser(getIntPref(0, "syncMarketsFailCounter") + 1, "syncMarketsFailCounter");
                                    }
                                    else if (id.value != null)
                                        changedIds.add(id.value);
                                }
                                catch (Exception e)
                                {
                                    AppResourceHolder.getInstance().logException(e);
                                }
                            }
                    }

                    ratingChanges.put(2, changedIds);
                }
            }
            catch (Exception e)
            {
                AppResourceHolder.getInstance().logException(e);
                errors = true;
            }
        }
        catch (Exception e)
        {
            AppResourceHolder.getInstance().logException(e);
            errors = true;
        }

        // After any error, neither the server nor the local ratings timestamp advances, so the
        // next run still asks for changes since the old ts. The changed flags are raised only when
        // a positive ts was received.
        if (!errors)
        {
            if (ts != null && ts > 0L)
            {
                putPrefForUser(ts, "syncRatingsServerTs");
                if (countStoreRatings > 0)
                    storesChanged = true;
                if (countMarketGroup > 0)
                    dirty = true;
            }

            AppUtils appUtils = AppUtils.getInstance();
            // The local timestamp records when this successful pass finished, in seconds.
            putPrefForUser(appUtils.nowSeconds(), "syncRatingsLocalTs");
            sendProgress(2205, messenger, getContext().getString(R.string.sync_ratings_updating_from_server_done));
        }
        else
            androidx.activity.e_2.v(this, R.string.sync_ratings_updating_from_server_done_with_errors, 2206, messenger);
    }

    /**
     * Scans every preference for a key ending in "_us_tok" whose value equals the token. The user
     * id is the part of the key before the first underscore. The first match wins. A null or empty
     * token returns null. A non-numeric prefix or a null value throws, ends the scan and returns
     * null.
     */
    public final Integer findUserIdByToken(String token)
    {
        Integer userId = null;

        if (!TextUtils.isEmpty(token))
        {
            try
            {
                Map<String, ?> preferences = prefs.getAll();

                for (Map.Entry<String, ?> pref : preferences.entrySet())
                {
                    if (pref.getKey().endsWith("_us_tok") && pref.getValue().equals(token))
                    {
                        userId = Integer.valueOf(pref.getKey().split("_")[0]);
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                AppResourceHolder.getInstance().logException(e);
            }
        }

        return userId;
    }

    /**
     * Loads pendingEvents from the encrypted events file. A file that cannot be read is deleted,
     * so the next start does not fail on it again, and the map keeps its previous value.
     * Afterwards pendingEvents is never null.
     */
    @SuppressWarnings("unchecked")
    public final void loadNotes()
    {
        final String fileName = Accounts.EVENTS_FILE;
        File file = getContext().getFileStreamPath(fileName);

        if (file.exists())
        {
            try
            {
                FileInputStream inputStream = getContext().openFileInput(fileName);
                pendingEvents = (ConcurrentHashMap<String, Object>) AppUtils.getInstance().readEncryptedObject(inputStream);
                inputStream.close();
            }
            catch (Exception e)
            {
                file.delete();
                AppResourceHolder.getInstance().logException(e);
            }
        }

        if (pendingEvents == null)
            pendingEvents = new ConcurrentHashMap<>();
    }

    /**
     * Returns the id only for a known store. fav counts as set only when its string value is
     * exactly "1", so a missing fav clears the flag.
     */
    public final Integer updateStoreFavorite(JsonObject store)
    {
        if (store == null)
            return null;

        int id;

        if (store.has("id"))
        {
            id = store.get("id").getAsInt();

            if (stores != null && stores.containsKey(id))
            {
                stores.get(id).setFavorite(store.has("fav") && store.get("fav").getAsString().equals("1"));
                return id;
            }
        }

        return null;
    }

    /**
     * Runs only while no country is stored. The order is the account's COUNTRY data, then the
     * device locale, then "DE" when the locale gives no two-letter code, for example an empty
     * string. If there is no current user, the lookup throws and is logged, and the locale is
     * used.
     */
    public final void detectCountry()
    {
        try
        {
            if ("--".equals(getStringPref("us_country", "--")))
            {
                String countryCode = null;

                try
                {
                    countryCode = accountManager.getUserData(getCurrentUser().account, "COUNTRY");
                }
                catch (Exception e)
                {
                    AppResourceHolder.getInstance().logException(e);
                }

                if (TextUtils.isEmpty(countryCode) || "--".equals(countryCode))
                {
                    countryCode = context.getResources().getConfiguration().locale.getCountry();

                    if (countryCode == null || countryCode.length() != 2)
                        countryCode = "DE";
                }

                changeCountry(countryCode);
            }
        }
        catch (Exception e)
        {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * If a users file exists, its users are written to the database and the file is deleted. When
     * that fails, the file stays so the import is retried next time, and the user-related
     * timestamps are reset. The USER table is then read into the users map.
     */
    @SuppressWarnings("unchecked")
    public final void loadUsers(Messenger messenger)
    {
        sendProgress(2401, messenger, getContext().getString(R.string.sync_users_loading_from_file));
        final String fileName = Accounts.USERS_FILE;
        File file = getContext().getFileStreamPath(fileName);

        if (file.exists() && file.isFile())
        {
            androidx.activity.e_2.v(this, R.string.sync_app_updating, 2501, messenger);

            try
            {
                FileInputStream inputStream = getContext().openFileInput(fileName);
                ConcurrentHashMap<Integer, User> mapCache = (ConcurrentHashMap<Integer, User>) AppUtils.getInstance().readEncryptedObject(inputStream);
                inputStream.close();

                if (mapCache != null && mapCache.size() > 0)
                    DatabaseHelper.getInstance(context).saveUsers(mapCache.values());

                getContext().getFileStreamPath(fileName).delete();
            }
            catch (Exception e)
            {
                putPrefForUser(0L, "syncUsersLocalTs");
                putPrefForUser(0L, "syncUsersServerTs");
                putPrefForUser(0L, "syncCommentsServerTs");
                putPrefForUser(0L, "syncCommentsLocalTs");
                putPrefForUser(0L, "syncFavoritesLocalTs");
                putPrefForUser(0L, "syncFavoritesServerTs");
                AppResourceHolder.getInstance().logException(e);
            }
        }

        Database database = DatabaseHelper.getInstance(context);
        LinkedHashMap<Integer, User> usersList = new LinkedHashMap<>();

        try
        {
            // Rows come sorted by SHOWNNAME, and the LinkedHashMap keeps that order for iteration.
            Cursor cursor = database.open().query(false, "USER", new String[]{"ID", "USERNAME", "SHOWNNAME", "PHOTO", "FAVORITE", "CHATABLE"}, null, null, null, null, "SHOWNNAME", null);

            try
            {
                if (cursor != null && cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                        int id = cursor.getInt(0);
                        String username = cursor.getString(1);
                        String shownName = cursor.getString(2);
                        Integer photo = cursor.getInt(3);
                        int chatable = cursor.getInt(5);

                        // 0 means no photo
                        if (photo.intValue() == 0)
                            photo = null;

                        User user = new User(id, username, shownName, photo, chatable);
                        user.setFavorite(cursor.getInt(4) == 1);
                        usersList.put(id, user);
                    }
                }
            }
            catch (Exception e)
            {
                AppResourceHolder.getInstance().logException(e);
            }
            finally
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {
            AppResourceHolder.getInstance().logException(e);
        }

        // The map is filled in a local variable and published through the volatile field in one
        // assignment, so other threads never see a half-built user list.
        users = usersList;

        if (users == null)
            users = new LinkedHashMap<>();

        // With no users, the six user-related timestamps return to 0.
        if (users.size() == 0)
        {
            putPrefForUser(0L, "syncUsersLocalTs");
            putPrefForUser(0L, "syncUsersServerTs");
            putPrefForUser(0L, "syncCommentsServerTs");
            putPrefForUser(0L, "syncCommentsLocalTs");
            putPrefForUser(0L, "syncFavoritesLocalTs");
            putPrefForUser(0L, "syncFavoritesServerTs");
        }

        storeCurrentUser();
        sendProgress(2402, messenger, getContext().getString(R.string.sync_users_loading_from_file_done));
    }

    /**
     * Applies sum, count and the optional own rating to a known store. own becomes null when
     * absent. A missing id, an unknown store or any read failure returns null.
     */
    public final Integer updateStoreRating(JsonObject jsonStore)
    {
        if (jsonStore == null)
            return null;

        try
        {
            if (!jsonStore.has("id"))
                return null;

            int id = jsonStore.get("id").getAsInt();

            if (stores == null || !stores.containsKey(id))
                return null;

            stores.get(id).setRatingSum(jsonStore.get("sum").getAsInt());
            stores.get(id).setRatingCount(jsonStore.get("count").getAsInt());
            stores.get(id).setRatingOwn(jsonStore.has("own") ? Integer.valueOf(jsonStore.get("own").getAsInt()) : null);

            return id;
        }
        catch (Exception e)
        {
            AppResourceHolder.getInstance().logException(e);
        }

        return null;
    }
}
