package app.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Messenger;

import app.log.AppResourceHolder;
import app.net.HttpDefaults;
import app.support.PlanSnapshot;
import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;
import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.syncservice.SyncIntentService;
import de.quasania.quasania.syncservice.UnFavorCommentEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sync operations against the server; each request method returns the response body, or null after
 * logging any failure.
 */
public final class SyncManager extends BaseManager {

    public ConcurrentHashMap events;
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public AccountManager accountManager;
    /**
     * Keyed by the values stored under the "us_fts" and "us_sku" preferences; see getFeatureLimit
     * and isFeatureEnabled.
     */
    public ConcurrentHashMap<String, PlanSnapshot> featureCache;
    public int retryCount;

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
                nameValuePairs.add(new BasicNameValuePair("language", SyncHelper.getInstance().getLanguageCode()));
                nameValuePairs.add(new BasicNameValuePair("loc", SyncHelper.getInstance().getLocaleOrDefault()));
                nameValuePairs.add(new BasicNameValuePair("fields", SyncHelper.getInstance().joinWithSeparator(shownNames, ",")));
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
        ContentType contentType = HttpDefaults.defaultContentType;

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

            builder.addPart("language", new StringBody(SyncHelper.getInstance().getLanguageCode(), contentType));
            builder.addPart("profileLanguage", new StringBody(profileLocale, contentType));
            builder.addPart("loc", new StringBody(SyncHelper.getInstance().getLocaleOrDefault(), contentType));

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
        if (events == null) {
            loadNotes();
        }

        // The id is unique per user and comment, so unfavoring the same comment again replaces the
        // queued event instead of adding a second one.
        String uid = "comment_" + getUserKey() + "_" + comment.getId() + "_" + comment.getSecondaryId();
        events.put(uid, new UnFavorCommentEvent(comment));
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
}
