/*
 * Holds one cleanup candidate passed between screens inside a serialized list: section and note
 * identifiers, a type, a section type, a title and a photo count. It also carries the user's
 * choices: deleting the note, deleting section photos, archiving, and optional new amount, length,
 * width and unit strings. The constructor looks up the note in SyncManager only for type 0, to
 * preset archiving. All other state is set through plain setters by the cleanup screen's
 * listeners.
 */
package de.quasania.quasania.projects;

import android.text.TextUtils;

import de.quasania.quasania.notes.Note;

import app.log.AppResourceHolder;
import app.sync.SyncManager;

import java.io.Serializable;

public class CleanUpProjectSectionContainer implements Serializable {

    /**
     * Fixed so instances serialized into intent extras read back as the same class shape.
     */
    private static final long serialVersionUID = -4296977490321136672L;
    private int sectionType;
    private String sectionIdentifier;
    private String noteIdentifier;
    private int type;
    private String title;
    /**
     * The new-value strings stay null until a listener sets them. The getters drop the "new"
     * prefix but return these same fields.
     */
    private String newAmount;
    private String newLength;
    private String newWidth;
    private String newLengthUnit;
    private String newWidthUnit;
    /**
     * Boxed here, but getPhotoCount returns int, so a null count throws NullPointerException on
     * read. The activity only calls it for type 1.
     */
    private Integer photoCount;
    private boolean deleteNote = false;
    private boolean deleteSectionPhotos = false;
    private boolean archiveNote = false;

    public CleanUpProjectSectionContainer(final String sectionIdentifier, final String noteIdentifier, final int type, final String title, final int sectionType, final Integer photoCount) {
        this.sectionIdentifier = sectionIdentifier;
        this.noteIdentifier = noteIdentifier;
        this.type = type;
        this.title = title;
        this.sectionType = sectionType;
        this.photoCount = photoCount;
        // Types other than 0 always start with archiveNote false. If the lookup throws, the
        // exception is logged and archiveNote also stays false.
        if (type == 0) {
            try {
                // Preselect archiving when the linked note is already archived
                if (!TextUtils.isEmpty(noteIdentifier) && SyncManager.getInstance().getNotes() != null && SyncManager.getInstance().getNotes().containsKey(noteIdentifier)
                        && ((Note) SyncManager.getInstance().getNotes().get(noteIdentifier)).isArchived()) {
                    this.archiveNote = true;
                }
            } catch (Exception ex) {
                AppResourceHolder.getInstance().logException(ex);
            }
        }
    }

    public final String getAmount() {
        return newAmount;
    }

    public final void setNewAmount(final String newAmount) {
        this.newAmount = newAmount;
    }

    public final String getLength() {
        return newLength;
    }

    public final void setNewLength(final String newLength) {
        this.newLength = newLength;
    }

    public final String getWidth() {
        return newWidth;
    }

    public final void setNewWidth(final String newWidth) {
        this.newWidth = newWidth;
    }

    public final String getLengthUnit() {
        return newLengthUnit;
    }

    public final void setNewLengthUnit(final String newLengthUnit) {
        this.newLengthUnit = newLengthUnit;
    }

    public final String getWidthUnit() {
        return newWidthUnit;
    }

    public final void setNewWidthUnit(final String newWidthUnit) {
        this.newWidthUnit = newWidthUnit;
    }

    public final String getNoteIdentifier() {
        return noteIdentifier;
    }

    /**
     * Auto-unboxes photoCount, so a container built with a null count fails here rather than at
     * construction.
     */
    public final int getPhotoCount() {
        return photoCount;
    }

    public final String getSectionIdentifier() {
        return sectionIdentifier;
    }

    public final int getSectionType() {
        return sectionType;
    }

    public final String getTitle() {
        return title;
    }

    public final int getType() {
        return type;
    }

    public final boolean isDeleteNote() {
        return deleteNote;
    }

    public final void setDeleteNote(final boolean deleteNote) {
        this.deleteNote = deleteNote;
    }

    public final boolean isDeleteSectionPhotos() {
        return deleteSectionPhotos;
    }

    public final void setDeleteSectionPhotos(final boolean deleteSectionPhotos) {
        this.deleteSectionPhotos = deleteSectionPhotos;
    }

    public final boolean isArchiveNote() {
        return archiveNote;
    }

    public final void setArchiveNote(final boolean archiveNote) {
        this.archiveNote = archiveNote;
    }
}
