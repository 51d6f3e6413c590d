/*
 * Exposes three text-sticker notifications from the sticker component's repository state as flows
 * bound to viewModelScope. Each function picks one field, so a null state yields null.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.sticker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.utils.mapToSharedFlow
import unnamed.BeautyManager2

/**
 * 文字贴纸相关的预览层ViewModel
 */
class StickerEffectViewPageViewModel(
    val beautyContext: BeautyManager2,
    val stickerComponent: StickerComponentViewModel,
) : ViewModel() {

    /**
     * Every call invokes mapToSharedFlow again instead of reusing an earlier flow.
     */
    fun readyTextStickerNotify() =
        stickerComponent.effectRepoState.mapToSharedFlow(viewModelScope) { it?.readyTextStickerNotify }


    fun applyMultiTextNotify() =
        stickerComponent.effectRepoState.mapToSharedFlow(viewModelScope) { it?.applyMultiTextNotify }


    fun clickTheSameTextSticker() =
        stickerComponent.effectRepoState.mapToSharedFlow(viewModelScope) { it?.clickTheSameTextSticker }


    companion object {


    }
}
