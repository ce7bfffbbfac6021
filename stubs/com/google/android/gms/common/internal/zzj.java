// Stands in for Play services' connection info of a connected service client, under the name the
// library ships it with; s holds the features the connected service offers.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.Feature;

public class zzj {
    public Feature[] s;
}
