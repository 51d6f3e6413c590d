/*
 * Hosts the home screen's camera preview area and guards every asynchronous step with a per-view
 * owner token. When the view is created it takes a fresh owner from the thunder API and resets the
 * shared preview state under its lock. It then attaches the preview view and either shows the
 * no-permission cover or asks for camera permission. Permission grant may show the one-time launch
 * guide and then starts the preview. onResume restarts a started preview whose camera has closed,
 * and onDestroyView zeroes the owner so late callbacks fail their checks before the preview is
 * released.
 */
package com.yy.yycampro.home.main.ui

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.HomeFragmentCameraAreaBinding
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.beauty.IBeautyManager
import com.yy.yycampro.home.main.launchguide.LaunchGuideBackgroundView
import com.yy.yycampro.home.main.ui.bottom.ICameraProSetService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.component.history.api.IHistoryComponentApi
import unnamed.ActionDispatcher2
import unnamed.AxisCenter
import unnamed.BindingFragment
import unnamed.ClickBinder
import unnamed.CommonPrefs
import unnamed.FragmentScopeHelper
import unnamed.FunctionDispatcher
import unnamed.LogUtil
import unnamed.MetricsReportUtils
import unnamed.StatisticsReporter2

class CameraAreaFragment : BindingFragment<HomeFragmentCameraAreaBinding>(R.layout.home_fragment_camera_area) {
    /**
     * Token for this view's preview session, where 0 means none. Callbacks compare the owner they
     * captured against it, so work queued for an older or destroyed view is dropped.
     */
    private var previewOwner = 0L
    /**
     * Set only on the permission-granted path and cleared in onDestroyView. onResume checks it so
     * it never force-starts a preview that was never started.
     */
    private var previewStarted = false
    private val logTag = "CameraAreaFragment"
    private val viewModel: HomeViewModel by activityViewModels()

