/*
 * Turns upload progress into status messages for a Messenger. The progress value is truncated to a
 * whole number, so 42.9 becomes 42, and is appended after a localized label and " (", then sent
 * through SyncManager.sendMessage. Kind 0 uses the comment-posting label and every other kind uses
 * the profile-posting label, with the same message code and keys for both. Without a messenger
 * nothing is sent.
 */
package app.sync;

import android.os.Messenger;

import app.text.StringBuilderHelper;
import de.quasania.quasania.R;

public final class SyncProgressListener implements ProgressListener
{
	public final Messenger messenger;
	public final SyncManager host;
	public final int kind;

	public SyncProgressListener(SyncManager paramFirebaseService, Messenger paramMessenger, int kind)
	{
		this.kind = kind;
		this.host = paramFirebaseService;
		this.messenger = paramMessenger;
	}

	public final void onProgress(float progress)
	{
		Messenger messenger = this.messenger;
		BaseManager host = this.host;

		switch(kind)
		{
			default:
				if (messenger != null)
				{
					int what = 1002;
					String string = host.getContext().getString(R.string.update_profile_page_posting_profile) + " (";
					String string2 = StringBuilderHelper.appendAndBuild(new StringBuilder().append(string), (int)progress, "");
					String string3 = "syncStatus";
					String string4 = "syncStatusText";
					SyncManager.sendMessage(what, string2, messenger, string3, string4);
				}
				else
				{
					return;
				}

				break;

			case 0:
				if (messenger != null)
				{
					int what = 1002;
					String string = host.getContext().getString(R.string.write_comment_posting_comment) + " (";
					String string2 = StringBuilderHelper.appendAndBuild(new StringBuilder().append(string), (int)progress, "");
					String string3 = "syncStatus";
					String string4 = "syncStatusText";
					SyncManager.sendMessage(what, string2, messenger, string3, string4);
				}
				else
				{
					return;
				}

				break;
		}
	}
}
