/*
 * On any throwable, calls the callback with the held value unless it is null.
 */
package unnamed

internal class CallbackInvoker(private val callback: Callback3, private val value: Any?) : Function1<Throwable, Unit> {
    override fun invoke(it: Throwable) {
        if (value != null) {
            callback(value)
        }
    }
}
