package app.sync;
import app.comments.NamedItem;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import de.quasania.quasania.marketfinder.MarketGroup;
import de.quasania.quasania.syncservice.AdClickEvent;
import de.quasania.quasania.syncservice.ChatBlockEvent;
import de.quasania.quasania.syncservice.DeleteChatEvent;
import de.quasania.quasania.syncservice.PublishProjectsInDachOnlySyncEvent;
import de.quasania.quasania.syncservice.PurchaseConsumedEvent;
import de.quasania.quasania.syncservice.PurchaseEvent;
import de.quasania.quasania.syncservice.SetCountryEvent;
import de.quasania.quasania.syncservice.SetFindableEvent;
import de.quasania.quasania.syncservice.SetHomeEvent;
import de.quasania.quasania.syncservice.ShowDachProjectsOnlySyncEvent;
import de.quasania.quasania.syncservice.UnFavorCommentEvent;
import de.quasania.quasania.syncservice.UnFavorMarketEvent;
import de.quasania.quasania.syncservice.UnFavorPublicSewingDiaryItemEvent;
import de.quasania.quasania.syncservice.UnFavorStoreEvent;
import de.quasania.quasania.syncservice.UnFavorUserEvent;
import de.quasania.quasania.syncservice.UnLikePublicSewingDiaryEvent;
import de.quasania.quasania.syncservice.UpdateNoteEvent;
import de.quasania.quasania.syncservice.UpdateProjectEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages synchronization of data between the local device and the server.
 * <p/>
 * Queued user events are sent while the server is reachable; events that could not be delivered stay queued.
 */
public final class SyncManager extends BaseManager {

    /**
     * Values are cast to MarketGroup when market events are processed.
     */
    public ConcurrentHashMap marketGroups;

    /**
     * volatile covers only the reference. Reads and writes inside the LinkedHashMap get no extra
     * ordering from it.
     */
    public volatile LinkedHashMap users;

    public ConcurrentHashMap outgoingEvents;

    /**
     * Each value is an event that processPendingEvents dispatches by its type and removes once its
     * result is final.
     */
    public ConcurrentHashMap pendingEvents;

    public int retryCount;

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
            while (iterator.hasNext() && SyncHelper.getInstance().isOnline()) {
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
                            switch (setLikeOrFavorite((NamedItem) getCache().get(((UnFavorStoreEvent) pair.getValue()).getStoreId()), ((UnFavorStoreEvent) pair.getValue()).isFavorite(), false, false)) {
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
                            switch (setLikeOrFavorite(((UnFavorPublicSewingDiaryItemEvent) pair.getValue()).getItem(), ((UnFavorPublicSewingDiaryItemEvent) pair.getValue()).isFavorite(), false, false)) {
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
                            switch (setLikeOrFavorite((NamedItem) this.users.get(((UnFavorUserEvent) pair.getValue()).getUserId()), ((UnFavorUserEvent) pair.getValue()).isFavorite(), false, false)) {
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
                            switch (setLikeOrFavorite(((UnFavorCommentEvent) pair.getValue()).getComment(), ((UnFavorCommentEvent) pair.getValue()).getComment().isLiked(), false, true)) {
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
                            switch (setLikeOrFavorite((NamedItem) ((MarketGroup) this.marketGroups.get(((UnFavorMarketEvent) pair.getValue()).getGroupId())).getMarkets().get(((UnFavorMarketEvent) pair.getValue()).getMarketId()), ((UnFavorMarketEvent) pair.getValue()).isFavorite(), false, false)) {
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
                            switch (setLikeOrFavorite(((UnLikePublicSewingDiaryEvent) pair.getValue()).getItem(), ((UnLikePublicSewingDiaryEvent) pair.getValue()).isLiked(), false, true)) {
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
                            switch (deleteChat(((DeleteChatEvent) pair.getValue()).getChatId(), ((DeleteChatEvent) pair.getValue()).isForAll(), false)) {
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
                        String blockResult = setChatBlocked(((ChatBlockEvent) pair.getValue()).getChatId(), ((ChatBlockEvent) pair.getValue()).isBlocked(), false);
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
                        homevalue.put("homelat", String.valueOf(((SetHomeEvent) pair.getValue()).getLatitude()));
                        homevalue.put("homelng", String.valueOf(((SetHomeEvent) pair.getValue()).getLongitude()));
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
                            String noteResult = saveNote(((UpdateNoteEvent) pair.getValue()).getNoteId(), ((UpdateNoteEvent) pair.getValue()).getNoteData(), ((UpdateNoteEvent) pair.getValue()).isDeletion(), false);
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
                            String projectResult = uploadProject(((UpdateProjectEvent) pair.getValue()).getProjectId(), ((UpdateProjectEvent) pair.getValue()).getProjectData(), ((UpdateProjectEvent) pair.getValue()).isDeletion(), false);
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
                                    setDefaultSettings();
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
                                                putPrefForUser(((PurchaseEvent) pair.getValue()).getToken(), String.valueOf(iid) + "_us_tok");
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
                                        if (findUserIdByToken(((PurchaseEvent) pair.getValue()).getToken()) == null) {
                                            try {
                                                // Without a limit, trailing empty fields are
                                                // dropped. "NOTYOURS;42" stores the token under
                                                // "42_us_tok". A missing or non-numeric second field
                                                // is logged and nothing is stored, but the entry is
                                                // still removed.
                                                String[] notyoursSplit = purchaseResult.split(";");
                                                putPrefForUser(((PurchaseEvent) pair.getValue()).getToken(), Integer.valueOf(notyoursSplit[1]) + "_us_tok");
                                            } catch (Exception e) {
                                                AppResourceHolder.getInstance().logException(e);
                                            }
                                        }
                                        setDefaultSettings();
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
            savePendingEvents(false);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    /**
     * Hands outgoingEvents to an AsyncTask2 and then stores the map size under "intNO".
     */
    public final void flushEvents(boolean waitForCompletion) {
        AsyncTask2 putter = new AsyncTask2(context, PreloadDefaults.keyPrefixY);
        putter.start(this.outgoingEvents);
        // get() is called only when waitForCompletion is true. With false, the size below is read
        // as soon as start returns.
        if (waitForCompletion) try {
            putter.get();
        } catch (Exception e) {
            // A failure while waiting is logged, and the size is stored anyway.
            AppResourceHolder.getInstance().logException(e);
        }
        putPrefForUser(this.outgoingEvents.size(), "intNO");
    }
}
