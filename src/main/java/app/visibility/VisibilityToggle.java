package app.visibility;

/**
 * One view that an image load shows or hides: noImageVisibility applies while there is no image
 * (no photo, or loading failed), imageVisibility once the image is shown. Dummy pictures and
 * borders of profile photos are switched this way.
 */
public final class VisibilityToggle {

    public final Object view;
    public final int noImageVisibility;
    public final int imageVisibility;
    public final int mode;

    public VisibilityToggle(Object view, int noImageVisibility, int imageVisibility, int mode) {
        this.view = view;
        this.noImageVisibility = noImageVisibility;
        this.imageVisibility = imageVisibility;
        this.mode = mode;
    }
}
