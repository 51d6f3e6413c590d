/*
 * A Runnable that passes its fixed index to the owner's notifier onFrame, and is skipped when
 * notifier is null.
 */
package unnamed

class DelayedInvoke(
    private val owner: RenderHost,
    private val index:Int
) : Runnable{
    override fun run() {
        owner.notifier?.onFrame(index)
    }
}
