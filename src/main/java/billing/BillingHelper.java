/*
 * Static helpers for three separate jobs: replaying key-event dispatch on platform versions below
 * API 28, turning a task spec into a task id, and logging recent in-app purchases. The key-event
 * code keeps a reflective method and field in static caches shared by every call, each looked up
 * at most once. Purchase logging loads PurchaseLogCache, drops purchases whose token it already
 * holds, saves the new tokens to shared preferences, logs purchases from the last day that have
 * matching product details, and then empties BillingClientState.purchaseDetailsMap. Subclasses
 * supply the lifecycle observe and unobserve methods.
 */
package billing;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import de.quasania.quasania.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

import viewsupport.ViewCompatHelper;
import viewsupport.UnhandledKeyEventManager;
import viewsupport.KeyEventHelper;
import viewsupport.KeyEventDelegate;

import models.TaskId;
import models.TaskSpec;
import kotlinsupport.NullChecks;
import iap.BillingClientState;
import iap.PurchaseLogCache;
import events.PurchaseLogger;

import org.json.JSONObject;

public abstract class BillingHelper {
    /**
     * Set after the first lookup of the action bar's menu-key method, found or not, so a missing
     * method is never searched for again; onMenuKeyEventMethod then stays null.
     */
    public static boolean keyMenuChecked = false;
    public static Method onMenuKeyEventMethod = null;

    /**
     * Same once-only rule for the dialog's private key-listener field; onKeyListenerField stays
     * null if the lookup failed.
     */
    public static boolean keyListenerChecked = false;
    public static Field onKeyListenerField = null;

    public static final com.facebook.login.l_2 DEFAULT_INSTANCE = new com.facebook.login.l_2(11, 0);

    public BillingHelper() {
        new AtomicReference<>();
    }

