/*
 * Dispatches clicks on the more-settings panel's items. Each MorePanelClickHandler is built with a
 * MorePanelFragment and an action code. Because it implements (MoreSettingItem) -> Unit, it can
 * serve directly as an item's onClick. invoke branches on the action code and reads live state
 * from StartModeRepo to decide whether orientation changes, video settings or screen recording are
 * allowed. It then opens a dialog, toggles a setting or calls a service found through AxisCenter.
 * Most branches end by calling MorePanelFragment.removeMorePanel, but early returns and refusals
 * leave the panel open, and successful toggles are reported through MetricsReportUtils with
 * category 6.
 */
package com.yy.yycampro.home.main.ui.bottom

import androidx.lifecycle.lifecycleScope

import com.yy.yycampro.baselib.api.home.ITouchService
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.utils.NetworkUtils
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.baselib.utils.ext.showToastRes
import com.yy.yycampro.home.R
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.screenrecord.MicSettingsDialog
import com.yy.yycampro.home.main.ui.startway.ALlLiveState
import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.RTMPLiveState
import com.yy.yycampro.home.main.ui.startway.StartModeRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tv.athena.klog.api.KLog

import unnamed.ActivityTracker
import unnamed.AxisCenter
import unnamed.LoginChecker
import unnamed.MetricsReportUtils
import unnamed.ServiceFactory
import unnamed.showTwoButtonDialog

/**
 * action should be one of the companion constants 0–6; any other value falls through to the
 * screen-recording branch in the else case.
 */
