/*
 * Turns an EmojiEffect collector into a Boolean one, passing true for any effect and false for
 * null.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.preview

import kotlinx.coroutines.flow.FlowCollector
import unnamed.EmojiEffect

/**
 * Forwards whether each emitted effect is present.
 */
class NullCheckMapCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<EmojiEffect?> {
    override suspend fun emit(value: EmojiEffect?) {
        downstream.emit(value != null)
    }
}
