/*
 * A dialog that picks the camera capture resolution and frame rate, each through its own radio
 * group. It builds the first selection from saved preferences, then overrides it with the actual
 * capture format. It enables only the buttons that the IThunderApi support maps allow. A click
 * goes to applyVideoFormat, which disables every option and sends one request at a time through
 * sessionRequester. On the main thread it then stores the choice if it succeeded and recomputes
 * which buttons are enabled. The shared loadingSettings flag turns clicks away while a request is
 * running, and the dialog closes once PC live state is connecting or connected.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding

import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.HomeFragmentMoreVideoFromatBinding
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.StartModeRepo

import java.util.concurrent.CompletableFuture

import kotlinx.coroutines.launch

import tv.athena.klog.api.KLog

import unnamed.BaseViewBindingDialogFragment
import unnamed.DataRepo
import unnamed.DelayedAction
import unnamed.DialogHelper
import unnamed.DispatchingThunk
import unnamed.FragmentUtils
import unnamed.CameraEventCallback
import unnamed.MetricsReportUtils
import unnamed.AxisCenter
import unnamed.PreferenceStore
import unnamed.ServiceAccessor

class VideoFormatFragment : BaseViewBindingDialogFragment<HomeFragmentMoreVideoFromatBinding>() {

    class Holder

    // 视频格式设置提交中，期间不接受新的请求
    private var loadingSettings = false

    private var pendingUpdate: Boolean = false
    /**
     * The last confirmed choice: applyVideoFormat writes these only after a zero result, and the
     * availability refreshes are computed from them rather than from whatever radio button is
     * currently checked.
     */
    var selectedFps: VideoFPS = VideoFPS.DEFAULT
    var selectedResolution: VideoResolution = VideoResolution.RESOLUTION_720P

    /**
     * Kept so that onDestroyView removes the same handler instance that onViewCreated registered.
     */
    private var thunderApi: IThunderApi? = null

    /**
     * The engine callbacks are posted to the root view so the button updates run on the UI thread,
     * and they do nothing once binding is null.
     */
    private val cameraEventListener: CameraEventCallback = object : CameraEventCallback() {
        override fun onParameterChanged(paramName: String, storeKey: Int, cameraId: Int) {
            binding?.root?.post {
                updateFpsAvailability(selectedResolution)
            }
        }

        override fun onCameraSwitchEvent(front: Boolean) {
            binding?.root?.post {
                updateFpsAvailability(selectedResolution)
            }
        }
    }

    companion object {

        const val TAG = "VideoFormatFragment"
        /**
         * Puts the VIP icon over the second trailing space; for "4K" the text is "4K  " of length
         * 4, so the span covers index 3 to 4.
         */
        private fun setLabelWithIcon(radioButton: RadioButton, label: String) {
            val drawable = ContextCompat.getDrawable(
                radioButton.context,
                R.drawable.home_icon_vip_flag
            )
            // Without the drawable, the button keeps its text from the layout.
            if (drawable == null) {
                return
            }
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

            val fullText = "$label  " // 加两个空格，图标放在第二个空格上

            val spannable = SpannableString(fullText)
            val span = ImageSpan(drawable, ImageSpan.ALIGN_CENTER)

            spannable.setSpan(
                span,
                label.length + 1,
                fullText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            radioButton.text = spannable
        }

        private fun showVipGuide(entryFrom: Int) {
            val isVip3 = DataRepo.current?.isVip3() == true
            ServiceAccessor.getVipService()?.showVipGuideDialog(entryFrom, isVip3)
        }

    }

    /**
     * The first lambda starts the config update and yields a future of -1 when the service is
     * absent. The object is also the lock that guards pendingRequest in applyVideoFormat.
     */
    private val sessionRequester = VideoSessionRequester(
        { resolution: VideoResolution, fps: VideoFPS ->
            AxisCenter.getService(IThunderApi::class.java)?.updateVideoConfig(resolution, fps)
                ?: CompletableFuture.completedFuture(-1)
        },
        { AxisCenter.getService(IThunderApi::class.java)?.actualCameraCaptureFormat }
    )

    private val viewModel: HomeViewModel by activityViewModels()

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): HomeFragmentMoreVideoFromatBinding {
        return HomeFragmentMoreVideoFromatBinding.inflate(inflater, container, false)
    }

    /**
     * Ids that match no resolution are ignored. While a submit is in flight, the newly clicked
     * button is unchecked and nothing is sent. A change to 4K asks first: confirming applies it
     * (DelayedAction kind 4), cancelling puts the previous resolution back (DispatchingThunk kind 28).
     */
    val resolutionCheckListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        val newReso = VideoResolution.entries.firstOrNull { it.resourceId == checkedId }
            ?: return@OnCheckedChangeListener
        if (loadingSettings) {
            group.findViewById<RadioButton>(checkedId)?.isChecked = false
            return@OnCheckedChangeListener
        }
        if (newReso.value == 4000 && selectedResolution != newReso) {
            KLog.i(TAG, "show4KConfirmDialog")
            DialogHelper.showTwoButtonDialog(
                childFragmentManager,
                getString(R.string.common_tip_title),
                getString(R.string.video_format_change_message),
                false,
                confirmRunnable = { DelayedAction(4, this, newReso).invoke() },
                cancelRunnable = { DispatchingThunk(this, 28).invoke() }
            )
            return@OnCheckedChangeListener
        }
        applyVideoFormat(newReso, selectedFps, "video_resolution_select", 1)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The listener is detached before check() so that the programmatic check does not re-enter
     * applyVideoFormat. It is then reattached with the same handling as in onViewCreated.
     */
    private fun restoreFpsCheck() {
        binding?.firstGroup?.setOnCheckedChangeListener(null)
        binding?.firstGroup?.check(selectedFps.resourceId)
        binding?.firstGroup?.setOnCheckedChangeListener { _, checkedId ->
            val fps = VideoFPS.entries.firstOrNull { it.resourceId == checkedId }
                ?: return@setOnCheckedChangeListener
            if (loadingSettings) {
                restoreFpsCheck()
                return@setOnCheckedChangeListener
            }
            applyVideoFormat(selectedResolution, fps, "video_frame_rate_select", 2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MetricsReportUtils.reportReturnCode(6, "recd/config/open", 0L, null, hashMapOf("config" to "videoFormat"))

        lifecycleScope.launch {
            StartModeRepo.getInstance().pcLiveController.liveState.collect { state ->
                if (state == PCLiveState.Connected || state == PCLiveState.Connecting) {
                    KLog.i(TAG, "onViewCreated: collect pcLiveState=$state, pc开播中，关闭弹窗")
                    dismissAllowingStateLoss()
                }
            }
        }

        binding?.secondGroupSecondButton?.apply {
            setLabelWithIcon(this, "1080P")
        }
        binding?.root?.findViewById<RadioButton>(R.id.resolution_radio_button_4k)?.apply {
            setLabelWithIcon(this, "4K")
        }
        binding?.firstGroupButton?.apply {
            setLabelWithIcon(this, "60F")
        }

        // initSelection runs before any listener is attached, so its check() calls never submit a
        // format change.
        refreshSupportedOptions()

        initSelection()

        binding?.secondGroup?.setOnCheckedChangeListener(resolutionCheckListener)
        binding?.firstGroup?.setOnCheckedChangeListener { _, checkedId ->
            val fps = VideoFPS.entries.firstOrNull { it.resourceId == checkedId }
                ?: return@setOnCheckedChangeListener
            if (loadingSettings) {
                restoreFpsCheck()
                return@setOnCheckedChangeListener
            }
            applyVideoFormat(selectedResolution, fps, "video_frame_rate_select", 2)
        }

        // The camera handler is registered only when the service exists, and thunderApi records
        // whether there is anything to remove later.
        thunderApi = AxisCenter.getService(IThunderApi::class.java)?.also {
            it.addCameraEventHandler(cameraEventListener)
        }
    }

    override fun onStart() {
        super.onStart()
        if (DataRepo.current?.isVip3() == true) {
            FragmentUtils.applyDialogStyle(this, true, 2)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Tells the shared activity view model that the panel is closed, on every dismiss path
        // including the PC-live auto-dismiss.
        viewModel.updateBeautyPanelShow(false)
    }

    /**
     * 应用分辨率和帧率更改
     */
    fun applyVideoFormat(
        resolution: VideoResolution,
        fps: VideoFPS,
        reportSource: String,
        reportType: Int
    ) {
        // loadingSettings is re-checked here, so a second click that slips past the listeners
        // still cannot start a parallel request.
        if (loadingSettings) return
        val binding = this.binding ?: return
        // The main executor makes the completion block below run on the UI thread, where it
        // touches views and the selection fields.
        val executor = ContextCompat.getMainExecutor(requireContext().applicationContext)

        loadingSettings = true

        // 禁用所有选项，避免在提交中重复点击
        val allIds = VideoFPS.entries.map { it.resourceId } +
                VideoResolution.entries.map { it.resourceId }
        allIds.forEach {
            binding.root.findViewById<RadioButton>(it)?.isEnabled = false
        }

        // Only one request may be pending at a time. If one exists, a completed -5 is returned,
        // which takes the failure branch (logged) and still restores button availability.
        val future: CompletableFuture<Int?> = synchronized(sessionRequester) {
            if (sessionRequester.pendingRequest != null) {
                // 上一次请求尚未结束
                CompletableFuture.completedFuture<Int?>(-5)
            } else {
                val pending = CompletableFuture<Int?>()
                sessionRequester.pendingRequest = pending
                // A synchronous throw is turned into a failed future so that the cleanup and
                // re-enable steps below still run.
                val started: CompletableFuture<Int?> = try {
                    sessionRequester.requestAction(resolution, fps)
                } catch (e: Throwable) {
                    CompletableFuture<Int?>().apply { completeExceptionally(e) }
                }
                // pendingRequest is cleared before pending is completed, so the completion handler
                // below already sees no request outstanding.
                started.whenComplete { value, ex ->
                    synchronized(sessionRequester) {
                        sessionRequester.pendingRequest = null
                    }
                    if (ex != null) {
                        pending.completeExceptionally(ex)
                    } else {
                        pending.complete(value)
                    }
                }
                pending.thenApply { it }
            }
        }

        future.whenCompleteAsync(
            // 处理成功/失败
            { value: Int?, ex: Throwable? ->
                loadingSettings = false

                if (ex == null) {
                    // Only 0 counts as success; null or any other code takes the failure branch
                    // and leaves the selection fields unchanged.
                    if (value == 0) {
                        // 成功
                        PreferenceStore.getPreferences()?.putInt("SP_VIDEO_RESOLUTION", resolution.value)
                        PreferenceStore.getPreferences()?.putInt("SP_VIDEO_FPS", fps.value)

                        // Both preferences are written, but only the field for the group that was
                        // clicked changes. For example, choosing 1080P (type 1) sets
                        // selectedResolution and leaves selectedFps as it was.
                        if (reportType == 1) {
                            selectedResolution = resolution
                        } else {
                            selectedFps = fps
                        }
                        MetricsReportUtils.reportReturnCode(
                            6,
                            reportSource,
                            0L,
                            null,
                            hashMapOf("config" to "${resolution.value}*${fps.value}")
                        )
                    } else {
                        // 失败
                        KLog.e(
                            "VideoFormatPanel",
                            "updateVideoConfig failed, ret=${value}, val:${resolution.w}x${resolution.h} fps:$fps"
                        )

                        // A -1010 result opens the VIP guide, with reportType as its entry point
                        // (1 for resolution, 2 for frame rate).
                        when (value) {
                            -1010 -> {
                                showVipGuide(reportType)
                            }
                        }
                    }
                } else {
                    // 失败
                    KLog.e(
                        "VideoFormatPanel",
                        "updateVideoConfig failed exp=${ex}, val:${resolution.w}x${resolution.h} fps:$fps"
                    )
                }

                // Both groups show the confirmed selection again; listeners are detached while checking.
                restoreFpsCheck()
                this.binding?.secondGroup?.setOnCheckedChangeListener(null)
                this.binding?.secondGroup?.check(selectedResolution.resourceId)
                this.binding?.secondGroup?.setOnCheckedChangeListener(resolutionCheckListener)

                // 按当前选中项恢复可选状态
                updateResolutionAvailability(selectedFps)
                // This re-enables the buttons that were disabled at submit. Each group is driven
                // by the other group's confirmed value, not by the button that was just clicked.
                updateFpsAvailability(selectedResolution)
            },
            executor
        )
    }

    /**
     * Preferences give the starting values; a missing resolution (-1) falls back to 1080P. The
     * actual capture format then overrides each value only when it matches a known entry.
     */
    private fun initSelection() {
        refreshSupportedOptions()
        selectedFps = VideoFPS.fromValue(PreferenceStore.getPreferences()?.getInt("SP_VIDEO_FPS", -1) ?: -1)
        selectedResolution =
            VideoResolution.findByValue(PreferenceStore.getPreferences()?.getInt("SP_VIDEO_RESOLUTION", -1) ?: -1)
        AxisCenter.getService(IThunderApi::class.java)?.getActualCameraCaptureFormat()
            ?.let { config ->
                val height = config.height
                val width = config.width
                val fps = VideoFPS.entries.find { value -> value.value == config.fps }
                if (fps != null) {
                    selectedFps = fps
                }
                // Both orientations are compared, so a capture of 1920x1080 and one of 1080x1920
                // both resolve to RESOLUTION_1080P.
                val accurateRes = VideoResolution.entries.find { value ->
                    (value.w == width && value.h == height) ||
                            (value.w == height && value.h == width)
                }
                if (accurateRes != null) {
                    selectedResolution = accurateRes
                }
            }
        KLog.e(
            "VideoFormatFragment",
            "init radio group: res= ${selectedResolution.value}, fsp=${selectedFps.value}"
        )
        // Each group is checked and then the other group is narrowed by its value, so impossible
        // pairs are greyed out from the start.
        binding?.firstGroup?.check(selectedFps.resourceId)
        updateResolutionAvailability(selectedFps)
        binding?.secondGroup?.check(selectedResolution.resourceId)
        updateFpsAvailability(selectedResolution)
    }

    /**
     * A resolution button is enabled only when it is listed under supportVideoFpsSetting[fps]; an
     * empty or missing map disables every resolution.
     */
    private fun updateResolutionAvailability(fps: VideoFPS) {
        val map = AxisCenter.getService(IThunderApi::class.java)?.supportVideoFpsSetting
            ?: emptyMap()
        VideoResolution.entries.forEach anchor@{ resolution ->
            if (map[fps]?.contains(resolution) == true) {
                binding?.root?.findViewById<RadioButton>(resolution.resourceId)?.isEnabled = true
                return@anchor
            }
            binding?.root?.findViewById<RadioButton>(resolution.resourceId)?.isEnabled = false
            KLog.i(
                "VideoFormatFragment",
                "when choose 帧率${fps.value}时, 分辨率:${resolution.value} not support"
            )
        }
    }

    /**
     * Mirror of updateResolutionAvailability: it reads supportVideoResolutionSettings keyed by
     * resolution, and with an empty map every fps button is disabled.
     */
    private fun updateFpsAvailability(resolution: VideoResolution) {
        val map =
            AxisCenter.getService(IThunderApi::class.java)?.supportVideoResolutionSettings
                ?: emptyMap()
        VideoFPS.entries.forEach anchor@{ fps ->
            if (map[resolution]?.contains(fps) == true) {
                binding?.root?.findViewById<RadioButton>(fps.resourceId)?.isEnabled = true
                return@anchor
            }
            binding?.root?.findViewById<RadioButton>(fps.resourceId)?.isEnabled = false
            KLog.i(
                "VideoFormatFragment",
                "when choose 分辨率 ${resolution.value}时, 帧率:${fps.value} not support"
            )
        }
    }

    /**
     * This pass only disables buttons, and it skips a check entirely when its map is empty, so a
     * missing service leaves every button enabled here.
     */
    private fun refreshSupportedOptions() {
        val resolutionSettings =
            AxisCenter.getService(IThunderApi::class.java)?.supportVideoResolutionSettings
                ?: emptyMap()
        val fpsSettings =
            AxisCenter.getService(IThunderApi::class.java)?.supportVideoFpsSetting
                ?: emptyMap()
        VideoFPS.entries.forEach {
            if (fpsSettings.isNotEmpty() && !fpsSettings.containsKey(it)) {
                binding?.root?.findViewById<RadioButton>(it.resourceId)?.isEnabled = false
                KLog.e("VideoFormatFragment", "unsupported fps: ${it.value}")
            }
        }
        VideoResolution.entries.forEach {
            if (resolutionSettings.isNotEmpty() && !resolutionSettings.containsKey(it)) {
                binding?.root?.findViewById<RadioButton>(it.resourceId)?.isEnabled = false
                KLog.e("VideoFormatFragment", "unsupported resolution: ${it.value}")
            }
        }
    }

    override fun onDestroyView() {
        // The handler is removed while the view still exists; a callback posted earlier finds
        // binding null and does nothing.
        thunderApi?.removeCameraEventHandler(cameraEventListener)
        thunderApi = null
        super.onDestroyView()
    }
}
