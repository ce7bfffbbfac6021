/*
 * Runs one of three background jobs on an AsyncTask, chosen by which constructor built the
 * instance: a password reset request posted to the server, a rebuild of a comment fragment's list
 * from a map of comments, or the decoding and scaling of every map marker and cluster icon. The
 * constructor fixes mode and fills target and payload. doInBackground branches on mode to do the
 * slow work off the UI thread, and onPostExecute branches on it again to apply the result on the
 * UI thread. In the marker case target is only set inside loadMarkerIcons, and onPostExecute reads
 * it back from there. The password and comment paths report through dialogs, toasts and views of
 * the fragment they were given.
 */
package app.auth

import android.app.ProgressDialog
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.widget.Toast
import app.comments.CommentListFragment
import app.core.CurrencyPreloader
import app.core.MarkerIconLoader
import app.core.PreloadResult
import app.dialog.AlertDialogBuilder
import app.maps.MapsInit
import app.sync.AppUtils
import app.sync.BaseManager
import app.sync.SyncManager
import cz.msebera.android.httpclient.Consts
import cz.msebera.android.httpclient.HttpResponse
import cz.msebera.android.httpclient.NameValuePair
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient
import cz.msebera.android.httpclient.message.BasicNameValuePair
import cz.msebera.android.httpclient.util.EntityUtils
import de.quasania.quasania.R
import de.quasania.quasania.comment.Comment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Its generic types are all Any, so each branch casts its params and result to the type its mode
 * uses. A caller must pass execute arguments that match the constructor it chose, or the cast in
 * doInBackground throws. Besides running as a task, it implements MarkerIconLoader, so
 * loadMarkerIcons can also be called directly, and such a call also overwrites target.
 */
class BackgroundTask2 : AsyncTask<Any, Any, Any>, MarkerIconLoader {
    // 0: password reset request, 1: comment list loading, 2: marker icon preloading
    var mode: Int = 0
    @JvmField
    var target: Any? = null
    /**
     * Second per-mode value, fixed at construction: the ProgressDialog in mode 0, the map of
     * loaded comments keyed by number in mode 1, and the CurrencyPreloader in mode 2. Because it
     * is a val, every constructor must assign it exactly once, either directly or by delegating to
     * one that does.
     */
    val payload: Any?

    constructor(preloader: CurrencyPreloader, ignored: Int) : this(preloader)

    /**
     * Mode 0 keeps a strong reference to the fragment, unlike mode 1, so the fragment stays
     * reachable until the task finishes. onPostExecute still checks its activity before touching
     * the UI. This class never shows the dialog; it only dismisses it in onPostExecute.
     */
    constructor(forgotPasswordFragment: ForgotPasswordFragment, dialog: ProgressDialog) {
        this.mode = 0
        this.target = forgotPasswordFragment
        this.payload = dialog
    }

    /**
     * Mode 1 wraps the fragment in a WeakReference so the running task does not keep it alive.
     * Both callbacks must therefore cope with get() returning null. The map supplies the comments
     * that doInBackground turns into the fragment's ordered list.
     */
    constructor(commentFragment: CommentListFragment, map: ConcurrentHashMap<Int, Comment>) {
        this.mode = 1
        this.target = WeakReference(commentFragment)
        this.payload = map
    }

    /**
     * In mode 2 only the preloader is stored here and target is left null. target is filled later
     * by loadMarkerIcons from the first preloader passed to execute, which need not be this same
     * object.
     */
    constructor(preloader: CurrencyPreloader) {
        this.mode = 2
        this.payload = preloader
    }

