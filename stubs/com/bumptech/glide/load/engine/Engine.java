// Stands in for Glide's Engine (only the job factory the project reads): the executors, listeners
// and pool that each new load job is built with.
package com.bumptech.glide.load.engine;

public class Engine {
    public static class EngineJobFactory {
        public final Object diskCacheExecutor;
        public final Object sourceExecutor;
        public final Object sourceUnlimitedExecutor;
        public final Object animationExecutor;
        public final Object engineJobListener;
        public final Object resourceListener;
        public final Object pool;

        public EngineJobFactory(Object diskCacheExecutor, Object sourceExecutor, Object sourceUnlimitedExecutor, Object animationExecutor,
                Object engineJobListener, Object resourceListener, Object pool) {
            this.diskCacheExecutor = diskCacheExecutor;
            this.sourceExecutor = sourceExecutor;
            this.sourceUnlimitedExecutor = sourceUnlimitedExecutor;
            this.animationExecutor = animationExecutor;
            this.engineJobListener = engineJobListener;
            this.resourceListener = resourceListener;
            this.pool = pool;
        }
    }
}
