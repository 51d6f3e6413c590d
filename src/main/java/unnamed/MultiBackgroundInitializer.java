/*
 * Runs a group of child background initializers as one task. It reads this object's active
 * executor, lends it to every child that has no executor of its own, and starts each child that
 * has no future yet. It then blocks on each child in turn and files each child's outcome by name:
 * a result, or a ConcurrentException. Every child must be set up before this runs, because lending
 * an executor to a child that has already started throws IllegalStateException.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.ConcurrentException;

/**
 * A {@link BackgroundInitializer} that starts a set of child
 * {@link BackgroundInitializer} objects and waits for their results.
 */
public class MultiBackgroundInitializer extends
    BackgroundInitializer<MultiBackgroundInitializer.MultiBackgroundInitializerResults> {

    @Override
    public final int getTaskCount() {
        throw null;
    }

    /**
     * Starts every child initializer that is not running yet, handing this
     * object's executor to children that have none of their own, then waits
     * for all of them and collects their results or exceptions.
     */
    @Override
    public final Object initialize() {
        Map<String, BackgroundInitializer<?>> inits;
        synchronized (this) {
            inits = new HashMap<String, BackgroundInitializer<?>>(null);
        }

        ExecutorService exec;
        synchronized (this) {
            // This is read under this object's monitor, the same lock that guards the executor
            // fields of each initializer, so a value written by another thread is seen here.
            exec = activeExecutor;
        }

        for (BackgroundInitializer bi : inits.values()) {
            ExecutorService execSvc;
            synchronized (bi) {
                execSvc = bi.externalExecutor;
            }
            // A child without an external executor borrows this one. The future check makes it an
            // error to do so once the child has started, since its task is already bound to an
            // executor.
            if (execSvc == null) {
                synchronized (bi) {
                    if (bi.future != null) {
                        throw new IllegalStateException("Cannot set ExecutorService"
                                                        + " after start()!");
                    }

                    bi.externalExecutor = exec;
                }
            }

            // This start step matches a child's own start. A child whose future is already set is
            // left alone, so a child started earlier is never submitted twice.
            synchronized (bi) {
                if (bi.future == null) {
                    synchronized (bi) {
                        ExecutorService exec2 = bi.externalExecutor;
                        bi.activeExecutor = exec2;
                        ExecutorService tempExec = null;
                        // A null executor means no executor was lent or set. The child then gets a
                        // temporary fixed pool with as many threads as its task count, and that
                        // pool is also handed to its InitializerTask.
                        if (exec2 == null) {
                            bi.activeExecutor = tempExec =
                                Executors.newFixedThreadPool(bi.getTaskCount());
                        }

                        bi.future = bi.activeExecutor.submit(bi.new InitializerTask(tempExec));
                    }
                }
            }
        }

        Map<String, Object> results = new HashMap<String, Object>();
        Map<String, ConcurrentException> excepts =
            new HashMap<String, ConcurrentException>();

        // Waiting starts only after every child is submitted, so the children run in parallel.
        // get() blocks on one child at a time, and a ConcurrentException is stored under that
        // child's name instead of stopping the loop.
        for (Map.Entry<String, BackgroundInitializer<?>> e : inits.entrySet()) {
            try {
                results.put(e.getKey(), e.getValue().get());
            }
            catch (ConcurrentException cex) {
                excepts.put(e.getKey(), cex);
            }
        }

        return new MultiBackgroundInitializerResults();
    }

    /**
     * The result object returned by {@link #initialize()}.
     */
    public static class MultiBackgroundInitializerResults {
    }
}
