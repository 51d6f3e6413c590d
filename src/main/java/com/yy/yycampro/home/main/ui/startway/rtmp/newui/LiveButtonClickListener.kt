/*
 * Handles live control clicks, where action 0 starts or stops pushing and any other value ends the
 * live. For action 0, a click is ignored while a cloud launch or a pending launch exists.
 * Otherwise it stops all pushes when already launched, or validates the selection and starts
 * directLaunch in the view's lifecycle scope. Other actions choose between the camera end-live
 * flow and onStopClick, and scanPaused blocks repeated clicks.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.baselib.utils.ext.ToastUtils
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.ui.startway.LiveMethod
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.StatisticsReporter2
import unnamed.VideoSource

class LiveButtonClickListener(
    private val fragment: NewRtmpLiveFragment,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // The report is sent before any guard, so ignored clicks are counted too.
                StatisticsReporter2.report(
                    "60143403",
                    hashMapOf("live_type_id" to "0")
                )
                // While a cloud launch is active, even a stop request is dropped.
                if (NewRtmpCloudLauncher.launchState.activeLaunch != null) {
                    return
                }
                if (fragment.getSelectionViewModel().isLaunched.value) {
                    fragment.stopAllPush()
                } else if (fragment.getSelectionViewModel().launchState.pending != null) {
                    return
                } else {
                    val result = fragment.getSelectionViewModel().validateSelection(
                        selectedCount = fragment.getSelectedItems().size,
                        hasObsItem = fragment.hasObsItems(),
                        hasSrtItem = fragment.hasSrtItems(),
                    )
                    if (!result.valid) {
                        // An invalid selection with no message fails silently.
                        result.message?.let { msg ->
                            ToastUtils.showToast(msg, false)
                        }
                    } else {
                        val allSelectedItems = fragment.getSelectedItems()
                        // Only the wrapped item of each selected entry is passed on.
                        val rtmpItems = allSelectedItems.map { it.item }
                        if (rtmpItems.isEmpty()) {
                            return
                        }
                        if (!fragment.getRtmpViewModel().checkCanStartRtmp()) {
                            KLog.w(fragment.logTag, "checkCanStartRtmp failed, abort direct launch")
                            return
                        }
                        val screenRecordService = AxisCenter.getService(IScreenRecordService::class.java)
                        // This is null when the service is missing. The plan and directLaunch get
                        // the same run, so they see one capture state.
                        val screenCaptureRun = screenRecordService?.currentScreenCaptureRun()
                        val plan = fragment.getSelectionViewModel().createLaunchPlan(
                            screenCaptureRun = screenCaptureRun
                        )
                        // The coroutine is cancelled when the fragment's view is destroyed.
                        fragment.viewLifecycleOwner.lifecycleScope.launch {
                            fragment.directLaunch(
                                items = rtmpItems,
                                fragmentActivity = fragment,
                                sourcePlan = plan,
                                screenCaptureRun = screenCaptureRun
                            )
                        }
                    }
                }
            }
            else -> {
                // This is set before the end flow starts and is never cleared here, so later taps
                // are ignored.
                if (fragment.scanPaused) {
                    return
                }
                val thunderService = AxisCenter.getService(IThunderApi::class.java)
                val videoControl = thunderService?.getVideoSourceControl()

                val channelState = StartModeRepo.getInstance().selectedMethods.value
                // Any selected method other than RTMP or SRT counts as OBS.
                val isObsSelected = channelState.data.any { it != LiveMethod.RTMP && it != LiveMethod.SRT }

                val selectionService = AxisCenter.getService(IStartWayService::class.java)
                val isVoiceLive = selectionService?.getCurrentStartLiveType()?.value == 1

                // The camera end flow is used only when video control exists, push is active, OBS
                // is not selected and the live type is not 1. In every other case onStopClick
                // runs.
                if (videoControl != null && fragment.getRtmpViewModel().getPushState().isActive() && !isObsSelected
                    && !isVoiceLive) {
                    fragment.scanPaused = true
                    val capturingVideoSource =
                        videoControl.getSourceState().value.source as? VideoSource.Camera2Source
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        fragment.onEndLiveFlow(
                            thunderApi = thunderService,
                            control = videoControl,
                            capturingCamera2 = capturingVideoSource
                        )
                    }
                } else {
                    fragment.onStopClick()
                }
            }
        }
    }
}
