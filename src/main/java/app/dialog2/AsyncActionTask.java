/*
 * Runs one of six background jobs in a single AsyncTask, chosen by which constructor built it:
 * staging media for a web dialog, deleting a comment, updating a profile page, changing chat
 * permission, changing newsletter subscription, or sending a store update. Each constructor fixes
 * taskType and fills the untyped fields target, state, extra and payload with that job's objects.
 * doInBackground and onPostExecute both switch on taskType and cast those fields back, so a
 * field's meaning depends entirely on the constructor used. The background step sends the request
 * and may stash its argument in a field, and the UI-thread step turns the reply string into
 * dialog, cache, preference or view updates. Fragments and the activity are held through
 * WeakReference and checked before use.
 */
package app.dialog2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import app.account.OnlineSettingsFragment;
import app.comments.BitmapSaveTask;
import app.comments.CommentListFragment;
import app.comments.CommentStatusHandler;
import app.comments.Commentable;
import app.comments.ProgressDialogHandler;
import app.log.AppResourceHolder;
import app.storefinder.ui.EditStoreDialogClickListener;
import app.sync.AppUtils;
import app.sync.SyncManager;
import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.marketfinder.MarketGroup;
import de.quasania.quasania.projects.MultiActionDialogClickListener;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.PublicSewingDiaryItem;
import de.quasania.quasania.storefinder.EditStoreActivity;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.user.ProfileDialogClickListener;
import de.quasania.quasania.user.UserProfileFragment;
import de.quasania.quasania.user.UserSettings;

import network.RequestTask;
import network.ServerEndpoints;

import sdk.SdkConfig;

import app.dialog.AlertDialogBuilder;

import util.ComparisonUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;

public final class AsyncActionTask extends AsyncTask
{
    /**
     * taskType of the media-staging constructor. Both switches match it with the literal 0, so
     * changing this constant alone reroutes nothing.
     */
    public static final int DEFAULT_TYPE = 0;

    /**
     * Set by the constructor to a value from 0 to 5 and never changed afterwards. Both switches
     * dispatch on it, and 5 (the profile update) lands in the default branch, which would also
     * take any other value.
     */
    public final int taskType;

    /**
     * Content depends on taskType: the dialog action name for 0, a WeakReference to the owning
     * fragment or activity for 1, 4 and 5, and the ProgressDialog for 2 and 3.
     */
    public final Object target;
    /**
     * Holds the CancelableDialog for 0 and the ProgressDialog for 1 and 4. For 2, 3 and 5,
     * doInBackground overwrites it with the requested value so that onPostExecute can apply it
     * once the server answers.
     */
    public Object state;
    /**
     * Holds the per-item upload exceptions for 0 and the Handler to wrap in a Messenger for 1, 4
     * and 5. For 2 and 3 it holds the ListPreference or CheckBoxPreference to update.
     */
    public Object extra;
    /**
     * Holds the dialog parameters Bundle for 0 and 4, and the Comment being deleted for 1, which
     * is set in doInBackground. For 2 and 3 it holds a WeakReference to the settings fragment, and
     * for 5 the ProgressDialog.
     */
    public Object payload;

    /**
     * Media-staging task: action becomes the last path segment of the dialog URL, and extras is
     * read for a string array under media. If that array is absent, the task ends with the generic
     * staging failure.
     */
    public AsyncActionTask(
            CancelableDialog paramCancelableDialog,
            String action,
            Bundle extras) {

        super();

        taskType = DEFAULT_TYPE;

        state  = paramCancelableDialog;
        target = action;
        payload = extras;
        // Starts empty so that onPostExecute can scan it without a null check, even when no media
        // array was given and doInBackground never resized it.
        extra = (Object) new Exception[0];
    }

    /**
     * Comment-deletion task. The Comment itself arrives later as the first execute argument, and
     * the fragment is held weakly so an open task does not keep a closed screen alive.
     */
    public AsyncActionTask(
            CommentListFragment paramCommentListFragment,
            CommentStatusHandler paramCommentStatusHandler,
            ProgressDialog paramProgressDialog) {

        super();

        taskType = 1;

        target = new WeakReference<CommentListFragment>(paramCommentListFragment);
        extra  = paramCommentStatusHandler;
        state  = paramProgressDialog;
    }

    /**
     * Chat-permission task. The new value arrives as an Integer execute argument and, on success,
     * is written into the given ListPreference.
     */
    public AsyncActionTask(
            ProgressDialog paramProgressDialog,
            OnlineSettingsFragment paramOnlineSettingsFragment,
            ListPreference paramListPreference) {

        super();

        taskType = 2;

        target  = paramProgressDialog;
        payload = new WeakReference<OnlineSettingsFragment>(paramOnlineSettingsFragment);
        extra   = paramListPreference;
    }

