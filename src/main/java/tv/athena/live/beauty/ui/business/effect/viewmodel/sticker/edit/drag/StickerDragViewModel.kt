/*
 * Exposes the sticker data of the component's current render repository as flows for the
 * drag-editing UI. Every flow derives from stickerComponent.effectRepoState: the text list, the
 * image list and the update events are mapped from it through FlowUtils. textStickers and
 * imageStickers then split the text list into property flows and multi-line stickers. Both are
 * shared in viewModelScope and start lazily with an empty list. Callers read snapshots through
 * currentKind, or collect through collectMultiPropertyList in their own lifecycle scope.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.drag

import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.ui.business.effect.kind.StickerRenderRepository
import tv.athena.live.beauty.utils.FlowUtils
import tv.athena.live.videoeffect.api.render.IDynamicStickerRender
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRenderV2
import tv.athena.live.videoeffect.api.render.ITextStickerRender
import unnamed.BeautyManager
import unnamed.StickerItem

@OptIn(ExperimentalCoroutinesApi::class)
class StickerDragViewModel(
    beautyManager: BeautyManager,
    stickerComponent: StickerComponentViewModel
) : ViewModel() {

    /** [StickerComponentViewModel]，能够方便的获取各种数据 */
    val stickerComponent = stickerComponent

    /** 当前的文字贴纸列表 */
    val curTextStickerList: MutableStateFlow<List<StickerItem.TextSticker>?> = FlowUtils.mapStateFlow(
        stickerComponent.effectRepoState,
        viewModelScope
    ) { it?.curTextStickerList() }

    /** 当前的图片贴纸列表 */
    val curImageStickerList = FlowUtils.mapStateFlow(
        stickerComponent.effectRepoState,
        viewModelScope
    ) { it?.curImageStickerList() }

    /** 文字贴纸的更新事件 */
    val curTextStickerUpdate = FlowUtils.mapSharedFlow(
        stickerComponent.effectRepoState,
        viewModelScope
    ) { it?.curTextStickerUpdate() }

    /** 彩色与普通文字贴纸待编辑的属性 */
    val textStickers: StateFlow<List<Any?>> = curTextStickerList.map { list ->
        val properties = ArrayList<Any?>()
        // A null text list, meaning no repo or no stickers, yields an empty property list rather
        // than null.
        if (list != null) {
            for (sticker in list) {
                // Each branch reads propertyFlow from its own subtype, and there is no else
                // branch, so any other kind of sticker adds nothing.
                when (sticker) {
                    is StickerItem.TextSticker.ColorTextSticker ->
                        properties.add(sticker.propertyFlow)

                    is StickerItem.TextSticker.CommonTextSticker ->
                        properties.add(sticker.propertyFlow)

                    else -> {}
                }
            }
        }
        // The list holds each sticker's property flow, not its current values, and keeps list
        // order. For example, [Color, Multi, Common] gives two entries: the Color flow, then the
        // Common flow.
        properties
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /** 与 [textStickers] 相同 */
    val textStickerState = textStickers

    /** 当前文字贴纸中的多行文字贴纸 */
    val imageStickers: StateFlow<List<StickerItem.TextSticker.MultiTextSticker>> = curTextStickerList.map { list ->
        val multiTextStickers = ArrayList<StickerItem.TextSticker.MultiTextSticker>()
        // As in textStickers, a null list maps to an empty result.
        if (list != null) {
            for (sticker in list) {
                // Only multi-line text stickers are kept, taken from curTextStickerList in their
                // original order.
                if (sticker is StickerItem.TextSticker.MultiTextSticker) {
                    multiTextStickers.add(sticker)
                }
            }
        }
        multiTextStickers
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * 收集当前多行文字贴纸的属性变化
     *
     * @param lifecycleScope [LifecycleCoroutineScope]
     * @param propertyMap 需要进行属性映射处理的方法
     * @param collector 属性列表收集者
     */
    fun collectMultiPropertyList(
        lifecycleScope: LifecycleCoroutineScope,
        propertyMap: (StickerItem.TextSticker.MultiTextSticker) -> Any?,
        collector: (List<Any?>) -> Unit
    ) {
        // Collection runs in the caller's lifecycle scope, so it ends when that scope is
        // cancelled. Each call starts one more collector.
        lifecycleScope.launch {
            // The collector receives a list of the same size and order as the stickers, with
            // propertyMap applied to each one. An empty sticker list gives an empty list.
            imageStickers.collect { stickers ->
                collector(stickers.map(propertyMap))
            }
        }
    }

    /** 重新点击相同的文字贴纸的事件，每次调用都会创建新的 Flow */
    fun clickTheSameTextSticker() = FlowUtils.mapSharedFlow(
        stickerComponent.effectRepoState,
        viewModelScope
    ) { it?.clickTheSameTextSticker }

    /**
     * Emits true when an image sticker leaves the repository's store and false when a text
     * sticker does, so the drag layer drops its placeholders of that family.
     */
    val removeFakeViewState = FlowUtils.mapSharedFlow(
        stickerComponent.effectRepoState,
        viewModelScope
    ) { repo ->
        repo?.let { merge(it.imageStickerStore.removedEvents.map { true }, it.textStickerStore.removedEvents.map { false }) }
    }

    /** Removes the sticker dropped on the delete area. */
    fun deleteStickerItem(effectId: Long) {
        currentKind()?.removeSticker(effectId.toInt())
    }

    /**
     * Applies a dragged sticker's normalized centre offset (x right, y up, -1..1) to its render:
     * an image sticker's dynamic render takes it as the sticker offset, a text sticker keeps it as
     * its location and is moved there.
     */
    suspend fun updateStickerOffset(
        sticker: StickerItem, view: View, left: Int, top: Int,
        widthPercent: Int, heightPercent: Int, offsetX: Float, offsetY: Float
    ) {
        val render = currentKind()?.getRenderController()?.findRender(sticker) ?: return
        when (render) {
            is IDynamicStickerRender -> render.updateStickerOffset(offsetX, offsetY)
            is ITextStickerRender -> {
                sticker.getLocation().apply { locationX = offsetX; locationY = offsetY }
                render.updateTextStickerPosition(offsetX, offsetY)
            }
            is IMultiTextStickerRenderV2 -> {
                sticker.getLocation().apply { locationX = offsetX; locationY = offsetY }
                render.updateTextStickerPosition(offsetX, offsetY)
            }
            else -> {}
        }
    }

    /** A dragged sticker may be dropped on the delete area while the sticker panel is shown. */
    val canDeleteState: Flow<Boolean> =
        stickerComponent.effectRepoState.flatMapLatest { it?.isStickerState ?: flowOf(false) }

    /** The multi-text sticker line last tapped for editing: (sticker, line index). */
    val selectedMultiTextItem = MutableStateFlow<Pair<StickerItem.TextSticker.MultiTextSticker, Int>?>(null)

    /** A tap on one line of a multi-text sticker selects that line for editing. */
    fun selectMultiTextItem(sticker: StickerItem.TextSticker.MultiTextSticker, index: Int) {
        selectedMultiTextItem.value = sticker to index
    }

    /**
     * Stores a moved multi-text group's position for its sticker (tagged on the group): the
     * group's centre as a normalized offset in its parent (x right, y up, -1..1), sent to the
     * render, then saved in the history.
     */
    fun updateMultiTextStickerPosition(group: View) {
        val sticker = group.tag as? StickerItem.TextSticker.MultiTextSticker ?: return
        val parent = group.parent as? View ?: return
        if (parent.width == 0 || parent.height == 0) return
        val x = (group.x + group.width / 2f) / parent.width * 2 - 1
        val y = 1 - (group.y + group.height / 2f) / parent.height * 2
        sticker.getLocation().apply { locationX = x; locationY = y }
        (currentKind()?.getRenderController()?.findRender(sticker) as? IMultiTextStickerRenderV2)
            ?.updateTextStickerPosition(x, y)
        currentKind()?.historyRepository()?.saveHistory()
    }

    /** 当前的贴纸 Repo，可能为空 */
    fun currentKind(): StickerRenderRepository? = stickerComponent.effectRepoState.value

    companion object
}
