// Stands in for a listener task of the work library, run when the delegated work's future
// completes (kind 7). The work library's futures are not part of this build, so it has no result
// to hand on.
package listeners;

public final class ListenerTask implements Runnable {

    public ListenerTask(Object owner, int kind, Object future) {
    }

    @Override
    public void run() {
    }
}
