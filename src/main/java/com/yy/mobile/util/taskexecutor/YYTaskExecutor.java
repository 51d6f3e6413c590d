/*
 * Static entry point that runs Runnables on one of two FifoPriorityThreadPoolExecutors, normal or
 * IO, both built once in the static block from the CPU count. executeWithType takes a recycled
 * PoolableTask wrapper from a free list, or makes a new ExecutingTask. dispatch then records the
 * wrapper in the queued map for its type, stamps queuedTime and hands it to the pool. While the
 * task runs, the wrapper moves itself into the running map, and a monitor thread checks both
 * running maps through ObjectHolder every 30 seconds. After the run, the wrapper returns to the
 * free list for reuse.
 */
package com.yy.mobile.util.taskexecutor;

import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import unnamed.CpuUtils;
import unnamed.NamedHandler;
import unnamed.ObjectHolder;
import unnamed.Prioritized;
import unnamed.TaskHook;
import unnamed.TaskListener;
import unnamed.ThreadMonitor;

public class YYTaskExecutor {

    public enum TaskType {
        NORMAL,
        IO
    }

    public static class NoOpTaskListener implements TaskHook {
    }

    public static abstract class BaseRunnable implements Runnable {
    }

    /**
     * Wrapper that carries the user Runnable, its pool type and its timing. Instances are reused
     * through a singly linked free list headed by poolHead and linked by nextInPool, all guarded
     * by poolLock.
     */
    public static abstract class PoolableTask implements Runnable, Prioritized, Comparable<Prioritized> {
        public Runnable task;
        public TaskType taskType;

        public PoolableTask nextInPool;
        public static final Object poolLock = new Object();
        public static PoolableTask poolHead;
        public static int poolSize = 0;

        public int priority;

        public long queuedTime;
        public long startTime;
        public long endTime;
        public String threadName;

        @Override
        public final int getPriority() {
            return priority;
        }

        @Override
        public final int compareTo(Prioritized o) {
            // Natural order puts the higher priority value first, the reverse of the pool
            // comparator.
            return o.getPriority() - priority;
        }

        @Override
        public final String toString() {
            if (task == null) {
                return "null";
            } else {
                return task.toString();
            }
        }

        @Override
        public final int hashCode() {
            return priority;
        }

        /**
         * Clears the per-run fields and pushes this wrapper onto the free list. Once the list
         * holds 100 wrappers, any further ones are left for garbage collection. taskType is not
         * cleared, because executeWithType sets it again on reuse.
         */
        public final void recycle() {
            task = null;
            priority = 10;
            queuedTime = 0;
            startTime = 0;
            endTime = 0;
            threadName = "";
            synchronized (poolLock) {
                if (poolSize < 100) {
                    nextInPool = poolHead;
                    poolHead = this;
                    poolSize++;
                }
            }
        }
    }

    public static abstract class AbstractTask extends PoolableTask {
    }

    public static final HashMap namedTasks = new HashMap<>();

    /**
     * Each map is keyed by the user's Runnable and holds its wrapper. If the same Runnable is
     * submitted twice before it runs, only one entry remains, holding the later wrapper.
     */
    public static final ConcurrentHashMap queuedNormalTasks = new ConcurrentHashMap();
    public static final ConcurrentHashMap queuedIoTasks = new ConcurrentHashMap();
    public static final ConcurrentHashMap runningNormalTasks = new ConcurrentHashMap();
    public static final ConcurrentHashMap runningIoTasks = new ConcurrentHashMap();

    public static final FifoPriorityThreadPoolExecutor normalExecutor;
    public static final FifoPriorityThreadPoolExecutor ioExecutor;

    public static final NamedHandler mainThreadHandler;

    public static final HashSet idleListeners;

    public static void notifyIdleListeners() {
        synchronized (idleListeners) {
            for (TaskListener listener : (HashSet<TaskListener>) idleListeners) {
            }
        }
    }

    public static void notifyIoIdleListeners() {
        synchronized (idleListeners) {
            for (TaskListener listener : (HashSet<TaskListener>) idleListeners) {
            }
        }
    }

