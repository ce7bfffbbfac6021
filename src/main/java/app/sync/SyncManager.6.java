package app.sync;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import app.log.AppResourceHolder;
import app.sort.SortComparator;

import adapters.MessengerFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import de.quasania.quasania.MainActivity;
import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.marketfinder.MarketGroup;
import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.messaging.ChatMessage;
import de.quasania.quasania.messaging.MessagingActivity;
import de.quasania.quasania.user.User;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implements Synchronization functionality
 */
public final class SyncManager extends BaseManager {

    public ConcurrentHashMap<Integer, LinkedHashMap<Integer, LinkedHashMap<Integer, ChatMessage>>> chatMessages;
    public ConcurrentHashMap<Integer, MarketGroup> marketGroups;
    public HashSet<Integer> deletedIds;
    public final AtomicBoolean updateRunning = new AtomicBoolean(false);
    public final AtomicBoolean syncReady = new AtomicBoolean(true);
    public final AtomicBoolean syncLoaded = new AtomicBoolean(false);
    public HashMap chatCache = null;
    public final AtomicLong lastSyncTime = new AtomicLong(0L);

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
                                                        fragment.adapter.notifyDataSetChanged();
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
                    saveAdCache(false);
                    getInstance().putPrefForUser(AppUtils.getInstance().nowSeconds(), "chtlts");

                } else {

                    if (beforeSyncTime < lastSyncTime.get()) {
                        saveAdCache(false);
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
                            fragment.adapter.notifyDataSetChanged();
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

                    chatMessages.get(getUserKey()).get(id).putAll(newMessages);

                    try {
                        // Re-sorts after merging, since putAll appends new keys at the end.
                        sortMap(chatMessages.get(getUserKey()).get(id), new SortComparator(7));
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
                    for (Integer i : chatMessages.get(getUserKey()).get(id).keySet()) {
                        // Marking messages read counts as a change, so the cache is saved even
                        // when nothing new arrived.
                        if (chatMessages.get(getUserKey()).get(id).get(i).isUnread()) {
                            chatMessages.get(getUserKey()).get(id).get(i).markRead();
                            changed = true;
                        }
                    }
                }
            } catch (Exception ignored) {
                AppResourceHolder.getInstance().logException(ignored);
            }

            if (changed)
                saveAdCache(false);

            // The list is a copy of the values, so callers may change it without touching the map.
            // The message objects themselves are shared.
            if (chatMessages.get(getUserKey()) != null && chatMessages.get(getUserKey()).containsKey(id))
                return new ArrayList<>(chatMessages.get(getUserKey()).get(id).values());
            else
                return null;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

}
