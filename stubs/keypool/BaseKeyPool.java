// Stands in for the image loader's pool of lookup keys: a released key is reused instead of
// building a new one.
package keypool;

import java.util.ArrayDeque;

public abstract class BaseKeyPool {
    public final ArrayDeque<Object> keyPool = new ArrayDeque<>(20);

    public abstract Object create();

    public Object obtain() {
        Object key = keyPool.poll();
        return key != null ? key : create();
    }
}
