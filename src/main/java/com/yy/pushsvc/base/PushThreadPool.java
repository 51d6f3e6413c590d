/*
 * Runs push-service work on a lazily created, process-wide singleton. One-off tasks go to an
 * external executor when ExecutorProvider supplies one; otherwise they go to internal pools: five
 * threads with a 100-slot queue, and a one-thread fallback. Queued and periodic tasks use a
 * single-thread scheduler. Periodic tasks are kept in taskMap by id, so they can be replaced or
 * cancelled, or stopped automatically when their PushTaskCondition reports completion. shutdown
 * cancels everything, stops the internal pools and clears the singleton, so the next getPool()
 * call builds a fresh instance.
 */
package com.yy.pushsvc.base;

import android.os.Handler;
import android.os.Looper;

import com.yy.hiidostatis.api.ExecutorProvider;
import com.yy.pushsvc.util.PushLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.IyyTaskExecutor;
import unnamed.QueueExecutor;
import unnamed.SimpleExecutor;

public class PushThreadPool {
    private static final String TAG = "PushThreadPool";
    private ExecutorService mInnerExecutors;
    private ExecutorService mInnerSingleExecutors;
    private ScheduledExecutorService mInnerScheduledExecutor;
    private Map<String, ScheduledFuture<?>> taskMap;
    private static volatile PushThreadPool sPushThreadPool;
    private Handler mainThread;

    /**
     * poolNumber is static and shared by all factories, so each new pool gets its own number. For
     * example, the first factory names threads yypush-1-thread-1 and yypush-1-thread-2, and the
     * second names them yypush-2-thread-1.
     */
    public static class PushDefaultThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        public PushDefaultThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            // New threads join the security manager's thread group if one is installed, otherwise
            // the group of the thread creating the factory.
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "yypush-" +
                    poolNumber.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 tells Thread to use its default stack size.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // New threads inherit daemon status and priority from their creator, so both are reset
            // here to give every pool thread the same non-daemon, normal-priority setup.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }

    /**
     * The Handler is bound to the main looper. taskMap is concurrent because periodic tasks remove
     * their own entries from the scheduler thread while callers add and cancel entries.
     */
    private PushThreadPool() {
        if (mainThread == null) {
            mainThread = new Handler(Looper.getMainLooper());
        }
        taskMap = new ConcurrentHashMap<>();
    }

    private QueueExecutor getExterQueueExcuter() {
        QueueExecutor executer = null;
        IyyTaskExecutor iyyTaskExecutor = getTaskExecutor();
        if (iyyTaskExecutor != null) {
            executer = iyyTaskExecutor.getQueueExecutor();
        }
        return executer;
    }

    /**
     * The pool has five threads, a zero keep-alive time and a bounded queue. Once five tasks are
     * running and 100 are waiting, the default rejection policy throws RejectedExecutionException,
     * which execute() catches before falling back to the single-thread pool.
     */
    private synchronized ExecutorService getInnerExecutor() {
        if (mInnerExecutors == null) {
            mInnerExecutors = new ThreadPoolExecutor(5, 5, 0, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(100), new PushDefaultThreadFactory());
        }
        return mInnerExecutors;
    }

    /**
     * The scheduler is created only once, under the instance lock, the first time something uses
     * it.
     */
    private ScheduledExecutorService getInnerScheduledExecutor() {
        if (mInnerScheduledExecutor == null) {
            synchronized (this) {
                if (mInnerScheduledExecutor == null) {
                    mInnerScheduledExecutor = Executors.newScheduledThreadPool(1,
                            new PushDefaultThreadFactory()); //Executors.newScheduledThreadPool 只会新建一个corePoolSize: 1核心线程，
                }
            }
        }
        return mInnerScheduledExecutor;
    }

