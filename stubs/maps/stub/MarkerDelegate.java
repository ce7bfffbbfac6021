// Stands in for the Maps SDK's binder interface of a marker (IMarkerDelegate), which the first
// commit names maps.stub.MarkerDelegate.
package maps.stub;

import android.os.IInterface;

public interface MarkerDelegate extends IInterface {
}
