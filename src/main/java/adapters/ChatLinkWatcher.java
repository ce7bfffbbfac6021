/*
 * Watches the chat message input and, when a diary or user link on either of the two hosts is
 * pasted or set in one step, turns it into a linked preview. beforeTextChanged records the input
 * length, and afterTextChanged compares the new length against it so that typing one character at
 * a time does not trigger a lookup. If the link is the one handed to the activity in its intent,
 * the intent extras are shown directly. Any other matching link is resolved by ProjectSaveTask
 * while a blocking progress dialog is shown.
 */
package adapters;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;

import de.quasania.quasania.R;
import de.quasania.quasania.messaging.ChatActivity;

import app.sync.AppUtils;

public final class ChatLinkWatcher implements TextWatcher {

	public final ChatActivity activity;

	/**
	 * Written on every beforeTextChanged and read in afterTextChanged, so it holds the input
	 * length from just before the current edit; it starts at 0.
	 */
	public int lengthBefore;

	public ChatLinkWatcher(final ChatActivity chatActivity) {
        activity = chatActivity;
        lengthBefore = 0;
    }

    @SuppressWarnings("RedundantSuppression")
    @Override
	public void afterTextChanged(final Editable s) {

        // plain strings to match for an url
		final String stringFound = s.toString();

        // Link handling runs only while all three photoFiles slots are empty.
        if (activity.photoFiles[0] == null && activity.photoFiles[1] == null && activity.photoFiles[2] == null) {
            // The whole input must begin with the link and be a single line, so a link typed after
            // other text or spanning lines is ignored.
            if ((stringFound.startsWith("https://app.first-host.example/") || stringFound.startsWith("https://app.second-host.example/")) && (!stringFound.contains("\n"))) {
                // Only diary and user paths go on to the length check, where, for example, pasting
                // a 30-character link into a 10-character input gives 30, and neither 31 nor 29
                // equals 10, so it proceeds; typing a 31st character after 30 gives 31 - 1 = 30,
                // so it is skipped.
                if (stringFound.startsWith("https://app.first-host.example/diary/") || stringFound.startsWith("https://app.second-host.example/diary/") || stringFound.startsWith("https://app.first-host.example/user/") || stringFound.startsWith("https://app.second-host.example/user/")) {

                    // skip when the text length changed by exactly one character
                    if ((activity.messageInput.getText().toString().length() + 1 != lengthBefore)
                            && ((activity.messageInput.getText().toString().length() - 1 != lengthBefore))) {
                        // Intent extras describe only the link shared with them (the "text" extra), so
                        // they are used only when that same link is in the input. A user link uses
                        // linkUser, and a diary link needs all five chosenProject extras. Any other
                        // matching link is resolved over the network.
                        final String sharedText = activity.getIntent() != null ? activity.getIntent().getStringExtra("text") : null;
                        // Both sides are trimmed, so leading or trailing whitespace alone does not
                        // stop the match.
                        final boolean isSharedLink = sharedText != null && sharedText.trim().equals(stringFound.trim());
                        if (isSharedLink && (stringFound.startsWith("https://app.first-host.example/user/") || stringFound.startsWith("https://app.second-host.example/user/")) && activity.getIntent() != null && activity.getIntent().hasExtra("linkUser")) {
                            activity.showLinkedUser(activity.getIntent().getIntExtra("linkUser", -1));
                        } else if (isSharedLink && (stringFound.startsWith("https://app.first-host.example/diary/") || stringFound.startsWith("https://app.second-host.example/diary/")) && activity.getIntent() != null && activity.getIntent().hasExtra("chosenProjectId") && activity.getIntent().hasExtra("chosenProjectIdentifier") && activity.getIntent().hasExtra("chosenProjectUserId") && activity.getIntent().hasExtra("chosenProjectTiItle") && activity.getIntent().hasExtra("chosenProjectPhoto")) {
                            // The extras are passed in the order userId, title, identifier, id,
                            // photo, which differs from the order they are checked above.
                            activity.showLinkedProject(activity.getIntent().getIntExtra("chosenProjectUserId", -1), activity.getIntent().getStringExtra("chosenProjectTiItle"), activity.getIntent().getStringExtra("chosenProjectIdentifier"), activity.getIntent().getIntExtra("chosenProjectId", -1), activity.getIntent().getIntExtra("chosenProjectPhoto", -1));
                        } else {
                            // When offline nothing is shown and no lookup starts.
                            if (AppUtils.getInstance().isOnline()) {
                                final ProgressDialog progressDialog = new ProgressDialog(activity);
                                // The dialog cannot be dismissed by the user and is handed to
                                // ProjectSaveTask together with the trimmed link.
                                progressDialog.setCancelable(false);
                                progressDialog.setTitle(R.string.progress_dialog_default_title);
                                progressDialog.setMessage(activity.getString(R.string.progress_dialog_default_text));
                                progressDialog.show();

                                // THREAD_POOL_EXECUTOR lets this task run alongside other
                                // AsyncTasks instead of queuing on the default serial executor.
                                new ProjectSaveTask(activity, progressDialog, stringFound.trim(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
            }
        }

	}

    @SuppressWarnings("RedundantSuppression")
    @Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        // Reads the length from messageInput itself rather than from the callback arguments; at
        // this point the edit has not been applied yet.
        lengthBefore = activity.messageInput.getText().length();
	}

    @SuppressWarnings("RedundantSuppression")
    @Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

}
