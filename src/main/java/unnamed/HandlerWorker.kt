/*
 * Runs posted blocks on its own looper thread through a Handler; stop quits that looper safely and
 * returns the terminated future.
 */
package unnamed

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.CompletableFuture

class HandlerWorker : FrameWorker {
    val terminated = CompletableFuture<Unit>()

    /**
     * terminated completes once the thread's looper has quit.
     */
    val workerThread: HandlerThread = object : HandlerThread("HandlerWorker") {
        override fun run() {
            try {
                super.run()
            } finally {
                terminated.complete(Unit)
            }
        }
    }

    /**
     * The thread must start before handler is built, since handler needs its looper.
     */
    init {
        workerThread.start()
    }

    val handler: Handler = Handler(checkNotNull(workerThread.looper))

    override fun stop(): CompletableFuture<Unit> {
        workerThread.quitSafely()
        return terminated
    }

    override fun post(block: () -> Unit): Boolean {
        return handler.post(block)
    }
}
