/*
 * Runs one server call or local cleanup off the main thread, then applies its result on the main
 * thread. The branch is chosen by the runtime type of target. doInBackground tests the target
 * types in a fixed order and reaches the mode switch only when none of the first five types match,
 * so mode matters only for the remaining screens. Its return value is the only data passed to
 * onPostExecute, which casts it by the same type test. An exception in either step is logged; in
 * the background step it yields null, which onPostExecute receives like any empty result.
 */
package app.dialog;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.account2.SyncSession;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.BaseManager;
import app.sync.IdHolder;
import app.sync.SyncManager;
import de.quasania.quasania.MainActivity;
import de.quasania.quasania.MenuActivity;
import de.quasania.quasania.R;
import de.quasania.quasania.syncservice.SyncJobService;
import de.quasania.quasania.user.ReportContentActivity;
import de.quasania.quasania.user.ReportContentDialogClickListener;
import de.quasania.quasania.user.UserAccountLiveInformation;
import de.quasania.quasania.user.UserListEntry;
import de.quasania.quasania.user.UserListFragment;
import de.quasania.quasania.user.UserProfileFragment;

/**
 * The server calls that screens start in the background, chosen by the type of the target and,
 * for the menu and the user lists, by the mode.
 * <ul>
 * <li>MainActivity (name, mail, text): sends the device-check report with the check details, then
 * closes the app.</li>
 * <li>ReportContentActivity (reason, text): sends the report about the shown content.</li>
 * <li>UserProfileFragment (user id): fetches the live profile and shows it.</li>
 * <li>SyncJobService: runs the sync as the sync service does and tells the scheduler that the job is done.</li>
 * <li>BaseManager (photo ids): deletes the local files of unsynced photos that nothing uses.</li>
 * <li>MenuActivity, mode 2: fetches the number of unseen public projects.</li>
 * <li>UserListFragment, mode 10: the users blocked by the current user; mode 11: the users who
 * favour the current user; mode 12: the users near the current user.</li>
 * </ul>
 */
public class SyncTask extends AsyncTask<Object, Void, Object> {

    public final Object target;
    public final int mode;

    /**
     * Mode 0 matches no case of the mode switch, so targets built through this constructor rely on
     * their type alone.
     */
    public SyncTask(Object target) {
        this(target, 0);
    }