    /**
     * Returns true only below API 28, and only when the view's manager has a captured receiver for
     * this key code; on API 28 and above it always returns false.
     */
    public static boolean handleUnhandledKeyEvent(View view, KeyEvent event) {
        // reading these statics makes sure the helper classes are initialized
        WeakHashMap viewMap = KeyEventHelper.viewMap;
        if (Build.VERSION.SDK_INT < 28) {
            ArrayList viewsWithListeners = UnhandledKeyEventManager.viewsWithListeners;
            // One manager per view, kept in the view's tag and created on the first event it sees.
            UnhandledKeyEventManager manager = (UnhandledKeyEventManager) view.getTag(R.id.tag_unhandled_key_event_manager);
            if (manager == null) {
                manager = new UnhandledKeyEventManager();
                view.setTag(R.id.tag_unhandled_key_event_manager, manager);
            }
            Reference lastEvent = manager.lastDispatchedEvent;
            // the same event is only handled once
            if (lastEvent == null || lastEvent.get() != event) {
                manager.lastDispatchedEvent = new WeakReference<>(event);
                if (manager.capturedKeys == null) {
                    manager.capturedKeys = new SparseArray<>();
                }
                SparseArray capturedKeys = manager.capturedKeys;
                int index;
                Reference receiver;
                // An ACTION_UP takes the captured entry out of the array, so a DOWN on key 66
                // keeps its entry and returns true, and the matching UP returns true and removes
                // it; any other action only reads the entry.
                if (event.getAction() == KeyEvent.ACTION_UP && (index = capturedKeys.indexOfKey(event.getKeyCode())) >= 0) {
                    receiver = (WeakReference) capturedKeys.valueAt(index);
                    capturedKeys.removeAt(index);
                } else {
                    receiver = null;
                }
                if (receiver == null) {
                    receiver = (WeakReference) capturedKeys.get(event.getKeyCode());
                }
                if (receiver != null) {
                    View target = (View) receiver.get();
                    if (target != null && ViewCompatHelper.isAttachedToWindow(target)) {
                        UnhandledKeyEventManager.dispatchToListeners(target);
                    }
                    // The key counts as handled even when the captured view has been collected or
                    // detached, so the event is not passed on.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replays the platform's key dispatch for an activity, a dialog or a plain view on versions
     * below API 28; from API 28 on, the delegate's own super dispatch is used directly.
     */
    public static boolean dispatchKeyEvent(KeyEventDelegate keyEventDelegate,View view,Window.Callback callback,KeyEvent event) {
        if (keyEventDelegate == null)
            return false;

        if (Build.VERSION.SDK_INT >= 28)
            return keyEventDelegate.superDispatchKeyEvent(event);


        Activity activity = (callback instanceof Activity) ? (Activity)callback : null;
        if (activity != null) {

            activity.onUserInteraction();// Activity::onUserInteraction
            Window window = activity.getWindow();
            if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
                ActionBar actionBar = activity.getActionBar();

                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && actionBar != null) {
                        // Reflection runs only on the first menu-key event; later events reuse the
                        // cached method or skip the step if it was not found.
                        if (!keyMenuChecked) {
                            try {
                                onMenuKeyEventMethod = actionBar.getClass().getMethod("onMenuKeyEvent", new Class[]{KeyEvent.class});
                            } catch (NoSuchMethodException ignored) {
                            }
                            keyMenuChecked = true;
                        }

                        boolean handled = false;
                        Method m = onMenuKeyEventMethod;
                        if (m != null) {
                            try {
                                Object result = m.invoke(actionBar, new Object[]{event});
                                // A null result or an exception from invoke leaves handled false,
                                // so the key falls through to the window.
                                if (result != null)
                                    handled = (Boolean) result;

                            } catch (IllegalAccessException | InvocationTargetException ignored) {

                            }
                        }

                        if (handled) {
                            return true;
                        }
                    }
                }
            // Order matters: the window's view hierarchy gets the first chance, then the
            // unhandled-key listeners, and last the activity's own key callbacks through the decor
            // view's dispatcher state.
            return window.superDispatchKeyEvent(event) || KeyEventHelper.dispatchBeforeHierarchy(window.getDecorView(), event) || event.dispatch(activity,null != window.getDecorView()?window.getDecorView().getKeyDispatcherState():null,activity);

        }
        if (callback instanceof Dialog) {
            DialogInterface.OnKeyListener onKeyListener = null;
            Dialog dialog = (Dialog) callback;
            // The listener can only be read through the private field, so a failed lookup means
            // dialog listeners are skipped and the event goes straight to the window.
            if (!keyListenerChecked) {
                try {
                    onKeyListenerField = Dialog.class.getDeclaredField("mOnKeyListener");
                    // 设置可访问
                    onKeyListenerField.setAccessible ( true );
                } catch (NoSuchFieldException ignored) {
                }
                keyListenerChecked = true;
            }

            if (onKeyListenerField != null) {
                try {
                    onKeyListener = (DialogInterface.OnKeyListener) onKeyListenerField.get((Object)dialog);
                } catch (IllegalAccessException ignored) {
                }
            }

            // When the dialog's listener consumes the key, the method returns true and the window
            // never sees the event.
            if (onKeyListener == null || !onKeyListener.onKey((DialogInterface)dialog, event.getKeyCode(), event)) {
                Window window = dialog.getWindow();
                return window.superDispatchKeyEvent(event) || KeyEventHelper.dispatchBeforeHierarchy(window.getDecorView(), event) || event.dispatch(dialog,window.getDecorView() != null ?window.getDecorView().getKeyDispatcherState() : null,dialog);
            }
            return true;
        }
        // For any other callback the view's unhandled-key listeners go first, then the delegate's
        // super dispatch.
        return (view != null && KeyEventHelper.dispatchBeforeHierarchy(view, event)) || keyEventDelegate.superDispatchKeyEvent(event);
    }

    /**
     * Copies the spec's id and generation into a new TaskId after passing spec to
     * NullChecks.checkParameter.
     */
    public static final TaskId toTaskId(TaskSpec spec) {
        NullChecks.checkParameter(spec, "<this>");
        return new TaskId(spec.id, spec.generation);
    }

    /**
     * The pending map is read and trimmed in place, and the cache set is saved before any logging;
     * at the end the shared map is cleared whatever was logged.
     */
    public static void logNewPurchases() {
        // reading this static makes sure the cache class is initialized
        SharedPreferences preferences = PurchaseLogCache.sharedPreferences;
        ConcurrentHashMap purchaseDetailsMap = BillingClientState.purchaseDetailsMap;
        ConcurrentHashMap skuDetailsMap = BillingClientState.skuDetailsMap;
        NullChecks.checkParameter(purchaseDetailsMap, "purchaseDetailsMap");
        NullChecks.checkParameter(skuDetailsMap, "skuDetailsMap");
        PurchaseLogCache.loadCache();
        long now = System.currentTimeMillis() / 1000L;
        // The loop walks a copy of the map, so removing entries from the live map inside the loop
        // does not disturb it.
        Iterator iterator = kotlin.collections.MapsKt.toMap(purchaseDetailsMap).entrySet().iterator();
        CopyOnWriteArraySet cachedPurchases;
        while (true) {
            boolean hasNext = iterator.hasNext();
            // Read on each pass, so after the loop cachedPurchases holds the set as it stands at
            // the end.
            cachedPurchases = PurchaseLogCache.cachedPurchaseSet;
            if (!hasNext) {
                break;
            }
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            JSONObject purchaseDetail = (JSONObject) entry.getValue();
            // A JSON error skips the entry: it is neither removed from the map nor added to the
            // cache set.
            try {
                if (purchaseDetail.has("purchaseToken")) {
                    String purchaseToken = purchaseDetail.getString("purchaseToken");
                    // purchases that were already logged are dropped
                    if (PurchaseLogCache.cachedPurchaseMap.containsKey(purchaseToken)) {
                        purchaseDetailsMap.remove(key);
                        continue;
                    }
                    // Each entry joins the token and the current time in seconds, for example
                    // "tok;1000".
                    cachedPurchases.add(purchaseToken + ";" + now);
                }
            } catch (Exception ignored) {
            }
        }
        SharedPreferences sharedPreferences = PurchaseLogCache.sharedPreferences;
        // When preferences were never set, an exception is thrown, and the write below is never
        // reached.
        if (sharedPreferences == null) {
            NullChecks.throwUninitializedProperty("sharedPreferences");
            throw null;
        }
        sharedPreferences.edit().putStringSet("PURCHASE_DETAILS_SET", cachedPurchases).apply();
        // Snapshot of the entries left after already-logged tokens were removed.
        HashMap purchases = new HashMap<>(purchaseDetailsMap);
        long currentTime = System.currentTimeMillis() / 1000L;
        LinkedHashMap recentPurchases = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) purchases.entrySet()) {
            String key = (String) entry.getKey();
            JSONObject purchaseDetail = (JSONObject) entry.getValue();
            JSONObject skuDetail = (JSONObject) skuDetailsMap.get(key);
            // purchaseTime is in milliseconds and currentTime in seconds: with currentTime 1000000
            // and purchaseTime 913000000 ms, the gap is 1000000 - 913000 = 87000 > 86400, so the
            // entry is skipped.
            if (purchaseDetail != null && purchaseDetail.has("purchaseTime")) {
                try {
                    // only purchases of the last day are logged
                    if (currentTime - purchaseDetail.getLong("purchaseTime") / 1000L > 86400L || skuDetail == null) {
                        continue;
                    }
                    String purchaseJson = purchaseDetail.toString();
                    NullChecks.checkExpressionValue(purchaseJson, "purchaseDetail.toString()");
                    String skuJson = skuDetail.toString();
                    NullChecks.checkExpressionValue(skuJson, "skuDetail.toString()");
                    // Keyed by the purchase JSON text, so two entries with identical JSON end up
                    // as one log call.
                    recentPurchases.put(purchaseJson, skuJson);
                } catch (Exception ignored) {
                }
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) recentPurchases.entrySet()) {
            String purchaseJson = (String) entry.getKey();
            String skuJson = (String) entry.getValue();
            if (purchaseJson != null && skuJson != null) {
                PurchaseLogger.logPurchase(purchaseJson, skuJson, false);
            }
        }
        // Empties the shared map, including entries skipped above for age or missing product
        // details.
        BillingClientState.purchaseDetailsMap.clear();
    }

    public abstract void observeLifecycle(androidx.lifecycle.LifecycleOwner lifecycleOwner);

    public abstract void unobserveLifecycle(androidx.lifecycle.LifecycleOwner lifecycleOwner);
}
