/*
 * Runs a task on a thread of the implementation's choosing.
 */
package unnamed

interface SimpleExecutor {
    fun execute(command: Runnable)
}
