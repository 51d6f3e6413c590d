/*
 * A thread pool executor with a fixed set of uncaught-throwable strategies and a LoadTask whose
 * priority is always zero. afterExecute reads each finished, non-cancelled Future, so that a
 * failure inside it is drawn out and dropped. close shuts the pool down and blocks until it has
 * terminated. Task order rests on the Prioritized contract: a LoadTask compares the other side's
 * priority against its own zero.
 */
package com.yy.mobile.util.taskexecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.DefaultErrorLogger;
import unnamed.Prioritized;

public class FifoPriorityOptThreadPoolExecutor extends ThreadPoolExecutor implements AutoCloseable {

    /**
     * IGNORE inherits the empty base handle. LOG writes the throwable to DefaultErrorLogger under the
     * YYThreadPoolOptExecutor tag. THROW wraps it in a RuntimeException, which leaves handle and
     * reaches the caller.
     */
    public enum UncaughtThrowableStrategy {
        IGNORE,
        LOG {
            @Override
            public void handle(Throwable t) {
                DefaultErrorLogger.logError("YYThreadPoolOptExecutor", "Request threw uncaught throwable", t);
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

    public static class LoadTask<T> extends FutureTask<T> implements Prioritized, Comparable<Prioritized> {

        protected LoadTask() {
            super(null);
        }

        @Override
        public final int getPriority() {
            return 0;
        }

        @Override
        public final int compareTo(Prioritized o) {
            final int myPriority = 0;
            // The result is the other priority minus zero, so a LoadTask sorts after any task with
            // a higher priority. Against a priority of 5 this returns 5, and against -3 it returns
            // -3. Two LoadTasks always compare equal.
            int priority = o.getPriority();
            if (priority == myPriority && o instanceof LoadTask) {
                return 0;
            }
            return priority - myPriority;
        }

        @Override
        public final boolean equals(Object o) {
            // Any two LoadTasks are equal and share hash 0, which matches compareTo returning 0
            // between them.
            if (o instanceof LoadTask) {
                return true;
            }

            return false;
        }

        @Override
        public final int hashCode() {
            return 0;
        }

        @Override
        public final String toString() {
            return "LoadTask{" + 0 + "}";
        }
    }

    public static class OptThreadFactory implements ThreadFactory {

        @Override
        public final Thread newThread(Runnable r) {
            throw null;
        }
    }

    protected FifoPriorityOptThreadPoolExecutor() {
        super(0, 0, 0L, null, null);
    }

    @Override
    public final void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Only a task that ran to completion is read; get on a cancelled Future would throw
        // CancellationException, which this catch does not cover.
        if (t == null && r instanceof Future<?>) {
            Future<?> future = (Future<?>) r;
            if (future.isDone() && !future.isCancelled()) {
                try {
                    // Because the task is done, get returns at once; an exception thrown inside
                    // the task surfaces here as ExecutionException.
                    future.get();
                } catch (InterruptedException | ExecutionException e) {
                    //不允许抛出业务层异常
                }
            }
        }
        throw null;
    }

    @Override
    public final <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        throw null;
    }

    @Override
    public final <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        throw null;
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
                // awaitTermination is retried in one-day steps until the pool ends. Only the first
                // interrupt triggers shutdownNow; later interrupts are absorbed and the loop keeps
                // waiting.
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
                if (interrupted)
                    Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final String toString() {
        return "FifoPriorityThreadPoolExecutor:" + super.toString();
    }

    @Override
    public final void execute(final Runnable command) {
        if (command instanceof YYTaskExecutor.PoolableTask) {
            getPoolSize();
            throw null;
        }
        if ("YYTaskCPU-".equals(null)) {
            YYTaskExecutor.execute(command);
            return;
        }
        if (!"YYTaskIO-".equals(null)) {
            getPoolSize();
            throw null;
        }
        YYTaskExecutor.executeWithType(command, YYTaskExecutor.TaskType.IO);
    }
}
