// Stands in for the Facebook SDK's graph requests. There is no Facebook service here: a request
// answers with no body.
package sdkinternal;

import android.os.Bundle;

import org.json.JSONObject;

public final class RequestFactory {
    public final String path;
    public final Bundle parameters;
    public JSONObject json;

    private RequestFactory(String path, Bundle parameters) {
        this.path = path;
        this.parameters = parameters;
    }

    public static RequestFactory create(String path, Bundle parameters, Object callback) {
        return new RequestFactory(path, parameters);
    }

    public RequestFactory execute() {
        return this;
    }
}
