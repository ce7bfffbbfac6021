/*
 * Immutable pair holding a comment together with a text string, both assigned once in the
 * constructor.
 */
package app.comments;

import de.quasania.quasania.comment.Comment;

public final class CommentWithText {
    public final Comment comment;
    public final String text;

    public CommentWithText(Comment comment, String text) {
        this.comment = comment;
        this.text = text;
    }
}
