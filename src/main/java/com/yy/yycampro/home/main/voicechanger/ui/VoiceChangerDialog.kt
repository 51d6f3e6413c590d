/*
 * Hosts the voice-changer bar as a dialog fragment driven by the activity-scoped HomeViewModel's
 * voice changer manager. While the view is at least STARTED, it collects three flows: merged UI
 * state into the effect list, pill, wave bars and countdown; one-off events into VIP page, toast
 * or dismissal; and microphone state into micOpen. onViewCreated opens a panel session by saving
 * the manager's current effect as entryEffect. onDismiss ends the session, keeping the current
 * effect when selectionConfirmed is set and otherwise reverting to entryEffect. After that it
 * either reopens the mic settings dialog or restores the preview layers.
 */
package com.yy.yycampro.home.main.voicechanger.ui

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.baselib.utils.ext.showToastRes
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.DialogVoiceChangerBinding
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.screenrecord.MicSettingsDialog
import com.yy.yycampro.home.main.voicechanger.ApplySource
import com.yy.yycampro.home.main.voicechanger.VoiceChangerAuditionState
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEvent
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.BaseViewBindingDialogFragment
import unnamed.DisplayUtils
import unnamed.EffectAdapter
import unnamed.FragmentUtils
import unnamed.LogJoiner
import unnamed.LogUtil
import unnamed.ServiceAccessor
import unnamed.SwitchDispatcher2
import unnamed.TouchDispatcher
import unnamed.VoiceChangerClickListener

/**
 * 变声弹层，以悬浮条形态展示。
 *
 * Argument `return_to_mic_settings` 控制关闭后是否回到麦克风设置面板，
 * `reopen_more_panel` 透传给该面板。
 */
class VoiceChangerDialog : BaseViewBindingDialogFragment<DialogVoiceChangerBinding>() {

    /**
     * Scoped to the host activity, so the same manager and mic state are shared with the other
     * home screens.
     */
    val viewModel by activityViewModels<HomeViewModel>()

    override fun getTAG(): String = TAG

    /** 变声效果列表适配器，选中态由 Manager 状态驱动。 */
    internal val adapter = EffectAdapter { effect ->
        val manager = viewModel.voiceChangerManager ?: return@EffectAdapter
        // onEffectClick suspends, so it runs in the view lifecycle scope and is cancelled when the
        // view is destroyed; taps are ignored while the manager is null.
        viewLifecycleOwner.lifecycleScope.launch {
            onEffectClick(effect, manager)
        }
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): DialogVoiceChangerBinding =
        DialogVoiceChangerBinding.inflate(inflater, container, false)

    override fun shouldHandleInsets(): Boolean = true

    /**
     * Read from arguments in onViewCreated and cleared by PurchaseApplied; onDismiss reads both to
     * choose between reopening mic settings and restoring preview layers.
     */
    internal var returnToMicSettings = false
    internal var reopenMorePanel = false

    /** 记录当前麦克风状态。 */
    var micOpen = false

    var dismissing = false

    /** 弹层是否以"选择效果成功"的方式结束，用于关闭时确认效果的取舍。 */
    internal var selectionConfirmed = false

    /**
     * 中间按钮的呈现形态；形态决定标题、波动、倒计时、右侧按钮等，且仅在
     * 形态发生切换时才需要整体替换。
     */
    enum class PillForm { PRESS_RECORD, RECORDING, AUDITION, PLAYING }

    /**
     * Null means no form has been rendered for this view yet, so the first state emission always
     * goes through the full pill setup.
     */
    private var pillForm: PillForm? = null

    /** 录制倒计时已显示的剩余秒数，仅在秒数变化时才写文本。 */
    private var countdownSeconds = -1

    // ---- View lifecycle ----

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Comparing with true turns missing arguments into false.
        returnToMicSettings = arguments?.getBoolean("return_to_mic_settings", false) == true
        reopenMorePanel = arguments?.getBoolean("reopen_more_panel", false) == true

        binding?.listRecyclerView?.adapter = adapter
        binding?.secondLabel?.setText(R.string.one_stop_sale_voice_changer_test)
        // The fragment instance can outlive its view, so these caches are reset to force a full
        // render on the new view.
        pillForm = null
        countdownSeconds = -1

