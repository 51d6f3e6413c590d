/*
 * Picks the first "simpleshape" group from each emitted effect list and pushes its emoticons to
 * the repository's stickerFlow. It then resolves and downloads a matching body effect.
 * Intelligent-shape handling runs first on every list, including null.
 */
package tv.athena.live.beauty.core.data.impl

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.tempdata.EffectGroup
import unnamed.BeautyLog
import unnamed.EffectSource

/**
 * 基础美妆表情数据集合
 */
internal class SimpleFaceEffectCollector<T>(
    val description: Ref.ObjectRef<String>,
    val config: BaizhanOvoConfigImpl,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collectSimpleFaceEffects(value as List<EffectGroup>?)
    }

    private suspend fun collectSimpleFaceEffects(groups: List<EffectGroup>?) {
        // This is written before any lookup, so the shared reference holds this filter text even
        // when no group matches.
        description.element = "filter->[bid == 'simpleshape' && in expression]"
        // This receives the whole list, possibly null, before the simpleshape lookup, so it runs
        // whether or not a match exists.
        config.handleIntelligentShapeData(groups)
        val value = groups?.find { it.bid == "simpleshape" }
        if (value != null) {
            config.stickerFlow.tryEmit(value.emoticonsList)
            // This runs after the stickers are emitted. Its result is used here only for the debug
            // log.
            val bodyEffect = config.findBodyEffectAndDownload(value.emoticonsList)
            BeautyLog.logDebug("BaizhanOvoConfigImpl", "getSimpleFaceEffectList: ${description.element}, bodyEffect=${bodyEffect?.toSimpleString()}, value=${value.toSimpleString()}")
        } else {
            val isSourceServer = config.typeStatus["expression"] == EffectSource.Server
            BeautyLog.logWarn("BaizhanOvoConfigImpl", "getSimpleFaceEffectList: ${description.element}, data empty, isSourceServer=$isSourceServer")
            // Null reaches stickerFlow only for server-sourced expression data. A local source
            // emits nothing.
            if (isSourceServer) {
                config.stickerFlow.tryEmit(null)
            }
        }
    }

}
