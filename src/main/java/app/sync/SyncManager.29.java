package app.sync;
import android.accounts.AccountManager;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import app.core.PreloadDefaults;
import app.core.ProgressInputStream;
import app.json.JsonStreamReader;
import app.log.AppResourceHolder;
import app.net.EntityConfig;
import app.progress.DownloadProgressListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import de.quasania.quasania.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncManager extends ContentManager {

    public boolean dirty = false;
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final AtomicBoolean downloading = new AtomicBoolean(false);
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public ConcurrentHashMap cache2 = new ConcurrentHashMap<>();
    public AccountManager accountManager;
    public int syncState;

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
                JsonStreamReader jr = new JsonStreamReader(reader);
                JsonElement parsed = com.facebook.login.l_2.j(jr);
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
            CloseableHttpClient httpclient = ContentManager.createHttpClient();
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
                        out.close();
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

}
