// Stands in for Play services' builder of a task call: the call to run, the features the service
// must offer and whether missing features may be resolved.
package gmsapi;

import com.google.android.gms.common.Feature;

public class CallBuilder {
    public Feature[] features;
    public boolean autoResolve = true;
    public ServiceCall call;

    public CallBuilder build() {
        if (call == null) {
            throw new IllegalArgumentException("execute parameter required");
        }
        return this;
    }
}
