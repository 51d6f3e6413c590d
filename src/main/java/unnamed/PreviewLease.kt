/*
 * One use of a preview window's surface. Closing it (once; later closes do nothing) gives the lease
 * back, and the last lease of a revoked window releases the surface.
 */
package unnamed

import com.yy.yycampro.camera.impl.capture.PreviewWindow
import java.util.concurrent.atomic.AtomicBoolean

class PreviewLease(
    private val kind: Int,
    private val closed: AtomicBoolean,
    private val window: PreviewWindow
) : AutoCloseable {
    override fun close() {
        if (!closed.compareAndSet(false, true)) return
        synchronized(window.lock) {
            window.leaseCount -= 1
            if (window.leaseCount == 0 && window.attached && !window.released) {
                window.released = true
                window.releaseAction(window.surface)
            }
        }
    }
}
