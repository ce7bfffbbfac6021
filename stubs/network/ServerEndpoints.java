// Stands in for the Facebook SDK's server endpoints: the version prefix of the paths that web
// dialogs are opened on. Nothing connects to them here.
package network;

public final class ServerEndpoints {

    private ServerEndpoints() {
    }

    public static String getPathPrefix() {
        return "v16.0";
    }
}
