/*
 * Builds, reuses and registers video-effect renderers for image stickers, multi-text stickers,
 * common text stickers and colour text stickers. Each render path runs in the same order. It
 * records a use count for the effect id, tries to reuse the renderer found through findRender, and
 * otherwise creates a new one from videoEffectService. It then parses the first effect config in
 * the local directory, sets priority and preview size, calls createEffect, and applies text and
 * position. Text renderers are added to renderStore and returned at once as ApiResult, while image
 * stickers suspend until StickerSizeCallback resumes them.
 */
package tv.athena.live.beauty.ui.business.effect.render

import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.ui.business.effect.data.MultiTextItem
import tv.athena.live.beauty.ui.business.effect.data.StickerLocation
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor
import tv.athena.live.beauty.utils.ContinuationCallback
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IDynamicStickerRender
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRenderV2
import tv.athena.live.videoeffect.api.render.ITextStickerRender
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import unnamed.ApiResult
import unnamed.BeautyLog
import unnamed.DialogUtils
import unnamed.EffectItemLookup
import unnamed.LogUtil
import unnamed.MultiTextStickerListener
import unnamed.PreviewTextSticker
import unnamed.RenderCallback
import unnamed.RenderParams
import unnamed.ScreenUtils
import unnamed.StickerItem
import unnamed.StickerSizeCallback
import unnamed.TextProperty
import unnamed.readFile
import unnamed.refreshStickerPositions

/**
 * 贴纸渲染管理类，用于控制贴纸的渲染相关操作，供给业务层对贴纸进行渲染操作
 *
 */
class StickerEffectRender(val stickerComponent: StickerComponentViewModel, val videoEffectService: IVideoEffectService, val scope: CoroutineScope) {

    var renderList: List<StickerRender> = emptyList()
    /**
     * Shared registry of live renderers: the text paths add a StickerRender here, findRender looks
     * entries up by effectId plus startTime, and holdOnAll walks its current items.
     */
    internal val renderStore = EffectItemLookup()

    init {
        // Starts at construction and runs for as long as scope lives, so collectRenderList is
        // given both the store and this instance before any sticker is rendered.
        scope.launch {
            collectRenderList(renderStore,this@StickerEffectRender)
        }
    }

    /**
     * 渲染贴纸
     *
     * @param effectId 贴纸可渲染的effect id
     * @param effectName 贴纸名称
     * @param localDir 贴纸本地目录
     * @param location 贴纸在画布上展示的位置
     */
    suspend fun applySticker(
        reUseSticker: StickerItem?,
        effectId: Int,
        effectName: String,
        localDir: String,
        location: StickerLocation,
        isBgSegment: Boolean
    ): ApiResult<out StickerItem>? {
        // 渲染的时候记录effectId的使用次数
        BeautyLog.logInfo("StickerEffectRender", "[applySticker] cacheEffectUseTime renderImageSticker effectName:$effectName")
        // The use count is recorded before any renderer is looked up or created, so it is counted
        // even when the render later fails.
        LiveBeautyCacheHelper.cacheEffectUseTime(effectId)
        // Suspends the caller until the continuation is resumed, either by one of the failure
        // branches below or by StickerSizeCallback; if neither resumes it, the caller stays
        // suspended until the coroutine is cancelled.
        return suspendCancellableCoroutine {
            // Resumes go through continuationCallback.continuation with a safe call, so a null
            // continuation turns a resume into a no-op.
            val continuationCallback = ContinuationCallback(it)
            // Reuse only happens when the registered renderer is an IDynamicStickerRender; any
            // other type, or no match, gives null and a new dynamic renderer is created instead.
            var reUseApi = reUseSticker?.run {
                findRender(this) as? IDynamicStickerRender  // 复用IVideoEffectRender
            }
            if (reUseSticker != null) {
                BeautyLog.logInfo("StickerEffectRender", "[renderImageSticker] id=$effectId, name=$effectName, reUseApi=$reUseApi")
            }
            // A newly created renderer gets its name at creation, so only a reused one needs
            // renaming to match the new effect name.
            reUseApi?.updateRenderName("图案贴纸-$effectName")
            (reUseApi ?: videoEffectService.createDynamicStickerRender("图案贴纸-$effectName"))?.run {
                BeautyLog.logInfo("StickerEffectRender", "[renderImageSticker] id=$effectId, name=$effectName, $location, localDir=$localDir, isBgSegment=$isBgSegment, api=$this")
                // 释放effect 资源
                destroyEffect()
                // 解析effectFile
                // effectFile（底层需要的特殊格式）
                val effectConfigList = videoEffectService.parseEffectConfig(localDir, effectId.toString())
                // Only the first parsed config is used; a null or empty list resumes with Failure
                // and return@suspendCancellableCoroutine leaves the block without setting a size
                // callback.
                val effectFile = effectConfigList?.getOrNull(0) ?: run {
                    BeautyLog.logError("StickerEffectRender", "renderImageSticker: ignore, effectFile is null")
                    continuationCallback.continuation?.resume(ApiResult.Failure(errorMessage = "effectFile is null"))
                    return@suspendCancellableCoroutine
                }
                // Background-segment stickers get priority 1000, all other image stickers 1300.
                val priority = if (isBgSegment) PRIORITY_BG_SEGMENT_STICKER else PRIORITY_STICKER
                // 设置渲染参数
                setRenderParams(RenderParams(priority, true))
                // The first two entries of the real screen size are passed in order as the preview
                // size, unlike the multi-text path, which uses display metrics.
                val screenSize = ScreenUtils.getRealScreenSize()
                setPreviewSize(screenSize[0], screenSize[1])
                // 绘制效果
                createEffect(effectFile, null)
                // 设置贴纸尺寸回调
                setOnStickerSizeCallback(
                    StickerSizeCallback(
                        continuationCallback,
                        effectId,
                        effectName,
                        localDir,
                        isBgSegment,
                        location,
                        this,
                        this@StickerEffectRender
                    )
                )
            } ?: run {
                // Reached when there is no reusable renderer and createDynamicStickerRender
                // returns null.
                continuationCallback.continuation?.resume(
                    ApiResult.Failure(errorMessage = "create image render is fail")
                )
            }
        }
    }