    /**
     * Runs on the worker thread. Mode 0 returns the server's reply text or null. Mode 1 rebuilds
     * the fragment's list in place and returns null. Any other mode returns the PreloadResult from
     * loadMarkerIcons. Whatever is returned becomes onPostExecute's argument.
     */
    override fun doInBackground(vararg params: Any?): Any? {
        var result: Any? = null

        when (mode) {
            0 -> {
                // params must hold three strings in this order: login, new password, confirmation
                // code. Fewer than three elements throw here, outside the try, so that error is
                // not caught and logged the way the failures below are.
                val credentials = params as Array<String>
                // The SyncManager instance is fetched before the try, so a failure in getInstance
                // is not caught below either.
                val cm = SyncManager.getInstance()
                val login = credentials[0]
                val newPassword = credentials[1]
                val confirmationCode = credentials[2]
                try {
                    // The request object comes from SyncManager, and this method only sets its
                    // form body before sending it.
                    val request: HttpEntityEnclosingRequestBase = cm.createRequest(false)
                    val nameValuePairs = ArrayList<NameValuePair>()
                    // The command field names the action. The other fields carry the client's
                    // language and locale and the values typed into the fragment.
                    nameValuePairs.add(BasicNameValuePair("command", "forgotPassword"))
                    nameValuePairs.add(BasicNameValuePair("language", AppUtils.getLanguageCode()))
                    nameValuePairs.add(BasicNameValuePair("loc", AppUtils.getLocaleOrDefault()))
                    // The new password and confirmation code are sent exactly as given; no check
                    // on their length or characters is made here.
                    nameValuePairs.add(BasicNameValuePair("newpassword", newPassword))
                    nameValuePairs.add(BasicNameValuePair("cfcode", confirmationCode))
                    // the login is either a mail address or a user name
                    if (login.lowercase().matches(Regex("[a-z0-9\\._\\-]+@[a-z0-9\\.\\-]+\\.[a-z]{2,10}"))) {
                        // The original login is sent, not the lowercased copy used for the test.
                        // The pattern wants letters, digits, dots, underscores or hyphens, then @,
                        // then a domain containing a dot and ending in 2 to 10 letters. matches()
                        // needs the whole string to fit, so a trailing space makes it fail.
                        nameValuePairs.add(BasicNameValuePair("mail", login))
                    } else {
                        // Anything that is not a mail address must be a user name of 3 to 23
                        // letters, digits, dots, hyphens or underscores. For example, a
                        // 2-character login, or one containing a space, fails both patterns.
                        if (!login.matches(Regex("[a-zA-Z0-9\\.\\-_]{3,23}"))) {
                            // Returns before any request is built or sent. onPostExecute has no
                            // branch for this string, so it falls through to the generic try-again
                            // toast.
                            return "NO_VALID_USERNAME_OR_MAIL"
                        }
                        // Exactly one of mail or username is added, never both.
                        nameValuePairs.add(BasicNameValuePair("username", login))
                    }
                    val charset: Charset = Consts.UTF_8
                    // UrlEncodedFormEntity percent-encodes each pair using UTF-8, so non-ASCII
                    // characters in a password reach the server as UTF-8 bytes.
                    request.entity = UrlEncodedFormEntity(nameValuePairs, charset)
                    // A fresh client is made for every request. The finally block closes it
                    // whether execute succeeds, gets a non-200 status or throws.
                    val client: CloseableHttpClient = BaseManager.createHttpClient()
                    try {
                        // execute blocks this worker thread until the server answers or the client
                        // fails.
                        val response: HttpResponse = client.execute(request)
                        // Only a 200 response yields a result. Any other status leaves result
                        // null, which onPostExecute shows the same way as a network failure.
                        if (response.statusLine.statusCode == 200) {
                            // The body is kept verbatim and later matched by exact string
                            // equality. Extra whitespace or text around a status word therefore
                            // sends it to the generic toast, except for FAIL_CFCODE_WRONG, which
                            // is matched by prefix.
                            val body = EntityUtils.toString(response.entity, "UTF-8")
                            result = body
                        }
                    } finally {
                        client.close()
                    }
                } catch (exc: Exception) {
                    // Any failure while building or sending the request, including I/O errors, is
                    // logged and leaves result null.
                    app.log.AppResourceHolder.getInstance().logException(exc)
                }
            }
            // Mode 1 edits the fragment's comments list from this worker thread and returns
            // nothing. The views are built later, in onPostExecute.
            1 -> {
                // This is a nullable cast, so a null payload passes here and fails only at
                // result_map!! below, inside the try.
                val result_map = payload as ConcurrentHashMap<Int, Comment>?
                try {
                    // If the fragment has been collected, get() returns null and fragment!!
                    // throws. The catch logs that, and the list is left untouched.
                    val f = target as WeakReference<*>?
                    val fragment = f!!.get() as CommentListFragment?
                    fragment!!.comments!!.clear()

                    // Copies every value in the map's key iteration order. That order has no
                    // effect on the result, because the list is sorted at the end.
                    for (e in result_map!!.keys) {
                        fragment.comments!!.add(result_map[e]!!)
                    }
                    // A ListIterator is used so entries can be removed during the walk without a
                    // ConcurrentModificationException.
                    val iter = fragment.comments!!.listIterator()
                    while (iter.hasNext()) {
                        val key = iter.next()
                        // Top-level comments, those with replyTo null, always stay. A reply stays
                        // only if the comment it answers is a key in the map. Example: keys 1, 2
                        // and 3, where 2 replies to 1 and 3 replies to 9, leave 1 and 2 with 2
                        // linked to 1, and 3 is dropped.
                        if (key.replyTo != null) {
                            if (result_map.containsKey(key.replyTo)) {
                                // Links the parent Comment object taken from the map, so the reply
                                // and the list entry share that same instance.
                                key.replyOriginalComment = result_map[key.replyTo]
                            } else {
                                // The entry is removed from fragment.comments only, not from the
                                // map. Later checks still see it, so a reply to a removed reply
                                // stays as long as its direct parent is a key in the map.
                                iter.remove()
                            }
                        }
                    }
                    // Uses Comment's natural ordering, so Comment must be Comparable. The display
                    // order in onPostExecute is exactly this order.
                    Collections.sort(fragment.comments!!)

                } catch (exc: Exception) {
                    // Any failure is logged and doInBackground still returns null. onPostExecute
                    // then runs and draws whatever the list holds at that point.
                    app.log.AppResourceHolder.getInstance().logException(exc)
                }
            }
            else -> {
                // Mode 2 expects execute to be given CurrencyPreloader arguments, and only the
                // first one is used.
                val loading_params = params as Array<CurrencyPreloader>
                // Returns the preload result, or null on failure, directly. The result variable
                // and the final return are not reached on this path.
                return loadMarkerIcons(*loading_params)
            }
        }
        // Mode 0 gives the reply text or null; mode 1 always gives null.
        return result
    }


