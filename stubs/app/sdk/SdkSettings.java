// Stands in for the Facebook SDK's settings (FacebookSdk): the set of logging behaviours that are
// switched on. Nothing switches one on here.
package app.sdk;

import java.util.HashSet;

public final class SdkSettings {

    public static final HashSet enabledEntries = new HashSet();

    private SdkSettings() {
    }
}
