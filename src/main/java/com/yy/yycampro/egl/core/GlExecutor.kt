/*
 * Runs work on a single GL thread through a Handler bound to that thread's looper, and tracks a
 * shutdown lifecycle. post, submit and submitDelayed only enqueue while state is OPEN. submit and
 * submitDelayed keep each future in pendingFutures until its runnable starts, so closeWith can
 * fail the ones that never ran. reopen moves to CLOSING, runs a final action on the GL thread and
 * stops the looper; its future is settled only when closeWith marks the executor CLOSED. Shared
 * fields are read and written under lock, and futures are completed outside it.
 */
package com.yy.yycampro.egl.core

import android.os.Handler
import com.yy.yycampro.video.pipeline.SessionAction
import java.util.concurrent.CompletableFuture
import java.util.concurrent.RejectedExecutionException
import unnamed.GlTask
import unnamed.GlThread

class GlExecutor {

    enum class State {
        OPEN,
        CLOSING,
        CLOSED
    }

    /**
     * Guards state, the error fields, closeRequested, openFuture and pendingFutures; runnables on
     * the GL thread take it briefly to read or update them.
     */
    val lock = Any()

    val logger: GlLogger

    val glThread: GlThread

    val glHandler: Handler

    /**
     * OPEN accepts new work; CLOSING rejects new work; CLOSED also makes queued post bodies skip
     * their function.
     */
    var state = State.OPEN

    /**
     * Set by closeWith to its argument or, when that is null, to pendingError; once CLOSED, reopen
     * fails new futures with it.
     */
    var closeError: Throwable? = null

    /**
     * Holds an error thrown by the reopen action or recorded when its post was refused; closeWith
     * adopts it when given no throwable.
     */
    var pendingError: Throwable? = null

    /**
     * True only after the action for the current openFuture returned without throwing; closeWith
     * then completes that future normally.
     */
    var closeRequested = false

    var openFuture: CompletableFuture<Unit>? = null

    /**
     * Futures whose runnables are queued but not started; insertion order is kept, so closeWith
     * fails them in submission order.
     */
    val pendingFutures = LinkedHashSet<CompletableFuture<*>>()

    constructor(logger: GlLogger) {
        this.logger = logger
        // The thread is started before its looper is read, because the Handler needs that looper.
        glThread = GlThread(this).apply { start() }
        val glLooper = checkNotNull(glThread.looper) { "GL looper failed to start" }
        glHandler = Handler(glLooper)
    }

    fun post(function: () -> Any?): Boolean {
        return synchronized(lock) {
            // Returns false when not OPEN or when the Handler refuses the message; the state is
            // checked again when the body runs, so it is dropped if CLOSED by then but still runs
            // during CLOSING.
            state == State.OPEN &&
                glHandler.post {
                    if (synchronized(lock) { state != State.CLOSED }) {
                        function()
                    }
                }
        }
    }

    fun reopen(action: SessionAction): CompletableFuture<Unit> {
        val result: CompletableFuture<Unit>

        val failure = synchronized(lock) {
            val current = openFuture

            // An existing open future is reused while pending or succeeded, and also once CLOSED
            // whatever its outcome; only a failed one before CLOSED leads to a fresh attempt.
            if (current != null &&
                (
                    !current.isCompletedExceptionally ||
                        state == State.CLOSED
                    )
            ) {
                // thenApply hands out a new dependent future, so callers cannot complete or cancel
                // the stored one.
                return current.thenApply { }
            }

            result = CompletableFuture<Unit>()

            openFuture = result

            // Once CLOSED nothing can run on the looper, so the new future fails at once with the
            // stored close error or a fresh rejection.
            if (state == State.CLOSED) {
                closeError ?: closedError()
            } else {
                state = State.CLOSING
                pendingError = null
                // Clearing these keeps an earlier attempt's outcome from deciding this one.
                closeRequested = false

                // Runs the action on the GL thread, then stops its looper
                if (!glHandler.post {
                        try {
                            action.invoke()
                            synchronized(lock) {
                                // A later reopen may have replaced openFuture meanwhile; only the
                                // matching attempt records success.
                                if (openFuture === result) {
                                    closeRequested = true
                                }
                            }
                        } catch (throwable: Throwable) {
                            synchronized(lock) {
                                pendingError = throwable
                            }
                        } finally {
                            glThread.quitSafely()
                        }
                    }
                ) {
                    // A refused post means the action never runs, so a rejection is recorded and
                    // the looper is stopped at once.
                    pendingError = closedError()
                    glThread.quit()
                }

                null
            }
        }

        // Completed outside the lock so dependent stages never run while it is held.
        failure?.let(result::completeExceptionally)
        return result.thenApply { }
    }

