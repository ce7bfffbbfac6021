/*
 * Handles taps on the report screen. Action 0 closes the activity. Every other action checks the
 * input and submits a report through a SyncTask run on the shared thread pool. The listener reads
 * the activity's checkboxes, text field, contentId, extraInfo and isChat flag. It stores the
 * lazily created progress dialog back on the activity, so later taps reuse it. Chat reports send a
 * generated header plus the trimmed text. Content reports send the collected reason tags plus the
 * text, with any extra info appended.
 */
package de.quasania.quasania.user;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;

import app.dialog.SyncTask;
import app.sync.AppUtils;
import app.sync.SyncManager;
import app.text.StringBuilderHelper;

public final class ReportContentClickListener implements View.OnClickListener {
    /**
     * Selects the behaviour in onClick: 0 closes the screen, and any other value sends a report.
     */
    public final int action;
    public final ReportContentActivity activity;

    public ReportContentClickListener(ReportContentActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                activity.finish();
                break;
            default:
                // Connectivity is checked before any validation, so offline users see the
                // no-internet message even when the form is empty.
                if (!AppUtils.getInstance().isOnline()) {
                    Toast.makeText(activity, R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                } else if (activity.isChat) {
                    // A chat report needs non-blank text; the checkboxes are not read on this
                    // path.
                    if (TextUtils.isEmpty(activity.textField.getText().toString().trim())) {
                        Toast.makeText(activity, R.string.report_content_missing_data, Toast.LENGTH_LONG).show();
                    } else {
                        // The dialog is created once and kept on the activity, so repeated sends
                        // show the same dialog instead of stacking new ones.
                        if (activity.progressDialog == null) {
                            activity.progressDialog = new ProgressDialog(activity, R.style.ProgressDialogStyle);
                        }
                        activity.progressDialog.setMessage(activity.getString(R.string.report_content_sending));
                        activity.progressDialog.show();
                        // The first parameter identifies the reporter by username and user key and
                        // the reported user by username and id, looked up by contentId; the second
                        // parameter is the trimmed message.
                        new SyncTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{StringBuilderHelper.appendAndBuild(new StringBuilder("Chat Report from ")
                                        .append(SyncManager.getInstance().getCurrentUser().getUsername())
                                        .append(" (").append(SyncManager.getInstance().getUserKey())
                                        .append(") for user ")
                                        .append(SyncManager.getInstance().getUser(activity.contentId).getUsername())
                                        .append(" ("), SyncManager.getInstance().getUser(activity.contentId).id, ")"),
                                        activity.textField.getText().toString().trim()});
                    }
                } else {
                    String reasons = "";
                    if (activity.copyrightBox.isChecked()) {
                        reasons = "copyright; ";
                    }
                    if (activity.misplacedBox.isChecked()) {
                        reasons = reasons.concat("misplaced; ");
                    }
                    if (activity.fakeNewsBox.isChecked()) {
                        reasons = androidx.activity.e_2.h(reasons, "fakenews; ");
                    }
                    if (activity.adsBox.isChecked()) {
                        reasons = androidx.activity.e_2.h(reasons, "ads; ");
                    }
                    if (activity.illegalBox.isChecked()) {
                        reasons = androidx.activity.e_2.h(reasons, "illegal; ");
                    }
                    if (activity.otherBox.isChecked()) {
                        reasons = androidx.activity.e_2.h(reasons, "other; ");
                    }
                    if (activity.qualityBox.isChecked()) {
                        reasons = androidx.activity.e_2.h(reasons, "quality; ");
                    }
                    // The report is rejected only when no box is checked and the text is blank;
                    // either one alone is enough to send.
                    if (TextUtils.isEmpty(reasons) && TextUtils.isEmpty(activity.textField.getText().toString().trim())) {
                        Toast.makeText(activity, R.string.report_content_missing_data, Toast.LENGTH_LONG).show();
                    } else {
                        if (activity.progressDialog == null) {
                            activity.progressDialog = new ProgressDialog(activity, R.style.ProgressDialogStyle);
                        }
                        activity.progressDialog.setMessage(activity.getString(R.string.report_content_sending));
                        activity.progressDialog.show();
                        // When extraInfo is non-empty, it is appended to the trimmed text after a
                        // blank line and a "---" separator, so the typed text may be empty while
                        // the extra info is still sent.
                        new SyncTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{reasons,
                                        new StringBuilder().append(activity.textField.getText().toString().trim())
                                                .append(!TextUtils.isEmpty(activity.extraInfo) ? "\n\n---\n" + activity.extraInfo : "")
                                                .toString()});
                    }
                }
                break;
        }
    }
}
