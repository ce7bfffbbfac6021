package app.auth;

/**
 * Content of one intro page: headline, teaser line, body text and the drawable shown above them.
 */
public final class IntroPage {

    public final String headline;
    public final String subheader;
    public final String description;
    public final int image;

    public IntroPage(String headline, String subheader, String description, int image) {
        this.headline = headline;
        this.subheader = subheader;
        this.description = description;
        this.image = image;
    }
}
