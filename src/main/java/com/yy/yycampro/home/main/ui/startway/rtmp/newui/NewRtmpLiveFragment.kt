/*
 * Lets the user pick streaming targets and start or stop live pushes, either directly from the
 * device or through a cloud relay. Tiles from the activity-scoped selection model are split into a
 * scan grid and a regular grid, and a tap changes the selected ids. The bottom bar is rebuilt from
 * buildLaunchState after every change. Each launch takes a ticket from selectionViewModel, does
 * its async work inside launchTask, and commits with startLive only if that ticket is still the
 * current session. A QR scan overlay decodes camera frames in a loop, stopping a cloud live plays
 * an ending video before the camera is restored, and onViewCreated can take over a session that is
 * still running.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.baselib.api.home.platformauth.IMultiPushStreamService
import com.yy.yycampro.baselib.api.home.platformauth.MultiPushBusinessException
import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushTargetStatus
import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushTargetView
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.baselib.framework.webview.WebViewHeightDialogFragment
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.home.databinding.FragmentNewRtmpLiveBinding
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import com.yy.yycampro.home.main.ui.startway.rtmp.LivePlatformReport
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpLiveViewModel
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemType
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpPushState
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpLaunchMode
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpPickerAction
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpStatusStyle
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import tv.athena.klog.api.KLog
import unnamed.AuthServices
import unnamed.TaggedDialogFragment
import unnamed.BindingFragment
import unnamed.CaptureRunRef
import unnamed.CommonPrefs
import unnamed.DisplayUtils
import unnamed.LoadingViewHelper
import unnamed.NewRtmpLiveRowUiState
import unnamed.NewRtmpPickerItem
import unnamed.NewRtmpTileUiState
import unnamed.QrCodeDecoder
import unnamed.RtmpObsGuideFragment
import unnamed.ScoreDescComparator
import unnamed.ServerUrls2
import unnamed.ServiceLocator
import unnamed.SpaceItemDecoration
import unnamed.StatReporter
import unnamed.ThunderFrameAwaiter
import unnamed.VideoSource
import unnamed.VideoSourceControl
import kotlin.coroutines.cancellation.CancellationException

/**
 * Only view-bound state lives here: the scan fields, the loading dialog and the saved volumes are
 * reset in onDestroyView, while session state is kept in the activity-scoped view models so it
 * outlives a view recreation.
 */
class NewRtmpLiveFragment : BindingFragment<FragmentNewRtmpLiveBinding>(2131558574) {

    /**
     * True from the start of a cloud launch until its task's finally block runs. It blocks a
     * second launch in onCloudLaunchClick and keeps the cloud button from showing as activated.
     */
    var cloudLaunching = false
    /**
     * Full-screen, non-cancelable dialog shown while a cloud launch is running. It is null
     * whenever no such dialog is on screen.
     */
    var loadingDialog: Dialog? = null
    /**
     * Set by the scan loop once a non-empty QR string is decoded, which ends the loop. It is reset
     * to false at the start of every scan job.
     */
    var scanResultHandled = false
    /**
     * Inflated from scanStub on the first showScanView call and reused after that, because a
     * ViewStub can only be inflated once. It is dropped in onDestroyView together with the
     * binding.
     */
    var scanView: View? = null
    var scanInitialized = false
    /**
     * The running frame-decoding loop. A scan is in progress only while this is non-null and
     * active.
     */
    var scanJob: Job? = null
    /**
     * Set only when ensureBackCameraForScan moved away from the front camera, so stopScanQR(true)
     * switches back only in that case.
     */
    var needRecoverCamera = false

    val logTag = "NewRtmpLiveFragment"

    /**
     * The three models are activity-scoped, so the live session, the ticket and the item list are
     * shared with the activity and survive this fragment's view.
     */
    val rtmpViewModel: RtmpLiveViewModel by activityViewModels()
    val selectionViewModel: NewRtmpSelectionViewModel by activityViewModels()
    val homeViewModel: HomeViewModel by activityViewModels()

    /**
     * The same adapter type is used twice. The tiles collector sends isScan tiles here and all
     * other tiles to targetAdapter.
     */
    val scanTargetAdapter = RtmpSelectionAdapter()
    val targetAdapter = RtmpSelectionAdapter()
    /**
     * Shows one row per live target while a session is running. Rows are built in refreshLiveRows.
     */
    val livePanelAdapter = RtmpTargetAdapter()

    // Longest time the ending video may play before the camera is restored
    val endingVideoTimeoutMs = 20000L

    // Shortest time the ending video stays on air
    val endingVideoMinDurationMs = 8000L

    // Video widget volumes saved while the ending video is playing
    val savedWidgetVolumes = LinkedHashMap<String, Float>()
    /** Cleared by endLiveWithPlayback once the ending flow is over. */
    var scanPaused = false
    /**
     * Latest snapshot from selectionViewModel.tiles. selectedTiles, stopAllPush and
     * refreshLiveRows read this copy rather than the flow.
     */
    var tiles: List<NewRtmpTileUiState> = emptyList()
    val pendingIds = LinkedHashSet<String>()

    /**
     * Shows the server's message only for a MultiPushBusinessException whose code is in
     * DEFINED_CODES and whose message is not blank. Every other error, including a defined code
     * with a blank message, gets the generic string resource.
     */
    fun cloudErrorMessage(error: Throwable): String {
        val fallback = getString(2131886287)
        if (error is MultiPushBusinessException && MultiPushBusinessException.DEFINED_CODES.contains(error.code)) {
            val message = error.message
            if (message != null && !message.isBlank()) {
                return message
            }
        }
        return fallback
    }

    /**
     * Returns null when the Thunder service is missing or no frame could be taken, and the scan
     * loop then simply tries again. Cancellation is rethrown so that cancelling scanJob ends the
     * loop instead of being logged as an ordinary failure.
     */
    suspend fun copyThunderFrameForScan(): Bitmap? {
        return try {
            val api = ServiceLocator.getService(IThunderApi::class.java) ?: return null
            ThunderFrameAwaiter.awaitFrame(api)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            KLog.w(logTag, "copyThunderFrameForScan unavailable: " + e.message)
            null
        }
    }

