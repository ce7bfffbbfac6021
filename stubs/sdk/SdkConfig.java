// Stands in for the Facebook SDK's server protocol (ServerProtocol): the host that web dialogs are
// opened on. Nothing connects to it here.
package sdk;

public final class SdkConfig {

    private SdkConfig() {
    }

    public static String getAuthority() {
        return "m.facebook.com";
    }
}
