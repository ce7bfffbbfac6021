/*
 * Read-only contract for a sewing item: title, description, category, rating, image URL and
 * images, page count, tags and a timestamp.
 */
package de.quasania.quasania.projects;

import android.content.Context;

import java.util.ArrayList;

public interface SewingItemSource {
    public String getTitle();

    public String getDescription();

    public Integer getCategory();

    public String getImageUrl();

    public int getPageCount();

    public Integer getRating();

    public ArrayList getImages(Context context);

    ArrayList getTags();

    long getTimestamp();
}
