/*
 * Puts an effect preview fragment into a container and clears it again, using the preview element
 * manager held by the effect component's view model. attach swaps in a new fragment and wires taps
 * on the touch layout to it. destroy undoes the fragment and the stored FragmentManager.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.component.effect.EffectComponent
import tv.athena.live.beauty.component.effect.preview.EffectClickHandler
import tv.athena.live.beauty.ui.newui.effect.preview.EffectPreviewFragment

class EffectPreviewElementManager(private val effectComponent: EffectComponent) : PreviewOverlay {

    override fun attach(
        fragment: ViewGroup,
        fm: FragmentManager,
        guard: PreviewTouchLayout,
    ) {
        // Does nothing when the view model or its manager value is null. Any earlier preview
        // fragment is removed first, so at most one EffectPreviewFragment is attached through this
        // host.
        effectComponent.viewModel?.previewElementManager?.let { host ->
            BeautyLog.d("EffectPreviewElementManager", "setElement: container=$fragment")
            host.removePreviewFragment()
            val ef = EffectPreviewFragment(host.host, host.effectComponent)
            fm.beginTransaction().add(fragment.id, ef, "EffectPreviewFragment").commitAllowingStateLoss()
            // The host keeps the manager so that its removePreviewFragment can find the fragment
            // again; destroy sets it back to null.
            host.fragmentManager = fm
            guard.effectTouchEventDelegate = EffectClickHandler(host)
        }
    }

    override val order: Int = 1

    /**
     * Needs attach to have stored the FragmentManager first, or there is no fragment for the host
     * to remove.
     */
    override fun destroy() {
        effectComponent.viewModel?.previewElementManager?.let { host ->
            BeautyLog.d("EffectPreviewElementManager", "destroy@${host.hashCode()}")
            host.removePreviewFragment()
            host.fragmentManager = null
        }
    }
}
