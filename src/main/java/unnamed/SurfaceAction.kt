/*
 * Releases a preview window's surface once nothing uses it any more.
 */
package unnamed

import android.view.Surface

class SurfaceAction(private val kind: Int) : (Surface) -> Unit {
    override fun invoke(surface: Surface) {
        surface.release()
    }
}
