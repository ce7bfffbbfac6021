// Stands in for a task of the support libraries that runs for its host (a fragment).
package codeless;

public final class HostedTask {
    public final Object host;

    public HostedTask(Object host) {
        this.host = host;
    }
}
