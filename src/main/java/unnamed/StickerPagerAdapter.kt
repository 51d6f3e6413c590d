/*
 * Supplies the sticker panel's ViewPager2 pages, one StickerEffectListFragment per effect group in
 * groups. A null list gives no pages. Each group's id is its stable page id, and containsItem
 * answers from the page ids of the current groups.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.newui.effect.sticker.StickerEffectViewPageDialogFragment
import tv.athena.live.beauty.ui.newui.effect.sticker.list.StickerEffectListFragment

class StickerPagerAdapter(
    fragment: StickerEffectViewPageDialogFragment,
    private val beautyContext: BeautyManager?,
    private val stickerComponent: StickerComponentViewModel?,
) : FragmentStateAdapter(fragment) {

    var groups: List<EffectGroup>? = null

    private val itemIds = hashSetOf<Long>()

    override fun createFragment(position: Int): Fragment {
        val group = groups?.getOrNull(position)
        group?.id?.toLong()?.let { itemIds.add(it) }
        return StickerEffectListFragment(group, stickerComponent)
    }

    override fun getItemCount(): Int = groups?.size ?: 0

    override fun getItemId(position: Int): Long =
        groups?.getOrNull(position)?.id?.toLong() ?: super.getItemId(position)

    override fun containsItem(itemId: Long): Boolean =
        groups?.indices?.any { getItemId(it) == itemId } ?: false
}
