/*
 * Logs the size of each emitted list of effect groups and forwards it unfiltered to
 * configState.categoryListFlow. Empty lists are forwarded too.
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.tempdata.EffectGroup
import unnamed.BeautyLog

internal class EmojiGroupCollector(private val configState: EffectConfigRepository) : FlowCollector<List<EffectGroup>> {
    override suspend fun emit(value: List<EffectGroup>) {
        BeautyLog.logInfo(
            "YyOvoConfigImpl",
            "[handleEmojiEffectGroups] collect:${value.size} "
        )
        configState.categoryListFlow.tryEmit(value)
    }
}
