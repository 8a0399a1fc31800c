/*
 * Gives the operations module one shared cached thread pool, both as an ExecutorService and
 * through execute().
 */
package com.garbelix.operations.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The operations module's background threads.
 */
public class ExcutorUtils {

    /**
     * A cached pool creates threads as they are needed and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService instanceExecutorService() {
        return EXECUTOR;
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
