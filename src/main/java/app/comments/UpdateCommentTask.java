/*
 * Sends an edited comment text to the server off the main thread. On success it applies the change
 * to the copy held in the app, so the change shows without a pull. doInBackground calls
 * SyncManager.updateComment with a Messenger around the status handler, which lets progress
 * messages reach the UI during the call. onPostExecute then interprets the returned string. The
 * fragment and both text views are held weakly. The progress dialog is dismissed on every path,
 * but the edit dialog only on success, so the user can retry after a failure.
 */
package app.comments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Messenger;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.quasania.quasania.R;
import de.quasania.quasania.comment.Comment;
import de.quasania.quasania.marketfinder.MarketGroup;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.PublicSewingDiaryItem;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.views.LightFontTextView;
import de.quasania.quasania.views.RegularFontTextView;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public final class UpdateCommentTask extends AsyncTask<CommentWithText, Void, String> {
    // Commenting-related
    public final AlertDialog dialog;
    public final WeakReference<CommentListFragment> fragmentRef;
    public final WeakReference<LightFontTextView> lightViewRef;
    public final WeakReference<RegularFontTextView> regularViewRef;
    public final Handler handler;
    public final ProgressDialog progress;
    public final Comment comment;
    /**
     * Set on the worker thread in doInBackground and read in onPostExecute once the task
     * completes.
     */
    public CommentWithText pending;

    public UpdateCommentTask(CommentListFragment fragment, ProgressDialog pDialog, CommentStatusHandler handler, Comment comment, AlertDialog dialog, LightFontTextView lightTV, RegularFontTextView regularTV) {
        this.fragmentRef = new WeakReference(fragment);
        this.progress = pDialog;
        this.handler = handler;
        this.dialog = dialog;
        this.lightViewRef = new WeakReference(lightTV);
        this.regularViewRef = new WeakReference(regularTV);
        this.comment = comment;
    }

    @Override
    public final String doInBackground(CommentWithText... items) {
        // Only the first item is used. A null array or null first item returns null, which
        // onPostExecute shows as a generic error.
        if (items != null && items[0] != null) {
            pending = items[0];
            CommentListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            // getId2 is sent as the comment's identifier here, and the same value serves below as
            // the index into the subject's comment list.
            return SyncManager.getInstance().updateComment(fragment.subject, items[0].comment.getId2(), items[0].text, false, new Messenger(handler), false);
        }
        return null;
    }

    @Override
    public final void onPostExecute(String result) {
        super.onPostExecute(result);
        CommentListFragment fragment = fragmentRef.get();
        // Results are applied only while the activity is alive and not finishing; otherwise only
        // the progress dialog is dismissed.
        if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing() && !fragment.getActivity().isDestroyed()) {
            if (result == null) {
                progress.dismiss();
                Toast.makeText(fragment.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
            } else if (result.startsWith("OK_COMMENT_UPDATED")) {
                // Update was successful, update everything locally:
                long newTimestampUpdated = pending.comment.getTimestampUpdated() + 1;
                // The new timestamp is the last "~@"-separated field, so
                // "OK_COMMENT_UPDATED~@12345" yields 12345. With limit -1, a trailing "~@" gives
                // an empty last field. With no separator, the whole string is the last field. Both
                // make Long.valueOf throw, so the old timestamp plus one is kept and the error is
                // logged.
                try {
                    String splitChar = "~@";
                    String[] resultComponents = result.split(splitChar, -1);
                    String timestampAsString = resultComponents[resultComponents.length - 1];
                    newTimestampUpdated = Long.valueOf(timestampAsString);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                // Update the local copy of objects so we can show the result immediately without a pull:
                if (fragment.subject instanceof Store) {
                    SyncManager syncManager = SyncManager.getInstance();
                    int subjectType = fragment.subject.getType();
                    int commentIndex = pending.comment.getId2();
                    String newText = pending.text;
                    ConcurrentHashMap stores = syncManager.stores;
                    // The stores map is keyed by the subject's getType. Nothing changes locally
                    // when the map is null or lacks that key, and a bad index or cast is caught
                    // and logged.
                    if (stores != null && stores.containsKey(subjectType)) {
                        try {
                            ((Comment) ((Store) syncManager.stores.get(subjectType)).getComments().get(commentIndex)).setText(newText);
                            ((Comment) ((Store) syncManager.stores.get(subjectType)).getComments().get(commentIndex)).setTimestampUpdated(newTimestampUpdated);
                            syncManager.syncAds(false);
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }
                } else if (fragment.subject instanceof MarketGroup) {
                    SyncManager syncManager = SyncManager.getInstance();
                    int subjectType = fragment.subject.getType();
                    int commentIndex = pending.comment.getId2();
                    String newText = pending.text;
                    ConcurrentHashMap marketGroups = syncManager.marketGroups;
                    // Same lookup as for stores, against the marketGroups map, followed by a
                    // market sync instead of an ad sync.
                    if (marketGroups != null && marketGroups.containsKey(subjectType)) {
                        try {
                            ((Comment) ((MarketGroup) syncManager.marketGroups.get(subjectType)).getComments().get(commentIndex)).setText(newText);
                            ((Comment) ((MarketGroup) syncManager.marketGroups.get(subjectType)).getComments().get(commentIndex)).setTimestampUpdated(newTimestampUpdated);
                            syncManager.syncMarkets(false);
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }
                } else if (fragment.subject instanceof PublicSewingDiaryItem || fragment.subject instanceof Project) {
                    // Diary items and projects are edited in the fragment's own subject list, with
                    // no map lookup or sync call. Any other subject type gets no local change.
                    fragment.subject.getComments().get(pending.comment.getId2()).setText(pending.text);
                    fragment.subject.getComments().get(pending.comment.getId2()).setTimestampUpdated(newTimestampUpdated);
                }
                // Update the comment in the fragment as well:
                RegularFontTextView regularTV = regularViewRef.get();
                // Either view may already be collected, so each is updated only if it is still
                // referenced.
                if (regularTV != null) {
                    regularTV.setText(pending.text);
                }
                LightFontTextView lightTV = lightViewRef.get();
                if (lightTV != null) {
                    // The date shown comes from newTimestampUpdated.
                    String timestampSuffix = String.format(fragment.getString(R.string.date_updated), AppUtils.getInstance().formatDate(newTimestampUpdated, fragment.isNarrowScreen(), false, false, false, false));
                    lightTV.setText(timestampSuffix);
                    lightTV.setVisibility(View.VISIBLE);
                }
                // A refresh is requested before both dialogs close. Only this success path
                // dismisses the edit dialog.
                fragment.listener.onRefresh();
                progress.dismiss();
                dialog.dismiss(); // this will hide the edit dialog
            } else if (result.equals("FAIL_COMMENT_UPDATE_FAILED") || result.equals("FAIL_COMMENT_NOT_FOUND")) {
                progress.dismiss();
                Toast.makeText(fragment.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
            } else {
                progress.dismiss();
                Toast.makeText(fragment.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
            }
            // General comment-related tasks:
            CommentListFragment.updateNoCommentsVisibility(fragment);
        } else {
            // With the fragment or activity gone, there is no context for toasts or views, so only
            // the progress dialog is dismissed.
            progress.dismiss();
        }
    }
}
