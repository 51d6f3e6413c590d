/*
 * Base for services that send requests over Hydra and track each one by an integer opId until it
 * is answered, times out or fails. launch gives the request a fresh opId and submits a LaunchTask
 * to a small thread pool. That task records the request in pendingOperations and schedules a
 * TimeoutTask on the main thread, which may launch the request again under its RetryStrategy. Each
 * instance registers a HydraDelegate and a HydraListener. State changes land in the static
 * hydraState shared by all services, and incoming messages reach the subclass through onMessage.
 */
package tv.athena.live.streambase.services.base;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.hydra.Hydra;
import com.hydra.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.BroadcastListener;
import unnamed.CommonHelpers;
import unnamed.HydraLogger;
import unnamed.PayloadOperation;
import unnamed.RetryStrategy;
import unnamed.RevenueContext;
import unnamed.ServiceTriple;
import unnamed.ServiceUriRequest;

public abstract class BaseService {

    /**
     * Seeded from the low 16 bits of the clock, so the first opId is somewhere in 0..65535 and
     * differs between runs. getAndAdd keeps ids unique across threads and across services.
     */
    public static final AtomicInteger opIdCounter = new AtomicInteger((int) (System.currentTimeMillis() & 0xffff));
    public final ArrayList callbacks = new ArrayList<>();
    /**
     * Timeout tasks are posted here, so they always run on the main thread, while launches run on
     * pool threads.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Executor mainThreadExecutor = new Executor() {
        @Override
        public final void execute(Runnable runnable) {
            mainHandler.post(runnable);
        }
    };
    /**
     * Maps opId to the request URI for ServiceUriRequest launches that may be retried. It is
     * guarded by its own lock, separate from pendingOperations.
     */
    public final SparseArray operations = new SparseArray<>();
    /**
     * In-flight requests keyed by opId. LaunchTask writes here from a pool thread and TimeoutTask
     * removes entries on the main thread, so every access synchronizes on this map.
     */
    public final OperationMap pendingOperations = new OperationMap();
    public final ArrayList pendingTasks = new ArrayList<>();
    public final Cleanup cleanup = new Cleanup(getClass().getSimpleName());
    public final String serviceTag;
    public ThreadPoolExecutor executor;
    public boolean logEnabled = true;

    public static final class OperationMap extends SparseArray<PendingOperation> {
    }

    public static final class PendingOperation extends ServiceTriple<Operation, RetryStrategy, RevenueContext> {
        public PendingOperation(RevenueContext revenueContext, PayloadOperation payloadOperation, RetryStrategy retryStrategy) {
            // ServiceTriple order is (operation, retry strategy, context), as its readers expect.
            super(payloadOperation, retryStrategy, revenueContext);
        }
    }

    /**
     * One Hydra state shared by every service: any delegate writes it, and LaunchTask reads it on
     * pool threads, hence volatile.
     */
    public static volatile Hydra.State hydraState = Hydra.State.Unavailable;

    public abstract void onMessage(String str, int i, Message message);

    public abstract void onRequestCancelled(PayloadOperation payloadOperation);

    public abstract void onRequestDiscarded(PayloadOperation payloadOperation);

    public abstract void onRequestSent(int i, PayloadOperation payloadOperation);

    public abstract Runnable createTask();

    public BaseService(String str) {
        this.serviceTag = str;
        new RevenueContext() {};
        // Reads the state from Hydra directly, so a service created after login sees LoggedIn
        // without waiting for a state callback.
        hydraState = Hydra.getState();
        HydraLogger.info(this.serviceTag, "setHydraListener currentState = " + hydraState);
        final HydraDelegate delegate = new HydraDelegate(this);
        Hydra.addDelegate(delegate);
        final HydraListener tracker = new HydraListener(this);
        Hydra.addListener(tracker);
        // Removes the Hydra delegate and listener again when the cleanups are flushed
        ListenerRevoker revoker = new ListenerRevoker(this, delegate, tracker);
        // Cleanings sit on a stack, so the flush in finalize runs them in reverse order of
        // registration.
        cleanup.cleanings.push(new Cleanup.Cleaning(revoker));
        HydraLogger.info(this.serviceTag, "Service setHydraListener");
    }

    public void onStateChanged(Hydra.State state) {
    }

    public void onServiceReady() {
    }

