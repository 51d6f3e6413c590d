/*
 * Gives the beauty effect dialog the component's state-event flow, the item being edited and the
 * tips repository. Each is read from the injected component or manager, and the tips repository is
 * fetched again on every access.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.utils.mapState
import unnamed.BeautyManager
import unnamed.EffectTipsRepository

class BeautyEffectDialogViewModel(
    val repository: BeautyManager,
    beautyComponent: BeautyComponentViewModel
) : ViewModel() {
    val eventFlow = beautyComponent.newBeautyStateEvent

    /**
     * 当前编辑的美颜项。
     */
    val curEditEffectItem = beautyComponent.editItemState.mapState(
        viewModelScope
    ) { it }

    val panelController: EffectTipsRepository
        get() = repository.store.getBeautyEngine()

}
