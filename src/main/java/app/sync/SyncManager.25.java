package app.sync;
import android.accounts.AccountManager;
import android.os.Messenger;
import android.util.SparseArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import app.core.PreloadDefaults;
import de.quasania.quasania.shared.Photo;
import app.log.AppResourceHolder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SyncManager extends BaseManager {

    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Starts true and is cleared only when a required update is reported.
     */
    public final AtomicBoolean ready = new AtomicBoolean(true);

    public AccountManager accountManager;

    public int retryCount;
    public int fetchTimeout;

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
                            SyncHelper.getInstance().nowSeconds() - timeStamp,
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
            putPrefForUser(SyncHelper.getInstance().nowSeconds(), "syncAppLocalTs");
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
                    SyncHelper.getInstance().restartApp();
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
            MarketCache cache = MarketLookup.instance;
            SparseArray<Photo> photos;
            // The in-memory cache is tried first. A miss or a missing cache falls back to
            // MarketLookup, and any exception yields null.
            if (cache != null && (photos = cache.photoCache) != null) {
                result = photos.get(id);
            } else {
                result = null;
            }
            return result != null ? result : MarketLookup.getInstance(
                    context
            ).getPhoto(Integer.valueOf(id));
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

}
