/*
 * Hosts the home screen's right-side control panel, inflating a portrait or landscape layout and
 * wiring its rows. Both layouts expose the same views through PanelViews, so initView runs one
 * set-up path against either binding. It runs after the view is created and again whenever the
 * base class reports an orientation change. Each run stores the window's current brightness in the
 * shared HomeViewModel, attaches throttled click handlers, rotates the panel container and
 * collects the energy-saving state to swap the icon.
 */
package com.yy.yycampro.home.main.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.HomeFragmentRightPanelAreaBinding
import com.yy.yycampro.home.databinding.HomeFragmentRightPanelAreaLandBinding
import com.yy.yycampro.home.main.HomeViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.BindingFragment
import unnamed.RightPanelClickFunction
import unnamed.withThrottle

class RightPanelAreaFragment : BindingFragment<ViewBinding>(R.layout.home_fragment_right_panel_area) {


    /**
     * Uses the activity's ViewModelStore, so this fragment gets the same HomeViewModel instance as
     * anything else scoped to that activity.
     */
    private val viewModelLazy = createViewModelLazy(
        HomeViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelCreationExtras },
        { requireActivity().defaultViewModelProviderFactory }
    )

    val viewModel: HomeViewModel get() = viewModelLazy.value

    private var saveEnergyJob: Job? = null

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        orientation: Int
    ): ViewBinding {
        // Only ORIENTATION_PORTRAIT gets the portrait layout. Landscape and undefined orientations
        // fall through to the landscape binding.
        return if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏xml
            HomeFragmentRightPanelAreaBinding.inflate(inflater, container, false)
        } else {
            // 横屏xml
            HomeFragmentRightPanelAreaLandBinding.inflate(inflater, container, false)
        }
    }

    override fun onOrientationChanged(orientation: Int) {
        initView(orientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onConfigurationChanged2(newConfig)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        initView(resources.configuration.orientation)
    }

    private fun initView(orientation: Int) {
        activity?.let {
            // Read from the current window attributes on every initView call. A negative value
            // (-1) means the window sets no brightness override.
            val originalBrightness = it.window.attributes.screenBrightness
            viewModel.originalBrightness = originalBrightness
            KLog.d(TAG, "originalBrightness = $originalBrightness")
        }
        // Here only ORIENTATION_LANDSCAPE selects the landscape binding, and every other value is
        // treated as portrait. bind() wraps the existing root view instead of inflating a new one.
        val root = binding?.root ?: return
        val panel: PanelViews = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LandscapePanel(HomeFragmentRightPanelAreaLandBinding.bind(root))
        } else {
            PortraitPanel(HomeFragmentRightPanelAreaBinding.bind(root))
        }

        panel.apply {
            // Each row handler receives this fragment and an index in row order: 0 mic, 1
            // brightness, 2 camera, 3 record, 4 settings. Flip uses an inline lambda instead.
            micRow.withThrottle(RightPanelClickFunction(this@RightPanelAreaFragment, 0))
            flipRow.withThrottle {
                viewModel.flipCamera()
            }
            brightnessRow.withThrottle(RightPanelClickFunction(this@RightPanelAreaFragment, 1))
            cameraRow.withThrottle(RightPanelClickFunction(this@RightPanelAreaFragment, 2))
            recordRow.withThrottle(RightPanelClickFunction(this@RightPanelAreaFragment, 3))
            settingsRow.withThrottle(RightPanelClickFunction(this@RightPanelAreaFragment, 4))


            // Posted so it runs after layout, when the parent's height is known rather than still
            // zero.
            rootContainer?.let { container ->
                container.post {
                    // 以父布局的垂直中线为轴旋转面板
                    (view?.parent as? View)?.let { parent ->
                        container.pivotX = 0f
                        // For example, a parent 800 px high gives a pivot of (0, 400), so the
                        // container turns 90° clockwise about its left edge at the parent's
                        // vertical midpoint.
                        container.pivotY = parent.height / 2f
                        container.rotation = 90f
                    }
                }
            }

            // The collection is tied to the fragment's lifecycleScope, so it is cancelled when
            // that scope ends.
            saveEnergyJob?.cancel()
            saveEnergyJob = lifecycleScope.launch {
                viewModel.saveEnergy.collect { isSaveEnergy ->
                    KLog.d(TAG, "isSaveEnergy = $isSaveEnergy")
                    if (isSaveEnergy) {
                        //开启节能模式
                        energyIcon.setImageResource(R.drawable.jieneng_open_logo)
                    } else {
                        //关闭节能模式
                        energyIcon.setImageResource(R.drawable.jieneng_close_logo)
                    }
                }
            }

        }
    }

    /**
     * Lets initView use either generated binding without further orientation checks once one is
     * chosen.
     */
    private interface PanelViews {
        val rootContainer: LinearLayout?
        val micRow: LinearLayout
        val flipRow: LinearLayout
        val brightnessRow: LinearLayout
        val cameraRow: LinearLayout
        val recordRow: LinearLayout
        val settingsRow: LinearLayout
        val energyIcon: ImageView
    }

    /**
     * Binding field names do not follow row order: record is layout and camera is layout2. The
     * landscape mapping below relies on the same ids.
     */
    private class PortraitPanel(
        private val binding: HomeFragmentRightPanelAreaBinding
    ) : PanelViews {
        override val rootContainer: LinearLayout
            get() = binding.areaLayout6
        override val micRow: LinearLayout
            get() = binding.areaLayout2
        override val flipRow: LinearLayout
            get() = binding.areaLayout4
        override val brightnessRow: LinearLayout
            get() = binding.areaLayout5
        override val cameraRow: LinearLayout
            get() = binding.areaLayout3
        override val recordRow: LinearLayout
            get() = binding.areaLayout1
        override val settingsRow: LinearLayout
            get() = binding.areaLayout7
        override val energyIcon: ImageView
            get() = binding.image
    }

    private class LandscapePanel(
        private val binding: HomeFragmentRightPanelAreaLandBinding
    ) : PanelViews {
        override val rootContainer: LinearLayout
            get() = binding.areaLayout6
        override val micRow: LinearLayout
            get() = binding.areaLayout2
        override val flipRow: LinearLayout
            get() = binding.areaLayout4
        override val brightnessRow: LinearLayout
            get() = binding.areaLayout5
        override val cameraRow: LinearLayout
            get() = binding.areaLayout3
        override val recordRow: LinearLayout
            get() = binding.areaLayout1
        override val settingsRow: LinearLayout
            get() = binding.areaLayout7
        override val energyIcon: ImageView
            get() = binding.image
    }

    companion object {
        private const val TAG = "RightPanelAreaFragment"
    }
}
