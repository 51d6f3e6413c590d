/*
 * Picks the first group with bid "stylemakeup" from each emitted list. Through the shared
 * configState, it then updates that group's red-point status, pushes its emoticons to sceneFlow
 * and caches it to file, in that order. Null lists and lists without such a group change nothing.
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.core.tempdata.EffectGroup
import unnamed.BeautyLog

internal class StyleMakeupCollector(private val configState: YyOvoConfigImpl) : FlowCollector<List<EffectGroup>?> {
    override suspend fun emit(value: List<EffectGroup>?) {
        value ?: return
        // Only the first matching group is used, so any later group with the same bid is dropped.
        value.firstOrNull { it.bid == "stylemakeup" }
            ?.also { effectGroup ->
                BeautyLog.logInfo(
                    "YyOvoConfigImpl",
                    """
                    getStyleMakeupEffectList: filter->[bid == 'stylemakeup'], value=${effectGroup.toSimpleString()}
                """.trimIndent()
                )

                // The red-point update and the file cache both get the same
                // "common_style_makeup_type" key and the same one-item list.
                configState.handleRedPoint(
                    "common_style_makeup_type",
                    mutableListOf(effectGroup),
                    RedPoint.STYLE_MAKEUP_FILTER
                )

                // 发送风格妆数据
                configState.sceneFlow.tryEmit(effectGroup.emoticonsList)

                // 缓存风格妆
                configState.cacheEffectListToFile(
                    "common_style_makeup_type",
                    mutableListOf(effectGroup)
                )
            }
    }
}
