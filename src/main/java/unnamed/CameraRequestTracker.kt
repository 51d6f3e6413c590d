/*
 * Tracks pending camera requests by id and completes every waiting future once the last pending
 * request has been removed.
 */
package unnamed

import android.hardware.camera2.CameraDevice
import java.util.concurrent.CompletableFuture

class CameraRequestTracker<T> {
  var nextId: Long = 0L
  var current: CameraRequest<T>? = null
  val pending: LinkedHashMap<Long, CameraRequest<T>> = linkedMapOf()
  val waiters: ArrayList<CompletableFuture<Unit>> = ArrayList()

  class CameraRequest<T>(val requestId: Long) {
    var device: CameraDevice? = null
    var closed: Boolean = false
  }

  fun drainWaiters() {
    if (pending.isEmpty()) {
      // Copies and clears the list first, so a waiter added while others complete is kept for the
      // next drain.
      val snapshot = waiters.toList()
      waiters.clear()
      for (waiter in snapshot) {
        waiter.complete(Unit)
      }
    }
  }

  fun removeRequest(request: CameraRequest<T>) {
    // The identity check against the stored instance makes stale or repeated removals do nothing.
    if (pending[request.requestId] !== request) return
    pending.remove(request.requestId)
    if (current === request) {
      current = null
    }
    drainWaiters()
  }
}
