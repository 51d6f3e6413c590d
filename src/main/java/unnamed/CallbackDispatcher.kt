/*
 * Dispatches an event to the nodes listed under its key by walking the circular list from the
 * looked-up head until it comes back to the head. Each HandlerNode visited is run. Errors do not
 * stop the walk: the first becomes the thrown failure and later ones are attached to it as
 * suppressed.
 */
package unnamed

import kotlinx.coroutines.DisposableHandle

internal class CallbackDispatcher {
  val listeners = KeyedListMap<EventKey<*>, ListHead>()

  fun dispatch(eventKey: EventKey<*>, payload: Any?) {
    val head: ScoredCandidate? = listeners.lookup(eventKey)
    var failure: Throwable? = null
    // An unknown key gives no head, so dispatch returns without effect.
    if (head != null) {
      var node = head.nextNode() as ScoredCandidate
      while (node != head) {
        if (node is HandlerNode) {
          // HandlerNode carries no callback, so invoking it always fails
          val handler: ((Any?) -> Unit)? = null
          try {
            handler!!.invoke(payload)
          } catch (e: Throwable) {
            if (failure != null) {
              failure.addSuppressed(e)
            } else {
              failure = e
            }
          }
        }
        node = ListNodes.unwrap(node.nextNode())
      }
    }
    // Throwing only after the loop ensures every node was visited first.
    if (failure != null) {
      throw failure
    }
  }

  class HandlerNode : ScoredCandidate(), DisposableHandle
}
