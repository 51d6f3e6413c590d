/*
 * A beauty component that puts views over the camera preview: when the host hands the preview
 * container over, listeners are told in ascending priority.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout

interface PreviewContainerListener {
    val priority: Int

    fun onPreviewContainerPrepare(layout: ViewGroup, fragmentManager: FragmentManager, previewTouchLayout: PreviewTouchLayout)
}
