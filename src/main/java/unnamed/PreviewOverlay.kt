/*
 * Contract for preview overlays: each exposes an integer order, attaches into a parent view with a
 * FragmentManager and a touch layout, and can be destroyed.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout

interface PreviewOverlay {

    val order: Int
    fun attach(
        parent: ViewGroup,
        fm: FragmentManager,
        touchLayout: PreviewTouchLayout
    )

    fun destroy()

}
