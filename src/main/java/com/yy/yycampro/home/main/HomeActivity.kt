/*
 * The main camera screen that SplashActivity leads to. It inflates the camera-host layout, pads it
 * by the bar insets and mounts the area fragments (camera preview, right panel, bottom panel, live
 * mode footer) into the host's containers. The resource library is mounted the first time the view
 * model asks for it. Panels hide while the view model's needHideAllView is true. Orientation is
 * switched here for the whole screen and passed on to capture and beauty. Deeplinks that arrive
 * in the start intent or a later one go to DeeplinkManager.
 */
package com.yy.yycampro.home.main

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.HomeActivityCameraHostBinding
import com.yy.yycampro.home.main.framework.utils.deeplink.DeeplinkManager
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryFragment
import com.yy.yycampro.home.main.ui.guide.GuideNewUserFragment
import com.yy.yycampro.home.main.ui.guide.GuideViewModel
import com.yy.yycampro.home.main.resourcelibrary.workspace.WorkspaceView
import com.yy.yycampro.home.main.ui.CameraAreaFragment
import com.yy.yycampro.home.main.ui.RightPanelAreaFragment
import com.yy.yycampro.home.main.ui.bottom.BottomPanelAreaFragment
import com.yy.yycampro.home.main.ui.bottom.LiveModeAreaFragment
import com.yy.yycampro.home.main.ui.touch.TouchAreaFragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.DeeplinkData
import unnamed.DeviceSupport
import unnamed.SwitchDispatcher

class HomeActivity : MediaPermissionActivity(), DeviceSupport {

    companion object {
        private const val TAG = "HomeActivity"
        const val DEFAULT_VALUE = 0

        // Containers of the camera-host layout that take the area fragments.
        private const val CAMERA_AREA_ID = 2131361936
        private const val RIGHT_PANEL_ID = 2131362115
        private const val LIVE_MODE_AREA_ID = 2131363327
        private const val BOTTOM_PANEL_ID = 2131363651
        private const val RESOURCE_LIBRARY_ID = 2131364118
        private const val WORKSPACE_ID = 2131363326
        private const val GUIDE_DONE_KEY = "key_guide_old_user"

        /**
         * Hides the cover that asks the user to log in before going on.
         */
        @JvmStatic
        fun hideLoginMustView(activity: HomeActivity) {
            activity.findViewById<View>(R.id.login_must_view)?.visibility = View.GONE
        }
    }

    val viewModel: HomeViewModel by viewModels()

    /** Written by CameraAreaFragment once the camera permission result is known. */
    val cameraPermissionGranted = MutableStateFlow(false)

    /** True once the one-time launch guide has been shown before, or was skipped. */
    val launchGuideDone = MutableStateFlow(false)

    /** True once the user closed the launch guide. */
    val guideFinished = MutableStateFlow(false)

    /**
     * The user's own choice of landscape, kept apart from temporary switches so it can be restored
     * after a start-mode dialog forced portrait.
     */
    private var wantLandscape = false

    private var binding: HomeActivityCameraHostBinding? = null

    @get:JvmName("workspaceViewOrNull")
    val workspaceView: WorkspaceView?
        get() = findViewById(WORKSPACE_ID)

    fun getWorkspaceView(): WorkspaceView? = workspaceView

    @get:JvmName("isLandscapeNow")
    val isLandscape: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    override fun isLandscape(): Boolean = isLandscape

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KLog.i(TAG, "onCreate")
        val binding = HomeActivityCameraHostBinding.inflate(layoutInflater, null, false)
        this.binding = binding
        setContentView(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, SwitchDispatcher(0))

