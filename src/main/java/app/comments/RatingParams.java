/*
 * Immutable pair of a Rateable subject and the rating to send for it.
 */
package app.comments;

public final class RatingParams {
    public final Rateable subject;
    public final int rating;

    public RatingParams(final Rateable subject, final int rating) {
        this.subject = subject;
        this.rating = rating;
    }
}
