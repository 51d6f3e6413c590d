/*
 * Exposes three text-sticker notifications from the sticker component's repository state as flows
 * bound to viewModelScope. Each function picks one field, so a null state yields null.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.sticker

import androidx.lifecycle.ViewModel
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.flow.filterNotNull
import tv.athena.live.beauty.R
import androidx.lifecycle.viewModelScope
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.ui.newui.effect.sticker.StickerEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.utils.mapToSharedFlow
import unnamed.BeautyManager

/**
 * 文字贴纸相关的预览层ViewModel
 */
class StickerEffectViewPageViewModel(
    val beautyContext: BeautyManager,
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


    /**
     * Runs for the panel's view lifetime: the sticker groups are fetched if needed, and each group
     * list the provider publishes becomes the pager's pages, with one tab per group titled by its
     * name.
     */
    suspend fun collectOnViewCreated(fragment: StickerEffectViewPageDialogFragment) {
        beautyContext.provider.getAndUpdateStickerEffectList()
        beautyContext.provider.getStickerFlow().filterNotNull().collect { groups ->
            val adapter = fragment.getPagerAdapter()
            adapter.groups = groups
            adapter.notifyDataSetChanged()
            val viewPager = fragment.findCachedView<ViewPager2>(R.id.id_sticker_fragment_viewpager2) ?: return@collect
            fragment.findCachedView<LiveTempTabLayout>(R.id.id_sticker_effect_tabLayout_sticker_effect_category)
                ?.bindViewPager(viewPager) { index -> groups.getOrNull(index)?.name.orEmpty() }
        }
    }

    companion object {


    }
}
