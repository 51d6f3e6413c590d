/*
 * Splits each emitted list of effect groups into simple-mode and detail-mode face shape data for
 * configState. The first group with bid "shape811" goes to flatFlow and is passed to fetchJob.
 * Every other group goes to detailFlow after assignGroupBids. When data is missing, null is
 * emitted only if typeStatus["flat"] is the server source, so other sources keep the previous
 * values.
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.tempdata.EffectGroup
import unnamed.BeautyListFormatter
import unnamed.BeautyLog
import unnamed.EffectSource

internal class FaceShape811Collector(private val configState: YyOvoConfigImpl) : FlowCollector<List<EffectGroup>?> {
    override suspend fun emit(value: List<EffectGroup>?) {
        BeautyLog.logInfo(
            "YyOvoConfigImpl",
            "handle811FaceEffectData: start collect"
        )
        // 简单模式——形变数据
        var nonNullBody = false
        value?.filter { effect -> effect.bid == "shape811" }
            ?.firstOrNull()?.also {
                nonNullBody = true
                val list = it.emoticonsList
                // The simple list is emitted before fetchJob runs, so subscribers receive it
                // whatever fetchJob returns.
                configState.stickerFlow.tryEmit(list)
                val bodyEffect = configState.findBodyEffectAndDownload(list)
                BeautyLog.logInfo(
                    "YyOvoConfigImpl",
                    """
                    handle811FaceEffectData: simple face, filter->[bid == 'shape811'], bodyEffect=${bodyEffect?.toSimpleString()}, value=${BeautyListFormatter.formatSimple(list)}
                """.trimIndent()
                )
            }
        if (!nonNullBody) {
            val isSourceServer = configState.typeStatus["flat"] == EffectSource.SERVER
            BeautyLog.logWarn("YyOvoConfigImpl", "handle811FaceEffectData: simple face, data empty, isSourceServer=$isSourceServer")
            if (isSourceServer) {
                configState.stickerFlow.tryEmit(null)
            }
        }

        // 精细模式数据
        value?.filter { it.bid != "shape811" }?.also {
            // The only exclusion here is "shape811"; groups with bid "intellect_flat" reach
            // detailFlow as well.
            BeautyLog.logInfo(
                "YyOvoConfigImpl",
                """
                handle811FaceEffectData: detail face, filter->[bid != 'shape811'], value=${BeautyListFormatter.format(it)}
            """.trimIndent()
            )
            EffectConfigRepository.assignGroupBids(it)
            configState.makeupFlow.tryEmit(it)
        } ?: run {
            // This block runs only when value is null, since filter yields an empty list rather
            // than null when nothing matches.
            val isSourceServer = configState.typeStatus["flat"] == EffectSource.SERVER
            BeautyLog.logWarn("YyOvoConfigImpl", "handle811FaceEffectData: detail face data empty, isSourceServer=$isSourceServer")
            if (isSourceServer) {
                configState.makeupFlow.tryEmit(null)
            }
        }
    }
}
