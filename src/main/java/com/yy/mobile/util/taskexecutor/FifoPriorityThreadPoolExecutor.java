/*
 * A thread pool that takes tasks from a priority queue and keeps FIFO order among equal
 * priorities. newTaskFor wraps each submitted job in a PriorityTask stamped with an increasing
 * sequence number from taskSequence. The static comparator orders the queue by priority value,
 * then by that sequence. Worker threads come from NamedThreadFactory, and afterExecute hands the
 * failure of any finished task to the chosen UncaughtThrowableStrategy. execute queues
 * YYTaskExecutor.PoolableTask directly, but reroutes other Runnables into YYTaskExecutor when the
 * pool carries one of its two names.
 */
package com.yy.mobile.util.taskexecutor;

import android.util.Log;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.CommonHelpers;
import unnamed.DefaultErrorLogger;
import unnamed.Prioritized;

public class FifoPriorityThreadPoolExecutor extends ThreadPoolExecutor implements AutoCloseable {

    /**
     * Decides what happens to a task's failure in afterExecute. IGNORE drops it through the empty
     * base handle, LOG writes it to DefaultErrorLogger, and THROW rethrows it on the worker thread
     * wrapped in a RuntimeException.
     */
    public enum UncaughtThrowableStrategy {
        IGNORE,
        LOG {
            @Override
            public void handle(Throwable t) {
                DefaultErrorLogger.logError("YYThreadPoolExecutor", "Request threw uncaught throwable", t);
            }
        },
        THROW {
            @Override
            public void handle(Throwable t) {
                throw new RuntimeException(t);
            }
        };

        public void handle(Throwable t) {
        }
    }

    /**
     * Source of the FIFO tie-break numbers: getAndIncrement gives each wrapped task a distinct,
     * increasing value, so the first submit gets 0 and the next gets 1. Runnable and Callable
     * submissions share this counter.
     */
    public final AtomicInteger taskSequence = new AtomicInteger();
    public final UncaughtThrowableStrategy uncaughtStrategy;
    /**
     * Compared in execute against the YYTaskCPU- and YYTaskIO- names to choose the routing path.
     */
    public String poolName = "";

    public FifoPriorityThreadPoolExecutor(int numThreads, int poolSize, UncaughtThrowableStrategy strategy, String name) {
        // The 512 is only the queue's initial capacity. A PriorityBlockingQueue never refuses an
        // offer, so ThreadPoolExecutor starts a new thread only while fewer than numThreads are
        // running. The 30-second keep-alive reaches core threads only if allowCoreThreadTimeOut is
        // set.
        super(numThreads, poolSize, 30L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(512, comparator), new NamedThreadFactory(name, strategy));
        uncaughtStrategy = strategy;
        poolName = name;
    }

