/*
 * Handles button presses from the support-us screen's dialogs, with one listener per button. Each
 * listener is built with a fixed action id, and onClick branches on that id. A branch can close
 * the activity, open the social-media contact screen, open the Play Store subscription page,
 * switch the screen to a one-time plan, or open a Play help page. When the Play Store page fails
 * to open, a second dialog is shown whose OK button gets another listener from this class, with an
 * id that closes the activity.
 */
package app.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.commercial.SupportUsActivity;
import de.quasania.quasania.pr.SocialMediaContactActivity;

import app.dialog.AlertDialogBuilder;

import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

public final class SupportUsClickListener implements DialogInterface.OnClickListener {
    public final SupportUsActivity activity;
    /**
     * Chosen by whoever builds the dialog; 0 to 13 have their own branch and every other value
     * takes the default branch.
     */
    public final int actionId;

    public SupportUsClickListener(SupportUsActivity supportUsActivity, int i) {
        this.actionId = i;
        this.activity = supportUsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int actionId = this.actionId;
        SupportUsActivity activity = this.activity;
        // Ids 0, 3, 6, 9, 10 and 11 only close the screen; 1, 4 and 7 open the contact screen and
        // close this one.
        switch (actionId) {
            case 0:
                activity.finish();
                return;
            case 1:
                activity.getClass();
                activity.startActivity(new Intent(activity, SocialMediaContactActivity.class));
                activity.finish();
                return;
            case 2:
                activity.getClass();
                try {
                    // The sku comes from the "us_sku" preference and is empty when it was never
                    // stored. The package parameter is PreloadDefaults.keyPrefixE.
                    String str = "https://play.google.com/store/account/subscriptions?sku=" + SyncManager.getInstance().getStringPref("us_sku", "") + "&package=" + PreloadDefaults.keyPrefixE;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle(R.string.preference_supporter_failed_to_open_play_store);
                    builder.setMessage(R.string.preference_supporter_failed_to_open_play_store_text);
                    // Id 9 closes the activity, so pressing OK on the error dialog also leaves the
                    // support screen.
                    builder.setPositiveButton(R.string.ok_button, new SupportUsClickListener(activity, 9));
                    // Not cancelable, so OK is the only way out of the dialog and the activity is
                    // always closed through it.
                    builder.setCancelable(false);
                    builder.show();
                    return;
                }
            case 3:
                activity.finish();
                return;
            case 4:
                activity.getClass();
                activity.startActivity(new Intent(activity, SocialMediaContactActivity.class));
                activity.finish();
                return;
            case 5:
                activity.getClass();
                try {
                    String str = "https://play.google.com/store/account/subscriptions?sku=" + SyncManager.getInstance().getStringPref("us_sku", "") + "&package=" + PreloadDefaults.keyPrefixE;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle(R.string.preference_supporter_failed_to_open_play_store);
                    builder.setMessage(R.string.preference_supporter_failed_to_open_play_store_text);
                    // Same recovery as the id 2 branch, but OK gets id 11, which also just closes
                    // the activity.
                    builder.setPositiveButton(R.string.ok_button, new SupportUsClickListener(activity, 11));
                    builder.setCancelable(false);
                    builder.show();
                    return;
                }
            case 6:
                activity.finish();
                return;
            case 7:
                activity.getClass();
                activity.startActivity(new Intent(activity, SocialMediaContactActivity.class));
                activity.finish();
                return;
            case 8:
                activity.getClass();
                try {
                    String str = "https://play.google.com/store/account/subscriptions?sku=" + SyncManager.getInstance().getStringPref("us_sku", "") + "&package=" + PreloadDefaults.keyPrefixE;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle(R.string.preference_supporter_failed_to_open_play_store);
                    builder.setMessage(R.string.preference_supporter_failed_to_open_play_store_text);
                    // Same recovery again, with id 10 on the OK button, which closes the activity.
                    builder.setPositiveButton(R.string.ok_button, new SupportUsClickListener(activity, 10));
                    builder.setCancelable(false);
                    builder.show();
                    return;
                }
            case 9:
                activity.finish();
                return;
            case 10:
                activity.finish();
                return;
            case 11:
                activity.finish();
                return;
            case 12:
                // Switches the screen from subscription to one-time support. It rewrites the setup
                // text, highlights its key word in the primary colour, moves the slider to
                // onceValue and then selects the plan for that value.
                activity.isSubscription = false;
                activity.setupText.setText(R.string.support_us_setup_text1_once);
                AppUtils appUtils = AppUtils.getInstance();
                TextView textView = activity.setupText;
                String string = activity.getString(R.string.support_us_setup_text1_red_word_once);
                int color = activity.getResources().getColor(R.color.colorPrimary);
                appUtils.getClass();
                AppUtils.highlightText(textView, string, color);
                activity.slider.setCurrentValue(activity.onceValue);
                activity.selectPlan(activity.onceValue);
                return;
            case 13:
                // Unlike 1, 4 and 7, this leaves the support screen open underneath the contact
                // screen.
                activity.getClass();
                activity.startActivity(new Intent(activity, SocialMediaContactActivity.class));
                return;
            default:
                // Any id not listed above, including negative ones, opens the Play help page.
                activity.getClass();
                try {
                    AppUtils.getInstance().getClass();
                    // Only German gets the hl=de page; every other language gets the English page.
                    String str = AppUtils.isGerman() ? "https://support.google.com/googleplay/answer/9037938?hl=de" : "https://support.google.com/googleplay/answer/9037938?hl=en";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    // A duration of 1 is Toast.LENGTH_LONG.
                    Toast.makeText(activity, (int) R.string.fail_no_browser_found, 1).show();
                    return;
                }
        }
    }
}
