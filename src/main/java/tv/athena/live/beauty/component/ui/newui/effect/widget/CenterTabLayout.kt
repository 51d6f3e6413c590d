/*
 * A horizontally scrolling tab strip in which each tab is a title TextView stacked over an
 * indicator View, all inside one centered LinearLayout. Callers set the titles, the indicator
 * drawable and width, and the listener, then call rebuildTabs. rebuildTabs reads that state to
 * recreate every tab view and select the first tab, so the setters alone change nothing on screen.
 * The selection is kept in selectedIndex and applied by setCurrentItem, which recolors the titles
 * and shows only the chosen indicator.
 */
package tv.athena.live.beauty.component.ui.newui.effect.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import unnamed.dpIntToPx

class CenterTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    /**
     * This is the scroll view's only child. Its WRAP_CONTENT width lets it grow wider than the
     * screen so the strip can scroll, and center gravity keeps a small number of tabs centered.
     */
    private val container = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    /**
     * Maps each tab index to its views. rebuildTabs fills it and setCurrentItem reads it, so it is
     * empty until the first rebuild.
     */
    private val tabHolders = mutableMapOf<Int, TabViewHolder>()

    /**
     * 指示灯宽度
     *
     */
    private var indicatorWidth = 18.dpIntToPx()


    @DrawableRes
    private var indicatorDrawable = 2131231064

    private var onTabSelectedListener: ((index: Int) -> Unit)? = null

    private val titles = arrayListOf<String>()

    /**
     * -1 means nothing is selected yet, so the first setCurrentItem(0) is not skipped by the
     * same-index check.
     */
    private var selectedIndex = -1

    var tabPaddingStart = 0
    var tabPaddingEnd = 0
    var normalTextColor =
        Color.WHITE
    var selectedTextColor = Color.WHITE

    companion object {
        private const val INITIAL_POSITION = 0
    }

    init {
        // 隐藏滚动条
        isHorizontalScrollBarEnabled = false
        addView(container)
    }

    fun rebuildTabs() {
        tabHolders.clear()
        container.removeAllViews()

        titles.forEachIndexed { index, title ->
            val tabItem = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER

                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    // The first tab gets a 25dp margin on its right only. Every later tab gets a
                    // 25dp margin on its left only.
                    val sideMargin = if (index == 0) 0 else 25.dpIntToPx()
                    val rightMargin  = if(index == 0) 25.dpIntToPx() else 0
                    setMargins(sideMargin, 0, rightMargin, 0)
                }
            }

            val titleView = TextView(context).apply {
                setPadding(tabPaddingStart, 0, tabPaddingEnd, 0)
                text = title
                textSize = 16f
                setTextColor(if (index == selectedIndex) selectedTextColor else normalTextColor)
                gravity = Gravity.CENTER
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    30.dpIntToPx()
                )
            }

            val indicatorView = View(context).apply {
                // The indicator uses the drawable and width that are current when rebuildTabs
                // runs. Its height is always 2dp.
                setBackgroundResource(indicatorDrawable)
                layoutParams = LinearLayout.LayoutParams(indicatorWidth, 2.dpIntToPx())
            }
            tabItem.addView(titleView)
            tabItem.addView(indicatorView)

            val tabViewHolder = TabViewHolder(tabItem, titleView, indicatorView)
            container.addView(tabItem)

            tabHolders[index] = tabViewHolder
            // Only the title text is clickable. A click selects the tab first and then notifies
            // the listener, even when the tab was already selected.
            titleView.setOnClickListener {
                setCurrentItem(index)
                onTabSelectedListener?.invoke(index)
            }
        }
        selectedIndex = -1
        setCurrentItem(INITIAL_POSITION)
    }

    fun setCurrentItem(position: Int) {
        // Out-of-range positions are ignored, which covers every position when titles is empty.
        // Selecting the current index again returns early and leaves the views untouched.
        if (position in titles.indices) {
            if (position == selectedIndex) {
                return
            }
            this.selectedIndex = position

           titles.indices.forEach {
               tabHolders[it]?.title?.setTextColor(if (it == selectedIndex) selectedTextColor else normalTextColor)
               // return@forEach only skips the INVISIBLE step for the chosen tab; the loop keeps
               // going. For example, with three tabs and position 1, the indicators end as
               // INVISIBLE, VISIBLE, INVISIBLE.
               if (position == it) {
                   tabHolders[it]?.indicator?.visibility = View.VISIBLE
                   return@forEach
               }
               tabHolders[it]?.indicator?.visibility = View.INVISIBLE
           }
        }
    }

    fun setIndicatorDrawable(@DrawableRes indicatorDrawable: Int) {
        this.indicatorDrawable = indicatorDrawable
    }

    fun setIndicatorWidth(indicatorWidth: Int) {
        this.indicatorWidth = indicatorWidth
    }

    fun setOnTabSelectedListener(onTabSelectedListener: ((index:Int) ->Unit)) {
        this.onTabSelectedListener = onTabSelectedListener
    }

    /**
     * Copies the items, so later changes to the caller's list have no effect. The tabs appear only
     * after rebuildTabs.
     */
    fun setTitles(titles: List<String>) {
        this.titles.clear()
        this.titles.addAll(titles)
    }
}
