/*
 * Fills the home screen's more-settings panel with a five-column grid of tiles and runs the start
 * of screen recording. When the view is created, the adapter is filled from the current recording,
 * microphone, device-support and live-connection state. The voice changer launch dialog may be
 * shown once, and a scroll task toward the beauty tile is posted when its badge is visible.
 * onStart then pushes a device-support item into the same adapter. Screen recording starts with
 * the overlay check in startScreenRecording, and the permission launcher leads to
 * showRecordingPanel, which mounts both recording fragments and removes this panel.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewbinding.ViewBinding
import com.yy.yycampro.baselib.framework.widget.PermissionCardView
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.HomeFragmentMorePanelBinding
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.beauty.IBeautyManager
import com.yy.yycampro.home.main.screenrecord.MicSettingsDialog
import com.yy.yycampro.home.main.screenrecord.ScreenRecordSetupFragment
import com.yy.yycampro.home.main.ui.startway.ALlLiveState
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import unnamed.ActivityTracker
import unnamed.AxisCenter
import unnamed.BaseViewBindingDialogFragment
import unnamed.DialogHelper
import unnamed.FragmentUtils
import unnamed.NonCancelCb
import unnamed.PanelShowParams
import unnamed.ScreenRecordFragment
import com.yy.yycampro.home.main.voicechanger.ui.VoiceChangerEntryState
import unnamed.VoiceChangerDialog2

/**
 * 更多设置面板
 */
class MorePanelFragment : BaseViewBindingDialogFragment<HomeFragmentMorePanelBinding>() {
    companion object {
        const val TAG = "MorePanelFragment"
        /**
         * Finds the panel again by the "MorePanelFragment" tag instead of removing the given
         * instance, so the panel must have been added under that tag. It returns early when the
         * panel is detached, because parentFragmentManager throws in that state.
         */
        fun removeMorePanel(morePanel: MorePanelFragment) {
            if (!morePanel.isAdded) {
                return
            }
            val fragmentManager = morePanel.parentFragmentManager
            fragmentManager.findFragmentByTag("MorePanelFragment")?.let { fragment ->
                if (fragment.isAdded) {
                    // Committing with state loss lets the removal go through after the state is
                    // saved, but a later state restore can bring the panel back.
                    fragmentManager
                        .beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss()
                }
            }
        }
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): HomeFragmentMorePanelBinding {
        return HomeFragmentMorePanelBinding.inflate(inflater, container, false)
    }

    /**
     * Scoped to the activity, so the beauty-panel flag and the preview request are shared with the
     * activity's other screens.
     */
    val viewModel: HomeViewModel by activityViewModels()

    var popupWindow: PopupWindow? = null
    var floatingCard: PermissionCardView? = null
    /**
     * When false, closing this panel does not report the beauty panel as hidden.
     */
    var shouldReportDismiss = true
    // 美颜项在列表中的位置
    var scrollTargetIndex = -1

