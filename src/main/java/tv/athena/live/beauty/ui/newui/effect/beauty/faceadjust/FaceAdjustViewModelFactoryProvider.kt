/*
 * Function object that returns a new FaceAdjustViewModelFactory for the given fragment on every
 * call.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import androidx.lifecycle.ViewModelProvider

internal class FaceAdjustViewModelFactoryProvider(
    private val fragment: FaceAdjustEffectFragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return FaceAdjustViewModelFactory(fragment)
    }
}
