// Stands in for Glide's EngineJob (only its constructor): one load, run on the given executors,
// reporting to the given listeners and going back to the pool when done.
package com.bumptech.glide.load.engine;

import engine.JobListener;
import engine.ResourceReleaseListener;
import executor.TaskExecutor;
import pools.ObjectPool;

public class EngineJob {

    public EngineJob(TaskExecutor diskCacheExecutor, TaskExecutor sourceExecutor, TaskExecutor sourceUnlimitedExecutor, TaskExecutor animationExecutor,
            JobListener engineJobListener, ResourceReleaseListener resourceListener, ObjectPool pool) {
    }
}
