// Stands in for a Play services location internal under the name the first commit gives it: the
// parcel helper whose class the location calls load first.
package com.google.android.gms.internal.location;

public final class b_2 {
    public static final int a = 0;

    private b_2() {
    }
}
