/*
 * Handles the toggles of a camera debug sheet. One listener is created per switch, and switchId
 * picks the branch that runs on every check change; any id not listed falls through to the
 * local-preview branch. Most branches persist the flag through the sheet, push it into a global
 * such as the texture facade, LayoutStore or VideoMaterialSwitches, then ask the sheet to refresh its status
 * or video list. Camera branches pass a readable signature and an action object to
 * runCameraAcceptanceAction, and they return early while the sheet's guard flags are set. The
 * performance-monitor branch owns a floating view held in PerfMonitorUIManager and must show and
 * dismiss it in matching pairs.
 */
package unnamed

import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import com.yy.yycampro.home.impl.camera.CameraImplementation
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade2
import com.yy.yycampro.home.main.beauty.IBeautyManager
import com.yy.yycampro.home.main.beauty.user.UserScreenShotAnalyzer
import com.yy.yycampro.home.main.ui.debug.CameraDebugSheet
import com.yy.yycampro.home.main.ui.debug.CameraOperationAction
import com.yy.yycampro.home.main.ui.debug.DraggableFloatingView
import com.yy.yycampro.home.main.ui.debug.MirrorOperationAction
import tv.athena.klog.api.KLog
import com.yy.yycampro.home.impl.thunder.texture.monitor.PerfMonitorUIManager

