// Stands in for a small task of the support libraries, chosen by kind and run later: kind 8 runs
// a deferred action, any other kind has its target run when it is a Runnable.
package callbacks;

import deferred.DeferredAction;

public final class CallbackTask implements Runnable {
    public final int kind;
    public final Object target;

    public CallbackTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 8) {
            ((DeferredAction) target).action.run();
        } else if (target instanceof Runnable) {
            ((Runnable) target).run();
        }
    }
}