    /**
     * The guard rejects a zero owner, a stale owner or a missing view, so a permission callback
     * that arrives after the view is torn down does nothing.
     */
    private fun onCameraPermissionGranted(owner: Long) {
        if (owner == 0L || previewOwner != owner || view == null) return
        CommonPrefs.getInstance()?.putBoolean("camera_permission_has_denied", false)
        viewModel.observeAppInForeground()
        val homeActivity = activity as? HomeActivity
        if (homeActivity != null) {
            KLog.i("HomeActivity", "initLaunchGuideView: ")
            homeActivity.cameraPermissionGranted.value = homeActivity.hasCameraPermissions()
            // The launch guide shows at most once. Once the flag is stored, later grants only mark
            // launchGuideDone.
            if (CommonPrefs.getInstance()?.getBoolean("LaunchGuideManager_has_show", false) == true) {
                KLog.i("HomeActivity", "initLaunchGuideView: has show, return")
                homeActivity.launchGuideDone.value = true
            } else {
                KLog.i("HomeActivity", "initLaunchGuideView: set has show")
                KLog.i("LaunchGuideManager", "setHasShow: true")
                // The flag is written before the guide views are looked up, so the guide is not
                // retried even if launch_guide_layout is not found.
                CommonPrefs.getInstance()?.putBoolean("LaunchGuideManager_has_show", true)
                homeActivity.findViewById<View>(R.id.launch_guide_layout)?.let { guideView ->
                    val showTime = SystemClock.elapsedRealtime()
                    ClickBinder.bindClick(guideView, FunctionDispatcher(9))
                    guideView.visibility = View.VISIBLE
                    homeActivity.findViewById<LaunchGuideBackgroundView>(R.id.launch_bg_view)?.setShowGuideStep(true)
                    homeActivity.findViewById<View>(R.id.launch_guide_step1)?.visibility = View.VISIBLE
                    homeActivity.findViewById<View>(R.id.launch_guide_step2)?.visibility = View.GONE
                    MetricsReportUtils.report(
                        6, "apps/guide/onboarding/show", 0L, null,
                        hashMapOf("guideType" to "feature", "step" to "step1")
                    )
                    homeActivity.findViewById<View>(R.id.btn_guide_next)?.let {
                        ClickBinder.bindClick(it, ActionDispatcher2(homeActivity, 6))
                    }
                    homeActivity.findViewById<View>(R.id.btn_guide_close)?.let {
                        ClickBinder.bindClick(it) {
                            guideView.visibility = View.GONE
                            homeActivity.guideFinished.value = true
                            // The duration is measured with SystemClock.elapsedRealtime, the clock
                            // showTime comes from.
                            MetricsReportUtils.report(
                                2, "apps/guide/onboarding/complete", SystemClock.elapsedRealtime() - showTime, null,
                                hashMapOf("guideType" to "feature", "step" to "step2")
                            )
                        }
                    }
                }
                StatisticsReporter2.reportEvent("60142111", null)
            }
        }
        // This is set before the coroutine runs, so onResume treats the preview as started even
        // while startPreview is still in progress.
        previewStarted = true
        // The view lifecycle scope cancels this launch when the view is destroyed, which stops a
        // preview start for a view that no longer exists.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.startPreView(owner, false).join()
        }
    }

    /**
     * The owner is captured at call time. The denied flag is stored so that the next view creation
     * skips the permission prompt and comes straight here.
     */
    private fun onCameraPermissionDenied(activity: HomeActivity) {
        val owner = previewOwner
        if (!isPreviewValid(owner, activity)) return
        CommonPrefs.getInstance()?.putBoolean("camera_permission_has_denied", true)
        activity.showNoCameraPermissionView(fromCameraFragment = true) {
            if (!isPreviewValid(owner, activity)) return@showNoCameraPermissionView
            onCameraPermissionGranted(owner)
        }
    }

    /**
     * Returns true only if the owner is non-zero and still current, the view exists, and the
     * fragment is attached to the same activity, which must not be finishing or destroyed.
     */
    private fun isPreviewValid(owner: Long, activity: HomeActivity): Boolean {
        return owner != 0L &&
            previewOwner == owner &&
            view != null &&
            getActivity() === activity &&
            !activity.isFinishing &&
            !activity.isDestroyed
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If thunderApi is null the owner is 0, and onCameraPermissionGranted then returns at
        // once, so no preview starts.
        val owner = viewModel.thunderApi?.newPreviewOwner() ?: 0L
        val previewState = viewModel.previewSessionManager
        // Inside the lock the shared state takes the new owner, the version is bumped, any pending
        // request is dropped and started is cleared. This supersedes whatever an earlier owner
        // left behind.
        synchronized(previewState.lock) {
            previewState.owner = owner
            previewState.revision += 1L
            previewState.stopRequest = null
            previewState.stopped = false
        }
        previewOwner = owner
        KLog.i(logTag, "initPreView $context")
        context?.let { ctx ->
            val landscape = viewModel.thunderApi?.getVideoCaptureOrientation() == 1
            KLog.i(logTag, "landscape = $landscape, binding = $binding, previewContainer = ${binding?.cameraContainer}")
            val view = viewModel.thunderApi?.getThunderPreviewView(ctx)
            if (view != null) {
                // The thunder preview view can still be attached to an earlier container. It must
                // be detached first, because ViewGroup.addView throws IllegalStateException for a
                // child that already has a parent.
                if (view.parent != null && view.parent is ViewGroup) {
                    KLog.e(logTag, "error: view's parent is ${view.parent}")
                    (view.parent as ViewGroup).removeView(view)
                }
                binding?.cameraContainer?.addView(view)
                // After a stored denial no permission request is made, and the cover view is shown
                // instead.
                if (CommonPrefs.getInstance()?.getBoolean("camera_permission_has_denied", false) == true) {
                    onCameraPermissionDenied(activity as HomeActivity)
                } else {
                    (activity as? HomeActivity)?.checkCameraPermissions { granted ->
                        if (granted) onCameraPermissionGranted(owner) else (activity as? HomeActivity)?.let { onCameraPermissionDenied(it) }
                    }
                }
            } else {
                KLog.e(logTag, "homeViewModel.preView return null")
            }
        }

        // Once beauty is ready, re-attach the preview whenever the beauty history center reports state 2
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle reruns this block each time the view reaches STARTED and cancels
            // it on stop. first { it } suspends until beautyReady emits true.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.beautyReady.first { it }
                val mBeautyCenterViewState =
                    if (viewModel.beautyReady.value) {
                        AxisCenter.getService(IBeautyManager::class.java)?.beautyService?.getBeautyComponentApi(
                            IHistoryComponentApi::class.java)?.getBeautyHistoryCenterViewState()
                    } else {
                        null
                    }
                // When the history component cannot be reached, the state is null and this block
                // ends without collecting.
                mBeautyCenterViewState?.collect { state ->
                    LogUtil.logValue(state, "mBeautyCenterViewState update viewState:", logTag)
                    // Only state 2 triggers a re-attach. The preview is moved from another parent,
                    // added if it has none, or left alone if it is already in cameraContainer.
                    if (state == 2) {
                        context?.let { ctx->
                            viewModel.thunderApi?.getThunderPreviewView(ctx)?.apply {
                                if (parent != null && parent != binding?.cameraContainer) {
                                    KLog.i(logTag, "mBeautyCenterViewState add preview:$this 1")
                                    (parent as ViewGroup).removeView(this)
                                    binding?.cameraContainer?.addView(this)
                                } else if (parent == null) {
                                    KLog.i(logTag, "mBeautyCenterViewState add preview:$this 2")
                                    binding?.cameraContainer?.addView(this)
                                } else {
                                    KLog.i(logTag, "mBeautyCenterViewState no need add preview")
                                }
                            }
                        }
                    }
                }
            }
        }
        KLog.d(logTag,"onCreateView done")
    }

    override fun onResume() {
        super.onResume()
        // A value of 1 is what the log below describes as screen record mode, and in that mode no
        // preview work is done on resume.
        val ret = AxisCenter.getService(IStartWayService::class.java)?.getCurrentStartLiveType()?.value
        if (ret == 1) {
            KLog.i(logTag, "skip startPreView in screen record mode")
            return
        }
        // The owner is captured before the coroutine so that a view replaced while isCameraOpen
        // runs on the IO dispatcher does not get restarted.
        val owner = previewOwner
        FragmentScopeHelper.getScope(this).launch {
            val cameraOpen = withContext(Dispatchers.IO) {
                AxisCenter.getService(IThunderApi::class.java)?.isCameraOpen() == true
            }
            // A restart happens only when the preview was started, the owner is unchanged and the
            // camera reports closed. The call passes true, unlike the initial start.
            if (previewStarted && previewOwner == owner && !cameraOpen) {
                KLog.i(logTag, "onResume: force restart preview")
                viewModel.startPreView(owner, true)
            }
        }
        (activity as? HomeActivity)?.let { homeActivity ->
            homeActivity.findViewById<View>(R.id.permission_cover)?.let { cameraPermissionView ->
                if (cameraPermissionView.visibility == View.VISIBLE) {
                    val hasPermission = homeActivity.hasCameraPermissions()
                    if (hasPermission) {
                        cameraPermissionView.visibility = View.GONE
                        onCameraPermissionGranted(previewOwner)
                    }
                }
            }
        }
    }

    override fun onPause() {
        // The slide update loop is paused before the superclass pause runs.
        AxisCenter.getService(ICameraProSetService::class.java)?.pauseSlideUpdateLoop()
        super.onPause()
    }

    override fun onDestroyView() {
        KLog.i(logTag, "onDestroyView: ")
        // The owner is zeroed before releasing, so pending grant, denial and resume callbacks fail
        // their owner checks. The old owner is then released and the container emptied.
        val owner = previewOwner
        previewOwner = 0L
        previewStarted = false
        viewModel.releasePreview(owner)
        binding?.cameraContainer?.removeAllViews()
        super.onDestroyView()
    }
}
