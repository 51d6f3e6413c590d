/*
 * The sticker component's per-user repository, built by StickerComponentViewModel for one uid and
 * scope. It downloads a chosen sticker effect, renders it through its StickerEffectRender and keeps
 * the rendered stickers in two stores, one for image stickers and one for text stickers. Image
 * and multi-line text stickers are rendered at once; a plain text sticker is first announced as a
 * PreviewTextSticker on readyTextStickerNotify, since it needs the user's text. Every applied
 * sticker is also emitted on latestEffectFlow. It also holds the screen-text util and the sticker
 * history of this user, and release() clears the stores.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.core.data.ScreenTextUtil
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.MultiTextItem
import tv.athena.live.beauty.ui.business.effect.data.StickerLocation
import tv.athena.live.beauty.ui.business.effect.render.StickerEffectRender
import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import unnamed.ApiResult
import tv.athena.live.beauty.component.common.CommonService
import unnamed.BeautyLog
import unnamed.StickerPosition
import unnamed.VideoSizeAndStickerPositions
import unnamed.BeautyManager
import unnamed.CacheDir
import unnamed.EffectConverter
import unnamed.EffectIdLookup
import unnamed.EffectPaths
import unnamed.PreviewTextSticker
import unnamed.StickerItem

class StickerRenderRepository(
    val uid: Long,
    val beautyContext: BeautyManager,
    val scope: CoroutineScope,
    val stickerComponent: StickerComponentViewModel
) {

    private val effectService = beautyContext.store.getVideoEffectService()

    private val renderController = StickerEffectRender(stickerComponent, effectService, scope)

    private val screenTextUtil = ScreenTextUtil(beautyContext.store.getScreenTextApi())

    private val historyRepository = StickerHistoryRepository(uid, beautyContext).also {
        // The history saves the stickers this repository currently holds.
        it.currentStickers = { curImageStickerList() to curTextStickerList() }
    }

    /** 当前的图片贴纸 / 文字贴纸 */
    val imageStickerStore = EffectIdLookup<StickerItem.ImageSticker>()
    val textStickerStore = EffectIdLookup<StickerItem.TextSticker>()

    /** The sticker applied last, or the text sticker chosen again. */
    val latestEffectFlow = MutableSharedFlow<StickerItem>(extraBufferCapacity = 1)

    /** A plain text sticker whose resource is ready and which now waits for its text. */
    val readyTextStickerNotify = MutableSharedFlow<PreviewTextSticker>(extraBufferCapacity = 1)

    /** A multi-line text sticker that has just been rendered. */
    val applyMultiTextNotify = MutableSharedFlow<StickerItem.TextSticker.MultiTextSticker>(extraBufferCapacity = 1)

    /** The edit view to drop from the drag layout when the same text sticker is clicked again. */
    val clickTheSameTextSticker = MutableSharedFlow<View>(extraBufferCapacity = 1)

    /** Width and height of the sticker edit area, written by the edit layout's listener. */
    val effectEditDisplaySize = MutableStateFlow(Pair(0, 0))

    /** Whether the sticker panel is the one shown; the panel sets it on show and on dismiss. */
    var isSticker = false
        private set

    fun getRenderController(): StickerEffectRender = renderController

    fun getScreenTextUtil(): ScreenTextUtil = screenTextUtil

    fun historyRepository(): StickerHistoryRepository = historyRepository

    /** isSticker as a flow, for the drag layer. */
    val isStickerState = MutableStateFlow(false)

    fun updateIsSticker(isSticker: Boolean) {
        BeautyLog.logInfo(TAG, "[updateIsSticker] isSticker:$isSticker")
        this.isSticker = isSticker
        isStickerState.value = isSticker
    }

    /**
     * Sends the text stickers' screen positions (set by the drag layer) to the common service as
     * the local sticker positions, measured against the sticker edit area.
     */
    fun updateTextStickerLocation() {
        val (width, height) = effectEditDisplaySize.value
        val positions = curTextStickerList().mapNotNull { sticker ->
            val location = sticker.getLocation()
            val left = location.locationOnScreenLeft ?: return@mapNotNull null
            val top = location.locationOnScreenTop ?: return@mapNotNull null
            StickerPosition(
                sticker.name, left.toFloat(), top.toFloat(),
                ((location.viewWidthOccupy ?: 0f) * width).toInt(), ((location.viewHeightOccupy ?: 0f) * height).toInt()
            ).apply { startTime = sticker.startTime.toLongOrNull() ?: 0L }
        }
        BeautyLog.logInfo(TAG, "[updateTextStickerLocation] size=$width x $height, positions=$positions")
        (beautyContext.store as? CommonService)?.updateLocalStickerPositions(VideoSizeAndStickerPositions(width, height, positions))
    }

    fun curImageStickerList(): List<StickerItem.ImageSticker> = imageStickerStore.items.value.filterNotNull()

    fun curTextStickerList(): List<StickerItem.TextSticker> = textStickerStore.items.value.filterNotNull()

    /** Each text sticker added to the store. */
    fun curTextStickerUpdate(): Flow<StickerItem.TextSticker?> = textStickerStore.addedEvents

    /** Downloads the effect into [cacheDir] and returns its local directory, or null on failure. */
    private suspend fun downloadEffect(effect: ServerEffect, cacheDir: CacheDir): String? {
        val provider = beautyContext.config.fileDownloadProvider ?: return null
        LoadEffectUtils.downAndLoadEffectFile(cacheDir, EffectConverter.convert(effect), effectService, provider)
            ?: return null
        return EffectPaths.getResourcePath(cacheDir, effect.id.toString(), effect.name, effect.md5, effect.useType)
    }

    suspend fun applyImageSticker(effect: ServerEffect): ApiResult<*>? {
        BeautyLog.logInfo(TAG, "[applyImageSticker] effect:$effect")
        val localDir = downloadEffect(effect, CacheDir.ImageStickerCache)
            ?: return ApiResult.Failure(errorMessage = "资源加载出错~")
        val result = renderController.applySticker(
            null, effect.id, effect.name, localDir, StickerLocation(), effect.getSupportBgSegment()
        )
        ((result as? ApiResult.Success<*>)?.value as? StickerItem.ImageSticker)?.let {
            imageStickerStore.add(it)
            latestEffectFlow.tryEmit(it)
        }
        return result
    }

    suspend fun applyMultiTextSticker(effect: ServerEffect): ApiResult<*>? {
        BeautyLog.logInfo(TAG, "[applyMultiTextSticker] effect:$effect")
        val localDir = downloadEffect(effect, CacheDir.TextStickerCache)
            ?: return ApiResult.Failure(errorMessage = "资源加载出错~")
        val texts = effect.getDefaultMultiText().orEmpty()
        val result = renderController.renderMultiTextSticker(
            null, effect.id, effect.name, localDir, "",
            MultiTextItem(texts.getOrElse(0) { "" }, 0),
            MultiTextItem(texts.getOrElse(1) { "" }, 1),
            StickerLocation()
        )
        ((result as? ApiResult.Success<*>)?.value as? StickerItem.TextSticker.MultiTextSticker)?.let {
            textStickerStore.add(it)
            applyMultiTextNotify.tryEmit(it)
            latestEffectFlow.tryEmit(it)
        }
        return result
    }

    suspend fun applyPreviewTextSticker(effect: ServerEffect): ApiResult<*>? {
        BeautyLog.logInfo(TAG, "[applyPreviewTextSticker] effect:$effect")
        val localDir = downloadEffect(effect, CacheDir.TextStickerCache)
            ?: return ApiResult.Failure(errorMessage = "资源加载出错~")
        val preview = PreviewTextSticker(effect.id, localDir, effect.thumb, historyRepository.getHistoryText(effect.id.toString())).apply {
            name = effect.name
            parseUnionConfig()
        }
        readyTextStickerNotify.tryEmit(preview)
        return ApiResult.Success(preview)
    }

    /** Removes the sticker of this effect id from its store and destroys its render. */
    fun removeSticker(effectId: Int) {
        val sticker: StickerItem = imageStickerStore.items.value.firstOrNull { it?.effectId == effectId }
            ?: textStickerStore.items.value.firstOrNull { it?.effectId == effectId }
            ?: return
        BeautyLog.logInfo(TAG, "[removeSticker] sticker:$sticker")
        renderController.renderStore.items.value.firstOrNull { it?.stickerEffect == sticker }?.let {
            it.render.destroyEffect()
            renderController.renderStore.remove(it)
        }
        when (sticker) {
            is StickerItem.ImageSticker -> imageStickerStore.remove(sticker)
            is StickerItem.TextSticker -> textStickerStore.remove(sticker)
            else -> {}
        }
    }

    /** Drops the user's stickers; StickerComponentViewModel then clears the screen-text util. */
    fun release() {
        BeautyLog.logInfo(TAG, "[release] uid:$uid")
        imageStickerStore.clear()
        textStickerStore.clear()
    }

    companion object {
        private const val TAG = "StickerRenderRepository"
    }
}
