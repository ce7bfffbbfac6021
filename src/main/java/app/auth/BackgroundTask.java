/*
 * Runs one of seven background jobs for account and note screens, and the constructor overload
 * picks which one by fixing taskType. The jobs are the account server commands (resend activation,
 * activate account, forgot password, delete account), saving a note with its photos, downloading
 * missing photo files, and logging out. doInBackground runs on the worker thread and hands off to
 * callAccountApi, downloadMissingPhotos (which sends type 3 to saveNoteWithPhotos) or the logout
 * call. onPostExecute then passes the result to handleApiResult, handlePhotosResult or the logout
 * cleanup on the UI thread. The host screen is held only weakly, and each UI step first checks
 * that it is still alive. The SyncManager and UserDatabase singletons hold the shared state.
 */
package app.auth;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import app.account.OnlineSettingsFragment;
import app.core.PreloadDefaults;
import app.dialog.DialogActionListener;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.BaseManager;
import app.sync.SyncChanges;
import app.sync.SyncManager;
import app.sync.UserDatabase;
import app.dialog.AlertDialogBuilder;
import app.views.PagerLockListener;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.FinishRegistrationActivity;
import de.quasania.quasania.auth.LoginActivity;
import de.quasania.quasania.notes.FabricCareEntry;
import de.quasania.quasania.notes.FabricsSewingSupply;
import de.quasania.quasania.notes.FileSewingSupply;
import de.quasania.quasania.notes.HaberdasherySewingSupply;
import de.quasania.quasania.notes.Note;
import de.quasania.quasania.notes.NoteWithPhotosFragment;
import de.quasania.quasania.notes.SewingPatternSewingSupply;
import de.quasania.quasania.notes.SwipableNotesActivity;
import de.quasania.quasania.notes.TextNote;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectSection;
import de.quasania.quasania.settings.DeleteAccountActivity;
import de.quasania.quasania.shared.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Uses the raw AsyncTask type, so params, progress and result are all Object and each path casts
 * by task type. Account jobs take and return Strings, the two photo jobs return a Boolean, and
 * logout returns null.
 */
public final class BackgroundTask extends AsyncTask implements PreloadDefaults {
    /**
     * Equals the task type set by the plain Activity constructor (resend activation).
     */
    public static final int DEFAULT_TYPE = 0;
    // 0 resend activation, 1 activate account, 2 forgot password, 3 save note,
    // 4 download missing photos, 5 delete account, 6 logout
    public final int taskType;
    /**
     * Dismissed by the result handlers on the UI thread. The photo and logout handlers check it
     * for null before use; the account handlers call dismiss() directly.
     */
    public final ProgressDialog progressDialog;
    /**
     * Weak, so a running task does not keep its screen in memory. get() can return null once the
     * screen is collected, so every handler checks it. The object's real type depends on the
     * constructor used, and each handler casts it to the matching class.
     */
    public final WeakReference contextRef;

    /**
     * Creates a resend-activation task (type 0). Java picks the overload from the argument's
     * static type, so a host referenced only as Activity always ends up here, even if it is a
     * subclass that has its own overload.
     */
    public BackgroundTask(Activity host, ProgressDialog progressDialog) {
        this.taskType = 0;
        this.contextRef = new WeakReference(host);
        this.progressDialog = progressDialog;
    }

