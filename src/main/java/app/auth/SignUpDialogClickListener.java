/*
 * Carries out the buttons of the sign-up dialogs. Action 0 opens the privacy policy page and
 * action 1 the terms page through an ACTION_VIEW intent; any other value opens the contact screen.
 * AppUtils.isGerman() chooses between two web addresses for each page. Every start is wrapped in a
 * try/catch that logs through AppResourceHolder, so a failure such as no app able to handle the
 * link does not crash sign-up.
 */
package app.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.quasania.quasania.auth.SignUpActivity;
import de.quasania.quasania.pr.SocialMediaContactActivity;

import androidx.annotation.NonNull;
import app.log.AppResourceHolder;
import app.sync.AppUtils;

public final class SignUpDialogClickListener implements DialogInterface.OnClickListener {
    @NonNull
    public final SignUpActivity activity;
    /**
     * SignUpClickListener passes 0 and 1 for the policy dialog and 2 for the help button; 2 falls
     * to the default branch.
     */
    public final int action;

    public SignUpDialogClickListener(@NonNull final SignUpActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(@SuppressWarnings("PMD.UnusedFormalParameter") final DialogInterface dialog,
                              @SuppressWarnings("PMD.UnusedFormalParameter") final int which) {
        switch (this.action) {
            case 0: {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The address is chosen when the button is pressed, so it follows what
                    // isGerman() returns at that moment.
                    intent.setData(Uri.parse(AppUtils.getInstance().isGerman() ? "https://www.company-de.example/app-datenschutzerklaerung" : "https://www.company-app.example/privacy-policy/"));
                    this.activity.startActivity(intent);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return;
            }
            case 1: {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(AppUtils.getInstance().isGerman() ? "https://www.company-de.example/app-nutzungsbedingungen" : "https://www.company-app.example/terms-of-use/"));
                    this.activity.startActivity(intent);
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                return;
            }
            // Reached by action 2, from the help button of the activation-code alert in
            // SignUpClickListener.
            default: {
                try {
                    this.activity.startActivity(new Intent(this.activity, SocialMediaContactActivity.class));
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
            }
        }
    }
}
