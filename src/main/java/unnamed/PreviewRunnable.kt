/*
 * When run, notifies the owner's current listener about the target; with a null listener nothing
 * happens.
 */
package unnamed

internal class PreviewRunnable(private val owner: RenderHost, private val target: UpdateHandler) : Runnable {
    override fun run() {
        owner.listener?.onUpdate(target)
    }
}
