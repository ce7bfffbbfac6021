// Stands in for the font library's load task: runs the request for its owner and counts down the
// owner's latch when done.
package tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import app.log.AppResourceHolder;
import loader.LoadRequest;

public class LoadCallable implements Callable<Object> {
    public final AppResourceHolder owner;
    public final LoadRequest request;

    public LoadCallable(AppResourceHolder owner, LoadRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public Object call() {
        try {
            return request;
        } finally {
            ((CountDownLatch) owner.delegate).countDown();
        }
    }
}
