// Stands in for the Facebook SDK's request to a conversions API. The first commit calls no member
// of it.
package sdk;

public final class ApiRequest {
}
