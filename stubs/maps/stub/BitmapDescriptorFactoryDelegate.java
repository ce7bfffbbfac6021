// Stands in for the Maps SDK's binder interface of the bitmap descriptor factory
// (IBitmapDescriptorFactoryDelegate), which the first commit names
// maps.stub.BitmapDescriptorFactoryDelegate.
package maps.stub;

import android.os.IInterface;

public interface BitmapDescriptorFactoryDelegate extends IInterface {
}
