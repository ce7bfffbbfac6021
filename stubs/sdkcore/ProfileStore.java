// Stands in for the Facebook SDK's profile manager: keeps the current profile.
package sdkcore;

import com.facebook.Profile;

public final class ProfileStore {
    public static final ProfileStore companion = new ProfileStore();
    public Profile currentProfile;

    public ProfileStore getManager() {
        return this;
    }

    /**
     * write tells whether the profile would also be saved; nothing is saved here.
     */
    public void setCurrentProfile(Profile profile, boolean write) {
        this.currentProfile = profile;
    }
}
