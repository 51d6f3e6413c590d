/*
 * Shows the matting effect panel as a dialog: a ViewPager2 fed by MattingEffectPagerAdapter,
 * paired with a LiveTempTabLayout, and driven by a view model built from the BeautyManager and
 * MattingComponentViewModel. onViewCreated marks the store as editing and tells the component the
 * panel is shown. It then styles the background, sets up the pager and tabs, and launches
 * coroutines. These refresh the groups and push them to the adapter and tabs, hide loading when
 * the live effect arrives, dim the green-screen entrance while a follow window exists, and step
 * the pager toward stage numbers from the component. onDismiss reverses the editing and shown
 * flags, and views are looked up through an id cache that onDestroyView clears.
 */
package tv.athena.live.beauty.ui.matting.view

import unnamed.ActionClickListener2
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.matting.viewmodel.MattingEffectViewPageViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.ui.newui.utils.EffectConfigUtils
import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.DialogUtils
import unnamed.FragmentHelper
import unnamed.LoadingManager
import unnamed.MattingEffectPagerAdapter
import unnamed.MattingTabClickListener
import unnamed.NullViewModelLazy
import unnamed.PageChangeListener
import unnamed.PanelHideEventUtils
import unnamed.PanelShowParams
import unnamed.TabSelectRunnable
import unnamed.findLiveRepository

/**
 * Dependencies are nullable because the no-arg constructor passes nulls; the view model then never
 * gets a factory, and every viewModel?. call below is skipped.
 */