    /**
     * Only remote items that need auth and are not SCAN fetch stream info; all other items return
     * true unchanged. On success, streamKey and streamUrl are written into data in place, so the
     * later startPush uses them. Success needs a non-empty rtmpUri, while streamKey may end up
     * empty.
     */
    suspend fun ensureRemoteStreamInfo(data: RtmpItemData, startTime: Long): Boolean {
        if (!data.isRemote || !data.needAuth || data.type == RtmpItemType.SCAN) {
            return true
        }
        val failedText = getString(2131886299)
        // A thrown error other than cancellation, a missing auth service and a null info all end
        // up as null here, and all three take the same failure path below.
        val info = runCatching {
            AuthServices.platformAuth()?.requestPlatformStreamInfo(data.id)
        }.onFailure { if (it is CancellationException) throw it }.getOrNull()
        if (info != null) {
            val rtmpUri = info.rtmpUri
            if (rtmpUri != null && rtmpUri.isNotEmpty()) {
                data.streamKey = info.streamKey ?: ""
                data.streamUrl = info.rtmpUri ?: ""
                KLog.i(logTag, "ensureRemoteStreamInfo success, id=" + data.id)
                return true
            }
        }
        // On failure the method returns false, so the direct-launch filter drops this target while
        // the remaining targets still launch.
        KLog.w(logTag, "ensureRemoteStreamInfo failed, id=" + data.id + ", info=" + info)
        val reporter = rtmpViewModel.publishStatusTracker
        // The record is begun and finished at once so the failure is reported against the launch's
        // shared startTime. The item is then marked PushError and a toast names it.
        val record = reporter.createAttempt(startTime, data)
        reporter.pendingAttempts[data.id] = record
        reporter.reportStart(record)
        reporter.finishAttempt(data.id, "requestPlatformStreamInfo failed: empty stream info or rtmpUri", false)
        RtmpLiveViewModel.updatePushState(rtmpViewModel, data.id, RtmpPushState.PushError)
        showToast(data.streamName + " " + failedText, false)
        return false
    }

    /**
     * Takes a snapshot of each widget's volume by id, then sets every volume to 0. The returned
     * map is what restoreVideoWidgetsVolume replays later. On any error an empty map is returned,
     * so nothing is restored afterwards.
     */
    fun muteVideoWidgets(): Map<String, Float> {
        return runCatching {
            val videoApi = TextureFrameFacade.getInstance().getVideoMaterialApi()
            val volumes = videoApi.materialVolumes()
            for (id in volumes.keys) {
                videoApi.setVideoVolume(id, 0f)
            }
            volumes
        }.getOrElse { error ->
            KLog.w(logTag, "ending video: mute video widgets failed", error)
            emptyMap()
        }
    }

    /**
     * Checks run in this order. While living, changes are refused with a toast. A selected tile is
     * deselected. An unconfigured scan tile opens the OBS guide, whose confirm opens the scan
     * view. A tile that needs editing opens the editor. Any other tile is added to the selection.
     */
    fun onTileClick(tile: NewRtmpTileUiState) {
        if (selectionViewModel.isLiving.value) {
            showToast("直播中暂不能更改平台", false)
            return
        }
        val data = tile.item
        if (tile.selected) {
            selectionViewModel.deselect(data.id)
            return
        }
        if (tile.isObs && !isScanConfigured(data)) {
            rtmpViewModel.updateClickItem(data)
            val guide = RtmpObsGuideFragment()
            guide.onConfirm = { guide.dismissAllowingStateLoss(); showScanView() }
            showDialog(guide, "NewRtmpObsGuide")
            return
        }
        // Remote targets are judged by needAuth and local ones by isConfigured. For example, a
        // local tile with isConfigured false opens the edit dialog instead of being selected. Scan
        // tiles skip this check because unconfigured ones were already handled above.
        val needEdit = if (data.isRemote) data.needAuth && !data.bind else !data.isConfigured
        if (!tile.isObs && needEdit) {
            openTargetEditor(tile)
            return
        }
        // Selection is replaced by the old ids plus this one instead of being changed in place, so
        // collectors of selectedIds see a new value.
        selectionViewModel.setSelectedIds(selectionViewModel.selectedIds.value + data.id)
    }

    /**
     * Resolves the video uri on IO and switches capture to the file. It returns early, leaving the
     * effect managers untouched, if either step fails. It then pauses the depth and display
     * effects, waits up to endingVideoTimeoutMs for playback to end, and pads the total to
     * endingVideoMinDurationMs. startTime is taken before the uri is resolved, so the resolve time
     * counts too. For example, a 1s resolve plus 5s of playback gives 6s elapsed and a 2s pad.
     */
    suspend fun playEndingVideo(control: VideoSourceControl) {
        val startTime = SystemClock.elapsedRealtime()
        val uri = withContext(Dispatchers.IO) { EndingVideoUriLoader(this@NewRtmpLiveFragment).load() }
        if (uri == null) {
            KLog.w(logTag, "ending video: uri unavailable, skip")
            return
        }
        KLog.i(logTag, "ending video: start, set capture source to file=$uri")
        // Turns the selectVideoSource completion callback into something the coroutine can suspend
        // on, so the effects are only paused after the source switch has actually succeeded.
        val selected = CompletableDeferred<Boolean>()
        control.selectVideoSource(VideoSource.FileSource(uri)).whenComplete { _, error ->
            if (error != null) {
                KLog.w(logTag, "ending video: select file source failed", error)
            }
            selected.complete(error == null)
        }
        if (!selected.await()) {
            return
        }
        // Nothing in this method resumes the depth or display effects. Both stay paused after the
        // ending video finishes.
        homeViewModel.displaySetController?.suspendDof()
        homeViewModel.displaySetManager?.applyDefaultEffects()
        // withTimeoutOrNull returns null instead of throwing, so a video that never reports
        // completion still ends after 20s.
        withTimeoutOrNull(endingVideoTimeoutMs) { EndingSourceAwaiter(control).await() }
        val remaining = endingVideoMinDurationMs - (SystemClock.elapsedRealtime() - startTime)
        if (remaining > 0L) {
            KLog.i(logTag, "ending video: pad min wait " + remaining + "ms")
            delay(remaining)
        }
        KLog.i(logTag, "ending video: finished")
    }