        binding?.apply {
            firstImageView.setOnClickListener(
                VoiceChangerClickListener(this@VoiceChangerDialog, 0),
            )
            titleText.setOnClickListener(
                VoiceChangerClickListener(this@VoiceChangerDialog, 1),
            )
            secondImageView.setOnClickListener(
                VoiceChangerClickListener(this@VoiceChangerDialog, 2),
            )
            frameLayout.setOnClickListener(
                VoiceChangerClickListener(this@VoiceChangerDialog, 3),
            )
            linearLayout.setOnClickListener(
                VoiceChangerClickListener(this@VoiceChangerDialog, 4),
            )
            // linearLayout takes a touch listener in addition to the click listener set above.
            linearLayout.setOnTouchListener(
                TouchDispatcher(this@VoiceChangerDialog, 6),
            )
        }

        // 状态：一个合并快照流 + 仅在选中态变化时刷新列表。
        viewModel.voiceChangerManager?.let { manager ->
            viewLifecycleOwner.lifecycleScope.launch {
                // Collection runs only while the view is at least STARTED, and it is relaunched
                // each time the view returns to STARTED.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    manager.uiState.collect { state ->
                        val b = binding ?: return@collect

                        // Only the rows that lost and gained the selection are redrawn.
                        // indexOfFirst gives -1 for an id not in the list, such as null, so that
                        // row is skipped.
                        val previous = adapter.selectedId
                        val current = state.selectedId
                        if (current != previous) {
                            val effects = adapter.effects
                            val from = effects.indexOfFirst { it.id == previous }
                            val to = effects.indexOfFirst { it.id == current }
                            adapter.selectedId = current
                            if (from >= 0) adapter.notifyItemChanged(from)
                            if (to >= 0) adapter.notifyItemChanged(to)
                        }

                        // VIP 角标
                        b.frameLayout.visibility = if (state.isVip) View.GONE else View.VISIBLE

                        // 中间按钮：形态切换才整体替换。
                        val audition = state.audition
                        val isRecording = audition == VoiceChangerAuditionState.RECORDING
                        val hasAudition = audition == VoiceChangerAuditionState.RECORDED
                            || audition == VoiceChangerAuditionState.PLAYING
                        // RECORDING wins first. Any state other than RECORDED or PLAYING becomes
                        // PRESS_RECORD. PLAYING maps to PLAYING, and only RECORDED is left for
                        // AUDITION.
                        val form = when {
                            isRecording -> PillForm.RECORDING
                            hasAudition.not() -> PillForm.PRESS_RECORD
                            audition == VoiceChangerAuditionState.PLAYING -> PillForm.PLAYING
                            else -> PillForm.AUDITION
                        }
                        // recordMillis changes often while recording, so views and animators are
                        // touched only on a form change, not on every emission.
                        if (form != pillForm) {
                            pillForm = form
                            binding?.apply {
                                subtitleText.setText(
                                    when (form) {
                                        PillForm.RECORDING -> R.string.one_stop_sale_voice_changer_recording
                                        PillForm.PLAYING -> R.string.one_stop_sale_voice_changer_playing
                                        PillForm.AUDITION -> R.string.one_stop_sale_voice_changer_click_to_end
                                        PillForm.PRESS_RECORD -> R.string.one_stop_sale_voice_changer_press_record
                                    },
                                )
                                // 麦克风图标仅在按住录制形态显示。
                                imageView.isVisible = form == PillForm.PRESS_RECORD
                                // 试听按钮仅在可试听的两种形态显示。
                                secondImageView.isVisible =
                                    form == PillForm.AUDITION || form == PillForm.PLAYING
                                // 可试听形态使用较窄的最小宽度。
                                linearLayout.minimumWidth =
                                    if (form == PillForm.AUDITION || form == PillForm.PLAYING) {
                                        // The same dp values apply in both orientations;
                                        // DisplayUtils converts them for the current screen.
                                        DisplayUtils.dpToPxInt(145)
                                    } else {
                                        DisplayUtils.dpToPxInt(205)
                                    }

                                // 波形动画只在录制/播放中存在；播放时条数更少。
                                val recPlay = form == PillForm.RECORDING || form == PillForm.PLAYING
                                // The bar count is set before the views are shown, so a newly
                                // visible wave already has the count for its form.
                                val barCount = if (form == PillForm.PLAYING) 4 else 6
                                firstWaveView.setBarCount(barCount)
                                secondWaveView.setBarCount(barCount)

                                firstWaveView.isVisible = recPlay
                                secondWaveView.isVisible = recPlay

                                val firstAnimator: ValueAnimator = firstWaveView.waveAnimator
                                val secondAnimator: ValueAnimator = secondWaveView.waveAnimator
                                // A running animator is not started again, and cancel is called
                                // only if it is running, so repeated form changes do not restart
                                // the animation.
                                if (recPlay) {
                                    if (firstAnimator.isRunning.not()) firstAnimator.start()
                                    if (secondAnimator.isRunning.not()) secondAnimator.start()
                                } else {
                                    if (firstAnimator.isRunning) firstAnimator.cancel()
                                    if (secondAnimator.isRunning) secondAnimator.cancel()
                                }
                            }
                        }

                        // 录制倒计时（向上取整）：仅在录制中且剩余秒数 >= 1 时显示。
                        val remaining = 10_000L - state.recordMillis
                        // Rounds up against a 10,000 ms limit. recordMillis 3,200 leaves 6,800,
                        // and (6,800+999)/1,000 gives 7. recordMillis 10,000 or more clamps to 0
                        // and gives 0, which hides the label.
                        val displaySeconds = ((remaining.coerceAtLeast(0L) + 999L) / 1000L).toInt()
                        val showCountdown = isRecording && displaySeconds >= 1
                        binding?.let { b ->
                            b.firstLabel.apply {
                                if (showCountdown) {
                                    // The text is rewritten only when the whole-second value
                                    // changes, not on every millisecond tick.
                                    if (countdownSeconds != displaySeconds) {
                                        countdownSeconds = displaySeconds
                                        text = getString(R.string.tips_delete_record, displaySeconds)
                                    }
                                    isVisible = true
                                } else {
                                    isVisible = false
                                    // Resetting to -1 makes the next countdown write its text even
                                    // if it starts at the same second as the last one.
                                    countdownSeconds = -1
                                }
                            }
                        }
                    }
                }
            }
        }

        // 事件：购买应用 / 录制过短 / 确认受阻。
        viewModel.voiceChangerManager?.let { manager ->
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    manager.events.collect { event ->
                        when (event) {
                            is VoiceChangerEvent.ConfirmBlocked -> {
                                // ConfirmBlocked opens the VIP guide instead of closing the
                                // dialog.
                                openVipPage("confirmBlocked")
                            }
                            is VoiceChangerEvent.PurchaseApplied -> {
                                // 记录成功结果并直接关闭弹层，不再回到麦克风设置面板。
                                KLog.i(TAG, "onPurchaseApplied: effect=${event.effect.id}")
                                showEffectToast(event.effect)
                                // Setting selectionConfirmed makes onDismiss keep the applied
                                // effect. Clearing both return flags sends onDismiss down the
                                // branch that restores preview layers.
                                selectionConfirmed = true
                                returnToMicSettings = false
                                reopenMorePanel = false
                                // Allows state loss, so the event still closes the dialog if it
                                // arrives after the state has been saved.
                                dismissAllowingStateLoss()
                            }
                            is VoiceChangerEvent.RecordTooShort -> {
                                KLog.i(TAG, "onRecordTooShort: effect=${event.effect.id}")
                                // A record-too-short event only shows a toast; the dialog stays
                                // open.
                                showToastRes(R.string.warning_pick_one)
                            }
                        }
                    }
                }
            }
        }

        // 记录麦克风初始状态并监听麦克风切换。
        micOpen = viewModel.isMicActive()
        // micOpen starts from isMicActive() and is then overwritten by each value of the mic state
        // flow while the view is STARTED.
        viewModel.thunderApi?.micState?.let { flow ->
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    flow.collect { isMicOn ->
                        micOpen = isMicOn
                    }
                }
            }
        }

        // 标记已进入：清角标。
        if (!VoiceChangerEntryState.getBoolean("sp_voice_changer_badge_consumed")) {
            // The consumed flag is persisted, so the badge is cleared only on the first entry.
            KLog.i("VoiceChangerEntryState", "markEntered: clear badge")
            VoiceChangerEntryState.putBoolean("sp_voice_changer_badge_consumed", true)
            VoiceChangerEntryState.badgeVisible.value = false
        }
        KLog.i(TAG, "onViewCreated: isMicOpen=$micOpen")

        // 开启面板会话：记录入口效果，作为关闭时回退的基线。
        viewModel.voiceChangerManager?.let { manager ->
            if (!manager.panelClosed) {
                // An existing entryEffect is kept, so a recreated view keeps the baseline from the
                // first opening. Otherwise the current effect becomes the baseline and
                // pendingEffect is cleared.
                val m: VoiceChangerEffect? = manager.entryEffect
                if (m != null) {
                    LogUtil.info("begin panel session: already open, entry effect=", m.id, "VoiceChangerManager")
                } else {
                    manager.entryEffect = manager.currentEffect()
                    manager.pendingEffect = null
                    LogUtil.info(
                        "begin panel session: entry effect=",
                        manager.currentEffect().id,
                        "VoiceChangerManager",
                    )
                }
            }
        }

        // Asks the manager to refresh its state after the session baseline is set.
        viewModel.voiceChangerManager?.refreshState()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The dismissing flag is reset once the dialog is gone.
        dismissing = false

        KLog.i(
            TAG,
            "onDismiss: selectionConfirmed=$selectionConfirmed, " +
                    "returnToMicSettings=$returnToMicSettings, reopenMorePanel=$reopenMorePanel",
        )

        // closePanel is called before the session end below, which runs only if panelClosed is
        // still false.
        viewModel.voiceChangerManager?.closePanel()

        // 结束面板会话：未确认时回退到入口效果。
        viewModel.voiceChangerManager?.let { manager ->
            val confirmed = selectionConfirmed
            if (!manager.panelClosed) {
                val entry = manager.entryEffect
                // entryEffect is cleared on every path, so the next opening takes a new baseline.
                manager.entryEffect = null
                if (confirmed) {
                    LogUtil.info(
                        "end panel session: confirmed, keep effect=",
                        manager.currentEffect().id,
                        "VoiceChangerManager",
                    )
                } else {
                    // An unconfirmed close drops any pendingEffect before reverting.
                    manager.pendingEffect = null
                    if (entry == null) {
                        LogUtil.info(
                            "end panel session: no entry effect, nothing to revert, applied=",
                            manager.currentEffect().id,
                            "VoiceChangerManager",
                        )
                    } else {
                        LogJoiner.info(
                            "end panel session: revert to entry effect=",
                            entry.id,
                            ", applied=",
                            manager.currentEffect().id,
                            "VoiceChangerManager",
                        )
                        // The entry effect is selected first; applyEffect with REVERT runs only if
                        // the applied effect still differs, so an unchanged effect is not applied
                        // again.
                        manager.effectSelector.select(entry, false)
                        if (manager.currentEffect() != entry) {
                            manager.applyEffect(entry, ApplySource.REVERT)
                        }
                    }
                }
            }
        }

        // Showing a new dialog after the fragment manager has saved its state would throw. In that
        // case, or when no return was asked for, the preview layers are restored instead.
        if (returnToMicSettings && !parentFragmentManager.isStateSaved) {
            MicSettingsDialog.Launcher.show(
                parentFragmentManager,
                reopenMorePanel,
            )
        } else {
            // 恢复预览层级。
            KLog.i(TAG, "onDismiss: chain finished, restore preview layers")
            // Passing false tells the view model the panel is no longer shown.
            viewModel.updateBeautyPanelShow(false)
        }
    }

    override fun onStart() {
        super.onStart()
        // The frame size is adjusted only when the device reports landscape; portrait keeps the
        // default size.
        if (ActivityTracker.deviceSupport?.isLandscape() == true) {
            FragmentUtils.applyFrameSize(this, true, SwitchDispatcher2(13))
        }
    }

    internal fun openVipPage(from: String) {
        // The orientation is passed on so the VIP guide can match the current layout.
        val isLand = ActivityTracker.deviceSupport?.isLandscape() == true
        KLog.i(TAG, "open vip page: from=$from, isLand=$isLand")
        ServiceAccessor.vipService()?.showVipGuideDialog(17, isLand)
    }

    internal fun showEffectToast(effect: VoiceChangerEffect) {
        // The toast text is the "applied" prefix followed by the effect's localized display name.
        val prefix = getString(R.string.one_stop_sale_voice_changer_applied)
        showToast(
            prefix + (if (prefix.endsWith(':')) "" else "") + getString(effect.displayNameRes),
            false,
        )
    }


    companion object {
        const val TAG = "VoiceChangerDialog"
    }
}
