/*
 * Pairs a mall tab's display title with its MallTabType.
 */
package unnamed

import com.yy.yycampro.home.main.beauty.ovomall.MallTabType

internal data class MallTab(val title: String, val type: MallTabType)
