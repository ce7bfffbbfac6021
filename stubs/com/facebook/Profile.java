// Stand-in for the Facebook SDK's Profile (com.facebook.android:facebook-core, an AAR): the
// public profile of a Facebook user. Sign-in is not available here: there is no current profile.
package com.facebook;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class Profile implements Parcelable {

    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;
    private final Uri linkUri;
    private final Uri pictureUri;

    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri, Uri pictureUri) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("id must not be empty");
        }
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
        this.linkUri = linkUri;
        this.pictureUri = pictureUri;
    }

    /**
     * Does nothing here, so no profile is kept and no tracker is told; the SDK stores it as the
     * current one.
     */
    public static void setCurrentProfile(Profile profile) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(name);
        dest.writeString(linkUri == null ? null : linkUri.toString());
        dest.writeString(pictureUri == null ? null : pictureUri.toString());
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel source) {
            String id = source.readString();
            String first = source.readString();
            String middle = source.readString();
            String last = source.readString();
            String name = source.readString();
            String link = source.readString();
            String picture = source.readString();
            return new Profile(id, first, middle, last, name, link == null ? null : Uri.parse(link),
                    picture == null ? null : Uri.parse(picture));
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
