/*
 * Shows the white balance preset picker as a dialog with five icons, each bound to a
 * WhiteBalancePresetAction with its own index. The binding lives from onCreateView to
 * onDestroyView. The current white balance from the lazily resolved service decides which icon
 * starts selected. On dismiss the service state steps back from SUB_WB_SET to SUB_WB. In landscape
 * on HomeActivity the window is pinned to the bottom with a fixed width and hidden system bars.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope

import com.yy.yycampro.home.databinding.HomeFragmentCameraProWbSetBinding
import com.yy.yycampro.home.main.HomeActivity

import kotlinx.coroutines.launch

import unnamed.ActivityTracker
import unnamed.TaggedDialogFragment
import unnamed.ClickBinder
import unnamed.DisplayUtils
import unnamed.FragmentUtils
import unnamed.MetricsReportUtils
import unnamed.MultiplexAdapter
import unnamed.AxisCenter
import unnamed.TouchDispatcher
import unnamed.WhiteBalancePresetAction

class CameraProWbSetFragment : TaggedDialogFragment() {

    /**
     * Resolved on first access and then reused; it can be null, so every use goes through a safe
     * call.
     */
    val service: ICameraProSetService? by lazy { AxisCenter.serviceLookup.getService(ICameraProSetService::class.java) }

    var binding: HomeFragmentCameraProWbSetBinding? = null

    override fun getTheme(): Int = 2131951923

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = HomeFragmentCameraProWbSetBinding.inflate(inflater, container, false)
        binding?.let { b ->
            ViewCompat.setOnApplyWindowInsetsListener(b.wbContainer, MultiplexAdapter(3))
        }
        binding?.wbContainer?.setOnTouchListener(TouchDispatcher(this, 2))
        return binding?.wbContainer
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing it keeps the fragment from holding the destroyed view hierarchy; binding
        // accesses after this do nothing.
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val curState = service?.stateFlow?.value
        // Only this sub-state is changed; with no service or any other state, dismissing leaves
        // the state as it is.
        if (curState == State.SUB_WB_SET) {
            // 切到上级的状态
            service?.setState(State.SUB_WB)
        }
    }

    override fun onStart() {
        super.onStart()
        // The camera preview stays undimmed behind the panel.
        FragmentUtils.applyWindowLayout(this, { params: WindowManager.LayoutParams -> params.dimAmount = 0f }, 1)
        val curActivity = ActivityTracker.currentActivity
        // Runs after the general layout, so these attributes override it only in landscape.
        if (curActivity is HomeActivity && curActivity.isLandscape) {
            dialog?.window?.apply {
                val layoutParams = attributes
                // 375 dp is converted to pixels, so the width follows screen density.
                layoutParams.width = DisplayUtils.dpToPxInt(375)
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.BOTTOM
                layoutParams.windowAnimations = 2131951628
                attributes = layoutParams
                val windowInsetsController = WindowCompat.getInsetsController(this, decorView)
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
                // The bars stay hidden and reappear briefly when the user swipes from an edge.
                windowInsetsController.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.wbIcon1?.let { ClickBinder.bind(it, WhiteBalancePresetAction(this, 0)) }
        binding?.wbIcon2?.let { ClickBinder.bind(it, WhiteBalancePresetAction(this, 1)) }
        binding?.wbIcon3?.let { ClickBinder.bind(it, WhiteBalancePresetAction(this, 2)) }
        // wbIcon5 takes index 3 and wbIcon4 takes index 4; the indices follow this binding order,
        // not the view names.
        binding?.wbIcon5?.let { ClickBinder.bind(it, WhiteBalancePresetAction(this, 3)) }
        binding?.wbIcon4?.let { ClickBinder.bind(it, WhiteBalancePresetAction(this, 4)) }
        lifecycleScope.launch {
        }
        // If the name matches none of the five, no icon is selected; with no service or value,
        // nothing changes.
        service?.WBFlow?.value?.let { wb ->
            val state = wb.name
            binding?.wbIcon1?.isSelected = state == WBName.AUTO
            binding?.wbIcon2?.isSelected = state == WBName.DARK
            binding?.wbIcon3?.isSelected = state == WBName.DAYLIGHT
            binding?.wbIcon5?.isSelected = state == WBName.TUNGSTEN
            binding?.wbIcon4?.isSelected = state == WBName.FLUORESCENT
        }
    }

    companion object {

        /**
         * 上报白平衡预设选择事件。
         *
         * @param preset 用户选择的预设名称
         *
         * 埋点事件名：camr/parameter/preset_select，上报参数 parameter=WB。
         */
        @JvmStatic
        fun reportPresetSelected(preset: String) {
            MetricsReportUtils.report(
                6,
                "camr/parameter/preset_select",
                0L,
                null,
                hashMapOf("parameter" to "WB", "preset" to preset)
            )
        }
    }
}
