package app.ui.widgets;

import android.content.DialogInterface;
import android.content.Intent;

import de.quasania.quasania.commercial.SupportUsActivity;
import de.quasania.quasania.marketfinder.MarketFinderActivity;

/**
 * "Learn more" of the dialog that tells that market notifications by distance (0) or by days (1)
 * are a supporter feature: opens the support screen.
 */
public final class UserSaveTask implements DialogInterface.OnClickListener {

    public final MarketFinderActivity parent;
    public final int kind;

    public UserSaveTask(MarketFinderActivity parent, int kind) {
        this.parent = parent;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.startActivity(new Intent(parent, SupportUsActivity.class));
    }
}