    /**
     * When no source is passed in, uses getCameraVideoSource(false) and falls back to
     * getCameraVideoSource(true). If neither exists, the file source stays selected. The switch is
     * not awaited, and a failure is only logged.
     */
    fun restoreCameraSource(control: VideoSourceControl, source: VideoSource?) {
        val api = ServiceLocator.getService(IThunderApi::class.java)
        val target = source ?: api?.getCameraVideoSource(false) ?: api?.getCameraVideoSource(true)
        if (target == null) {
            KLog.w(logTag, "ending video: no camera source to restore")
            return
        }
        KLog.i(logTag, "ending video: restore camera source=$target")
        control.selectVideoSource(target).whenComplete { _, error ->
            if (error != null) {
                KLog.w(logTag, "ending video: restore camera source failed", error)
            }
        }
    }

    /**
     * An empty map returns before the texture facade is touched. That is the case when muting failed or
     * there were no widgets.
     */
    fun restoreVideoWidgetsVolume(volumes: Map<String, Float>) {
        if (volumes.isEmpty()) return
        runCatching {
            val videoApi = TextureFrameFacade.getInstance().getVideoMaterialApi()
            for ((id, volume) in volumes) {
                videoApi.setVideoVolume(id, volume)
            }
        }.exceptionOrNull()?.let {
            KLog.w(logTag, "ending video: restore video widgets volume failed", it)
        }
    }

    /**
     * Hides or shows the image overlays and every video material in the stream. Errors are only
     * logged, so the ending-video flow carries on.
     */
    fun setOverlayHidden(hidden: Boolean) {
        runCatching {
            val facade = TextureFrameFacade.getInstance()
            facade.getOverlayController().setHidden(hidden)
            val videoApi = facade.getVideoMaterialApi()
            for (id in videoApi.materialVolumes().keys) {
                videoApi.setVideoVisible(id, !hidden)
            }
        }.exceptionOrNull()?.let {
            KLog.w(logTag, "ending video: toggle overlay hidden=$hidden failed", it)
        }
    }

    /**
     * Called when a cloud launch finished but its ticket is no longer current. The just-started
     * cloud session is stopped and the stale ticket is finished, so no session is left running
     * without a ticket.
     */
    suspend fun settleRejectedCloud(launch: CloudLaunchStore.Launch, ticket: PendingRtmpLaunch.LaunchToken) {
        NewRtmpCloudLauncher.stopCloud(launch)
        selectionViewModel.finishLive(ticket)
    }

    /**
     * Switches only when the front camera is active, and records that in needRecoverCamera so the
     * front camera can be restored when scanning stops.
     */
    fun ensureBackCameraForScan() {
        val api = ServiceLocator.getService(IThunderApi::class.java)
        if (api != null && api.isFrontCamera) {
            KLog.i(logTag, "ensureBackCameraForScan: switch to back camera")
            api.switchFrontCamera(false)
            needRecoverCamera = true
        }
    }

    /**
     * This and hasSelectedSrtTile read the tiles snapshot and feed buildLaunchState, which decides
     * whether cloud launch is allowed.
     */
    fun hasSelectedScanTile(): Boolean = selectedTiles().any { it.isObs }

    fun hasSelectedSrtTile(): Boolean =
        selectedTiles().any { it.item.resolvedProtocol() == PublishProtocol.SRT }

