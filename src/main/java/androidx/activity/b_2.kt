/*
 * Runs one of many small deferred actions, chosen by the integer b, against the single target s,
 * which each branch casts to the type it needs. A caller builds an instance with a code and a
 * target, then posts or executes it. run() reads b and performs only the matching branch. The
 * branches cover activity recreation, resetting a Room invalidation tracker, worker cancellation
 * and constraint-checked delegation, SDK event flushing and app indexing session setup, view
 * tracking, side-sheet settling, and several screen updates. Apart from the two constructor
 * fields, no state is kept, and a code paired with the wrong type of s fails at the cast with
 * ClassCastException.
 */
package androidx.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.workers.ConstraintTrackingWorker
import androidx.work.multiprocess.RemoteCoroutineWorker

import async.CancelledMarker
import callbacks.CallbackTask
import codeless.HostedTask
import codeless.IndexTask
import codeless.IndexingSession
import compat.RecreateCallbacks
import compat.RecreateReflection
import constraints.ConstraintWatcher
import deferred.DeferredAction
import delegation.DelegationLog
import dropdown.DropdownDelegate
import dropdown.ToggleDelegate
import eventqueue.EventFlusher
import eventqueue.EventQueueTask
import execution.TaskQueue
import filtering.ViewFilter
import input.commit.HolderRunnable
import listeners.ListenerTask
import sdk.ApiRequest
import sdk.SdkEnvironment
import sdkinternal.FeatureCheck
import sdkinternal.FeatureGate
import sdkinternal.RequestFactory
import sdkinternal.ScheduledJob
import sheet.SettleTracker
import suggested.ViewHierarchy
import suggested.ViewObserverTask
import tracking.TrackingUtils

import com.facebook.appevents.FlushReason
import com.facebook.login.DeviceAuthDialog
import com.google.android.material.sidesheet.SideSheetBehavior

import androidx.core.content.ContextCompat

import app.dialog.PollingTimerTask
import app.log.AppResourceHolder
import app.support.CurrencySymbols
import app.sync.SyncManager

import de.quasania.quasania.MenuActivity
import de.quasania.quasania.R
import de.quasania.quasania.commercial.SupportUsActivity
import de.quasania.quasania.projects.SwipableDiaryItemFragment
import de.quasania.quasania.projects.PublicSewingDiaryFragment
import de.quasania.quasania.storefinder.StoreFinderActivity
import de.quasania.quasania.views.Progressbar

import java.util.Locale
import java.util.UUID

import org.json.JSONArray

/**
 * b chooses the branch in run() and s is the one argument that branch acts on; both are fixed at
 * construction, so running the same instance again repeats the same branch.
 */
