/*
 * Main-thread event bus: a posted Runnable runs on the main thread, and any other event is handed
 * there to the subscribers.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

object EventBus {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val subscribers = CopyOnWriteArrayList<(Any) -> Unit>()

    @JvmStatic
    fun getInstance(): EventBus = this

    fun register(subscriber: (Any) -> Unit) {
        subscribers.addIfAbsent(subscriber)
    }

    fun unregister(subscriber: (Any) -> Unit) {
        subscribers.remove(subscriber)
    }

    fun post(event: Any) {
        mainHandler.post {
            if (event is Runnable) event.run() else subscribers.forEach { it(event) }
        }
    }
}
