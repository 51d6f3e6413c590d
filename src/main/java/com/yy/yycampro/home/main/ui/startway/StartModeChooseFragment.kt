/*
 * Shows the start-way chooser as a dialog fragment with four tabs over a pager that cannot be
 * swiped, and keeps those tabs in step with live state. Launcher.show blocks a second copy, picks
 * the first tab from its argument or a saved preference, and passes it as arg_target_tab, which
 * onViewCreated reads to preselect that tab. onViewCreated starts collectors on StartModeRepo
 * flows, the login uid and the activity-shared RTMP selection view model; each one stores its
 * value in a field and calls applyTabEnable to decide which tabs can be clicked. onStart switches
 * the dialog window between a camera-only look and a blurred or dimmed backdrop as QR scanning
 * toggles. onDestroyView reports the final tab and resets the shared flags that were set when the
 * dialog opened.
 */
package com.yy.yycampro.home.main.ui.startway

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.yy.yycampro.baselib.api.home.IHomeService
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.home.databinding.StartFragmentModeChooseBinding
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.ui.guide.NewRtmpFirstGuideView
import com.yy.yycampro.home.main.ui.guide.StartWayGuideTip
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpSelectionViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.TaggedDialogFragment
import unnamed.FragmentScopeHelper
import unnamed.FragmentUtils
import unnamed.GuidePrefs
import unnamed.LiveMethodText
import unnamed.MetricsReportUtils
import unnamed.ActivityTracker
import unnamed.CommonPrefs
import unnamed.StartWayPagerAdapter
import unnamed.StartModeTabClickListener
import unnamed.StartModeTabListener
import unnamed.StatisticsReporter2
import unnamed.StringResHelper
import unnamed.TextureActionDispatcher
import unnamed.ServiceFactory
import unnamed.WindowBlurHelper

/**
 * 开播方式选择的弹窗 Fragment
 */
