/*
 * Coordinates the start, stop and queued tasks of a capture session, with each step launched from
 * processQueue. stopToken marks a running stop or cancel operation and runningTask a running task,
 * and processQueue returns early while either is set. A start is only launched when neither
 * startToken nor retryToken is set, and each asynchronous result goes to a callback built with its
 * own token or task. Caller futures in waitingFutures and the stopTask future complete together
 * with one code or error; -5 marks a cancelled start. Failed starts may be retried up to three
 * times after growing delays.
 */
package unnamed

import com.yy.yycampro.home.impl.camera.CameraAction
import com.yy.yycampro.home.impl.camera.StateMatchCheck
import java.util.ArrayList
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicLong

class CaptureSessionCoordinator(
    executor: ScheduledExecutorService,
    val startAction: CameraAction,
    val queuedStopAction: ProviderFactory2,
    val resultProvider: ProviderFactory2,
    val canRestart: ProviderFactory2,
    val stopAction: () -> Any?,
    val retryScheduler: DelayedScheduler,
    val startCondition: ProviderFactory2,
    val restartAction: CameraAction,
    val errorHandler: DispatchFunction22,
    val failureCallback: DelayedScheduler,
    val retryExhaustedAction: ProviderFactory2,
) {
    val executor: Executor = executor
    val requestSequence = AtomicLong()
    var startRequestId = 0L
    var stopRequestId = 0L
    /**
     * True while the session should be running. It is cleared when a start fails without a retry,
     * is cancelled or meets lastError.
     */
    var started = false
    /**
     * When this is set and canRestart holds, processQueue completes the waiters with
     * resultProvider's code instead of starting again. It is cleared before a fresh start.
     */
    var restarting = false
    /**
     * Set by scheduleRetry. While set, a pending task cannot run, and processQueue runs
     * restartAction, or cancels if canStart fails.
     */
    var restartPending = false
    /**
     * Once set, processQueue fails every waiter, the pending task and the stop task with it. The
     * exception is a started session with a permission pending, which is stopped first.
     */
    var lastError: Throwable? = null
    var retryScheduled = false
    var retryAttempt = 0
    /**
     * Identity of the retry scheduled by scheduleRetry. While it is set, processQueue launches no
     * start.
     */
    var retryToken: Any? = null
    var startToken: Any? = null
    /**
     * Set by runOperation for each operation it launches. processQueue does nothing while this is
     * non-null.
     */
    var stopToken: Any? = null
    /**
     * Its future completes with the same code or error as the waiters, through completeStopTask.
     */
    var stopTask: Task2? = null
    var pendingTask: Task2? = null
    var runningTask: Task2? = null
    /**
     * When false, scheduleRetry still sets restartPending but schedules nothing and returns false.
     */
    var autoRetry = true
    /**
     * Every runOperation clears this. Together with lastError it makes processQueue run stopAction
     * instead of failing the waiters.
     */
    var permissionPending = false
    /**
     * An optional extra check that canStart combines with startCondition; null counts as passing.
     * resetRetry clears it.
     */
    var shouldStart: StateMatchCheck? = null
    val waitingFutures = ArrayList<CompletableFuture<Int>>()
    /**
     * While this is non-empty, processQueue runs queuedStopAction before handling errors, tasks or
     * starts.
     */
    val queuedFutures = ArrayList<CompletableFuture<Int>>()

    /**
     * Abandons a start: clears the retry state and completes every waiter and the stop task with
     * code -5.
     */
    fun cancelStart() {
        started = false
        resetRetry()
        val code: Int = -5
        completeWaiting(code, null)
        completeStopTask(code, null)
    }

    fun canStart(): Boolean {
        // shouldStart is evaluated first and short-circuits the rest. Any exception, including a
        // non-Boolean result, makes canStart return false.
        val result = runCatching {
            val check = shouldStart
            (check == null || check.invoke() as Boolean) && startCondition.invoke() as Boolean
        }
        return result.getOrDefault(false)
    }

    // Advances the session; nothing happens while an operation or a task is still running.
    fun processQueue() {
        if (stopToken != null || runningTask != null) {
            return
        }
        // Queued futures take priority over errors, tasks and starts.
        if (queuedFutures.isNotEmpty()) {
            runOperation(queuedStopAction)
            return
        }
        val error = lastError
        if (error != null) {
            // runOperation clears permissionPending, so a later processQueue call reaches the
            // failure path below and completes everything with the error.
            if (started && permissionPending) {
                runOperation(stopAction)
                return
            }
            started = false
            completeWaiting(null, error)
            pendingTask?.future?.completeExceptionally(error)
            pendingTask = null
            completeStopTask(null, error)
            return
        }
        val task = pendingTask
        if (task != null) {
            // A pending task runs only when no restart, start or pending restart is in progress,
            // and only if checkTask returns true.
            if (!restarting && startToken == null && !restartPending) {
                if (checkTask(task)) {
                    pendingTask = null
                    runningTask = task
                    // A throwing runAction becomes a failed future, so both outcomes reach the
                    // same callback.
                    val future = try {
                        task.runAction.invoke() as CompletableFuture<*>
                    } catch (e: Throwable) {
                        FutureUtils.failedFuture(e)
                    }
                    val callback = SessionTaskCallback(0, this, task)
                    future.whenComplete(CompletionConsumer(19, callback))
                    return
                }
            } else if (checkTask(task)) {
                runOperation(task.cancelAction)
                return
            }
        } else if (started && stopToken == null && runningTask == null && task == null) {
            if (error != null) {
                started = false
                completeWaiting(null, error)
                return
            }
            if (startToken == null && retryToken == null) {
                val stop = stopTask
                // A stop task whose check no longer returns 0 is dropped; checkTask has already
                // completed its future.
                if (stop != null && !checkTask(stop)) {
                    stopTask = null
                    return
                }
                // A pending restart runs restartAction only while canStart holds; otherwise the
                // whole start is cancelled with -5.
                if (restartPending) {
                    if (!canStart()) {
                        cancelStart()
                        return
                    }
                    runOperation(restartAction)
                    return
                }
                if (retryScheduled && !canStart()) {
                    cancelStart()
                    return
                }
                try {
                    // A restart for which canRestart holds needs no new start, and the waiters get
                    // resultProvider's code. A non-Boolean or non-Number result throws into
                    // onStartFailed.
                    if (restarting && canRestart.invoke() as Boolean) {
                        val code = (resultProvider.invoke() as Number).toInt()
                        completeWaiting(code, null)
                        completeStopTask(code, null)
                        return
                    }
                    restarting = false
                    // A new token for each start ties the callback to this start and no other.
                    val token = Any()
                    startToken = token
                    val future = startAction.invoke() as CompletableFuture<*>
                    val callback = SessionTokenCallback(this, token, 0)
                    future.whenComplete(CompletionConsumer(20, callback))
                    return
                } catch (e: Throwable) {
                    startToken = null
                    restarting = false
                    onStartFailed(null, e)
                    return
                }
            }
        }
    }

    /**
     * Runs an action under a new stopToken. A throwing action becomes a failed future, and its
     * callback gets the token with kind 1.
     */
    fun runOperation(action: () -> Any?) {
        val token = Any()
        stopToken = token
        permissionPending = false
        val future = try {
            action.invoke() as CompletableFuture<*>
        } catch (e: Throwable) {
            FutureUtils.failedFuture(e)
        }
        val callback = SessionTokenCallback(this, token, 1)
        future.whenComplete(CompletionConsumer(21, callback))
    }

    fun completeStopTask(code: Int?, error: Throwable?) {
        // The field is cleared before completing, so a dependent stage that runs during complete
        // and calls back in finds nothing to complete. A null code becomes -1.
        val task = stopTask ?: return
        stopTask = null
        val future = task.future
        if (error != null) {
            future.completeExceptionally(error)
            return
        }
        future.complete(code ?: -1)
    }

    fun completeWaiting(code: Int?, error: Throwable?) {
        val list = waitingFutures
        // The list is copied and cleared first, so futures added while the copies complete are
        // kept for a later round. A null code becomes -1.
        val futures = list.toList()
        list.clear()
        for (future in futures) {
            if (error != null) {
                future.completeExceptionally(error)
                continue
            }
            future.complete(code ?: -1)
        }
    }

    fun onStartFailed(code: Int?, error: Throwable?) {
        // Both callbacks are guarded, and a throwing or non-Boolean errorHandler counts as not
        // handled. Waiters fail only if the error was not handled or no retry could be scheduled.
        runCatching { failureCallback.invoke(code, error) }
        val handled = runCatching { errorHandler.invoke(code, error) as Boolean }.getOrDefault(false)
        if (!handled || !scheduleRetry()) {
            started = false
            retryScheduled = false
            completeWaiting(code, error)
            completeStopTask(code, error)
        }
    }

    fun resetRetry() {
        retryToken = null
        retryScheduled = false
        shouldStart = null
    }

    // Schedules the next start attempt with a growing delay; gives up after three attempts.
    fun scheduleRetry(): Boolean {
        val scheduler = retryScheduler
        // Nothing is scheduled unless the session is started and canStart passes. In that case
        // restartPending is set even when autoRetry is off.
        if (started && canStart()) {
            restartPending = true
            if (autoRetry) {
                val attempt = retryAttempt
                val exhausted = retryExhaustedAction
                // Attempt 0 uses RETRY_DELAYS[0] (300), attempt 1 uses 1000 and attempt 2 uses
                // 3000. At attempt 3, retryExhaustedAction runs and false is returned, so the
                // index never passes the array end.
                if (attempt >= 3) {
                    runCatching { exhausted.invoke() }
                    return false
                }
                val token = Any()
                retryToken = token
                retryScheduled = true
                retryAttempt = attempt + 1
                val delay = RETRY_DELAYS[attempt]
                // If the scheduler throws, the retry state is rolled back and the failure is
                // treated as exhausted retries.
                try {
                    scheduler.invoke(delay, DelayedCallback(12, this, token))
                    return true
                } catch (e: Throwable) {
                    retryToken = null
                    retryScheduled = false
                    runCatching { exhausted.invoke() }
                    return false
                }
            }
        }
        return false
    }

    /**
     * Returns at once. Both conditions, the run action and the returned future are handed to a
     * runnable posted to the executor.
     */
    fun start(
        checkCondition: () -> Any?,
        sessionCondition: () -> Any?,
        runAction: () -> Any?
    ): CompletableFuture<Int> {
        val future = CompletableFuture<Int>()
        synchronized(this) {
            executor.execute(DispatchRunnable3(this, checkCondition, sessionCondition, runAction, future, 0))
        }
        return future
    }

    // A check result of 0 lets the task go on; any other result or a failure completes its future.
    fun checkTask(task: Task2): Boolean {
        var code: Int
        var error: Throwable?
        try {
            // A non-Number result throws and is treated as a failure with code -1.
            code = (task.checkAction.invoke() as Number).toInt()
            error = null
        } catch (e: Throwable) {
            error = e
            code = -1
        }
        if (code == 0 && error == null) {
            return true
        }
        // A rejected task is removed if it is still the pending one.
        if (pendingTask === task) {
            pendingTask = null
        }
        if (error != null) {
            task.future.completeExceptionally(error)
        } else {
            task.future.complete(code)
        }
        // When no restart or start is in flight, the whole session stops, and the waiters get the
        // same code or error as the task.
        if (!restarting && startToken == null) {
            started = false
            completeWaiting(code, error)
        }
        return false
    }

    /**
     * A unit of work. checkAction gates it with 0 meaning proceed, runAction returns its future,
     * and cancelAction runs instead when a restart or start blocks it. future is what the caller
     * holds.
     */
    class Task2(
        val checkAction: () -> Any?,
        val cancelAction: () -> Any?,
        val runAction: () -> Any?,
        val future: CompletableFuture<Int>
    )

    companion object {
        /**
         * Delay for each retry, indexed by retryAttempt before it is incremented. The three
         * entries match the limit of three attempts.
         */
        @JvmField
        val RETRY_DELAYS = longArrayOf(300L, 1000L, 3000L)
    }
}
