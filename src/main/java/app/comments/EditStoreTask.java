/*
 * Runs one of two background jobs and applies the result on the UI thread. Mode 0 uploads a
 * comment draft through SyncManager. On success it parses the server reply, files any returned
 * photos into the cache and photo directories, and inserts the new Comment into the store, market
 * group, diary item or project it belongs to. Mode 1 geocodes a store address and drives the
 * confirmation or failure dialogs of EditStoreActivity. The constructor used fixes mode, and both
 * callbacks switch on it, so payload, data and the result are cast to the types that mode implies.
 */
package app.comments;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Messenger;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.marketfinder.MarketGroup;
import de.quasania.quasania.projects.MultiActionDialogClickListener;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectDialogClickListener;
import de.quasania.quasania.projects.PublicSewingDiaryItem;
import de.quasania.quasania.storefinder.EditStoreActivity;
import de.quasania.quasania.storefinder.Store;

import app.dialog.AlertDialogBuilder;

import app.log.AppResourceHolder;
import app.storefinder.ui.StoreAddress;
import app.sync.AppUtils;
import app.sync.SyncManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Raw AsyncTask: params, progress and result are plain Objects, so every cast below depends on
 * mode matching the constructor that built the task.
 */
public final class EditStoreTask extends AsyncTask
{
    /**
     * Only mode 0 has a named constant; any other value, set to 1 by the geocoding constructors,
     * falls into the default branches.
     */
    public static final int MODE_UPLOAD = 0;

    // 0 = upload a comment, 1 = geocode a store address
    public int mode;
    // CommentDraft (mode 0) or address (mode 1)
    public Object data;

    /**
     * Dismissed here once the result arrives, and only if the fragment or activity it belongs to
     * is still alive.
     */
    public final ProgressDialog progressDialog;
    public final int index;
    public final Object payload; // handler (mode 0) or name (mode 1)
    /**
     * Weak so a closed screen can be collected while the task runs; get() may return null, which
     * both modes check before use.
     */
    public final WeakReference activityRef;

    /**
     * Upload constructor: data stays null until doInBackground stores the draft, and index is
     * fixed at 0.
     */
    public EditStoreTask(final WriteCommentFragment activity, final ProgressDialog dlg, final PostCommentHandler handler) {
        this.mode = 0;
        this.activityRef = new WeakReference(activity);
        this.progressDialog = dlg;
        this.payload = handler;
        this.index = 0;
    }

    /**
     * Geocoding constructor: the address is kept in data, but doInBackground geocodes the string
     * passed to execute instead.
     */
    public EditStoreTask(final EditStoreActivity activity, final ProgressDialog dlg, final int index, final String name, final String address) {
        this.mode = 1;
        this.activityRef = new WeakReference(activity);
        this.progressDialog = dlg;
        this.index = index;
        this.payload = name;
        this.data = address;
    }

    /**
     * Delegates to the five-argument constructor; flags is not stored.
     */
    public EditStoreTask(final EditStoreActivity activity, final ProgressDialog dlg, final int index, final String name, final String address, final int flags) {
        this(activity, dlg, index, name, address);
    }

    /**
     * Accepts only a bare file name such as p55.jpg. sub/p55.jpg fails because File.getName()
     * returns just p55.jpg. Null, empty, ".", ".." and any name with a backslash are rejected
     * before that test.
     */
    private static boolean isPlainFileName(final String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('\\') < 0 && name.equals(new File(name).getName());
    }

