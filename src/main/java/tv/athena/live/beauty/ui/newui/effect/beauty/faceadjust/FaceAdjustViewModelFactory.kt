/*
 * Builds a FaceAdjustEffectViewModel from the fragment's beautyContext, its viewModel and the
 * value of its pageViewModel, all read when create runs.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust.FaceAdjustEffectViewModel

internal class FaceAdjustViewModelFactory(
    private val fragment: FaceAdjustEffectFragment
) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds a FaceAdjustEffectViewModel; throws
     * NullPointerException if beautyContext or viewModel is null at that moment.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val _context = fragment.beautyContext!!
        val _controller = fragment.viewModel!!
        val pageViewModel = fragment.pageViewModel.value
        return FaceAdjustEffectViewModel(_context, _controller, pageViewModel) as T
    }
}
