/*
 * Holds the settings of one item in final fields set once by the constructor. The four tag maps
 * and the file are stored as passed, so the map contents stay mutable and are shared with the
 * caller.
 */
package de.quasania.quasania.user;

import java.io.File;
import java.util.HashMap;

public final class UserSettings {
    public final boolean isShared;
    public final boolean isPrivate;
    public final String category;
    public final String summary;
    public final String footer;
    public final String name;
    public final File file;
    public final HashMap tagsFirst;
    public final HashMap tagsSecond;
    public final HashMap tagsThird;
    public final HashMap tagsFourth;

    /**
     * Parameter order differs from field order: isPrivate comes before isShared, and both are
     * booleans, so swapped arguments compile without error.
     */
    public UserSettings(String name, boolean isPrivate, boolean isShared, File file, String summary, String category, HashMap tagsFirst, HashMap tagsSecond, HashMap tagsThird, HashMap tagsFourth, String footer) {
        this.name = name;
        this.isShared = isShared;
        this.file = file;
        this.summary = summary;
        this.isPrivate = isPrivate;
        this.category = category;
        this.tagsFirst = tagsFirst;
        this.tagsSecond = tagsSecond;
        this.tagsThird = tagsThird;
        this.tagsFourth = tagsFourth;
        this.footer = footer;
    }
}