    /**
     * Newsletter task. The requested Boolean arrives as the execute argument, and the status the
     * server reports is shown in the given CheckBoxPreference.
     */
    public AsyncActionTask(
            ProgressDialog paramProgressDialog,
            OnlineSettingsFragment paramOnlineSettingsFragment,
            CheckBoxPreference paramCheckBoxPreference) {

        super();

        taskType = 3;

        target  = paramProgressDialog;
        payload = new WeakReference<OnlineSettingsFragment>(paramOnlineSettingsFragment);
        extra   = paramCheckBoxPreference;
    }

    /**
     * Store-update task. The update text arrives as the first String execute argument, and the
     * activity is held weakly because onPostExecute must check that it is still alive before
     * showing dialogs.
     */
    public AsyncActionTask(
            EditStoreActivity paramEditStoreActivity,
            ProgressDialogHandler paramProgressDialogHandler,
            ProgressDialog paramProgressDialog,
            Bundle extras) {

        super();

        taskType = 4;

        target  = new WeakReference<EditStoreActivity>(paramEditStoreActivity);
        extra   = paramProgressDialogHandler;
        state   = paramProgressDialog;
        payload = extras;
    }

    /**
     * Profile-update task. The UserSettings arrive as the first execute argument; state stays null
     * here until doInBackground stores them.
     */
    public AsyncActionTask(
            UserProfileFragment paramUserProfileFragment,
            ProgressDialog paramProgressDialog,
            ProgressDialogHandler paramProgressDialogHandler) {

        super();

        taskType = 5;

        target  = new WeakReference<UserProfileFragment>(paramUserProfileFragment);
        payload = paramProgressDialog;
        extra   = paramProgressDialogHandler;
    }