class DebugSwitchListener2(
    @JvmField val debugFragment: CameraDebugSheet,
    @JvmField val switchId: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (switchId) {
            // Persists the flag, applies it live to the video overlay manager, then refreshes the
            // status so the sheet reflects both.
            3 -> {
                debugFragment.saveVideoDebugFlag("pref_video_debug_stream_player_output", isChecked)
                TextureFrameFacade2.InstanceHolder.getInstance().getVideoOverlayManager()
                    .setStreamPlayerOutputEnabled(isChecked)
                debugFragment.updateVideoStatus()
            }
            4 -> {
                debugFragment.saveVideoDebugFlag("pref_video_debug_thunder_audio_mix", isChecked)
                TextureFrameFacade2.InstanceHolder.getInstance().getVideoOverlayManager()
                    .setThunderAudioMixEnabled(isChecked)
                debugFragment.updateVideoStatus()
            }
            // Only persisted; nothing is applied at runtime from here.
            5 -> {
                debugFragment.saveVideoDebugFlag("pref_video_debug_replace_playback", isChecked)
                debugFragment.updateVideoStatus()
            }
            12 -> {
                if (isChecked) {
                    val activity = debugFragment.requireActivity()
                    // Returning while the monitor is already shown keeps the update runnable from
                    // being posted a second time.
                    if (PerfMonitorUIManager.shown) {
                        return
                    }
                    PerfMonitorUIManager.shown = true
                    PerfMonitorState.enabled = true
                    // The floating view is built once, given PerfMonitorUIManager as its content
                    // provider before its layout is rebuilt, and reused while the reference stays
                    // non-null.
                    if (PerfMonitorUIManager.floatingView == null) {
                        PerfMonitorUIManager.floatingView =
                            DraggableFloatingView(activity).apply {
                                this.contentProvider = PerfMonitorUIManager
                            }
                        PerfMonitorUIManager.floatingView!!.rebuildContentLayout()
                    }
                    PerfMonitorUIManager.floatingView?.show(activity)
                    PerfMonitorUIManager.handler.post(PerfMonitorUIManager.updateRunnable)
                    KLog.i("PerfMonitorUIManager", "Perf monitor UI shown")
                } else if (PerfMonitorUIManager.shown) {
                    PerfMonitorUIManager.shown = false
                    PerfMonitorState.enabled = false
                    // Clears the counters and both sample lists so the next show starts from zero.
                    PerfMonitorState.sampleCount = 0
                    PerfMonitorState.lastValue = 0.0
                    PerfMonitorState.samplesA.clear()
                    PerfMonitorState.samplesB.clear()
                    PerfMonitorUIManager.floatingView?.let { floatingView ->
                        if (floatingView.attached) {
                            // removeView is called only on an attached view, and the flag is
                            // cleared so the view cannot be removed twice.
                            floatingView.windowManager?.removeView(floatingView)
                            floatingView.attached = false
                        }
                    }
                    // Dropping both references makes the next show build a fresh floating view.
                    PerfMonitorUIManager.floatingView = null
                    PerfMonitorUIManager.hostView = null
                    PerfMonitorUIManager.handler.removeCallbacks(PerfMonitorUIManager.updateRunnable)
                    KLog.i("PerfMonitorUIManager", "Perf monitor UI dismissed")
                }
            }
            15 -> {
                if (debugFragment.audioMixerObserved) {
                    return
                }
                // The label is startPreview when checked and stopPreview otherwise.
                debugFragment.runCameraAcceptanceAction(
                    "startPreview".takeIf { isChecked } ?: "stopPreview",
                    CameraOperationAction(debugFragment, isChecked)
                )
            }
            20 -> {
                if (debugFragment.audioMixerObserved) {
                    return
                }
                debugFragment.refreshDebugState("CAMERA_MODULE 固定由 VideoFramework 管理 Camera2 采集")
            }
            // testEnvOverride is updated before branching, so it follows the switch whether the
            // mirror view is shown or hidden.
            10 -> {
                KLog.i("DevTestDialogFragment", "openFloatingWindow: isChecked=$isChecked")
                KLog.e("EnvManager", "setFloat= $isChecked")
                EnvManager.testEnvOverride = isChecked
                if (isChecked) {
                    debugFragment.showVideoMirrorFloatingView()
                    return
                } else {
                    debugFragment.mirrorManager.hide()
                    KLog.i("DevTestDialogFragment", "视频镜像悬浮窗已隐藏")
                }
            }
            6 -> {
                KLog.i("DevTestDialogFragment", "webViewOverlayTest: $isChecked")
                try {
                    val facade = TextureFrameFacade2.InstanceHolder.getInstance()
                    val overlay = facade.overlayFragment
                    if (isChecked) {
                        // Overlay controls open only when no overlay exists or its container is
                        // hidden. With no activity they are skipped, but the web view is still
                        // added.
                        if (overlay == null || overlay.container.visibility != View.VISIBLE) {
                            debugFragment.activity?.supportFragmentManager?.let { fragmentManager ->
                                facade.showOverlayControls(fragmentManager)
                            }
                        }
                        facade.addWebViewOverlay()
                        return
                    } else {
                        overlay?.removeWebView()
                        return
                    }
                } catch (e: Exception) {
                    // Any failure is logged, and the switch keeps its new checked state.
                    KLog.e("DevTestDialogFragment", "Failed to toggle webview overlay", e)
                    return
                }
            }
            11 -> {
                KLog.i("DevTestDialogFragment", "overlayImageTest: isChecked=$isChecked")
                try {
                    TextureFrameFacade2.InstanceHolder.getInstance().let {
                        // The static debug flag is set before either branch runs.
                        CameraDebugSheet.debugFlag = isChecked
                        if (isChecked) {
                            debugFragment.addHelloOverlay()
                            debugFragment.setOverlayVisible(true)
                            return
                        } else {
                            // Turning off also resets the scale, the seek bar progress and the
                            // rotation label to zero, so the next enable starts unrotated.
                            CameraDebugSheet.hideOverlayControls()
                            debugFragment.setOverlayVisible(false)
                            CameraDebugSheet.debugScale = 0f
                            debugFragment.binding.debugSeekBar1.progress = 0
                            debugFragment.binding.debugTextView5.text = "🔄 旋转角度: 0°"
                            return
                        }
                    }
                } catch (e2: Exception) {
                    KLog.e("DevTestDialogFragment", "Failed to toggle overlay image", e2)
                    return
                }
            }
            21 -> {
                if (debugFragment.audioMixerObserved) return
                // Each camera branch pairs a readable call signature with an action object; the
                // same action class is reused with a different integer argument for each setting.
                val signature = "setCameraFocusAndExposureModeLocked(${isChecked})"
                debugFragment.runCameraAcceptanceAction(
                    signature,
                    CameraOperationAction(isChecked, debugFragment, 2)
                )
            }
            // Ids 0 and 1 share one layout flag, and ids 7 and 2 share one layout option; both
            // refresh the video list.
            0, 1 -> {
                LayoutStore.setLayoutFlag(isChecked)
                debugFragment.updateVideoList()
            }
            7, 2 -> {
                LayoutStore.setLayoutOption(isChecked)
                debugFragment.updateVideoList()
            }
            8 -> {
                val beautyManager = debugFragment.lazyDelegate
                // The lazy value must be a UserScreenShotAnalyzer or the cast throws. onConnected
                // receives null when the service lookup or getBeautyService yields null.
                if (isChecked) {
                    (beautyManager.value as UserScreenShotAnalyzer).onConnected(
                        AxisCenter.serviceLookup.getService(
                            IBeautyManager::class.java
                        )?.let { manager ->
                            manager.beautyService?.getVideoEffectService()
                        }
                    )
                } else {
                    (beautyManager.value as UserScreenShotAnalyzer).onDisconnected()
                }
            }
            18 -> {
                // The two mirror branches are guarded by isPreviewMirrored rather than by
                // audioMixerObserved.
                if (debugFragment.isPreviewMirrored) return
                val signature = "setCameraPreviewMirrorEnabled(${isChecked})"
                debugFragment.runCameraAcceptanceAction(
                    signature,
                    MirrorOperationAction(isChecked, 1)
                )
            }
            19 -> {
                if (debugFragment.isPreviewMirrored) return
                val signature = "setCameraPublishMirrorEnabled(${isChecked})"
                debugFragment.runCameraAcceptanceAction(
                    signature,
                    MirrorOperationAction(isChecked, 0)
                )
            }
            17 -> {
                if (debugFragment.audioMixerObserved) return
                val signature = "setCameraTorchOn(${isChecked})"
                debugFragment.runCameraAcceptanceAction(
                    signature,
                    MirrorOperationAction(isChecked, 2)
                )
            }
            14 -> {
                if (debugFragment.audioMixerObserved) return
                val signature = "setCameraAWBLocked(${isChecked})"
                debugFragment.runCameraAcceptanceAction(
                    signature,
                    CameraOperationAction(isChecked, debugFragment, 0)
                )
            }
            16 -> {
                if (debugFragment.audioMixerObserved) return
                val signature = "setCameraFocusLocked(${isChecked})"
                debugFragment.runCameraAcceptanceAction(
                    signature,
                    CameraOperationAction(isChecked, debugFragment, 1)
                )
            }
            13 -> {
                if (debugFragment.audioMixerObserved) return
                val signature = "setCameraExposureLocked(${isChecked})"
                debugFragment.runCameraAcceptanceAction(
                    signature,
                    CameraOperationAction(isChecked, debugFragment, 4)
                )
            }
            9 -> {
                // Nothing happens while cameraFlagD is set or while the sheet has no context.
                if (debugFragment.cameraFlagD) return
                val context = debugFragment.context
                if (context != null) {
                    // Checking keeps an existing local override or falls back to THUNDER, and
                    // unchecking saves null. The toast says the change takes effect after an app
                    // restart.
                    val implementation = if (isChecked) {
                        CameraImplementationResolver.readLocalOverride(context)
                            ?: CameraImplementation.THUNDER
                    } else {
                        null
                    }
                    CameraImplementationResolver.saveLocalOverride(context, implementation)
                    debugFragment.refreshDebugState(null)
                    Toast.makeText(context, "配置已保存，重启 App 后生效", Toast.LENGTH_SHORT).show()
                }
            }
            22 -> {
                debugFragment.saveVideoDebugFlag("pref_video_debug_dsp_bypass_all", isChecked)
                // The switch means bypass all, so its value is inverted: checking sets all five
                // stage flags to false, and unchecking sets them to true.
                val bypass = isChecked.not()
                VideoMaterialSwitches.firstDspStage = bypass
                VideoMaterialSwitches.secondDspStage = bypass
                VideoMaterialSwitches.thirdDspStage = bypass
                VideoMaterialSwitches.fourthDspStage = bypass
                VideoMaterialSwitches.fifthDspStage = bypass
                debugFragment.updateVideoStatus()
            }
            else -> {
                // Default branch for every other id; it drives local preview.
                debugFragment.saveVideoDebugFlag("pref_video_widget_local_preview", isChecked)
                VideoMaterialSwitches.localPreviewState.value = isChecked
                val mMediaMaterialService = TextureFrameFacade2.InstanceHolder.getInstance()
                    .getVideoMaterialApi()
                // Throws ClassCastException if the snapshot value is not a LayoutSnapshot.
                for (item in (LayoutStore.snapshot.value as LayoutSnapshot).items) {
                    // Per item, preview is on only when the switch is checked and the item is
                    // locally visible, and the video stays visible if its stream is visible. With
                    // streamVisible false and localVisible true, both are false when unchecked and
                    // both true when checked.
                    mMediaMaterialService.setLocalPreviewEnabled(
                        item.sourceId.toString(),
                        isChecked and item.localVisible
                    )
                    mMediaMaterialService.setVideoVisible(
                        item.sourceId.toString(),
                        item.streamVisible or (isChecked and item.localVisible)
                    )
                }
                // Sends one change notification after all items are updated.
                LayoutStore.notifyChanged()
                debugFragment.updateVideoList()
            }
        }
    }
}
