/*
 * Returns the title of the item at index; an out-of-range index throws.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

internal fun BeautyEffectViewPageAdapter.tabNameOf(index: Int) =
        getItems()[index].title
