// Stands in for Glide's EngineJob (only its constructor): one load, run on the given executors,
// reporting to the given listeners and going back to the pool when done.
package com.bumptech.glide.load.engine;

import engine.JobListener;
import engine.ResourceReleaseListener;
import executor.TaskExecutor;
import pools.ObjectPool;

public class EngineJob {
    public final TaskExecutor diskCacheExecutor;
    public final TaskExecutor sourceExecutor;
    public final TaskExecutor sourceUnlimitedExecutor;
    public final TaskExecutor animationExecutor;
    public final JobListener engineJobListener;
    public final ResourceReleaseListener resourceListener;
    public final ObjectPool pool;

    public EngineJob(TaskExecutor diskCacheExecutor, TaskExecutor sourceExecutor, TaskExecutor sourceUnlimitedExecutor, TaskExecutor animationExecutor,
            JobListener engineJobListener, ResourceReleaseListener resourceListener, ObjectPool pool) {
        this.diskCacheExecutor = diskCacheExecutor;
        this.sourceExecutor = sourceExecutor;
        this.sourceUnlimitedExecutor = sourceUnlimitedExecutor;
        this.animationExecutor = animationExecutor;
        this.engineJobListener = engineJobListener;
        this.resourceListener = resourceListener;
        this.pool = pool;
    }
}
