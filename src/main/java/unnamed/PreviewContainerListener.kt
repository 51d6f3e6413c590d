/*
 * A component that places its own layer into the preview container: it is told when the
 * container is ready and when it is released; lower priorities are told first.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout

interface PreviewContainerListener {
    val priority: Int

    fun onPreviewContainerPrepare(layout: ViewGroup, fragmentManager: FragmentManager, touchLayout: PreviewTouchLayout)

    fun onPreviewContainerRelease(touchLayout: PreviewTouchLayout)
}
