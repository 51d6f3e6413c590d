/*
 * Exposes the matting repository's follow-background resource list and its current background
 * resource as state bound to viewModelScope.
 */
package tv.athena.live.beauty.ui.matting.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.utils.stateInScope
import unnamed.BeautyManager

class MattingEffectListViewModel(
    beautyManager: BeautyManager,
    componentViewModel: MattingComponentViewModel
) : ViewModel() {

    /**
     * Each value is mapped from the repository flow and is null whenever the repository is null.
     */
    val followBgResList = componentViewModel.mattingRepositoryFlow.stateInScope(
        viewModelScope
    ) { it?.followBgResList }

    val curMattingBgRes = componentViewModel.mattingRepositoryFlow.stateInScope(
        viewModelScope
    ) { it?.curMattingBgRes }

    /** Builds the view model from the beauty context and the matting component, whatever class is asked for. */
    class Factory(
        private val beautyManager: BeautyManager,
        private val component: MattingComponentViewModel
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MattingEffectListViewModel(beautyManager, component) as T
    }
}
