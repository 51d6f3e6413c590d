/*
 * Cancel action of a dialog whose cancel button only closes it.
 */
package unnamed

class NonCancelCb(private val kind: Int) : () -> Unit {
    override fun invoke() {}
}
