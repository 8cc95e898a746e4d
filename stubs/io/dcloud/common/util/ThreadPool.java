/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ThreadPool sSelf = new ThreadPool();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadPool self() {
        return sSelf;
    }

    /** Runs the task on a background thread. */
    public void addThreadTask(Runnable task) {
        mExecutor.execute(task);
    }
}
