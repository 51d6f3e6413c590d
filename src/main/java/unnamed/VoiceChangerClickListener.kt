/*
 * Handles the voice changer dialog's buttons, with clickViewId choosing the action. 0 closes the
 * dialog, 1 applies the selected effect, 2 deletes the recording for the selected effect, 3 opens
 * the VIP page, and any other value toggles audition playback. Every action except 0 and 3 reads
 * the view model's manager and does nothing when it is null. The confirm and audition actions
 * check isDestroyed before they touch the player or the audition controller.
 */
package unnamed

import android.view.View
import com.yy.yycampro.home.main.voicechanger.ApplySource
import com.yy.yycampro.home.main.voicechanger.VoiceChangerAuditionState
import com.yy.yycampro.home.main.voicechanger.VoiceChangerConfirmResult
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import com.yy.yycampro.home.main.voicechanger.VoiceChangerManager
import com.yy.yycampro.home.main.voicechanger.ui.VoiceChangerDialog
import tv.athena.klog.api.KLog

class VoiceChangerClickListener(
    val voiceChangerDialog: VoiceChangerDialog,
    val clickViewId: Int
) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (clickViewId) {
            0 -> {
                KLog.i(voiceChangerDialog.TAG, "onBackClick: revert to entry effect on dismiss")
                voiceChangerDialog.dismissAllowingStateLoss()
            }

            1 -> {
                val manager = voiceChangerDialog.viewModel.manager
                if (manager != null) {
                    // A destroyed manager yields FAILED without touching the player. Otherwise the
                    // preview is stopped before the selected effect is applied with source
                    // CONFIRM, and each apply result maps to one confirm result.
                    val confirmResult = if (manager.isDestroyed) {
                        KLog.i("VoiceChangerManager", "confirm selection ignored: destroyed")
                        VoiceChangerConfirmResult.FAILED
                    } else {
                        manager.previewPlayer().stop()
                        val effect = manager.selectedEffect()
                        val applyResult = manager.applyEffect(effect, ApplySource.CONFIRM)
                        KLog.i(
                            "VoiceChangerManager",
                            "confirm selection: effect=${effect.id}, vipEffect=${effect.isVip}, isVip=${manager.vipStateHolder.state.value.isVip}, result=$applyResult"
                        )
                        when (applyResult) {
                            is ApplyEffectResult.Applied -> VoiceChangerConfirmResult.CONFIRMED
                            is ApplyEffectResult.VipRequired -> VoiceChangerConfirmResult.VIP_REQUIRED
                            is ApplyEffectResult.Failed -> VoiceChangerConfirmResult.FAILED
                        }
                    }
                    KLog.i(voiceChangerDialog.TAG, "onDoneClick: result=$confirmResult")
                    // Only CONFIRMED closes the dialog. It first shows a toast for the applied
                    // effect, marks the selection as confirmed, and clears returnToMicSettings and
                    // reopenMorePanel. VIP_REQUIRED and FAILED leave the dialog open.
                    if (confirmResult == VoiceChangerConfirmResult.CONFIRMED) {
                        voiceChangerDialog.showEffectToast(manager.appliedEffectId())
                        voiceChangerDialog.selectionConfirmed = true
                        voiceChangerDialog.returnToMicSettings = false
                        voiceChangerDialog.reopenMorePanel = false
                        voiceChangerDialog.dismissAllowingStateLoss()
                    }
                }
            }

            2 -> {
                val manager = voiceChangerDialog.viewModel.manager
                if (manager != null) {
                    val currentUiState = manager.uiState.value
                    // The record is deleted for the effect found by the selected id in the current
                    // UI state.
                    val effect = VoiceChangerEffect.findById(currentUiState.selectedId)
                    KLog.i(
                        voiceChangerDialog.TAG,
                        "onReRecordClick: delete record, effect=${effect.id}"
                    )
                    manager.deleteRecord(effect)
                }
            }

            3 -> voiceChangerDialog.openVipPage("vipTag")
            else -> {
                val manager = voiceChangerDialog.viewModel.manager
                if (manager != null) {
                    val currentUiState = manager.uiState.value
                    val audition = currentUiState.audition
                    // Audition clicks act only when a recording exists: PLAYING stops playback and
                    // RECORDED starts it. Any other audition state is ignored.
                    if (audition == VoiceChangerAuditionState.RECORDED ||
                        audition == VoiceChangerAuditionState.PLAYING
                    ) {
                        if (audition == VoiceChangerAuditionState.PLAYING) {
                            KLog.i(voiceChangerDialog.TAG, "onAuditionClick: stop play")
                            if (!manager.isDestroyed) {
                                val controller = manager.auditionController()
                                // The controller's own state is read again, and stopping goes
                                // ahead only if that state still reports PLAYING.
                                val playingState = controller.uiStateProvider.invoke()
                                val playingAudition = playingState.audition
                                if (playingAudition != VoiceChangerAuditionState.PLAYING) {
                                    KLog.i("VoiceChangerAuditionController", "stopPlay ignored: audition=$playingAudition")
                                } else {
                                    val effect = VoiceChangerEffect.findById(playingState.selectedId)
                                    // Stopping increments playToken, then cancels and clears the
                                    // play job. It then reports RECORDED for the playing effect,
                                    // keeping its existing record.
                                    controller.playToken += 1L
                                    controller.playJob?.cancel()
                                    controller.playJob = null
                                    controller.onAuditionStateChanged.invoke(
                                        effect,
                                        VoiceChangerAuditionState.RECORDED,
                                        playingState.record
                                    )
                                    LogHelper.logJoined("stopPlay: effect=", effect.id, "VoiceChangerAuditionController")
                                }
                            }
                        } else {
                            KLog.i(voiceChangerDialog.TAG, "onAuditionClick: play audition")
                            // 记录上报
                            val effect = VoiceChangerEffect.findById(currentUiState.selectedId)
                            // Playback is reported with the selected effect's report code before
                            // the manager is asked to play.
                            VoiceChangerReporter.report(
                                "60143119",
                                "auditionPlay",
                                mapOf(
                                    "spec_parm_config" to VoiceChangerReporter.toReportCode(effect)
                                )
                            )
                            VoiceChangerManager.requestAuditionPlay(manager)
                        }
                    }
                }
            }
        }
    }

}
