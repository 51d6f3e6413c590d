/*
 * Shows the camera settings dialog and keeps its controls in step with camera state held by the
 * activity-scoped HomeViewModel. When the view is created, it builds one CameraSettingsController
 * around the binding and a fragment-bound coroutine scope, then loads the stored mirror flag into
 * it. It then launches four collectors: depth-of-field enabled state and intensity, front or back
 * facing, front mirror, and stabilization support and enabled state. Each collector reaches the
 * views only through the current controller, so clearing the controller in onDestroyView turns any
 * later emission into a no-op.
 */
package com.yy.yycampro.home.main.ui.displayset

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBinding

import com.yy.yycampro.home.databinding.HomeCameraSettingDialogBinding
import com.yy.yycampro.home.main.HomeViewModel

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

import tv.athena.klog.api.KLog

import unnamed.ActivityTracker
import unnamed.BaseViewBindingDialogFragment
import unnamed.CameraSettingAction
import unnamed.CameraSettingCallback
import unnamed.FragmentScopeHelper
import unnamed.FragmentUtils
import unnamed.SettingsRepo

/**
 * Camera 设置 Dialog —— View 版.
 *
 * 视图层在 [HomeCameraSettingDialogBinding], 业务逻辑在 [CameraSettingsController].
 *
 * Fragment 只做:
 *  - [inflateBinding] 创建 binding.
 *  - 给 binding 的 [HomeCameraSettingDialogBinding.innerLayout] 设置 WindowInsets 监听.
 *  - `onViewCreated` 里新建 [CameraSettingsController], 并 launch 订阅 DOF 启用态与强度、
 *    前后摄、前置镜像、防抖状态.
 *  - `onDestroyView` 取消 controller 的子 [kotlinx.coroutines.Job].
 */
class CameraSettingDialogFragment : BaseViewBindingDialogFragment<HomeCameraSettingDialogBinding>() {

