/*
 * Holds the text and attached files of a comment being written. The first constructor aims it at a
 * user and sets no parent. The second aims it at a Commentable subject, optionally as a reply to a
 * parent comment id.
 */
package app.comments;

import de.quasania.quasania.user.User;

import java.io.File;

public final class CommentDraft {
    public final String text;
    public final File[] files;
    public Object target;
    public Commentable subject;
    public final Integer parentId;

    public CommentDraft(final User target, final String text, final File[] files) {
        this.text = text;
        this.files = files;
        this.target = target;
        this.parentId = null;
    }

    public CommentDraft(final Commentable subject, final String text, final File[] files, final Integer replyTo) {
        // The parameter is already typed Commentable, so this check only rejects a null subject.
        if (!(subject instanceof Commentable)) {
            throw new IllegalArgumentException("The subject must implement the Commentable class!");
        }
        this.text = text;
        this.files = files;
        this.subject = subject;
        this.parentId = replyTo;
    }
}
