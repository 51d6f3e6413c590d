/*
 * Shows the pro camera settings panel as a full-screen dialog and keeps its rows in sync with a
 * camera service. The service is looked up lazily and may be null, in which case no flows are
 * collected and no visibility or state calls reach it. In onViewCreated each row gets a click
 * listener, and each service flow gets a collector object that writes straight into the binding.
 * Dismissal returns the service to State.MAIN and marks the panel hidden in the shared
 * HomeViewModel.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.ComponentDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.HomeFragmentCameraProSetBinding
import com.yy.yycampro.home.main.HomeViewModel
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.BackPressCallback
import unnamed.TaggedDialogFragment
import unnamed.DisplayUtils
import unnamed.FragmentUtils
import unnamed.MetricsReportUtils
import unnamed.bindClick
import unnamed.ScreenUtils
import unnamed.ServiceManager
import unnamed.ActionClickListener2
import unnamed.EvSeekBarListener
import unnamed.IsoSeekBarListener
import unnamed.SeekBarWhiteBalanceListener
import unnamed.ZoomSeekListener

class CameraProSetFragment: TaggedDialogFragment() {
    /**
     * Public so the collector classes can write to the views; null before onCreateView and after
     * onDestroyView, which is why every access is null-safe.
     */
    var binding: HomeFragmentCameraProSetBinding? = null
    /**
     * Scoped to the activity, so the panel-visibility flag cleared on dismiss is seen outside this
     * dialog.
     */
    private val viewModelLazy = activityViewModels<HomeViewModel>()
    private val serviceLazy = lazy {
        ServiceManager.get(ICameraProSetService::class.java)
    }

    fun getService() = serviceLazy.value

    override fun getTheme(): Int {
        return R.style.FullScreenDialogStyle
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = HomeFragmentCameraProSetBinding.inflate(inflater, container, false)
        binding?.panelLayout?.apply {
            // The bottom inset is replaced by the navigation bar height, and left, top and right
            // are the panel's own coordinates from the apply receiver, not the system insets.
            ViewCompat.setOnApplyWindowInsetsListener(this, { v, insets ->
                insets.inset(left, top, right, ScreenUtils.getNavigationBarHeight())
            })
        }
        return binding?.panelLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With the binding cleared, the collectors' null-safe writes become no-ops once the view
        // is gone.
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        KLog.d(TAG, "onDismiss called")
        // tryEmit does not suspend, so it can be called from this non-coroutine callback; its
        // Boolean result is ignored.
        getService()?.stateFlow?.tryEmit(State.MAIN)

        viewModelLazy.value.updateBeautyPanelShow(false)
    }

    override fun onPause() {
        getService()?.onPanelInvisible()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        getService()?.onPanelVisible()
    }

    override fun onStart() {
        super.onStart()
        // The camera preview stays undimmed behind the panel.
        FragmentUtils.setupWindow(this, { params: WindowManager.LayoutParams -> params.dimAmount = 0f }, 1)
        val deviceSupport = ActivityTracker.deviceSupport
        // Only on large screens is the window narrowed to 375dp and anchored to the bottom at
        // content height, with system bars hidden until swiped in; elsewhere only setupWindow
        // applies.
        if (deviceSupport != null && deviceSupport.isLandscape()) {
            dialog?.window?.apply {
                attributes = attributes.apply {
                    width = DisplayUtils.dpToPxInt(375)
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                    gravity = Gravity.BOTTOM
                    windowAnimations = R.style.Theme_Camera
                }
                WindowCompat.getInsetsController(this, this.decorView).apply {
                    hide(WindowInsetsCompat.Type.systemBars())
                    systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so a recreated view reports the panel opening again.
        MetricsReportUtils.reportReturnCode(14, "camr/parameter/panel_open", 0L, null, null)

        // Row clicks select the service page the row belongs to: EV and ISO sit on the main page,
        // zoom has its own sub-page, and white balance opens its preset picker (SUB_WB_SET), which
        // steps back to SUB_WB on dismiss so the next click opens it again.
        binding?.itemLayout1?.let {
            it.bindClick { getService()?.setState(State.MAIN) }
        }

        val evFlow = getService()?.evFlow
        if (evFlow != null) {
            // launchWhenResumed suspends collection while paused, so the EV row, like the zoom,
            // ISO and WB rows below, only updates while the panel is in front.
            lifecycleScope.launchWhenResumed {
                evFlow.collect(EvFlowCollector(this@CameraProSetFragment))
            }
        }

        // The zoom row is hidden when the service is missing or lacks the zoom sub-state, but its
        // click listener is bound either way.
        val isSupportZoom = getService()?.isSupportState(State.SUB_ZOOM) ?: false
        if (isSupportZoom) {
            binding?.itemLayout5?.visibility = View.VISIBLE
        } else {
            binding?.itemLayout5?.visibility = View.GONE
        }

        binding?.itemLayout5?.apply {
            bindClick { getService()?.setState(State.SUB_ZOOM) }
        }

        val zoomFlow = getService()?.zoomFlow
        if (zoomFlow != null) {
            lifecycleScope.launchWhenResumed {
                zoomFlow.collect(ZoomFlowCollector(this@CameraProSetFragment))
            }
        }

        binding?.itemLayout3?.let {
            it.bindClick { getService()?.setState(State.MAIN) }
        }

        val isoFlow = getService()?.ISOFlow
        if (isoFlow != null) {
            lifecycleScope.launchWhenResumed {
                isoFlow.collect(IsoFlowCollector(this@CameraProSetFragment))
            }
        }

        binding?.itemLayout4?.let {
            it.bindClick { getService()?.setState(State.SUB_WB_SET) }
        }

        val wbFlow = getService()?.WBFlow
        if (wbFlow != null) {
            lifecycleScope.launchWhenResumed {
                wbFlow.collect(WbFlowCollector(this@CameraProSetFragment))
            }
        }

        // The EV slider sets the service's EV (0..1) through its seek-bar listener, the ISO slider
        // drives the service's ISO flow, the white-balance slider its WB flow, and the zoom slider
        // its zoom flow, over 1x..the camera's largest zoom.
        getService()?.let { service ->
            binding?.sliderOne?.setupSlider(0, 100, service.calculateProgressPercent(service.evFlow.value.evValue, 0f, 1f), EvSeekBarListener(service))
            binding?.sliderTwo?.setupSlider(0, 100, service.progressIsoFlow.value.progress, IsoSeekBarListener(service.getCameraIsoRange(), service))
            // The ISO row's right icon puts ISO back to AUTO, keeping the value.
            binding?.sliderTwo?.setRightIcon(R.drawable.selector_icon_auto, ActionClickListener2(service, 7))
            binding?.sliderThree?.setupSlider(0, 100, service.progressWbFlow.value.progress, SeekBarWhiteBalanceListener(service))
            val maxZoom = service.getZoomMaxValue()
            binding?.sliderFour?.setupSlider(0, 100, service.calculateProgressPercent(service.zoomValue.zoomValue, 1f, maxZoom), ZoomSeekListener(maxZoom, this, service))
        }

        // Tied to viewLifecycleOwner so the callback is dropped with the view; skipped when the
        // dialog is not a ComponentDialog.
        if (dialog is ComponentDialog) {
            (dialog as ComponentDialog).onBackPressedDispatcher?.addCallback(viewLifecycleOwner, BackPressCallback(this))
        }

        // Unlike the value flows, the state and progress flows run without a resumed gate, so they
        // keep collecting while paused until lifecycleScope is cancelled.
        lifecycleScope.launch {
            getService()?.stateFlow?.collect(StateFlowCollector(this@CameraProSetFragment))
        }

        lifecycleScope.launch {
            getService()?.progressWbFlow?.collect(WbProgressCollector(this@CameraProSetFragment))
        }
        lifecycleScope.launch {
            getService()?.progressIsoFlow?.collect(IsoProgressCollector(this@CameraProSetFragment))
        }
    }

    companion object {
        const val TAG = "CameraProSetFragment"
    }
}