    /**
     * The field is cleared before the dialog is dismissed, so a second call returns at once.
     * dismiss is skipped if the dialog is already closed.
     */
    fun dismissLoadingDialog() {
        val dialog = loadingDialog ?: return
        loadingDialog = null
        LoadingViewHelper.stop(dialog.findViewById(2131362783))
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Stops the loop and restores the camera. The select panel comes back only when not living,
     * because refreshLivePanel keeps it hidden during a live session.
     */
    fun hideScanView() {
        KLog.i(logTag, "hideScanView")
        stopScanQR(true)
        scanView?.visibility = View.GONE
        binding?.contentContainer?.setBackgroundResource(2131230914)
        if (!selectionViewModel.isLiving.value) {
            binding?.selectPanel?.visibility = View.VISIBLE
        }
        binding?.bottomBar?.root?.visibility = View.VISIBLE
    }

    /**
     * Pass remote = true for platform-side scan items and false for local ones.
     */
    fun scanItems(remote: Boolean): List<RtmpItemData> =
        rtmpViewModel.items.value.filter { it.type == RtmpItemType.SCAN && it.isRemote == remote }

    /**
     * The click is reported before any check, so blocked taps are counted as well. The gates are,
     * in order: an in-flight launch or existing session, the launch state, the first-use guide,
     * and a non-empty target list that passes checkCanLaunch. Only after all of them pass is a
     * ticket created and the async start run.
     */
    fun onCloudLaunchClick() {
        StatReporter.report("60143403", hashMapOf("live_type_id" to "1"))
        if (cloudLaunching || selectionViewModel.liveSession.current != null) return
        val state = selectionViewModel.buildLaunchState(selectedTiles().size, hasSelectedScanTile(), hasSelectedSrtTile())
        if (!state.cloudClickable) return
        if (!state.cloudEnabled) {
            state.cloudBlockedTip?.let { showToast(it, false) }
            return
        }
        val prefs = CommonPrefs.get()
        // The flag is written before the guide is shown, so the confirm callback re-entering this
        // method passes the check. When CommonPrefs.get() is null, the flag cannot be stored and
        // the guide appears on every click.
        if (prefs == null || !prefs.getBoolean("sp_key_rtmp_cloud_guide_shown", false)) {
            val onConfirm = { onCloudLaunchClick() }
            CommonPrefs.get()?.putBoolean("sp_key_rtmp_cloud_guide_shown", true)
            val guide = NewRtmpCloudGuideDialog()
            guide.guideController = onConfirm
            showDialog(guide, "NewRtmpCloudGuide")
            return
        }
        val targets = selectedTiles().map { it.item }
        if (targets.isEmpty() || !rtmpViewModel.checkCanStartRtmp()) return
        val run = ServiceLocator.getService(IScreenRecordService::class.java)?.currentScreenCaptureRun()
        // The ticket is taken before any suspension and later compared by identity, to tell
        // whether another start or stop took over meanwhile.
        val ticket = selectionViewModel.createTicket(run)
        cloudLaunching = true
        // layoutInflater and requireContext need an attached fragment. When it is detached, the
        // launch still goes ahead without the loading dialog.
        if (loadingDialog == null && isAdded) {
            val content = layoutInflater.inflate(2131558669, null)
            val dialog = Dialog(requireContext(), 2131951923)
            dialog.setContentView(content)
            dialog.setCancelable(false)
            dialog.window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(0))
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                window.setDimAmount(0f)
            }
            dialog.show()
            loadingDialog = dialog
            LoadingViewHelper.start(content.findViewById(2131362783))
        }
        selectionViewModel.launchTask {
            try {
                val launch = NewRtmpCloudLauncher.start(targets, run)
                // Identity check: if the session was replaced while NewRtmpCloudLauncher.start was
                // suspended, the new cloud launch is torn down instead of being adopted.
                if (selectionViewModel.liveSession.current !== ticket) {
                    settleRejectedCloud(launch, ticket)
                } else {
                    selectionViewModel.cloudSession = launch
                    selectionViewModel.cloudTargetIds = targets.map { it.id }
                    selectionViewModel.startLive(NewRtmpLaunchMode.CLOUD, ticket)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showToast(cloudErrorMessage(e), false)
                selectionViewModel.finishLive(ticket)
            } finally {
                cloudLaunching = false
                dismissLoadingDialog()
                refreshBottomBar()
            }
        }
        // Refreshes right away so the cloud button drops its activated look while the launch is
        // pending.
        refreshBottomBar()
    }

    /**
     * Every route first records the editing item. Scan tiles open the scan view, remote tiles open
     * the platform web page, and local tiles open the edit dialog, whose save adds the saved id to
     * the selection.
     */
    fun openTargetEditor(tile: NewRtmpTileUiState) {
        val data = tile.item
        if (tile.isObs) {
            rtmpViewModel.updateClickItem(data)
            showScanView()
            return
        }
        if (data.isRemote) {
            rtmpViewModel.updateClickItem(data)
            openPlatformModify(data.id, data.displayName)
            return
        }
        rtmpViewModel.updateClickItem(data)
        val dialog = NewRtmpTargetEditDialog()
        dialog.item = data
        dialog.onSaved = { saved: RtmpItemData ->
            selectionViewModel.setSelectedIds(selectionViewModel.selectedIds.value + saved.id)
        }
        showDialog(dialog, "NewRtmpTargetEdit")
    }

    /**
     * Returns silently when the fragment is detached or has no activity. The 75 and 1 arguments
     * are passed to getInstance unchanged.
     */
    fun openPlatformModify(id: String, name: String) {
        if (!isAdded) return
        val fragmentManager = activity?.supportFragmentManager ?: return
        WebViewHeightDialogFragment.getInstance(ServerUrls2.instance.liveSettingUrl(id, name), 75, 1)
            .show(fragmentManager, "NewRtmpPlatformModify")
    }

    /**
     * While living, only the stop button shows. Otherwise the direct button shares the row with
     * the cloud button (width 0, weight 1) or stands alone at a fixed 164dp; for example, at
     * density 3.0 that is 492px. Cloud isActivated needs cloudEnabled and no launch in flight.
     * Enabled and clickable follow cloudClickable alone, so a clickable but not enabled button
     * still takes taps and shows the blocked tip.
     */
    fun refreshBottomBar() {
        val bar = binding?.bottomBar ?: return
        val hint = bar.tvHint
        val stopButton = bar.btnStopLive
        val cloudButton = bar.btnCloudLaunch
        val directButton = bar.btnDirectLaunch
        val state = selectionViewModel.buildLaunchState(selectedTiles().size, hasSelectedScanTile(), hasSelectedSrtTile())
        val cloudClickable = state.cloudClickable
        val showCloud = state.showCloud
        val launchButtons = bar.launchButtons
        if (state.living) {
            launchButtons.visibility = View.GONE
            stopButton.visibility = View.VISIBLE
            return
        }
        launchButtons.visibility = View.VISIBLE
        stopButton.visibility = View.GONE
        val params = directButton.layoutParams as LinearLayout.LayoutParams
        if (showCloud) {
            params.width = 0
            params.weight = 1f
        } else {
            params.width = (164f * resources.displayMetrics.density).toInt()
            params.weight = 0f
        }
        directButton.layoutParams = params
        directButton.visibility = if (state.showDirect) View.VISIBLE else View.GONE
        directButton.isActivated = state.directActive
        cloudButton.visibility = if (showCloud) View.VISIBLE else View.GONE
        cloudButton.isActivated = state.cloudEnabled && !cloudLaunching
        hint.text = state.hint
        hint.setTextColor(ContextCompat.getColor(hint.context, if (state.hintHighlighted) 2131099741 else 2131099752))
        cloudButton.isEnabled = cloudClickable
        cloudButton.isClickable = cloudClickable
    }