    /**
     * Registered when the fragment is constructed, as the Activity Result API requires before
     * STARTED. The result code is ignored, and the overlay check runs again.
     */
    val startActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        KLog.i(TAG, "startActivityLauncher: $result")
        startScreenRecording()
    }

    val permissionsLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        KLog.i(TAG, "permissionsLauncher: $result")
        // The panel opens only when every permission is granted; for example, a map with
        // RECORD_AUDIO true and any other permission false opens nothing.
        if (result.all { it.value }) {
            showRecordingPanel()
        }
    }

    fun showRecordingPanel() {
        val beforeFragment = ScreenRecordFragment()
        val afterFragment = ScreenRecordSetupFragment()
        // Both containers are made visible before the replace, so the two recording fragments can
        // be seen as soon as they are mounted.
        activity?.findViewById<View>(R.id.fl_before_countdown)?.visibility = View.VISIBLE
        activity?.findViewById<View>(R.id.fl_after_countdown)?.visibility = View.VISIBLE
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(R.id.fl_before_countdown, beforeFragment, "ScreenRecordFragment")
            ?.replace(R.id.fl_after_countdown, afterFragment, "ScreenRecordFragment2")
            ?.commitAllowingStateLoss()
        removeMorePanel(this@MorePanelFragment)
        // This runs after the removal is queued, so the preview is requested while the panel is
        // leaving.
        viewModel.restartPreview()
    }

    override fun onDestroyView() {
        // The popup and the card live outside this fragment's view, so they must be torn down by
        // hand before the view goes.
        popupWindow?.dismiss()
        popupWindow = null
        removeFloatingCard()
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reports the beauty panel as closed unless shouldReportDismiss was cleared.
        if (shouldReportDismiss) {
            viewModel.updateBeautyPanelShow(false)
        }
    }

    override fun onStart() {
        super.onStart()
        val deviceSupport = ActivityTracker.deviceSupport
        // A missing tracker or an unsupported device leaves the tile built in onViewCreated as it
        // is.
        if (deviceSupport != null && deviceSupport.isSupported()) {
            FragmentUtils.dispatch(this@MorePanelFragment, true) { fragment, param ->
                val binding = fragment.binding as? HomeFragmentMorePanelBinding ?: return@dispatch
                val item = MorePanelDeviceSupportItem(param)
                (binding.recyclerView.adapter as? MoreSettingAdapter)?.updateItem(
                    item,
                    MorePanelDeviceSupportItemComparator()
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        VoiceChangerEntryState.refreshBadge()
        binding?.let { binding ->
            val adapter = MoreSettingAdapter().apply {
                items = emptyList()
            }
            binding.recyclerView.adapter = adapter
            // Five columns put the seven or eight tiles into two rows.
            binding.recyclerView.layoutManager = GridLayoutManager(binding.recyclerView.context, 5)
            adapter.items = buildList {
                // A missing service counts as not recording, so this tile shows as off.
                add(
                    MoreSettingItem(
                        R.drawable.home_ic_mic_new,
                        getString(R.string.app_chat_mic),
                        AxisCenter.serviceLookup.getService(IMediaRecordService::class.java)?.isRecording == true,
                        onClick = MorePanelClickHandler(this@MorePanelFragment, 1)
                    )
                )
                // Taken right after the mic tile is added, so it is 1, the beauty tile's index;
                // moving tiles above this line changes the scroll target.
                scrollTargetIndex = size

                add(
                    MoreSettingItem(
                        R.drawable.home_ic_beauty_new,
                        getString(R.string.beauty_set),
                        viewModel.isMicActive(),
                        AxisCenter.serviceLookup.getService(IMediaRecordService::class.java)?.isRecording != true,
                        showRedDot = VoiceChangerEntryState.badgeVisible.value,
                        // The beauty panel opens in this panel's place, as the bottom bar opens it.
                        onClick = {
                            showBeautyPanelInstead { manager, fragmentManager ->
                                manager.showBeautyPanel(PanelShowParams(fragmentManager))
                            }
                        }
                    )
                )

                // The lens flip, as the right panel's flip row does it; closed while recording.
                add(
                    MoreSettingItem(
                        R.drawable.home_ic_reverse_camera_new,
                        getString(R.string.switch_camera),
                        isEnabled = AxisCenter.serviceLookup.getService(IMediaRecordService::class.java)?.isRecording != true,
                        onClick = { viewModel.flipCamera() }
                    )
                )

                // The effect component's panel (官方特效) opens in this panel's place.
                add(
                    MoreSettingItem(
                        R.drawable.home_ic_fx_new,
                        getString(R.string.home_more_panel_effect),
                        onClick = {
                            showBeautyPanelInstead { manager, fragmentManager ->
                                manager.beautyService?.getBeautyComponentApi(IEffectComponentApi::class.java)
                                    ?.showPanel(PanelShowParams(fragmentManager))
                            }
                        }
                    )
                )

                add(
                    MoreSettingItem(
                        R.drawable.home_ic_screen_recording_new,
                        getString(R.string.common_broadcast),
                        onClick = MorePanelClickHandler(this@MorePanelFragment, 7)
                    )
                )

                add(
                    MoreSettingItem(
                        R.drawable.home_ic_mirror_new,
                        getString(R.string.home_more_panel_mirror),
                        // Turns the front camera's mirror over, as the camera settings' mirror row does.
                        onClick = {
                            val current = viewModel.thunderApi?.frontCameraMirrorEnabled?.value ?: return@MoreSettingItem
                            lifecycleScope.launch { viewModel.setFrontCameraMirrorEnabled(!current) }
                        }
                    )
                )


                // A missing tracker counts as unsupported.
                val support = ActivityTracker.deviceSupport?.isSupported() ?: false
                // Enabled only while the live state is neither Connecting nor Connected.
                add(
                    MoreSettingItem(
                        R.drawable.home_ic_record_new,
                        getString(R.string.home_more_panel_device_support),
                        support,
                        StartModeRepo.getInstance().allLiveState.value != ALlLiveState.Connecting &&
                                StartModeRepo.getInstance().allLiveState.value != ALlLiveState.Connected,
                        onClick = MorePanelClickHandler(this@MorePanelFragment, 0)
                    )
                )
                // The watermark tile is added only on Android 12 (API 31) and above, so the list
                // has seven or eight items.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    add(
                        MoreSettingItem(
                            R.drawable.home_ic_watermark_new,
                            getString(R.string.add_watermark),
                            onClick = {}
                        )
                    )
                }
            }
            adapter.notifyDataSetChanged()
        }


        // 变声器启动弹窗
        val currentTime = System.currentTimeMillis()
        // Shows the dialog only if neither the launch guide nor this dialog has been recorded as
        // shown, and only if the time check passes.
        if (!VoiceChangerEntryState.getBoolean("sp_voice_changer_guide_shown_at_launch") &&
            !VoiceChangerEntryState.getBoolean("sp_voice_changer_launch_dialog_shown") &&
            VoiceChangerEntryState.shouldShowBadgeByCurrentTime(currentTime)
        ) {
            // Showing a dialog after the state is saved would throw, so it is skipped. The flag
            // stays unset, which lets a later opening try again.
            if (parentFragmentManager.isStateSaved) {
                KLog.i(TAG, "voice changer launch dialog skipped: state saved")
            } else {
                KLog.i(TAG, "show voice changer launch dialog")
                val fragmentManager = parentFragmentManager
                val dialog = VoiceChangerDialog2()
                dialog.callback = { MicSettingsDialog.Launcher.show(fragmentManager, true) }
                dialog.show(fragmentManager, "VoiceChangerLaunchDialog")
                // Written right after show, so the dialog appears at most once.
                VoiceChangerEntryState.putBoolean("sp_voice_changer_launch_dialog_shown", true)
            }
        }
        if (VoiceChangerEntryState.badgeVisible.value) {
            val recyclerView = binding?.recyclerView
            // The index stays -1 when the list was never built, because the binding was null; then
            // no scroll task is posted.
            if (recyclerView != null && scrollTargetIndex >= 0) {
                // Posting waits until the list has been laid out, so the target tile can exist.
                recyclerView.post { recyclerView.smoothScrollToPosition(scrollTargetIndex) }
            }
        }
    }

    /**
     * Closes this panel without reporting the beauty panel hidden (the next one reports it) and
     * shows a beauty-service panel on the same fragment manager.
     */
    private fun showBeautyPanelInstead(show: (IBeautyManager, FragmentManager) -> Unit) {
        val manager = viewModel.beautyManager ?: return
        val fragmentManager = parentFragmentManager
        shouldReportDismiss = false
        removeMorePanel(this)
        viewModel.updateBeautyPanelShow(true)
        show(manager, fragmentManager)
    }

    fun removeFloatingCard() {
        // Does nothing when no card is held; the reference is cleared even if the activity is
        // already gone.
        val card = floatingCard ?: return
        val decorView = activity?.window?.decorView as? ViewGroup
        decorView?.removeView(card)
        floatingCard = null
    }

    fun startScreenRecording() {
        if (context == null) {
            KLog.e(TAG, "startScreenRecording context == null")
            return
        }
        // Without overlay permission, a two-button consent dialog is shown and recording stops
        // here.
        if (!Settings.canDrawOverlays(context)) {
            val title = getString(R.string.home_screen_share_protocal_title)
            val message = getString(R.string.home_screen_share_protocal_content)
            DialogHelper.showTwoButtonDialog(
                parentFragmentManager,
                title,
                message,
                false,
                getString(R.string.home_camera_permission_refuse),
                getString(R.string.home_screen_share_protocal),
                {
                    // Agreeing opens the overlay permission page; its result runs this check again.
                    startActivityLauncher.launch(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + requireContext().packageName)))
                },
                NonCancelCb(17)
            )
            return
        }
        // Hosts other than HomeActivity end here silently.
        val activity = (activity as? HomeActivity) ?: return
        activity.checkAudioPermissions("screenLive") { granted ->
            if (granted) {
                showRecordingPanel()
            }
        }
    }

}