    @Override
    public final Object doInBackground(final Object[] params) {
        // Runs on a worker thread and only calls the upload or the geocoder; all UI work waits for
        // onPostExecute.
        switch (this.mode) {
            case MODE_UPLOAD: {
                final CommentDraft[] drafts = (CommentDraft[]) params;
                // Keeps the draft so onPostExecute can read its text when it builds the local
                // Comment.
                this.data = drafts[0];
                final CommentDraft draft = drafts[0];
                // The handler is wrapped in a Messenger for the upload call; the returned String,
                // possibly null, is the reply that onPostExecute parses.
                return SyncManager.getInstance().uploadComment(draft.subject, draft.text, draft.files, draft.parentId, new Messenger((Handler) this.payload), Boolean.valueOf(false));
            }
            default: {
                final String[] addresses = (String[]) params;
                final EditStoreActivity activity = (EditStoreActivity)this.activityRef.get();
                // A collected, destroyed or finishing activity skips the lookup and returns the
                // same flag pair as an I/O failure.
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                    return new StoreAddress(null, true, false);
                }
                // Uses the German locale and asks for at most one match.
                Geocoder geoCoder = new Geocoder(activity, Locale.GERMAN);
                try {
                    List<Address> results = geoCoder.getFromLocationName(addresses[0], 1);
                    // No match gives a different flag pair than an I/O failure, so onPostExecute
                    // can offer to continue with the unchecked address instead of showing a
                    // network error.
                    if (results.size() == 0) {
                        return new StoreAddress(null, false, true);
                    }
                    return new StoreAddress(results.get(0), false, false);
                }
                catch (IOException e) {
                    // A geocoder I/O failure returns the same pair as the dead-activity case
                    // above.
                    return new StoreAddress(null, true, false);
                }
            }
        }
    }

    @Override
    public final void onPostExecute(final Object obj) {
        // Runs on the UI thread with what doInBackground returned: a String reply in mode 0, a
        // StoreAddress in mode 1.
        switch (this.mode) {
            case MODE_UPLOAD: {
                final String str = (String)obj;
                super.onPostExecute(str);
                final WriteCommentFragment activity = (WriteCommentFragment)this.activityRef.get();
                if (activity == null) {
                    return;
                }
                // The fragment must still belong to a live activity, because every branch below
                // shows a toast or dialog on it.
                if (activity.getActivity() == null || activity.getActivity().isFinishing() || activity.getActivity().isDestroyed()) {
                    return;
                }
                // Cleared first so a failed or unparseable reply leaves no stale parent id; it is
                // set again only after parts[2] parses.
                activity.pendingId = null;
                // A null reply is reported as a connection problem, and the draft and the picked
                // images stay in place.
                if (str == null) {
                    this.progressDialog.dismiss();
                    Toast.makeText(activity.getActivity(), R.string.fail_check_internet_connection, Toast.LENGTH_LONG).show();
                    return;
                }
                else {
                    if (str.startsWith("OK_COMMENT_CREATED")) {
                        try {
                            // Fields are split on "~@": tag, new comment id, parent id, timestamp,
                            // then one original=photoId=storedName entry per photo. For
                            // OK_COMMENT_CREATED~@12~@7~@1000~@a.jpg=55=p55.jpg this gives id 12,
                            // parent 7, timestamp 1000 and photo 55 stored as p55.jpg. Limit -1
                            // keeps trailing empty fields, so they fail the checks instead of
                            // vanishing.
                            final String[] parts = str.split("~@", -1);
                            // With fewer than four fields all local updates are skipped, but the
                            // success cleanup below still runs.
                            if (parts.length >= 4) {
                                // A non-numeric id, parent or timestamp throws
                                // NumberFormatException, which the outer catch turns into the
                                // saved-but-not-displayed toast.
                                final int id = Integer.valueOf(parts[1]);
                                final int parentId = Integer.valueOf(parts[2]);
                                activity.pendingId = parentId;
                                final long timestamp = Long.valueOf(parts[3]);
                                ArrayList<Integer> newPhotoIds = new ArrayList<Integer>();
                                if (parts.length > 4) {
                                    for (int a = 4; a < parts.length; a++) {
                                        final String[] datas = parts[a].split("=", -1);
                                        // An entry is skipped silently if it lacks exactly three
                                        // "="-separated parts or its stored name is not a plain
                                        // file name. That name is later used as a file inside
                                        // cacheDir and photoDir.
                                        if (datas.length == 3 && isPlainFileName(datas[2])) {
                                            final String origName = datas[0];
                                            final int photoId = Integer.valueOf(datas[1]);
                                            final String photoName = datas[2];
                                            newPhotoIds.add(photoId);
                                            // Each accepted photo is registered with SyncManager,
                                            // even when none of the picked images matches its
                                            // original name.
                                            SyncManager.getInstance().savePhoto(photoId, photoName, false);
                                            // The original name is matched against up to three
                                            // picked images in order, and the first match supplies
                                            // the local file.
                                            if (activity.tmpSelectedImage[0] != null && AppUtils.getInstance().fileNameFromPath(activity.tmpSelectedImage[0].getName()).equals(origName)) {
                                                if (!SyncManager.getInstance().isPhotoCached(photoId)) {
                                                    // Copies the full picked file into the cache under
                                                    // the server-assigned name, unless that photo is
                                                    // already cached.
                                                    AppUtils.getInstance().copyFile(activity.tmpSelectedImage[0], new File(SyncManager.getInstance().cacheDir, photoName));
                                                }
                                                if (!SyncManager.getInstance().isPhotoDownloaded(photoId)) {
                                                    // Writes a copy scaled through scaleBitmap with 250
                                                    // by 250 into photoDir; get() waits for that save to
                                                    // finish before the next entry is handled.
                                                    Bitmap bm = BitmapFactory.decodeFile(activity.tmpSelectedImage[0].getAbsolutePath());
                                                    bm = AppUtils.getInstance().scaleBitmap(bm, 250, 250, false);
                                                    BitmapSaveTask photoSaveThreadLoop = new BitmapSaveTask(new File(SyncManager.getInstance().photoDir, photoName), bm, 0);
                                                    photoSaveThreadLoop.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                                    photoSaveThreadLoop.get();
                                                }
                                            }
                                            else if (activity.tmpSelectedImage[1] != null && AppUtils.getInstance().fileNameFromPath(activity.tmpSelectedImage[1].getName()).equals(origName)) {
                                                if (!SyncManager.getInstance().isPhotoCached(photoId)) {
                                                    AppUtils.getInstance().copyFile(activity.tmpSelectedImage[1], new File(SyncManager.getInstance().cacheDir, photoName));
                                                }
                                                if (!SyncManager.getInstance().isPhotoDownloaded(photoId)) {
                                                    Bitmap bm = BitmapFactory.decodeFile(activity.tmpSelectedImage[1].getAbsolutePath());
                                                    bm = AppUtils.getInstance().scaleBitmap(bm, 250, 250, false);
                                                    BitmapSaveTask photoSaveThreadLoop = new BitmapSaveTask(new File(SyncManager.getInstance().photoDir, photoName), bm, 0);
                                                    photoSaveThreadLoop.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                                    photoSaveThreadLoop.get();
                                                }
                                            }
                                            else if (activity.tmpSelectedImage[2] != null && AppUtils.getInstance().fileNameFromPath(activity.tmpSelectedImage[2].getName()).equals(origName)) {
                                                if (!SyncManager.getInstance().isPhotoCached(photoId)) {
                                                    AppUtils.getInstance().copyFile(activity.tmpSelectedImage[2], new File(SyncManager.getInstance().cacheDir, photoName));
                                                }
                                                if (!SyncManager.getInstance().isPhotoDownloaded(photoId)) {
                                                    Bitmap bm = BitmapFactory.decodeFile(activity.tmpSelectedImage[2].getAbsolutePath());
                                                    bm = AppUtils.getInstance().scaleBitmap(bm, 250, 250, false);
                                                    BitmapSaveTask photoSaveThreadLoop = new BitmapSaveTask(new File(SyncManager.getInstance().photoDir, photoName), bm, 0);
                                                    photoSaveThreadLoop.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                                    photoSaveThreadLoop.get();
                                                }
                                            }
                                        }
                                    }
                                }
                                // Store and MarketGroup subjects are looked up in SyncManager's
                                // shared maps by subject.getType(), so the comment reaches the
                                // cached copy there. If the map is null or lacks that key, nothing
                                // is inserted.
                                if (activity.subject instanceof Store) {
                                    final SyncManager syncManager = SyncManager.getInstance();
                                    final int type = activity.subject.getType();
                                    // Created and updated time are both the server timestamp, and
                                    // the comment is keyed by getId2() in the store's comment map.
                                    final Comment createdComment = new Comment("commentStore", activity.pendingId, id, ((CommentDraft)this.data).text, "DE", null, null, timestamp, timestamp, newPhotoIds, false, null, null);
                                    final ConcurrentHashMap stores = syncManager.stores;
                                    if (stores != null && stores.containsKey(type)) {
                                        try {
                                            ((Store)syncManager.stores.get(type)).getComments().put(createdComment.getId2(), createdComment);
                                            // A failure while inserting or syncing is only logged,
                                            // and the success path continues.
                                            syncManager.syncAds(false);
                                        }
                                        catch (Exception exception) {
                                            AppResourceHolder.getInstance().logException(exception);
                                        }
                                    }
                                }
                                else if (activity.subject instanceof MarketGroup) {
                                    final SyncManager syncManager = SyncManager.getInstance();
                                    final int type = activity.subject.getType();
                                    final Comment createdComment = new Comment("commentMarket", activity.pendingId, id, ((CommentDraft)this.data).text, "DE", null, null, timestamp, timestamp, newPhotoIds, false, null, null);
                                    final ConcurrentHashMap marketGroups = syncManager.marketGroups;
                                    if (marketGroups != null && marketGroups.containsKey(type)) {
                                        try {
                                            ((MarketGroup)syncManager.marketGroups.get(type)).getComments().put(createdComment.getId2(), createdComment);
                                            // Same insert and refresh for the market group's
                                            // cached copy.
                                            syncManager.syncMarkets(false);
                                        }
                                        catch (Exception exception) {
                                            AppResourceHolder.getInstance().logException(exception);
                                        }
                                    }
                                }
                                else if (activity.subject instanceof PublicSewingDiaryItem) {
                                    final PublicSewingDiaryItem item = (PublicSewingDiaryItem)activity.subject;
                                    final Comment createdComment = new Comment("commentProject", activity.pendingId, id, ((CommentDraft)this.data).text, "DE", null, null, timestamp, timestamp, newPhotoIds, false, activity.pendingIndex, null);
                                    try {
                                        item.getComments().put(createdComment.getId2(), createdComment);
                                    }
                                    catch (Exception exception) {
                                        AppResourceHolder.getInstance().logException(exception);
                                    }
                                }
                                else if (activity.subject instanceof Project) {
                                    Comment createdComment = new Comment("commentProject", activity.pendingId, id, ((CommentDraft)this.data).text, "DE", null, null, timestamp, timestamp, newPhotoIds, false, activity.pendingIndex, null);
                                    // For a reply, the original comment is taken from the
                                    // project's map by pendingIndex and linked. A failed lookup is
                                    // only logged, and the reply is kept without its original.
                                    if (activity.pendingIndex != null) {
                                        try {
                                            createdComment.replyOriginalComment = (Comment)((Project)activity.subject).getComments().get(activity.pendingIndex);
                                        }
                                        catch (Exception exception) {
                                            AppResourceHolder.getInstance().logException(exception);
                                        }
                                    }
                                    // Unlike the other branches, this map is keyed by pendingId,
                                    // the parent id from the reply. This put has no inner try, so
                                    // a failure reaches the outer catch.
                                    activity.subject.getComments().put(activity.pendingId, createdComment);
                                }
                            }
                        }
                        catch (Exception exception2) {
                            // Any parsing or insertion failure after a successful upload is logged
                            // and shown as saved but not displayed; cleanup and closing still
                            // follow.
                            AppResourceHolder.getInstance().logException(exception2);
                            Toast.makeText(activity.getActivity(), R.string.write_comment_comment_saved_but_not_displayed, Toast.LENGTH_LONG).show();
                        }
                        // Deletes each picked temporary image that still exists and clears its
                        // slot; a slot whose file is already gone keeps its reference.
                        for (int a2 = 0; a2 < 3; ++a2) {
                            if (activity.tmpSelectedImage[a2] != null && activity.tmpSelectedImage[a2].exists()) {
                                activity.tmpSelectedImage[a2].delete();
                                activity.tmpSelectedImage[a2] = null;
                            }
                        }
                        this.progressDialog.dismiss();
                        // The form is closed only here and in the banned-photo case; other
                        // failures keep it open so the user can retry.
                        activity.cancelComment();
                    }
                    else if (str.equals("FAIL_COMMENT_CREATION_FAILED")) {
                        this.progressDialog.dismiss();
                        Toast.makeText(activity.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
                    }
                    else if (str.equals("FAIL_PHOTO_BANNED")) {
                        this.progressDialog.dismiss();
                        Toast.makeText(activity.getActivity(), R.string.write_comment_fail_photo_banned, Toast.LENGTH_LONG).show();
                        // A banned photo clears all three image slots without deleting their
                        // files, then closes the form.
                        activity.tmpSelectedImage[0] = (activity.tmpSelectedImage[1] = (activity.tmpSelectedImage[2] = null));
                        activity.cancelComment();
                    }
                    else if (str.equals("FAIL_STORE_NOT_FOUND")) {
                        this.progressDialog.dismiss();
                        Toast.makeText(activity.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
                    }
                    else if (str.equals("FAIL_USER_NOT_FOUND")) {
                        this.progressDialog.dismiss();
                        Toast.makeText(activity.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
                    }
                    else if (str.equals("FAIL_MARKET_NOT_FOUND")) {
                        this.progressDialog.dismiss();
                        Toast.makeText(activity.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
                    }
                    else if (str.equals("FAIL_MARKET_GROUP_NOT_FOUND")) {
                        this.progressDialog.dismiss();
                        Toast.makeText(activity.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
                    }
                    else if (str.equals("FAIL_UPLOAD_FAILED")) {
                        this.progressDialog.dismiss();
                        Toast.makeText(activity.getActivity(), R.string.write_comment_fail_upload_failed, Toast.LENGTH_LONG).show();
                    }
                    else {
                        this.progressDialog.dismiss();
                        Toast.makeText(activity.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            }
            default: {
                final StoreAddress result = (StoreAddress)obj;
                super.onPostExecute(result);
                final EditStoreActivity activity2 = (EditStoreActivity)this.activityRef.get();
                // If the activity is gone, the result is dropped and the progress dialog is left
                // as it is.
                if (activity2 == null || activity2.isDestroyed() || activity2.isFinishing()) {
                    return;
                }
                this.progressDialog.dismiss();
                // Stored on the activity before any dialog opens, so the dialog listeners can read
                // it.
                activity2.geoResult = result;
                // A found address opens a non-cancelable prompt. Its OK listener receives this
                // task, the activity, the result and action code 2.
                if (result.address != null) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity2);
                    builder.setTitle(R.string.edit_store_select_marker_position_title);
                    builder.setMessage(R.string.edit_store_select_marker_position);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.ok_button, new ProjectDialogClickListener(this, activity2, result, 2));
                    builder.show();
                }
                else {
                    // Without an address, one flag shows a network-error toast and stops, and the
                    // other opens the address-check dialog. With neither flag set, nothing more is
                    // shown.
                    if (result.isPrimary) {
                        Toast.makeText(activity2, R.string.rate_fail_network_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (result.isVerified) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity2);
                        builder.setTitle(R.string.edit_store_check_address_failed_dialg_title);
                        // The message differs for a new store, where store is null, and an
                        // existing one.
                        builder.setMessage((activity2.store == null) ? R.string.edit_store_check_address_failed_dialog_message_new_store : R.string.edit_store_check_address_failed_dialog_message_existing_store);
                        builder.setCancelable(false);
                        // Back has no listener, so it only closes the dialog; continue passes
                        // action code 5 to the shared listener.
                        builder.setNegativeButton(R.string.edit_store_check_address_failed_dialog_back, null);
                        builder.setPositiveButton(R.string.edit_store_check_address_failed_dialog_continue, new MultiActionDialogClickListener(this, 5, activity2));
                        builder.show();
                    }
                }
                break;
            }
        }
    }
}
