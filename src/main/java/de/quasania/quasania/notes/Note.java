/*
 * Base class for notes. It holds a directory, an identifier, a random version token, a name, free
 * text, created and updated timestamps, integer photo ids with an optional main photo, and an
 * archived flag. Subclasses such as HaberdasherySewingSupply add their own fields and extend
 * matchesQuery, calling this version first. Notes are Serializable and sort case-insensitively by
 * name through compareTo. getVersionToken and getPhotos repair a missing or short token and a null
 * list when read, and replacePhoto swaps a photo id in both the list and the main-photo slot.
 */
package de.quasania.quasania.notes;

import java.io.Serializable;
import java.util.ArrayList;

import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;

public abstract class Note implements Serializable, Comparable, PreloadDefaults {

    private String directory;
    private String identifier;
    private String versionToken;
    private long created;
    private String name;
    private String text;
    private long updated;
    private Integer mainPhoto;
    private ArrayList<Integer> photos;
    private Boolean archived;
    private static final long serialVersionUID = -6274233377756428588L;

    /**
     * Delegates to the four-argument constructor, then stores the given photos list itself,
     * replacing the empty list created there. mainPhoto stays null.
     */
    public Note(String directory, String identifier, String versionToken, String name, ArrayList<Integer> photos) {
        this(directory, identifier, versionToken, name);
        this.photos = photos;
        this.mainPhoto = null;
    }

    public Note(String directory, String identifier, String versionToken, String name) {

        // Set initial values
        this.directory = directory;
        this.identifier = identifier;
        this.versionToken = versionToken;

        if (this.versionToken == null) {
            this.generateVersionToken();
        }
        this.name = name;
        // Names over 50 characters are cut to their first 50, so a 60-character name keeps
        // characters 0 to 49. setName applies no such limit.
        if (this.name != null && this.name.length() > 50) {
            this.name = this.name.substring(0, 50);
        }
        this.created = androidx.activity.e_2.b();
        this.updated = this.created;
        this.photos = new ArrayList<>();
        this.mainPhoto = null;
    }

    public final void generateVersionToken()
    {
        this.versionToken = AppUtils.getInstance().randomString(16, false);
    }

    /**
     * Falls back to the first photo when no main photo is set or the set one is no longer in the
     * list. For example, photos [7, 9] with mainPhoto 4 or null give 7, mainPhoto 9 gives 9, and
     * an empty or null list gives null.
     */
    public final Integer getMainPhoto()
    {
        // No photos available
        if (this.photos == null || this.photos.size() == 0) {
            return null;
        }

        // No main photo set, use first one
        if (this.mainPhoto == null && this.photos != null && this.photos.size() > 0)
        {
            return photos.get(0);
        }

        // Main photo set, but not anymore in array, use first one
        if (this.mainPhoto != null && this.photos != null && !this.photos.contains(this.mainPhoto) && this.photos.size() > 0)
        {
            return photos.get(0);
        }

        // Main photo set and found in array, use this one
        return this.mainPhoto;
    }

    /**
     * A null query throws inside the try, is logged and yields false. A name or text that does not
     * contain the normalised query also yields false.
     */
    public boolean matchesQuery(String query) {

        try {
            // Filter on name and text
            query = query.toLowerCase().replace(",", "");
            if (this.name != null && this.name.toLowerCase().contains(query)) {
                return true;
            }
            if (this.text != null && this.text.toLowerCase().contains(query)) {
                return true;
            }
        }
        catch (Exception e)
        {
            AppResourceHolder.getInstance().logException(e);
        }

        // Ignore it then
        return false;
    }

    /**
     * If other is not a Note, or either name is null, the exception is logged and 0 is returned,
     * so such pairs sort as equal.
     */
    @Override
    public final int compareTo(Object other) {
        try {
            Note obj = (Note) other;
            return this.name.toLowerCase().compareTo(obj.name.toLowerCase());
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return 0;
    }

    public final ArrayList<Integer> getPhotos() {
        if (this.photos == null) {
            this.photos = new ArrayList<>();
        }
        return this.photos;
    }

    public final String getDirectory() {
        return directory;
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final String getName() {
        return name;
    }

    public final String getText() {
        return text;
    }

    public final long getUpdated() {
        return updated;
    }

    /**
     * A null token, or one shorter than 16 characters, is replaced by a fresh 16-character token
     * before returning. If generation throws, the old value is returned after logging.
     */
    public final String getVersionToken() {
        try {
            if (this.versionToken == null || this.versionToken.length() < 16) {
                this.generateVersionToken();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return this.versionToken;
    }

    public final boolean isArchived() {
        return (this.archived != null && this.archived);
    }

    public final void setArchived(boolean archived) {
        this.archived = archived;
    }

    public final void setDirectory(String directory) {
        this.directory = directory;
    }

    public final void setMainPhoto(Integer photo) {
        this.mainPhoto = photo;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setUpdated(long updated) {
        this.updated = updated;
    }

    /**
     * Replaces only the first occurrence, at its own index, so order is kept: [3, 5, 8] with 5
     * replaced by 6 becomes [3, 6, 8]. Returns true if the list or mainPhoto changed; a null
     * oldPhoto or an exception gives false.
     */
    public final boolean replacePhoto(Integer oldPhoto, Integer newPhoto) {

        if (oldPhoto == null) {
            return false;
        }

        try {
            boolean changed = false;

            // If the photo is in the list of regular photos
            if (this.photos != null && this.photos.contains(oldPhoto))
            {
                int index = -1;
                for (int i=0; i<this.photos.size(); i++)
                {
                    if (this.photos.get(i).equals(oldPhoto))
                    {
                        index = i;
                        break;
                    }
                }
                if (index > -1)
                {
                    this.photos.remove(index);
                    this.photos.add(index, newPhoto);
                    changed = true;
                }
            }

            // Also if the photos is defined as main photo - should be equal, but just to be sure
            if (this.mainPhoto != null && this.mainPhoto.equals(oldPhoto))
            {
                this.mainPhoto = newPhoto;
                changed = true;
            }

            // Return result
            return changed;

        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }

        // None found
        return false;
    }
}
