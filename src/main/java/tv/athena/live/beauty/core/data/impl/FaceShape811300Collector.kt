/*
 * Splits each emitted list of effect groups into simple-mode and detail-mode face shape data for
 * configState. The first group with bid "shape811300" feeds newSimpleFaceList and is passed to
 * fetchJob. Every group other than that one and "intellect_flat" goes to newDetailFaceList after
 * assignGroupBids. When data is missing, null is emitted only if typeStatus marks
 * "811300_flat_type" as a server source; otherwise the flows keep their previous values.
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.tempdata.EffectGroup
import unnamed.BeautyListFormatter
import unnamed.BeautyLog
import unnamed.EffectSource

internal class FaceShape811300Collector(private val configState: YyOvoConfigImpl) : FlowCollector<List<EffectGroup>?> {
    override suspend fun emit(value: List<EffectGroup>?) {
        BeautyLog.logInfo(
            "YyOvoConfigImpl",
            "handle811300FaceEffectData: start collect"
        )

        // 简单模式——形变数据
        var nonNullBody = false
        value?.filter { effect -> effect.bid == "shape811300" }
            ?.firstOrNull()?.also {
                // This flag is read below to decide whether the simple-mode fallback runs.
                nonNullBody = true
                val list = it.emoticonsList
                configState.newSimpleFaceList.tryEmit(list)
                val bodyEffect = configState.findBodyEffectAndDownload(list)
                BeautyLog.logInfo(
                    "YyOvoConfigImpl",
                    """
                    handle811300FaceEffectData: simple face, filter->[bid == 'shape811300'], bodyEffect=${bodyEffect?.toSimpleString()}, value=${it.toSimpleString()}
                """.trimIndent()
                )
            }
        // Reached when value is null or holds no "shape811300" group, for example a list with only
        // detail groups.
        if (!nonNullBody) {
            val isSourceServer = configState.typeStatus["811300_flat_type"] == EffectSource.SERVER
            BeautyLog.logWarn("YyOvoConfigImpl", "handle811300FaceEffectData: simple face data empty, isSourceServer=$isSourceServer")
            if (isSourceServer) {
                configState.newSimpleFaceList.tryEmit(null)
            }
        }

        // 精细模式数据
        value?.filter {
            // A list holding only "shape811300" and "intellect_flat" groups leaves an empty list,
            // which is still emitted to newDetailFaceList.
            it.bid != "shape811300"
                    && it.bid != "intellect_flat"
        }?.also {
            BeautyLog.logInfo(
                "YyOvoConfigImpl",
                """
                    handle811300FaceEffectData: detail face, filter->[bid != 'shape811300' && bid != 'intellect_flat'], value=${BeautyListFormatter.format(it)}
                """.trimIndent()
            )

            EffectConfigRepository.assignGroupBids(it)

            configState.newDetailFaceList.tryEmit(it)
        } ?: run {
            // filter always returns a list, possibly empty, so this block runs only when value
            // itself is null.
            val isSourceServer = configState.typeStatus["811300_flat_type"] == EffectSource.SERVER
            BeautyLog.logWarn("YyOvoConfigImpl", "handle811300FaceEffectData: detail face data empty, isSourceServer=$isSourceServer")
            if (isSourceServer) {
                configState.newDetailFaceList.tryEmit(null)
            }
        }
    }
}
