package app.sync;

import android.accounts.AccountManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import app.support.SortComparator;
import com.google.gson.JsonObject;
import config.Constants;
import de.quasania.quasania.R;
import de.quasania.quasania.commercial.PublicSewingDiaryItemAd;
import de.quasania.quasania.projects.ProjectSection;
import de.quasania.quasania.shared.BasicAppConfiguration;
import de.quasania.quasania.user.CurrentUser;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import app.log.AppResourceHolder;
import notification.Notifications;
import app.support.PlanSnapshot;
import resources.ColorResolver;
import services.NotificationManagers;

/**
 * Singleton that keeps the sync state, cached data and preferences of the app.<br>
 * When in need of {@link #instance} use {@link #getInstance()}
 */
public final class SyncManager extends BaseManager {

    public static SyncManager instance;
    public HashSet handledIds;
    public ConcurrentHashMap primaryCache;
    public ConcurrentHashMap secondaryCache;
    public ConcurrentHashMap stateCache;
    public volatile LinkedHashMap orderedItems;
    public BasicAppConfiguration appConfiguration;
    public ConcurrentHashMap valueCache;
    public ConcurrentHashMap commentsById;
    public CurrentUser currentUser;
    public ConcurrentHashMap lookupCache;
    public HashSet pendingIds;
    public Set selectedKeys;
    public Listener fetchListener;
    public Listener syncListener;
    public boolean loading = false;
    public boolean loaded = false;
    public boolean dirty = false;
    public boolean paused = false;
    public boolean restored = false;
    public final AtomicBoolean syncRunning = new AtomicBoolean(false);
    public final AtomicBoolean firstRun = new AtomicBoolean(true);
    public final AtomicBoolean fetchRunning = new AtomicBoolean(false);
    public final AtomicBoolean uploadRunning = new AtomicBoolean(false);
    public final AtomicBoolean notificationsLoading = new AtomicBoolean(false);
    public final AtomicBoolean photosSyncing = new AtomicBoolean(false);
    public final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    public HashMap pendingRequests = null;
    public final AtomicLong lastSyncTime = new AtomicLong(0L);
    public final AtomicBoolean adsLoading = new AtomicBoolean(false);
    public ConcurrentHashMap pendingUpdates = new ConcurrentHashMap<>();
    public SparseArray adStates = new SparseArray<>();
    public final AtomicBoolean refreshPending = new AtomicBoolean(false);
    public SparseArray requestStates = new SparseArray<>();
    public AccountManager accountManager;
    public String[] weekdayNames;
    public ConcurrentHashMap featureCache;
    public int retryCount;
    public int fetchTimeout;

