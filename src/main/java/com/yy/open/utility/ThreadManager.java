/*
 * Holds one shared static ThreadPoolExecutor, created once when the class loads.
 */
package com.yy.open.utility;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadManager {

    public static final ThreadPoolExecutor executor;
    static {
        ThreadPoolExecutor executor0 = new ThreadPoolExecutor(1, 3, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        // The queue is unbounded, so the pool never grows past core size; raising core to 3 allows
        // three concurrent tasks.
        executor0.setCorePoolSize(3);

        executor = executor0;
    }

}
