/*
 * Builds a horizontally scrolling row of text tabs: a HorizontalScrollView wraps a LinearLayout,
 * and each tab is a FrameLayout holding a title TextView and a hidden tip ImageView. bindViewPager
 * registers a page callback on a ViewPager2, collects one title per adapter item and hands them to
 * setData, which rebuilds every tab view and selects the first. After that, each selected page
 * goes through setCurrentItem into updateTabSelection, which recolors the titles and scrolls the
 * strip so the chosen tab sits near the center. Style fields are read only when tabs are built or
 * selected, so set them before binding.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import tv.athena.live.beauty.R
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.SparseArray
import android.view.GestureDetector
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import unnamed.DialogUtils
import unnamed.GestureTouchListener
import unnamed.TabTapListener

public class LiveTempTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {


    /**
     * The colors and selectTypeFace take effect only on the next updateTabSelection call, not when
     * they are assigned.
     */
    var textColorDef: Int = Color.parseColor("#FF1F66")
    var textColorSelect: Int = Color.parseColor("#FF3355")
    var selectTypeFace: Typeface = Typeface.DEFAULT
    /**
     * itemWidth, itemHeight, tabPadding and indicatorBgResId are read only while setData builds
     * tabs, so later changes apply only to the next rebuild.
     */
    var itemWidth: Int = 0
    var itemHeight: Int = 0
    var tabPadding: Int = 0
    var indicatorBgResId: Int = 0
    var clickEnable: Boolean = true
    var viewPager: ViewPager2? = null
    var tabClickListener: TabClickListener? = null


    private var tabList: List<CharSequence> = ArrayList()

    /**
     * Returns a copy, so callers cannot change the stored titles through it.
     */
    val tabNameList: List<CharSequence>
        get() = ArrayList(tabList)

    /**
     * The setter updates titles that are already built, and setData reads the value for tabs
     * created later.
     */
    var fontTextSize = 18f
        set(value) {
            tabViews.forEach {
                it.findViewById<TextView>(R.id.tab_title_text)?.textSize = value
            }
            field = value
        }


    /**
     * Holds one container per tab in tab order, so an index here matches the page index passed to
     * updateTabSelection and setTipViewGone.
     */
    private val tabViews = arrayListOf<FrameLayout>()


    val tabContainer: LinearLayout
    private val scrollView: HorizontalScrollView

    private fun setData(titles: List<CharSequence>) {
        // An empty list is ignored and leaves the current tabs and selection in place.
        if (titles.isNotEmpty()) {
            tabList = titles
            tabContainer.removeAllViews()
            // Both the container and tabViews are cleared so that indices restart at zero and
            // match the new titles.
            tabViews.clear()
            for (index in 0 until tabList.size) {
                val textView = TextView(context).apply {
                    setPadding(
                        tabPadding, 0, tabPadding, 0
                    )
                    gravity = Gravity.CENTER
                    textSize = fontTextSize
                    text = tabList[index]
                    background = null
                    // Taps are recognized by a GestureDetector fed from the touch listener.
                    // TabTapListener receives this layout, the title view and the tab index.
                    val gestureDetectResOne = GestureDetector(
                        context, TabTapListener(this@LiveTempTabLayout, this, index)
                    )
                    val gestureResOne: GestureTouchListener =
                        GestureTouchListener(gestureDetectResOne, 1)

                    setOnTouchListener(gestureResOne)
                    // The shared id lets updateTabSelection and the fontTextSize setter find the
                    // title inside each tab container.
                    id = R.id.tab_title_text
                }
                val tipView = ImageView(context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                    )
                    id = R.id.tv_tip
                    visibility = View.GONE
                }
                val tabLp = LinearLayout.LayoutParams(itemWidth, itemHeight)
                val itemContainer = FrameLayout(context).apply {
                    addView(textView)
                    addView(tipView)
                }
                tabViews.add(itemContainer)
                tabContainer.addView(itemContainer, tabLp)
            }

            val firstLp = LayoutParams(0, 0).apply {
                gravity = Gravity.BOTTOM
            }
            indicatorView.apply {
                setImageResource(indicatorBgResId)
                if (parent != null) {
                    removeView(this)
                }
                this@LiveTempTabLayout.addView(this, firstLp)
            }
            // Every rebuild resets the highlight to defaultIndex, the first tab.
            updateTabSelection(defaultIndex)
        }

    }


    fun updateTabSelection(selectedIndex: Int) {
        // Only the selected tab gets textColorSelect and selectTypeFace. All other tabs are reset
        // to textColorDef and the default typeface, so no old highlight remains.
        tabViews.forEachIndexed { i, fl ->
            if (i == selectedIndex) {
                fl.findViewById<TextView>(R.id.tab_title_text)?.setTextColor(textColorSelect)
                fl.findViewById<TextView>(R.id.tab_title_text)?.typeface = selectTypeFace
            } else {
                fl.findViewById<TextView>(R.id.tab_title_text)?.setTextColor(textColorDef)
                fl.findViewById<TextView>(R.id.tab_title_text)?.typeface = Typeface.DEFAULT
            }
        }
        if (tabViews.size > selectedIndex) {
            val targetView = tabViews[selectedIndex]
            val scrollX = targetView.x.toInt()
            val scrollViewWidth = scrollView.width
            val firstImageRight = tabContainer.width
            // Example: with a viewport of 400, a strip of 1000 and a tab at x 500 with width 100,
            // dis is 50 + (500 - 200) = 350, so the view shows 350 to 750, centered on the tab's
            // middle at 550. A tab at x 900 is within half a viewport of the end, so dis becomes
            // 1000 - 400 = 600. Tabs that start in the first half of the viewport scroll back to
            // 0.
            if (scrollX > scrollViewWidth / 2) {
                var dis = 0
                if (firstImageRight - scrollX <= scrollViewWidth / 2) {
                    dis = firstImageRight - scrollViewWidth
                } else {
                    dis = targetView.width / 2 + (scrollX - scrollViewWidth / 2)
                }
                if (dis + scrollViewWidth > firstImageRight) {
                    dis = firstImageRight - scrollViewWidth
                }
                scrollView.smoothScrollTo(dis, 0)
            } else {
                scrollView.smoothScrollTo(0, 0)
            }

        }

    }

    private val indicatorView = ImageView(context)


    /**
     * Only page selection is handled, so the highlight jumps when a page settles instead of
     * following the swipe.
     */
    private val pageChangeCallback: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                setCurrentItem(position)
            }
        }


    fun bindViewPager(viewPager: ViewPager2, provideTitle: (index: Int) -> CharSequence) {
        // Detaching from the previous pager means only one pager drives the highlight after the
        // layout is rebound.
        this.viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        this.viewPager = viewPager
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
        // Titles are built only if the pager already has an adapter. Without one, the callback is
        // registered but no tabs are created.
        viewPager.adapter?.let {
            val titles = mutableListOf<CharSequence>()
            for (i in 0 until it.itemCount) {
                titles.add(provideTitle(i))
            }
            setData(titles)
        }
    }

    interface TabCallback {
        fun onReset()
    }

    fun setCurrentItem(position: Int) {
        updateTabSelection(position)
    }

    interface TabClickListener {

        fun onTabClick(index: Int)
    }

    fun setTipViewGone(index: Int) {
        // Out-of-range indices, including negative ones, are ignored.
        if (index < 0 || index >= tabViews.size) return
        tabViews[index].findViewById<ImageView>(R.id.tv_tip)?.apply {
            this.visibility = View.GONE
        }
    }


    companion object {
        private const val defaultIndex = 0

    }

    /**
     * This block runs after the property initializers above, so tabViews and indicatorView already
     * exist. It creates the container and scroll view that setData and updateTabSelection depend
     * on.
     */
    init {
        DialogUtils.isRtl()
        clipChildren = false
        tabContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        scrollView = HorizontalScrollView(context).apply {
            isHorizontalScrollBarEnabled = false
            isHorizontalFadingEdgeEnabled = false
            addView(
                tabContainer,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        this.addView(
            scrollView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    val viewCache = SparseArray<View>()
}
