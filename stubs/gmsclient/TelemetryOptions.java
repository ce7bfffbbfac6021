// Stands in for Play services' options of the client telemetry API: the API name sent with each
// service request, none by default.
package gmsclient;

public final class TelemetryOptions {
    public static final TelemetryOptions DEFAULT = new TelemetryOptions(null);
    public final String api;

    public TelemetryOptions(String api) {
        this.api = api;
    }
}
