package app.sync;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import app.auth.BackgroundTask2;
import app.core.CurrencyPreloader;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import compat.PermissionChecker;
import de.quasania.quasania.R;
import de.quasania.quasania.commercial.Ad;
import de.quasania.quasania.marketfinder.Market;
import de.quasania.quasania.marketfinder.MarketFavoritesActivity;
import de.quasania.quasania.marketfinder.MarketFinderActivity;
import de.quasania.quasania.marketfinder.MarketGroup;
import de.quasania.quasania.messaging.NotificationOverviewItem;
import de.quasania.quasania.notes.FileSewingSupply;
import de.quasania.quasania.notes.Note;
import de.quasania.quasania.shared.BasicAppConfiguration;
import de.quasania.quasania.shared.Photo;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.user.CurrentUser;
import de.quasania.quasania.user.User;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import notifications.NotificationBuilder;

/**
 * Zentrale Instanz für synchronisierte und zwischengespeicherte Inhalte der App.
 */
public final class SyncManager extends ContentManager {

    // Chat-Nachrichten
    public ConcurrentHashMap chatMessages;
    // Benachrichtigungsübersicht je Nutzer
    public ConcurrentHashMap commentsById;
    // Läden
    public ConcurrentHashMap stores;
    // Events
    public ConcurrentHashMap pendingEvents;
    // Markt-Modelle und Groups
    public ConcurrentHashMap marketGroups;
    // Anwendungsdaten
    public BasicAppConfiguration appConfiguration;
    public CurrentUser currentUser;
    public volatile LinkedHashMap users;
    public final AtomicBoolean loaded = new AtomicBoolean(false);
    // Wahr, solange eine Synchronisierung läuft
    public final AtomicBoolean connected = new AtomicBoolean(false);
    public int fetchTimeout;
    public Listener fetchListener;
    public ConcurrentHashMap cache2 = new ConcurrentHashMap<>(); public SparseArray callbacks = new SparseArray<>();
    public SparseArray adStates = new SparseArray<>(); public Listener backupStore; public AccountManager accountManager; public final AtomicBoolean fetching = new AtomicBoolean(false); public int retryCount;
    public final AtomicBoolean initialized2 = new AtomicBoolean(false);

    public final void clearState(boolean syncOnDb) {

        // Reset current user
        this.currentUser = null;

        // 0. Reset timestamps
        putPrefForUser((long) 0, "syncAppLocalTs");
        putPrefForUser((long) 0, "syncAppConfigurationLocalTs");
        putPrefForUser((long) 0, "syncAppConfigurationServerTs");
        putPrefForUser((long) 0, "syncRatingsServerTs");
        putPrefForUser((long) 0, "syncRatingsLocalTs");
        putPrefForUser((long) 0, "syncCommentsServerTs");
        putPrefForUser((long) 0, "syncCommentsLocalTs");
        putPrefForUser((long) 0, "syncFavoritesServerTs");
        putPrefForUser((long) 0, "syncFavoritesLocalTs");
        putPrefForUser((long) 0, "syncNotesServerTs");
        putPrefForUser((long) 0, "syncNotesLocalTs");
        putPrefForUser((long) 0, "syncProjectsServerTs");
        putPrefForUser((long) 0, "syncProjectsLocalTs");
        putPrefForUser((long) 0, "syncNotificationsServerTs");
        putPrefForUser((long) 0, "syncNotificationsLocalTs");
        putPrefForUser((long) 0, "syncPhotosServerTs");
        putPrefForUser((long) 0, "syncPhotosLocalTs");

        // 1. Clear Shop Favorites
        this.loadStores(null);
        // The stores are loaded before the reset so it applies to their current entries. When no
        // stores are available, syncPendingItems is skipped.
        if (stores != null) {
            for (Integer shopKey : (Set<Integer>) stores.keySet()) {
                ((Store) stores.get(shopKey)).setUserComment(null);
                ((Store) stores.get(shopKey)).setUserRating(0);
                ((Store) stores.get(shopKey)).setUserRatingTs(0);
                ((Store) stores.get(shopKey)).setFavorite(false);
            }
            this.syncPendingItems(syncOnDb);
        }

        // 2. Clear Market Favorites
        this.loadMarkets(null);
        if (marketGroups != null) {
            for (MarketGroup marketGroup : (Collection<MarketGroup>) marketGroups.values()) {
                if (marketGroup.getMarkets() != null) {
                    for (Market market : (Collection<Market>) marketGroup.getMarkets().values()) {
                        market.setFavorite(false);
                    }
                }
            }
            this.syncMarkets(syncOnDb);
        }

        // 3. Clear User Favorites
        if (users != null) {
            HashSet<User> updangedUsers = new HashSet<>();
            for (Integer userKey : (Set<Integer>) users.keySet()) {
                // Only users whose favorite flag actually changed are collected. No save happens
                // when none changed.
                if (((User) users.get(userKey)).updateFavorite(false)) {
                    updangedUsers.add((User) users.get(userKey));
                }
            }
            if (updangedUsers.size() > 0) {
                UserDatabase.getInstance(context).saveUsers(updangedUsers);
            }
        }

        // 4. Apply pending operations
        if (pendingEvents != null) {
            // The queue is emptied before flushEvents runs, so flushEvents sees no pending events.
            pendingEvents.clear();
            this.flushEvents(syncOnDb);
        }

        // 5. Reset ads
        if (adStates != null) {
            adStates.clear();
        }

        // 6. Reset background fetcher
        backupStore = null;
        // Cleared in place here, whereas runFullSync(force) replaces these fields with new
        // instances.
        if (cache2 != null) {
            this.cache2.clear();
        }
        if (callbacks != null) {
            this.callbacks.clear();
        }
        fetchListener = null;
    }

