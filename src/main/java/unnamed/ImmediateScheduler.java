/*
 * Runs work on the caller's thread: direct scheduling runs the task at once and delayed scheduling
 * blocks for the delay first. Its Worker is a trampoline: tasks go into a priority queue, the call
 * that finds no drain running executes them in due-time then submission order, and calls made
 * during a drain only enqueue. Delayed worker tasks are wrapped in SleepingRunnable, which sleeps
 * out any remaining delay when its turn comes.
 */
package unnamed;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on the calling thread; delayed work sleeps first.
 * Workers queue their tasks and run them in time order.
 */
public final class ImmediateScheduler extends DelayedTaskScheduler {
    public static final int DEFAULT_FLAGS = 0;

    public ImmediateScheduler() {
    }

    @Override
    public Disposable schedule(Runnable run) {
        run.run();
        return EmptyDisposable.INSTANCE;
    }

    @Override
    public DelayedTaskScheduler.Worker createWorker() {
        return new ImmediateScheduler.Worker();
    }

    @Override
    public Disposable scheduleDelayed(Runnable run, long delay, TimeUnit unit) {
        try {
            unit.sleep(delay);
            run.run();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            RxErrors.onError(ex);
        }
        return EmptyDisposable.INSTANCE;
    }

    public static final class Worker extends DelayedTaskScheduler.Worker implements Disposable {
        public final PriorityBlockingQueue<ImmediateScheduler.TimedRunnable> queue = new PriorityBlockingQueue<>();
        /**
         * Counts drain requests; only the caller that raises it from 0 runs the drain loop.
         */
        public final AtomicInteger wip = new AtomicInteger();
        public final AtomicInteger counter = new AtomicInteger();
        public volatile boolean disposed;

        public Worker() {
        }

        @Override
        public Disposable schedule(Runnable run) {
            return enqueue(run, now(TimeUnit.MILLISECONDS));
        }

        @Override
        public Disposable scheduleDelayedTask(Runnable run, long timeout, TimeUnit unit) {
            // Absolute due time in milliseconds: now 1000 and a 2-second timeout give 3000.
            long execTime = now(TimeUnit.MILLISECONDS) + unit.toMillis(timeout);

            return enqueue(new ImmediateScheduler.SleepingRunnable(run, this, execTime), execTime);
        }

        public Disposable enqueue(Runnable run, long execTime) {
            // A disposed worker drops new work without queuing it.
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }

            ImmediateScheduler.TimedRunnable timedRunnable = new ImmediateScheduler.TimedRunnable(run, execTime, counter.incrementAndGet());
            queue.add(timedRunnable);

            if (wip.getAndIncrement() == 0) {
                int missed = 1;

                for (;;) {
                    ImmediateScheduler.TimedRunnable polled = queue.poll();

                    if (polled == null) {
                        // Subtracts the requests already served; if more arrived meanwhile the
                        // result is non-zero and the loop keeps polling, so no enqueued task is
                        // stranded.
                        missed = wip.addAndGet(-missed);
                        if (missed == 0) {
                            return EmptyDisposable.INSTANCE;
                        }
                        continue;
                    }
                    // Entries whose own disposed flag is set are skipped; once the worker itself
                    // is disposed the queue is cleared and the drain ends.
                    if (disposed) {
                        queue.clear();
                        return EmptyDisposable.INSTANCE;
                    }
                    if (!polled.disposed) {
                        polled.action.run();
                    }
                }
            } else {
                // While another call is draining, this entry waits in the queue and the caller
                // gets a disposable built around a RemoveEntryTask for it.
                return io.reactivex.disposables.a.b(new RemoveEntryTask(this, timedRunnable));
            }
        }

        @Override
        public void dispose() {
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    public static final class TimedRunnable implements Comparable<ImmediateScheduler.TimedRunnable> {
        public final long time;
        public final Runnable action;
        public final int count;
        public volatile boolean disposed;

        public TimedRunnable(Runnable action, Long time, int count) {
            this.action = action;
            this.time = time;
            this.count = count;
        }

        @Override
        public int compareTo(ImmediateScheduler.TimedRunnable o) {
            // Equal times fall back to count, so two tasks due at 5 with counts 2 and 3 run in
            // that order.
            int compare = Long.compare(time, o.time);

            return (compare == 0) ? Integer.compare(count, o.count) : compare;
        }
    }

    public static final class SleepingRunnable implements Runnable {
        public final Runnable action;
        public final ImmediateScheduler.Worker worker;
        public final long execTime;

        public SleepingRunnable(Runnable action, ImmediateScheduler.Worker worker, long execTime) {
            this.action = action;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public void run() {
            // The worker's flag is checked before and after sleeping; with execTime 3000 and now
            // 2500 it sleeps 500 ms, and an interrupt reports the error and skips the task.
            if (!worker.disposed) {
                long now = worker.now(TimeUnit.MILLISECONDS);
                long delay = execTime - now;

                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        RxErrors.onError(ex);
                        return;
                    }
                }

                if (!worker.disposed) {
                    action.run();
                }
            }
        }
    }
}