    /**
     * 根据贴纸[sticker]的[StickerItem.effectId]获取对应的贴纸渲染器[IVideoEffectRender]
     */
    fun findRender(sticker: StickerItem) =
        renderStore.findByEffectId( sticker.effectId, sticker.startTime)?.render

    fun holdOnAll(hold: Boolean) {
        LogUtil.logFlag("holdOnAll: ","StickerEffectRender", hold)
        // Reads a snapshot of the store's items and passes the same hold flag to every registered
        // renderer.
        renderStore.items.value.forEach {
            it?.render?.holdOn(hold)
        }
    }

    /**
     * 多文本贴纸
     */
    fun renderMultiTextSticker(
        reuseSticker: StickerItem?,
        effectId: Int,
        name: String,
        localDir: String,
        auditId: String,
        textItemFirst: MultiTextItem,
        textItemSecond: MultiTextItem,
        location: StickerLocation,
        chooseColor: StickerTextColor? = null,
        edited: Boolean = false,
    ): ApiResult<out StickerItem> {
        // 渲染的时候记录effectId的使用次数
        BeautyLog.logInfo("StickerEffectRender", "[renderCommonTextSticker] cacheEffectUseTime effectName:$name")
        LiveBeautyCacheHelper.cacheEffectUseTime(effectId)
        // Reuse requires the registered renderer to be an IMultiTextStickerRenderV2; otherwise a
        // new multi-text renderer is created under the name prefix MTextV2-.
        val reUseApi = reuseSticker?.run {
            findRender(this) as? IMultiTextStickerRenderV2
        }
        if (reuseSticker != null) {
            BeautyLog.logInfo("StickerEffectRender", "[renderMultiTextSticker] effectId=$effectId, reUseApi=$reUseApi")
        }
        reUseApi?.updateRenderName("MTextV2-$name")
        (reUseApi ?: videoEffectService.createMultiTextEffectRenderV2("MTextV2-$name"))?.run {
            BeautyLog.logInfo("StickerEffectRender", "[renderMultiTextSticker] effectId=$effectId , effectName=$name , localDir=$localDir" +
                    " , textItemFirst=$textItemFirst, textItemSecond=$textItemSecond , location=$location" +
                    " , chooseColor=$chooseColor"
            )
            // Edited multi-text stickers get priority 1000, unedited ones 1400.
            val priority = if (edited) PRIORITY_TEXT_STICKER else PRIORITY_DRAW_COMPONENT
            // 设置渲染参数
            setRenderParams(RenderParams(priority, true))
            // 设置底层渲染的屏幕尺寸
            setPreviewSize(DialogUtils.getDisplayMetrics().widthPixels, DialogUtils.getDisplayMetrics().heightPixels)
            // 保存多文本贴纸信息
            val multiTextSticker = StickerItem.TextSticker.MultiTextSticker(effectId, name, localDir, textItemFirst, textItemSecond).apply {
                // These fields are set before uiinfo.conf is read, so applyUnionConfig runs
                // afterwards and may overwrite them.
                this.auditId = auditId
                this.location = location
                this.textColor = chooseColor
                this.mEdited = edited
            }
            // 解析贴纸目录下的uiinfo.conf配置
            val multiText: (JSONObject) -> Unit = { json ->
                multiTextSticker.applyUnionConfig(json)
            }
            // Any exception while reading or parsing uiinfo.conf is only logged, and the sticker
            // continues with the values set above.
            try {
                val unionConfigFile = localDir + File.separator + "uiinfo.conf"
                BeautyLog.logInfo("Effect_Parse", "[parseUnionConfig] unionConfigFile=$unionConfigFile")
                // An empty file content is treated like a missing config and skips JSON parsing.
                val content = readFile(unionConfigFile).takeIf { !it.isNullOrEmpty() }
                if (content != null) {
                    BeautyLog.logInfo("Effect_Parse", "[parseUnionConfig] content=$content")
                    multiText(JSONObject(content))
                }
            } catch (e: Exception) {
                BeautyLog.logError("Effect_Parse", "[parseUnionConfig] fail，e:${e.message}")
            }
            // effectFile（底层需要的特殊格式）
            val effectConfigList = videoEffectService.parseEffectConfig(localDir, effectId.toString())
            // The return inside run leaves renderMultiTextSticker itself with Failure, after
            // render params and preview size have already been applied to the renderer.
            val effectFile = effectConfigList?.getOrNull(0) ?: run {
                BeautyLog.logError("StickerEffectRender", "renderColorTextSticker: ignore, effectFile is null")
                return ApiResult.Failure(errorMessage = "effectFile is null")
            }
            createEffect(effectFile, null)
            // Despite its name, this array holds the two texts, in first-then-second order.
            val textColorArray = arrayOf(textItemFirst.stickerText, textItemSecond.stickerText)
            // Falls back to the sticker's textColor, which starts as chooseColor but may have been
            // replaced by applyUnionConfig; for example, a null chooseColor with a colour in
            // uiinfo.conf still takes the coloured branch.
            val resetChooseColor = chooseColor ?: multiTextSticker.textColor
            if (resetChooseColor == null) {
                // With no colour at all, empty colour and outline arrays are passed alongside the
                // two texts.
                updateMultiTextSticker(textColorArray, arrayOf(), arrayOf())
            } else {
                // Both text items share one colour; a choice with textColor A and outline B yields
                // [A, A] and [B, B].
                val colorArray = arrayOf(resetChooseColor.textColor, resetChooseColor.textColor)
                val borderArray = arrayOf(resetChooseColor.outline, resetChooseColor.outline)
                updateMultiTextSticker(textColorArray, colorArray, borderArray)
            }
            updateTextStickerPosition(location.locationX, location.locationY)
            // 保存多文本贴纸对应的api能力
            renderStore.add(StickerRender(multiTextSticker, this, multiTextSticker.startTime))
            // 设置多文本事件监听
            setOnTextItemChangeListener(MultiTextStickerListener(multiTextSticker))
            // The return inside run exits the function with Success, so the elvis branch below
            // runs only when no renderer could be obtained.
            return ApiResult.Success(multiTextSticker)
        } ?: run {
            return ApiResult.Failure(errorMessage = "create multi text render is fail")
        }
    }

