/*
 * Pushes each emitted list of effect groups into the pager adapter, rebinds the tab strip with
 * group names as titles, then has the fragment select a starting group. Both cached views must
 * exist when a value arrives, since their lookups are forced non-null.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import androidx.viewpager2.widget.ViewPager2

import kotlinx.coroutines.flow.FlowCollector

import tv.athena.live.beauty.R
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.utils.LogWrapper

class EmojiListCollector<T>
constructor(
    private val adapter: EmojiEffectViewPageAdapter,
    private val fragment: EmojiEffectViewPageDialogFragment,
    private val tabIndex: Int,
) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        // Only the List type is checked at runtime; the element type is not.
        value as List<EffectGroup>
        LogWrapper.d(
            "EmojiEffectViewPageDialogFragment",
            "emojiListFlow size:${value.size}"
        )
        adapter.dataList = value
        adapter.notifyDataSetChanged()
        val tabLayout = fragment.findCachedView<LiveTempTabLayout>(R.id.live_tab_layout)!!
        val viewPager = fragment.findCachedView<ViewPager2>(R.id.ent_emoji_effect_vp)!!
        // Titles read adapter.dataList when asked, so an out-of-range position gets an empty
        // title.
        tabLayout.bindViewPager(viewPager) { position ->
            adapter.dataList.getOrNull(position)?.name ?: ""
        }
        // Falls back to the recommended group when neither a default nor a last chosen group is known
        val selectTag = fragment.defaultBid
            ?: fragment.viewModel?.selectRecordStore?.getRecord()?.lastChooseEffectGroupBid
            ?: "recommendexpression"
        fragment.selectEffectGroup(tabIndex, selectTag, value)
        // Looks the tab layout up again after 500 ms and skips the relayout if it is gone.
        tabLayout.postDelayed({
            fragment.findCachedView<LiveTempTabLayout>(R.id.live_tab_layout)?.requestLayout()
        }, 500)
    }
}
