/*
 * Copies the id of each emoji effect whose applying flag is not true into the handler's
 * userEffectId, logging it; a null emission clears the id.
 */
package tv.athena.live.beauty.ui

import kotlinx.coroutines.flow.FlowCollector
import unnamed.EmojiEffect
import unnamed.LogUtils

internal class UserEffectCollector(private val handler: ExternalEffectHandlerImpl) :
    FlowCollector<EmojiEffect?> {
    override suspend fun emit(value: EmojiEffect?) {
        if (value?.applying == true) return
        LogUtils.appendAndLog(StringBuilder("user change emoji: "), value?.id, ExternalEffectHandlerImpl.TAG)
        handler.userEffectId = value?.id
    }
}