class StartModeChooseFragment : TaggedDialogFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView, so the !! uses below rely on being
     * called inside that window.
     */
    var binding: StartFragmentModeChooseBinding? = null
    val logTag = "StartModeChooseFragment"

    /**
     * Scoped to this fragment; its isInQRScan flow drives the window styling in onStart.
     */
    val modeViewModel: StartModeChooseViewModel by viewModels()

    /** 由 Launcher 注入：Fragment 销毁后执行 */
    var destroyCallback: (() -> Any?)? = null

    var rtmpFirstGuideView: NewRtmpFirstGuideView? = null
    override fun getTAG(): String =
        logTag

    override fun getTheme(): Int {
        return 2131951923
    }

    /**
     * Both stay null until the first emission, and applyTabEnable treats null as neither connected
     * nor connecting.
     */
    var pcLiveState: PCLiveState? = null
    var rtmpLiveState: RTMPLiveState? = null
    /**
     * Mirrors rtmpSelectionViewModel.isConfirmed and blocks the PC, NDI and HDMI tabs while true.
     */
    var isBusy = false

    /**
     * Shared with the host activity, so its confirmed flow reflects RTMP selection state held
     * outside this dialog.
     */
    val rtmpSelectionViewModel: NewRtmpSelectionViewModel by activityViewModels()

    /**
     * 根据直播状态更新 StartModeView 的点击可用状态。
     */
    fun applyTabEnable() {
        // No-op when the view is gone, so collectors that fire late during teardown do nothing.
        val area = binding?.areaBinding ?: return
        // True only when the service exists and currentStartLiveType holds 1; a missing service
        // counts as false.
        val inScreenRecord =
            AxisCenter.getService(IStartWayService::class.java)?.currentStartLiveType?.value == 1
        val inRtmpLive = rtmpLiveState == RTMPLiveState.Connected || rtmpLiveState == RTMPLiveState.Connecting
        val pcDraft = pcLiveState == PCLiveState.Connected || pcLiveState == PCLiveState.Connecting

        // Example: rtmpLiveState Connecting, isBusy false, type not 1 gives allowPc false and
        // allowOther true, so only the PC tab is locked.
        val allowPc = !isBusy && (inScreenRecord || !inRtmpLive)
        val allowOther = !inScreenRecord && !isBusy
        area.thirdModeView.setClickEnable(allowPc)
        area.secondModeView.setClickEnable(allowOther)
        area.firstModeView.setClickEnable(allowOther)
        // The RTMP tab ignores isBusy and the live type and is locked only while PC is connected
        // or connecting.
        area.fourthModeView.setClickEnable(!pcDraft)

        KLog.i(
            logTag,
            "applyTabEnable: pc=$allowPc, rtmpUiLive=$isBusy, screenRecord=$inScreenRecord" +
                    ", pcState=$pcLiveState, rtmpState=$rtmpLiveState",
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Paired with setStartModeShowing(false) in onDestroyView.
        AxisCenter.getService(IHomeService::class.java)?.setStartModeShowing(true)
        binding = StartFragmentModeChooseBinding.inflate(inflater, container, false)
        // The binding was just assigned above, so the !! cannot fail here.
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the whole fragment is destroyed, not just its view, so the callback set by
        // Launcher fires once per dialog instance.
        destroyCallback?.invoke()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Read before the binding is cleared; a missing binding is reported as "none".
        val finalTab = binding?.pager?.currentItem ?: -1
        // Same order as tabViews in onViewCreated: thirdModeView is 0 (PC), secondModeView 1
        // (NDI), firstModeView 2 (HDMI), fourthModeView 3 (RTMP).
        val tabName = when (finalTab) { 0 -> "PC"; 1 -> "NDI"; 2 -> "HDMI"; 3 -> "RTMP"; else -> "none" }
        MetricsReportUtils.reportReturnCodeWithDefaults("lout/panel/complete", extras = hashMapOf("selectedType" to tabName))
        // Undoes the tryEmit(true) from onViewCreated.
        StartModeRepo.instance.isLiveBusy.tryEmit(false)
        // Undoes setChooseDone(false) from onResume, so the flag is false only while the dialog is
        // resumed.
        AxisCenter.getService(IStartWayService::class.java)?.setChooseDone(true)
        AxisCenter.getService(IHomeService::class.java)?.setStartModeShowing(false)
        // Detaches the adapter built in onViewCreated before the binding reference is dropped.
        binding!!.pager.adapter = null
        binding = null
    }

    override fun onResume() {
        super.onResume()
        KLog.i(logTag, "onResume: ")
        AxisCenter.getService(IStartWayService::class.java)?.setChooseDone(false)
        StatisticsReporter2.reportEvent("60139375", null)
    }

    private var qrScanJob: Job? = null

    override fun onStop() {
        qrScanJob?.cancel()
        qrScanJob = null
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        // Registered on every start, with the fragment passed as owner.
        FragmentUtils.register(this, TextureActionDispatcher(27))

        qrScanJob?.cancel()
        qrScanJob = lifecycleScope.launch {
            StartModeRepo.instance
                .isInQRScan.collect { scanning ->
                    when (scanning) {
                        true -> {
                            // 扫码时仅显示相机画面，并去掉弹窗背景与遮罩
                            (ActivityTracker.b as? HomeActivity)?.showOnlyCameraView(true)
                            dialog?.window?.apply {
                                setBackgroundDrawable(ColorDrawable())
                                clearFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
                                ColorDrawable()
                                // Window attributes are applied only when reassigned, so the copy
                                // is edited and then written back through the attributes setter.
                                val params = attributes
                                params.dimAmount = 0f
                                attributes = params
                            }
                        }

                        false -> {
                            (ActivityTracker.b as? HomeActivity)?.showOnlyCameraView(false)
                            dialog?.window?.apply {
                                val params = attributes
                                // 支持跨窗口模糊时用模糊背景，否则使用 0.8 的遮罩
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && windowManager.isCrossWindowBlurEnabled) {
                                    setBackgroundDrawableResource(2131099778)
                                    addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
                                    WindowBlurHelper.applyBlurBehind(params)
                                    // With a blur behind, dimming is turned off so the blur is not
                                    // also darkened.
                                    params.dimAmount = 0f
                                } else {
                                    params.dimAmount = 0.8f
                                }
                                attributes = params
                            }
                        }

                    }
                }
        }

        // Puts the system-bar top inset on the content layout as padding and returns CONSUMED, so
        // child views never see these insets.
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.modeLayout) { v, windowInsets ->
            val finalInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(top = finalInsets.top)
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Marks the live flow as busy while the chooser is open; onDestroyView clears it.
        StartModeRepo.instance.isLiveBusy.tryEmit(true)
        MetricsReportUtils.reportReturnCodeWithDefaults("lout/panel/open", extras = hashMapOf("isLaunchPage" to "false"))
        val binding = binding!!
        val guide = binding.guideView
        val tvTitle = binding.titleText
        val viewPager = binding.pager
        // Lets the pager save its current item across state restore.
        viewPager.isSaveEnabled = true
        viewPager.adapter = StartWayPagerAdapter(this@StartModeChooseFragment)
        val areaBinding = binding.areaBinding
        val tabViews = listOf(areaBinding.thirdModeView, areaBinding.secondModeView, areaBinding.firstModeView, areaBinding.fourthModeView)
        // The list index i is the tab index that each click listener gets, and it matches the
        // pager page order.
        tabViews.forEachIndexed { i, tabView ->
            tabView.setOnClickListener(StartModeTabClickListener(binding, i, this, tabView))
        }
        viewPager.registerOnPageChangeCallback(StartModeTabListener(this, tabViews))
        // Swiping is off, so pages change only through tab clicks or setCurrentItem.
        viewPager.isUserInputEnabled = false

        // 根据外部传入的 arg_target_tab 参数选中对应 tab
        val targetTab = arguments?.getInt("arg_target_tab", -1)?.takeIf { it in 0 until 4 }
        // An argument outside 0..3, or none at all, gives null, so no tab is preselected and the
        // pager stays on its default page.
        if (targetTab != null) {
            val selectedView = tabViews[targetTab]
            selectedView.setViewSelect(true)
            // Jumps without animation so the dialog opens straight on the chosen page.
            viewPager.setCurrentItem(targetTab, false)
            KLog.i(logTag, "onViewCreated: targetTab=$targetTab from arguments")
        }

        tvTitle.setOnClickListener(LoginClickListener(this))
        val ctx = context
        if (ctx != null) {
            val guidePrefs = GuidePrefs(ctx).preferences
            val liveGuidePassed = guidePrefs.getBoolean("key_guide_step1", false)
            val srtGuideShown = guidePrefs.getBoolean("key_guide_srt_tip", false)
            // The live-options tip wins over the SRT tip, and NONE comes only when both flags are
            // set.
            val guideTip = when {
                !liveGuidePassed -> StartWayGuideTip.LIVE_OPTIONS
                !srtGuideShown -> StartWayGuideTip.SRT
                else -> StartWayGuideTip.NONE
            }
            if (guideTip != StartWayGuideTip.NONE) {
                guide.refreshTip()
            } else if (viewPager.currentItem == 0 && !guidePrefs.getBoolean("key_guide_pop_pc", false)) {
                guide.show(viewPager.currentItem)
            } else {
                guide.setVisibility(View.GONE)
            }
        }
        FragmentScopeHelper.scopeOf(this).launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                StartModeRepo.instance.channelListState.collect { channelListJson ->
                    val list = channelListJson.channels
                    // A non-empty channel list shows the icon and a subtitle built from the
                    // selection; an empty one hides the icon and shows a fixed string.
                    if (list.size > 0) {
                        binding.iconImage.setVisibility(View.VISIBLE)
                        binding.subtitleText.setText(LiveMethodText.describeSelection(requireContext(), channelListJson))
                    } else {
                        binding.iconImage.setVisibility(View.GONE)
                        binding.subtitleText.setText(StringResHelper.getString(2131886257, this@StartModeChooseFragment))
                    }
                }
            }
        }
        FragmentScopeHelper.scopeOf(this).launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                StartModeRepo.instance.pcLiveController.liveState.collect { state ->
                    areaBinding.thirdModeView.setDotVisible(state == PCLiveState.Connected)
                    pcLiveState = state
                    applyTabEnable()
                }
            }
        }
        FragmentScopeHelper.scopeOf(this).launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                StartModeRepo.instance.rtmpLiveState.collect { state ->
                    areaBinding.fourthModeView.setDotVisible(state == RTMPLiveState.Connected)
                    rtmpLiveState = state
                    applyTabEnable()
                }
            }
        }
        FragmentScopeHelper.scopeOf(this).launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                rtmpSelectionViewModel.isConfirmed.collect {
                    isBusy = it
                    applyTabEnable()
                }
            }
        }
        // Runs once at once with the initial field values, before any collector has emitted.
        applyTabEnable()
        FragmentScopeHelper.scopeOf(this).launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                StartModeRepo.instance.ndiLiveStateView.collect { state ->
                    areaBinding.secondModeView.setDotVisible(state == NDILiveState.Connected)
                }
            }
        }
        FragmentScopeHelper.scopeOf(this).launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                val loginService =
                    AxisCenter.getService(ILoginService::class.java) ?: return@repeatOnLifecycle
                loginService.getUidFlow()
                    ?.collect {
                        // A uid of 0 makes the dialog impossible to dismiss by back or outside
                        // touch until some other uid arrives.
                        if (it == 0L) {
                            this@StartModeChooseFragment.setCancelable(false)
                            KLog.i(logTag, "isCancelable false")
                        } else {
                            this@StartModeChooseFragment.setCancelable(true)
                            KLog.i(logTag, "isCancelable true")
                        }
                    }
            }
        }
    }

    /**
     * 调用登录后自动关闭弹窗
     */
    suspend fun loginAndDismiss(loginService: ILoginService) {
        KLog.i(logTag, "onViewCreated: click done 。去登录")
        // Needs the tracked activity to be a FragmentActivity for the cast to work.
        val activity = ActivityTracker.b as FragmentActivity
        if (loginService.loginSync(activity)) {
            KLog.i(logTag, "login success dismiss dialog")
            // Dismisses only when loginSync returns true; the state-loss variant lets it run even
            // after the host has saved its state.
            this.dismissAllowingStateLoss()
        }
    }

    object Launcher {

        /**
         * @param targetTab 可选的 tab 下标，传入后打开时自动选中对应 tab（0=Tab1, 1=Tab2, 2=Tab3, 3=Tab4）
         */
        fun show(fragmentManager: FragmentManager, targetTab: Int? = null) {
            val tagName = "StartModeChooseFragment"
            // The lookup uses the same tag that show() below attaches, so a second call while the
            // dialog exists does nothing.
            if (fragmentManager.findFragmentByTag(tagName) is StartModeChooseFragment) {
                KLog.i(tagName, "show: 已经存在，不打开新的弹窗")
                return
            }
            (ActivityTracker.b as? HomeActivity)?.let { activity ->
                if (activity.isLandscape) {
                    StartModeRepo.getInstance().landscapeRequested = true
                    activity.switchToPortrait(false)
                }
            }
            KLog.i(tagName, "show: 打开弹窗")
            // 优先使用传入的 targetTab，否则读取上次记忆的 tab（默认第一个）
            val tab = targetTab ?: run {
                val prefs = CommonPrefs.getInstance()
                // Returns the saved index when one is stored and otherwise 0: a saved 2 gives tab
                // 2, nothing saved reads -1 and gives 0, and no prefs instance gives 0.
                if (prefs == null || prefs.getInt("start_mood_last_selected_tab_index", -1) != -1) {
                    CommonPrefs.getInstance()?.getInt("start_mood_last_selected_tab_index", 0) ?: 0
                } else {
                    0
                }
            }
            val fragment = StartModeChooseFragment().apply {
                arguments = Bundle().apply {
                    // Always set, so onViewCreated preselects a tab whenever this value falls in
                    // 0..3.
                    putInt("arg_target_tab", tab)
                }
                // onDestroy 时回调
                destroyCallback = ServiceFactory(21)
            }
            fragment.show(fragmentManager, tagName)
        }
    }
}
