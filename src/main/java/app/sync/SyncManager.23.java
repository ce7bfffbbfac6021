package app.sync;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Messenger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;
import app.core.PreloadDefaults;
import de.quasania.quasania.R;
import json.JsonStreamReader;
import app.log.AppResourceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

// Server app-configuration sync: reads the JSON payload and stores the ad,
// profile question, settings and notification state.
public final class SyncManager extends ContentManager {
    public ConcurrentHashMap entryMap;
    public ConcurrentHashMap pendingEvents;
    public AccountManager accountManager;
    public ConcurrentHashMap featureCache;
    public int counter;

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
                JsonStreamReader reader = new JsonStreamReader(bufferedReader);
                jsonElement = com.facebook.login.l_2.j(reader);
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


}
