package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.BeautyEffectViewPageViewModel

internal class BeautyEffectViewPageViewModelFactory(
    private val fragment: FaceAdjustEffectFragment
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always returns a BeautyEffectViewPageViewModel; throws if
     * host or component is null.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val _context = fragment.host!!
        val _controller = fragment.component!!
        return BeautyEffectViewPageViewModel(_context, _controller) as T
    }
}
