/*
 * Shared dialog button handler whose target and argument types depend on action; each case casts
 * them to the types it expects, so a mismatched pair throws ClassCastException. Depending on
 * action it opens a notes screen for a sewing supply, removes a progress tracking section or a
 * checkpoint row, saves the start or end of the quiet time, or opens a store location picker. Any
 * other action saves a store from an async task's Bundle payload.
 */
package de.quasania.quasania.projects;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.preference.Preference;

import app.account.TimePreferenceListener;
import app.comments.EditStoreTask;
import app.dialog2.AsyncActionTask;
import app.sync.SyncManager;

import de.quasania.quasania.locationchooser.ChooseLocationActivity;
import de.quasania.quasania.notes.SewingPatternSewingSupply;
import de.quasania.quasania.notes.SwipableNotesActivity;
import de.quasania.quasania.storefinder.EditStoreActivity;

public final class MultiActionDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final Object target;
    public final Object argument;

    public MultiActionDialogClickListener(final Object target, final int action, final Object argument) {
        this.action=action;
        this.target=target;
        this.argument=argument;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        switch(this.action) {
            case 0:
                // Action 0: target is a ProjectSectionView and argument a
                // SewingPatternSewingSupply. The supply's identifier opens in
                // SwipableNotesActivity, and its result is delivered to the project fragment under
                // request code 6264.
                ProjectSectionView projectSectionView = (ProjectSectionView) this.target;
                SewingPatternSewingSupply sewingPatternSewingSupply = (SewingPatternSewingSupply) this.argument;
                Intent intent = new Intent(projectSectionView.projectFragment.getActivity(), SwipableNotesActivity.class);
                intent.putExtra("swipableNotesMode", 1);
                intent.putExtra("noteId", sewingPatternSewingSupply.getIdentifier());
                intent.putExtra("noteWithPhotosMode", 6);
                projectSectionView.projectFragment.startActivityForResult(intent, 6264);
                break;
            case 1:
                // Action 1: removes the section's root view from the container and clears
                // host.progressTrackingSection, then shows the host's add box again so a new
                // section can be added.
                ProgressTrackingSection sectionView = (ProgressTrackingSection) this.target;
                LinearLayout container = (LinearLayout) this.argument;
                container.removeView(sectionView.rootView);
                sectionView.host.progressTrackingSection=null;
                sectionView.host.addProgressTrackingSectionBox.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Action 2: the row's container is removed from checkpointsLayout. The matching
                // holder is then found in adapter.items by container identity and removed at the
                // first match, and updateProgress runs on the shortened list.
                ProjectItemHolder formRow = (ProjectItemHolder) this.target;
                RelativeLayout container0 = (RelativeLayout) this.argument;
                formRow.adapter.checkpointsLayout.removeView(container0);
                for(int k=0; k<formRow.adapter.items.size(); k++) {
                    if(((ProjectItemHolder) formRow.adapter.items.get(k)).container==container0) {
                        formRow.adapter.checkpointsLayout.removeView(container0);
                        formRow.adapter.items.remove(k);
                        break;
                    }
                }
                formRow.adapter.updateProgress();
                break;
            case 3:
                TimePreferenceListener timePrefListener = (TimePreferenceListener) this.target;
                Preference prefText = (Preference) this.argument;
                // Hour and minute are zero padded to two digits each, so hour 7 and minute 5 store
                // and display 07:05. Action 3 saves the quiet time start and action 4 the end,
                // with the same format.
                String time = timePrefListener.hour<10 ? "0" + timePrefListener.hour : String.valueOf(timePrefListener.hour);
                time = time+":"+(timePrefListener.minute<10 ? "0" + timePrefListener.minute : String.valueOf(timePrefListener.minute));
                SyncManager.getInstance().putPrefForUser(time, "notificationQuietTimeBegin");
                prefText.setSummary(time);
                break;
            case 4:
                TimePreferenceListener timePrefListener2 = (TimePreferenceListener) this.target;
                Preference prefText2 = (Preference) this.argument;
                String time2 = timePrefListener2.hour<10 ? "0" + timePrefListener2.hour : String.valueOf(timePrefListener2.hour);
                time2 = time2+":"+(timePrefListener2.minute<10 ? "0" + timePrefListener2.minute : String.valueOf(timePrefListener2.minute));
                SyncManager.getInstance().putPrefForUser(time2, "notificationQuietTimeEnd");
                prefText2.setSummary(time2);
                break;
            case 5:
                // Action 5: storeTask.index is sent as the marker and storeTask.data as the
                // address. An existing store also sends its coordinates and asks for
                // checkPosition; without a store the request is locationWithFixedAddress. The
                // result returns under request code 5426.
                EditStoreTask storeTask = (EditStoreTask) this.target;
                EditStoreActivity activity = (EditStoreActivity) this.argument;
                intent = new Intent(activity, ChooseLocationActivity.class);
                intent.putExtra("marker", storeTask.index);
                if(activity.store!=null) {
                    intent.putExtra("whatIsRequested", "checkPosition");
                    intent.putExtra("givenLat", activity.store.getPosition().latitude);
                    intent.putExtra("givenLng", activity.store.getPosition().longitude);
                    intent.putExtra("givenAddress", (String) storeTask.data);
                }
                else if(activity.store==null) {
                    intent.putExtra("whatIsRequested", "locationWithFixedAddress");
                    intent.putExtra("givenAddress", (String) storeTask.data);
                }
                activity.startActivityForResult(intent, 5426);
                break;
            default:
                // Any other action: target is an AsyncActionTask whose payload must be a Bundle,
                // which is handed to saveStore.
                AsyncActionTask asyncTask = ((AsyncActionTask) this.target);
                EditStoreActivity storeActivity = (EditStoreActivity) this.argument;
                storeActivity.saveStore(((Bundle) asyncTask.payload));
                break;
        }
    }

}
