// Stands in for Play services' client builder of the telemetry API, as the first commit names it
// in this package. The first commit calls no member of it.
package app.telemetry;

public class TelemetryClientBuilder {
    public TelemetryClientBuilder(int kind) {
    }
}
