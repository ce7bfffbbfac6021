// Stands in for the Facebook SDK's profile manager; the current profile is not kept here.
package sdkcore;

import com.facebook.Profile;

public final class ProfileStore {
    public static final ProfileStore companion = new ProfileStore();

    public ProfileStore getManager() {
        return this;
    }

    /**
     * write tells whether the profile would also be saved; nothing is saved here.
     */
    public void setCurrentProfile(Profile profile, boolean write) {
    }
}