    /**
     * This one-thread pool also has a 100-slot queue. When it is full it rejects the task, and
     * that exception is not caught in execute().
     */
    private synchronized ExecutorService getInnerSingleExecutor() {
        if (mInnerSingleExecutors == null) {
            mInnerSingleExecutors = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(100), new PushDefaultThreadFactory());
        }
        return mInnerSingleExecutors;
    }

    /**
     * After shutdown() clears sPushThreadPool, the next call creates a new instance with new
     * pools.
     */
    public static PushThreadPool getPool() {
        if (sPushThreadPool == null) {
            synchronized (PushThreadPool.class) {
                if (sPushThreadPool == null) {
                    sPushThreadPool = new PushThreadPool();
                }
            }
        }
        return sPushThreadPool;
    }

    /**
     * When an external executor exists, this also shuts down and drops the internal five-thread
     * pool. A later fallback through getInnerExecutor() then creates a new one.
     */
    private IyyTaskExecutor getTaskExecutor() {
        IyyTaskExecutor iyyTaskExecutor = ExecutorProvider.getIyyTaskExecutor();
        if (iyyTaskExecutor != null) {
            if (mInnerExecutors != null) {
                mInnerExecutors.shutdown();
                mInnerExecutors = null;
            }
            return iyyTaskExecutor;
        }
        return null;
    }

    /**
     * This runs on the scheduler thread. Exceptions are printed and swallowed because an exception
     * thrown out of a scheduleWithFixedDelay task would stop all its later runs.
     */
    private void runScheduledTask(Callable task, PushTaskCondition taskCondition,
                                  ScheduledFuture[] futureOut, String taskId) {
        try {
            Object value = task.call();
            // With a null taskCondition the task never stops on its own; it repeats until
            // cancelTask or shutdown is called.
            if (taskCondition != null && taskCondition.isTaskComplete(value)) {
                // futureOut is a one-element holder because the lambda needs the future, and
                // scheduleWithFixedDelay returns it only after the lambda exists. The null check
                // covers a run that happens before the holder is filled.
                ScheduledFuture<?> future = futureOut[0];
                if (future != null) {
                    future.cancel(false);
                }
                taskMap.remove(taskId, future);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reusing a taskId cancels the earlier schedule before starting the new one. The delay is
     * counted from the end of one run to the start of the next: with initialDelay 2, delay 5
     * seconds and runs of 1 second, runs start at 2, 8 and 14 seconds.
     */
    public <T> void addScheduledTask(final String taskId, final Callable<T> task, long initialDelay,
                                     long delay, TimeUnit timeUnit,
                                     final PushTaskCondition taskCondition) {
        PushLog.log(TAG, "addScheduledTask, taskId=" + taskId +
                ", initialDelay=" + initialDelay + ", period=" + delay);
        if(taskMap.containsKey(taskId)){
            cancelTask(taskId);
        }

        final ScheduledFuture[] futureOut = new ScheduledFuture[1];
        final ScheduledFuture<?> scheduledFuture = getInnerScheduledExecutor().scheduleWithFixedDelay(
                () -> runScheduledTask(task, taskCondition, futureOut, taskId),
                initialDelay, delay, timeUnit);
        futureOut[0] = scheduledFuture;
        taskMap.put(taskId, scheduledFuture);
    }

    /**
     * This returns false for an unknown id or a failed cancel. If the id is known, its entry is
     * removed either way, and a running task is not interrupted.
     */
    public boolean cancelTask(String taskId) {
        boolean res = false;
        ScheduledFuture<?> future = taskMap.get(taskId);
        if (future != null) {
            res = future.cancel(false);
            PushLog.log(TAG, "cancelTask, taskId=" + taskId + ", canceled=" + res);
            taskMap.remove(taskId);
        }
        return res;
    }

    public boolean containsTask(String taskId) {
        return taskMap.containsKey(taskId);
    }

    /**
     * An external executor is tried first, and the internal pool is used if it throws. Without an
     * external executor, a rejection from the five-thread pool sends the command to the
     * single-thread pool.
     */
    public void execute(Runnable command) {
        SimpleExecutor _simpleExecutor = getTaskExecutor();
        if (_simpleExecutor != null) {
            try {
                _simpleExecutor.execute(command);
            } catch (Throwable t) {
                getInnerExecutor().execute(command);
            }
            return;
        }

        try {
            getInnerExecutor().execute(command);
        } catch (Throwable t) {
            getInnerSingleExecutor().execute(command);
        }
    }

    public void executeOnMain(Runnable command, int delaySeconds) {
        if (mainThread != null) {
            mainThread.postDelayed(command, delaySeconds * 1000L);
        }
    }

    /**
     * The internal fallback is the one-thread scheduler, so queued tasks run one at a time in
     * submission order, interleaved with periodic tasks.
     */
    public void executeQueue(Runnable queueTask) {
        QueueExecutor executer = getExterQueueExcuter();
        if (executer != null) {
            try {
                executer.execute(queueTask);
            } catch (Throwable t) {
                getInnerScheduledExecutor().execute(queueTask);
            }
        } else {
            getInnerScheduledExecutor().execute(queueTask);
        }
    }

    /**
     * This counts only periodic tasks still registered in taskMap.
     */
    public int getTaskCount() {
        return taskMap.size();
    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones. Each field is then set to
     * null so its lazy getter would create a new pool if this instance were used again.
     */
    public void shutdown() {
        Set<Map.Entry<String, ScheduledFuture<?>>> entrySet = taskMap.entrySet();
        for(Map.Entry<String, ScheduledFuture<?>> entry : entrySet){
            entry.getValue().cancel(false);
        }
        taskMap.clear();

        if (mInnerExecutors != null) {
            mInnerExecutors.shutdownNow(); //shutdownNow 立即停止工作着的任务，返回值 未开始的任务
            mInnerExecutors = null;
        }

        if (mInnerSingleExecutors != null) {
            mInnerSingleExecutors.shutdownNow();
            mInnerSingleExecutors = null;
        }

        if (mInnerScheduledExecutor != null) {
            mInnerScheduledExecutor.shutdownNow();
            mInnerScheduledExecutor = null;
        }
        sPushThreadPool = null;
    }

    /**
     * The callable is wrapped in a FutureTask, which is itself a Runnable, so it can go through
     * executeQueue while the caller keeps the handle for its result.
     */
    public <T> Future<T> submitQueue(Callable<T> queueTask) {
        FutureTask<T> task = new FutureTask<>(queueTask);
        executeQueue(task);
        return task;
    }
}