    /**
     * Runs off the UI thread and casts the execute arguments per type (Comment[], UserSettings[],
     * Integer[], Boolean[] or String[]), reading only element 0; type 0 ignores them. The return
     * value goes to onPostExecute: a String array for 0 and the server reply otherwise, with null
     * meaning no result.
     */
    @Override
    public final Object doInBackground(Object[] paramArrayOfObject)
    {
        Object str1 = null;

        switch(taskType)
        {
            // stage local media for the web dialog
            case 0:
            {
                Bundle bundle   = (Bundle) payload;
                String[] media  = bundle.getStringArray("media");

                if (media != null)
                {
                    String[] mediaUrls = new String[media.length];
                    // Gives one exception slot per media item, aligned with mediaUrls by index, in
                    // place of the empty default. onPostExecute reports the first non-null slot.
                    extra = (Object) new Exception[media.length];
                    // Starts at one count per item. Web URIs count down right here, while uploaded
                    // items hand the latch to their listener, so await below waits on both kinds.
                    final CountDownLatch countDownLatch = new CountDownLatch(media.length);
                    // Collects every started upload so that cancellation or an exception can
                    // cancel them all.
                    final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();

                    AccessToken accessToken = AccessToken.getCurrentAccessToken();

                    try
                    {
                        // n is the last index. For an empty array it is -1, so the loop is
                        // skipped, the latch starts at zero, await returns at once and the result
                        // is an empty array.
                        int n = media.length - 1;

                        if (n >= 0)
                        {
                            int m = 0;

                            while (true)
                            {
                                int i1 = m + 1;

                                // Checked before each item. On cancellation, every upload queued
                                // so far is cancelled and null is returned; AsyncTask then calls
                                // onCancelled instead of onPostExecute.
                                if (isCancelled())
                                {
                                    Iterator iterable = ((Iterable) queue).iterator();

                                    while (iterable.hasNext())
                                    {
                                        final RequestTask promise = (RequestTask) iterable.next();
                                        promise.cancel(true);
                                    }

                                    return str1;
                                }

                                Uri uri = Uri.parse(
                                        media[m]);

                                // The schemes http, https and fbstaging are matched ignoring case,
                                // so HTTPS also counts. Such items are copied into the result as
                                // they are, with no upload.
                                boolean isWebUri =
                                        (uri != null)
                                        &&
                                        (kotlin.text.StringsKt.equals("http", uri.getScheme(), true) || kotlin.text.StringsKt.equals("https", uri.getScheme(), true) || kotlin.text.StringsKt.equals("fbstaging", uri.getScheme(), true));

                                if (isWebUri)
                                {
                                    mediaUrls[m] = uri.toString();
                                    countDownLatch.countDown();
                                }
                                else
                                {
                                    // The listener gets the result array, the index m, this task
                                    // and the latch, which ties its callback to this item's slot.
                                    final NoteEditFragment listener =
                                            new NoteEditFragment(mediaUrls, m, this, countDownLatch);

                                    RequestTask promise =
                                            ComparisonUtils.newUploadRequest(
                                                accessToken,
                                                uri,
                                                listener).executeAsync();

                                    queue.add(promise);
                                }

                                // i1 is the next index. With two items (n = 1), the pass for m = 0
                                // continues with m = 1, and the pass for m = 1 sees i1 = 2 > 1 and
                                // stops, so each index is visited once.
                                if (i1 > n)
                                {
                                    break;
                                }

                                m = i1;
                            }
                        }

                        // Blocks this background thread until the latch reaches zero. An interrupt
                        // lands in the catch below with the result still null.
                        countDownLatch.await();
                        str1 = mediaUrls;
                    }
                    catch (Exception ex)
                    {
                        // Any failure, including an interrupted wait, cancels all started uploads
                        // and leaves the result null. Unless a per-item exception was recorded,
                        // onPostExecute then reports the generic staging failure.
                        Iterator iterable2 = ((Iterable) queue).iterator();

                        while (iterable2.hasNext())
                        {
                            final RequestTask promise = (RequestTask) iterable2.next();
                            promise.cancel(true);
                        }
                    }
                }

                return str1;
            }

            // delete comment
            case 1:
            {
                Messenger messenger;

                // A missing array or a missing first Comment returns null. If the fragment is
                // still alive, onPostExecute shows that as the try-again toast.
                if ((Comment[]) paramArrayOfObject != null && ((Comment[]) paramArrayOfObject)[0] != null)
                {
                    // Kept so that onPostExecute knows which comment to remove and whose replies
                    // to look for.
                    payload = ((Comment[]) paramArrayOfObject)[0];

                    messenger = new Messenger((Handler) extra);

                    // If the fragment has already been collected, the request is never sent.
                    CommentListFragment fragment = (CommentListFragment) ((WeakReference) target).get();
                    if (fragment == null)
                    {
                        return null;
                    }
                    str1 =
                            SyncManager.getInstance().updateComment(
                                    fragment.subject,
                                    ((Comment[]) paramArrayOfObject)[0].getId2(),
                                    null,
                                    true,
                                    messenger,
                                    Boolean.FALSE);
                }

                return str1;
            }

            // update profile page
            default:
            {
                Messenger messenger;

                try {
                    // Stored so that onPostExecute can read isShared when the reply carries no
                    // photo part.
                    state = ((UserSettings[]) paramArrayOfObject)[0];
                    messenger = new Messenger((Handler) extra);

                    str1 = SyncManager.getInstance().updateProfilePage(
                            ((UserSettings[]) paramArrayOfObject)[0].name,
                            ((UserSettings[]) paramArrayOfObject)[0].isPrivate,
                            ((UserSettings[]) paramArrayOfObject)[0].isShared,
                            ((UserSettings[]) paramArrayOfObject)[0].file,
                            ((UserSettings[]) paramArrayOfObject)[0].summary,
                            ((UserSettings[]) paramArrayOfObject)[0].category,
                            ((UserSettings[]) paramArrayOfObject)[0].tagsFirst,
                            ((UserSettings[]) paramArrayOfObject)[0].tagsSecond,
                            ((UserSettings[]) paramArrayOfObject)[0].tagsThird,
                            ((UserSettings[]) paramArrayOfObject)[0].tagsFourth,
                            ((UserSettings[]) paramArrayOfObject)[0].footer,
                            messenger,
                            Boolean.FALSE
                    );
                }
                catch (Exception ex)
                {
                    // Any exception is logged and null is returned, and onPostExecute then only
                    // dismisses the progress dialog.
                    AppResourceHolder.getInstance().logException(ex);
                }

                return str1;
            }

            // set chatable
            case 2:
            {
                // The requested value is kept so that onPostExecute can save exactly this value
                // after a success reply.
                state = ((Integer[]) paramArrayOfObject)[0];
                str1 = SyncManager.getInstance().setChatable(((Integer[]) paramArrayOfObject)[0], Boolean.FALSE);
                return str1;
            }

            // set newsletter subscription
            case 3:
            {
                // Kept as the fallback status for when the success reply has no status part.
                state = ((Boolean[]) paramArrayOfObject)[0];
                str1 = SyncManager.getInstance().subscribeNewsletter(((Boolean[]) paramArrayOfObject)[0], Boolean.FALSE);
                return str1;
            }

            // update store
            case 4:
            {
                // Only the first String is sent. After the task finishes, the reply is compared
                // with OK_RECEIVED.
                str1 = SyncManager.getInstance().sendStoreUpdate(
                        ((String[]) paramArrayOfObject)[0],
                        new Messenger((Handler) extra),
                        Boolean.FALSE);

                return str1;
            }
        }
    }

