// Stands in for Play services' parcel helper; flag is the marker it checks before a parcelable is
// written.
package binder;

public final class ParcelCodec {
    public static final int flag = 1;

    private ParcelCodec() {
    }
}
