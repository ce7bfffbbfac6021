/*
 * Holds a serializable snapshot of a user's public profile, filled through one constructor and
 * read back through getters. The getters return the stored references, so the lists and the facts
 * array are shared with callers, who can mutate them. The boxed age and photoId may be null.
 * toString lists every field for logging.
 */
package de.quasania.quasania.user;

import de.quasania.quasania.comment.Comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class UserAccountLiveInformation implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 534941451484272675L;

    private int[] facts;
    private String teaser;
    private String shownName;
    private String registrationDay;
    private ArrayList<UserAccountLiveInformationUnfinishedProject> unfinishedProjects;
    /**
     * No constructor parameter or getter covers this list, so after construction it is null and
     * appears as "comments=null" in toString.
     */
    private ArrayList<Comment> comments;
    private boolean adminFlag;
    private boolean noMessageFlag;
    private ArrayList<SewingHistoryItem> sewingHistory;
    private String contactWebsite;
    private String contactFacebook;
    private String contactYoutube;
    private String contactTwitter;
    private String contactPinterest;
    private String contactInstagram;
    private String language;
    private Integer age;
    private Integer photoId;

    /**
     * Parameter order differs from field order: shownName and photoId come first and language
     * comes last. Many neighbouring parameters share the String type, so swapped arguments compile
     * silently. The raw ArrayList parameters are stored in typed fields without checking element
     * types.
     */
    public UserAccountLiveInformation(String shownName, Integer photoId, int[] facts, String teaser, ArrayList sewingHistory, String contactWebsite, String contactFacebook, String contactYoutube, String contactTwitter, String contactPinterest, String contactInstagram, Integer age, String registrationDay, ArrayList unfinishedProjects, boolean adminFlag, boolean noMessageFlag, String language) {
        this.facts = facts;
        this.teaser = teaser;
        this.shownName = shownName;
        this.sewingHistory = sewingHistory;
        this.contactWebsite = contactWebsite;
        this.contactFacebook = contactFacebook;
        this.contactYoutube = contactYoutube;
        this.contactTwitter = contactTwitter;
        this.contactPinterest = contactPinterest;
        this.contactInstagram = contactInstagram;
        this.age = age;
        this.photoId = photoId;
        this.registrationDay = registrationDay;
        this.unfinishedProjects = unfinishedProjects;
        this.adminFlag = adminFlag;
        this.noMessageFlag = noMessageFlag;
        this.language = language;
    }

    public final int[] getFacts() {
        return this.facts;
    }

    public final String getTeaserText() {
        return this.teaser;
    }

    /**
     * Returns the same field as getTeaserText.
     */
    public final String getTeaser() {
        return this.teaser;
    }

    public final String getShownName() {
        return this.shownName;
    }

    public final String getRegistrationDay() {
        return this.registrationDay;
    }

    public final ArrayList getUnfinishedProjects() {
        return this.unfinishedProjects;
    }

    public final boolean isAdminFlag() {
        return this.adminFlag;
    }

    public final boolean isNoMessageFlag() {
        return this.noMessageFlag;
    }

    public final ArrayList getSewingHistory() {
        return this.sewingHistory;
    }

    public final String getContactWebsite() {
        return this.contactWebsite;
    }

    public final String getContactFacebook() {
        return this.contactFacebook;
    }

    public final String getContactYoutube() {
        return this.contactYoutube;
    }

    public final String getContactTwitter() {
        return this.contactTwitter;
    }

    public final String getContactPinterest() {
        return this.contactPinterest;
    }

    public final String getContactInstagram() {
        return this.contactInstagram;
    }

    public final Integer getAge() {
        return this.age;
    }

    public final Integer getPhotoId() {
        return this.photoId;
    }

    @Override
    public final String toString() {
        return "UserAccountLiveInformation{facts=" + Arrays.toString(this.facts) + ", teaser='" + this.teaser + "', shownName='" + this.shownName + "', registrationDay='" + this.registrationDay + "', unfinishedProjects=" + this.unfinishedProjects + ", comments=" + this.comments + ", adminFlag=" + this.adminFlag + ", noMessageFlag=" + this.noMessageFlag + ", sewingHistory=" + this.sewingHistory + ", contactWebsite='" + this.contactWebsite + "', contactFacebook='" + this.contactFacebook + "', contactYoutube='" + this.contactYoutube + "', contactTwitter='" + this.contactTwitter + "', contactPinterest='" + this.contactPinterest + "', contactInstagram='" + this.contactInstagram + "', age=" + this.age + ", photoId=" + this.photoId + "}";
    }

    public final String getLanguage() {
        return this.language;
    }
}
