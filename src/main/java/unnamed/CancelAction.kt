/*
 * When run, cancels the HTTP call it was built with.
 */
package unnamed

class CancelAction(
    private val target: HttpCall2,
) : ActionHandler() {
    override fun run() {
        target.cancel()
    }
}
