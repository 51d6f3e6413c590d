/*
 * Walks a snapshot of ExecutorRegistry's executor cache, removing executors that are shut down and
 * purging cancelled tasks from the rest; any Throwable goes to RxJavaPlugins.onError.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;

final class ExecutorPurger
implements Runnable {
    public ExecutorPurger() {
    }

    @Override
    public final void run() {
        try {
            // Copying the keys first lets entries be removed during the walk without disturbing
            // iteration over the cache itself.
            ArrayList list = new ArrayList(ExecutorRegistry.schedulerCache.keySet());
            int size = list.size();
            int i = 0;
            while (i < size) {
                Object item = list.get(i);
                ++i;
                ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) item;
                if (executor.isShutdown()) {
                    ExecutorRegistry.schedulerCache.remove(executor);
                    continue;
                }
                executor.purge();
            }
        }
        catch (Throwable throwable) {
            io.reactivex.plugins.RxJavaPlugins.onError(throwable);
        }
    }
}
