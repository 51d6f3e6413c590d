/*
 * Supplies the pages of a ViewPager2 tab set built from effectGroups, one fragment per group.
 * Position 0 is always a MattingFollowListFragment, position 1 always a MattingMineListFragment,
 * and later positions are MattingEffectListFragment. getItemId uses each group's id as the stable
 * page id. containsItem answers from the ids recorded when createFragment built a page, so
 * FragmentStateAdapter can tell which saved fragments still match the data.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.matting.view.MattingEffectListFragment
import tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.matting.view.MattingFollowListFragment
import tv.athena.live.beauty.ui.matting.view.MattingMineListFragment
import tv.athena.live.beauty.R

class MattingEffectPagerAdapter(
    mFragment: MattingEffectViewPageDialogFragment,
    private val host: BeautyManager,
    private val mattingComponent: MattingComponentViewModel
) : FragmentStateAdapter(mFragment) {

    /**
     * Null behaves as an empty list, giving zero pages and a null bid for every position.
     */
    var effectGroups: List<EffectGroup>? = null

    private val logTag = "MattingEffectViewPageAdapter"
    /**
     * Grows in createFragment and is never cleared here; containsItem only reports an id from it
     * while a position in effectGroups still has that id.
     */
    private val itemIds = hashSetOf<Long>()

    fun getGroupBid(position: Int): String? {
        // Guards the end of the list: with three groups, position 3 exceeds 2 and returns null.
        // With no list, every non-negative position returns null.
        if (position > (effectGroups?.size ?: 0) - 1) return null
        val effect = effectGroups?.get(position)
        return effect?.bid
    }

    override fun containsItem(itemId: Long): Boolean {
        val result = itemIds.contains(itemId) &&
            effectGroups?.indices?.any { getItemId(it) == itemId } == true
        BeautyLog.logInfo(logTag, "containsItem itemId:$itemId isContain:$result")
        return result
    }

    /**
     * Some groups get a localized name written into the shared EffectGroup object itself, only
     * when both id and bid match the expected pair, so other groups keep their own names.
     */
    override fun createFragment(position: Int): Fragment {
        val effectGroup = effectGroups?.get(position)
        val itemId = getItemId(position)
        itemIds.add(itemId)
        BeautyLog.logInfo(logTag, "createFragment pos:$position curItemId:$itemId effectGroup:$effectGroup")
        return when (position) {
            0 -> {
                val followFragment = MattingFollowListFragment(host, mattingComponent)
                if (effectGroup?.id == 0 && effectGroup.bid == "matting_follow") {
                    effectGroup.name = ResourceUtils.getString(R.string.like_emoji_category_name)
                }
                followFragment.selectedGroup = effectGroup
                followFragment
            }
            1 -> {
                val listFragment = MattingMineListFragment(host, mattingComponent)
                if (effectGroup?.id == 1 && effectGroup.bid == "matting_my_local") {
                    effectGroup.name = ResourceUtils.getString(R.string.like_emoji_category_name1)
                }
                listFragment.selectedGroup = effectGroup
                listFragment
            }
            else -> {
                val listFragment = MattingEffectListFragment(host, mattingComponent)
                if (effectGroup?.id == 0 && effectGroup.bid == "emoji_follow") {
                    effectGroup.name = ResourceUtils.getString(R.string.like_emoji_category_name)
                }
                if (effectGroup?.id == 1 && effectGroup.bid == "matting_my_local") {
                    effectGroup.name = ResourceUtils.getString(R.string.like_emoji_category_name1)
                }
                listFragment.effectGroup = effectGroup
                listFragment
            }
        }
    }

    override fun getItemCount() = effectGroups?.size ?: 0

    override fun getItemId(position: Int): Long {
        val size = effectGroups?.size ?: 0
        val itemId = if (position < size) {
            effectGroups?.get(position)?.id?.toLong()
        } else {
            null
        }
        BeautyLog.logInfo(logTag, "getItemId itemId:$itemId")
        // Falls back to the default id when the position is past the end or the group or its id is
        // null. With groups whose ids are 0, 1 and 7, position 2 yields 7.
        return itemId ?: super.getItemId(position)
    }

}
