/*
 * Handles the buttons of the info notification screen, with each instance bound to one activity
 * and one action code. Action 0 just closes the screen. Action 1 follows the intent extra
 * button1Link, and every other code follows button2Link. A link value of playstore or supportus
 * opens those targets, and anything else is opened as a URI with ACTION_VIEW. After a launch that
 * throws no exception, the intent's info id, if present, is reported to SyncManager as handled. A
 * missing link extra or any exception closes the screen instead.
 */
package app.notify;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.commercial.SupportUsActivity;
import de.quasania.quasania.pr.InfoNotificationActivity;

import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

public final class InfoNotificationClickListener implements View.OnClickListener {
    /**
     * 0 closes the screen, 1 uses the first button's link, and any other value uses the second
     * button's link; it is set once in the constructor.
     */
    public final int action;
    public final InfoNotificationActivity activity;

    @Override
    public final void onClick(View view) {
        InfoNotificationActivity infoNotificationActivity;
        switch (this.action) {
            case 0:
                infoNotificationActivity = this.activity;
                infoNotificationActivity.finish();
                return;
            case 1:
                infoNotificationActivity = this.activity;
                if (!infoNotificationActivity.getIntent().hasExtra("button1Link")) {
                    infoNotificationActivity.finish();
                    return;
                }
                try {
                    // After a successful launch the activity stays open; it is finished only when
                    // the extra is missing or an exception is thrown.
                    if (infoNotificationActivity.getIntent().getStringExtra("button1Link").equals("playstore")) {
                        if (!AppUtils.getInstance().openPlayStore()) {
                            // A failed openPlayStore shows a long toast but still goes on to the
                            // markInfoHandled step below.
                            Toast.makeText(infoNotificationActivity, R.string.fail_error_occurred, 1).show();
                        }
                    } else if (infoNotificationActivity.getIntent().getStringExtra("button1Link").equals("supportus")) {
                        infoNotificationActivity.startActivity(new Intent(infoNotificationActivity, SupportUsActivity.class));
                    } else {
                        // If no app can handle the link, startActivity throws and control lands in
                        // the catch, which logs the error and closes the screen without marking
                        // the info handled.
                        infoNotificationActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(infoNotificationActivity.getIntent().getStringExtra("button1Link"))));
                    }
                    if (infoNotificationActivity.getIntent() != null && infoNotificationActivity.getIntent().hasExtra("infoId")) {
                        // The -1 default is only reached through hasExtra, so the key is known to
                        // exist at this point.
                        SyncManager.getInstance().markInfoHandled(infoNotificationActivity.getIntent().getIntExtra("infoId", -1));
                    }
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    infoNotificationActivity.finish();
                    return;
                }
            // Mirrors case 1 step for step but reads button2Link instead of button1Link.
            default:
                infoNotificationActivity = this.activity;
                if (!infoNotificationActivity.getIntent().hasExtra("button2Link")) {
                    infoNotificationActivity.finish();
                    return;
                }
                try {
                    if (infoNotificationActivity.getIntent().getStringExtra("button2Link").equals("playstore")) {
                        if (!AppUtils.getInstance().openPlayStore()) {
                            Toast.makeText(infoNotificationActivity, R.string.fail_error_occurred, 1).show();
                        }
                    } else if (infoNotificationActivity.getIntent().getStringExtra("button2Link").equals("supportus")) {
                        infoNotificationActivity.startActivity(new Intent(infoNotificationActivity, SupportUsActivity.class));
                    } else {
                        infoNotificationActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(infoNotificationActivity.getIntent().getStringExtra("button2Link"))));
                    }
                    if (infoNotificationActivity.getIntent() != null && infoNotificationActivity.getIntent().hasExtra("infoId")) {
                        SyncManager.getInstance().markInfoHandled(infoNotificationActivity.getIntent().getIntExtra("infoId", -1));
                    }
                    return;
                } catch (Exception e7) {
                    AppResourceHolder.getInstance().logException(e7);
                    infoNotificationActivity.finish();
                    return;
                }
        }
    }

    public InfoNotificationClickListener(InfoNotificationActivity infoNotificationActivity, int action) {
        this.action = action;
        this.activity = infoNotificationActivity;
    }
}
