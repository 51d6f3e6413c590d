/*
 * Holds the beauty preview container: create puts a PreviewTouchLayout over the caller's preview
 * layout, wired to the touch delegate, the allowed area and the live state, and remembers the
 * fragment manager the beauty dialogs use. reset runs the release callback, removes the container
 * and forgets the fragment manager; it also runs when the given lifecycle is destroyed.
 */
package unnamed

import android.graphics.RectF
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.ui.api.ITouchEventDelegate

class FragmentHost {
    var fragmentManager: FragmentManager? = null
    var releaseCallback: (() -> Unit)? = null

    private var touchLayout: PreviewTouchLayout? = null
    private var lifecycle: Lifecycle? = null
    private val destroyObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) reset()
    }

    fun create(
        lifecycle: Lifecycle?,
        parentView: ViewGroup,
        fragmentManager: FragmentManager,
        touchEventDelegate: ITouchEventDelegate?,
        rect: RectF?,
        bzPreviewTouchEventConsumeListener: Boolean?,
        dataHolder: BeautyDataHolder,
    ): PreviewTouchLayout {
        val layout = PreviewTouchLayout(parentView.context).apply {
            bzTouchEventDelegate = touchEventDelegate
            allowTouchArea = rect
            bzPreviewTouchEventConsume = bzPreviewTouchEventConsumeListener
            liveStateService = dataHolder
        }
        parentView.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        touchLayout = layout
        this.fragmentManager = fragmentManager
        this.lifecycle = lifecycle
        lifecycle?.addObserver(destroyObserver)
        return layout
    }

    fun reset() {
        releaseCallback?.invoke()
        releaseCallback = null
        touchLayout?.let { (it.parent as? ViewGroup)?.removeView(it) }
        touchLayout = null
        fragmentManager = null
        lifecycle?.removeObserver(destroyObserver)
        lifecycle = null
    }
}
