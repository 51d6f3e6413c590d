/*
 * Turns the first "intellect_flat" group into a pair of effects for configState.selectedFlow. One
 * effect has both thumbnails set and is used for rendering; the other has neither and is used for
 * calculation. If the group or either effect is missing, null is emitted only when typeStatus
 * marks "811300_flat_type" as a server source.
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.tempdata.EffectGroup
import unnamed.BeautyLog
import unnamed.EffectSource

internal class IntelligentShapeCollector(private val configState: YyOvoConfigImpl) : FlowCollector<List<EffectGroup>?> {
    override suspend fun emit(value: List<EffectGroup>?) {
        var nonNullBody = false
        val shape =
            value?.firstOrNull { effect -> effect.bid == "intellect_flat" }
        shape?.also {
            nonNullBody = true
            BeautyLog.logInfo(
                "YyOvoConfigImpl",
                """
                    handleIntelligentShapeData: value=${it.toSimpleString()}
                """.trimIndent()
            )

            // An effect with only one thumbnail set matches neither search; for example,
            // normalThumb set with selectedThumb empty is skipped by both.
            val targetCalculate = it.emoticonsList.firstOrNull { effect -> effect.selectedThumb.isNullOrEmpty() && effect.normalThumb.isNullOrEmpty() }
            val targetRender = it.emoticonsList.firstOrNull { effect -> !effect.normalThumb.isNullOrEmpty() && !effect.selectedThumb.isNullOrEmpty() }
            if (targetRender != null && targetCalculate != null) {
                BeautyLog.logInfo(
                    "YyOvoConfigImpl",
                    """
                    handleIntelligentShapeData: targetRender=${targetRender.toSimpleString()}, targetCalculate=${targetCalculate.toSimpleString()}
                """.trimIndent()
                )
                // The render effect comes first in the pair and the calculate effect second.
                configState.selectedFlow.tryEmit(Pair(targetRender, targetCalculate))
            } else {
                // The flag is reset so that a group lacking either effect gets the same null
                // handling as a missing group.
                nonNullBody = false
            }
        }
        if (!nonNullBody) {
            val isSourceServer = configState.typeStatus["811300_flat_type"] == EffectSource.SERVER
            BeautyLog.logWarn("YyOvoConfigImpl", "handleIntelligentShapeData: data empty, isSourceServer=$isSourceServer")
            if (isSourceServer) {
                configState.selectedFlow.tryEmit(null)
            }
        }
    }
}
