/*
 * A contract that takes an Event and reports a Boolean. The empty companion lets extensions attach
 * to EventDispatcher itself.
 */
package unnamed

interface EventDispatcher {
    fun dispatchEvent(event: Event): Boolean
    companion object
}
