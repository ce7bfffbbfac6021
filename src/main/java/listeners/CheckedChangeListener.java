package listeners;

import android.os.AsyncTask;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import de.quasania.quasania.projects.ProjectItemHolder;
import de.quasania.quasania.settings.DeleteAccountActivity;
import de.quasania.quasania.user.UserListFragment;

import app.dialog.SyncTask;
import app.sync.AppUtils;
import de.quasania.quasania.R;

/**
 * One listener for the app's check boxes, chosen by id. 1 and 2 enable the filter input that
 * belongs to the box (distance seek bar, days field) while it is checked. 5 shows the password
 * form of the delete-account screen once the deletion is confirmed, unless the account has no
 * password. 4 recounts the progress of the section that a checked or unchecked progress item
 * belongs to.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int id;
    public final Object target;

    public CheckedChangeListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (id) {
            case 1:
            case 2:
                ((View) target).setEnabled(isChecked);
                return;
            case 5: {
                DeleteAccountActivity activity = (DeleteAccountActivity) target;
                if (activity.passwordForm != null) {
                    activity.passwordForm.setVisibility(isChecked && !activity.passwordless ? View.VISIBLE : View.GONE);
                }
                return;
            }
            case 4:
                ((ProjectItemHolder) target).adapter.updateProgress();
                return;
            case 6: {
                // The proximity box of the user list: checking it fetches the users nearby, whose
                // distances then filter and sort the list; unchecking filters without them.
                UserListFragment fragment = (UserListFragment) target;
                if (isChecked && AppUtils.getInstance().isOnline()) {
                    fragment.downloadStatus.setText(R.string.user_list_downloading);
                    fragment.downloadStatus.setVisibility(View.VISIBLE);
                    new SyncTask(fragment, 12).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    if (isChecked) {
                        Toast.makeText(buttonView.getContext(), R.string.fail_no_internet_try_again, Toast.LENGTH_LONG).show();
                    }
                    fragment.filterUsers();
                }
                return;
            }
            default:
        }
    }
}
