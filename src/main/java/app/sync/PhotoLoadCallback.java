package app.sync;

/**
 * Told by {@link AppUtils#loadImage} once a photo is shown or, when there is no photo or it
 * could not be loaded, once the placeholder stays.
 */
public interface PhotoLoadCallback extends ResultListener {

    void onPhotoLoaded(Integer photoId, boolean loaded);

    /**
     * The image load listeners report through {@link ResultListener}; for a photo that is the
     * same call.
     */
    @Override
    default void onResult(Integer photoId, boolean loaded) {
        onPhotoLoaded(photoId, loaded);
    }
}
