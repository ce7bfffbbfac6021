package app.background;

/**
 * Classification of a link with an optional detail, rendered as "Applink" or
 * "Unclassified".
 */
public final class LinkStatus {

    /** Whether the link is classified as an applink. */
    public final boolean applink;

    /** Optional detail, appended in parentheses by {@link #toString()}. */
    public final String detail;

    public LinkStatus(String detail, boolean applink) {
        this.applink = applink;
        this.detail = detail;
    }

    @Override
    public String toString() {
        String kind = applink ? "Applink" : "Unclassified";
        return detail == null ? kind : kind + "(" + detail + ")";
    }
}
