package app.sync;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.SparseArray;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import app.config.SyncConstants;
import app.log.AppResourceHolder;
import de.quasania.quasania.MainActivity;
import de.quasania.quasania.R;
import de.quasania.quasania.marketfinder.Market;
import de.quasania.quasania.marketfinder.MarketGroup;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.syncservice.DeleteChatEvent;
import de.quasania.quasania.syncservice.SyncIntentService;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 数据同步管理器：负责应用与服务器之间的数据同步
 */
public final class SyncManager extends ContentManager {
    public ConcurrentHashMap chatMessages;
    public ConcurrentHashMap adCache;
    public ConcurrentHashMap marketGroups;
    public volatile LinkedHashMap users;
    public ConcurrentHashMap cache;
    public ConcurrentHashMap stateCache;
    public ConcurrentHashMap pendingEvents;
    public HashSet trackedIds;
    public Set trackedKeys;
    public final AtomicBoolean fetching = new AtomicBoolean(false);
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * This is cleared after the reply, comment and entry-like batches are processed.
     */
    public ConcurrentHashMap entryOwnerNotifications = new ConcurrentHashMap<>();
    /**
     * Entries are removed by post id and by project getId3() in showSyncNotifications.
     */
    public SparseArray entriesOwnerReplies = new SparseArray<>();
    public AccountManager accountManager;
    public int pendingCount;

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
                 saveAdCache(false);
         }
         // The "cts_" pref for this chat is removed whether or not the chat is marked deleted.
         removePref("cts_"+getUserKey()+"_"+chatId);
         if (deleted) {
             String _chatId = String.valueOf(chatId);
             HashSet<String> chatDeleted = getStringSetPref("us_cD", new HashSet<>());
             chatDeleted.add(_chatId);
             putPrefForUser(chatDeleted, "us_cD");
         } else {
             String _chatId = String.valueOf(chatId);
             HashSet<String> chatDeleted = getStringSetPref("us_cD", new HashSet<>());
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
      * 将 adCache 交给后台任务处理, 可选择等待任务完成, 并保存其条目数
      */
     public final void syncAds(boolean getAnswer) {
         AsyncTask2 adTask = new AsyncTask2(context, SyncConstants.KEY_PREFIX);
         adTask.start(adCache);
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
         putPrefForUser(adCache.size(), "intST");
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
                            nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_item_by_favored_user_description), (uId > 0 ? this.getUser(uId).getName() : "…"));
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
                                nTitle = String.format(this.getContext().getString(R.string.notification_new_user_like_title), this.getUser(involvedUsers.get(0)).getName());
                                nMessage = String.format(this.getContext().getString(R.string.notification_new_user_like_description), this.getUser(involvedUsers.get(0)).getDetails());
                            } else if (newFavs.size() == 2) {
                                // two new users have favored me
                                nTitle = String.format(this.getContext().getString(R.string.notification_new_user_like_multiple_title), this.getUser(involvedUsers.get(0)).getName(), this.getUser(involvedUsers.get(1)).getName());
                                nMessage = String.format(this.getContext().getString(R.string.notification_new_user_like_multiple_description), String.valueOf(newFavs.size()));
                            } else if (newFavs.size() >= 3) {
                                // more than two new users have favored me
                                nTitle = String.format(this.getContext().getString(R.string.notification_new_user_like_multiple_truncated_title), this.getUser(involvedUsers.get(0)).getName(), String.valueOf(newFavs.size() - 1));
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
                                        nTitle = String.format(this.getContext().getString(R.string.notification_reply_to_your_comment_title), this.getUser(repliedTo.get(0)).getName());
                                        nMessage = String.format(this.getContext().getString(R.string.notification_reply_to_your_comment_description), this.getUser(repliedTo.get(0)).getName());
                                    } else if (repliedTo.size() == 2) {
                                        // two new users have replied
                                        nTitle = this.getContext().getString(R.string.notification_reply_to_your_comment_title_two);
                                        nMessage = String.format(this.getContext().getString(R.string.notification_reply_to_your_comment_description_two), this.getUser(repliedTo.get(0)).getName(), this.getUser(repliedTo.get(1)).getName());
                                    } else if (repliedTo.size() >= 3) {
                                        // three or more new users have replied
                                        nTitle = String.format(this.getContext().getString(R.string.notification_reply_to_your_comment_title_multiple), repliedTo.size());
                                        nMessage = String.format(this.getContext().getString(R.string.notification_reply_to_your_comment_description_multiple), this.getUser(repliedTo.get(0)).getName(), repliedTo.size() - 1);
                                    }
                                } else {
                                    if (repliedTo.size() == 1) {
                                        // one new reply in the discussion
                                        nTitle = String.format(this.getContext().getString(R.string.notification_disuccsion_around_your_comment_title), this.getUser(repliedTo.get(0)).getName());
                                        if (postOwners.get(pid).equals(repliedTo.get(0))) // the replying user is the post owner
                                            nMessage = String.format(this.getContext().getString(R.string.notification_disuccsion_around_your_comment_description_same_users_gb), this.getUser(repliedTo.get(0)).getName());
                                        else
                                            nMessage = String.format(this.getContext().getString(R.string.notification_disuccsion_around_your_comment_description), this.getUser(repliedTo.get(0)).getName(), this.getUser(postOwners.get(pid)).getName());
                                    } else if (repliedTo.size() == 2) {
                                        // two new users have replied in the discussion
                                        nTitle = this.getContext().getString(R.string.notification_disuccsion_around_your_comment_title_two);
                                        nMessage = String.format(this.getContext().getString(R.string.notification_disuccsion_around_your_comment_description_two), this.getUser(repliedTo.get(0)).getName(), this.getUser(repliedTo.get(1)).getName(), this.getUser(postOwners.get(pid)).getName());
                                    } else if (repliedTo.size() >= 3) {
                                        // three or more new users have replied in the discussion
                                        nTitle = String.format(this.getContext().getString(R.string.notification_disuccsion_around_your_comment_title_multiple), repliedTo.size());
                                        nMessage = String.format(this.getContext().getString(R.string.notification_disuccsion_around_your_comment_description_multiple), this.getUser(repliedTo.get(0)).getName(), repliedTo.size() - 1, this.getUser(postOwners.get(pid)).getName());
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
                                    nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comment_only_replies_title), this.getUser(repliedTo.get(0)).getName());
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_only_replies_description), project.getTitle());
                                } else if (sameUserPosts.size() == 2) {
                                    nTitle = this.getContext().getString(R.string.notification_new_diary_comment_only_replies_multiple_title);
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_only_replies_multiple_description), this.getUser(repliedTo.get(0)).getName(), this.getUser(repliedTo.get(1)).getName(), project.getTitle());
                                } else if (sameUserPosts.size() >= 3) {
                                    nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comment_only_replies_multiple_truncated_title), repliedTo.size());
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_only_replies_multiple_truncated_description), this.getUser(repliedTo.get(0)).getName(), repliedTo.size() - 1, project.getTitle());
                                }
                            } else {
                                // normal case: one or more people commented on my entry
                                if (repliedTo.size() == 1) {
                                    nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comment_title), this.getUser(repliedTo.get(0)).getName());
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_description), project.getTitle());
                                } else if (repliedTo.size() == 2) {
                                    nTitle = this.getContext().getString(R.string.notification_new_diary_comment_multiple_title);
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_multiple_description), this.getUser(repliedTo.get(0)).getName(), this.getUser(repliedTo.get(1)).getName(), project.getTitle());
                                } else if (repliedTo.size() >= 3) {
                                    nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comment_multiple_truncated_title), repliedTo.size());
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_multiple_truncated_description), this.getUser(repliedTo.get(0)).getName(), repliedTo.size() - 1, project.getTitle());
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
                                        nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comment_like_title), this.getUser(likedPostsByUsers.get(0)).getName());
                                        nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_like_description), this.getUser(likedPostsByUsers.get(0)).getName());
                                    } else if (likedPostsByUsers.size() == 2) {
                                        nTitle = this.getContext().getString(R.string.notification_new_diary_comment_like_multiple_title);
                                        nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_like_multiple_description), this.getUser(likedPostsByUsers.get(0)).getName(), this.getUser(likedPostsByUsers.get(1)).getName());
                                    } else if (likedPostsByUsers.size() >= 3) {
                                        nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comment_like_multiple_truncated_title), likedPostsByUsers.size());
                                        nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comment_like_multiple_truncated_description), this.getUser(likedPostsByUsers.get(0)).getName(), likedPostsByUsers.size() - 1);
                                    }
                                } else if (likedPostsByUsers.size() == 1) {
                                    // several of my comments have been liked by one user
                                    nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comments_like_title), this.getUser(likedPostsByUsers.get(0)).getName());
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comments_like_description), this.getUser(likedPostsByUsers.get(0)).getName(), highlightComments.size());
                                } else if (likedPostsByUsers.size() == 2) {
                                    // several of my comments have been liked by two users
                                    nTitle = this.getContext().getString(R.string.notification_new_diary_comments_like_multiple_title);
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comments_like_multiple_description), this.getUser(likedPostsByUsers.get(0)).getName(), this.getUser(likedPostsByUsers.get(1)).getName(), highlightComments.size());
                                } else if (likedPostsByUsers.size() >= 3) {
                                    // several of my comments have been liked by three or more users
                                    nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_comments_like_multiple_truncated_title), likedPostsByUsers.size());
                                    nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_comments_like_multiple_truncated_description), this.getUser(likedPostsByUsers.get(0)).getName(), likedPostsByUsers.size() - 1, highlightComments.size());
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
                                nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_like_title), this.getUser(newLikes.get(projectIdentifier).get(0)).getName());
                                nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_like_description), ((Project) getProjects().get(projectIdentifier)).getTitle());
                            } else if (newLikes.get(projectIdentifier).size() == 2) {
                                // two new user have liked my diary entry
                                nTitle = this.getContext().getString(R.string.notification_new_diary_like_multiple_title);
                                nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_like_multiple_description), this.getUser(newLikes.get(projectIdentifier).get(0)).getName(), this.getUser(newLikes.get(projectIdentifier).get(1)).getName(), ((Project) getProjects().get(projectIdentifier)).getTitle());
                            } else if (newLikes.get(projectIdentifier).size() >= 3) {
                                // three or more users have liked my diary entry
                                nTitle = String.format(this.getContext().getString(R.string.notification_new_diary_like_multiple_truncated_title), newLikes.get(projectIdentifier).size());
                                nMessage = String.format(this.getContext().getString(R.string.notification_new_diary_like_multiple_truncated_description), this.getUser(newLikes.get(projectIdentifier).get(0)).getName(), newLikes.get(projectIdentifier).size() - 1, ((Project) getProjects().get(projectIdentifier)).getTitle());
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
                saveMarketReminders(false);
            }
            // This is reached only if nothing above threw outside the inner catches. Otherwise the
            // outer catch logs the error and this last message is not sent.
            sendProgress(9999, handler, null);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

}
