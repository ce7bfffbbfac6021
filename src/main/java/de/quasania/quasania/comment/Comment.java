package de.quasania.quasania.comment;

import app.comments.NamedItem;

import java.io.Serializable;
import java.util.ArrayList;

import app.core.PreloadDefaults;

/**
 * A comment on some subject. It sorts for display with sticky comments first and replies kept
 * after their parent. The transient fields are not serialized and are null after deserialization.
 */
public class Comment implements Serializable, Comparable<Comment>, PreloadDefaults, NamedItem {

    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 3114439614628643792L;

    private int id;
    private Integer replyTo; // commentId, an den das hier nun anknüpft
    public transient Comment replyOriginalComment; // optional: Rückgriff auf Ursprungskommentar
    public transient ArrayList commentLikingUsers;
    private int author;
    private boolean likedByMe;
    private String text;
    private Long timestampCreated; // Zeitpunkt der Erstellung
    private Long timestampUpdated; // Zeitpunkt der letzten Änderung
    private ArrayList<Integer> photos;
    private boolean sticky; // sprich: oben angesteckt und nicht unten
    private boolean noRepliesAllowed = false; // sprich: direkte Antworten sind gerade nicht gewünscht
    private String subjectKind;
    private String language, textEnglishTranslation, textGermanTranslation;

    // hat id, text und timestamp und photos
    public Comment(String subjectKind, int id, int author, String text,
                   String language, String textEnglishTranslation,
                   String textGermanTranslation,
                   Long timestampCreated, Long timestampUpdated,
                   ArrayList photos, boolean sticky, Integer replyTo, Boolean noRepliesAllowed) {
        this.subjectKind = subjectKind;
        this.id = id;
        this.author = author;
        this.text = text;
        this.language = language;
        this.textEnglishTranslation = textEnglishTranslation;
        this.textGermanTranslation = textGermanTranslation;
        this.timestampCreated = timestampCreated;
        this.timestampUpdated = timestampUpdated;
        this.photos = photos;
        this.sticky = sticky;
        this.replyTo = replyTo;
        // A null argument keeps the default false.
        if (noRepliesAllowed != null) this.noRepliesAllowed = noRepliesAllowed;
    }

    // wir sortieren nach Sticky jeweils neu
    // Sticky = nie nach unten und immer oben, wenn es regulären Comments gibt
    public int compareTo(Comment comp) {
        // timestampCreated must be non-null on both sides. replyOriginalComment must be set on any
        // reply compared with a comment outside its own thread, or this throws a
        // NullPointerException. Of two sticky comments, "commentUser" puts the newest first; other
        // kinds put the oldest first.
        if (sticky == true && comp.sticky == true) {
            if ("commentUser".equals(subjectKind)) {
                return comp.timestampCreated.compareTo(timestampCreated);
            } else {
                return timestampCreated.compareTo(comp.timestampCreated); // immer ältere zuerst
            }
        } else {
            if (sticky == true && comp.sticky == false) {
                return -1;
            } else if (sticky == false && comp.sticky == true) {
                return 1;
            } else {
                // bei replies (aka Antworten):

                if (replyTo != null || comp.replyTo != null) { // mindestens einer von beiden antwortet

                    // A reply compared with its own parent always sorts after it, even when older.
                    // With a parent at 100 and its reply at 50, the reply still comes second.
                    // Otherwise a reply takes its parent's position relative to comp.
                    if (replyTo != null && comp.replyTo == null) {
                        // Vergleich hängt jetzt sicher von Comparable#compareTo(Comment) des Eltern-Objekts ab.
                        // Ausnahme = Comment zeigt dann auf diesem Objekt:
                        if (replyTo.equals(comp.id)) return 1;
                        return replyOriginalComment.compareTo(comp);
                    } else if (replyTo == null && comp.replyTo != null) {
                        // Vergleich hängt jetzt sicher von Comparable#compareTo(Comment) des Eltern-Objekts ab
                        // Ausnahme wie oben:
                        if (comp.replyTo.equals(id)) return -1;
                        return this.compareTo(comp.replyOriginalComment);
                    } else if (!replyTo.equals(comp.replyTo)) {
                        // Antworten auf verschiedene Beiträge
                        // Vergleich zweier Eltern
                        return replyOriginalComment.compareTo(comp.replyOriginalComment);
                    }
                }

            }
        }

        // Antworten auf denselben Beitrag oder beide ohne übergeordneten Beitrag
        // Vergleich hängt jetzt nur noch vom Datum ab
        // User-Kommentare ohne Antwortbezug sortieren anders: jüngere ziehen weiter nach oben
        if ("commentUser".equals(subjectKind)) {
            // For "commentUser" only top-level comments run newest first. Replies to the same
            // parent still run oldest first.
            if (replyTo == null && comp.replyTo == null) return comp.timestampCreated.compareTo(timestampCreated);
        }
        return timestampCreated.compareTo(comp.timestampCreated);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Comment{id=").append(id);
        sb.append(", replyTo=").append(replyTo);
        // The parent is printed recursively, so a reply prints its whole chain of ancestors.
        sb.append(", replyOriginalComment=").append(replyOriginalComment);
        sb.append(", author=").append(author);
        sb.append(", text='").append(text).append('\'');
        sb.append(", timestampCreated=").append(timestampCreated);
        sb.append(", timestampUpdated=").append(timestampUpdated);
        sb.append(", photos=").append(photos);
        sb.append(", sticky=").append(sticky);
        sb.append(", noRepliesAllowed=").append(noRepliesAllowed);
        sb.append(", commentLikingUsers=").append(commentLikingUsers);
        sb.append(", likedByMe=").append(likedByMe);
        sb.append(", subjectKind='").append(subjectKind).append('\'');
        sb.append(", language='").append(language).append('\'');
        sb.append(", textEnglishTranslation='").append(textEnglishTranslation).append('\'');
        sb.append(", textGermanTranslation='").append(textGermanTranslation).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns the subject kind, not the numeric id; getId2 and getCount return the id.
     */
    @Override
    public String getId() {
        return subjectKind;
    }

    public int getAuthor() {
        return author;
    }

    public int getId2() {
        return id;
    }

    @Override
    public int getCount() {
        return id;
    }

    public ArrayList<Integer> getPhotos() {
        return photos;
    }

    public Integer getReplyTo() {
        return replyTo;
    }

    public String getText() {
        return text;
    }

    public String getTextEnglishTranslation() {
        return textEnglishTranslation;
    }

    public String getTextGermanTranslation() {
        return textGermanTranslation;
    }

    public Long getTimestampCreated() {
        return timestampCreated;
    }

    public Long getTimestampUpdated() {
        return timestampUpdated;
    }

    public boolean isLikedByMe() {
        return likedByMe;
    }

    public boolean isNoRepliesAllowed() {
        return noRepliesAllowed;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setCommentLikingUsers(ArrayList commentLikingUsers) {
        this.commentLikingUsers = commentLikingUsers;
    }

    public void setLikedByMe(boolean likedByMe) {
        this.likedByMe = likedByMe;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimestampUpdated(Long timestampUpdated) {
        this.timestampUpdated = timestampUpdated;
    }
}