    /**
     * In cloud mode, rows come from cloudTargets, with status taken from the multi-push session
     * targets matched by matchesTarget. In direct mode, rows come from tiles sorted with
     * ScoreDescComparator, with status taken from pushState.
     */
    fun refreshLiveRows() {
        val rows: List<NewRtmpLiveRowUiState>
        if (selectionViewModel.launchMode == NewRtmpLaunchMode.CLOUD) {
            rows = cloudTargets().map { data ->
                val target = ServiceLocator.getService(IMultiPushStreamService::class.java)
                    ?.sessionFlow?.value?.targets?.firstOrNull { matchesTarget(data, it) }
                val (statusText, statusStyle) = when (target?.targetStatus) {
                    MultiPushTargetStatus.CONNECTED -> getString(2131886351) to NewRtmpStatusStyle.SUCCESS
                    MultiPushTargetStatus.FAILED -> getString(2131886346) to NewRtmpStatusStyle.FAILED
                    else -> null to NewRtmpStatusStyle.NONE
                }
                val subtitle = if (data.isRemote) "ID: " + data.userNickName else ""
                // A target counts as connecting until the session reports it connected or failed
                val currentTarget = ServiceLocator.getService(IMultiPushStreamService::class.java)
                    ?.sessionFlow?.value?.targets?.firstOrNull { matchesTarget(data, it) }
                // A missing session target also counts as connecting. For example, a target that
                // is not yet in the session shows as connecting with no status text.
                val connecting = !(currentTarget != null &&
                    (currentTarget.targetStatus == MultiPushTargetStatus.CONNECTED ||
                        currentTarget.targetStatus == MultiPushTargetStatus.FAILED))
                NewRtmpLiveRowUiState(
                    data, data.icon, data.remoteIcon, data.displayName, subtitle,
                    statusText, statusStyle, connecting, false, false, false
                )
            }
        } else {
            rows = tiles.sortedWith(ScoreDescComparator<NewRtmpTileUiState>()).map { tile ->
                val data = tile.item
                val (statusText, statusStyle) = when (data.pushState) {
                    RtmpPushState.PushSuccess -> getString(2131886351) to NewRtmpStatusStyle.SUCCESS
                    RtmpPushState.PushError -> getString(2131886346) to NewRtmpStatusStyle.FAILED
                    else -> null to NewRtmpStatusStyle.NONE
                }
                // In direct mode, connecting means only PushIng, and pushing covers both PushIng
                // and PushSuccess.
                val connecting = data.pushState == RtmpPushState.PushIng
                val pushing = data.pushState == RtmpPushState.PushIng || data.pushState == RtmpPushState.PushSuccess
                NewRtmpLiveRowUiState(
                    data, data.icon, data.remoteIcon, data.displayName, tile.subText ?: "",
                    statusText, statusStyle, connecting, pushing, true, tile.isObs
                )
            }
        }
        val adapter = livePanelAdapter
        adapter.items = rows
        // State kept for rows that are no longer listed is pruned by id. The whole list is then
        // redrawn, because items was replaced as a whole.
        val ids = HashSet<String>()
        for (row in rows) {
            ids.add(row.item.id)
        }
        adapter.cooldownUntil.keys.retainAll(ids)
        adapter.notifyDataSetChanged()
    }

    fun selectedTiles(): List<NewRtmpTileUiState> = tiles.filter { it.selected }

    /**
     * Dialogs go through childFragmentManager only while the fragment is attached and not being
     * removed. Otherwise the request is logged and dropped.
     */
    fun showDialog(dialog: TaggedDialogFragment, tag: String) {
        if (isAdded && !isRemoving && !isDetached) {
            dialog.show(childFragmentManager, tag)
            return
        }
        KLog.w(logTag, "skip showDialog($tag), fragment not attached")
    }

    /**
     * The first call inflates the stub and wires the close button to hideScanView. If inflation
     * returns null, scanView stays null and the method returns. The scan view then replaces the
     * select panel and the bottom bar, and scanning starts.
     */
    fun showScanView() {
        KLog.i(logTag, "showScanView")
        StatReporter.report("60143153", HashMap())
        if (scanView == null) {
            val view = binding?.scanStub?.inflate()
            if (view != null) {
                if (!scanInitialized) {
                    scanInitialized = true
                    // The corner ids are shown once per view. scanInitialized is reset in
                    // onDestroyView so a new view shows them again.
                    val cornerIds = intArrayOf(2131362988, 2131362985, 2131362986, 2131362987)
                    viewLifecycleOwner.lifecycleScope.launch {
                        for (id in cornerIds) {
                            view.findViewById<View>(id)?.visibility = View.VISIBLE
                        }
                    }
                }
                view.findViewById<View>(2131362730)?.setOnClickListener { hideScanView() }
            }
            scanView = view
        }
        val scan = scanView ?: return
        binding?.contentContainer?.background = null
        binding?.selectPanel?.visibility = View.GONE
        binding?.bottomBar?.root?.visibility = View.GONE
        scan.visibility = View.VISIBLE
        startScanQR()
    }

