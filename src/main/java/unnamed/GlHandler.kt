/*
 * Runs operations on the thread of a Handler. An operation runs inline when the caller is already
 * on that thread and is posted otherwise. While no handler is set, operations are held by key and
 * replayed when start supplies one; stop drops those still held.
 */
package unnamed

import android.os.Handler
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

class GlHandler {
    companion object {
        @JvmStatic
        fun joinWithUnderscore(vararg items: Any?): String {
            var result = ""
            items.forEachIndexed { index, item ->
                result += item
                if (index < items.size - 1) {
                    result += "_"
                }
            }
            return result
        }
    }

    var handler: Handler? = null
    /**
     * Insertion order keeps replay in submission order; a repeated key replaces the earlier held
     * operation.
     */
    val pendingOps = LinkedHashMap<String, Runnable>()
    val lock = OffsetTracker()
    val stopped = AtomicBoolean(false)

    fun start(handler: Handler) {
        Logs.c("GlHandler", "glStart: need resume op count[${pendingOps.size}]")
        // Replay happens on the handler's thread, so each replayed execute call runs its operation
        // inline. The held operations are taken now: a stop before the replay runs would clear
        // them, and the replay then holds them again for the next start.
        val ops = synchronized(pendingOps) {
            this.handler = handler
            stopped.set(false)
            val held = LinkedHashMap(pendingOps)
            pendingOps.clear()
            held
        }
        handler.post { ops.forEach { (key, op) -> execute(key, op) } }
    }

    fun stop() {
        Logs.c("GlHandler", "glStop")
        this.stopped.set(true)
        synchronized(pendingOps) {
            this.handler = null
            this.pendingOps.clear()
        }
    }

    /**
     * Any exception thrown while running inline is logged and swallowed.
     */
    fun post(key: String, operation: Runnable) {
        try {
            execute(key, operation)
        } catch (e: Exception) {
            Logs.e("GlHandler", "post error: $e")
        }
    }

    fun execute(key: String, operation: Runnable) {
        val current = this.handler
        if (current != null) {
            // When the handler's thread has died, the operation is dropped rather than held.
            if (current.looper.thread.isAlive.not()) {
                Logs.e("GlHandler", "exec: ignore, glThread dead. op[$key]")
                return
            }
            if (current.looper.thread.id == Thread.currentThread().id) {
                Logs.c("GlHandler", "exec: op[$key]")
                operation.run()
            } else {
                current.post { operation.run() }
            }
        } else {
            Logs.c("GlHandler", "exec: ignore, hold op[$key]")
            synchronized(pendingOps) {
                if (this.handler == null) {
                    pendingOps[key] = operation
                    return
                }
            }
            execute(key, operation)
        }
    }

}
