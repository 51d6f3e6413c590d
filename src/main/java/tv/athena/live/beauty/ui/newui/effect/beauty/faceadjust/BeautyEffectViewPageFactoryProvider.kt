/*
 * Function object that, on each call, creates a new BeautyEffectViewPageViewModelFactory bound to
 * the given fragment.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import androidx.lifecycle.ViewModelProvider

internal class BeautyEffectViewPageFactoryProvider(
    private val fragment: FaceAdjustEffectFragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return BeautyEffectViewPageViewModelFactory(fragment)
    }
}