    /**
     * 文本贴纸
     *
     * [sticker] 编辑的对象
     * [previewSticker] 文本贴纸
     */
    fun renderTextSticker(sticker: StickerItem?, previewSticker: PreviewTextSticker, location: StickerLocation): ApiResult<out StickerItem> {
        // 渲染的时候记录effectId的使用次数
        val stickerText = previewSticker.stickerText
        val localDir = previewSticker.localDir
        BeautyLog.logInfo("StickerEffectRender", "[renderTextSticker] name=$stickerText ")
        // Any non-empty colour list sends the request to the colour text path, which records its
        // own use count and does its own renderer reuse.
        if (previewSticker.textColors.isNotEmpty()) {
            return renderColorTextSticker(sticker, previewSticker, location)
        }
        BeautyLog.logInfo("StickerEffectRender", "[renderCommonTextSticker] cacheEffectUseTime effect:$previewSticker")
        LiveBeautyCacheHelper.cacheEffectUseTime(previewSticker.effectId)
        val reUseApi = sticker?.run {
            findRender(this) as? ITextStickerRender
        }
        if (sticker != null) {
            BeautyLog.logInfo("StickerEffectRender", "[renderCommonTextSticker] effect=$previewSticker, reUseApi=$reUseApi")
        }
        // run yields the Success built at its end; a null renderer falls through to the Failure
        // after the elvis.
        return (reUseApi ?: videoEffectService.createTextEffectRender("文本贴纸"))?.run {
            BeautyLog.logInfo("StickerEffectRender", "[renderCommonTextSticker] stickerText=${previewSticker.stickerText}" +
                    ", location=$location" +
                    ", api=$this"
            )
            // 释放effect 资源
            destroyEffect()
            // effectFile（底层需要的特殊格式）
            val effectConfigList = videoEffectService.parseEffectConfig(localDir, previewSticker.effectId.toString())
            // Returns Failure from renderTextSticker directly once the reused or new renderer has
            // had destroyEffect called.
            val effectFile = effectConfigList?.getOrNull(0) ?: run {
                BeautyLog.logError("StickerEffectRender", "renderCommonTextSticker: ignore, effectFile is null")
                return ApiResult.Failure(errorMessage = "effectFile is null")
            }
            // 设置渲染参数
            val priority = if (previewSticker.enabled) PRIORITY_TEXT_STICKER else PRIORITY_DRAW_COMPONENT
            // 设置渲染参数
            setRenderParams(RenderParams(priority, true))
            // 保存文本贴纸信息
            val commonTextSticker = StickerItem.TextSticker.CommonTextSticker(
                previewSticker.effectId, previewSticker.name, localDir,
                TextProperty(
                    previewSticker.aspect, previewSticker.effectWidth, previewSticker.effectId)
            ).apply {
                this.location = location
                this.auditId = previewSticker.auditId
                this.fileName = previewSticker.resPathName
                this.stickerText = stickerText
                this.textLimit = previewSticker.textLimit
            this.mEdited = previewSticker.enabled
            }
            // The event handler is attached before createEffect here, and receives this instance
            // together with the CommonTextSticker that is stored and returned.
            setEventHandler(CommonTextEventHandler(this@StickerEffectRender, commonTextSticker))
            createEffect(effectFile, null)
            // Empty strings are passed for text colour and outline because this path has no colour
            // list.
            updateTextSticker(stickerText, "", "")
            updateTextStickerPosition(location.locationX, location.locationY)
            renderStore.add(StickerRender(commonTextSticker, this, commonTextSticker.startTime))
            ApiResult.Success(commonTextSticker)
        } ?: ApiResult.Failure(errorMessage = "create text render is fail")
    }

