package app.sync;
import android.content.Intent;
import android.os.Messenger;
import android.util.Log;

import app.comments.Commentable;
import app.comments.NamedItem;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.util.EntityUtils;
import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.messaging.NotificationOverviewItem;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.PublicSewingDiaryItem;
import de.quasania.quasania.shared.BasicAppConfiguration;
import de.quasania.quasania.syncservice.SyncIntentService;
import de.quasania.quasania.syncservice.UpdateNoteEvent;
import de.quasania.quasania.syncservice.UpdateProjectEvent;
import de.quasania.quasania.user.User;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncManager extends BaseManager {

    /**
     * Null until addObserver is first called with a non-null messenger.
     */
    public Set<Messenger> activeKeys;

    /**
     * Notification overview items by user key.
     */
    public ConcurrentHashMap<Integer, ArrayList<NotificationOverviewItem>> commentsById;

    /**
     * Keyed as built in notifyItemChanged; loaded by loadNotes there when still null.
     */
    public ConcurrentHashMap pendingEvents;

    public final AtomicBoolean connected = new AtomicBoolean(false);

    public BasicAppConfiguration appConfiguration;

    public final AtomicBoolean refreshing = new AtomicBoolean(false);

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
            AppResourceHolder.getInstance().LogException(eFileNotFound);
        } catch (ConnectException eNoConnection) {
            AppResourceHolder.getInstance().LogException(eNoConnection);
        } catch (IOException e) {
            AppResourceHolder.getInstance().LogException(e);
        } catch (Exception e) {
            AppResourceHolder.getInstance().LogException(e);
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
            HashMap<String, ArrayList<com.google.gson.d_2>> activities = fetchNotificationOverview(Boolean.FALSE);
            if (activities != null && activities.size() > 0) {
                final ArrayList<NotificationOverviewItem> items = new ArrayList<>();

                for (String type : activities.keySet()) {
                    for (com.google.gson.d_2 item : activities.get(type)) {
                        try {
                            // An item whose construction throws NullPointerException is dropped
                            // without logging; any other exception is logged and that item is
                            // dropped too.
                            NotificationOverviewItem newNote = new NotificationOverviewItem(context, type, item);
                            items.add(newNote);
                        } catch (NullPointerException nullEx) {
                            // Items that cannot be built are skipped
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().LogException(ex);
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
                            AppResourceHolder.getInstance().LogException(ex);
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
                commitNotifications(false);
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
                    AppResourceHolder.getInstance().LogException(eFileNotFound);
                } catch (ConnectException eNoConnection) {
                    sendMessage(9001, getContext().getString(R.string.fail_no_internet_try_again), activityMessenger, "updateCommentStatus", "updateCommentStatusText");
                    AppResourceHolder.getInstance().LogException(eNoConnection);
                } catch (IOException e) {
                    sendMessage(9002, getContext().getString(R.string.fail_check_internet_connection), activityMessenger, "updateCommentStatus", "updateCommentStatusText");
                    AppResourceHolder.getInstance().LogException(e);
                } catch (Exception e) {
                    sendMessage(9004, getContext().getString(R.string.fail_check_internet_connection), activityMessenger, "updateCommentStatus", "updateCommentStatusText");
                    AppResourceHolder.getInstance().LogException(e);
                }
            } else {
                if (delete)
                    sendMessage(9003, getContext().getString(R.string.delete_comment_not_allowed), activityMessenger, "updateCommentStatus", "updateCommentStatusText");
                else
                    sendMessage(9003, getContext().getString(R.string.update_comment_not_allowed), activityMessenger, "updateCommentStatus", "updateCommentStatusText");
            }
        } catch (Exception e) {
            sendMessage(9004, getContext().getString(R.string.fail_check_internet_connection), activityMessenger, "updateCommentStatus", "updateCommentStatusText");
            AppResourceHolder.getInstance().LogException(e);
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
                AppResourceHolder.getInstance().LogException(eFileNotFound);
            } catch (ConnectException eNoConnection) {
                AppResourceHolder.getInstance().LogException(eNoConnection);
            } catch (IOException e) {
                AppResourceHolder.getInstance().LogException(e);
            } catch (Exception e) {
                AppResourceHolder.getInstance().LogException(e);
            }

        return response;
    }

    /**
     * @return The current count, or 0 if it cannot be read.
     */
    public final int getNotificationCount() {
        // Any exception from MarketLookup yields 0, so 0 means either no unread items or a failed
        // read.
        int unreadActivities = 0;
        try {
            unreadActivities = MarketLookup.getInstance(context).getUnreadCount();
        } catch (Exception e) {
            AppResourceHolder.getInstance().LogException(e);
        }

        return unreadActivities;
    }
}
