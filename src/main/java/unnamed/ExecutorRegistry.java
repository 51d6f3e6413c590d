/*
 * When the class loads, reads the purge period from system properties and installs one shared
 * single-thread scheduled executor that runs ExecutorPurger at that fixed rate. Installation goes
 * through compare-and-set on purgeExecutor. If another thread has already installed a live
 * executor, the newly built one is shut down and the loop checks again.
 */
package unnamed;

import io.reactivex.internal.schedulers.RxThreadFactory;

import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class ExecutorRegistry {
    public static final AtomicReference<ScheduledExecutorService> purgeExecutor = new AtomicReference<>();
    public static final ConcurrentHashMap<ScheduledThreadPoolExecutor, Object> schedulerCache = new ConcurrentHashMap<>();
    public static final int purgePeriodSeconds;

    static {
        Properties properties = System.getProperties();
        // The configured period applies only when rx2.purge-enabled is true and
        // rx2.purge-period-seconds is present. Otherwise the period is 1 second, and
        // Integer.getInteger also falls back to 1 when the value does not parse.
        purgePeriodSeconds = properties.containsKey("rx2.purge-enabled") && Boolean.getBoolean("rx2.purge-enabled")
                && properties.containsKey("rx2.purge-period-seconds")
                ? Integer.getInteger("rx2.purge-period-seconds", 1).intValue() : 1;

        // Start the purge executor unless a running one is already installed.
        start:
        while (true) {
            ScheduledExecutorService current = purgeExecutor.get();
            if (current != null && !current.isShutdown()) {
                break;
            }
            RxThreadFactory threadFactory = new RxThreadFactory("RxSchedulerPurge");
            ScheduledExecutorService newExecutor = Executors.newScheduledThreadPool(1, threadFactory);
            // Retries the swap only while the slot still holds the value read earlier. If it
            // changed, the new executor is discarded and the outer loop re-reads the slot.
            do {
                if (purgeExecutor.compareAndSet(current, newExecutor)) {
                    ExecutorPurger task = new ExecutorPurger();
                    long period = purgePeriodSeconds;
                    newExecutor.scheduleAtFixedRate(task, period, period, TimeUnit.SECONDS);
                    break start;
                }
            } while (purgeExecutor.get() == current);
            newExecutor.shutdownNow();
        }
    }
}