    /**
     * Looks up and removes under the lock in one step, so when two callers race for the same opId
     * only one gets the entry. Returns null if the opId is unknown or already removed.
     */
    public final PendingOperation removeOperation(int i) {
        synchronized (this.pendingOperations) {
            if (pendingOperations.get(i) != null) {
                PendingOperation pending;
                pending = this.pendingOperations.get(i);
                this.pendingOperations.remove(i);
                return pending;
            }
        }
        return null;
    }

    public final ExecutorService getExecutor() {
        // Created lazily on the first launch.
        if (this.executor == null) {
            ArrayBlockingQueue<Runnable> arrayBlockingQueue = new ArrayBlockingQueue<>(32);
            ThreadFactory namedThreadFactory = new NamedThreadFactory("Ylk");
            ThreadPoolExecutor.DiscardOldestPolicy discardOldestPolicy = new ThreadPoolExecutor.DiscardOldestPolicy();
            // At most five threads and a queue of 32. When both are full, DiscardOldestPolicy
            // drops the oldest queued launch to make room, and that request never runs.
            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(5, 5, 30L, TimeUnit.SECONDS, arrayBlockingQueue, namedThreadFactory, discardOldestPolicy);
            // Lets even core threads exit after 30 idle seconds, so an idle service holds no
            // threads.
            threadPoolExecutor.allowCoreThreadTimeOut(true);
            this.executor = threadPoolExecutor;
        }
        return this.executor;
    }


    public void launch(RevenueContext revenueContext, PayloadOperation payloadOperation, RetryStrategy retryStrategy) {
        // Every call, including a retry from TimeoutTask, takes a new opId.
        int opId = opIdCounter.getAndAdd(1);
        if ((Object) payloadOperation instanceof ServiceUriRequest && retryStrategy != null) {
            int retryCount = retryStrategy.retryCount;
            // -1 means unlimited retries and a positive value is the number left; only these
            // requests get their URI recorded. A retryCount of 0 records nothing.
            if (retryCount == -1 || retryCount > 0) {
                synchronized (this.operations) {
                    this.operations.put(opId, ((ServiceUriRequest) (Object) payloadOperation).getUri());
                }
            }
        }
        getExecutor().submit(new LaunchTask(opId, revenueContext, payloadOperation, retryStrategy, this));
    }

    /**
     * Joins the listener's three key parts with "|": prefix "a", middle "b" and suffix "c" give
     * "a|b|c".
     */
    public static String buildTraceKey(BroadcastListener broadcastListener) {
        Locale.getDefault();
        return broadcastListener.getServiceType() + "|" + broadcastListener.getModuleId() + "|" + broadcastListener.getUriId();
    }

    // Flushes the registered cleanups, which revokes the Hydra listeners
    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        Cleanup serviceCleanup = this.cleanup;
        HashSet skipped = serviceCleanup.skipped;
        StringBuilder builder = new StringBuilder("flush() called with: cleanings = [");
        Stack cleanings = serviceCleanup.cleanings;
        HydraLogger.info("Cleanup", builder.append(cleanings == null ? 0 : cleanings.size()).append("]").toString());
        // Pops until the stack is empty, so each cleaning runs at most once.
        while (!cleanings.isEmpty()) {
            Cleanup.Cleaning cleaning = (Cleanup.Cleaning) cleanings.pop();
            HydraLogger.info("Cleanup", " flush " + serviceCleanup.name + " | revoke listener");
            // A cleaning is skipped while "revoke listener" is in the skipped set. The set is
            // cleared after the loop, so a skip applies to one flush only.
            if (!skipped.contains("revoke listener")) {
                ((ListenerRevoker) cleaning.action).run();
            }
        }
        skipped.clear();
    }

    public static class NamedThreadFactory implements ThreadFactory {
        public final AtomicInteger counter = new AtomicInteger(1);
        public final String prefix;

        public NamedThreadFactory(String str) {
            this.prefix = str;
        }

        @Override
        public final Thread newThread(Runnable runnable) {
            // Names are built from the prefix, "-thread-" and the next value of counter, which
            // starts at 1.
            StringBuilder builder = new StringBuilder().append(this.prefix).append("-thread-");
            String threadName = CommonHelpers.appendNextId(this.counter, builder);
            HydraLogger.info("YlkDefaultThreadFactory", "newThread-> ".concat(threadName));
            Thread thread = new Thread(runnable, threadName);
            // A new Thread inherits daemon status and priority from its creator, so both are reset
            // to non-daemon and normal priority 5.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != 5) {
                thread.setPriority(5);
            }
            return thread;
        }
    }
}
