/*
 * Runs scheduled tasks on a private single-thread ScheduledExecutorService and lets the whole
 * worker be disposed at once. Each task is wrapped in a ScheduledRunnable and may be registered
 * with a parent that can refuse it; it is then submitted at once or after a delay. The executor is
 * also entered in SchedulerPurger's shared cache, so ExecutorPurger can purge cancelled tasks from
 * it.
 */
package unnamed;

import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.schedulers.ScheduledRunnable;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ScheduledExecutorWorker extends DelayedTaskScheduler.Worker implements Disposable {
    public volatile boolean disposed;
    public final ScheduledExecutorService executor;

    public ScheduledExecutorWorker(ThreadFactory threadFactory) {
        int purgePeriod = SchedulerPurger.purgePeriodSeconds;
        ScheduledExecutorService service = Executors.newScheduledThreadPool(1, threadFactory);
        if (service instanceof ScheduledThreadPoolExecutor) {
            // Only ScheduledThreadPoolExecutor instances can be purged, so other service types are
            // not registered.
            SchedulerPurger.schedulerCache.put((ScheduledThreadPoolExecutor) service, service);
        }
        this.executor = service;
    }

    @Override
    public final Disposable schedule(Runnable runnable) {
        // A null unit works here because a zero delay takes the submit path, which never reads the
        // unit.
        return this.scheduleDelayedTask(runnable, 0L, null);
    }

    @Override
    public final Disposable scheduleDelayedTask(Runnable runnable, long delay, TimeUnit timeUnit) {
        // After dispose nothing is queued; callers get the shared empty disposable instead of a
        // task handle.
        if (this.disposed) {
            return EmptyDisposable.INSTANCE;
        }
        return this.scheduleActual(runnable, delay, timeUnit, null);
    }

    @Override
    public final void dispose() {
        if (!this.disposed) {
            this.disposed = true;
            // shutdownNow interrupts the running task and drops queued ones; the executor cannot
            // be restarted.
            this.executor.shutdownNow();
        }
    }

    public final ScheduledRunnable scheduleActual(Runnable runnable, long delay, TimeUnit timeUnit, DisposableStateCallback parent) {
        ScheduledRunnable scheduledRunnable = new ScheduledRunnable(runnable, parent);
        // If the parent refuses the task, it is returned unscheduled and will never run.
        if (parent != null && !parent.tryAccept(scheduledRunnable)) {
            return scheduledRunnable;
        }
        ScheduledExecutorService service = this.executor;
        try {
            scheduledRunnable.setFuture(delay <= 0L
                    ? service.submit((Callable<Object>) scheduledRunnable)
                    : service.schedule((Callable<Object>) scheduledRunnable, delay, timeUnit));
            return scheduledRunnable;
        }
        catch (RejectedExecutionException rejectedExecutionException) {
            if (parent != null) {
                parent.tryReject(scheduledRunnable);
            }
            RxErrors.onError(rejectedExecutionException);
            return scheduledRunnable;
        }
    }

    @Override
    public final boolean isDisposed() {
        return this.disposed;
    }
}