class MorePanelClickHandler(
    val fragment: MorePanelFragment,
    val action: Int
) : (MoreSettingItem) -> Unit {
    override fun invoke(item: MoreSettingItem) {
        when (action) {
            SCREEN_ORIENTATION -> {
                // While allLiveState is Connected or Connecting the click does nothing at all: no
                // toast is shown and the panel stays open.
                KLog.i(MorePanelFragment.TAG, "initView: click screen_orientation")
                // 开播中不切换横竖屏
                if (StartModeRepo.getInstance().allLiveState.value != ALlLiveState.Connected &&
                    StartModeRepo.getInstance().allLiveState.value != ALlLiveState.Connecting
                ) {
                    // A checked item stands for landscape, so a checked item asks for portrait and
                    // an unchecked one asks for landscape. Both calls use safe calls, so with no
                    // orientationController the result is null and is handled as a failure below.
                    val switched = if (item.isChecked) {
                        ActivityTracker.orientationController?.switchToPortrait(true)
                    } else {
                        ActivityTracker.orientationController?.switchToLandscape(true)
                    }
                    // Only an explicit true counts as success, and only then is the item flipped.
                    // The reported orientation is the new one: for example, wasChecked=false
                    // reports landscape.
                    if (switched == true) {
                        val wasChecked = item.isChecked
                        item.isChecked = !wasChecked
                        MetricsReportUtils.report(
                            6,
                            "home/orientation/toggle",
                            0L,
                            null,
                            hashMapOf("orientation" to if (!wasChecked) "landscape" else "portrait")
                        )
                        MorePanelFragment.removeMorePanel(fragment)
                    } else {
                        // On failure or a missing controller a toast is shown from a raw string
                        // resource id, and the panel stays open.
                        fragment.getString(2131887480).showToast(false)
                    }
                }
            }
            MIC -> {
                KLog.i(MorePanelFragment.TAG, "initView: 点击麦克风")
                // The popup is dismissed and its reference dropped, and shouldReportDismiss is
                // cleared, all before removeMorePanel runs. The mic dialog is then shown through
                // the parent fragment manager rather than the panel's own.
                fragment.popupWindow?.dismiss()
                fragment.popupWindow = null
                fragment.shouldReportDismiss = false
                MorePanelFragment.removeMorePanel(fragment)
                MicSettingsDialog.Launcher.show(fragment.parentFragmentManager, true)
            }
            CLEAR_SCREEN -> {
                KLog.i(MorePanelFragment.TAG, "initView: 点击清屏")
                // The panel is removed before ITouchService is asked to clean the screen. If the
                // service is not registered nothing is cleaned, but the enabled=true event is
                // still reported.
                MorePanelFragment.removeMorePanel(fragment)
                AxisCenter.getService(ITouchService::class.java)?.cleanScreen(true)
                MetricsReportUtils.report(6, "home/clear_screen/toggle", 0L, null, hashMapOf("enabled" to "true"))
    
            }
            ENERGY_SAVING -> {
                KLog.i(MorePanelFragment.TAG, "initView: 点击节能模式")
                // With no attached activity this block is skipped, but the panel is still removed
                // below.
                fragment.activity?.let { activity ->
                    if (fragment.viewModel.isSaveEnergy()) {
                        KLog.i("RightPanelAreaFragment", "is save energy return")
                        // Because let is inline, this return leaves invoke itself, so the panel is
                        // not removed when energy saving is already on.
                        return
                    }
                    val window = activity.window
                    val lp = activity.window.attributes
                    KLog.i("RightPanelAreaFragment", "save energy")
    
                    // 0.0f is the dimmest value in the 0..1 window brightness range. The
                    // attributes object must be assigned back to the window for the change to take
                    // effect. The view model flag is then set, so a second click hits the early
                    // return above.
                    lp.screenBrightness = 0.0f
                    window.attributes = lp
                    fragment.viewModel.setSaveEnergy(true)
                    MetricsReportUtils.report(6, "home/energy_saving/toggle", 0L, null, hashMapOf("enabled" to "true"))
    
                }
                MorePanelFragment.removeMorePanel(fragment)
            }
            REPOSITORY -> {
                KLog.i(MorePanelFragment.TAG, "initView: 点击资源库")
                // When NetworkUtils.isNetworkAvailable() returns false, only the network-error toast is shown and
                // the panel stays open.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showToastRes(R.string.tip_your_net_work_have_error)
                } else {
                    // If ensureLoggedIn returns false, invoke returns with the panel still open.
                    if (!LoginChecker.ensureLoggedIn()) {
                        return
                    }
                    MetricsReportUtils.report(6, "mtrl/open", 0L, null, hashMapOf("source" to "morePanel"))
                    fragment.viewModel.showResourceLibrary(fragment.parentFragmentManager)
                    MorePanelFragment.removeMorePanel(fragment)
                }
            }
            VIDEO_SETTING -> {
                KLog.i(MorePanelFragment.TAG, "initView: 点击视频格式")
                when {
                    // PC cooperation is checked before RTMP, so if both are active the PC message
                    // is shown. In either refusal the panel stays open.
                    StartModeRepo.getInstance().pcLiveController.liveState.value == PCLiveState.Connected ||
                        StartModeRepo.getInstance().pcLiveController.liveState.value == PCLiveState.Connecting -> {
                        KLog.i(
                            MorePanelFragment.TAG,
                            "more panel: pc协同中，请在pc上设置视频格式"
                        )
                        fragment.getString(R.string.cooperation_settting_video_is_disabled).showToast(false)
                    }
                    StartModeRepo.getInstance().rtmpLiveState.value == RTMPLiveState.Connecting ||
                        StartModeRepo.getInstance().rtmpLiveState.value == RTMPLiveState.Connected -> {
                        KLog.i(
                            "RightPanelAreaFragment",
                            "onVideoFormatClick: rtmp 推流中,无法打开设置"
                        )
                        fragment.getString(R.string.cooperation_setting_disable_when_live_start).showToast(false)
                    }
                    else -> {
                        // As in the mic branch, shouldReportDismiss is cleared before removal. The
                        // video format sheet is then shown on the parent fragment manager.
                        fragment.shouldReportDismiss = false
                        MorePanelFragment.removeMorePanel(fragment)
                        VideoFormatFragment().show(
                            fragment.parentFragmentManager,
                            "VideoFormatFragment"
                        )
    
                    }
                }
            }
            START_RECORD_WITH_SETTING -> {
                KLog.i(MorePanelFragment.TAG, "initView: click record")
                // A null login service skips the login check and goes straight on. A present
                // service that reports no login starts login with the activity and leaves the
                // panel open.
                val loginService = AxisCenter.getService(ILoginService::class.java)
                if (loginService != null && !loginService.isLogin()) {
                    fragment.activity?.let { loginService.login(it) }
                } else {
                    val activity = fragment.activity
                    // When the activity is not a HomeActivity nothing happens, and the panel stays
                    // open.
                    if (activity is HomeActivity) {
                        val recordService = AxisCenter.getService(IMediaRecordService::class.java)
                        // While a recording runs, a non-cancelable dialog is shown instead of the
                        // record panel; its right button stops the recording (ServiceFactory
                        // kind 22).
                        if (recordService?.isRecording == true) {
                            // 正在录制中，只提示不打开录制面板
                            fragment.parentFragmentManager.showTwoButtonDialog(
                                titleText = fragment.getString(2131886777),
                                messageText = fragment.getString(2131887651),
                                cancelable = false,
                                rightText = fragment.getString(2131887650),
                                rightClickListener = {
                                    ServiceFactory(22).invoke()
                                }
                            )
                        } else {
                            val fragmentManager = fragment.parentFragmentManager
                            // Looking up the tag first keeps a second RecordPanelFragment from
                            // being added while one exists. The open event is reported only when a
                            // new panel is actually shown.
                            val existingFragment = fragmentManager.findFragmentByTag("RecordPanelFragment")
                            KLog.i("RecordPanelFragment", "show: exitFragment=$existingFragment")
                            if (existingFragment == null) {
                                MetricsReportUtils.report(6, "recd/config/open", 0L, null, hashMapOf("config" to "record"))
                                RecordPanelFragment().show(fragmentManager, "RecordPanelFragment")
                            }
                        }
                        // This runs after either sub-case, so the more panel closes whether the
                        // record panel or the recording dialog was shown.
                        MorePanelFragment.removeMorePanel(fragment)
                    }
                }
            }
            else -> {
                KLog.i(MorePanelFragment.TAG, "initView: 点击录屏开播")
                // Login is checked first; on failure the branch returns without touching the
                // panel.
                if (!LoginChecker.ensureLoggedIn())
                    return
                // When not live, recording starts right away. When live (Connecting or Connected),
                // a confirmation dialog comes first.
                if (!(StartModeRepo.getInstance().allLiveState.value == ALlLiveState.Connecting ||
                        StartModeRepo.getInstance().allLiveState.value == ALlLiveState.Connected)
                ) {
                    KLog.i(MorePanelFragment.TAG, "initView: 点击录屏，没在开播中，开启录屏")
                    fragment.startScreenRecording()
                } else {
                    // Unlike the other dialogs here, this one uses the child fragment manager. The
                    // confirm action launches on the fragment's lifecycleScope on Main, so it is
                    // cancelled if the fragment is destroyed first. This branch never removes the
                    // panel.
                    fragment.childFragmentManager.showTwoButtonDialog(
                        titleText = fragment.getString(2131886777),
                        messageText = fragment.getString(2131886338),
                        rightClickListener = {
                            fragment.lifecycleScope.launch(Dispatchers.Main) {
                                fragment.startScreenRecording()
                            }
                        },
                        leftClickListener = {
    
                        }
                    )
                }
            }
        }
    }

    /**
     * These codes are private, so callers outside the class pass the matching raw integers. Each
     * value must stay unique for the when in invoke to pick the right branch.
     */
    companion object {
        private const val START_RECORD_WITH_SETTING = 0
        private const val MIC = 1
        private const val VIDEO_SETTING = 2
        private const val CLEAR_SCREEN = 3
        private const val ENERGY_SAVING = 4
        private const val REPOSITORY = 5
        private const val SCREEN_ORIENTATION = 6
    }
}
