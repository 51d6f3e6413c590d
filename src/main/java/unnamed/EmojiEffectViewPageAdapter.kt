/*
 * Supplies ViewPager2 pages for the emoji effect groups: position 0 becomes an
 * EmojiFollowListFragment and every other position an EmojiEffectListFragment, each handed its
 * EffectGroup. Page ids come from group ids. The id of every created page is kept in itemIds,
 * which containsItem consults when FragmentStateAdapter decides whether a saved fragment is still
 * valid.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.newui.effect.emoji.EmojiEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.newui.effect.emoji.list.EmojiEffectListFragment
import tv.athena.live.beauty.ui.newui.effect.emoji.list.EmojiFollowListFragment
import tv.athena.live.beauty.R

class EmojiEffectViewPageAdapter(
    private val fragment: EmojiEffectViewPageDialogFragment,
    val beautyManager: BeautyManager?,
    val effectManager: EffectComponentViewModel?
) : FragmentStateAdapter(fragment) {

    val tag = "EmojiEffectViewPageAdapter"

    val itemIds = HashSet<Long>()

    var groups: List<EffectGroup?>? = null

    /**
     * The page created for [position], if it exists: FragmentStateAdapter adds each page to the
     * host's child fragment manager under the tag "f" + its item id.
     */
    fun getFragment(position: Int): Fragment? =
        fragment.childFragmentManager.findFragmentByTag("f${getItemId(position)}")

    /**
     * Position 0 always returns the follow title. Other positions require position to be below the
     * size of groups, and a null group or name gives an empty string.
     */
    fun getTabName(position: Int): String {
        if (position == 0) {
            return ResourceUtils.getString(R.string.str_emoji_follow_list_title)
        }
        val name = groups?.get(position)?.name ?: ""
        val id = getItemId(position)
        val buildString = "tabName:$name position:$position itemId:$id"
        BeautyLog.logInfo(tag, buildString)
        return name
    }

    override fun containsItem(itemId: Long): Boolean {
        val contains = itemIds.contains(itemId)
        BeautyLog.logInfo(
            tag, "containsItem itemId:$itemId isContain:$contains"
        )
        return contains
    }

    override fun createFragment(position: Int): Fragment {
        val effectGroup: EffectGroup? = groups?.get(position)
        // A group with no id records the fallback id from getItemId.
        val curItemId : Long? = getItemId(position)
        curItemId?.apply {
            itemIds.add(this)
        }
        BeautyLog.logInfo(tag, "createFragment pos:$position curItemId:$curItemId effectGroup:$effectGroup")

        if(position == 0){
            val effectListFragment = EmojiFollowListFragment(beautyManager, effectManager)
            effectGroup?.apply {
                // Renames the shared EffectGroup object itself when it is the follow group (id 0,
                // bid emoji_follow), so the localized title also appears wherever that group is
                // read.
                if(this.id == 0 && this.bid == "emoji_follow"){
                    this.name = ResourceUtils.getString(R.string.str_emoji_follow_list_title)
                }
            }
            effectListFragment.effectGroup = effectGroup
            return effectListFragment
        }else{
            val effectListFragment = EmojiEffectListFragment(beautyManager, effectManager)
            effectGroup?.apply {
                if(this.id == 0 && this.bid == "emoji_follow"){
                    this.name = ResourceUtils.getString(R.string.str_emoji_follow_list_title)
                }
            }
            effectListFragment.effectGroup = effectGroup
            return effectListFragment
        }
    }

 override fun getItemCount(): Int {
        return groups?.let { it.size } ?: 0
    }

    /**
     * Past the end of groups, or for a null group or id, this falls back to super. For example, 3
     * groups and position 5 give super.getItemId(5).
     */
    override fun getItemId(position: Int): Long {
        val itemId = groups?.let {
            if (it.size > position){
                it.get(position)?.id?.toLong()
            }else{
                null
            }
        }
        BeautyLog.logInfo(tag, "getItemId itemId:$itemId")
        return itemId ?: super.getItemId(position)
    }
}
