/*
 * Exposes the followed effect list (as list items) and the current emoji effect of the shared effect component as state
 * flows for the emoji list; each is null while the current kind is not an EmojiEffectRepository.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.emoji.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.ui.business.effect.kind.EmojiEffectRepository
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.utils.FlowUtils
import tv.athena.live.beauty.utils.mapStateIn
import unnamed.EffectItem
import unnamed.BeautyEnvironment

internal class EmojiEffectListViewModel(
    env: BeautyEnvironment,
    effectComponent: EffectComponentViewModel
) : ViewModel() {

    //关注列表
    val followEffects = FlowUtils.flatMapLatestState(effectComponent.effectKindFlow, viewModelScope) {
        it?.effectList ?: MutableStateFlow(null)
    }.mapStateIn(viewModelScope) { list -> list?.map { EffectItem(it) } ?: emptyList() }
    //当前的表情道具
    val curEmojiEffect = effectComponent.effectKindFlow.mapStateIn(viewModelScope) {
        (it as? EmojiEffectRepository)?.curEmojiEffect
    }

}
