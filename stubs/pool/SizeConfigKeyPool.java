// Stands in for the image loader's pool of size-and-config keys.
package pool;

import keypool.BaseKeyPool;

public final class SizeConfigKeyPool extends BaseKeyPool {

    public SizeConfigKeyPool(int kind) {
    }

    @Override
    public Object create() {
        return new SizeConfigKey();
    }
}
