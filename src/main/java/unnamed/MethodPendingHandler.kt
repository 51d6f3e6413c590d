/*
 * Queues runnables by method name and runs them all in one pass, logging each one. Enqueuing again
 * under the same name replaces the earlier runnable.
 */
package unnamed

import android.util.Log

class MethodPendingHandler {

  private val pending = HashMap<String, Runnable>()

  fun clear() {
    pending.clear()
  }

  fun runAll() {
    // Runs follow HashMap iteration order, not enqueue order.
    for ((k, v) in pending) {
      Logs.i(TAG, "-> $k")
      try {
        v.run()
      } catch (e: Throwable) {
        Logs.i(TAG, "run exception: ${Log.getStackTraceString(e)}")
      }
    }
    clear()
  }

  fun enqueue(method: String, runnable: Runnable) {
    Logs.i(TAG, "pending: $method")
    pending[method] = runnable
  }

  companion object {
    private const val TAG = "MethodPendingHandler"
  }
}
