/*
 * Describes one part of a project: a type code, an optional linked note identifier, a list of
 * photo ids, a map of string fields and, for checklist sections, an ordered map of checkpoints to
 * done flags. The first constructor builds a section with fields and seeds a random "secId". The
 * second builds a type 5 checklist that has no field map. setField accepts only names on the list
 * for the section's type. matchesSearch checks the searchable fields first and then the linked
 * note held by SyncManager.
 */
package de.quasania.quasania.projects;

import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.SyncManager;

import de.quasania.quasania.notes.Note;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("WeakerAccess")
public class ProjectSection implements Serializable, PreloadDefaults {
    private static final long serialVersionUID = 76609686290869991L;
    private String linkedNoteIdentifier;
    private int type;
    /**
     * Set only by the checklist constructor; Project counts entries with the value false as open
     * tasks.
     */
    private LinkedHashMap<String, Boolean> checkpoints;
    private ArrayList<Integer> photos;
    /**
     * Null for checklist sections, so getField returns null and setField does nothing for them.
     */
    private ConcurrentHashMap<String, String> fields;

    // valid field names per section type
    public static final List patternFieldNames = Arrays.asList("secId", "title", "url", "text", "pattern_name", "pattern_designer");
    /**
     * setField pairs these lists with types: pattern with 1, fabric with 2, haberdashery with 3,
     * file with 4 and facts with 6. Type 5 has no list.
     */
    public static final List fabricFieldNames = Arrays.asList("secId", "title", "url", "text", "fabrics_kind", "fabrics_material");
    public static final List haberdasheryFieldNames = Arrays.asList("secId", "title", "url", "text", "haberdashery_kind", "haberdashery_properties");
    public static final List fileFieldNames = Arrays.asList("secId", "title", "url", "text", "file_kind", "file_designer");
    public static final List factsFieldNames = Arrays.asList("secId", "title", "text", "facts_rating", "facts_size",
            "facts_fabrics", "facts_tools", "facts_tools_add", "facts_diff");

    // fields searched by matchesSearch
    public static final List searchableFieldNames = Arrays.asList("title", "text", "url", "pattern_designer", "pattern_name",
            "fabrics_kind", "fabrics_material", "haberdashery_kind", "haberdashery_properties", "file_kind",
            "file_designer");

    public ProjectSection(int sectionType, ArrayList<Integer> photos, String linkedNoteIdentifier) {
        this.linkedNoteIdentifier = linkedNoteIdentifier;
        this.type = sectionType;
        this.photos = photos;
        this.fields = new ConcurrentHashMap<>();
        // Every section with fields gets a secId, and every type's list accepts it.
        this.fields.put("secId", AppUtils.getInstance().randomString(16, false));
    }

    public ProjectSection(LinkedHashMap checkpoints) {
        this.type = 5;
        this.checkpoints = checkpoints;
    }

    public final String getLinkedNoteIdentifier() {
        return linkedNoteIdentifier;
    }

    public final ConcurrentHashMap getFields() {
        return fields;
    }

    public final LinkedHashMap getCheckpoints() {
        return checkpoints;
    }

    public final int getType() {
        return type;
    }

    public final ArrayList<Integer> getPhotos() {
        return photos;
    }

    public final String getField(String fieldName) {
        try {
            return fields == null ? null : fields.get(fieldName);
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
            return null;
        }
    }

    /**
     * The split uses the "facts_" prefix. It must not be called on a checklist section, whose
     * field map is null.
     */
    public final HashMap getNonFactFields() {
        HashMap fieldMap = new HashMap();
        for (Object name : fields.keySet()) {
            if (!((String) name).startsWith("facts_")) {
                fieldMap.put(name, fields.get(name));
            }
        }
        return fieldMap;
    }

    public final HashMap getFactFields() {
        HashMap factsFields = new HashMap();
        for (Object name : fields.keySet()) {
            if (((String) name).startsWith("facts_")) {
                factsFields.put(name, fields.get(name));
            }
        }
        return factsFields;
    }

    public final void setField(String fieldName, String value, boolean ignoreInvalid) throws Exception {
        if (fields != null) {
            // && binds tighter than ||, so each name is checked only against its own type's list.
            // Type 2 accepts "fabrics_kind" but rejects "pattern_name". Type 5 never matches, so
            // ignoreInvalid alone decides whether an exception is thrown.
            if (type == 1 && patternFieldNames.contains(fieldName) || type == 2 && fabricFieldNames.contains(fieldName)
                    || type == 3 && haberdasheryFieldNames.contains(fieldName) || type == 4 && fileFieldNames.contains(fieldName)
                    || type == 6 && factsFieldNames.contains(fieldName)) {
                fields.put(fieldName, value);
            } else if (!ignoreInvalid) {
                throw new Exception(fieldName + " is not a valid field!");
            }
        }
    }

    /**
     * Replaces the first match in place and keeps its position: [7, 8, 9] with 8 replaced by 5
     * becomes [7, 5, 9] and returns true.
     */
    public final boolean replacePhoto(Integer oldId, Integer newId) {
        boolean done = false;
        if (oldId == null) {
            return false;
        }
        try {
            if (photos != null && photos.contains(oldId)) {
                int idx = -1;
                for (int i = 0; i < photos.size(); ++i) {
                    if (photos.get(i).equals(oldId)) {
                        idx = i;
                        break;
                    }
                }
                if (idx > -1) {
                    // idx is a primitive int, so this removes by index rather than by value.
                    photos.remove(idx);
                    photos.add(idx, newId);
                    done = true;
                }
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
        return done;
    }

    public final boolean matchesSearch(String query) {
        if (query == null) {
            return false;
        }
        query = query.toLowerCase().replace(",", "");
        if (fields != null) {
            for (String fieldName : (List<String>) searchableFieldNames) {
                if (fields.get(fieldName) != null && fields.get(fieldName).toLowerCase().contains(query)) {
                    return true;
                }
            }
        }
        // Consulted only when no own field matched; the linked note decides the result with the
        // normalized query.
        if (linkedNoteIdentifier != null && SyncManager.getInstance().getNotes().containsKey(linkedNoteIdentifier)) {
            return ((Note) SyncManager.getInstance().getNotes().get(linkedNoteIdentifier)).matchesQuery(query);
        }
        return false;
    }
}