class b_2(
    @JvmField val b: Int,
    @JvmField val s: Any?,
) : Runnable {
    /**
     * Codes 0 to 17 and 19 to 27 have their own branches; any other value, 18 included, reaches
     * the else branch, which treats s as a Progressbar.
     */
    override fun run() {
        when (b) {
            0 -> (s as ComponentActivity).invalidateOptionsMenu()
            1 -> (s as ComponentDialog).onBackPressed()
            2 -> (s as OnBackPressedDispatcher).onBackPressed()
            3 -> {
                val activity = s as Activity
                // A finishing activity is left alone, so neither the reflective path nor any
                // recreate call runs once finishing has begun.
                if (activity.isFinishing()) return
                val sdk = Build.VERSION.SDK_INT
                // Falls back to a plain recreate when the reflective path is unavailable or fails.
                var recreated = false
                // API 28 and above use the public recreate() directly; below that, the reflective
                // path is tried only when the reflected members it needs were found.
                if (sdk >= 28) {
                    activity.recreate()
                    recreated = true
                } else {
                    // On API 26 and 27 a null relaunchMethod rules out the reflective path, and on
                    // every pre-28 level at least one of the two stop methods must also be
                    // present.
                    val preV28 = (sdk == 26 || sdk == 27)
                    val relaunchMethod = RecreateReflection.relaunchMethod
                    if (!(preV28 && relaunchMethod == null) &&
                        !(RecreateReflection.stopMethodAlt == null && RecreateReflection.stopMethod == null)
                    ) {
                        try {
                            // The token and thread are read reflectively from the activity; if
                            // either is null the block exits without setting recreated, so the
                            // final fallback recreate runs.
                            val token = RecreateReflection.tokenField.get(activity)
                            if (token != null) {
                                val thread = RecreateReflection.threadField.get(activity)
                                if (thread != null) {
                                    val application = activity.getApplication()
                                    // The callbacks are registered on the application before
                                    // recreating, and a j_2 runnable built from them and the token
                                    // is posted to the main handler ahead of the relaunch.
                                    val callbacks = RecreateCallbacks(activity)
                                    application.registerActivityLifecycleCallbacks(callbacks)
                                    val handler = RecreateReflection.mainHandler
                                    handler.post(androidx.appcompat.widget.j_2(callbacks, token, 2))
                                    try {
                                        if (preV28) {
                                            // On API 26 and 27 the relaunch is invoked
                                            // reflectively on the thread object with the token
                                            // plus nulls, a zero and false flags; other pre-28
                                            // levels call recreate() instead.
                                            relaunchMethod!!.invoke(thread, token, null, null, 0, false, null, null, false, false)
                                        } else {
                                            activity.recreate()
                                        }
                                    } finally {
                                        // Because this post sits in finally, the second j_2
                                        // runnable with the application and callbacks is queued
                                        // whether the relaunch returned or threw.
                                        handler.post(androidx.appcompat.widget.j_2(application, callbacks, 3))
                                    }
                                    // Reached only when invoke or recreate returned normally; an
                                    // exception passes through finally to the catch below and
                                    // leaves recreated false.
                                    recreated = true
                                }
                            }
                        } catch (e: Throwable) {
                        }
                    }
                }
                // For example, on API 25 with neither stop method found, the condition above fails
                // and execution arrives here with recreated still false.
                if (!recreated) {
                    activity.recreate()
                }
            }
            4 -> {
                val database = s as androidx.room.InvalidationTracker
                val lock = database.trackerLock
                // The flag is reset under the same lock object that database.trackerLock holds.
                synchronized(lock) {
                    // Both resets happen inside one synchronized block, so code that also locks
                    // trackerLock sees both changes or neither.
                    database.initialized = false
                    database.observedTableTracker.resetTriggerState()
                }
            }
            5 -> {
                val worker = s as CoroutineWorker
                // Only a future holding the CancelledMarker value cancels the coroutine job; a
                // pending future or one holding a result leaves the job running.
                val state = worker.future.value
                if (state is CancelledMarker) {
                    val job = worker.job
                    job.cancel()
                }
            }
            6 -> a()
            7 -> {
                // Same check as code 5, applied to the remote worker variant.
                val worker = s as RemoteCoroutineWorker
                val state = worker.future.value
                if (state is CancelledMarker) {
                    val job = worker.job
                    job.cancel()
                }
            }
            8 -> {
                val reason = s as FlushReason
                EventFlusher.flush(reason)
            }
            9 -> com.facebook.appevents.cloudbridge.AppEventsConversionsAPITransformerWebRequests.transformAndSend(s as ApiRequest)
            10 -> {
                // s is the application id and becomes the first path segment of the request, so an
                // id of 123 gives the path 123/app_indexing_session.
                val applicationId = s as String
                val bundle = Bundle()
                val identifiers = TrackingUtils.identifiersFor(SdkEnvironment.appContext())
                // extinfo is a positional JSON array holding the model, the identifier or an empty
                // string, a literal 0, the emulator flag, then language_country; inserting an
                // entry shifts every later one.
                val extInfoArray = JSONArray()
                val model = Build.MODEL
                extInfoArray.put(model ?: "")
                if (identifiers != null && identifiers.identifier() != null) {
                    extInfoArray.put(identifiers.identifier())
                } else {
                    extInfoArray.put("")
                }
                extInfoArray.put("0")
                val fingerprint = Build.FINGERPRINT
                // Any single matching test marks an emulator, but the brand and device test counts
                // only when both start with generic.
                val isEmulator = fingerprint.startsWith("generic") ||
                    fingerprint.startsWith("unknown") ||
                    model.contains("google_sdk") ||
                    model.contains("Emulator") ||
                    model.contains("Android SDK built for x86") ||
                    Build.MANUFACTURER.contains("Genymotion") ||
                    (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                    "google_sdk" == Build.PRODUCT
                extInfoArray.put(if (isEmulator) "1" else "0")
                // If reading the configuration locale throws or yields null, the default locale is
                // used, so the array always gets a language_country entry such as de_DE.
                val locale = try {
                    SdkEnvironment.appContext().getResources().getConfiguration().locale
                } catch (e: Exception) {
                    null
                } ?: Locale.getDefault()
                extInfoArray.put(locale.getLanguage() + "_" + locale.getCountry())
                val extInfo = extInfoArray.toString()
                // The device session id is created once and reused on later runs until a response
                // without indexing enabled clears it below.
                if (IndexingSession.deviceSessionId == null) {
                    IndexingSession.deviceSessionId = UUID.randomUUID().toString()
                }
                val deviceSessionID = IndexingSession.deviceSessionId as String
                bundle.putString("device_session_id", deviceSessionID)
                bundle.putString("extinfo", extInfo)
                val path = String.format(Locale.US, "%s/app_indexing_session", applicationId)
                val data = RequestFactory.create(path, bundle, null).execute().json
                // enabled becomes true only when a JSON body came back with
                // is_app_indexing_enabled set to true; a missing body or key counts as false.
                IndexingSession.enabled.set(data != null && data.optBoolean("is_app_indexing_enabled", false))
                if (!IndexingSession.enabled.get()) {
                    IndexingSession.deviceSessionId = null
                } else {
                    IndexingSession.handler?.activate()
                }
                // running is cleared last, after the session id and the enabled flag reflect the
                // response.
                IndexingSession.running = false
            }
            11 -> {
                val task = s as IndexTask
                task.process()
            }
            12 -> {
                val viewObserver = s as ViewObserverTask
                val activityRef = viewObserver.activityRef
                try {
                    // The activity is read from the reference twice; the root view and the
                    // activity must both be non-null, and an exception ends the whole pass without
                    // any report.
                    val rootView = com.facebook.appevents.internal.AppEventUtility.getRootView(activityRef.get() as Activity?)
                    val activity = activityRef.get() as Activity?
                    if (rootView != null && activity != null) {
                        for (view in ViewHierarchy.collectViews(rootView)) {
                            if (ViewFilter.isExcluded(view)) continue
                            val elementPath = ViewHierarchy.pathOf(view)
                            val elementPathSize = elementPath.length
                            // Views whose path is empty or longer than 300 characters are skipped,
                            // so a 300-character path is processed and a 301-character one is not.
                            if (elementPathSize <= 0 || elementPathSize > 300) continue
                            val localClassName = activity.localClassName
                            TrackingUtils.processView(view, rootView, localClassName)
                        }
                    }
                } catch (e: Exception) {
                }
            }
            13 -> ScheduledJob.runJob(s as ScheduledJob)
            14 -> {
                val task = s as FeatureCheck
                // The feature gate is queried on this thread, and its result goes straight to the
                // task's callback.
                val enabled = FeatureGate.isEnabled(task.feature)
                task.callback.onResult(enabled)
            }
            15 -> {
                s as EventQueueTask
            }
            16 -> {
                val dialog = s as DeviceAuthDialog
                dialog.poll()
            }
            17 -> {
                val action = s as DeferredAction
                // The action is wrapped in a CallbackTask with code 8 and queued on the action's
                // executor, which must be a TaskQueue or the cast fails.
                val item = CallbackTask(8, action)
                (action.executor as TaskQueue).enqueue(item)
            }
            19 -> {
                val tracker = s as SettleTracker
                // posted is cleared at the start of every run, before either settling branch
                // executes.
                tracker.posted = false
                val dragHelper = (tracker.behavior as SideSheetBehavior<*>).viewDragHelper
                // While the drag helper is still settling, settling continues toward the same
                // target. Otherwise the target state is applied only when behavior.state equals 2.
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    tracker.settle(tracker.targetState)
                } else {
                    val behavior = tracker.behavior as SideSheetBehavior<*>
                    if (behavior.state == 2) behavior.setStateInternal(tracker.targetState)
                }
            }
            20 -> (s as ToggleDelegate).applyState(true)
            21 -> {
                val dropdownDelegate = s as DropdownDelegate
                // The popup state is read once, and the delegate is notified before popupShowing
                // is stored, so onPopupChanged can still read the previous value from that field.
                val isPopupShowing = dropdownDelegate.autoComplete.isPopupShowing()
                dropdownDelegate.onPopupChanged(isPopupShowing)
                dropdownDelegate.popupShowing = isPopupShowing
            }
            22 -> {
                val animationTask = s as PollingTimerTask
                try {
                    val animationProgress = animationTask.attempts
                    // attempts modulo 4 picks the text; for example, attempt 6 gives step 2 and
                    // the two-dot string, and steps 0 and 2 share that string.
                    val step = animationProgress % 4
                    val mainActivity = animationTask.activity
                    try {
                        when (step) {
                            0 -> mainActivity.syncStatusView.setText(R.string.app_starting_two_dots)
                            1 -> mainActivity.syncStatusView.setText(R.string.app_starting_one_dot)
                            2 -> mainActivity.syncStatusView.setText(R.string.app_starting_two_dots)
                            3 -> mainActivity.syncStatusView.setText(R.string.app_starting_three_dots)
                        }
                    } catch (e: Exception) {
                        AppResourceHolder.getInstance().logException(e)
                    }
                } catch (e: Exception) {
                    AppResourceHolder.getInstance().logException(e)
                }
            }
            23 -> {
                val menuActivity = s as MenuActivity
                try {
                    // The us_chtUnr preference is read twice, once to choose the image loaded into
                    // messagingIcon and once to choose the drawable passed to onLoadStarted; both
                    // pick the new-message icon when the preference is true.
                    val target = com.bumptech.glide.Glide.with(menuActivity)
                        .load(if (SyncManager.getInstance().getBooleanPref("us_chtUnr", false)) R.drawable.menu_chat_new_message else R.drawable.menu_chat_nothing_new)
                        .into(menuActivity.messagingIcon)
                    val drawableId = if (!SyncManager.getInstance().getBooleanPref("us_chtUnr", false)) R.drawable.menu_chat_nothing_new else R.drawable.menu_chat_new_message
                    target.onLoadStarted(ContextCompat.getDrawable(menuActivity, drawableId))
                } catch (e: Exception) {
                    AppResourceHolder.getInstance().logException(e)
                }
            }
            24 -> {
                val supportUsActivity = s as SupportUsActivity
                // The title switches to the supporting state before any preference is read,
                // whatever happens afterwards.
                supportUsActivity.titleText.setText(R.string.support_us_title_supporting)
                // Currency and price are restored from preferences only while no price is
                // selected; a non-numeric us_prc makes Float.valueOf throw, which is logged and
                // leaves selectedPrice null.
                if (supportUsActivity.selectedPrice == null) {
                    try {
                        supportUsActivity.currencyCode = SyncManager.getInstance().getStringPref("us_cur", com.bumptech.glide.c_2.i())
                        supportUsActivity.selectedPrice = java.lang.Float.valueOf(SyncManager.getInstance().getStringPref("us_prc", "0"))
                    } catch (e: Exception) {
                        AppResourceHolder.getInstance().logException(e)
                    }
                }
                val ticketPrice = supportUsActivity.selectedPrice
                // loadPrice runs when the price is null or zero, or when a nonzero price has no
                // currency code; a price of 5.0 with a currency already set skips it.
                if (ticketPrice != null && ticketPrice != 0.0f) {
                    if (TextUtils.isEmpty(supportUsActivity.currencyCode)) {
                        supportUsActivity.loadPrice(SyncManager.getInstance().getStringPref("us_sku", ""))
                    }
                } else {
                    supportUsActivity.loadPrice(SyncManager.getInstance().getStringPref("us_sku", ""))
                }
                val introView = supportUsActivity.findViewById<TextView>(R.id.support_us_you_are_supporting_us_with_intro)!!
                // The stored SKU selects the intro text and a plan level from 1 to 4; levels 2 to
                // 4 also hide the gifts layout, and an unknown SKU changes none of these.
                when (SyncManager.getInstance().getStringPref("us_sku", "")) {
                    "monthly_1" -> {
                        introView.setText(R.string.support_us_state_supporter_info_monthly)
                        supportUsActivity.selectPlan(1.0f)
                    }
                    "once_12" -> {
                        introView.setText(supportUsActivity.getString(R.string.support_us_state_supporter_info_once))
                        supportUsActivity.selectPlan(1.0f)
                    }
                    "monthly_2" -> {
                        introView.setText(R.string.support_us_state_supporter_info_monthly)
                        supportUsActivity.selectPlan(2.0f)
                        supportUsActivity.findViewById<View>(R.id.support_us_gifts_layout)!!.setVisibility(8)
                    }
                    "once_24" -> {
                        introView.setText(supportUsActivity.getString(R.string.support_us_state_supporter_info_once))
                        supportUsActivity.selectPlan(2.0f)
                        supportUsActivity.findViewById<View>(R.id.support_us_gifts_layout)!!.setVisibility(8)
                    }
                    "monthly_3" -> {
                        introView.setText(R.string.support_us_state_supporter_info_monthly)
                        supportUsActivity.selectPlan(3.0f)
                        supportUsActivity.findViewById<View>(R.id.support_us_gifts_layout)!!.setVisibility(8)
                    }
                    "once_36" -> {
                        introView.setText(supportUsActivity.getString(R.string.support_us_state_supporter_info_once))
                        supportUsActivity.selectPlan(3.0f)
                        supportUsActivity.findViewById<View>(R.id.support_us_gifts_layout)!!.setVisibility(8)
                    }
                    "monthly_4" -> {
                        introView.setText(R.string.support_us_state_supporter_info_monthly)
                        supportUsActivity.selectPlan(4.0f)
                        supportUsActivity.findViewById<View>(R.id.support_us_gifts_layout)!!.setVisibility(8)
                    }
                    "once_48" -> {
                        introView.setText(supportUsActivity.getString(R.string.support_us_state_supporter_info_once))
                        supportUsActivity.selectPlan(4.0f)
                        supportUsActivity.findViewById<View>(R.id.support_us_gifts_layout)!!.setVisibility(8)
                    }
                }
                // These calls switch the screen to the supporting layout, where 0 is View.VISIBLE
                // and 8 is View.GONE.
                supportUsActivity.findViewById<View>(R.id.support_us_thats_us_image_below_text_supporting)!!.setVisibility(0)
                supportUsActivity.findViewById<View>(R.id.support_us_thats_us_image_below_text_not_yet_supporting)!!.setVisibility(8)
                supportUsActivity.findViewById<View>(R.id.support_us_intro)!!.setVisibility(8)
                supportUsActivity.findViewById<View>(R.id.support_us_advanced_info)!!.setVisibility(8)
                supportUsActivity.findViewById<View>(R.id.support_us_advanced_info2)!!.setVisibility(8)
                supportUsActivity.findViewById<View>(R.id.support_us_progressbar_layout)!!.setVisibility(8)
                supportUsActivity.goButton.setText(R.string.support_us_edit_subscription)
                supportUsActivity.findViewById<View>(R.id.support_us_unsubscribe_info)!!.setVisibility(8)
                supportUsActivity.findViewById<View>(R.id.support_us_you_are_supporting_us_with_layout)!!.setVisibility(0)
                // The amount is the selected price truncated to an integer, then a space and the
                // currency symbol, so a price of 2.99 shows as 2 followed by the symbol.
                val amountText = supportUsActivity.selectedPrice!!.toInt().toString() + " " + CurrencySymbols.getCurrencySymbol(
                    supportUsActivity.currencyCode,
                )
                val amountView = supportUsActivity.findViewById<TextView>(R.id.support_us_you_are_supporting_us_with_amount)!!
                amountView.setText(amountText)
                // The edit button is hidden when the purchase is not a subscription, and
                // dialogShown is set at the end of every pass through this branch.
                if (!supportUsActivity.isSubscription) {
                    supportUsActivity.goButton.setVisibility(8)
                }
                supportUsActivity.dialogShown = true
            }
            25 -> {
                val task = s as HostedTask
                val fragment = task.host as PublicSewingDiaryFragment
                // The refresh time is recorded before reloadItems is called.
                fragment.lastRefreshTime = System.currentTimeMillis()
                (task.host as PublicSewingDiaryFragment).reloadItems()
            }
            26 -> {
                val fragment = s as SwipableDiaryItemFragment
                try {
                    // Scrolls to the comments area's top plus half the screen height; for example,
                    // a top of 800 on a 2000-pixel-high screen scrolls to 1800, and any exception
                    // is ignored.
                    fragment.scrollView.scrollTo(0, fragment.commentsArea.getTop() + (fragment.resources.displayMetrics.heightPixels * 0.5).toInt())
                } catch (e: Exception) {
                }
            }
            27 -> {
                val finderActivity = s as StoreFinderActivity
                try {
                    val markerVisual = finderActivity.gpsButtonLayout
                    // The GPS button is made clickable again before its listener is called with a
                    // null view; a null listener throws inside the try and the exception is
                    // logged.
                    if (markerVisual != null) markerVisual.setClickable(true)
                    finderActivity.gpsClickListener!!.onClick(null)
                } catch (e: Exception) {
                    AppResourceHolder.getInstance().logException(e)
                }
            }
            else -> {
                val progressbar = s as Progressbar
                (progressbar.getContext().getSystemService("input_method") as InputMethodManager).showSoftInput(progressbar.inputField, 1)
                progressbar.inputContainer.touchListener = HolderRunnable(20, progressbar)
            }
        }
    }

    /**
     * Handles code 6 for a ConstraintTrackingWorker. It builds the named delegate worker, checks
     * the constraints of this worker's work spec, and completes the worker's future with Failure
     * or Retry, or hands off to the delegate's result through a listener. Nothing happens if the
     * future already holds CancelledMarker.
     */
    private fun a() {
        val constrainedWorker = s as ConstraintTrackingWorker
        if (constrainedWorker.future.value !is CancelledMarker) {
            // The delegate class name is read from the input data map, and a value that is not a
            // String is treated as missing.
            val delegateClassName = constrainedWorker.inputData.keyValueMap.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
            val className = if (delegateClassName is String) delegateClassName else null
            val log = Logger.get()
            // A missing or empty class name ends the work with the same Failure result that every
            // non-retry exit below uses.
            if (className == null || className.length == 0) {
                log.error(DelegationLog.TAG, "No worker to delegate to.")
                val future = constrainedWorker.future
                val obj = androidx.work.Data.EMPTY
                future.set(ListenableWorker.Result.Failure(obj))
                return
            }
            val applicationContext = constrainedWorker.applicationContext
            val params = constrainedWorker.workerParameters
            // The factory builds the delegate from the class name using this worker's own
            // parameters; a null result ends with Failure.
            constrainedWorker.delegate = params.workerFactory.createWorkerWithDefaultFallback(applicationContext, className, params)
            if (constrainedWorker.delegate == null) {
                log.debug(DelegationLog.TAG, "No worker to delegate to.")
                val future = constrainedWorker.future
                val obj = androidx.work.Data.EMPTY
                future.set(ListenableWorker.Result.Failure(obj))
                return
            }
            val workManager = WorkManagerImpl.getInstance(constrainedWorker.applicationContext)
            // The work spec is looked up by this worker's id; if none is found the worker fails
            // without tracking constraints.
            val workSpec = workManager.workDatabase.workSpecDao().getWorkSpec(constrainedWorker.id.toString())
            if (workSpec == null) {
                val future = constrainedWorker.future
                val obj = androidx.work.Data.EMPTY
                future.set(ListenableWorker.Result.Failure(obj))
                return
            }
            val trackers = workManager.trackers
            val tracker = ConstraintWatcher(trackers, constrainedWorker)
            // Constraints are tracked for this single spec and checked for this id straight away.
            tracker.track(listOf(workSpec))
            if (tracker.allMet(constrainedWorker.id.toString())) {
                log.debug(DelegationLog.TAG, "Constraints met for delegate $className")
                try {
                    val delegate = constrainedWorker.delegate!!
                    val startWork = delegate.startWork()
                    val executor = constrainedWorker.backgroundExecutor
                    // A ListenerTask with code 7 forwards the delegate's result on the background
                    // executor, so this method returns before the delegate finishes.
                    startWork.addListener(ListenerTask(constrainedWorker, 7, startWork), executor)
                } catch (t: Throwable) {
                    val tag = DelegationLog.TAG
                    val message = "Delegated worker " + className + " threw exception in startWork."
                    log.debug(tag, message, t)
                    val lock = constrainedWorker.lock
                    synchronized(lock) {
                        // areConstraintsUnmet is read under lock. When it is set, the log reports
                        // the constraints as unmet and a retry result is returned instead of the
                        // terminal one.
                        if (constrainedWorker.areConstraintsUnmet) {
                            log.debug(tag, "Constraints were unmet, Retrying.")
                            val future = constrainedWorker.future
                            future.set(ListenableWorker.Result.Retry())
                        } else {
                            val future = constrainedWorker.future
                            val obj = androidx.work.Data.EMPTY
                            future.set(ListenableWorker.Result.Failure(obj))
                        }
                    }
                }
            } else {
                // Constraints already unmet at start lead to a retry request rather than a
                // failure.
                log.debug(DelegationLog.TAG, "Constraints not met for delegate $className. Requesting retry.")
                val future = constrainedWorker.future
                future.set(ListenableWorker.Result.Retry())
            }
        }
    }
}
