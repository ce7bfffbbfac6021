// Stand-in for WorkManager's SettableFuture (AAR only): a future whose result is set once by its
// owner. value holds the result, or a CancelledMarker once the future is cancelled.
package androidx.work.impl.utils.futures;

import async.CancelledMarker;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class SettableFuture<V> implements ListenableFuture<V> {

    public volatile Object value;
    private final List<Object[]> mListeners = new ArrayList<>();

    private SettableFuture() {
    }

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    /** Sets the result unless the future is already done; returns whether it was set. */
    public boolean set(V result) {
        return complete(result);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(new CancelledMarker(mayInterruptIfRunning, null));
    }

    private boolean complete(Object result) {
        List<Object[]> listeners;
        synchronized (this) {
            // A null result leaves value null, so set(null) returns true but the future stays
            // pending; the real future completes with null.
            if (value != null) {
                return false;
            }
            value = result;
            listeners = new ArrayList<>(mListeners);
            mListeners.clear();
            notifyAll();
        }
        // An exception from an executor escapes complete() and skips the listeners after it; the
        // real future catches and logs it.
        for (Object[] listener : listeners) {
            ((Executor) listener[1]).execute((Runnable) listener[0]);
        }
        return true;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        synchronized (this) {
            if (value == null) {
                mListeners.add(new Object[] {listener, executor});
                return;
            }
        }
        executor.execute(listener);
    }

    @Override
    public boolean isCancelled() {
        return value instanceof CancelledMarker;
    }

    @Override
    public boolean isDone() {
        return value != null;
    }

    @Override
    public synchronized V get() throws InterruptedException, ExecutionException {
        while (value == null) {
            wait();
        }
        return result();
    }

    @Override
    public synchronized V get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (value == null) {
            long left = end - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return result();
    }

    @SuppressWarnings("unchecked")
    private V result() {
        if (value instanceof CancelledMarker) {
            throw new CancellationException("Task was cancelled.");
        }
        return (V) value;
    }
}
