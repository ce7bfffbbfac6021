/*
 * Holds one sewing project: its name, a numeric state, a map of string fields and an ordered list
 * of sections. It also serves the project as a diary item through the SewingItemSource and
 * Commentable getters. The main section (the first of type 6) supplies the title and photos. Type
 * 1 sections, or the sewing pattern notes they link to in SyncManager, supply pattern and designer
 * pairs. getListDescription builds a summary text that depends on the state and caches it in a
 * transient field; setField, setFields and setState clear that cache. Date fields are
 * dot-separated day, month and year strings, which are reordered before AppUtils parses them into
 * millis.
 */
package de.quasania.quasania.projects;

import android.content.Context;
import android.text.TextUtils;

import app.comments.Commentable;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import de.quasania.quasania.R;
import de.quasania.quasania.notes.SewingPatternSewingSupply;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("WeakerAccess")
public class Project implements PreloadDefaults, Serializable, SewingItemSource, Commentable {
    private static final long serialVersionUID = -8742657598784068929L;

    /**
     * Starts at -1 until setId is called; getType reports it through getId3.
     */
    private int id = -1;
    private int genderCategory, sewingPieceType;
    /**
     * setField only accepts keys from validFieldNames, but setFields replaces the whole map
     * without checking its keys.
     */
    private ConcurrentHashMap<String, String> fields;
    /**
     * getListDescription has separate branches for 0, 1 and 2; any other value gets only the
     * pattern text or the placeholder.
     */
    private int state;
    private String name, identifier, directory, versionToken;
    private boolean isPublished;
    private LinkedList<ProjectSection> sections;
    private long timestampCreated, timestampUpdated;
    /**
     * Nullable; it counts as a diary publication only when it is greater than 0.
     */
    private Long timestampPublishedInDiary;
    // cached list description, reset whenever fields or state change
    public transient String cachedDescription = null;
    // cached main section (type 6)
    public transient ProjectSection cachedSection = null;
    /**
     * Created lazily by getComments, and only once the project is published in the diary;
     * getCategory reports its size.
     */
    public transient ConcurrentHashMap cachedMap = null;

    /**
     * The name is cut to 50 characters, and a null versionToken is replaced by a random
     * 16-character one. fields starts empty, while sections stays null until addSection runs.
     */
    public Project(String directory, String identifier, String versionToken, String name, int state,
                   int sewingPieceType, int genderCategory, boolean isPublished, Long timestampPublishedInDiary) {
        this.directory = directory;
        this.sewingPieceType = sewingPieceType;
        this.genderCategory = genderCategory;
        this.identifier = identifier;
        this.versionToken = versionToken;
        fields = new ConcurrentHashMap<>();
        if (versionToken == null) {
            generateVersionToken();
        }
        this.name = name;
        if (this.name != null && this.name.length() > 50) {
            // For a 60-character name, only the first 50 characters are kept.
            this.name = this.name.substring(0, 50);
        }
        this.timestampCreated = androidx.activity.e_2.b();
        // Both timestamps share one reading, so a new project starts with equal created and
        // updated times.
        this.timestampUpdated = timestampCreated;
        this.state = state;
        this.isPublished = isPublished;
        this.timestampPublishedInDiary = timestampPublishedInDiary;
    }

    // List of valid field names for setField
    public static final List validFieldNames = Arrays.asList("date_started", "date_finished", "date_added",
            "date_tobefinished", "for_person", "for_person_text", "purchase_list");

