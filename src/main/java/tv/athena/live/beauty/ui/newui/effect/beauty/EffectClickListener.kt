/*
 * Handles clicks in the beauty effect pager. Action 0 reports a reset event and shows a reset tip
 * naming the current face effect. Any other action changes the clicked effect's selection through
 * the fragment's view model, unless the provider reports it is dirty, in which case only a toast
 * is shown.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import tv.athena.live.beauty.R
import android.view.View
import kotlinx.coroutines.launch
import tv.athena.live.beauty.ui.bridge.toastService
import unnamed.BeautyLog
import unnamed.BeautyModes
import unnamed.FragmentScopeHelper
import unnamed.hasLiveRepository
import unnamed.ResourceUtils

class EffectClickListener(
    val action: Int,
    val  fragment: BeautyEffectViewPageFragment)
    :View.OnClickListener{
    override fun onClick(v: View) {
        when (action) {
            // The report is sent only when the component has a statistics report.
            0-> {
                val statisticsReport = fragment.beautyComponent?.statisticsReport
                if (statisticsReport != null) {
                    BeautyLog.logDebug("BeautyStatisticsReport", "[simpleBeautyReset]")
                    statisticsReport.reportProvider.reportEvent(
                        "bty51002",
                        "0024",
                        mapOf(
                            "live_ste" to statisticsReport.beautyEnv.hasLiveRepository(),
                            "ver_type" to statisticsReport.getVerType()
                        )
                    )
                }
                val viewModel = fragment.viewModel
                // Stays empty when there is no view model; an invalid or missing effect gives the
                // download-failed text instead of the effect name.
                var resetToast = ""
                if (viewModel != null) {
                    val effectItem = viewModel.getCurEditKind()?.curFaceEffect?.value
                    if (effectItem != null) {
                        val effectName = effectItem.effectName
                        BeautyLog.logInfo("FaceEffectRepository", " name=$effectName ")
                        if (effectItem.isInvalid()) {
                            resetToast = ResourceUtils.getString(R.string.beauty_network_download_failed)
                        } else {
                            // If formatting fails, the error is only logged and the toast text
                            // stays empty.
                            try {
                                resetToast = BeautyModes.getContext().getString(R.string.live_beauty_beauty_max_limited_reset, effectName)
                            } catch (e: Exception) {
                                BeautyLog.logError("Injects", "getString error", e)
                            }
                        }
                    } else {
                        resetToast = ResourceUtils.getString(R.string.beauty_network_download_failed)
                    }
                }

                // Deferred until the fragment is resumed; the view model is read again at that
                // point, so if it is null then, no tip is shown.
                FragmentScopeHelper.getLifecycleScope(fragment).launchWhenResumed {
                    fragment.confirmReset(resetToast)
                }


            }
            else -> {
                if (fragment.beautyComponent?.beautyEffectUpdating?.value == true) {
                    toastService().showToast(0, fragment.getString(R.string.live_beauty_new_beauty_toast_change_doing))
                    return
                }

                // Read before launching, since the coroutine may run after the view's selected
                // state has changed.
                val isSelect = v.isSelected
                FragmentScopeHelper.getLifecycleScope(fragment).launch {
                    switchSimpleBeauty(fragment, isSelect)
                }

            }
        }

    }//-- onClick
}
