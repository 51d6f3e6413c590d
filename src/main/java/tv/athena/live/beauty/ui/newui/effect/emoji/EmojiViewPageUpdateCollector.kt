/*
 * Logs each page update info and moves the fragment's tab selection to the group bid it carries.
 * Nothing is selected for a null info, a null or empty bid, or while the fragment's pagerAdapter
 * is null.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import kotlinx.coroutines.flow.FlowCollector
import unnamed.EmojiViewPageUpdateInfo
import tv.athena.live.beauty.utils.LogWrapper

internal class EmojiViewPageUpdateCollector(private val fragment: EmojiEffectViewPageDialogFragment) : FlowCollector<EmojiViewPageUpdateInfo?> {
    override suspend fun emit(value: EmojiViewPageUpdateInfo?) {
        LogWrapper.d("EmojiEffectViewPageDialogFragment", "emojiViewPageUpdateInfo info:$value")
        value?.run {
            groupBid?.let {
                // Inside this run, pagerAdapter and selectEmojiTab resolve on the fragment,
                // because it is the innermost receiver, while `it` is still the group bid.
                fragment.run {
                    LogWrapper.d("EmojiEffectViewPageDialogFragment", "updateCurSelectGroupBid groupBid:$it")
                    if (it.isEmpty()) {
                        // The return@let leaves only the let block, so an empty bid skips
                        // selection and emit ends normally.
                        return@let
                    }
                    val groups = pagerAdapter?.groups
                    if (groups != null) {
                        // filterNotNull builds a new list without null entries. The adapter's own
                        // groups list is left as it is.
                        selectEmojiTab(1, it, groups.filterNotNull())
                    } else {
                        LogWrapper.d("EmojiEffectViewPageDialogFragment", "updateCurSelectGroupBid ignore mPagerAdapter null")
                    }
                }
            }
        }
    }


}