class MattingEffectViewPageDialogFragment constructor(
    args: PanelShowParams,
    mattingData: BeautyManager?,
    mattingComponent: MattingComponentViewModel?,
    /** true编辑模式，false普通模式 */
    editable: Boolean?,
    bidSource: String?
) : BaseDialogFragment() {

    /** 必须有一个无参构造 */
    constructor() : this(PanelShowParams(), null, null, null, null)

    companion object {
        private const val TAG = "MattingEffectViewPageDialogFragment"

        /** 绿幕入口的禁用/启用 */
        @JvmStatic
        fun setGreenEntranceEnabled(fragment: MattingEffectViewPageDialogFragment, enable: Boolean) {
            BeautyLog.logInfo(TAG, "refreshMattingGreenEntrance " + "enable:" + enable)

            if (enable) {
                (fragment.findChildView(R.id.tv_green_entrance) as TextView).alpha = 1f
            } else {
                (fragment.findChildView(R.id.tv_green_entrance) as TextView).alpha = 0.4f
            }

        }
    }

    /**
     * 特效视图缓存
     */
    private val viewCache: MutableMap<Int, View?> = LinkedHashMap()

    /**
     * 入参信息：
     *
     *
     * 打开抠图面板的信息
     */
    private val args: PanelShowParams = args

    /**
     * 抠图数据依赖
     */
    private val mattingData: BeautyManager? = mattingData

    /**
     * 抠图组件
     */
    val mattingComponent: MattingComponentViewModel? = mattingComponent

    /**
     * 编辑模式
     */
    private val editable: Boolean? = editable

    /**
     * 面板指定的分组 bid
     */
    private val bidSource: String? = bidSource

    /**
     * ViewModel 懒加载，缺少依赖时为空
     */
    private val viewModelLazy: Lazy<MattingEffectViewPageViewModel?> =
        if (mattingData != null && mattingComponent != null) {
            // The factory lambda captures the two dependencies already proven non-null by the
            // surrounding check, and the view model is scoped to this fragment.
            viewModels<MattingEffectViewPageViewModel>(factoryProducer = {
                MattingEffectViewPageViewModel.Factory(mattingData, mattingComponent)
            })
        } else {
            BeautyLog.logWarn("CommonExt",
                "[createNullableViewModel] fragment:" + MattingEffectViewPageDialogFragment::class.java.canonicalName + " null viewModel")
            NullViewModelLazy()
        }
    /**
     * Every read goes through the lazy, so the first access creates the view model, and later
     * reads return the same instance.
     */
    internal val viewModel: MattingEffectViewPageViewModel?
        get() = viewModelLazy.value

    /**
     * ViewPage页面切换事件监听
     */
    private val pageChangeListener: PageChangeListener = PageChangeListener(this)

    /**
     * 配置信息
     */
    private val beautyConfig: ILiveBeautyConfig? = mattingData?.config

    /**
     * 抠图面板页的Adapter
     */
    internal var pagerAdapter: MattingEffectPagerAdapter? = null

    /** 抠图组件 Loading 管理 */
    private var loadingManager: LoadingManager? = null

    /**
     * 通过Id缓存查找View
     */
    private fun findChildView(id: Int): View? {
        // A cache hit skips the view-tree search.
        val cacheView = viewCache[id]
        if (cacheView != null) {
            return cacheView
        }
        val findView = view?.findViewById<View>(id)
        // Only non-null results are cached, so a lookup made before the view exists returns null
        // and is retried on the next call.
        if (findView != null) {
            viewCache[id] = findView
        }
        return findView
    }

    /**
     * 清空View缓存
     */
    override fun clearMap() {
        // Cached views belong to one view hierarchy; clearing them stops a later view from being
        // served views of the destroyed one.
        viewCache.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 当Fragment被重建时，savedInstanceState不为null，此时直接关闭Fragment
        if (savedInstanceState != null) {
            BeautyLog.logWarn(TAG, "Fragment restored from savedInstanceState, dismissing immediately")
            // A restored instance is created by the framework through the no-arg constructor, so
            // it has no dependencies; it closes itself instead of showing an empty panel.
            dismissAllowingStateLoss()
            return
        }

        BeautyLog.logInfo(TAG, "onCreate ${hashCode()}")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.liveecommercebeauty_matting_fragment_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 清空View缓存
        clearMap()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        BeautyLog.logInfo(TAG, "onDismiss ${hashCode()}")
        // Runs before the flags are reset so any open loading box is closed with the panel.
        hideLoading()
        // 关闭面板，退出编辑状态
        viewModel?.let {
            BeautyLog.logInfo("MattingEffectViewPageViewModel", "[updateIsEditEffect] isEdit=false")
            // Undoes the setEditEffect(true) made in onViewCreated, so each shown panel leaves the
            // store out of edit state when dismissed.
            // setMirrored is the store's update-edit-effect entry (it logs "[updateEditEffect]").
            it.mattingData.store.setMirrored(false)
        }
        mattingComponent?.updateMattingViewPageShow(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Because super is not called, nothing is written into outState.
        BeautyLog.logInfo(TAG, "onSaveInstanceState called, but not saving state")
        // 不调用 super.onSaveInstanceState(outState)，这样就不会保存Fragment的状态
    }

    override fun onStart() {
        super.onStart()
        // The style is chosen on every start from the current orientation. The animation style is
        // null when there is no mattingData, since beautyConfig then is null.
        if (requireContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FragmentHelper.setLandscapeDialogStyle(this, beautyConfig?.landscapeDialogAnimationStyle) { }
        } else {
            FragmentHelper.setBottomDialogStyle(this, beautyConfig?.bottomDialogAnimationStyle) { }
        }
    }

    /**
     * Fragment view创建完成
     * @param view view
     * @param savedInstanceState savedInstanceState
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        BeautyLog.logInfo(TAG, "onViewCreated ${hashCode()}")

        // 编辑模式则获取EffectConfig信息
        if (editable == true) {
            // Only edit mode registers the EffectConfig status listener; a null editable counts as
            // normal mode.
            EffectConfigUtils.setStatusListener(lifecycleScope, this, mattingData)
        }

        // 隐藏事件监听
        PanelHideEventUtils.observeHideEvents(mattingData?.store, this)

        // 显示面板，进入编辑状态
        viewModel?.let {
            BeautyLog.logInfo("MattingEffectViewPageViewModel", "[updateIsEditEffect] isEdit=true")
            it.mattingData.store.setMirrored(true)
        }

        // 通知组件面板已显示
        mattingComponent?.updateMattingViewPageShow(true)

        // 设置背景样式
        if (mattingData != null) {
            // The rounded background is applied only when a resource adapter exists; the mask
            // color varies with whether a live repository is found.
            mattingData.config.resourceAdapter?.let {
                val color = DialogUtils.getMaskColor(it, mattingData.findLiveRepository() != null)
                val mAllViewLayout = findChildView(R.id.tab_layout) as ConstraintLayout
                DialogUtils.setRoundedBackground(mAllViewLayout, color, it.getCornerRadius())
            }
        }

        // Without dependencies (framework re-creation) the panel was already dismissed in onCreate.
        val adapter = MattingEffectPagerAdapter(this, mattingData ?: return, mattingComponent ?: return)
        pagerAdapter = adapter

        // 设置ViewPage
        val viewPager = findChildView(R.id.view_pager) as ViewPager2
        viewPager.apply {
            // User input is off while the adapter is attached and the start page is set, so a
            // swipe cannot race the initial selection. offscreenPageLimit 2 keeps up to two pages
            // on each side of the current one built.
            isUserInputEnabled = false
            // 设置适配器
            this.adapter = adapter
            // 设置预缓存页面数量
            offscreenPageLimit = 2
            // 初始显示第二个页面
            setCurrentItem(1)
            // 用户可以左右滑动更改页面
            isUserInputEnabled = true

            // 添加页面Change监听
            registerOnPageChangeCallback(pageChangeListener)
        }

        // 设置标签TabLayout
        val tabLayout = findChildView(R.id.tab_type) as LiveTempTabLayout
        // Tabs are 40dp high with 12dp padding and 16-size text; unselected text is translucent
        // white and the selected tab is bold opaque white.
        tabLayout.apply {
            val tabWidth: Int = ViewGroup.LayoutParams.WRAP_CONTENT
            val tabHeight: Int = DialogUtils.dpIntToPx(40)
            itemWidth = tabWidth
            itemHeight = tabHeight
            tabPadding = DialogUtils.dpIntToPx(12)
            fontTextSize = 16f
            //设置tab字体样式
            selectTypeFace = Typeface.DEFAULT_BOLD
            textColorDef = Color.parseColor("#66FFFFFF")
            textColorSelect = Color.parseColor("#FFFFFF")

            // 设置默认选中第二个Tab
            (findChildView(R.id.view_pager) as ViewPager2).setCurrentItem(1)
            // Pager and tabs are both put on index 1 so they start in sync before the click
            // listener is attached.
            tabLayout.setCurrentItem(1)

            // TabLayout 监听点击事件
            tabClickListener = MattingTabClickListener(adapter, this@MattingEffectViewPageDialogFragment)
        }

        // 设置退出面板
        (findChildView(R.id.view_component_exit_tips) as FrameLayout).setOnClickListener(ViewClickListener(this, 0))

        // 设置右上角绿幕抠图
        (findChildView(R.id.view_component_open_green_panel) as LinearLayout).setOnClickListener(ViewClickListener(this, 1))

        // 设置绿幕入口点击
        (findChildView(R.id.tv_green_entrance) as TextView).setOnClickListener(ViewClickListener(this, 2))

        // 更新ViewPage页面抠图数据
        lifecycleScope.launchWhenCreated {
            // The fragment is already created here, so this refresh starts at once.
            viewModel?.refreshEffectGroups()
        }

        // 接收到UI配置数据
        viewModel?.effects?.let {
            // launchWhenStarted pauses these collectors while the fragment is stopped and resumes
            // them on restart.
            lifecycleScope.launchWhenStarted {
                it.collect { effectGroups ->
                    adapter.effectGroups = effectGroups
                    adapter.notifyDataSetChanged()
                    // One tab per group, titled with the group name.
                    (findChildView(R.id.tab_type) as LiveTempTabLayout).bindViewPager(viewPager) { index ->
                        effectGroups.getOrNull(index)?.name.orEmpty()
                    }
                    // Each emission replaces the adapter's groups and reselects a tab, using the
                    // panel's requested bid and a fallback tab count of 1.
                    updateTabView(1, bidSource, effectGroups)
                }
            }
        }

        // 接收到SDK当前生效的抠图数据
        viewModel?.curMattingEffectFlow?.let {
            lifecycleScope.launchWhenStarted {
                it.collect {
                    // Any emission of the live effect counts as the load having finished.
                    hideLoading()
                }
            }
        }

        // 更新当前界面是否有抠图的跟随窗口，用来判定是否显示绿屏入口
        viewModel?.hasFollowFlow?.let {
            lifecycleScope.launchWhenStarted {
                it.collect { hasFollow ->
                    setGreenEntranceEnabled(this@MattingEffectViewPageDialogFragment, !hasFollow)
                }
            }
        }

        // Component修改页面事件监听
        mattingComponent?.viewPageUpdateFlow?.let {
            lifecycleScope.launchWhenStarted {
                it.collect { stageNum ->
                    // null means no page update is pending.
                    stageNum ?: return@collect
                    viewPager.apply {
                        // Moves at most one page per emission, toward stageNum. For example, with
                        // currentItem 0 and stageNum 2, one emission lands on page 1 and the next
                        // on page 2; an equal value does nothing.
                        if (currentItem > stageNum) {
                            setCurrentItem(currentItem - 1, true)
                        } else if (currentItem < stageNum) {
                            setCurrentItem(currentItem + 1, true)
                        }
                    }
                }
            }
        }

        // 设置点击事件
        (findChildView(R.id.cl_matting_root) as ConstraintLayout).setOnClickListener(ActionClickListener2(this, 26))

        // 加载抠图数据
        lifecycleScope.launchWhenCreated {
            // Started after all collectors are registered.
            viewModel?.updateMattingData()
        }
    }

    /**
     * 关闭Loading框
     */
    private fun hideLoading() {
        BeautyLog.logInfo(TAG, "checkHideLoading mLoadingManage:$loadingManager")
        // loadingManager is nulled after hiding, so a second call only logs.
        if (null != loadingManager) {
            loadingManager?.hideLoading()
            loadingManager = null
        }
    }


    /**
     * 更新TabLayout的选中标签
     */
    internal fun updateTabView(tabCount: Int, lastBid: String?, effectGroup: List<EffectGroup>) {
        // indexOfFirst gives -1 when no group carries lastBid, including when lastBid is null and
        // every group has a bid.
        val tabIndex = effectGroup.indexOfFirst { it.bid == lastBid }
        val lastChooseGroupBid = viewModel?.let {
            // Read only for the log line below, before setMattingLastChooseGroupBid is called with
            // lastBid.
            val bid = it.getMattingLastChooseGroupBid()
            BeautyLog.logInfo("MattingPanelDialogCache", "[getMattingLastChooseGroupBid] bid:$bid")
            bid
        }
        BeautyLog.logInfo(TAG, "[updateViewPageTabView] " + "lastChooseEffectGroupBid:" + lastChooseGroupBid + ", index:" + tabIndex + ", forceGroupBid:" + bidSource + "lastBid=" + lastBid + " ; effectGroup = $effectGroup")
        // The selection is posted to run after pending layout. For groups with bids [a, b, c],
        // lastBid "b" posts TabSelectRunnable(this, 1, 0). A missing bid posts
        // TabSelectRunnable(this, tabCount, 1), which is (this, 1, 1) when called from
        // onViewCreated.
        viewModel?.setMattingLastChooseGroupBid(lastBid)

        // 设置某一个页面的值
        if (tabIndex != -1) {
            (findChildView(R.id.tab_type) as LiveTempTabLayout).post(TabSelectRunnable(this@MattingEffectViewPageDialogFragment, tabIndex, 0))
        } else {
            (findChildView(R.id.tab_type) as LiveTempTabLayout).post(TabSelectRunnable(this@MattingEffectViewPageDialogFragment, tabCount, 1))
        }
    }
}