    fun submit(function: () -> Any?): CompletableFuture<Unit> {
        val future = CompletableFuture<Unit>()

        // Registration and posting share one lock hold, so closeWith either finds the future in
        // pendingFutures or this state check rejects it.
        val accepted = synchronized(lock) {
            if (state != State.OPEN) {
                false
            } else {
                pendingFutures += future
                glHandler
                    .post {
                        synchronized(lock) {
                            // Removed before running; from here closeWith no longer fails this
                            // future and only the runnable completes it.
                            pendingFutures -= future
                        }
                        try {
                            function()
                            future.complete(Unit)
                        } catch (throwable: Throwable) {
                            // Any throwable from the task goes into the future instead of reaching
                            // the looper.
                            future.completeExceptionally(throwable)
                        }
                    }
                    .also { posted ->
                        if (!posted) {
                            // A refused post leaves nothing to run, so the future is unregistered
                            // here and failed below.
                            pendingFutures -= future
                        }
                    }
            }
        }

        if (!accepted) {
            future.completeExceptionally(closedError())
        }

        return future
    }

    fun submitDelayed(
        delayMillis: Long,
        action: GlTask
    ): CompletableFuture<Unit> {
        require(delayMillis >= 0L)

        val future = CompletableFuture<Unit>()

        // One instance is built so the same object reaches postDelayed and, later,
        // removeCallbacks.
        val runnable = Runnable {
            synchronized(lock) {
                pendingFutures -= future
            }
            try {
                action.run()
                future.complete(Unit)
            } catch (throwable: Throwable) {
                future.completeExceptionally(throwable)
            }
        }

        val accepted = synchronized(lock) {
            if (state != State.OPEN) {
                false
            } else {
                pendingFutures += future

                glHandler
                    .postDelayed(runnable, delayMillis)
                    .also { posted ->
                        if (!posted) {
                            pendingFutures -= future
                        }
                    }
            }
        }

        // If the future finishes before the delay ends, by closeWith, cancel or an outside
        // completion, the waiting runnable is removed from the queue; after a normal run nothing
        // is left to remove.
        future.whenComplete { _, _ ->
            glHandler.removeCallbacks(runnable)
        }

        if (!accepted) {
            future.completeExceptionally(closedError())
        }

        return future
    }

    fun closeWith(throwable: Throwable?) {
        val pendingFailure: Throwable
        val futuresToFail: List<CompletableFuture<*>>
        val currentOpenFuture: CompletableFuture<Unit>?
        val openFailure: Throwable?

        synchronized(lock) {
            state = State.CLOSED
            closeError = throwable ?: pendingError
            // Example: closeWith(null) with no pendingError fails every pending future with a new
            // RejectedExecutionException.
            pendingFailure = closeError ?: closedError()
            futuresToFail = pendingFutures.toList()
            pendingFutures.clear()
            currentOpenFuture = openFuture

            // The open future succeeds only with no close error and a finished action; an action
            // that threw left pendingError set, so closeError is that error and the future fails
            // with it.
            openFailure = closeError ?: if (closeRequested) {
                null
            } else {
                closedError()
            }
        }

        futuresToFail.forEach { future ->
            future.completeExceptionally(pendingFailure)
        }

        if (openFailure == null) {
            currentOpenFuture?.complete(Unit)
        } else {
            currentOpenFuture?.completeExceptionally(openFailure)
        }

        if (throwable != null) {
            // A failing logger must not disturb the shutdown
            try {
                logger.log(GlLogLevel.ERROR, LOG_TAG, throwable) {
                    "GL render thread crashed"
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    companion object {

        /**
         * A new exception on every call, so each failure carries its own stack trace.
         */
        fun closedError(): RejectedExecutionException {
            return RejectedExecutionException(
                "GL executor is closing or its looper has stopped"
            )
        }

        private const val LOG_TAG = "GlExecutor"
    }
}
