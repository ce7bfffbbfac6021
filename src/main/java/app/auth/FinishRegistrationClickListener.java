/*
 * Handles every tap on the account-activation screen, with the action number fixed at construction
 * choosing what a tap does. A tap can cancel, reveal the extra information panel, open the contact
 * screen, resend the activation, submit the typed code, or hand the login data back to the caller.
 * All input is read from the activity's views and its launching intent at click time, so the
 * listener keeps nothing beyond its two final fields. Resending and submitting both show a
 * progress dialog that cannot be cancelled, then pass that dialog and the activity to a
 * BackgroundTask run on the shared thread-pool executor.
 */
package app.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.FinishRegistrationActivity;
import de.quasania.quasania.pr.SocialMediaContactActivity;

import androidx.activity.e_2;
import androidx.annotation.NonNull;
import app.log.AppResourceHolder;
import app.dialog.AlertDialogBuilder;

public final class FinishRegistrationClickListener implements View.OnClickListener {
    @NonNull
    public final FinishRegistrationActivity activity;
    /**
     * Selects the switch branch in onClick: 0 to 4 each have their own branch, and any other value
     * takes the default path that returns the login data with RESULT_OK.
     */
    public final int action;

    public FinishRegistrationClickListener(@NonNull final FinishRegistrationActivity activity,
                                           final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(@SuppressWarnings("PMD.UnusedFormalParameter") final View v) {
        switch (this.action) {
            case 0: {
                // RESULT_CANCELED tells the calling activity that no login data comes back, unlike
                // the default branch, which sets RESULT_OK with extras.
                this.activity.setResult(Activity.RESULT_CANCELED);
                this.activity.finish();
                return;
            }
            case 1: {
                // Only reveals the panel: nothing in this listener hides it again or shows the
                // link a second time.
                this.activity.showMoreText.setVisibility(View.GONE);
                this.activity.findViewById(R.id.finish_registration_more_information).setVisibility(View.VISIBLE);
                return;
            }
            case 2: {
                // A failed start is logged through AppResourceHolder and swallowed, so the tap
                // cannot crash the screen.
                try {
                    this.activity.startActivity(new Intent(this.activity, SocialMediaContactActivity.class));
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return;
            }
            case 3: {
                ProgressDialog dialog = new ProgressDialog(this.activity, R.style.ProgressDialogStyle);
                // With cancelable set to false, Back cannot close the dialog while the background
                // task runs.
                dialog.setCancelable(false);
                dialog.setTitle(R.string.resend_activation_title);
                dialog.setMessage(this.activity.getString(R.string.resend_activation_progress));
                dialog.show();

                BackgroundTask task = new BackgroundTask((Activity) this.activity, dialog);
                // Sends one parameter, the user name or mail from the launching intent, while the
                // submit branch sends two with the code first; this count is the only difference
                // between the two task calls.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this.activity.getIntent().getStringExtra("usernameOrMail")});
                return;
            }
            case 4: {
                // Each part is trimmed before joining, and the result is uppercased. For example,
                // "ab2", " CD3" and "ef4 " become "AB2CD3EF4".
                final String confirmationCode = (this.activity.confirmationCode1.getText().toString().trim() + this.activity.confirmationCode2.getText().toString().trim() + this.activity.confirmationCode3.getText().toString().trim()).toUpperCase();
                if (e_2.y(confirmationCode, "[23456789ABCDEFGHJKLMNPQRSTUVWXYZ]{9}")) {
                    ProgressDialog dialog = new ProgressDialog(this.activity, R.style.ProgressDialogStyle);
                    dialog.setCancelable(false);
                    dialog.setMessage(this.activity.getString(R.string.finish_registration_activating_account));
                    dialog.setTitle(R.string.finish_registration_account_header);
                    dialog.show();

                    BackgroundTask task = new BackgroundTask(this.activity, dialog);
                    // The order of the parameters matters to the task: the joined code comes
                    // first, then the user name or mail.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{confirmationCode, this.activity.getIntent().getStringExtra("usernameOrMail")});
                } else {
                    AlertDialogBuilder alert = new AlertDialogBuilder(this.activity);
                    alert.setTitle(R.string.finish_registration_account_header);
                    alert.setMessage(R.string.finish_registration_activating_account_not_valid_code);
                    alert.setCancelable(false);
                    // The button has no handler, so pressing OK starts nothing further, and the
                    // code fields keep their text for correction.
                    alert.setPositiveButton(R.string.ok_button, null);
                    alert.show();
                }
                return;
            }
            default: {
                // Passes on the password and user name or mail from the launching intent
                // unchanged; if an extra is absent, getStringExtra yields null and null is put
                // into the result.
                String password = this.activity.getIntent().getStringExtra("password");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("usernameOrMail", this.activity.getIntent().getStringExtra("usernameOrMail"));
                returnIntent.putExtra("password", password);
                this.activity.setResult(Activity.RESULT_OK, returnIntent);
                this.activity.finish();
            }
        }
    }
}
