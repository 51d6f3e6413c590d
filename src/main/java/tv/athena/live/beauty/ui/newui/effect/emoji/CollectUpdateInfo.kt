package tv.athena.live.beauty.ui.newui.effect.emoji

import kotlinx.coroutines.flow.Flow
import unnamed.EmojiViewPageUpdateInfo
/** Collects this flow with an [EmojiViewPageUpdateCollector] */
internal suspend inline fun Flow<EmojiViewPageUpdateInfo?>.collectUpdateInfo(
    fragment: EmojiEffectViewPageDialogFragment
): Unit = collect(EmojiViewPageUpdateCollector(fragment))