    /**
     * Creates the weekday names, the plan options and the notification channels (API 26+),
     * then reads the sync and fetch timeouts and resets them to their defaults when out of range.
     */
    public SyncManager() {
        // Everything below needs a Context. Without one, the instance keeps its fields null and
        // both timeouts at 0.
        if (context != null) {
            accountManager = AccountManager.get(context);
            weekdayNames = new String[]{
                    getContext().getString(de.quasania.quasania.R.string.day_short_monday),
                    getContext().getString(de.quasania.quasania.R.string.day_short_tuesday),
                    getContext().getString(de.quasania.quasania.R.string.day_short_wednesday),
                    getContext().getString(de.quasania.quasania.R.string.day_short_thursday),
                    getContext().getString(de.quasania.quasania.R.string.day_short_friday),
                    getContext().getString(de.quasania.quasania.R.string.day_short_saturday),
                    getContext().getString(de.quasania.quasania.R.string.day_short_sunday)};
            featureCache = new ConcurrentHashMap<>();
            com.bumptech.glide.c_2.i();
            featureCache.put("once_12", new PlanSnapshot(false, "once_12", 0, 12.0F, false, false, false, false, 2, false));
            com.bumptech.glide.c_2.i();
            featureCache.put("once_24", new PlanSnapshot(false, "once_24", 3, 24.0F, true, true, true, true, 5, true));
            com.bumptech.glide.c_2.i();
            featureCache.put("once_36", new PlanSnapshot(false, "once_36", 5, 36.0F, true, true, true, true, 7, true));
            com.bumptech.glide.c_2.i();
            featureCache.put("once_48", new PlanSnapshot(false, "once_48", 7, 48.0F, true, true, true, true, 9, true));
            com.bumptech.glide.c_2.i();
            featureCache.put("monthly_1", new PlanSnapshot(true, "monthly_1", 0, 1.0F, false, false, false, false, 2, false));
            com.bumptech.glide.c_2.i();
            featureCache.put("monthly_2", new PlanSnapshot(true, "monthly_2", 3, 2.0F, true, true, true, true, 5, true));
            com.bumptech.glide.c_2.i();
            featureCache.put("monthly_3", new PlanSnapshot(true, "monthly_3", 5, 3.0F, true, true, true, true, 7, true));
            com.bumptech.glide.c_2.i();
            featureCache.put("monthly_4", new PlanSnapshot(false, "monthly_4", 7, 4.0F, true, true, true, true, 9, true));
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager mNotificationManager;
                if (Build.VERSION.SDK_INT >= 26) {
                    try {
                        mNotificationManager = (NotificationManager) NotificationManagers.get(getContext());
                        if (mNotificationManager != null) {
                            // for market reminders
                            Notifications.prepare();
                            // The description and light color must be set before
                            // createNotificationChannel. Changing the object afterwards does not
                            // affect the registered channel.
                            NotificationChannel reminderChannel = NotificationChannels.createMarketReminderChannel(getContext().getString(R.string.notification_channel_market_reminder));
                            reminderChannel.setDescription(getContext().getString(R.string.notification_channel_market_reminder_description));
                            reminderChannel.setLightColor(ColorResolver.getColor(context, R.color.colorNotification));
                            mNotificationManager.createNotificationChannel(reminderChannel);

                            Notifications.prepare();
                            NotificationChannel communityEventChannel = NotificationChannels.createCommunityEventsChannel(getContext().getString(R.string.notification_channel_community_events));
                            communityEventChannel.setDescription(getContext().getString(R.string.notification_channel_community_events_description));
                            communityEventChannel.setLightColor(ColorResolver.getColor(context, R.color.colorNotification));
                            mNotificationManager.createNotificationChannel(communityEventChannel);

                            Notifications.prepare();
                            NotificationChannel importantChannel = NotificationChannels.createImportantNotificationsChannel(getContext().getString(R.string.notification_channel_important_app_notifications));
                            importantChannel.setDescription(getContext().getString(R.string.notification_channel_important_app_notifications_description));
                            importantChannel.setLightColor(ColorResolver.getColor(context, R.color.colorNotification));
                            mNotificationManager.createNotificationChannel(importantChannel);

                            Notifications.prepare();
                            NotificationChannel adChannel = NotificationChannels.createSponsoredChannel(getContext().getString(R.string.notification_channel_sponsored));
                            adChannel.setDescription(getContext().getString(R.string.notification_channel_sponsored_description));
                            adChannel.setLightColor(ColorResolver.getColor(context, R.color.colorNotification));
                            mNotificationManager.createNotificationChannel(adChannel);
                        }
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().report(e);
                    }
                }
            }
            retryCount = getIntPref(900, "syncTimeout");
            // The stored "syncTimeout" is accepted only in 60..86400 inclusive. Any other value is
            // replaced by 900 and written back, so the next read gets the default directly.
            if (retryCount > 86400 || retryCount < 60) {
                retryCount = 900;
                putPref(900, "syncTimeout");
            }
            fetchTimeout = getIntPref(90, "fetchTimeout");
            // The stored "fetchTimeout" is accepted only in 30..3600 inclusive. Any other value is
            // replaced by 90 and written back.
            if (fetchTimeout > 3600 || fetchTimeout < 30) {
                fetchTimeout = 90;
                putPref(90, "fetchTimeout");
            }
        }
    }

    /**
     * Initializes {@link #instance} if null<br>
     * Uses lazy style
     *
     * @return this class
     */
    public static SyncManager getInstance() {
        // The first call builds the instance and every later call returns that same object, even
        // one built while the context was null.
        if (instance == null) instance = new SyncManager();
        return instance;
    }

    /**
     * Builds a cache key from the given filters; returns null when onlyInboxMails is set.
     */
    public static String buildCacheKey(Integer mId, Integer contactId, Integer ts, String mailbox, String keyword, ArrayList mailFolder, ArrayList labels, boolean onlyInboxMails, boolean includesAssignments, boolean starred, boolean withAttachments) {
        String cacheKey = null;
        // When onlyInboxMails is set, the key stays null.
        if (!onlyInboxMails) {
            // A null contactId becomes -1 and a null mId becomes 0, so a null and an explicit -1
            // or 0 produce the same key.
            if (contactId == null) contactId = -1;
            if (mId == null) mId = 0;
            if (mailbox == null) mailbox = "";
            if (keyword == null) keyword = "";
            // Example with mId=3, contactId=null, ts=null, mailbox="INBOX", keyword=null and the
            // flags false, true, false: "3~@-1~@null~@INBOX~@~@false~@true~@false~@", followed by
            // the folder part, "~@" and the label part. The value of ts is not normalized, so a
            // null ts appears as "null".
            cacheKey = mId + "~@" + contactId + "~@" + ts + "~@" + mailbox + "~@" + keyword + "~@" + includesAssignments + "~@" + starred + "~@" + withAttachments + "~@";
            // A null folder list and an empty one add nothing and so give the same key. The "~@"
            // below keeps the folder part and the label part in separate slots.
            if (mailFolder != null && mailFolder.size() > 0) cacheKey += AppUtils.getInstance().join(mailFolder);
            cacheKey += "~@";
            if (labels != null && labels.size() > 0) cacheKey += AppUtils.getInstance().join(labels);
        }
        return cacheKey;
    }

    /**
     * Sends a state number and description to the given messenger.
     */
    public static void sendMessage(int stateNumber, String stateDescription, Messenger messenger, String stateNumberKey, String stateDescriptionKey) {
        // A null messenger is ignored without any report.
        if (messenger == null) return;
        try {
            Message msg = Message.obtain();
            Bundle messageData = new Bundle();
            messageData.putInt(stateNumberKey, stateNumber);
            messageData.putString(stateDescriptionKey, stateDescription);
            msg.setData(messageData);
            messenger.send(msg);
        } catch (RemoteException e) {
            AppResourceHolder.getInstance().report(e);
        } catch (Exception e) {
            AppResourceHolder.getInstance().report(e);
        }
    }

    /**
     * Parses a string to a list of sections
     *
     * @param s serialized sections
     * @return the sections, or null on error
     */
    public static LinkedList parseSections(String s) {
        try {
            LinkedList sections = new LinkedList();
            // Sections are separated by "~%". Within a section, fields are parsed as a map using
            // "~§", and checkpoints use "~@".
            ArrayList sectionsContainers = AppUtils.getInstance().split(s, "~%", false);
            if (sectionsContainers.size() > 0) {
                for (String sectionContainer : (ArrayList<String>) sectionsContainers) {
                    // Each section has its own try, so a malformed section is reported and skipped
                    // while the remaining ones are still parsed. The method returns null only when
                    // the outer split fails.
                    try {
                        LinkedHashMap subfields = AppUtils.getInstance().parseMap(sectionContainer, "~§");
                        if (subfields != null && subfields.size() > 0) {
                            ProjectSection specialSection = null;
                            // SECTY is required. A missing or non-numeric value throws here and
                            // drops only this section.
                            int secTy = Integer.valueOf((String) subfields.get("SECTY"));
                            // A type 5 section with an empty SECCP matches neither branch and adds
                            // no section.
                            if (secTy == 5 && !TextUtils.isEmpty((String) subfields.get("SECCP"))) {
                                LinkedHashMap checkPoints = AppUtils.getInstance().parseMap((String) subfields.get("SECCP"), "~@");
                                LinkedHashMap checked = null;
                                if (checkPoints != null && checkPoints.size() > 0) {
                                    checked = new LinkedHashMap();
                                    Set cpsKeys = checkPoints.keySet();
                                    for (Object key : cpsKeys) {
                                        // Only the exact string "true" counts as checked. Every
                                        // other value, such as "TRUE" or "1", is stored as false.
                                        if ("true".equals(checkPoints.get(key))) {
                                            checked.put((String) key, true);
                                        } else {
                                            checked.put((String) key, false);
                                        }
                                    }
                                }
                                // checked stays null when SECCP parses to no entries.
                                specialSection = new ProjectSection(checked);
                            } else if (secTy != 5) {
                                ArrayList photos = null;
                                String tp = (String) subfields.get("SECPH");
                                if (!TextUtils.isEmpty(tp)) photos = AppUtils.getInstance().parsePhotos(tp);
                                secTy = Integer.valueOf((String) subfields.get("SECTY"));
                                String sectionId = (String) subfields.get("SECID");
                                // An empty section id is kept as null.
                                if (TextUtils.isEmpty(sectionId)) sectionId = null;
                                specialSection = new ProjectSection(secTy, photos, sectionId);
                                Set cpsKeys = subfields.keySet();
                                // Every subfield is passed on, including SECTY, SECPH and SECID.
                                for (Object key : cpsKeys) {
                                    specialSection.k((String) key, (String) subfields.get(key), true);
                                }
                            }
                            if (specialSection != null) sections.add(specialSection);
                        }
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().report(e);
                    }
                }
            }
            // When the input splits into no containers, the result is an empty list, not null.
            return sections;
        } catch (Exception e) {
            AppResourceHolder.getInstance().report(e);
            return null;
        }
    }

    public final void loadNotifications() {
        Context context = getContext();
        // Progress codes 3201, 3202 and 3203 mark start, success and failure of reading the file.
        // The file is read only if it exists.
        if (context.getFileStreamPath(Constants.KEY_PREFIX_OVERVIEW).exists()) {
            try {
                sendProgress(3201, null, getContext().getString(R.string.sync_notifications_loading_details_from_file));
                FileInputStream s = getContext().openFileInput(Constants.KEY_PREFIX_OVERVIEW);
                // If the read or the cast fails, commentsById keeps its previous value. The null
                // check below covers the case where there was none.
                commentsById = (ConcurrentHashMap) AppUtils.getInstance().readObject(s);
                s.close();
                sendProgress(3202, null, getContext().getString(R.string.sync_notifications_loading_details_from_file_done));
            } catch (Exception e) {
                AppResourceHolder.getInstance().report(e);
                sendProgress(3203, null, getContext().getString(R.string.sync_notifications_loading_details_from_file_done_with_errors));
            }
        }
        if (commentsById == null) {
            removePref("us_notwa");
            commentsById = new ConcurrentHashMap<Integer, ArrayList>();
        }
        try {
            // check that number of notifications from file & preferences are as expected
            if (hasPref("intND") && getIntPref(-1, "intND") != -1) {
                Set keys = commentsById.keySet();
                int numberOfNotifications = 0;
                for (Object key : keys) {
                    Integer pKey = (Integer) key;
                    numberOfNotifications += ((ArrayList) commentsById.get(pKey)).size();
                }
                // The stored count must equal the total number of entries across all lists in
                // commentsById. Any mismatch sets both timestamps to 0, empties the map and
                // reloads.
                if (numberOfNotifications != getIntPref(-1, "intND")) {
                    // counts differ: reset the timestamps and discard the cached details
                    removePref("intND");
                    putPref(0L, "us_notOvServerTs");
                    putPref(0L, "us_notOvLocalTs");
                    commentsById.clear();
                    loadNotes(false);
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().report(e);
        }
    }

    public final void syncPhotos(Collection profilePhotos, HashSet photos, Long modificationServerTimestamp, Long modificationLocalTimestamp) {
        // If both collections are null or empty, neither the database nor the timestamps are
        // touched.
        if ((profilePhotos == null || profilePhotos.size() == 0) && (photos == null || photos.size() == 0))
            return;
        UserDatabase.getInstance(context).updatePhotos(profilePhotos, photos);
        // Timestamps are stored only when positive, so null or 0 keeps the previous value. They
        // are written after the database update, so a throwing update leaves them unchanged.
        if (modificationServerTimestamp != null && modificationServerTimestamp > 0)
            putPref(modificationServerTimestamp, "syncPhotosServerTs");
        if (modificationLocalTimestamp != null && modificationLocalTimestamp > 0)
            putPref(modificationLocalTimestamp, "syncPhotosLocalTs");
    }

    public static PublicSewingDiaryItemAd parseAd(JsonObject adObj) {
        PublicSewingDiaryItemAd ad = null;
        try {
            // The members aid, tit, ts and op are required. A missing one makes get return null,
            // and the resulting exception is reported and turns the result into null.
            int aid = adObj.get("aid").getAsInt();
            // A missing user falls back to 17.
            int uid = adObj.has("user") ? adObj.get("user").getAsInt() : 17;
            ArrayList images = null;
            if (adObj.has("img")) {
                images = AppUtils.getInstance().split(adObj.get("img").getAsString(), "~@", false);
            }
            String title = adObj.get("tit").getAsString();
            long dateTime = adObj.get("ts").getAsLong();
            int objectPk = adObj.get("op").getAsInt();
            Integer contentFilter = null;
            if (adObj.has("fil")) contentFilter = adObj.get("fil").getAsInt();
            String apu = null;
            if (adObj.has("apu")) apu = adObj.get("apu").getAsString();
            String dgContactClass = null;
            if (adObj.has("dgcls")) dgContactClass = adObj.get("dgcls").getAsString();
            String dgText = null;
            if (adObj.has("dgtxt")) dgText = adObj.get("dgtxt").getAsString();
            String dgTitle = null;
            if (adObj.has("dgtit")) dgTitle = adObj.get("dgtit").getAsString();
            String dgUrl = null;
            if (adObj.has("dgurl")) dgUrl = adObj.get("dgurl").getAsString();
            String filh = null;
            if (adObj.has("filh")) filh = adObj.get("filh").getAsString();
            String url = null;
            if (adObj.has("url")) url = adObj.get("url").getAsString();
            String con = null;
            if (adObj.has("con")) con = adObj.get("con").getAsString();
            String cast = null;
            if (adObj.has("cast")) cast = adObj.get("cast").getAsString();
            boolean nahClick = false;
            // nahClick is true only when "nah" is exactly "1".
            if (adObj.has("nah")) nahClick = String.valueOf(1).equals(adObj.get("nah").getAsString());
            ad = new PublicSewingDiaryItemAd(aid, uid, images, title, dateTime, objectPk, contentFilter, apu, dgContactClass, dgText, dgTitle, dgUrl, filh, url, con, cast, nahClick);
        } catch (Exception e) {
            AppResourceHolder.getInstance().report(e);
            ad = null;
        }
        return ad;
    }

    /**
     * Sorts the entries of the map in place.
     */
    public static void sortMap(LinkedHashMap source, SortComparator comparator) {
        // A LinkedHashMap cannot be reordered in place. The entries are therefore copied out,
        // sorted, and re-inserted so that iteration order follows the sort. Collections.sort is
        // stable, so equal entries keep their previous relative order.
        ArrayList list = new ArrayList(source.entrySet());
        Collections.sort(list, new MapEntryComparator(0, comparator));
        source.clear();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            source.put(entry.getKey(), entry.getValue());
        }
    }
}