    @Override
    public final Integer getUserKey() {
        try {
            // Any exception is logged and gives null, the same result as having no user.
            return getCurrentUser() != null ? getCurrentUser().getId4() : null;
        } catch (Exception $ex) {
            AppResourceHolder.getInstance().logException($ex);
            return null;
        }
    }

    /**
     * Prüft, ob der Nutzer Zugriff auf den Chat hat.
     *
     * @param userKey ID des Nutzers, auf den der Zugriff gecheckt werden soll
     * @return Wahr, wenn Nutzer Zugriff auf den Chat hat
     */
    public final boolean hasAccessToUser(int userKey) {
        if (isChatEnabled()) {
            return false;
        }
        User user = this.getUser(userKey);
        if (user == null) {
            return false;
        }
        if (chatMessages == null) {
            this.loadCachedRatings();
        }
        // Chatable values 0 and 3 grant access. Value 1 requires the language DE or an own
        // message, value 2 requires EN or an own message, and value 4 requires both an entry for
        // the current user and an own message. Every other value denies access.
        int chatable = user.getChatable();
        if (chatable == 0) {
            return true;
        } else if (chatable == 1) {
            return "DE".equals(AppUtils.getInstance().getLanguageCode()) || this.hasOwnChatMessage(userKey);
        } else if (chatable == 2) {
            return "EN".equals(AppUtils.getInstance().getLanguageCode()) || this.hasOwnChatMessage(userKey);
        } else if (chatable == 3) {
            return true;
        } else if (chatable == 4) {
            return this.chatMessages.containsKey(this.getUserKey()) && this.hasOwnChatMessage(userKey);
        }
        return false;
    }

    /**
     * Lädt alle Inhalte aus dem lokalen Speicher und initialisiert den Sync-Zustand.
     *
     * @param messenger Messenger, über den der Status übertragen werden kann.
     * @param force     Erzwingt erneutes Laden, auch wenn bereits geladen wurde
     */
    public final void runFullSync(Messenger messenger, boolean force) {
        // The connected flag marks a running full sync. A second caller gets progress 9998, is
        // registered as an observer and returns without loading anything.
        if (connected.get()) {
            if (messenger != null) {
                sendProgress(9998, messenger, getContext().getString(R.string.sync_waiting_for_other_sync_job));
                addObserver(messenger);
            }
            return;
        }

        try {
            // Try detecting user country
            this.detectCountry();
        } catch (Exception $ex) {
            AppResourceHolder.getInstance().logException($ex);
        }
        // Without force, a sync that has already completed is not repeated. Country detection
        // above still runs on every call.
        if (syncing.get() && !force) {
            return;
        }


        // --------------------------
        // ---- Setup / Prepare
        // --------------------------
        if (force) {
            // Clearing the cached file flags makes getAdValue scan the notes again after a forced
            // reload.
            cachedNoteFlag = cachedProjectFlag = null;
            // Reset temp data trackers
            cache2 = new ConcurrentHashMap<>();
            callbacks = new SparseArray<>();
            adStates = new SparseArray<>();
            fetchListener = null;
            UserDatabase.reset();
            // Update localized currencies
            try {
                if (AppUtils.getInstance().needsCurrencyUpdate(getStringPref("us_country", "--"))) {
                    CurrencyPreloader preloader = CurrencyPreloader.getInstance();
                    (preloader.task = new BackgroundTask2(preloader, 0))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CurrencyPreloader[]{preloader});
                }
            } catch (Exception $ex) {
                AppResourceHolder.getInstance().logException($ex);
            }
        }
        // Markiere Synchronisierung als laufend
        connected.set(true);


