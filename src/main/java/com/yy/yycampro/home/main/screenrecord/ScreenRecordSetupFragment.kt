/*
 * Runs the screen-recording live setup page. It asks for screen-capture permission through the
 * system MediaProjection intent and moves a small integer view state: 1 at rest or after a
 * failure, 3 while the permission intent is pending, 2 once permission is granted, and 4 while
 * stopping. It mirrors that state into the sibling ScreenRecordFragment and reports how each
 * attempt ended. Three coroutines tied to the view collect the channel list, the service's record
 * state and the resource-library edit flag, and each one ends in refreshControls. Stopping goes
 * through one shared future that exitScreenRecord awaits before it removes both fragments and
 * restores the camera mode.
 */
package com.yy.yycampro.home.main.screenrecord

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.FragmentScreenRecord2Binding
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.impl.thunder.texture.api.ScreenRecordCaptureSize
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.BindingFragment
import unnamed.LiveMethodText
import unnamed.MetricsReportUtils
import unnamed.ScreenRecordFragment
import unnamed.StatisticsReporter2
import unnamed.ViewUtils
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CompletableFuture

/**
 * 屏幕录制直播设置页。
 */
class ScreenRecordSetupFragment : BindingFragment<FragmentScreenRecord2Binding>(R.layout.fragment_screen_record2) {

    companion object {
        private const val TAG = "ScreenRecordFragment2"
    }

    /**
     * Scoped to the activity, so this is the same HomeViewModel instance the host activity and its
     * other fragments use.
     */
    private val homeViewModelLazy: HomeViewModel by activityViewModels()

    /**
     * Starts at 1 so the controls come up at rest; only setViewState writes it, and
     * refreshControls reads it.
     */
    private var viewState = 1
    /**
     * Seconds shown by the live timer; it is reset to 0 each time a new timer job starts in state
     * 2.
     */
    internal var timerElapsed = 0L
    private var timerJob: Job? = null
    /**
     * Holds the elapsedRealtime of the latest start, which is used for the reported cost time. A
     * value of 0 means no start has happened yet, and onStopDirectClicked ignores clicks in that
     * case.
     */
    private var lastStartTime = 0L
    private var lastClickTime = 0L

    /**
     * Makes the live-destination event fire once per idle period; setViewState(1) clears it.
     */
    private var hasReportedLive = false
    private var projectionManager: MediaProjectionManager? = null

    private var cachedFlag: Boolean? = null

    /** 本次录屏尝试的 ID；上报结果后清空。 */
    private var attemptId: String? = null

