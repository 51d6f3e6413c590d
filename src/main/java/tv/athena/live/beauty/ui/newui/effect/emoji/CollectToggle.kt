package tv.athena.live.beauty.ui.newui.effect.emoji

import kotlinx.coroutines.flow.Flow

/** Collects this flow with a [ToggleStateCollector] */
internal suspend inline fun Flow<Boolean?>.collectToggle(
    fragment: EmojiEffectViewPageDialogFragment
): Unit = collect(ToggleStateCollector(fragment))