        // --------------------------
        // ---- Load ressources from cache
        // --------------------------

        // Load app configuration
        if (getContext().getFileStreamPath(PreloadDefaults.appConfigurationFile).exists()) {
            try {
                sendProgress(2601, messenger, getContext().getString(R.string.sync_app_configuration_from_file));
                FileInputStream fis = getContext().openFileInput(PreloadDefaults.appConfigurationFile);
                this.appConfiguration = (BasicAppConfiguration) AppUtils.getInstance().readObject(fis);
                fis.close();
                sendProgress(2602, messenger, getContext().getString(R.string.sync_app_configuration_from_file_done));
            } catch (Exception $ex) {
                AppResourceHolder.getInstance().logException($ex);
                // A config file that cannot be read zeroes its timestamps, which treats the
                // configuration as never synced. The empty fallback below does the same.
                putPrefForUser((long) 0, "syncAppConfigurationLocalTs");
                putPrefForUser((long) 0, "syncAppConfigurationServerTs");
                sendProgress(2603, messenger, getContext().getString(R.string.sync_app_configuration_from_file_done_with_errors));
            }
        }
        if (appConfiguration == null) {
            this.appConfiguration = new BasicAppConfiguration();
            putPrefForUser((long) 0, "syncAppConfigurationLocalTs");
            putPrefForUser((long) 0, "syncAppConfigurationServerTs");
        }
        // Load user from file
        loadUsers(messenger);
        // read photos from file
        sendProgress(2501, messenger, getContext().getString(R.string.sync_photos_loading_from_file));
        // Setup directory structure
        photoDir = getContext().getDir(PreloadDefaults.photoDirName, Context.MODE_PRIVATE);
        cacheDir = getContext().getDir(PreloadDefaults.cacheDirName, Context.MODE_PRIVATE);
        tempDir = getContext().getDir(PreloadDefaults.tempDirName, Context.MODE_PRIVATE);
        ensureDirectories();
        // Store photo count
        ConcurrentHashMap<Integer, Photo> photoMap = UserDatabase.getInstance(context).getPhotos(false);
        if (photoMap.size() > 0) {
            // The stored photo count is written only when it is positive, so a zero count never
            // replaces an earlier value.
            putPrefForUser(photoMap.size(), "intPH");
        }
        // An empty photo table zeroes the photo timestamps, so photos are synced again in full.
        if (Integer.valueOf(0).equals(UserDatabase.getInstance(context).countPhotos())) {
            putPrefForUser((long) 0, "syncPhotosLocalTs");
            putPrefForUser((long) 0, "syncPhotosServerTs");
        }
        sendProgress(2502, messenger, getContext().getString(R.string.sync_photos_loading_from_file_done));
        // Load stores, market data, favorites, notes and projects
        this.loadStores(messenger);
        this.loadMarkets(messenger);
        this.loadNotes(messenger);
        this.loadProjects(messenger);

