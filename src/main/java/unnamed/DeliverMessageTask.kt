/*
 * Runnable that passes its message to the task owner's listener, when one is set.
 */
package unnamed

internal class DeliverMessageTask(val task: UpdateCheckTask, val message: String) : Runnable {
    
    override fun run() {
        // If the listener is null, the message is dropped.
        task.helper.listener?.showGoAppStoreUpdateDialog(message)
    }
}
