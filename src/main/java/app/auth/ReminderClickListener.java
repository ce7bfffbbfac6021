/*
 * Reacts to the buttons of the registration reminder screen by mode: 0 resends the activation mail
 * in the background behind a progress dialog that cannot be cancelled, 1 opens a support web page,
 * 2 starts a mail to support, and any other mode closes the screen. The page and mail address
 * depend on whether the app runs in German.
 */
package app.auth;

import app.log.AppResourceHolder;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.auth.RegistrationReminderActivity;

import app.sync.AppUtils;

public final class ReminderClickListener implements View.OnClickListener {

	public final RegistrationReminderActivity activity;
	public final int mode;

	public ReminderClickListener(final RegistrationReminderActivity activity, final int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {

		final RegistrationReminderActivity activity = this.activity;

		switch (this.mode) {

			case 0: { //resend activation mail

				try {
					final ProgressDialog progressDialog = new ProgressDialog(activity, R.style.ProgressDialogStyle);
					progressDialog.setCancelable(false);
					progressDialog.setTitle(R.string.resend_activation_title);
					progressDialog.setMessage(activity.getString(R.string.resend_activation_progress));
					progressDialog.show();

					// The user name or mail from the launching intent is passed to the task, or
					// null when that extra is absent; the thread-pool executor lets it run beside
					// other tasks. If setup throws, the screen closes.
					new BackgroundTask(activity, progressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{activity.getIntent() != null && activity.getIntent().hasExtra("userNameOrMail") ? activity.getIntent().getStringExtra("userNameOrMail") : null});

				} catch (final Exception e) {
					AppResourceHolder.getInstance().logException(e);
					activity.finish();
				}
				break;
			}

			case 1: { //contact support

				try {

					final String url = AppUtils.getInstance().isGerman() ? "https://www.site-de.example/kontakt/" : "https://www.site-en.example/contact/";

					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

				} catch (final Exception e) {
					AppResourceHolder.getInstance().logException(e);
					// startActivity throws when no app can show the page, which is reported to the
					// user as no browser found.
					Toast.makeText(activity, R.string.fail_no_browser_found, Toast.LENGTH_LONG).show();
				}
				break;
			}

			case 2: { //contact mail

				try {

					final Intent i = new Intent(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_EMAIL, new String[]{AppUtils.getInstance().isGerman() ? "mail@site-de.example" : "mail@site-en.example"});
					// The subject fills the format string with the userNameOrMail extra; the body
					// starts empty, and the message/rfc822 type marks the message as mail for the
					// chooser.
					i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " 6.2 " + String.format(activity.getString(R.string.finish_registration_reminder_contact_mail_subject), activity.getIntent().getStringExtra("userNameOrMail")));
					i.putExtra(Intent.EXTRA_TEXT, "");
					i.setType("message/rfc822");
					activity.startActivity(Intent.createChooser(i, "E-Mail"));

				} catch (final Exception e) {
					AppResourceHolder.getInstance().logException(e);
					Toast.makeText(activity, R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
				}
				break;
			}

			default: {
				try {
					activity.finish();
				} catch (final Exception e) {
					AppResourceHolder.getInstance().logException(e);
					activity.finish();
				}
				break;
			}
		}
	}
}