        // Migration der alten Fotoliste
        File cpPhotoList = getContext().getFileStreamPath(PreloadDefaults.legacyPhotosFile);
        if (cpPhotoList.exists()) {
            sendProgress(2501, messenger, getContext().getString(R.string.sync_app_updating));
            File service = getContext().getFileStreamPath(PreloadDefaults.legacyPhotosFile);
            if (service.exists()) {
                try {
                    FileInputStream fis = getContext().openFileInput(PreloadDefaults.legacyPhotosFile);
                    ConcurrentHashMap<Integer, Photo> oldPhotoList = (ConcurrentHashMap<Integer, Photo>) AppUtils.getInstance().readObject(fis);
                    fis.close();
                    if (oldPhotoList != null && oldPhotoList.size() > 0) {
                        // Remove unused, unlinked photos from the old photo list
                        HashSet<Photo> removedPhotos = new HashSet<>();
                        AbstractCollection usedProfilePics = this.collectPhotoIds(true, true, oldPhotoList);
                        AbstractCollection linkedPhotos = this.collectPhotoIds(false, true, oldPhotoList);
                        for (Integer photoKey : oldPhotoList.keySet()) {
                            if (oldPhotoList.get(photoKey) == null) {
                                // Wichtige Null-Pointer check
                                continue;
                            }
                            // Photos with a non-negative key that are neither linked nor profile
                            // pictures have their public file deleted and are left out. Null
                            // entries, negative keys, linked photos and profile pictures are kept.
                            if (photoKey >= 0 && !linkedPhotos.contains(photoKey) && !usedProfilePics.contains(photoKey)) {
                                try {
                                    if (!usedProfilePics.contains(photoKey) && oldPhotoList.get(photoKey).hasPublicFile()) {
                                        oldPhotoList.get(photoKey).getPublicFile().delete();
                                    }
                                } catch (Exception $ex) {
                                    AppResourceHolder.getInstance().logException($ex);
                                }
                                continue;
                            }
                            // Behält gelinkte Photos, Profilbilder und lokale Photos
                            removedPhotos.add((Photo) oldPhotoList.get(photoKey));
                        }
                        // removedPhotos holds the photos that are kept, and these are written to
                        // the database.
                        UserDatabase.getInstance(context).savePhotos(removedPhotos);
                    }
                    // The legacy file is deleted only after a successful migration. On failure it
                    // stays, and the photo timestamps are zeroed as well.
                    service.delete();
                } catch (Exception $ex) {
                    // Forces complete resync
                    putPrefForUser((long) 0, "syncPhotosLocalTs");
                    putPrefForUser((long) 0, "syncPhotosServerTs");
                    AppResourceHolder.getInstance().logException($ex);
                }
            }
        } else {
            Log.i(PreloadDefaults.logTag, "No legacy photo library file found");
        }


        // --------------------------
        // ---- Load remaining ressources from cache
        // --------------------------

        this.loadLocalData();
        // loads from file
        this.loadFromFile(messenger);
        this.loadNotifications();

