/*
 * Shows a fragment-based dialog for microphone settings: a mic toggle, a volume seek bar, and an
 * entry to the voice changer effects. Launcher.show reports an open event and passes a flag in the
 * arguments. onViewCreated reads that flag into reopenMorePanel and fills the controls from the
 * mic volume and HomeViewModel state. Coroutines tied to the view lifecycle keep the effect label
 * up to date. On dismiss, the dialog reports the final mic state and volume, and may reopen
 * MorePanelFragment.
 */
package com.yy.yycampro.home.main.screenrecord

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.home.databinding.DialogMicSettingsBinding
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.ui.bottom.MorePanelFragment
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import com.yy.yycampro.home.main.voicechanger.VoiceChangerManager
import kotlinx.coroutines.launch
import unnamed.ActivityTracker
import unnamed.AxisCenter
import unnamed.BaseViewBindingDialogFragment
import unnamed.DisplayUtils
import unnamed.FragmentUtils
import unnamed.LambdaDispatcher
import unnamed.MetricsReportUtils
import unnamed.MicVolumeSeekBarListener
import unnamed.SwitchDispatcher
import unnamed.SwitchLambda
import com.yy.yycampro.home.main.voicechanger.ui.VoiceChangerDialog
import com.yy.yycampro.home.main.voicechanger.ui.VoiceChangerEntryState
import com.yy.yycampro.home.main.voicechanger.VoiceChangerReporter

/**
 * 麦克风设置弹窗
 *
 * 包含：
 * - 麦克风开关
 * - 音量调节
 * - 声音特效入口
 */
class MicSettingsDialog : BaseViewBindingDialogFragment<DialogMicSettingsBinding>() {

    /**
     * The view is inflated without attaching it to the container, since the base fragment adds it.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): DialogMicSettingsBinding {
        return DialogMicSettingsBinding.inflate(inflater, container, false)
    }

    override fun shouldHandleInsets(): Boolean = true

    /**
     * Scoped to the activity, so mic state and the voice changer manager are shared with the
     * screen that hosts this dialog.
     */
    internal val homeViewModel: HomeViewModel by activityViewModels()

    /** 关闭时是否需要重新打开更多页面 */
    var reopenMorePanel = false
    /** 音量是否被拖动过 */
    var volumeChanged = false
    /** 为 true 时关闭弹窗不再重新打开更多页面 */
    var morePanelShown = false

