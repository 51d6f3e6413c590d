/*
 * Drives a local-brightening video effect from coroutine flows. collectEffectKind, started in
 * init, watches the active parameter set. An empty set destroys the effect. Otherwise it creates
 * the renderer and effect through renderEffect when needed, then pushes strength, range and
 * smooth. renderEffect waits for a file path, parses the config, creates the effect and launches
 * two long-lived collectors, one for single-parameter edits and one for opacity. effectRender and
 * renderInfo are shared by all of these coroutines.
 */
package tv.athena.live.beauty.ui.business.effect.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import tv.athena.live.beauty.ui.business.effect.kind.BeautyEffectRepository
import tv.athena.live.beauty.ui.business.effect.kind.PartLightEffectRepository
import tv.athena.live.beauty.utils.FlowUtils
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import unnamed.BeautyLog
import unnamed.EditEffectItem
import unnamed.EffectParam
import unnamed.PartLightFilterFlow
import unnamed.RenderParams
import unnamed.StateProvider
import unnamed.EffectRenderSupport

/**
 * @suppress
 */
class PartLightEffectNewRender(
    private val scope: CoroutineScope,
    private val effectService: IVideoEffectService,
    private val effectKindFlow: StateFlow<PartLightEffectRepository?>,
    opacityFlow: StateFlow<Any?>, // 不透明度
    private val stateProvider: StateProvider?
) {

    /**
     * Set only after an effect is created and cleared by an empty parameter set; while it is null,
     * parameter sets push nothing to the renderer.
     */
    var renderInfo: RenderInfo? = null

    /**
     * Created on the first non-empty parameter set; the empty-set path destroys its effect but
     * keeps the instance.
     */
    var effectRender: IVideoEffectRender? = null

    /**
     * 编辑参数
     */
    private val editPartLightParam = PartLightFilterFlow(FlowUtils.flatMapLatestState(effectKindFlow, scope) {
        it?.curEditEffectParam ?: MutableStateFlow<EditEffectItem?>(null)
    })

    /**
     * 直接使用于滤镜效果的参数
     */
    private val usePartLightParamsFlow = FlowUtils.flatMapLatestState(effectKindFlow, scope) {
        it?.curFaceEffectUseParams ?: MutableStateFlow<Map<String, EffectParam>?>(null)
    }

    private val paramList = ArrayList<Any>()
    /**
     * Follows the opacity (skin smoothing) type in use of the latest skin repository in
     * opacityFlow; collectChangeTwo reacts to each non-null value.
     */
    private val opacityTopic = FlowUtils.flatMapLatestState(opacityFlow, scope) {
        (it as BeautyEffectRepository?)?.usingOpacityType ?: MutableStateFlow<String?>(null)
    }

    init {
        // Collection runs for the life of scope, so the constructor returns before any rendering
        // happens.
        scope.launch {
            collectEffectKind()
        }
    }


    /**
     * 采集当前效果类别
     */
    private suspend fun collectEffectKind() {
        usePartLightParamsFlow
            .onEach {
                // Logs every value, including the nulls that the next step drops.
                BeautyLog.logInfo(TAG, "[collectCurrentEffectKind] current param = $it  effectRender:$effectRender renderInfo:${renderInfo}")
            }
            .filterNotNull()
            .collect { params ->
                if (params.isEmpty()) {
                    // An empty set turns the effect off: its effect is destroyed and renderInfo
                    // cleared.
                    effectRender?.destroyEffect()
                    renderInfo = null
                    return@collect
                }

                if (renderInfo == null) {
                    // renderEffect may suspend until the state provider yields a path, which
                    // stalls this collector meanwhile.
                    renderEffect()
                }

                renderInfo?.let { info ->
                    // The face effect's params that the part-light effect also has (strength,
                    // range, smooth) are pushed to the renderer.
                    info.effectInfo.filterList.flatMap { it.filterParams }.map { it.name }.distinct().forEach { name ->
                        params[name]?.let { setFilterParams(info.effectInfo, name, it.curValue) }
                    }
                }
            }
    }

    private suspend fun renderEffect() {
        val partLightEffectFilePath = getPartLightEffectFilePath()
        BeautyLog.logInfo(TAG, "[renderEffect] path:$partLightEffectFilePath")

        if (effectRender == null) {
            effectRender = effectService.createEffectRender("局部提亮")
        } else {
            // On a repeat call, the existing renderer's effect is destroyed before a new one is
            // created.
            effectRender?.destroyEffect()
        }
        effectRender?.setRenderParams(RenderParams(200, true))
        @Suppress("BlockingMethodInNonBlockingContext")
        val effectConfig = effectService.parseEffectConfig(partLightEffectFilePath, "提亮")
        // Only the first parsed entry is used; a null or empty result returns with renderInfo left
        // null.
        val partLightEffectFile = effectConfig?.getOrNull(0)
        if (partLightEffectFile == null) {
            return
        }

        val effectInfo = effectRender?.let { EffectRenderSupport.createEffect(it, partLightEffectFile, RenderParams(200, true)) as EffectInfo? } //开始渲染特效
        if (effectInfo != null) {
            val newRenderInfo = RenderInfo(effectInfo)
            // Both collectors run until scope is cancelled and always target this effectInfo.
            scope.launch {
                collectChangeOne(effectInfo)
            }
            scope.launch {
                collectChangeTwo(effectInfo)
            }
            BeautyLog.logInfo(TAG, "[renderEffect] success：${newRenderInfo} ")
            renderInfo = newRenderInfo
        } else {
            BeautyLog.logInfo(TAG, "[renderEffect] fail ")
        }
    }

    private suspend fun collectChangeOne(effectInfo: EffectInfo) {
        editPartLightParam
            .filterNotNull()
            .collect { param ->
                setFilterParams(effectInfo, param.paramName, param.curPercent) // 设置效果参数
                // The value is also written back to the face effect model.
                //保存值 by用户滑动滤镜参数
                updateParamValue(effectInfo, param.paramName, param.curPercent)
            }
    }

    private suspend fun collectChangeTwo(effectInfo: EffectInfo) {
        opacityTopic
            .filterNotNull()
            .collect { // 磨皮类型切换后，重新设置局部提亮的渲染参数
                effectRender?.setRenderParams(RenderParams(200, true))
            }
    }

    // 只有效果参数值有变更时才会设置到渲染器
    private fun setFilterParams(
        effectInfo: EffectInfo,
        paramName: String,
        value: Float,
    ) {
        // Every filter holding a parameter with this name is updated under its own filterIndex;
        // each filter lacking it logs a warning, so a name missing from three filters logs three
        // warnings.
        effectInfo.filterList.forEach { filter ->
            val param = filter.filterParams.firstOrNull { param -> param.name == paramName }
            if (param != null) {
                // The cached value in effectInfo is both the comparison base and updated before
                // sending, so repeated equal values make no renderer call.
                if (param.value != value) { // 效果参数有变更
                    param.value = value
                    BeautyLog.logInfo(TAG, "[setFilterParams] set filter params, param =$param")
                    effectRender?.setFilterParam(param.filterIndex, paramName, param.value, null)
                }
            } else {
                BeautyLog.logWarn(TAG, "[setFilterParams] set filter params fail!!  not found param: $paramName")
            }
        }
    }

    private suspend fun updateParamValue(
        effectInfo: EffectInfo,
        paramName: String,
        value: Float,
    ) {
        // Writes back once per matching filter, so a name present in two filters triggers two
        // updates with the same value.
        effectInfo.filterList.forEach { filter ->
            val param = filter.filterParams.firstOrNull { param -> param.name == paramName }
            if (param != null) {
                BeautyLog.logInfo(TAG, "[updateParamValue]  paramName=$paramName , value =$param")
                // Does nothing when effectKindFlow, its faceEffectFlow or that flow's value is
                // null.
                effectKindFlow.value?.faceEffectFlow?.value?.updateParamValue(value, param, "partiallyLight")
            }
        }
    }

    class RenderHelper {

    }

    /**
     * @param effectInfo: 视频效果信息
     */
    data class RenderInfo(val effectInfo: EffectInfo)

    /**
     * A non-null current value is returned even if empty; only a null current value waits for the
     * first non-empty one. Without a state provider, the path is empty.
     */
    private suspend fun getPartLightEffectFilePath(): String {
        return stateProvider?.getPartLightPathFlow()?.let { loadingState ->
            loadingState.value ?: loadingState.first { value ->
                BeautyLog.logInfo(TAG, "[]getPartLightEffectFilePath] value = $value")
                value?.isNotEmpty() ?: false
            }
        } ?: ""
    }

    companion object {
        private const val TAG = "PartLightEffectNewRender"
    }
}
