package camera;

import com.google.android.gms.maps.GoogleMap;

import de.quasania.quasania.storefinder.StoreFinderActivity;

import app.log.AppResourceHolder;

/**
 * End of an animated camera move, chosen by kind. Kind 15 is the store finder moving to the store
 * whose info is shown: once the camera is there, the store's marker gets its selected icon again,
 * as the marker may have been drawn anew during the move.
 */
public final class BundleWrapper implements GoogleMap.CancelableCallback {

    public final int kind;
    public final Object target;

    public BundleWrapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFinish() {
        try {
            if (kind == 15) {
                ((StoreFinderActivity) target).refreshSelectedMarker();
            }
        } catch (Exception e) {
            AppResourceHolder.getInstance().logException(e);
        }
    }

    @Override
    public void onCancel() {
    }
}