    static {
        int processors = CpuUtils.getCpuCoreCount();
        // Example: 8 processors give 4 core and 12 maximum threads per pool, and one processor
        // gives 1 and 1.
        int corePoolSize = (processors > 1 ? processors / 2 : 1);
        int maximumPoolSize = (processors > 1 ? processors / 2 + processors : 1);

        new HashMap<>();

        normalExecutor = new FifoPriorityThreadPoolExecutor(corePoolSize, maximumPoolSize, FifoPriorityThreadPoolExecutor.UncaughtThrowableStrategy.LOG, "YYTaskCPU-");
        ioExecutor = new FifoPriorityThreadPoolExecutor(corePoolSize, maximumPoolSize, FifoPriorityThreadPoolExecutor.UncaughtThrowableStrategy.LOG, "YYTaskIO-");

        mainThreadHandler = new NamedHandler("MainThreadHandler", Looper.getMainLooper());

        // Lets idle IO core threads end after the 30-second keep-alive set in the constructor; the
        // normal pool's core threads stay alive.
        ioExecutor.allowCoreThreadTimeOut( true);
        new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            public final Thread newThread(final Runnable r) {
                return new Thread(r, "YYPoolMonitor");
            }
        }).scheduleWithFixedDelay(new Runnable() {
            public final void run() {
                ThreadMonitor monitor = ObjectHolder.primary;
                ConcurrentHashMap normalLock = runningNormalTasks;
                monitor.checkExecutingTasks("Normal", normalLock);
                ConcurrentHashMap ioLock = runningIoTasks;
                ObjectHolder.secondary.checkExecutingTasks("IO", ioLock);
            }
        }, 40, 30, TimeUnit.SECONDS);

        idleListeners = new HashSet<>();
    }

    public static class MainQueueIdleHandler implements MessageQueue.IdleHandler {

        public final static MessageQueue mainQueue;
        public final static NamedHandler idleHandler;

        public final boolean queueIdle() {
            idleHandler.removeCallbacks((Runnable) null);
            throw null;
        }

        static {
            // read the main looper's message queue through reflection
            Looper mainLooper = Looper.getMainLooper();
            Class<?> cls = mainLooper.getClass();
            Field field;
            Object result = null;
            try {
                // Looper keeps its queue in the private mQueue field; if the lookup fails, the
                // error is logged and mainQueue stays null.
                field = cls.getDeclaredField("mQueue");
                field.setAccessible( true);
                result = field.get(mainLooper);
            } catch (final NoSuchFieldException e) {
                Log.e("ReflectionHelper", "Empty Catch on getFieldValue", e);
            } catch (final Exception e) {
                Log.e("ReflectionHelper", "Empty Catch on getFieldValue", e);
            }
            mainQueue = (MessageQueue) result;
            idleHandler = new NamedHandler("IdleHandler", Looper.getMainLooper());
        }
    }

    public static void dispatch(final PoolableTask command) {
        // A wrapper without a task is ignored, and a pool that has been shut down drops the task
        // without running it.
        if (command.task != null) {
            try {
                if (command.taskType == TaskType.NORMAL) {
                    if (!normalExecutor.isShutdown()) {
                        ConcurrentHashMap queuedLock = queuedNormalTasks;
                        // The queued entry and queuedTime must exist before execute is called. A
                        // worker may start the task at once, and ExecutingTask.run removes this
                        // entry and measures the wait from queuedTime.
                        queuedLock.put(command.task, command);
                        command.queuedTime = System.currentTimeMillis();
                        ThreadMonitor monitor = ObjectHolder.primary;
                        ConcurrentHashMap normalLock = runningNormalTasks;
                        // checkQueueSize is given the pool and its running map before the new task
                        // is added.
                        monitor.checkQueueSize("Normal", normalExecutor, normalLock);
                        normalExecutor.execute(command);
                    }
                } else {
                    if (!ioExecutor.isShutdown()) {
                        ConcurrentHashMap queuedLock = queuedIoTasks;
                        queuedLock.put(command.task, command);
                        command.queuedTime = System.currentTimeMillis();
                        ThreadMonitor monitor = ObjectHolder.secondary;
                        ConcurrentHashMap ioLock = runningIoTasks;
                        monitor.checkQueueSize("IO", ioExecutor, ioLock);
                        ioExecutor.execute(command);
                    }
                }
            } catch (Throwable e) {
                Log.e("YYTaskExecutor", "execute error two:", e);
            }
        }
    }

    public static void execute(final Runnable command) {
        executeWithType(command, TaskType.NORMAL);
    }

    public static void executeWithType(final Runnable command, final TaskType taskType) {
        // A null command is ignored.
        if (command != null) {
            PoolableTask job = null;
            // Takes the head of the free list under the lock; poolSize counts the wrappers held
            // there so that recycle can cap the list.
            synchronized (PoolableTask.poolLock) {
                if (PoolableTask.poolHead != null) {
                    job = PoolableTask.poolHead;
                    PoolableTask.poolHead = job.nextInPool;
                    job.nextInPool = null;
                    PoolableTask.poolSize--;
                }
            }

            if (job == null) {
                job = new ExecutingTask();
            }

            job.taskType = taskType;
            job.task = command;
            // Every task from this path gets priority 0, so the comparator sees them all as ties
            // and does not order them by submission. PriorityBlockingQueue gives no order among
            // equal elements.
            job.priority = 0;
            dispatch(job);
        }
    }

    public static void postToMainThread(final Runnable r) {
        // Posts to the main looper's handler with zero delay.
        mainThreadHandler.postDelayed(r, 0L);
    }
}