    /**
     * Only reached from renderTextSticker when the preview carries at least one text colour.
     */
    private fun renderColorTextSticker(sticker: StickerItem?, previewSticker: PreviewTextSticker, location: StickerLocation): ApiResult<out StickerItem> {
        val stickerText = previewSticker.stickerText
        val localDir = previewSticker.localDir
        // 渲染的时候记录effectId的使用次数
        BeautyLog.logInfo("StickerEffectRender", "[renderColorTextSticker] cacheEffectUseTime effect:$previewSticker")
        LiveBeautyCacheHelper.cacheEffectUseTime(previewSticker.effectId)
        // Reuse requires an ITextStickerRender; other renderer types, or no match, lead to a new
        // text renderer.
        val reUseApi = sticker?.run {
            findRender(this) as? ITextStickerRender
        }
        if (sticker != null) {
            BeautyLog.logInfo("StickerEffectRender", "[renderColorTextSticker] effect=$previewSticker, reUseApi=$reUseApi")
        }
        return (reUseApi ?: videoEffectService.createTextEffectRender("文本贴纸"))?.run {
            BeautyLog.logInfo("StickerEffectRender", "[renderColorTextSticker] stickerText=${previewSticker.stickerText}" +
                    ", location=$location" +
                    ", api=$this"
            )
            // 释放effect 资源
            destroyEffect()
            // effectFile（底层需要的特殊格式）
            val effectConfigList = videoEffectService.parseEffectConfig(localDir, previewSticker.effectId.toString())
            val effectFile = effectConfigList?.getOrNull(0) ?: run {
                BeautyLog.logError("StickerEffectRender", "renderColorTextSticker: ignore, effectFile is null")
                return ApiResult.Failure(errorMessage = "effectFile is null")
            }
            // Enabled previews get priority 1000, others 1400.
            val priority = if (previewSticker.enabled) PRIORITY_COLOR_TEXT_STICKER else PRIORITY_DRAW_COMPONENT
            // 设置渲染参数
            setRenderParams(RenderParams(priority, true))
            // 保存文本贴纸信息
            val colorTextSticker = StickerItem.TextSticker.ColorTextSticker(previewSticker.effectId, stickerText, localDir).apply {
                this.auditId = previewSticker.auditId
                this.location = location
                fileName = previewSticker.resPathName
                textColor = previewSticker.chooseTextColor
                colorList = previewSticker.textColors
                this.stickerText = stickerText
                textLimit = previewSticker.textLimit
                mEdited = previewSticker.enabled
            }
            createEffect(effectFile, null)
            // The text is first pushed with empty colours and positioned, then pushed again with
            // the chosen colours below.
            updateTextSticker(stickerText, "", "")
            updateTextStickerPosition(location.locationX, location.locationY)
            // Without a chosen colour both values fall back to empty strings, which gives the same
            // call as the first update.
            val textColor = previewSticker.chooseTextColor?.textColor ?: ""
            val outlineColor = previewSticker.chooseTextColor?.outline ?: ""
            updateTextSticker(stickerText, textColor, outlineColor)
            // 保存文本的初始化信息
            setEventHandler(ColorTextEventHandler(this@StickerEffectRender, colorTextSticker))
            renderStore.add(StickerRender(colorTextSticker, this, colorTextSticker.startTime))
            ApiResult.Success(colorTextSticker)
        } ?: ApiResult.Failure(errorMessage = "create text render is fail")
    }

