/*
 * Serves two buttons on CreditsActivity by action code: 0 opens a web page through an ACTION_VIEW
 * intent, and any other value finishes the activity.
 */
package app.account;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.sync.AppUtils;

import de.quasania.quasania.settings.CreditsActivity;

public final class CreditsClickListener implements View.OnClickListener {

    public final int action;
    public final CreditsActivity activity;

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The address depends on isGerman, which picks one of two language sites.
                intent.setData(Uri.parse(AppUtils.getInstance().isGerman() ? "https://www.craft-de.example/" : "https://www.craft-app.example/"));
                activity.startActivity(intent);
                return;
            default:
                activity.finish();
        }
    }

    public CreditsClickListener(CreditsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

}