        // After a re-creation the fragment manager restores the areas itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(CAMERA_AREA_ID, CameraAreaFragment(), "CameraAreaFragment")
                .replace(R.id.touch_area_fl, TouchAreaFragment(), "TouchAreaFragment")
                .replace(RIGHT_PANEL_ID, RightPanelAreaFragment(), "RightPanelAreaFragment")
                .replace(LIVE_MODE_AREA_ID, LiveModeAreaFragment(), "LiveModeAreaFragment")
                .replace(BOTTOM_PANEL_ID, BottomPanelAreaFragment(), "BottomPanelAreaFragment")
                .commitNow()
            // On the first start the new-user guide covers the home screen until it is completed.
            if (!GuideViewModel(this).hasFlag(GUIDE_DONE_KEY)) {
                val guide = GuideNewUserFragment()
                guide.onComplete = {
                    GuideViewModel(this).setFlag(GUIDE_DONE_KEY)
                    supportFragmentManager.popBackStack()
                }
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, guide, "GuideNewUserFragment")
                    .addToBackStack("GuideNewUserFragment")
                    .commit()
            }
        }

        // Each beauty service the home sets up puts its preview layer (tap-to-focus and the zoom
        // gesture) into the focus cursor container.
        lifecycleScope.launch {
            viewModel.beautyServiceFlow.collect { service ->
                val focusCursor = binding.root.findViewById<FrameLayout>(R.id.home_camera_focus_cursor) ?: return@collect
                service?.setPreviewEditLayout(lifecycle, focusCursor, supportFragmentManager, null, null)
            }
        }
        lifecycleScope.launch {
            viewModel.hasShowResourceLibrary.collect { show ->
                if (show && supportFragmentManager.findFragmentByTag("ResourceLibraryFragment") == null) {
                    KLog.i(TAG, "show ResourceLibraryFragment")
                    supportFragmentManager.beginTransaction()
                        .replace(RESOURCE_LIBRARY_ID, ResourceLibraryFragment(), "ResourceLibraryFragment")
                        .commitAllowingStateLoss()
                }
            }
        }
        lifecycleScope.launch {
            viewModel.needHideAllView.collect { hide ->
                val visibility = if (hide) View.GONE else View.VISIBLE
                listOf(RIGHT_PANEL_ID, LIVE_MODE_AREA_ID, BOTTOM_PANEL_ID, WORKSPACE_ID).forEach {
                    findViewById<View>(it)?.visibility = visibility
                }
            }
        }
        handleDeeplink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleDeeplink(intent)
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    /**
     * Accepts only the schemes DeeplinkManager knows. The action is the host, or the path when the
     * link has no host (for example yycampro:///web/authenticationResult).
     */
    private fun handleDeeplink(intent: Intent?) {
        val uri = intent?.data ?: return
        if (uri.scheme !in DeeplinkManager.SCHEMES) return
        val action = uri.host?.takeIf { it.isNotEmpty() } ?: uri.path ?: return
        val params = LinkedHashMap<String, String?>()
        uri.queryParameterNames.forEach { params[it] = uri.getQueryParameter(it) }
        DeeplinkManager.handleDeeplink(this, DeeplinkData(uri, action, params))
    }

    /**
     * Covers the preview with the no-permission view. A tap on it asks for the camera again; on a
     * grant the cover goes away and onGranted runs.
     */
    fun showNoCameraPermissionView(fromCameraFragment: Boolean, onGranted: () -> Unit) {
        KLog.i(TAG, "showNoCameraPermissionView: fromCameraFragment=$fromCameraFragment")
        val cover = findViewById<View>(R.id.permission_cover) ?: return
        cover.visibility = View.VISIBLE
        cover.setOnClickListener {
            checkCameraPermissions { granted ->
                if (granted) {
                    cover.visibility = View.GONE
                    onGranted()
                }
            }
        }
    }

    /** True when capture runs in landscape (orientation 1). */
    fun isVideoCaptureLandscape(): Boolean = viewModel.thunderApi?.getVideoCaptureOrientation() == 1

    fun shouldUseLandscape(): Boolean = wantLandscape

    /**
     * byUser marks the switch as the user's choice, which shouldUseLandscape reports later. Returns
     * false when the screen is already portrait.
     */
    override fun switchToPortrait(byUser: Boolean): Boolean = switchOrientation(false, byUser)

    override fun switchToLandscape(byUser: Boolean): Boolean = switchOrientation(true, byUser)

    override fun setPortrait(portrait: Boolean) {
        switchOrientation(!portrait, false)
    }

    private fun switchOrientation(land: Boolean, byUser: Boolean): Boolean {
        KLog.i(TAG, "switchOrientation: land=$land byUser=$byUser")
        if (byUser) wantLandscape = land
        if (isLandscape == land) return false
        requestedOrientation = if (land) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        workspaceView?.setIsLand(land)
        lifecycleScope.launch { SetCameraOrientationLand(viewModel, land).run() }
        return true
    }

    /** While true only the camera preview shows; the panels and workspace are hidden. */
    fun showOnlyCameraView(only: Boolean) {
        viewModel.hideAllViewMutableFlow.tryEmit(only)
    }

    /** Opens the resource library, where the workspace's skills are picked. */
    fun showSkillPanel() {
        viewModel.showResourceLibrary(supportFragmentManager)
    }

    /** Plays one queued resource on the workspace widget that shows it. */
    fun runOnStackAndDispatchPresenter(resource: ResourceItem) {
        workspaceView?.findWidgetByResourceItem(resource)?.onStart()
    }

    /** The library's lists are loaded: the saved selection is replayed onto the workspace. */
    override fun notifyResourceListChanged() {
        AxisCenter.getService(IResourceLibraryService::class.java)?.recoveryData()
    }

    override fun notifyItemRestored(item: ResourceItem) {
        workspaceView?.addResourceItem(item)
    }

    override fun notifyTriggerChanged(item: ResourceItem) {
        workspaceView?.findWidgetByResourceItem(item)?.updateRenderStateByShowType()
    }

    /** Opens the trigger config of one resource in the resource library. */
    fun updateResourceConfig(resType: ResourceType?, item: ResourceItem) {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("ResourceLibraryFragment")
        (fragment as? ResourceLibraryFragment)?.showResourceConfig(resType, item)
    }
}