    public SyncTask(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            SyncManager sync = SyncManager.getInstance();
            if (target instanceof MainActivity) {
                // params holds name, mail and text in that order. The check details are appended
                // to the text only, after a blank line.
                String text = params[2] + "\n\n" + AppUtils.getInstance().getRootCheckInfo();
                return sync.sendReport((String) params[0], 0, (String) params[1], text, false);
            }
            if (target instanceof ReportContentActivity) {
                ReportContentActivity activity = (ReportContentActivity) target;
                // The subject kind and content id come from the screen, while params supplies only
                // reason and text.
                return sync.sendReport(activity.subjectKind, activity.contentId, (String) params[0], (String) params[1], false);
            }
            if (target instanceof UserProfileFragment) {
                Integer userId = (Integer) params[0];
                // The lookup takes an array of ids and answers with a map keyed by id. A null map
                // yields null, which onPostExecute still hands on to populateProfile.
                HashMap profiles = sync.loadUserProfiles(new Integer[]{userId}, false);
                return profiles == null ? null : profiles.get(userId);
            }
            if (target instanceof SyncJobService) {
                // An empty intent is passed. The scheduler is told that the job is done only in
                // onPostExecute, after this call has returned.
                SyncSession.handleSyncIntent(((SyncJobService) target).getApplicationContext(), new Intent());
                return null;
            }
            if (target instanceof BaseManager) {
                BaseManager manager = (BaseManager) target;
                // params[0] must be a list of Integer photo ids. A file is deleted only when
                // isPhotoUnused approves its photo and a local file exists for it.
                for (Object id : (ArrayList) params[0]) {
                    int photoId = (Integer) id;
                    if (BaseManager.isPhotoUnused(manager, photoId)) {
                        File file = manager.getPhotoLocalFile(photoId, false);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                }
                return null;
            }
            // Reached only when target is none of the types tested above.
            switch (mode) {
                case 2:
                    return sync.fetchUnseenCount(false);
                case 10:
                    return sync.fetchBlockedUsers(false);
                case 11:
                    return sync.fetchFavoringUsers(false);
                case 12:
                    return sync.fetchNearbyUsers(false);
                default:
                    return null;
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            if (target instanceof MainActivity) {
                MainActivity activity = (MainActivity) target;
                // The open dialog is closed first. finishAffinity then finishes this activity and
                // the ones below it in the same task.
                if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
                    activity.alertDialog.dismiss();
                }
                activity.finishAffinity();
            } else if (target instanceof ReportContentActivity) {
                ReportContentActivity activity = (ReportContentActivity) target;
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                if (result == null) {
                    // The report screen closes once the failure has been acknowledged.
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setMessage(R.string.fail_error_try_again);
                    builder.setPositiveButton(R.string.ok_button, new ReportContentDialogClickListener(activity, 0));
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    activity.finish();
                }
            } else if (target instanceof UserProfileFragment) {
                UserProfileFragment fragment = (UserProfileFragment) target;
                // The result is stored even when null, so populateProfile may get null live
                // information. Only a non-null result marks the profile as loaded and redraws the
                // favourite icon.
                fragment.liveInformation = (UserAccountLiveInformation) result;
                fragment.fetchingStatusText.setVisibility(View.GONE);
                UserProfileFragment.populateProfile(fragment, fragment.user, fragment.liveInformation);
                if (result != null && fragment.listener != null) {
                    fragment.listener.setProfileLoaded(true);
                    UserProfileFragment.updateFavoriteIcon(fragment, fragment.user.isFavorite());
                }
            } else if (target instanceof SyncJobService) {
                SyncJobService service = (SyncJobService) target;
                // false tells the job scheduler not to reschedule this job.
                service.jobFinished(service.jobParameters, false);
            } else if (target instanceof MenuActivity) {
                MenuActivity activity = (MenuActivity) target;
                // A missing result counts as 0, which hides the badge. For example, a value of 3
                // shows "3" unless hideUnseenProjects is set.
                int count = result == null ? 0 : ((IdHolder) result).value;
                if (count > 0 && !activity.hideUnseenProjects) {
                    activity.unseenProjectsCount.setText(String.valueOf(count));
                    activity.unseenProjectsCount.setVisibility(View.VISIBLE);
                } else {
                    activity.unseenProjectsCount.setVisibility(View.GONE);
                }
            } else if (target instanceof UserListFragment) {
                showUsers((UserListFragment) target, (LinkedHashMap) result);
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    private void showUsers(UserListFragment fragment, LinkedHashMap users) {
        if (mode == 12) {
            // The distances mark the nearby users; the filter then shows only those.
            fragment.distancesByUserId = users;
            fragment.downloadStatus.setVisibility(View.GONE);
            // Each loaded entry gets its distance, or null when its user is absent from the map or
            // the value is not a number. Distances left over from an earlier result are therefore
            // overwritten.
            if (fragment.allUsers != null) {
                for (UserListEntry entry : fragment.allUsers) {
                    Object distance = users == null ? null : users.get(entry.user.getUserId());
                    entry.distance = distance instanceof Number ? ((Number) distance).doubleValue() : null;
                }
            }
            // The filter runs only once the list adapter exists.
            if (fragment.adapter != null) {
                fragment.filterUsers();
            }
            return;
        }
        // A null result becomes an empty map, so the list methods always receive a map. Mode 11
        // takes the filtered view; mode 10 and any other mode take the plain one.
        LinkedHashMap<Integer, Long> savedTimes = users == null ? new LinkedHashMap<>() : users;
        if (mode == 11) {
            UserListFragment.showProximityResultsFiltered(fragment, savedTimes);
        } else {
            UserListFragment.showProximityResults(fragment, savedTimes);
        }
    }
}
