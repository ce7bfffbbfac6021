/*
 * Handles a dialog button press in one of four ways chosen by mode, whatever button was pressed:
 * closing a registration screen, closing it with its login credentials as the result, opening
 * settings or a support page depending on subscription, or opening the system details page for
 * this app.
 */
package app.auth;

import app.log.AppResourceHolder;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.quasania.quasania.auth.FinishRegistrationActivity;
import de.quasania.quasania.commercial.SupportUsActivity;
import de.quasania.quasania.settings.SettingsActivity;

import app.sync.SyncManager;

public final class DialogClickListener implements DialogInterface.OnClickListener {

	public final int mode;
	public final Activity activity;

	public DialogClickListener(final Activity activity, final int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int selected) {

		final Activity activity = this.activity;

		switch (this.mode) {

			case 0: {
				// Modes 0 and 1 act only when the dialog belongs to FinishRegistrationActivity;
				// elsewhere the press does nothing.
				if (activity instanceof FinishRegistrationActivity) {
					activity.finish();
				}
				break;
			}

			case 1: {

				if (activity instanceof FinishRegistrationActivity) {
					final Intent intent = new Intent();

					try {
						// Hands back the credentials the screen was started with; if reading them
						// fails the result is still RESULT_OK, only without them.
						intent.putExtra("usernameOrMail", activity.getIntent().getStringExtra("usernameOrMail"));
						intent.putExtra("password", activity.getIntent().getStringExtra("password"));
					} catch (final Exception e) {
						AppResourceHolder.getInstance().logException(e);
					}

					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
				else {
					return;
				}
				break;
			}

			case 2: {

				try {
					// Subscribers go to settings, others to the support page; a failure is logged
					// and nothing opens.
					if (SyncManager.getInstance().isSubscribed()) {
						activity.startActivity(new Intent(activity, SettingsActivity.class));
					}
					else {
						activity.startActivity(new Intent(activity, SupportUsActivity.class));
					}
				} catch (final Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
				break;
			}

			default: {
				final Intent intent = new Intent();

				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				// NEW_TASK lets the system settings page open in its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.fromParts("package", activity.getPackageName(), null));

				activity.startActivity(intent);
				break;
			}
		}
	}
}
