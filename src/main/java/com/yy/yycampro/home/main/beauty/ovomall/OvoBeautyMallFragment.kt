/*
 * Shows the beauty mall as a full-screen dialog: it inflates a phone or tablet layout, builds the
 * tab strip and pager, and feeds the pager from the shared view model's state flow. Listener
 * objects holding this fragment call back into checkVipAndApply, dismissAfterSaving,
 * resetBeautyConfig and onPageSelectedTask. Applying a formula is gated on VIP: when blocked,
 * pendingApplyAfterVip is set and a collector on the VIP state flow resumes the apply once state 1
 * arrives. Both apply and dismissAfterSaving hide the mall on homeViewModel, save the config to
 * the server, then dismiss, and onDestroyView emits false on ovoBeautyMallShowFlow.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.api.home.IHomeService
import com.yy.yycampro.baselib.utils.ext.showTips
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.OvoBeautyMallFragmentBinding
import com.yy.yycampro.home.main.HomeViewModel
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AxisCenter
import unnamed.TaggedDialogFragment
import unnamed.BeautyMallClickListener
import unnamed.BeautyMetricUtils
import unnamed.DeviceSupport
import unnamed.MallTab
import unnamed.MetricsReportUtils
import unnamed.NameValuePair
import unnamed.OvoBeautyTabListener
import unnamed.PaddingInsetsListener
import unnamed.ServiceAccessor
import unnamed.TextureActionDispatcher
import unnamed.TouchDispatcher

/**
 * Ovo 美颜商城全屏弹窗页面
 */
class OvoBeautyMallFragment : TaggedDialogFragment() {

    /**
     * Scoped to the host activity, so the selected item, original config and face screenshot read
     * by applySelectedBeautyFormula belong to the activity rather than to this dialog's view.
     */
    val beautyViewModel: OvoBeautyMallViewModel by activityViewModels()

    /** 首页 VM */
    val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * Assigned in onCreateView and set to null in onDestroyView; every binding!! below throws if
     * it runs outside that window.
     */
    var binding: OvoBeautyMallFragmentBinding? = null

    /**
     * Created in setupTabsAndPager; Success states reach it through a safe call.
     */
    var pagerAdapter: OvoMallDataPagerAdapter? = null

    /**
     * 标记：当前是否有一次“应用美颜”操作等待 VIP 开通后继续执行。
     * 场景：用户点击“应用美颜”时未开通 VIP → 弹出开通引导；之后监听到 VIP 状态为 1 时，消费该标记并继续应用。
     */
    var pendingApplyAfterVip: Boolean = false

    override fun getTheme() = R.style.Theme_App_Home_FullScreen

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view returned by super is ignored; the inflated layout below is what this dialog
        // shows.
        super.onCreateView(inflater, container, savedInstanceState)

        // Start mode is switched on for the lifetime of this view and back off in onDestroyView; a
        // null service skips both calls.
        val homeService = AxisCenter.get(IHomeService::class.java)
        homeService?.setStartModeShowing(true)

        // 选择布局
        val layoutId = if (DeviceSupport.deviceInfo?.isTablet() == true)
            // A null device info or a non-tablet device falls to the phone layout; both layouts
            // are bound by the same binding class, so they must share the view ids used in this
            // class.
            R.layout.ovo_beauty_mall_fragment_tablet
        else
            R.layout.ovo_beauty_mall_fragment

        val layout = inflater.inflate(layoutId, container, false)
        binding = OvoBeautyMallFragmentBinding.bind(layout)

        // Non-null here because binding was assigned on the line above.
        KLog.i(TAG, "onCreateView: tag=${binding!!.rootLayout.tag}")

        return binding!!.rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val homeService = AxisCenter.get(IHomeService::class.java)
        homeService?.setStartModeShowing(false)
        binding = null