        // --------------------------
        // ---- Finished
        // --------------------------
        syncing.set(true);
        connected.set(false);
    }

    /**
     * Prüft, ob die letzte Prüfung auf ungesehene Projekte zu lange zurückliegt.
     *
     * @return Wahr, wenn online und der gespeicherte Zeitstempel abgelaufen oder in der Zukunft ist
     */
    public final boolean hasUnseenProjects() {
        try {
            if (AppUtils.getInstance().isOnline()) {
                long syncedTs = this.getLongPref(0L, "us_unseenProjectsLocalTs");
                // True when more than fetchTimeout has passed since the stored value, or when the
                // clock reads earlier than that value. With a stored value of 1000 and a timeout
                // of 3600, anything above 4600 is true. Offline or on an exception the result is
                // false.
                if (AppUtils.getInstance().getTimestamp() > syncedTs + this.fetchTimeout || AppUtils.getInstance().getTimestamp() < syncedTs) {
                    return true;
                }
            }
        } catch (Exception $ex) {
            AppResourceHolder.getInstance().logException($ex);
        }
        return false;
    }

    /**
     * Speichert die Anwendungskonfiguration auf Disk.
     *
     * @param wait Warten bis das Speichern abgeschlossen ist
     */
    public final void saveAppConfiguration(boolean wait) {
        AsyncTask2 task = new AsyncTask2(this.context, PreloadDefaults.appConfigurationFile);
        task.saveAsync(this.appConfiguration);
        // Blocks on the background save only when wait is set. A failure is logged and not
        // rethrown.
        if (wait) {
            try {
                task.get();
            } catch (Exception $ex) {
                AppResourceHolder.getInstance().logException($ex);
            }
        }
        // Null lists count as zero, so 3 banners and no profile questions store 3. The count is
        // written whether or not the save succeeded.
        int itemC = (this.appConfiguration.getBanners() == null ? 0 : this.appConfiguration.getBanners().size()) +
                (this.appConfiguration.getProfileQuestions() != null ? this.appConfiguration.getProfileQuestions().size() : 0);
        this.putPrefForUser(itemC, "intCF");
    }

    /**
     * Setzt alle gespeicherten Benachrichtigungen für den User zurück
     */
    public final void resetNotifications() {
        this.removePref("intND");
        this.removePref("us_notOvServerTs");
        this.removePref("us_notOvLocalTs");
        this.removePref("us_notwa");
        // The overview is replaced by an empty map and saved without waiting.
        commentsById = new ConcurrentHashMap<>();
        this.saveNotifications(false);
    }

    public final boolean isAppSyncOverdue() {
        // Prüft, ob die letzte Synchronisierung zu lange zurückliegt ...oder die Systemzeit nicht stimmt
        return androidx.activity.e_2.b() > this.getLongPref(0L, "syncAppLocalTs") + 240 * 60 * 60 || androidx.activity.e_2.b() < this.getLongPref(0L, "syncAppLocalTs");
    }

    /**
     * Zeigt eine Benachrichtigung an und trägt sie optional in die Übersicht ein.
     *
     * @param notID                     ID der Nachricht
     * @param notTitle                  Titel der Nachricht
     * @param notText                   Text die Nachricht
     * @param notTickerMsg              Kanal der Benachrichtigung
     * @param iconId                    Priorität der Benachrichtigung
     * @param date                      Datum, das für die Nachricht verwendet werden soll
     * @param targetIntent              Target-Intent, der ausgeführt werden soll, wenn User klickt
     * @param overview                  Intent für den Eintrag in der Übersicht
     * @param playSound                 Ton abspielen erzwingen oder unterdrücken, null für Nutzereinstellung
     * @param addToNotificationOverview Wahr, wenn die Nachricht in der Übersicht angezeigt werden soll
     */
    public final void showNotification(Integer notID, String notTitle, String notText, String notTickerMsg, int iconId, Long date, PendingIntent targetIntent, Intent overview, Boolean playSound, boolean addToNotificationOverview) {
        // Suche Notification ID
        if (notID == null) {
            notID = this.nextNotificationId();
        }
        // Trage in Übersicht ein
        if (addToNotificationOverview) {
            try {
                if (commentsById == null) {
                    this.loadNotifications();
                }
                // getUserKey() is null without a logged-in user, and ConcurrentHashMap rejects
                // null keys. The exception is logged and the notification is still shown without
                // an overview entry.
                if (!commentsById.containsKey(this.getUserKey())) {
                    commentsById.put(getUserKey(), new ArrayList<>());
                }
                ((ArrayList<NotificationOverviewItem>) commentsById.get(getUserKey())).add(
                        new NotificationOverviewItem(notID, notTitle, notText, overview));
            } catch (Exception $ex) {
                AppResourceHolder.getInstance().logException($ex);
            }
        }
        // Bereite Nachricht vor
        NotificationBuilder mBuilder = new NotificationBuilder(this.context, notTickerMsg);

        // Setze Icon und Gruppe
        mBuilder.notification.icon = R.drawable.notification;
        mBuilder.groupKey = "NIM";
        // Großes Icon, vor API 27 auf die Maximalgröße verkleinert
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getContext().getResources(), R.mipmap.ic_launcher);
        if (largeIcon != null && Build.VERSION.SDK_INT < 27) {
            Resources res = mBuilder.context.getResources();
            int width = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int height = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
            if (largeIcon.getWidth() > width || largeIcon.getHeight() > height) {
                // Scales by the tighter of the two ratios so the aspect ratio is kept. For
                // example, a 128x96 icon with a 64x64 limit gives min(0.5, 0.667) = 0.5 and
                // becomes 64x48. Math.max(1, ...) keeps a zero-sized bitmap from dividing by zero.
                double reductionSize = Math.min((double) width / Math.max(1, largeIcon.getWidth()), (double) height / Math.max(1, largeIcon.getHeight()));
                largeIcon = Bitmap.createScaledBitmap(largeIcon,
                        (int) Math.ceil(largeIcon.getWidth() * reductionSize),
                        (int) Math.ceil(largeIcon.getHeight() * reductionSize),
                        true);
            }
        }
        mBuilder.largeIcon = largeIcon;
        // Set text
        mBuilder.contentTitle = NotificationBuilder.limitCharSequenceLength(notTitle);
        mBuilder.contentText = NotificationBuilder.limitCharSequenceLength(notText);

        // Set target intent
        mBuilder.notification.flags |= 16;
        // schließt die Notification beim Antippen
        mBuilder.contentIntent = targetIntent;

        // Farbe des Icons
        mBuilder.color = PermissionChecker.getColor(this.context, R.color.colorPrimary);

        // Set priority
        mBuilder.priority = iconId;

        // Setzt Datum
        if (date != null) {
            try {
                mBuilder.showWhen = true;
                mBuilder.notification.when = date;
            } catch (Exception $ex) {
                AppResourceHolder.getInstance().logException($ex);
            }
        }

        // Prüfe Ruhezeiten
        boolean mute = false;
        if (this.getBooleanPref("notificationUseQuietTime", false)) {
            String quietTimeBegin = this.getStringPref("notificationQuietTimeBegin", "00:00");
            String quietTimeEnd = this.getStringPref("notificationQuietTimeEnd", "08:00");
            try {
                if (quietTimeBegin.contains(":")) {
                    quietTimeBegin = quietTimeBegin.replace(":", "");
                }
                if (quietTimeEnd.contains(":")) {
                    quietTimeEnd = quietTimeEnd.replace(":", "");
                }
                String now;
                try {
                    now = new SimpleDateFormat("HH:mm").format(new Date());
                } catch (Exception $ex) {
                    AppResourceHolder.getInstance().logException($ex);
                    now = null;
                }
                String nowDigits = now.replace(":", "");
                // Quiet times are compared as HHMM integers: "22:00" becomes 2200 and "08:00"
                // becomes 800. A value that is not a number throws, is logged, and leaves mute
                // false.
                Integer begin = Integer.valueOf(quietTimeBegin);
                Integer end = Integer.valueOf(quietTimeEnd);
                Integer current = Integer.valueOf(nowDigits);
                // Both ends are inclusive. With begin 2200 and end 600, begin is greater than end,
                // so the span crosses midnight: 2330 and 500 are muted and 1200 is not. With the
                // defaults 0 and 800, 0000 through 0800 is muted.
                if (begin.intValue() <= end.intValue()) {
                    // Ruhezeit innerhalb eines Tages
                    if (begin.intValue() <= current.intValue() && current.intValue() <= end.intValue()) {
                        mute = true;
                    }
                } else if (begin.intValue() <= current.intValue() || current.intValue() <= end.intValue()) {
                    // Ruhezeit über Mitternacht
                    mute = true;
                }
            } catch (Exception $ex) {
                AppResourceHolder.getInstance().logException($ex);
            }
        }

        // Muting only drops the LED and the sound. The notification is still posted below.
        if (!mute) {

            // Setze LED-Farben
            mBuilder.notification.ledARGB = PermissionChecker.getColor(this.context, R.color.colorNotification);
            mBuilder.notification.ledOnMS = 1000;
            mBuilder.notification.ledOffMS = 1500;
            // Clearing and then setting FLAG_SHOW_LIGHTS leaves the bit set in every case.
            mBuilder.notification.flags = mBuilder.notification.flags & ~Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_SHOW_LIGHTS;

            // A null playSound follows the notificationUseSound preference, which defaults to on.
            // TRUE plays the sound regardless of that preference, and FALSE never plays it.
            if (playSound == null || playSound) {
                // Abspielen durch User wünsche freigegeben oder erzwungen?
                if (this.getBooleanPref("notificationUseSound", true) || playSound != null && playSound) {
                    mBuilder.notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // -1 selects the default stream, so the audio attributes below decide how the
                    // sound is routed.
                    mBuilder.notification.audioStreamType = -1;
                    mBuilder.notification.audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                }
            }
        }

        NotificationManager mNotifMan = (NotificationManager) this.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifMan.notify(notID, mBuilder.build());
    }

    /**
     * Speichert die Chat-Nachrichten auf Disk
     *
     * @param wait Warten bis das Speichern abgeschlossen ist
     */
    public final void saveChatMessages(boolean wait) {
        AsyncTask2 task = new AsyncTask2(this.context, PreloadDefaults.chatMessagesFile);
        task.saveAsync(chatMessages);
        if (wait) {
            try {
                task.get();
            } catch (Exception $ex) {
                AppResourceHolder.getInstance().logException($ex);
            }
        }
        try {
            int itemCount = 0;
            // Counts the entries of the innermost maps. One key with inner maps of 3 and 4 entries
            // gives 7. An exception here is logged and leaves intCM unchanged.
            for (Integer templateId : (Set<Integer>) chatMessages.keySet()) {
                for (Integer userRatedId : ((LinkedHashMap<Integer, LinkedHashMap>) chatMessages.get(templateId)).keySet()) {
                    itemCount += ((LinkedHashMap) ((LinkedHashMap) chatMessages.get(templateId)).get(userRatedId)).size();
                }
            }
            putPrefForUser(itemCount, "intCM");
        } catch (Exception $ex) {
            AppResourceHolder.getInstance().logException($ex);
        }
    }

    /**
     * Speichert einen aktuell geladenen Nutzer
     * im cache user.
     */
    public final void storeCurrentUser() {
        try {
            // A null key means no one is logged in, so nothing is cached.
            if (this.getUserKey() == null) {
                // Nichtangemeldet
                return;
            }
            if (users == null) {
                users = new LinkedHashMap<>();
            }
            // An existing entry for the same key is overwritten with the current user.
            users.put(this.getUserKey(), currentUser);
        } catch (Exception $ex) {
            AppResourceHolder.getInstance().logException($ex);
        }
    }

    /**
     * Prüft, ob eine Ad angezeigt werden darf.
     *
     * @param context   Context, in dem die Ad angezeigt werden soll
     * @param ad        Ad, auf die sich der Status bezieht
     * @param isUICheck Wahr, um Häufigkeits- und Zielgruppenbeschränkungen zu überspringen
     * @return Wert aus getBanEndTime (oder 0), bzw. null, wenn die Ad nicht angezeigt werden soll
     */
    public final Long getAdValue(Context context, Ad ad, Boolean isUICheck) {
        try {
            // Prüft alle Constraints
            if (this.hasPref("us_dba") && this.getBooleanPref("us_dba", false)) {
                return null;
            }
            String country = this.getStringPref("us_country", "--");
            // DACH ads are hidden outside DE, AT and CH, and WORLD ads are hidden inside them. The
            // default country "--" counts as outside.
            if (ad.getTargetRegion() != null && ad.getTargetRegion().equals("DACH") && country != null
                    && !country.equals("DE") && !country.equals("AT") && !country.equals("CH")) {
                return null;
            }
            if (ad.getTargetRegion() != null && ad.getTargetRegion().equals("WORLD") && country != null
                    && (country.equals("DE") || country.equals("AT") || country.equals("CH"))) {
                return null;
            }
            if (ad.getTargetLanguage() != null && ad.getTargetLanguage().equals("DE") && !AppUtils.getInstance().isGerman()) {
                return null;
            }
            if (ad.getTargetLanguage() != null && !ad.getTargetLanguage().equals("DE") && AppUtils.getInstance().isGerman()) {
                return null;
            }
            // A null isUICheck is treated as false.
            isUICheck = isUICheck != null && isUICheck;
            Long adMiete = this.getBanEndTime(ad);
            // Without a value from getBanEndTime, 0 is used. The minimum gap check then passes,
            // and 0 is what gets returned.
            if (adMiete == null) {
                adMiete = (long) 0;
            }
            int advertisementCount = this.getIntPref(0, "us_advcnt");
            // Outside UI checks the ad is shown only on every mod-th count, shifted by its offset.
            // With mod 3 and offset 1, a count of 5 gives 6 % 3 == 0 and is shown, while a count
            // of 6 gives 1 and is hidden. A null or zero mod hides the ad before the modulo is
            // reached, so there is no division by zero.
            if (!isUICheck && (ad.getMod() == null || ad.getMod() == 0 || (advertisementCount + (ad.getOffset() != null ? ad.getOffset() : 0)) % ad.getMod() != 0)) {
                return null;
            }
            if (ad.getClickOperation() == 2 &&
                    (context instanceof MarketFinderActivity || context instanceof MarketFavoritesActivity)) {
                return null;
            }
            int banLevel = this.getBanLevel(ad);
            // Outside UI checks, the ad is hidden once the ban level reaches a positive maxViews.
            if (!isUICheck && ad.getMaxViews() > 0 && ad.getMaxViews() <= banLevel) {
                return null;
            }
            // Start and end are compared with epoch seconds. A null or non-positive value means
            // there is no bound.
            if (ad.getStart() != null && ad.getStart() > 0 && System.currentTimeMillis() / 1000 < ad.getStart()) {
                return null;
            }
            if (ad.getEnd() != null && ad.getEnd() > 0 && System.currentTimeMillis() / 1000 > ad.getEnd()) {
                return null;
            }
            if (!isUICheck && ad.getMinTimeGapBetweenTwoViews() != null && ad.getMinTimeGapBetweenTwoViews() > 0 && adMiete + ad.getMinTimeGapBetweenTwoViews() > System.currentTimeMillis() / 1000) {
                return null;
            }
            // An ad needs either text or an existing image file.
            if (TextUtils.isEmpty(ad.getText()) && (ad.getImgFile() == null || !ad.getImgFile().exists() || !ad.getImgFile().isFile())) {
                return null;
            }
            switch (ad.getClickOperation()) {
                case 1:
                    if (TextUtils.isEmpty(ad.getUrl()) || !ad.getUrl().startsWith("http")) {
                        return null;
                    }
                    break;
                case 4:
                    if (TextUtils.isEmpty(ad.getInfoDialogTitle()) || TextUtils.isEmpty(ad.getInfoDialogText()) ||
                            (!TextUtils.isEmpty(ad.getInfoDialogOpenUrlText()) && TextUtils.isEmpty(ad.getUrl()))) {
                        return null;
                    }
                    break;
                case 2:
                    if (TextUtils.isEmpty(ad.getFilter())) {
                        return null;
                    }
                    break;
            }
            // Supporter filter 1 hides the ad for subscribers and 2 hides it for non-subscribers.
            // The network filter works the same way for online and offline.
            if (ad.getSupporterStateFilter() != null &&
                    (ad.getSupporterStateFilter() == 1 && this.isSubscribed() ||
                            ad.getSupporterStateFilter() == 2 && !this.isSubscribed())) {
                return null;
            }
            if (!isUICheck && ad.getNetworkStateFilter() != null &&
                    (ad.getNetworkStateFilter() == 1 && AppUtils.getInstance().isOnline() ||
                            ad.getNetworkStateFilter() == 2 && !AppUtils.getInstance().isOnline())) {
                return null;
            }
            // Prüfe, ob Fachkriterien zutreffen
            if (!isUICheck && (ad.isEmbroideryAd() || ad.isCuttyingSystemAd())) {
                // The two file flags are computed once and reused until runFullSync(force) sets
                // them back to null. They stay null while getNotes() is null, so the scan is tried
                // again on the next call.
                if (cachedProjectFlag == null || cachedNoteFlag == null) {
                    if (this.getNotes() != null) {
                        boolean hasCuttingSystemFile = false;
                        boolean hasEmbroideryFile = false;
                        boolean hasFileShoppingListItem = false;
                        boolean hasFileSewingSupplies = false;
                        for (Note note : (Collection<Note>) this.getNotes().values()) {
                            // Stops scanning once both file kinds have been found, because neither
                            // flag can change after that.
                            if (hasCuttingSystemFile && hasEmbroideryFile) {
                                break;
                            }
                            if (note instanceof FileSewingSupply) {
                                hasFileSewingSupplies = true;
                                if (!TextUtils.isEmpty(((FileSewingSupply) note).getField("file_type"))) {
                                    hasFileShoppingListItem = true;
                                    if (((FileSewingSupply) note).getField("file_type").contains(this.getContext().getString(R.string.file_type_cutting_machine_file))) {
                                        hasCuttingSystemFile = true;
                                    }
                                    for (String embroideryFileType : this.getContext().getResources().getStringArray(R.array.file_types_embroidery)) {
                                        if (((FileSewingSupply) note).getField("file_type").contains(embroideryFileType)) {
                                            hasEmbroideryFile = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // With no FileSewingSupply at all, both flags are false and embroidery and
                        // cutting ads are hidden. With supplies but none carrying a file_type,
                        // both flags are true.
                        if (!hasFileSewingSupplies) {
                            cachedProjectFlag = cachedNoteFlag = false;
                        } else if (!hasFileShoppingListItem) {
                            cachedProjectFlag = cachedNoteFlag = true;
                        } else {
                            if (hasCuttingSystemFile) {
                                cachedNoteFlag = true;
                            }
                            if (hasEmbroideryFile) {
                                cachedProjectFlag = true;
                            }
                        }
                    }
                }
                if (cachedProjectFlag != null && (ad.isEmbroideryAd() && !cachedProjectFlag)) {
                    return null;
                }
                if (cachedNoteFlag != null && (ad.isCuttyingSystemAd() && !cachedNoteFlag)) {
                    return null;
                }
            }
            // Alle Requirements erfüllt
            return adMiete;
        } catch (Exception ex) {
        }
        return null;
    }

}
