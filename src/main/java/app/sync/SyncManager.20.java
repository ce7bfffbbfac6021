package app.sync;
import android.accounts.AccountManager;
import android.os.AsyncTask;
import android.os.Messenger;
import android.util.SparseArray;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.util.SortComparator;
import de.quasania.quasania.marketfinder.MarketGroup;
import de.quasania.quasania.messaging.ChatMessage;
import de.quasania.quasania.notes.Note;
import de.quasania.quasania.syncservice.SetCountryEvent;
import de.quasania.quasania.syncservice.UpdateNoteEvent;
import de.quasania.quasania.user.User;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import map.cluster.BackgroundTask;

public final class SyncManager extends BaseManager {
    public HashSet contactedUserIds;
    public ConcurrentHashMap chatMessages;
    public ConcurrentHashMap marketGroups;
    public volatile LinkedHashMap users;
    public ConcurrentHashMap notificationIds;
    public ConcurrentHashMap ndItems;
    public ConcurrentHashMap pendingEvents;
    public HashSet cachedIds;
    public boolean pendingItemsChanged = false;
    public boolean marketsChanged = false;
    public boolean appConfigurationChanged = false;
    public boolean notesChanged = false;
    public boolean projectsChanged = false;
    public final AtomicBoolean syncPending = new AtomicBoolean(false);
    public final AtomicBoolean fullSyncAllowed = new AtomicBoolean(true);
    public final AtomicBoolean syncRunning = new AtomicBoolean(false);
    public final AtomicBoolean resyncRequested = new AtomicBoolean(false);
    public final AtomicBoolean taskRunning = new AtomicBoolean(false);
    public final AtomicBoolean taskScheduled = new AtomicBoolean(false);
    public final AtomicBoolean syncBlocked = new AtomicBoolean(false);
    public ConcurrentHashMap valueCache = new ConcurrentHashMap<>();
    public SparseArray sparseCache = new SparseArray<>();
    public AccountManager accountManager;
    public int syncTimeout;
    public int fetchTimeout;


