/*
 * Shows the intelligent-shape guide dialog and decides, when its start button is tapped, whether
 * to open IntelligentShapePrepareFragment or show a toast. onCreate saves the activity's requested
 * orientation into the IntelligentManage read from beautyComponent and unlocks rotation. onDismiss
 * and the close button restore that orientation unless the prepare fragment was shown. clickStart
 * runs in lifecycleScope: it opens the prepare fragment at once when both the render and calculate
 * states are already DownloadState.Success. Otherwise it shows a loading state, asks the manager
 * to prepare the effects, then checks again. shapePrepareShown is the shared flag that stops the
 * restore once that hand-off has happened.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.intelligent

import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.bridge.getMessageHelper
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapePrepareFragment
import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.DownloadState
import tv.athena.live.beauty.ui.newui.utils.hide
import unnamed.makeFullScreen
import unnamed.observeHideEvents
import unnamed.setupCenteredDialog
import tv.athena.live.beauty.ui.newui.utils.show

/**
 * Both arguments default to null and are only used through safe calls; with beautyComponent null,
 * manage is null, so clickStart skips the fast path, never calls ensureIntelligentPrepare and ends
 * in the toast branch.
 */
class IntelligentGuideDialogFragment(
    val beautyParams: BeautyManager? = null,
    val beautyComponent: BeautyComponentViewModel? = null
) : BaseDialogFragment() {

    companion object {
        const val TAG = "IntelligentGuideDialogFragment"
    }


    /**
     * Once true, dismissal leaves the saved orientation in orientationState instead of restoring
     * it.
     */
    private var shapePrepareShown = false
    /**
     * Re-read on every access, so it follows whatever intelligentEffectState holds at that moment;
     * null when beautyComponent or that state's value is null.
     */
    private val manage: IntelligentManage?
        get() = beautyComponent?.intelligentEffectState?.value

    suspend fun clickStart() {
        BeautyLog.logDebug(
            TAG, """
            [clickStart] renderEffectState:${manage?.renderEffectState?.value}, calculateEffectState:${manage?.calculateEffectState?.value}
        """.trimIndent()
        )

        beautyComponent?.statisticsReport?.reportIntelligentOperation("", "4", true)

        // Fast path: both downloads have already finished, so no loading state or prepare call is
        // needed.
        if (manage?.renderEffectState?.value is DownloadState.Success
            && manage?.calculateEffectState?.value is DownloadState.Success
        ) {
            // Must be set before dismissAllowingStateLoss below, because onDismiss reads it to
            // decide whether to restore the orientation.
            shapePrepareShown = true
            IntelligentShapePrepareFragment(
                beautyParams,
                beautyComponent,
                beautyParams?.provider?.getSelectedFlow()?.value?.first,
                true
            )
                .show(
                    requireActivity().supportFragmentManager,
                    "IntelligentShapePrepareFragment"
                )
            // The state-loss-tolerant dismiss doesn't throw if the host has already saved its
            // state.
            dismissAllowingStateLoss()
            return
        }

        // Disables the start button and shows the spinner, so no further taps reach clickStart
        // while the suspending calls below run.
        setLoading(true)

        // 触发一次确保智能美型器下载结果
        manage?.ensureIntelligentPrepare()
        // Waits until each download has ended, with success or failure. Without a render (render
        // effects off) nothing downloads, so nothing is awaited and the toast branch runs.
        val render = manage?.takeIf { it.effectRender != null }?.renderEffectState?.firstOrNull { it is DownloadState.Success || it is DownloadState.Failed }
        val calculate = manage?.takeIf { it.effectRender != null }?.calculateEffectState?.firstOrNull { it is DownloadState.Success || it is DownloadState.Failed }

        BeautyLog.logDebug(
            TAG, """
            [clickStart] recheck renderEffectState:${render}, calculateEffectState:${calculate}
        """.trimIndent()
        )
        // Re-enabled before either branch, so after the toast the user can tap start again.
        setLoading(false)
        if (render is DownloadState.Success && calculate is DownloadState.Success) {
            shapePrepareShown = true
            IntelligentShapePrepareFragment(
                beautyParams,
                beautyComponent,
                beautyParams?.provider?.getSelectedFlow()?.value?.first,
                true
            )
                .show(
                    requireActivity().supportFragmentManager,
                    "IntelligentShapePrepareFragment"
                )
            dismissAllowingStateLoss()
        } else {
            getMessageHelper().showToast(
                Toast.LENGTH_SHORT,
                getString(R.string.video_msg_capture_effect_guide_default)
            )
        }
    }

    /**
     * The orientation is saved into manage before being reset; if manage is null nothing is saved,
     * but rotation is still unlocked.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 记录原有屏幕方向，并取消方向限制
        manage?.apply {
            val orientation = activity?.requestedOrientation
            orientationState.selectedSex = orientation
            BeautyLog.logDebug("IntelligentRepository", "set lastScreenOrientation=$orientation")
        }
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // FullScreen mode gets a full-screen dialog with a TYPE_APPLICATION_PANEL window; every
        // other mode gets a centered dialog.
        return if (beautyParams?.config?.beautyMode == BeautyMode.FullScreen) {
            super.onCreateDialog(savedInstanceState).apply {
                makeFullScreen(this)
                window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
            }
        }else{
            super.onCreateDialog(savedInstanceState).apply {
                setupCenteredDialog(this)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.beauty_intelligent_guide_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every dismissal, including the close button and dismissAllowingStateLoss in
        // clickStart; restoreLastScreenOrientation clears the saved value, so a repeated restore
        // changes nothing.
        if (!shapePrepareShown) {
            // 恢复原有屏幕方向
            manage?.restoreLastScreenOrientation(activity)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment with the store through observeHideEvents.
        beautyParams?.store.observeHideEvents(this)
        // Starts with the button enabled and the spinner hidden, whatever the inflated layout
        // declares.
        setLoading(false)
        view.findViewById<LinearLayout>(R.id.intelligentStartView).setOnClickListener {
            // lifecycleScope cancels clickStart if the fragment is destroyed while it is
            // suspended.
            lifecycleScope.launch {
                clickStart()
            }
        }
        view.findViewById<ImageView>(R.id.closeView).setOnClickListener {
            this@IntelligentGuideDialogFragment.dismiss()
            // Together with onDismiss this restores twice; whichever runs second finds the saved
            // value already cleared and changes nothing.
            if (!shapePrepareShown) {
                // 恢复原有屏幕方向
                activity?.also {
                    manage?.restoreLastScreenOrientation(it)
                }
            }
        }
    }


    /**
     * Toggles the start button's enabled state, the text alpha (0.4 while loading, 1 otherwise)
     * and the spinner; requireView means it may only run while the view exists.
     */
    private fun setLoading(show: Boolean) {
        if (show) {
            requireView().findViewById<LinearLayout>(R.id.intelligentStartView).isEnabled = false
            requireView().findViewById<TextView>(R.id.intelligentStartTextView).alpha = 0.4f
            requireView().findViewById<ProgressBar>(R.id.loadingProgressBar).show()
        } else {
            requireView().findViewById<LinearLayout>(R.id.intelligentStartView).isEnabled = true
            requireView().findViewById<TextView>(R.id.intelligentStartTextView).alpha = 1f
            requireView().findViewById<ProgressBar>(R.id.loadingProgressBar).hide()
        }
    }
}
