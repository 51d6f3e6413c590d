/*
 * Supplies the parent fragment as ViewModelStoreOwner, or the fragment itself when it has no
 * parent.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewPagerOwnerProvider(private val fragment: FaceAdjustEffectFragment) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return fragment.parentFragment ?: fragment
    }
}
