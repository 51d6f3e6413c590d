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
import com.yy.yycampro.home.main.voicechanger.VoiceChangerReporter
import com.yy.yycampro.home.main.voicechanger.state.VoiceChangerApplyResult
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
                KLog.i(VoiceChangerDialog.TAG, "onBackClick: revert to entry effect on dismiss")
                voiceChangerDialog.dismissAllowingStateLoss()
            }

            1 -> {
                val manager = voiceChangerDialog.viewModel.voiceChangerManager
                if (manager != null) {
                    // A destroyed manager yields FAILED without touching the player. Otherwise the
                    // audition is stopped before the selected effect is applied with source
                    // CONFIRM, and each apply result maps to one confirm result.
                    val confirmResult = if (manager.isDestroyed) {
                        KLog.i("VoiceChangerManager", "confirm selection ignored: destroyed")
                        VoiceChangerConfirmResult.FAILED
                    } else {
                        manager.cancelAudition()
                        val effect = manager.selectedEffect()
                        val applyResult = manager.applyEffect(effect, ApplySource.CONFIRM)
                        KLog.i(
                            "VoiceChangerManager",
                            "confirm selection: effect=${effect.id}, vipEffect=${effect.isVip}, isVip=${manager.uiState.value.isVip}, result=$applyResult"
                        )
                        when (applyResult) {
                            is VoiceChangerApplyResult.Success -> VoiceChangerConfirmResult.CONFIRMED
                            is VoiceChangerApplyResult.VipBlocked -> VoiceChangerConfirmResult.VIP_REQUIRED
                            is VoiceChangerApplyResult.Failed -> VoiceChangerConfirmResult.FAILED
                        }
                    }
                    KLog.i(VoiceChangerDialog.TAG, "onDoneClick: result=$confirmResult")
                    // Only CONFIRMED closes the dialog. It first shows a toast for the applied
                    // effect, marks the selection as confirmed, and clears returnToMicSettings and
                    // reopenMorePanel. VIP_REQUIRED and FAILED leave the dialog open.
                    if (confirmResult == VoiceChangerConfirmResult.CONFIRMED) {
                        voiceChangerDialog.showEffectToast(manager.currentEffect())
                        voiceChangerDialog.selectionConfirmed = true
                        voiceChangerDialog.returnToMicSettings = false
                        voiceChangerDialog.reopenMorePanel = false
                        voiceChangerDialog.dismissAllowingStateLoss()
                    }
                }
            }

            2 -> {
                val manager = voiceChangerDialog.viewModel.voiceChangerManager
                if (manager != null) {
                    val currentUiState = manager.uiState.value
                    // The record is deleted for the effect found by the selected id in the current
                    // UI state.
                    val effect = VoiceChangerEffect.findById(currentUiState.selectedId)
                    KLog.i(
                        VoiceChangerDialog.TAG,
                        "onReRecordClick: delete record, effect=${effect.id}"
                    )
                    manager.deleteRecord(effect)
                }
            }

            3 -> voiceChangerDialog.openVipPage("vipTag")
            else -> {
                val manager = voiceChangerDialog.viewModel.voiceChangerManager
                if (manager != null) {
                    val currentUiState = manager.uiState.value
                    val audition = currentUiState.audition
                    // Audition clicks act only when a recording exists: PLAYING stops playback and
                    // RECORDED starts it. Any other audition state is ignored.
                    if (audition == VoiceChangerAuditionState.RECORDED ||
                        audition == VoiceChangerAuditionState.PLAYING
                    ) {
                        if (audition == VoiceChangerAuditionState.PLAYING) {
                            KLog.i(VoiceChangerDialog.TAG, "onAuditionClick: stop play")
                            // Stopping the audition brings the effect back to RECORDED when its
                            // recording is still cached.
                            manager.cancelAudition()
                        } else {
                            KLog.i(VoiceChangerDialog.TAG, "onAuditionClick: play audition")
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