        KLog.i("HomeViewModel", "updateOvoBeautyMallShow false")
        // tryEmit does not suspend, so it can be called from this non-coroutine callback.
        homeViewModel.ovoBeautyMallShowFlow.tryEmit(false)
    }

    override fun onResume() {
        super.onResume()
        KLog.i(TAG, "onResume")
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so tracking and the window setup below are reapplied each time the
        // dialog becomes visible again.
        ActivityTracker.track(this, TextureActionDispatcher(3))

        dialog?.window?.let {
            // A transparent background with MATCH_PARENT size lets the layout fill the whole
            // window without the default dialog frame.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        if (DeviceSupport.deviceInfo?.isTablet() == true) {
            dialog?.window?.let { window ->
                WindowCompat.getInsetsController(window, window.decorView).apply {
                    hide(WindowInsetsCompat.Type.systemBars())
                    // On tablets the system bars stay hidden; a swipe shows them only transiently.
                    systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // rootLayout 与 contentLayout 分别处理窗口 insets
        binding?.rootLayout?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it, PaddingInsetsListener(0))
        }
        binding?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it.contentLayout, PaddingInsetsListener(1))
        }

        // 初始化 Tab 和 ViewPager
        setupTabsAndPager()

        binding!!.backImage.setOnClickListener { dismissAllowingStateLoss() }
        binding!!.shareImage.setOnTouchListener(TouchDispatcher(this, 4))
        binding!!.container.setOnClickListener(BeautyMallClickListener(this, 0))
        binding!!.titleText.setOnClickListener(BeautyMallClickListener(this, 1))

        lifecycleScope.launch {
            // Success pushes all items into the page currently shown, e.g. pager on page 0 with 5
            // items gives updatePageData(0, items); Loading and Error only log.
            beautyViewModel.state.collect { state ->
                when (state) {
                    is MallDataState.Loading -> {
                        KLog.i(TAG, "observeData Loading")
                    }
                    is MallDataState.Success -> {
                        val currentPage = binding!!.viewPager.currentItem
                        KLog.i(TAG, "observeData Success, currentPage=$currentPage, size=${state.items.size}")
                        pagerAdapter?.updatePageData(currentPage, state.items)
                    }
                    is MallDataState.Error -> {
                        KLog.e(TAG, "observeData Error: 数据为空")
                    }
                }
            }
        }

        // 订阅 VIP 状态变化（页面 RESUMED 时收集）：
        // 状态为 1 且有 [pendingApplyAfterVip] 标记时，消费标记并调用 applySelectedBeautyFormula()。
        ServiceAccessor.vipService()?.let { vipService ->
            val vipStateFlow = vipService.vipState
            // Collection pauses whenever the fragment is below RESUMED, so a queued apply runs
            // only once the page is resumed.
            lifecycleScope.launchWhenResumed {
                vipStateFlow.collect { state ->
                    KLog.i(TAG, "observeVipService state=$state, pendingApplyAfterVip=$pendingApplyAfterVip")
                    if (state == 1 && pendingApplyAfterVip) {
                        // The flag is cleared before launching, so a repeated state 1 emission
                        // does not start a second apply.
                        pendingApplyAfterVip = false
                        lifecycleScope.launch {
                            applySelectedBeautyFormula()
                        }
                    }
                }
            }
        }

        // The metrics call is wrapped so that an exception from reporting cannot abort view setup.
        try {
            KLog.i("BeautyMetricsReporter", "已进入美颜鹰眼上报方法，uri=brec/panel/show")
            MetricsReportUtils.report(14, "brec/panel/show", 0L, null, null)
            KLog.i("BeautyMetricsReporter", "美颜鹰眼上报调用成功，uri=brec/panel/show")
        } catch (e: Exception) {
            KLog.e("BeautyMetricsReporter", "美颜鹰眼上报调用失败，uri=brec/panel/show", e)
        }

        // 初始化数据
        lifecycleScope.launch {
            // Launched after the collectors, so loaded data reaches an adapter that already
            // exists.
            beautyViewModel.loadBeautyFormulaData()
        }
    }

    /**
     * 页面切换时调用，加载对应 Tab 的数据
     */
    suspend fun loadDataForTab(position: Int) {
        KLog.i(TAG, "loadDataForTab position=$position")
        // position indexes tabItems directly, so it must lie within the tab list; with one tab
        // only 0 is valid.
        when (tabItems[position].type) {
            MallTabType.BEAUTY_FORMULA -> beautyViewModel.loadBeautyFormulaData()
            else -> beautyViewModel.loadBeautyFormulaData()
        }
    }

    /**
     * 检查 VIP 并应用美颜
     * - 已开通：应用美颜
     * - 未开通：设置 pendingApplyAfterVip=true，弹出开通引导；已上报 brec/vip/blocked
     */
    fun checkVipAndApply() {
        val vipService = ServiceAccessor.vipService()
        // A missing VIP service counts as not VIP and takes the blocked path.
        val hasVip = vipService?.isVip() ?: false
        if (hasVip) {
            lifecycleScope.launch {
                applySelectedBeautyFormula()
            }
        } else {
            // Set before the guide dialog is shown so the VIP collector in onViewCreated can
            // finish the apply when the state becomes 1.
            pendingApplyAfterVip = true
            try {
                KLog.i("BeautyMetricsReporter", "已进入美颜鹰眼上报方法，uri=brec/vip/blocked")
                MetricsReportUtils.report(4, "brec/vip/blocked", 0L, "-3", hashMapOf("scene" to "beautyRecipe"))
                KLog.i("BeautyMetricsReporter", "美颜鹰眼上报调用成功，uri=brec/vip/blocked")
            } catch (e: Exception) {
                KLog.e("BeautyMetricsReporter", "美颜鹰眼上报调用失败，uri=brec/vip/blocked", e)
            }
            val isTablet = DeviceSupport.deviceInfo?.isTablet() == true
            ServiceAccessor.vipService()?.showVipGuideDialog(15, isTablet)
            // Requests a fresh VIP status; this method does not wait for it, the state collector
            // acts on the result.
            ServiceAccessor.vipService()?.queryVip()
        }
    }

    // ==================== Tab 和 ViewPager 相关 ====================

    /** Tab 列表数据 */
    internal val tabItems = arrayListOf<MallTab>()

    /**
     * 初始化 Tab 和 ViewPager
     */
    private fun setupTabsAndPager() {
        // 美颜配方 Tab
        val beautyTab = MallTab(
            title = getString(R.string.x_mall_ovo_tab_beauty),
            type = MallTabType.BEAUTY_FORMULA
        )
        // Tab strip order follows tabItems, so a tab index equals the pager position used by
        // loadDataForTab.
        tabItems.add(beautyTab)

        //设置Tab
        for (item in tabItems) {
            val tab = binding!!.tabLayout.newTab().setText(item.title)
            binding!!.tabLayout.addTab(tab)
        }

        // Adapter 设置Tab
        pagerAdapter = OvoMallDataPagerAdapter(this, tabItems)
        with(binding!!.viewPager) {
            adapter = pagerAdapter
            // Keeps one neighbouring page alive on each side of the current one.
            offscreenPageLimit = 1
        }

        // Tab selection and page changes are linked both ways: onPageSelectedTask selects the
        // matching tab when a page is selected.
        binding!!.tabLayout.addOnTabSelectedListener(OvoBeautyTabListener(this@OvoBeautyMallFragment))

        // ViewPager 页面切换监听
        binding!!.viewPager.registerOnPageChangeCallback(PageLinkageListener(this@OvoBeautyMallFragment))
    }

    /**
     * 应用当前选中的美颜配方：
     * 1. 若当前有选中项，上报 brec/item/apply
     * 2. 将原始美颜配置交给 HomeViewModel
     * 3. 保存美颜配置，上报 brec/item/apply/result 后关闭页面
     */
    internal suspend fun applySelectedBeautyFormula() {
        // A null selection still proceeds through forwarding, saving and dismissing; only the item
        // metrics are skipped.
        val selectedItem = beautyViewModel.selectedOvoMallItem

        /**
         * 点击”应用“时上报
         */
        val applyStartMs = SystemClock.elapsedRealtime()
        if (selectedItem != null) {
            val itemName = selectedItem.name
            val itemId = selectedItem.id.toString()
            try {
                KLog.i("BeautyMetricsReporter", "已进入美颜鹰眼上报方法，uri=brec/item/apply")
                MetricsReportUtils.report(
                    6, "brec/item/apply", 0L, null,
                    BeautyMetricUtils.createProductParams(itemName, itemId)
                )
                KLog.i("BeautyMetricsReporter", "美颜鹰眼上报调用成功，uri=brec/item/apply")
            } catch (e: Exception) {
                KLog.e("BeautyMetricsReporter", "美颜鹰眼上报调用失败，uri=brec/item/apply", e)
            }
        }

        val homeViewModel = homeViewModel

        val oldConfig = beautyViewModel.currentUserConfig
        if (oldConfig == null) {
            // Without an original config nothing is emitted to HomeViewModel, but the save and
            // dismiss below still run.
            KLog.e("HomeViewModel", "willApplyOvoBeautyMallItem empty origBeautyConfig")
        } else {
            // A missing screenshot is sent as an empty string rather than null.
            val out = NameValuePair(oldConfig, beautyViewModel.faceScreenShotB64 ?: "")
            homeViewModel.ovoBeautyMallApplyFlow.tryEmit(out)
        }

        homeViewModel.updateOvoBeautyMallHide()

        // 保存美颜配置并上报结果，不随页面关闭而取消
        withContext(NonCancellable) {
            val result = beautyViewModel.saveBeautyToServer(isUsedB = true)
            if (selectedItem != null) {
                val itemName = selectedItem.name
                val itemId = selectedItem.id.toString()
                val resultCode = if (result.success) {
                    "0"
                } else {
                    // Success gives "0"; a failure with errorCode 7 gives "7", and a failure with
                    // errorCode 0 or null gives "-1".
                    result.errorCode?.takeIf { it != 0 }?.toString() ?: "-1"
                }
                val elapsedMs = SystemClock.elapsedRealtime() - applyStartMs
                val errorDomain = result.errorDomain
                try {
                    KLog.i("BeautyMetricsReporter", "已进入美颜鹰眼上报方法，uri=brec/item/apply/result")
                    val params = BeautyMetricUtils.createProductParams(itemName, itemId)
                    // Error details are attached only on failure; with errorCode 0 the result code
                    // is "-1" while params still carry errorCode "0".
                    if (resultCode != "0") {
                        if (errorDomain != null) {
                            params["errorDomain"] = errorDomain
                        }
                        result.errorCode?.let { params["errorCode"] = it.toString() }
                    }
                    MetricsReportUtils.reportWithElapsed(elapsedMs, "brec/item/apply/result", resultCode, params)
                    KLog.i("BeautyMetricsReporter", "美颜鹰眼上报调用成功，uri=brec/item/apply/result")
                } catch (e: Exception) {
                    KLog.e("BeautyMetricsReporter", "美颜鹰眼上报调用失败，uri=brec/item/apply/result", e)
                }
            }
        }

        // Allows state loss because this can run after the host has saved its instance state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss()
    }

    /**
     * 不应用配方直接退出：保存美颜配置（isUser=false）后关闭页面
     */
    suspend fun dismissAfterSaving() {
        // Same hide, save and dismiss order as applying, but with isUser=false and no metrics.
        homeViewModel.updateOvoBeautyMallHide()

        beautyViewModel.saveBeautyToServer(isUsedB = false)

        dismissAllowingStateLoss()
    }

    suspend fun onPageSelectedTask(listener: PageLinkageListener, position: Int) {

        // The listener is notified before the tab is selected and the tab's data is loaded.
        PageLinkageListener.notifySelected(listener, position)

        KLog.i(TAG, "onPageSelected position=$position")
        // getTabAt returns null for a position outside the tab list.
        val tab = binding!!.tabLayout.getTabAt(position)
        binding!!.tabLayout.selectTab(tab, true)

        //页面切换时，执行数据加载
        loadDataForTab(position)
    }

    /** 重置美颜配置：按结果上报 brec/item/reset，业务完成后提示 */
    suspend fun resetBeautyConfig() {
        // The outcome flags are independent: metrics depend on metricsReportable, the tip on
        // businessCompleted.
        val outcome = beautyViewModel.resetOriginUserConfig()

        if (outcome.metricsReportable) {
            val result = outcome.metricsSuccess
            try {
                KLog.i("BeautyMetricsReporter", "已进入美颜鹰眼上报方法，uri=brec/item/reset")
                MetricsReportUtils.report(
                    4, "brec/item/reset", 0L, if (result) "0" else "-1",
                    hashMapOf("scope" to "all")
                )
                KLog.i("BeautyMetricsReporter", "美颜鹰眼上报调用成功，uri=brec/item/reset")
            } catch (e: Exception) {
                KLog.e("BeautyMetricsReporter", "美颜鹰眼上报调用失败，uri=brec/item/reset", e)
            }
        }

        if (outcome.businessCompleted) {
            // 重置成功提示
            val resetTips = getString(R.string.x_mall_ovo_reset_success_tips)
            resetTips.showTips(false)
        }
    }

    companion object {
        const val TAG = "OvoBeautyMallFragment"
    }
}
