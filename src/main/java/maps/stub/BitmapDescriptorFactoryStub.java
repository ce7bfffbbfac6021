/*
 * Abstract local side of the bitmap descriptor factory delegate, built on BaseStub with null and 0
 * as its arguments.
 */
package maps.stub;

import stub.BaseStub;

public abstract class BitmapDescriptorFactoryStub extends BaseStub implements BitmapDescriptorFactoryDelegate {

    public static final int defaultCode = 0;

    protected BitmapDescriptorFactoryStub() {
        super(null, 0);
    }
}
