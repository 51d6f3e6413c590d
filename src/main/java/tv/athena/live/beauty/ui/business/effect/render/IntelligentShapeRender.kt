/*
 * Drives a face-shaping effect through two renders from the video effect service. The shaping
 * render is created once at construction, with an IntelligentShapeListener bound to this object. A
 * plain effect render is created lazily by renderIntelligentShapeEffect, which loads the
 * FaceEffect file at reconstruct index 600. shapeState holds the latest result map and is logged
 * from scope; destroyEffect resets it to null and destroys both renders.
 */
package tv.athena.live.beauty.ui.business.effect.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IIntelligentShapingRender
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentManage
import unnamed.BeautyEngineApi
import unnamed.BeautyManager
import unnamed.CacheDir
import unnamed.DownloadState
import unnamed.EffectConverter
import unnamed.EffectFile
import unnamed.BeautyLog
import unnamed.EffectRenderSupport
import unnamed.FaceEffect
import unnamed.IntelligentCorrection
import unnamed.IntelligentShapeListener
import unnamed.RenderParams

/**
 * @Description 智能整形渲染器
 */
class IntelligentShapeRender(
    private val scope: CoroutineScope,
    val effectService: IVideoEffectService,
    val beautyConfig: BeautyEngineApi
) {
    var effectRender: IVideoEffectRender? = null
    var effectInfo: EffectInfo? = null

    private var renderIndex: Int = 0
    var shapeType: Int = 0
    var strength: Float = 0f
    var enabledFlag: Boolean? = null
    var ratio = 0f
    var lastUpdateTime = 0L
    /**
     * Starts as null and returns to null on destroyEffect.
     */
    val shapeState = MutableStateFlow<IntelligentCorrection?>(null)
    var isActive = true
    val shapingRender: IIntelligentShapingRender?

    companion object {
        private const val TAG = "IntelligentShape"
    }

    init {
        val shapeListener = IntelligentShapeListener(this)
        // If the service returns null, no event handler is set and destroyEffect skips this
        // render.
        shapingRender = effectService.createIntelligentShapingRender("智能整形")
        shapingRender?.setEventHandler(shapeListener)

        // 协程启动状态监听
        scope.launch {
            // StateFlow collection never completes, so this coroutine lives until scope is
            // cancelled, and equal consecutive maps are logged once.
            shapeState.collect { result ->
                BeautyLog.logInfo(TAG, "[IntelligentShapeRender] shapeState=$result")
            }
        }
    }

    fun destroyEffect() {
        // tryEmit on a MutableStateFlow always succeeds, so the reset happens without suspending.
        shapeState.tryEmit(null)
        shapingRender?.destroyEffect()
        // The render is destroyed but the reference is kept, so the next
        // renderIntelligentShapeEffect reuses the same instance.
        effectRender?.destroyEffect()
        effectInfo = null
        BeautyLog.logInfo(TAG, "[IntelligentShapeRender] [destroyEffect]")
    }

    /**
     * Ends the shape preview (the calculation screen closes): the effects go and the preview render
     * is released; the next preview makes a new one.
     */
    fun release() {
        destroyEffect()
        effectRender?.release()
        effectRender = null
    }

    /** The intelligent-shape render and calculate effect files, set once downloaded and parsed. */
    var renderEffectFile: EffectFile? = null
    var calculateEffectFile: EffectFile? = null

    /** Starts both download states of [manage] from the files already loaded (success) or none. */
    fun initStateObserver(manage: IntelligentManage) {
        manage.renderEffectState.value = renderEffectFile?.let { DownloadState.Success }
        manage.calculateEffectState.value = calculateEffectFile?.let { DownloadState.Success }
        // The calculation effect that the repository is given runs on the shaping render, whose
        // messages (the measured face) come back through the shape listener.
        scope.launch {
            manage.orientationState.effectFlow.collect { effect ->
                effect?.let { shapingRender?.createEffect(it.effectFile, null) }
            }
        }
    }

    /**
     * Downloads and parses the provider's intelligent-shape pair (render, calculate) again and
     * reports each one's progress in [manage]'s download states.
     */
    suspend fun createEffect(manage: IntelligentManage, params: BeautyManager) {
        val pair = params.provider.getSelectedFlow().value
        val downloader = params.config.fileDownloadProvider
        if (pair == null || downloader == null) {
            BeautyLog.logError(TAG, "[createEffect] no intelligent shape data:$pair or downloader:$downloader")
            manage.renderEffectState.value = DownloadState.Failed("no data")
            manage.calculateEffectState.value = DownloadState.Failed("no data")
            return
        }
        manage.renderEffectState.value = DownloadState.Loading
        manage.calculateEffectState.value = DownloadState.Loading
        renderEffectFile = LoadEffectUtils.downAndLoadEffectFile(
            CacheDir.ShapeCache, EffectConverter.toEffectPack(pair.first), effectService, downloader
        )?.getOrNull(0)
        manage.renderEffectState.value = renderEffectFile?.let { DownloadState.Success } ?: DownloadState.Failed("render")
        calculateEffectFile = LoadEffectUtils.downAndLoadEffectFile(
            CacheDir.ShapeCache, EffectConverter.toEffectPack(pair.second), effectService, downloader
        )?.getOrNull(0)
        manage.calculateEffectState.value = calculateEffectFile?.let { DownloadState.Success } ?: DownloadState.Failed("calculate")
        BeautyLog.logInfo(TAG, "[createEffect] render:${manage.renderEffectState.value}, calculate:${manage.calculateEffectState.value}")
    }

    suspend fun renderIntelligentShapeEffect(effect: FaceEffect, map: HashMap<String, Any?>) {
        if (effectRender == null) {
            effectRender = effectService.createEffectRender("整形")
        }
        // Each call overwrites effectInfo, which stays null if the render or the effect could not
        // be created.
        effectInfo = effectRender?.let {
            EffectRenderSupport.createEffect(
                it,
                effect.effectFile,
                RenderParams(renderIndex = 600, saveInstanceState = true)
            ) {
                BeautyLog.logInfo(TAG, "[IntelligentShapeRender] [renderIntelligentShapeEffect] callback effect=$effect, map=$map")
            } as EffectInfo?
        }
        if (effectInfo != null) {
            BeautyLog.logInfo(TAG, "[IntelligentShapeRender] [renderIntelligentShapeEffect] effectInfo:$effectInfo")
            // The calculated shape: each measured parameter goes to the effect's filter.
            map.forEach { (name, value) ->
                (value as? Number)?.let { effectRender?.setFilterParam(0, name, it.toFloat(), null) }
            }
        } else {
            BeautyLog.logError(TAG, "[createRender] fail , effectInfo is null ")
        }
    }
}

/** The render callback (unnamed.IntelligentShapeRender) names this render IntelligentShapeEffectRender. */
typealias IntelligentShapeEffectRender = IntelligentShapeRender
