/*
 * Renders beauty effects chosen through the repository's opacity-type flow: each emitted name is
 * queued, and a fresh job renders the queued names in order after cancelling any job still
 * running. For each name an EffectFile is taken from a cache or parsed from the path in the
 * selection state, rendered through one reused IVideoEffectRender, and the repository is then told
 * that name finished; the rendered effect's "Opacity" then follows that name's value. Rendering seeds SDK default values from the effect's filter params before
 * publishing a RenderInfo. The cache, the render, the job and the queue are shared by coroutines
 * started on the given scope.
 */
package tv.athena.live.beauty.ui.business.effect.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

import tv.athena.live.beauty.component.beauty.edit.EditEffectItemRepository
import tv.athena.live.beauty.ui.business.effect.kind.BeautyEffectRepository
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

import unnamed.BeautyLog
import unnamed.EffectFile
import unnamed.EffectRenderSupport
import unnamed.EffectStateSource
import unnamed.RenderParams

/**
 * 美颜特效的渲染器, 负责美颜接口的调度
 */
class BeautyEffectRender(
    private val scope: CoroutineScope,
    private val effectService: IVideoEffectService,
    private val effectKind: BeautyEffectRepository,
    private val editEffectFlow: StateFlow<EditEffectItemRepository?>,
    private val opacityResource: EffectStateSource?,
) {

    /**
     * 美颜特效的渲染资源，负责渲染美颜特效
     */
    var effectRender: IVideoEffectRender? = null

    /**
     * 渲染任务的协程Job
     */
    private var renderJob: Job? = null

    /**
     * 使用不透明度类型的美颜特效
     */
    private val opacityFlow = effectKind.usingOpacityTypeStateFlow

    /**
     * 美颜特效的不透明度资源
     */
    private val opacityValueFlow = effectKind.effectMapFlow

    /**
     * 美颜特效是否渲染
     */
    private val opacityStatusFlow = effectKind.currentEffectFlow

    /**
     * 当前渲染的美颜特效信息
     */
    private val renderInfoFlow: MutableStateFlow<RenderInfo?> = MutableStateFlow(null)

    /**
     * 美颜特效配置的缓存映射
     */
    internal val effectConfigs: LinkedHashMap<String, EffectFile> = LinkedHashMap()

    /**
     * 未完成的美颜特效任务
     */
    private val pendingEffects = ArrayList<String>()

    /**
     * 美颜特效渲染的初始化模块
     */
    init {
        // 处理渲染任务的消费
        scope.launch {
            // Each emission is a param name to render.
            opacityFlow.filterNotNull().collect {
                BeautyLog.logInfo("BeautyEffectRender", "collect usingOpacityTypeStateFlow Type:$it")
                // Queued before the old job is cancelled, so names a cancelled job had not cleared
                // are rendered again by the next job; e.g. "A" then "B" arriving while A is still
                // loading gives a new job over [A, B].
                pendingEffects.add(it)
                renderJob?.let { job ->
                    if (job.isActive) {
                        // Waits for the cancelled job to end so two jobs never drive the shared
                        // effectRender at the same time.
                        job.cancelAndJoin()
                    }
                }

                renderJob = scope.launch {
                    BeautyLog.logInfo("BeautyEffectRender", "renderOpacityTypeEffect: for pending")
                    // Iterates a snapshot so names added to the queue meanwhile don't change this
                    // loop.
                    for (paramName in pendingEffects.toList()) {
                        renderOpacityTypeEffect(paramName)
                    }
                    // Reached only when every snapshot name was handled; a cancelled job leaves
                    // the queue as it is.
                    pendingEffects.clear()
                }
            }
        }

        scope.launch {
            // Emits the latest RenderInfo whenever it or the effect map changes; the rendered
            // skin effect then follows its parameter's value (the slider's), which is its
            // "Opacity", until the next RenderInfo or map.
            renderInfoFlow.combine(opacityValueFlow) { effectData, map ->
                BeautyLog.logInfo("BeautyEffectRender", "collect before combine effectMapFlow:$map")
                effectData
            }.collectLatest { info ->
                BeautyLog.logInfo("BeautyEffectRender", "collect after combine effectMapFlow, renderInfo:$info")
                info ?: return@collectLatest
                effectKind.getEffectFlowByName(info.paramName)?.collect {
                    effectRender?.setFilterParam(0, "Opacity", it.curValue, null)
                }
            }
        }

        scope.launch {
            // Only logs the current effect.
            opacityStatusFlow.collect {
                BeautyLog.logInfo("BeautyEffectRender", "collect currentEffectFlow:$it")
            }
        }
    }

    /**
     * 美颜特效的渲染资源的改变响应
     * @param paramName 美颜特效的渲染资源名
     */
    private suspend fun renderOpacityTypeEffect(paramName: String) {
        // A cache hit skips loading; on a miss the run block yields the parsed file or null.
        val effectFile: EffectFile? = effectConfigs[paramName] ?: run {
            BeautyLog.logInfo("BeautyEffectRender", "[renderOpacityTypeEffect] load paramName:$paramName effect file")
            // 读取特效资源
            BeautyLog.logInfo("BeautyEffectRender", "[renderOpacityTypeEffect] opacityTopicEffectPathFlow:${opacityResource?.getOpacityTopicPathsFlow()?.value}")
            // firstOrNull on the StateFlow suspends until the selection map holds an entry for
            // paramName, so this can wait until a path is selected; a null opacityResource gives
            // null at once.
            opacityResource?.getOpacityTopicPathsFlow()?.firstOrNull { it[paramName] != null }?.get(paramName)?.let { beautyEffectPath ->
                BeautyLog.logInfo("BeautyEffectRender", "[renderOpacityTypeEffect] beautyEffectPath: $beautyEffectPath")
                // Only the first parsed config is used; an empty result gives null.
                effectService.parseEffectConfig(beautyEffectPath, "磨皮").getOrNull(0)
            }
        }

        // Every branch reports status true for paramName once, so the repository hears back even
        // when no effect file could be loaded.
        if (effectFile == null) {
            BeautyLog.logError("BeautyEffectRender", "[renderOpacityTypeEffect] fail, paramName:$paramName effectFile is null ")
            // 当特效为空时，需要通知渲染的状态，当作渲染完成
            BeautyLog.logInfo("BeautyEffectRender", "[renderOpacityTypeEffect]: renderOpacityStatus=true")
            effectKind.renderOpacityStatus(paramName, true)
        } else {
            // 缓存美颜特效资源
            effectConfigs[paramName] = effectFile
            // 渲染美颜特效
            renderEffect(effectFile, paramName)
            BeautyLog.logInfo("BeautyEffectRender", "[renderOpacityTypeEffect] renderEffect finish")
            // 查询当前使用哪个特效！
            editEffectFlow.value?.editParamInput?.value?.let { editEffectItem ->
                BeautyLog.logInfo("BeautyEffectRender", "[renderOpacityTypeEffect] check editEffectItem:$editEffectItem")
                // Non-beauty items, or items the repository cannot resolve, fall through to the
                // report after this block.
                if (editEffectItem.isBeauty()) {
                    // 根据用户设置的值，判断要使用哪个美颜特效
                    effectKind.getBeautyEditEffectItem(editEffectItem.index, editEffectItem.paramName)?.let {
                        // 根据该美颜的特效进度，对美颜特效的不透明度赋值
                        it.setCurPercent(editEffectItem.curPercent)
                        BeautyLog.logInfo("BeautyEffectRender", "[renderOpacityTypeEffect] release beauty editEffectItem:$it")
                        //更新当前美颜的特效进度
                        editEffectFlow.value?.updateCurEditEffectItem(it, false)
                        // 当美颜资源渲染后，通知特效是否渲染完成
                        BeautyLog.logInfo("BeautyEffectRender", "[renderOpacityTypeEffect]: renderOpacityStatus=true")
                        effectKind.renderOpacityStatus(paramName, true)
                        // Returns so the status is not reported a second time after the block.
                        return
                    }
                }
            }
            BeautyLog.logInfo("BeautyEffectRender", "[renderOpacityTypeEffect]: renderOpacityStatus=true")
            effectKind.renderOpacityStatus(paramName, true)
        }
    }

    /**
     * 渲染美颜特效
     */
    private suspend fun renderEffect(effectFile: EffectFile, paramName: String) {
        val currentRender = effectRender
        // The first call creates the render; later calls keep it and only destroy its previous
        // effect before the new one is created.
        if (currentRender == null) {
            effectRender = effectService.createEffectRender("美肤")
        } else {
            currentRender.destroyEffect()
        }

        // If createEffect returns null, renderInfoFlow keeps its previous value and no defaults
        // are checked.
        effectRender?.let { render ->
            (EffectRenderSupport.createEffect(render, effectFile, RenderParams(300, true)) as EffectInfo?)?.let {
                RenderInfo(paramName, it).apply {
                    BeautyLog.logInfo("BeautyEffectRender", "[renderEffect] success info=$this")
                    it.filterList.forEach { filterInfo ->
                        filterInfo.filterParams.forEach { paramInfo ->
                            BeautyLog.logDebug("BeautyEffectRender", "[checkSetDefaultValue] OpacityName:$paramName, paramInfo:$paramInfo")
                            // An "Opacity" param is stored under this effect's paramName, "alpha"
                            // is skipped, and others use their own name; e.g. Opacity in effect
                            // "smooth" calls checkToSetSdkDefaultValue("smooth", delta, min, max).
                            when (paramInfo.name) {
                                "Opacity" -> effectKind.checkToSetSdkDefaultValue(paramName, paramInfo.delta, paramInfo.min, paramInfo.max)
                                "alpha" -> {} // ignore
                                else -> effectKind.checkToSetSdkDefaultValue(paramInfo.name, paramInfo.delta, paramInfo.min, paramInfo.max)
                            }
                        }
                    }
                    BeautyLog.logInfo("BeautyEffectRender", "[renderEffect] checkSetDefaultValue finish")
                    // Published only after all defaults are checked, so collectors of
                    // renderInfoFlow see an effect whose defaults are already set.
                    renderInfoFlow.value = this
                }
            }
        }
    }

    private class Placeholder

    /**
     * 美颜渲染信息
     * @property paramName 美颜的参数名
     * @property effectInfo 美颜特效信息类
     */
    private data class RenderInfo(
        val paramName: String,
        val effectInfo: EffectInfo
    ) {

        fun describe(): String {
            return "RenderInfo(paramName=$paramName, effectId=${effectInfo.renderId}, "
        }
    }
}