    /**
     * Returns true only when every needed download succeeds. For type 3 it instead returns the
     * result of saving the note. Otherwise it collects the ids of photos used by the current
     * user's notes and project sections whose files are missing, then downloads thumbnails and
     * full photos in two batches. Any exception gives false.
     */
    public final Boolean downloadMissingPhotos() {
        switch (this.taskType) {
            case 3:
                return this.saveNoteWithPhotos();
            default: {
                SyncManager sm = SyncManager.getInstance();
                boolean r = false;
                try {
                    // The two lists are kept separate: thumbnailIds holds photos with no public
                    // file and photoIds holds photos with no private file. The contains() checks
                    // queue each id only once, even when several notes or sections share it.
                    ArrayList thumbnailIds = new ArrayList();
                    ArrayList photoIds = new ArrayList();
                    // Reads the inner map kept for the current user key. If the user has no entry,
                    // this throws, the outer catch logs it, and the method returns false.
                    Iterator noteIterator = ((HashMap) sm.notesByUser.get(sm.getUserKey())).values().iterator();
                    // a full photo sync is tried at most once for photos unknown to the local database
                    boolean synced = false;
                    while (noteIterator.hasNext()) {
                        Note src = (Note) noteIterator.next();
                        if (src.getPhotos() != null && src.getPhotos().size() > 0) {
                            for (Integer pId : (ArrayList<Integer>) src.getPhotos()) {
                                // Only positive ids are looked up. Zero and negative entries in a
                                // photo list are ignored.
                                if (pId.intValue() > 0) {
                                    Photo photo = UserDatabase.getInstance(sm.context).getPhoto(pId);
                                    if (photo != null) {
                                        // A photo missing both files goes into both lists, so it
                                        // is queued for a full download and for a thumbnail.
                                        if (!photo.hasPrivateFile() && !photoIds.contains(pId)) {
                                            photoIds.add(pId);
                                        }
                                        if (!photo.hasPublicFile() && !thumbnailIds.contains(pId)) {
                                            thumbnailIds.add(pId);
                                        }
                                        // Known photos skip the sync branch below, which only
                                        // handles ids that the local database does not know yet.
                                        continue;
                                    }
                                    // The first unknown id triggers one sync, and then that same
                                    // id is looked up again. Later unknown ids are not queued at
                                    // all in this run. For example, if ids 7 and 9 are both
                                    // unknown, the sync runs for 7, and 9 is skipped even if that
                                    // sync brought it in.
                                    if (!synced) {
                                        try {
                                            // Photo changes from the sync are applied at once so
                                            // the second lookup can see them. A null photo map is
                                            // passed on as null. A failed sync is only logged, and
                                            // the lookup still runs.
                                            SyncChanges changes = sm.runSync(6, null, null);
                                            HashMap photosByUser = changes.photosByUser;
                                            sm.syncPhotos(photosByUser != null ? photosByUser.values() : null, changes.deletedIds, changes.usersServerTs, changes.usersLocalTs);
                                        } catch (Exception ex) {
                                            AppResourceHolder.getInstance().logException(ex);
                                        }
                                        Photo fresh = UserDatabase.getInstance(sm.context).getPhoto(pId);
                                        if (fresh != null) {
                                            if (!fresh.hasPrivateFile() && !photoIds.contains(pId)) {
                                                photoIds.add(pId);
                                            }
                                            if (!fresh.hasPublicFile() && !thumbnailIds.contains(pId)) {
                                                thumbnailIds.add(pId);
                                            }
                                        }
                                        // Set whether or not the sync worked and whether the photo
                                        // was found, so a failed sync is not retried for later
                                        // ids.
                                        synced = true;
                                    }
                                }
                            }
                        }
                    }
                    // Walks the project sections in the same way as the notes and shares the same
                    // synced flag, so one sync at most covers notes and projects together.
                    for (Project project : (Collection<Project>) ((HashMap) sm.projectsByUser.get(sm.getUserKey())).values()) {
                        if (project.getSections() != null && project.getSections().size() > 0) {
                            for (ProjectSection section : (LinkedList<ProjectSection>) project.getSections()) {
                                if (section.getPhotos() != null && section.getPhotos().size() > 0) {
                                    for (Integer pId : (ArrayList<Integer>) section.getPhotos()) {
                                        if (pId.intValue() > 0) {
                                            Photo photo = UserDatabase.getInstance(sm.context).getPhoto(pId);
                                            if (photo != null) {
                                                if (!photo.hasPrivateFile() && !photoIds.contains(pId)) {
                                                    photoIds.add(pId);
                                                }
                                                if (!photo.hasPublicFile() && !thumbnailIds.contains(pId)) {
                                                    thumbnailIds.add(pId);
                                                }
                                                continue;
                                            }
                                            if (!synced) {
                                                try {
                                                    SyncChanges changes = sm.runSync(6, null, null);
                                                    HashMap photosByUser = changes.photosByUser;
                                                    sm.syncPhotos(photosByUser != null ? photosByUser.values() : null, changes.deletedIds, changes.usersServerTs, changes.usersLocalTs);
                                                } catch (Exception ex) {
                                                    AppResourceHolder.getInstance().logException(ex);
                                                }
                                                Photo fresh = UserDatabase.getInstance(sm.context).getPhoto(pId);
                                                if (fresh != null) {
                                                    if (!fresh.hasPrivateFile() && !photoIds.contains(pId)) {
                                                        photoIds.add(pId);
                                                    }
                                                    if (!fresh.hasPublicFile() && !thumbnailIds.contains(pId)) {
                                                        thumbnailIds.add(pId);
                                                    }
                                                }
                                                synced = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    boolean thumbnailsLoaded;
                    // Having no missing thumbnails counts as success, so the result then depends
                    // only on the photo download.
                    if (thumbnailIds.size() > 0) {
                        thumbnailsLoaded = sm.downloadThumbnails(Boolean.FALSE, thumbnailIds, null, null);
                    } else {
                        thumbnailsLoaded = true;
                    }
                    // Outcomes: nothing missing gives true. Thumbnails only gives the thumbnail
                    // result. Photos only gives the photo result. With both, both must succeed, so
                    // a failed thumbnail batch gives false even when the photos load.
                    if (photoIds.size() > 0) {
                        if (sm.downloadPhotos(photoIds, null, null, Boolean.FALSE) && thumbnailsLoaded) {
                            r = true;
                        }
                    } else {
                        r = thumbnailsLoaded;
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                return r;
            }
        }
    }

    /**
     * Sends one account command to the server and returns the response body when the status is
     * 200. Otherwise, or on any exception, it returns null. Expected params: type 0
     * [usernameOrMail], type 1 [code, usernameOrMail], type 2 [usernameOrMail, birth], and type 5
     * two strings passed on to deleteAccount. handleApiResult shows a null result as a connection
     * failure.
     */
    public final String callAccountApi(String... params) {
        switch (this.taskType) {
            case 0: {
                SyncManager sm = SyncManager.getInstance();
                String usernameOrMail = params[0];
                try {
                    HttpEntityEnclosingRequestBase request = sm.createRequest(false);
                    ArrayList nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("command", "resendActivation"));
                    // Every account command also sends the language code and locale.
                    nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getLocaleOrDefault()));
                    // The input is lowercased before the mail check, so upper-case letters are
                    // accepted. A mail needs characters before an @, a domain with a dot, and a
                    // final part of 2 to 10 letters. Anything else is tested as a username.
                    if (usernameOrMail.toLowerCase().matches("[a-z0-9\\._\\-]+@[a-z0-9\\.\\-]+\\.[a-z]{2,10}")) {
                        nameValuePairs.add(new BasicNameValuePair("mail", usernameOrMail));
                    } else {
                        // A username must be 3 to 23 letters, digits, dots, dashes or underscores.
                        // For example "ab" fails. It returns this marker with no network call, and
                        // handleApiResult shows it as the generic resend failure toast.
                        if (!usernameOrMail.matches("[a-zA-Z0-9\\.\\-_]{3,23}")) {
                            return "NO_VALID_USERNAME_OR_MAIL";
                        }
                        nameValuePairs.add(new BasicNameValuePair("username", usernameOrMail));
                    }
                    // The fields are sent form-URL-encoded as UTF-8.
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8));
                    // Try-with-resources closes the client on every exit, including the early
                    // return of the body.
                    try (CloseableHttpClient client = BaseManager.createHttpClient()) {
                        HttpResponse response = client.execute(request);
                        // Any other status leaves the block without a return and falls through to
                        // null, so the user sees the connection-failure toast.
                        if (response.getStatusLine().getStatusCode() == 200) {
                            String answer = EntityUtils.toString(response.getEntity(), "UTF-8");
                            return answer;
                        }
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                return null;
            }
            case 1: {
                SyncManager sm = SyncManager.getInstance();
                String code = params[0];
                String usernameOrMail = params[1];
                try {
                    HttpEntityEnclosingRequestBase request = sm.createRequest(false);
                    ArrayList nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("command", "activateAccount"));
                    nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("code", code));
                    // In activation the name or mail is optional. When it is null or matches
                    // neither pattern, no marker is returned; the request goes out with only the
                    // code.
                    if (usernameOrMail != null) {
                        if (usernameOrMail.toLowerCase().matches("[a-z0-9\\._\\-]+@[a-z0-9\\.\\-]+\\.[a-z]{2,10}")) {
                            nameValuePairs.add(new BasicNameValuePair("mail", usernameOrMail));
                        } else if (usernameOrMail.matches("[a-zA-Z0-9\\.\\-_]{3,23}")) {
                            nameValuePairs.add(new BasicNameValuePair("username", usernameOrMail));
                        }
                    }
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8));
                    try (CloseableHttpClient client = BaseManager.createHttpClient()) {
                        HttpResponse response = client.execute(request);
                        if (response.getStatusLine().getStatusCode() == 200) {
                            String answer = EntityUtils.toString(response.getEntity(), "UTF-8");
                            return answer;
                        }
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                return null;
            }
            case 2: {
                SyncManager sm = SyncManager.getInstance();
                String usernameOrMail = params[0];
                // The birth value is sent as given, with no format check.
                String birth = params[1];
                try {
                    HttpEntityEnclosingRequestBase request = sm.createRequest(false);
                    ArrayList nameValuePairs = new ArrayList();
                    nameValuePairs.add(new BasicNameValuePair("command", "forgotPasswordPreRequest"));
                    nameValuePairs.add(new BasicNameValuePair("language", AppUtils.getLanguageCode()));
                    nameValuePairs.add(new BasicNameValuePair("loc", AppUtils.getLocaleOrDefault()));
                    nameValuePairs.add(new BasicNameValuePair("birth", birth));
                    if (usernameOrMail.toLowerCase().matches("[a-z0-9\\._\\-]+@[a-z0-9\\.\\-]+\\.[a-z]{2,10}")) {
                        nameValuePairs.add(new BasicNameValuePair("mail", usernameOrMail));
                    } else {
                        // For forgot password this marker reaches the final else in
                        // handleApiResult and shows the "try again later" toast.
                        if (!usernameOrMail.matches("[a-zA-Z0-9\\.\\-_]{3,23}")) {
                            return "NO_VALID_USERNAME_OR_MAIL";
                        }
                        nameValuePairs.add(new BasicNameValuePair("username", usernameOrMail));
                    }
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8));
                    try (CloseableHttpClient client = BaseManager.createHttpClient()) {
                        HttpResponse response = client.execute(request);
                        if (response.getStatusLine().getStatusCode() == 200) {
                            String answer = EntityUtils.toString(response.getEntity(), "UTF-8");
                            return answer;
                        }
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                return null;
            }
            default:
                // Reached by type 5. It needs exactly two params; any other count returns null
                // without a request, which shows as a connection failure.
                return params != null && params.length == 2 ? SyncManager.getInstance().deleteAccount(params[0], params[1], Boolean.FALSE) : null;
        }
    }

    /**
     * Runs on the UI thread after a photo job. For type 3 the result comes from saveNoteWithPhotos
     * and refreshes the note fragment. For type 4 it comes from downloadMissingPhotos and is
     * reported with a toast.
     */
    public final void handlePhotosResult(Boolean result) {
        WeakReference contextRef = this.contextRef;
        int taskType = this.taskType;
        ProgressDialog dialog = this.progressDialog;
        switch (taskType) {
            case 3: {
                super.onPostExecute(result);
                try {
                    if (dialog != null) {
                        // The dialog is dismissed before the result is checked, so it closes on
                        // failure too.
                        dialog.dismiss();
                    }
                    // A failed save returns here and leaves the fragment in edit mode with swiping
                    // still as it was.
                    if (!result) {
                        return;
                    }
                    NoteWithPhotosFragment frag = (NoteWithPhotosFragment) contextRef.get();
                    // If the fragment is gone, detached or its activity is finishing, nothing is
                    // refreshed. The note was still stored by the worker.
                    if (frag == null || frag.getActivity() == null || frag.getActivity().isFinishing() || frag.getActivity().isDestroyed()) {
                        return;
                    }

                    // Leaves edit mode, re-enables pager swiping, hides the keyboard and then
                    // fills the fields from the note that saveNoteWithPhotos set on the fragment.
                    frag.updateCreatedDate();
                    frag.editModeFlag = false;

                    PagerLockListener listener = frag.l;
                    if (listener != null) {
                        listener.setSwipeEnabled(true);
                    }

                    AppUtils.getInstance().hideKeyboard(frag.getActivity(), frag.getActivity().getCurrentFocus());
                    frag.populateFields();
                    // reload the images when one of the files has gone missing
                    boolean needReload = true;

                    try {
                        int i = 0;
                        // Stops at the first non-null file that no longer exists, which leaves
                        // needReload true. Reaching the end sets it false, and null slots count as
                        // fine. Example: [exists, null, missing] breaks at index 2 and reloads.
                        while (true) {
                            File[] imageFiles = frag.imageFiles;
                            if (i >= imageFiles.length) {
                                needReload = false;
                                break;
                            }
                            File file = imageFiles[i];
                            if (file != null && !file.exists()) {
                                break;
                            }
                            i++;
                        }
                    } catch (Exception ex) {
                        AppResourceHolder.getInstance().logException(ex);
                        AppResourceHolder.getInstance().logException(new Exception("BugSearch #22"));
                        needReload = false;
                    }

                    Note note = frag.note;
                    // Images are reloaded only when the fragment has a note to load them from.
                    if (note != null && needReload) {
                        frag.loadNoteImages(note, false);
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                return;
            }
            default:
                super.onPostExecute(result);
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Type 4: the host must be a live SwipableNotesActivity, otherwise only the
                    // dialog is closed.
                    if (contextRef != null && contextRef.get() != null && !((SwipableNotesActivity) contextRef.get()).isDestroyed() && !((SwipableNotesActivity) contextRef.get()).isFinishing()) {
                        SwipableNotesActivity activity = (SwipableNotesActivity) contextRef.get();
                        // A null result is treated as failure, the same as false.
                        if (result != null && result.booleanValue()) {
                            Toast.makeText(activity, R.string.note_downloaded_missing_photos_successfully, 1).show();
                        } else {
                            Toast.makeText(activity, R.string.note_downloaded_missing_photos_failed, 1).show();
                        }
                        // The activity closes after either toast.
                        activity.finish();
                    }
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }
                return;
        }
    }

    /**
     * Runs on the UI thread and turns the server's reply for types 0, 1, 2 and 5 into dialogs,
     * toasts or navigation. Null means there was no usable reply: no network, a status other than
     * 200, an exception, or bad input to the delete call. Replies it does not recognise fall to
     * each type's generic failure branch.
     */
    public final void handleApiResult(String result) {
        WeakReference contextRef = this.contextRef;
        int type = this.taskType;
        ProgressDialog dialog = this.progressDialog;
        switch (type) {
            case 0: {
                super.onPostExecute(result);

                Activity activity = (Activity) contextRef.get();

                // The dialog is dismissed only while the activity is alive, since both belong to
                // the same screen.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    dialog.dismiss();
                    if (result == null) {
                        Toast.makeText(activity, R.string.fail_check_internet_connection, 1).show();
                    } else if (result.equals("FAIL_USER_NOT_FOUND")) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        builder.setTitle(R.string.resend_activation_title);
                        builder.setMessage(R.string.resend_activation_status_useraccount_not_found);
                        builder.setPositiveButton(R.string.neutral_button, null);
                        builder.show();
                    } else if (result.equals("OK_ACTIVATION_MAIL_SENT")) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        builder.setTitle(R.string.resend_activation_title);
                        builder.setMessage(R.string.resend_activation_status_sent);
                        builder.setPositiveButton(R.string.neutral_button, null);
                        builder.show();
                    } else if (result.equals("FAIL_USER_ACCOUNT_DISABLED")) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        builder.setTitle(R.string.resend_activation_title);
                        builder.setMessage(R.string.resend_activation_status_useraccount_disabled);
                        // Only the disabled and already-active replies attach a button listener;
                        // the other dialogs just close.
                        builder.setPositiveButton(R.string.neutral_button, new DialogClickListener(activity, 0));
                        builder.show();
                    } else if (result.equals("FAIL_ACCOUNT_ALREADY_ACTIVE")) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        builder.setTitle(R.string.resend_activation_title);
                        builder.setMessage(R.string.resend_activation_status_already_active);
                        builder.setPositiveButton(R.string.neutral_button, new DialogClickListener(activity, 1));
                        builder.show();
                    } else if (result.equals("FAIL_INVALID_CREDENTIALS")) {
                        // Invalid credentials, a token save failure and any other reply, including
                        // NO_VALID_USERNAME_OR_MAIL, all give the same failure toast.
                        Toast.makeText(activity, R.string.resend_activation_status_failed, 1).show();
                    } else if (result.equals("FAIL_FAILED_TO_SAVE_TOKEN")) {
                        Toast.makeText(activity, R.string.resend_activation_status_failed, 1).show();
                    } else {
                        Toast.makeText(activity, R.string.resend_activation_status_failed, 1).show();
                    }
                }
                return;
            }
            case 1: {
                super.onPostExecute(result);

                // Type 1: the host is the registration-finish activity.
                FinishRegistrationActivity ffrag = (FinishRegistrationActivity) contextRef.get();
                if (ffrag != null && !ffrag.isFinishing() && !ffrag.isDestroyed()) {
                    dialog.dismiss();
                    if (result == null) {
                        Toast.makeText(ffrag, R.string.fail_check_internet_connection, 1).show();
                    } else if (result.equals("OK_ACTIVATED")) {
                        Toast.makeText(ffrag, R.string.finish_registration_account_activated, 1).show();
                        // Copies the login extras from the intent that started this screen into
                        // the result, so the caller can log in right away. A missing extra is
                        // copied as null. The result code -1 is Activity.RESULT_OK.
                        Intent intent = new Intent();

                        try {
                            intent.putExtra("usernameOrMail", ffrag.getIntent().getStringExtra("usernameOrMail"));
                            intent.putExtra("password", ffrag.getIntent().getStringExtra("password"));
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }

                        ffrag.setResult(-1, intent);
                        ffrag.finish();
                    } else if (result.equals("FAIL_NOT_FOUND")) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(ffrag);
                        builder.setTitle(R.string.finish_registration_account_header);
                        builder.setMessage(R.string.finish_registration_account_not_found);
                        // Both activation error dialogs cannot be cancelled and offer only OK, so
                        // the user stays on the form to retry.
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.ok_button, null);
                        builder.show();
                    } else {
                        AlertDialogBuilder builder = new AlertDialogBuilder(ffrag);
                        builder.setTitle(R.string.finish_registration_account_header);
                        builder.setMessage(R.string.finish_registration_account_failed);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.ok_button, null);
                        builder.show();
                    }
                }
                return;
            }
            case 2: {
                super.onPostExecute(result);

                ForgotPasswordFragment fragFP = (ForgotPasswordFragment) contextRef.get();
                // The fragment is abandoned when it is null, detached, or its activity is
                // finishing or destroyed.
                if (fragFP == null || fragFP.getActivity() == null || fragFP.getActivity().isFinishing() || fragFP.getActivity().isDestroyed()) {
                    return;
                }

                // Dismissed only after the lifecycle check above. When the fragment is gone, the
                // method returns without touching the dialog.
                dialog.dismiss();
                if (result == null) {
                    Toast.makeText(fragFP.getActivity(), R.string.fail_check_internet_connection, Toast.LENGTH_LONG).show();
                } else if (result.equals("OK_CFCODE_SENT")) {
                    // Moves the form to its second step: it hides the first panel, shows the
                    // second and relabels the send button.
                    fragFP.step = 2;
                    fragFP.firstPanelLayout.setVisibility(View.GONE);
                    fragFP.secondPanelLayout.setVisibility(View.VISIBLE);
                    fragFP.sendButton.setText(R.string.forgot_password_submit2);
                } else if (result.equals("FAIL_BIRTHDAY_WRONG")) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(fragFP.getActivity());
                    builder.setTitle(R.string.forgot_password_status_title);
                    builder.setMessage(R.string.forgot_password_status_birthday_wrong);
                    builder.setPositiveButton(R.string.neutral_button, null);
                    builder.show();
                } else if (result.equals("FAIL_USER_ACCOUNT_DISABLED")) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(fragFP.getActivity());
                    builder.setTitle(R.string.forgot_password_status_title);
                    builder.setMessage(R.string.forgot_password_status_account_disabled);
                    builder.setPositiveButton(R.string.neutral_button, new ForgotPasswordDialogClickListener(fragFP, 5));
                    builder.show();
                } else if (result.equals("FAIL_USER_NOT_FOUND")) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(fragFP.getActivity());
                    builder.setTitle(R.string.forgot_password_status_title);
                    builder.setMessage(R.string.forgot_password_status_useraccount_not_found);
                    builder.setPositiveButton(R.string.neutral_button, null);
                    builder.show();
                } else if (result.equals("FAIL_INVALID_CREDENTIALS")) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(fragFP.getActivity());
                    builder.setTitle(R.string.forgot_password_status_title);
                    builder.setMessage(R.string.forgot_password_status_useraccount_not_found);
                    builder.setPositiveButton(R.string.neutral_button, null);
                    builder.show();
                } else if (result.equals("FAIL_FAILED_TO_SAVE_CFCODE")) {
                    // A save failure and any unknown reply get the same "try again later" toast.
                    Toast.makeText(fragFP.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(fragFP.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {
                super.onPostExecute(result);
                // Type 5: the host is the delete-account activity.
                DeleteAccountActivity activityDA = (DeleteAccountActivity) contextRef.get();
                if (activityDA == null || activityDA.isDestroyed() || activityDA.isFinishing()) {
                    return;
                }

                // Each branch dismisses the dialog itself, so the dialog stays if the host is
                // already gone.
                if (result == null) {
                    dialog.dismiss();
                    Toast.makeText(activityDA, R.string.fail_check_internet_connection, Toast.LENGTH_LONG).show();
                } else if (result.equals("OK_ACCOUNT_DELETED")) {
                    // Successful deletion: notifications are cancelled, the stored user name is
                    // removed, the user is marked logged out, system accounts are cleared,
                    // SyncManager is reset and the app restarts, and then this screen finishes.
                    dialog.dismiss();
                    try {
                        // A failure to cancel notifications is only logged, so the logout steps
                        // below still run.
                        NotificationManager nm = (NotificationManager) activityDA.getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancelAll();
                    } catch (Exception ex) {
                        AppResourceHolder.getInstance().logException(ex);
                    }

                    SyncManager.getInstance().removePref("userName");
                    SyncManager.getInstance().putPrefForUser(Boolean.TRUE, "loggedOut");
                    LoginActivity.clearAccounts(AccountManager.get(activityDA));
                    SyncManager.getInstance().reset(true, false);
                    AppUtils.getInstance().restartApp();
                    activityDA.finish();
                } else if (result.equals("FAIL_ACCOUNT_NOT_DELETED")) {
                    dialog.dismiss();
                    Toast.makeText(activityDA, R.string.preferences_delete_account_fail_try_again_later, Toast.LENGTH_LONG).show();
                } else if (result.equals("FAIL_PASSWORD_WRONG") || result.equals("FAIL_INVALID_CREDENTIALS")) {
                    dialog.dismiss();
                    Toast.makeText(activityDA, R.string.preferences_delete_account_fail_password_wrong, Toast.LENGTH_LONG).show();
                    // Both wrong-password replies move focus back to the password field for
                    // another try.
                    activityDA.passwordField.requestFocus();
                } else if (result.equals("FAIL_USER_ACCOUNT_DISABLED")) {
                    // The server reports the account as disabled: the local session is cleared, a
                    // forced login dialog is flagged for this user, and a dialog that cannot be
                    // cancelled is shown with DialogActionListener(12).
                    dialog.dismiss();

                    try {
                        NotificationManager nm = (NotificationManager) activityDA.getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancelAll();
                    } catch (Exception ex) {
                        AppResourceHolder.getInstance().logException(ex);
                    }

                    try {
                        SyncManager.getInstance().clearState(true);
                        LoginActivity.clearAccounts(AccountManager.get(activityDA));
                        SyncManager.getInstance().putPrefForUser(Boolean.TRUE, "forceLoginDialog");
                        AlertDialogBuilder builder = new AlertDialogBuilder(activityDA);
                        builder.setTitle(R.string.preferences_delete_account_title);
                        builder.setMessage(R.string.preferences_delete_account_fail_account_disabled);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.neutral_button, new DialogActionListener(12));
                        builder.show();
                    } catch (Exception ex) {
                        // If clearing state or building the dialog throws, accounts are still
                        // cleared and the app restarts, so the session cannot stay half cleared.
                        LoginActivity.clearAccounts(AccountManager.get(activityDA));
                        AppUtils.getInstance().restartApp();
                    }
                } else {
                    dialog.dismiss();
                    // Any other reply gets the "try again later" toast.
                    Toast.makeText(activityDA, R.string.preferences_delete_account_fail_try_again_later, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.taskType) {
            case 0:
            case 1:
            case 2:
            case 5:
                // The params must be strings in the order callAccountApi expects for this task
                // type.
                return this.callAccountApi((String[]) params);
            case 3:
            case 4:
                // Both photo types share this entry point; downloadMissingPhotos itself sends type
                // 3 to saveNoteWithPhotos.
                return this.downloadMissingPhotos();
            default:
                // Only the logout call runs here. Clearing accounts, notifications and the restart
                // happen on the UI thread in onPostExecute.
                SyncManager.getInstance().logoutUser(Boolean.FALSE);
                return null;
        }
    }

    /**
     * Builds a note from the fragment's current inputs, registers any new images as photos, and
     * stores the note with setNote and updateNote. It returns true whenever the host is alive,
     * even if the mode matches no note kind. It returns false when the host is gone or an
     * exception escapes. It reads views from the worker thread.
     */
    public final boolean saveNoteWithPhotos() {
        try {
            NoteWithPhotosFragment frag = (NoteWithPhotosFragment) this.contextRef.get();
            if (frag != null && frag.getActivity() != null && !frag.getActivity().isFinishing() && !frag.getActivity().isDestroyed()) {
                // Photo ids are collected in image-slot order. mainPhotoIdObj stays null unless
                // the main image file is among the saved slots.
                ArrayList photoIDs = new ArrayList();
                Integer mainPhotoIdObj = null;

                try {
                    for (int counter = 0; counter < NoteWithPhotosFragment.getImageFiles(frag).length; counter++) {
                        try {
                            // Null slots and files that no longer exist are skipped, so they do
                            // not appear in the note's photo list.
                            if (NoteWithPhotosFragment.getImageFiles(frag)[counter] != null && NoteWithPhotosFragment.getImageFiles(frag)[counter].exists()) {
                                // An empty path is replaced by the MD5 of the file and written
                                // back into the fragment's array, so the next save finds the same
                                // value.
                                if (TextUtils.isEmpty(NoteWithPhotosFragment.getImagePaths(frag)[counter])) {
                                    NoteWithPhotosFragment.getImagePaths(frag)[counter] = AppUtils.getInstance().md5OfFile(NoteWithPhotosFragment.getImageFiles(frag)[counter].getAbsolutePath());
                                }

                                // an image that is already stored keeps its photo id
                                Integer rand = null;
                                if (NoteWithPhotosFragment.getImagePathsById(frag).containsValue(NoteWithPhotosFragment.getImagePaths(frag)[counter])) {
                                    Iterator keyIterator = NoteWithPhotosFragment.getImagePathsById(frag).keySet().iterator();

                                    while (keyIterator.hasNext()) {
                                        Integer key = (Integer) keyIterator.next();
                                        String pathFromKey = (String) NoteWithPhotosFragment.getImagePathsById(frag).get(key);
                                        if (pathFromKey.equals(NoteWithPhotosFragment.getImagePaths(frag)[counter])) {
                                            rand = key;
                                            break;
                                        }
                                    }
                                }

                                // Three cases. An image already in imagePathsById needs no file
                                // name. An image with a hash becomes hash + ".jpg" and SyncManager
                                // is asked whether that file already has an id. Otherwise a random
                                // 30-character name is used. Example: hash "abc" gives "abc.jpg".
                                String randomFilename;
                                if (rand != null) {
                                    randomFilename = null;
                                } else if (NoteWithPhotosFragment.getImagePaths(frag)[counter] != null && NoteWithPhotosFragment.getImagePaths(frag)[counter].length() > 0) {
                                    randomFilename = NoteWithPhotosFragment.getImagePaths(frag)[counter] + ".jpg";
                                    try {
                                        rand = SyncManager.getInstance().getPhotoIdByFilename(randomFilename);
                                    } catch (Exception ex) {
                                        AppResourceHolder.getInstance().logException(ex);
                                    }
                                } else {
                                    randomFilename = AppUtils.getInstance().randomString(30, false) + ".jpg";
                                }

                                // A found id is reused, so the image is not copied or registered
                                // again.
                                if (rand != null) {
                                    photoIDs.add(rand);
                                    if (NoteWithPhotosFragment.getImageFiles(frag)[counter].equals(NoteWithPhotosFragment.getMainImageFile(frag))) {
                                        mainPhotoIdObj = rand;
                                    }
                                } else {
                                    Integer freshPhotoId = SyncManager.getInstance().generateLocalId();
                                    // With no id the image is logged and skipped; continue moves
                                    // on to the next slot.
                                    if (freshPhotoId == null) {
                                        AppResourceHolder.getInstance().logException(new Exception("Couldn't get an id for the new image."));
                                        continue;
                                    }

                                    // The full image is copied into the cache directory, and its
                                    // thumbnail goes into the photo directory under the same file
                                    // name.
                                    File backupImageFile = new File(SyncManager.getInstance().getCacheDir2(), randomFilename);
                                    File backupImageThumb = new File(SyncManager.getInstance().getPhotoDir(), randomFilename);
                                    AppUtils.getInstance().copyFile(NoteWithPhotosFragment.getImageFiles(frag)[counter], backupImageFile);
                                    // An existing thumbnail is kept. A new one is decoded from the
                                    // image, scaled with the 250 by 250 arguments and written as
                                    // JPEG at quality 60.
                                    if (!backupImageThumb.exists()) {
                                        Bitmap bm = AppUtils.getInstance().scaleBitmap(BitmapFactory.decodeFile(NoteWithPhotosFragment.getImageFiles(frag)[counter].getAbsolutePath()), 250, 250, false);
                                        try (FileOutputStream fos = new FileOutputStream(backupImageThumb)) {
                                            bm.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                                        }
                                    }

                                    // The photo is registered only after its files are written,
                                    // and its new id joins the note's list.
                                    SyncManager.getInstance().savePhoto(freshPhotoId, randomFilename, true);
                                    photoIDs.add(freshPhotoId);
                                    if (NoteWithPhotosFragment.getImageFiles(frag)[counter].equals(NoteWithPhotosFragment.getMainImageFile(frag))) {
                                        mainPhotoIdObj = freshPhotoId;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppResourceHolder.getInstance().logException(e);
                        }
                    }
                } catch (Exception ex) {
                    // If reading the image arrays fails as a whole, the note is still saved below
                    // with whatever ids were collected, possibly none.
                    AppResourceHolder.getInstance().logException(ex);
                    AppResourceHolder.getInstance().logException(new Exception("BugSearch #1"));
                }

                // The mode picks the note class: 1 text, 4 fabrics, 5 haberdashery, 6 sewing
                // pattern, 7 file. Any other mode builds and stores nothing.
                if (NoteWithPhotosFragment.getMode(frag) == 1) {
                    // The constructor takes the initial directory, the note id, null, the trimmed
                    // name and the collected photo ids.
                    Note backupNote = new TextNote(NoteWithPhotosFragment.getInitialDir(frag), NoteWithPhotosFragment.getNoteId(frag), null, NoteWithPhotosFragment.getNameInput(frag).getText().toString().trim(), photoIDs);
                    if (mainPhotoIdObj != null) {
                        backupNote.setMainPhoto(mainPhotoIdObj);
                    } else {
                        backupNote.setMainPhoto((Integer) null);
                    }

                    // The text is stored untrimmed, but only if it has something besides
                    // whitespace; otherwise it is left unset.
                    if (NoteWithPhotosFragment.getTextField(frag).getText().toString().trim().length() > 0) {
                        backupNote.setText(NoteWithPhotosFragment.getTextField(frag).getText().toString());
                    }

                    // The new note is set on the fragment before it is stored, and the UI handler
                    // later fills the fields from it.
                    NoteWithPhotosFragment.setNote(frag, backupNote);
                    SyncManager.getInstance().updateNote(backupNote);
                } else if (NoteWithPhotosFragment.getMode(frag) == 4) {
                    FabricsSewingSupply backupNote = new FabricsSewingSupply(NoteWithPhotosFragment.getInitialDir(frag), NoteWithPhotosFragment.getNoteId(frag), null, NoteWithPhotosFragment.getNameInput(frag).getText().toString().trim(), photoIDs);
                    if (mainPhotoIdObj != null) {
                        backupNote.setMainPhoto(mainPhotoIdObj);
                    } else {
                        backupNote.setMainPhoto((Integer) null);
                    }

                    // Copies every keyed input view into a note field. EditText gives its trimmed
                    // text, a spinner gives the value mapped from its selected label, and a
                    // CheckBox gives "1" or "0". Other view types and empty keys are skipped.
                    Iterator fieldIterator = NoteWithPhotosFragment.getFieldsByKey(frag).keySet().iterator();

                    while (fieldIterator.hasNext()) {
                        String fieldKey = (String) fieldIterator.next();

                        try {
                            if (!TextUtils.isEmpty(fieldKey)) {
                                View v = (View) NoteWithPhotosFragment.getFieldsByKey(frag).get(fieldKey);
                                if (v instanceof EditText) {
                                    backupNote.setField(fieldKey, ((EditText) NoteWithPhotosFragment.getFieldsByKey(frag).get(fieldKey)).getText().toString().trim());
                                } else if (v instanceof AppCompatSpinner) {
                                    String selFab = ((AppCompatSpinner) v).getSelectedItem().toString();
                                    if (NoteWithPhotosFragment.getUnitLabels(frag).containsKey(selFab)) {
                                        backupNote.setField(fieldKey, (String) NoteWithPhotosFragment.getUnitLabels(frag).get(selFab));
                                    }
                                } else if (v instanceof CheckBox) {
                                    if (((CheckBox) v).isChecked()) {
                                        backupNote.setField(fieldKey, "1");
                                    } else {
                                        backupNote.setField(fieldKey, "0");
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // An error on one field is logged, and the other fields are still
                            // copied.
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    }

                    // Care entries are joined with "~%". For example, two entries A and B give
                    // "A~%B". No entries store an empty string.
                    if (NoteWithPhotosFragment.getChosenItems(frag) != null && NoteWithPhotosFragment.getChosenItems(frag).size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        Iterator careIterator = NoteWithPhotosFragment.getChosenItems(frag).iterator();
                        String sep = "";

                        while (careIterator.hasNext()) {
                            FabricCareEntry entry = (FabricCareEntry) careIterator.next();
                            sb.append(sep);
                            sb.append(entry.getCareText());
                            sep = "~%";
                        }

                        backupNote.setField("fabrics_care", sb.toString());
                    } else {
                        backupNote.setField("fabrics_care", "");
                    }

                    if (NoteWithPhotosFragment.getTextField(frag).getText().toString().trim().length() > 0) {
                        backupNote.setText(NoteWithPhotosFragment.getTextField(frag).getText().toString());
                    }

                    NoteWithPhotosFragment.setNote(frag, backupNote);
                    SyncManager.getInstance().updateNote(backupNote);
                } else if (NoteWithPhotosFragment.getMode(frag) == 5) {
                    HaberdasherySewingSupply backupNote = new HaberdasherySewingSupply(NoteWithPhotosFragment.getInitialDir(frag), NoteWithPhotosFragment.getNoteId(frag), null, NoteWithPhotosFragment.getNameInput(frag).getText().toString().trim(), photoIDs);
                    if (mainPhotoIdObj != null) {
                        backupNote.setMainPhoto(mainPhotoIdObj);
                    } else {
                        backupNote.setMainPhoto((Integer) null);
                    }

                    Iterator fieldIterator = NoteWithPhotosFragment.getFieldsByKey(frag).keySet().iterator();

                    while (fieldIterator.hasNext()) {
                        String fieldKey = (String) fieldIterator.next();

                        try {
                            if (!TextUtils.isEmpty(fieldKey)) {
                                View v = (View) NoteWithPhotosFragment.getFieldsByKey(frag).get(fieldKey);
                                if (v instanceof EditText) {
                                    backupNote.setField(fieldKey, ((EditText) NoteWithPhotosFragment.getFieldsByKey(frag).get(fieldKey)).getText().toString().trim());
                                } else if (v instanceof AppCompatSpinner) {
                                    String mat = ((AppCompatSpinner) v).getSelectedItem().toString();
                                    if (NoteWithPhotosFragment.getUnitLabels(frag).containsKey(mat)) {
                                        backupNote.setField(fieldKey, (String) NoteWithPhotosFragment.getUnitLabels(frag).get(mat));
                                    }
                                } else if (v instanceof CheckBox) {
                                    if (((CheckBox) v).isChecked()) {
                                        backupNote.setField(fieldKey, "1");
                                    } else {
                                        backupNote.setField(fieldKey, "0");
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    }

                    if (NoteWithPhotosFragment.getTextField(frag).getText().toString().trim().length() > 0) {
                        backupNote.setText(NoteWithPhotosFragment.getTextField(frag).getText().toString());
                    }

                    NoteWithPhotosFragment.setNote(frag, backupNote);
                    SyncManager.getInstance().updateNote(backupNote);
                } else if (NoteWithPhotosFragment.getMode(frag) == 6) {
                    SewingPatternSewingSupply backupNote = new SewingPatternSewingSupply(NoteWithPhotosFragment.getInitialDir(frag), NoteWithPhotosFragment.getNoteId(frag), null, NoteWithPhotosFragment.getNameInput(frag).getText().toString().trim(), photoIDs);
                    // Category and gender are stored as the decimal strings of the fragment's
                    // values.
                    backupNote.setField("pattern_category", String.valueOf(NoteWithPhotosFragment.getPieceType(frag)));
                    backupNote.setField("gender", String.valueOf(NoteWithPhotosFragment.getGenderType(frag)));
                    // The magazine and book details are written only when they are non-empty, so
                    // empty ones are left out of the new note.
                    if (!TextUtils.isEmpty(NoteWithPhotosFragment.getMagazineTitle(frag))) {
                        backupNote.setField("pattern_magazine", NoteWithPhotosFragment.getMagazineTitle(frag));
                    }

                    if (!TextUtils.isEmpty(NoteWithPhotosFragment.getMagazineEdition(frag))) {
                        backupNote.setField("pattern_mag_edition", NoteWithPhotosFragment.getMagazineEdition(frag));
                    }

                    if (!TextUtils.isEmpty(NoteWithPhotosFragment.getMagazineYear(frag))) {
                        backupNote.setField("pattern_mag_year", NoteWithPhotosFragment.getMagazineYear(frag));
                    }

                    if (!TextUtils.isEmpty(NoteWithPhotosFragment.getBookTitle(frag))) {
                        backupNote.setField("pattern_book_title", NoteWithPhotosFragment.getBookTitle(frag));
                    }

                    if (!TextUtils.isEmpty(NoteWithPhotosFragment.getBookAuthor(frag))) {
                        backupNote.setField("pattern_book_author", NoteWithPhotosFragment.getBookAuthor(frag));
                    }

                    // The cloud file's URI, name and source type are stored only when a URI is
                    // set.
                    if (NoteWithPhotosFragment.getFileUri(frag) != null) {
                        backupNote.setField("cloud_file", NoteWithPhotosFragment.getFileUri(frag).toString());
                        backupNote.setField("cloud_file_name", NoteWithPhotosFragment.getFileName(frag));
                        backupNote.setField("cloud_file_type", String.valueOf(NoteWithPhotosFragment.getFileSourceType(frag)));
                    }

                    // Each of the three local file slots stores its URI, its name and this
                    // device's ANDROID_ID. A null slot stores empty strings for all three keys.
                    if (NoteWithPhotosFragment.getFileUris(frag)[0] == null) {
                        backupNote.setField("pattern_file", "");
                        backupNote.setField("pattern_file_name", "");
                        backupNote.setField("pattern_file_device", "");
                    } else {
                        backupNote.setField("pattern_file", NoteWithPhotosFragment.getFileUris(frag)[0].toString());
                        backupNote.setField("pattern_file_name", NoteWithPhotosFragment.getFileNames(frag)[0]);
                        backupNote.setField("pattern_file_device", Settings.Secure.getString(frag.getActivity().getContentResolver(), "android_id"));
                    }

                    if (NoteWithPhotosFragment.getFileUris(frag)[1] == null) {
                        backupNote.setField("pattern_file2", "");
                        backupNote.setField("pattern_file_name_2", "");
                        backupNote.setField("pattern_file_device_2", "");
                    } else {
                        backupNote.setField("pattern_file2", NoteWithPhotosFragment.getFileUris(frag)[1].toString());
                        backupNote.setField("pattern_file_name_2", NoteWithPhotosFragment.getFileNames(frag)[1]);
                        backupNote.setField("pattern_file_device_2", Settings.Secure.getString(frag.getActivity().getContentResolver(), "android_id"));
                    }

                    if (NoteWithPhotosFragment.getFileUris(frag)[2] == null) {
                        backupNote.setField("pattern_file3", "");
                        backupNote.setField("pattern_file_name_3", "");
                        backupNote.setField("pattern_file_device_3", "");
                    } else {
                        backupNote.setField("pattern_file3", NoteWithPhotosFragment.getFileUris(frag)[2].toString());
                        backupNote.setField("pattern_file_name_3", NoteWithPhotosFragment.getFileNames(frag)[2]);
                        backupNote.setField("pattern_file_device_3", Settings.Secure.getString(frag.getActivity().getContentResolver(), "android_id"));
                    }

                    if (mainPhotoIdObj != null) {
                        backupNote.setMainPhoto(mainPhotoIdObj);
                    } else {
                        backupNote.setMainPhoto((Integer) null);
                    }

                    Iterator fieldIterator = NoteWithPhotosFragment.getFieldsByKey(frag).keySet().iterator();

                    while (fieldIterator.hasNext()) {
                        String fieldKey = (String) fieldIterator.next();

                        try {
                            if (!TextUtils.isEmpty(fieldKey)) {
                                View v = (View) NoteWithPhotosFragment.getFieldsByKey(frag).get(fieldKey);
                                if (v instanceof EditText) {
                                    // The chosen pattern type, when set, replaces whatever the
                                    // pattern_format text field holds.
                                    if ("pattern_format".equals(fieldKey) && NoteWithPhotosFragment.getPatternType(frag) != null) {
                                        backupNote.setField(fieldKey, NoteWithPhotosFragment.getPatternType(frag));
                                    } else {
                                        backupNote.setField(fieldKey, ((EditText) NoteWithPhotosFragment.getFieldsByKey(frag).get(fieldKey)).getText().toString().trim());
                                    }
                                } else if (v instanceof AppCompatSpinner) {
                                    String mat = ((AppCompatSpinner) v).getSelectedItem().toString();
                                    if (NoteWithPhotosFragment.getUnitLabels(frag).containsKey(mat)) {
                                        backupNote.setField(fieldKey, (String) NoteWithPhotosFragment.getUnitLabels(frag).get(mat));
                                    }
                                } else if (v instanceof CheckBox) {
                                    if (((CheckBox) v).isChecked()) {
                                        backupNote.setField(fieldKey, "1");
                                    } else {
                                        backupNote.setField(fieldKey, "0");
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    }

                    if (NoteWithPhotosFragment.getTextField(frag).getText().toString().trim().length() > 0) {
                        backupNote.setText(NoteWithPhotosFragment.getTextField(frag).getText().toString());
                    }

                    // each required fabric is stored as name~%length~%width~%unit, entries joined by ~$
                    LinkedList serList = new LinkedList();
                    Iterator rowIterator = NoteWithPhotosFragment.getFabricsAmountRows(frag).iterator();

                    while (rowIterator.hasNext()) {
                        TableRow row = (TableRow) rowIterator.next();
                        // Rows with an empty name are skipped, while length and width are taken as
                        // typed. Example: name "Lining", length "1.5", width "1.4" and unit value
                        // U give "Lining~%1.5~%1.4~%U".
                        String mat = ((EditText) row.findViewById(R.id.sewing_pattern_required_fabrics_entry_name)).getText().toString().trim();
                        String len = ((EditText) row.findViewById(R.id.sewing_pattern_required_fabrics_entry_length)).getText().toString().trim();
                        String wID = ((EditText) row.findViewById(R.id.sewing_pattern_required_fabrics_entry_width)).getText().toString().trim();
                        String uID = (String) NoteWithPhotosFragment.getUnitLabels(frag).get(((AppCompatSpinner) row.findViewById(R.id.sewing_pattern_required_fabrics_entry_unit)).getSelectedItem().toString().trim());
                        if (mat.length() > 0) {
                            serList.add(mat + "~%" + len + "~%" + wID + "~%" + uID);
                        }
                    }

                    // Rows are joined with "~$", and no rows store an empty string.
                    if (serList.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        Iterator serIterator = serList.iterator();
                        String sep = "";

                        while (serIterator.hasNext()) {
                            String ser = (String) serIterator.next();
                            sb.append(sep);
                            sb.append(ser);
                            sep = "~$";
                        }

                        backupNote.setField("pattern_required_fabrics", sb.toString());
                    } else {
                        backupNote.setField("pattern_required_fabrics", "");
                    }

                    NoteWithPhotosFragment.setNote(frag, backupNote);
                    SyncManager.getInstance().updateNote(backupNote);
                } else if (NoteWithPhotosFragment.getMode(frag) == 7) {
                    // Handles file notes like the sewing-pattern file slots, but with "file_" keys
                    // and without the pattern-specific fields.
                    FileSewingSupply backupNote = new FileSewingSupply(NoteWithPhotosFragment.getInitialDir(frag), NoteWithPhotosFragment.getNoteId(frag), null, NoteWithPhotosFragment.getNameInput(frag).getText().toString().trim(), photoIDs);
                    if (NoteWithPhotosFragment.getFileUri(frag) != null) {
                        backupNote.setField("cloud_file", NoteWithPhotosFragment.getFileUri(frag).toString());
                        backupNote.setField("cloud_file_name", NoteWithPhotosFragment.getFileName(frag));
                        backupNote.setField("cloud_file_type", String.valueOf(NoteWithPhotosFragment.getFileSourceType(frag)));
                    }

                    if (NoteWithPhotosFragment.getFileUris(frag)[0] == null) {
                        backupNote.setField("file_file", "");
                        backupNote.setField("file_file_name", "");
                        backupNote.setField("file_file_device", "");
                    } else {
                        backupNote.setField("file_file", NoteWithPhotosFragment.getFileUris(frag)[0].toString());
                        backupNote.setField("file_file_name", NoteWithPhotosFragment.getFileNames(frag)[0]);
                        backupNote.setField("file_file_device", Settings.Secure.getString(frag.getActivity().getContentResolver(), "android_id"));
                    }

                    if (NoteWithPhotosFragment.getFileUris(frag)[1] == null) {
                        backupNote.setField("file_file2", "");
                        backupNote.setField("file_file_name_2", "");
                        backupNote.setField("file_file_device_2", "");
                    } else {
                        backupNote.setField("file_file2", NoteWithPhotosFragment.getFileUris(frag)[1].toString());
                        backupNote.setField("file_file_name_2", NoteWithPhotosFragment.getFileNames(frag)[1]);
                        backupNote.setField("file_file_device_2", Settings.Secure.getString(frag.getActivity().getContentResolver(), "android_id"));
                    }

                    if (NoteWithPhotosFragment.getFileUris(frag)[2] == null) {
                        backupNote.setField("file_file3", "");
                        backupNote.setField("file_file_name_3", "");
                        backupNote.setField("file_file_device_3", "");
                    } else {
                        backupNote.setField("file_file3", NoteWithPhotosFragment.getFileUris(frag)[2].toString());
                        backupNote.setField("file_file_name_3", NoteWithPhotosFragment.getFileNames(frag)[2]);
                        backupNote.setField("file_file_device_3", Settings.Secure.getString(frag.getActivity().getContentResolver(), "android_id"));
                    }

                    if (mainPhotoIdObj != null) {
                        backupNote.setMainPhoto(mainPhotoIdObj);
                    } else {
                        backupNote.setMainPhoto((Integer) null);
                    }

                    Iterator fieldIterator = NoteWithPhotosFragment.getFieldsByKey(frag).keySet().iterator();

                    while (fieldIterator.hasNext()) {
                        String fieldKey = (String) fieldIterator.next();

                        try {
                            if (!TextUtils.isEmpty(fieldKey)) {
                                View v = (View) NoteWithPhotosFragment.getFieldsByKey(frag).get(fieldKey);
                                if (v instanceof EditText) {
                                    backupNote.setField(fieldKey, ((EditText) NoteWithPhotosFragment.getFieldsByKey(frag).get(fieldKey)).getText().toString().trim());
                                } else if (v instanceof AppCompatSpinner) {
                                    String selected = ((AppCompatSpinner) v).getSelectedItem().toString();
                                    if (NoteWithPhotosFragment.getUnitLabels(frag).containsKey(selected)) {
                                        backupNote.setField(fieldKey, (String) NoteWithPhotosFragment.getUnitLabels(frag).get(selected));
                                    }
                                } else if (v instanceof CheckBox) {
                                    if (((CheckBox) v).isChecked()) {
                                        backupNote.setField(fieldKey, "1");
                                    } else {
                                        backupNote.setField(fieldKey, "0");
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            AppResourceHolder.getInstance().logException(ex);
                        }
                    }

                    if (NoteWithPhotosFragment.getTextField(frag).getText().toString().trim().length() > 0) {
                        backupNote.setText(NoteWithPhotosFragment.getTextField(frag).getText().toString());
                    }

                    NoteWithPhotosFragment.setNote(frag, backupNote);
                    SyncManager.getInstance().updateNote(backupNote);
                }

                // True whenever the host was alive at the start, including for a mode that matched
                // no branch.
                return true;
            }
            return false;
        } catch (Exception ex) {
            AppResourceHolder.getInstance().logException(ex);
            return false;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (this.taskType) {
            case 0:
                this.handleApiResult((String) result);
                return;
            case 1:
                this.handleApiResult((String) result);
                return;
            case 2:
                this.handleApiResult((String) result);
                return;
            case 3:
                this.handlePhotosResult((Boolean) result);
                return;
            case 4:
                this.handlePhotosResult((Boolean) result);
                return;
            case 5:
                this.handleApiResult((String) result);
                return;
            default:
                // Type 6, logout: the worker has already logged the user out.
                super.onPostExecute((Void) result);
                OnlineSettingsFragment frag = (OnlineSettingsFragment) this.contextRef.get();

                try {
                    // Notifications are cancelled before the host check. If the host is gone this
                    // throws, the exception is logged, and the check below then returns.
                    NotificationManager nm = (NotificationManager) frag.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancelAll();
                } catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                }

                // Same check as in type 2: a detached fragment also stops here.
                if (frag == null || frag.getActivity() == null || frag.getActivity().isFinishing() || frag.getActivity().isDestroyed()) {
                    return;
                }

                // Accounts are cleared, the dialog is dismissed only if it is still showing, the
                // user is marked logged out, and the app restarts.
                LoginActivity.clearAccounts(AccountManager.get(frag.getActivity()));
                ProgressDialog p = progressDialog;
                if (p != null && p.isShowing()) {
                    p.dismiss();
                }

                SyncManager.getInstance().putPrefForUser(Boolean.TRUE, "loggedOut");
                AppUtils.getInstance().restartApp();
                return;
        }
    }

    /**
     * Creates an activation task (type 1) for the registration-finish screen.
     */
    public BackgroundTask(FinishRegistrationActivity contextRef, ProgressDialog progressDialog) {
        this.taskType = 1;
        this.contextRef = new WeakReference(contextRef);
        this.progressDialog = progressDialog;
    }

    /**
     * Creates a delete-account task (type 5). The dialog comes first in this overload.
     */
    public BackgroundTask(ProgressDialog progressDialog, DeleteAccountActivity contextRef) {
        this.taskType = 5;
        this.progressDialog = progressDialog;
        this.contextRef = new WeakReference(contextRef);
    }

    /**
     * Creates a forgot-password task (type 2) bound to the fragment.
     */
    public BackgroundTask(ForgotPasswordFragment contextRef, ProgressDialog progressDialog) {
        this.taskType = 2;
        this.contextRef = new WeakReference(contextRef);
        this.progressDialog = progressDialog;
    }

    /**
     * Creates a missing-photo download task (type 4) for the swipable notes screen.
     */
    public BackgroundTask(SwipableNotesActivity contextRef, ProgressDialog progressDialog) {
        this.taskType = 4;
        this.contextRef = new WeakReference(contextRef);
        this.progressDialog = progressDialog;
    }

    /**
     * Creates a logout task (type 6) bound to the online settings fragment.
     */
    public BackgroundTask(OnlineSettingsFragment contextRef, ProgressDialog progressDialog) {
        this.taskType = 6;
        this.contextRef = new WeakReference(contextRef);
        this.progressDialog = progressDialog;
    }

    /**
     * Creates a note-save task (type 3). Its worker reads the fragment's inputs, and its result
     * refreshes the fragment.
     */
    public BackgroundTask(NoteWithPhotosFragment contextRef, ProgressDialog progressDialog) {
        this.taskType = 3;
        this.contextRef = new WeakReference(contextRef);
        this.progressDialog = progressDialog;
    }
}