    /**
     * Runs on the UI thread with doInBackground's return value. Each branch first checks that the
     * screen or object it reports to still exists, since the task may finish after the user has
     * left.
     */
    override fun onPostExecute(result_s: Any?) {
        when (mode) {
            0 -> {
                // Null means no reply was read: either the status was not 200 or an exception was
                // caught.
                val result = result_s as String?
                super.onPostExecute(result)
                // This cast does not check mode. payload must be the dialog given to the mode 0
                // constructor.
                val dialog = payload as ProgressDialog
                val fragmentActivity = (target as ForgotPasswordFragment).activity
                // Nothing is shown when the host activity is gone or closing, since showing a
                // dialog or toast on a finished activity fails. In that case the progress dialog
                // is not dismissed here either.
                if (fragmentActivity == null || fragmentActivity.isFinishing || fragmentActivity.isDestroyed) {
                    return
                }
                // Dismissed before the result is examined, so every outcome below, toasts
                // included, replaces the progress dialog.
                dialog.dismiss()
                if (result == null) {
                    // Getting no reply at all is treated as a connectivity problem.
                    Toast.makeText((target as ForgotPasswordFragment).activity, R.string.fail_check_internet_connection, Toast.LENGTH_LONG).show()
                } else if (result == "OK_PASSWORD_CHANGED") {
                    // Success. Each dialog below hands ForgotPasswordErrorDialogListener a
                    // different number from 0 to 7, and that number is the only argument that
                    // changes from one dialog to the next.
                    val loginDialog = AlertDialogBuilder((target as ForgotPasswordFragment).activity)
                    loginDialog.setTitle(R.string.forgot_password_status_title)
                    loginDialog.setMessage(R.string.forgot_password_status_ok)
                    loginDialog.setNeutralButton(R.string.neutral_button, ForgotPasswordErrorDialogListener(this, 0))
                    loginDialog.show()
                    return
                } else if (result.startsWith("FAIL_CFCODE_WRONG")) {
                    try {
                        // The reply has the form FAIL_CFCODE_WRONG, the separator ~@, then a
                        // number. For FAIL_CFCODE_WRONG~@2, the split yields two parts and the
                        // second parses to 2. With no separator, split gives one part and index 1
                        // throws; a non-numeric part makes toInt throw. Both cases land in the
                        // catch below.
                        val codeOfWrongCodeConfirmed = result.split("~@")[1].toInt()
                        // The values 1 and 2 pick two different wrong-code messages, passed with
                        // listener codes 1 and 2.
                        if (codeOfWrongCodeConfirmed == 1) {
                            val loginDialog = AlertDialogBuilder((target as ForgotPasswordFragment).activity)
                            loginDialog.setTitle(R.string.forgot_password_status_title)
                            loginDialog.setMessage(R.string.forgot_password_status_wrong_confirmation_code)
                            loginDialog.setNeutralButton(R.string.neutral_button, ForgotPasswordErrorDialogListener(this, 1))
                            loginDialog.show()
                            return
                        } else if (codeOfWrongCodeConfirmed == 2) {
                            val loginDialog = AlertDialogBuilder((target as ForgotPasswordFragment).activity)
                            loginDialog.setTitle(R.string.forgot_password_status_title)
                            loginDialog.setMessage(R.string.forgot_password_status_wrong_confirmation_code2)
                            loginDialog.setNeutralButton(R.string.neutral_button, ForgotPasswordErrorDialogListener(this, 2))
                            loginDialog.show()
                            return
                        } else {
                            // Any other number, such as 0 or 3, is treated as a disabled account.
                            // This is the only outcome that also calls dismiss() on
                            // the fragment.
                            val loginDialog = AlertDialogBuilder((target as ForgotPasswordFragment).activity)
                            loginDialog.setTitle(R.string.forgot_password_status_title)
                            loginDialog.setMessage(R.string.forgot_password_status_account_disabled)
                            loginDialog.setNeutralButton(R.string.neutral_button, ForgotPasswordErrorDialogListener(this, 3))
                            loginDialog.show()
                            (target as ForgotPasswordFragment).dismiss()
                            return
                        }
                    } catch (exc: Exception) {
                        // A malformed FAIL_CFCODE_WRONG reply falls back to the first wrong-code
                        // message, but with listener code 4, so it differs from a real code 1 only
                        // in that number.
                        val loginDialog = AlertDialogBuilder((target as ForgotPasswordFragment).activity)
                        loginDialog.setTitle(R.string.forgot_password_status_title)
                        loginDialog.setMessage(R.string.forgot_password_status_wrong_confirmation_code)
                        loginDialog.setNeutralButton(R.string.neutral_button, ForgotPasswordErrorDialogListener(this, 4))
                        loginDialog.show()
                        return
                    }

                } else if (result == "FAIL_CHANGE_PASSWORD_FAILED") {
                    // This reply and FAIL_NO_PW_REQUEST_FOUND show the same failed message. They
                    // differ only in listener code, 5 here and 6 in the next branch.
                    val loginDialog = AlertDialogBuilder((target as ForgotPasswordFragment).activity)
                    loginDialog.setTitle(R.string.forgot_password_status_title)
                    loginDialog.setMessage(R.string.forgot_password_status_failed)
                    loginDialog.setNeutralButton(R.string.neutral_button, ForgotPasswordErrorDialogListener(this, 5))
                    loginDialog.show()
                } else if (result == "FAIL_NO_PW_REQUEST_FOUND") {
                    // Same text as the branch above, passed with listener code 6.
                    val loginDialog = AlertDialogBuilder((target as ForgotPasswordFragment).activity)
                    loginDialog.setTitle(R.string.forgot_password_status_title)
                    loginDialog.setMessage(R.string.forgot_password_status_failed)
                    loginDialog.setNeutralButton(R.string.neutral_button, ForgotPasswordErrorDialogListener(this, 6))
                    loginDialog.show()
                } else if (result == "FAIL_USER_ACCOUNT_DISABLED") {
                    // Shows the same disabled-account text as a wrong-code number other than 1 or
                    // 2. This branch uses listener code 7 and leaves the fragment open.
                    val loginDialog = AlertDialogBuilder((target as ForgotPasswordFragment).activity)
                    loginDialog.setTitle(R.string.forgot_password_status_title)
                    loginDialog.setMessage(R.string.forgot_password_status_account_disabled)
                    loginDialog.setNeutralButton(R.string.neutral_button, ForgotPasswordErrorDialogListener(this, 7))
                    loginDialog.show()
                } else if (result == "FAIL_USER_NOT_FOUND") {
                    // No listener is passed here, unlike the branches above, so pressing the
                    // button runs no code of this class.
                    val loginDialog = AlertDialogBuilder((target as ForgotPasswordFragment).activity)
                    loginDialog.setTitle(R.string.forgot_password_status_title)
                    loginDialog.setMessage(R.string.forgot_password_status_useraccount_not_found)
                    loginDialog.setNeutralButton(R.string.neutral_button, null)
                    loginDialog.show()
                } else if (result == "FAIL_INVALID_CREDENTIALS") {
                    // Invalid credentials get the same account-not-found text and the same button
                    // with no listener as the branch above.
                    val loginDialog = AlertDialogBuilder((target as ForgotPasswordFragment).activity)
                    loginDialog.setTitle(R.string.forgot_password_status_title)
                    loginDialog.setMessage(R.string.forgot_password_status_useraccount_not_found)
                    loginDialog.setNeutralButton(R.string.neutral_button, null)
                    loginDialog.show()
                } else if (result == "FAIL_COULD_NOT_SEND_MAIL") {
                    // A reply saying the mail could not be sent gets the generic try-again toast
                    // rather than a dialog.
                    Toast.makeText((target as ForgotPasswordFragment).activity, R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show()
                } else if (result == "FAIL_COULD_NOT_SEND_MAIL") {
                    Toast.makeText((target as ForgotPasswordFragment).activity, R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show()
                } else {
                    // Every other reply gets the same generic toast. That includes
                    // NO_VALID_USERNAME_OR_MAIL from doInBackground and any server text not
                    // matched above.
                    Toast.makeText((target as ForgotPasswordFragment).activity, R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show()
                }
                return
            }
            1 -> {
                // doInBackground always returns null in mode 1, so the cast to Void? succeeds.
                super.onPostExecute(result_s as Void?)
                try {
                    // The fragment may have been collected, or its activity closed, while the list
                    // was being built. In that case no views are added.
                    val fragment = (target as WeakReference<*>).get() as CommentListFragment?
                    val fragmentActivity = fragment?.activity
                    if (fragment == null || fragmentActivity == null || fragmentActivity.isFinishing || fragmentActivity.isDestroyed) {
                        return
                    }
                    // Walks the list that was sorted in doInBackground, so the views appear in
                    // that order.
                    val it = fragment.comments!!.iterator()
                    // count is how many comment views this loop has added so far. nextCount is
                    // that number after the current comment is added.
                    var count = 0
                    // show the first 50 comments; a 51st is shown directly, more are behind the button
                    while (it.hasNext()) {
                        val comment = it.next()
                        val nextCount = count + 1
                        // Stops once 50 views are in. With 51 comments, the 50th pass adds view
                        // 50, sees nextCount 50 and size 51, and adds index 50 by position; the
                        // next pass breaks at count 50, giving 51 views. With 120 comments, that
                        // pass adds the button instead. With 30 comments, the loop ends on its
                        // own.
                        if (count >= 50) {
                            break
                        }
                        // Called once per shown comment on the UI thread, so the views go into the
                        // fragment in call order.
                        fragment.addCommentView(comment, false)
                        // True only on the pass that adds the 50th view, and only when more
                        // comments remain after it.
                        if (nextCount == 50 && fragment.comments!!.size > 50) {
                            if (fragment.comments!!.size == 51) {
                                // Index 50 is the 51st comment. The iterator never returns it,
                                // because the next pass breaks first, so it is not added twice.
                                fragment.addCommentView(fragment.comments!![50], false)
                            } else {
                                // addView throws if the button still has a parent, so it is
                                // detached first. It is then appended after the comment views, at
                                // the end of commentListLayout.
                                fragment.commentListLayout.removeView(fragment.showMoreButton)
                                if (fragment.showMoreButton!!.parent != null) fragment.commentListLayout.removeView(fragment.showMoreButton)
                                // The button becomes the last child of commentListLayout, after
                                // the 50 comment views.
                                fragment.commentListLayout.addView(fragment.showMoreButton)
                            }
                        }
                        // count advances only after the view is added, so the break test compares
                        // against views already shown.
                        count = nextCount
                    }
                    // Runs after the loop for every list size, including an empty list where no
                    // view was added.
                    CommentListFragment.updateNoCommentsVisibility(fragment)
                } catch (exc: Exception) {
                    // Failures such as a null comments list or an error while adding a view are
                    // logged. Views that were already added stay.
                    app.log.AppResourceHolder.getInstance().logException(exc)
                }
                return
            }
            else -> {
                // In mode 2 the result is null when loadMarkerIcons failed, and that null is still
                // stored.
                val result = result_s as PreloadResult?
                super.onPostExecute(result)
                // target is the WeakReference set at the start of loadMarkerIcons. If the
                // preloader has been collected, the result is dropped.
                val preloader = (target as WeakReference<*>).get() as CurrencyPreloader?
                if (preloader != null) {
                    // Hands the icons to the preloader on the UI thread. This is the only place
                    // the task writes into the preloader.
                    preloader.result = result
                }
            }
        }
    }

    /**
     * Both branches only call the base method, so no mode does any setup before the background
     * work.
     */
    override fun onPreExecute() {
        when (mode) {
            2 -> super.onPreExecute()
            else -> super.onPreExecute()
        }
    }

    /**
     * Builds every icon the map needs in one pass and returns them bundled in a PreloadResult.
     * Each drawable is looked up by name, scaled to a fixed dp size and wrapped in a
     * BitmapDescriptor. Any exception discards the whole batch and returns null, so callers never
     * get a partial set.
     */
    override fun loadMarkerIcons(vararg params: CurrencyPreloader): PreloadResult? {
        return try {
            // The preloader is stored first, so onPostExecute can find it even if a later step
            // throws. An empty argument list throws here, returns null and leaves target
            // unchanged.
            target = WeakReference(params[0])
            val ctx = params[0].appContext
            // A null appContext makes ctx!! throw a NullPointerException, which the first catch
            // handles.
            val mLargeIcon = BitmapFactory.decodeResource(ctx!!.resources, R.drawable.map_home)
            // Sizes are converted from dp so the icons keep the same physical size on screens of
            // different density. Width and height are equal, so the bitmaps are square.
            val iconWidth = AppUtils.getInstance().dpToPx(23)
            val iconHeight = AppUtils.getInstance().dpToPx(23)

            // The decoded home icon is scaled to 23 by 23 dp through AppUtils.scaleBitmap and
            // becomes largeIcon.
            val scaledLargeIcon = AppUtils.scaleBitmap(mLargeIcon, iconWidth, iconHeight, true)
            val locationMarker = BitmapFactory.decodeResource(ctx.resources, R.drawable.geolocationmarker)

            val thumbnailWidth = AppUtils.getInstance().dpToPx(10)
            val thumbnailHeight = AppUtils.getInstance().dpToPx(10)
            // The location marker is scaled much smaller, to 10 by 10 dp, and becomes the
            // thumbnail.
            val scaledThumbnail = AppUtils.scaleBitmap(locationMarker, thumbnailWidth, thumbnailHeight, true)
            // Holds the single-marker descriptors, keyed by the drawable name without its marker_
            // prefix. Keys are built from the letters s, f, h and c in that order, 15 combinations
            // per group. There are four groups, plain, _fav, _sel and _sel_fav, for 60 entries in
            // all.
            val markerDrawableMap = HashMap<Any, Any?>()
            // All 60 single markers share this 37 dp square size.
            val mMarkerSize = AppUtils.getInstance().dpToPx(37)


            // Runs before any BitmapDescriptorFactory call below. Locking on the MapsInit class keeps two preloads
            // from running initialize at the same time.
            synchronized(MapsInit::class.java) { MapsInit.initialize(ctx) }
            // getIdentifier looks up the drawable by name in this app's package. It returns 0 for
            // an unknown name, and getDrawable(0) then throws Resources.NotFoundException, so one
            // misspelled name makes the whole preload return null. In every line below, the key
            // equals the drawable name without marker_.
            var mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sfhc", "drawable", ctx.packageName))
            // fromBitmap needs the maps library set up by the initialize call above. Each
            // descriptor holds a bitmap drawn from the drawable at 37 by 37 dp.
            markerDrawableMap["sfhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sfh", "drawable", ctx.packageName))
            markerDrawableMap["sfh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sfc", "drawable", ctx.packageName))

            markerDrawableMap["sfc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_shc", "drawable", ctx.packageName))
            markerDrawableMap["shc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_fhc", "drawable", ctx.packageName))
            markerDrawableMap["fhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sf", "drawable", ctx.packageName))
            markerDrawableMap["sf"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sh", "drawable", ctx.packageName))
            markerDrawableMap["sh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sc", "drawable", ctx.packageName))
            markerDrawableMap["sc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_fh", "drawable", ctx.packageName))
            markerDrawableMap["fh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_fc", "drawable", ctx.packageName))
            markerDrawableMap["fc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_hc", "drawable", ctx.packageName))
            markerDrawableMap["hc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_s", "drawable", ctx.packageName))
            markerDrawableMap["s"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_f", "drawable", ctx.packageName))
            markerDrawableMap["f"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_h", "drawable", ctx.packageName))
            markerDrawableMap["h"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_c", "drawable", ctx.packageName))
            markerDrawableMap["c"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))

            // Second group: the same 15 letter combinations with the _fav suffix, at the same
            // size.
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sfhc_fav", "drawable", ctx.packageName))
            markerDrawableMap["sfhc_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sfh_fav", "drawable", ctx.packageName))
            markerDrawableMap["sfh_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sfc_fav", "drawable", ctx.packageName))
            markerDrawableMap["sfc_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_shc_fav", "drawable", ctx.packageName))
            markerDrawableMap["shc_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_fhc_fav", "drawable", ctx.packageName))
            markerDrawableMap["fhc_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sf_fav", "drawable", ctx.packageName))
            markerDrawableMap["sf_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sh_fav", "drawable", ctx.packageName))
            markerDrawableMap["sh_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sc_fav", "drawable", ctx.packageName))
            markerDrawableMap["sc_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_fh_fav", "drawable", ctx.packageName))
            markerDrawableMap["fh_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_fc_fav", "drawable", ctx.packageName))
            markerDrawableMap["fc_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_hc_fav", "drawable", ctx.packageName))
            markerDrawableMap["hc_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_s_fav", "drawable", ctx.packageName))
            markerDrawableMap["s_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_f_fav", "drawable", ctx.packageName))
            markerDrawableMap["f_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_h_fav", "drawable", ctx.packageName))
            markerDrawableMap["h_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_c_fav", "drawable", ctx.packageName))
            markerDrawableMap["c_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))

            // Third group: the _sel variants of the same 15 combinations.
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sfhc_sel", "drawable", ctx.packageName))
            markerDrawableMap["sfhc_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sfh_sel", "drawable", ctx.packageName))
            markerDrawableMap["sfh_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sfc_sel", "drawable", ctx.packageName))
            markerDrawableMap["sfc_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_shc_sel", "drawable", ctx.packageName))
            markerDrawableMap["shc_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_fhc_sel", "drawable", ctx.packageName))
            markerDrawableMap["fhc_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sf_sel", "drawable", ctx.packageName))
            markerDrawableMap["sf_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sh_sel", "drawable", ctx.packageName))
            markerDrawableMap["sh_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sc_sel", "drawable", ctx.packageName))
            markerDrawableMap["sc_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_fh_sel", "drawable", ctx.packageName))
            markerDrawableMap["fh_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_fc_sel", "drawable", ctx.packageName))
            markerDrawableMap["fc_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_hc_sel", "drawable", ctx.packageName))
            markerDrawableMap["hc_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_s_sel", "drawable", ctx.packageName))
            markerDrawableMap["s_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_f_sel", "drawable", ctx.packageName))
            markerDrawableMap["f_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_h_sel", "drawable", ctx.packageName))
            markerDrawableMap["h_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_c_sel", "drawable", ctx.packageName))
            markerDrawableMap["c_sel"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))

            // Fourth group: the _sel_fav variants, which complete the 60 single-marker entries.
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sfhc_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["sfhc_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sfh_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["sfh_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sfc_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["sfc_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_shc_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["shc_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_fhc_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["fhc_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sf_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["sf_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sh_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["sh_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_sc_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["sc_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_fh_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["fh_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_fc_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["fc_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_hc_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["hc_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_s_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["s_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_f_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["f_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_h_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["h_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_c_sel_fav", "drawable", ctx.packageName))
            markerDrawableMap["c_sel_fav"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mMarkerSize, mMarkerSize, mMarker))

            // Holds the cluster descriptors, keyed like the markers but with names of the form
            // cluster_N_letters. Counts 5 to 10 and 20 each have the 11 combinations of two or
            // more letters. Counts 50, 100, 200, 500 and 1000 have only sfhc, for 82 entries in
            // all.
            val labelDrawableMap = java.util.HashMap<Any, Any?>()
            // Cluster icons for counts 5 to 9 are drawn at 61 dp, larger than the 37 dp single
            // markers.
            var mSize = AppUtils.getInstance().dpToPx(61)
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_5_sfhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_5_sfhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_5_sfh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_5_sfh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_5_sfc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_5_sfc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_5_shc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_5_shc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_5_fhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_5_fhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_5_sf", "drawable", ctx.packageName))
            labelDrawableMap["cluster_5_sf"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_5_sh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_5_sh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_5_sc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_5_sc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_5_fh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_5_fh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_5_fc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_5_fc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_5_hc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_5_hc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))

            // Count 6 group, with the same 11 combinations at 61 dp.
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_6_sfhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_6_sfhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_6_sfh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_6_sfh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_6_sfc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_6_sfc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_6_shc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_6_shc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_6_fhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_6_fhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_6_sf", "drawable", ctx.packageName))
            labelDrawableMap["cluster_6_sf"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_6_sh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_6_sh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_6_sc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_6_sc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_6_fh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_6_fh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_6_fc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_6_fc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_6_hc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_6_hc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))

            // Count 7 group at 61 dp. The order of these lines does not matter, since each one
            // writes its own key.
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_7_sfhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_7_sfhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_7_sfh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_7_sfh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_7_sfc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_7_sfc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_7_shc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_7_shc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_7_fhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_7_fhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_7_sf", "drawable", ctx.packageName))
            labelDrawableMap["cluster_7_sf"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_7_sh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_7_sh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_7_sc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_7_sc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_7_fh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_7_fh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_7_fc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_7_fc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_7_hc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_7_hc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))

            // Count 8 group, with 11 combinations at 61 dp.
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_8_sfhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_8_sfhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_8_sfh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_8_sfh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_8_sfc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_8_sfc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_8_shc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_8_shc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_8_fhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_8_fhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_8_sf", "drawable", ctx.packageName))
            labelDrawableMap["cluster_8_sf"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_8_sh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_8_sh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_8_sc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_8_sc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_8_fh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_8_fh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_8_fc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_8_fc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_8_hc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_8_hc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))

            // Count 9 group, the last one drawn at 61 dp.
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_9_sfhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_9_sfhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_9_sfh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_9_sfh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_9_sfc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_9_sfc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_9_shc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_9_shc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_9_fhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_9_fhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_9_sf", "drawable", ctx.packageName))
            labelDrawableMap["cluster_9_sf"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_9_sh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_9_sh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_9_sc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_9_sc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_9_fh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_9_fh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_9_fc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_9_fc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_9_hc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_9_hc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))

            // From here, counts 10, 20 and 50 use 57 dp. mSize is reassigned, so each line uses
            // whatever size was set last above it.
            mSize = AppUtils.getInstance().dpToPx(57)

            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_10_sfhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_10_sfhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_10_sfh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_10_sfh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_10_sfc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_10_sfc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_10_shc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_10_shc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_10_fhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_10_fhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_10_sf", "drawable", ctx.packageName))
            labelDrawableMap["cluster_10_sf"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_10_sh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_10_sh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_10_sc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_10_sc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_10_fh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_10_fh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_10_fc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_10_fc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_10_hc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_10_hc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))

            // Count 20 group, with 11 combinations at 57 dp.
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_20_sfhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_20_sfhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_20_sfh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_20_sfh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_20_sfc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_20_sfc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_20_shc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_20_shc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_20_fhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_20_fhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_20_sf", "drawable", ctx.packageName))
            labelDrawableMap["cluster_20_sf"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_20_sh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_20_sh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_20_sc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_20_sc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_20_fh", "drawable", ctx.packageName))
            labelDrawableMap["cluster_20_fh"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_20_fc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_20_fc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_20_hc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_20_hc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))

            // Count 50 has only the sfhc icon, at 57 dp.
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_50_sfhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_50_sfhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))

            // The four largest counts, 100 to 1000, use 56 dp and have only the sfhc icon each.
            mSize = AppUtils.getInstance().dpToPx(56)
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_100_sfhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_100_sfhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_200_sfhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_200_sfhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_500_sfhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_500_sfhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))
            mMarker = ctx.resources.getDrawable(ctx.resources.getIdentifier("marker_cluster_1000_sfhc", "drawable", ctx.packageName))
            labelDrawableMap["cluster_1000_sfhc"] = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToScaledBitmap(mSize, mSize, mMarker))

            // Bundles the two maps and the two scaled bitmaps. The descriptors are all created
            // here on the worker thread and only handed over in onPostExecute.
            val result = PreloadResult()
            result.labelMap = labelDrawableMap
            result.indexMap = markerDrawableMap
            result.largeIcon = scaledLargeIcon
            result.thumbnail = scaledThumbnail

            // The last expression of the try is the method's return value.
            result
        } catch (npex: NullPointerException) {
            // A NullPointerException is logged as a generic message when Play Services are
            // unavailable, and as the original exception otherwise. Either way, null is returned.
            if (!AppUtils.getInstance().isPlayServicesAvailable()) app.log.AppResourceHolder.getInstance().logException(Exception("NullPointerException probably caused by not installed PlayServices."))
            else
                app.log.AppResourceHolder.getInstance().logException(npex)
            null
        } catch (exc: Exception) {
            // Any other failure, such as a missing drawable, is logged and also yields null.
            app.log.AppResourceHolder.getInstance().logException(exc)
            null
        }
    }
}
