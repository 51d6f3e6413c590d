/*
 * Declares one cancel operation plus an empty nested Listener interface.
 */
package unnamed

/** Allows canceling of tasks. */
interface Cancellable {

    /**
     * Method to cancel the task.
     */
    fun cancel()

    interface Listener
}
