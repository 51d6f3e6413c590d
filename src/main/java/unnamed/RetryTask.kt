/*
 * When run, passes its owner to the owner's listener, and does nothing if the listener is null.
 */
package unnamed

private class RetryTask(private val owner: UpdateHelper) :
    Runnable {
    override fun run() {
        owner.listener?.handle(owner)
    }
}
