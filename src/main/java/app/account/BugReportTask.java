package app.account;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Messenger;
import android.widget.Toast;

import de.quasania.quasania.R;

import app.sync.SyncManager;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * AsyncTask used to send out a bug report to the server.
 */

public final class BugReportTask extends AsyncTask {

    // Weak references which can be collected by the GC to prevent memory leaks
    public final WeakReference activityRef;
    /**
     * progressDialog and messenger may be null. silent suppresses every toast.
     */
    public final ProgressDialog progressDialog;
    public File reportFile;
    public final Messenger messenger;
    public final boolean silent;

    /**
     * Constructor of the class.
     *
     * @param userSettingsFragment The fragment in which the task is executed and which
     *               should be notified of the results.
     * @param progressDialog The progress dialog, whose state and message should be managed by the task (set the state here).
     * @param messenger The messenger with which the process should be reported.
     * @param silent true, if no toasts should be shown (e.g. for automated uploads), and false otherwise.
     */
    public BugReportTask(OnlineSettingsFragment userSettingsFragment,
                         ProgressDialog progressDialog,
                         Messenger messenger,
                         boolean silent) {
        this.silent = silent;
        this.messenger = messenger;
        // Only the fragment is held weakly. The progress dialog is held strongly.
        activityRef = new WeakReference(userSettingsFragment);
        this.progressDialog = progressDialog;
        // The text is set here, and onPreExecute shows the dialog if it is not already showing.
        if (progressDialog != null) {
            progressDialog.setTitle(R.string.sending_bug_report_title);
            progressDialog.setMessage(userSettingsFragment.getString(R.string.establishing_connection));
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Only the first file is used, so an empty array throws. The file is kept in a field
        // because onPostExecute deletes it.
        final File[] reportFile = (File[]) params;
        this.reportFile = reportFile[0];
        return SyncManager.getInstance().sendBugReport(this.reportFile, this.messenger, Boolean.FALSE);
    }

    @Override
    public void onPostExecute(Object o) {
        final String result = (String) o;
        super.onPostExecute(result);
        // The dialog is dismissed and the file deleted before the fragment checks, so both happen
        // even when the fragment is gone or the task is silent.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Delete the bug report file
        reportFile.delete();
        OnlineSettingsFragment userSettingsFragment = (OnlineSettingsFragment) activityRef.get();
        // Return, if the fragment is not there anymore
        if (userSettingsFragment == null) {
            return;
        }
        // No toast is shown once the activity is finishing or destroyed.
        if (userSettingsFragment.getActivity() == null || userSettingsFragment.getActivity().isFinishing() || userSettingsFragment.getActivity().isDestroyed()) {
            return;
        }
        if (silent) {
            return;
        }
        // Every result except "OK_BUGREPORT_SAVED", including null, shows the same try-again
        // toast.
        if (result == null) {
            Toast.makeText(userSettingsFragment.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
        } else if (result.equals("OK_BUGREPORT_SAVED")) {
            Toast.makeText(userSettingsFragment.getActivity(), R.string.sending_bug_report_done, Toast.LENGTH_LONG).show();
        } else if (result.equals("FAIL_COULD_NOT_SAVE_FILE") || result.equals("FAIL_UPLOAD_FORBIDDEN") || result.equals("FAIL_UPLOAD_FAILED")) {
            Toast.makeText(userSettingsFragment.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(userSettingsFragment.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Show progress dialog (if one passed on initialisation of the class)
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