    // 更新ui层稳定的文本贴纸位置
    fun updateStickerPositionList() {
        // Returns immediately; refreshStickerPositions runs later on the main dispatcher within
        // scope.
        scope.launch (Dispatchers.Main){
            refreshStickerPositions(this@StickerEffectRender)
        }
    }

    companion object {
        /**
         * Background-segment, text and colour-text stickers all share 1000; regular image stickers
         * use 1300 and unedited or disabled text stickers 1400.
         */
        private const val PRIORITY_BG_SEGMENT_STICKER = 1000
        private const val PRIORITY_STICKER = 1300
        private const val PRIORITY_TEXT_STICKER = 1000
        private const val PRIORITY_COLOR_TEXT_STICKER = 1000
        private const val PRIORITY_DRAW_COMPONENT = 1400
    }

    /**
     * Pairs a sticker item with its renderer; startTime is copied from the item so the store can
     * match by effectId together with start time.
     */
    data class StickerRender(val stickerEffect: StickerItem, val render: IVideoEffectRender, val startTime: String)

}

/** 渲染列表跟随登记表：登记表每次变化时，把其中的渲染项写入 renderList */
private suspend fun collectRenderList(store: EffectItemLookup, render: StickerEffectRender) {
    store.itemsState.collect { render.renderList = it.filterNotNull() }
}

/** 文本贴纸特效重建后，重新下发文字与位置 */
private fun resendText(owner: StickerEffectRender, sticker: StickerItem.TextSticker, color: String, outline: String) {
    val render = owner.renderList.firstOrNull { it.stickerEffect === sticker }?.render as? ITextStickerRender ?: return
    val location = sticker.getLocation()
    render.updateTextSticker(sticker.stickerText, color, outline)
    render.updateTextStickerPosition(location.locationX, location.locationY)
}

private class CommonTextEventHandler(
    val owner: StickerEffectRender,
    val sticker: StickerItem.TextSticker.CommonTextSticker
) : RenderCallback() {
    override fun onVideoEffectRebuild(effectInfo: EffectInfo) = resendText(owner, sticker, "", "")
}

private class ColorTextEventHandler(
    val owner: StickerEffectRender,
    val sticker: StickerItem.TextSticker.ColorTextSticker
) : RenderCallback() {
    override fun onVideoEffectRebuild(effectInfo: EffectInfo) =
        resendText(owner, sticker, sticker.textColor?.textColor ?: "", sticker.textColor?.outline ?: "")
}