    @Override
    public final void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (t == null && r instanceof Future<?>) {
            Future<?> future = (Future<?>) r;
            // Only completed, non-cancelled futures are read, so get never blocks the worker.
            if (future.isDone() && !future.isCancelled()) {
                try {
                    future.get();
                } catch (InterruptedException e) {
                    if (uncaughtStrategy != null) {
                        uncaughtStrategy.handle(e);
                    }
                } catch (ExecutionException e) {
                    if (uncaughtStrategy != null) {
                        uncaughtStrategy.handle(e);
                    }
                }
            }
        }
    }

    @Override
    public final <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        return new PriorityTask<>(runnable, value, taskSequence.getAndIncrement());
    }

    @Override
    public final <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        return new PriorityTask<>(taskSequence.getAndIncrement(), callable);
    }

    /**
     * Shuts the pool down and waits until all tasks have finished, unless this is
     * the common fork join pool. An interrupt while waiting stops the running tasks,
     * and the interrupt status is restored afterwards.
     */
    @Override
    public final void close() {
        if ((java.util.concurrent.ExecutorService) this != ForkJoinPool.commonPool()) {
            boolean terminated = isTerminated();
            if (!terminated) {
                shutdown();
                boolean interrupted = false;
                // The pool is waited on in one-day slices; later interrupts do not repeat
                // shutdownNow.
                while (!terminated) {
                    try {
                        terminated = awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    public final String toString() {
        return "FifoPriorityThreadPoolExecutor:" + super.toString();
    }

    @Override
    public final void execute(final Runnable command) {
        // Pooled wrappers are queued here directly. For the two named pools, a plain Runnable,
        // including a PriorityTask built by submit, is wrapped again by YYTaskExecutor. It then
        // comes back into this method as a PoolableTask with priority 0, so its own priority and
        // sequence play no part in ordering.
        if (command instanceof YYTaskExecutor.PoolableTask) {
            super.execute(command);
        }else {
            if ("YYTaskCPU-".equals(poolName)) {
                YYTaskExecutor.execute(command);
            }else if ("YYTaskIO-".equals(poolName)) {
                YYTaskExecutor.executeWithType(command, YYTaskExecutor.TaskType.IO);
            }else {
                super.execute(command);
            }
        }
    }

    public static class PriorityTask<T> extends FutureTask<T> implements Prioritized, Comparable<Prioritized> {
        public final int priority;
        public final int sequence;

        public PriorityTask(int sequence, Callable<T> callable) {
            super(callable);
            if (callable instanceof Prioritized) {
                priority = ((Prioritized) callable).getPriority();
            } else {
                // A task that carries no priority gets 10, which the comparator places after
                // priority-0 work.
                priority = 10;
            }
            this.sequence = sequence;
        }

        public PriorityTask(Runnable runnable, T result, int sequence) {
            super(runnable, result);
            if (runnable instanceof Prioritized) {
                priority = ((Prioritized) runnable).getPriority();
            } else {
                priority = 10;
            }
            this.sequence = sequence;
        }

        @Override
        public final int getPriority() {
            return priority;
        }

        @Override
        public final int compareTo(Prioritized another) {
            // Natural order puts the higher priority value first and, on a tie, the lower
            // sequence. The pool's queue uses the static comparator instead, which puts the lower
            // value first.
            int result = another.getPriority() - priority;
            if (result == 0 && another instanceof PriorityTask) {
                result = sequence - ((PriorityTask<?>) another).sequence;
            }
            return result;
        }

        @Override
        public final boolean equals(Object o) {
            if (o instanceof PriorityTask) {
                PriorityTask<?> another = (PriorityTask<?>) o;

                return sequence == another.sequence && priority == another.priority;
            }

            return false;
        }

        @Override
        public final int hashCode() {
            // Example: sequence 5 with priority 10 hashes to 315. Equal tasks share sequence and
            // priority, so their hashes match.
            return sequence + priority * 31;
        }

        @Override
        public final String toString() {
            return "LoadTask{" + hashCode() + "}";
        }
    }

    public static class NamedThreadFactory implements ThreadFactory {

        public final String namePrefix;
        public final UncaughtThrowableStrategy uncaughtStrategy;
        public final AtomicInteger threadCount = new AtomicInteger(1);

        public NamedThreadFactory(String namePrefix, UncaughtThrowableStrategy uncaughtStrategy) {
            this.namePrefix = namePrefix;
            this.uncaughtStrategy = uncaughtStrategy;
        }

        @Override
        public final Thread newThread(Runnable r) {
            // threadCount, starting at 1 and shared by every thread this factory makes, is passed
            // along with namePrefix to build each name.
            String threadName = CommonHelpers.appendNextId(threadCount, new StringBuilder().append(namePrefix));
            Thread thread = new TaskThread(this, r, threadName);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            Log.i("YYThreadPoolExecutor", "new thread " + threadName);
            return thread;
        }
    }

    public static final Comparator comparator = new Comparator() {
        @Override
        public final int compare(Object lhs, Object rhs) {
            Runnable l = (Runnable) lhs;
            Runnable r = (Runnable) rhs;
            if (l instanceof Prioritized && r instanceof Prioritized) {
                int leftPriority = ((Prioritized) l).getPriority();
                int rightPriority = ((Prioritized) r).getPriority();
                // Ascending by priority value: priority 0 against 10 gives -10, so the 0 task is
                // taken first. On a tie between two PriorityTasks, sequence 3 against 7 gives -4,
                // so the earlier submit runs first.
                int result = leftPriority - rightPriority;
                if (result == 0) {
                    if (l instanceof PriorityTask
                            && r instanceof PriorityTask) {
                        result = ((PriorityTask<?>) l).sequence
                                - ((PriorityTask<?>) r).sequence;
                    }
                }
                return result;
            }

            // If either item is not Prioritized, the pair ties and the queue may take them in
            // either order.
            return 0;
        }
    };
}
