package app.sync;

import android.accounts.AccountManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import androidx.core.content.ContextCompat;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import com.google.gson.JsonObject;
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
import app.core.PreloadDefaults;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;
import de.quasania.quasania.projects.PatternInfo;
import de.quasania.quasania.projects.PublicSewingDiaryItem;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;
import android.accounts.Account;
import android.database.Cursor;
import app.auth.SdkCompat;
import app.core.ProgressInputStream;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.user.User;
import java.io.File;
import net.sqlcipher.database.SQLiteDatabase;
import android.app.PendingIntent;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import de.quasania.quasania.MainActivity;
import de.quasania.quasania.commercial.Ad;
import de.quasania.quasania.syncservice.AdClickEvent;
import de.quasania.quasania.syncservice.SyncIntentService;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.gson.JsonParser;
import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;
import de.quasania.quasania.marketfinder.Market;
import de.quasania.quasania.marketfinder.MarketGroup;
import app.sync2.UploadProgress;
import java.net.HttpURLConnection;
import java.util.List;
import android.app.Activity;
import android.service.notification.StatusBarNotification;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import adapters.MessengerFragment;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.messaging.ChatMessage;
import de.quasania.quasania.messaging.MessagingActivity;
import java.util.LinkedHashSet;
import app.account2.SyncSession;
import app.log.ChatUpdate;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import de.quasania.quasania.notes.FabricsSewingSupply;
import de.quasania.quasania.notes.FileSewingSupply;
import de.quasania.quasania.notes.HaberdasherySewingSupply;
import de.quasania.quasania.notes.Note;
import de.quasania.quasania.notes.PurchaseListNote;
import de.quasania.quasania.notes.SewingPatternSewingSupply;
import de.quasania.quasania.notes.SizeNote;
import de.quasania.quasania.notes.TextNote;
import de.quasania.quasania.shared.Photo;
import de.quasania.quasania.user.SewingHistoryQuestion;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import de.quasania.quasania.projects.Project;
import app.comments.Commentable;
import cz.msebera.android.httpclient.HttpStatus;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.storefinder.OpeningHours;
import android.util.Log;
import app.comments.NamedItem;
import cz.msebera.android.httpclient.protocol.HTTP;
import de.quasania.quasania.messaging.NotificationOverviewItem;
import de.quasania.quasania.syncservice.UpdateNoteEvent;
import de.quasania.quasania.syncservice.UpdateProjectEvent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import app.comments.BitmapSaveTask;
import com.facebook.AccessToken;
import java.util.Date;
import de.quasania.quasania.syncservice.UnFavorCommentEvent;
import de.quasania.quasania.projects.ProjectsActivity;
import de.quasania.quasania.syncservice.PurchaseConsumedEvent;
import de.quasania.quasania.syncservice.UnFavorMarketEvent;
import java.util.Arrays;
import app.comments.Rateable;
import app.net.EntityConfig;
import de.quasania.quasania.syncservice.ChatBlockEvent;
import de.quasania.quasania.syncservice.PurchaseEvent;
import de.quasania.quasania.syncservice.SetCountryEvent;
import de.quasania.quasania.syncservice.SetFindableEvent;
import de.quasania.quasania.syncservice.SetHomeEvent;
import de.quasania.quasania.syncservice.UnFavorPublicSewingDiaryItemEvent;
import de.quasania.quasania.syncservice.UnFavorStoreEvent;
import de.quasania.quasania.syncservice.UnFavorUserEvent;
import de.quasania.quasania.syncservice.UnLikePublicSewingDiaryEvent;
import android.app.Notification;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import app.auth.BackgroundTask2;
import app.core.CurrencyPreloader;
import de.quasania.quasania.marketfinder.MarketFavoritesActivity;
import de.quasania.quasania.marketfinder.MarketFinderActivity;
import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.AbstractMap;
import map.cluster.BackgroundTask;
import de.quasania.quasania.syncservice.DeleteChatEvent;
import de.quasania.quasania.syncservice.PublishProjectsInDachOnlySyncEvent;
import de.quasania.quasania.syncservice.ShowDachProjectsOnlySyncEvent;
import com.google.android.gms.maps.model.LatLng;
import java.util.Calendar;
import android.net.Uri;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import androidx.activity.e_2;
import app.progress.DownloadProgressListener;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import java.io.FileOutputStream;
import java.io.OutputStream;
import app.favorites.FavoriteResult;
import de.quasania.quasania.user.SewingHistoryItem;
import de.quasania.quasania.user.UserAccountLiveInformation;
import de.quasania.quasania.user.UserAccountLiveInformationUnfinishedProject;

/**
 * Singleton that keeps the sync state, cached data and preferences of the app.<br>
 * When in need of {@link #instance} use {@link #getInstance()}
 * <p>
 * Server requests and parsing of the synced data
 * <p>
 * Implements Synchronization functionality
 * <p>
 * Every server call here that receives a 401 invalidates the auth token and repeats itself once,
 * passing true as the reauthorized flag.
 * <p>
 * SyncManager is responsible for the communication with the app server.
 * It provides methods for client <-> server data exchange.
 * <p>
 * Handles the server side of syncing for the current user: saving and deleting notes with their
 * photos, password changes, subscription settings and loading the signed-in account.
 * <p>
 * Sync operations against the server; each request method returns the response body, or null after
 * logging any failure.
 * <p>
 * Holds in-memory state for users, stores and diary items, together with the queue of pending user
 * events. It also sends single requests to the server, each retried once on 401.
 * <p>
 * Zentrale Instanz für synchronisierte und zwischengespeicherte Inhalte der App.
 * <p>
 * Builds one form-encoded sync request per subject code, posts it, and hands a 200 response body
 * to the parser for that subject. The result is left empty when the call is skipped, the subject
 * is unknown, the status is not 200, or anything throws.
 * <p>
 * Manages synchronization of data between the local device and the server.
 * <p/>
 * Queued user events are sent while the server is reachable; events that could not be delivered stay queued.
 * <p>
 * 数据同步管理器：负责应用与服务器之间的数据同步
 * <p>
 * Server app-configuration sync: reads the JSON payload and stores the ad,
 * profile question, settings and notification state.
 * <p>
 * Reads plan flags from cached plan snapshots, replaces cached photos and pulls community
 * notifications from the server.
 * <p>
 * Runs the synchronisation with the server and keeps its state.
 * <p>
 * Loads public profile details of other users from the sync service. It keeps a short-lived
 * per-user cache in adStates and updates names and photos in the shared users map in place.
 * <p>
 * Keeps users, chat messages, market groups and comments in memory, and caches the nearby and
 * favoring user lists for 300 seconds each.
 * <p>
 * The sync manager; among other things it reads photo updates sent by the server.
 */
public final class SyncManager extends BaseManager {

    public static SyncManager instance;
    public HashSet handledIds;
    public ConcurrentHashMap primaryCache;
    public ConcurrentHashMap secondaryCache;
    public ConcurrentHashMap stateCache;
    public volatile LinkedHashMap orderedItems;
    // Anwendungsdaten
    public BasicAppConfiguration appConfiguration;
    public ConcurrentHashMap valueCache = new ConcurrentHashMap<>();
    /**
     * Notification overview items by user key.
     */
    // Benachrichtigungsübersicht je Nutzer
    public ConcurrentHashMap<Integer, ArrayList<NotificationOverviewItem>> commentsById;
    public CurrentUser currentUser;
    public ConcurrentHashMap lookupCache;
    public HashSet<Integer> pendingIds;
    public Set selectedKeys;

    public TimedPhotoMap fetchListener;
    public TimedPhotoMap syncListener;
    public boolean loading = false;
    public boolean loaded = false;
    /**
     * Raised by syncComments when a successful run with a positive server timestamp announced
     * market group comments.
     */
	/**
	 * Set when the server sent at least one favorite market.
	 */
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
    /**
     * Cached profile information together with the time it was fetched.
     */
    public SparseArray<TimedUserInfo> adStates = new SparseArray<>();
    public final AtomicBoolean refreshPending = new AtomicBoolean(false);
    public SparseArray requestStates = new SparseArray<>();
    public AccountManager accountManager;
    public String[] weekdayNames;
    /**
     * Keyed by the values stored under the "us_fts" and "us_sku" preferences; see getFeatureLimit
     * and isFeatureEnabled.
     */
	/**
	 * Plans by their sku.
	 */
    public ConcurrentHashMap<String, PlanSnapshot> featureCache;
    public int retryCount;
    public int fetchTimeout;
    public ConcurrentHashMap cache;
    /**
     * Short-lived project pages, keyed by the string from buildCacheKey and timestamped in
     * seconds.
     */
    public ConcurrentHashMap<String, TimestampedData> cache2 = new ConcurrentHashMap<>();
    public boolean dirty2 = false;

    /**
     * Raised by syncComments when a successful run with a positive server timestamp announced
     * store comments.
     */
	/**
	 * Set when the server sent at least one favorite store.
	 */
    public boolean storesChanged = false;
    // stores by id
    // Läden
    public ConcurrentHashMap<Integer, Store> stores;

    // Markt-Modelle und Groups
    /**
     * Values are cast to MarketGroup when market events are processed.
     */
	public ConcurrentHashMap<Integer, MarketGroup> marketGroups;
    // users by id
    /**
     * Volatile so that a map assigned on one thread is seen by readers on other threads.
     */
    /**
     * volatile covers only the reference. Reads and writes inside the LinkedHashMap get no extra
     * ordering from it.
     */
    /**
     * This method only reads this map and mutates the User objects it holds. An ID missing here
     * makes the name and photo steps for that profile fail.
     */
    public volatile LinkedHashMap<Integer, User> users;
    // events
    /**
     * Keyed as built in notifyItemChanged; loaded by loadNotes there when still null.
     */
    // Events
    /**
     * Each value is an event that processPendingEvents dispatches by its type and removes once its
     * result is final.
     */
    public ConcurrentHashMap<String, Object> pendingEvents;

    // Chat-Nachrichten
    public ConcurrentHashMap<Integer, LinkedHashMap> chatMessages;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * This flag is atomic so it can be read and set from more than one thread.
     */
    // When set, sync requests return without contacting the server
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
	/**
	 * The /android service endpoint URL
	 */
	private final static String ANDROID_ENDPOINT = System.getProperty("backend.url", "https://srv.appserver.example/android");
	/**
	 * Set by parseAd2 on every call, whether or not the ad parsed.
	 */
    // Set after the server rejected a sync request with HTTP 401
	public boolean initialized = false;
	public final AtomicBoolean busy = new AtomicBoolean(false);
	/**
	 * Null until the first link lookup that returns a status. Keyed by the looked-up URL and
	 * checked against nowSeconds() for expiry.
	 */
	public HashMap<String, TimestampedMap> chatCache = null;
	public int counter;
    public HashSet<Integer> deletedIds;
    public final AtomicBoolean updateRunning = new AtomicBoolean(false);
    public final AtomicBoolean syncReady = new AtomicBoolean(true);
    public final AtomicBoolean syncLoaded = new AtomicBoolean(false);

    public ConcurrentHashMap dataCache;
    public ConcurrentHashMap auxiliaryCache;
    public int count;

    /**
     * Null until addObserver is first called with a non-null messenger.
     */
    public Set<Messenger> activeKeys;

    // Wahr, solange eine Synchronisierung läuft
    public final AtomicBoolean connected = new AtomicBoolean(false);
    public TimedPhotoMap backupStore;
    public SparseArray callbacks = new SparseArray<>();
    public volatile LinkedHashMap orderedEntries;
    public ConcurrentHashMap entryMap;

    public ConcurrentHashMap events;

    public volatile LinkedHashMap<String, Project> projects;
    /**
     * Starts true and is cleared only when a required update is reported.
     */
    public final AtomicBoolean ready = new AtomicBoolean(true);
    public final AtomicBoolean fetchingUnseen = new AtomicBoolean(false);
    public int requestCount;
 public final AtomicBoolean fetching = new AtomicBoolean(false);
    public final AtomicBoolean initialized2 = new AtomicBoolean(false);
    public HashSet contactedUserIds;
    public ConcurrentHashMap notificationIds;
    public ConcurrentHashMap ndItems;
    public HashSet cachedIds;
    public boolean pendingItemsChanged = false;
    public boolean marketsChanged = false;
    public boolean appConfigurationChanged = false;
    public boolean notesChanged = false;
    public boolean projectsChanged = false;
    public final AtomicBoolean syncPending = new AtomicBoolean(false);
    public final AtomicBoolean fullSyncAllowed = new AtomicBoolean(true);
    public final AtomicBoolean resyncRequested = new AtomicBoolean(false);
    public final AtomicBoolean taskRunning = new AtomicBoolean(false);
    public final AtomicBoolean taskScheduled = new AtomicBoolean(false);
    public final AtomicBoolean syncBlocked = new AtomicBoolean(false);
    public SparseArray sparseCache = new SparseArray<>();
    public int syncTimeout;

    public ConcurrentHashMap outgoingEvents;
    public ConcurrentHashMap adCache;
    public HashSet trackedIds;
    public Set trackedKeys;
    /**
     * This is cleared after the reply, comment and entry-like batches are processed.
     */
    public ConcurrentHashMap entryOwnerNotifications = new ConcurrentHashMap<>();
    /**
     * Entries are removed by post id and by project getId3() in showSyncNotifications.
     */
    public SparseArray entriesOwnerReplies = new SparseArray<>();
    public int pendingCount;


    // chat messages per user key, then per conversation partner, then per message id
    public ConcurrentHashMap<Integer, LinkedHashMap<Integer, LinkedHashMap<Integer, ChatMessage>>> chat_messages;
    public final AtomicBoolean downloading = new AtomicBoolean(false);
    public int syncState;
    public boolean hasNewServerNotes = false;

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
                        mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        if (mNotificationManager != null) {
                            // for market reminders
                            Notifications.prepare();
                            // The description and light color must be set before
                            // createNotificationChannel. Changing the object afterwards does not
                            // affect the registered channel.
                            NotificationChannel reminderChannel = NotificationChannels.createMarketChannel(getContext().getString(R.string.notification_channel_market_reminder));
                            reminderChannel.setDescription(getContext().getString(R.string.notification_channel_market_reminder_description));
                            reminderChannel.setLightColor(ContextCompat.getColor(context, R.color.colorNotification));
                            mNotificationManager.createNotificationChannel(reminderChannel);

                            Notifications.prepare();
                            NotificationChannel communityEventChannel = NotificationChannels.createCommunityChannel(getContext().getString(R.string.notification_channel_community_events));
                            communityEventChannel.setDescription(getContext().getString(R.string.notification_channel_community_events_description));
                            communityEventChannel.setLightColor(ContextCompat.getColor(context, R.color.colorNotification));
                            mNotificationManager.createNotificationChannel(communityEventChannel);

                            Notifications.prepare();
                            NotificationChannel importantChannel = NotificationChannels.createImportantChannel(getContext().getString(R.string.notification_channel_important_app_notifications));
                            importantChannel.setDescription(getContext().getString(R.string.notification_channel_important_app_notifications_description));
                            importantChannel.setLightColor(ContextCompat.getColor(context, R.color.colorNotification));
                            mNotificationManager.createNotificationChannel(importantChannel);

                            Notifications.prepare();
                            NotificationChannel adChannel = NotificationChannels.createSewingChannel(getContext().getString(R.string.notification_channel_sponsored));
                            adChannel.setDescription(getContext().getString(R.string.notification_channel_sponsored_description));
                            adChannel.setLightColor(ContextCompat.getColor(context, R.color.colorNotification));
                            mNotificationManager.createNotificationChannel(adChannel);
                        }
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
            }
            retryCount = getIntPref(900, "syncTimeout");
            // The stored "syncTimeout" is accepted only in 60..86400 inclusive. Any other value is
            // replaced by 900 and written back, so the next read gets the default directly.
            if (retryCount > 86400 || retryCount < 60) {
                retryCount = 900;
                putPrefForUser(900, "syncTimeout");
            }
            fetchTimeout = getIntPref(90, "fetchTimeout");
            // The stored "fetchTimeout" is accepted only in 30..3600 inclusive. Any other value is
            // replaced by 90 and written back.
            if (fetchTimeout > 3600 || fetchTimeout < 30) {
                fetchTimeout = 90;
                putPrefForUser(90, "fetchTimeout");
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
            if (mailFolder != null && mailFolder.size() > 0) cacheKey += AppUtils.getInstance().joinComma(mailFolder);
            cacheKey += "~@";
            if (labels != null && labels.size() > 0) cacheKey += AppUtils.getInstance().joinComma(labels);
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
            AppResourceHolder.getInstance().logException(e);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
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
            ArrayList sectionsContainers = AppUtils.getInstance().splitString(s, "~%", false);
            if (sectionsContainers.size() > 0) {
                for (String sectionContainer : (ArrayList<String>) sectionsContainers) {
                    // Each section has its own try, so a malformed section is reported and skipped
                    // while the remaining ones are still parsed. The method returns null only when
                    // the outer split fails.
                    try {
                        LinkedHashMap subfields = AppUtils.getInstance().parseKeyValueString(sectionContainer, "~§");
                        if (subfields != null && subfields.size() > 0) {
                            ProjectSection specialSection = null;
                            // SECTY is required. A missing or non-numeric value throws here and
                            // drops only this section.
                            int secTy = Integer.valueOf((String) subfields.get("SECTY"));
                            // A type 5 section with an empty SECCP matches neither branch and adds
                            // no section.
                            if (secTy == 5 && !TextUtils.isEmpty((String) subfields.get("SECCP"))) {
                                LinkedHashMap checkPoints = AppUtils.getInstance().parseKeyValueString((String) subfields.get("SECCP"), "~@");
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
                                if (!TextUtils.isEmpty(tp)) photos = AppUtils.getInstance().parseIntList(tp);
                                secTy = Integer.valueOf((String) subfields.get("SECTY"));
                                String sectionId = (String) subfields.get("SECID");
                                // An empty section id is kept as null.
                                if (TextUtils.isEmpty(sectionId)) sectionId = null;
                                specialSection = new ProjectSection(secTy, photos, sectionId);
                                Set cpsKeys = subfields.keySet();
                                // Every subfield is passed on, including SECTY, SECPH and SECID.
                                for (Object key : cpsKeys) {
                                    specialSection.setField((String) key, (String) subfields.get(key), true);
                                }
                            }
                            if (specialSection != null) sections.add(specialSection);
                        }
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
            }
            // When the input splits into no containers, the result is an empty list, not null.
            return sections;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

    public final void loadNotifications() {
        Context context = getContext();
        // Progress codes 3201, 3202 and 3203 mark start, success and failure of reading the file.
        // The file is read only if it exists.
        if (context.getFileStreamPath(PreloadDefaults.ndFileKey).exists()) {
            try {
                sendProgress(3201, null, getContext().getString(R.string.sync_notifications_loading_details_from_file));
                FileInputStream s = getContext().openFileInput(PreloadDefaults.ndFileKey);
                // If the read or the cast fails, commentsById keeps its previous value. The null
                // check below covers the case where there was none.
                try {
                    commentsById = (ConcurrentHashMap) AppUtils.getInstance().readEncryptedObject(s);
                } finally {
                    s.close();
                }
                sendProgress(3202, null, getContext().getString(R.string.sync_notifications_loading_details_from_file_done));
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
                sendProgress(3203, null, getContext().getString(R.string.sync_notifications_loading_details_from_file_done_with_errors));
            }
        }
        if (commentsById == null) {
            removePref("us_notwa");
            commentsById = new ConcurrentHashMap<>();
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
                    putPrefForUser(0L, "us_notOvServerTs");
                    putPrefForUser(0L, "us_notOvLocalTs");
                    commentsById.clear();
                    loadNotesAsync(false);
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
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
            putPrefForUser(modificationServerTimestamp, "syncPhotosServerTs");
        if (modificationLocalTimestamp != null && modificationLocalTimestamp > 0)
            putPrefForUser(modificationLocalTimestamp, "syncPhotosLocalTs");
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
                images = AppUtils.getInstance().splitString(adObj.get("img").getAsString(), "~@", false);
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
            AppResourceHolder.getInstance().logException(e);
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
        Collections.sort(list, new SortComparator(0, comparator));
        source.clear();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            source.put(entry.getKey(), entry.getValue());
        }
    }

    public final PhotoChangeSet parseItems(JsonObject json, String key, Integer offset, Integer limit)
    {
        // A LinkedHashMap keeps items in the order the server sent them.
        LinkedHashMap diaryItems = new LinkedHashMap<>();

        // A null offset counts as 0 in the limit check below.
        if(offset == null)
            offset = 0;

        try
        {
            JsonElement diaryElement = json.get("diaryitem");
            if(diaryElement instanceof JsonObject)
            {
                JsonObject itemJson = ((JsonObject) diaryElement).getAsJsonObject("@attributes");

                if(itemJson.has("ad") && "1".equals(itemJson.get("ad").getAsString()))
                {
                    PublicSewingDiaryItemAd ad = parseAd(itemJson);
                    // ads are stored under their negated id
                    if(ad != null)
                        diaryItems.put(ad.getAdId() * -1, ad);
                }
                else if(itemJson.has("user"))
                {
                    ArrayList<PatternInfo> pi = new ArrayList<>();
                    String pinf = AppUtils.getInstance().unescapeXml(itemJson.get("patinf").getAsString());
                    // entries are separated by "~@", their two parts by "~§"
                    if (pinf.contains("~@"))
                    {
                        for (String patinf : (pinf).split("~@"))
                        {
                            if (patinf.contains("~§"))
                            {
                                String[] tmpPi = patinf.split(Pattern.quote("~§"));

                                // split drops trailing empty strings, so "A~§" gives one part and
                                // "A~§1~§2" gives three. Both are skipped. For "A~§1~@B~§2" two
                                // PatternInfo entries result.
                                if (tmpPi.length == 2)
                                    pi.add(new PatternInfo(tmpPi[0], tmpPi[1]));
                            }
                        }
                    }
                    else if (pinf.contains("~§"))
                    {
                        String[] tmpPi = pinf.split(Pattern.quote("~§"));

                        if (tmpPi.length == 2)
                            pi.add(new PatternInfo(tmpPi[0], tmpPi[1]));
                    }
    
                    // Items whose author getUser does not know are dropped without a log entry.
                    if (getUser(itemJson.get("user").getAsInt()) != null)
                    {
                        // likers and fav are read only when the item's user equals getUserKey().
                        // For other users they stay null and 0, while lik, cmt, slik and sfav are
                        // read for every item.
                        diaryItems.put(itemJson.get("id").getAsInt(), new PublicSewingDiaryItem(
                                itemJson.get("id").getAsInt(),
                                itemJson.get("user").getAsInt(),
                                AppUtils.getInstance().parseIntList(AppUtils.getInstance().unescapeXml(
                                        itemJson.get("photos").getAsString())),
                                AppUtils.getInstance().unescapeXml(itemJson.get("title").getAsString()),
                                itemJson.has("sumtrlg") && !TextUtils.isEmpty(itemJson.get("sumtrlg").getAsString()) ? AppUtils.getInstance().unescapeXml(
                                        itemJson.get("sumtrlg").getAsString()) : null,
                                itemJson.has("tittren") && !TextUtils.isEmpty(itemJson.get("tittren").getAsString()) ? AppUtils.getInstance().unescapeXml(
                                        itemJson.get("tittren").getAsString()) : null,
                                itemJson.has("tittrde") && !TextUtils.isEmpty(itemJson.get("tittrde").getAsString()) ? AppUtils.getInstance().unescapeXml(
                                        itemJson.get("tittrde").getAsString()) : null,
                                itemJson.get("type").getAsInt(),
                                pi,
                                itemJson.get("pubts").getAsLong(),
                                null,
                                itemJson.has("cmt") ? itemJson.get("cmt").getAsInt() : 0,
                                itemJson.get("user").getAsInt() == getUserKey() && itemJson.has("likers") ? AppUtils.getInstance().parseIntList(AppUtils.getInstance().unescapeXml(itemJson.get("likers").getAsString())) : null,
                                itemJson.has("lik") ? itemJson.get("lik").getAsInt() : 0,
                                itemJson.get("user").getAsInt() == getUserKey() && itemJson.has("fav") ? itemJson.get("fav").getAsInt() : 0,
                                itemJson.has("identifier") ? AppUtils.getInstance().unescapeXml(
                                        itemJson.get("identifier").getAsString()) : null,
                                itemJson.has("slik") && "1".equals(itemJson.get("slik").getAsString()),
                                itemJson.has("sfav") && "1".equals(itemJson.get("sfav").getAsString())));
                    }
                }
            }
            else
            {
                // Anything that is neither an object nor an array fails this cast, and the outer
                // catch returns the failure result.
                for(JsonElement item : (JsonArray) diaryElement)
                {
                    // A bad entry in an array is logged and skipped so the rest still load. In the
                    // single-object branch the same failure falls to the outer catch and nothing
                    // is returned.
                    try
                    {
                        JsonObject itemJson = ((JsonObject) item).getAsJsonObject("@attributes");

                        if(itemJson.has("ad") && "1".equals(itemJson.get("ad").getAsString()))
                        {
                            PublicSewingDiaryItemAd ad = parseAd(itemJson);
                            if (ad != null)
                                diaryItems.put(ad.getAdId() * -1, ad);
                        }
                        else if(itemJson.has("user"))
                        {
                            ArrayList<PatternInfo> pi = new ArrayList<>();
                            String pinf = AppUtils.getInstance().unescapeXml(itemJson.get("patinf").getAsString());
                            if (pinf.contains("~@"))
                            {
                                for (String patinf : (pinf).split("~@"))
                                {
                                    if (patinf.contains("~§"))
                                    {
                                        String[] tmpPi = patinf.split(Pattern.quote("~§"));

                                        if (tmpPi.length == 2)
                                            pi.add(new PatternInfo(tmpPi[0], tmpPi[1]));
                                    }
                                }
                            }
                            else if (pinf.contains("~§"))
                            {
                                String[] tmpPi = pinf.split(Pattern.quote("~§"));

                                if (tmpPi.length == 2)
                                    pi.add(new PatternInfo(tmpPi[0], tmpPi[1]));
                            }

                            if(getUser(itemJson.get("user").getAsInt()) != null)
                            {
                                diaryItems.put(itemJson.get("id").getAsInt(), new PublicSewingDiaryItem(
                                        itemJson.get("id").getAsInt(),
                                        itemJson.get("user").getAsInt(),
                                        AppUtils.getInstance().parseIntList(AppUtils.getInstance().unescapeXml(
                                                itemJson.get("photos").getAsString())),
                                        AppUtils.getInstance().unescapeXml(itemJson.get("title").getAsString()),
                                        itemJson.has("sumtrlg") && !TextUtils.isEmpty(itemJson.get("sumtrlg").getAsString()) ? AppUtils.getInstance().unescapeXml(
                                                itemJson.get("sumtrlg").getAsString()) : null,
                                        itemJson.has("tittren") && !TextUtils.isEmpty(itemJson.get("tittren").getAsString()) ? AppUtils.getInstance().unescapeXml(
                                                itemJson.get("tittren").getAsString()) : null,
                                        itemJson.has("tittrde") && !TextUtils.isEmpty(itemJson.get("tittrde").getAsString()) ? AppUtils.getInstance().unescapeXml(
                                                itemJson.get("tittrde").getAsString()) : null,
                                        itemJson.get("type").getAsInt(),
                                        pi,
                                        itemJson.get("pubts").getAsLong(),
                                        null,
                                        itemJson.has("cmt") ? itemJson.get("cmt").getAsInt() : 0,
                                        itemJson.get("user").getAsInt() == getUserKey() && itemJson.has("likers") ? AppUtils.getInstance().parseIntList(AppUtils.getInstance().unescapeXml(itemJson.get("likers").getAsString())) : null,
                                        itemJson.has("lik") ? itemJson.get("lik").getAsInt() : 0,
                                        itemJson.get("user").getAsInt() == getUserKey() && itemJson.has("fav") ? itemJson.get("fav").getAsInt() : 0,
                                        itemJson.has("identifier") ? AppUtils.getInstance().unescapeXml(
                                                itemJson.get("identifier").getAsString()) : null,
                                        itemJson.has("slik") && "1".equals(itemJson.get("slik").getAsString()),
                                        itemJson.has("sfav") && "1".equals(itemJson.get("sfav").getAsString())));
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
            }

            // Items skipped for an unknown user or a failed parse do not count, so the limit can
            // read as not reached though the server sent a full page. With offset 40, 12 parsed
            // items and limit 50, 40 + 12 = 52 >= 50 sets it. A null or non-positive limit never
            // sets it.
            boolean limitReached = (limit != null && limit > 0 && (diaryItems.size() + offset) >= limit);
            PhotoChangeSet result = new PhotoChangeSet(true, limitReached, diaryItems);

            // Only successful parses are cached, stamped in seconds. A failed call leaves any
            // earlier entry for the key as it was.
            if (key != null)
                cache2.put(key, new TimestampedData(AppUtils.getInstance().nowSeconds(), result));

            return result;
        }
        catch(Exception e)
        {
            AppResourceHolder.getInstance().logException(e);
        }

        // The failure result carries no items and reports the limit as reached.
        return new PhotoChangeSet(false, true, null);
    }

    public final void loadFromFile(Messenger responseTarget)
    {
        if(getContext().getFileStreamPath(PreloadDefaults.keyPrefixY).exists())
        {
            FileInputStream fi;
            try
            {
                sendProgress(2901, responseTarget, getContext().getString(R.string.sync_notifications_loading_from_file));

                fi = getContext().openFileInput(PreloadDefaults.keyPrefixY);
                try {
                    cache = (ConcurrentHashMap)AppUtils.getInstance().readEncryptedObject(fi);
                } finally {
                    fi.close();
                }

                sendProgress(2902, responseTarget, getContext().getString(R.string.sync_notifications_loading_from_file_done));
            }
            catch(Exception e)
            {
                AppResourceHolder.getInstance().logException(e);

                sendProgress(2903, responseTarget, getContext().getString(R.string.sync_notifications_loading_from_file_done_with_errors));
            }
        }

        // A missing file, a failed read or a null read result all leave a usable map. After a
        // failed read, a cache that was already set is kept as it was.
        if(cache == null)
            cache = new ConcurrentHashMap<>();
    }

    public final void syncProjects(InputStream pDataContent, Messenger responseTarget)
    {
        androidx.activity.e_2.v(this, R.string.sync_projects_updating_from_server, 3104, responseTarget);
        // Starts from the stored value, so if ts cannot be read the same value is written back on
        // success.
        Long newServerTs = getLongPref(0L, "syncProjectsServerTs");
        int newCount = 0;

        boolean hasErrors = false;
        try
        {
            BufferedReader r = new BufferedReader(new InputStreamReader(pDataContent));
            JsonElement root;
            try
            {
                JsonReader jsonReader = new JsonReader(r);
                root = JsonParser.parseReader(jsonReader);
                // the stream has to hold exactly one JSON document
                if(!(root instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT)
                    throw new JsonSyntaxException("Did not consume the entire document.");
            }
            catch(MalformedJsonException e)
            {
                // Read errors are rethrown as Gson exceptions, and the outer catch turns them into
                // hasErrors.
                throw new JsonSyntaxException(e);
            }
            catch(IOException e)
            {
                throw new JsonIOException(e);
            }
            catch(NumberFormatException e)
            {
                throw new JsonSyntaxException(e);
            }
            // A JsonNull root or a non-object root fails this cast and counts as an error.
            JsonObject json = (JsonObject) root;

            JsonObject meta = json.getAsJsonObject("@attributes");
            try
            {
                newServerTs = meta.getAsJsonPrimitive("ts").getAsLong();
                newCount = meta.get("count").getAsInt();
            }
            catch (Exception e)
            {
                AppResourceHolder.getInstance().logException(e);
                newCount = 0;
            }

            // With no project element nothing is parsed, and the sync still counts as successful.
            if(json.has("project"))
            {
                JsonElement projects = json.get("project");
                if(projects instanceof JsonObject)
                {
                    if(!parseProject(((JsonObject) projects).getAsJsonObject("@attributes")))
                        hasErrors = true;
                }
                else if(projects instanceof JsonArray)
                {
                    for(JsonElement project : (JsonArray) projects)
                    {
                        // Every project is attempted even after one fails, and a single failure
                        // marks the whole sync as failed.
                        if(!parseProject(((JsonObject) project).getAsJsonObject("@attributes")))
                            hasErrors = true;
                    }
                }
            }
        }
        catch(Exception e)
        {
            AppResourceHolder.getInstance().logException(e);
            hasErrors = true;
        }

        // Neither timestamp is advanced unless every project parsed, so after a failure the stored
        // server timestamp keeps its old value.
        if(!hasErrors)
        {
            // dirty2 is set only when a positive server timestamp arrives with a positive count. A
            // count of 0 still advances the timestamp.
            if(newServerTs != null && newServerTs > 0)
            {
                putPrefForUser(newServerTs, "syncProjectsServerTs");
                if(newCount > 0)
                    dirty2 = true;
            }

            putPrefForUser(AppUtils.getInstance().nowSeconds(), "syncProjectsLocalTs");
            sendProgress(3105, responseTarget, getContext().getString(R.string.sync_projects_updating_from_server_done));
        }
        else
        {
            androidx.activity.e_2.v(this, R.string.sync_projects_updating_from_server_done_with_errors, 3106, responseTarget);
        }
    }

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
            syncAds(force);
            marketGroups = new ConcurrentHashMap<>();
            syncMarkets(force);

            users = new LinkedHashMap<>();
            UserDatabase userDatabase = UserDatabase.getInstance(context);

            try
            {
                SQLiteDatabase db = userDatabase.getDatabase();
                db.beginTransaction();
                try {
                    db.delete("USER", null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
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

                UserDatabase photoDatabase = UserDatabase.getInstance(context);

                try
                {
                    photoDatabase.photoCache.clear();
                    photoDatabase.allLoaded = true;
                    SQLiteDatabase db = photoDatabase.getDatabase();
                    db.beginTransaction();
                    try {
                        db.delete("PHOTO", null, null);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                catch (Exception e)
                {
                    AppResourceHolder.getInstance().logException(e);
                }

                removePref("us_notwa");
                commentsById = new ConcurrentHashMap<>();
                loadNotesAsync(force);
                cache = new ConcurrentHashMap<>();
                flush(force);
                chatMessages = new ConcurrentHashMap<>();
                saveChatMessages(false);
            }
            else
            {
                // only the entries of the current user are removed
                if (notesByUser != null && getUserKey() != null && notesByUser.containsKey(getUserKey()))
                {
                    notesByUser.remove(getUserKey());
                    saveNotesToFile(force);
                }
                else if (notesByUser == null || getUserKey() == null)
                {
                    notesByUser = new ConcurrentHashMap<>();
                    saveNotesToFile(force);
                }

                if (projectsByUser != null && getUserKey() != null && projectsByUser.containsKey(getUserKey()))
                {
                    projectsByUser.remove(getUserKey());
                    saveProjectsToFile(force);
                }
                else if (projectsByUser == null || getUserKey() == null)
                {
                    projectsByUser = new ConcurrentHashMap<>();
                    saveProjectsToFile(force);
                }

                if (commentsById != null && getUserKey() != null && commentsById.containsKey(getUserKey()))
                {
                    commentsById.remove(getUserKey());
                    loadNotesAsync(force);
                }
                else if (commentsById == null || getUserKey() == null)
                {
                    removePref("us_notwa");
                    commentsById = new ConcurrentHashMap<>();
                    loadNotesAsync(force);
                }

                if (chatMessages != null && getUserKey() != null && chatMessages.containsKey(getUserKey()))
                {
                    chatMessages.remove(getUserKey());
                    saveChatMessages(force);
                }
                else if (chatMessages == null || getUserKey() == null)
                {
                    chatMessages = new ConcurrentHashMap<>();
                    saveChatMessages(force);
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
            final String fileName = PreloadDefaults.storesFile;

            if (getContext().getFileStreamPath(fileName).exists())
            {
                try
                {
                    sendProgress(2101, messenger, getContext().getString(R.string.sync_stores_loading_from_file));
                    FileInputStream inputStream = getContext().openFileInput(fileName);
                    // If reading fails, stores keeps whatever it held before. A null result is
                    // replaced below.
                    try {
                        stores = (ConcurrentHashMap<Integer, Store>) AppUtils.getInstance().readEncryptedObject(inputStream);
                    } finally {
                        inputStream.close();
                    }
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
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(new ProgressInputStream(responseStream, compressedSize, new DownloadProgressListener(R.string.sync_ratings_updating_from_server_progress_download, this), messenger)));
            JsonElement responseElement;

            // the whole response has to be a single JSON document
            try
            {
                JsonReader jsonReader = new JsonReader(responseReader);
                // The whole response must be one JSON value. Trailing content after it raises
                // JsonSyntaxException. Parse and I/O failures are rethrown as Gson's exception
                // types and end in the outer catch, which sets errors.
                responseElement = JsonParser.parseReader(jsonReader);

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
                            FlaggedValue id = parseMarketGroup(((JsonObject) marketGroup).getAsJsonObject("@attributes"));

                            if (id.flag)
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
                                    FlaggedValue id = parseMarketGroup(((JsonObject) value).getAsJsonObject("@attributes"));

                                    if (id.flag)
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
        final String fileName = PreloadDefaults.keyPrefixR;
        File file = getContext().getFileStreamPath(fileName);

        if (file.exists())
        {
            try
            {
                FileInputStream inputStream = getContext().openFileInput(fileName);
                try {
                    pendingEvents = (ConcurrentHashMap<String, Object>) AppUtils.getInstance().readEncryptedObject(inputStream);
                } finally {
                    inputStream.close();
                }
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
        final String fileName = PreloadDefaults.usersFile;
        File file = getContext().getFileStreamPath(fileName);

        if (file.exists() && file.isFile())
        {
            androidx.activity.e_2.v(this, R.string.sync_app_updating, 2501, messenger);

            try
            {
                FileInputStream inputStream = getContext().openFileInput(fileName);
                ConcurrentHashMap<Integer, User> mapCache;
                try {
                    mapCache = (ConcurrentHashMap<Integer, User>) AppUtils.getInstance().readEncryptedObject(inputStream);
                } finally {
                    inputStream.close();
                }

                if (mapCache != null && mapCache.size() > 0)
                    UserDatabase.getInstance(context).saveUsers(mapCache.values());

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

        UserDatabase database = UserDatabase.getInstance(context);
        LinkedHashMap<Integer, User> usersList = new LinkedHashMap<>();

        try
        {
            // Rows come sorted by SHOWNNAME, and the LinkedHashMap keeps that order for iteration.
            Cursor cursor = database.getDatabase().query(false, "USER", new String[]{"ID", "USERNAME", "SHOWNNAME", "PHOTO", "FAVORITE", "CHATABLE"}, null, null, null, null, "SHOWNNAME", null);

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
                        user.updateFavorite(cursor.getInt(4) == 1);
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

    // ad tracking
    public final void recordAdImpression(final Ad ad) {
        try {
            // Ids of zero or below are never recorded.
            if (ad.getId() <= 0) return;

            // Both keys get the same update. Each entry has the form
            // "adId;clicks;impressions;epochSeconds".
            String[] baseKeys = new String[]{"us_bancnt", "us_bancnt_lst"};

            for (String baseKey : baseKeys) {
                String key = baseKey;

                try {
                    HashSet<String> stringSet = getStringSetCopy(key, null);
                    int prevClicks = 0;
                    int prevImpressions = 0;

                    if (stringSet != null) {
                        Iterator<String> iterator = stringSet.iterator();
                        while (iterator.hasNext()) {
                            String value = iterator.next();

                            try {
                                // Entries without ';' or with fewer than three fields are kept
                                // unchanged.
                                if (value.contains(";")) {
                                    String[] parts = value.split(";");
                                    if (parts.length >= 3) {
                                        Integer id = Integer.valueOf(parts[0]);
                                        // The matching entry is removed here and added again below
                                        // with new counts. The break stops the scan, so stale
                                        // entries after the match stay until a later call.
                                        if (id.equals(ad.getId())) {
                                            prevClicks = Integer.valueOf(parts[1]);
                                            prevImpressions = Integer.valueOf(parts[2]);
                                            iterator.remove();
                                            break;
                                        }

                                        // delete entry if ad is not active anymore
                                        if (!this.appConfiguration.getBanners().containsKey(id)) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                            }
                        }
                    } else {
                        stringSet = new HashSet<>();
                    }

                    // Only the impression count grows: "42;3;7;t" becomes "42;3;8;now", where now
                    // is in seconds. An ad with no entry starts at "42;0;1;now".
                    String entry = ad.getId() + ";" + prevClicks + ";" + (prevImpressions + 1) + ";" + (System.currentTimeMillis() / 1000);
                    stringSet.add(entry);

                    // save
                    putPrefForUser(stringSet, key);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Reads the downloaded store document and parses every "store" entry. The server and local
     * timestamps are saved only when nothing failed.
     */
    public final void syncStoresFromStream(final InputStream downloadStream, final long contentLength, final Messenger messenger) {
        androidx.activity.e_2.v(this, R.string.sync_stores_updating_from_server, 2104, messenger);

        boolean errorWhileSync = false;
        int numEntries = 0;
        Long newSyncReferencePoint = null;

        // Starts from the stored server timestamp, so if the document has no usable "ts" the
        // previous reference point is kept.
        newSyncReferencePoint = getLongPref(0L, "syncStoresServerTs");
        try {
            BufferedReader stream = new BufferedReader(new InputStreamReader(new ProgressInputStream(downloadStream, contentLength, new DownloadProgressListener(R.string.sync_stores_updating_from_server_progress_download, this), messenger)));

            JsonObject document;
            try {
                JsonReader jsonReader = new JsonReader(stream);
                JsonElement element = JsonParser.parseReader(jsonReader);
                // Content left after the top-level value rejects the document. A top-level value
                // that is not an object fails at the cast below and ends in the outer catch as an
                // error.
                if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonSyntaxException("Did not consume the entire document.");
                }
                document = (JsonObject) element;
            } catch (MalformedJsonException e) {
                throw new JsonSyntaxException(e);
            } catch (IOException e) {
                throw new JsonIOException(e);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
            JsonObject attrs = document.getAsJsonObject("@attributes");

            // A missing or non-numeric "ts" is only logged and does not fail the sync.
            try {
                newSyncReferencePoint = attrs.getAsJsonPrimitive("ts").getAsLong();
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            if (attrs.has("count")) {
                numEntries = attrs.get("count").getAsInt();
            }

            if (document.has("store")) {
                JsonElement store = document.get("store");
                // A single store may come as a bare object rather than a one-element array.
                if (store instanceof JsonObject) {
                    if (!parseStore((JsonObject) store)) {
                        errorWhileSync = true;
                    }
                } else if (store instanceof JsonArray) {
                    JsonArray array = (JsonArray) store;
                    Iterator<JsonElement> storeIterator = array.iterator();
                    int currStore = 0;
                    // Progress is sent before each parse and counts only successful stores, so a
                    // failing store holds the percentage where it is.
                    while (storeIterator.hasNext()) {
                        // report progress
                        sendProgress(2104, messenger,
                                String.format(this.getContext().getString(R.string.sync_stores_updating_from_server_progress),
                                        AppUtils.getInstance().percentOf(currStore, numEntries)));

                        // parse store
                        if (parseStore((JsonObject) storeIterator.next()) == false) {
                            // A failing store does not stop the loop. The remaining stores are
                            // still parsed, but the timestamps below are not advanced, so the next
                            // sync requests the same range again.
                            errorWhileSync = true;
                        } else {
                            currStore++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            errorWhileSync = true;
        }

        if (!errorWhileSync) {
            // A zero or negative timestamp is not stored; storesChanged is raised only when the
            // server reported a positive count.
            if (newSyncReferencePoint != null && newSyncReferencePoint > 0) {
                putPrefForUser(newSyncReferencePoint, "syncStoresServerTs");
                if (numEntries > 0) {
                    storesChanged = true;
                }
            }
            // The local timestamp is written on every successful sync, even when the server
            // timestamp was not advanced.
            putPrefForUser(AppUtils.getInstance().nowSeconds(), "syncStoresLocalTs");
            sendProgress(2105, messenger, getContext().getString(R.string.sync_stores_updating_from_server_done));
        } else {
            androidx.activity.e_2.v(this, R.string.sync_stores_updating_from_server_done_with_errors, 2106, messenger);
        }
    }

    /**
     * Returns the cached FULL_ACCESS token for the current user, fetching it on a cache miss;
     * returns null when there is no user or the login must be redone.
     */
    public final String getAuthToken() {
        AccountManager am = this.accountManager;
        try {
            if (this.currentUser == null) return null;

            String authToken = am.peekAuthToken(currentUser.account, "FULL_ACCESS");

            if (authToken != null) {
                return authToken;
            } else {
                // Blocks until the account authenticator answers, so this must not run on the main
                // thread.
                authToken = am.blockingGetAuthToken(this.currentUser.account, "FULL_ACCESS", false);

                if (authToken != null && authToken.length() > 0) {
                    int tokenResult = -1;

                    // The authenticator returns FAIL_* strings in place of a token, and each known
                    // one maps to a code from 0 to 19; any other string leaves -1 and falls
                    // through to the format check below.
                    switch (authToken) {
                        case "FAIL_FACEBOOK_TWO_ACCOUNTS_FOUND":
                            tokenResult = 18;
                            break;
                        case "FAIL_FACEBOOK_DATA_WRONG":
                            tokenResult = 19;
                            break;
                        case "FAIL_INVALID_CREDENTIALS":
                            tokenResult = 5;
                            break;
                        case "FAIL_LOGIN_CURRENTLY_NOT_POSSIBLE":
                            tokenResult = 0;
                            break;
                        case "FAIL_FACEBOOK_LOGIN_FAILED":
                            tokenResult = 17;
                            break;
                        case "FAIL_ACCEPT_TERMS":
                            tokenResult = 12;
                            break;
                        case "FAIL_ACCEPT_PRIVACY_AND_TERMS_ASK_BIRTHDAY":
                            tokenResult = 14;
                            break;
                        case "FAIL_USER_ACCOUNT_NEEDS_ACTIVATION":
                            tokenResult = 2;
                            break;
                        case "FAIL_ROOTED_DEVICES_FORBIDDEN":
                            tokenResult = 9;
                            break;
                        case "FAIL_MULTIPLE_USERS_FOUND":
                            tokenResult = 7;
                            break;
                        case "FAIL_ACCEPT_PRIVACY":
                            tokenResult = 11;
                            break;
                        case "FAIL_FACEBOOK_ONLY_ADDRESS":
                            tokenResult = 6;
                            break;
                        case "FAIL_FACEBOOK_EXCEPTION":
                            tokenResult = 16;
                            break;
                        case "FAIL_PASSWORD_WRONG":
                            tokenResult = 1;
                            break;
                        case "FAIL_USER_CREATION_FAILED":
                            tokenResult = 15;
                            break;
                        case "FAIL_ACCEPT_PRIVACY_AND_TERMS":
                            tokenResult = 13;
                            break;
                        case "FAIL_FACEBOOK_ONLY_LOGIN":
                            tokenResult = 8;
                            break;
                        case "FAIL_OUTDATED_BETA_VERSION":
                            tokenResult = 10;
                            break;
                        case "FAIL_USER_ACCOUNT_DISABLED":
                            tokenResult = 3;
                            break;
                        case "FAIL_USER_NOT_FOUND":
                            tokenResult = 4;
                            break;
                    }

                    // every known failure result requires a new login
                    switch (tokenResult) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                            putPrefForUser(Boolean.valueOf(true), "forceLoginDialog");
                            try {
                                // The notification is posted only while "loginNotificationShown"
                                // is absent; the stored value is the notification id, so a later
                                // login flow can find it.
                                if (!hasPref("loginNotificationShown")) {
                                    int notificationId = nextNotificationId();
                                    putPrefForUser(Integer.valueOf(notificationId), "loginNotificationShown");
                                    Intent mainActivityIntent = new Intent(context, MainActivity.class);
                                    // The notification id doubles as the request code so
                                    // PendingIntents from different notifications do not replace
                                    // each other; FLAG_IMMUTABLE is required on Android 12 and
                                    // later.
                                    PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    showNotification(Integer.valueOf(notificationId),
                                            getContext().getString(R.string.notification_login_required_title),
                                            getContext().getString(R.string.notification_login_required_description),
                                            "channelImportantAppNotifications", NotificationCompat.PRIORITY_HIGH, null, contentIntent,
                                            mainActivityIntent, Boolean.valueOf(false), false);
                                }
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                            }
                            // The flag is set before the restart so other code checking it sees
                            // the refresh in progress.
                            this.refreshing.set(true);
                            AppUtils.getInstance().restartApp();
                            return null;
                    }

                    // a valid token has the form of a JWT
                    if (!authToken.matches("[A-Za-z0-9-_=]+\\.[A-Za-z0-9-_=]+\\.?[A-Za-z0-9-_.+/=]*")) {
                        AppResourceHolder.getInstance().logException(new Exception("No valid auth token"));
                        this.putPrefForUser(Boolean.valueOf(true), "forceLoginDialog");
                        try {
                            if (!hasPref("loginNotificationShown")) {
                                int notificationId = nextNotificationId();
                                putPrefForUser(Integer.valueOf(notificationId), "loginNotificationShown");
                                Intent mainActivityIntent = new Intent(context, MainActivity.class);
                                PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                showNotification(Integer.valueOf(notificationId),
                                        getContext().getString(R.string.notification_login_required_title),
                                        getContext().getString(R.string.notification_login_required_description),
                                        "channelImportantAppNotifications", NotificationCompat.PRIORITY_HIGH, null, contentIntent,
                                        mainActivityIntent, Boolean.valueOf(false), false);
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                        this.refreshing.set(true);
                        AppUtils.getInstance().restartApp();
                        return null;
                    }
                    // Caching the accepted token lets the next call return it from peekAuthToken
                    // without blocking.
                    am.setAuthToken(this.currentUser.account, "FULL_ACCESS", authToken);
                    return authToken;
                } else {
                    this.putPrefForUser(Boolean.valueOf(true), "forceLoginDialog");
                    AppUtils.getInstance().restartApp();
                    return null;
                }
            }
        } catch (Exception e) {
            // Any exception, including from the restart path, is logged and yields null.
            AppResourceHolder.getInstance().logException(e);
        }
        return null;
    }

    /**
     * Same bookkeeping as recordAdImpression, but it counts a click instead of an impression.
     */
    public final void recordAdImpressionSync(final Ad ad) {
        // The monitor on this is held across both keys, so two click recordings cannot interleave
        // their read-modify-write of the same set.
        synchronized (this) {
            try {
                if (ad.getId() > 0) {
                    String[] baseKeys = new String[]{"us_bancnt", "us_bancnt_lst"};

                    for (String baseKey : baseKeys) {
                        String key = baseKey;

                        try {
                            HashSet<String> stringSet = getStringSetCopy(key, null);
                            int prevClicks = 0;
                            int prevImpressions = 0;

                            if (stringSet != null) {
                                Iterator<String> iterator = stringSet.iterator();
                                while (iterator.hasNext()) {
                                    String value = iterator.next();

                                    try {
                                        if (value.contains(";")) {
                                            String[] parts = value.split(";");
                                            if (parts.length >= 3) {
                                                Integer id = Integer.valueOf(parts[0]);
                                                if (id.equals(ad.getId())) {
                                                    prevClicks = Integer.valueOf(parts[1]);
                                                    prevImpressions = Integer.valueOf(parts[2]);
                                                    iterator.remove();
                                                    break;
                                                }

                                                // delete entry if ad is not active anymore
                                                if (!this.appConfiguration.getBanners().containsKey(id)) {
                                                    iterator.remove();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        AppResourceHolder.getInstance().logException(e);
                                    }
                                }
                            } else {
                                stringSet = new HashSet<>();
                            }

                            // Only the click count grows: "42;3;7;t" becomes "42;4;7;now".
                            String entry = ad.getId() + ";" + (prevClicks + 1) + ";" + prevImpressions + ";" + (System.currentTimeMillis() / 1000);
                            stringSet.add(entry);

                            // save
                            putPrefForUser(stringSet, key);
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }
                }
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }
    }

    /**
     * Returns the id only when a known user was updated, and null for null input, a missing "id"
     * or an unknown user.
     */
    public final Integer updateFavourite(final JsonObject json) {
        if (json == null) {
            return null;
        }
        if (json.has("id")) {
            int id = json.get("id").getAsInt();
            // The id is boxed to Integer, so this lookup only matches a map keyed by Integer.
            if (users != null && users.containsKey(id)) {
                ((User) users.get(id)).updateFavorite(json.has("fav") && json.get("fav").getAsString().equals("1"));
                return id;
            }
        }
        return null;
    }

    public final GlideUrl buildImageRequest(final int photoId, final boolean isThumb) {
        String url = System.getProperty("backend.url", "https://srv.app.example/android") + "?command=" + (isThumb ? "getThumb" : "getPhoto") + "&pid=" + photoId;
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        builder.addHeader("User-Agent", AppUtils.getInstance().getUserAgent());
        // getAuthToken may block, and on a login failure it restarts the app and returns null.
        builder.addHeader("Authorization", "Bearer " + getAuthToken());
        return new GlideUrl(url, builder.build());
    }

    public final void recordAdClick(int adId) {
        // loadNotes must leave pendingEvents non-null, since the put below dereferences it.
        if (pendingEvents == null) {
            loadNotes();
        }
        // The key includes the user, the ad and the current second, so two clicks on the same ad
        // within one second share one event.
        String uniqueId = "adclick_" + getUserKey() + "_" + adId + "_" + AppUtils.getInstance().nowSeconds();
        pendingEvents.put(uniqueId, new AdClickEvent(adId));
        flushEvents(false);

        try {
            // Asks the sync service to upload user events; a failure to start it is only logged,
            // and the event stays queued.
            Intent registerServiceIntent = new Intent(context, SyncIntentService.class);
            registerServiceIntent.putExtra("syncMode", "userEvents");
            getContext().startService(registerServiceIntent);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Parses the downloaded user document. Unlike the store sync, it writes no preferences: the
     * timestamps and the new and updated ids are returned in SyncChanges for the caller to apply.
     */
    public final SyncChanges syncUsersFromStream(final InputStream downloadStream, final long contentLength, final Messenger messenger) {
        HashSet<Integer> newUserIds = new HashSet<Integer>();
        HashSet<Integer> updatedUserIds = new HashSet<Integer>();

        androidx.activity.e_2.v(this, R.string.sync_users_updating_from_server, 2404, messenger);

        boolean errorWhileSync = false;
        int numEntries = 0;
        Long newSyncReferencePoint = null;

        newSyncReferencePoint = getLongPref(0L, "syncUsersServerTs");
        try {
            BufferedReader stream = new BufferedReader(new InputStreamReader(new ProgressInputStream(downloadStream, contentLength, new DownloadProgressListener(R.string.sync_users_updating_from_server_progress_download, this), messenger)));

            JsonObject document;
            try {
                JsonReader jsonReader = new JsonReader(stream);
                JsonElement element = JsonParser.parseReader(jsonReader);
                if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonSyntaxException("Did not consume the entire document.");
                }
                document = (JsonObject) element;
            } catch (MalformedJsonException e) {
                throw new JsonSyntaxException(e);
            } catch (IOException e) {
                throw new JsonIOException(e);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
            JsonObject attrs = document.getAsJsonObject("@attributes");

            try {
                newSyncReferencePoint = attrs.getAsJsonPrimitive("ts").getAsLong();
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            if (attrs.has("count")) {
                numEntries = attrs.get("count").getAsInt();
            }

            if (document.has("user")) {
                JsonElement user = document.get("user");
                if (user instanceof JsonObject) {
                    try {
                        // The flag tells an update of a known user (true) from a new user (false);
                        // a null value adds the id to neither set.
                        FlaggedValue userId = parseUser(((JsonObject) user).getAsJsonObject("@attributes"));
                        if (userId.value != null) {
                            if (userId.flag) {
                                updatedUserIds.add(userId.value);
                            } else {
                                newUserIds.add(userId.value);
                            }
                        }

                    } catch (Exception e2) {
                        AppResourceHolder.getInstance().logException(e2);
                        errorWhileSync = true;
                    }
                } else if (user instanceof JsonArray) {
                    JsonArray array = (JsonArray) user;
                    Iterator<JsonElement> userIterator = array.iterator();
                    int currUser = 0;
                    while (userIterator.hasNext()) {
                        // Incremented before parsing, so the percentage includes the user being
                        // parsed, unlike the store sync, which counts completed stores.
                        currUser++;
                        // report progress
                        sendProgress(2404, messenger,
                                String.format(this.getContext().getString(R.string.sync_users_updating_from_server_progress),
                                        AppUtils.getInstance().percentOf(currUser, numEntries)));

                        // parse user
                        try {
                            FlaggedValue userId = parseUser(((JsonObject) userIterator.next()).getAsJsonObject("@attributes"));
                            if (userId.value != null) {
                                if (userId.flag) {
                                    updatedUserIds.add(userId.value);
                                } else {
                                    newUserIds.add(userId.value);
                                }
                            }

                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                            errorWhileSync = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only logged here; errorWhileSync reflects failures while parsing single users.
            AppResourceHolder.getInstance().logException(e);
        }

        SyncChanges changes = new SyncChanges();
        if (!errorWhileSync) {
            // Both timestamps are set together and only without errors, so the caller either
            // advances both or neither.
            if (newSyncReferencePoint != null && newSyncReferencePoint > 0) {
                changes.usersServerTs = newSyncReferencePoint;
                changes.usersLocalTs = AppUtils.getInstance().nowSeconds();
            }
            androidx.activity.e_2.v(this, R.string.sync_users_updating_from_server_done, 2405, messenger);
        } else {
            androidx.activity.e_2.v(this, R.string.sync_users_updating_from_server_done_with_errors, 2406, messenger);
        }

        // Each id field is assigned only when its set is non-empty.
        if (newUserIds.size() != 0 || updatedUserIds.size() != 0) {
            if (newUserIds.size() > 0) {
                changes.newUserIds = newUserIds;
            }
            if (updatedUserIds.size() > 0) {
                changes.updatedUserIds = updatedUserIds;
            }
        }

        return changes;
    }
	
	/**
	 * Creates a basic HTTP post request with the default content type and user agent
	 * @param withAuth Whether the auth token should be set as authorization header
	 * @return The created request object
	 */
	public final HttpPost createRequest(boolean withAuth) {
		HttpPost httpPost = new HttpPost(ANDROID_ENDPOINT);
		httpPost.addHeader("User-Agent", AppUtils.getInstance().getUserAgent());
		// setHeader replaces any earlier Accept-Encoding value, while the other headers are
		// appended with addHeader.
		httpPost.setHeader("Accept-Encoding", "gzip");
		if (withAuth) {
			// The token is read on every call, so a request rebuilt after invalidateAuthToken
			// carries whatever getAuthToken returns at that point.
			httpPost.addHeader("Authorization", "Bearer " + getAuthToken());
		}
		return httpPost;
	}

	/**
	 * Sets up the sync runner AsyncTask and starts it to load initial ads
	 * @param context The Context to be used
	 * @param synchronizers the synchronizers to use
	 */
	public final void launchAdLoad(@NonNull Context context, @NonNull List synchronizers) {
		// The task runs on the shared thread pool and this method returns at once.
		new SyncRunnerTask(context, synchronizers, null, null, null, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		// The stored "intUS" value is the size of users when the task is started, not after it
		// completes.
		putPrefForUser(users.size(), "intUS");
	}
	
	/**
	 * Get the timestamp of ad-ban for a given ad
	 * @param ad The ad to check
	 * @return The timestamp as long or null
	 */
	@Nullable
	public final Long getBanEndTime(@Nullable Ad ad) {
		try {
			synchronized (this) {
				// A null ad or an id of 0 or below never matches.
				if (ad != null && ad.getId() > 0) {
					//pref entries start with the ad id, index 3 holds the end time
					HashSet<String> lastAdCount = getStringSetCopy("us_bancnt", null);
					if (lastAdCount == null) {
						return null;
					}
					// Set iteration order is unspecified, so if two entries share an ad id, either
					// may be returned. Malformed entries (a non-numeric id or value, too few
					// parts) are logged and skipped, and the search goes on.
					for (String idLevelDateTime : lastAdCount) {
						try {
							if (idLevelDateTime.contains(";")) {
								String[] parts = idLevelDateTime.split(";");
								if (parts.length >= 4 && Integer.valueOf(parts[0]).equals(ad.getId())) {
									return Long.valueOf(parts[3]);
								}
							}
						}
						catch (Exception ex) {
							AppResourceHolder.getInstance().logException(ex);
						}
					}
				}
			}
		}
		catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}
		return null;
	}

	/**
	 * Get the ban count for a given ad
	 * @param ad The ad to check
	 * @return The count, 0 if none is stored
	 */
	public final int getBanCount(@Nullable Ad ad) {
		try {
			synchronized (this) {
				if (ad != null && ad.getId() > 0) {
					//pref entries start with the ad id, index 1 holds the count
					HashSet<String> lastAdCount = getStringSetCopy("us_bancnt", null);
					if (lastAdCount == null) {
						return 0;
					}
					// Reads the same "us_bancnt" entries as getBanEndTime. A two-part entry such
					// as "42;2" is enough for the count but too short for an end time.
					for (String idCountEntry : lastAdCount) {
						try {
							if (idCountEntry.contains(";")) {
								String[] parts = idCountEntry.split(";");
								if (parts.length >= 2 && Integer.valueOf(parts[0]).equals(ad.getId())) {
									return Integer.valueOf(parts[1]);
								}
							}
						}
						catch (Exception ex) {
							AppResourceHolder.getInstance().logException(ex);
						}
					}
				}
			}
		}
		catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}
		return 0;
	}

	/**
	 * Parses an Ad
	 * @param ad The json object for an Ad entry
	 * @return true for success, false otherwise
	 */
	public final boolean parseAd2(JsonObject ad) {
		boolean overallResult = false;
		try {
			// "id" is required. Without it nothing is removed or stored and the result is false.
			int id = ad.get("id").getAsInt();
			String adTypeIdentifier;
			File imgFile;
			// "act" equal to "0" removes the banner. Any other value, or no "act" at all, adds or
			// replaces it.
			if (ad.has("act") && ad.get("act").getAsString().equals("0")) {
				Ad existingAd = appConfiguration.getBanners().remove(id);
				if (existingAd != null && existingAd.getImgFile() != null && existingAd.getImgFile().exists()) {
					//remove existing img on disk
					//noinspection ResultOfMethodCallIgnored
					existingAd.getImgFile().delete();
				}
				overallResult = true;
			}
			else {
				// The old image is deleted before the new Ad is built. The replacement is stored
				// under the same id below.
				if (appConfiguration.getBanners().containsKey(id)) {
					//remove existing img on disk
					Ad oldAd = appConfiguration.getBanners().get(id);
					if (oldAd != null && oldAd.getImgFile() != null && oldAd.getImgFile().exists()) {
						//noinspection ResultOfMethodCallIgnored
						oldAd.getImgFile().delete();
					}
				}
				if (ad.has("ver") && ad.get("ver").getAsString().length() > 0) {
					adTypeIdentifier = AppUtils.getInstance().unescapeXml(ad.get("ver").getAsString());
				}
				else {
					// Without "ver", a random 16-character identifier is generated, so parsing the
					// same ad again yields a different identifier each time.
					adTypeIdentifier = AppUtils.getInstance().randomString(16, true);
				}
				String language = ad.has("lang") && !TextUtils.isEmpty(ad.get("lang").getAsString()) ? ad.get("lang").getAsString() : null;
				String region = ad.has("reg") && !TextUtils.isEmpty(ad.get("reg").getAsString()) ? ad.get("reg").getAsString() : null;
				String imgUrl = null;
				if (ad.has("img") && ad.get("img").getAsString().length() > 0) {
					imgUrl = AppUtils.getInstance().unescapeXml(ad.get("img").getAsString());
				}
				//imgFile name must not contain "/" char
				if (!TextUtils.isEmpty(imgUrl)) {
					// Only the last path segment of the URL is kept, prefixed with the ad id: id
					// 42 with ".../img/banner.png" gives "42-banner.png". The prefix keeps ads
					// that share a file name apart.
					imgFile = new File(tempDir, id + "-" + imgUrl.substring(imgUrl.lastIndexOf("/") + 1));
				}
				else {
					imgFile = null;
				}
				// "op" and "name" are required. A missing one throws, is logged, and the ad is not
				// stored.
				int outputPosition = ad.get("op").getAsInt();
				String adName = AppUtils.getInstance().unescapeXml(ad.get("name").getAsString());
				Integer dateModulo = ad.has("mod") ? ad.get("mod").getAsInt() : null;
				Integer dateOffset = ad.has("ofs") ? ad.get("ofs").getAsInt() : null;
				int weight = ad.has("mv") ? ad.get("mv").getAsInt() : 0;
				String linkUrl = null;
				if (ad.has("url") && ad.get("url").getAsString().length() > 0) {
					linkUrl = AppUtils.getInstance().unescapeXml(ad.get("url").getAsString()).trim();
				}
				// "w" and "h" treat an empty string as absent. The other numeric keys are read
				// whenever present, and a non-numeric value ends the parse with false.
				Integer imgWidth = ad.has("w") && ad.get("w").getAsString().length() > 0 ? ad.get("w").getAsInt() : null;
				Integer imgHeight = ad.has("h") && ad.get("h").getAsString().length() > 0 ? ad.get("h").getAsInt() : null;
				Integer notShownForDays = ad.has("nsf") ? ad.get("nsf").getAsInt() : null;
				Long timerDelay = ad.has("gap") ? ad.get("gap").getAsLong() : null;
				String bgColorHex = null;
				if (ad.has("bg") && ad.get("bg").getAsString().length() > 0) {
					bgColorHex = AppUtils.getInstance().unescapeXml(ad.get("bg").getAsString());
				}
				String textColorHex = null;
				if (ad.has("tc") && ad.get("tc").getAsString().length() > 0) {
					textColorHex = AppUtils.getInstance().unescapeXml(ad.get("tc").getAsString());
				}
				String text = null;
				if (ad.has("txt") && ad.get("txt").getAsString().length() > 0) {
					text = AppUtils.getInstance().unescapeXml(ad.get("txt").getAsString());
				}
				Long minVersion = ad.has("start") && !TextUtils.isEmpty(ad.get("start").getAsString()) ? ad.get("start").getAsLong() : null;
				Long maxVersion = ad.has("end") && !TextUtils.isEmpty(ad.get("end").getAsString()) ? ad.get("end").getAsLong() : null;
				String filterIdObfuscated = null;
				if (ad.has("fil") && ad.get("fil").getAsString().length() > 0) {
					filterIdObfuscated = AppUtils.getInstance().unescapeXml(ad.get("fil").getAsString());
				}
				// Flags count as set only for the exact string "1".
				boolean passbackEmbed = ad.has("emb") && ad.get("emb").getAsString().equals("1");
				boolean cutOff = ad.has("cut") && ad.get("cut").getAsString().equals("1");
				String infoDialogTitle = null;
				if (ad.has("dgtit") && ad.get("dgtit").getAsString().length() > 0) {
					infoDialogTitle = AppUtils.getInstance().unescapeXml(ad.get("dgtit").getAsString());
				}
				String infoDialogText = null;
				if (ad.has("dgtxt") && ad.get("dgtxt").getAsString().length() > 0) {
					infoDialogText = AppUtils.getInstance().unescapeXml(ad.get("dgtxt").getAsString());
				}
				String infoDialogOpenUrlText = null;
				if (ad.has("dgcls") && ad.get("dgcls").getAsString().length() > 0) {
					infoDialogOpenUrlText = AppUtils.getInstance().unescapeXml(ad.get("dgcls").getAsString());
				}
				String infoDialogUrl = null;
				if (ad.has("dgurl") && ad.get("dgurl").getAsString().length() > 0) {
					infoDialogUrl = AppUtils.getInstance().unescapeXml(ad.get("dgurl").getAsString());
				}

				Integer parallaxTextDelta = null;
				if (ad.has("pds")) {
					parallaxTextDelta = ad.get("pds").getAsInt();
				}
				Integer tabTextColorElapsed = null;
				if (ad.has("pde")) {
					tabTextColorElapsed = ad.get("pde").getAsInt();
				}
				Integer parallaxTextElapsedTime = null;
				if (ad.has("pdt")) {
					parallaxTextElapsedTime = ad.get("pdt").getAsInt();
				}
				Integer flipDelay10Ms = null;
				if (ad.has("pdb")) {
					flipDelay10Ms = ad.get("pdb").getAsInt();
				}
				boolean widthFullCutOff = ad.has("fwc") && ad.get("fwc").getAsString().equals("1");
				Integer serverSideFrequency = null;
				if (ad.has("ssf")) {
					serverSideFrequency = ad.get("ssf").getAsInt();
				}
				Ad parsedAd = new Ad(adTypeIdentifier, language, region, outputPosition, id, adName, dateModulo, dateOffset, weight, linkUrl, imgUrl,
						imgFile, imgWidth, imgHeight, notShownForDays, timerDelay, bgColorHex, textColorHex, text, minVersion, maxVersion, filterIdObfuscated, passbackEmbed,
					cutOff, infoDialogTitle, infoDialogText, infoDialogOpenUrlText, infoDialogUrl, parallaxTextDelta, tabTextColorElapsed,
					parallaxTextElapsedTime, flipDelay10Ms, widthFullCutOff, serverSideFrequency);
				appConfiguration.getBanners().put(id, parsedAd);
				overallResult = true;
			}
		}
		catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}
		// Set after every call, including failed parses and removals.
		initialized = true;
		return overallResult;
	}

	/**
	 * Parses a Market
	 * @param market The json object for a Market entry
	 * @return true for success, false otherwise
	 */
	public final boolean parseMarket(JsonObject market) {
		// The result is false only when an exception is thrown. A market without "active", or an
		// inactive one that is not cached, is ignored and still reports true.
		boolean error = false;
		try {
			JsonObject marketAttributes = market.getAsJsonObject("@attributes");
			int marketId = marketAttributes.get("id").getAsInt();
			int marketGroup = marketAttributes.get("group").getAsInt();

			// Only "active" equal to "1" adds or replaces the market, by id, within its group.
			if (marketAttributes.has("active") && marketAttributes.get("active").getAsString().equals("1")) {
				String marketAddress = "";
				if (marketAttributes.has("address")) {
					if (marketAttributes.has("address2")) {
						// "address2" is used only together with "address", joined by a newline.
						marketAddress = marketAttributes.get("address").getAsString() + "\n" + marketAttributes.get("address2").getAsString();
					}
					else {
						marketAddress = marketAttributes.get("address").getAsString();
					}
				}
				String url = null;
				if (marketAttributes.has("web")) {
					url = marketAttributes.get("web").getAsString();
				}

				// Comments of an existing group are captured first and set back after the market
				// is added, and only when there are any.
				ConcurrentHashMap existingComments = null;
				if (marketGroups.containsKey(marketGroup)) {
					existingComments = marketGroups.get(marketGroup).getComments();
				}

				if (!marketGroups.containsKey(marketGroup)) {
					marketGroups.put(marketGroup, new MarketGroup(marketGroup));
				}
				ConcurrentHashMap<Integer, Market> existingMarkets = marketGroups.get(marketGroup).getMarkets();

				// lat and lng are parsed from their string form. These, plus name, zip, city,
				// country, day, from and till, are required, and a missing one skips the market
				// with false.
				Market existingMarket = new Market(marketId, marketGroup, Double.valueOf(marketAttributes.get("lat").getAsString()),
					Double.valueOf(marketAttributes.get("lng").getAsString()), AppUtils.getInstance().unescapeXml(marketAttributes.get("name").getAsString()),
					AppUtils.getInstance().unescapeXml(marketAddress), marketAttributes.get("zip").getAsString(), AppUtils.getInstance().unescapeXml(marketAttributes.get("city").getAsString()),
					AppUtils.getInstance().unescapeXml(marketAttributes.get("country").getAsString()), url, marketAttributes.get("day").getAsInt(),
					marketAttributes.get("from").getAsString(), marketAttributes.get("till").getAsString()
				);
				existingMarkets.put(marketId, existingMarket);
				if (existingComments != null && existingComments.size() > 0) {
					marketGroups.get(marketGroup).setComments(existingComments);
				}
			}
			else if (marketAttributes.has("active") && marketAttributes.get("active").getAsString().equals("0") && marketGroups.containsKey(marketGroup) && marketGroups.get(marketGroup).getMarkets() != null && marketGroups.get(marketGroup).getMarkets().containsKey(marketId)) {
				//Remove no-longer-active market from cached data set if present
				marketGroups.get(marketGroup).getMarkets().remove(marketId);
			}
		}
		catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
			error = true;
		}
		return !error;
	}

	/**
	 * Deletes the whole account for the current user
	 * @param password The password to use
	 * @param fbToken The facebook token to use (alternatively to password)
	 * @param authTokenRetried Whether a new auth token was already fetched
	 * @return The raw server response for internal processing
	 */
	@Nullable
	public final String deleteAccount(@Nullable String password, @Nullable String fbToken, @Nullable Boolean authTokenRetried) {
		try {
			HttpPost httpPost = createRequest(true);
			List<NameValuePair> parameters = new ArrayList<>();
			parameters.add(new BasicNameValuePair("command", "deleteAccount"));
			parameters.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
			parameters.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
			parameters.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
			// fbToken takes precedence. The password is sent only when no token is given.
			if (fbToken != null) {
				parameters.add(new BasicNameValuePair("fbToken", fbToken));
			}
			else {
				parameters.add(new BasicNameValuePair("password", password));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, Consts.UTF_8));
			CloseableHttpClient httpClient = createHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			int returnValue = response.getStatusLine().getStatusCode();
			if (returnValue == HttpURLConnection.HTTP_OK) {
				String content = EntityUtils.toString(response.getEntity(), "UTF-8");
				httpClient.close();
				return content;
			}
			else {
				// A 401 is retried once. The retry passes true, so a second 401 reaches the
				// IOException below, which is caught and logged, and the method returns null. The
				// client is closed before recursing because the retry builds its own request and
				// client.
				if (returnValue == HttpURLConnection.HTTP_UNAUTHORIZED && (authTokenRetried == null || !authTokenRetried)) {
					//fetch new auth token and retry the request
					httpClient.close();
					invalidateAuthToken();
					return deleteAccount(password, fbToken, true);
				}
				else {
					httpClient.close();
					throw new IOException("Server returned non-OK status: " + returnValue);
				}
			}
		}
		catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
		return null;
	}

	/**
	 * Notifies the server about a click on an ad
	 * @param adId The ad ID to use
	 * @param authTokenRetried Whether a new auth token was already fetched
	 * @return The raw server response for internal processing
	 */
	@Nullable
	public final String reportAdClick(int adId, @Nullable Boolean authTokenRetried) {
		try {
			HttpPost httpPost = createRequest(true);
			List<NameValuePair> parameters = new ArrayList<>();
			parameters.add(new BasicNameValuePair("command", "adClick"));
			parameters.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
			parameters.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
			parameters.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
			parameters.add(new BasicNameValuePair("id", String.valueOf(adId)));
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, Consts.UTF_8));
			CloseableHttpClient httpClient = createHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			int returnValue = response.getStatusLine().getStatusCode();
			if (returnValue == HttpURLConnection.HTTP_OK) {
				String content = EntityUtils.toString(response.getEntity(), "UTF-8");
				httpClient.close();
				return content;
			}
			else {
				// Same single retry on 401 as in deleteAccount. Every other failure ends in a
				// logged exception and a null result.
				if (returnValue == HttpURLConnection.HTTP_UNAUTHORIZED && (authTokenRetried == null || !authTokenRetried)) {
					//fetch new auth token and retry the request
					httpClient.close();
					invalidateAuthToken();
					return reportAdClick(adId, true);
				}
				else {
					httpClient.close();
					throw new IOException("Server returned non-OK status: " + returnValue);
				}
			}
		}
		catch (IOException ex) {
			AppResourceHolder.getInstance().logException(ex);
		}
		catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}
		return null;
	}

	/**
	 * Fetch additional data for the given URL so the client doesn't have to.
	 * Results are cached for 15 minutes.
	 * @param message The URL to look up
	 * @param authTokenRetried Whether this method has already been rerun with a fresh auth token after the last one failed
	 * @return A HashMap with the link attributes, or null
	 */
	@Nullable
	public final HashMap<String, String> prefetchLinkInfo(@Nullable String message, @Nullable Boolean authTokenRetried) {
		if (TextUtils.isEmpty(message)) {
			return null;
		}
		//check cache first
		try {
			if (chatCache != null && chatCache.containsKey(message)) {
				// Cache entries live for 15 * 60 = 900 seconds: an entry stamped at 1000 is served
				// while nowSeconds() is at most 1900 and dropped on the first lookup after that. A
				// cached null is returned as is, so a failed lookup is not repeated until its
				// entry expires.
				if (chatCache.get(message).timestamp + 15 * 60 >= AppUtils.getInstance().nowSeconds()) {
					return chatCache.get(message).values;
				}
				else {
					chatCache.remove(message);
				}
			}
		}
		catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}

		try {
			// Offline calls return null without touching the cache, so the URL is looked up again
			// once the device is online.
			if (!AppUtils.getInstance().isOnline()) {
				return null;
			}
			HttpPost httpPost = createRequest(true);
			List<NameValuePair> parameters = new ArrayList<>();
			parameters.add(new BasicNameValuePair("command", "prefetchChatLinkInfo"));
			parameters.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
			parameters.add(new BasicNameValuePair("german", AppUtils.getInstance().isGerman() ? "1" : "0"));
			parameters.add(new BasicNameValuePair("url", message));
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, Consts.UTF_8));
			CloseableHttpClient httpClient = createHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			int returnValue = response.getStatusLine().getStatusCode();

			InputStream responseBodyStream = response.getEntity().getContent();
			try {
				if (returnValue == HttpURLConnection.HTTP_OK) {
					@SuppressWarnings("rawtypes") final HashMap linkDataMap = new HashMap<>();

					InputStreamReader in = new InputStreamReader(responseBodyStream, "UTF-8");
					BufferedReader jsonReader = new BufferedReader(in);
					JsonElement streamReader = JsonParser.parseReader(jsonReader);
					JsonObject streamRoot = (JsonObject)streamReader;
					//check status
					JsonObject dataElements = streamRoot.getAsJsonObject("@attributes");
					// Without a status attribute nothing is cached and the method falls through to
					// return null.
					if (dataElements.has("status")) {
						if (chatCache == null) {
							chatCache = new HashMap<>();
						}
						if (dataElements.get("status").getAsString().equals("ok") && streamRoot.has("link")) {
							JsonObject link = streamRoot.get("link").getAsJsonObject();
							JsonObject linkElements = link.getAsJsonObject("@attributes");
							for (String key : linkElements.keySet()) {
								//noinspection unchecked
								linkDataMap.put(key, linkElements.get(key).getAsString());
							}
							// An empty attribute set is cached as null, so the first call returns
							// the empty map while later cache hits return null.
							chatCache.put(message, new TimestampedMap(linkDataMap.size() > 0 ? linkDataMap : null));
							return linkDataMap;
						}
						else {
							// Any status other than "ok", or an "ok" without a link, is cached as
							// a negative result for the same 15 minutes.
							chatCache.put(message, new TimestampedMap(null));
							return null;
						}
					}
					httpClient.close();
				}
				else {
					// Only a 401 leads to a retry. Any other non-OK status returns null and caches
					// nothing.
					if (returnValue == HttpURLConnection.HTTP_UNAUTHORIZED && (authTokenRetried == null || !authTokenRetried)) {
						//fetch new auth token and retry the request
						invalidateAuthToken();
						// The retry runs inside this try, so this call's client is closed by the
						// finally only after the retry has returned.
						return prefetchLinkInfo(message, true);
					}
				}
			}
			catch (Exception ex) {
				AppResourceHolder.getInstance().logException(ex);
			}
			finally {
				httpClient.close();
			}
		}
		catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}
		return null;
	}

	/**
	 * Uploads a bug report/log server-side
	 * @param logFile The file to upload
	 * @param responder The responder to use to report the progress, leave out for uploading without a visible progress bar
	 * @param authTokenRetried Whether a new auth token was already fetched
	 * @return The raw server response for internal processing
	 */
	@Nullable
	public final String sendBugReport(@Nullable File logFile, @Nullable Messenger responder, @Nullable Boolean authTokenRetried) {
		// Status 1001 is sent even when there is no file to upload. Status 1002 is sent only once
		// the file is known to exist.
		if (responder != null) {
			sendMessage(1001, getContext().getString(R.string.establishing_connection), responder, "bugReportStatus", "bugReportStatusText");
		}
		// A null or missing file sends no request and returns null.
		if (logFile != null && logFile.exists()) {
			try {
				String sendingBugReportProgress = getContext().getString(R.string.sending_bug_report_progress);
				if (responder != null) {
					sendMessage(1002, sendingBugReportProgress, responder, "bugReportStatus", "bugReportStatusText");
				}
				HttpPost httpPost = createRequest(true);

				MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
				multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

				multipartEntityBuilder.addPart("command", new StringBody("createBugReport", PreloadDefaults.jsonContentType));
				multipartEntityBuilder.addPart("country", new StringBody(getStringPref("us_country", "--"), PreloadDefaults.jsonContentType));
				multipartEntityBuilder.addPart("language", new StringBody(AppUtils.getInstance().getLanguageCode(), PreloadDefaults.jsonContentType));
				multipartEntityBuilder.addPart("loc", new StringBody(AppUtils.getInstance().getLocaleOrDefault(), PreloadDefaults.jsonContentType));

				multipartEntityBuilder.addPart("file", new FileBody(logFile, ContentType.DEFAULT_BINARY));
				
				UploadProgress progressCallbackEntity;
				progressCallbackEntity = new UploadProgress(
					this,
					responder,
					sendingBugReportProgress,
					5);
				
				HttpEntity baseEntity = multipartEntityBuilder.build();
				// The built multipart entity is wrapped so that UploadProgress can report to the
				// responder while the body is written.
				httpPost.setEntity(new ProgressHttpEntity(baseEntity, progressCallbackEntity));

				CloseableHttpClient httpClient = createHttpClient();
				HttpResponse response = httpClient.execute(httpPost);
				int returnValue = response.getStatusLine().getStatusCode();
				if (returnValue == HttpURLConnection.HTTP_OK) {
					String content = EntityUtils.toString(response.getEntity(), "UTF-8");
					httpClient.close();
					return content;
				}
				else {
					// Same single retry on 401. The retry uploads the whole file again and resends
					// both status messages.
					if (returnValue == HttpURLConnection.HTTP_UNAUTHORIZED && (authTokenRetried == null || !authTokenRetried)) {
						//fetch new auth token and retry the request
						httpClient.close();
						invalidateAuthToken();
						return sendBugReport(logFile, responder, true);
					}
					else {
						httpClient.close();
						throw new IOException("Server returned non-OK status: " + returnValue);
					}
				}
			}
			catch (IOException ex) {
				AppResourceHolder.getInstance().logException(ex);
			}
			catch (Exception ex) {
				AppResourceHolder.getInstance().logException(ex);
			}
		}
		return null;
	}

    /**
     * Demo mode is switched on by the server ("dmo" in the ads attributes) and kept as "us_dmo".
     */
    public final boolean isDemoMode() {
        return getBooleanPref("us_dmo", false);
    }

    public final ArrayList<ChatMessage> getChatMessages(boolean showNotification, boolean fromChat, boolean fromMenu) {

        // Returns null, not an empty list, in demo mode or without a user key, so callers must
        // handle null.
        if (isDemoMode())
            return null;

        if (getUserKey() == null)
            return null;

        //check if this user's messages are available
        if (chatMessages == null)
            loadCachedRatings();

        boolean notify = showNotification;

        if (notify && !getInstance().getBooleanPref("notificationNewChatMessage", true))
            notify = false;

        boolean changed = false;

        // Guarantees that chatMessages.get(getUserKey()) is non-null for the rest of the method.
        if (!chatMessages.containsKey(getUserKey()))
            chatMessages.put(getUserKey(), new LinkedHashMap<Integer, LinkedHashMap<Integer, ChatMessage>>());

        // syncLoaded is set for the whole fetch and cleared after it. Nested calls made meanwhile,
        // such as getUserMessages below, see it set and read only from memory.
        if (!syncLoaded.get() && AppUtils.getInstance().isOnline()) {

            //dont load more often than the configured minimum interval
            if (androidx.activity.e_2.b() - getLongPref(0L, "us_chtOvLocalTs") > getLongPref(15L, "chtMinT")) {

                //sync up
                syncLoaded.set(true);

                // Taken before the fetch. When no new messages arrive, the cache is still saved if
                // the fetch moved lastSyncTime forward.
                long beforeSyncTime = lastSyncTime.get();
                LinkedHashMap<Integer, LinkedHashMap<Integer, ChatMessage>> newMessages = fetchChatMessages(false);

                if (newMessages.size() > 0) {

                    LinkedHashMap<Integer, LinkedHashMap<Integer, ChatMessage>> existingMessages = chatMessages.get(getUserKey());
                    LinkedHashSet<Integer> notifyUserList = notify ? new LinkedHashSet<Integer>() : null;

                    for (Integer i : newMessages.keySet()) {

                        if (!existingMessages.containsKey(i)) {
                            existingMessages.put(i, newMessages.get(i));
                            if (notify) {
                                for (ChatMessage cm : newMessages.get(i).values()) {
                                    // A conversation is queued for notification only if it holds
                                    // at least one message that is not deleted, not written by the
                                    // current user and not flagged "G".
                                    if (!cm.isDeleted() && cm.getAuthorUserId() != getUserKey().intValue() && !"G".equals(cm.getFlag()))
                                        notifyUserList.add(i);
                                }
                            }
                        } else {

                            // putAll overwrites entries with the same key and appends new ones.
                            // The map must then be re-sorted, because the summary below takes the
                            // last entry of each conversation.
                            existingMessages.get(i).putAll(newMessages.get(i));
                            if (notify) {
                                for (ChatMessage cm : newMessages.get(i).values()) {
                                    if (!cm.isDeleted() && cm.getAuthorUserId() != getUserKey().intValue() && !"G".equals(cm.getFlag()))
                                        notifyUserList.add(i);
                                }
                            }

                            // If sorting fails, the map keeps its merged order and the sync still
                            // completes.
                            try {
                                sortMap(existingMessages.get(i), new SortComparator(5));
                            } catch (Exception ignored) {
                                AppResourceHolder.getInstance().logException(ignored);
                            }

                        }
                    }

                    try {
                        //Are we actually in the messenger?
                        if (notify) {
                            try {
                                boolean resumed = false;
                                try {
                                    if (AppUtils.getInstance().activityRef != null) {
                                        FragmentActivity a = (FragmentActivity) AppUtils.getInstance().activityRef.get();
                                        if (a != null && !a.isDestroyed() && !a.isFinishing()) {
                                            // Any failure here leaves resumed false, so the
                                            // notification is still built.
                                            resumed = a.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
                                        }
                                    }
                                } catch (Exception ignored) {
                                    AppResourceHolder.getInstance().logException(ignored);
                                }

                                if (resumed) {
                                    Activity a = AppUtils.getInstance().getActivity();
                                    boolean skip = false;
                                    if (a instanceof MessagingActivity) {
                                        try {
                                            // When the messaging pager shows its first page, the
                                            // list is refreshed in place and the system
                                            // notification is suppressed.
                                            skip = ((MessagingActivity) a).pager.getCurrentItem() == 0;
                                        } catch (Exception ignored) {
                                            AppResourceHolder.getInstance().logException(ignored);
                                        }

                                        if (skip) {
                                            try {
                                                if (((MessagingActivity) a).messagesFragment != null) {
                                                    // syncLoaded is still set at this point, so this
                                                    // call reads memory and does not fetch again.
                                                    ArrayList<ChatMessage> messagesList = getInstance().getUserMessages(getInstance().getUserKey(), true);
                                                    if (messagesList != null) {
                                                        MessengerFragment fragment = ((MessagingActivity) a).messagesFragment;
                                                        fragment.messages.clear();
                                                        fragment.messages.addAll(messagesList);
                                                        fragment.messageAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            } catch (Exception ignored) {
                                                AppResourceHolder.getInstance().logException(ignored);
                                            }
                                        }
                                    }
                                    // Only the partner whose chat is open is dropped. The
                                    // notification is suppressed only when no other partner
                                    // remains.
                                    if (!skip && a instanceof ChatActivity) {
                                        User cUser = ((ChatActivity) a).currentUser;
                                        if (cUser != null && notifyUserList.contains(cUser.getId())) {
                                            notifyUserList.remove(cUser.getId());
                                            skip = notifyUserList.size() == 0;
                                        }
                                    }
                                    if (skip) {
                                        notify = false;
                                    }
                                }

                                // Marks unread chats for the user only if a notification survived
                                // the checks above.
                                if (notify && notifyUserList.size() > 0) {
                                    getInstance().putPrefForUser(true, "us_chtUnr");
                                }
                            } catch (Exception ignored) {
                                AppResourceHolder.getInstance().logException(ignored);
                            }
                        }


                        //Build notification
                        if (notify && notifyUserList != null && notifyUserList.size() > 0) {

                            //check if other notification was already shown
                            boolean show55 = false;
                            int secondId = -1;
                            Set<String> showNotificationUserIdStrings = new HashSet<>();
                            // getActiveNotifications needs API 23. Below that, the previous
                            // notification is never merged and only the new partners are shown.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                secondId = getIntPref(-1, "chNotId");
                                if (secondId != -1) {
                                    //Check if it is really still active in the shade
                                    try {
                                        final NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                        StatusBarNotification[] n = mgr.getActiveNotifications();
                                        for (StatusBarNotification not : n) {
                                            // If the previous chat notification is still in the
                                            // shade, it is cancelled and its partners are carried
                                            // over, so one notification replaces both. If it is
                                            // gone, the stored partners are ignored.
                                            if (not.getId() == secondId) {
                                                mgr.cancel(secondId);
                                                showNotificationUserIdStrings = getStringSetPref("chNotUsers", showNotificationUserIdStrings);
                                                break;
                                            }
                                        }
                                    } catch (Exception ignored) {
                                        AppResourceHolder.getInstance().logException(ignored);
                                    }
                                }
                                if (showNotificationUserIdStrings.size() > 0) {
                                    for (String id : showNotificationUserIdStrings) {
                                        try {
                                            int uid = Integer.valueOf(id);
                                            // If exactly one partner was shown before and the same
                                            // single partner wrote again, show55 selects the
                                            // "multiple messages" strings. Otherwise previous
                                            // partners are appended to the list. Unparsable ids
                                            // are logged and skipped.
                                            if (notifyUserList.size() == 1 && showNotificationUserIdStrings.size() == 1 && notifyUserList.contains(uid)) {
                                                show55 = true;
                                            } else {
                                                notifyUserList.add(uid);
                                            }
                                        } catch (Exception ignored) {
                                            AppResourceHolder.getInstance().logException(ignored);
                                        }
                                    }
                                }
                            }

                            //1st user & 1st msg
                            //1st user & new msg
                            //2nd user & - msg
                            //3 or more user & - msg
                            String notificationTitle = null;
                            String notificationText = null;
                            Integer givenUserId = null;
                            // The text depends on the partner count: one, two, or three and more.
                            // For example, with 4 partners the text names the first and passes 3
                            // as the count of others.
                            if (notifyUserList.size() == 1) {
                                String user1 = "";
                                // The set keeps insertion order, so new partners come before ones
                                // carried over from the previous notification.
                                for (Integer i : notifyUserList) {
                                    user1 = getUser(i).getDisplayName();
                                    givenUserId = i;
                                    break;
                                }
                                if (!show55) {
                                    notificationTitle = String.format(getContext().getString(R.string.chat_message_notification_title_one_user_one_msg), user1);
                                    notificationText = String.format(getContext().getString(R.string.chat_message_notification_one_user_one_msg), user1);
                                } else {
                                    notificationTitle = String.format(getContext().getString(R.string.chat_message_notification_title_one_user_multiple_msg), user1);
                                    notificationText = String.format(getContext().getString(R.string.chat_message_notification_one_user_multiple_msg), user1);
                                }
                            } else if (notifyUserList.size() == 2) {

                                // Takes the first two partners in set order. givenUserId is the
                                // first of them, but it is used only when there is a single
                                // partner.
                                String user1 = "", user2 = "";
                                for (Integer i : notifyUserList) {
                                    if (givenUserId == null)
                                        givenUserId = i;
                                    if (TextUtils.isEmpty(user1))
                                        user1 = getUser(i).getDisplayName();
                                    else {
                                        user2 = getUser(i).getDisplayName();
                                        break;
                                    }
                                }

                                notificationTitle = String.format(getContext().getString(R.string.chat_message_notification_title_multiple_user), notifyUserList.size());
                                notificationText = String.format(getContext().getString(R.string.chat_message_notification_two_user), user1, user2);
                            } else {
                                String user1 = "";
                                for (Integer i : notifyUserList) {
                                    user1 = getUser(i).getDisplayName();
                                    givenUserId = i;
                                    break;
                                }

                                notificationTitle = String.format(getContext().getString(R.string.chat_message_notification_title_multiple_user), notifyUserList.size());
                                notificationText = String.format(getContext().getString(R.string.chat_message_notification_more_user), user1, notifyUserList.size() - 1);
                            }

                            if (notificationTitle != null && notificationText != null) {

                                // The fresh id also serves as the PendingIntent request code. Each
                                // notification therefore gets its own PendingIntent, and
                                // FLAG_UPDATE_CURRENT cannot overwrite another one's extras.
                                int nid = nextNotificationId();

                                //Show system notification
                                Intent i = new Intent(context, MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("startFunction", "messenger");
                                // A specific chat is opened only when exactly one partner is in
                                // the notification.
                                if (notifyUserList.size() == 1 && givenUserId != null)
                                    i.putExtra("openChat", givenUserId);

                                // Android 12 and later reject a PendingIntent that has no
                                // mutability flag.
                                PendingIntent pi = PendingIntent.getActivity(context, nid, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                showNotification(nid, notificationTitle, notificationText, "channelCommunityEvents", 0, null, pi, null, null, false);

                                if (deletedIds == null)
                                    deletedIds = new HashSet<>();
                                deletedIds.add(nid);

                                // The id and partner set are stored so the next sync can find this
                                // notification, cancel it and merge its partners.
                                getInstance().putPrefForUser(nid, "chNotId");

                                HashSet<String> newStringSet = new HashSet<>();
                                for (int id2 : notifyUserList)
                                    newStringSet.add(String.valueOf(id2));

                                getInstance().putPrefForUser(newStringSet, "chNotUsers");

                            }
                        }
                    } catch (Exception ignored) {
                        // A failure while notifying is logged only. The merged messages are still
                        // stored and saved below.
                        AppResourceHolder.getInstance().logException(ignored);
                    }
                    changed = true;
                    //update chat messages object with new messages
                    chatMessages.put(getUserKey(), existingMessages);

                    // Saving and the "chtlts" timestamp happen only when new messages arrived.
                    saveChatMessages(false);
                    getInstance().putPrefForUser(AppUtils.getInstance().nowSeconds(), "chtlts");

                } else {

                    if (beforeSyncTime < lastSyncTime.get()) {
                        saveChatMessages(false);
                    }
                }
                syncLoaded.set(false);
            }
        }

        ArrayList<ChatMessage> ret = new ArrayList<>();
        ChatMessage first;

        LinkedHashMap<Integer, LinkedHashMap<Integer, ChatMessage>> items = chatMessages.get(getUserKey());
        // Each conversation is represented by its last entry in map order. Empty conversation maps
        // add nothing to the result.
        for (Integer i : items.keySet()) {
            first = null;
            for (Integer j : items.get(i).keySet()) {
                first = items.get(i).get(j);
            }
            if (first != null)
                ret.add(first);
        }

        Collections.sort(ret, new SortComparator(6));

        //When changes were detected, update ui
        if (changed && fromChat) {
            try {
                if (AppUtils.getInstance().getActivity() != null && AppUtils.getInstance().getActivity() instanceof MessagingActivity && !AppUtils.getInstance().getActivity().isFinishing() && !AppUtils.getInstance().getActivity().isDestroyed()) {
                    MessagingActivity messagingActivity = (MessagingActivity) AppUtils.getInstance().getActivity();
                    try {
                        MessengerFragment fragment = messagingActivity.messagesFragment;
                        if (fragment != null) {
                            fragment.messages.clear();
                            fragment.messages.addAll(ret);
                            fragment.messageAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception ignored) {
                        AppResourceHolder.getInstance().logException(ignored);
                    }
                }
            } catch (Exception ignored) {
                AppResourceHolder.getInstance().logException(ignored);
            }
        }
        try {
            if (changed && fromMenu) {
                if (AppUtils.getInstance().getMenuActivity() != null && !AppUtils.getInstance().getMenuActivity().isFinishing() && !AppUtils.getInstance().getMenuActivity().isDestroyed()) {
                    Activity menuActivity = AppUtils.getInstance().getMenuActivity();
                    try {
                        // runOnUiThread runs at once on the UI thread and otherwise posts to it.
                        menuActivity.runOnUiThread(new androidx.activity.b_2(23, menuActivity));
                    } catch (Exception ignored) {
                        AppResourceHolder.getInstance().logException(ignored);
                    }
                }
            }
        } catch (Exception ignored) {
            AppResourceHolder.getInstance().logException(ignored);
        }
        return ret;
    }

    /**
     * Returns the group id with false once a comment is applied or skipped for a known group.
     * Returns null with false when an inactive comment refers to an unknown group. Returns null
     * with true for null input, missing "id" or "group", or when marketGroups is null.
     */
    public final FlaggedValue parseMarketComment(JsonObject retComment) {

        if (retComment == null)
            return new FlaggedValue(null, true);

        //Get id and market id
        JsonObject attr = retComment.getAsJsonObject("@attributes");
        if (attr != null && attr.has("id") && attr.has("group")) {

            Integer grp = attr.get("group").getAsInt();

            if (marketGroups != null) {

                // A comment counts as active only when "active" is exactly "1".
                boolean active = attr.get("active").getAsString().equals("1");
                // A group is created only for an active comment. An inactive one for an unknown
                // group changes nothing.
                if (!marketGroups.containsKey(grp)) {
                    if (!active)
                        return new FlaggedValue(null, false);
                    marketGroups.put(grp, new MarketGroup(grp));
                }
                Integer id = attr.get("id").getAsInt();

                // An inactive comment removes a stored one. An inactive comment with an unknown id
                // leaves the group as it is but still returns the group id.
                if (!active && marketGroups.get(grp).getComments().containsKey(id)) {
                    marketGroups.get(grp).getComments().remove(id);
                } else if (active) {

                    int userId = attr.get("user").getAsInt();

                    ArrayList<Integer> photos = new ArrayList<>();
                    if (retComment.has("photo")) {

                        JsonElement ph = retComment.get("photo");

                        // "photo" can be a single object or an array. In the array, malformed
                        // entries are logged and skipped.
                        if (ph instanceof JsonObject) {
                            photos.add(((JsonObject) ph).getAsJsonObject("@attributes").get("id").getAsInt());
                        } else if (ph instanceof JsonArray) {
                            for (JsonElement phl : (JsonArray) ph) {
                                try {
                                    photos.add(((JsonObject) phl).getAsJsonObject("@attributes").get("id").getAsInt());
                                } catch (Exception ignored) {
                                    AppResourceHolder.getInstance().logException(ignored);
                                }
                            }
                        }
                    }

                    String translatedMessageLg = null;
                    String translatedMessageEn = null;
                    String translatedMessageDe = null;

                    // Each translation is kept only when present and non-empty, and is null
                    // otherwise.
                    if (attr.has("trlg") && !TextUtils.isEmpty(attr.get("trlg").getAsString())) {
                        translatedMessageLg = AppUtils.getInstance().unescapeXml(attr.get("trlg").getAsString());
                    }
                    if (attr.has("tren") && !TextUtils.isEmpty(attr.get("tren").getAsString())) {
                        translatedMessageEn = AppUtils.getInstance().unescapeXml(attr.get("tren").getAsString());
                    }
                    if (attr.has("trde") && !TextUtils.isEmpty(attr.get("trde").getAsString())) {
                        translatedMessageDe = AppUtils.getInstance().unescapeXml(attr.get("trde").getAsString());
                    }

                    // put replaces any stored comment with the same id. Sticky is true only when
                    // "sticky" is "1".
                    marketGroups.get(grp).getComments().put(id, new Comment(
                            "commentMarket", id, userId,
                            AppUtils.getInstance().unescapeXml(attr.get("text").getAsString()),
                            translatedMessageLg,
                            translatedMessageEn,
                            translatedMessageDe,
                            attr.get("created").getAsLong(),
                            attr.get("updated").getAsLong(), photos,
                            attr.has("sticky") && attr.get("sticky").getAsString().equals("1"),
                            null, null
                    ));
                }

                return new FlaggedValue(grp, false);
            }
        }

        return new FlaggedValue(null, true);
    }

    /**
     * Returns the response body on 200 and null on any failure. On 401 the token is invalidated
     * and the call repeats once with secondTry true. A null secondTry counts as a first attempt.
     */
    public final String changeUsername(final String username, final String pw, final String token, Boolean secondTry) {

        try {

            HttpPost httppost = createRequest(true);

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("command", "changeUsername"));
            // The country falls back to "--" when none is stored.
            String cc = getStringPref("us_country", "--");
            params.add(new BasicNameValuePair("country", cc));
            params.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
            params.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
            params.add(new BasicNameValuePair("username", username));
            // When a token is given it is sent instead of the password.
            if (token != null) {
                params.add(new BasicNameValuePair("fbToken", token));
            } else {
                params.add(new BasicNameValuePair("password", pw));
            }
            httppost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));

            //Execute and get the response.
            CloseableHttpClient httpClient = BaseManager.createHttpClient();
            HttpResponse response = httpClient.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {

                String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
                // The client is closed on each status branch before returning or throwing.
                httpClient.close();
                return responseString;

            } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

                httpClient.close();
                if (secondTry == null || !secondTry) {
                    invalidateAuthToken();
                    return changeUsername(username, pw, token, true);
                } else {
                    throw new IOException("Server returned non-OK status: " + statusCode);
                }
            } else {
                httpClient.close();
                throw new IOException("Server returned non-OK status: " + statusCode);
            }
        } catch (Exception e) {

            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

    /**
     * Returns the messages of chat id in map order, or null if that chat is absent or an error
     * occurs. Unread messages are marked read, and any change is saved.
     */
    public final ArrayList<ChatMessage> getUserMessages(int id, boolean forceUpdate) {

        try {

            //check if this user's messages are available
            if (chatMessages == null)
                loadCachedRatings();

            if (!chatMessages.containsKey(getUserKey()))
                chatMessages.put(getUserKey(), new LinkedHashMap<Integer, LinkedHashMap<Integer, ChatMessage>>());
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }

        try {

            boolean changed = false;

            // Fetching is skipped while another sync holds syncLoaded. The chat is then served
            // from memory only.
            if (!syncLoaded.get()) {

                //sync up
                syncLoaded.set(true);

                LinkedHashMap<Integer, ChatMessage> newMessages = loadChatMessages(id, forceUpdate, false);
                if (newMessages != null && newMessages.size() > 0) {

                    if (!chatMessages.get(getUserKey()).containsKey(id))
                        chatMessages.get(getUserKey()).put(id, new LinkedHashMap<>());

                    ((LinkedHashMap<Integer, ChatMessage>) chatMessages.get(getUserKey()).get(id)).putAll(newMessages);

                    try {
                        // Re-sorts after merging, since putAll appends new keys at the end.
                        sortMap(((LinkedHashMap<Integer, ChatMessage>) chatMessages.get(getUserKey()).get(id)), new SortComparator(7));
                    } catch (Exception ignored) {
                        AppResourceHolder.getInstance().logException(ignored);
                    }

                    getInstance().putPrefForUser(AppUtils.getInstance().nowSeconds(), "chtlts");
                    changed = true;
                }
                syncLoaded.set(false);
            }

            try {
                if (chatMessages.get(getUserKey()).containsKey(id)) {
                    for (Integer i : ((LinkedHashMap<Integer, ChatMessage>) chatMessages.get(getUserKey()).get(id)).keySet()) {
                        // Marking messages read counts as a change, so the cache is saved even
                        // when nothing new arrived.
                        if (((LinkedHashMap<Integer, ChatMessage>) chatMessages.get(getUserKey()).get(id)).get(i).isUnread()) {
                            ((LinkedHashMap<Integer, ChatMessage>) chatMessages.get(getUserKey()).get(id)).get(i).markRead();
                            changed = true;
                        }
                    }
                }
            } catch (Exception ignored) {
                AppResourceHolder.getInstance().logException(ignored);
            }

            if (changed)
                saveChatMessages(false);

            // The list is a copy of the values, so callers may change it without touching the map.
            // The message objects themselves are shared.
            if (chatMessages.get(getUserKey()) != null && chatMessages.get(getUserKey()).containsKey(id))
                return new ArrayList<>(((LinkedHashMap<Integer, ChatMessage>) chatMessages.get(getUserKey()).get(id)).values());
            else
                return null;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

	public final boolean updateNote(JsonObject heart) {

		boolean changed = false;

		try {

			// The notes are loaded lazily on first use.
			if(notesByUser == null) {
				loadNotes(null);
			}

			// Ensures the per-user map exists, so every later get() on it returns non-null.
			if(!notesByUser.containsKey(getUserKey())) {
				notesByUser.put(getUserKey(), new HashMap<String, Note>());
			}

			String id = heart.get("id").getAsString();

			// Only "active" equal to "1" keeps the note. A missing or other value removes it by
			// id.
			if(heart.has("active") && heart.get("active").getAsString().equals("1")) {

				String versionToken = null;

				try {
					versionToken = AppUtils.getInstance().unescapeXml(heart.get("vt").getAsString());
				} catch (Exception ex) {}

				// A missing or unreadable "vt" gets a random 16-character token. It never matches
				// the stored one, so such a note is always rebuilt from the JSON.
				if(versionToken == null) {
					versionToken = AppUtils.getInstance().randomString(16, false);
				}

				if(versionToken != null && id != null && notesByUser.get(getUserKey()).containsKey(id)) {

					// With a matching version token, only the archived flag, name and directory
					// are compared. If all three agree, the stored note is kept as is, so text,
					// photos or fields that differ under the same token are ignored.
					if(versionToken.equals(notesByUser.get(getUserKey()).get(id).getVersionToken())) {

						try {

							changed = false;

							boolean isArchived = heart.has("arc") && heart.get("arc").getAsString().equals("1");
							String name = AppUtils.getInstance().unescapeXml(heart.get("name").getAsString());
							String uDirectory = null;

							// An empty "dir" is treated the same as an absent one, which is null.
							if(heart.has("dir") && !TextUtils.isEmpty(heart.get("dir").getAsString())) {
								uDirectory = heart.get("dir").getAsString();
							}

							if(isArchived != notesByUser.get(getUserKey()).get(id).isArchived()) changed = true;
							if(!name.equals(notesByUser.get(getUserKey()).get(id).getName())) changed = true;
							if((uDirectory != null && notesByUser.get(getUserKey()).get(id).getDirectory() == null) || (uDirectory == null && notesByUser.get(getUserKey()).get(id).getDirectory() != null) || (uDirectory  != null && !uDirectory.equals(notesByUser.get(getUserKey()).get(id).getDirectory()))) changed = true;

							if(!changed) {
								return true;
							}

						} catch (Exception ex) {
							AppResourceHolder.getInstance().logException(ex);
						}

					}

				}

				// Stays null when "upd" is missing or not numeric. Only positive values are
				// applied below.
				Long updated = null;

				try {
					updated = Long.valueOf(AppUtils.getInstance().unescapeXml(heart.get("upd").getAsString()));
				} catch (Exception ex) {
					AppResourceHolder.getInstance().logException(ex);
				}

				// "type", "text" and "name" are required. A missing one throws to the outer catch,
				// which returns false without touching the map.
				int type = heart.get("type").getAsInt();
				String text = AppUtils.getInstance().unescapeXml(heart.get("text").getAsString());
				String name = AppUtils.getInstance().unescapeXml(heart.get("name").getAsString());
				Integer mainPhoto;
				ArrayList<Integer> photos;

				// Null when "mainphoto" is missing or not numeric.
				try {
					mainPhoto = Integer.valueOf(AppUtils.getInstance().unescapeXml(heart.get("mainphoto").getAsString()));
				} catch (Exception ex) {
					mainPhoto = null;
				}

				if(heart.has("photos")) {
					photos = AppUtils.getInstance().parseIntList(AppUtils.getInstance().unescapeXml(heart.get("photos").getAsString()));
				} else {
					photos = new ArrayList<Integer>();
				}

				boolean isArchived = heart.has("arc") && heart.get("arc").getAsString().equals("1");
				String uDirectory = null;

				if(heart.has("dir") && !TextUtils.isEmpty(heart.get("dir").getAsString())) {
					uDirectory = heart.get("dir").getAsString();
				}

				// Types 1 to 7 map to the note classes below. Any other type leaves an existing
				// entry untouched and the method still returns true.
				if(type == 2) {

					SizeNote p = new SizeNote(uDirectory, id, versionToken, name);

					if(updated != null && updated > 0) {
						p.setUpdated(updated);
					}

					p.setText(text);
					p.setSizes(new ConcurrentHashMap<String, String>(
							AppUtils.getInstance().parseKeyValueString(AppUtils.getInstance().unescapeXml(heart.get("fields").getAsString()), null)));
					p.setArchived(isArchived);
					notesByUser.get(getUserKey()).put(id, p);

				} else if(type == 1) {

					TextNote p = new TextNote(uDirectory, id, versionToken, name, photos);

					if(updated != null && updated > 0) {
						p.setUpdated(updated);
					}

					p.setMainPhoto(mainPhoto);
					p.setText(text);
					p.setArchived(isArchived);
					notesByUser.get(getUserKey()).put(id, p);

				} else if(type == 3) {

					// This type gets the raw "fields" string. The other types get it unescaped and
					// parsed into a map.
					PurchaseListNote p = new PurchaseListNote(uDirectory, id, versionToken, name, heart.get("fields").getAsString());

					if(updated != null && updated > 0) {
						p.setUpdated(updated);
					}

					p.setText(text);
					p.setArchived(isArchived);
					notesByUser.get(getUserKey()).put(id, p);

				} else if(type == 4) {

					FabricsSewingSupply p = new FabricsSewingSupply(uDirectory, id, versionToken, name, photos);

					if(updated != null && updated > 0) {
						p.setUpdated(updated);
					}

					p.setMainPhoto(mainPhoto);
					p.setText(text);
					p.setArchived(isArchived);
					p.setFields(new ConcurrentHashMap<String, String>(
							AppUtils.getInstance().parseKeyValueString(AppUtils.getInstance().unescapeXml(heart.get("fields").getAsString()), null)));
					notesByUser.get(getUserKey()).put(id, p);

				} else if(type == 5) {

					HaberdasherySewingSupply p = new HaberdasherySewingSupply(uDirectory, id, versionToken, name, photos);

					if(updated != null && updated > 0) {
						p.setUpdated(updated);
					}

					p.setMainPhoto(mainPhoto);
					p.setText(text);
					p.setArchived(isArchived);
					p.setFields(new ConcurrentHashMap<String, String>(
							AppUtils.getInstance().parseKeyValueString(AppUtils.getInstance().unescapeXml(heart.get("fields").getAsString()), null)));
					notesByUser.get(getUserKey()).put(id, p);

				} else if(type == 6) {

					SewingPatternSewingSupply p = new SewingPatternSewingSupply(uDirectory, id, versionToken, name, photos);

					if(updated != null && updated > 0) {
						p.setUpdated(updated);
					}

					p.setMainPhoto(mainPhoto);
					p.setText(text);
					p.setArchived(isArchived);
					p.setFields(new ConcurrentHashMap<String, String>(
							AppUtils.getInstance().parseKeyValueString(AppUtils.getInstance().unescapeXml(heart.get("fields").getAsString()), null)));
					notesByUser.get(getUserKey()).put(id, p);

				} else if(type == 7) {

					FileSewingSupply p = new FileSewingSupply(uDirectory, id, versionToken, name, photos);

					if(updated != null && updated > 0) {
						p.setUpdated(updated);
					}

					p.setMainPhoto(mainPhoto);
					p.setText(text);
					p.setArchived(isArchived);
					p.setFields(new ConcurrentHashMap<String, String>(
							AppUtils.getInstance().parseKeyValueString(AppUtils.getInstance().unescapeXml(heart.get("fields").getAsString()), null)));
					notesByUser.get(getUserKey()).put(id, p);

				}

			} else {
				notesByUser.get(getUserKey()).remove(id);
			}

			return true;

		} catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
			return false;
		}

	}

	/**
	 * Returns the response body on 200 and null on any other outcome. A 401 triggers one retry
	 * after the token is invalidated; a second 401 ends in null.
	 */
	public final String setChatBlocked(int id, boolean blocked, Boolean hasTriedReconnect) {

		try {

			HttpEntityEnclosingRequestBase httpPost = createRequest(true);

			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
			urlParameters.add(new BasicNameValuePair("command", "setChatBlock"));

			String country = getStringPref("us_country", "--");
			urlParameters.add(new BasicNameValuePair("country", country));
			String lang = AppUtils.getInstance().getLanguageCode();
			urlParameters.add(new BasicNameValuePair("language", lang));
			urlParameters.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
			urlParameters.add(new BasicNameValuePair("id", String.valueOf(id)));
			urlParameters.add(new BasicNameValuePair("blocked", blocked ? "1" : "0"));

			httpPost.setEntity(new UrlEncodedFormEntity(urlParameters, Consts.UTF_8));

			CloseableHttpClient httpClient = createHttpClient();

			HttpResponse response = httpClient.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();

			if(statusCode == 200) {

				String responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");

				httpClient.close();

				return responseStr;

			} else if(statusCode == 401 && (hasTriedReconnect == null || !hasTriedReconnect)) {

				httpClient.close();

				// retry once after re-authentication
				invalidateAuthToken();
				return setChatBlocked(id, blocked, true);

			} else {

				httpClient.close();
				throw new IOException("Server returned non-OK status: " + statusCode);

			}

		} catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}

		return null;

	}

	/**
	 * Returns an update carrying the photo when it is active. It returns removed=true when a known
	 * photo is no longer active, and null for an unknown inactive photo.
	 */
	public final ChatUpdate parsePhoto(JsonObject jItem) {

		// Not guarded: a missing or non-numeric id throws to the caller.
		int photoId = jItem.get("id").getAsInt();
		boolean deleteFile = false;
		Photo photo = UserDatabase.getInstance(context).getPhoto(photoId);
		Photo data;
		Boolean removed;

		if(photo != null) {

			try {

				if(jItem.has("active") && jItem.get("active").getAsString().equals("1")) {

					// The cached files are kept only when "upd" is present and equals the stored
					// update time. Anything else deletes both files.
					if(!jItem.has("upd") || photo.getUpdated() == null || !Long.valueOf(jItem.get("upd").getAsLong()).equals(photo.getUpdated())) {
						photo.getPublicFile().delete();
						photo.getPrivateFile().delete();
					}

				} else {
					photo.getPublicFile().delete();
					photo.getPrivateFile().delete();
				}

			} catch (Exception ex) {
				AppResourceHolder.getInstance().logException(ex);
				photo.getPublicFile().delete();
				photo.getPrivateFile().delete();
			}

			// Set whenever a local record exists, even when its files were kept. So a known photo
			// that is now inactive is reported as removed.
			deleteFile = true;

		}

		if(jItem.has("active") && jItem.get("active").getAsString().equals("1")) {

			boolean photoPrivate = jItem.has("private") && jItem.get("private").getAsString().equals("1");
			removed = false;
			data = new Photo(photoId,
					AppUtils.getInstance().unescapeXml(jItem.get("filename").getAsString()),
					photoPrivate,
					(jItem.has("upd") ? jItem.get("upd").getAsLong() : null));

		} else if(deleteFile) {
			removed = true;
			data = null;
		} else {
			return null;
		}

		ChatUpdate update = new ChatUpdate(this);
		update.photoId = photoId;
		update.data = data;
		update.removed = removed;
		return update;

	}

	public final String postChatComment(int reportId, String wish, File[] images, Messenger callback, Boolean hasTriedReconnect) {

		// Status 1001 is sent before any request is built and 1002 just before sending. The 900x
		// codes below report failures.
		sendMessage(1001, getContext().getString(R.string.establishing_connection), callback, "syncStatus", "syncStatusText");

		try {

			HttpEntityEnclosingRequestBase httpPost = createRequest(true);

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			builder.addPart("command", new StringBody("postChat", PreloadDefaults.jsonContentType));

			String country = getStringPref("us_country", "--");
			builder.addPart("country", new StringBody(country, PreloadDefaults.jsonContentType));
			String lang = AppUtils.getInstance().getLanguageCode();
			builder.addPart("language", new StringBody(lang, PreloadDefaults.jsonContentType));
			builder.addPart("loc", new StringBody(AppUtils.getInstance().getLocaleOrDefault(), PreloadDefaults.jsonContentType));
			builder.addPart("id", new StringBody(String.valueOf(reportId), PreloadDefaults.jsonContentType));
			builder.addPart("text", new StringBody(wish, PreloadDefaults.jsonContentType));

			// Images are sent as file0, file1, and so on, and imgcnt carries the count. For
			// example, two images give file0, file1 and imgcnt=2. Null or empty input gives
			// imgcnt=0.
			int counter = 0;

			if(images != null && images.length > 0) {
				for(File img : images) {
					builder.addPart("file" + counter, new FileBody(img, ContentType.DEFAULT_BINARY));
					counter++;
				}
			}

			builder.addPart("imgcnt", new StringBody(String.valueOf(counter), PreloadDefaults.jsonContentType));

			HttpEntity entity = builder.build();
			ProgressListener progress = new EntityConfig(6);

			// The entity is wrapped so that upload progress is reported while the body is written.
			httpPost.setEntity(new ProgressHttpEntity(entity, progress));

			sendMessage(1002, getContext().getString(R.string.chat_posting_comment), callback, "syncStatus", "syncStatusText");

			CloseableHttpClient httpClient = createHttpClient();

			HttpResponse response = httpClient.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();

			if(statusCode == 200) {

				String responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");

				httpClient.close();

				return responseStr;

			} else if(statusCode == 401 && (hasTriedReconnect == null || !hasTriedReconnect)) {

				httpClient.close();

				// retry once after re-authentication
				invalidateAuthToken();
				return postChatComment(reportId, wish, images, callback, true);

			} else {

				httpClient.close();
				throw new IOException("Server returned non-OK status: " + statusCode);

			}

		} catch (FileNotFoundException ex) {
			sendMessage(9004, getContext().getString(R.string.fail_error_try_again_later), callback, "syncStatus", "syncStatusText");
			AppResourceHolder.getInstance().logException(ex);
		} catch (ConnectException ex) {
			sendMessage(9001, getContext().getString(R.string.fail_no_internet_try_again), callback, "syncStatus", "syncStatusText");
			AppResourceHolder.getInstance().logException(ex);
		} catch (IOException ex) {
			sendMessage(9002, getContext().getString(R.string.fail_check_internet_connection), callback, "syncStatus", "syncStatusText");
			AppResourceHolder.getInstance().logException(ex);
		} catch (Exception ex) {
			sendMessage(9004, getContext().getString(R.string.fail_error_try_again_later), callback, "syncStatus", "syncStatusText");
			AppResourceHolder.getInstance().logException(ex);
		}

		return null;

	}

	public final long getChatTimeout(Context callbackContext) {

		// The context comes from the argument, then this manager's context, then the login
		// session. With none of them available, the fixed 120 is returned.
		Context activity = callbackContext == null ? this.context : callbackContext;
		if(activity == null) activity = SyncSession.getLoginSession().getContext();

		if(activity != null) {

			// True when "chtlts" lies less than 3600 time units before now. For example, now 10000
			// and chtlts 7000 gives 6400 < 7000, so true. The default 0 gives false.
			final boolean chatTimeout = AppUtils.getInstance().nowSeconds() - 3600L < getLongPref(0L, "chtlts");

			// One of four preference keys is chosen from battery-optimization state and that
			// recency. Each key falls back to 120.
			if(AppUtils.getInstance().isIgnoringBatteryOptimizations(activity)) {
				return getLongPref(120L, chatTimeout ? "chtbffu" : "chtbfful");
			} else {
				return getLongPref(120L, chatTimeout ? "chtbffl" : "chtbffll");
			}

		}

		return 120L;

	}

	public final void updateQuestion(JsonObject jItem) {

		try {

			int questionId = jItem.get("id").getAsInt();

			// Only "act" equal to "0" removes the question. A missing "act" counts as active.
			if(jItem.has("act") && jItem.get("act").getAsString().equals("0")) {
				appConfiguration.getProfileQuestions().remove(Integer.valueOf(questionId));
			} else {

				Integer parent = jItem.has("parent") ? Integer.valueOf(jItem.get("parent").getAsInt()) : null;
				// A missing "mode" gives type 0 and a missing "parent" gives null.
				int type = jItem.has("mode") ? jItem.get("mode").getAsInt() : 0;
				int order = jItem.get("order").getAsInt();
				// An empty title or the literal text "null" becomes null. The same rule applies to
				// etitle.
				String title = TextUtils.isEmpty(jItem.get("title").getAsString()) || jItem.get("title").getAsString().equals("null") ? null : AppUtils.getInstance().unescapeXml(jItem.get("title").getAsString());
				String hint = AppUtils.getInstance().unescapeXml(jItem.get("hint").getAsString());
				String question = AppUtils.getInstance().unescapeXml(jItem.get("question").getAsString());
				String questionDate = jItem.has("questiondate") ? AppUtils.getInstance().unescapeXml(jItem.get("questiondate").getAsString()) : null;
				String editTitle = TextUtils.isEmpty(jItem.get("etitle").getAsString()) || jItem.get("etitle").getAsString().equals("null") ? null : AppUtils.getInstance().unescapeXml(jItem.get("etitle").getAsString());
				String editHint = AppUtils.getInstance().unescapeXml(jItem.get("ehint").getAsString());
				String editQuestion = AppUtils.getInstance().unescapeXml(jItem.get("equestion").getAsString());
				String editQuestionDate = jItem.has("equestiondate") ? AppUtils.getInstance().unescapeXml(jItem.get("equestiondate").getAsString()) : null;

				appConfiguration.getProfileQuestions().put(questionId,
						new SewingHistoryQuestion(questionId, type, parent, AppUtils.getInstance().unescapeXml(title), AppUtils.getInstance().unescapeXml(question), AppUtils.getInstance().unescapeXml(questionDate), AppUtils.getInstance().unescapeXml(hint),
								AppUtils.getInstance().unescapeXml(editTitle), AppUtils.getInstance().unescapeXml(editQuestion), AppUtils.getInstance().unescapeXml(editQuestionDate), AppUtils.getInstance().unescapeXml(editHint), order));

			}

		} catch (Exception ex) {
			AppResourceHolder.getInstance().logException(ex);
		}

		// Set even when parsing failed.
		initialized = true;

	}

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
                if (!getBooleanPref("forceLoginDialog", false)) {
                    if (accounts.length == 1) {
                        currentAccount = accounts[0];
                    } else {
                        for (Account a : accounts) {
                            if (a.name != null && a.name.equals(getStringPref("userName", null))) {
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

        if (msg != null && msg.getAuthorUserId() == getUserKey()) {
            try {
                HttpEntityEnclosingRequestBase httpPost = createRequest(true);

                ProgressListener listener;

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addPart("command", new StringBody("deleteChatMessage", PreloadDefaults.jsonContentType));
                builder.addPart("country", new StringBody(getStringPref("us_country", "--"), PreloadDefaults.jsonContentType));
                builder.addPart("language", new StringBody(AppUtils.getInstance().getLanguageCode(), PreloadDefaults.jsonContentType));
                builder.addPart("loc", new StringBody(AppUtils.getInstance().getLocaleOrDefault(), PreloadDefaults.jsonContentType));
                builder.addPart("id", new StringBody(String.valueOf(msg.getId()), PreloadDefaults.jsonContentType));

                HttpEntity entity = builder.build();
                listener = new EntityConfig(9);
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

            if (projectsByUser == null) {
                loadProjects(null);
            }
            // Projects are grouped per user key. The inner map is created on first use so the
            // removal and put calls below never see null.
            if (!projectsByUser.containsKey(getUserKey())) {
                projectsByUser.put(getUserKey(), new HashMap<String, Project>());
            }

            id = jsonProject.get("id").getAsString();

            if (!jsonProject.has("active") || !jsonProject.get("active").getAsString().equals("1")) {
                // remove
                ((HashMap) projectsByUser.get(getUserKey())).remove(id);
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
                if (versionToken != null && id != null && ((HashMap) projectsByUser.get(getUserKey())).containsKey(id) && versionToken.equals(((Project) ((HashMap) projectsByUser.get(getUserKey())).get(id)).getVersionToken())) {
                    // same version token: nothing to update if state and name are unchanged too
                    try {
                        state = jsonProject.get("state").getAsInt();
                        name = AppUtils.getInstance().unescapeXml(jsonProject.get("name").getAsString());

                        if (((Project) ((HashMap) projectsByUser.get(getUserKey())).get(id)).getState() == state && name.equals(((Project) ((HashMap) projectsByUser.get(getUserKey())).get(id)).getName())) {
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
                ((HashMap) projectsByUser.get(getUserKey())).put(id, project);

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
            params.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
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
            params.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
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
                        JsonReader jsonReader = new JsonReader(reader);
                        element = JsonParser.parseReader(jsonReader);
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
            params.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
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

    /**
     * Parses one store entry and keeps the stores map in step with it, keyed by id. A store with
     * active "1" is added or replaced. A store with active "0" is removed. An entry with no active
     * flag, or any other value, leaves the map unchanged. Returns false if any exception was
     * logged; a single bad opening-hours day still lets the store be saved.
     */
    public final boolean parseStore(JsonObject jStore) {
        boolean err = false;
        try {
            // get the store id
            final JsonObject jStoreAtt = jStore.getAsJsonObject("@attributes");
            final int id = jStoreAtt.get("id").getAsInt();
            // Only the string "1" counts as active; a missing flag drops into the else branch,
            // which removes a store only on an explicit "0".
            if (jStoreAtt.has("active") && jStoreAtt.get("active").getAsString().equals("1")) { // only active stores

                // opening hours
                final ArrayList<String> ohList = new ArrayList<>();
                if (jStore.has("openingHours")) {
                    final JsonObject jOh = jStore.getAsJsonObject("openingHours");
                    if (jOh.has("open")) {
                        final JsonElement ohDay = jOh.get("open");
                        // "open" can be a single object or an array. Both forms are flattened into
                        // the same day v from v till strings.
                        if (ohDay instanceof JsonObject) {
                            final JsonObject tmpObj = ((JsonObject) ohDay).getAsJsonObject("@attributes");
                            ohList.add(tmpObj.get("day").getAsString() + 'v'
                                    + tmpObj.get("from").getAsString() + 'v'
                                    + tmpObj.get("till").getAsString());
                        } else if (ohDay instanceof JsonArray) {
                            for (final JsonElement day : (JsonArray) ohDay) {
                                // A malformed day is logged and skipped, and the remaining days
                                // are still parsed. The method then reports false.
                                try {
                                    final JsonObject dayObj = ((JsonObject) day).getAsJsonObject("@attributes");
                                    ohList.add(dayObj.get("day").getAsString() + 'v'
                                            + dayObj.get("from").getAsString() + 'v'
                                            + dayObj.get("till").getAsString());
                                } catch (final Exception e) {
                                    AppResourceHolder.getInstance().logException(e);
                                    err = true;
                                }
                            }
                        }
                    }
                }

                // opening hours per weekday
                final ArrayList<String> ohMon = new ArrayList<>();
                final ArrayList<String> ohTue = new ArrayList<>();
                final ArrayList<String> ohWed = new ArrayList<>();
                final ArrayList<String> ohThu = new ArrayList<>();
                final ArrayList<String> ohFri = new ArrayList<>();
                final ArrayList<String> ohSat = new ArrayList<>();
                final ArrayList<String> ohSun = new ArrayList<>();
                for (final String oh : ohList) {
                    // Each entry has the form day v from v till, e.g. "0v0900v1830", which becomes
                    // "09:00-18:30" for Monday. A time shorter than two characters throws into the
                    // outer catch, so the whole store is skipped and an existing entry keeps its
                    // old data.
                    final String[] timeArr = oh.split("v");
                    final String from = timeArr[1].substring(0, 2) + ':' + timeArr[1].substring(2);
                    final String till = timeArr[2].substring(0, 2) + ':' + timeArr[2].substring(2);
                    // Day 0 is Monday through 6 for Sunday. Any other day value is dropped without
                    // error.
                    if (timeArr[0].equals("0"))
                        ohMon.add(from + '-' + till);
                    else if (timeArr[0].equals("1"))
                        ohTue.add(from + '-' + till);
                    else if (timeArr[0].equals("2"))
                        ohWed.add(from + '-' + till);
                    else if (timeArr[0].equals("3"))
                        ohThu.add(from + '-' + till);
                    else if (timeArr[0].equals("4"))
                        ohFri.add(from + '-' + till);
                    else if (timeArr[0].equals("5"))
                        ohSat.add(from + '-' + till);
                    else if (timeArr[0].equals("6"))
                        ohSun.add(from + '-' + till);
                }
                // Weekday arrays are passed Monday first, and days without entries get empty
                // arrays.
                final OpeningHours openingHours = new OpeningHours(
                        ohMon.toArray(new String[ohMon.size()]),
                        ohTue.toArray(new String[ohTue.size()]),
                        ohWed.toArray(new String[ohWed.size()]),
                        ohThu.toArray(new String[ohThu.size()]),
                        ohFri.toArray(new String[ohFri.size()]),
                        ohSat.toArray(new String[ohSat.size()]),
                        ohSun.toArray(new String[ohSun.size()]),
                        weekdayNames,
                        getContext().getString(R.string.closed));

                // address
                String address = "";
                if (jStoreAtt.has("address")) {
                    address = jStoreAtt.has("address2") ?
                            jStoreAtt.get("address").getAsString() + '\n' + jStoreAtt.get("address2").getAsString()
                            : jStoreAtt.get("address").getAsString();
                }

                // flags
                boolean bio = false;
                boolean clothing = false;
                boolean shoes = false;
                boolean houseAndGarden = false;
                if (jStoreAtt.has("flags")) {
                    final String flags = jStoreAtt.get("flags").getAsString();
                    // Flags is a set of letters checked by contains, so their order does not
                    // matter. A missing flags attribute leaves all four false.
                    bio = flags.contains("C");
                    clothing = flags.contains("F");
                    shoes = flags.contains("H");
                    houseAndGarden = flags.contains("S");
                }

                // phone
                final String phone = jStoreAtt.has("phone") ?
                        jStoreAtt.get("phone").getAsString() : null;

                // web
                final String web = jStoreAtt.has("web") ?
                        jStoreAtt.get("web").getAsString() : null;

                // get comments if the store is already available
                ConcurrentHashMap comments = null;
                // A new Store instance replaces the old one. Without carrying its comments over,
                // every store refresh would drop the comments already loaded. Empty comment maps
                // are not copied back.
                if (stores.containsKey(id))
                    comments = stores.get(id).getComments();

                // lat, lng, name, zip, city and country are required. A missing one throws before
                // the put, so the map is not touched for this id.
                stores.put(id, new Store(
                        id,
                        Double.valueOf(jStoreAtt.get("lat").getAsString()),
                        Double.valueOf(jStoreAtt.get("lng").getAsString()),
                        AppUtils.getInstance().unescapeXml(jStoreAtt.get("name").getAsString()),
                        AppUtils.getInstance().unescapeXml(address),
                        jStoreAtt.get("zip").getAsString(),
                        AppUtils.getInstance().unescapeXml(jStoreAtt.get("city").getAsString()),
                        AppUtils.getInstance().unescapeXml(jStoreAtt.get("country").getAsString()),
                        phone,
                        web,
                        shoes,
                        houseAndGarden,
                        clothing,
                        bio,
                        openingHours));

                // set comments again
                if (comments != null && comments.size() > 0)
                    stores.get(id).setComments(comments);
            } else if (stores.containsKey(id) && jStoreAtt.has("active") && jStoreAtt.get("active").getAsString().equals("0"))
                stores.remove(id);
        } catch (final Exception e) {
            AppResourceHolder.getInstance().logException(e);
            err = true;
        }
        return !err;
    }

    /**
     * Uploads a comment to the web server
     *
     * @param commentable the {@link Commentable} to post the comment for
     * @param text the text to post
     * @param attachments a list of files to be attached
     * @param msgHandler the {@link Messenger} of the UI
     * @return the response of the server, or null on failure
     */
    public final String uploadComment(
            Commentable commentable,
            String text,
            File[] attachments,
            Integer replyTo,
            Messenger msgHandler,
            Boolean reAuth) {

        final ContentType textType = PreloadDefaults.jsonContentType;

        sendMessage(
                1001,
                getContext().getString(R.string.establishing_connection),
                msgHandler,
                "syncStatus",
                "syncStatusText");

        final String stcid = String.valueOf(commentable.getType());

        // FileNotFoundException and ConnectException are subclasses of IOException, so their catch
        // blocks must stay ahead of the IOException one. Otherwise they would be unreachable and
        // the user would get the generic connection message.
        try {
            final HttpPost postMsg = createRequest(true);

            final MultipartEntityBuilder entitity = MultipartEntityBuilder.create();

            entitity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            entitity.addPart("command", new StringBody("createComment", textType));
            entitity.addPart("country", new StringBody(getStringPref("us_country", "--"), textType));
            entitity.addPart("language", new StringBody(AppUtils.getInstance().getLanguageCode(), textType));
            entitity.addPart("loc", new StringBody(AppUtils.getInstance().getLocaleOrDefault(), textType));
            entitity.addPart("subject", new StringBody(commentable.getId(), textType));
            entitity.addPart("id", new StringBody(stcid, textType));
            entitity.addPart("text", new StringBody(text, textType));

            // The reply id is sent only when it is positive; null or 0 posts a top-level comment.
            if (replyTo != null && replyTo > 0)
                entitity.addPart("rpl", new StringBody(String.valueOf(replyTo), textType));

            // Files are numbered from zero, e.g. three attachments give file0, file1 and file2 and
            // imgcnt=3. imgcnt is always sent, as "0" when there are no files.
            int counter = 0;
            if (attachments != null && attachments.length > 0) {
                for (final File attachment : attachments)
                    entitity.addPart("file" + counter++, new FileBody(attachment, ContentType.DEFAULT_BINARY));
            }
            entitity.addPart("imgcnt", new StringBody(String.valueOf(counter), textType));

            final HttpEntity reqEntity = entitity.build();

            final SyncProgressListener listener = new SyncProgressListener(this, msgHandler, 0);
            // The wrapper reports upload progress to the UI messenger through the listener.
            postMsg.setEntity(new ProgressHttpEntity(reqEntity, listener));

            final CloseableHttpClient httpClient = BaseManager.createHttpClient();
            final HttpResponse response = httpClient.execute(postMsg);

            final int status = response.getStatusLine().getStatusCode();
            // The body is read before the client is closed, because closing releases the
            // connection the entity streams from.
            if (status == HttpStatus.SC_OK) {
                final String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
                return responseString;
            } else if (status == HttpStatus.SC_UNAUTHORIZED && (reAuth == null || !reAuth)) {
                // if the login is wrong, we try to relogin
                httpClient.close();
                invalidateAuthToken();
                return uploadComment(commentable, text, attachments, replyTo, msgHandler, true);
            } else {
                httpClient.close();
                // Every other status becomes an IOException and reaches its catch block, so the
                // user sees the check-connection message.
                throw new IOException("Server returned non-OK status: " + status);
            }
        } catch (final FileNotFoundException e) {
            sendMessage(
                    9004,
                    getContext().getString(R.string.fail_error_try_again_later),
                    msgHandler,
                    "syncStatus",
                    "syncStatusText");
            AppResourceHolder.getInstance().logException(e);
        } catch (final ConnectException e) {
            sendMessage(
                    9001,
                    getContext().getString(R.string.fail_no_internet_try_again),
                    msgHandler,
                    "syncStatus",
                    "syncStatusText");
            AppResourceHolder.getInstance().logException(e);
        } catch (final IOException e) {
            sendMessage(
                    9002,
                    getContext().getString(R.string.fail_check_internet_connection),
                    msgHandler,
                    "syncStatus",
                    "syncStatusText");
            AppResourceHolder.getInstance().logException(e);
        } catch (final Exception e) {
            sendMessage(
                    9004,
                    getContext().getString(R.string.fail_error_try_again_later),
                    msgHandler,
                    "syncStatus",
                    "syncStatusText");
            AppResourceHolder.getInstance().logException(e);
        }
        // Every failure path ends here after a status message has been sent and the exception
        // logged.
        return null;
    }

    /**
     * Gets the next unique notification-id
     * @return the notification id
     */
    public final int nextNotificationId() {
        // Stored as the last id handed out, with a default of 1000, so the first id is 1001.
        final int notificationId = getIntPref(1000, "notificationIdInc") + 1;
        putPrefForUser(notificationId, "notificationIdInc");
        return notificationId;
    }

    /**
     * Parses a {@link User} from a XML line (JSON) to the internal store
     * @param jUser the JsonObject
     * @return the user id, flagged if the user was removed
     */
    public final FlaggedValue parseUser(final JsonObject jUser) {
        final boolean deleted;

        // Returns true only for entries whose "a" is not "1"; those are removed whether or not
        // they were cached.
        final Integer userId = jUser.get("i").getAsInt();
        if (jUser.has("a") && jUser.get("a").getAsString().equals("1")) {

            Integer photoId = null;
            // An empty "p" means no photo. A null photoId never overwrites an existing photo
            // below.
            if (jUser.has("p") && jUser.get("p").getAsString().length() > 0)
                photoId = jUser.get("p").getAsInt();

            final String username = AppUtils.getInstance().unescapeXml(jUser.get("u").getAsString());
            final String shownName = AppUtils.getInstance().unescapeXml(jUser.get("s").getAsString());
            final int chatable = jUser.get("c").getAsInt();

            // For the logged-in user, the account data and prefs are updated as well as the cached
            // object.
            if (getCurrentUser() != null && getUserKey() != null && getUserKey().equals(userId)) {
                // check if the current user object is still unchanged, if not, update it in the cache
                if (!users.containsKey(userId) || users.get(userId) != getCurrentUser())
                    storeCurrentUser();

                // check if the username has changed
                if (!getCurrentUser().getUsername().equals(username) && !TextUtils.isEmpty(username)
                        && currentUser != null && username != null && username.length() > 0
                        && !username.equals(currentUser.account.name)) {

                    // copy the old account to a new one with the new username
                    final Account oldAccount = currentUser.account;
                    final AccountManager manager = accountManager;
                    final String mail = manager.getUserData(oldAccount, "MAIL");
                    final String accountUserId = manager.getUserData(oldAccount, "USER_ID");
                    final String accountPhotoId = manager.getUserData(oldAccount, "PHOTO_ID");
                    final String accountShownName = manager.getUserData(oldAccount, "SHOWN_NAME");
                    final String isFacebookUser = manager.getUserData(oldAccount, "IS_FACEBOOK_USER");
                    final String facebookId = manager.getUserData(oldAccount, "FACEBOOK_ID");
                    final String facebookToken = manager.getUserData(oldAccount, "FBTOKEN");
                    final String password = manager.getPassword(oldAccount);
                    final String accountType = oldAccount.type;
                    // The token is read while the old account still exists, so the new account
                    // gets a token.
                    final String authToken = getAuthToken();
                    final Account account = new Account(username, accountType);
                    manager.addAccountExplicitly(account, password, null);
                    manager.setUserData(account, "MAIL", mail);
                    manager.setUserData(account, "USER_ID", accountUserId);
                    manager.setUserData(account, "PHOTO_ID", accountPhotoId);
                    manager.setUserData(account, "SHOWN_NAME", accountShownName);
                    manager.setUserData(account, "IS_FACEBOOK_USER", isFacebookUser);
                    manager.setUserData(account, "FACEBOOK_ID", facebookId);
                    manager.setUserData(account, "FBTOKEN", facebookToken);
                    manager.setAuthToken(account, "FULL_ACCESS", authToken);
                    manager.setPassword(account, password);

                    // save the new username to the prefs
                    putPrefForUser(username, "userName");

                    // set the new account
                    getCurrentUser().account = account;
                    getCurrentUser().setUsername(username);

                    // remove all the old accounts
                    LoginActivity.removeOtherAccounts(manager, username);
                }

                // check if the shown name has changed
                if (!getCurrentUser().getShownName().equals(shownName) && !TextUtils.isEmpty(shownName)) {
                    getCurrentUser().setShownName(shownName);
                    accountManager.setUserData(
                            getCurrentUser().account, "SHOWN_NAME", shownName);
                }

                // check if the photo_id has changed
                if (photoId != null && !photoId.equals(getCurrentUser().getPhoto()))
                    setPhotoId(photoId, false, false);

                // check if the chat flag is set
                if (getCurrentUser().getChatable() != chatable
                        || chatable != getIntPref(0, "us_userChatable")) {
                    getCurrentUser().setChatable(chatable);
                    putPrefForUser(chatable, "us_userChatable");
                }

                deleted = false;
            } else if (users.containsKey(userId)) {
                // check if the username has changed
                if (!users.get(userId).getUsername().equals(username) && !TextUtils.isEmpty(username))
                    users.get(userId).setUsername(username);

                // check if the shown name has changed
                if (!users.get(userId).getShownName().equals(shownName) && !TextUtils.isEmpty(shownName))
                    users.get(userId).setShownName(shownName);

                // check if the photo_id has changed
                if (photoId != null && !photoId.equals(users.get(userId).getPhoto()))
                    users.get(userId).setPhoto(photoId);

                // check if the chatable flag has changed
                if (chatable != users.get(userId).getChatable())
                    users.get(userId).setChatable(chatable);

                deleted = false;
            } else {
                // Users unknown to the cache are added here; updates above keep their existing
                // position in the ordered map.
                users.put(userId, new User(userId, username, shownName, photoId, chatable));
                deleted = false;
            }
        } else {
            users.remove(userId);
            deleted = true;
        }

        final FlaggedValue result = new FlaggedValue();
        result.flag = deleted;
        result.value = userId;
        return result;
    }

    /**
     * Sends setLike when isLike is TRUE and setFavorite when it is false or null; likeStatus goes
     * as "favors" 1 or 0 for both. On 401 the auth token is invalidated and the call is repeated
     * once with authRenewed TRUE. A second 401, any other non-200 status or any exception is
     * logged and null is returned. A null authRenewed counts as not yet renewed.
     */
    public final String setLikeOrFavorite(final NamedItem commentable, final boolean likeStatus, final Boolean authRenewed, final Boolean isLike) {
        String response = null;

        try {
            HttpPost loginRequest = createRequest(true);

            List<NameValuePair> apiCall = new ArrayList<>();
            if (isLike != null && isLike)
                apiCall.add(new BasicNameValuePair("command", "setLike"));
            else
                apiCall.add(new BasicNameValuePair("command", "setFavorite"));

            // "--" is sent as country when the preference has never been set.
            String currentCountry = getStringPref("us_country", "--");
            apiCall.add(new BasicNameValuePair("country", currentCountry));
            String languageCode = AppUtils.getInstance().getLanguageCode();
            apiCall.add(new BasicNameValuePair("language", languageCode));
            apiCall.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
            apiCall.add(new BasicNameValuePair("subject", commentable.getId()));

            // The value of getCount() is what the server receives as id.
            int id = commentable.getCount();
            apiCall.add(new BasicNameValuePair("id", String.valueOf(id)));
            final String favoredPref = likeStatus ? "1" : "0";
            apiCall.add(new BasicNameValuePair("favors", favoredPref));

            loginRequest.setEntity(new UrlEncodedFormEntity(apiCall, Consts.UTF_8));

            CloseableHttpClient client = createHttpClient();
            HttpResponse httpResponse = client.execute(loginRequest);

            int status = httpResponse.getStatusLine().getStatusCode();

            // If everything is fine, you can check the response from server
            if (status == HttpStatus.SC_OK) {
                response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                client.close();
            }

            // If server returns "Unauthorized", the auth_token must be invalid. Refresh it and send the actual request.
            else if (status == HttpStatus.SC_UNAUTHORIZED && (authRenewed == null || !authRenewed)) {
                // In that case, we need to do two requests.
                client.close();

                invalidateAuthToken();
                response = setLikeOrFavorite(commentable, likeStatus, Boolean.TRUE, isLike);
            }

            else {
                client.close();
                throw new IOException("Server returned non-OK status: " + status);
            }

        } catch (FileNotFoundException eFileNotFound) {
            AppResourceHolder.getInstance().logException(eFileNotFound);
        } catch (ConnectException eNoConnection) {
            AppResourceHolder.getInstance().logException(eNoConnection);
        } catch (IOException e) {
            AppResourceHolder.getInstance().logException(e);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        return response;
    }

    /**
     * Returns the notification overview items of the current user, refreshing them from the server
     * when the local copy is older than five minutes.
     *
     * @return ArrayList containing the notification overview items of the current user.
     */
    public final ArrayList getNotificationOverview() {
        if(commentsById == null)
            loadNotifications();

        // Refresh at most every five minutes
        final long lastActive = AppUtils.getInstance().nowSeconds() - (60 * 5);

        // The stored items are returned unchanged when the timestamp is recent or the fetch gives
        // null or nothing; only a non-empty fetch rewrites the stored list.
        if( lastActive > getLongPref(0L, "us_notOvLocalTs")) {
            HashMap<String, ArrayList<JsonObject>> activities = fetchNotificationOverview(Boolean.FALSE);
            if (activities != null && activities.size() > 0) {
                final ArrayList<NotificationOverviewItem> items = new ArrayList<>();

                for (String type : activities.keySet()) {
                    for (JsonObject item : activities.get(type)) {
                        try {
                            // An item whose construction throws NullPointerException is dropped
                            // without logging; any other exception is logged and that item is
                            // dropped too.
                            NotificationOverviewItem newNote = new NotificationOverviewItem(context, type, item);
                            items.add(newNote);
                        } catch (NullPointerException nullEx) {
                            // Items that cannot be built are skipped
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    }
                }

                // Merge notifications?
                if(items.size() > 0 && getInstance().getBooleanPref("us_mergeNotificationsInOverview", true)) {
                    // Sorting puts items of the same group next to each other, because the loop
                    // below only compares neighbours.
                    Collections.sort(items);
                    NotificationOverviewItem mergedItem = null;

                    for (int i=0; i<items.size(); i++) {
                        try {
                            if ((i + 1) < items.size() && NotificationOverviewItem.isSameGroup(items.get(i), items.get(i + 1))) {
                                mergedItem = NotificationOverviewItem.mergeItems(context, items.get(i), items.get(i + 1));
                                if (mergedItem != null) {
                                    // The merged item replaces the first of the pair and the
                                    // second is removed. The i-- below keeps i on the merged item,
                                    // so it is compared with the next one as well, and a run of
                                    // three same-group items ends as one. A null merge leaves both
                                    // items in place.
                                    items.set(i, mergedItem);
                                    items.remove(i + 1);
                                    // Repeat for next in line as well
                                    i--;
                                }
                            }
                        } catch (Exception ex) {
                            // A failed merge is logged and the loop goes on with the next index.
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    }
                }

                // Merge with the stored items
                ArrayList list = commentsById.get(getUserKey());
                if(items.size() > 0) {
                    if (list != null && list.size() > 0) {
                        list.addAll(items);
                    } else
                        list = items;
                }

                if (list == null)
                    list = new ArrayList<>();
                else
                    Collections.sort(list);

                commentsById.put(getUserKey(), list);
                loadNotesAsync(false);
            }
        }

        return commentsById.get(getUserKey());
    }

    /**
     * The comment value is both the lookup key into getComments() and the id sent to the server.
     * Progress goes to activityMessenger under "updateCommentStatus": 1001 connecting, 1002
     * updating, 1003 deleting, 9003 not allowed, and 9001, 9002 or 9004 on failure. The body is
     * returned on 200, otherwise null, with the same single retry on 401 as setLikeOrFavorite.
     */
    public final String updateComment(final Commentable commentable, final int comment, final String msg, final boolean delete, final Messenger activityMessenger, final Boolean authRenewed) {
        String response = null;

        try {
            // Permission rule: the comment must exist. On a PublicSewingDiaryItem, either its
            // getRating() equals the user key or the comment's author is the user. On a User or
            // Project any comment passes, and on any other commentable only the user's own comment
            // passes. A lookup that throws lands in the outer catch and is reported as 9004.
            Comment cmt = (Comment) commentable.getComments().get(comment);
            // Allowed to update this comment?
            if (cmt != null
                    && !(commentable instanceof PublicSewingDiaryItem && !((PublicSewingDiaryItem)commentable).getRating().equals(getUserKey()) && cmt.getAuthor() != getUserKey())
                    && ((commentable instanceof User || commentable instanceof Project || commentable instanceof PublicSewingDiaryItem)
                    || cmt.getAuthor() == getUserKey())) {
// Looks good: Do the request
                sendMessage(1001, getContext().getString(R.string.establishing_connection), activityMessenger, "updateCommentStatus", "updateCommentStatusText");

                try {
                    HttpPost loginRequest = createRequest(true);

                    List<NameValuePair> apiCall = new ArrayList<>();
                    apiCall.add(new BasicNameValuePair("command", "updateComment"));

                    String currentCountry = getStringPref("us_country", "--");
                    apiCall.add(new BasicNameValuePair("country", currentCountry));
                    String languageCode = AppUtils.getInstance().getLanguageCode();
                    apiCall.add(new BasicNameValuePair("language", languageCode));
                    apiCall.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
                    apiCall.add(new BasicNameValuePair("subject", commentable.getId()));
                    apiCall.add(new BasicNameValuePair("id", String.valueOf(comment)));

                    // Delete takes precedence over msg; with delete false and msg null the request
                    // carries no text field.
                    if (delete)
                        apiCall.add(new BasicNameValuePair("delete", "1"));
                    else if (msg != null)
                        apiCall.add(new BasicNameValuePair("text", msg));

                    loginRequest.setEntity(new UrlEncodedFormEntity(apiCall, Consts.UTF_8));

                    CloseableHttpClient client = createHttpClient();

                    if (delete)
                        sendMessage(1003, getContext().getString(R.string.delete_comment_progress_text), activityMessenger, "updateCommentStatus", "updateCommentStatusText");
                    else
                        sendMessage(1002, getContext().getString(R.string.update_comment_progress_text), activityMessenger, "updateCommentStatus", "updateCommentStatusText");

                    HttpResponse httpResponse = client.execute(loginRequest);

                    int status = httpResponse.getStatusLine().getStatusCode();

                    // If everything is fine, you can check the response from server
                    if (status == HttpStatus.SC_OK) {
                        response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                        client.close();
                    }

                    // If server returns "Unauthorized", the auth_token must be invalid. Refresh it and send the actual request.
                    else if (status == HttpStatus.SC_UNAUTHORIZED && (authRenewed == null || !authRenewed)) {
                        // In that case, we need to do two requests.
                        client.close();

                        invalidateAuthToken();
                        response = updateComment(commentable, comment, msg, delete, activityMessenger, Boolean.TRUE);
                    }

                    else {
                        client.close();
                        throw new IOException("Server returned non-OK status: " + status);
                    }

                } catch (FileNotFoundException eFileNotFound) {
                    sendMessage(9004, getContext().getString(R.string.fail_error_try_again_later), activityMessenger, "updateCommentStatus", "updateCommentStatusText");
                    AppResourceHolder.getInstance().logException(eFileNotFound);
                } catch (ConnectException eNoConnection) {
                    sendMessage(9001, getContext().getString(R.string.fail_no_internet_try_again), activityMessenger, "updateCommentStatus", "updateCommentStatusText");
                    AppResourceHolder.getInstance().logException(eNoConnection);
                } catch (IOException e) {
                    sendMessage(9002, getContext().getString(R.string.fail_check_internet_connection), activityMessenger, "updateCommentStatus", "updateCommentStatusText");
                    AppResourceHolder.getInstance().logException(e);
                } catch (Exception e) {
                    sendMessage(9004, getContext().getString(R.string.fail_check_internet_connection), activityMessenger, "updateCommentStatus", "updateCommentStatusText");
                    AppResourceHolder.getInstance().logException(e);
                }
            } else {
                if (delete)
                    sendMessage(9003, getContext().getString(R.string.delete_comment_not_allowed), activityMessenger, "updateCommentStatus", "updateCommentStatusText");
                else
                    sendMessage(9003, getContext().getString(R.string.update_comment_not_allowed), activityMessenger, "updateCommentStatus", "updateCommentStatusText");
            }
        } catch (Exception e) {
            sendMessage(9004, getContext().getString(R.string.fail_check_internet_connection), activityMessenger, "updateCommentStatus", "updateCommentStatusText");
            AppResourceHolder.getInstance().logException(e);
        }

        return response;
    }

    /**
     * Only types 0 and 1 are queued; any other type returns before loadNotes runs.
     */
    @Override
    public final void notifyItemChanged(int type, String id, String date, boolean delete, boolean syncInstantly) {
        // 0 = note, 1 = project
        if ((type != 0 && type != 1))
            return;
        else if(pendingEvents == null)
            loadNotes();

        // Keys are the type name, the user key, an underscore and the id, so user key 7 and note
        // id "42" give "note7_42". A second change to the same item by the same user replaces the
        // pending event, so only the latest date and delete flag are kept.
        if (type == 0)
            pendingEvents.put("note"+getUserKey()+"_" + id, new UpdateNoteEvent(id, getUserKey(), date, delete));
        else if (type == 1)
            pendingEvents.put("project"+getUserKey()+"_" + id, new UpdateProjectEvent(id, getUserKey(), date, delete));

        // The event is put into the map before flushEvents runs, and the service is started with
        // syncMode "userEvents" only after the flush.
        if(syncInstantly) {
            flushEvents(false);
            Intent dataIntent = new Intent(context, SyncIntentService.class);
            dataIntent.putExtra("syncMode", "userEvents");
            getContext().startService(dataIntent);
        }
    }

    /**
     * A null messenger is ignored. The set is backed by a ConcurrentHashMap and is created on the
     * first add; adding the same messenger twice only logs.
     */
    public final void addObserver(Messenger syncMessenger) {
        if(syncMessenger != null) {
            if(activeKeys == null)
                activeKeys = Collections.newSetFromMap(new ConcurrentHashMap<Messenger, Boolean>());

            if(!activeKeys.contains(syncMessenger))
                activeKeys.add(syncMessenger);
            else
                Log.i(PreloadDefaults.keyPrefixD, "Not adding the given syncMessenger as an observer as it has already been added.");
        }
    }

    /**
     * Sends the given newCountry rather than the stored us_country preference, and no subject. The
     * single 401 retry and the null result on failure work as in setLikeOrFavorite.
     */
    public final String updateCountry(final String newCountry, final Boolean authRenewed) {
        String response = null;

            try {
                final HttpPost loginRequest = createRequest(true);

                final List<NameValuePair> apiCall = new ArrayList<>();
                apiCall.add(new BasicNameValuePair("command", "updateCountry"));
                String languageCode = AppUtils.getInstance().getLanguageCode();
                apiCall.add(new BasicNameValuePair("language", languageCode));
                apiCall.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
                apiCall.add(new BasicNameValuePair("country", newCountry));

                loginRequest.setEntity(new UrlEncodedFormEntity(apiCall, Consts.UTF_8));

                final CloseableHttpClient client = createHttpClient();
                final HttpResponse httpResponse = client.execute(loginRequest);

                int status = httpResponse.getStatusLine().getStatusCode();

                // If everything is fine, you can check the response from server
                if (status == HttpStatus.SC_OK) {
                    response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    client.close();
                }

                // If server returns "Unauthorized", the auth_token must be invalid. Refresh it and send the actual request.
                else if (status == HttpStatus.SC_UNAUTHORIZED && (authRenewed == null || !authRenewed)) {
                    // In that case, we need to do two requests.
                    client.close();

                    invalidateAuthToken();
                    response = updateCountry(newCountry, Boolean.TRUE);
                }

                else {
                    client.close();
                    throw new IOException("Server returned non-OK status: " + status);
                }

            } catch (FileNotFoundException eFileNotFound) {
                AppResourceHolder.getInstance().logException(eFileNotFound);
            } catch (ConnectException eNoConnection) {
                AppResourceHolder.getInstance().logException(eNoConnection);
            } catch (IOException e) {
                AppResourceHolder.getInstance().logException(e);
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }

        return response;
    }

    /**
     * @return The current count, or 0 if it cannot be read.
     */
    public final int getNotificationCount() {
        // Any exception from UserDatabase yields 0, so 0 means either no unread items or a failed
        // read.
        int unreadActivities = 0;
        try {
            unreadActivities = UserDatabase.getInstance(context).countPhotos();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        return unreadActivities;
    }

    /**
     * Loads a page of projects from the server. Identical filter sets are answered from cache2 for
     * 300 seconds unless ignoreCache is true.
     */
    public final PhotoChangeSet loadProjects(
            Integer offset,
            Integer userFilter,
            String dsFilter,
            String spFilter,
            ArrayList sptFilter,
            ArrayList gcFilter,
            boolean isRandomLoading,
            ArrayList randomIdsToExclude,
            int limit,
            boolean userInFollowing,
            boolean isPopular,
            boolean myFavorites,
            Boolean ignoreCache,
            ArrayList diaryIds,
            ArrayList sadToExclude,
            Boolean alreadyRetried) {
        PhotoChangeSet result = null;
        try {
            String cacheKey = null;

            // Sorting makes the cache key independent of the order the caller picked filters in.
            // It sorts the caller's list in place, and the joined "spt" value is sent in sorted
            // order.
            if (sptFilter != null && sptFilter.size() > 1)
                Collections.sort(sptFilter);
            if (gcFilter != null && gcFilter.size() > 1)
                Collections.sort(gcFilter);

            // Requests for explicit diary ids never get a cache key, so they always go to the
            // server.
            if (diaryIds == null) {
                cacheKey = buildCacheKey(offset, limit, userFilter, dsFilter, spFilter, sptFilter, gcFilter, isRandomLoading, isPopular, userInFollowing, myFavorites);
            }
            // Cached results are reused for 300 seconds
            if ((ignoreCache == null || !ignoreCache) && cacheKey != null && diaryIds == null && this.cache2.containsKey(cacheKey)) {
                // The name is misleading: this is the expiry time in seconds, not an elapsed time.
                // For example, an entry stored at 1000 is reused while nowSeconds() is below 1300.
                long sinceLastUpdate = this.cache2.get(cacheKey).timestamp + 300L;
                if (sinceLastUpdate > AppUtils.getInstance().nowSeconds()) {
                    PhotoChangeSet p = cache2.get(cacheKey).data;
                    // The flag is set on the object held in the cache itself, so every later hit
                    // returns that same instance already marked as cached.
                    p.pending = true;
                    return p;
                }
            }

            HttpEntityEnclosingRequestBase downloadProjectsRequest = createRequest(true);

            ArrayList<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("command", "getProjects"));
            pairs.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
            pairs.add(new BasicNameValuePair("dach", this.getBooleanPref("us_privacyOnlyShowDachProjects", false) ? "1" : "0"));
            pairs.add(new BasicNameValuePair("lmt", String.valueOf(limit)));

            // A negative userFilter is treated the same as no filter.
            if (userFilter != null && userFilter >= 0) {
                pairs.add(new BasicNameValuePair("usf", String.valueOf(userFilter)));
            }
            if (diaryIds != null && diaryIds.size() > 0) {
                pairs.add(new BasicNameValuePair("ids", AppUtils.getInstance().joinComma(diaryIds)));
            }
            if (userInFollowing) {
                pairs.add(new BasicNameValuePair("uif", "1"));
            }
            // The ad-free flag needs an active subscription and the ads preference switched off.
            if (isSubscribed() && !getBooleanPref("us_showAds", false)) {
                pairs.add(new BasicNameValuePair("nad", "1"));
            }
            if (sadToExclude != null && sadToExclude.size() > 0) {
                pairs.add(new BasicNameValuePair("sad", AppUtils.getInstance().joinWithComma(sadToExclude)));
            }

            if (isPopular) {
                pairs.add(new BasicNameValuePair("pop", "1"));
            }

            if (isRandomLoading) {
                pairs.add(new BasicNameValuePair("rnd", "1"));
                if (randomIdsToExclude != null && randomIdsToExclude.size() > 0) {
                    pairs.add(new BasicNameValuePair("rndi", AppUtils.getInstance().joinWithComma(randomIdsToExclude)));
                }
            } else {
                // The offset is sent only for non-random loads without a user filter. An offset of
                // 0 or null is simply left out.
                if (offset != null && offset > 0 && userFilter == null) {
                    pairs.add(new BasicNameValuePair("ofs", String.valueOf(offset)));
                }
            }

            if (!TextUtils.isEmpty(spFilter)) {
                pairs.add(new BasicNameValuePair("spf", spFilter));
            }
            if (!TextUtils.isEmpty(dsFilter)) {
                pairs.add(new BasicNameValuePair("dsf", dsFilter));
            }

            if (sptFilter != null && sptFilter.size() > 0) {
                pairs.add(new BasicNameValuePair("spt", AppUtils.getInstance().joinWithComma(sptFilter)));
            }
            if (gcFilter != null && gcFilter.size() > 0) {
                pairs.add(new BasicNameValuePair("gc", AppUtils.getInstance().joinWithComma(gcFilter)));
            }
            if (myFavorites) {
                pairs.add(new BasicNameValuePair("myf", "1"));
            }

            downloadProjectsRequest.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();

            HttpResponse response = httpClient.execute(downloadProjectsRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            InputStream is = response.getEntity().getContent();
            try {
                if (statusCode == HttpStatus.SC_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    JsonObject root = (JsonObject) JsonParser.parseReader(reader);
                    try {
                        // All three attributes must be present. If any is missing, the exception
                        // is logged here and result stays null, which also means the response is
                        // not cached.
                        int count = root.getAsJsonObject("@attributes").getAsJsonPrimitive("count").getAsInt();
                        int hidden = root.getAsJsonObject("@attributes").getAsJsonPrimitive("hidden").getAsInt();
                        int lim = root.getAsJsonObject("@attributes").getAsJsonPrimitive("lim").getAsInt();

                        // A response with a nonzero count but no "diaryitem" leaves result null.
                        // Only an explicit count of 0 produces an empty row.
                        if (root.has("diaryitem")) {
                            result = parseItems(root, cacheKey, hidden, lim);
                        } else if (count == 0) {
                            result = new PhotoChangeSet(true, false, null);
                        }
                    } catch (Exception ex) {
                        AppResourceHolder.getInstance().logException(ex);
                    }
                    httpClient.close();
                } else if (statusCode == HttpStatus.SC_UNAUTHORIZED && (alreadyRetried == null || !alreadyRetried)) {
                    invalidateAuthToken();
                    return loadProjects(offset, userFilter, dsFilter, spFilter, sptFilter, gcFilter, isRandomLoading, randomIdsToExclude, limit, userInFollowing, isPopular, myFavorites, ignoreCache, diaryIds, sadToExclude, Boolean.TRUE);
                }
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            } finally {
                httpClient.close();
            }
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
        // Null means a failed, non-200 or repeated-401 response, not an empty list. Empty lists
        // come back as a PhotoChangeSet.
        return result;
    }

    /**
     * Clears only in-memory state. The persistent cache map is left alone, because
     * clearMarketCache handles that.
     */
    public final void clearCache() {
        this.fetchListener = null;
        if (this.cache2 != null) {
            this.cache2.clear();
        }
        if (this.callbacks != null) {
            this.callbacks.clear();
        }
        if (this.adStates != null) {
            this.adStates.clear();
        }
        this.backupStore = null;
    }

    /**
     * Returns the raw response body on 200. Any other status is thrown, logged and returned as
     * null.
     */
    public final String changeMail(String currentPasswordOrEmpty, String newEmail, String fbToken, Boolean alreadyRetried) {
        try {
            String result = null;
            HttpEntityEnclosingRequestBase changeMailRequest = createRequest(true);
            ArrayList<NameValuePair> pairs = new ArrayList<>();

            pairs.add(new BasicNameValuePair("command", "changeMail"));
            String country = getStringPref("us_country", "--");
            pairs.add(new BasicNameValuePair("country", country));
            pairs.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
            pairs.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
            pairs.add(new BasicNameValuePair("mail", newEmail));

            // A Facebook token takes the place of the password. Only one of the two credentials is
            // ever sent.
            if (fbToken != null) {
                pairs.add(new BasicNameValuePair("fbToken", fbToken));
            } else {
                pairs.add(new BasicNameValuePair("password", currentPasswordOrEmpty));
            }

            changeMailRequest.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();
            HttpResponse response = httpClient.execute(changeMailRequest);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED && (alreadyRetried == null || !alreadyRetried)) {
                httpClient.close();
                invalidateAuthToken();
                return changeMail(currentPasswordOrEmpty, newEmail, fbToken, Boolean.TRUE);
            } else {
                httpClient.close();
                throw new IOException("Server returned non-OK status: " + statusCode);
            }
            return result;
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
        return null;
    }

    /**
     * Removes only the current user's market entries, matched by the key prefix
     * "<userKey>_market_", and leaves other users' entries alone. The entries are removed through
     * the iterator so the map is changed safely while it is being walked.
     */
    public final void clearMarketCache() {
        try {
            Iterator<Map.Entry> it = cache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry item = it.next();
                String cacheKey = (String) item.getKey();
                if (cacheKey.startsWith(getUserKey() + "_market_")) {
                    it.remove();
                }
            }
            flush(false);
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Passing a null subscribe throws when it is unboxed. That exception is logged and the method
     * returns null.
     */
    public final String subscribeNewsletter(Boolean subscribe, Boolean alreadyRetried) {
        CloseableHttpClient httpClient = null;
        String result = null;
        try {
            HttpEntityEnclosingRequestBase subRequest = createRequest(true);
            ArrayList<NameValuePair> pairs = new ArrayList<>();

            pairs.add(new BasicNameValuePair("command", "subscribeNewsletter"));
            pairs.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
            pairs.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));

            String country = getStringPref("us_country", "--");
            pairs.add(new BasicNameValuePair("country", country));
            pairs.add(new BasicNameValuePair("subscribe", subscribe ? "1" : "0"));

            subRequest.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
            httpClient = createHttpClient();
            HttpResponse response = httpClient.execute(subRequest);

            int statusCode = response.getStatusLine().getStatusCode();
            // The client is closed on every path before the method returns or retries.
            if (statusCode == HttpStatus.SC_OK) {
                String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
                result = body;
            } else if (statusCode == HttpStatus.SC_UNAUTHORIZED && (alreadyRetried == null || !alreadyRetried)) {
                httpClient.close();
                invalidateAuthToken();
                return subscribeNewsletter(subscribe, Boolean.TRUE);
            } else {
                httpClient.close();
                throw new IOException("Server returned non-OK status: " + statusCode);
            }
        } catch (IOException ex) {
            AppResourceHolder.getInstance().logException(ex);
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
        return result;
    }

	/**
	 * Fetches details of project id, serving a cached result while it is fresh. A null or false
	 * retry allows one re-authentication attempt after a 401; TRUE disables it.
	 */
	public final SyncState loadProject(int id, Boolean retry) {
		if (callbacks.get(id) != null) {
			// The entry is reused while its stamp plus 300 is greater than the current reading of
			// the same source used to stamp it when stored. For example, stamped at 1000, it is
			// served until the reading reaches 1300, then removed and fetched again.
			if (TimestampedState.getTimestamp((TimestampedState) callbacks.get(id)) + (5 * 60) > androidx.activity.e_2.b()) {
				return TimestampedState.getState((TimestampedState) callbacks.get(id));
			} else {
				callbacks.remove(id);
			}
		}
		SyncState state = new SyncState();
		try {
			HttpEntityEnclosingRequestBase request = createRequest(true);
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("command", "getProjectDetails"));
			// "--" is sent when no country preference is stored.
			pairs.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
			pairs.add(new BasicNameValuePair("id", String.valueOf(id)));
			request.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
			CloseableHttpClient httpClient = createHttpClient();
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			InputStream content = response.getEntity().getContent();
			try {
				if (statusCode == 200) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
					// The whole body has to be one JSON document
					JsonElement json;
					try {
						JsonReader jsonReader = new JsonReader(reader);
						json = JsonParser.parseReader(jsonReader);
						// A bare JSON null passes this check. The cast below then fails for it, as
						// it does for any non-object body. The surrounding handler logs that, and
						// the state is returned empty.
						if (!(json instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
							throw new JsonSyntaxException("Did not consume the entire document.");
						}
					} catch (MalformedJsonException e) {
						throw new JsonSyntaxException(e);
					} catch (IOException e) {
						throw new JsonIOException(e);
					} catch (NumberFormatException e) {
						throw new JsonSyntaxException(e);
					}
					JsonObject jsonObject = (JsonObject) json;
					try {
						JsonElement j;
						// Only an answer reporting exactly one project, with an object under
						// "project", fills the state. Anything else leaves it empty.
						if (jsonObject.getAsJsonObject("@attributes").getAsJsonPrimitive("count").getAsInt() == 1
								&& jsonObject.has("project") && (j = jsonObject.get("project")).isJsonObject()) {
							JsonObject p = (JsonObject) j;
							JsonObject project = p.getAsJsonObject("@attributes");
							int projectId = project.get("id").getAsInt();
							if (project.has("sumfct")) {
								try {
									// A malformed "sumfct" only loses the params. The remaining
									// fields are still read.
									state.setParams(AppUtils.getInstance().parseKeyValueString(AppUtils.getInstance().unescapeXml(project.get("sumfct").getAsString()), "~§"));
								} catch (Exception e) {
									AppResourceHolder.getInstance().logException(e);
								}
							}
							// Comments are only taken over when the answer belongs to the requested project
							if (projectId == id && p.has("comment")) {
								JsonElement c = p.get("comment");
								// A comment arrives as a single object or as an array of objects.
								// In the single case any missing required attribute aborts the
								// outer try, which also skips the project fields below.
								if (c.isJsonObject()) {
									Comment comment;
									JsonObject commentAttributes = ((JsonObject) c).getAsJsonObject("@attributes");
									ArrayList<Integer> pictureIds = new ArrayList<>();
									// A photo can likewise be one object or an array. Bad array
									// entries are dropped one by one.
									if (((JsonObject) c).has("photo")) {
										JsonElement pic = ((JsonObject) c).get("photo");
										if (pic.isJsonObject()) {
											pictureIds.add(((JsonObject) pic).getAsJsonObject("@attributes").get("id").getAsInt());
										} else if (pic.isJsonArray()) {
											for (JsonElement photo : (JsonArray) pic) {
												try {
													pictureIds.add(((JsonObject) photo).getAsJsonObject("@attributes").get("id").getAsInt());
												} catch (Exception e) {
													AppResourceHolder.getInstance().logException(e);
												}
											}
										}
									}
									String pictureFull = null;
									// Absent or empty picture strings stay null rather than
									// becoming empty strings.
									if (commentAttributes.has("trlg")) {
										if (!TextUtils.isEmpty(commentAttributes.get("trlg").getAsString())) {
											pictureFull = AppUtils.getInstance().unescapeXml(commentAttributes.get("trlg").getAsString());
										}
									}
									String pictureLarge = null;
									if (commentAttributes.has("tren")) {
										if (!TextUtils.isEmpty(commentAttributes.get("tren").getAsString())) {
											pictureLarge = AppUtils.getInstance().unescapeXml(commentAttributes.get("tren").getAsString());
										}
									}
									String pictureSmall = null;
									if (commentAttributes.has("trde")) {
										if (!TextUtils.isEmpty(commentAttributes.get("trde").getAsString())) {
											pictureSmall = AppUtils.getInstance().unescapeXml(commentAttributes.get("trde").getAsString());
										}
									}
									// "id", "user" and "text" are required. Missing "tsc", "tsu"
									// or "rpl" become null, and "sticky" and "norp" are true only
									// for the string "1".
									comment = new Comment("commentProject", commentAttributes.get("id").getAsInt(),
											commentAttributes.get("user").getAsInt(),
											AppUtils.getInstance().unescapeXml(commentAttributes.get("text").getAsString()),
											pictureFull, pictureLarge, pictureSmall,
											commentAttributes.has("tsc") ? Long.valueOf(commentAttributes.get("tsc").getAsLong()) : null,
											commentAttributes.has("tsu") ? Long.valueOf(commentAttributes.get("tsu").getAsLong()) : null,
											pictureIds,
											commentAttributes.has("sticky") ? Boolean.valueOf(commentAttributes.get("sticky").getAsString().equals("1")) : false,
											commentAttributes.has("rpl") ? commentAttributes.get("rpl").getAsInt() : null,
											commentAttributes.has("norp") ? Boolean.valueOf("1".equals(commentAttributes.get("norp").getAsString())) : false);
									if (commentAttributes.has("lik")) {
										if (commentAttributes.get("lik").getAsInt() == 1) {
											comment.setLikedByMe(true);
										}
									}
									if (commentAttributes.has("likers")) {
										comment.setCommentLikingUsers(AppUtils.getInstance().parseIntList(commentAttributes.get("likers").getAsString()));
									}
									// Comments are keyed by id, so a repeated id replaces the
									// earlier entry.
									state.getCache().put(commentAttributes.get("id").getAsInt(), comment);
								} else if (c.isJsonArray()) {
									// Each array element has its own try, so one malformed comment
									// is logged and the others are still cached.
									for (JsonElement comments : (JsonArray) c) {
										try {
											JsonObject o = (JsonObject) comments;
											JsonObject commentAttributes = o.getAsJsonObject("@attributes");
											ArrayList<Integer> pictureIds = new ArrayList<>();
											if (o.has("photo")) {
												JsonElement pic = o.get("photo");
												if (pic.isJsonObject()) {
													pictureIds.add(((JsonObject) pic).getAsJsonObject("@attributes").get("id").getAsInt());
												} else if (pic.isJsonArray()) {
													for (JsonElement photo : (JsonArray) pic) {
														try {
															pictureIds.add(((JsonObject) photo).getAsJsonObject("@attributes").get("id").getAsInt());
														} catch (Exception e) {
															AppResourceHolder.getInstance().logException(e);
														}
													}
												}
											}
											String pictureFull = null;
											if (commentAttributes.has("trlg")) {
												if (!TextUtils.isEmpty(commentAttributes.get("trlg").getAsString())) {
													pictureFull = AppUtils.getInstance().unescapeXml(commentAttributes.get("trlg").getAsString());
												}
											}
											String pictureLarge = null;
											if (commentAttributes.has("tren")) {
												if (!TextUtils.isEmpty(commentAttributes.get("tren").getAsString())) {
													pictureLarge = AppUtils.getInstance().unescapeXml(commentAttributes.get("tren").getAsString());
												}
											}
											String pictureSmall = null;
											if (commentAttributes.has("trde")) {
												if (!TextUtils.isEmpty(commentAttributes.get("trde").getAsString())) {
													pictureSmall = AppUtils.getInstance().unescapeXml(commentAttributes.get("trde").getAsString());
												}
											}
											Comment comment = new Comment("commentProject", commentAttributes.get("id").getAsInt(),
													commentAttributes.get("user").getAsInt(),
													AppUtils.getInstance().unescapeXml(commentAttributes.get("text").getAsString()),
													pictureFull, pictureLarge, pictureSmall,
													commentAttributes.has("tsc") ? Long.valueOf(commentAttributes.get("tsc").getAsLong()) : null,
													commentAttributes.has("tsu") ? Long.valueOf(commentAttributes.get("tsu").getAsLong()) : null,
													pictureIds,
													commentAttributes.has("sticky") ? Boolean.valueOf(commentAttributes.get("sticky").getAsString().equals("1")) : false,
													commentAttributes.has("rpl") ? commentAttributes.get("rpl").getAsInt() : null,
													commentAttributes.has("norp") ? Boolean.valueOf("1".equals(commentAttributes.get("norp").getAsString())) : false);
											if (commentAttributes.has("lik")) {
												if (commentAttributes.get("lik").getAsInt() == 1) {
													comment.setLikedByMe(true);
												}
											}
											if (commentAttributes.has("likers")) {
												comment.setCommentLikingUsers(AppUtils.getInstance().parseIntList(commentAttributes.get("likers").getAsString()));
											}
											state.getCache().put(commentAttributes.get("id").getAsInt(), comment);
										} catch (Exception e) {
											AppResourceHolder.getInstance().logException(e);
										}
									}
								}
							}
							// The project fields are read in order inside one try. A failure keeps
							// the fields already set and skips the rest.
							try {
								if (project.has("fav")) {
									if (project.get("fav").getAsInt() == 1) {
										state.markCancelled();
									}
								}
								if (project.has("like")) {
									if (project.get("like").getAsInt() == 1) {
										state.markFinished();
									}
								}
								if (project.has("favs")) {
									state.setProgress(project.get("favs").getAsInt());
								}
								// A "likers" list takes precedence, and "liks" is used for the
								// count only when no list is present.
								if (project.has("likers")) {
									state.setItems(AppUtils.getInstance().parseIntList(project.get("likers").getAsString()));
								} else if (project.has("liks")) {
									state.setItemCount(project.get("liks").getAsInt());
								}
								if (project.has("text")) {
									state.setTitle(AppUtils.getInstance().unescapeXml(project.get("text").getAsString()));
								}
								if (project.has("nocom")) {
									if ("1".equals(project.get("nocom").getAsString())) {
										state.markStarted();
									}
								}
								if (project.has("tren")) {
									// Values are trimmed first, so whitespace-only entries are
									// ignored.
									if (!TextUtils.isEmpty(project.get("tren").getAsString().trim())) {
										state.setMessage(AppUtils.getInstance().unescapeXml(project.get("tren").getAsString().trim()));
									}
								}
								if (project.has("trde")) {
									if (!TextUtils.isEmpty(project.get("trde").getAsString().trim())) {
										state.setUrl(AppUtils.getInstance().unescapeXml(project.get("trde").getAsString().trim()));
									}
								}
								if (project.has("trfen")) {
									if (!TextUtils.isEmpty(project.get("trfen").getAsString().trim())) {
										state.setPath(AppUtils.getInstance().unescapeXml(project.get("trfen").getAsString().trim()));
									}
								}
								if (project.has("trfde")) {
									if (!TextUtils.isEmpty(project.get("trfde").getAsString().trim())) {
										state.setTag(AppUtils.getInstance().unescapeXml(project.get("trfde").getAsString().trim()));
									}
								}
							} catch (Exception e) {
								AppResourceHolder.getInstance().logException(e);
							}
						}
					} catch (Exception e) {
						AppResourceHolder.getInstance().logException(e);
					}
				} else if (statusCode == 401 && (retry == null || !retry)) {
					// Unauthorized: invalidate the token and ask once more
					invalidateAuthToken();
					// The nested call caches its own result. A second 401 is not retried; it falls
					// through with an empty state, which is then cached.
					return loadProject(id, Boolean.TRUE);
				}
			} catch (Exception e) {
				AppResourceHolder.getInstance().logException(e);
			} finally {
				// Closing here also runs after the nested retry call has returned.
				httpClient.close();
			}
		} catch (Exception e) {
			SyncState.enableRetry(state);
			AppResourceHolder.getInstance().logException(e);
		}
		// Only states marked for retry by the outer handler skip the cache, so the next call
		// fetches again. Failures caught by the inner handlers still leave a cached, possibly
		// empty state.
		if (!SyncState.isRetry(state)) {
			callbacks.put(id, new TimestampedState(state, androidx.activity.e_2.b()));
		}
		return state;
	}

    // resets the subscription related settings of the user to their defaults
    public final void resetUserSettings() {
        // Ads are switched back on and every subscription flag cleared. The price is stored as the
        // string "0", not a number, so readers of "us_prc" must expect a String.
        putPrefForUser(Boolean.TRUE, "us_showAds");
        Boolean no = Boolean.FALSE;
        putPrefForUser(no, "us_sup");
        putPrefForUser(no, "us_pp");
        putPrefForUser(no, "us_gp");
        putPrefForUser(no, "us_sp");
        putPrefForUser("", "us_sku");
        putPrefForUser(no, "us_sub");
        putPrefForUser("", "us_tok");
        putPrefForUser(no, "us_cns");
        putPrefForUser(0L, "us_exp");
        putPrefForUser(no, "supExpDiag");
        putPrefForUser(com.bumptech.glide.c_2.i(), "us_cur");
        putPrefForUser("0", "us_prc");
    }

    // saves or deletes a note on the server and uploads its new photos
    public final String saveNote(final String noteId, final String versionToken, final boolean delete, Boolean mustLogin) {
        // Returns the raw server reply on HTTP 200, whatever its content, and null on any
        // exception. That includes a second 401, a missing note when not deleting, or an upload
        // that fails partway.
        String retval = null;
        try {
            // Only notes cached for the current user key can be saved. When delete is false, a
            // missing note causes an exception that ends in the catch and returns null.
            Note note = (Note) ((HashMap) notesByUser.get(getUserKey())).get(noteId);
            // Maps the uploaded file name to the photo's local negative id, so the "key=id=hash"
            // entries in the reply can be matched back to local photos.
            HashMap uploadIds = new HashMap();

            // send POST-Request

            final HttpEntityEnclosingRequestBase request = createRequest(true);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            builder.addPart("command", new StringBody("createUpdateNote", PreloadDefaults.jsonContentType));
            builder.addPart("country", new StringBody(getStringPref("us_country", "--"),
                    PreloadDefaults.jsonContentType));
            builder.addPart("language", new StringBody(AppUtils.getInstance().getLanguageCode(),
                    PreloadDefaults.jsonContentType));
            builder.addPart("loc", new StringBody(AppUtils.getInstance().getLocaleOrDefault(),
                    PreloadDefaults.jsonContentType));

            final StringBody idPart = new StringBody(noteId, PreloadDefaults.jsonContentType);
            builder.addPart("id", idPart);
            final StringBody vtPart = new StringBody(versionToken, PreloadDefaults.jsonContentType);
            builder.addPart("vt", vtPart);

            // A delete request carries only the id and version token, so the note itself is never
            // read on this path.
            if (delete) {
                StringBody part = new StringBody("1", PreloadDefaults.jsonContentType);
                builder.addPart("delete", part);
            } else {

                StringBody part;
                String noteType;
                // The instanceof checks run in this order, so a class matching more than one gets
                // the first code. Any unknown note type is sent as "1", the same as TextNote.
                if (note instanceof SizeNote) {
                    noteType = "2";
                } else if (note instanceof PurchaseListNote) {
                    noteType = "3";
                } else if (note instanceof TextNote) {
                    noteType = "1";
                } else if (note instanceof FabricsSewingSupply) {
                    noteType = "4";
                } else if (note instanceof HaberdasherySewingSupply) {
                    noteType = "5";
                } else if (note instanceof SewingPatternSewingSupply) {
                    noteType = "6";
                } else if (note instanceof FileSewingSupply) {
                    noteType = "7";
                } else {
                    noteType = "1";
                }

                part = new StringBody(noteType, PreloadDefaults.jsonContentType);
                builder.addPart("type", part);
                part = new StringBody((note.getText() == null ? "" : note.getText()),
                        PreloadDefaults.jsonContentType);
                builder.addPart("text", part);
                part = new StringBody((note.getName() == null ? "" : note.getName()), PreloadDefaults.jsonContentType);
                builder.addPart("name", part);
                part = new StringBody((note.isArchived() ? "1" : "0"), PreloadDefaults.jsonContentType);
                builder.addPart("arc", part);

                // "dir" is sent only when the directory is non-empty, so an empty directory and a
                // null directory reach the server the same way.
                if (!TextUtils.isEmpty(note.getDirectory())) {
                    part = new StringBody(note.getDirectory(), PreloadDefaults.jsonContentType);
                    builder.addPart("dir", part);
                }

                // encode fields
                if (note instanceof SizeNote) {
                    part = new StringBody(AppUtils.getInstance().concurrentMapToString(
                            ((SizeNote) note).getSizes()), PreloadDefaults.jsonContentType);
                    builder.addPart("fields", part);
                } else if (note instanceof PurchaseListNote) {
                    part = new StringBody(((PurchaseListNote) note).encodeItems(), PreloadDefaults.jsonContentType);
                    builder.addPart("fields", part);
                } else if (note instanceof FabricsSewingSupply) {
                    part = new StringBody(AppUtils.getInstance().concurrentMapToString(
                            ((FabricsSewingSupply) note).getFields()), PreloadDefaults.jsonContentType);
                    builder.addPart("fields", part);
                } else if (note instanceof HaberdasherySewingSupply) {
                    part = new StringBody(AppUtils.getInstance().concurrentMapToString(
                            ((HaberdasherySewingSupply) note).getFields()), PreloadDefaults.jsonContentType);
                    builder.addPart("fields", part);
                } else if (note instanceof SewingPatternSewingSupply) {
                    part = new StringBody(AppUtils.getInstance().concurrentMapToString(
                            ((SewingPatternSewingSupply) note).getFields()), PreloadDefaults.jsonContentType);
                    builder.addPart("fields", part);
                } else if (note instanceof FileSewingSupply) {
                    part = new StringBody(AppUtils.getInstance().concurrentMapToString(
                            ((FileSewingSupply) note).getFields()), PreloadDefaults.jsonContentType);
                    builder.addPart("fields", part);
                } else if (note instanceof TextNote) {
                    // plain text notes have no fields
                }

                // List of Photo ids present on server
                List remotePhotos = new ArrayList();
                int imgCnt = 0;

                // Load photos
                if (note.getPhotos() != null && note.getPhotos().size() > 0) {
                    for (int photoId : note.getPhotos()) {
                        // Negative ids mark photos that exist only locally and must be uploaded.
                        // Non-negative ids are already on the server and are sent back only by id
                        // in "photos".
                        if (photoId < 0) {

                            // upload new file
                            Photo p = UserDatabase.getInstance(context).getPhoto(photoId);
                            // A local photo without a private file is skipped silently. It is
                            // neither uploaded nor listed in "photos".
                            if (p != null && p.hasPrivateFile()) {
                                String fn = AppUtils.getInstance().fileNameFromPath(p
                                        .getPrivateFile().getName());
                                uploadIds.put(fn, photoId);
                                FileBody fileBody = new FileBody(p.getPrivateFile(),
                                        ContentType.DEFAULT_BINARY);
                                // File parts are numbered from zero without gaps (file0, file1,
                                // ...), and "imgcnt" tells the server how many there are. Example:
                                // two new photos give file0, file1 and imgcnt "2".
                                builder.addPart("file" + imgCnt, fileBody);
                                imgCnt++;
                            }
                        } else {
                            // already uploaded
                            remotePhotos.add(photoId);
                        }
                    }
                }

                part = new StringBody(String.valueOf(imgCnt), PreloadDefaults.jsonContentType);
                builder.addPart("imgcnt", part);
                part = new StringBody(AppUtils.getInstance().joinWithSeparator(
                        remotePhotos, ","), PreloadDefaults.jsonContentType);
                builder.addPart("photos", part);
                // A null main photo is sent as an empty value. A local main photo is sent as its
                // file name, the same key used for its upload part. If that local photo has no
                // private file, no "mainphoto" part is sent at all.
                if (note.getMainPhoto() == null) {
                    part = new StringBody("", PreloadDefaults.jsonContentType);
                    builder.addPart("mainphoto", part);
                } else if (note.getMainPhoto() < 0) {
                    Photo p = UserDatabase.getInstance(context).getPhoto(note.getMainPhoto());
                    if (p != null && p.hasPrivateFile()) {

                        String fn = AppUtils.getInstance().fileNameFromPath(p.getPrivateFile()
                                .getName());
                        part = new StringBody(fn, PreloadDefaults.jsonContentType);
                        builder.addPart("mainphoto", part);
                    }
                } else {
                    part = new StringBody(String.valueOf(note.getMainPhoto()), PreloadDefaults.jsonContentType);
                    builder.addPart("mainphoto", part);
                }
            }

            final HttpEntity entity = builder.build();

            final ProgressListener pListener = new EntityConfig(2);

            // create ProgressHttpEntity from MultiPartEntityBuilders entity
            request.setEntity(new ProgressHttpEntity(entity, pListener));
            CloseableHttpClient httpclient = createHttpClient();
            HttpResponse response = httpclient.execute(request);

            if (response.getStatusLine().getStatusCode() == 200) {
                retval = EntityUtils.toString(response.getEntity(), "UTF-8");

                httpclient.close();

                try {
                    if (retval.startsWith("OK_NOTE_SAVED~@")) {

                        // The limit of -1 keeps trailing empty entries instead of dropping them.
                        // Example: "OK_NOTE_SAVED~@a.jpg=42=abc" gives the entry "a.jpg=42=abc",
                        // which splits into key "a.jpg", server id 42 and hash "abc".
                        String[] versions = retval.split("~@", -1);

                        if (versions.length > 1) {
                            boolean hasUpdatedNotes = false;

                            Photo photo = null;

                            String key;
                            int id;
                            int oldId;
                            String hash;

                            HashSet filesToDelete = new HashSet();
                            int type = 0;

                            // parse entries of uploaded photos
                            for (int i = 1; i < versions.length; i++) {
                                try {
                                    // key=new id on server=hash

                                    String vers = versions[i];
                                    String[] parts = vers.split("=", -1);

                                    // Entries without exactly three parts, and keys that are not
                                    // among this request's uploads, are passed over. They still
                                    // count toward hasUpdatedNotes.
                                    if (parts.length == 3) {
                                        key = parts[0];
                                        id = Integer.valueOf(parts[1]);
                                        hash = parts[2];

                                        // get photo
                                        if (uploadIds.containsKey(key)) {
                                            try {
                                                // find and update local photo
                                                oldId = (Integer) uploadIds.get(key);

                                                photo = UserDatabase.getInstance(context).getPhoto(oldId);

                                                // Both file references are taken before
                                                // updateUploadedPhoto, so the copying and the
                                                // cleanup below work on the files that were
                                                // uploaded.
                                                File privFile = photo.getPrivateFile();
                                                File pubFile = photo.getPublicFile();

                                                cachePhoto(photo, id, hash);

                                                boolean photoCached = isPhotoCached(id);
                                                if (!photoCached) {
                                                    // The private file is copied into the cache under
                                                    // its hash, unless a copy for the new server id is
                                                    // already there.
                                                    AppUtils.getInstance().copyFile(privFile,
                                                            new File(getCacheDir2(), hash));
                                                }

                                                boolean photoDownloaded = isPhotoDownloaded(id);
                                                if (!photoDownloaded) {
                                                    if (pubFile != null && pubFile.exists()) {
                                                        AppUtils.getInstance().copyFile(pubFile,
                                                                new File(getPhotoDir(), hash));
                                                    } else {
                                                        // When there is no public file, a thumbnail scaled
                                                        // to fit 250x250 is built from the private file.
                                                        Bitmap bmp = AppUtils.getInstance().scaleBitmap(
                                                                BitmapFactory.decodeFile(privFile
                                                                        .getAbsolutePath()),
                                                                250, 250, false);
                                                        AsyncTask saveTask2 = new BitmapSaveTask(
                                                                new File(getPhotoDir(), hash), bmp, 1);
                                                        saveTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                                new Void[0]);
                                                        // Blocks until the thumbnail is written, so it is in
                                                        // place before this method returns.
                                                        saveTask2.get();
                                                    }
                                                }

                                                // Deletion is postponed until the notes and projects
                                                // have been saved. The set makes sure each file is
                                                // deleted only once.
                                                filesToDelete.add(privFile);
                                                filesToDelete.add(pubFile);

                                                // combine the usage state of this photo with the previous ones
                                                int tmpType = getUsageState(oldId, id);
                                                if (type != 3) {
                                                    if (tmpType == type || tmpType == 0) {
                                                        // unchanged, do nothing
                                                    } else {
                                                        if (tmpType == 3) {
                                                            type = 3;
                                                        } else if (tmpType == 1) {
                                                            if (type == 2) {
                                                                type = 3;
                                                            } else {
                                                                type = 1;
                                                            }
                                                        } else if (tmpType == 2) {
                                                            if (type == 1) {
                                                                type = 3;
                                                            } else {
                                                                type = 2;
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e1) {
                                                AppResourceHolder.getInstance().logException(e1);
                                            }
                                        }
                                    }
                                    // Set for every entry whose parsing did not throw, even when
                                    // no photo matched it. A save can therefore happen with type
                                    // still 0, and in that case neither file is written.
                                    hasUpdatedNotes = true;
                                } catch (Exception e2) {
                                    AppResourceHolder.getInstance().logException(e2);
                                }
                            }

                            if (hasUpdatedNotes) {
                                // State 1 or 3 saves the notes and state 2 or 3 saves the
                                // projects.
                                if (type == 3 || type == 1) {
                                    saveNotesToFile(true);
                                }
                                if (type == 3 || type == 2) {
                                    saveProjectsToFile(true);
                                }
                            }

                            // cleanup
                            Iterator iterator = filesToDelete.iterator();
                            File file;
                            while (iterator.hasNext()) {
                                file = (File) iterator.next();
                                try {
                                    file.delete();
                                } catch (Exception e) {
                                    AppResourceHolder.getInstance().logException(e);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            } else {
                // On the first 401 the auth token is invalidated and the request is retried once
                // with mustLogin set to true. A second 401 falls through to the IOException, so
                // the recursion ends after two tries.
                if (response.getStatusLine().getStatusCode() == 401
                        && (mustLogin == null || !mustLogin)) {

                    httpclient.close();
                    invalidateAuthToken();
                    return saveNote(noteId, versionToken, delete, true);

                } else {
                    httpclient.close();
                    throw new IOException("Server returned non-OK status: "
                            + response.getStatusLine().getStatusCode());
                }
            }
        } catch (FileNotFoundException ex) {
            AppResourceHolder.getInstance().logException(ex);
            return null;
        } catch (ConnectException e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        } catch (IOException e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }

        return retval;
    }

    @Override
    public final void sendProgress(int status, Messenger m, String key) {
        if (m != null) {
            sendMessage(status, key, m, "syncStatus", "syncStatusText");
        }

        if (activeKeys != null && activeKeys.size() > 0) {
            // Status 9998 goes only to m, never to the other registered messengers.
            if (status != 9998) {
                Iterator<Messenger> iterator = activeKeys.iterator();
                Messenger tmpM;
                while (iterator.hasNext()) {
                    tmpM = iterator.next();
                    if (tmpM != m) {
                        sendMessage(status, key, tmpM, "syncStatus", "syncStatusText");
                    }
                }
            }

            // Once 9999 has been sent, all registrations are dropped, so later statuses reach only
            // the messenger passed in.
            if (status == 9999) {
                activeKeys.clear();
            }
        }
    }

    public final ConcurrentHashMap getCache() {
        // Loads the stores on first use.
        if (stores == null) {
            loadStores(null);
        }
        return stores;
    }

    public final String changePassword(String oldPasswd, String newPasswd, String fbToken,
            Boolean mustLogin) {
        String retval = null;
        try {
            final HttpEntityEnclosingRequestBase request = createRequest(true);

            List nameValuePairs = new ArrayList(2);
            nameValuePairs.add(new BasicNameValuePair("command", "changePassword"));
            nameValuePairs.add(new BasicNameValuePair("country", getStringPref("us_country",
                    "--")));
            nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getInstance()
                    .getLanguageCode()));
            nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getInstance()
                    .getLocaleOrDefault()));
            nameValuePairs.add(new BasicNameValuePair("newpassword", newPasswd));
            // With a Facebook token, that token is sent in place of the old password, and the old
            // password is not sent at all.
            if (fbToken != null) {
                nameValuePairs.add(new BasicNameValuePair("fbToken", fbToken));
            } else {
                nameValuePairs.add(new BasicNameValuePair("password", oldPasswd));
            }
            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8));

            CloseableHttpClient httpclient = createHttpClient();

            HttpResponse response = httpclient.execute(request);

            if (response.getStatusLine().getStatusCode() == 200) {
                retval = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpclient.close();
            } else {
                // Same single retry after a 401 as in saveNote. Any failure returns null rather
                // than throwing.
                if (response.getStatusLine().getStatusCode() == 401
                        && (mustLogin == null || !mustLogin)) {

                    httpclient.close();
                    invalidateAuthToken();
                    return changePassword(oldPasswd, newPasswd, fbToken, true);
                } else {
                    httpclient.close();
                    throw new IOException("Server returned non-OK status: "
                            + response.getStatusLine().getStatusCode());
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
        return retval;
    }

    /**
     * Returns the durationMonths of the matching PlanSnapshot, or 0 if there is none. "us_fts"
     * takes priority over "us_sku". The sku is used only for a subscribed user with a non-empty
     * sku. Any exception, such as an sku missing from featureCache, also gives 0.
     */
    public final int getProductCount() {
        int retval = 0;
        try {
            final boolean hasFts = hasPref("us_fts");
            final ConcurrentHashMap temp = featureCache;
            if (hasFts && temp.containsKey(getStringPref("us_fts", ""))) {
                retval = ((PlanSnapshot) temp.get(getStringPref("us_fts", "")))
                        .durationMonths;
            } else if (isSubscribed() && hasPref("us_sku") && !"".equals(getStringPref(
                    "us_sku", ""))) {
                retval = ((PlanSnapshot) temp.get(getStringPref("us_sku", "")))
                        .durationMonths;
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return retval;
    }

    public final void loadAccountUser(Account account) {
        final AccountManager mgr = accountManager;
        // The forced-login flag is cleared first and set again below only when a password-less
        // account has no current token.
        putPrefForUser(Boolean.FALSE, "forceLoginDialog");

        removePref("loggedOut");

        String fbAccessToken = null;
        int userChatStatus = 0;

        try {
            AccountManager accMgr = AccountManager.get(context);

            String pw = (String) accMgr.getPassword(account);
            // An empty password means the account is signed in through Facebook. The token is
            // refreshed, and the account's "FBTOKEN" is rewritten only when it differs from the
            // current token.
            if (pw == null || pw.length() == 0) {
                AccessToken.refreshCurrentAccessTokenAsync();
                AccessToken fbSession = AccessToken.getCurrentAccessToken();

                if (fbSession == null) {
                    putPrefForUser(Boolean.TRUE, "forceLoginDialog");
                } else {
                    fbAccessToken = fbSession.getToken();
                    if (fbAccessToken != null && fbAccessToken.length() > 0) {
                        String accountToken = (String) accMgr.getUserData(account,
                                "FBTOKEN");
                        if (!fbAccessToken.equals(accountToken)) {
                            // set current valid fb access token
                            Log.i(PreloadDefaults.keyPrefixD, "Updating Facebook Access Token");
                            accMgr.setUserData(account, "FBTOKEN", fbAccessToken);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure here is only logged. The user is still loaded from the stored account
            // data.
            AppResourceHolder.getInstance().logException(e);
        }

        Integer photoId = null;
        // PHOTO_ID is optional. If it is missing or not a number, the user gets a null photo id.
        try {
            photoId = Integer.valueOf((String) mgr.getUserData(account, "PHOTO_ID"));
        } catch (Exception e) {
        }

        String mail = account.name;
        final String userKey = (String) mgr.getUserData(account, "USER_ID");
        // USER_ID is required. If it is missing or not a number, Integer.valueOf throws out of
        // this method and currentUser is left unchanged.
        int userId = Integer.valueOf(userKey);
        String userMail = (String) mgr.getUserData(account, "MAIL");
        String userShownName = (String) mgr.getUserData(account, "SHOWN_NAME");
        final String prefKey = (String) mgr.getUserData(account, "USER_ID");

        // The chat status is read from a preference whose key is built from the user id, and it
        // defaults to 0.
        userChatStatus = prefs.getInt(androidx.activity.e_2.h(Integer.valueOf(prefKey) + "_",
                "us_userChatable"), 0);
        currentUser = new CurrentUser(mail, userId, photoId, userMail, userShownName, account,
                userChatStatus);
        storeCurrentUser();
    }

    /**
     * Sends nothing and returns null when privacySettings is empty. retry is null or false on the
     * first call and true on the single retry after a 401.
     */
    public final String postPrivateSettings(HashSet<String> shownNames, HashMap<String, String> privacySettings, Boolean retry) {
        if (privacySettings.size() > 0) {
            try {
                HttpEntityEnclosingRequestBase httpRequest = createRequest(true);

                final List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("command", "updatePrivateSettings"));
                nameValuePairs.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
                nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
                nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
                nameValuePairs.add(new BasicNameValuePair("fields", AppUtils.getInstance().joinWithSeparator(shownNames, ",")));
                // Every entry becomes its own form field next to the fixed ones, so a settings key
                // equal to "command", "country" or "fields" adds a second field with that name.
                for (String pair : privacySettings.keySet()) {
                    String value = privacySettings.get(pair);
                    nameValuePairs.add(new BasicNameValuePair(pair, value));
                }

                httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8));

                CloseableHttpClient httpClient = createHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpRequest);

                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    httpClient.close();
                    // The notification sync timestamps are reset to 0 only when both home
                    // coordinates are part of this update.
                    if (privacySettings.containsKey("homelat") && privacySettings.containsKey("homelng")) {
                        putPrefForUser(0L, "syncNotificationsServerTs");
                        putPrefForUser(0L, "syncNotificationsLocalTs");
                    }

                    return response;
                } else if (statusCode == 401 && (retry == null || !retry)) {
                    httpClient.close();
                    invalidateAuthToken();
                    return postPrivateSettings(shownNames, privacySettings, true);
                } else {
                    httpClient.close();
                    // Thrown inside the try, so it is caught and logged below and the method
                    // returns null.
                    throw new IOException("Server returned non-OK status: " + statusCode);
                }
            } catch (FileNotFoundException e) {
                AppResourceHolder.getInstance().logException(e);
            } catch (ConnectException e) {
                AppResourceHolder.getInstance().logException(e);
            } catch (IOException e) {
                AppResourceHolder.getInstance().logException(e);
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }

        return null;
    }

    /**
     * Checks the "us_fts" entry first and falls back to the subscribed SKU. If that SKU has no
     * cache entry, the lookup fails inside the try and the method returns 0.
     */
    public final int getFeatureLimit() {
        try {
            boolean emailVerifiedSubscribed = hasPref("us_fts");
            if (emailVerifiedSubscribed && featureCache.containsKey(getStringPref("us_fts", ""))) {
                return featureCache.get(getStringPref("us_fts", "")).photoCount;
            } else if (isSubscribed()) {
                return featureCache.get(getStringPref("us_sku", "")).photoCount;
            }

            return 0;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        return 0;
    }

    /**
     * Loads only the first account of this type whose name matches; without a match nothing
     * changes.
     */
    public final void selectAccount(String name) {
        Account[] accounts = accountManager.getAccountsByType("de.quasania.user");
        for (Account account : accounts) {
            if (account.name.equals(name)) {
                loadAccountUser(account);
                break;
            }
        }
    }

    public final String updateProfilePage(String shownName, boolean showAge, boolean deletePhoto, File profileImage, String teaser, String info, HashMap<String, String> socialMedia, HashMap<Integer, Integer[]> birthday, HashMap<Integer, String> answers, HashMap<Integer, Boolean> selectAnswers, String profileLocale, Messenger messenger, Boolean retry) {
        ContentType contentType = PreloadDefaults.jsonContentType;

        // Builds a comma list of the birthday ids; the same is done for answers and selects.
        StringBuilder datQ = new StringBuilder();
        for (int i : birthday.keySet()) {
            datQ.append(i).append(",");
        }

        // Drops the trailing comma, e.g. keys 3 and 7 give "3,7," and then "3,7". An empty map
        // leaves "".
        if (datQ.length() > 1) {
            datQ = new StringBuilder(datQ.substring(0, datQ.length() - 1));
        }

        StringBuilder ansQ = new StringBuilder();
        for (int i : answers.keySet()) {
            ansQ.append(i).append(",");
        }
        if (ansQ.length() > 1) {
            ansQ = new StringBuilder(ansQ.substring(0, ansQ.length() - 1));
        }

        StringBuilder selQ = new StringBuilder();
        for (int i : selectAnswers.keySet()) {
            selQ.append(i).append(",");
        }
        if (selQ.length() > 1) {
            selQ = new StringBuilder(selQ.substring(0, selQ.length() - 1));
        }
        sendMessage(1001, getContext().getString(R.string.establishing_connection), messenger, "syncStatus", "syncStatusText");

        try {
            HttpEntityEnclosingRequestBase httpRequest = createRequest(true);

            final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            builder.addPart("command", new StringBody("updateProfilePage", contentType));
            builder.addPart("country", new StringBody(getStringPref("us_country", "--"), contentType));

            builder.addPart("language", new StringBody(AppUtils.getInstance().getLanguageCode(), contentType));
            builder.addPart("profileLanguage", new StringBody(profileLocale, contentType));
            builder.addPart("loc", new StringBody(AppUtils.getInstance().getLocaleOrDefault(), contentType));

            // A null teaser is sent as "", but a null info is sent as the text "null" by
            // String.valueOf.
            builder.addPart("teaser", new StringBody(teaser == null ? "" : teaser, contentType));
            builder.addPart("shownname", new StringBody(shownName, contentType));
            builder.addPart("showage", new StringBody(showAge ? "1" : "0", contentType));
            builder.addPart("facts", new StringBody(String.valueOf(info), contentType));
            builder.addPart("dates", new StringBody(datQ.toString(), contentType));
            builder.addPart("answers", new StringBody(ansQ.toString(), contentType));
            builder.addPart("selects", new StringBody(selQ.toString(), contentType));
            builder.addPart("photodeletion", new StringBody(deletePhoto ? "1" : "0", contentType));

            for (String i : socialMedia.keySet()) {
                // Key " Web " becomes "smweb". The value is trimmed and loses all inner spaces, so
                // " a b " is sent as "ab".
                String key = "sm" + i.trim().toLowerCase();
                String value = socialMedia.get(i).trim().replace(" ", "");
                builder.addPart(key, new StringBody(value, contentType));
            }

            for (int i : birthday.keySet()) {
                String key = "dat" + i;
                // Sent as element 1, a slash, then element 0, e.g. {12, 5} gives "5/12". Each
                // array needs at least two elements.
                String value = birthday.get(i)[1] + "/" + birthday.get(i)[0];
                builder.addPart(key, new StringBody(value, contentType));
            }

            for (int i : answers.keySet()) {
                String key = "ans" + i;
                String value = answers.get(i).trim();
                builder.addPart(key, new StringBody(value, contentType));
            }

            for (int i : selectAnswers.keySet()) {
                String key = "sel" + i;
                String value = selectAnswers.get(i) ? "1" : "0";
                builder.addPart(key, new StringBody(value, contentType));
            }

            // A photo is attached only if the file exists; a missing file is skipped without an
            // error.
            if (profileImage != null && profileImage.exists()) {
                ContentType imageContentType = ContentType.DEFAULT_BINARY;
                builder.addPart("file", new FileBody(profileImage, imageContentType));
            }

            HttpEntity httpEntity = builder.build();
            SyncProgressListener listener = new SyncProgressListener(this, messenger, 1);
            // Wraps the multipart body so upload progress is reported to the messenger through the
            // listener.
            ProgressHttpEntity httpEntityWithProgress = new ProgressHttpEntity(httpEntity, listener);
            httpRequest.setEntity(httpEntityWithProgress);

            CloseableHttpClient httpClient = createHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpRequest);

            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                httpClient.close();

                return response;
            } else if (statusCode == 401 && (retry == null || !retry)) {
                httpClient.close();
                invalidateAuthToken();
                return updateProfilePage(shownName, showAge, deletePhoto, profileImage, teaser, info, socialMedia, birthday, answers, selectAnswers, profileLocale, messenger, true);
            } else {
                httpClient.close();
                // Caught by the IOException branch below, so a non-OK status reaches the UI as
                // code 9002.
                throw new IOException("Server returned non-OK status: " + statusCode);
            }
        } catch (FileNotFoundException e) {
            sendMessage(9004, getContext().getString(R.string.fail_error_try_again_later), messenger, "syncStatus", "syncStatusText");
            AppResourceHolder.getInstance().logException(e);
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

        return null;
    }

    /**
     * Same lookup order as getFeatureLimit; returns false when neither applies or the lookup
     * fails.
     */
    public final boolean isFeatureEnabled() {
        try {
            boolean emailVerifiedSubscribed = hasPref("us_fts");
            if (emailVerifiedSubscribed && featureCache.containsKey(getStringPref("us_fts", ""))) {
                return featureCache.get(getStringPref("us_fts", "")).active;
            } else if (isSubscribed()) {
                return featureCache.get(getStringPref("us_sku", "")).active;
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        return false;
    }

    public final void queueUnfavorComment(Comment comment) {
        if (pendingEvents == null) {
            loadNotes();
        }

        // The id is unique per user and comment, so unfavoring the same comment again replaces the
        // queued event instead of adding a second one.
        String uid = "comment_" + getUserKey() + "_" + comment.getId() + "_" + comment.getId2();
        pendingEvents.put(uid, new UnFavorCommentEvent(comment));
        flushEvents(false);

        // If the service cannot be started, the failure is only logged and the event stays queued.
        try {
            Intent intent = new Intent(context, SyncIntentService.class);
            intent.putExtra("syncMode", "userEvents");
            getContext().startService(intent);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Sends a createUpdateProject multipart request and returns the raw response body on HTTP 200,
     * or null on any failure. Callers pass null or false for retry. On a 401 the token is
     * invalidated and the method calls itself once with retry set to true, which stops further
     * retries.
     */
    public final String uploadProject(final String projectId, final String versionToken, final boolean delete, final Boolean retry) {
        try {
            final ContentType textContentType = PreloadDefaults.jsonContentType;
            try {
                final Project project = getProjects().get(projectId);
                // With no known project, the entries that mention it can't be found. So the two
                // per-user entries, which differ only in the last flag, are dropped instead.
                if (cache2 == null || project == null || project.getId() == null) {
                    cache2.remove(buildCacheKey(null, null, getUserKey(), null, null, null, null, false, false, false, false));
                    cache2.remove(buildCacheKey(null, null, getUserKey(), null, null, null, null, false, false, false, true));
                } else {
                    try {
                        // This removes every cached Categories whose items contain this project's
                        // id. ConcurrentHashMap iterators never throw
                        // ConcurrentModificationException, and iterator.remove deletes from the
                        // map.
                        final Set<Map.Entry<String, TimestampedData>> entries = cache2.entrySet();
                        for (Iterator<Map.Entry<String, TimestampedData>> iterator = entries.iterator(); iterator.hasNext(); ) {
                            Map.Entry<String, TimestampedData> thisEntry = iterator.next();

                            if (thisEntry.getValue() != null
                                    && TimestampedData.getData(thisEntry.getValue()) != null
                                    && TimestampedData.getData(thisEntry.getValue()).getItems() != null
                                    && TimestampedData.getData(thisEntry.getValue()).getItems().containsKey(project.getId())) {
                                iterator.remove();
                            }
                        }
                    } catch (Exception ex) {
                        cache2.remove(buildCacheKey(null, null, getUserKey(), null, null, null, null, false, false, false, false));
                        cache2.remove(buildCacheKey(null, null, getUserKey(), null, null, null, null, false, false, false, true));
                    }
                }
                adStates.remove(getUserKey());
            } catch (Exception ex) {
                // Failures while invalidating caches are logged and do not stop the upload.
                AppResourceHolder.getInstance().logException(ex);
            }
            final Project project = ((HashMap<String, Project>) projectsByUser.get(getUserKey())).get(projectId);
            final HashMap<String, Integer> fileNameToId = new HashMap<>();
            final HttpEntityEnclosingRequestBase httpRequest = createRequest(true);
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntityBuilder.addPart("command", new StringBody("createUpdateProject", textContentType));
            // "--" is sent when no country is stored.
            multipartEntityBuilder.addPart("country", new StringBody(getStringPref("us_country", "--"), textContentType));
            multipartEntityBuilder.addPart("language", new StringBody(AppUtils.getInstance().getLanguageCode(), textContentType));
            multipartEntityBuilder.addPart("loc", new StringBody(AppUtils.getInstance().getLocaleOrDefault(), textContentType));
            multipartEntityBuilder.addPart("id", new StringBody(projectId, textContentType));
            multipartEntityBuilder.addPart("vt", new StringBody(versionToken, textContentType));
            if (delete) {
                multipartEntityBuilder.addPart("delete", new StringBody("1", textContentType));
            } else {
                // A null name is sent as an empty string.
                multipartEntityBuilder.addPart("name", new StringBody(project.getName() == null ? "" : project.getName(), textContentType));
                multipartEntityBuilder.addPart("state", new StringBody(String.valueOf(project.getState()), textContentType));
                multipartEntityBuilder.addPart("fields", new StringBody(AppUtils.getInstance().concurrentMapToString(project.getFields()), textContentType));
                multipartEntityBuilder.addPart("spt", new StringBody(String.valueOf(project.getPageCount()), textContentType));
                multipartEntityBuilder.addPart("gc", new StringBody(String.valueOf(project.getGenderCategory()), textContentType));
                if (!TextUtils.isEmpty(project.getDirectory())) {
                    multipartEntityBuilder.addPart("dir", new StringBody(project.getDirectory(), textContentType));
                }
                // Numbers the file parts file0, file1 and so on. Its final value is sent as
                // imgcnt, so it counts only files that were actually attached.
                int currentInFileId = 0;
                final ArrayList<Integer> photos = new ArrayList<Integer>();
                final ArrayList<Integer> sumPhotos = new ArrayList<Integer>();
                final ArrayList<String> sumPhotosFileNames = new ArrayList<String>();
                final ArrayList<String> toUploadSections = new ArrayList<String>();

                if (project.getSections() != null && project.getSections().size() > 0) {
                    for (ProjectSection section : project.getSections()) {
                        if (section.getPhotos() != null && section.getPhotos().size() > 0) {
                            for (int thisPhotoId : section.getPhotos()) {
                                // negative ids are local photos that still have to be uploaded
                                if (thisPhotoId < 0) {
                                    final Photo photo = UserDatabase.getInstance(context).getPhoto(thisPhotoId);
                                    if (photo != null && photo.hasPrivateFile()) {
                                        String fileName = AppUtils.getInstance().fileNameFromPath(photo.getPrivateFile().getName());
                                        // A file shared by several sections is attached only once,
                                        // and the first local id wins. fileNameToId later maps the
                                        // file names in the reply back to local photo ids.
                                        if (!fileNameToId.containsKey(fileName)) {
                                            fileNameToId.put(fileName, thisPhotoId);
                                            final FileBody fileBody = new FileBody(photo.getPrivateFile(), ContentType.DEFAULT_BINARY);
                                            multipartEntityBuilder.addPart("file" + currentInFileId, fileBody);
                                            // This pairs the local id with its file. For example,
                                            // photo -7 stored as "a.jpg" gives a part file0 with
                                            // the bytes and a part fphid_-7 = "a.jpg".
                                            multipartEntityBuilder.addPart("fphid_" + thisPhotoId, new StringBody(fileName, textContentType));
                                            currentInFileId++;
                                        }
                                        // The summary section keeps its photos separately: pending
                                        // ones by file name (sumphn) and uploaded ones by id
                                        // (sumpho).
                                        if (section.getType() == 6 && !sumPhotosFileNames.contains(fileName)) {
                                            sumPhotosFileNames.add(fileName);
                                        }
                                    }
                                } else {
                                    // Non-negative ids are already on the server. They are listed
                                    // once, even if several sections use them.
                                    if (!photos.contains(thisPhotoId)) {
                                        photos.add(thisPhotoId);
                                    }
                                    if (section.getType() == 6 && !sumPhotos.contains(thisPhotoId)) {
                                        sumPhotos.add(thisPhotoId);
                                    }
                                }
                            }
                        }
                        // Each section is sent as a map joined with "~§", and the sections are
                        // joined with "~%". The SEC* keys are put after the section's own fields,
                        // so they overwrite fields that have the same name.
                        final ConcurrentHashMap<String, String> thisSection = new ConcurrentHashMap<String, String>();
                        // type 6 is the summary section
                        if (section.getType() != 6) {
                            if (section.getFields() != null && section.getFields().size() > 0) {
                                thisSection.putAll(section.getFields());
                            }
                        } else {
                            // Summary facts are sent separately as sumfct, and only the non-fact
                            // fields go into the section map.
                            if (section.getNonFactFields().size() > 0) {
                                thisSection.putAll(section.getNonFactFields());
                            }
                            if (section.getFactFields().size() > 0) {
                                multipartEntityBuilder.addPart("sumfct", new StringBody(AppUtils.getInstance().mapToString("~§", section.getFactFields()), textContentType));
                            }
                        }
                        thisSection.put("SECTY", String.valueOf(section.getType()));
                        if (section.getPhotos() != null && section.getPhotos().size() > 0) {
                            // Lists every photo id of the section, including negative local ones.
                            thisSection.put("SECPH", AppUtils.getInstance().joinComma(section.getPhotos()));
                        }
                        if (!TextUtils.isEmpty(section.getLinkedNoteIdentifier())) {
                            thisSection.put("SECID", section.getLinkedNoteIdentifier());
                        }
                        // Checkpoints are sent only for type 5 sections.
                        if (section.getType() == 5) {
                            if (section.getCheckpoints() != null && section.getCheckpoints().size() > 0) {
                                thisSection.put("SECCP", AppUtils.getInstance().mapToString("~@", section.getCheckpoints()));
                            }
                        }
                        toUploadSections.add(AppUtils.getInstance().mapToString("~§", thisSection));

                        // set summary text
                        if (section.getType() == 6 && !TextUtils.isEmpty(section.getField("text"))) {
                            multipartEntityBuilder.addPart("sumtxt", new StringBody(section.getField("text"), textContentType));
                        }
                    }
                }
                if (project.getImages(context) != null) {
                    String patterns = null;
                    for (PatternInfo patternInfo : (ArrayList<PatternInfo>) project.getImages(context)) {
                        // Entries with a blank designer or pattern are skipped. For example,
                        // ("A","B") and ("C","D") give "A~§B~@C~§D".
                        if (TextUtils.isEmpty(patternInfo.getDesigner().trim()) || TextUtils.isEmpty(patternInfo.getPattern().trim())) {
                            continue;
                        }
                        if (TextUtils.isEmpty(patterns)) {
                            patterns = patternInfo.getDesigner().trim() + "~§" + patternInfo.getPattern().trim();
                        } else {
                            patterns += "~@" + patternInfo.getDesigner().trim() + "~§" + patternInfo.getPattern().trim();
                        }
                    }
                    if (!TextUtils.isEmpty(patterns)) {
                        multipartEntityBuilder.addPart("patterns", new StringBody(patterns, textContentType));
                    }
                }
                // Sent even when it is zero.
                multipartEntityBuilder.addPart("imgcnt", new StringBody(String.valueOf(currentInFileId), textContentType));
                if (toUploadSections.size() > 0) {
                    multipartEntityBuilder.addPart("sections", new StringBody(AppUtils.getInstance().joinList("~%", toUploadSections), textContentType));
                }
                if (sumPhotos.size() > 0) {
                    multipartEntityBuilder.addPart("sumpho", new StringBody(AppUtils.getInstance().joinComma(sumPhotos), textContentType));
                }
                if (sumPhotosFileNames.size() > 0) {
                    multipartEntityBuilder.addPart("sumphn", new StringBody(AppUtils.getInstance().joinComma(sumPhotosFileNames), textContentType));
                }
                if (photos.size() > 0) {
                    multipartEntityBuilder.addPart("photos", new StringBody(AppUtils.getInstance().joinWithComma(photos), textContentType));
                }
                multipartEntityBuilder.addPart("pub", new StringBody(project.isPublished() ? "1" : "0", textContentType));
            }

            HttpEntity httpEntity = multipartEntityBuilder.build();
            ProgressListener listener = new EntityConfig(4);
            ProgressHttpEntity entity = new ProgressHttpEntity(httpEntity, listener);
            httpRequest.setEntity(entity);
            CloseableHttpClient httpClient = createHttpClient();
            final HttpResponse response = httpClient.execute(httpRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any other non-200 status becomes an IOException. The outer catch logs it and the
            // method returns null.
            if (statusCode != HttpStatus.SC_OK) {
                if (statusCode == HttpStatus.SC_UNAUTHORIZED && (retry == null || !retry)) {
                    httpClient.close();
                    invalidateAuthToken();
                    return uploadProject(projectId, versionToken, delete, true);
                } else {
                    httpClient.close();
                    throw new IOException("Server returned non-OK status: " + statusCode);
                }
            }
            // The body is read before the client is closed.
            final String sResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
            httpClient.close();
            try {
                if (sResponse.startsWith("OK_PROJECT_SAVED~@")) {
                    final String[] lines = sResponse.split("~@", -1);
                    boolean needSaveProjectsJson = false;
                    try {
                        // A missing or non-numeric id is logged, and the rest of the reply is
                        // still processed.
                        final Integer serverId = Integer.valueOf(lines[1]);
                        if (serverId != null && !serverId.equals(project.getId())) {
                            project.setId(serverId);
                            needSaveProjectsJson = true;
                        }
                    } catch (Exception ex) {
                        AppResourceHolder.getInstance().logException(ex);
                    }
                    try {
                        // A negative value means not published and is stored as null. Only an
                        // actual change marks the projects for saving.
                        Long diaryId = Long.valueOf(lines[2]);
                        if (diaryId < 0) {
                            diaryId = null;
                        }
                        if (project.getTimestampPublishedInDiary() == null && diaryId != null) {
                            project.setTimestampPublishedInDiary(diaryId);
                            needSaveProjectsJson = true;
                        } else if (project.getTimestampPublishedInDiary() != null && diaryId == null) {
                            project.setTimestampPublishedInDiary(null);
                            needSaveProjectsJson = true;
                        } else if (project.getTimestampPublishedInDiary() != null && diaryId != null && !diaryId.equals(project.getTimestampPublishedInDiary())) {
                            project.setTimestampPublishedInDiary(diaryId);
                            needSaveProjectsJson = true;
                        }
                    } catch (Exception ex) {
                        AppResourceHolder.getInstance().logException(ex);
                    }

                    Set<File> deleteFiles = new HashSet<File>();
                    // 0: none, 1 or 2: one kind of usage, 3: both kinds
                    int isOpenSourceState = 0;
                    if (lines.length > 3) {
                        for (int i = 3; i < lines.length; i++) {
                            final String[] splitted = lines[i].split("=", -1);
                            // Entries without exactly three "="-separated parts are skipped, so a
                            // file name that contains "=" is never matched.
                            if (splitted.length != 3) {
                                continue;
                            }
                            try {
                                final String fileName = splitted[0];
                                final int photoId = Integer.valueOf(splitted[1]);
                                final String serverPhotoIdentifier = splitted[2];
                                // The server identifier becomes a file name inside the cache and
                                // photo directories, so anything other than a single plain path
                                // component is skipped before a File is built from it.
                                if (!isPlainFileName(serverPhotoIdentifier)) {
                                    continue;
                                }
                                if (fileNameToId.containsKey(fileName)) {
                                    try {
                                        final Integer id = fileNameToId.get(fileName);
                                        final Photo photo = UserDatabase.getInstance(context).getPhoto(id);
                                        final File photoPrivateFile = photo.getPrivateFile();
                                        final File photoPublicFile = photo.getPublicFile();
                                        // A cache copy is made only when the photo is not cached
                                        // yet.
                                        cachePhoto(photo, photoId, serverPhotoIdentifier);
                                        if (!isPhotoCached(photoId)) {
                                            final File thisCacheFile = new File(getCacheDir2(), serverPhotoIdentifier);
                                            AppUtils.getInstance().copyFile(photoPrivateFile, thisCacheFile);
                                        }
                                        if (!isPhotoDownloaded(photoId)) {
                                            if (photoPublicFile != null && photoPublicFile.exists()) {
                                                final File downloadFile = new File(getPhotoDir(), serverPhotoIdentifier);
                                                AppUtils.getInstance().copyFile(photoPublicFile, downloadFile);
                                            } else {
                                                // Without a public copy, the private file is scaled
                                                // to 250 by 250 and saved. task.get() blocks until
                                                // the file is written, because the private file is
                                                // deleted further down.
                                                Bitmap bitmap = AppUtils.getInstance().scaleBitmap(BitmapFactory.decodeFile(photoPrivateFile.getAbsolutePath()), 250, 250, false);
                                                final File downloadFile = new File(getPhotoDir(), serverPhotoIdentifier);
                                                AsyncTask<Void, ?, ?> task = new BitmapSaveTask(downloadFile, bitmap, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                task.get();
                                            }
                                        }
                                        // Local files are queued for deletion only after their
                                        // cached and downloaded copies have been made.
                                        deleteFiles.add(photoPrivateFile);
                                        deleteFiles.add(photoPublicFile);
                                        // This merges usage states as a bitwise OR of 1 and 2, and
                                        // 3 is final. For example, states 1 and then 2 give 3, and
                                        // 0 leaves the value unchanged.
                                        int state = getUsageState(id, photoId);
                                        if (isOpenSourceState != 3 && isOpenSourceState != state && state != 0) {
                                            if (state == 3) {
                                                isOpenSourceState = 3;
                                            } else if (state == 1) {
                                                if (isOpenSourceState == 2) {
                                                    isOpenSourceState = 3;
                                                } else {
                                                    isOpenSourceState = 1;
                                                }
                                            } else if (state == 2) {
                                                if (isOpenSourceState == 1) {
                                                    isOpenSourceState = 3;
                                                } else {
                                                    isOpenSourceState = 2;
                                                }
                                            }
                                        }
                                        needSaveProjectsJson = true;
                                    } catch (Exception ex) {
                                        AppResourceHolder.getInstance().logException(ex);
                                    }
                                }
                            } catch (Exception ex) {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                        }
                    }
                    // Which files are written depends on usage: 1 writes projects, 2 writes notes
                    // and 3 writes both. With 0 neither is written, and only the loaded flag is
                    // cleared.
                    if (needSaveProjectsJson) {
                        if (isOpenSourceState == 3 || isOpenSourceState == 1) {
                            saveProjectsToFile(true);
                        }
                        if (isOpenSourceState == 3 || isOpenSourceState == 2) {
                            saveNotesToFile(true);
                        }
                        ProjectsActivity.dataLoaded = false;
                    }
                    // Each file is deleted on its own, so one failure is logged and does not stop
                    // the rest.
                    if (deleteFiles.size() > 0) {
                        for (File f : deleteFiles) {
                            try {
                                f.delete();
                            } catch (Exception ex) {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                        }
                    }
                    return sResponse;
                } else {
                    return sResponse;
                }
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
                return sResponse;
            }
        } catch (FileNotFoundException e) {
            AppResourceHolder.getInstance().logException(e);
        } catch (ConnectException e) {
            AppResourceHolder.getInstance().logException(e);
        } catch (IOException e) {
            AppResourceHolder.getInstance().logException(e);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return null;
    }

    /**
     * True only for a single path component with no NUL. For example, "a/b.jpg" fails because
     * getName gives "b.jpg", and so do "." and "..".
     */
    private static boolean isPlainFileName(final String name) {
        return !TextUtils.isEmpty(name)
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('\0') < 0
                && new File(name).getName().equals(name);
    }

    /**
     * Returns photo ids in discovery order, with the current user's own photo first. Duplicates
     * collapse because the result is a set. A photo is included when it lacks the file variant for
     * the requested direction (public when publishing, private otherwise), or always when
     * forceAllPhotos is set. With a null cache, each id is looked up in the database one by one.
     */
    public final LinkedHashSet<Integer> collectPhotoIds(boolean forPublishing, boolean forceAllPhotos, ConcurrentHashMap<Integer, Photo> cache) {
        Photo photoObj;
        LinkedHashSet<Integer> photoIds = new LinkedHashSet<>();
        // On an unexpected error, whatever was collected up to that point is returned.
        try {
            //first - schedule own profile photo
            System.currentTimeMillis();
            if (getCurrentUser() != null && getCurrentUser().getPhoto() != null && getCurrentUser() != null
                    && getCurrentUser().getPhoto() > 0) {
                if (cache != null) {
                    photoObj = cache.get(getCurrentUser().getPhoto());
                } else {
                    photoObj = UserDatabase.getInstance(context).getPhoto(getCurrentUser().getPhoto());
                }
                if (photoObj != null) {
                    // For publishing, the public file decides. Otherwise the private file decides.
                    if ((forPublishing && (forceAllPhotos || !photoObj.hasPublicFile()))
                            || (! forPublishing && (forceAllPhotos || !photoObj.hasPrivateFile()))) {
                        photoIds.add(getCurrentUser().getPhoto());
                    }
                }
            }

            //gather photos used in messages
            if (! forPublishing) {
                ConcurrentHashMap<Integer, Photo> chatPhotos;
                if (cache == null) {
                    // Without a cache, private photos come from the database. Otherwise they are
                    // filtered from the cache by isPrivatePhoto.
                    chatPhotos = UserDatabase.getInstance(context).loadPhotos(true);
                } else {
                    chatPhotos = new ConcurrentHashMap<>();
                    for (Integer photoId : cache.keySet()) {
                        // Each entry has its own try, so one bad entry is logged and skipped while
                        // the rest are still collected.
                        try {
                            if (cache.get(photoId).isPrivatePhoto()) {
                                chatPhotos.put(photoId, cache.get(photoId));
                            }
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    }
                }
                if (chatPhotos.size() > 0) {
                    for (Photo chatPhoto : chatPhotos.values()) {
                        try {
                            // Chat photos with a non-positive id are never scheduled, even when
                            // forceAllPhotos is set.
                            if ((!forceAllPhotos && chatPhoto.hasPrivateFile()) || chatPhoto.getId() <= 0) {
                                continue;
                            }
                            photoIds.add(chatPhoto.getId());
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    }
                }
            }

            // the remaining sources are only collected for publishing
            if (! forPublishing) {
                return photoIds;
            }

            //gather photos used in public comments
            if (forPublishing && marketGroups != null && marketGroups.size() > 0) {
                for (MarketGroup mg : (Iterable<MarketGroup>) marketGroups.values()) {
                    if (mg.getComments() != null && mg.getComments().size() > 0) {
                        for (Comment comment : (Collection<Comment>) mg.getComments().values()) {
                            try {
                                //...of current commenter
                                if (users == null || !users.containsKey(comment.getAuthor())) {
                                    continue;
                                }
                                if (users.get(comment.getAuthor()).getPhoto() != null && users.get(comment.getAuthor()).getPhoto() > 0) {
                                    if (cache != null) {
                                        photoObj = cache.get(users.get(comment.getAuthor()).getPhoto());
                                    } else {
                                        photoObj = UserDatabase.getInstance(context).getPhoto(users.get(comment.getAuthor()).getPhoto());
                                    }
                                    if (photoObj != null && (forceAllPhotos || !photoObj.hasPublicFile())) {
                                        photoIds.add(users.get(comment.getAuthor()).getPhoto());
                                    }
                                }
                                //...of comment itself
                                if (comment.getPhotos() != null && comment.getPhotos().size() > 0) {
                                    for (Integer commentPhotoId : comment.getPhotos()) {
                                        try {
                                            if (commentPhotoId > 0) {
                                                if (cache != null) {
                                                    photoObj = cache.get(commentPhotoId);
                                                } else {
                                                    photoObj = UserDatabase.getInstance(context).getPhoto(commentPhotoId);
                                                }
                                                // Ids that resolve to no Photo object are left out.
                                                // Ids of 0 or below are never looked up.
                                                if (photoObj != null) {
                                                    if (!forceAllPhotos && photoObj.hasPublicFile()) {
                                                        continue;
                                                    }
                                                    photoIds.add(commentPhotoId);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            AppResourceHolder.getInstance().logException(ex);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                        }
                    }
                }
            }

            //gather photos used in store comments
            if (forPublishing && stores != null && stores.size() > 0) {
                for (Store store : (Iterable<Store>) stores.values()) {
                    if (store.getComments() != null && store.getComments().size() > 0) {
                        for (Comment comment : (Collection<Comment>) store.getComments().values()) {
                            try {
                                //...of current commenter
                                if (users == null || !users.containsKey(comment.getAuthor())) {
                                    continue;
                                }
                                if (users.get(comment.getAuthor()).getPhoto() != null && users.get(comment.getAuthor()).getPhoto() > 0) {
                                    if (cache != null) {
                                        photoObj = cache.get(users.get(comment.getAuthor()).getPhoto());
                                    } else {
                                        photoObj = UserDatabase.getInstance(context).getPhoto(users.get(comment.getAuthor()).getPhoto());
                                    }
                                    if (photoObj != null && (forceAllPhotos || !photoObj.hasPublicFile())) {
                                        photoIds.add(users.get(comment.getAuthor()).getPhoto());
                                    }
                                }
                                //...of comment itself
                                if (comment.getPhotos() != null && comment.getPhotos().size() > 0) {
                                    for (Integer commentPhotoId : comment.getPhotos()) {
                                        try {
                                            if (commentPhotoId > 0) {
                                                if (cache != null) {
                                                    photoObj = cache.get(commentPhotoId);
                                                } else {
                                                    photoObj = UserDatabase.getInstance(context).getPhoto(commentPhotoId);
                                                }
                                                if (photoObj != null) {
                                                    if (!forceAllPhotos && photoObj.hasPublicFile()) {
                                                        continue;
                                                    }
                                                    photoIds.add(commentPhotoId);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            AppResourceHolder.getInstance().logException(ex);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                        }
                    }
                }
            }

            //gather photos used in notes
            if (notesByUser != null && notesByUser.size() > 0 && notesByUser.containsKey(getUserKey())) {
                for (Note note : (Collection<Note>) ((HashMap) notesByUser.get(getUserKey())).values()) {
                    if (note.getPhotos() != null && note.getPhotos().size() > 0) {
                        for (Integer notePhotoId : note.getPhotos()) {
                            try {
                                if (notePhotoId > 0) {
                                    if (cache != null) {
                                        photoObj = cache.get(notePhotoId);
                                    } else {
                                        photoObj = UserDatabase.getInstance(context).getPhoto(notePhotoId);
                                    }
                                    if (photoObj != null) {
                                        if (!forceAllPhotos && photoObj.hasPublicFile()) {
                                            continue;
                                        }
                                        photoIds.add(notePhotoId);
                                    }
                                }
                            } catch (Exception ex) {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                        }
                    }
                }
            }

            //gather photos used in projects
            if (projectsByUser != null && projectsByUser.size() > 0 && projectsByUser.containsKey(getUserKey())) {
                for (Project project : (Collection<Project>) ((HashMap) projectsByUser.get(getUserKey())).values()) {
                    if (project.getSections() != null && project.getSections().size() > 0) {
                        for (ProjectSection section : project.getSections()) {
                            if (section.getPhotos() != null && section.getPhotos().size() > 0) {
                                for (Integer sectionPhotoId : section.getPhotos()) {
                                    try {
                                        if (sectionPhotoId > 0) {
                                            if (cache != null) {
                                                photoObj = cache.get(sectionPhotoId);
                                            } else {
                                                photoObj = UserDatabase.getInstance(context).getPhoto(sectionPhotoId);
                                            }
                                            if (photoObj != null) {
                                                if (!forceAllPhotos && photoObj.hasPublicFile()) {
                                                    continue;
                                                }
                                                photoIds.add(sectionPhotoId);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        AppResourceHolder.getInstance().logException(ex);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
        return photoIds;
    }

    /**
     * Updates the photo on the current user, in the account's "PHOTO_ID" user data, and on the
     * matching entry in users. A null id stores null as the user data.
     */
    public final void setPhotoId(Integer photoId, boolean scheduleSync, boolean immediately) {
        if (getCurrentUser() != null) {
            getCurrentUser().setPhoto(photoId);
            accountManager.setUserData(getCurrentUser().account, "PHOTO_ID", (photoId == null ? null : String.valueOf(photoId)));
        }
        if (users != null && users.containsKey(getUserKey())) {
            users.get(getUserKey()).setPhoto(photoId);
        }
        if (scheduleSync) {
            // With immediately set, the user is saved straight to the database. Otherwise it is
            // handed to launchAdLoad.
            if (immediately) {
                UserDatabase.getInstance(context).saveUsers(Arrays.asList(new User[]{getCurrentUser()}));
            } else {
                launchAdLoad(context, Arrays.asList(new User[]{getCurrentUser()}));
            }
        }
    }

    /**
     * Returns the response body on HTTP 200 and null on any failure.
     */
    public final String sendPurchaseConsumed(PurchaseConsumedEvent consumedEvent, Boolean authTokenIsCurrent) {
        try {
            HttpEntityEnclosingRequestBase httpPost = createRequest(true);
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntityBuilder.addPart("command", new StringBody("purchaseConsumed", PreloadDefaults.jsonContentType));
            // Falls back to "--" when no country has been stored.
            String countryCode = getStringPref("us_country", "--");
            StringBody countryCodeBody = new StringBody(countryCode, PreloadDefaults.jsonContentType);
            multipartEntityBuilder.addPart("country", countryCodeBody);
            String language = AppUtils.getInstance().getLanguageCode();
            multipartEntityBuilder.addPart("language", new StringBody(language, PreloadDefaults.jsonContentType));
            String loc = AppUtils.getInstance().getLocaleOrDefault();
            multipartEntityBuilder.addPart("loc", new StringBody(loc, PreloadDefaults.jsonContentType));

            String uid = String.valueOf(consumedEvent.getUserId());
            multipartEntityBuilder.addPart("uid", new StringBody(uid, PreloadDefaults.jsonContentType));
            String pto = consumedEvent.getPurchaseToken();
            multipartEntityBuilder.addPart("pto", new StringBody(pto, PreloadDefaults.jsonContentType));
            // The product id part is sent only when it is non-empty. The token and user id parts
            // are always added.
            if ( ! TextUtils.isEmpty(consumedEvent.getPurchaseProduct())) {
                String pid = consumedEvent.getPurchaseProduct();
                multipartEntityBuilder.addPart("pid", new StringBody(pid, PreloadDefaults.jsonContentType));
            }

            HttpEntity entity = multipartEntityBuilder.build();
            ProgressListener listener = new EntityConfig(5);
            httpPost.setEntity(new ProgressHttpEntity(entity, listener));
            CloseableHttpClient httpclient = BaseManager.createHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            int sc = response.getStatusLine().getStatusCode();
            String responseText = null;
            if (sc == HttpStatus.SC_OK) {
                HttpEntity responseEntity = response.getEntity();
                responseText = EntityUtils.toString(responseEntity, "UTF-8");
                httpclient.close();
                // setDefaultSettings runs only when the body is exactly "OK". Any other 200 body
                // is still returned to the caller unchanged.
                if ("OK".equals(responseText)) {
                    resetUserSettings();
                }
                return responseText;
            }
            else if (sc == HttpStatus.SC_UNAUTHORIZED && (authTokenIsCurrent == null || ! authTokenIsCurrent.booleanValue())) {
                httpclient.close();
                invalidateAuthToken();
                return sendPurchaseConsumed(consumedEvent, Boolean.TRUE);
            } else {
                httpclient.close();
                // Any other status is logged by the catch below, and the method returns null.
                throw new IOException("Server returned non-OK status: " + sc);
            }
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            return null;
        }
    }

    /**
     * Messages are stored as user key, then receiver id, then message id. A message with an
     * existing id replaces the earlier one.
     */
    public final void cacheChatMessage(ChatMessage chatMessage) {
        try {
            // The map is filled lazily by loadCachedRatings the first time a message is cached.
            if (chatMessages == null) {
                loadCachedRatings();
            }
            if (! chatMessages.containsKey(getUserKey())) {
                chatMessages.put(getUserKey(), new LinkedHashMap<>());
            }
            if (! ((LinkedHashMap)chatMessages.get(getUserKey())).containsKey(chatMessage.getReceiverUserId())) {
                ((LinkedHashMap)chatMessages.get(getUserKey())).put(chatMessage.getReceiverUserId(), new LinkedHashMap<>());
            }
            ((LinkedHashMap)((LinkedHashMap)chatMessages.get(getUserKey())).get(chatMessage.getReceiverUserId())).put(chatMessage.getId(), chatMessage);
            // The receiver's map is re-sorted after every insert. A sort failure is logged, and
            // the message is still kept and saved.
            try {
                sortMap((LinkedHashMap) ((LinkedHashMap)chatMessages.get(getUserKey())).get(chatMessage.getReceiverUserId()), new SortComparator(10));
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }
            saveChatMessages(false);
            // Stores the current time in seconds under "chtlts", and only after the cache was
            // saved.
            getInstance().putPrefForUser(AppUtils.getInstance().nowSeconds(), "chtlts");
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    /**
     * Returns the accumulated unseen count. Returns null when another fetch is in progress or when
     * the request itself throws.
     */
    public final IdHolder fetchUnseenCount(Boolean authTokenIsCurrent) {
        try {
            // Concurrent callers get null while a fetch is running. Every exit path must reset
            // this flag, or later calls are skipped for good.
            if (!fetchingUnseen.get()) {
                fetchingUnseen.set(true);

                HttpEntityEnclosingRequestBase httpPost = createRequest(true);
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("command", "getLiveInfo"));
                String countryCode = getStringPref("us_country", "--");
                nameValuePairs.add(new BasicNameValuePair("country", countryCode));
                nameValuePairs.add(new BasicNameValuePair("dach", (getBooleanPref("us_privacyOnlyShowDachProjects", false) ? "1" : "0")));
                nameValuePairs.add(new BasicNameValuePair("ts", String.valueOf(getLongPref(0L, "us_unseenProjectsServerTs"))));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8));
                CloseableHttpClient httpclient = BaseManager.createHttpClient();
                HttpResponse response = httpclient.execute(httpPost);
                int sc = response.getStatusLine().getStatusCode();
                InputStream responseStream = response.getEntity().getContent();
                long serverTs = 0;
                int unseenCount2 = 0;
                try {
                    if (sc == HttpStatus.SC_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
                        JsonElement element;
                        try {
                            JsonReader jsonReader = new JsonReader(reader);
                            element = JsonParser.parseReader(jsonReader);
                            // Trailing content after the first parsed value is rejected unless
                            // that value is of type c_2, so a body with extra data is treated as a
                            // parse failure.
                            if (! (element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                                throw new JsonSyntaxException("Did not consume the entire document.");
                            }
                        } catch (MalformedJsonException ex) {
                            throw new JsonSyntaxException(ex);
                        } catch (IOException ex) {
                            throw new JsonIOException(ex);
                        } catch (NumberFormatException ex) {
                            throw new JsonSyntaxException(ex);
                        }
                        JsonObject doc = (JsonObject) element;

                        // If the lookup fails part way, the count may already be set while the
                        // timestamp stays 0. The count is then still added, but the timestamp pref
                        // is not advanced.
                        try {
                            unseenCount2 = doc.getAsJsonObject("@attributes").getAsJsonPrimitive("uspcnt").getAsInt();
                            serverTs = doc.getAsJsonObject("@attributes").getAsJsonPrimitive("ts").getAsLong();
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    } else if (sc == HttpStatus.SC_UNAUTHORIZED && (authTokenIsCurrent == null || !authTokenIsCurrent.booleanValue())) {
                        invalidateAuthToken();
                        // release the guard so that the retry is not skipped
                        fetchingUnseen.set(false);

                        return fetchUnseenCount(Boolean.TRUE);
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                } finally {
                    httpclient.close();
                }

                // The server timestamp is stored only when the response supplied one. It is sent
                // back as "ts" on the next call, so a failed parse must not overwrite it with
                // zero.
                if (serverTs > 0) {
                    putPrefForUser(AppUtils.getInstance().nowSeconds(), "us_unseenProjectsLocalTs");
                    putPrefForUser(serverTs, "us_unseenProjectsServerTs");
                }

                // cache2 is replaced with an empty map only when the server reports new unseen
                // items.
                if (unseenCount2 > 0) {
                    cache2 = new ConcurrentHashMap<>();
                }

                // The new count is added to the stored one rather than replacing it. With 3 stored
                // and 2 reported, 5 is saved and returned.
                int unseenCount = getIntPref(0, "us_unseenProjects") + unseenCount2;
                putPrefForUser(unseenCount, "us_unseenProjects");

                fetchingUnseen.set(false);
                return new IdHolder(unseenCount);
            }
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            fetchingUnseen.set(false);
        }

        return null;
    }

    /**
     * Does nothing unless both the group and the market are already loaded locally, so no event is
     * queued for unknown markets.
     */
    public final void unfavorMarket(int marketId, int groupId, boolean isFavorite) {
        if (marketGroups != null && marketGroups.containsKey(groupId) && ((MarketGroup)marketGroups.get(groupId)).getMarkets() != null && ((MarketGroup)marketGroups.get(groupId)).getMarkets().containsKey(marketId)) {
            ((Market)((MarketGroup)marketGroups.get(groupId)).getMarkets().get(marketId)).setFavorite(isFavorite);
            syncMarkets(false);
            // pendingEvents is filled lazily by loadNotes.
            if (pendingEvents == null) {
                loadNotes();
            }
            // The key holds only the user and the market, so a later toggle for the same market
            // replaces the earlier pending event. For example, user key 7 and market 12 give
            // "market_7_12".
            pendingEvents.put("market_" + getUserKey() + "_" + marketId, new UnFavorMarketEvent(marketId, groupId, isFavorite));
            flushEvents(false);
            // A failure to start the sync service is logged, and the local favorite change and
            // queued event are kept.
            try {
                Intent intentService = new Intent(context, SyncIntentService.class);
                intentService.putExtra("syncMode", "userEvents");
                getContext().startService(intentService);
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }
        }
    }

    public final void setUserFavorite(int uid, boolean favorite) {
        // Users missing from the loaded map are ignored entirely, and no event is queued for them.
        if (users != null && users.containsKey(uid)) {
            ((User) users.get(uid)).updateFavorite(favorite);
            launchAdLoad(context, Collections.singletonList((User) users.get(uid)));
        } else return;

        // The put below requires pendingEvents to be non-null after loadNotes().
        if (pendingEvents == null) loadNotes();
        // Keys are scoped to the current user key and the target id. A second toggle before the
        // queue is sent replaces the earlier event, so only the last state is kept for that user
        // and target.
        pendingEvents.put("user_" + getUserKey() + "_" + uid, new UnFavorUserEvent(uid, favorite));
        flushEvents(false);
        // The event is already in pendingEvents at this point. If the service cannot be started,
        // the failure is only logged and the event stays queued.
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            AppResourceHolder.getInstance().logException(x);
        }
    }

    public final void setStoreFavorite(int sid, boolean favorite) {
        // As with users, an unknown store id returns without queuing anything.
        if (stores != null && stores.containsKey(sid)) {
            ((Store) stores.get(sid)).setFavorite(favorite);
            syncAds(false);
        } else {
            return;
        }
        if (pendingEvents == null) loadNotes();
        pendingEvents.put("store_" + getUserKey() + "_" + sid, new UnFavorStoreEvent(sid, favorite));
        flushEvents(false);
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            AppResourceHolder.getInstance().logException(x);
        }
    }

    public final void setProjectLike(PublicSewingDiaryItem m, boolean like) {
        // A failure while patching local state is caught here so that the event below is still
        // queued.
        try {
            if (callbacks != null && callbacks.get(m.getDiaryId()) != null) {
                ((TimestampedState) callbacks.get(m.getDiaryId())).state.liked = like;
                ((TimestampedState) callbacks.get(m.getDiaryId())).state.likeCount = like ? ((TimestampedState) callbacks.get(m.getDiaryId())).state.likeCount + 1 : ((TimestampedState) callbacks.get(m.getDiaryId())).state.likeCount - 1;
                // The count is clamped at zero. An unlike when the count is 0 gives -1, which
                // becomes 0.
                if (((TimestampedState) callbacks.get(m.getDiaryId())).state.likeCount < 0) {
                    ((TimestampedState) callbacks.get(m.getDiaryId())).state.likeCount = 0;
                }
            }
            // Every cached list holding this diary item is patched in place, so the change shows
            // without a reload.
            if (cache2 != null) {
                for (Object co : cache2.values()) {
                    TimestampedData ce = (TimestampedData) co;
                    if (ce.data != null && ce.data.items != null) {
                        for (Object o : ce.data.items.values()) {
                            PublicSewingDiaryItem pm = (PublicSewingDiaryItem) o;
                            if (pm.getDiaryId() == m.getDiaryId()) {
                                pm.setMyLike(like);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        // The event is queued even if the local update above threw.
        if (pendingEvents == null) loadNotes();
        pendingEvents.put("projectlik_" + getUserKey() + "_" + m.getDiaryId(), new UnLikePublicSewingDiaryEvent(m, like));
        flushEvents(false);
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            AppResourceHolder.getInstance().logException(x);
        }
    }

    public final void setProjectFavorite(PublicSewingDiaryItem m, boolean favorite) {
        if (cache2 != null) {
            // The cache2 entry built with only the last flag set is removed so that it gets
            // rebuilt. Other entries are patched in place below.
            String ck = buildCacheKey(null, -1, null, null, null, null, null, false, false, false, true);
            cache2.remove(ck);
        }
        try {
            if (callbacks != null && callbacks.get(m.getDiaryId()) != null) {
                ((TimestampedState) callbacks.get(m.getDiaryId())).state.favorited = favorite;
                ((TimestampedState) callbacks.get(m.getDiaryId())).state.favoriteCount = favorite ? ((TimestampedState) callbacks.get(m.getDiaryId())).state.favoriteCount + 1 : ((TimestampedState) callbacks.get(m.getDiaryId())).state.favoriteCount - 1;
                if (((TimestampedState) callbacks.get(m.getDiaryId())).state.favoriteCount < 0) {
                    ((TimestampedState) callbacks.get(m.getDiaryId())).state.favoriteCount = 0;
                }
            }
            if (cache2 != null) {
                for (Object co : cache2.values()) {
                    TimestampedData ce = (TimestampedData) co;
                    if (ce.data != null && ce.data.items != null) {
                        for (Object o : ce.data.items.values()) {
                            PublicSewingDiaryItem pm = (PublicSewingDiaryItem) o;
                            if (pm.getDiaryId() == m.getDiaryId()) {
                                pm.setMyFavorite(favorite);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        if (pendingEvents == null) loadNotes();
        pendingEvents.put("projectfav_" + getUserKey() + "_" + m.getDiaryId(), new UnFavorPublicSewingDiaryItemEvent(m, favorite));
        flushEvents(false);
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            AppResourceHolder.getInstance().logException(x);
        }
    }

    public final void queueChatBlock(int uid, boolean blocked) {
        if (pendingEvents == null) loadNotes();
        pendingEvents.put("chatblock_" + getUserKey() + "_" + uid, new ChatBlockEvent(uid, blocked));
        flushEvents(false);
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            AppResourceHolder.getInstance().logException(x);
        }
    }

    /**
     * The whole body is guarded, so a failure in loadNotes() or the put is logged instead of
     * thrown to the caller.
     */
    /**
     * True while a purchase queued by queuePurchase has not yet been accepted by the server.
     */
    public final boolean isPurchasePending() {
        if (pendingEvents == null) loadNotes();
        for (Object key : pendingEvents.keySet()) {
            if (((String) key).startsWith("pur_")) return true;
        }
        return false;
    }

    public final void queuePurchase(int uid, int type, String orderId, String productId, String purchaseToken, String json, String price, String currency, long purchaseTime) {
        try {
            if (pendingEvents == null) loadNotes();
            // Purchase keys use type and order id but not the user key. Queuing the same order
            // twice leaves only one pending event.
            pendingEvents.put("pur_" + type + "_" + orderId, new PurchaseEvent(uid, type, orderId, productId, purchaseToken, json, price, currency, purchaseTime));
            flushEvents(false);
            try {
                Intent i = new Intent(context, SyncIntentService.class);
                i.putExtra("syncMode", "userEvents");
                getContext().startService(i);
            } catch (Exception x) {
                AppResourceHolder.getInstance().logException(x);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Sends a single purchase as a multipart form and returns the response body on 200. Every
     * failure, including a second 401, is logged and returns null, so callers can only tell
     * success from failure by a non-null result.
     */
    public final String sendPurchase(PurchaseEvent m, Boolean retried) {
        try {
            HttpEntityEnclosingRequestBase post = createRequest(true);
            MultipartEntityBuilder mpeb = MultipartEntityBuilder.create();
            mpeb.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            mpeb.addPart("command", new StringBody("purchase", PreloadDefaults.jsonContentType));
            mpeb.addPart("country", new StringBody(getStringPref("us_country", "--"), PreloadDefaults.jsonContentType));
            mpeb.addPart("language", new StringBody(AppUtils.getInstance().getLanguageCode(), PreloadDefaults.jsonContentType));
            mpeb.addPart("loc", new StringBody(AppUtils.getInstance().getLocaleOrDefault(), PreloadDefaults.jsonContentType));
            mpeb.addPart("uid", new StringBody(String.valueOf(m.getUserId()), PreloadDefaults.jsonContentType));
            mpeb.addPart("typ", new StringBody(String.valueOf(m.getType()), PreloadDefaults.jsonContentType));
            mpeb.addPart("oid", new StringBody(m.getOrderId(), PreloadDefaults.jsonContentType));
            mpeb.addPart("pid", new StringBody(m.getProductId(), PreloadDefaults.jsonContentType));
            mpeb.addPart("pto", new StringBody(m.getPurchaseToken(), PreloadDefaults.jsonContentType));
            mpeb.addPart("jso", new StringBody(m.getJson(), PreloadDefaults.jsonContentType));
            mpeb.addPart("prc", new StringBody(m.getPrice(), PreloadDefaults.jsonContentType));
            mpeb.addPart("cur", new StringBody(m.getCurrency(), PreloadDefaults.jsonContentType));
            mpeb.addPart("tsp", new StringBody(String.valueOf(m.getPurchaseTime()), PreloadDefaults.jsonContentType));
            HttpEntity entity = mpeb.build();
            EntityConfig config = new EntityConfig(3);
            post.setEntity(new ProgressHttpEntity(entity, config));
            CloseableHttpClient httpClient = createHttpClient();
            HttpResponse response = httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            // The body is read before the client is closed, because closing first would discard
            // the response.
            if (statusCode == 200) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
                return result;
            }
            // Only a 401 on the first attempt is retried. A second 401, or any other non-200
            // status, throws and is logged by the catch below, so the method returns null. A null
            // retried counts as a first attempt.
            if (statusCode != 401 || retried != null && retried) {
                httpClient.close();
                throw new IOException("Server returned non-OK status: " + statusCode);
            }
            // Auth token rejected: invalidate it and retry once
            httpClient.close();
            // The rejected token is dropped before the recursive call so that the retry asks for a
            // new one. The retry passes TRUE, so there is at most one retry.
            invalidateAuthToken();
            return sendPurchase(m, Boolean.TRUE);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

    /**
     * Sends a rating as a URL-encoded form and reports progress codes 1001 and 1002 to the
     * messenger. A retry re-enters this method and reports 1001 again.
     */
    public final String sendRating(Rateable rateable, int rating, Messenger messenger, Boolean retried) {
        sendMessage(1001, getContext().getString(de.quasania.quasania.R.string.rate_establishing_connection), messenger, "syncStatus", "syncStatusText");
        try {
            HttpEntityEnclosingRequestBase post = createRequest(true);
            ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
            datas.add(new BasicNameValuePair("command", "setRating"));
            datas.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
            datas.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
            datas.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
            datas.add(new BasicNameValuePair("subject", rateable.getId()));
            datas.add(new BasicNameValuePair("id", String.valueOf(rateable.getRating())));
            datas.add(new BasicNameValuePair("rating", String.valueOf(rating)));
            post.setEntity(new UrlEncodedFormEntity(datas, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();
            sendMessage(1002, getContext().getString(de.quasania.quasania.R.string.rate_posting), messenger, "syncStatus", "syncStatusText");
            HttpResponse response = httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
                return result;
            }
            if (statusCode != 401 || retried != null && retried) {
                httpClient.close();
                throw new IOException("Server returned non-OK status: " + statusCode);
            }
            // Auth token rejected: invalidate it and retry once
            httpClient.close();
            invalidateAuthToken();
            return sendRating(rateable, rating, messenger, Boolean.TRUE);
        } catch (IOException e) {
            AppResourceHolder.getInstance().logException(e);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return null;
    }

    /**
     * Empty or null subject and reason are sent as "-". The text is sent unchanged.
     */
    public final String sendReport(String subject, int id, String reason, String text, Boolean retried) {
        try {
            HttpEntityEnclosingRequestBase post = createRequest(true);
            String subjectValue;
            if (TextUtils.isEmpty(subject)) {
                subjectValue = "-";
            } else {
                subjectValue = subject;
            }
            String reasonValue;
            if (TextUtils.isEmpty(reason)) {
                reasonValue = "-";
            } else {
                reasonValue = reason;
            }
            ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
            datas.add(new BasicNameValuePair("command", "report"));
            datas.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
            datas.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
            datas.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
            datas.add(new BasicNameValuePair("subject", subjectValue));
            datas.add(new BasicNameValuePair("id", String.valueOf(id)));
            datas.add(new BasicNameValuePair("rsn", reasonValue));
            datas.add(new BasicNameValuePair("txt", text));
            post.setEntity(new UrlEncodedFormEntity(datas, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();
            HttpResponse response = httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
                return result;
            }
            if (statusCode != 401 || retried != null && retried) {
                httpClient.close();
                throw new IOException("Server returned non-OK status: " + statusCode);
            }
            // Auth token rejected: invalidate it and retry once
            httpClient.close();
            invalidateAuthToken();
            // The retry passes the normalized values. They are already non-empty, so they go out
            // unchanged.
            return sendReport(subjectValue, id, reasonValue, text, Boolean.TRUE);
        } catch (IOException e) {
            AppResourceHolder.getInstance().logException(e);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return null;
    }

    /**
     * Null content returns null at once, without reporting any status to the messenger.
     */
    public final String sendStoreUpdate(String content, Messenger messenger, Boolean retried) {
        if (content == null) {
            return null;
        }
        sendMessage(1001, getContext().getString(de.quasania.quasania.R.string.edit_store_sending_progress_establishing_connection),
                messenger, "syncStatus", "syncStatusText");
        try {
            HttpEntityEnclosingRequestBase post = createRequest(true);
            ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
            datas.add(new BasicNameValuePair("command", "informStoreUpdate"));
            datas.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
            datas.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
            datas.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
            datas.add(new BasicNameValuePair("content", content));
            post.setEntity(new UrlEncodedFormEntity(datas, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();
            sendMessage(1002, getContext().getString(de.quasania.quasania.R.string.edit_store_sending_progress_sending), messenger,
                    "syncStatus", "syncStatusText");
            HttpResponse response = httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
                return result;
            }
            if (statusCode != 401 || retried != null && retried) {
                httpClient.close();
                throw new IOException("Server returned non-OK status: " + statusCode);
            }
            // Auth token rejected: invalidate it and retry once
            httpClient.close();
            invalidateAuthToken();
            return sendStoreUpdate(content, messenger, Boolean.TRUE);
        } catch (FileNotFoundException e) {
            sendMessage(9004, getContext().getString(de.quasania.quasania.R.string.fail_error_try_again_later), messenger,
                    "syncStatus", "syncStatusText");
            AppResourceHolder.getInstance().logException(e);
        } catch (ConnectException e) {
            sendMessage(9001, getContext().getString(de.quasania.quasania.R.string.fail_no_internet_try_again), messenger,
                    "syncStatus", "syncStatusText");
            AppResourceHolder.getInstance().logException(e);
        } catch (IOException e) {
            sendMessage(9002, getContext().getString(de.quasania.quasania.R.string.fail_check_internet_connection), messenger,
                    "syncStatus", "syncStatusText");
            AppResourceHolder.getInstance().logException(e);
        } catch (Exception e) {
            sendMessage(9004, getContext().getString(de.quasania.quasania.R.string.fail_check_internet_connection), messenger,
                    "syncStatus", "syncStatusText");
            AppResourceHolder.getInstance().logException(e);
        }
        return null;
    }

    /**
     * Returns the cached items only when the entry is marked complete. Otherwise it returns a new
     * empty map.
     */
    public final LinkedHashMap getDiary(int userId) {
        LinkedHashMap result = new LinkedHashMap<>();
        try {
            String ck = buildCacheKey(null, null, userId, null, null, null, null, false, false, false, false);
            TimestampedData ce = (TimestampedData) cache2.get(ck);
            if (ce != null && ce.data != null && ce.data.complete) {
                // The cache's own map is returned, not a copy, so changes by the caller show up in
                // cache2.
                result = (LinkedHashMap) ce.data.items;
                return result;
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return result;
    }

    public final void queueSetHome(SetHomeEvent m) {
        if (pendingEvents == null) loadNotes();
        // One key per user, so only the most recent home is kept while events are pending.
        pendingEvents.put("set_home_" + getUserKey(), m);
        flushEvents(false);
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            AppResourceHolder.getInstance().logException(x);
        }
    }

    public final void queueSetCountry(SetCountryEvent m) {
        if (pendingEvents == null) loadNotes();
        pendingEvents.put("set_country_" + getUserKey(), m);
        flushEvents(false);
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            AppResourceHolder.getInstance().logException(x);
        }
    }

    public final void queueSetFindable(SetFindableEvent m) {
        if (pendingEvents == null) loadNotes();
        pendingEvents.put("set_findable_" + getUserKey(), m);
        flushEvents(false);
        try {
            Intent i = new Intent(context, SyncIntentService.class);
            i.putExtra("syncMode", "userEvents");
            getContext().startService(i);
        } catch (Exception x) {
            AppResourceHolder.getInstance().logException(x);
        }
    }

    /**
     * Invalidates the current token for the "de.quasania.user" account type and then calls
     * getAuthToken() again. The return value of that second call is not used here.
     */
    public final void invalidateAuthToken() {
        String currentToken = getAuthToken();
        accountManager.invalidateAuthToken("de.quasania.user", currentToken);
        getAuthToken();
    }

    /**
     * Each key not yet in the cache gets a fresh nextNotificationId().
     */
    public final void markInfoKeys(HashSet availableInfos) {
        // An empty set returns before the cache is loaded from file.
        if (availableInfos.size() == 0) return;
        if (cache == null) loadFromFile(null);
        boolean dirty = false;
        for (Object s : availableInfos) {
            if (!cache.containsKey(s)) {
                cache.put((String) s, nextNotificationId());
                dirty = true;
            }
        }
        // The cache is written only if at least one key was added.
        if (dirty) flush(false);
    }

    /**
     * The key has the form "<userKey>_info_<index>_2", so user key 42 with index 3 gives
     * "42_info_3_2".
     */
    public final void markInfoHandled(int index) {
        try {
            // Nothing is recorded when the cache has not been loaded yet. Unlike markInfoKeys,
            // this method does not load it.
            if (cache != null && !cache.containsKey(getUserKey() + "_info_" + index + "_2")) {
                cache.put(getUserKey() + "_info_" + index + "_2", nextNotificationId());
                flush(false);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Looks up a user by id and reloads users if the map is null. If the id is not in the map and
     * equals the user key, it falls back to currentUser.
     */
    public final User getUser(int index) {
        if(users == null){
            AppResourceHolder.getInstance().logException(new Exception("Application tries to get a user, but users object is null! Trying to fix it."));
            loadUsers(null);
        }

        if(users != null && users.containsKey(index)){
            return (User) users.get(index);
        } else if(currentUser != null && getUserKey() != null && getUserKey().equals(index)){
            storeCurrentUser();
            putPrefForUser(0L, "syncCommentsServerTs");
            putPrefForUser(0L, "syncCommentsLocalTs");
            launchAdLoad(context, Arrays.asList(new User[]{currentUser}));
            return currentUser;
        } else {
            return null;
        }
    }

    /**
     * May still return null if loadUsers(null) leaves users unset. A failure during the reload is
     * logged and not thrown.
     */
    public final LinkedHashMap<Integer, User> getUsers() {
        if(users == null){
            AppResourceHolder.getInstance().logException(new Exception("Application tries to get users, but the object is null! Trying to fix it."));
            try {
                loadUsers(null);
            } catch (Exception x) {
                AppResourceHolder.getInstance().logException(x);
            }
        }
        return users;
    }

    /**
     * Returns nothing. Failures, including a second 401, are only logged.
     */
    public final void logoutUser(Boolean retried) {
        try {
            HttpEntityEnclosingRequestBase post = createRequest(true);
            ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
            datas.add(new BasicNameValuePair("command", "logoutUser"));
            datas.add(new BasicNameValuePair("country", getStringPref("us_country", "--")));
            post.setEntity(new UrlEncodedFormEntity(datas, Consts.UTF_8));
            CloseableHttpClient httpClient = createHttpClient();
            HttpResponse response = httpClient.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                // The response body is read and discarded before the client is closed.
                EntityUtils.toString(response.getEntity(), "UTF-8");
                httpClient.close();
            } else {
                if (statusCode != 401 || retried != null && retried) {
                    httpClient.close();
                    throw new IOException("Server returned non-OK status: " + statusCode);
                }
                // Auth token rejected: invalidate it and retry once
                httpClient.close();
                invalidateAuthToken();
                logoutUser(Boolean.TRUE);
            }
        } catch (IOException e) {
            AppResourceHolder.getInstance().logException(e);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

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
                ((Store) stores.get(shopKey)).setRatingOwn(null);
                ((Store) stores.get(shopKey)).setRatingSum(0);
                ((Store) stores.get(shopKey)).setRatingCount(0);
                ((Store) stores.get(shopKey)).setFavorite(false);
            }
            this.syncAds(syncOnDb);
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
            return getCurrentUser() != null ? getCurrentUser().getUserId() : null;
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
        if (isChatDisabled()) {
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
            return "DE".equals(AppUtils.getInstance().getLanguageCode()) || this.hasWrittenTo(userKey);
        } else if (chatable == 2) {
            return "EN".equals(AppUtils.getInstance().getLanguageCode()) || this.hasWrittenTo(userKey);
        } else if (chatable == 3) {
            return true;
        } else if (chatable == 4) {
            return this.chatMessages.containsKey(this.getUserKey()) && this.hasWrittenTo(userKey);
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
            UserDatabase.closeInstance();
            // Update localized currencies
            try {
                if (AppUtils.getInstance().isSupportedCountry(getStringPref("us_country", "--"))) {
                    CurrencyPreloader preloader = CurrencyPreloader.getInstance();
                    (preloader.preloadTask = new BackgroundTask2(preloader, 0))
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
                try {
                    this.appConfiguration = (BasicAppConfiguration) AppUtils.getInstance().readEncryptedObject(fis);
                } finally {
                    fis.close();
                }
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
        ConcurrentHashMap<Integer, Photo> photoMap = UserDatabase.getInstance(context).loadPhotos(false);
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
                    ConcurrentHashMap<Integer, Photo> oldPhotoList;
                    try {
                        oldPhotoList = (ConcurrentHashMap<Integer, Photo>) AppUtils.getInstance().readEncryptedObject(fis);
                    } finally {
                        fis.close();
                    }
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
            Log.i(PreloadDefaults.keyPrefixD, "No legacy photo library file found");
        }


        // --------------------------
        // ---- Load remaining ressources from cache
        // --------------------------

        this.loadCachedRatings();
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
                if (AppUtils.getInstance().nowSeconds() > syncedTs + this.fetchTimeout || AppUtils.getInstance().nowSeconds() < syncedTs) {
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
        EncryptedFileWriter task = new EncryptedFileWriter(this.context, PreloadDefaults.appConfigurationFile);
        task.writeAsync(this.appConfiguration);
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
        this.loadNotesAsync(false);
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
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context, notTickerMsg);

        // Setze Icon und Gruppe
        mBuilder.setSmallIcon(R.drawable.notification);
        mBuilder.setGroup("NIM");
        // Großes Icon, vor API 27 auf die Maximalgröße verkleinert
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getContext().getResources(), R.mipmap.ic_launcher);
        if (largeIcon != null && Build.VERSION.SDK_INT < 27) {
            Resources res = this.context.getResources();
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
        mBuilder.setLargeIcon(largeIcon);
        // Set text
        mBuilder.setContentTitle(notTitle);
        mBuilder.setContentText(notText);

        // Set target intent
        mBuilder.setAutoCancel(true);
        // schließt die Notification beim Antippen
        mBuilder.setContentIntent(targetIntent);

        // Farbe des Icons
        mBuilder.setColor(ContextCompat.getColor(this.context, R.color.colorPrimary));

        // Set priority
        mBuilder.setPriority(iconId);

        // Setzt Datum
        if (date != null) {
            try {
                mBuilder.setShowWhen(true);
                mBuilder.setWhen(date);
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
            // With both durations above 0, setLights also sets FLAG_SHOW_LIGHTS.
            mBuilder.setLights(ContextCompat.getColor(this.context, R.color.colorNotification), 1000, 1500);

            // A null playSound follows the notificationUseSound preference, which defaults to on.
            // TRUE plays the sound regardless of that preference, and FALSE never plays it.
            if (playSound == null || playSound) {
                // Abspielen durch User wünsche freigegeben oder erzwungen?
                if (this.getBooleanPref("notificationUseSound", true) || playSound != null && playSound) {
                    // setSound selects the default stream, with sonification audio attributes for
                    // a notification.
                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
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
        EncryptedFileWriter task = new EncryptedFileWriter(this.context, PreloadDefaults.chatMessagesFile);
        task.writeAsync(chatMessages);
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
            int banLevel = this.getBanCount(ad);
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

    /**
     * Generic sync method that routes to the appropriate parser based on the subject type.
     */
    public final SyncChanges runSync(int subject, Messenger listener, String parameter) {
        // Starts empty and is returned empty on every path that does not reach a parser. Only
        // subjects 6 and 7 replace it with the parser's result, and subject 4 only fills
        // newUserIds.
        SyncChanges rslt = new SyncChanges();
        // Skip the request while the refreshing flag is set
        try {
            if (refreshing != null && refreshing.get()) return rslt;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return rslt;
        }

        InputStream inStream = null;
        HttpEntityEnclosingRequestBase meth = null;
        HttpResponse returnedResponse = null;
        CloseableHttpClient client = null;
        try{
            meth = createRequest(true);

            List<BasicNameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<BasicNameValuePair>();
            // Subject codes 2 to 11 differ only in the "subject" name and the preference key that
            // holds that subject's server timestamp. Keep each pair matched when adding a code,
            // since a mismatched key sends another subject's ts. Unknown codes fall to default and
            // return before any client is created.
            switch (subject) {
                case 2:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    // Falls back to "--" when no country is stored, so the country field is always
                    // sent.
                    String u_country = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country));
                    nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "stores"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncStoresServerTs"))));
                    break;
                case 3:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country1 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country1));
                    nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "ratings"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncRatingsServerTs"))));
                    break;
                case 4:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country2 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country2));
                    nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "favorites"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncFavoritesServerTs"))));
                    break;
                case 5:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country3 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country3));
                    nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "comments"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncCommentsServerTs"))));
                    break;
                case 6:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country4 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country4));
                    nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "photos"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncPhotosServerTs"))));
                    break;
                case 7:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country5 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country5));
                    nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "users"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncUsersServerTs"))));
                    break;
                case 9:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country6 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country6));
                    nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "fabricsMarkets"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncMarketsServerTs"))));
                    break;
                case 8:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country7 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country7));
                    nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "appConfiguration"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncAppConfigurationServerTs"))));
                    try{
                        // The ban list and ad count are optional extras. A missing or empty set
                        // and a zero count leave the fields out, and any failure here is logged
                        // while the request still goes out without them.
                        if(getStringSetPref("us_bancnt_lst", null) != null && getStringSetPref("us_bancnt_lst", null).size() > 0)
                            nameValuePairs.add(new BasicNameValuePair("banstat",AppUtils.getInstance().joinWithComma(getStringSetPref("us_bancnt_lst", null))));
                        if(getIntPref(0, "us_advcnt_lst") != 0)
                            nameValuePairs.add(new BasicNameValuePair("adstat",String.valueOf(getIntPref(0, "us_advcnt_lst"))));
                    }catch (Exception e){
                        AppResourceHolder.getInstance().logException(e);
                    }
                    break;
                case 10:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country10 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country10));
                    nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "notes"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncNotesServerTs"))));
                    break;
                case 11:
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country11 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country11));
                    nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "projects"));
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(getLongPref(0, "syncProjectsServerTs"))));
                    break;
                case 1:
                    // A null parameter is sent as "--", so the method field is always present and
                    // always comes first in the form.
                    if(parameter != null){
                        nameValuePairs.add(new BasicNameValuePair("method", parameter));
                    }else{
                        nameValuePairs.add(new BasicNameValuePair("method", "--"));
                    }
                    nameValuePairs.add(new BasicNameValuePair("command", "sync"));
                    String u_country9 = getStringPref("us_country", "--");
                    nameValuePairs.add(new BasicNameValuePair("country", u_country9));
                    nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getInstance().getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getInstance().getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("subject", "app"));
                    // Unlike the other subjects, the app subject sends the current time in seconds
                    // rather than a stored server timestamp.
                    nameValuePairs.add(new BasicNameValuePair("ts",String.valueOf(AppUtils.getInstance().nowSeconds())));
                    break;
                default:
                    return rslt;
            }

            // Fields are URL-encoded as UTF-8, so non-ASCII country, language or locale values
            // keep their characters.
            meth.setEntity(new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8));
            client = createHttpClient();
            // Exceptions from execute, including connect and timeout failures, land in the outer
            // catch and are only logged. The 9002 progress message reaches the listener only for
            // network failures raised while the response is being handled.
            returnedResponse = client.execute(meth);
            int responseCode = returnedResponse.getStatusLine().getStatusCode();

            inStream = returnedResponse.getEntity().getContent();

            if(inStream == null){
                // Response body was null — report server unreachable
                sendProgress(9002, listener, getContext().getString(de.quasania.quasania.R.string.sync_server_could_not_be_reached));
            }

            try {
                switch(responseCode){
                    case 200:
                        switch (subject) {
                            case 7:
                                // getContentLength returns a negative value when the response
                                // carries no length, for example a chunked body, and the parsers
                                // receive that value as is.
                                rslt = syncUsersFromStream(inStream, returnedResponse.getEntity().getContentLength(), listener);
                                break;
                            case 2:
                                syncStoresFromStream(inStream, returnedResponse.getEntity().getContentLength(), listener);
                                break;
                            case 3:
                                parseRatings(inStream, returnedResponse.getEntity().getContentLength(), listener);
                                break;
                            case 4:
                                HashMap favResult = syncFavorites(inStream, listener);
                                // The map is raw and keyed by Integer 0; containsKey(0) autoboxes
                                // to Integer, so a Long key would never match. newUserIds stays
                                // unset when the set is missing or empty.
                                if (favResult.containsKey(0) && favResult.get(0) != null && ((HashSet) favResult.get(0)).size() > 0) {
                                    rslt.newUserIds = (HashSet) favResult.get(0);
                                }
                                break;
                            case 6:
                                rslt = syncFromStream(inStream, returnedResponse.getEntity().getContentLength(), listener);
                                break;
                            case 9:
                                updateMarketsFromStream(inStream, returnedResponse.getEntity().getContentLength(), listener);
                                break;
                            case 10:
                                syncNotes(inStream, listener);
                                break;
                            case 11:
                                syncProjects(inStream, listener);
                                break;
                            case 5:
                                syncComments(inStream, returnedResponse.getEntity().getContentLength(), listener);
                                break;
                            case 1:
                                applyServerSettings(inStream, listener);
                                break;
                            case 8:
                                syncAppConfiguration(inStream, listener);
                                break;
                        }
                        // Close the stream and client after parsing
                        inStream.close();
                        client.close();
                        break;

                    case 401:
                        // 401: drop the auth token and flag the rejected request
                        try {
                            // A failing close is logged so that the client is still closed, the
                            // token still invalidated and the flag still set.
                            inStream.close();
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                        client.close();
                        invalidateAuthToken();
                        initialized = true;
                        break;

                    default:
                        // Log unexpected HTTP status
                        AppResourceHolder.getInstance().logException(new Exception("Sync HTTP " + responseCode));
                        // Other status: close stream and client
                        try {
                            inStream.close();
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                        client.close();
                }
            } catch (ConnectException e) {
                // Network failures are reported as an unreachable server
                AppResourceHolder.getInstance().logException(e);
                sendProgress(9002, listener, getContext().getString(de.quasania.quasania.R.string.sync_server_could_not_be_reached));
            } catch (SocketTimeoutException e) {
                AppResourceHolder.getInstance().logException(e);
                sendProgress(9002, listener, getContext().getString(de.quasania.quasania.R.string.sync_server_could_not_be_reached));
            } catch (SocketException e) {
                AppResourceHolder.getInstance().logException(e);
                sendProgress(9002, listener, getContext().getString(de.quasania.quasania.R.string.sync_server_could_not_be_reached));
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            } finally {
                // Runs on every path through the inner try, so the client is closed even when a
                // parser throws. On the 200 and 401 paths it has already been closed once by this
                // point.
                client.close();
            }
        }
        catch (Exception e){
            AppResourceHolder.getInstance().logException(e);
        }

        return rslt;
    }


    public final void syncMarkets(boolean waitForResult) {
        EncryptedFileWriter task =
                new EncryptedFileWriter(context, PreloadDefaults.marketsFileKey);
        task.writeAsync(marketGroups);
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
            if (!AppUtils.getInstance().isSupportedCountry(unitServerCode)
                    && AppUtils.getInstance().isSupportedCountry(countryCode)) {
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

    public final boolean isChatDisabled() {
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
        if (AppUtils.getInstance().isOnline()) {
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
                            if (null != notesByUser
                                    && null != notesByUser.get(getUserKey())) {
                                for (Note note : (Collection<Note>) ((HashMap) notesByUser.get(getUserKey())).values()) {
                                    try {
                                        // Keys have the form "note<userKey>_<noteId>", so a later
                                        // event for the same note replaces the queued one.
                                        pendingEvents.put("note" + getUserKey() + "_" + note.getIdentifier(), new UpdateNoteEvent(note.getIdentifier(), getUserKey(), note.getText(), false));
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
                HashSet<Integer> changedUserIds = new HashSet<>();
                HashSet<Integer> deletedUserIds = new HashSet<>();
                boolean photosSync = false;
                SyncChanges photoResult = null;
                SyncChanges p1;
                if (isSyncDue (getLongPref(0L, "syncPhotosLocalTs"))) {
                    photoResult = runSync(6, messenger, appPackage);
                    if ((null != photoResult.photosByUser && photoResult.photosByUser.size() > 0)
                            || (null != photoResult.deletedIds && photoResult.deletedIds.size() > 0)) {
                        photosSync = true;
                    }
                }
                Long usersTs = null;
                Long usersServerTs = null;
                AsyncTask usersSaveTask = null;
                if (isSyncDue (getLongPref(0L, "syncUsersLocalTs"))) {
                    p1 = runSync(7, messenger, appPackage);
                    usersTs = p1.usersLocalTs;
                    usersServerTs = p1.usersServerTs;
                    if (null != p1.deletedIds && p1.deletedIds.size() > 0) {
                        deletedUserIds.addAll(p1.deletedIds);
                    }
                    if (null != p1.updatedUserIds && p1.updatedUserIds.size() > 0) {
                        changedUserIds.addAll(p1.updatedUserIds);
                        // With a messenger, the user map is sorted on the thread pool while the
                        // store, market, rating and favorite syncs run. It is awaited before the
                        // comment sync.
                        if (null != messenger) {
                            usersSaveTask = new BackgroundSyncTask();
                            usersSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LinkedHashMap[]{users});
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
                if (AppUtils.getInstance().isSupportedCountry(getStringPref("us_country","--"))) {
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
                    if (null != p1.updatedUserIds && p1.updatedUserIds.size() > 0) {
                        changedUserIds.addAll(p1.updatedUserIds);
                    }
                }
                if (null != usersSaveTask) {
                    try {
                        System.currentTimeMillis();
                        usersSaveTask.get();
                    } catch (Exception e) {
                        AppResourceHolder.getInstance().logException(e);
                    }
                }
                if (AppUtils.getInstance().isSupportedCountry(getStringPref("us_country","--"))
                        && isSyncDue (getLongPref(0L, "syncCommentsLocalTs"))) {
                    p1 = runSync(5, messenger, appPackage);
                    if (null != p1.updatedUserIds && p1.updatedUserIds.size() > 0) {
                        changedUserIds.addAll(p1.updatedUserIds);
                    }
                }
                if (isSyncDue (getLongPref(0L, "syncNotesLocalTs"))) {
                    runSync(10, messenger, appPackage);
                }
                if (isSyncDue (getLongPref(0L, "syncProjectsLocalTs"))) {
                    runSync(11, messenger, appPackage);
                }
                ArrayList<User> changedUsers = null;
                if (changedUserIds.size() > 0) {
                    changedUsers = new ArrayList<>();
                    for (Integer userId : changedUserIds) {
                        changedUsers.add((User) users.get(userId));
                    }
                }
                deletedUserIds.size();
                // With a messenger the changes are applied in a BackgroundSyncTask; without one
                // they are applied here before returning.
                boolean recycleToFile = messenger != null;
                if (changedUsers == null || changedUsers.size() <= 0) {
                    changedUsers = null;
                }
                if (deletedUserIds.size() <= 0) {
                    deletedUserIds = null;
                }
                Collection photos = null;
                if (photosSync && photoResult != null && photoResult.photosByUser != null) {
                    photos = photoResult.photosByUser.values();
                }
                HashSet deletedPhotoIds = photosSync && photoResult != null ? photoResult.deletedIds : null;
                Long photoServerTs = photosSync && photoResult != null ? photoResult.usersServerTs : null;
                Long photoTs = photosSync && photoResult != null ? photoResult.usersLocalTs : null;
                // Changes are applied only if at least one list is non-empty. Empty lists were set
                // to null above.
                if ((null != changedUsers && 0 != changedUsers.size())
                        || (null != deletedUserIds && 0 != deletedUserIds.size())
                        || (null != photos && 0 != photos.size())
                        || (null != deletedPhotoIds && 0 != deletedPhotoIds.size())) {
                    if (!recycleToFile) {
                        UserDatabase.getInstance(context).applyChanges(changedUsers,
                                                                  deletedUserIds,
                                                                  photos,
                                                                  deletedPhotoIds);
                        // User and photo timestamps are stored only after applyChanges has run and
                        // only when positive. If it throws, they stay old and the same changes are
                        // fetched again.
                        if (usersServerTs != null && usersServerTs > 0L) {
                            putPrefForUser(usersServerTs, "syncUsersServerTs");
                        }
                        if (usersTs != null && usersTs > 0L) {
                            putPrefForUser(usersTs, "syncUsersLocalTs");
                        }
                        if (photoServerTs != null && photoServerTs > 0L) {
                            putPrefForUser(photoServerTs, "syncPhotosServerTs");
                        }
                        if (photoTs != null && photoTs > 0L) {
                            putPrefForUser(photoTs, "syncPhotosLocalTs");
                        }
                    } else {
                        new SyncTimestampTask(context, changedUsers, deletedUserIds, usersServerTs, usersTs,
                                photos, deletedPhotoIds, photoServerTs, photoTs)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                    // Stored user count; written only when something changed.
                    putPrefForUser(users.size(), "intUS");
                }
                if (pendingItemsChanged) {
                    syncAds(false);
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
        if (AppUtils.getInstance().isOnline() && !isChatDisabled()) {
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
                if (null == cache) {
                    loadFromFile(null);
                }
                int before = cache.size();
                if (null != marketGroups
                        && marketGroups.size() > 0) {
                    for (MarketGroup market : (Collection<MarketGroup>) marketGroups.values()) {
                        try {
                            if (null != market.getMarkets()
                                    && market.getMarkets().size() > 0) {
                                for (Object key : ((AbstractMap) market.getMarkets()).keySet()) {
                                    int userId = (Integer) key;
                                    // One id per market member, keyed
                                    // "<userKey>_market_<marketId>_<userId>". A repeated key gets
                                    // a new id in place of the old one.
                                    cache.put(getUserKey() + "_market_" + market.getId() + "_" + userId,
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
                if (before < cache.size ()) {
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
        EncryptedFileWriter task =
                new EncryptedFileWriter(context, PreloadDefaults.ndFileKey);
        task.writeAsync(commentsById);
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
            for (Object id : commentsById.keySet()) {
                size = size + ((ArrayList) commentsById.get(id)).size();
            }
            putPrefForUser (size, "intND");
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Returns the cached conversation with the given partner, keyed by message id, or null when
     * there is none. Nothing is fetched and nothing is marked read.
     */
    public final LinkedHashMap getChat(int partnerId) {
        if (null == chatMessages) {
            loadCachedRatings();
        }
        LinkedHashMap chats = (LinkedHashMap) chatMessages.get(getUserKey());
        return chats == null ? null : (LinkedHashMap) chats.get(partnerId);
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
            loadCachedRatings();
        }
        if (chatMessages.containsKey (getUserKey ())
                && ((LinkedHashMap) chatMessages.get (getUserKey ())).containsKey (id)) {
            for (ChatMessage msg : (Collection<ChatMessage>) ((LinkedHashMap) ((LinkedHashMap) chatMessages.get (getUserKey ())).get (id)).values ()) {
                // The user counts as contacted only if at least one message in that conversation
                // was sent by the current user.
                if (msg.getAuthorUserId () == getUserKey ()) {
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

    /**
     * Sends each queued event while the device is online. An event is removed when its result is
     * final: either success or a failure that a retry cannot fix. Events with transient failures
     * stay queued for the next call.
     */
    @SuppressWarnings("unchecked")
    public final void processPendingEvents() {
        try {
            // Entries are removed only through this iterator. A ConcurrentHashMap iterator does
            // not throw ConcurrentModificationException when the map changes during the pass.
            Iterator iterator = this.pendingEvents.entrySet().iterator();

            // Online status is checked before every entry. Losing the connection stops the pass
            // midway, and the rest of the queue waits for the next call.
            while (iterator.hasNext() && AppUtils.getInstance().isOnline()) {
                Map.Entry pair = (Map.Entry) iterator.next();

                // The first matching instanceof wins, so a type that extends another listed type
                // must come before it. Any type not listed maps to "Unknown", falls to the default
                // case and is never removed.
                switch (pair.getValue() instanceof UnFavorStoreEvent
                        ? "UnFavorStoreEvent"
                        : pair.getValue() instanceof UnFavorPublicSewingDiaryItemEvent
                            ? "UnFavorPublicSewingDiaryItemEvent"
                            : pair.getValue() instanceof UnFavorUserEvent
                                ? "UnFavorUserEvent"
                                : pair.getValue() instanceof UnFavorCommentEvent
                                    ? "UnFavorCommentEvent"
                                    : pair.getValue() instanceof UnFavorMarketEvent
                                        ? "UnFavorMarketEvent"
                                        : pair.getValue() instanceof UnLikePublicSewingDiaryEvent
                                            ? "UnLikePublicSewingDiaryEvent"
                                            : pair.getValue() instanceof DeleteChatEvent
                                                ? "DeleteChatEvent"
                                                : pair.getValue() instanceof ChatBlockEvent
                                                    ? "ChatBlockEvent"
                                                    : pair.getValue() instanceof AdClickEvent
                                                        ? "AdClickEvent"
                                                        : pair.getValue() instanceof SetHomeEvent
                                                            ? "SetHomeEvent"
                                                            : pair.getValue() instanceof SetFindableEvent
                                                                ? "SetFindableEvent"
                                                                : pair.getValue() instanceof PublishProjectsInDachOnlySyncEvent
                                                                    ? "PublishProjectsInDachOnlySyncEvent"
                                                                    : pair.getValue() instanceof ShowDachProjectsOnlySyncEvent
                                                                        ? "ShowDachProjectsOnlySyncEvent"
                                                                        : pair.getValue() instanceof SetCountryEvent
                                                                            ? "SetCountryEvent"
                                                                            : pair.getValue() instanceof UpdateNoteEvent
                                                                                ? "UpdateNoteEvent"
                                                                                : pair.getValue() instanceof UpdateProjectEvent
                                                                                    ? "UpdateProjectEvent"
                                                                                    : pair.getValue() instanceof PurchaseEvent
                                                                                        ? "PurchaseEvent"
                                                                                        : pair.getValue() instanceof PurchaseConsumedEvent
                                                                                            ? "PurchaseConsumedEvent"
                                                                                            : "Unknown") {
                    case "UnFavorStoreEvent":
                        try {
                            // A null result makes the string switch throw NullPointerException,
                            // and the catch below then leaves the event queued.
                            switch (setLikeOrFavorite((NamedItem) getCache().get(((UnFavorStoreEvent) pair.getValue()).getStoreId()), ((UnFavorStoreEvent) pair.getValue()).isFavors(), false, false)) {
                                case "OK_FAVORITE_SET":
                                // A missing target cannot be changed on a later pass, so the event
                                // is dropped rather than retried.
                                case "FAIL_STORE_NOT_FOUND":
                                    iterator.remove();
                                    break;
                                case "FAIL_SET_FAVORITE_FAILED":
                                default:
                                    break;
                            }
                        } catch (NullPointerException e) {
                            // entry stays queued
                        }
                        break;
                    case "UnFavorPublicSewingDiaryItemEvent":
                        try {
                            switch (setLikeOrFavorite(((UnFavorPublicSewingDiaryItemEvent) pair.getValue()).getProject(), ((UnFavorPublicSewingDiaryItemEvent) pair.getValue()).isFavors(), false, false)) {
                                case "OK_FAVORITE_SET":
                                case "FAIL_PROJECT_NOT_FOUND":
                                    iterator.remove();
                                    break;
                                case "FAIL_SET_FAVORITE_FAILED":
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            // Any exception, including a null result reaching the switch, is
                            // logged and leaves the event queued.
                            AppResourceHolder.getInstance().logException(e);
                        }
                        break;
                    case "UnFavorUserEvent":
                        try {
                            switch (setLikeOrFavorite((NamedItem) this.users.get(((UnFavorUserEvent) pair.getValue()).getUserId()), ((UnFavorUserEvent) pair.getValue()).isFavors(), false, false)) {
                                case "OK_FAVORITE_SET":
                                case "FAIL_STORE_NOT_FOUND":
                                    iterator.remove();
                                    break;
                                case "FAIL_SET_FAVORITE_FAILED":
                                default:
                                    break;
                            }
                        } catch (NullPointerException e) {
                            // entry stays queued
                        }
                        break;
                    case "UnFavorCommentEvent":
                        try {
                            // The liked flag comes from the comment object, not from the event.
                            // The last argument is true for the like events and false for the
                            // favorite events.
                            switch (setLikeOrFavorite(((UnFavorCommentEvent) pair.getValue()).getComment(), ((UnFavorCommentEvent) pair.getValue()).getComment().isLikedByMe(), false, true)) {
                                case "OK_LIKE_SET":
                                case "FAIL_COMMENT_NOT_FOUND":
                                    iterator.remove();
                                    break;
                                case "FAIL_SET_LIKE_FAILED":
                                default:
                                    break;
                            }
                        } catch (NullPointerException e) {
                            // entry stays queued
                        }
                        break;
                    case "UnFavorMarketEvent":
                        try {
                            // If marketGroups has no entry for the group id, getMarkets() throws
                            // NullPointerException before the call and the event stays queued.
                            switch (setLikeOrFavorite((NamedItem) ((MarketGroup) this.marketGroups.get(((UnFavorMarketEvent) pair.getValue()).getGroupId())).getMarkets().get(((UnFavorMarketEvent) pair.getValue()).getMarketId()), ((UnFavorMarketEvent) pair.getValue()).isFavors(), false, false)) {
                                case "OK_FAVORITE_SET":
                                case "FAIL_MARKET_NOT_FOUND":
                                case "FAIL_MARKET_GROUP_NOT_FOUND":
                                    iterator.remove();
                                    break;
                                case "FAIL_SET_FAVORITE_FAILED":
                                default:
                                    break;
                            }
                        } catch (NullPointerException e) {
                            // entry stays queued
                        }
                        break;
                    case "UnLikePublicSewingDiaryEvent":
                        try {
                            switch (setLikeOrFavorite(((UnLikePublicSewingDiaryEvent) pair.getValue()).getProject(), ((UnLikePublicSewingDiaryEvent) pair.getValue()).isLiked(), false, true)) {
                                case "OK_LIKE_SET":
                                case "FAIL_PROJECT_NOT_FOUND":
                                    iterator.remove();
                                    break;
                                case "FAIL_SET_LIKE_FAILED":
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                        break;
                    case "DeleteChatEvent":
                        try {
                            // Only OK_DELETED removes the event. Any other result keeps it.
                            switch (deleteChat(((DeleteChatEvent) pair.getValue()).getOtherUserId(), ((DeleteChatEvent) pair.getValue()).isDeleted(), false)) {
                                case "OK_DELETED":
                                    iterator.remove();
                                    break;
                                case "FAIL_DELETION_FAILED":
                                default:
                                    break;
                            }
                        } catch (NullPointerException e) {
                            // entry stays queued
                        }
                        break;
                    case "ChatBlockEvent":
                        // Exceptions from this case and from the ad, settings and country cases
                        // below are not caught locally; they end the whole pass through the outer
                        // catch.
                        String blockResult = setChatBlocked(((ChatBlockEvent) pair.getValue()).getUserId(), ((ChatBlockEvent) pair.getValue()).isBlocked(), false);
                        // Removed only when the result confirms the requested state: OK_BLOCKED
                        // for a block, OK_UNBLOCKED for an unblock. Any other result keeps the
                        // event queued.
                        if (((ChatBlockEvent) pair.getValue()).isBlocked() && "OK_BLOCKED".equals(blockResult)
                                || !((ChatBlockEvent) pair.getValue()).isBlocked() && "OK_UNBLOCKED".equals(blockResult)) {
                            iterator.remove();
                        }
                        break;
                    case "AdClickEvent":
                        // Only an exact "OK" removes the event.
                        if ("OK".equals(reportAdClick(((AdClickEvent) pair.getValue()).getAdId(), false))) {
                            iterator.remove();
                        }
                        break;
                    case "SetHomeEvent":
                        HashSet<String> home = new HashSet<>();
                        home.add("userhome");
                        HashMap<String, String> homevalue = new HashMap<>();
                        // Coordinates are sent as the String.valueOf text of the event values.
                        homevalue.put("homelat", String.valueOf(((SetHomeEvent) pair.getValue()).getLat()));
                        homevalue.put("homelng", String.valueOf(((SetHomeEvent) pair.getValue()).getLng()));
                        if ("OK_SETTINGS_UPDATED".equals(postPrivateSettings(home, homevalue, false))) {
                            iterator.remove();
                        }
                        break;
                    case "SetFindableEvent":
                        HashSet<String> findable = new HashSet<>();
                        findable.add("userfindable");
                        HashMap<String, String> findablevalue = new HashMap<>();
                        // true is sent as "1" and false as "0". Both dachonly settings below use
                        // the same encoding.
                        findablevalue.put("findable", ((SetFindableEvent) pair.getValue()).isFindable() ? "1" : "0");
                        if ("OK_SETTINGS_UPDATED".equals(postPrivateSettings(findable, findablevalue, false))) {
                            iterator.remove();
                        }
                        break;
                    case "PublishProjectsInDachOnlySyncEvent":
                        HashSet<String> projectputdachonly = new HashSet<>();
                        projectputdachonly.add("pubdachonly");
                        HashMap<String, String> projectputdachonlyvalue = new HashMap<>();
                        projectputdachonlyvalue.put("dachonly", ((PublishProjectsInDachOnlySyncEvent) pair.getValue()).isDachOnly() ? "1" : "0");
                        if ("OK_SETTINGS_UPDATED".equals(postPrivateSettings(projectputdachonly, projectputdachonlyvalue, false))) {
                            iterator.remove();
                        }
                        break;
                    case "ShowDachProjectsOnlySyncEvent":
                        HashSet<String> projectshowdachonly = new HashSet<>();
                        projectshowdachonly.add("showdachonly");
                        HashMap<String, String> projectshowdachonlyvalue = new HashMap<>();
                        // Uses the same value key "dachonly" as the publish setting; only the
                        // setting name in the set differs.
                        projectshowdachonlyvalue.put("dachonly", ((ShowDachProjectsOnlySyncEvent) pair.getValue()).isDachOnly() ? "1" : "0");
                        if ("OK_SETTINGS_UPDATED".equals(postPrivateSettings(projectshowdachonly, projectshowdachonlyvalue, false))) {
                            iterator.remove();
                        }
                        break;
                    case "SetCountryEvent":
                        // Only OK_COUNTRY_UPDATED removes the event.
                        if ("OK_COUNTRY_UPDATED".equals(updateCountry(((SetCountryEvent) pair.getValue()).getCountry(), false))) {
                            iterator.remove();
                        }
                        break;
                    case "UpdateNoteEvent":
                        try {
                            String noteResult = saveNote(((UpdateNoteEvent) pair.getValue()).getIdentifier(), ((UpdateNoteEvent) pair.getValue()).getVersionToken(), ((UpdateNoteEvent) pair.getValue()).isDeleted(), false);
                            // Checked first because switching on a null string throws
                            // NullPointerException. A null result keeps the event queued without
                            // logging.
                            if (noteResult == null) {
                                break;
                            }
                            switch (noteResult) {
                                case "OK_NOTE_DELETED":
                                case "OK_NOTE_SAVED":
                                    // Falls through to the break of the transient-failure group
                                    // after removal has already happened.
                                    iterator.remove();
                                    //$FALL-THROUGH$
                                case "FAIL_UPLOAD_FAILED":
                                case "FAIL_COULD_NOT_DELETE_NOTE":
                                case "FAIL_COULD_NOT_SAVE_NOTE":
                                    break;
                                // These failures would repeat on every retry, so the event is
                                // dropped.
                                case "FAIL_INVALID_DATA":
                                case "FAIL_PHOTO_BANNED":
                                case "FAIL_NOTE_UNSUPPORTED_TYPE":
                                    iterator.remove();
                                    break;
                                default:
                                    // Results that start with OK_NOTE_SAVED but carry more text
                                    // also count as saved. Any other unknown result keeps the
                                    // event.
                                    if (noteResult.startsWith("OK_NOTE_SAVED")) {
                                        iterator.remove();
                                    }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                        break;
                    case "UpdateProjectEvent":
                        try {
                            String projectResult = uploadProject(((UpdateProjectEvent) pair.getValue()).getIdentifier(), ((UpdateProjectEvent) pair.getValue()).getVersionToken(), ((UpdateProjectEvent) pair.getValue()).isDeleted(), false);
                            if (projectResult == null) {
                                break;
                            }
                            switch (projectResult) {
                                case "OK_PROJECT_SAVED":
                                case "OK_PROJECT_DELETED":
                                    iterator.remove();
                                    //$FALL-THROUGH$
                                case "FAIL_UPLOAD_FAILED":
                                case "FAIL_COULD_NOT_DELETE_PROJECT":
                                case "FAIL_COULD_NOT_SAVE_PROJECT":
                                    break;
                                case "FAIL_INVALID_DATA":
                                case "FAIL_PHOTO_BANNED":
                                case "FAIL_PROJECT_UNSUPPORTED_TYPE":
                                    iterator.remove();
                                    break;
                                default:
                                    // Same prefix rule as for notes. Other unknown results keep
                                    // the event.
                                    if (projectResult.startsWith("OK_PROJECT_SAVED")) {
                                        iterator.remove();
                                    }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                        break;
                    case "PurchaseEvent":
                        try {
                            String purchaseResult = sendPurchase(((PurchaseEvent) pair.getValue()), false);
                            if (purchaseResult == null) {
                                break;
                            }
                            // Every listed outcome removes the event. It stays queued only on a
                            // null result, an exception, or a result that starts with neither
                            // EXISTS nor NOTYOURS.
                            switch (purchaseResult) {
                                case "CONSUME":
                                    putPrefForUser(true, "us_cns");
                                    iterator.remove();
                                    break;
                                case "EXPIRED":
                                    resetUserSettings();
                                    iterator.remove();
                                    break;
                                case "OK":
                                    putPrefForUser(true, "us_sup");
                                    putPrefForUser(false, "us_pp");
                                    putPrefForUser(false, "us_gp");
                                    iterator.remove();
                                    break;
                                case "OK_PAYMENT_PENDING":
                                    putPrefForUser(false, "us_sup");
                                    putPrefForUser(true, "us_pp");
                                    putPrefForUser(false, "us_gp");
                                    iterator.remove();
                                    break;
                                default:
                                    if (purchaseResult.startsWith("EXISTS")) {
                                        try {
                                            // The -1 limit keeps trailing empty fields.
                                            // "EXISTS;p;c;17" splits into [EXISTS, p, c, 17] and
                                            // gives iid 17. "EXISTS;p;c;" yields an empty fourth
                                            // field, so Integer.valueOf fails, iid stays null and
                                            // nothing is stored, yet the entry is still removed
                                            // below.
                                            String[] existsSplit = purchaseResult.split(";", -1);
                                            Integer iid = null;
                                            try {
                                                // With fewer than four fields this throws
                                                // ArrayIndexOutOfBoundsException, which is logged
                                                // and also leaves iid null.
                                                iid = Integer.valueOf(existsSplit[3]);
                                            } catch (Exception e) {
                                                AppResourceHolder.getInstance().logException(e);
                                            }
                                            // Price and currency are stored only when the id
                                            // equals the current user key. For any other id, the
                                            // event token is stored under that id instead.
                                            if (iid != null && iid.equals(getUserKey())) {
                                                putPrefForUser(existsSplit[1], "us_prc");
                                                putPrefForUser(existsSplit[2], "us_cur");
                                            } else if (iid != null) {
                                                putPrefForUser(((PurchaseEvent) pair.getValue()).getPurchaseToken(), String.valueOf(iid) + "_us_tok");
                                            }
                                        } catch (Exception e) {
                                            AppResourceHolder.getInstance().logException(e);
                                        }
                                        // Removed whether or not parsing above succeeded.
                                        iterator.remove();
                                    } else if (purchaseResult.startsWith("NOTYOURS")) {
                                        // Cleared before the lookup, whatever the lookup returns.
                                        putPrefForUser("", "us_tok");
                                        // The token is kept under the other id only when no user
                                        // is found for it yet.
                                        if (findUserIdByToken(((PurchaseEvent) pair.getValue()).getPurchaseToken()) == null) {
                                            try {
                                                // Without a limit, trailing empty fields are
                                                // dropped. "NOTYOURS;42" stores the token under
                                                // "42_us_tok". A missing or non-numeric second field
                                                // is logged and nothing is stored, but the entry is
                                                // still removed.
                                                String[] notyoursSplit = purchaseResult.split(";");
                                                putPrefForUser(((PurchaseEvent) pair.getValue()).getPurchaseToken(), Integer.valueOf(notyoursSplit[1]) + "_us_tok");
                                            } catch (Exception e) {
                                                AppResourceHolder.getInstance().logException(e);
                                            }
                                        }
                                        resetUserSettings();
                                        iterator.remove();
                                    }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                        break;
                    case "PurchaseConsumedEvent":
                        try {
                            String consumedResult = sendPurchaseConsumed(((PurchaseConsumedEvent) pair.getValue()), false);
                            // Only an exact "OK" removes the event. A null result and every other
                            // result keep it queued.
                            if (consumedResult != null && consumedResult.equals("OK")) {
                                iterator.remove();
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Runs once after the loop, also when the loop stopped early because the device went
            // offline. An exception not caught inside a case jumps to the outer catch and skips
            // this call, so removals made earlier in that pass are not saved by it.
            flushEvents(false);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }


    /**
     * Writes pendingEvents through EncryptedFileWriter. With useRoot true it blocks until the
     * write completes; a failure there is only logged.
     */
    public final void flushEvents(boolean useRoot) {
        EncryptedFileWriter encryptedFileWriter = new EncryptedFileWriter(context, PreloadDefaults.keyPrefixR);
        encryptedFileWriter.writeAsync(pendingEvents);
        if (useRoot) {
            try {
                encryptedFileWriter.get();
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }
        // The count is read after the write has started. Without waiting, it can differ from what
        // was written if the map changes meanwhile.
        putPrefForUser(pendingEvents.size(), "intSE");
    }

    /**
     * Hands the notification id cache to an EncryptedFileWriter and then stores the map size under "intNO".
     */
    public final void flush(boolean waitForCompletion) {
        EncryptedFileWriter putter = new EncryptedFileWriter(context, PreloadDefaults.keyPrefixY);
        putter.writeAsync(this.cache);
        // get() is called only when waitForCompletion is true. With false, the size below is read
        // as soon as start returns.
        if (waitForCompletion) try {
            putter.get();
        } catch (Exception e) {
            // A failure while waiting is logged, and the size is stored anyway.
            AppResourceHolder.getInstance().logException(e);
        }
        putPrefForUser(this.cache.size(), "intNO");
    }

    /** 检查是否有同步操作正在执行 */
     public final boolean isBusy() {
        try {
            // The two flags are read one after the other, so the result is a snapshot. It is true
            // while either a refresh or a fetch is running.
            return (refreshing.get() || fetching.get());
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return false;
        }
    }

     /**
      * 设置聊天是否已删除
      * @param chatId 聊天ID
      * @param deleted 是否标记为删除
      */
     public final void setChatDeleted(int chatId, boolean deleted) {
         // pendingEvents and chatMessages are loaded lazily before first use.
         if (pendingEvents == null)
             loadNotes();
         // The key includes the user key and the chat id. A second call for the same chat replaces
         // the queued event instead of adding another.
         pendingEvents.put("chat_del_"+getUserKey()+"_"+chatId, new DeleteChatEvent(chatId, deleted));
         flushEvents(false);
         try {
             Intent msgIntent = new Intent(context, SyncIntentService.class);
             msgIntent.putExtra("syncMode", "userEvents");
             // A failure to start the service is only logged, and the local cleanup below still
             // runs.
             getContext().startService(msgIntent);
         } catch (Exception e) {
             AppResourceHolder.getInstance().logException(e);
         }

         if (chatMessages == null)
             loadCachedRatings();

         // 从聊天缓存中移除该聊天
         if (chatMessages.containsKey(getUserKey())) {
             LinkedHashMap chatSet = (LinkedHashMap) chatMessages.get(getUserKey());
             // The ad cache is saved only when an entry was actually removed.
             if (chatSet.remove(Integer.valueOf(chatId)) != null)
                 saveChatMessages(false);
         }
         // The "cts_" pref for this chat is removed whether or not the chat is marked deleted.
         removePref("cts_"+getUserKey()+"_"+chatId);
         if (deleted) {
             String _chatId = String.valueOf(chatId);
             HashSet<String> chatDeleted = getStringSetCopy("us_cD", new HashSet<>());
             chatDeleted.add(_chatId);
             putPrefForUser(chatDeleted, "us_cD");
         } else {
             String _chatId = String.valueOf(chatId);
             HashSet<String> chatDeleted = getStringSetCopy("us_cD", new HashSet<>());
             chatDeleted.remove(_chatId);
             // An empty set is removed rather than stored, so the pref exists only while some chat
             // is marked deleted.
             if (chatDeleted.size() == 0) {
                 removePref("us_cD");
             } else
                 putPrefForUser(chatDeleted, "us_cD");
         }
     }

     /**
      * 将 stores 交给后台任务处理, 可选择等待任务完成, 并保存其条目数
      */
     public final void syncAds(boolean getAnswer) {
         EncryptedFileWriter adTask = new EncryptedFileWriter(context, PreloadDefaults.storesFile);
         adTask.writeAsync(stores);
         // get() is called only when getAnswer is true. Its exception is logged, and the size is
         // stored anyway.
         if (getAnswer) {
             try {
                 adTask.get();
             } catch (Exception ex) {
                 AppResourceHolder.getInstance().logException(ex);
             }
         }
         // With getAnswer false, the size is read while the task may still be running.
         putPrefForUser(stores.size(), "intST");
     }

     /**
      * 显示同步通知 - 核心方法，处理所有类型的同步通知
      * @param handler 消息处理器，用于通知 UI 更新
      */
    public final void showSyncNotifications(Messenger handler) {
        try {
            if (cache == null)
                loadFromFile(null);
            // In this method the cache only gains keys, and every write uses a key that was
            // checked absent first. A change in size is therefore how the end of the method knows
            // something was recorded and must be flushed.
            int cacheSize = cache.size();
            LinkedHashMap<String, ArrayList<JsonObject>> nResult = null;
            // When offline, nResult stays null and only the market section runs, since that
            // section works from the local marketGroups.
            if (AppUtils.getInstance().isOnline()) {
                sendProgress(2904, handler, getContext().getString(R.string.sync_notifications_updating_from_server));
                // The server is asked when the user is not subscribed, or when any listed
                // notification pref is enabled. All of them default to true.
                if (!isSubscribed() || getBooleanPref("notificationCommunityOnNewProfileLike", true) ||
                        getBooleanPref("notificationCommunityOnNewDiaryCommentReply", true) ||
                        getBooleanPref("notificationCommunityOnNewNewDiaryEntriesByFavs", true) ||
                        getBooleanPref("notificationCommunityOnNewDiaryEntryLikes", true) ||
                        getBooleanPref("notificationCommunityOnNewDiaryCommentLike", true) ||
                        getBooleanPref("notificationCommunityOnNewDiaryComment", true) ||
                        getBooleanPref("notificationInfo", true) || getBooleanPref("us_notificationSponsored", true)) {

                    // The interval is added to a timestamp that is compared with nowSeconds(), so
                    // it is in seconds. An unparsable value keeps 0, and with 0 the time test
                    // below always passes, leaving only isSyncDue to decide. Example: last sync
                    // 1000, interval 600, now 1500 gives 1600 > 1500, so no fetch. A stored
                    // timestamp ahead of now always allows the fetch.
                    int syncNotificationsInterval = 0;
                    try {
                        syncNotificationsInterval = Integer.valueOf(getStringPref("notificationMaxInterval", "0"));
                    } catch (Exception e) {
                        // 保持默认间隔 0
                    }
                    // 距上次同步已超过间隔, 或本地时间戳在未来时才从服务器获取
                    if (isSyncDue(getLongPref(0L, "syncNotificationsLocalTs")) &&
                            (getLongPref(0L, "syncNotificationsLocalTs") + syncNotificationsInterval <= AppUtils.getInstance().nowSeconds()
                            || getLongPref(0L, "syncNotificationsLocalTs") > AppUtils.getInstance().nowSeconds())) {
                        nResult = this.fetchNotifications(false);
                    }
                }
            }

            // This becomes 1 only after a market notification was shown, and then triggers
            // saveMarketReminders at the end.
            int coreFunction = 0;

            if (nResult != null && nResult.size() > 0) {

                if (nResult.containsKey("infowithlink") && nResult.get("infowithlink").size() > 0) {
                    List<InfoNotification> infoNotifications = new LinkedList<>();
                    for (JsonObject jo : nResult.get("infowithlink")) {
                        if (jo.has("id")) {
                            try {
                                int nID = jo.get("id").getAsInt();
                                // An info notification is shown at most twice per user key: the
                                // "_1" and "_2" cache keys mark the first and second showing, and
                                // once both exist the entry is skipped.
                                if (!(cache.containsKey(getUserKey() + "_info_" + nID + "_1") && cache.containsKey(getUserKey() + "_info_" + nID + "_2"))) {
                                    // A missing "close" means the close button is shown. Only
                                    // "close": 0 hides it.
                                    boolean showCloseButton = !jo.has("close") || jo.get("close").getAsInt() != 0;
                                    String channelId = jo.has("ch") ? AppUtils.getInstance().unescapeXml(jo.get("ch").getAsString()) : null;
                                    String button1Text = jo.has("b1text") ? AppUtils.getInstance().unescapeXml(jo.get("b1text").getAsString()) : null;
                                    String button1Link = jo.has("b1link") ? AppUtils.getInstance().unescapeXml(jo.get("b1link").getAsString()) : null;
                                    String button2Text = jo.has("b2text") ? AppUtils.getInstance().unescapeXml(jo.get("b2text").getAsString()) : null;
                                    String button2Link = jo.has("b2link") ? AppUtils.getInstance().unescapeXml(jo.get("b2link").getAsString()) : null;
                                    String interstitialTitle = jo.has("intitle") ? AppUtils.getInstance().unescapeXml(jo.get("intitle").getAsString()) : null;
                                    String interstitialText = jo.has("intext") ? AppUtils.getInstance().unescapeXml(jo.get("intext").getAsString()) : null;
                                    String notificationTitle = jo.has("notitle") ? AppUtils.getInstance().unescapeXml(jo.get("notitle").getAsString()) : null;
                                    String notificationText = jo.has("notext") ? AppUtils.getInstance().unescapeXml(jo.get("notext").getAsString()) : null;
                                    // The call passes both button texts before both links, and
                                    // each text before its title. Keep this order when changing
                                    // the InfoNotification arguments.
                                    infoNotifications.add(new InfoNotification(nID, showCloseButton, channelId, button1Text, button2Text, button1Link, button2Link,
                                            interstitialText, interstitialTitle,
                                            notificationText, notificationTitle));
                                }
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                            }
                        }
                    }
                    for (InfoNotification ni : infoNotifications) {
                        try {
                            int timeStamp = nextNotificationId();
                            // The first showing records "_1" and a later one records "_2". The
                            // value stored is this notification's id.
                            if (cache.containsKey(getUserKey() + "_info_" + ni.infoId + "_1")) {
                                cache.put(getUserKey() + "_info_" + ni.infoId + "_2", timeStamp);
                            } else {
                                cache.put(getUserKey() + "_info_" + ni.infoId + "_1", timeStamp);
                            }
                            Context nContext = context;
                            Intent nIntent = new Intent(nContext, MainActivity.class);
                            nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            nIntent.putExtra("startFunction", "showInfoNotification");
                            // Links are added when non-null, but button texts only when non-empty.
                            if (ni.button1Link != null)
                                nIntent.putExtra("button1Link", ni.button1Link);
                            if (ni.button2Link != null)
                                nIntent.putExtra("button2Link", ni.button2Link);
                            if (!TextUtils.isEmpty(ni.button1Text))
                                nIntent.putExtra("button1Text", ni.button1Text);
                            if (!TextUtils.isEmpty(ni.button2Text))
                                nIntent.putExtra("button2Text", ni.button2Text);
                            nIntent.putExtra("headerText", ni.headerText);
                            nIntent.putExtra("infoText", ni.infoText);
                            nIntent.putExtra("showCloseButton", ni.showCloseButton);
                            nIntent.putExtra("infoId", ni.infoId);

                            // The request code is what keeps these PendingIntents apart, because
                            // they all target MainActivity and extras are not compared. If a code
                            // repeats, FLAG_UPDATE_CURRENT replaces the extras of the earlier
                            // notification's intent.
                            PendingIntent pendingNIntent = PendingIntent.getActivity(context, timeStamp, nIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            String ncId = "channelImportantAppNotifications";
                            // The server's "ch" value overrides the default channel when present.
                            if (ni.channelId != null)
                                ncId = ni.channelId;
                            showNotification(timeStamp, ni.title, ni.description, ncId, 0, null, pendingNIntent, nIntent, null, false);
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }
                }

                if (nResult.containsKey("diary") && nResult.get("diary").size() > 0 && users != null) {
                    LinkedHashMap<Integer, LinkedHashSet<Integer>> entriesPerUser = new LinkedHashMap<>();
                    for (JsonObject jo : nResult.get("diary")) {
                        try {
                            if (jo.has("id")) {
                                // A missing "user" or "id" field throws here. The entry is logged
                                // and skipped, and the rest of the batch is still read.
                                int userId = jo.get("user").getAsInt();
                                int projectId = jo.get("id").getAsInt();
                                // Only authors present in users count. The "_diaryentry_" key
                                // stops the same entry from being notified twice.
                                if (users.containsKey(userId) && !cache.containsKey(getUserKey() + "_diaryentry_" + userId + "_" + projectId)) {
                                    if (!entriesPerUser.containsKey(userId))
                                        entriesPerUser.put(userId, new LinkedHashSet<>());
                                    entriesPerUser.get(userId).add(projectId);
                                }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }

                    if (entriesPerUser.size() > 0) {
                        // One id covers the whole batch, so all new entries from all users share
                        // one notification and one cache value.
                        int timeStamp = nextNotificationId();
                        ArrayList<Integer> newEntries = new ArrayList<>();
                        ArrayList<Integer> involvedUsers = new ArrayList<>(entriesPerUser.keySet());
                        Iterator<Integer> uIt = entriesPerUser.keySet().iterator();
                        String nTitle = null, nMessage = null;
                        int uId = -1;
                        int newEntriesSize = 0;
                        while (uIt.hasNext()) {
                            int userId = uIt.next();
                            for (int projectId : entriesPerUser.get(userId)) {
                                cache.put(getUserKey() + "_diaryentry_" + userId + "_" + projectId, timeStamp);
                                newEntries.add(projectId);
                            }
                            // This counts entries across all users. For example, 2 from one user
                            // and 1 from another gives 3 and selects the multiple text.
                            newEntriesSize += entriesPerUser.get(userId).size();
                            uId = userId;
                        }

                        // uId is the last user read. With exactly one entry there is only one
                        // user, so the single text names that user. A non-positive id shows "…"
                        // instead of a name.
                        if (newEntriesSize == 1) {
                            nTitle = this.getContext().getString(R.string.notification_new_diary_item_by_favored_user_title);
                            nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_item_by_favored_user_description), (uId > 0 ? this.getUser(uId).getDisplayName() : "…"));
                        } else {
                            nTitle = this.getContext().getString(R.string.notification_new_diary_item_by_favored_user_title_multiple);
                            nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_item_by_favored_user_description_multiple), newEntriesSize);
                        }

                        if (!TextUtils.isEmpty(nTitle) && !TextUtils.isEmpty(nMessage)) {
                            try {
                                Context nContext = context;
                                Intent intent = new Intent(nContext, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("startFunction", "diary_favs");
                                intent.putExtra("openTab", "favs");
                                if (newEntries.size() > 0)
                                    intent.putExtra("highlight", newEntries);
                                if (involvedUsers.size() > 0)
                                    intent.putExtra("involvedUsers", involvedUsers);
                                PendingIntent pendingNIntent = PendingIntent.getActivity(context, timeStamp, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                showNotification(timeStamp, nTitle, nMessage, "channelCommunityEvents", 0, null, pendingNIntent, intent, null, false);
                            } catch (Exception ex) {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                        }
                    }
                }

                if (nResult.containsKey("userfavoritesme") && nResult.get("userfavoritesme").size() > 0 && users != null) {
                    LinkedHashMap<Integer, Long> newFavs = new LinkedHashMap<>();
                    ArrayList<Integer> involvedUsers = new ArrayList<>();
                    for (JsonObject jo : nResult.get("userfavoritesme")) {
                        try {
                            if (jo.has("id")) {
                                int userId = jo.get("id").getAsInt();
                                long since = jo.get("since").getAsLong();
                                // The key includes "since", so a user who favors again with a new
                                // "since" value is notified again.
                                if (users.containsKey(userId) && !cache.containsKey(getUserKey() + "_user_liked_me_" + userId + "_" + since)) {
                                    newFavs.put(userId, since);
                                    involvedUsers.add(userId);
                                }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }

                    if (newFavs.size() > 0) {
                        try {
                            String nTitle = null, nMessage = null;
                            if (newFavs.size() == 1) {
                                // one new user has favored me
                                nTitle = String.format(this.getContext().getString(R.string.notification_new_user_like_title), this.getUser(involvedUsers.get(0)).getDisplayName());
                                nMessage = String.format(this.getContext().getString(R.string.notification_new_user_like_description), this.getUser(involvedUsers.get(0)).getDisplayName());
                            } else if (newFavs.size() == 2) {
                                // two new users have favored me
                                nTitle = String.format(this.getContext().getString(R.string.notification_new_user_like_multiple_title), this.getUser(involvedUsers.get(0)).getDisplayName(), this.getUser(involvedUsers.get(1)).getDisplayName());
                                nMessage = String.format(this.getContext().getString(R.string.notification_new_user_like_multiple_description), String.valueOf(newFavs.size()));
                            } else if (newFavs.size() >= 3) {
                                // more than two new users have favored me
                                nTitle = String.format(this.getContext().getString(R.string.notification_new_user_like_multiple_truncated_title), this.getUser(involvedUsers.get(0)).getDisplayName(), String.valueOf(newFavs.size() - 1));
                                nMessage = String.format(this.getContext().getString(R.string.notification_new_user_like_multiple_truncated_description), String.valueOf(newFavs.size()));
                            }
                            // save notifications in cache map
                            if (nTitle != null && nMessage != null) {
                                // All new favs share one notification id, and it is stored for
                                // each of them.
                                int timeStamp = nextNotificationId();
                                Iterator<Integer> uIt = newFavs.keySet().iterator();
                                while (uIt.hasNext()) {
                                    int userId = uIt.next();
                                    cache.put(getUserKey() + "_user_liked_me_" + userId + "_" + newFavs.get(userId), timeStamp);
                                }
                                Context nContext = context;
                                Intent intent = new Intent(nContext, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("startFunction", "userList");
                                intent.putExtra("highlight", involvedUsers);
                                intent.putExtra("openTab", "openTabIamFavorite");
                                PendingIntent pendingNIntent = PendingIntent.getActivity(context, timeStamp, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                showNotification(timeStamp, nTitle, nMessage, "channelCommunityEvents", 0, null, pendingNIntent, intent, null, false);
                            }
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    }
                }

                if (nResult.containsKey("diaryreply") && nResult.get("diaryreply").size() > 0 && users != null) {
                    // Replies are grouped by post id, then by parent comment id. The set drops
                    // JsonObjects with equal content, since Gson compares their members.
                    LinkedHashMap<Integer, LinkedHashMap<Integer, LinkedHashSet<JsonObject>>> newReplies = new LinkedHashMap<>();
                    HashMap<Integer, Integer> postOwners = new HashMap<>();
                    ArrayList<Integer> highlightPosts = new ArrayList<>();
                    for (JsonObject jo : nResult.get("diaryreply")) {
                        try {
                            if (jo.has("pid")) {
                                int itemId = jo.get("pid").getAsInt();
                                if (!newReplies.containsKey(itemId))
                                    newReplies.put(itemId, new LinkedHashMap<>());
                                int commentId = jo.get("rpl").getAsInt();
                                if (!newReplies.get(itemId).containsKey(commentId))
                                    newReplies.get(itemId).put(commentId, new LinkedHashSet<>());
                                if (!newReplies.get(itemId).get(commentId).contains(jo))
                                    newReplies.get(itemId).get(commentId).add(jo);
                                // Only the first "po" seen for a post is kept as its owner.
                                if (!postOwners.containsKey(itemId))
                                    postOwners.put(itemId, jo.get("po").getAsInt());
                                if (!highlightPosts.contains(jo.get("pid").getAsInt()))
                                    highlightPosts.add(jo.get("pid").getAsInt());
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }

                    if (newReplies.size() > 0) {
                        for (Integer pid : newReplies.keySet()) {
                            try {
                                int timeStamp = nextNotificationId();
                                ArrayList<Integer> repliedTo = new ArrayList<>();
                                LinkedHashSet<Integer> commentReplies = new LinkedHashSet<>(); // contains users
                                LinkedHashSet<Integer> commentReplies4Me = new LinkedHashSet<>(); // contains users
                                ArrayList<Integer> highlightComments = new ArrayList<>();
                                Integer postOwner = postOwners.get(pid);
                                // A post whose owner is unknown or not in users gets no
                                // notification. Its replies are not marked in the cache, so they
                                // are reconsidered next time.
                                if (postOwner == null || !users.containsKey(postOwner))
                                    continue;

                                Iterator<Integer> rIt = newReplies.get(pid).keySet().iterator();
                                while (rIt.hasNext()) {
                                    int parentComment = rIt.next();
                                    for (JsonObject reply : newReplies.get(pid).get(parentComment)) {
                                        // A reply is identified by post, author and comment id
                                        // under the current user key.
                                        String pad = getUserKey() + "_diarycomreply_" + reply.get("pid").getAsInt() + "_" + reply.get("author").getAsInt() + "_" + reply.get("cid").getAsInt();
                                        if (!cache.containsKey(pad)) {
                                            if (users.containsKey(reply.get("author").getAsInt())) {
                                                cache.put(pad, timeStamp);
                                                if (!highlightComments.contains(reply.get("cid").getAsInt()))
                                                    highlightComments.add(reply.get("cid").getAsInt());
                                                if (!repliedTo.contains(reply.get("author").getAsInt()))
                                                    repliedTo.add(reply.get("author").getAsInt());
                                                // A reply with an "oa" field goes to
                                                // commentReplies4Me. If none counted here has it,
                                                // the reply-to-your-comment texts are used; one such
                                                // reply switches the post to the discussion texts.
                                                if (reply.has("oa"))
                                                    commentReplies4Me.add(reply.get("author").getAsInt());
                                                else
                                                    commentReplies.add(reply.get("author").getAsInt());
                                            }
                                        }
                                    }
                                }
                                String nTitle = null, nMessage = null;
                                // When every reply was already cached, repliedTo is empty, no
                                // title is set, and the check before showNotification suppresses
                                // the notification.
                                if (commentReplies4Me.size() == 0 && commentReplies.size() > 0) {
                                    if (repliedTo.size() == 1) {
                                        // one new reply to "me"
                                        nTitle = String.format(this.getContext().getString(R.string.notification_reply_to_your_comment_title), this.getUser(repliedTo.get(0)).getDisplayName());
                                        nMessage = String.format(this.getContext().getString(R.string.notification_reply_to_your_comment_description), this.getUser(repliedTo.get(0)).getDisplayName());
                                    } else if (repliedTo.size() == 2) {
                                        // two new users have replied
                                        nTitle = this.getContext().getString(R.string.notification_reply_to_your_comment_title_two);
                                        nMessage = String.format(this.getContext().getString(R.string.notification_reply_to_your_comment_description_two), this.getUser(repliedTo.get(0)).getDisplayName(), this.getUser(repliedTo.get(1)).getDisplayName());
                                    } else if (repliedTo.size() >= 3) {
                                        // three or more new users have replied
                                        nTitle = String.format(this.getContext().getString(R.string.notification_reply_to_your_comment_title_multiple), repliedTo.size());
                                        nMessage = String.format(this.getContext().getString(R.string.notification_reply_to_your_comment_description_multiple), this.getUser(repliedTo.get(0)).getDisplayName(), repliedTo.size() - 1);
                                    }
                                } else {
                                    if (repliedTo.size() == 1) {
                                        // one new reply in the discussion
                                        nTitle = String.format(this.getContext().getString(R.string.notification_disuccsion_around_your_comment_title), this.getUser(repliedTo.get(0)).getDisplayName());
                                        if (postOwners.get(pid).equals(repliedTo.get(0))) // the replying user is the post owner
                                            nMessage = String.format(this.getContext().getString(R.string.notification_disuccsion_around_your_comment_description_same_users_gb), this.getUser(repliedTo.get(0)).getDisplayName());
                                        else
                                            nMessage = String.format(this.getContext().getString(R.string.notification_disuccsion_around_your_comment_description), this.getUser(repliedTo.get(0)).getDisplayName(), this.getUser(postOwners.get(pid)).getDisplayName());
                                    } else if (repliedTo.size() == 2) {
                                        // two new users have replied in the discussion
                                        nTitle = this.getContext().getString(R.string.notification_disuccsion_around_your_comment_title_two);
                                        nMessage = String.format(this.getContext().getString(R.string.notification_disuccsion_around_your_comment_description_two), this.getUser(repliedTo.get(0)).getDisplayName(), this.getUser(repliedTo.get(1)).getDisplayName(), this.getUser(postOwners.get(pid)).getDisplayName());
                                    } else if (repliedTo.size() >= 3) {
                                        // three or more new users have replied in the discussion
                                        nTitle = String.format(this.getContext().getString(R.string.notification_disuccsion_around_your_comment_title_multiple), repliedTo.size());
                                        nMessage = String.format(this.getContext().getString(R.string.notification_disuccsion_around_your_comment_description_multiple), this.getUser(repliedTo.get(0)).getDisplayName(), repliedTo.size() - 1, this.getUser(postOwners.get(pid)).getDisplayName());
                                    }
                                }
                                try {
                                    Context nContext = context;
                                    Intent intent = new Intent(nContext, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("startFunction", "diary");
                                    // preloadItems lists every post in this batch, not only pid.
                                    intent.putExtra("preloadItems", highlightPosts);
                                    intent.putExtra("loadItem", pid);
                                    intent.putExtra("highlightsComments", highlightComments);
                                    PendingIntent pendingNIntent = PendingIntent.getActivity(context, timeStamp, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    if (!TextUtils.isEmpty(nTitle) && !TextUtils.isEmpty(nMessage))
                                        showNotification(timeStamp, nTitle, nMessage, "channelCommunityEvents", 0, null, pendingNIntent, intent, null, false);
                                } catch (Exception nEx) {
                                    AppResourceHolder.getInstance().logException(nEx);
                                }
                                // entriesOwnerReplies is keyed by post id here, and by getId3() in
                                // the comment and like sections below.
                                entriesOwnerReplies.remove(pid);
                            } catch (Exception innerEx) {
                                AppResourceHolder.getInstance().logException(innerEx);
                            }
                        }
                    }
                    // This is cleared once after the reply batch, whether or not any notification
                    // was shown.
                    entryOwnerNotifications.clear();
                }

                // new comments on own diary entries
                if (nResult.containsKey("diarycomment") && nResult.get("diarycomment").size() > 0 && users != null) {
                    LinkedHashMap<String, LinkedHashSet<JsonObject>> newComments = new LinkedHashMap<>();
                    ArrayList<Integer> highlightPosts = new ArrayList<>();
                    for (JsonObject jo : nResult.get("diarycomment")) {
                        try {
                            if (jo.has("pidentifier")) {
                                if (!newComments.containsKey(jo.get("pidentifier").getAsString()))
                                    newComments.put(jo.get("pidentifier").getAsString(), new LinkedHashSet<>());
                                newComments.get(jo.get("pidentifier").getAsString()).add(jo);
                                if (!highlightPosts.contains(jo.get("pid").getAsInt()))
                                    highlightPosts.add(jo.get("pid").getAsInt());
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }

                    if (newComments.size() > 0) {
                        Iterator<String> nIt = newComments.keySet().iterator();
                        while (nIt.hasNext()) {
                            String projectIdentifier = nIt.next();
                            // Comments on projects missing from getProjects() are skipped and not
                            // cached. Their posts still appear in highlightPosts for the other
                            // notifications.
                            Project project = (Project) getProjects().get(projectIdentifier);
                            if (project == null)
                                continue;
                            int timeStamp = nextNotificationId();
                            ArrayList<Integer> repliedTo = new ArrayList<>();
                            ArrayList<Integer> sameUserPosts = new ArrayList<>();
                            ArrayList<Integer> highlightComments = new ArrayList<>();
                            Iterator<JsonObject> gIt = newComments.get(projectIdentifier).iterator();
                            while (gIt.hasNext()) {
                                JsonObject jo = gIt.next();
                                int commentId = jo.get("cid").getAsInt();
                                int authorId = jo.get("author").getAsInt();
                                // "rpl" and "rpla" are optional, and a missing one leaves the
                                // value null.
                                Integer repliedTo4Author = (jo.has("rpl") ? jo.get("rpl").getAsInt() : null);
                                Integer repliedToAuthor = (jo.has("rpla") ? jo.get("rpla").getAsInt() : null);
                                if (users.containsKey(authorId) && !cache.containsKey(getUserKey() + "_newdiarycom_" + projectIdentifier + "_" + authorId + "_" + commentId)) {
                                    cache.put(getUserKey() + "_newdiarycom_" + projectIdentifier + "_" + authorId + "_" + commentId, timeStamp);
                                    if (!repliedTo.contains(authorId))
                                        repliedTo.add(authorId);
                                    if (!highlightComments.contains(commentId))
                                        highlightComments.add(commentId);
                                    if (repliedTo4Author != null && repliedToAuthor != null && repliedToAuthor.equals(this.getUserKey())) {
                                        if (!sameUserPosts.contains(authorId))
                                            sameUserPosts.add(authorId);
                                    }
                                }
                            }

                            String nTitle = null, nMessage = null;
                            // all new comments are replies to own comments
                            if (sameUserPosts.size() > 0 && sameUserPosts.size() == repliedTo.size()) {
                                if (sameUserPosts.size() == 1) {
                                    nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comment_only_replies_title), this.getUser(repliedTo.get(0)).getDisplayName());
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_only_replies_description), project.getTitle());
                                } else if (sameUserPosts.size() == 2) {
                                    nTitle = this.getContext().getString(R.string.notification_new_diary_comment_only_replies_multiple_title);
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_only_replies_multiple_description), this.getUser(repliedTo.get(0)).getDisplayName(), this.getUser(repliedTo.get(1)).getDisplayName(), project.getTitle());
                                } else if (sameUserPosts.size() >= 3) {
                                    nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comment_only_replies_multiple_truncated_title), repliedTo.size());
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_only_replies_multiple_truncated_description), this.getUser(repliedTo.get(0)).getDisplayName(), repliedTo.size() - 1, project.getTitle());
                                }
                            } else {
                                // normal case: one or more people commented on my entry
                                if (repliedTo.size() == 1) {
                                    nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comment_title), this.getUser(repliedTo.get(0)).getDisplayName());
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_description), project.getTitle());
                                } else if (repliedTo.size() == 2) {
                                    nTitle = this.getContext().getString(R.string.notification_new_diary_comment_multiple_title);
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_multiple_description), this.getUser(repliedTo.get(0)).getDisplayName(), this.getUser(repliedTo.get(1)).getDisplayName(), project.getTitle());
                                } else if (repliedTo.size() >= 3) {
                                    nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comment_multiple_truncated_title), repliedTo.size());
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_multiple_truncated_description), this.getUser(repliedTo.get(0)).getDisplayName(), repliedTo.size() - 1, project.getTitle());
                                }
                            }

                            try {
                                Context nContext = context;
                                Intent intent = new Intent(nContext, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("startFunction", "diary");
                                intent.putExtra("preloadItems", highlightPosts);
                                intent.putExtra("loadOwnItem", project.getId3());
                                intent.putExtra("highlightsComments", highlightComments);
                                PendingIntent pendingNIntent = PendingIntent.getActivity(context, timeStamp, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                if (!TextUtils.isEmpty(nTitle) && !TextUtils.isEmpty(nMessage))
                                    showNotification(timeStamp, nTitle, nMessage, "channelCommunityEvents", 0, null, pendingNIntent, intent, null, false);
                            } catch(Exception ex1){
                                AppResourceHolder.getInstance().logException(ex1);
                            }
                            entriesOwnerReplies.remove(project.getId3());
                        }
                    }
                    entryOwnerNotifications.clear();
                }

                // comment liked by another favored user
                if (nResult.containsKey("diarycommentlike") && nResult.get("diarycommentlike").size() > 0 && users != null) {
                    LinkedHashMap<Integer, LinkedHashSet<JsonObject>> newLikes = new LinkedHashMap<>();
                    ArrayList<Integer> highlightPosts = new ArrayList<>();
                    for (JsonObject jo : nResult.get("diarycommentlike")) {
                        try {
                            if (jo.has("pid")) {
                                int itemId = jo.get("pid").getAsInt();
                                if (!newLikes.containsKey(itemId))
                                    newLikes.put(itemId, new LinkedHashSet<>());
                                newLikes.get(itemId).add(jo);
                                if (!highlightPosts.contains(itemId))
                                    highlightPosts.add(itemId);
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }

                    if (newLikes.size() > 0) {
                        Iterator<Integer> nIt = newLikes.keySet().iterator();
                        while (nIt.hasNext()) {
                            Integer pid = nIt.next();
                            try {
                                int timeStamp = nextNotificationId();
                                HashMap<Integer, ArrayList<Integer>> highlightUsers = new HashMap<>();
                                ArrayList<Integer> highlightComments = new ArrayList<>();
                                ArrayList<Integer> likedPostsByUsers = new ArrayList<>();
                                Iterator<JsonObject> cIt = newLikes.get(pid).iterator();
                                // This keeps the "po" of the last like read for this post and
                                // decides whether the intent gets loadOwnItem or loadItem.
                                Integer postOwner = null;
                                while (cIt.hasNext()) {
                                    JsonObject jo = cIt.next();
                                    try {
                                        if (jo.has("cid")) {
                                            int cid = jo.get("cid").getAsInt();
                                            postOwner = jo.get("po").getAsInt();
                                            int likedBy = jo.get("user").getAsInt();
                                            if (users.containsKey(postOwner) && users.containsKey(likedBy)) {
                                                if (!cache.containsKey(getUserKey() + "_diarycomlike_" + postOwner + "_" + likedBy + "_" + cid)) {
                                                    cache.put(getUserKey() + "_diarycomlike_" + postOwner + "_" + likedBy + "_" + cid, timeStamp);
                                                    if (!highlightUsers.containsKey(cid))
                                                        highlightUsers.put(cid, new ArrayList<>());
                                                    if (!highlightUsers.get(cid).contains(likedBy))
                                                        highlightUsers.get(cid).add(likedBy);
                                                    if (!highlightPosts.contains(jo.get("pid").getAsInt()))
                                                        highlightPosts.add(jo.get("pid").getAsInt());
                                                    if (!highlightComments.contains(cid))
                                                        highlightComments.add(cid);
                                                    if (!likedPostsByUsers.contains(likedBy))
                                                        likedPostsByUsers.add(likedBy);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        AppResourceHolder.getInstance().logException(e);
                                    }
                                }
                                String nTitle = null, nMessage = null;
                                // highlightUsers has one key per liked comment. Exactly one key
                                // selects the single-comment texts; otherwise the number of
                                // distinct likers picks the text, and with no likers no title is
                                // set.
                                if (highlightUsers.size() == 1) {
                                    // only one comment from me was liked by other users
                                    if (likedPostsByUsers.size() == 1) {
                                        nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comment_like_title), this.getUser(likedPostsByUsers.get(0)).getDisplayName());
                                        nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_like_description), this.getUser(likedPostsByUsers.get(0)).getDisplayName());
                                    } else if (likedPostsByUsers.size() == 2) {
                                        nTitle = this.getContext().getString(R.string.notification_new_diary_comment_like_multiple_title);
                                        nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_like_multiple_description), this.getUser(likedPostsByUsers.get(0)).getDisplayName(), this.getUser(likedPostsByUsers.get(1)).getDisplayName());
                                    } else if (likedPostsByUsers.size() >= 3) {
                                        nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comment_like_multiple_truncated_title), likedPostsByUsers.size());
                                        nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_like_multiple_truncated_description), this.getUser(likedPostsByUsers.get(0)).getDisplayName(), likedPostsByUsers.size() - 1);
                                    }
                                } else if (likedPostsByUsers.size() == 1) {
                                    // several of my comments have been liked by one user
                                    nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comments_like_title), this.getUser(likedPostsByUsers.get(0)).getDisplayName());
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comments_like_description), this.getUser(likedPostsByUsers.get(0)).getDisplayName(), highlightComments.size());
                                } else if (likedPostsByUsers.size() == 2) {
                                    // several of my comments have been liked by two users
                                    nTitle = this.getContext().getString(R.string.notification_new_diary_comments_like_multiple_title);
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comments_like_multiple_description), this.getUser(likedPostsByUsers.get(0)).getDisplayName(), this.getUser(likedPostsByUsers.get(1)).getDisplayName(), highlightComments.size());
                                } else if (likedPostsByUsers.size() >= 3) {
                                    // several of my comments have been liked by three or more users
                                    nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comments_like_multiple_truncated_title), likedPostsByUsers.size());
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comments_like_multiple_truncated_description), this.getUser(likedPostsByUsers.get(0)).getDisplayName(), likedPostsByUsers.size() - 1, highlightComments.size());
                                }

                                try {
                                    Context nContext = context;
                                    Intent intent = new Intent(nContext, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("startFunction", "diary");
                                    intent.putExtra("preloadItems", highlightPosts);
                                    if (postOwner != null && postOwner.equals(this.getUserKey()))
                                        intent.putExtra("loadOwnItem", pid);
                                    else
                                        intent.putExtra("loadItem", pid);
                                    intent.putExtra("highlightsComments", highlightComments);
                                    intent.putExtra("highlightCommentLikers", highlightUsers);
                                    PendingIntent pendingNIntent = PendingIntent.getActivity(context, timeStamp, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                    if (!TextUtils.isEmpty(nTitle) && !TextUtils.isEmpty(nMessage))
                                        showNotification(timeStamp, nTitle, nMessage, "channelCommunityEvents", 0, null, pendingNIntent, intent, null, false);
                                } catch (Exception nEx) {
                                    AppResourceHolder.getInstance().logException(nEx);
                                }
                                entriesOwnerReplies.remove(pid);
                            } catch (Exception nEx) {
                                AppResourceHolder.getInstance().logException(nEx);
                            }
                        }
                    }
                }

                // one favored user has liked my entry
                if (nResult.containsKey("diarylike") && nResult.get("diarylike").size() > 0 && users != null) {
                    LinkedHashMap<String, ArrayList<Integer>> newLikes = new LinkedHashMap<>();
                    ArrayList<Integer> highlightPosts = new ArrayList<>();
                    for (JsonObject jo : nResult.get("diarylike")) {
                        try {
                            if (jo.has("pidentifier")) {
                                String projectId = jo.get("pidentifier").getAsString();
                                int likedBy = jo.get("user").getAsInt();
                                // Only likes by known users on projects present in getProjects()
                                // are counted.
                                if (users.containsKey(likedBy) && getProjects().containsKey(projectId)) {
                                    if (!cache.containsKey(getUserKey()+ "_diary_like_" + projectId + "_" + likedBy)) {
                                        if (!newLikes.containsKey(projectId))
                                            newLikes.put(projectId, new ArrayList<>());
                                        if (!newLikes.get(projectId).contains(likedBy))
                                            newLikes.get(projectId).add(likedBy);
                                        if (!highlightPosts.contains(jo.get("pid").getAsInt()))
                                            highlightPosts.add(jo.get("pid").getAsInt());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }

                    if (newLikes.size() > 0) {
                        Iterator<String> nIt = newLikes.keySet().iterator();
                        while (nIt.hasNext()) {
                            String projectIdentifier = nIt.next();
                            int timeStamp = nextNotificationId();
                            String nTitle = null, nMessage = null;
                            // Every new liker of the project is marked with this notification's
                            // id, including those named only in the count.
                            for (int user : newLikes.get(projectIdentifier)) {
                                cache.put(getUserKey()+ "_diary_like_" + projectIdentifier + "_" + user, timeStamp);
                            }

                            if (newLikes.get(projectIdentifier).size() == 1) {
                                // one user has liked this project
                                nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_like_title), this.getUser(newLikes.get(projectIdentifier).get(0)).getDisplayName());
                                nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_like_description), ((Project) getProjects().get(projectIdentifier)).getTitle());
                            } else if (newLikes.get(projectIdentifier).size() == 2) {
                                // two new user have liked my diary entry
                                nTitle = this.getContext().getString(R.string.notification_new_diary_like_multiple_title);
                                nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_like_multiple_description), this.getUser(newLikes.get(projectIdentifier).get(0)).getDisplayName(), this.getUser(newLikes.get(projectIdentifier).get(1)).getDisplayName(), ((Project) getProjects().get(projectIdentifier)).getTitle());
                            } else if (newLikes.get(projectIdentifier).size() >= 3) {
                                // three or more users have liked my diary entry
                                nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_like_multiple_truncated_title), newLikes.get(projectIdentifier).size());
                                nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_like_multiple_truncated_description), this.getUser(newLikes.get(projectIdentifier).get(0)).getDisplayName(), newLikes.get(projectIdentifier).size() - 1, ((Project) getProjects().get(projectIdentifier)).getTitle());
                            }

                            try {
                                Context nContext = context;
                                Intent intent = new Intent(nContext, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("startFunction", "diary");
                                intent.putExtra("preloadItems", highlightPosts);
                                intent.putExtra("loadOwnItem", ((Project) getProjects().get(projectIdentifier)).getId3());
                                intent.putExtra("highlightProjectLikers", newLikes.get(projectIdentifier));
                                PendingIntent pendingNIntent = PendingIntent.getActivity(context, timeStamp, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                if (!TextUtils.isEmpty(nTitle) && !TextUtils.isEmpty(nMessage))
                                    showNotification(timeStamp, nTitle, nMessage, "channelCommunityEvents", 0, null, pendingNIntent, intent, null, false);
                            } catch (Exception nEx) {
                                AppResourceHolder.getInstance().logException(nEx);
                            }
                            entriesOwnerReplies.remove(((Project) getProjects().get(projectIdentifier)).getId3());
                        }
                        entryOwnerNotifications.clear();
                    }
                }
            }

            // check if market notifications are enabled
            if (getBooleanPref("us_fabricsMarketNotifyEnable", false)) {
                // Marketplace notification
                ArrayList<String> marketsToNotify = new ArrayList<>();
                // collect the fabrics markets to notify about
                if (marketGroups != null && marketGroups.size() > 0) {
                    // A failure inside one group is logged, and the remaining groups are still
                    // checked.
                    for (Object groupValue : marketGroups.values()) {
                        MarketGroup group = (MarketGroup) groupValue;
                        try {
                            if (group.getMarkets() != null && group.getMarkets().size() > 0) {
                                for (Object marketKey : ((AbstractMap) group.getMarkets()).keySet()) {
                                    int marketId = (Integer) marketKey;
                                    // days until the market; negative if it is already past
                                    long daysRemaining = AppUtils.getInstance().daysBetween(AppUtils.getInstance().apiDateFormat.format(new Date()), String.valueOf(((Market) group.getMarkets().get(marketId)).getDateAsInt()));
                                    // Markets whose date has passed are skipped. A market today is
                                    // kept only if its end time is not yet past.
                                    if (daysRemaining >= 0) {
                                        boolean marketInFuture = true;
                                        if (daysRemaining == 0) {
                                            // check if the market has closed already today
                                            int timeNow = 0;
                                            try {
                                                int cMinutes = Calendar.getInstance().get(Calendar.MINUTE);
                                                String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                                                if (cMinutes < 10)
                                                    hour += "0";
                                                // This builds the current time as an HHMM number.
                                                // The minute gets a leading zero below 10, so 9:05
                                                // becomes "9"+"0"+"5" = 905 and 14:30 becomes 1430,
                                                // and the numbers compare in clock order.
                                                timeNow = Integer.parseInt(hour + cMinutes);
                                                String endOfMarket = String.valueOf(((Market) group.getMarkets().get(marketId)).getEndTimeHour());
                                                if (((Market) group.getMarkets().get(marketId)).getEndTimeMinute() < 10)
                                                    endOfMarket += "0";
                                                endOfMarket = endOfMarket + ((Market) group.getMarkets().get(marketId)).getEndTimeMinute();
                                                // A market ending at 18:00 gives 1800. It counts as
                                                // closed only when that is strictly below now, so at
                                                // exactly 18:00 it is still notified. If any parse
                                                // above throws, marketInFuture stays true.
                                                if (Integer.parseInt(endOfMarket) < timeNow)
                                                    marketInFuture = false;
                                            } catch (Exception ex2) {
                                                AppResourceHolder.getInstance().logException(ex2);
                                            }
                                        }
                                        // The "_market_" key is built from the same group and
                                        // market ids stored later, so each market is notified once
                                        // per user key.
                                        if (marketInFuture && !cache.containsKey(getUserKey()+ "_market_" + group.getGroupId() + "_" + marketId)) {

                                            // This threshold applies only to subscribers who
                                            // enabled it, with a default of 30 days. The continue
                                            // skips just this market, not the group.
                                            if (isSubscribed() && getBooleanPref("us_fabricsMarketDaysNotify", false)) {
                                                // 已订阅且启用了日期提醒
                                                if (daysRemaining > getIntPref(30, "us_fabricsMarketDaysNotifyValue"))
                                                    continue; // it's too early to be notified
                                            }
                                            // This distance filter applies only to subscribers.
                                            // The home position defaults to 0.0/0.0 when unset,
                                            // and the default limit is 25.
                                            if (isSubscribed() && getBooleanPref("us_fabricsMarketDistanceNotify", false)) {
                                                // 已订阅且启用了距离提醒
                                                if (!(AppUtils.getInstance().distanceKm(((Market) group.getMarkets().get(marketId)).getPosition(),
                                                        new LatLng(new Float(getFloatPref("us_userHomeLat", 0.0F)).doubleValue(),
                                                                new Float(getFloatPref("us_userHomeLng", 0.0F)).doubleValue())) <= getIntPref(25, "us_fabricsMarketDistanceNotifyValue")))
                                                    continue; // market is too far away
                                            }
                                            marketsToNotify.add(group.getGroupId() + "_" + marketId); // 添加到待通知市场列表
                                        }
                                    }
                                }
                            }
                        } catch (Exception groupEx) {
                            AppResourceHolder.getInstance().logException(groupEx);
                        }
                    }
                }

                // All qualifying markets share one notification. The first collected entry
                // supplies the ids used for the texts and for scrollToMarket.
                if (marketsToNotify.size() > 0) {
                    try {
                        // 显示有关至少一个市场的通知（仅一个！）
                        String marketNotifyId = marketsToNotify.get(0); // 获取要通知的市场ID
                        // The entry has the form "group_market" built at the add below. For
                        // example, "12_7" gives group 12 and market 7.
                        int groupId = Integer.valueOf(marketNotifyId.split("_")[0]); // 解析市场组ID
                        int marketId = Integer.valueOf(marketNotifyId.split("_")[1]); // 解析市场ID

                        MarketGroup group = (MarketGroup) marketGroups.get(groupId);
                        int timeStamp = nextNotificationId();
                        String nTitle = null, nMessage = null;
                        if (marketsToNotify.size() == 1) {
                            // only one market: open this market
                            nTitle = String.format(this.getContext().getString(R.string.notification_new_fabrics_market_title), ((Market) group.getMarkets().get(marketId)).getCity());
                            nMessage = String.format(this.getContext().getString(R.string.notification_new_fabrics_market_description),
                                    ((Market) group.getMarkets().get(marketId)).getOpeningDay(),
                                    ((Market) group.getMarkets().get(marketId)).getOpeningHoursStart(),
                                    ((Market) group.getMarkets().get(marketId)).getOpeningHoursEnd());
                        } else {
                            nTitle = this.getContext().getString(R.string.notification_new_fabrics_market_multiple_title);
                            nMessage = String.format(this.getContext().getString(R.string.notification_new_fabrics_market_multiple_description), String.valueOf(marketsToNotify.size()));
                        }
                        Context nContext = context;
                        Intent intent = new Intent(nContext, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("startFunction", "marketFinder");
                        // A start time is passed only for a single market. For several markets it
                        // stays null.
                        Long startTimestamp = null;
                        if (marketsToNotify.size() != 1) {
                            StringBuilder markets = new StringBuilder();
                            for (String iHighLight : marketsToNotify) {
                                // Each "group_market" becomes "group#market", joined with ";". The
                                // leading ";" is cut off by substring(1), so ["12_7","3_4"] gives
                                // "12#7;3#4".
                                markets.append(";").append(iHighLight.replace("_", "#"));
                            }
                            intent.putExtra("highlightMarkets", markets.length() > 0 ? markets.toString().substring(1) : "");
                            intent.putExtra("scrollToMarket", groupId + "#" + marketId); // scroll to first highlighted market
                        } else {
                            intent.putExtra("highlightMarkets", group.getGroupId() + "#" + ((Market) group.getMarkets().get(marketId)).getMarketId());
                            intent.putExtra("openMarketGroup", group.getGroupId());
                            intent.putExtra("openMarket", ((Market) group.getMarkets().get(marketId)).getMarketId());
                            intent.putExtra("scrollToMarket", group.getGroupId() + "#" + ((Market) group.getMarkets().get(marketId)).getMarketId());
                            try {
                                // The opening day is read as a two-digit day at positions 0-1, a
                                // month at 3-4 and a four-digit year at 6-9. The start time with
                                // its colons dropped is appended, giving YYYYMMDDHHMM. A shorter
                                // string throws, is logged below, and startTimestamp stays null.
                                String startsAt = ((Market) group.getMarkets().get(marketId)).getOpeningDay().substring(6, 10) +
                                        ((Market) group.getMarkets().get(marketId)).getOpeningDay().substring(3, 5) +
                                        ((Market) group.getMarkets().get(marketId)).getOpeningDay().substring(0, 2) +
                                        ((Market) group.getMarkets().get(marketId)).getOpeningHoursStart().replace(":", "");
                                startTimestamp = AppUtils.getInstance().parseBerlinDate(startsAt);
                            } catch (Exception ex) {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                        }
                        PendingIntent pendingNIntent = PendingIntent.getActivity(context, timeStamp, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        showNotification(timeStamp, nTitle, nMessage, "channelMarketReminder", 0, startTimestamp, pendingNIntent, intent, null, true);
                        coreFunction = 1;
                        // Markets are marked only after showNotification returns. If it throws,
                        // the catch skips the marking, and the same markets are candidates again
                        // on the next run.
                        for (String mId : marketsToNotify) {
                            cache.put(getUserKey()+"_market_" + mId, timeStamp);
                        }
                    } catch (Exception ex) {
                        AppResourceHolder.getInstance().logException(ex);
                    }
                }
            }

            // Saving happens only when a new key was added above.
            if (cache.size() != cacheSize) {
                flush(false);
            }
            // Reminders are saved only when a market notification was shown in this run.
            if (coreFunction != 0) {
                syncMarkets(false);
            }
            // This is reached only if nothing above threw outside the inner catches. Otherwise the
            // outer catch logs the error and this last message is not sent.
            sendProgress(9999, handler, null);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Returns true only while "syncNotesLocalTs" is unset or stored as 0; any nonzero timestamp
     * means false.
     */
    public final boolean isNotesSyncPending() {
        long pending = getLongPref(0L, "syncNotesLocalTs");
        return pending == 0L;
    }

    /**
     * Any parse or store failure sets errors instead of throwing. The sync timestamps are then
     * left untouched and progress 2606 is sent instead of 2605.
     */
    public final void syncAppConfiguration(InputStream paramInputStream, Messenger messenger) {
        // Both counters are dropped on every call, before parsing, so they are gone even when the
        // sync later fails.
        removePref("us_advcnt_lst");
        removePref("us_bancnt_lst");
        sendProgress(2604, messenger, getContext().getString(R.string.sync_app_configuration_from_server));
        boolean errors = false;
        Long serverTs = null;
        try {
            JsonElement jsonElement;
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(paramInputStream, "UTF-8"));
            try {
                JsonReader reader = new JsonReader(bufferedReader);
                jsonElement = JsonParser.parseReader(reader);
                // A JsonNull root skips the trailing-data check, but the JsonObject cast below
                // then throws, so the outer catch marks the sync as failed.
                if (!(jsonElement instanceof JsonNull) && reader.peek() != JsonToken.END_DOCUMENT)
                    throw new JsonSyntaxException("Did not consume the entire document.");
            } catch (MalformedJsonException e) {
                // Parser failures are rethrown as unchecked Gson exceptions so the outer catch
                // logs them and sets errors.
                throw new JsonSyntaxException(e);
            } catch (IOException e) {
                throw new JsonIOException(e);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }

            JsonObject jsonRoot = (JsonObject) jsonElement;
            // A missing or malformed "ts" is only logged: errors stays false and serverTs stays
            // null, so no server timestamp is stored.
            try {
                JsonObject jsonObjectAtts = jsonRoot.getAsJsonObject("@attributes");
                serverTs = jsonObjectAtts.getAsJsonPrimitive("ts").getAsLong();
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }

            if (jsonRoot.has("ads")) {
                JsonObject jsonObjectAds = jsonRoot.getAsJsonObject("ads");

                // If "@attributes" is absent this is null. The first has() call inside the try
                // then throws, and no subscription pref is written.
                JsonObject jsonObjectAtts = jsonObjectAds.getAsJsonObject("@attributes");
                try {
                    // "sup" mapping: 1 grants access; 2 and 3 flag a payment problem; 4 sets
                    // us_sp; 5 sets access, payment problem and grace period together.
                    boolean access = jsonObjectAtts.has("sup") && (jsonObjectAtts.get("sup").getAsInt() == 1 || jsonObjectAtts.get("sup").getAsInt() == 5);
                    putPrefForUser(access, "us_sup");
                    boolean paymentProblem = jsonObjectAtts.has("sup") && (jsonObjectAtts.get("sup").getAsInt() == 2 || jsonObjectAtts.get("sup").getAsInt() == 3 || (jsonObjectAtts.get("sup").getAsInt() == 5));
                    putPrefForUser(paymentProblem, "us_pp");
                    boolean gracePeriod = jsonObjectAtts.has("sup") && (jsonObjectAtts.get("sup").getAsInt() == 5);
                    putPrefForUser(gracePeriod, "us_gp");

                    putPrefForUser(jsonObjectAtts.has("sup") && (jsonObjectAtts.get("sup").getAsInt() == 4), "us_sp");

                    // The dialog flag is only ever set here, never cleared, and only when sup does
                    // not grant access.
                    boolean expirationDaysLeft = !access && (jsonObjectAtts.has("sed") && "1".equals(jsonObjectAtts.get("sed").getAsString()));
                    if (expirationDaysLeft)
                        putPrefForUser(Boolean.TRUE, "supExpDiag");

                    putPrefForUser(jsonObjectAtts.has("sub") && jsonObjectAtts.get("sub").getAsInt() == 1, "us_sub");

                    String token = jsonObjectAtts.has("tok") ? AppUtils.getInstance().unescapeXml(jsonObjectAtts.get("tok").getAsString()) : "";
                    putPrefForUser(token, "us_tok");

                    String sku = jsonObjectAtts.has("sku") ? AppUtils.getInstance().unescapeXml(jsonObjectAtts.get("sku").getAsString()) : "";
                    putPrefForUser(sku, "us_sku");

                    long expiration = jsonObjectAtts.has("exp") ? jsonObjectAtts.get("exp").getAsLong() : 0L;
                    putPrefForUser(expiration, "us_exp");

                    putPrefForUser(jsonObjectAtts.has("cns") && (jsonObjectAtts.get("cns").getAsString().equals("1")), "us_cns");

                    // Stored as a string. An empty "prc" gives "0.0", and "4.99" gives "4.99".
                    String price = String.valueOf(jsonObjectAtts.has("prc") && jsonObjectAtts.get("prc").getAsString().length() > 0 ? jsonObjectAtts.get("prc").getAsDouble() : (double) 0);
                    putPrefForUser(price, "us_prc");

                    // "cur" is read from the ads object itself, not from its "@attributes".
                    String currency = jsonObjectAds.has("cur") ? jsonObjectAds.get("cur").getAsString() : com.bumptech.glide.c_2.i();
                    putPrefForUser(currency, "us_cur");

                    // A "dmo" other than "1", or no "dmo" at all, leaves the pref absent rather
                    // than false. FALSE is written just before the removal.
                    if (jsonObjectAtts.has("dmo")) {
                        if (jsonObjectAtts.get("dmo").getAsString().equals("1")) {
                            putPrefForUser(Boolean.TRUE, "us_dmo");
                        } else if (hasPref("us_dmo")) {
                            putPrefForUser(Boolean.FALSE, "us_dmo");
                            removePref("us_dmo");
                        }
                    } else if (hasPref("us_dmo")) {
                        putPrefForUser(Boolean.FALSE, "us_dmo");
                        removePref("us_dmo");
                    }

                    if (jsonObjectAtts.has("dba")) {
                        if (jsonObjectAtts.get("dba").getAsString().equals("1")) {
                            putPrefForUser(Boolean.TRUE, "us_dba");
                        } else if (hasPref("us_dba")) {
                            putPrefForUser(Boolean.FALSE, "us_dba");
                            removePref("us_dba");
                        }
                    } else if (hasPref("us_dba")) {
                        putPrefForUser(Boolean.FALSE, "us_dba");
                        removePref("us_dba");
                    }

                    // The feature is stored only if it is a key of featureCache; an unknown or
                    // missing value clears the pref.
                    if (jsonObjectAtts.has("fts")) {
                        if (featureCache.containsKey(AppUtils.getInstance().unescapeXml(jsonObjectAtts.get("fts").getAsString())))
                            putPrefForUser(AppUtils.getInstance().unescapeXml(jsonObjectAtts.get("fts").getAsString()), "us_fts");
                        else if (hasPref("us_fts")) {
                            putPrefForUser("", "us_fts");
                            removePref("us_fts");
                        }
                    } else if (hasPref("us_fts")) {
                        putPrefForUser("", "us_fts");
                        removePref("us_fts");
                    }

                    // The else-if means sup 5 shows only the grace-period notice, even though
                    // paymentProblem is also true.
                    if (gracePeriod) {
                        // Throttled to once per 14 days: 14*24*60*60*1000 = 1,209,600,000 ms. An
                        // unset "ppTs" reads as 0, so the first check fires at once.
                        if (getLongPref(0L, "ppTs") + 14 * 24 * 60 * 60 * 1000L < System.currentTimeMillis()) {
                            int notificationId = nextNotificationId();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + getStringPref("us_sku", "") + "&package=" + PreloadDefaults.keyPrefixE));
                            // The notification id doubles as the request code, so each notice gets
                            // its own PendingIntent rather than reusing an earlier one.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            showNotification(notificationId, context.getString(R.string.support_us_grace_period_notification_title),
                                    context.getString(R.string.support_us_grace_period_notification_text), "channelImportantAppNotifications", 1, null, pendingIntent, intent, null, false);

                            // Stamped only after the notice is shown; if showing throws, the next
                            // sync retries it.
                            putPrefForUser(System.currentTimeMillis(), "ppTs");
                        }
                    } else if (paymentProblem) {
                        // Same 14-day throttle as the grace notice, but with its own timestamp
                        // "soH", so the two notices are counted separately.
                        if (getLongPref(0L, "soH") + 14 * 24 * 60 * 60 * 1000 < System.currentTimeMillis()) {
                            int notificationId = nextNotificationId();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku="
                                    + getStringPref("us_sku", "") + "&package=" + PreloadDefaults.keyPrefixE));
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            showNotification(notificationId, context.getString(R.string.support_us_on_hold_notification_title),
                                    context.getString(R.string.support_us_on_hold_notification_text), "channelImportantAppNotifications", 1, null, pendingIntent, intent, null, false);

                            putPrefForUser(System.currentTimeMillis(), "soH");
                        }
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    errors = true;
                }

                // "ad" holds either a single ad object or an array of them
                if (jsonObjectAds.has("ad")) {
                    JsonElement jsonAd = jsonObjectAds.get("ad");
                    if (jsonAd.isJsonObject()) {
                        try {
                            if (!parseAd2(((JsonObject) jsonAd).getAsJsonObject("@attributes")))
                                errors = true;
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                            errors = true;
                        }
                    } else if (jsonAd.isJsonArray()) {
                        Iterator<JsonElement> iterator = ((JsonArray) jsonAd).iterator();
                        while (iterator.hasNext()) {
                            try {
                                // An array element that is not an object throws
                                // ClassCastException, which is caught for that element only.
                                if (!parseAd2(((JsonObject) iterator.next()).getAsJsonObject("@attributes")))
                                    errors = true;
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                                errors = true;
                            }
                        }
                    }
                }
            }

            if (jsonRoot.has("profilequestions")) {
                JsonObject jsonObjectQuestions = jsonRoot.getAsJsonObject("profilequestions");
                // the count is not used, but a missing one aborts the sync
                jsonObjectQuestions.getAsJsonObject("@attributes").get("count").getAsInt();
                if (jsonObjectQuestions.has("question")) {
                    JsonElement jsonQuestion = jsonObjectQuestions.get("question");
                    if (jsonQuestion.isJsonObject()) {
                        try {
                            updateQuestion(((JsonObject) jsonQuestion).getAsJsonObject("@attributes"));
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                            errors = true;
                        }
                    } else if (jsonQuestion.isJsonArray()) {
                        Iterator<JsonElement> iterator = ((JsonArray) jsonQuestion).iterator();
                        while (iterator.hasNext()) {
                            try {
                                updateQuestion(((JsonObject) iterator.next()).getAsJsonObject("@attributes"));
                            } catch (Exception e) {
                                AppResourceHolder.getInstance().logException(e);
                                errors = true;
                            }
                        }
                    }
                }
            }

            if (jsonRoot.has("settings")) {
                // Settings have no inner try: the first malformed value skips the remaining
                // settings, while earlier ones stay written.
                JsonObject jsonObjectSettings = jsonRoot.getAsJsonObject("settings").getAsJsonObject("@attributes");
                if (jsonObjectSettings.has("lat")) {
                    // Coordinates are narrowed from double to float before storing.
                    float flatHome = ((Double) jsonObjectSettings.get("lat").getAsDouble()).floatValue();
                    putPrefForUser(flatHome, "us_userHomeLat");
                }
                if (jsonObjectSettings.has("lng")) {
                    float flngHome = ((Double) jsonObjectSettings.get("lng").getAsDouble()).floatValue();
                    putPrefForUser(flngHome, "us_userHomeLng");
                }
                if (jsonObjectSettings.has("findable")) {

                    if (jsonObjectSettings.get("findable").getAsInt() == 1) {
                        putPrefForUser(Boolean.TRUE, "us_userFindable");
                    } else {
                        putPrefForUser(Boolean.FALSE, "us_userFindable");
                    }
                }

                boolean hasPdo = jsonObjectSettings.has("pdo");
                if (hasPdo) {
                    if (jsonObjectSettings.get("pdo").getAsInt() == 1) {
                        // Written only when absent or changed, so an unchanged value causes no
                        // write.
                        if (!hasPref("us_privacyPublishProjectsInDachOnly") || !getBooleanPref("us_privacyPublishProjectsInDachOnly", false))
                            putPrefForUser(Boolean.TRUE, "us_privacyPublishProjectsInDachOnly");
                    } else if (!hasPref("us_privacyPublishProjectsInDachOnly") || getBooleanPref("us_privacyPublishProjectsInDachOnly", false)) {
                        putPrefForUser(Boolean.FALSE, "us_privacyPublishProjectsInDachOnly");
                    }
                }
                boolean hasSdo = jsonObjectSettings.has("sdo");
                if (hasSdo) {
                    if (jsonObjectSettings.get("sdo").getAsInt() == 1) {
                        // The cache is cleared only when this filter actually changes or was never
                        // set, not on every sync.
                        if (!hasPref("us_privacyOnlyShowDachProjects") || !getBooleanPref("us_privacyOnlyShowDachProjects", false)) {
                            putPrefForUser(Boolean.TRUE, "us_privacyOnlyShowDachProjects");
                            clearCache();
                        }
                    } else if (!hasPref("us_privacyOnlyShowDachProjects") || getBooleanPref("us_privacyOnlyShowDachProjects", false)) {
                        putPrefForUser(Boolean.FALSE, "us_privacyOnlyShowDachProjects");
                        clearCache();
                    }
                }

                // Server keys map to differently named prefs, for example "chtovff" to "chtOff";
                // the values are stored as longs unchanged.
                if (jsonObjectSettings.has("chtovff"))
                    putPrefForUser(jsonObjectSettings.get("chtovff").getAsLong(), "chtOff");
                if (jsonObjectSettings.has("chatmenf"))
                    putPrefForUser(jsonObjectSettings.get("chatmenf").getAsLong(), "chtMAf");
                if (jsonObjectSettings.has("chtiff"))
                    putPrefForUser(jsonObjectSettings.get("chtiff").getAsLong(), "chtIff");
                if (jsonObjectSettings.has("chtbffl"))
                    putPrefForUser(jsonObjectSettings.get("chtbffl").getAsLong(), "chtbffl");
                if (jsonObjectSettings.has("chtbffll"))
                    putPrefForUser(jsonObjectSettings.get("chtbffll").getAsLong(), "chtbffll");
                if (jsonObjectSettings.has("chtbffu"))
                    putPrefForUser(jsonObjectSettings.get("chtbffu").getAsLong(), "chtbffu");
                if (jsonObjectSettings.has("chtbfful"))
                    putPrefForUser(jsonObjectSettings.get("chtbfful").getAsLong(), "chtbfful");
                if (jsonObjectSettings.has("chtmint"))
                    putPrefForUser(jsonObjectSettings.get("chtmint").getAsLong(), "chtMinT");
                if (jsonObjectSettings.has("notff"))
                    putPrefForUser(jsonObjectSettings.get("notff").getAsLong(), "notff");

                if (jsonObjectSettings.has("news")) {
                    String news = jsonObjectSettings.get("news").getAsString();

                    // "u" means the user has not chosen: status false and "not set" true.
                    // Otherwise only "1" counts as subscribed.
                    if (news != null && !news.equals("u")) {
                        boolean subscriptionStatus = news.equals("1");

                        putPrefForUser(subscriptionStatus, "us_newsletterSubscriptionStatus");
                        putPrefForUser(Boolean.FALSE, "us_newsletterNotSet");
                    } else {
                        putPrefForUser(Boolean.FALSE, "us_newsletterSubscriptionStatus");
                        putPrefForUser(Boolean.TRUE, "us_newsletterNotSet");
                    }
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            errors = true;
        }

        // Local and server sync times advance only on a fully clean run, so a partial sync is not
        // recorded as done.
        if (!errors) {
            // A non-positive or missing server ts leaves the previous stored value in place.
            if (serverTs != null && serverTs > 0L)
                putPrefForUser(serverTs, "syncAppConfigurationServerTs");

            putPrefForUser(AppUtils.getInstance().nowSeconds(), "syncAppConfigurationLocalTs");

            sendProgress(2605, messenger, getContext().getString(R.string.sync_app_configuration_from_server_done));
        } else
            androidx.activity.e_2.v(this, R.string.sync_app_configuration_from_server_done_with_errors, 2606, messenger);
    }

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
                    JsonReader jsonReader = new JsonReader(reader);
                    jUserChatResult = JsonParser.parseReader(jsonReader);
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

    /**
     * A stored 0, or no stored value, counts as unset.
     */
    public final boolean isProjectsLocalTsUnset() {
        return getLongPref(0L, "syncProjectsLocalTs") == 0L;
    }

    /**
     * Reads the server's "@attributes" object, stores the version, timestamp and
     * timeout settings it carries, and reports a required or available app update.
     */
    public final void applyServerSettings(InputStream is, Messenger feedBack) {
        boolean isForceRefresh = false;
        Float version = null;
        Float minVersion = null;
        try {
            sendProgress(
                    1003,
                    feedBack,
                    getContext().getString(de.quasania.quasania.R.string.sync_app_updating_from_server)
            );
            // The body must be a JSON object holding "@attributes". Otherwise the first has() call
            // throws, the outer catch logs it, and no setting is stored.
            JsonObject attributes = JsonParser.parseReader(new BufferedReader(new InputStreamReader(
                    is,
                    "UTF-8"
            ))).getAsJsonObject().getAsJsonObject("@attributes");
            // Each key is parsed on its own, so one bad value only leaves that setting unset.
            // version and minVersion then stay null and their checks are skipped.
            if (attributes.has("cur")) {
                try {
                    JsonPrimitive current = attributes.getAsJsonPrimitive("cur");
                    version = current.getAsFloat();
                    putPrefForUser(version, "appCurrentVersion");
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
            if (attributes.has("min")) {
                try {
                    JsonPrimitive minimum = attributes.getAsJsonPrimitive("min");
                    minVersion = minimum.getAsFloat();
                    putPrefForUser(minVersion, "appMinimumVersion");
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
            if (attributes.has("ts")) {
                Long timeStamp = null;
                try {
                    timeStamp = attributes.getAsJsonPrimitive("ts").getAsLong();
                } catch (Exception e) {/* ignore */}
                if (timeStamp != null) {
                    // Stored offset is local now minus server time, e.g. local 1000, server 990
                    // gives 10.
                    putPrefForUser(
                            AppUtils.getInstance().nowSeconds() - timeStamp,
                            "serverTimestampOffset"
                    );
                }
            }
            // Only the exact string "1" forces a refresh.
            if (attributes.has("ref") && "1".equals(attributes.getAsJsonPrimitive("ref").getAsString())) {
                isForceRefresh = true;
            }
            if (attributes.has("st")) {
                try {
                    Integer timeOutValue = attributes.getAsJsonPrimitive("st").getAsInt();
                    // Clamped to 60..86400, e.g. 30 becomes 60 and 100000 becomes 86400.
                    if (timeOutValue < 60) {
                        timeOutValue = 60;
                    }
                    if (timeOutValue > 86400) {
                        timeOutValue = 86400;
                    }
                    if (!timeOutValue.equals(retryCount)) {
                        putPrefForUser(timeOutValue, "syncTimeout");
                    }
                } catch (Exception exception) {/* ignore */}

            }
            if (attributes.has("ft")) {
                try {
                    Integer timeOutValue = attributes.getAsJsonPrimitive("ft").getAsInt();
                    // Clamped to 30..3600, e.g. 10 becomes 30.
                    if (timeOutValue < 30) {
                        timeOutValue = 30;
                    }
                    if (timeOutValue > 3600) {
                        timeOutValue = 3600;
                    }
                    if (!timeOutValue.equals(fetchTimeout)) {
                        putPrefForUser(timeOutValue, "fetchTimeout");
                    }
                } catch (Exception exception) {/* ignore */}

            }
            if (attributes.has("fc")) {
                try {
                    // Unlike the timeouts, fc is stored without clamping.
                    Integer fetchCount = attributes.getAsJsonPrimitive("fc").getAsInt();
                    putPrefForUser(fetchCount, "fetchCount");
                } catch (Exception exception) {/* ignore */}

            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        // This runs even when parsing failed, so the local sync time is always recorded. A failure
        // here returns before any version check.
        try {
            putPrefForUser(AppUtils.getInstance().nowSeconds(), "syncAppLocalTs");
            if (isForceRefresh) {
                invalidateAuthToken();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return;
        }
        Float appVersion = PreloadDefaults.defaultFloat;
        try {
            // forced version step
            if (minVersion != null && minVersion > appVersion) {
                if (feedBack != null) {
                    sendProgress(
                            1002,
                            feedBack,
                            null
                    );
                    ready.set(false);
                } else {
                    AppUtils.getInstance().restartApp();
                }
                return;
            }
            if (version == null) {
                return;
            }
            // momentary version step
            if (version > appVersion) {
                sendProgress(
                        1001,
                        feedBack,
                        null
                );
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final Photo getPhoto(int id) {
        try {
            Photo result;
            UserDatabase cache = UserDatabase.instance;
            SparseArray<Photo> photos;
            // The in-memory cache is tried first. A miss or a missing cache falls back to
            // UserDatabase, and any exception yields null.
            if (cache != null && (photos = cache.photoCache) != null) {
                result = photos.get(id);
            } else {
                result = null;
            }
            return result != null ? result : UserDatabase.getInstance(
                    context
            ).getPhoto(Integer.valueOf(id));
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }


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
            postParams.add(new BasicNameValuePair("german", (AppUtils.getInstance().isGerman() ? "1" : "0")));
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
                    AppResourceHolder.getInstance().logException(e);
                    // A timeServer of 0 means the timestamps below are not stored. The next fetch
                    // then sends the old lastTs again.
                    timeServer = 0L;
                }

                // deleted messages
                try {
                    if (jsonRoot.getAsJsonObject("@attributes").has("del")) {
                        final ArrayList<String> deletedCommentIds =
                            AppUtils.getInstance().splitComma(jsonRoot.getAsJsonObject("@attributes").get("del").getAsString());

                        boolean delDoneLocally = false;

                        // Deletions are applied only when the cache already holds an entry for the
                        // current user. Otherwise no id is removed, no pref is cleared and no id
                        // is remembered. A null chatMessages throws here and the catch below
                        // skips the whole block.
                        if (chatMessages.containsKey(getUserKey())) {

                            // remove from chat list on delete
                            for (String deletedCommentId: deletedCommentIds) {

                                // Integer.valueOf runs first, so a non-numeric id throws before
                                // its pref is removed or the id is remembered. Only that id is
                                // skipped.
                                try {

                                    if (chatMessages.get(getUserKey()).remove(Integer.valueOf(deletedCommentId)) != null) {

                                        delDoneLocally = true;
                                    }

                                    removePref("cts_" + getUserKey() + "_" + deletedCommentId);

                                    // remember it
                                    HashSet<String> s = getStringSetCopy("us_cD", new HashSet<String>());
                                    s.add(deletedCommentId);
                                    putPrefForUser(s, "us_cD");

                                } catch (Exception e) {
                                   AppResourceHolder.getInstance().logException(e);
                                }
                            }
                        }

                        if (delDoneLocally){
                            // remember the time of the local deletion
                            lastSyncTime.set(System.currentTimeMillis());
                        }
                    }
                } catch (Exception e) {
                   AppResourceHolder.getInstance().logException(e);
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
                            diaryTitle = AppUtils.getInstance().unescapeXml(attributes.get("prtit").getAsString());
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
                                text = AppUtils.getInstance().unescapeXml(attributes.get("txt").getAsString());
                            }
                        }
                        else {
                            text = AppUtils.getInstance().unescapeXml(attributes.get("txt").getAsString());
                        }
                        ArrayList<Integer> photoIds = null;
                        try {
                            // "ph" is either a comma-separated list or a single integer. The list
                            // is created before parsing, so a parse failure leaves photoIds
                            // non-null but empty or partial.
                            if (attributes.has("ph")){
                                photoIds = new ArrayList<>();
                                if (attributes.get("ph").getAsString().contains(",")) {
                                    photoIds.addAll(AppUtils.getInstance().parseIntList(attributes.get("ph").getAsString()));
                                } else {
                                    photoIds.add(attributes.get("ph").getAsInt());
                                }
                            }
                        }
                        catch(Exception e) {
                           AppResourceHolder.getInstance().logException(e);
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
                            if ((chatMessages != null)
                                    && (chatMessages.containsKey(getUserKey()))
                                    && (chatMessages.get(getUserKey()).containsKey(authorId))
                                    && (((LinkedHashMap) chatMessages.get(getUserKey()).get(authorId)).containsKey(Integer.valueOf(msgId)))
                                    && (!((ChatMessage) ((LinkedHashMap) chatMessages.get(getUserKey()).get(authorId)).get(Integer.valueOf(msgId))).isUnread())) {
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
                                    diaryTitle = AppUtils.getInstance().unescapeXml(attributes.get("prtit").getAsString());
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
                                        text = AppUtils.getInstance().unescapeXml(attributes.get("txt").getAsString());
                                    }
                                }
                                else {
                                    text = AppUtils.getInstance().unescapeXml(attributes.get("txt").getAsString());
                                }
                                ArrayList<Integer> photoIds = null;
                                try {
                                    if (attributes.has("ph")){
                                        photoIds = new ArrayList<>();
                                        if (attributes.get("ph").getAsString().contains(",")) {
                                            photoIds.addAll(AppUtils.getInstance().parseIntList(attributes.get("ph").getAsString()));
                                        } else {
                                            photoIds.add(attributes.get("ph").getAsInt());
                                        }
                                    }
                                }
                                catch(Exception e) {
                                   AppResourceHolder.getInstance().logException(e);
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
                                    if ((chatMessages != null)
                                            && (chatMessages.containsKey(getUserKey()))
                                            && (chatMessages.get(getUserKey()).containsKey(authorId))
                                            && (((LinkedHashMap) chatMessages.get(getUserKey()).get(authorId)).containsKey(Integer.valueOf(msgId)))
                                            && (!((ChatMessage) ((LinkedHashMap) chatMessages.get(getUserKey()).get(authorId)).get(Integer.valueOf(msgId))).isUnread())) {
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
                               AppResourceHolder.getInstance().logException(e);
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
                        putPrefForUser(AppUtils.getInstance().nowSeconds(), "us_chtOvLocalTs");
                    }

                } catch (Exception e) {
                   AppResourceHolder.getInstance().logException(e);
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
           AppResourceHolder.getInstance().logException(e);
        } finally {
            try {
                if (httpclient != null){
                    httpclient.close();
                }
            } catch (IOException e) {
               AppResourceHolder.getInstance().logException(e);
            }
        }
        // An empty map is returned for non-200 responses, parse failures and an empty response
        // alike. Callers cannot tell a failure from having no new messages.
        return results_new;
    }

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
                Iterator iterator = ((HashMap) notesByUser.get(getUserKey())).values().iterator();
                int count = 0;
                while (iterator.hasNext()) {
                    Note note = (Note) iterator.next();
                    // A null hashSet2 means no note is excluded.
                    if (note.isArchived() && (hashSet2 == null || !hashSet2.contains(note.getIdentifier()))) {
                        try {
                            if (hashSet.contains(note.getIdentifier())) {
                                // Dropping a counted id from hashSet keeps it from being counted a
                                // second time in the sum below.
                                hashSet.remove(note.getIdentifier());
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
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new ProgressInputStream(inputStream, contentLength, new DownloadProgressListener(R.string.sync_comments_updating_from_server_progress_download, this), messenger)));
            JsonElement root;
            try {
                JsonReader jsonReader = new JsonReader(bufferedReader);
                root = JsonParser.parseReader(jsonReader);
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
                            Integer commentId = parseComment((JsonObject) storeComment);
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
                                    Integer commentId = parseComment((JsonObject) element);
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
                            FlaggedValue result = parseMarketComment((JsonObject) marketGroupComment);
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
                                    FlaggedValue result = parseMarketComment((JsonObject) element);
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
            CloseableHttpClient createHttpClient = BaseManager.createHttpClient();
            HttpResponse execute = createHttpClient.execute(createRequest);
            int statusCode = execute.getStatusLine().getStatusCode();
            InputStream content = execute.getEntity().getContent();
            try {
                if (statusCode == 200) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
                    JsonElement root;
                    try {
                        JsonReader jsonReader = new JsonReader(bufferedReader);
                        root = JsonParser.parseReader(jsonReader);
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
    
    /**
     * Takes autoRenew from the snapshot named by "us_fts" when that key is cached; otherwise, for
     * subscribers only, from the "us_sku" snapshot. If "us_sku" is not cached, get returns null,
     * the field read throws, and the catch turns it into false.
     */
    public final boolean isFtsVisible() {
        try {
            return this.hasPref("us_fts") && this.featureCache.containsKey(this.getStringPref("us_fts", ""))
                    ? ((PlanSnapshot)this.featureCache.get(this.getStringPref("us_fts", ""))).autoRenew
                    : this.isSubscribed()
                        ? ((PlanSnapshot)this.featureCache.get(this.getStringPref("us_sku", ""))).autoRenew
                        : false
            ;
        } catch (Exception error) {
            AppResourceHolder.getInstance().logException(error);
        }
        return false;
    }
    
    /**
     * Same lookup order as isFtsVisible, but reads the trial flag. Any failure, including a
     * missing snapshot or a wrong value type, is logged and yields false.
     */
    public final boolean isFtsEnabled() {
        try {
            return this.hasPref("us_fts") && this.featureCache.containsKey(this.getStringPref("us_fts", ""))
                    ? ((PlanSnapshot)this.featureCache.get(this.getStringPref("us_fts", ""))).trial
                    : this.isSubscribed()
                        ? ((PlanSnapshot)this.featureCache.get(this.getStringPref("us_sku", ""))).trial
                        : false
            ;
        } catch (Exception error) {
            AppResourceHolder.getInstance().logException(error);
        }
        return false;
    }
    
    /**
     * The new entry keeps the privacy flag of the photo it replaces.
     */
    public final void cachePhoto(final Photo photo, final int maxSize, final String cachedPhotos) {
        try {
            UserDatabase.getInstance(this.context)
                    .savePhotos(Collections.singletonList(new Photo(maxSize, cachedPhotos, photo.isPrivatePhoto(), null)));
            // Removal comes after the save, so if the save throws, the old entry is left in place
            // rather than losing the photo.
            UserDatabase.getInstance(this.context)
                    .removePhotos(Collections.singletonList(photo.getId()));
        } catch (Exception error) {
            AppResourceHolder.getInstance().logException(error);
        }
    }
    
    /**
     * Returns a map from notification type to its list of attribute objects, in insertion order.
     * The map is empty when the user has every type switched off, and no request is sent then.
     * Returns null for a status other than 200, a second 401, or any failure while building,
     * sending or parsing.
     */
    public final LinkedHashMap fetchNotifications(final Boolean retry) {
        final LinkedHashMap returnList = new LinkedHashMap();
        try {
            final HttpEntityEnclosingRequestBase req = this.createRequest(true);
            final List<NameValuePair> nvps = new ArrayList<>();
            nvps.add(new BasicNameValuePair("command", "getNotifications"));
            nvps.add(new BasicNameValuePair("country", this.getStringPref("us_country", "--")));
            nvps.add(new BasicNameValuePair("german", AppUtils.getInstance().isGerman() ? "1" : "0"));
            // Defaults to 0 until a sync has stored a server timestamp.
            nvps.add(new BasicNameValuePair("ts", String.valueOf(this.getLongPref(0L, "syncNotificationsServerTs"))));
            final List<String> allowed = new ArrayList<>();
            if (this.getBooleanPref("notificationCommunityOnNewProfileLike", true)) {
                allowed.add("userfavoritesme");
            }
            if (this.getBooleanPref("notificationCommunityOnNewDiaryCommentReply", true)) {
                allowed.add("diaryreply");
            }
            if (this.getBooleanPref("notificationCommunityOnNewNewDiaryEntriesByFavs", true)) {
                allowed.add("diary");
            }
            if (this.getBooleanPref("notificationCommunityOnNewDiaryEntryLikes", true)) {
                allowed.add("diarylike");
            }
            if (this.getBooleanPref("notificationCommunityOnNewDiaryCommentLike", true)) {
                allowed.add("diarycommentlike");
            }
            if (this.getBooleanPref("notificationCommunityOnNewDiaryComment", true)) {
                allowed.add("diarycomment");
            }
            // Non-subscribers always receive sponsored notifications; only subscribers can turn
            // them off.
            if (!this.isSubscribed()
                    || this.getBooleanPref("us_notificationSponsored", true)) {
                allowed.add("sponsored");
            }
            // Info notifications start 12 hours (43200 s) after the first run. For example, a
            // first run at 1,000,000 allows them once now passes 1,043,200. With no stored first
            // run, the default -1 passes this check at once.
            if (this.getLongPref(-1L, "firstRunTimestamp") + 43200L < AppUtils.getInstance().nowSeconds()
                    && this.getBooleanPref("notificationInfo", true)) {
                allowed.add("infowithlink");
            }
            if (allowed.size() == 0) {
                return returnList;
            }
            // Types go out as one comma-joined value, for example "diary,diarylike".
            nvps.add(new BasicNameValuePair("types", AppUtils.getInstance().joinWithSeparator(allowed, ",")));
            req.setEntity(new UrlEncodedFormEntity(nvps, Consts.UTF_8));
            final CloseableHttpClient client = this.createHttpClient();
            final HttpResponse resp = client.execute(req);
            final int statusCode = resp.getStatusLine().getStatusCode();
            final InputStream json = resp.getEntity().getContent();
            try {
                switch (statusCode) {
                    case 200: {
                        // The response is decoded as UTF-8, matching the encoding of the form
                        // entity sent.
                        final InputStreamReader in = new InputStreamReader(json, "UTF-8");
                        final JsonElement results;
                        try {
                            final JsonReader reader = new JsonReader(new BufferedReader(in));
                            results = JsonParser.parseReader(reader);
                            // the whole document has to be consumed unless it is a JSON null
                            if (!(results instanceof JsonNull) && reader.peek() != JsonToken.END_DOCUMENT) {
                                throw new JsonSyntaxException("Did not consume the entire document.");
                            }
                        }
                        catch (MalformedJsonException error3) {
                            throw new JsonSyntaxException(error3);
                        }
                        catch (IOException error3) {
                            throw new JsonIOException(error3);
                        }
                        catch (NumberFormatException error3) {
                            throw new JsonSyntaxException(error3);
                        }
                        // A body that is not a JSON object fails this cast, and the call ends with
                        // null.
                        final JsonObject result = (JsonObject) results;
                        // Stays 0 when the attributes are missing or unreadable. In that case the
                        // stored timestamps are left alone, and the next call sends the same ts
                        // again.
                        long latestCreated = 0L;
                        try {
                            result.getAsJsonObject("@attributes").getAsJsonPrimitive("count").getAsInt();
                            latestCreated = result.getAsJsonObject("@attributes").get("ts").getAsLong();
                        }
                        catch (Exception error) {
                            AppResourceHolder.getInstance().logException(error);
                        }
                        // Each type may arrive as a single object or as an array; both end up as
                        // one list under the type's key. The key is created even when the value is
                        // neither, which leaves an empty list.
                        if (result.has("userfavoritesme")) {
                            if (!returnList.containsKey("userfavoritesme")) {
                                returnList.put("userfavoritesme", new ArrayList());
                            }
                            final JsonElement userfavoritesme = result.get("userfavoritesme");
                            if (userfavoritesme.isJsonObject()) {
                                final JsonObject item = ((JsonObject) userfavoritesme).getAsJsonObject("@attributes");
                                ((ArrayList) returnList.get("userfavoritesme")).add(item);
                            }
                            else if (userfavoritesme.isJsonArray()) {
                                // A bad array entry is logged and skipped, so the remaining
                                // entries of that type are still returned.
                                for (final JsonElement parentItem : (JsonArray) userfavoritesme) {
                                    try {
                                        final JsonObject item2 = ((JsonObject) parentItem).getAsJsonObject("@attributes");
                                        ((ArrayList) returnList.get("userfavoritesme")).add(item2);
                                    }
                                    catch (Exception error2) {
                                        AppResourceHolder.getInstance().logException(error2);
                                    }
                                }
                            }
                        }
                        if (result.has("diaryreply")) {
                            if (!returnList.containsKey("diaryreply")) {
                                returnList.put("diaryreply", new ArrayList());
                            }
                            final JsonElement diaryreply = result.get("diaryreply");
                            if (diaryreply.isJsonObject()) {
                                final JsonObject item = ((JsonObject) diaryreply).getAsJsonObject("@attributes");
                                ((ArrayList) returnList.get("diaryreply")).add(item);
                            }
                            else if (diaryreply.isJsonArray()) {
                                for (final JsonElement parentItem : (JsonArray) diaryreply) {
                                    try {
                                        final JsonObject item2 = ((JsonObject) parentItem).getAsJsonObject("@attributes");
                                        ((ArrayList) returnList.get("diaryreply")).add(item2);
                                    }
                                    catch (Exception error2) {
                                        AppResourceHolder.getInstance().logException(error2);
                                    }
                                }
                            }
                        }
                        if (result.has("diary")) {
                            if (!returnList.containsKey("diary")) {
                                returnList.put("diary", new ArrayList());
                            }
                            final JsonElement diary = result.get("diary");
                            if (diary.isJsonObject()) {
                                final JsonObject item = ((JsonObject) diary).getAsJsonObject("@attributes");
                                ((ArrayList) returnList.get("diary")).add(item);
                            }
                            else if (diary.isJsonArray()) {
                                for (final JsonElement parentItem : (JsonArray) diary) {
                                    try {
                                        final JsonObject item2 = ((JsonObject) parentItem).getAsJsonObject("@attributes");
                                        ((ArrayList) returnList.get("diary")).add(item2);
                                    }
                                    catch (Exception error2) {
                                        AppResourceHolder.getInstance().logException(error2);
                                    }
                                }
                            }
                        }
                        if (result.has("diarylike")) {
                            if (!returnList.containsKey("diarylike")) {
                                returnList.put("diarylike", new ArrayList());
                            }
                            final JsonElement diarylike = result.get("diarylike");
                            if (diarylike.isJsonObject()) {
                                final JsonObject item = ((JsonObject) diarylike).getAsJsonObject("@attributes");
                                ((ArrayList) returnList.get("diarylike")).add(item);
                            }
                            else if (diarylike.isJsonArray()) {
                                for (final JsonElement parentItem : (JsonArray) diarylike) {
                                    try {
                                        final JsonObject item2 = ((JsonObject) parentItem).getAsJsonObject("@attributes");
                                        ((ArrayList) returnList.get("diarylike")).add(item2);
                                    }
                                    catch (Exception error2) {
                                        AppResourceHolder.getInstance().logException(error2);
                                    }
                                }
                            }
                        }
                        if (result.has("diarycommentlike")) {
                            if (!returnList.containsKey("diarycommentlike")) {
                                returnList.put("diarycommentlike", new ArrayList());
                            }
                            final JsonElement diarycommentlike = result.get("diarycommentlike");
                            if (diarycommentlike.isJsonObject()) {
                                final JsonObject item = ((JsonObject) diarycommentlike).getAsJsonObject("@attributes");
                                ((ArrayList) returnList.get("diarycommentlike")).add(item);
                            }
                            else if (diarycommentlike.isJsonArray()) {
                                for (final JsonElement parentItem : (JsonArray) diarycommentlike) {
                                    try {
                                        final JsonObject item2 = ((JsonObject) parentItem).getAsJsonObject("@attributes");
                                        ((ArrayList) returnList.get("diarycommentlike")).add(item2);
                                    }
                                    catch (Exception error2) {
                                        AppResourceHolder.getInstance().logException(error2);
                                    }
                                }
                            }
                        }
                        if (result.has("diarycomment")) {
                            if (!returnList.containsKey("diarycomment")) {
                                returnList.put("diarycomment", new ArrayList());
                            }
                            final JsonElement diarycomment = result.get("diarycomment");
                            if (diarycomment.isJsonObject()) {
                                final JsonObject item = ((JsonObject) diarycomment).getAsJsonObject("@attributes");
                                ((ArrayList) returnList.get("diarycomment")).add(item);
                            }
                            else if (diarycomment.isJsonArray()) {
                                for (final JsonElement parentItem : (JsonArray) diarycomment) {
                                    try {
                                        final JsonObject item2 = ((JsonObject) parentItem).getAsJsonObject("@attributes");
                                        ((ArrayList) returnList.get("diarycomment")).add(item2);
                                    }
                                    catch (Exception error2) {
                                        AppResourceHolder.getInstance().logException(error2);
                                    }
                                }
                            }
                        }
                        if (result.has("infowithlink")) {
                            if (!returnList.containsKey("infowithlink")) {
                                returnList.put("infowithlink", new ArrayList());
                            }
                            final JsonElement infowithlink = result.get("infowithlink");
                            if (infowithlink.isJsonObject()) {
                                final JsonObject item = ((JsonObject) infowithlink).getAsJsonObject("@attributes");
                                ((ArrayList) returnList.get("infowithlink")).add(item);
                            }
                            else if (infowithlink.isJsonArray()) {
                                for (final JsonElement parentItem : (JsonArray) infowithlink) {
                                    try {
                                        final JsonObject item2 = ((JsonObject) parentItem).getAsJsonObject("@attributes");
                                        ((ArrayList) returnList.get("infowithlink")).add(item2);
                                    }
                                    catch (Exception error2) {
                                        AppResourceHolder.getInstance().logException(error2);
                                    }
                                }
                            }
                        }
                        client.close();
                        // The server timestamp is stored together with the local time of this
                        // sync. Both are written only after the whole body was parsed.
                        if (latestCreated > 0L) {
                            this.putPrefForUser(latestCreated, "syncNotificationsServerTs");
                            this.putPrefForUser(AppUtils.getInstance().nowSeconds(), "syncNotificationsLocalTs");
                        }
                        return returnList;
                    }
                    case 401: {
                        // A null retry counts as the first attempt. One token refresh and one
                        // retry are allowed; a second 401 breaks out and the method returns null.
                        if (retry == null || !retry) {
                            this.invalidateAuthToken();
                            // The retry runs before the finally block, so this client is still
                            // open while the second request is made.
                            return this.fetchNotifications(Boolean.TRUE);
                        }
                        break;
                    }
                }
            }
            catch (Exception error4) {
                AppResourceHolder.getInstance().logException(error4);
            }
            finally {
                // Runs on every path out of the switch: success, retry, other status codes and
                // parse failures.
                client.close();
            }
        }
        catch (Exception error6) {
            AppResourceHolder.getInstance().logException(error6);
            return null;
        }
        return null;
    }

    /**
     * Reads one JSON document of markets from the stream and reports progress through the
     * messenger. Timestamps are stored only when every step succeeds; any failure ends with the
     * "done with errors" message instead.
     */
    public final void updateMarketsFromStream(InputStream in, long total, Messenger messenger) {
        boolean wasIssue = false;
        androidx.activity.e_2.v(this, R.string.sync_markets_updating_from_server, 2704, messenger);
        // Starts from the stored server timestamp, so a missing or unreadable "ts" attribute
        // leaves the stored value unchanged.
        Long ts = getLongPref(0L, "syncMarketsServerTs");
        JsonObject jo;
        JsonObject jtr;
        int markets = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new ProgressInputStream(in, total,
                            new DownloadProgressListener(R.string.sync_markets_updating_from_server_progress_download, this),
                            messenger)));

            try {
                JsonReader jr = new JsonReader(reader);
                JsonElement parsed = JsonParser.parseReader(jr);
                // the stream has to hold exactly one document
                if (!(parsed instanceof JsonNull) && jr.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonSyntaxException("Did not consume the entire document.");
                }
                // A top-level array or null fails this cast, and the outer catch turns that into
                // an issue.
                jo = (JsonObject) parsed;
            } catch (MalformedJsonException e) {
                throw new JsonSyntaxException(e);
            } catch (IOException e) {
                throw new JsonIOException(e);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
            jtr = jo.getAsJsonObject("@attributes");
            try {
                ts = jtr.getAsJsonPrimitive("ts").getAsLong();
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
            if (jtr.has("count")) {
                // Without "count", markets stays 0. Progress then has no total, and dirty is never
                // set.
                markets = jtr.get("count").getAsInt();
            }
            if (jo.has("market")) {
                JsonElement market = jo.get("market");
                // "market" may hold a single object or an array of them; both shapes are handled.
                if (market instanceof JsonObject) {
                    wasIssue = !parseMarket((JsonObject) market);
                } else if (market instanceof JsonArray) {
                    Iterator it = ((JsonArray) market).iterator();
                    // Counts only successfully parsed markets, so failed entries don't advance the
                    // percentage.
                    int counter = 0;
                    while (it.hasNext()) {
                        sendProgress(2704, messenger, String.format(getContext().getString(R.string.sync_markets_updating_from_server_progress), AppUtils.getInstance().percentOf(counter, markets)));
                        // An element that is not an object throws here, and the rest of the array
                        // is abandoned.
                        if (!parseMarket((JsonObject) it.next())) {
                            wasIssue = true;
                            // A failed market marks the run as an issue, but the remaining markets
                            // are still parsed.
                            continue;
                        }
                        counter++;
                    }
                }
            }
        } catch (Exception e) {
            wasIssue = true;
            AppResourceHolder.getInstance().logException(e);
        }
        if (!wasIssue) {
            // Only a positive server timestamp is stored. The data is marked dirty only when the
            // server announced at least one market.
            if (ts != null && ts > 0) {
                putPrefForUser(ts, "syncMarketsServerTs");
                if (markets > 0) {
                    dirty = true;
                }
            }
            // set last sync timestamp
            putPrefForUser(AppUtils.getInstance().nowSeconds(), "syncMarketsLocalTs");
            // send progress
            sendProgress(2705, messenger, getContext().getString(R.string.sync_markets_updating_from_server_done));
        } else {
            // handle the fact we have a problem
            androidx.activity.e_2.v(this, R.string.sync_markets_updating_from_server_done_with_errors, 2706, messenger);
        }
    }

    /**
     * Returns true at once when there is nothing to fetch. Returns false while another download
     * runs, on cancellation, and on any error.
     */
    public final boolean downloadPhotos(ArrayList<Integer> indexes, Messenger messenger, String progress_part, Boolean forced) {
        if (indexes == null || indexes.size() == 0) {
            return true;
        }
        if (downloading.get()) {
            Log.i(PreloadDefaults.keyPrefixD, "Parallel downloads are not supported. Exiting.");
            return false;
        }
        long progress = 0;
        try {
            downloading.set(true);
            String pids = "";
            String sep = "";
            Iterator it = indexes.iterator();
            while (it.hasNext()) {
                int i = (Integer) it.next();
                // Ids of 0 or less are skipped. For example, [3, 0, 7] becomes "3,7".
                if (i > 0) {
                    pids = pids + sep + i;
                    sep = ",";
                }
            }

            HttpEntityEnclosingRequestBase post = createRequest(true);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addPart("command", new StringBody("download", PreloadDefaults.jsonContentType));
            builder.addPart("country", new StringBody(getStringPref("us_country", "--"), PreloadDefaults.jsonContentType));
            builder.addPart("subject", new StringBody("photos", PreloadDefaults.jsonContentType));
            builder.addPart("pid", new StringBody(pids, PreloadDefaults.jsonContentType));

            HttpEntity entity = builder.build();
            EntityConfig ec = new EntityConfig(7);
            post.setEntity(new ProgressHttpEntity(entity, ec));
            CloseableHttpClient httpclient = BaseManager.createHttpClient();
            try {
                CloseableHttpResponse resp = httpclient.execute(post);
                final int code = resp.getStatusLine().getStatusCode();
                InputStream in = resp.getEntity().getContent();
                // Cancellation is checked once before the body is read. Both flags are reset so
                // the next call can start.
                if (cancelled.get()) {
                    in.close();
                    httpclient.close();
                    downloading.set(false);
                    cancelled.set(false);
                    return false;
                }
                long total = resp.getEntity().getContentLength();
                // A missing Content-Type or Content-Disposition header throws here and leads to
                // the error result.
                String ct = resp.getHeaders("Content-Type")[0].getValue();
                // Any response that is not a zip file falls through to the error result.
                if (ct != null && ct.equalsIgnoreCase("application/zip")) {
                    String fileName = resp.getHeaders("Content-Disposition")[0].getValue();
                    File dir = getContext().getCacheDir();
                    try {
                        // Keeps the text after the first "name=". For example, "attachment;
                        // filename=photos.zip" gives "photos.zip".
                        fileName = fileName.split("name=")[1];
                    } catch (Exception e) {
                        // keep the header value as it is
                    }
                    // createTempFile rejects prefixes shorter than three characters; that also
                    // ends in the error result.
                    File tmp = File.createTempFile(fileName, null, dir);
                    tmp.deleteOnExit();
                    OutputStream out = new FileOutputStream(tmp);
                    if (code == 200) {
                        // success
                        byte[] buf = new byte[1024];
                        int len;
                        try {
                            while ((len = in.read(buf)) != -1) {
                                // A cancel during reading stops the copy; the partial file is deleted
                                // below.
                                if (cancelled.get()) break;
                                progress += len;
                                if (TextUtils.isEmpty(progress_part)) {
                                    // Progress is sent once per 1024-byte chunk read.
                                    sendProgress(3001, messenger, String.format(getContext().getString(R.string.sync_download_fullsize_photos_from_server_progress), (AppUtils.getInstance().formatFileSize(progress, false, total) + " / " + AppUtils.getInstance().formatFileSize(total, true, null))));
                                } else {
                                    sendProgress(3001, messenger, String.format(getContext().getString(R.string.sync_download_fullsize_photos_from_server_progress_parted), progress_part, (AppUtils.getInstance().formatFileSize(progress, false, total) + " / " + AppUtils.getInstance().formatFileSize(total, true, null))));
                                }
                                out.write(buf, 0, len);
                            }
                            out.flush();
                        } finally {
                            out.close();
                        }
                        in.close();
                        if (this.cancelled.get()) {
                            downloading.set(false);
                            cancelled.set(false);
                            tmp.delete();
                            return false;
                        }

                        if (TextUtils.isEmpty(progress_part)) {
                            sendProgress(3001, messenger, getContext().getString(R.string.sync_download_fullsize_photos_extracting));
                        } else {
                            sendProgress(3001, messenger, String.format(getContext().getString(R.string.sync_download_fullsize_photos_extracting_parted), progress_part));
                        }
                        // The archive is removed right after extraction. deleteOnExit only covers
                        // paths that return before this point.
                        AppUtils.getInstance().unzip(photoDir, tmp);
                        tmp.delete();
                        // done
                        downloading.set(false);
                        sendProgress(3002, messenger, getContext().getString(R.string.sync_download_fullsize_photos_from_server_done));
                        return true;
                    } else if (code == 401) {
                        // The retry passes forced as true, so a second 401 does not retry again.
                        if (forced == null || !forced) {
                            // unauthorized: refresh the auth token and retry once
                            invalidateAuthToken();
                            downloadPhotos(indexes, messenger, progress_part, true);
                        }
                    }
                }
            } catch (ConnectException e) {
                AppResourceHolder.getInstance().logException(e);
            } catch (SocketException e) {
                AppResourceHolder.getInstance().logException(e);
            } catch (NumberFormatException e) {
                AppResourceHolder.getInstance().logException(e);
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            } finally {
                // Runs on every path, including the early returns above; a failure to close is
                // ignored.
                try {
                    httpclient.close();
                } catch (IOException e) {

                }
            }
        } catch (IndexOutOfBoundsException e) {
            AppResourceHolder.getInstance().logException(e);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        // Every path that did not return above ends here. The flag is cleared and the error
        // message sent.
        downloading.set(false);
        sendProgress(3003, messenger, getContext().getString(R.string.sync_download_fullsize_photos_from_server_done_with_errors));
        return false;
    }

	/**
	 * Reads the favorites sent by the server and stores them.
	 * @param inputStream the direct stream of the network response
	 * @param progressMessenger messenger to send updates to the UI progress field.
	 * @return the ids found per type: 0 for users, 1 for stores, 2 for markets.
	 */
	public final HashMap syncFavorites(final InputStream inputStream, final Messenger progressMessenger) {

		HashMap results = new HashMap();

		androidx.activity.e_2.v(this, R.string.sync_favorites_updating_from_server, 2304, progressMessenger);

		// The stored server timestamp is the fallback. If the response has no usable ts, this
		// value is written back unchanged.
		Long lastRequestTs = getLongPref(0L, "syncFavoritesServerTs");

		boolean error = false;

		int countStores = 0;
		int countMarkets = 0;

        try {

			JsonElement data;
			try {
				JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(inputStream)));
				data = JsonParser.parseReader(reader);
				// the stream must hold exactly one document
				if (!(data instanceof JsonNull) && reader.peek() != JsonToken.END_DOCUMENT) {
					// These wrapped exceptions are caught by the outer handler and end the sync as
					// failed.
					throw new JsonSyntaxException("Did not consume the entire document.");
				}
			} catch (MalformedJsonException e) {
				throw new JsonSyntaxException(e);
			} catch (IOException e) {
				throw new JsonIOException(e);
			} catch (NumberFormatException e) {
				throw new JsonSyntaxException(e);
			}
			JsonObject root = (JsonObject) data;
			JsonObject rootAttributes = root.getAsJsonObject("@attributes");
			JsonObject favoritesObj;

			// A missing or bad ts is only logged and does not count as a sync error.
			try {
				// get timestamp
				lastRequestTs = rootAttributes.getAsJsonPrimitive("ts").getAsLong();
			} catch (Exception e) {
				AppResourceHolder.getInstance().logException(e);
			}

			// Stores and markets are only read for a supported country. Otherwise key 1 or 2 is
			// absent from the result.
			if (AppUtils.getInstance().isSupportedCountry(getStringPref("us_country", "--")) && root.has("stores")) {
				HashSet storeIds = new HashSet();
				favoritesObj = (JsonObject) root.get("stores");
				// storesChanged is later set from this declared count, not from how many entries
				// were stored.
				countStores = favoritesObj.getAsJsonObject("@attributes").get("count").getAsInt();
				if (favoritesObj.has("store")) {
					JsonElement elem = favoritesObj.get("store");
					// One favorite may arrive as a bare object and several as an array; both
					// shapes are handled, and anything else is ignored.
					if (elem instanceof JsonObject) {
						Integer r8 = updateStoreFavorite(((JsonObject) elem).getAsJsonObject("@attributes"));
						// A failed entry marks the sync as failed, but the remaining entries are
						// still processed.
						if (r8 == null) error = true;
						else storeIds.add(r8);
					} else if (elem instanceof JsonArray) {
						for (JsonElement ee : (JsonArray) elem) {
							Integer r8 = updateStoreFavorite(((JsonObject) ee).getAsJsonObject("@attributes"));
							if (r8 == null) error = true;
							else storeIds.add(r8);
						}
					}
				}
				results.put(1, storeIds);
			}

			if (root.has("users")) {
				HashSet userIds = new HashSet();
				favoritesObj = (JsonObject) root.get("users");
				favoritesObj.getAsJsonObject("@attributes").get("count").getAsInt();
				if (favoritesObj.has("user")) {
					JsonElement elem = favoritesObj.get("user");
					if (elem instanceof JsonObject) {
						Integer r8 = updateFavourite(((JsonObject) elem).getAsJsonObject("@attributes"));
						if (r8 == null) {
							// The counter grows once per user entry that could not be stored.
							putPrefForUser(getIntPref(0, "syncUserRelatedIssuesCounter") + 1, "syncUserRelatedIssuesCounter");
							error = true;
						} else {
							userIds.add(r8);
						}
					} else if (elem instanceof JsonArray) {
						for (JsonElement ee : (JsonArray) elem) {
							Integer r8 = updateFavourite(((JsonObject) ee).getAsJsonObject("@attributes"));
							if (r8 == null) {
								putPrefForUser(getIntPref(0, "syncUserRelatedIssuesCounter") + 1, "syncUserRelatedIssuesCounter");
								error = true;
							} else {
								userIds.add(r8);
							}
						}
					}
				}
				results.put(0, userIds);
			}

			if (AppUtils.getInstance().isSupportedCountry(getStringPref("us_country", "--")) && root.has("markets")) {
				HashSet marketIds = new HashSet();
				favoritesObj = (JsonObject) root.get("markets");
				countMarkets = favoritesObj.getAsJsonObject("@attributes").get("count").getAsInt();
				if (favoritesObj.has("market")) {
					JsonElement elem = favoritesObj.get("market");
					if (elem instanceof JsonObject) {
						FavoriteResult r8 = setFavoriteFromJson(((JsonObject) elem).getAsJsonObject("@attributes"));
						// A result without error may still carry no id; such an entry is skipped
						// silently.
						if (r8.error) error = true;
						else if ((Integer) r8.value != null) marketIds.add((Integer) r8.value);
					} else if (elem instanceof JsonArray) {
						for (JsonElement ee : (JsonArray) elem) {
							FavoriteResult r8 = setFavoriteFromJson(((JsonObject) ee).getAsJsonObject("@attributes"));
							if (r8.error) error = true;
							else if ((Integer) r8.value != null) marketIds.add((Integer) r8.value);
						}
					}
				}
				results.put(2, marketIds);
			}

		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e); // including numberformatexception
			error = true;
		}

		// The timestamps and change flags are only updated when every entry was stored without
		// error.
		if (!error) {
			// Save timestamp from server
			if (lastRequestTs != null && lastRequestTs > 0) {
				putPrefForUser(lastRequestTs, "syncFavoritesServerTs");
				if (countStores > 0) storesChanged = true;
				if (countMarkets > 0) dirty = true;
			}
			// timestamp from app
			putPrefForUser(AppUtils.nowSeconds(), "syncFavoritesLocalTs");
			sendProgress(2305, progressMessenger, getContext().getString(R.string.sync_favorites_updating_from_server_done));
		} else {
			androidx.activity.e_2.v(this, R.string.sync_favorites_updating_from_server_done_with_errors, 2306, progressMessenger);
		}

		return results;
	}

	/**
	 * Looks up the plan of the stored "us_fts" sku, or of the "us_sku" sku if the user is subscribed.
	 * @return the looked up plan's flag, {@code false} if there is none or the lookup failed.
	 */
	public final boolean isFtsEnabled2() {
		try {
			// The us_fts plan takes precedence when it is cached.
			if (hasPref("us_fts") && featureCache.containsKey(getStringPref("us_fts", ""))) {
				return ((PlanSnapshot) featureCache.get(getStringPref("us_fts", ""))).cancelled;
			} else if (isSubscribed()) {
				// If the us_sku plan is not cached, reading its flag throws, and the catch below
				// returns false.
				return ((PlanSnapshot) featureCache.get(getStringPref("us_sku", ""))).cancelled;
			}
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
		return false;
	}

	/**
	 * Downloads the thumbnails of the given photos as a zip and extracts them.
	 * Returns true on success, false if an error was reported.
	 */
	public final Boolean downloadThumbnails(Boolean isRetry, ArrayList<Integer> photos, final Messenger listener, final String country)
	{
		boolean ret = true;

		try
		{
			// A null list returns true without sending any progress message.
			if (photos == null)
			{
				return true;
			}

			boolean needSync = false;
			
			for (Integer cnt : photos)
			{
				// Each entry is looked up; one photo missing locally is enough to run a sync
				// before the download.
				if (UserDatabase.getInstance(context).getPhoto(cnt) == null)
				{
					needSync = true;
				}
			}

			if (needSync)
			{
				SyncChanges changes = runSync(6, listener, null);
				// When changes.photosByUser is null, syncPhotos receives null instead of a collection.
				syncPhotos( (changes.photosByUser != null ? changes.photosByUser.values() : null), changes.deletedIds, changes.usersServerTs, changes.usersLocalTs);
			}
			
			// An empty list never sets needSync and returns true without contacting the server.
			if (photos.size() == 0)
			{
				return true;
			}

			if (TextUtils.isEmpty(country))
			{
				sendProgress(2501, listener, getContext().getString(R.string.sync_download_thumbnails_from_server));
			}
			else
			{
				sendProgress(2501, listener, String.format(getContext().getString(R.string.sync_download_thumbnails_from_server_parted), country));
			}

			final StringBuilder queryBuffer = new StringBuilder();
			
			String separator = "";
			// Only positive ids go into the pid part, so [12, 0, 7] sends "12,7". A null entry
			// throws on unboxing and is reported through the outer catch as done with errors.
			for (final int pNum : photos)
			{
				if (pNum > 0)
				{
					queryBuffer.append(separator);
					queryBuffer.append(pNum);
					separator = ",";
				}
			}
			
			//append params
			final HttpEntityEnclosingRequestBase post = this.createRequest(true);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.addPart("command", new StringBody("download", PreloadDefaults.jsonContentType));
			builder.addPart("country", new StringBody(getStringPref("us_country", "--"), PreloadDefaults.jsonContentType));
			builder.addPart("subject", new StringBody("thumbnails", PreloadDefaults.jsonContentType));
			builder.addPart("pid", new StringBody(queryBuffer.toString(), PreloadDefaults.jsonContentType));
			
			HttpEntity mp = builder.build();

			ProgressListener l = new EntityConfig(8);
			ProgressHttpEntity pe = new ProgressHttpEntity(mp, l);
			post.setEntity(pe);
			
			final CloseableHttpClient httpClient = createHttpClient();

			//fire
			CloseableHttpResponse resp = httpClient.execute(post);
			final int code = resp.getStatusLine().getStatusCode();
			final InputStream data = resp.getEntity().getContent();
			// The entity reports -1 when the length is unknown, and this value is passed into the
			// progress text as is.
			final long contentLength = resp.getEntity().getContentLength();
			
			// extract file name
			final String can = resp.getHeaders("Content-Disposition")[0].getValue();
			// If the response lacks Content-Disposition or Content-Type, the [0] index throws. The
			// outer IndexOutOfBoundsException catch then reports errors and returns false.
			final String mimeType = resp.getHeaders("Content-Type")[0].getValue();

			try
			{
				// A response that is not a zip sends 2503 without reading its body.
				if (mimeType != null && mimeType.equalsIgnoreCase("application/zip"))
				{
					File dir = getContext().getCacheDir();
					String fileName = can;
					
					try
					{
						// "attachment; filename=thumbs.zip" splits into "attachment; file" and
						// "thumbs.zip", so index 1 is the name.
						fileName = can.split("name=")[1];	
					}
					catch (Exception e)
					{
						// keep the whole header value as name
					}

					// createTempFile rejects a prefix shorter than three characters. The inner
					// catch reports that as done with errors.
					File tf = File.createTempFile(fileName, null, dir);
					tf.deleteOnExit();
					OutputStream out = new FileOutputStream(tf);
					
					// Only a 200 response is written and extracted. A 401 on a first attempt
					// (isRetry null or false) invalidates the token and calls this method once
					// more with isRetry true. A second 401 therefore stops the retrying.
					if (code == 200)
					{
						// write the download to the temp file
						long bytesDownloaded = 0;
						
						byte[] buffer = new byte[1024];
					    int len;
					    // A progress message goes out for every chunk read, which is at least 1024
					    // messages for 1 MiB.
						try {
						    while ((len = data.read(buffer)) != -1)
						    {
						        bytesDownloaded += len;
					        
						        if (TextUtils.isEmpty(country))
						        {
						        	sendProgress(2501, listener, String.format(getContext().getString(R.string.sync_download_thumbnails_from_server_progress), AppUtils.getInstance().formatFileSize(bytesDownloaded, false, contentLength) + " / " + AppUtils.getInstance().formatFileSize(contentLength, true, null)));
						        }
						        else
						        {
						        	sendProgress(2501, listener, String.format(getContext().getString(R.string.sync_download_thumbnails_from_server_progress_parted), country, AppUtils.getInstance().formatFileSize(bytesDownloaded, false, contentLength) + " / " + AppUtils.getInstance().formatFileSize(contentLength, true, null)));
						        }

						        out.write(buffer, 0, len);
						    }
						
							out.flush();
						} finally {
							out.close();
						}
						data.close();
						
						if (TextUtils.isEmpty(country))
				        {
				        	sendProgress(2501, listener, getContext().getString(R.string.sync_download_thumbnails_extracting));
				        }
				        else
				        {
				        	sendProgress(2501, listener, String.format(getContext().getString(R.string.sync_download_thumbnails_extracting_parted), country));
				        }

						// Unzipping runs only after the stream has been flushed and closed, so the
						// archive is complete on disk.
						AppUtils.getInstance().unzip(photoDir, tf);
						
						//cleanup
						tf.delete();
						sendProgress(2502, listener, getContext().getString(R.string.sync_download_thumbnails_from_server_done));
					}
					else if (code == 401 && (isRetry == null || !isRetry))
					{
						// token problem?
		            	this.invalidateAuthToken();
		            	
						//retry!
						downloadThumbnails(true, photos, listener, country);
					}
				}
				else
				{
					sendProgress(2503, listener, getContext().getString(R.string.sync_download_thumbnails_from_server_done_with_errors));
				}
			}
			catch (ConnectException e)
			{
				AppResourceHolder.getInstance().logException(e);
				sendProgress(9002, listener, getContext().getString(R.string.sync_server_could_not_be_reached));
				ret = false;
			}
			catch (SocketException e)
			{
				AppResourceHolder.getInstance().logException(e);
				sendProgress(9002, listener, getContext().getString(R.string.sync_server_could_not_be_reached));
				ret = false;
			}
			catch (NumberFormatException e)
			{
			    AppResourceHolder.getInstance().logException(e);
			    sendProgress(2503, listener, getContext().getString(R.string.sync_download_thumbnails_from_server_done_with_errors));
			    ret = false;
			}
			catch (Exception e)
			{
				AppResourceHolder.getInstance().logException(e);
			    sendProgress(2503, listener, getContext().getString(R.string.sync_download_thumbnails_from_server_done_with_errors));
				ret = false;
			}
			finally
			{
				// The client is closed on every path that reached createHttpClient, including the
				// error paths.
				httpClient.close();
			}
		}
		catch (IndexOutOfBoundsException ioob)
		{
		    AppResourceHolder.getInstance().logException(ioob);
		    sendProgress(2503, listener, getContext().getString(R.string.sync_download_thumbnails_from_server_done_with_errors));
		    ret = false;
		}
		catch (Exception e)
		{
			AppResourceHolder.getInstance().logException(e);
		    sendProgress(2503, listener, getContext().getString(R.string.sync_download_thumbnails_from_server_done_with_errors));
			ret = false;
		}

	    return ret;
	}
	
	/**
	 * Returns the paused flag of the cached plan for us_fts, or else of us_sku when subscribed. A
	 * missing cache entry throws, gets logged, and yields false.
	 */
	public final boolean isFtsEnabled3()
	{
	    try
	    {
            // A us_fts value that is not in the cache falls through to the subscription check.
            if (hasPref("us_fts") && featureCache.containsKey(getStringPref("us_fts", "")))
            {
                return ((PlanSnapshot)featureCache.get(getStringPref("us_fts", ""))).paused;
            }
            else if (this.isSubscribed())
            {
                return ((PlanSnapshot)featureCache.get(getStringPref("us_sku", ""))).paused;
            }
        }
        catch (Exception e)
        {
            AppResourceHolder.getInstance().logException(e);
        }

	    return false;
	}
	
	/**
	 * No input, no marketGroups or no id gives a result with the last argument true. An id whose
	 * group cannot be found returns null.
	 */
	public final FavoriteResult setFavoriteFromJson(JsonObject jsResponse)
	{
	    if (jsResponse != null && marketGroups != null)
	    {
            if (jsResponse.has("id"))
            {
                int id = jsResponse.get("id").getAsInt();
                
                Integer groupIdFromResponse = null;
                if (jsResponse.has("group"))
                {
                    groupIdFromResponse = jsResponse.get("group").getAsInt();
                }

                Integer groupId = null;

                // A group sent in the response is used directly. Otherwise the first group found
                // holding the market is used.
                if (groupIdFromResponse == null)
                {
                    // look up the group that holds the market
                    for (MarketGroup mg : marketGroups.values())
                    {
                        if (mg.getMarkets().containsKey(id))
                        {
                            groupId = mg.getGroupId();
                            break;
                        }
                    }
                }
                else
                {
                    groupId = groupIdFromResponse;
                }

                if (groupId != null)
                {
                    // The response's group may be unknown locally or may not hold the market.
                    // Favorite is set only when "fav" is exactly "1"; a missing "fav" clears it.
                    if (marketGroups.containsKey(groupId) && marketGroups.get(groupId).getMarkets().containsKey(id))
                    {
                        ((Market) marketGroups.get(groupId).getMarkets().get(id)).setFavorite(jsResponse.has("fav") ? (jsResponse.get("fav").getAsString().equals("1")) : false);
                        return new FavoriteResult(this, groupId, Integer.valueOf(id), false);
                    }
                    else
                    {
                        return new FavoriteResult(this, null, null, false);
                    }
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return new FavoriteResult(this, null, null, true);
            }
        }
        else
        {
            return new FavoriteResult(this, null, null, true);
        }
	}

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
                        JsonReader jsReader = new JsonReader(new BufferedReader(reader));
                        // The reader is the only input here. The check below decides whether the
                        // document was read fully.
                        result_element = JsonParser.parseReader(jsReader);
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
                                getAccountManager().setUserData(getCurrentUser().account, "SHOWN_NAME", shownname);
                            }
                            // Update user, we have it.
                            users.get(ID).setShownName(shownname);
                            // Notify, that we had an update.
                            preload = true;
                        }
                    }

                    // Insert / Update photo info.
                    if (users.containsKey(ID) && ((users.get(ID).getPhoto() != null && !users.get(ID).getPhoto().equals(photo)) || (users.get(ID).getPhoto() == null && photo != null))) {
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

    /**
     * True only when the stored minimum strictly exceeds the running version; without the pref,
     * AppConfig.defaultMinimumVersion is used.
     */
    public final boolean isUpdateRequired()
    {
        return getFloatPref("appMinimumVersion", PreloadDefaults.defaultFloat) > PreloadDefaults.defaultFloat;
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
            AppResourceHolder.getInstance().logException(e);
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
            if (fetchListener != null && fetchListener.time + (300) > AppUtils.getInstance().nowSeconds())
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
                        parsedElement = JsonParser.parseReader(jsonReader);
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
                        AppResourceHolder.getInstance().logException(e);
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
                                double userDistance = AppUtils.getInstance().distanceKm(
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
                                        double userDistance = AppUtils.getInstance().distanceKm(
                                                new LatLng(usrObj.get("lat").getAsDouble(), usrObj.get("lng").getAsDouble()),
                                                new LatLng(Float.valueOf(getFloatPref("us_userHomeLat", 0.0F)).doubleValue(),
                                                        Float.valueOf(getFloatPref("us_userHomeLng", 0.0F)).doubleValue()));
                                        if(userDistance <= 25.0)
                                            response.put(userId, userDistance);
                                    }
                                }
                                catch (Exception e)
                                {
                                    AppResourceHolder.getInstance().logException(e);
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
                        AppResourceHolder.getInstance().logException(sortException);
                    }
                    // Only successful replies are cached, so after a failure the next call goes to
                    // the server again.
                    fetchListener = new TimedPhotoMap(response, AppUtils.getInstance().nowSeconds());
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
                AppResourceHolder.getInstance().logException(e);
            }
            finally
            {
                httpClient.close();
            }
        }
        catch (Exception e)
        {
            AppResourceHolder.getInstance().logException(e);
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
        if (getContext().getFileStreamPath(PreloadDefaults.chatMessagesFile).exists())
        {
            try
            {
                FileInputStream fis2 = getContext().openFileInput(PreloadDefaults.chatMessagesFile);
                try {
                    chatMessages = (ConcurrentHashMap) AppUtils.getInstance().readEncryptedObject(fis2);
                } finally {
                    fis2.close();
                }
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
                AppResourceHolder.getInstance().logException(eJ);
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
                parsedElement = JsonParser.parseReader(jsonReader);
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
                AppResourceHolder.getInstance().logException(e);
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
            AppResourceHolder.getInstance().logException(e);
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
            putPrefForUser(AppUtils.getInstance().nowSeconds(), "syncNotesLocalTs");
            sendProgress(2805, messageHandler, getContext().getString(R.string.sync_notes_updating_from_server_done));
        }
        else
        {
            androidx.activity.e_2.v(this, R.string.sync_notes_updating_from_server_done_with_errors, 2806, messageHandler);
        }
    }

    /** The users who favour the current user, with the time since when; cached in backupStore. */
    public final LinkedHashMap fetchFavoringUsers(Boolean isRetry)
    {
        return fetchUserTimes("getUsersFavoringMe", true, isRetry);
    }

    /** The users whom the current user blocked, with the time of the block; not cached. */
    public final LinkedHashMap fetchBlockedUsers(Boolean isRetry)
    {
        return fetchUserTimes("getUsersBlockedByMe", false, isRetry);
    }

    /**
     * Returns user id to the "since" value for known users, in reply order and, if cached, cached in
     * backupStore. Returns null on any failure.
     */
    private LinkedHashMap fetchUserTimes(String command, boolean cached, Boolean isRetry)
    {
        LinkedHashMap response = new LinkedHashMap<>();
        try
        {
            // a cached result stays valid for 300 seconds
            if (cached && backupStore != null && backupStore.time + (300) > AppUtils.getInstance().nowSeconds())
            {
                return backupStore.map;
            }
            HttpPost request = createRequest(true);

            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("command", command));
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
                        parsedElement = JsonParser.parseReader(jsonReader);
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
                        AppResourceHolder.getInstance().logException(e);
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
                                    AppResourceHolder.getInstance().logException(e);
                                }
                            }
                        }
                    }

                    if (cached) backupStore = new TimedPhotoMap(response, AppUtils.getInstance().nowSeconds());
                    httpClient.close();
                    return response;
                } else if (replyCode == 401 && (isRetry == null || !isRetry))
                {
                    invalidateAuthToken();
                    return fetchUserTimes(command, cached, true);
                }
            }
            catch (Exception e)
            {
                AppResourceHolder.getInstance().logException(e);
            }
            finally
            {
                httpClient.close();
            }
        }
        catch (Exception e)
        {
            AppResourceHolder.getInstance().logException(e);
        }
        return null;
    }

    /**
     * For an unsupported country, the markets become an empty map without reading the file or
     * touching the sync timestamps.
     */
    public final void loadMarkets(Messenger messageHandler)
    {
        if(!AppUtils.getInstance().isSupportedCountry(getStringPref("us_country", "--")))
        {
            marketGroups = new ConcurrentHashMap();
        }
        else
        {
            if (getContext().getFileStreamPath(PreloadDefaults.marketsFileKey).exists())
            {
                try
                {
                    sendProgress(2701, messageHandler, getContext().getString(R.string.sync_markets_loading_from_file));
                    FileInputStream fis = getContext().openFileInput(PreloadDefaults.marketsFileKey);
                    try {
                        marketGroups = (ConcurrentHashMap) AppUtils.getInstance().readEncryptedObject(fis);
                    } finally {
                        fis.close();
                    }
                    sendProgress(2702, messageHandler, getContext().getString(R.string.sync_markets_loading_from_file_done));
                }
                catch (Exception e)
                {
                    AppResourceHolder.getInstance().logException(e);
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

	/**
	 * Reads one photo sync response and collects photo updates and deletions into a SyncChanges.
	 * Entries that fail to parse are logged, counted as errors and skipped.
	 */
	public final SyncChanges syncFromStream(InputStream response, long bodyLengthHint, Messenger progressHandler) {

		final HashMap <Integer, Photo> photosByUser = new HashMap <Integer, Photo> ();
		final HashSet <Integer> userdIdsForDelete = new HashSet <Integer> ();

		boolean failed = false;

		SyncChanges returnVal = new SyncChanges();

		androidx.activity.e_2.v(this, R.string.sync_photos_updating_from_server, 2504, progressHandler);

		// Falls back to the stored server timestamp if the response carries no readable "ts".
		Long serverTs = getLongPref(0L, "syncPhotosServerTs");

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new ProgressInputStream(response, bodyLengthHint, new DownloadProgressListener(R.string.sync_photos_updating_from_server_progress_download, this), progressHandler)));

			JsonElement el;
			try {
				JsonReader jsonReader = new JsonReader(reader);
				el = JsonParser.parseReader(jsonReader);
				// the whole document has to be consumed
				if (!el.isJsonNull() && jsonReader.peek() != JsonToken.END_DOCUMENT) {
					throw new JsonSyntaxException("Did not consume the entire document.");
				}
			} catch (MalformedJsonException e) {
				throw new JsonSyntaxException(e);
			} catch (IOException e) {
				throw new JsonIOException(e);
			} catch (NumberFormatException e) {
				throw new JsonSyntaxException(e);
			}

			JsonObject topLevelObject = (JsonObject) el;
			JsonObject attributes = topLevelObject.getAsJsonObject("@attributes");

			try {
				serverTs = attributes.getAsJsonPrimitive("ts").getAsLong();
			} catch (Exception e) {
				AppResourceHolder.getInstance().logException(e);
			}

			int photoCount = 0;

			int pCount = 0;

			// Without "count" the total stays 0 and only the running pCount is known for progress.
			if (attributes.has("count")) {
				photoCount = attributes.get("count").getAsInt();
			}

			if (topLevelObject.has("photo")) {
				JsonElement photoEl = topLevelObject.get("photo");

				// "photo" holds an array when several entries are sent and a single object when
				// only one is sent. Both branches parse an entry the same way.
				if (photoEl.isJsonArray()) {

					JsonArray photoarray = (JsonArray) photoEl;
					Iterator<JsonElement> iterator = photoarray.iterator();

					while (iterator.hasNext()) {
						pCount++;
						String progressText = getContext().getString(R.string.sync_photos_updating_from_server_progress);
						sendProgress(2504, progressHandler, String.format(progressText, AppUtils.getInstance().percentOf(pCount, photoCount)));

						ChatUpdate ret;

						// A bad entry sets failed but does not stop the loop over the remaining
						// entries.
						try {
							JsonObject photoObj = (JsonObject) iterator.next();
							attributes = photoObj.getAsJsonObject("@attributes");

							ret = parsePhoto(attributes);

							// Entries without a result or without a userId are skipped.
							if (ret != null && ret.photoId != null) {

								// Deletions are keyed by user id, while updates are keyed by photo
								// id.
								if (ret.removed) {
									userdIdsForDelete.add(ret.photoId);
								} else {
									photosByUser.put(ret.data.getId(), ret.data);
								}
							}

						} catch (Exception e) {
							failed = true;
							AppResourceHolder.getInstance().logException(e);
						}
					}

				} else if (photoEl.isJsonObject()) {

					try {

						JsonObject photoObj = (JsonObject) photoEl;

						attributes = photoObj.getAsJsonObject("@attributes");

						ChatUpdate ret = parsePhoto(attributes);

						if (ret != null && ret.photoId != null) {

							if (ret.removed) {

								userdIdsForDelete.add(ret.photoId);

							} else {
								photosByUser.put(ret.data.getId(), ret.data);
							}
						}
					} catch (Exception e) {
						failed = true;
						AppResourceHolder.getInstance().logException(e);
					}
				}
			}


		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}

		// The timestamps are set only when no photo entry failed. A positive server timestamp is
		// required, so the default of 0 never gets recorded.
		if (!failed) {
			if (serverTs != null && serverTs > 0) {
				returnVal.usersServerTs = serverTs;
				returnVal.usersLocalTs = AppUtils.getInstance().nowSeconds();
			}

			androidx.activity.e_2.v(this, R.string.sync_photos_updating_from_server_done, 2505, progressHandler);
		} else {
			androidx.activity.e_2.v(this, R.string.sync_photos_updating_from_server_done_with_errors, 2506, progressHandler);

		}


		// Each result field is set only when its collection is non-empty.
		if (photosByUser.size() != 0 || userdIdsForDelete.size() != 0) {

			if (photosByUser.size() > 0) {
				returnVal.photosByUser = photosByUser;
			}

			if (userdIdsForDelete.size() > 0) {
				returnVal.deletedIds = userdIdsForDelete;
			}
		}

		return returnVal;
	}

	public final AccountManager getAccountManager() {
		return accountManager;
	}

	public final BasicAppConfiguration getConfiguration2() {
		return appConfiguration;
	}

	/**
	 * Removes the callback registered under this type key; nothing happens if none is registered.
	 */
	public final void removeCallback(final int type) {
		callbacks.remove(type);
	}
}
