/*
 * Answers the findable question asked after a home location is saved. Type 0 stores
 * us_userFindable as true and any other type stores false. Either way, the choice is queued as a
 * SetFindableEvent and the location activity finishes, which delivers the result it had already
 * set.
 */
package listeners;

import android.content.DialogInterface;

import app.sync.SyncManager;

import de.quasania.quasania.locationchooser.ChooseLocationActivity;
import de.quasania.quasania.syncservice.SetFindableEvent;

public final class ChooseLocationDialogListener implements DialogInterface.OnClickListener {
    public final ChooseLocationActivity activity;
    public final int type;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0: {
                ChooseLocationActivity choseMarketActivity = this.activity;
                int initialFlag = ChooseLocationActivity.initialFlag;
                choseMarketActivity.getClass();
                SyncManager.getInstance().putPrefForUser(Boolean.TRUE, "us_userFindable");
                SyncManager.getInstance().queueSetFindable(new SetFindableEvent(true));
                choseMarketActivity.finish();
                break;
            }
            default: {
                ChooseLocationActivity choseMarketActivity2 = this.activity;
                int initialFlag = ChooseLocationActivity.initialFlag;
                choseMarketActivity2.getClass();
                SyncManager.getInstance().putPrefForUser(Boolean.FALSE, "us_userFindable");
                SyncManager.getInstance().queueSetFindable(new SetFindableEvent(false));
                choseMarketActivity2.finish();
                break;
            }
        }
    }

    /**
     * ChooseLocationClickListener binds type 0 to the yes button and type 1 to the no button.
     */
    public ChooseLocationDialogListener(ChooseLocationActivity choseMarketActivity, int i) {
        this.type = i;
        this.activity = choseMarketActivity;
    }
}
