/*
 * Forwards detach to the wrapped Detachable and returns its CameraResult unchanged.
 */
package unnamed

/**
 * Delegates [detach] to the wrapped [Detachable].
 */
class DetachableDelegate(private val delegate: Detachable) : ReleasableSession {
    override fun detach(): CameraResult<Unit> = delegate.detach()
}