    /**
     * Gets the to be finished date as millis for comparisons
     *
     * @return the date in millis
     */
    public final Long getDateToBeFinishedMillis() {
        // Reads the map directly, so fields must not be null here, unlike with getField.
        String date = fields.get("date_tobefinished");
        if (!TextUtils.isEmpty(date)) {
            try {
                // A value "dd.MM.yyyy" becomes "yyyyMMdd0000". A string with fewer than three
                // parts throws ArrayIndexOutOfBoundsException, which is logged, and the method
                // then returns null.
                String[] dateSplit = date.split("\\.");
                return AppUtils.getInstance()
                        .parseBerlinDate(dateSplit[2] + dateSplit[1] + dateSplit[0] + "0000");
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }
        return null;
    }

    /**
     * Getter for version token, generates a new one if missing or shorter than 16 characters
     *
     * @return the version token
     */
    public final String getVersionToken() {
        try {
            // A token that is too short is replaced, so the first read can change the stored
            // token.
            if (this.versionToken == null || this.versionToken.length() < 16) {
                generateVersionToken();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return this.versionToken;
    }

    /**
     * Formatter for pattern details (pattern name and designer name)
     */
    public static String formatPatternInfos(Context ctx, ArrayList<PatternInfo> images) {
        // Entries are joined with " + ". An entry with a designer goes through the formatted
        // resource with pattern and designer; otherwise only the pattern name is used. A null list
        // gives "". For example, (A, designer D) and (B, no designer) give "<A by D> + B".
        StringBuilder patterns = new StringBuilder();
        int i = 0;
        if (images != null) {
            for (PatternInfo im : images) {
                if (i > 0) {
                    patterns.append(" + ");
                }
                if (!TextUtils.isEmpty(im.getDesigner())) {
                    patterns.append(String.format(ctx.getString(R.string.user_account_project_list_pattern_of_designer), im.getPattern(), im.getDesigner()));
                } else {
                    patterns.append(im.getPattern());
                }
                ++i;
            }
        }
        return patterns.toString();
    }

    /**
     * Checks if any pattern has both designer and pattern name
     *
     * @return boolean
     */
    public final boolean hasPatternDetails(Context ctx) {
        try {
            // getImages may return null, and only an entry with both a designer and a pattern name
            // counts.
            ArrayList<PatternInfo> imageData = getImages(ctx);
            if (imageData != null) {
                for (PatternInfo ii : imageData) {
                    if (!TextUtils.isEmpty(ii.getDesigner()) && !TextUtils.isEmpty(ii.getPattern())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return false;
    }

    /**
     * Check if a public view on the diary is allowed
     *
     * @return boolean not null
     */
    public final boolean isPublishedInDiary() {
        // && binds tighter than ||, so either the published flag or a positive diary timestamp is
        // enough.
        return isPublished || timestampPublishedInDiary != null && timestampPublishedInDiary > 0;
    }

    /**
     * The current search query resolves to this project
     *
     * @param query search text, normalized to lower-case without commas
     * @return boolean
     */
    public final boolean matchesSearch(String query) {
        // query must be non-null here. ProjectSection.matchesSearch applies the same lower-casing
        // and comma removal again, which leaves the query unchanged.
        query = query.toLowerCase().replace(",", "");
        if (name != null && name.toLowerCase().contains(query)) {
            return true;
        }
        if (fields != null) {
            // Only the date fields are searched; for_person and purchase_list are not.
            for (String fieldName : (List<String>) dateFieldNames) {
                if (fields.get(fieldName) != null && fields.get(fieldName).toLowerCase().contains(query)) {
                    return true;
                }
            }
        }
        if (sections != null) {
            for (ProjectSection s : sections) {
                if (s.matchesSearch(query)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void setField(String fieldName, String value) throws Exception {
        // The cache is cleared before validation, so a rejected name also invalidates it. When
        // fields is null the call does nothing and does not throw.
        cachedDescription = null;
        if (fields != null ) {
            if (validFieldNames.contains(fieldName)) {
                fields.put(fieldName, value);
            } else {
                throw new Exception(fieldName + " is not a valid field!");
            }
        }
    }

    public final void setFields(ConcurrentHashMap fields) {
        cachedDescription = null;
        // The map is taken as given and may be null; getField tolerates a null map.
        this.fields = fields;
    }

    public final void setState(int state) {
        cachedDescription = null;
        this.state = state;
    }

    public final boolean hasSectionWithNote(String noteIdentifier) {
        if (sections != null) {
            for (ProjectSection s : sections) {
                // Sections without a linked note are skipped, so a null noteIdentifier never
                // matches.
                if (s.getLinkedNoteIdentifier() != null && s.getLinkedNoteIdentifier().equals(noteIdentifier)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final long getTimestamp() {
        // Needs both the published flag and a positive diary timestamp; otherwise the last update
        // time is used.
        if (isPublished && timestampPublishedInDiary != null && timestampPublishedInDiary > 0) {
            return timestampPublishedInDiary;
        }
        return timestampUpdated;
    }

    @Override
    public final String getTitle() {
        try {
            // getMainSection caches its result, so the second call does not scan the sections
            // again.
            return getMainSection() == null ? null : getMainSection().getField("title");
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

    @Override
    public final String getDescription() {
        try {
            // Returns the date_finished string; a null fields map throws inside the try, and the
            // method logs it and returns null.
            return fields.get("date_finished");
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

    @Override
    public final Integer getCategory() {
        // 0 when no comment map has been created yet.
        return cachedMap == null ? 0 : cachedMap.size();
    }

    @Override
    public final String getImageUrl() {
        try {
            // Uses the formatted diary publication date when the project is published, otherwise
            // the date_finished string from getDescription.
            return isPublished && timestampPublishedInDiary != null && timestampPublishedInDiary > 0
                    ? AppUtils.getInstance().formatDateOnly(timestampPublishedInDiary)
                    : getDescription();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return getDescription();
        }
    }

    @Override
    public final int getType() {
        // The id is never null, so this is the stored id, which starts at -1.
        return getId3() == null ? -1 : getId3();
    }

    @Override
    public final Integer getRating() {
        try {
            // Returns the user key from SyncManager, or null when that call throws.
            return SyncManager.getInstance().getUserKey();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

    @Override
    public final ArrayList getImages(Context ctx) {
        try {
            ArrayList<PatternInfo> imageData = new ArrayList<>();
            if (getFirstTypeSections() != null) {
                // Each type 1 section adds one PatternInfo. If its linked note exists in
                // SyncManager and is a SewingPatternSewingSupply, the note's author and pattern
                // name are used; otherwise the section's own pattern_designer and pattern_name
                // fields are used.
                for (ProjectSection ps : (ArrayList<ProjectSection>) getFirstTypeSections()) {
                    String noteIdentifier = ps.getLinkedNoteIdentifier();
                    if (TextUtils.isEmpty(noteIdentifier) || !SyncManager.getInstance().getNotes().containsKey(noteIdentifier)
                            || !(SyncManager.getInstance().getNotes().get(noteIdentifier) instanceof SewingPatternSewingSupply)) {
                        // no linked sewing pattern note, use the section's own fields
                        imageData.add(new PatternInfo(ps.getField("pattern_designer"), ps.getField("pattern_name")));
                    } else {
                        imageData.add(new PatternInfo(((SewingPatternSewingSupply) SyncManager.getInstance().getNotes().get(noteIdentifier)).getAuthor(),
                                ((SewingPatternSewingSupply) SyncManager.getInstance().getNotes().get(noteIdentifier)).getPatternName()));
                    }
                }
                // Returned even when empty, as long as sections is not null.
                return imageData;
            }
            // fall back to the main section
            if (getMainSection() != null && !TextUtils.isEmpty(getMainSection().getField("pattern_designer"))) {
                imageData.add(new PatternInfo(getMainSection().getField("pattern_designer"),
                        getMainSection().getField("pattern_name")));
                return imageData;
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        // Also reached after any exception, which is logged.
        return null;
    }

    @Override
    public final ConcurrentHashMap getComments() {
        // The map is created once and only after publication; before that the result can be null.
        if (isPublishedInDiary() && cachedMap == null) {
            cachedMap = new ConcurrentHashMap();
        }
        return cachedMap;
    }

    @Override
    public final String getId() {
        // The constant "project" for published projects, otherwise null.
        return isPublishedInDiary() ? "project" : null;
    }

    @Override
    public final ArrayList getTags() {
        try {
            // The tags are the photo ids of the main section.
            return getMainSection() == null ? null : getMainSection().getPhotos();
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

    public final PublicSewingDiaryItem toPublicSewingDiaryItem(Context ctx) {
        try {
            // Any exception here makes the method return null, including a null rating unboxed by
            // intValue.
            return new PublicSewingDiaryItem(getId3().intValue(), getRating().intValue(), getTags(), getTitle(), null, null, null,
                    sewingPieceType, getImages(ctx), getTimestamp(), getComments(), getCategory(), null, null, null, identifier, false, false);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

    @Override
    public final int getPageCount() {
        // Returns sewingPieceType.
        return sewingPieceType;
    }

    // date fields that are searched
    public static final List dateFieldNames = Arrays.asList("date_started", "date_finished", "date_added", "date_tobefinished");

    public final ProjectSection getMainSection() {
        // The cache holds the first type 6 section found, or the last one passed to addSection. If
        // there is none it stays null and the scan runs again on each call.
        if (cachedSection != null) {
            return cachedSection;
        }
        if (sections == null) {
            return null;
        }
        for (ProjectSection pSec : sections) {
            if (pSec.getType() == 6) {
                cachedSection = pSec;
                break;
            }
        }
        return cachedSection;
    }

    /**
     * Returns all sections of type 1, or null if there are no sections
     *
     * @return ArrayList ProjectSection
     */
    public final ArrayList getFirstTypeSections() {
        // Gives an empty list when sections exist but none is type 1; null only when sections is
        // null.
        if (sections == null) {
            return null;
        }
        ArrayList<ProjectSection> returnSections = new ArrayList<>();
        for (ProjectSection s : sections) {
            if (s.getType() == 1) {
                returnSections.add(s);
            }
        }
        return returnSections;
    }

    public final String getListDescription(Context ctx) {
        if (cachedDescription != null) {
            return cachedDescription;
        }
        String description;
        try {
            // If even the placeholder text cannot be loaded, "" is returned and nothing is cached.
            description = ctx.getString(R.string.project_list_item_description_no_information);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return "";
        }
        try {
            Integer totalTasks = null;
            Integer openTasks = null;
            if (sections != null && sections.size() > 0) {
                for (ProjectSection s : sections) {
                    // In state 1, the first type 5 section gives the counts: total is the number
                    // of checkpoints, and open is the number whose value is false.
                    if (state == 1
                            && s.getType() == 5) {
                        totalTasks = s.getCheckpoints().size();
                        openTasks = 0;
                        for (Boolean checkpoint : (Collection<Boolean>) s.getCheckpoints().values()) {
                            if (!checkpoint) {
                                ++openTasks;
                            }
                        }
                        break;
                    }
                }
            }
            if (state == 1) {
                if (totalTasks != null && !totalTasks.equals(0)) {
                    if (openTasks != null && !openTasks.equals(0)) {
                        if (openTasks.equals(1)) {
                            // The cast truncates: 3 tasks with 1 open give (3 - 1) / 3 * 100 =
                            // 66.67, shown as "66%".
                            int progress = (int) ((((float) totalTasks - (float) openTasks) / (float) totalTasks) * 100);
                            description = String.format(ctx.getString(R.string.project_list_item_description_in_progress_one_open_task), progress + "%");
                        } else {
                            // With 5 tasks of which 2 are open, this gives (5 - 2) / 5 * 100 = 60,
                            // so the text shows 2 and "60%".
                            int progress = (int) ((((float) totalTasks - (float) openTasks) / (float) totalTasks) * 100);
                            description = String.format(ctx.getString(R.string.project_list_item_description_in_progress_multiple_open_tasks), openTasks, progress + "%");
                        }
                    } else {
                        description = ctx.getString(R.string.project_list_item_description_in_progress_no_open_tasks);
                    }
                } else {
                    description = ctx.getString(R.string.project_list_item_description_in_progress_no_tasks_added);
                }
                // show to be finished date
                if (!TextUtils.isEmpty(getField("date_tobefinished"))) {
                    description += ", " + String.format(ctx.getString(R.string.project_list_item_description_tosew_to_be_finished), getField("date_tobefinished"));
                }
                // State 1 returns here, so its text never includes pattern details.
                cachedDescription = description;
                return description;
            }
            // pattern details replace the default text
            String patternDetails = formatPatternInfos(ctx, getImages(ctx));
            if (!TextUtils.isEmpty(patternDetails)) {
                description = patternDetails;
            }
            // done
            if (state == 2) {
                if (!TextUtils.isEmpty(getField("date_finished"))) {
                    // The placeholder is dropped rather than followed by a comma, so the text is
                    // either "patterns, done date" or the done part alone.
                    if (!TextUtils.isEmpty(description) && !ctx.getString(R.string.project_list_item_description_no_information).equals(description)) {
                        description += ", ";
                    } else {
                        description = "";
                    }
                    description += String.format(ctx.getString(R.string.project_list_item_description_done_done_date), getField("date_finished"));
                } else {
                    if (!TextUtils.isEmpty(description) && !ctx.getString(R.string.project_list_item_description_no_information).equals(description)) {
                        description += ", ";
                    } else {
                        description = "";
                    }
                    description += ctx.getString(R.string.project_list_item_description_done_done);
                }
            } else if (state == 0) {
                // show to be finished date, else the date added
                if (!TextUtils.isEmpty(getField("date_tobefinished"))) {
                    if (!TextUtils.isEmpty(description) && !ctx.getString(R.string.project_list_item_description_no_information).equals(description)) {
                        description += ", ";
                    } else {
                        description = "";
                    }
                    description += String.format(ctx.getString(R.string.project_list_item_description_tosew_to_be_finished), getField("date_tobefinished"));
                } else if (!TextUtils.isEmpty(getField("date_added"))) {
                    if (!TextUtils.isEmpty(description) && !ctx.getString(R.string.project_list_item_description_no_information).equals(description)) {
                        description += ", ";
                    } else {
                        description = "";
                    }
                    description += String.format(ctx.getString(R.string.project_list_item_description_tosew_added_date), getField("date_added"));
                }
            }
        } catch (Exception e) {
            // After an exception, whatever description holds so far is still cached and returned.
            AppResourceHolder.getInstance().logException(e);
        }
        try {
            cachedDescription = description;
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return "";
        }
        return description;
    }

    public final ConcurrentHashMap getFields() {
        return fields;
    }

    public final String getField(String fieldName) {
        try {
            return fields == null ? null : fields.get(fieldName);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

    public final Long getDateFinishedMillis() {
        // Parses the same way as getDateToBeFinishedMillis and has the same needs.
        String date = fields.get("date_finished");
        if (!TextUtils.isEmpty(date)) {
            try {
                String[] dateSplit = date.split("\\.");
                return AppUtils.getInstance()
                        .parseBerlinDate(dateSplit[2] + dateSplit[1] + dateSplit[0] + "0000");
            } catch (Exception e) {
                AppResourceHolder.getInstance().logException(e);
            }
        }
        return null;
    }

    public final void addSection(ProjectSection section) {
        if (sections == null) {
            sections = new LinkedList<>();
        }
        sections.add(section);
        // A type 6 section added here becomes the cached main section even when an earlier one
        // exists. The cached description is not cleared.
        if (section.getType() == 6) {
            cachedSection = section;
        }
    }

    public final LinkedList<ProjectSection> getSections() {
        return sections;
    }

    public final int getState() {
        return state;
    }

    public final long getTimestampUpdated() {
        return timestampUpdated;
    }

    public final boolean isPublished() {
        return isPublished;
    }

    public final String getDirectory() {
        return directory;
    }

    public final int getGenderCategory() {
        return genderCategory;
    }

    public final Integer getId3() {
        return id;
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final String getName() {
        return name;
    }

    public final Long getTimestampPublishedInDiary() {
        return timestampPublishedInDiary;
    }

    public final void setId(Integer id) {
        // A null Integer fails when it is unboxed into the int field.
        this.id = id;
    }

    public final void setName(String name) {
        // Unlike the constructor, no 50-character limit is applied here.
        this.name = name;
    }

    public final void setPublished(boolean published) {
        isPublished = published;
    }

    public final void setTimestampPublishedInDiary(Long timestampPublishedInDiary) {
        this.timestampPublishedInDiary = timestampPublishedInDiary;
    }

    public final void setTimestampUpdated(long timestampUpdated) {
        this.timestampUpdated = timestampUpdated;
    }

    public final void generateVersionToken() {
        // Always overwrites any existing token with a new 16-character random string.
        versionToken = AppUtils.getInstance().randomString(16, false);
    }
}
