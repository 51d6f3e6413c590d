/*
 * Applies a server sticker effect to the component's current render repository and exposes its
 * image and text sticker lists as flows. applyEffect needs a non-null repo, and it treats an
 * effect whose id is already in either sticker store as applied. Otherwise it sends the effect to
 * the image, multi-line text or preview text apply path.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.utils.FlowUtils
import unnamed.ApiResult
import unnamed.BeautyLog
import unnamed.EffectItem
import unnamed.StickerItem

class StickerEffectViewModel(stickerComponent: StickerComponentViewModel) : ViewModel() {

    /** 贴纸组件，持有当前的贴纸 Repo */
    val stickerComponent = stickerComponent

    /**
     * 应用一项 Sticker 贴纸
     *
     * @param effect 指定 Effect
     * @param isImageSticker true 应用图片贴纸，否则应用文字贴纸
     */
    suspend fun applyEffect(effect: ServerEffect, isImageSticker: Boolean): ApiResult<*> {
        BeautyLog.logInfo(TAG, "[applyEffect] effect=$effect")
        // When the component has no repo, the call fails without touching any store.
        val stickerRepo = stickerComponent.effectRepoState.value
            ?: return ApiResult.Failure(errorMessage = "sticker repo is null")
        // The id check covers both stores, but only the text store is searched for a sticker to
        // re-emit. An already-applied image effect therefore just returns Success.
        return (if (stickerRepo.textStickerStore.hasEffectId(effect.id)
            || stickerRepo.imageStickerStore.hasEffectId(effect.id)
        ) {
            // Effect 已应用：重新发出对应的文字贴纸，直接返回成功
            BeautyLog.logInfo("StickerRenderRepository", "[applyEffect] same effect return")
            (stickerRepo.textStickerStore
                .items.value.firstOrNull { it?.effectId == effect.id } as StickerItem.TextSticker?)?.let {
                    // The tryEmit result is not checked; Success is returned either way.
                    stickerRepo.latestEffectFlow.tryEmit(it)
                }
            ApiResult.Success(Unit)
        } else {
            // isImageSticker takes priority over multi-line text. For example,
            // isImageSticker=false with defaultMultiText "" or null goes to
            // applyPreviewTextSticker. If the chosen apply call returns null, the closing elvis
            // turns it into a Failure.
            when {
                isImageSticker ->
                    stickerRepo.applyImageSticker(effect)

                !effect.getDefaultMultiText().isNullOrEmpty() ->
                    stickerRepo.applyMultiTextSticker(effect)

                else ->
                    stickerRepo.applyPreviewTextSticker(effect)
            }
        }) ?: ApiResult.Failure(errorMessage = "sticker repo is null")
    }

    /** 本页展示的贴纸分组，由列表页设置 */
    val group = MutableStateFlow<EffectGroup?>(null)

    /** 分组内的贴纸，作为带下载状态的列表项 */
    val stickerList: Flow<List<EffectItem>> = group.map { g ->
        g?.emoticonsList.orEmpty().map { EffectItem(it) }
    }

    /**
     * 点击一项贴纸：带文字内容（单行或多行）的是文字贴纸，否则按图片贴纸应用；下载由 repo 负责
     */
    fun onItemClick(item: EffectItem, position: Int) {
        val effect = item.effect
        val isImageSticker = effect.getStickerContentString(false).isEmpty() && effect.getDefaultMultiText().isNullOrEmpty()
        BeautyLog.logInfo(TAG, "[onItemClick] position=$position, effect=${effect.id}, isImageSticker=$isImageSticker")
        viewModelScope.launch { applyEffect(effect, isImageSticker) }
    }

    /** 获取当前的图片贴纸列表 */
    fun curImageStickerList(): StateFlow<List<StickerItem>?> = FlowUtils.mapStateFlow(
        stickerComponent.effectRepoState,
        viewModelScope
    ) { it?.curImageStickerList() }

    /** 获取当前的文字贴纸列表 */
    fun curTextStickerList(): StateFlow<List<StickerItem>?> = FlowUtils.mapStateFlow(
        stickerComponent.effectRepoState,
        viewModelScope
    ) { it?.curTextStickerList() }

    companion object {
        private const val TAG = "StickerEffectViewModel"
    }
}
