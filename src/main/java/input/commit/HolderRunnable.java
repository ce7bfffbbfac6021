package input.commit;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.hbb20.CountryCodePicker;
import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.quasania.quasania.MenuActivity;
import de.quasania.quasania.R;
import de.quasania.quasania.auth.SignUpActivity;
import de.quasania.quasania.imagegallery.ManipulateImageActivity;
import de.quasania.quasania.projects.ProgressTrackingSection;
import de.quasania.quasania.settings.CountryPickerPreference;
import de.quasania.quasania.user.UserAccountActivity;

import app.log.AppResourceHolder;
import app.log.MultiTypeAdapter;
import app.sync.PhotoLoadCallback;
import app.sync.SyncManager;

/**
 * One callback object for several screens; kind selects the branch and target is the screen.
 * 13 (menu) notes whether the profile photo has loaded; 19 (user account) notes whether a profile
 * photo is set, which decides what a tap on the photo offers. 14 closes the sign-up
 * screen once the notification permission has been answered. 15 shows the crop shape once the image
 * to edit is loaded, or closes the editor when it cannot be loaded. 18 makes the country picked in
 * the settings the user's country. 16 recounts the progress of a project's progress section when
 * two of its items were swapped by dragging.
 */
public final class HolderRunnable implements PhotoLoadCallback, ActivityResultCallback,
        CropImageView.OnSetImageUriCompleteListener, CountryCodePicker.OnCountryChangeListener,
        DragLinearLayout.OnViewSwapListener {

    public final int kind;
    public final Object target;

    public HolderRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPhotoLoaded(Integer photoId, boolean loaded) {
        switch (kind) {
            case 13:
                ((MenuActivity) target).profileLoaded = loaded;
                return;
            case 19:
                ((UserAccountActivity) target).profileImageSet.set(loaded);
                return;
            default:
        }
    }

    @Override
    public final void onActivityResult(Object result) {
        if (kind == 14) {
            ((SignUpActivity) target).finish();
        }
    }

    @Override
    public final void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        ManipulateImageActivity activity = (ManipulateImageActivity) target;
        if (error != null) {
            AppResourceHolder.getInstance().logException(error);
            Toast.makeText(activity, R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
        activity.updateShapeOverlay();
    }

    @Override
    public final void onCountrySelected() {
        try {
            CountryPickerPreference preference = (CountryPickerPreference) target;
            SyncManager.getInstance().changeCountry(preference.countryCodePicker.getSelectedCountryNameCode());
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public final void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
        if (kind == 16) {
            ((ProgressTrackingSection) target).updateProgress();
        }
    }

    /**
     * Content committed through an input connection (an image from the keyboard). No kind takes
     * it, so the connection handles it the default way.
     */
    public final boolean onCommitContent(MultiTypeAdapter content, int flags, Bundle opts) {
        return false;
    }
}