    /**
     * Reads the mic state and volume once, after super.onDismiss, so both reports below send the
     * same values.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val micOpen = homeViewModel.isMicActive()
        val thunderApi = AxisCenter.getService(IThunderApi::class.java)
        // Falls back to 50 when the service, its volume holder or the value is null. onViewCreated
        // uses the same default, so the slider and the reported value agree when the service is
        // missing.
        val volume = thunderApi?.getMicVolume()?.value ?: 50
        MetricsReportUtils.reportReturnCode(
            6,
            "recd/microphone/toggle",
            0L,
            null,
            hashMapOf(
                "enabled" to micOpen.toString(),
                "volume" to volume.toString()
            )
        )
        // The volume-change event is reported only if volumeChanged was set while the dialog was
        // open. The toggle event above is always reported.
        if (volumeChanged) {
            MetricsReportUtils.reportReturnCode(
                6,
                "recd/microphone/volume_change",
                0L,
                null,
                hashMapOf(
                    "enabled" to micOpen.toString(),
                    "volume" to volume.toString()
                )
            )
        }
        // Reopens the panel only if the caller asked for it and morePanelShown is still false. The
        // isStateSaved check is needed because showing a fragment after state has been saved would
        // throw an IllegalStateException.
        if (reopenMorePanel && !morePanelShown && !parentFragmentManager.isStateSaved) {
            val panel = MorePanelFragment()
            panel.show(parentFragmentManager, "MorePanelFragment")
        }
    }

    override fun onStart() {
        super.onStart()
        // The comparison with true means a null deviceSupport skips the vertical dialog style.
        if (ActivityTracker.deviceSupport?.shouldUseVerticalDialog() == true) {
            FragmentUtils.applyDialogStyle(
                this,
                true,
                LambdaDispatcher(20)
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle or key means false, so the dialog never reopens the panel
        // unless Launcher asked for it.
        reopenMorePanel = arguments?.getBoolean("reopen_more_panel", false) ?: false

        val thunderApi = AxisCenter.getService(IThunderApi::class.java)
        val initialVolume = thunderApi?.getMicVolume()?.value ?: 50
        // The slider and the title text start at the same value, for example 50 when no volume is
        // available.
        binding?.volumeSeekBar?.setProgress(initialVolume)
        binding?.titleText?.setText(initialVolume.toString())
        binding?.volumeSeekBar?.setOnSeekBarChangeListener(MicVolumeSeekBarListener(this))

        val startModeRepo = StartModeRepo.holder.getInstance()
        viewLifecycleOwner.lifecycleScope.launch {
            observeMicVolumeAdjustability(startModeRepo)
        }

        // 初始选中状态 + 点击事件
        binding?.firstImageView?.let { imageView ->
            imageView.isSelected = homeViewModel.isMicActive()
            imageView.setOnClickListener {
                // The mic is flipped only once the audio permission is granted; otherwise the
                // button is synced with the current mic state.
                (activity as? HomeActivity)?.checkAudioPermissions(
                    onResult = { SwitchLambda(2, imageView, this)(it) }
                )
            }
        }

        // 声音特效区域
        binding?.let { viewBinding ->
            val secondLayout = viewBinding.secondLayout
            val startWayService = AxisCenter.getService(IStartWayService::class.java)
            // The branch is chosen only when the start live type value equals 1. A null service or
            // value counts as not 1 and shows the effects section.
            val isPcMode = startWayService?.getCurrentStartLiveType()?.value == 1

            if (isPcMode) {
                // 隐藏声音特效区域，并将 firstLayout 的底部边距设为 20dp
                secondLayout.visibility = View.GONE
                viewBinding.firstLayout.let { distributionLayout ->
                    val params = distributionLayout.layoutParams as? ViewGroup.MarginLayoutParams
                    // The margin is changed only when the params are MarginLayoutParams. Assigning
                    // them back makes the view lay itself out again with the 20dp bottom margin.
                    if (params != null) {
                        params.bottomMargin = DisplayUtils.dpToPxInt(20)
                        distributionLayout.layoutParams = params
                    }
                }
            } else {
                // 根据变声角标状态控制 secondImageView 显示/隐藏
                viewBinding.secondImageView.visibility =
                    if (VoiceChangerEntryState.visibility.value) View.VISIBLE else View.GONE
                // 监听当前变声效果，实时更新标签文案
                val vcManager = homeViewModel.voiceChangerManager
                if (vcManager != null) {
                    // The collection is tied to viewLifecycleOwner, so it stops when the view is
                    // destroyed. It never writes to the binding of a view that is gone.
                    viewLifecycleOwner.lifecycleScope.launch {
                        observeVoiceChangerEffect(vcManager)
                    }
                }

                // 点击声音特效板块
                secondLayout.setOnClickListener {
                    // Opens the voice changer panel, which brings this dialog back when it closes;
                    // the more panel is not reopened in between.
                    morePanelShown = true
                    dismiss()
                    VoiceChangerDialog().apply {
                        arguments = Bundle().apply {
                            putBoolean("return_to_mic_settings", true)
                            putBoolean("reopen_more_panel", reopenMorePanel)
                        }
                    }.show(parentFragmentManager, VoiceChangerDialog.TAG)
                }
            }
        }

        VoiceChangerReporter.report("60143120", "micPageShow", null)
    }

    /**
     * For each emitted state, looks up the applied effect id. If the effect is none, the label
     * shows the default string; otherwise it shows the effect's own display name.
     */
    private suspend fun observeVoiceChangerEffect(vcManager: VoiceChangerManager) {
        vcManager.effectFlow.collect { state ->
            val effectName = VoiceChangerEffect.findById(state.appliedId)
            binding?.secondLabel?.setText(
                if (effectName.isNone()) {
                    com.yy.yycampro.home.R.string.rec_camp_voice_changer_default
                } else {
                    effectName.displayNameRes
                }
            )
        }
    }

    private suspend fun observeMicVolumeAdjustability(startModeRepo: StartModeRepo) {
        startModeRepo.pcLiveController.liveState.collect { liveState ->
        }
    }

    /**
     * Opens the dialog. Callers should use it so the open event is reported and the reopen flag
     * reaches the fragment.
     */
    object Launcher {
        /**
         * 打开麦克风设置弹窗
         * @param reopenMorePanel 关闭时是否需要重新打开更多页面
         */
        fun show(fragmentManager: FragmentManager, reopenMorePanel: Boolean) {
            MetricsReportUtils.reportReturnCode(
                6,
                "recd/config/open",
                0L,
                null,
                hashMapOf("config" to "microphone")
            )
            // The flag is passed through arguments instead of a field, so it survives recreation
            // of the fragment and is read back in onViewCreated.
            MicSettingsDialog().apply {
                arguments = Bundle().apply { putBoolean("reopen_more_panel", reopenMorePanel) }
            }.show(fragmentManager, "MicSettingsDialog")
        }
    }
}
