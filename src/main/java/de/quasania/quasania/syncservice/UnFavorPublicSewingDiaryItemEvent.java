/*
 * Serializable event pairing a PublicSewingDiaryItem with a favors flag; the item reference is
 * stored as passed, so serializing the event also serializes that item, which must itself be
 * serializable.
 */
package de.quasania.quasania.syncservice;

import de.quasania.quasania.projects.PublicSewingDiaryItem;

import java.io.Serializable;

public class UnFavorPublicSewingDiaryItemEvent implements Serializable {
    private static final long serialVersionUID = -3476756695222930140L;

    private PublicSewingDiaryItem project;
    private boolean favors;

    public UnFavorPublicSewingDiaryItemEvent(PublicSewingDiaryItem project, boolean favors) {
        this.project = project;
        this.favors = favors;
    }

    public final boolean isFavors() {
        return this.favors;
    }

    public final PublicSewingDiaryItem getProject() {
        return this.project;
    }
}
