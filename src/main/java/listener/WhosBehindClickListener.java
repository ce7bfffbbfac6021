/*
 * Handles the three buttons of the "who is behind" screen, picked by the button number given at
 * construction. For the two social links it checks whether the service's app is installed. If it
 * is, the page opens through that app; if the app cannot take it, the web address is used instead.
 * When nothing can open the web address, a toast says so.
 */
package listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.pr.WhosBehindNIMActivity;

import app.log.AppResourceHolder;
import app.sync.AppUtils;

/**
 * Buttons of the "who is behind" screen: 0 closes it, 1 opens the Facebook page and 2 the
 * Instagram profile, each in its app when installed and in the browser otherwise.
 */
public final class WhosBehindClickListener implements View.OnClickListener {

    public final WhosBehindNIMActivity activity;
    public final int button;

    public WhosBehindClickListener(WhosBehindNIMActivity activity, int button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // Any number other than 0 and 1 takes the default branch and opens the profile.
        switch (button) {
            case 0:
                activity.finish();
                return;
            case 1:
                try {
                    // Without the app, the web address is opened directly and the app's link is
                    // never tried.
                    if (!AppUtils.getInstance().isPackageInstalled("com.facebook.katana")) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page/")));
                        return;
                    }
                    try {
                        // Uses the app's own link scheme, which only the installed app handles. If
                        // that start fails, the web address is opened instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/example.page/")));
                    } catch (Exception ignored) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.page/")));
                    }
                } catch (Exception e) {
                    // Reached when even the web address finds no activity to open it: the error is
                    // logged and the user is told no browser was found.
                    AppResourceHolder.getInstance().logException(e);
                    Toast.makeText(activity, R.string.fail_no_browser_found, Toast.LENGTH_LONG).show();
                }
                return;
            default:
                try {
                    if (!AppUtils.getInstance().isPackageInstalled("com.instagram.android")) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_account/")));
                        return;
                    }
                    try {
                        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/example_account"));
                        // Setting the package sends the link to the installed app, so no browser
                        // can claim it.
                        instagramIntent.setPackage("com.instagram.android");
                        activity.startActivity(instagramIntent);
                    } catch (Exception ignored) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_account/")));
                    }
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    Toast.makeText(activity, R.string.fail_no_browser_found, Toast.LENGTH_LONG).show();
                }
        }
    }
}
