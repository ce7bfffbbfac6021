package com.facebook.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.bumptech.glide.Glide;

import app.log.AppResourceHolder;
import app.sync.SyncManager;
import app.ui.DirectoryAdapter;
import app.views.MonthYearPickerDialog;
import de.quasania.quasania.R;
import de.quasania.quasania.commercial.SupportUsActivity;
import de.quasania.quasania.projects.DiaryItemViewHolder;
import de.quasania.quasania.settings.SettingsActivity;
import de.quasania.quasania.user.UserAccountActivity;
import de.quasania.quasania.user.UserProfileFragment;

/**
 * Dialog buttons of several screens, chosen by kind; target is what the button acts on.
 * 1 asks for the notification permission. 2, 3 and 4 ("learn more" of a supporter feature) open
 * the support screen from the gallery, the directory chooser and the notes screen. 5 opens the
 * settings for supporters and the support screen for everyone else (ad info of a diary item).
 * 9 closes the delete-account screen. 10 removes the profile photo, which the next save of the
 * profile sends. 12 closes the month/year picker.
 */
public final class d_2 implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public d_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            switch (kind) {
                case 1:
                    ((ActivityResultLauncher) target).launch("android.permission.POST_NOTIFICATIONS");
                    break;
                case 2:
                case 4:
                    openSupportUs((Activity) target);
                    break;
                case 3:
                    openSupportUs(((DirectoryAdapter) target).activity);
                    break;
                case 5: {
                    Activity activity = (Activity) ((DiaryItemViewHolder) target).itemView.getContext();
                    if (SyncManager.getInstance().isSubscribed()) {
                        activity.startActivity(new Intent(activity, SettingsActivity.class));
                    } else {
                        openSupportUs(activity);
                    }
                    break;
                }
                case 9:
                    ((Activity) target).finish();
                    break;
                case 10: {
                    UserAccountActivity activity = (UserAccountActivity) target;
                    UserProfileFragment profile = activity.profileFragment;
                    // A changed photo without a file is sent as a removal by submitProfile.
                    profile.photoFile = null;
                    profile.photoChanged = true;
                    activity.profileImageSet.set(false);
                    Glide.with(activity).load(R.drawable.profile_dummy).into(activity.photoView);
                    break;
                }
                default:
                    ((MonthYearPickerDialog) target).dismiss();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    private static void openSupportUs(Activity activity) {
        activity.startActivity(new Intent(activity, SupportUsActivity.class));
    }
}
