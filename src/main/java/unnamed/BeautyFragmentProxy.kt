/*
 * Hands the host's child fragment manager to the beauty view model on attach and clears it with
 * null on destroy. The container and the touch layout are not used.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.component.beauty.BeautyComponent
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout

/**
 * 美颜Fragment预览层代理
 */
class BeautyFragmentProxy(val beautyComponent: BeautyComponent) : PreviewOverlay {

    /**
     * Both methods cast viewModel to BeautyComponentViewModel, which throws if it is of another
     * type.
     */
    override fun attach(
        contentContainer: ViewGroup,
        childFragmentManager: FragmentManager,
        previewTouchLayout: PreviewTouchLayout
    ) {
        (beautyComponent.viewModel as BeautyComponentViewModel).setPreviewFragmentManager(childFragmentManager)
    }

    override fun destroy() {
        (beautyComponent.viewModel as BeautyComponentViewModel).setPreviewFragmentManager(null)
    }

    override val order: Int = 0
}