    public final void syncMarkets(boolean waitForResult) {
        MapFileTask task =
                new MapFileTask(context, PreloadDefaults.marketsFileKey);
        task.start(marketGroups);
        if (waitForResult) {
            try {
                // With waitForResult false the task is started and not awaited; exceptions from
                // get() are only logged.
                task.get();
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }
        putPrefForUser (marketGroups.size(), "intMA");
    }

    public final void changeCountry (String countryCode) {
        try {
            String unitServerCode = getStringPref ("us_country","--");
            // Timestamps are zeroed only when moving from an unsupported to a supported country.
            // Store-related syncs are skipped for unsupported countries, so that data was never
            // fetched.
            if (!SyncHelper.getInstance().isSupportedCountry(unitServerCode)
                    && SyncHelper.getInstance().isSupportedCountry(countryCode)) {
                //invalidate local sync ts to force sync
                putPrefForUser (0L, "syncStoresLocalTs");
                putPrefForUser (0L, "syncStoresServerTs");
                putPrefForUser (0L, "syncMarketsLocalTs");
                putPrefForUser (0L, "syncMarketsServerTs");
                putPrefForUser (0L, "syncRatingsLocalTs");
                putPrefForUser (0L, "syncRatingsServerTs");
                putPrefForUser (0L, "syncFavoritesLocalTs");
                putPrefForUser (0L, "syncFavoritesServerTs");
                putPrefForUser (0L, "syncCommentsLocalTs");
                putPrefForUser (0L, "syncCommentsServerTs");
            }
            putPrefForUser (countryCode, "us_country");
            // Imperial units are used only when the code appears exactly in
            // PreloadDefaults.imperialUnitCountries.
            boolean useImperialUnits = Arrays.asList(PreloadDefaults.imperialUnitCountries)
                    .contains (countryCode);
            putPrefForUser (useImperialUnits, "us_useImperialUnits");
            SetCountryEvent event = new SetCountryEvent(countryCode);
            this.queueSetCountry (event);
            // The account data is written last. Any exception above skips it and everything after
            // the failing step.
            accountManager.setUserData(getCurrentUser().account, "COUNTRY", countryCode);

        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    public final boolean isChatEnabled() {
        // True only when the stored value equals 5; a missing pref reads as 0 and gives false.
        return 5 == getIntPref(0, "us_userChatable");
    }

    public final void sync (boolean waitForLoadingFinished, Messenger messenger, String appPackage) {
        // A second caller is not run in parallel. It gets progress code 9998 and is added as an
        // observer of the running sync.
        if (syncRunning.get() || syncBlocked.get()) {
            sendProgress(9998, messenger, getContext().getString (de.quasania.quasania.R.string.sync_waiting_for_other_sync_job));
            addObserver(messenger);
            return;
        }
        if (!syncing.get()) {
            runFullSync (messenger, false);
        }
        syncRunning.set (true);
        if (SyncHelper.getInstance().isOnline()) {
            resyncRequested.set(false);
            fullSyncAllowed.set(true);
            int timeoutCounter = getIntPref(0, "syncStoreRelatedIssuesCounter");
            // After 10 recorded store-related problems, the counter and the store timestamps are
            // zeroed so the next due check refetches everything. Ratings, favorites and comments
            // are zeroed with them, and the same happens for users and markets below.
            if (timeoutCounter >= 10) {
                putPrefForUser(0, "syncStoreRelatedIssuesCounter");
                putPrefForUser(0L, "syncStoresLocalTs");
                putPrefForUser(0L, "syncStoresServerTs");
                putPrefForUser(0L, "syncRatingsLocalTs");
                putPrefForUser(0L, "syncRatingsServerTs");
                putPrefForUser(0L, "syncFavoritesLocalTs");
                putPrefForUser(0L, "syncFavoritesServerTs");
                putPrefForUser(0L, "syncCommentsLocalTs");
                putPrefForUser(0L, "syncCommentsServerTs");
            }
            timeoutCounter = getIntPref(0, "syncUserRelatedIssuesCounter");
            if (timeoutCounter >= 10) {
                putPrefForUser(0, "syncUserRelatedIssuesCounter");
                putPrefForUser(0L, "syncUsersLocalTs");
                putPrefForUser(0L, "syncUsersServerTs");
                putPrefForUser(0L, "syncRatingsLocalTs");
                putPrefForUser(0L, "syncRatingsServerTs");
                putPrefForUser(0L, "syncFavoritesLocalTs");
                putPrefForUser(0L, "syncFavoritesServerTs");
                putPrefForUser(0L, "syncCommentsLocalTs");
                putPrefForUser(0L, "syncCommentsServerTs");
            }
            timeoutCounter = getIntPref(0, "syncMarketsFailCounter");
            if (timeoutCounter >= 10) {
                putPrefForUser(0, "syncMarketsFailCounter");
                putPrefForUser(0L, "syncMarketsLocalTs");
                putPrefForUser(0L, "syncMarketsServerTs");
                putPrefForUser(0L, "syncRatingsLocalTs");
                putPrefForUser(0L, "syncRatingsServerTs");
                putPrefForUser(0L, "syncFavoritesLocalTs");
                putPrefForUser(0L, "syncFavoritesServerTs");
                putPrefForUser(0L, "syncCommentsLocalTs");
                putPrefForUser(0L, "syncCommentsServerTs");
            }
            boolean appSynced = false;
            long ts = getLongPref(0L, "syncAppLocalTs");
            if (isSyncDue (ts)) {
                runSync(1, messenger, appPackage);
                appSynced = true;
            }
            ts = getLongPref(0L, "syncAppConfigurationLocalTs");
            if (isSyncDue (ts)) {
                runSync(8, messenger, appPackage);
            }
            if (appConfigurationChanged) {
                saveAppConfiguration(false);
            }
            if (fullSyncAllowed.get()) {
                // The change flags are cleared before the syncs run, so the saves at the end cover
                // only what this run changed.
                pendingItemsChanged = false;
                marketsChanged = false;
                notesChanged = false;
                projectsChanged = false;
                try {
                    // This runs once. The pref is removed whether or not notes were queued. Only
                    // an explicit false queues an update event for every note of the current user.
                    if (hasPref("syncMyUserData")) {
                        if (!getBooleanPref("syncMyUserData", true)) {
                            boolean fbSynced = false;
                            if (null == pendingEvents) {
                                loadNotes();
                            }
                            if (null != notes
                                    && null != notes.get(getUserKey())) {
                                for (Note note : (Collection<Note>) ((HashMap) notes.get(getUserKey())).values()) {
                                    try {
                                        // Keys have the form "note<userKey>_<noteId>", so a later
                                        // event for the same note replaces the queued one.
                                        pendingEvents.put("note" + getUserKey() + "_" + note.getId(), new UpdateNoteEvent(note.getId(), getUserKey(), note.getText(), false));
                                    } catch (Exception e) {
                                        AppResourceHolder.getInstance().logException(e);
                                    }
                                    fbSynced = true;
                                }
                            }
                            if (fbSynced) {
                                flushEvents(true);
                            }
                        }
                        removePref("syncMyUserData");
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                if (null != pendingEvents && pendingEvents.size() > 0) {
                    processPendingEvents();
                }
                HashSet<Integer> fabricsChangedIds = new HashSet<>();
                HashSet<Integer> fabricsDeletedIds = new HashSet<>();
                boolean photosSync = false;
                SyncResult photoResult = null;
                SyncResult p1;
                if (isSyncDue (getLongPref(0L, "syncPhotosLocalTs"))) {
                    photoResult = runSync(6, messenger, appPackage);
                    if ((null != photoResult.changedItems && photoResult.changedItems.size() > 0)
                            || (null != photoResult.deletedItemIds && photoResult.deletedItemIds.size() > 0)) {
                        photosSync = true;
                    }
                }
                Long fbTs = null;
                Long fbServerTs = null;
                AsyncTask fabricsSaveTask = null;
                if (isSyncDue (getLongPref(0L, "syncUsersLocalTs"))) {
                    p1 = runSync(7, messenger, appPackage);
                    fbTs = p1.localTs;
                    fbServerTs = p1.serverTs;
                    if (null != p1.deletedIds && p1.deletedIds.size() > 0) {
                        fabricsDeletedIds.addAll(p1.deletedIds);
                    }
                    if (null != p1.changedIds && p1.changedIds.size() > 0) {
                        fabricsChangedIds.addAll(p1.changedIds);
                        // With a messenger, the user map is sorted on the thread pool while the
                        // store, market, rating and favorite syncs run. It is awaited before the
                        // comment sync.
                        if (null != messenger) {
                            fabricsSaveTask = new SortMapTask();
                            fabricsSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LinkedHashMap[]{users});
                        } else {
                            try {
                                LinkedHashMap usersMap = users;
                                System.currentTimeMillis();
                                sortMap(usersMap, new SortComparator(8));
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                                // If sorting fails, the user timestamps are zeroed so the next
                                // sync fetches all users again.
                                putPrefForUser(0L, "syncUsersServerTs");
                                putPrefForUser(0L, "syncUsersLocalTs");
                            }
                        }
                    }
                }
                // Store, market and rating syncs run only for a supported country; comments below
                // follow the same rule.
                if (SyncHelper.getInstance().isSupportedCountry(getStringPref("us_country","--"))) {
                    if (isSyncDue(getLongPref(0L, "syncStoresLocalTs"))) {
                        runSync(2, messenger, appPackage);
                    }
                    if (isSyncDue(getLongPref(0L, "syncMarketsLocalTs"))) {
                        runSync(9, messenger, appPackage);
                    }
                    if (isSyncDue(getLongPref(0L, "syncRatingsLocalTs"))) {
                        runSync(3, messenger, appPackage);
                    }
                }
                if (isSyncDue (getLongPref(0L, "syncFavoritesLocalTs"))) {
                    p1 = runSync(4, messenger, appPackage);
                    if (null != p1.changedIds && p1.changedIds.size() > 0) {
                        fabricsChangedIds.addAll(p1.changedIds);
                    }
                }
                if (null != fabricsSaveTask) {
                    try {
                        System.currentTimeMillis();
                        fabricsSaveTask.get();
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
                if (SyncHelper.getInstance().isSupportedCountry(getStringPref("us_country","--"))
                        && isSyncDue (getLongPref(0L, "syncCommentsLocalTs"))) {
                    p1 = runSync(5, messenger, appPackage);
                    if (null != p1.changedIds && p1.changedIds.size() > 0) {
                        fabricsChangedIds.addAll(p1.changedIds);
                    }
                }
                if (isSyncDue (getLongPref(0L, "syncNotesLocalTs"))) {
                    runSync(10, messenger, appPackage);
                }
                if (isSyncDue (getLongPref(0L, "syncProjectsLocalTs"))) {
                    runSync(11, messenger, appPackage);
                }
                ArrayList<User> fabrics = null;
                if (fabricsChangedIds.size() > 0) {
                    fabrics = new ArrayList<>();
                    for (Integer fabId : fabricsChangedIds) {
                        fabrics.add((User) users.get(fabId));
                    }
                }
                fabricsDeletedIds.size();
                // With a messenger the changes are applied in a BackgroundSyncTask; without one
                // they are applied here before returning.
                boolean recycleToFile = messenger != null;
                if (fabrics == null || fabrics.size() <= 0) {
                    fabrics = null;
                }
                if (fabricsDeletedIds.size() <= 0) {
                    fabricsDeletedIds = null;
                }
                Collection photos = null;
                if (photosSync && photoResult != null && photoResult.changedItems != null) {
                    photos = photoResult.changedItems.values();
                }
                HashSet deletedPhotoIds = photosSync && photoResult != null ? photoResult.deletedItemIds : null;
                Long photoServerTs = photosSync && photoResult != null ? photoResult.serverTs : null;
                Long photoTs = photosSync && photoResult != null ? photoResult.localTs : null;
                // Changes are applied only if at least one list is non-empty. Empty lists were set
                // to null above.
                if ((null != fabrics && 0 != fabrics.size())
                        || (null != fabricsDeletedIds && 0 != fabricsDeletedIds.size())
                        || (null != photos && 0 != photos.size())
                        || (null != deletedPhotoIds && 0 != deletedPhotoIds.size())) {
                    if (!recycleToFile) {
                        MarketLookup.getInstance(context).applyChanges(fabrics,
                                                                  fabricsDeletedIds,
                                                                  photos,
                                                                  deletedPhotoIds);
                        // User and photo timestamps are stored only after applyChanges has run and
                        // only when positive. If it throws, they stay old and the same changes are
                        // fetched again.
                        if (fbServerTs != null && fbServerTs > 0L) {
                            putPrefForUser(fbServerTs, "syncUsersServerTs");
                        }
                        if (fbTs != null && fbTs > 0L) {
                            putPrefForUser(fbTs, "syncUsersLocalTs");
                        }
                        if (photoServerTs != null && photoServerTs > 0L) {
                            putPrefForUser(photoServerTs, "syncPhotosServerTs");
                        }
                        if (photoTs != null && photoTs > 0L) {
                            putPrefForUser(photoTs, "syncPhotosLocalTs");
                        }
                    } else {
                        new BackgroundSyncTask(context, fabrics, fabricsDeletedIds, fbServerTs, fbTs,
                                photos, deletedPhotoIds, photoServerTs, photoTs)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                    // Stored user count; written only when something changed.
                    putPrefForUser(users.size(), "intUS");
                }
                if (pendingItemsChanged) {
                    syncPendingItems(false);
                }
                if (marketsChanged) {
                    syncMarkets(false);
                }
                if (notesChanged) {
                    saveNotesToFile (false);
                }
                if (projectsChanged) {
                    saveProjectsToFile(false);
                }
                // Downloads also run when there are no new photos but an earlier run failed or
                // skipped them.
                if (photosSync
                        || getBooleanPref("syncDownloadThumbsFailed", false)
                        || getBooleanPref("syncDownloadPhotosFailed", false)
                        || getBooleanPref("syncDownloadThumbsSkipped", false)) {
                    putPrefForUser(Boolean.FALSE, "syncDownloadThumbsSkipped");
                    LinkedHashSet<Integer> thumbIds = collectPhotoIds(true, false, null);
                    // split the thumb ids into chunks of at most 1500
                    LinkedHashSet<ArrayList<Integer>> thumbChunks = new LinkedHashSet<>();
                    ArrayList<Integer> chunk = new ArrayList<>();
                    int chunkSize = 0;
                    for (Integer thumbId : thumbIds) {
                        chunk.add(thumbId);
                        chunkSize++;
                        if (1500 == chunkSize) {
                            thumbChunks.add(chunk);
                            chunk = new ArrayList<>();
                            chunkSize = 0;
                        }
                    }
                    // After a full chunk a fresh empty list is started, so the size check keeps an
                    // empty trailing chunk out. Example: 3200 ids give chunks of 1500, 1500 and
                    // 200, reported as "1/3" to "3/3". Ids come from a set, so two chunks never
                    // hold equal contents and the set never merges them.
                    if (!thumbChunks.contains(chunk)
                            && chunk.size() > 0) {
                        thumbChunks.add(chunk);
                    }
                    boolean thumbFetchSuccess = true;
                    int curr = 0;
                    String prog;
                    for (ArrayList<Integer> thumbIdList : thumbChunks) {
                        curr++;
                        prog = curr + "/" + thumbChunks.size();
                        // The download runs before the "&&", so a failed chunk does not stop the
                        // later chunks; the flag only remembers that some chunk failed.
                        thumbFetchSuccess = downloadThumbnails(Boolean.FALSE, thumbIdList, messenger, prog) && thumbFetchSuccess;
                    }
                    // The stored flag makes the next sync retry thumbnail downloads even if no
                    // photos changed.
                    if (thumbFetchSuccess) {
                        putPrefForUser(Boolean.FALSE, "syncDownloadThumbsFailed");
                    } else {
                        putPrefForUser(Boolean.TRUE, "syncDownloadThumbsFailed");
                    }
                    thumbIds = collectPhotoIds(false, false, null);
                    // split the photo ids into chunks of at most 100
                    LinkedHashSet<ArrayList<Integer>> photoChunks = new LinkedHashSet<>();
                    chunk = new ArrayList<>();
                    chunkSize = 0;
                    for (int thumbId : thumbIds) {
                        chunk.add(thumbId);
                        chunkSize++;
                        if (100 == chunkSize) {
                            photoChunks.add(chunk);
                            chunk = new ArrayList<>();
                            chunkSize = 0;
                        }
                    }
                    if (!photoChunks.contains(chunk)
                            && chunk.size() > 0) {
                        photoChunks.add(chunk);
                    }
                    boolean photoFetchSuccess = true;
                    curr = 0;
                    for (ArrayList<Integer> photoIdList : photoChunks) {
                        curr++;
                        prog = curr + "/" + photoChunks.size();
                        photoFetchSuccess = downloadPhotos(photoIdList, messenger, prog, Boolean.FALSE) && photoFetchSuccess;
                    }
                    if (photoFetchSuccess) {
                        putPrefForUser(Boolean.FALSE, "syncDownloadPhotosFailed");
                    } else {
                        putPrefForUser(Boolean.TRUE, "syncDownloadPhotosFailed");
                    }
                }
            }
            // The timeouts are reread from prefs only on runs that did the app sync, with defaults
            // 900 and 90.
            if (appSynced) {
                if (syncTimeout != getIntPref (900, "syncTimeout")) {
                    syncTimeout = getIntPref (900,"syncTimeout");
                }
            }
            if (appSynced) {
                if (fetchTimeout != getIntPref (90,"fetchTimeout")) {
                    fetchTimeout = getIntPref (90,"fetchTimeout");
                }
            }
            new BackgroundTask(1, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            // a sync requested while this one ran is repeated once
            if (resyncRequested.get() && !waitForLoadingFinished) {
                syncRunning.set(false);
                sync(true, messenger, appPackage);
                return;
            }
            resyncRequested.get();
            sendProgress(9999, messenger, null);
        } else {
            androidx.activity.e_2.v (this, de.quasania.quasania.R.string.sync_no_network, 9001, messenger);
        }
        if (SyncHelper.getInstance().isOnline() && !isChatEnabled()) {
            getChatMessages (true, true, true);
        }
        showSyncNotifications(messenger);
        try {
            // Market notification ids are seeded only when none of these five prefs exists.
            // Setting us_fabricsMarketNotifyEnable afterwards keeps this from running again.
            if (!hasPref ("us_fabricsMarketNotifyEnable")
                    && !hasPref ("us_fabricsMarketDaysNotify")
                    && !hasPref ("us_fabricsMarketDaysNotifyValue")
                    && !hasPref ("us_fabricsMarketDistanceNotify")
                    && !hasPref ("us_fabricsMarketDistanceNotifyValue")) {
                if (null == notificationIds) {
                    loadNotificationIds(null);
                }
                int before = notificationIds.size();
                if (null != marketGroups
                        && marketGroups.size() > 0) {
                    for (MarketGroup market : (Collection<MarketGroup>) marketGroups.values()) {
                        try {
                            if (null != market.getMembers()
                                    && market.getMembers().size() > 0) {
                                for (Object key : ((AbstractMap) market.getMembers()).keySet()) {
                                    int userId = (Integer) key;
                                    // One id per market member, keyed
                                    // "<userKey>_market_<marketId>_<userId>". A repeated key gets
                                    // a new id in place of the old one.
                                    notificationIds.put(getUserKey() + "_market_" + market.getId() + "_" + userId,
                                            nextNotificationId());
                                }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }
                }
                putPrefForUser(Boolean.TRUE, "us_fabricsMarketNotifyEnable");
                // The ids are written out only when the map grew.
                if (before < notificationIds.size ()) {
                    flush(false);
                }
            }
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
        // Reached on both the online and offline paths, so a failed network check still releases
        // the guard.
        syncRunning.set (false);
        if (null != syncPending
                && syncPending.get ()) {
            syncPending.set(false);
        }
    }

    public final void loadNotesAsync(boolean waitForResult) {
        MapFileTask task =
                new MapFileTask(context, PreloadDefaults.ndFileKey);
        task.start(ndItems);
        if (waitForResult) {
            try {
                task.get();
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }
        try {
            int size = 0;
            // The stored count is the total of all list sizes, not the number of keys. Example:
            // lists of 3 and 5 store 8. A value that is not an ArrayList throws, and intND is left
            // unchanged.
            for (Object id : ndItems.keySet()) {
                size = size + ((ArrayList) ndItems.get(id)).size();
            }
            putPrefForUser (size, "intND");
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Only positive results are cached in contactedUserIds. A user not yet written to is looked up
     * in the chat messages on every call.
     */
    public final boolean hasWrittenTo(int id) {
        if (null != contactedUserIds
                && contactedUserIds.contains (id)) {
            return true;
        }
        if (null == chatMessages) {
            loadChatMessages();
        }
        if (chatMessages.containsKey (getUserKey ())
                && ((LinkedHashMap) chatMessages.get (getUserKey ())).containsKey (id)) {
            for (ChatMessage msg : (Collection<ChatMessage>) ((LinkedHashMap) ((LinkedHashMap) chatMessages.get (getUserKey ())).get (id)).values ()) {
                // The user counts as contacted only if at least one message in that conversation
                // was sent by the current user.
                if (msg.getSenderId () == getUserKey ()) {
                    if (null == contactedUserIds) {
                        contactedUserIds = new HashSet<>();
                    }
                    contactedUserIds.add (id);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the value from e_2.b() is past the last sync stamp plus syncTimeout, or
     * earlier than the stamp (the clock went backwards). With syncTimeout 900 and stamp 1000 it is
     * due below 1000 or above 1900. A stamp of 0 is therefore due at once, which is how the
     * timestamp resets below force a sync.
     */
    public final boolean isSyncDue (long syncTimestampLocal) {
        return (androidx.activity.e_2.b() > syncTimeout + syncTimestampLocal
                || androidx.activity.e_2.b() < syncTimestampLocal);
    }
}
