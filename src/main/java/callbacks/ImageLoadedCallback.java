package callbacks;

import app.sync.PhotoLoadCallback;
import de.quasania.quasania.user.UserAccountActivity;

/**
 * Profile photo of the account screen: records which user's photo is shown and whether a photo
 * (rather than the placeholder) is set, which decides what a tap on the photo offers.
 */
public final class ImageLoadedCallback implements PhotoLoadCallback {

    public final UserAccountActivity activity;
    public final int mode;
    public final Integer userId;

    public ImageLoadedCallback(UserAccountActivity activity, int mode, Integer userId) {
        this.activity = activity;
        this.mode = mode;
        this.userId = userId;
    }

    @Override
    public void onPhotoLoaded(Integer photoId, boolean loaded) {
        activity.pendingUserId = userId;
        activity.profileImageSet.set(loaded);
    }
}