    /**
     * Runs on the UI thread with the doInBackground result and turns each reply string into UI,
     * cache or preference updates. Branches 2 to 5 do nothing at all when the owning screen is
     * gone, while branch 1 then only dismisses its dialog.
     */
    @Override
    public final void onPostExecute(
            Object paramObject
    )
    {
        switch(taskType)
        {
            // stage local media for the web dialog
            case 0:
            {
                String[] mediaUrls = (String[]) paramObject;
                // Dismissed before any outcome is reported, so error handling and content setup
                // both run with the progress dialog already gone.
                Dialog dialog = ((CancelableDialog) state).progressDialog;
                if (dialog != null)
                {
                    dialog.dismiss();
                }

                // Per-item exceptions take priority over everything else: the first non-null one
                // is passed to handleError and nothing is staged.
                for (Exception exception : (Exception[]) extra)
                {
                    if (exception != null)
                    {
                        ((CancelableDialog) state).handleError(exception);
                        return;
                    }
                }

                // Null comes from a missing media array or from the catch in doInBackground.
                if (mediaUrls == null)
                {
                    ((CancelableDialog) state).handleError(
                            (FacebookException) (Object) new FacebookException("Failed to stage photos for web dialog"));

                    return;
                }

                List list = kotlin.collections.ArraysKt.asList(mediaUrls);
                // An empty slot means an item never received a URL, so the whole result is
                // rejected. For example, [url, null] fails even though one item succeeded.
                if (list.contains(null))
                {
                    ((CancelableDialog) state).handleError(
                            (FacebookException) (Object) new FacebookException("Failed to stage photos for web dialog"));

                    return;
                }

                Bundle bundle  = (Bundle) payload;
                JSONArray jsonArrayList = new JSONArray(
                        (Collection) list);

                // A JSONArray is none of the types tested in this chain, so the final branch
                // stores its JSON text as a String under media, replacing the original array in
                // the Bundle.
                if ((Object) jsonArrayList instanceof Boolean)
                {
                    bundle.putBoolean("media", (Boolean) (Object) jsonArrayList);
                }
                else if ((Object) jsonArrayList instanceof boolean[])
                {
                    bundle.putBooleanArray("media", (boolean[]) (Object) jsonArrayList);
                }
                else if ((Object) jsonArrayList instanceof Double)
                {
                    bundle.putDouble("media", ((Number) (Object) jsonArrayList).doubleValue());
                }
                else if ((Object) jsonArrayList instanceof double[])
                {
                    bundle.putDoubleArray("media", (double[]) (Object) jsonArrayList);
                }
                else if ((Object) jsonArrayList instanceof Integer)
                {
                    bundle.putInt("media", ((Number) (Object) jsonArrayList).intValue());
                }
                else if ((Object) jsonArrayList instanceof int[])
                {
                    bundle.putIntArray("media", (int[]) (Object) jsonArrayList);
                }
                else if ((Object) jsonArrayList instanceof Long)
                {
                    bundle.putLong("media", ((Number) (Object) jsonArrayList).longValue());
                }
                else if ((Object) jsonArrayList instanceof long[])
                {
                    bundle.putLongArray("media", (long[]) (Object) jsonArrayList);
                }
                else if ((Object) jsonArrayList instanceof String)
                {
                    bundle.putString("media", (String) (Object) jsonArrayList);
                }
                else
                {
                    bundle.putString("media", jsonArrayList.toString());
                }

                String str2 = SdkConfig.getAuthority();
                String str4 = (String) target;
                String str6 = ServerEndpoints.getPathPrefix();

                StringBuilder stringBuilder = new StringBuilder();

                stringBuilder.append(str6);
                // The path is the endpoint prefix, then /dialog/, then the action, so prefix P
                // with action A gives P/dialog/A.
                stringBuilder.append("/dialog/");
                stringBuilder.append(str4);

                final String str7 = stringBuilder.toString();

                // The URI combines the SDK authority, this path and the Bundle, which now carries
                // the staged media JSON; the dialog keeps its string form in url.
                Uri uri = MagazineConfirmListener.buildUri((Bundle) payload, str2, str7);

                ((CancelableDialog) state).url = uri.toString();

                ImageView imageView = ((CancelableDialog) state).closeImage;

                // The close image must exist at this point. If it does not, an
                // IllegalStateException is thrown after url has already been set.
                if (imageView == null)
                {
                    throw new IllegalStateException("Required value was null.".toString());
                }

                // setUpContent receives half the close image's intrinsic drawable width plus one,
                // using integer division, so a width of 40 or of 41 both give 21.
                final int intrinsicWidth = imageView.getDrawable().getIntrinsicWidth();

                ((CancelableDialog) state).setUpContent(intrinsicWidth / 2 + 1);
                return;
            }

            // delete comment
            case 1:
            {
                String str = (String) paramObject;
                try
                {
                    super.onPostExecute(str);

                    // If the fragment was collected or its activity is gone, only the progress
                    // dialog is dismissed and the local lists stay untouched.
                    CommentListFragment commentListFragment = (CommentListFragment) ((WeakReference) target).get();
                    if
                    (
                        // fragment or its activity is gone
                        commentListFragment == null
                            ||
                        commentListFragment.getActivity() == null
                            ||
                        commentListFragment.getActivity().isFinishing()
                            ||
                        commentListFragment.getActivity().isDestroyed())
                    {
                        ((ProgressDialog) state).dismiss();
                    }
                    else
                    {
                        // Null covers both a failed request and a skipped one, where the comment
                        // was missing or the fragment was gone in the background.
                        if (str == null)
                        {
                            ((ProgressDialog) state).dismiss();

                            Toast.makeText(
                                    commentListFragment.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();

                        }
                        else if (str.startsWith("OK_COMMENT_DELETED"))
                        {
                            // also remove the replies to the deleted comment
                            Set<Comment> commentsToRemove = new HashSet<>();
                            // Any reply that starts with OK_COMMENT_DELETED counts as success. The
                            // set holds each comment once, with the deleted one included first.
                            commentsToRemove.add((Comment) payload);

                            for (Comment comment : (ArrayList<Comment>) commentListFragment.comments)
                            {
                                // Only direct replies are collected, meaning those whose replyTo
                                // equals the deleted comment's id; replies to those replies stay.
                                // The identity check skips the deleted comment itself.
                                if
                                (
                                    comment != (Comment) payload && comment.getReplyTo() != null && comment.getReplyTo().equals(((Comment) payload).getId2())
                                )
                                {
                                    commentsToRemove.add(comment);
                                }
                            }

                            // Removal happens in a second loop so the comments list is not changed
                            // while it is being iterated, which would throw
                            // ConcurrentModificationException.
                            for (Comment comment : commentsToRemove)
                            {
                                Commentable commentable = commentListFragment.subject;

                                // remove the comment from the cached model it belongs to
                                if (commentable instanceof Store)
                                {
                                    SyncManager syncManager = SyncManager.getInstance();
                                    // The subject's getType value is used as the key into the
                                    // cached store map.
                                    int commentableId = commentListFragment.subject.getType();
                                    int commentId = comment.getId2();
                                    ConcurrentHashMap stores = syncManager.stores;

                                    // Only a store already cached in SyncManager is edited, after
                                    // which syncAds(false) runs. An error here is logged without
                                    // stopping the loop.
                                    if (stores != null && stores.containsKey(commentableId))
                                    {
                                        try
                                        {
                                            ((Store) syncManager.stores.get(commentableId)).getComments().remove(Integer.valueOf(commentId));
                                            syncManager.syncAds(false);
                                        }
                                        catch (Exception ex)
                                        {
                                            AppResourceHolder.getInstance().logException(ex);
                                        }
                                    }
                                }
                                else if (commentable instanceof MarketGroup)
                                {
                                    SyncManager syncManager = SyncManager.getInstance();
                                    int commentableId = commentListFragment.subject.getType();
                                    int commentId = comment.getId2();
                                    ConcurrentHashMap marketGroups = syncManager.marketGroups;

                                    // Same pattern as stores: only a cached market group is
                                    // edited, syncMarkets(false) follows, and errors are only
                                    // logged.
                                    if (marketGroups != null && marketGroups.containsKey(commentableId))
                                    {
                                        try
                                        {
                                            ((MarketGroup) syncManager.marketGroups.get(commentableId)).getComments().remove(Integer.valueOf(commentId));
                                            syncManager.syncMarkets(false);
                                        }
                                        catch (Exception ex)
                                        {
                                            AppResourceHolder.getInstance().logException(ex);
                                        }
                                    }
                                }
                                else if (commentable instanceof PublicSewingDiaryItem || commentable instanceof Project)
                                {
                                    // Boxing the id makes this a remove-by-value call, whereas on
                                    // a List a plain int would pick remove-by-index. Diary items
                                    // and projects are edited directly, with no sync call.
                                    commentable.getComments().remove(Integer.valueOf(comment.getId2()));
                                }

                                // Hiding the view and dropping its map entry are wrapped together,
                                // so a comment with no view only logs and the loop continues.
                                try
                                {
                                    ((View) commentListFragment.commentViews.get(comment)).setVisibility(View.GONE);
                                    commentListFragment.commentViews.remove(comment);
                                }
                                catch (Exception ex)
                                {
                                    AppResourceHolder.getInstance().logException(ex);
                                }

                                // The comment leaves the fragment's list even if the view step
                                // above failed.
                                commentListFragment.comments.remove(comment);
                            }

                            CommentListFragment.updateNoCommentsVisibility(commentListFragment);

                            ((ProgressDialog) state).dismiss();

                        }

                        else if (str.equals("FAIL_COMMENT_DELETION_FAILED"))
                        {
                            ((ProgressDialog) state).dismiss();

                            Toast.makeText(
                                    commentListFragment.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();

                        }

                        else
                        {
                            ((ProgressDialog) state).dismiss();

                            Toast.makeText(
                                    commentListFragment.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
                        }

                        // Runs after every outcome while the fragment is alive, so the empty-list
                        // display always matches the current list.
                        CommentListFragment.updateNoCommentsVisibility(commentListFragment);

                    }
                }

                catch (Exception e)
                {
                    // Any exception in this branch, including one from a dismiss, is logged and
                    // swallowed.
                    AppResourceHolder.getInstance().logException(e);
                }

                return;
            }

            // update profile page
            default:
            {
                String paramString = (String) paramObject;
                try {
                    super.onPostExecute(paramString);
                    UserProfileFragment userProfileFragment = (UserProfileFragment) ((WeakReference) target).get();

                    // Everything below needs a live fragment and activity; if either is gone,
                    // nothing happens and the progress dialog is not dismissed.
                    if (
                            userProfileFragment != null
                                    &&
                                    userProfileFragment.getActivity() != null
                                    &&
                                    !userProfileFragment.getActivity().isDestroyed()
                                    &&
                                    !userProfileFragment.getActivity().isFinishing()
                    )
                    {
                        // A null result, which comes from any exception in doInBackground, only
                        // dismisses the dialog and shows no message.
                        if (paramString == null)
                        {
                            ((ProgressDialog) payload).dismiss();
                        }
                        else if (paramString.startsWith("OK_PROFILE_UPDATED"))
                        {
                            try
                            {
                                // Splitting on ~@ with limit -1 keeps trailing empty parts. The
                                // third part carries fileName=photoId=photoFileName, so
                                // a.jpg=42=p42.jpg gives id 42; a non-numeric id or a missing
                                // piece throws and is logged by the catch below.
                                String[] split = paramString.split("~@", -1);

                                // Fewer than three parts means the reply carries no photo.
                                if (split.length >= 3)
                                {
                                    String[] filenameAndPhotoId = split[2].split("=", -1);
                                    String fileName = filenameAndPhotoId[0];
                                    int photoId = Integer.valueOf(filenameAndPhotoId[1]);
                                    String photoFileName = filenameAndPhotoId[2];
                                    SyncManager.getInstance().savePhoto(
                                            photoId,
                                            photoFileName,
                                            false);

                                    // The locally picked file is reused only when its name matches
                                    // the file name the server sent back.
                                    if (userProfileFragment.photoFile != null &&
                                            app.sync.AppUtils.getInstance().fileNameFromPath(userProfileFragment.photoFile.getName()).equals(fileName)
                                    )
                                    {
                                        // Copies the picked file into cacheDir under the server's
                                        // file name when that photo is not cached yet.
                                        if (!SyncManager.getInstance().isPhotoCached(photoId))
                                        {
                                            app.sync.AppUtils.getInstance().copyFile(
                                                    userProfileFragment.photoFile, new File(SyncManager.getInstance().cacheDir, photoFileName));
                                        }

                                        // When the photo is not downloaded yet, the picked file is
                                        // decoded, scaled to 250 by 250 and saved under photoDir.
                                        if (!SyncManager.getInstance().isPhotoDownloaded(photoId))
                                        {
                                            Bitmap decodeFile = BitmapFactory.decodeFile(userProfileFragment.photoFile.getAbsolutePath());

                                            Bitmap smallerPhoto = app.sync.AppUtils.getInstance().scaleBitmap(decodeFile, 250, 250, false);

                                            final app.comments.BitmapSaveTask bitmapSaveTask =
                                                    new app.comments.BitmapSaveTask(
                                                            new File(SyncManager.getInstance().photoDir, photoFileName),
                                                            smallerPhoto,
                                                            2);

                                            bitmapSaveTask.executeOnExecutor(app.comments.BitmapSaveTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                            // get() waits for the save on the pool thread to
                                            // finish, so setPhotoId below runs after the file is
                                            // written. A failed save throws and skips the rest of
                                            // this block.
                                            bitmapSaveTask.get();
                                        }
                                    }

                                    // Records the new photo id only after the local copies are in
                                    // place.
                                    SyncManager.getInstance().setPhotoId(
                                            photoId,
                                            true,
                                            true);
                                }
                                else if (((UserSettings) state).isShared)
                                {
                                    // With no photo part but isShared set, the photo id is cleared
                                    // by passing null.
                                    SyncManager.getInstance().setPhotoId(
                                            null,
                                            true,
                                            true);
                                }
                                // Drops this user's entry from adStates, then dismisses the
                                // dialog, leaves edit mode and restarts the activity.
                                SyncManager.getInstance().adStates.remove(userProfileFragment.user.getUserId());
                                ((ProgressDialog) payload).dismiss();
                                UserProfileFragment.cancelEdit(userProfileFragment);
                                userProfileFragment.restartActivity();
                            }
                            catch (Exception ex)
                            {
                                AppResourceHolder.getInstance().logException(ex);
                            }
                            ((ProgressDialog) payload).dismiss();

                            // Runs whether or not the try above failed: the dialog is dismissed
                            // again and the picked photo file is deleted, since any copies it
                            // needed were already made above.
                            if (userProfileFragment.photoFile != null && userProfileFragment.photoFile.exists())
                            {
                                userProfileFragment.photoFile.delete();
                            }
                        }
                        else if (paramString.equals("FAIL_PHOTO_BANNED"))
                        {
                            ((ProgressDialog) payload).dismiss();

                            // Each known failure code gets a non-cancelable alert with its own
                            // message and a plain OK button.
                            AlertDialogBuilder builder = new AlertDialogBuilder(userProfileFragment.getActivity());
                            builder.setTitle(R.string.update_profile_fail_title);
                            builder.setMessage(R.string.update_profile_fail_photo_banned);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.ok_button,  null);
                            builder.show();
                        }
                        else if (paramString.equals("FAIL_UPLOAD_FAILED"))
                        {
                            ((ProgressDialog) payload).dismiss();

                            AlertDialogBuilder builder = new AlertDialogBuilder(userProfileFragment.getActivity());
                            builder.setTitle(R.string.update_profile_fail_title);
                            builder.setMessage(R.string.update_profile_fail_upload_failed);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.ok_button, null);
                            builder.show();
                        }
                        else if (paramString.equals("FAIL_PROFILE_UPDATE_FAILED"))
                        {
                            ((ProgressDialog) payload).dismiss();
                            AlertDialogBuilder builder = new AlertDialogBuilder(userProfileFragment.getActivity());
                            builder.setTitle(R.string.update_profile_fail_title);
                            builder.setMessage(R.string.fail_error_try_again_later);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.ok_button,  null);
                            builder.show();

                        }
                        else
                        {
                            ((ProgressDialog) payload).dismiss();
                            AlertDialogBuilder builder = new AlertDialogBuilder(userProfileFragment.getActivity());
                            builder.setTitle(R.string.update_profile_fail_title);
                            builder.setMessage(R.string.fail_error_try_again_later);
                            builder.setCancelable(false);
                            // Only an unrecognized reply wires its OK button to a
                            // ProfileDialogClickListener with code 6.
                            builder.setPositiveButton(R.string.ok_button,  new ProfileDialogClickListener(userProfileFragment, 6));
                            builder.show();
                        }
                    }
                }
                catch (Exception ex)
                {
                    AppResourceHolder.getInstance().logException(ex);
                }
                return;
            }

            // set chatable
            case 2:
            {
                String str = (String) paramObject;

                super.onPostExecute(str);

                OnlineSettingsFragment onlineSettingsFragment = (OnlineSettingsFragment) ((WeakReference) payload).get();
                // Proceeds when the fragment still exists and either has no activity or has one
                // that is neither finishing nor destroyed. Otherwise nothing is done, not even
                // dismissing the dialog.
                if
                (
                    onlineSettingsFragment != null
                        &&
                    (
                        onlineSettingsFragment.getActivity() == null
                        ||
                        (
                            !onlineSettingsFragment.getActivity().isFinishing()
                                &&
                            !onlineSettingsFragment.getActivity().isDestroyed()
                        )
                    )
                )
                {

                    ((ProgressDialog) target).dismiss();

                    // No reply at all is shown with the same try-again alert as an unknown reply.
                    if (str == null)
                    {
                        AlertDialogBuilder builder = new AlertDialogBuilder(onlineSettingsFragment.getActivity());
                        builder.setTitle(R.string.preferences_chatable_change_status_title);
                        builder.setMessage(R.string.fail_error_try_again_later);
                        builder.setPositiveButton(R.string.neutral_button, null);
                        builder.show();

                    }
                    else if (str.startsWith("OK_SET_CHATABLE"))
                    {
                        // Success saves the requested value under us_userChatable and shows it in
                        // the ListPreference as text, so 2 becomes "2".
                        Integer newChatableValue = (Integer) state;
                        SyncManager.getInstance().putPrefForUser((Integer) state, "us_userChatable");
                        ((ListPreference) extra).setValue(String.valueOf(newChatableValue));
                        onlineSettingsFragment.updateChatPermissionSummary();
                    }
                    else
                    {
                        AlertDialogBuilder builder = new AlertDialogBuilder(onlineSettingsFragment.getActivity());
                        builder.setTitle(R.string.preferences_chatable_change_status_title);
                        builder.setMessage(R.string.fail_error_try_again_later);
                        builder.setPositiveButton(R.string.neutral_button, null);
                        builder.show();
                    }

                }
                return;
            }

            // set newsletter subscription
            case 3:
            {
                String str = (String) paramObject;

                super.onPostExecute(str);

                OnlineSettingsFragment onlineSettingsFragment = (OnlineSettingsFragment) ((WeakReference) payload).get();
                // Same liveness rule as the chat branch: an existing fragment with no activity, or
                // with a live activity, passes.
                if
                (
                    onlineSettingsFragment != null
                        &&
                    (
                        onlineSettingsFragment.getActivity() == null
                            ||
                                (
                                    !onlineSettingsFragment.getActivity().isFinishing()
                                        &&
                                    !onlineSettingsFragment.getActivity().isDestroyed()
                                )
                    )
                )
                {

                    ((ProgressDialog) target).dismiss();

                    if (str == null)
                    {
                        AlertDialogBuilder builder = new AlertDialogBuilder(onlineSettingsFragment.getActivity());
                        builder.setTitle(R.string.preferences_newsletter_subscription_change_status_title);
                        builder.setMessage(R.string.fail_error_try_again_later);
                        builder.setPositiveButton(R.string.neutral_button, null);
                        builder.show();

                    }
                    else if (str.startsWith("OK_SET_SUBSCRIPTION_STATUS"))
                    {
                        Boolean currentSubscriptionStatus = (Boolean) state;

                        try
                        {
                            // The status comes from the part after the first ~@: "1" means
                            // subscribed and anything else means not, so
                            // OK_SET_SUBSCRIPTION_STATUS~@1 gives true. With no such part, the
                            // index error is logged and the requested value from state is kept.
                            currentSubscriptionStatus = "1".equals(str.split("~@")[1]);
                        }
                        catch (Exception ex)
                        {
                            AppResourceHolder.getInstance().logException(ex);
                        }

                        // The stored status is the requested value in state, while the checkbox
                        // below shows the parsed value. us_newsletterNotSet is set to false in the
                        // next line.
                        SyncManager.getInstance().putPrefForUser((Boolean) state, "us_newsletterSubscriptionStatus");

                        SyncManager.getInstance().putPrefForUser(Boolean.FALSE,     "us_newsletterNotSet");

                        ((CheckBoxPreference) extra).setChecked(currentSubscriptionStatus);

                    }
                    else if (str.equals("FAIL_COULD_NOT_UPDATE_SUBSCRIPTION_STATUS"))
                    {
                        AlertDialogBuilder builder = new AlertDialogBuilder(onlineSettingsFragment.getActivity());
                        builder.setTitle(R.string.preferences_newsletter_subscription_change_status_title);
                        builder.setMessage(R.string.fail_error_try_again_later);
                        builder.setPositiveButton(R.string.neutral_button, null);
                        builder.show();

                    }
                    else
                    {
                        AlertDialogBuilder builder = new AlertDialogBuilder(onlineSettingsFragment.getActivity());
                        builder.setTitle(R.string.preferences_newsletter_subscription_change_status_title);
                        builder.setMessage(R.string.fail_error_try_again_later);
                        builder.setPositiveButton(R.string.neutral_button, null);
                        builder.show();

                    }

                }

                return;
            }

            // update store
            case 4:
            {
                String str = (String) paramObject;

                super.onPostExecute(str);

                EditStoreActivity editStoreActivity = (EditStoreActivity) ((WeakReference) target).get();
                // Nothing happens, not even dismissing, when the activity is gone, destroyed or
                // finishing.
                if
                (
                    editStoreActivity != null
                        &&
                    !editStoreActivity.isDestroyed()
                        &&
                    !editStoreActivity.isFinishing()
                )
                {
                    ((ProgressDialog) state).dismiss();

                    // Only the exact reply OK_RECEIVED counts as success. Null or any other text,
                    // including text that merely starts with it, leads to the non-cancelable retry
                    // dialog.
                    if (str == null || !str.equals("OK_RECEIVED"))
                    {
                        AlertDialogBuilder builder = new AlertDialogBuilder(editStoreActivity);
                        builder.setTitle(R.string.edit_store_sending_progress_failed_title);
                        builder.setMessage(R.string.edit_store_sending_progress_failed_message);
                        builder.setCancelable(false);
                        builder.setNegativeButton(R.string.cancel_button, new EditStoreDialogClickListener(editStoreActivity, 2));
                        // The send-again button gets this task, code 6 and the activity, while the
                        // cancel button gets an EditStoreDialogClickListener with code 2.
                        builder.setPositiveButton(R.string.edit_store_sending_progress_failed_button_send_again, new MultiActionDialogClickListener(this, 6, editStoreActivity));
                        builder.show();
                    }
                    else
                    {
                        AlertDialogBuilder builder = new AlertDialogBuilder(editStoreActivity);
                        builder.setTitle(R.string.edit_store_sending_progress_thank_you_header);
                        builder.setMessage(R.string.edit_store_sending_progress_thank_you_text);
                        builder.setCancelable(false);
                        // On success the OK button gets an EditStoreDialogClickListener with code
                        // 1.
                        builder.setPositiveButton(R.string.ok_button, new EditStoreDialogClickListener(editStoreActivity, 1));
                        builder.show();
                    }
                }

                return;
            }
        }
    }
}
