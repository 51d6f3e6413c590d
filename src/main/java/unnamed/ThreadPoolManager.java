/*
 * Supplies shared executors for the process: a bounded pool for background work, a one-thread
 * scheduler for delayed tasks, and an executor that posts to the main thread's Handler.
 * getInstance builds the single instance lazily with double-checked locking.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理类
 */
public class ThreadPoolManager {
    /**
     * volatile, so a thread that sees a non-null instance in getInstance's unlocked check also
     * sees its fully built fields.
     */
    public static volatile ThreadPoolManager instance;
    public final ThreadPoolExecutor ioExecutor;
    public final ScheduledExecutorService scheduler;
    public final MainExecutor mainExecutor;

    public ThreadPoolManager() {
        // A ThreadPoolExecutor adds threads past the 3 core ones only when the 64-slot queue is
        // full; with 5 running and 64 queued, DiscardOldestPolicy drops the oldest waiting task.
        ioExecutor = new ThreadPoolExecutor(
                3,
                5,
                30,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(64),
                new NamedThreadFactory(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        ioExecutor.allowCoreThreadTimeOut(true);
        scheduler = Executors.newScheduledThreadPool(1);
        HandlerExecutor handlerExecutor = new HandlerExecutor();
        handlerExecutor.handler = new Handler(Looper.getMainLooper());
        mainExecutor = handlerExecutor;
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }


    /**
     * 定义线程池的thread配置
     */
    public static class NamedThreadFactory implements ThreadFactory {

        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final String namePrefix;

        public NamedThreadFactory() {
            this.namePrefix = "Billing";
        }

        @Override
        public final Thread newThread(Runnable r) {
            StringBuilder builder = new StringBuilder().append(this.namePrefix).append("-thread-");
            Thread t = new Thread(r, CommonHelpers.appendNextId(this.threadNumber, builder));
            // A new Thread inherits daemon status and priority from its creator, so both are
            // reset: non-daemon, and priority 5, the normal level.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }

            if (t.getPriority() != 5) {
                t.setPriority(5);
            }

            return t;
        }
    }

    public static class HandlerExecutor implements MainExecutor {
        public Handler handler;

        @Override
        public final void execute(Runnable runnable) {
            // The runnable is queued on the main Looper and runs later, never inline; handler must
            // be set first, as the constructor does.
            handler.post(runnable);
        }
    }

    public interface MainExecutor extends Executor {

    }



}
