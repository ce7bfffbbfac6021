/*
 * Serializable event pairing a PublicSewingDiaryItem with a liked flag; the item is kept by
 * reference and must be serializable for the event to serialize.
 */
package de.quasania.quasania.syncservice;

import de.quasania.quasania.projects.PublicSewingDiaryItem;

import java.io.Serializable;

public class UnLikePublicSewingDiaryEvent implements Serializable {
    private static final long serialVersionUID = 1362174093805117526L;

    private PublicSewingDiaryItem project;
    private boolean liked;

    public UnLikePublicSewingDiaryEvent(PublicSewingDiaryItem project, boolean liked) {
        this.project = project;
        this.liked = liked;
    }

    public final boolean isLiked() {
        return this.liked;
    }

    public final PublicSewingDiaryItem getProject() {
        return this.project;
    }
}
