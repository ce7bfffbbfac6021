package app.sync;

/**
 * Told by {@link AppUtils#loadImage} once a photo is shown or, when there is no photo or it
 * could not be loaded, once the placeholder stays.
 */
public interface PhotoLoadCallback {

    void onPhotoLoaded(Integer photoId, boolean loaded);
}
