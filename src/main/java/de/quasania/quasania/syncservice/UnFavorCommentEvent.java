/*
 * Serializable event wrapping the Comment it concerns; serializing it also requires that Comment
 * object to be serializable.
 */
package de.quasania.quasania.syncservice;

import de.quasania.quasania.comment.Comment;

import java.io.Serializable;

public class UnFavorCommentEvent implements Serializable {
    private static final long serialVersionUID = -3384455962560588775L;

    private Comment comment;

    public UnFavorCommentEvent(Comment comment) {
        this.comment = comment;
    }

    public final Comment getComment() {
        return this.comment;
    }
}
