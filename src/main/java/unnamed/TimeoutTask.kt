/*
 * A cancelable named task that cancels its Http2Protocol call when run and returns -1.
 */
package unnamed

class TimeoutTask(
    private val call: Http2Protocol,
    name: String,
) : NamedTask(name, cancelable = true) {
    /**
     * Cancels [call] and returns -1.
     */
    override fun execute(): Long {
        call.cancel()
        return -1L
    }
}
