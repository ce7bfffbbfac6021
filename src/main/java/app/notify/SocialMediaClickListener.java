/*
 * Handles the contact and social links of the social media screen, taking its target from the
 * action code given at construction. Codes 0 to 5 open, in order, a website picked by
 * AppUtils.isGerman, the support screen, a Facebook page, an Instagram profile, a Facebook group
 * and a fixed web page; any other code opens an email chooser. The social cases use the installed
 * app when its package is present and retry in the browser if that launch throws. Failures are
 * logged through AppResourceHolder, mostly with a toast.
 */
package app.notify;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import de.quasania.quasania.R;
import de.quasania.quasania.commercial.SupportUsActivity;
import de.quasania.quasania.pr.SocialMediaContactActivity;

import app.log.AppResourceHolder;
import app.sync.AppUtils;

public final class SocialMediaClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; negative values and values above 5 all fall through to the
     * email branch.
     */
    public final int action;
    public final SocialMediaContactActivity activity;

    public SocialMediaClickListener(SocialMediaContactActivity socialMediaContactActivity, int action) {
        this.action = action;
        this.activity = socialMediaContactActivity;
    }

    @Override
    public final void onClick(View view) {
        SocialMediaContactActivity socialMediaContactActivity = this.activity;
        switch (this.action) {
            case 0:
                try {
                    AppUtils.getInstance();
                    // The language check picks one of two site addresses; if no browser can take
                    // the intent, startActivity throws and the toast reports it.
                    Uri parse = Uri.parse(AppUtils.isGerman() ? "https://www.maker-de.example/" : "https://www.maker-intl.example/");
                    socialMediaContactActivity.startActivity(new Intent("android.intent.action.VIEW", parse));
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                    Toast.makeText(socialMediaContactActivity, R.string.fail_no_browser_found, 1).show();
                }
                return;
            case 1:
                try {
                    socialMediaContactActivity.startActivity(new Intent(socialMediaContactActivity, SupportUsActivity.class));
                    // The contact screen closes only after the support screen has launched; if
                    // startActivity throws, finish is skipped and this screen stays open.
                    socialMediaContactActivity.finish();
                } catch (Exception e6) {
                    AppResourceHolder.getInstance().logException(e6);
                    Toast.makeText(socialMediaContactActivity, R.string.fail_error_occurred, 1).show();
                }
                return;
            case 2:
                try {
                    // Without the app installed, the page opens directly in the browser, and a
                    // failure there reaches the outer catch.
                    if (!AppUtils.getInstance().isPackageInstalled("com.facebook.katana")) {
                        socialMediaContactActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/example.page/")));
                        return;
                    }
                    // Prefer the Facebook app, fall back to the browser if it cannot open the page
                    try {
                        socialMediaContactActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/example.page/")));
                    } catch (Exception ignored) {
                        socialMediaContactActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/example.page/")));
                    }
                } catch (Exception e7) {
                    AppResourceHolder.getInstance().logException(e7);
                    Toast.makeText(socialMediaContactActivity, R.string.fail_no_browser_found, 1).show();
                }
                return;
            case 3:
                try {
                    if (!AppUtils.getInstance().isPackageInstalled("com.instagram.android")) {
                        socialMediaContactActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.instagram.com/example_account/")));
                        return;
                    }
                    // Prefer the Instagram app, fall back to the browser if it cannot open the profile
                    try {
                        Intent instagramIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://instagram.com/_u/example_account"));
                        // setPackage limits the intent to the Instagram app, so a missing handler
                        // throws instead of another app opening the link.
                        instagramIntent.setPackage("com.instagram.android");
                        socialMediaContactActivity.startActivity(instagramIntent);
                    } catch (Exception ignored) {
                        socialMediaContactActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.instagram.com/example_account/")));
                    }
                } catch (Exception e8) {
                    AppResourceHolder.getInstance().logException(e8);
                    Toast.makeText(socialMediaContactActivity, R.string.fail_no_browser_found, 1).show();
                }
                return;
            case 4:
                try {
                    if (!AppUtils.getInstance().isPackageInstalled("com.facebook.katana")) {
                        socialMediaContactActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/groups/example.group/")));
                        return;
                    }
                    // Prefer the Facebook app, fall back to the browser if it cannot open the group
                    try {
                        socialMediaContactActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/groups/example.group/")));
                    } catch (Exception ignored) {
                        socialMediaContactActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/groups/example.group/")));
                    }
                } catch (Exception e9) {
                    AppResourceHolder.getInstance().logException(e9);
                }
                return;
            case 5:
                try {
                    // Always uses the same address, with none of the language check from case 0.
                    socialMediaContactActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.maker-de.example/whatsapp-gruppen/")));
                } catch (Exception e10) {
                    AppResourceHolder.getInstance().logException(e10);
                    Toast.makeText(socialMediaContactActivity, R.string.fail_no_browser_activity, 1).show();
                }
                return;
            default:
                try {
                    Intent intent3 = new Intent("android.intent.action.SEND");
                    // EXTRA_EMAIL expects a String array, so the recipient chosen by language goes
                    // into a one-element array.
                    String[] recipients = new String[1];
                    AppUtils.getInstance();
                    recipients[0] = AppUtils.isGerman() ? "mail@maker-de.example" : "mail@maker-intl.example";
                    intent3.putExtra("android.intent.extra.EMAIL", recipients);
                    intent3.putExtra("android.intent.extra.SUBJECT", socialMediaContactActivity.getString(R.string.app_name) + " 6.2");
                    intent3.putExtra("android.intent.extra.TEXT", "");
                    // The message/rfc822 type limits the chooser to apps that handle email
                    // messages.
                    intent3.setType("message/rfc822");
                    // createChooser shows the app picker on every tap instead of using a default
                    // app.
                    socialMediaContactActivity.startActivity(Intent.createChooser(intent3, "Feedback E-Mail"));
                } catch (Exception e11) {
                    AppResourceHolder.getInstance().logException(e11);
                    Toast.makeText(socialMediaContactActivity, R.string.fail_error_occurred, 1).show();
                }
                return;
        }
    }
}