    /**
     * Registered as a property initializer so the launcher exists before the fragment is created,
     * as the Activity Result API requires. A cancel only resets the view and reports nothing, so
     * attemptId stays set until the next start replaces it.
     */
    private val screenCaptureLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        KLog.i(TAG, "screen capture intent callback")
        // Success needs both RESULT_OK and a non-null data intent; an OK result with no data falls
        // through to the system_error branch.
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            // The consent result goes to the record service, which starts the foreground
            // ScreenCaptureService; a start it cannot make is thrown back here.
            val run = try {
                checkNotNull(AxisCenter.serviceLookup.getService(IScreenRecordService::class.java))
                    .startScreenCaptureRun(result.resultCode, result.data!!)
            } catch (e: Exception) {
                KLog.e(TAG, "startScreenCaptureRun failed", e)
                null
            }
            if (run == null) {
                reportResult("error", "system_error")
                setViewState(1)
                return@registerForActivityResult
            }
            captureRun = run
            // A new run gets its own stop; the last run's finished stop is not reused for it.
            stopFuture = null
            reportResult("ok", "success")
            setViewState(2)
        } else if (result.resultCode == Activity.RESULT_CANCELED) {
            KLog.i(TAG, "ScreenRecordFragment2 user cancelled screen capture")
            setViewState(1)
        } else if (result.resultCode == Activity.RESULT_FIRST_USER) {
            reportResult("error", "permission_denied")
            setViewState(1)
        } else {
            reportResult("error", "system_error")
            KLog.e(TAG, "ScreenRecordFragment2 onActivityResult resultCode = ${result.resultCode}")
            setViewState(1)
        }
    }

    // ========== 上报 ==========

    private fun reportResult(status: String, reason: String) {
        // Returns early when there is nothing to report, because each attempt is reported at most
        // once; a second result for the same attempt finds attemptId already cleared.
        if (attemptId == null) {
            return
        }
        // buildReportParams reads attemptId, so attemptId must still be set here and is only
        // cleared at the end.
        val params = buildReportParams().apply { put("status", status) }
        // Measured from startScreenRecord: a start at 10000 ms elapsed and a result at 12500 ms
        // gives 2500. With no recorded start it reports 0.
        val costTime = if (lastStartTime > 0) SystemClock.elapsedRealtime() - lastStartTime else 0L
        MetricsReportUtils.reportReturnCode(costTime, "sliv/start/result", reason, params)
        attemptId = null
    }

    private fun buildReportParams(): HashMap<String, String> {
        val micVolume = queryMicVolume()

        // Reports "landscape" only when the host is a HomeActivity in landscape; any other host
        // counts as portrait.
        val orientation = if (activity is HomeActivity && (activity as HomeActivity).isLandscape) "landscape" else "portrait"

        return hashMapOf(
            "useMic" to homeViewModelLazy.isMicActive().toString(),
            "micVolume" to (micVolume ?: 0).toString(),
            "orientation" to orientation,
            "attemptID" to (attemptId ?: ""),
        )
    }

    private fun queryMicVolume(): Int? {
        val thunderApi = AxisCenter.serviceLookup.getService(IThunderApi::class.java)
        // Returns null when the IThunderApi service is not registered or its mic-volume value is
        // null.
        return thunderApi?.getMicVolume()?.value
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fetched once on attach; startScreenRecord's checkNotNull throws if the system service
        // was unavailable.
        this.projectionManager = context.getSystemService(MediaProjectionManager::class.java)
    }

    /** 当前录屏任务。 */
    private var captureRun: ScreenCaptureRun? = null
    /**
     * 录屏真实退出的 future：[captureRun].stopAsync 结束后才完成。
     */
    private var stopFuture: CompletableFuture<Unit>? = null
    /** onViewCreated / onDestroyView 时递增，旧协程据此跳过过期恢复。 */
    private var viewGeneration = 0L
    private var pendingTime = -1L
    /** onDestroyView 次数。 */
    private var destroyCount = 0L;

    private var recording = false

    override fun onDestroy() {
        super.onDestroy();
        KLog.i(TAG, "onDestroy");
    }

    override fun onDestroyView() {
        // Bumped first so an exit coroutine still awaiting the stop sees a changed generation and
        // skips fragment removal and the camera restore.
        viewGeneration++
        destroyCount++
        recording = false
        // Runs before super so the view still exists, which lets stopRecording show state 4 when a
        // capture task is held.
        stopRecording()
        super.onDestroyView()
        KLog.i(TAG, "onDestroyView")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Changing the generation on each new view makes any pending exit work from an earlier
        // view stale.
        viewGeneration++

        binding?.iconOne?.setOnClickListener(ClickDispatcher(this, 1))

        binding?.textOne?.setOnClickListener { startScreenRecord() }

        binding?.textTwo?.setOnClickListener { startScreenRecord() }

        binding?.panelLayout?.setOnClickListener { openSkillPanel() }

        binding?.layoutTwo?.setOnClickListener { openSkillPanel() }

        binding?.layoutThree?.setOnClickListener { openSkillPanel() }

        binding?.layoutOne?.setOnClickListener { startScreenRecord() }

        binding?.layoutFive?.setOnClickListener { onStopDirectClicked(it) }

        // Marks the start type as 1 for both the start-way service and the texture pipeline;
        // exitScreenRecord sets both back to 0. collectScreenRecordState only stops recording on
        // state 10 while the type is 1.
        AxisCenter.serviceLookup.getService(IStartWayService::class.java)?.setCurrentStartLiveType(1)
        TextureFrameFacade.instance?.onStartLiveTypeChanged(1)

        // 录屏设置页期间，给 ScreenRecordFragment 的 sizeWidget 盖上一层底色并锁定比例
        val fm = activity?.supportFragmentManager
        val ssf = fm?.findFragmentByTag("ScreenRecordFragment") as? ScreenRecordFragment
        val sizeWidget = ssf?.binding?.sizeWidget
        // Only runs when the sibling ScreenRecordFragment and its binding exist; otherwise the
        // cover and ratio lock are skipped.
        if (sizeWidget != null) {
            sizeWidget.ratioLocked = true
            val cover = View(sizeWidget.context)
            cover.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            cover.setBackgroundColor(Color.parseColor("#0E182B"))
            sizeWidget.container.addView(cover)
            sizeWidget.setSelectedState(false)
            sizeWidget.post {
                val widgetWidth = sizeWidget.width
                // Runs only for a positive width, and the aspect ratio is width over height, so
                // 320 by 180 gives about 1.78.
                if (widgetWidth > 0) {
                    sizeWidget.aspectRatio = widgetWidth.toFloat() / sizeWidget.height
                    // The offsets and translations return to 0 before the layout rect is synced,
                    // so the sync works from the reset state.
                    sizeWidget.dragOffsetX = 0f
                    sizeWidget.dragOffsetY = 0f
                    sizeWidget.translationX = 0f
                    sizeWidget.translationY = 0f
                    sizeWidget.syncScreenRecordLayoutRect()
                }
                // The selected state follows dragging on every run, including when the width is 0.
                sizeWidget.setSelectedState(sizeWidget.dragging)
            }
        }

        // Each collector runs in its own coroutine because each collect suspends for as long as
        // its flow emits; all of them are cancelled with the view lifecycle.
        viewLifecycleOwner.lifecycleScope.launch {
            collectAllLiveConnectedInfo()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            collectScreenRecordState()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            collectResourceLibEdit()
        }

        // Resets the service's record state to 0 before the page shows its first view state.
        AxisCenter.serviceLookup.getService(IScreenRecordService::class.java)?.setScreenRecordState(0);
        setViewState(1);
        // Applies the capture config and margins for the current orientation once, when the view
        // is created.
        updateOrientation((activity as? HomeActivity)?.isLandscape == true)
        StatisticsReporter2.reportEvent("60142361", null)
        // 屏幕录制设置页曝光上报
        MetricsReportUtils.reportReturnCodeWithDefaults(
            6,
            "sliv/setup/show",
            0L,
            null,
            hashMapOf("orientation" to if ((activity as? HomeActivity)?.isLandscape == true) "landscape" else "portrait"),
        )
    }

    /**
     * 退出录屏模式：等录屏真实退出后移除录屏页面并恢复相机。
     */
    private fun exitScreenRecord() {
        // Does nothing when the host is not a HomeActivity.
        val homeActivity = activity as? HomeActivity ?: return
        val exit = stopRecording()
        val owner = viewGeneration
        // Launched in the activity's scope so the wait for the stop can outlive this fragment's
        // view; the generation check below decides whether the result is still wanted.
        homeActivity.lifecycleScope.launch { exitRecording(exit, this@ScreenRecordSetupFragment, owner, homeActivity) }
    }

    /** The back click's names (ClickDispatcher kind 1) for the page state and the exit's steps. */
    internal val state get() = viewState
    internal val sessionId get() = viewGeneration
    internal fun switchState(state: Int) = setViewState(state)
    internal fun prepareExit() = stopRecording()

    internal suspend fun exitRecording(exit: CompletableFuture<Unit>, fragment: ScreenRecordSetupFragment, owner: Long, homeActivity: HomeActivity) {
        with(fragment) {
            try {
                // If the stop future fails or the coroutine is cancelled, control returns here
                // without restoring the camera.
                exit.await()
            } catch (e: Throwable) {
                KLog.e(TAG, "录屏尚未真实退出，不恢复Camera", e)
                return
            }
            // Skips everything, including the camera restore, when the fragment was detached or
            // its view was destroyed or recreated during the wait.
            if (!isAdded || view == null || viewGeneration != owner) {
                return
            }
            val currentActivity = activity as? HomeActivity
            if (currentActivity == null) {
                KLog.e(TAG, "activity is not HomeActivity; return")
            } else {
                val transaction = currentActivity.supportFragmentManager.beginTransaction()
                transaction.remove(this@ScreenRecordSetupFragment)
                val screenRecordFragment = currentActivity.supportFragmentManager.findFragmentByTag("ScreenRecordFragment")
                if (screenRecordFragment != null) {
                    transaction.remove(screenRecordFragment)
                }
                // State loss is allowed because this commit can run after the activity has saved
                // its state while the stop was pending.
                transaction.commitAllowingStateLoss()
                activity?.findViewById<View>(R.id.home_camera_bottom_ll_record)?.visibility = View.GONE
                AxisCenter.serviceLookup.getService(IStartWayService::class.java)
                    ?.setCurrentStartLiveType(0)
                TextureFrameFacade.instance?.onStartLiveTypeChanged(0)
            }
            // Runs on every path where the generation is still current, including the branch that
            // logs a non-HomeActivity host.
            homeViewModelLazy.restoreCameraModeAfterScreenRecord(homeActivity.isLandscape)
            KLog.i(TAG, "restore camera after screen record: uiLandscape=${homeActivity.isLandscape}")
        }
    }

    private fun startScreenRecord() {
        // State 3 is set before the permission intent launches, so the controls already show the
        // pending layout when the result callback arrives.
        setViewState(3)

        lastStartTime = SystemClock.elapsedRealtime()
        // A fresh ID marks a new attempt that reportResult may report once.
        attemptId = UUID.randomUUID().toString()
        val manager = checkNotNull(projectionManager)
        screenCaptureLauncher.launch(manager.createScreenCaptureIntent())
    }

    private fun openSkillPanel() {
        (activity as? HomeActivity)?.showSkillPanel()
    }

    private fun onStopDirectClicked(view: View) {
        // Ignores clicks before any start; after a start it returns to state 1 at once and leaves
        // the stop running in the background.
        if (lastStartTime <= 0) return
        setViewState(1)
        stopRecording()
    }

    /**
     * 结束录屏；返回录屏真实退出后完成的 future。
     */
    internal fun stopRecording(): CompletableFuture<Unit> {
        KLog.i(TAG, "用户点击结束录屏直播")
        // Until the next run starts (which clears stopFuture), every later call reuses it. While it
        // is unfinished, stopAsync is forwarded again.
        stopFuture?.let {
            if (!it.isDone) {
                // 已在停止流程中：尚未完成时再转发一次 stop
                captureRun?.stopAsync()
            }
            // Callers get a derived stage, so completing or cancelling it cannot change the stored
            // future.
            return it.thenApply { Unit }
        }
        // Throws IllegalStateException if the screen record service is not registered, before any
        // future is created.
        checkNotNull(AxisCenter.serviceLookup.getService(IScreenRecordService::class.java))

        val stopFuture = CompletableFuture<Unit>()
        // Stored before the stop starts so that calls made during the stop take the reuse branch
        // above.
        this.stopFuture = stopFuture

        val run = captureRun
        // State 4 is shown only when a capture task exists and the view is still attached.
        if (run != null && isAdded && view != null) {
            setViewState(4)
        }

        // 停止底层捕获；run 为空时视为已停止
        (run?.stopAsync()
            ?: CompletableFuture.completedFuture(Unit)
            ).whenComplete { _, t ->
            if (t != null) {
                KLog.e(TAG, "stopAsync failed: $t");
            }
            // Identity check so a capture task set while this stop was running is not cleared.
            if (captureRun === run) {
                captureRun = null
            }
            // Completes normally even when stopAsync failed; the error is only logged, so waiters
            // such as exitScreenRecord go on to the restore.
            stopFuture.complete(Unit)
            // The stop is over: a page still showing it (state 4) is at rest again, its back offered.
            android.os.Handler(android.os.Looper.getMainLooper()).post { if (viewState == 4 && view != null) setViewState(1) }
        }
        return stopFuture.thenApply { Unit }
    }

    /** 按横竖屏更新录屏配置以及相关控件布局。 */
    private fun updateOrientation(isLandscape: Boolean) {
        val screenRecordService = AxisCenter.serviceLookup.getService(IScreenRecordService::class.java)
        val dp = resources.displayMetrics.density
        // The config value before the update, read only for the log line.
        val before = screenRecordService?.screenRecordConfig?.value
        KLog.i("ScreenRecordFragment2", "updateOrientation start isLandscape=$isLandscape configBefore=$before")

        // 画布 1080p，采集尺寸为对应方向的 720p
        val (canvasW, canvasH, captureW, captureH) = if (isLandscape)
            // The canvas is fixed at 1920x1080 or 1080x1920 for the orientation; the capture size
            // comes from the matching ScreenRecordCaptureSize entry.
            Quadruple(1920, 1080, ScreenRecordCaptureSize.LANDSCAPE_720P.width, ScreenRecordCaptureSize.LANDSCAPE_720P.height)
        else
            Quadruple(1080, 1920, ScreenRecordCaptureSize.PORTRAIT_720P.width, ScreenRecordCaptureSize.PORTRAIT_720P.height)
        screenRecordService?.updateOrientationConfig(
            isLandscape, canvasW, canvasH, captureW, captureH, )

        val fm = activity?.supportFragmentManager
        val ssf = fm?.findFragmentByTag("ScreenRecordFragment") as? ScreenRecordFragment
        ssf?.let { f ->
            val fdp = f.resources.displayMetrics.density

            // 同步 ScreenRecordFragment 内 iconView 的方向图标与 sizeWidget 的顶部偏移
            val targetIconRes = if (isLandscape) R.drawable.ic_screen_record_landscape else R.drawable.ic_screen_record_portrait
            f.binding?.iconView?.setImageResource(targetIconRes)
            val ssBinding = f.binding
            if (ssBinding != null) {
                val widget = ssBinding.sizeWidget
                val lp = widget.layoutParams as? ConstraintLayout.LayoutParams
                if (lp != null) {
                    val targetTopDp = if (isLandscape) 32 else 62
                    // Converts dp to px with rounding: at density 2.75, 62 dp gives 170.5 + 0.5,
                    // which truncates to 171 px.
                    lp.topMargin = (targetTopDp * fdp + 0.5f).toInt()
                    // The params are assigned back so the view requests a new layout with the
                    // changed margin.
                    widget.layoutParams = lp
                }
            }
        }

        // 诊断日志：widget 实际测量和变换状态
        val widget: View? = ssf?.binding?.sizeWidget
        // Unmeasured or missing widgets log -1 for their sizes; the translation defaults to 0.
        val wLogical = widget?.width ?: -1
        val hLogical = widget?.height ?: -1
        val wLp = widget?.layoutParams?.width ?: -1
        val hLp = widget?.layoutParams?.height ?: -1
        val tx = widget?.translationX ?: 0f
        val ty = widget?.translationY ?: 0f
        KLog.i("ScreenRecordFragment2",
            "updateOrientation afterFragment isLandscape=$isLandscape widgetMeasured=${wLogical}x${hLogical} widgetLp=${wLp}x${hLp} widgetTranslation=(${tx},${ty})"
        )

        // Stops silently when this fragment's binding or footer params are missing; the service
        // config and the sibling widget have already been updated.
        val binding = binding ?: return
        val layoutParams = binding.footerLayout.layoutParams as? ConstraintLayout.LayoutParams ?: return
        val marginTopDp = if (isLandscape) 5 else 30
        // At density 3.0, 5 dp becomes 15 px in landscape and 30 dp becomes 90 px in portrait.
        layoutParams.topMargin = (marginTopDp * dp + 0.5f).toInt()
        binding.footerLayout.layoutParams = layoutParams
    }

    /**
     * A data class so the if-expression in updateOrientation can be destructured into four values
     * through the generated component functions.
     */
    data class Quadruple(val first: Int, val second: Int, val third: Int, val fourth: Int)

    /**
     * 按 viewState 与资源库编辑状态刷新底部控制项可见性。
     */
    private fun refreshControls() {
        val resourceLibService = AxisCenter.serviceLookup.getService(IResourceLibraryService::class.java)
        /**
         * Counts as having material only when the edit flow's current value is true; a missing
         * service or flow counts as none.
         */
        val hasMaterial = resourceLibService?.getResourceLibEditFlow()?.value == true
        val state = viewState
        /**
         * Each branch sets only the controls it cares about, so controls not named in a state keep
         * their last visibility.
         */
        if (state == 1) {
            binding?.layoutFour?.visibility = View.GONE
            // Leaving for state 1 or 4 cancels the timer; state 3 leaves a running timer alone.
            timerJob?.cancel(); timerJob = null
            binding?.textOne?.visibility = View.GONE
            binding?.layoutFive?.visibility = View.INVISIBLE
            binding?.panelLayout?.visibility = View.INVISIBLE
            binding?.textTwo?.visibility = if (hasMaterial) View.GONE else View.VISIBLE
            binding?.iconOne?.visibility = if (hasMaterial) View.GONE else View.VISIBLE
            binding?.layoutOne?.visibility = View.VISIBLE
        } else if (state == 2) {
            binding?.layoutFour?.visibility = View.VISIBLE
            binding?.textOne?.visibility = View.VISIBLE
            // Starts the timer only when none is running, so repeated calls to state 2 do not
            // restart the count from zero.
            if (timerJob == null) {
                timerElapsed = 0L
                // The timer is launched in the view lifecycle scope, so it also stops when the
                // view is destroyed.
                timerJob = viewLifecycleOwner.lifecycleScope.launch { startLiveTimer() }
            } else {
                KLog.i(TAG, "timerJob != NULL, return")
            }
            binding?.panelLayout?.visibility = View.VISIBLE
            binding?.panelLayout?.setBackgroundResource(R.drawable.bg_screen_record_panel_live)
            binding?.iconOne?.visibility = View.GONE
            binding?.textTwo?.visibility = View.GONE
            binding?.layoutOne?.visibility = View.GONE
            binding?.layoutFive?.visibility = if (hasMaterial) View.GONE else View.VISIBLE
        } else if (state == 3) {
            binding?.iconOne?.visibility = if (hasMaterial) View.GONE else View.VISIBLE
            binding?.layoutFour?.visibility = View.INVISIBLE
            binding?.textOne?.visibility = View.INVISIBLE
            binding?.panelLayout?.visibility = View.INVISIBLE
            binding?.layoutFive?.visibility = View.INVISIBLE
            binding?.textTwo?.visibility = View.VISIBLE
        } else if (state == 4) {
            timerJob?.cancel(); timerJob = null
            binding?.layoutFour?.visibility = View.GONE
            binding?.textOne?.visibility = View.VISIBLE
            binding?.textOne?.isEnabled = true
            binding?.iconOne?.visibility = View.GONE
            binding?.textTwo?.visibility = View.GONE
            binding?.panelLayout?.visibility = View.INVISIBLE
            binding?.layoutFive?.visibility = View.GONE
            binding?.layoutOne?.visibility = View.GONE
        }
        /**
         * layoutSix is shown only when there is no material and the page is not stopping.
         */
        if (!hasMaterial && viewState != 4) {
            binding?.layoutSix?.visibility = View.VISIBLE
        } else {
            binding?.layoutSix?.visibility = View.GONE
        }
    }


    /**
     * 更新视图状态，同步给 ScreenRecordFragment 并刷新控件。
     */
    private fun setViewState(state: Int) {
        KLog.i(TAG, "update ViewState: $state")
        viewState = state

        val fm = activity?.supportFragmentManager
        // The sibling fragment is looked up by tag each time; when it is absent, only this page
        // updates.
        val ssf = fm?.findFragmentByTag("ScreenRecordFragment") as? ScreenRecordFragment
        ssf?.let { f ->
            KLog.i("ScreenRecordFragment", "updateViewState: $state")
            // The sibling's state is set before its updateViews call, which can then redraw from
            // the new value.
            f.state = state
            f.updateViews()
        }

        if (viewState == 1) {
            // Returning to state 1 lets the live-destination event fire again on the next
            // non-empty channel list.
            hasReportedLive = false
        }
        if (viewState == 2) {
            StatisticsReporter2.reportEvent("60142365", null)
        }

        // Runs last so the controls reflect the state and the flags set above.
        refreshControls()
    }

    private suspend fun collectAllLiveConnectedInfo() {
        StartModeRepo.getInstance().channelListState.collect { snapshot ->
            KLog.i(TAG, ": collect allLiveConnectedInfo：$snapshot ")
            // A non-empty list shows the selection text and a highlighted icon. An empty list
            // shows a fixed string with a different panel background, which refreshControls in
            // state 2 may replace again.
            if (snapshot.channels.size > 0) {
                // requireContext is safe here because this collector is cancelled with the view
                // lifecycle.
                binding?.textThree?.text = LiveMethodText.describeSelection(requireContext(), snapshot)
                binding?.iconTwo?.visibility = View.VISIBLE
                binding?.iconTwo?.let { ViewUtils.setDefaultHighlight(it) }

                if (!hasReportedLive) {
                    // 首次有直播目的地时上报一次
                    StatisticsReporter2.reportEvent("60142370", null)
                    hasReportedLive = true
                }
            } else {
                binding?.textThree?.text = getString(R.string.screen_record_not_live)
                binding?.panelLayout?.setBackgroundResource(R.drawable.bg_screen_record_panel_idle)
                binding?.iconTwo?.let { ViewUtils.detachView(it) }
                binding?.iconTwo?.visibility = View.GONE
            }
        }
    }

    private suspend fun collectScreenRecordState() {
        val ssf = AxisCenter.serviceLookup.getService(IScreenRecordService::class.java) ?: return
        // Returns without collecting when the service or its state flow is absent, so service
        // states never reach this page.
        val state = ssf.screenRecordState
        state.collect {
            // Service state 11 switches the page to view state 4.
            if (it == 11) {
                setViewState(4)
            }

            if (it == 10) {
                val smx = AxisCenter.serviceLookup.getService(IStartWayService::class.java)
                if (smx != null) {
                    val currentStartLiveType = smx.getCurrentStartLiveType()
                    // Service state 10 stops recording only while the current start type value is
                    // 1, the value set in onViewCreated.
                    if ((currentStartLiveType != null) && (currentStartLiveType.value == 1)) {
                        stopRecording()
                    }
                }
            }
        }
    }

    private suspend fun collectResourceLibEdit() {
        val service = AxisCenter.serviceLookup.getService(IResourceLibraryService::class.java) ?: return
        val resourceLibEditFlow = service.getResourceLibEditFlow() ?: return
        // Every emission triggers a full refresh; the emitted value is ignored because
        // refreshControls reads the flow's current value itself.
        resourceLibEditFlow.collect {
            refreshControls()
        }
    }

    private suspend fun startLiveTimer() {
        while (true) {
            // Counts whole seconds, and the first tick appears one second after the job starts.
            delay(1000L)
            timerElapsed++
            val hours = timerElapsed / 3600
            val minutes = (timerElapsed / 60) % 60
            val seconds = timerElapsed % 60
            // An elapsed time of 3725 gives hours 3725/3600 = 1, minutes (3725/60)%60 = 62%60 = 2
            // and seconds 3725%60 = 5, so the label reads 01:02:05. A US locale keeps the digits
            // ASCII.
            val timeStr = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
            binding?.textOne?.text = timeStr
        }
    }

}
