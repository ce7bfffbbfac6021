// Stands in for the Facebook SDK's graph requests. There is no Facebook service here: a request
// answers with no body.
package sdkinternal;

import android.os.Bundle;

import org.json.JSONObject;

public final class RequestFactory {
    public JSONObject json;

    public static RequestFactory create(String path, Bundle parameters, Object callback) {
        return new RequestFactory();
    }

    public RequestFactory execute() {
        return this;
    }
}
