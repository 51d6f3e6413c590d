package tv.athena.live.beauty.component.ui.newui.effect.widget

import android.view.View
import android.widget.TextView

/**
 * The views of one CenterTabLayout tab: the tab layout, its title and its selection indicator.
 */
class TabViewHolder(val item: View, val title: TextView, val indicator: View)
