package tv.athena.live.beauty.ui.newui.effect.emoji

import kotlinx.coroutines.flow.Flow

/** Collects this flow with a [PagerAdapterCollector] */
internal suspend inline fun Flow<Any?>.collectPagerAdapter(
    pagerAdapter: EmojiEffectViewPageAdapter?, fragment: EmojiEffectViewPageDialogFragment, defaultTabIndex: Int
): Unit = collect(PagerAdapterCollector(pagerAdapter, fragment, defaultTabIndex))
