/*
 * Mutable state record with setters for text, url, path, tag, params and progress. It also has
 * one-way marks for started, cancelled and finished, and a retry flag reached through static
 * helpers.
 */
package app.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class SyncState {

    public boolean started;
    public int itemCount;
    public ArrayList items;
    public boolean retry;
    /**
     * Created once per instance and handed out by getCache, so callers share the same
     * ConcurrentHashMap and may use it from several threads.
     */
    public final ConcurrentHashMap cache;
    public String title;
    public String message;
    public boolean finished;
    public String url;
    public String path;
    public String tag;
    public HashMap params;
    public boolean cancelled;
    public int progress;
    public boolean liked;
    public int likeCount;
    public boolean favorited;
    public int favoriteCount;

    public SyncState() {
        started = false;
        retry = false;
        itemCount = 0;
        cache = new ConcurrentHashMap<>();
    }

    public final void setTitle(final String str) {
        title = str;
    }

    /**
     * The list must be non-null, since its size becomes itemCount; a later setItemCount can make
     * the two disagree.
     */
    public final void setItems(final ArrayList list) {
        items = list;
        itemCount = list.size();
    }

    public static boolean isRetry(final SyncState paramState) {
        return paramState.retry;
    }

    public final void setMessage(final String str) {
        message = str;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }

    public final void markStarted() {
        started = true;
    }

    public final void setPath(final String path) {
        this.path = path;
    }

    public final void setTag(final String tag) {
        this.tag = tag;
    }

    /**
     * Stores the LinkedHashMap in the params field, which is typed as HashMap.
     */
    public final void setParams(final LinkedHashMap map) {
        params = map;
    }

    public final void markCancelled() {
        cancelled = true;
    }

    public final void setProgress(final int pInt) {
        progress = pInt;
    }

    public final ConcurrentHashMap getCache() {
        return cache;
    }

    public final void setItemCount(final int itemCount) {
        this.itemCount = itemCount;
    }

    public final void markFinished() {
        finished = true;
    }

    /**
     * Once set, retry stays true; no method here clears it.
     */
    public static void enableRetry(final SyncState paramState) {
        paramState.retry = true;
    }
}
