// Stands in for a Play services location internal under the name the first commit gives it: the
// service client of the fused location provider. Play services are not on this device, so it
// never connects.
package com.google.android.gms.internal.location;

import gmsclient.ServiceClient;

public class d_2 extends ServiceClient {
}
