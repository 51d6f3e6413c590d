/*
 * Runs when a revoked preview window's last use completes: without an error the window counts as
 * detached, and with no lease left its surface is released at once (otherwise the last lease does).
 */
package unnamed

import com.yy.yycampro.camera.impl.capture.PreviewWindow

class PreviewRevokeAction(private val window: PreviewWindow, private val kind: Int) : (Any?, Throwable?) -> Unit {
    override fun invoke(result: Any?, error: Throwable?) {
        if (error != null) return
        synchronized(window.lock) {
            window.attached = true
            if (window.leaseCount == 0 && !window.released) {
                window.released = true
                window.releaseAction(window.surface)
            }
        }
    }
}
