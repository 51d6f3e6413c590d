package tv.athena.live.beauty.ui.newui.effect.emoji

import kotlinx.coroutines.flow.Flow
import unnamed.EmojiEffect
/** Collects this flow with an [EmojiEffectCollector] */
internal suspend inline fun Flow<EmojiEffect?>.collectEffect(
    fragment: EmojiEffectViewPageDialogFragment
): Unit = collect(EmojiEffectCollector(fragment))
