/*
 * The sticker edit overlay's host state: which container view the drag fragment lives in and the
 * FragmentManager it was added through. clickListener (re-registered on each new container)
 * publishes the display size to the sticker repository on every layout pass; windowAttachListener
 * moves along with the container and logs attach/detach.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel

class StickerPresenter(
    val host: BeautyManager,
    @JvmField val stickerComponent: StickerComponentViewModel,
) {
    @JvmField
    var container: ViewGroup? = null

    var fragmentManager: FragmentManager? = null

    val clickListener = LayoutListener(this, 1)

    val windowAttachListener = PreviewWindowAttachListener()
}