    /**
     * activityViewModels shares this instance with the host activity, so state written here, such
     * as beauty panel visibility, is visible outside the dialog.
     */
    val viewModel: HomeViewModel by activityViewModels()

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): HomeCameraSettingDialogBinding =
        HomeCameraSettingDialogBinding.inflate(inflater, container, false)

    /**
     * 父类不统一处理 window insets, 由本 Fragment 在 `onViewCreated` 里自行设置.
     */
    override fun shouldHandleInsets(): Boolean = false

    /**
     * Set in onViewCreated and cleared in onDestroyView; every collector reads it with a safe
     * call, so emissions that arrive after the view is destroyed change nothing.
     */
    var controller: CameraSettingsController? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, so the shared view model always learns that the panel is
        // hidden.
        viewModel.updateBeautyPanelShow(false)
    }

    override fun onStart() {
        super.onStart()
        val tracker = ActivityTracker.instance
        // The window is adjusted only when a tracker exists and the app is in the foreground;
        // otherwise the dialog window is left as it is.
        if (tracker != null && tracker.isAppInForeground()) FragmentUtils.adjustDialogWindow(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.innerLayout?.let { container ->
            ViewCompat.setOnApplyWindowInsetsListener(container) { v, insets ->
                val bars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or
                        WindowInsetsCompat.Type.statusBars() or
                        WindowInsetsCompat.Type.navigationBars()
                )
                // Only the bottom padding changes, taken from the combined bar insets, so a 48px
                // navigation bar gives 48px of padding. The insets are returned unconsumed, so
                // child views still receive them.
                v.updatePadding(bottom = bars.bottom)
                insets
            }
        }

        // With no binding, nothing below is set up and controller stays null.
        val b = binding ?: return

        val scopeOfFragment = FragmentScopeHelper.scopeOf(this@CameraSettingDialogFragment)

        val newController = CameraSettingsController(
            b,
            scopeOfFragment,
            CameraSettingCallback(this, 0),
            CameraSettingAction(this, 0),
            CameraSettingCallback(this, 1),
            MirrorToggleAction(this),
            CameraSettingAction(this, 1),
            CameraSettingAction(this, 2),
            CameraSettingAction(this, 3),
            // Stop-tracking callback of the depth-of-field slider. It does nothing; the intensity
            // itself is applied while dragging.
            { _: Int -> },
        )
        controller = newController
        // The stored mirror value is loaded before updateMirrorIcon, so the icon matches it before
        // any flow emits.
        newController.mirrorEnabled = SettingsRepo.isFit()
        newController.updateMirrorIcon()

        // combine DOF 启用态与强度, 刷新 content 显示 / SeekBar 进度 / value 读数 / 聚焦高亮.
        val displaySetController = viewModel.displaySetController
        // Without a displaySetController, the depth-of-field controls are never refreshed; only a
        // warning is logged.
        if (displaySetController == null) {
            KLog.w(
                getTAG(),
                "observeDofState: dofManager is null, skip",
            )
        } else {
            scopeOfFragment.launch {
                // combine emits only after both flows have produced a value, and then again
                // whenever either one changes.
                combine(
                    displaySetController.dofEnabledState,
                    displaySetController.intensityState,
                    ) { enabled, intensity -> enabled to intensity }.collect { (enabled, intensity) ->
                    controller?.apply {
                        // 仅在 DOF 由关闭变为开启时显示数值
                        val changed = enabled && !dofEnabled
                        // changed is computed before dofEnabled is overwritten. A previous false
                        // and a new true gives true; repeated true emissions caused by intensity
                        // changes give false, so the value readout is not re-shown on every slider
                        // move.
                        dofEnabled = enabled

                        binding.contentLayout.isSelected = enabled
                        binding.iconFive.isSelected = enabled
                        binding.valueText.isSelected = enabled
                        binding.sliderView.visibility = if (enabled) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                        showLevel(intensity)
                        if (enabled) {
                            binding.sliderView.listener = handleBeautySeekBarMove

                            binding.sliderView.progressBar?.apply {
                                // min and max are set before progress so the intensity lands on a
                                // 0 to 100 scale; ProgressBar clamps values outside that range.
                                min = 0
                                max = 100
                                this.progress = intensity
                            }

                            if (changed) {
                                showValue()
                            }
                        } else {
                            // Disabling resets the loaded flag, cancels any pending value job and
                            // hides the hint, so the next enable starts fresh.
                            valueLoaded = false
                            valueJob?.cancel()
                            binding.hintText.visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }

        scopeOfFragment.launch {
            viewModel.frontCameraFlow.collect {
                KLog.i(getTAG(), "cameraFacingFront=$it")

                controller?.apply {
                    // Front and back groups get opposite selection states, so only one facing
                    // appears selected, and rowOne is shown only for the front camera.
                    binding.sectionLayout.isSelected = it
                    binding.iconSix.isSelected = it
                    binding.labelText.isSelected = it
                    binding.topLayout.isSelected = !it
                    binding.iconFour.isSelected = !it
                    binding.titleText.isSelected = !it
                    binding.rowOne.visibility = if (it) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                }
            }
        }

        // 前置镜像开关状态: 优先取 thunderApi 的 flow, 否则取 viewModel 自带的 flow.
        scopeOfFragment.launch {
            // The source is chosen once, when the coroutine starts; if thunderApi is still null at
            // that moment, this collector stays on cameraReadyFlow.
            val readyFlow = (viewModel.thunderApi?.frontCameraMirrorEnabled
                ?: viewModel.cameraReadyFlow)
            readyFlow.collect { supported ->
                KLog.i(getTAG(), "frontCameraMirrorEnabled=$supported")
                controller?.apply {
                    binding.iconOne.isSelected = supported
                    binding.rowOne.isSelected = supported
                }
            }
        }

        scopeOfFragment.launch {
            combine(
                viewModel.stabilizationSupportedRef,
                viewModel.stabilizationEnabledRef,
            ) { supported, enabled -> supported to enabled }
                .collect { (supported, enabled) ->
                    KLog.i(getTAG(), "cameraStabilization supported=$supported enabled=$enabled")
                    controller?.apply {
                        // INVISIBLE rather than GONE keeps the row's space, so the layout does not
                        // shift when support changes.
                        binding.rowFour.visibility = if (supported) {
                            View.VISIBLE
                        } else {
                            View.INVISIBLE
                        }
                        isSwitchOn = enabled
                        binding.iconThree.isSelected = enabled
                    }
                }
        }
    }

    /** 设置前置镜像: 失败时打日志; 结束后 (含异常) 恢复 [mirrorView] 可点击. */
    suspend fun toggleMirror(
        target: Boolean,
        mirrorView: LinearLayout,
    ) {
        // A nonzero result is only logged, not thrown. The finally block re-enables mirrorView
        // even if the call throws or the coroutine is cancelled.
        try {
            val ret = viewModel.setFrontCameraMirrorEnabled(target)
            if (ret != 0) {
                KLog.w(
                    getTAG(),
                    "set front camera mirror failed: target=$target, result=$ret",
                )
            }
        } finally {
            mirrorView.isEnabled = true
        }
    }

    override fun onDestroyView() {
        // 主动取消 controller 子 Job, 防止 view detach 后残留刷新 binding.
        controller?.let {
            it.valueJob?.cancel()
            it.scaleJob?.cancel()
        }
        controller = null
        super.onDestroyView()
    }

    companion object {
        const val TAG = "CameraSettingDialogFragment"
    }
}
