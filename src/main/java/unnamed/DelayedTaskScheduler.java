/*
 * Schedules Runnables on Workers, either once or periodically, and aims periodic runs at
 * fixed-rate start times. Each scheduler-level call gets its own Worker from createWorker and
 * returns a Disposable that reaches that worker. A Worker's schedulePeriodically wraps the task in
 * a PeriodicTask. After each run, that task computes the next start from a base time and a run
 * counter, then reschedules itself through scheduleDelayedTask and swaps the new handle into a
 * shared SequentialDisposable. If the wall clock jumps by more than DRIFT_TOLERANCE_NANOS, the
 * base is reset rather than the schedule bursting or stalling.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.disposables.SequentialDisposable;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.concurrent.TimeUnit;

public abstract class DelayedTaskScheduler {
    /**
     * 时间漂移容差(纳秒)。
     */
    public static final long DRIFT_TOLERANCE_NANOS = TimeUnit.MINUTES.toNanos(Long.getLong("rx2.scheduler.drift-tolerance", 15L));

    public long now(TimeUnit unit) {
        // Wall-clock milliseconds converted to the requested unit, so nanosecond readings only
        // move in steps of 1,000,000 and can jump when the system clock is set.
        return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    public Disposable schedule(Runnable task) {
        return scheduleDelayed(task, 0, TimeUnit.NANOSECONDS);
    }

    public Disposable scheduleDelayed(Runnable task, long delay, TimeUnit unit) {
        // A fresh worker for every call; the returned worker is the only handle to the task, so
        // disposing it disposes that worker.
        final Worker delayedTaskWorker = createWorker();
        final Runnable decoratedTask = new DisposeAfterRunnable(task, delayedTaskWorker);

        delayedTaskWorker.scheduleDelayedTask(decoratedTask, delay, unit);

        return delayedTaskWorker;
    }

    public Disposable schedulePeriodically(Runnable task, long initialDelay, long period, TimeUnit unit) {
        final Worker worker = createWorker();
        final DisposableTask decoratedTask = new DisposableTask(task, worker);

        final Disposable disposable = worker.schedulePeriodically(decoratedTask, initialDelay, period, unit);

        if (disposable == EmptyDisposable.INSTANCE) {
            // The worker did not accept the task, return its disposable as is.
            return disposable;
        }

        // Disposing the returned task also disposes the worker
        return decoratedTask;
    }

    /**
     * Returns a new {@link Worker} for a {@code Scheduler}.
     *
     * @return an instance of {@link Worker}
     */
    public abstract Worker createWorker();

    /**
     * Lets the caller hold one Disposable that both stops further runs and disposes the owning
     * worker.
     */
    public static class DisposableTask implements Runnable, Disposable {
        public final Runnable task;
        public final Worker worker;
        public volatile boolean disposed;

        public DisposableTask(Runnable task, Worker worker) {
            this.task = task;
            this.worker = worker;
        }

        @Override
        public final void run() {
            // Once disposed, the wrapper turns any invocation the worker still fires into a no-op.
            if (!disposed) {
                try {
                    task.run();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    // A failing run disposes the worker, so the periodic schedule stops before the
                    // error is rethrown; ExceptionHelper.wrapOrThrow rethrows Errors and wraps
                    // checked exceptions in a RuntimeException.
                    worker.dispose();
                    throw ExceptionHelper.wrapOrThrow(ex);
                }
            }
        }

        @Override
        public final void dispose() {
            disposed = true;
            worker.dispose();
        }

        @Override
        public final boolean isDisposed() {
            return disposed;
        }
    }

    public static abstract class Worker implements Disposable {

        public long now(TimeUnit unit) {
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        public Disposable schedule(Runnable task) {
            return scheduleDelayedTask(task, 0, TimeUnit.NANOSECONDS);
        }

        public abstract Disposable scheduleDelayedTask(Runnable task, long delay, TimeUnit unit);

        /**
         * Schedules a periodic task with a specific initial delay and period
         * in time units on this Worker, taking care of the
         * hierarchical Disposable relationship between parent task
         * and periodic subtasks.
         *
         * @param task the task to schedule
         * @return the Disposable that lets the caller cancel this specific periodic task only.
         */
        public Disposable schedulePeriodically(Runnable task, long initialDelay, long period, TimeUnit unit) {
            // first holds the handle of the initial delayed run; sd starts out pointing at first,
            // so disposing sd before the first run cancels that run, and each later run replaces
            // sd's content with its own next handle.
            final SequentialDisposable first = new SequentialDisposable();

            final SequentialDisposable sd = new SequentialDisposable(first);

            final long periodInNanos = unit.toNanos(period);
            final long firstNowNanos = now(TimeUnit.NANOSECONDS);
            // Example: initialDelay 1 s, period 2 s and a first reading of 0 give a base of 1 s;
            // later runs then aim at 3 s, 5 s, 7 s.
            final long firstStartInNanos = firstNowNanos + unit.toNanos(initialDelay);

            final Disposable d = scheduleDelayedTask(new PeriodicTask(firstStartInNanos, task, firstNowNanos, sd, periodInNanos), initialDelay, unit);

            if (d == EmptyDisposable.INSTANCE) {
                return d;
            }

            // The first run's handle can only be attached after scheduleDelayedTask returns, so it
            // goes into the inner first rather than into sd.
            first.replace(d);

            return sd;
        }

        public final class PeriodicTask implements Runnable {
            public final Runnable task;
            public final SequentialDisposable disposable;
            public final long periodNanos;

            /**
             * lastRunNanos is the clock reading at the previous run, or at scheduling time before
             * the first run; each target start is nextBaseNanos plus runCount times the period.
             */
            public long lastRunNanos;
            public long nextBaseNanos;
            public long runCount;

            public PeriodicTask(long firstStartInNanos, Runnable task, long firstNowNanos,
                         SequentialDisposable sd, long periodInNanos) {
                this.task = task;
                this.disposable = sd;
                this.periodNanos = periodInNanos;
                this.lastRunNanos = firstNowNanos;
                this.nextBaseNanos = firstStartInNanos;
            }

            @Override
            public final void run() {
                // 执行任务
                task.run();

                // Reached only if the task returned normally; a thrown exception ends the series,
                // because nothing is rescheduled.
                final SequentialDisposable sd = disposable;
                if (!sd.isDisposed()) {
                    final long nowNanos = Worker.this.now(TimeUnit.NANOSECONDS);
                    final long drift = DRIFT_TOLERANCE_NANOS + nowNanos;
                    final long lastRunStart = lastRunNanos;

                    // Example without drift: base 1 s, period 2 s; a run that finishes late at 3.1
                    // s raises runCount from 1 to 2, targets 1 + 4 = 5 s and waits 1.9 s, so
                    // lateness does not build up.
                    final long nextStartInNanos;

                    // The no-drift branch needs now within [lastRun - tolerance, lastRun + period
                    // + tolerance); a clock set back or forward further than that takes the else
                    // branch.
                    final long period = this.periodNanos;

                    // 距上次执行的时间在容差范围内时,认为没有发生时间漂移
                    if (drift >= lastRunStart && nowNanos < lastRunStart + period + DRIFT_TOLERANCE_NANOS) {
                        // 我们没有发生时间漂移
                        final long start = nextBaseNanos;

                        // 下一次开始时间为基准nextBase加上按照执行次数(runCount)算出来的偏移
                        nextStartInNanos = start + (++runCount) * period;
                    } else {
                        // 时间漂移了,以当前时间为准重新计算基准
                        nextStartInNanos = nowNanos + period;
                        // Example: runCount 2, period 2 s, clock jumped to now = 100 s gives next
                        // = 102 s and base = 102 - 3*2 = 96 s, so later targets become 104 s, 106
                        // s.
                        nextBaseNanos = nextStartInNanos - (++runCount) * period;
                    }

                    // 计算下次执行还要延时多久
                    final long nextDelayInNanos = nextStartInNanos - nowNanos;

                    // Saved after the target is computed, so the next run's drift check compares
                    // against this run's clock reading.
                    lastRunNanos = nowNanos;

                    // The new handle replaces the old one inside sd, so the Disposable returned by
                    // schedulePeriodically always reaches the pending run.
                    sd.replace(Worker.this.scheduleDelayedTask(this, nextDelayInNanos, TimeUnit.NANOSECONDS));
                }
            }
        }
    }
}