    /**
     * Calls made while a loop is already active are ignored. The back camera and the QR-scanning
     * flag are set before the IO loop begins.
     */
    fun startScanQR() {
        val job = scanJob
        if (job != null && job.isActive) {
            KLog.i(logTag, "startScanQR ignored: scan job is active")
            return
        }
        ensureBackCameraForScan()
        StartModeRepo.instance.updateIsInQRScan(true)
        KLog.i(logTag, "startScanQR: started")
        scanJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            scanResultHandled = false
            while (isActive && !scanResultHandled) {
                // A null frame (no picture from the engine) is retried after a short pause, so the
                // loop does not spin.
                val frame = copyThunderFrameForScan()
                if (frame == null) {
                    delay(200)
                    continue
                }
                val text = QrCodeDecoder.decode(frame)
                if (!text.isNullOrEmpty()) {
                    scanResultHandled = true
                    // The result is applied on Main because hideScanView touches views.
                    // hideScanView also cancels this job through stopScanQR, and the flag ends the
                    // loop either way.
                    withContext(Dispatchers.Main) {
                        ScanResultHandler(this@NewRtmpLiveFragment, text).run()
                    }
                }
            }
        }
    }

    /**
     * Needs a current ticket. Targets are tiles whose push is in progress or has succeeded, plus
     * any tile whose key is among the manager's active streams. That key is publishUrl when
     * usesPublishUrl is true and liveKey otherwise. The ticket is marked stopping and the UI
     * refreshes at once; the actual stop runs async, finishes the ticket and the UI refreshes
     * again when it ends.
     */
    fun stopAllPush() {
        val ticket = selectionViewModel.liveSession.current ?: return
        val activeKeys = rtmpViewModel.rtmpManager().publishInfo.value.publishInfoMap.keys
        val targets = tiles.filter { tile ->
            val data = tile.item
            data.pushState == RtmpPushState.PushIng || data.pushState == RtmpPushState.PushSuccess ||
                activeKeys.contains(if (RtmpLiveViewModel.isSrtPublish(data)) data.publishUrl else data.liveKey)
        }.map { it.item }
        selectionViewModel.liveSession.markStopping(ticket)
        refreshLivePanel()
        refreshBottomBar()
        selectionViewModel.launchTask {
            rtmpViewModel.stopPush(targets)
            selectionViewModel.finishLive(ticket)
            refreshLivePanel()
            refreshBottomBar()
        }
    }

    /**
     * Needs both a cloud session and a current ticket. The ticket is finished first so the UI
     * leaves live mode right away. The ending video then plays if a video source control exists,
     * and stopCloud runs only after that sequence, so the cloud session stays open while the video
     * plays.
     */
    fun stopCloudPush() {
        val launch = selectionViewModel.cloudSession ?: return
        val ticket = selectionViewModel.liveSession.current ?: return
        selectionViewModel.finishLive(ticket)
        refreshLivePanel()
        refreshBottomBar()
        selectionViewModel.launchTask {
            val api = ServiceLocator.getService(IThunderApi::class.java)
            val control = api?.videoSourceControl
            if (api != null && control != null) {
                // Shows the ending dialog while the video plays, with the mic, widgets and
                // workspace audio muted, and resumes the depth and display effects after it.
                endLiveWithPlayback(api, control, null)
            }
            NewRtmpCloudLauncher.stopCloud(launch)
        }
    }

    /**
     * With recoverCamera false, as onPause passes, needRecoverCamera stays set so a later
     * stopScanQR(true) still restores the front camera.
     */
    fun stopScanQR(recoverCamera: Boolean) {
        KLog.i(logTag, "stopScanQR: recoverCamera=$recoverCamera, needRecover=$needRecoverCamera")
        StartModeRepo.instance.updateIsInQRScan(false)
        scanJob?.cancel()
        scanJob = null
        if (recoverCamera && needRecoverCamera) {
            needRecoverCamera = false
            ServiceLocator.getService(IThunderApi::class.java)?.switchFrontCamera(true)
        }
    }

    /**
     * Swaps the select panel and the live panel by isLiving. The report fires only when the panel
     * goes from hidden to visible, so repeated refreshes during one session report once. The
     * targets are cloudTargets in cloud mode, and otherwise the items in liveIds excluding Add. A
     * failed report is only logged.
     */
    fun refreshLivePanel() {
        val living = selectionViewModel.isLiving.value
        val panel = binding?.livePanel?.root
        val wasVisible = panel != null && panel.visibility == View.VISIBLE
        binding?.selectPanel?.visibility = if (!living) View.VISIBLE else View.GONE
        panel?.visibility = if (living) View.VISIBLE else View.GONE
        if (living && !wasVisible && panel != null) {
            val isCloud = selectionViewModel.launchMode == NewRtmpLaunchMode.CLOUD
            val targets = if (isCloud) {
                cloudTargets()
            } else {
                val liveIds = selectionViewModel.liveIds.value
                rtmpViewModel.items.value.filter { it.type != RtmpItemType.Add && liveIds.contains(it.id) }
            }
            runCatching {
                StatReporter.report(
                    "60143402",
                    hashMapOf(
                        "live_sys" to LivePlatformReport.platformsOf(targets),
                        "live_type_id" to if (isCloud) "1" else "0"
                    )
                )
            }.exceptionOrNull()?.let {
                KLog.w(logTag, "report live panel shown failed: $it")
            }
        }
    }

    /**
     * Stops scanning with camera recovery and drops the scan view reference along with the
     * binding. scanInitialized is reset so the next view shows its corner views again.
     */
    override fun onDestroyView() {
        savedWidgetVolumes.clear()
        stopScanQR(true)
        scanView = null
        scanInitialized = false
        dismissLoadingDialog()
        super.onDestroyView()
    }

    /**
     * Stops the loop without restoring the camera. needRecoverCamera is kept, so the loop can
     * resume on the back camera.
     */
    override fun onPause() {
        super.onPause()
        val job = scanJob
        if (job != null && job.isActive) {
            KLog.i(logTag, "onPause with scanning, pause scan loop")
            stopScanQR(false)
        }
    }

    /**
     * A visible scan view means scanning was interrupted by a pause. post runs the restart from
     * the view's message queue instead of inside onResume.
     */
    override fun onResume() {
        super.onResume()
        val scan = scanView
        if (scan != null && scan.visibility == View.VISIBLE) {
            KLog.i(logTag, "onResume with scan view visible, restart scan")
            view?.post { startScanQR() }
        }
    }

    /**
     * The top bar is padded by the status bar height and the content container by the navigation
     * bar height, keeping their other paddings. The insets are returned unconsumed so child views
     * still receive them.
     */
    override fun onStart() {
        super.onStart()
        binding?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it.topBar) { view, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
                view.setPadding(view.paddingLeft, bars.top, view.paddingRight, view.paddingBottom)
                insets
            }
        }
        binding?.contentContainer?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it) { view, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bars.bottom)
                insets
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.btnTopRight?.visibility = View.GONE
        binding?.btnClose?.visibility = View.VISIBLE
        binding?.tvTitle?.text = getString(2131886251)

        val panelAdapter = livePanelAdapter
        val scanAdapter = scanTargetAdapter
        val adapter = targetAdapter
        // Both grids use two columns and share the same click, edit and add handlers. Add opens
        // the custom-stream platform picker (AddCustomFunction).
        binding?.rvTargets?.let {
            it.layoutManager = GridLayoutManager(it.context, 2)
            it.adapter = adapter
        }
        binding?.rvScanTargets?.let {
            it.layoutManager = GridLayoutManager(it.context, 2)
            it.adapter = scanAdapter
        }
        adapter.onItemClick = TileClickFunction(this)
        adapter.onTargetSelected = TileActionFunction(this)
        scanAdapter.onItemClick = TileClickFunctionAlt(this)
        scanAdapter.onTargetSelected = TileActionFunctionAlt(this)
        for (grid in listOf(adapter, scanAdapter)) {
            grid.onAddTileClick = AddCustomFunction(this)
        }
        binding?.livePanel?.let { panel ->
            val rows = panel.rvRows
            rows.layoutManager = LinearLayoutManager(rows.context)
            rows.adapter = panelAdapter
            rows.addItemDecoration(SpaceItemDecoration(DisplayUtils.dpToPx(12)))
        }
        // A row's toggle stops that target while it pushes and starts it again otherwise.
        panelAdapter.onItemClick = { data, pushing ->
            selectionViewModel.launchTask {
                if (pushing) rtmpViewModel.stopPush(listOf(data)) else rtmpViewModel.startPush(listOf(data))
            }
        }
        panelAdapter.lifecycleScope = viewLifecycleOwner.lifecycleScope

        // Back, close and collapse all go through the activity's back dispatcher, so they share
        // the same back handling.
        val backListener = View.OnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        binding?.btnBack?.setOnClickListener(backListener)
        binding?.btnClose?.setOnClickListener(backListener)
        binding?.livePanel?.btnCollapse?.setOnClickListener(backListener)
        // A ticket is created first. Inside the task, stream info is fetched for each target in
        // turn, and only the targets that get it are pushed. For example, with three targets where
        // one remote fetch fails, two are pushed under a DIRECT session. If none are ready, the
        // ticket is finished instead.
        binding?.bottomBar?.btnDirectLaunch?.setOnClickListener {
            val targets = selectedTiles().map { it.item }
            if (targets.isEmpty() || !rtmpViewModel.checkCanStartRtmp()) return@setOnClickListener
            val run = ServiceLocator.getService(IScreenRecordService::class.java)?.currentScreenCaptureRun()
            val ticket = selectionViewModel.createTicket(run)
            selectionViewModel.launchTask {
                val startTime = SystemClock.elapsedRealtime()
                val ready = targets.filter { ensureRemoteStreamInfo(it, startTime) }
                if (ready.isNotEmpty()) {
                    rtmpViewModel.startPush(ready)
                    selectionViewModel.startLive(NewRtmpLaunchMode.DIRECT, ticket)
                } else {
                    selectionViewModel.finishLive(ticket)
                }
            }
        }
        binding?.bottomBar?.btnCloudLaunch?.setOnClickListener { onCloudLaunchClick() }
        binding?.bottomBar?.btnStopLive?.setOnClickListener { onStopLiveClick() }

        // The tiles collector stores the snapshot, splits it between the two grids and refreshes
        // the bar, plus the live rows when living. The isLiving collector re-syncs both panels on
        // every change.
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                combine(rtmpViewModel.items, selectionViewModel.selectedIds) { items, ids ->
                    buildTileStates(items, ids)
                }.collect { newTiles ->
                    tiles = newTiles
                    targetAdapter.submitList(newTiles.filter { !it.isObs }.map { TileEvent.Tile(it) } + TileEvent.AddTile("添加平台"))
                    scanTargetAdapter.submitList(newTiles.filter { it.isObs }.map { TileEvent.Tile(it) })
                    refreshBottomBar()
                    if (selectionViewModel.isLiving.value) {
                        refreshLiveRows()
                    }
                }
            }
            launch {
                selectionViewModel.isLiving.collect { living ->
                    refreshLivePanel()
                    refreshBottomBar()
                    if (living) {
                        refreshLiveRows()
                    }
                }
            }
        }
        // Updates from the multi-push session are shown only in cloud mode. Direct rows are driven
        // by pushState instead.
        val sessionFlow = ServiceLocator.getService(IMultiPushStreamService::class.java)?.sessionFlow
        if (sessionFlow != null) {
            viewLifecycleOwner.lifecycleScope.launch {
                sessionFlow.collect {
                    if (selectionViewModel.launchMode == NewRtmpLaunchMode.CLOUD) {
                        refreshLiveRows()
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            collectPublishFatalError()
        }
        // The streaming-member answer decides whether the cloud launch is open to this user.
        viewLifecycleOwner.lifecycleScope.launch {
            StreamingMemberQuery(this@NewRtmpLiveFragment).run()
        }
        // Any change to the auth settings reloads the item list, which in turn changes the tiles.
        val authService = AuthServices.platformAuth()
        if (authService != null) {
            viewLifecycleOwner.lifecycleScope.launch {
                authService.getPlatformAuthInfoFlow().collect {
                    rtmpViewModel.refreshItems()
                }
            }
        }

        // Take over a live session that is still running from an earlier screen
        run restore@{
            // Nothing is restored when this model already has a live session or a ticket.
            if (selectionViewModel.isLiving.value || selectionViewModel.liveSession.current != null) {
                return@restore
            }
            val manager = rtmpViewModel.rtmpManager()
            // Protocols are those with a session registered in the manager. captureRef is null
            // when there are none. It is CaptureRunRef(null) when every session is null. It refers
            // to the first session's capture run only when every session is non-null, shares that
            // run id, is not closed and is ready; any other mix gives null.
            val protocols = PublishProtocol.entries.filter { manager.publishIdOf(it) != -1 }
            val sessions = protocols.map { manager.publishers[it] }
            val captureRef: CaptureRunRef? = when {
                protocols.isEmpty() -> null
                sessions.all { it == null } -> CaptureRunRef(null)
                else -> {
                    val first = sessions.firstOrNull()
                    if (first != null && sessions.all {
                            it != null && it.captureRun.id == first.captureRun.id && !it.exitRequested && it.captureRun.ready
                        }
                    ) {
                        CaptureRunRef(first.captureRun)
                    } else {
                        null
                    }
                }
            }
            val currentRun = ServiceLocator.getService(IScreenRecordService::class.java)?.currentScreenCaptureRun()
            val screenLive = ServiceLocator.getService(IStartWayService::class.java)?.currentStartLiveType?.value == 1
            var restorable = false
            if (captureRef != null) {
                val run = captureRef.run
                // For a screen live (currentStartLiveType equal to 1), both runs must exist and
                // share an id. Otherwise both must be null. For example, a camera live with a null
                // ref run and no current capture run is restorable.
                if (if (screenLive) run != null && currentRun != null && run.id == currentRun.id else run == null && currentRun == null) {
                    restorable = true
                }
            }
            val cloudLaunch = NewRtmpCloudLauncher.store.current
            // A cloud session is taken over only if the stored launch is unfinished, has a
            // sessionId and uses the same capture run id as the ref; two null ids count as equal.
            // startLive runs only if the new ticket became current, and the existing
            // cloudTargetIds are kept.
            if (restorable && cloudLaunch != null && !cloudLaunch.finished && cloudLaunch.sessionId != null) {
                val launchRunId = cloudLaunch.captureRun?.id
                val refRunId = captureRef?.run?.id
                if (launchRunId == refRunId) {
                    val model = selectionViewModel
                    val targetIds = selectionViewModel.cloudTargetIds
                    val ticket = selectionViewModel.createTicket(cloudLaunch.captureRun)
                    if (model.liveSession.current === ticket) {
                        model.cloudSession = cloudLaunch
                        model.cloudTargetIds = targetIds
                        model.startLive(NewRtmpLaunchMode.CLOUD, ticket)
                    }
                    return@restore
                }
            }
            // A direct session is restored only when no cloud launch is stored at all. A stored
            // launch that is finished or mismatched leads to no restore.
            if (restorable && cloudLaunch == null) {
                val model = selectionViewModel
                model.startLive(NewRtmpLaunchMode.DIRECT, model.createTicket(captureRef?.run))
            }
        }
        // Syncs the panels once, since the collectors may not yet have seen the restored state.
        refreshLivePanel()
        if (selectionViewModel.isLiving.value) {
            refreshLiveRows()
        }
        KLog.i(logTag, "onViewCreated, overseas=false")
    }

    /**
     * The order is: bound remote platforms (UNBIND, nickname subtitle, "-" when blank), then
     * unbound remote platforms (AUTH), then remote scan items (OBS_SCAN). Add items never appear.
     */
    fun pickerItems(): List<NewRtmpPickerItem> {
        val items = rtmpViewModel.items.value.filter { it.type != RtmpItemType.Add }
        val result = ArrayList<NewRtmpPickerItem>()
        for (data in items.filter { it.isRemote && it.type != RtmpItemType.SCAN && it.bind }) {
            val nickName = data.userNickName.ifBlank { "-" }
            result.add(
                NewRtmpPickerItem(
                    data.id, data.streamName, data.originalIcon ?: data.icon, data.remoteIcon,
                    "ID: $nickName", NewRtmpPickerAction.UNBIND, null, null, data, data.userNickName
                )
            )
        }
        for (data in items.filter { it.isRemote && it.type != RtmpItemType.SCAN && !it.bind }) {
            result.add(
                NewRtmpPickerItem(
                    data.id, data.streamName, data.originalIcon ?: data.icon, data.remoteIcon,
                    "Connect " + data.streamName, NewRtmpPickerAction.AUTH, null, null, data
                )
            )
        }
        for (data in scanItems(true)) {
            result.add(
                NewRtmpPickerItem(
                    data.id, data.streamName, data.originalIcon ?: data.icon, "",
                    "连接 OBS", NewRtmpPickerAction.OBS_SCAN, null, null, data
                )
            )
        }
        return result
    }

    /**
     * Prefers the saved cloudTargetIds in their order, dropping ids that are no longer in items.
     * Without them, session targets are mapped to items through matchesTarget, taking the first
     * match. The result is empty when there is no service or no session.
     */
    fun cloudTargets(): List<RtmpItemData> {
        val items = rtmpViewModel.items.value.filter { it.type != RtmpItemType.Add }
        val targetIds = selectionViewModel.cloudTargetIds
        if (targetIds.isNotEmpty()) {
            return targetIds.mapNotNull { id -> items.firstOrNull { it.id == id } }
        }
        val targets = ServiceLocator.getService(IMultiPushStreamService::class.java)
            ?.sessionFlow?.value?.targets ?: return emptyList()
        return targets.mapNotNull { target -> items.firstOrNull { matchesTarget(it, target) } }
    }

    /**
     * The stop path is chosen by launchMode: cloud sessions go through the ending-video stop, and
     * all other sessions through stopAllPush.
     */
    fun onStopLiveClick() {
        if (selectionViewModel.launchMode == NewRtmpLaunchMode.CLOUD) {
            stopCloudPush()
            return
        }
        stopAllPush()
    }

    companion object {
        /**
         * Because && binds tighter than ||, the platform-equals-id check applies only to remote
         * items, while a case-insensitive match of name against displayName or streamName counts
         * for any item.
         */
        fun matchesTarget(data: RtmpItemData, view: MultiPushTargetView): Boolean {
            return data.isRemote && view.platform.equals(data.id, true) ||
                view.name.equals(data.displayName, true) ||
                view.name.equals(data.streamName, true)
        }

        /**
         * Configured means a SCAN item with both streamUrl and streamKey non-blank. onTileClick
         * opens the OBS guide for scan tiles that fail this check.
         */
        fun isScanConfigured(data: RtmpItemData): Boolean {
            return data.type == RtmpItemType.SCAN && !data.streamUrl.isBlank() && !data.streamKey.isBlank()
        }
    }
}
