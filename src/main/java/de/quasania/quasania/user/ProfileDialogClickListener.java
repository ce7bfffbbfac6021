/*
 * Handles button clicks in dialogs opened by a UserProfileFragment; the fixed index given at
 * construction decides the action, and the dialog and button arguments are ignored. Actions cover
 * toggling edit or save, switching the profile language between DE and EN, returning to edit mode,
 * restarting the account activity for the same user id, and picking a profile image from files or
 * the camera. The image pick and permission requests use request codes 523 and 132, and their
 * results are delivered back to the owner fragment.
 */
package de.quasania.quasania.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import de.quasania.quasania.R;

import app.log.AppResourceHolder;

public final class ProfileDialogClickListener implements DialogInterface.OnClickListener {
    public final int index;

    public final UserProfileFragment owner;

    public ProfileDialogClickListener(final UserProfileFragment owner, final int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final int index = this.index;
        final UserProfileFragment owner = this.owner;
        switch (index) {
            case 0: {
                owner.toggleEditOrSave();
                return;
            }
            case 2: {
                // Any value other than exactly "DE", including null, switches to "DE". Calling
                // equals on the literal keeps a null profileLanguage from throwing.
                owner.setLanguage("DE".equals(owner.profileLanguage) ? "EN" : "DE");
                owner.showEditMode();
                return;
            }
            case 3: {
                owner.showEditMode();
                return;
            }
            case 1: {
                final Intent intent = new Intent(owner.getActivity(), UserAccountActivity.class);
                // The user id is carried over from the current activity's intent, with -1 when
                // that extra is missing. The current activity is finished before the new one is
                // started, and unlike the default branch nothing here catches exceptions.
                intent.putExtra("userId", owner.getActivity().getIntent().getIntExtra("userId", -1));
                owner.finishActivity();
                owner.startActivity(intent);
                return;
            }
            case 5: {
                final Intent intent2 = new Intent();
                intent2.setType("image/*");
                intent2.setAction("android.intent.action.GET_CONTENT");
                owner.startActivityForResult(Intent.createChooser(intent2, owner.getString(R.string.choose_image_file)), 523);
                return;
            }
            case 4: {
                try {
                    // On API 23 and later the camera permission is checked at run time. A result
                    // other than 0 (PERMISSION_GRANTED) requests the permission with code 132
                    // instead of opening the camera, while older versions launch the camera
                    // directly. Failures are logged and an error toast is shown.
                    if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(owner.getActivity(), "android.permission.CAMERA") != 0) {
                        owner.requestPermissions(new String[] { "android.permission.CAMERA" }, 132);
                    } else {
                        owner.launchCamera();
                    }
                }
                catch (Exception ex) {
                    AppResourceHolder.getInstance().logException(ex);
                    owner.showToast(R.string.fail_error_try_again, 1);
                }
                return;
            }
            default: {
                // Any other index, including negative ones, repeats the restart of index 1 but
                // logs a failure instead of letting it propagate.
                try {
                    final Intent intent3 = new Intent(owner.getActivity(), UserAccountActivity.class);
                    intent3.putExtra("userId", owner.getActivity().getIntent().getIntExtra("userId", -1));
                    owner.finishActivity();
                    owner.startActivity(intent3);
                }
                catch (Exception ex2) {
                    AppResourceHolder.getInstance().logException(ex2);
                }
                return;
            }
        }
    }
}
