/*
 * Picks the first group with bid "shape" from each emitted list after intelligent-shape handling
 * has seen the whole list. The group's emoticons go to stickerFlow, then a body effect is looked
 * up and downloaded. A missing group clears the flow only for server-sourced data.
 */
package tv.athena.live.beauty.core.data.impl

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.tempdata.EffectGroup
import unnamed.BeautyLog
import unnamed.EffectSource
import unnamed.LogUtil

/**
 * 基础美妆表情数据集合
 */
internal class ShapeFaceEffectCollector<T>(
    val description: Ref.ObjectRef<String>,
    val config: BaizhanOvoConfigImpl,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collectShapeFaceEffects(value as List<EffectGroup>?)
    }

    private suspend fun collectShapeFaceEffects(groups: List<EffectGroup>?) {
        config.handleIntelligentShapeData(groups)
        val value = groups?.find { it.bid == "shape" }
        if (value != null) {
            // This is set only on a match, so on an empty result the shared reference keeps
            // whatever text it held before.
            description.element = "filter->[bid == 'shape' && in flat]"
            config.stickerFlow.tryEmit(value.emoticonsList)
            val bodyEffect = config.findBodyEffectAndDownload(value.emoticonsList)
            BeautyLog.logDebug("BaizhanOvoConfigImpl", "getSimpleFaceEffectList: ${description.element}, bodyEffect=$bodyEffect, value=${value.toSimpleString()}")
        } else {
            // Missing data clears stickerFlow with null only when the expression status equals the
            // server source code. Any other source leaves the flow untouched.
            val isSourceServer = config.typeStatus["expression"] == EffectSource.Server
            LogUtil.logd("getSimpleFaceEffectList: data empty, isSourceServer=", "BaizhanOvoConfigImpl", isSourceServer)
            if (isSourceServer) {
                config.stickerFlow.tryEmit(null)
            }
        }
    }

}
