/*
 * A horizontal tab strip driven by a ViewPager2. bindViewPager builds one tab per adapter page
 * from a title callback, then keeps the title styles and an indicator in step with paging. Each
 * tab is a FrameLayout holding a RedPointTextView title and a hidden tip image, kept in tabLayouts
 * in page order so that index-based calls can reach them. Most style setters only store values, so
 * they must be called before bindViewPager to affect the built tabs. setFontTextSize is the only
 * one that also updates existing tabs.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.SparseArray
import android.view.GestureDetector
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import java.util.Objects
import tv.athena.live.beauty.R
import unnamed.GestureTouchListener
import unnamed.TabClickListener

class LiveTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val  DEFAULT_POSITION = 0

        /**
         * Every tab title has the same id, so the search must start from a single tab's layout to
         * find that tab's title.
         */
        fun findTitleView(view: View): RedPointTextView? {
            return view.findViewById(R.id.live_tab_title)
        }
    }

    private var textColorDef: Int = Color.parseColor("#FF1F66")
    private var textColorSelect: Int = Color.parseColor("#FF3355")
    private var selectTypeface: Typeface = Typeface.DEFAULT
    private var indicatorResId: Int = 0
    var viewPager: ViewPager2? = null
    private var fontTextSize: Float = 18f
    private var tabTitles: List<CharSequence> = arrayListOf()
    private val tabLayouts = arrayListOf<FrameLayout>()

    private val tabContainer: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
    }

    val indicatorView: ImageView = ImageView(context)

    val tabViewCache = SparseArray<Any>()
    var tabWidth = 0
    var tabHeight = 0
    private var tabPadding = 0
    var clickEnabled = true
    init {
        // 允许子 View 绘制到容器范围之外
        clipChildren = false
        addView(tabContainer, LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT))
    }

    interface OnTabEventListener {
        fun onTabEvent()
    }

    /** 设置数据并创建 Tab */
    private fun setData(mTabList: List<CharSequence>) {
        // An empty list returns early and keeps the tabs that were already built.
        if (mTabList.isNullOrEmpty()) return

        tabTitles = mTabList
        // Old tabs are removed first so that binding again does not duplicate them.
        tabContainer.removeAllViews()
        tabLayouts.clear()

        tabTitles.forEachIndexed { index, text ->
            val tabLayout = RedPointTextView(Objects.requireNonNull(context)).apply {
                setPadding(tabPadding, 0, tabPadding, 0)
                gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
                textSize = fontTextSize
                this.text = tabTitles[index]
                background = null

                // The click listener is given the layout, the title and the tab index, so a tap
                // can be tied to its tab.
                val gestureDetector = GestureDetector(
                    context, TabClickListener(this@LiveTabLayout,this,index)
                )
                setOnTouchListener(GestureTouchListener(gestureDetector,0))
                id = R.id.live_tab_title
            }

            val tipView = ImageView(context).apply {
                layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
                id = R.id.live_tab_line
                visibility = GONE
            }

            // Each tab has weight 1, so the tabs share the container's remaining width equally.
            val lp = LinearLayout.LayoutParams(
                tabWidth,
                tabHeight
            ).apply { weight =1f }
            val tab = FrameLayout(context).apply {
                addView(tabLayout)
                addView(tipView)
                id = R.id.live_tab_layout
            }

            tabLayouts.add(tab)
            tabContainer.addView(tab,lp)
        }

        val indicatorLayoutParams = LayoutParams(tabWidth, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM
        }
        val bgResId = indicatorResId
        indicatorView.apply {
            setImageResource(bgResId)
        }
        // The indicator is detached before it is added again. Adding a view that already has a
        // parent would throw when setData runs a second time.
        if(indicatorView.parent != null){
            removeView(indicatorView)
        }
        addView(indicatorView,indicatorLayoutParams)

        // After each build, tab 0 is styled as selected, whatever page the pager currently shows.
        updateTabStyles(DEFAULT_POSITION)
    }

    /** 更新 Tab 样式 */
    private fun updateTabStyles(index: Int) {
        // The tab at the given index gets the select color and typeface; all others get the
        // default color and Typeface.DEFAULT. An index out of range leaves every tab unselected.
        tabLayouts.forEachIndexed { i, layout ->
            val tvTitle = layout
            val titleView = findTitleView(tvTitle)
            if (i == index) {
                titleView?.setTextColor(textColorSelect)
                val view: RedPointTextView? = tvTitle.findViewById(R.id.live_tab_title)
                view?.typeface = selectTypeface
            } else {
                titleView?.setTextColor(textColorDef)
                val view: RedPointTextView? =tvTitle.findViewById(R.id.live_tab_title)
                view?.typeface = Typeface.DEFAULT
            }
        }
    }


    /**
     * The page callback is first removed from any previous pager, so only one pager drives this
     * layout. Titles come from function(i) for each page. A pager without an adapter builds no
     * tabs and leaves the old ones in place.
     */
    fun bindViewPager(viewPager: ViewPager2, function: (Int) -> CharSequence) {
        this.viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        this.viewPager = viewPager
        viewPager.registerOnPageChangeCallback(pageChangeCallback)

        viewPager.adapter?.let { adapter ->
            val nameList = mutableListOf<CharSequence>()
            for (i in 0 until adapter.itemCount) {
                nameList.add(function(i))
            }
            setData(nameList)
        }
    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // The indicator only moves when there are at least two tabs. Its content is scrolled
            // by position times tabWidth plus the offset times tabWidth. For example, with a
            // tabWidth of 200, position 1 and offset 0.5, the call is scrollTo(-300, 0), which
            // draws the content 300 pixels to the right.
            if (positionOffset >= 0 && tabLayouts.size > 1) {
                val offsetScrollX = (positionOffset * tabWidth).toInt()
                val index = position
                if (index >= 0) {
                    indicatorView.apply {
                        scrollTo(-(index * tabWidth + offsetScrollX), 0)
                    }
                }
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}

        // Selecting a page only restyles the titles; the indicator position comes from
        // onPageScrolled.
        override fun onPageSelected(position: Int) {
            setCurrentItem(position)
        }
    }

    /**
     * Out-of-range indices are ignored, just as in setTipViewGone.
     */
    fun setRedPointVisible( index: Int, visibility: Boolean){
        if(index <0 || tabLayouts.size <= index){
            return
        }
        val tvTitle = tabLayouts[index]
        val titleView = findTitleView(tvTitle)
        titleView?.needShowRedPoint = visibility
    }

    fun setClickEnable(enable: Boolean) {
        clickEnabled = enable
    }

    /**
     * Only restyles the titles; it does not change the pager's page.
     */
    fun setCurrentItem(position: Int) {
        updateTabStyles(position)
    }

    fun setFontTextSize(textSize: Float) {
        fontTextSize = textSize
        tabLayouts?.forEach {
            val view = findTitleView(it)
            view ?: return@forEach
            view.textSize = fontTextSize
        }
    }

    /**
     * The stored drawable is read only when setData builds the tabs.
     */
    fun setIndicatorBgResId(indicatorBgResId: Int) {
        indicatorResId = indicatorBgResId
    }

    fun setSelectTypeFace(type: Typeface){
        selectTypeface = type
    }

    fun setTabPadding(padding: Int) {
        tabPadding = padding
    }

    fun setTextColorDef(mTextColorDef: Int){
        textColorDef = mTextColorDef
    }

    fun setTextColorSelect(mTextColorSelect: Int){
        textColorSelect = mTextColorSelect
    }

    fun setTipViewGone(index: Int){
        if(index <0 || tabLayouts.size<= index){
            return
        }
        (tabLayouts[index].findViewById<ImageView>(R.id.live_tab_line))?.visibility=
            View.GONE
    }
}
