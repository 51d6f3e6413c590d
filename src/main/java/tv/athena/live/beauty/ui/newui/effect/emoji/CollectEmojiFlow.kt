/*
 * Suspends until the flow completes, handing each value to an EmojiEffectFlowCollector for the
 * fragment.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import kotlinx.coroutines.flow.Flow

internal suspend fun Flow<Any>.collectEmojiFlow(fragment: EmojiEffectViewPageDialogFragment) {
    this.collect(EmojiEffectFlowCollector(fragment))
}
