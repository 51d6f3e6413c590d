/*
 * Shows the body-slim bubble tip on the effect list when run, then records that the tip is
 * finished. The work is launched in the fragment's coroutine scope. It sets the same
 * already-scroll flag that BodySlimAllowScrollCollector reads, so after a bubble the collector no
 * longer posts the auto scroll.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import tv.athena.live.beauty.ui.newui.utils.fragmentScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

/**
 * 体型界面提示气泡的 Runnable
 */
internal class BodySlimBubbleTipRunnable(
    private val fragment: FaceAdjustEffectFragment
) : Runnable {
    override fun run() {
        fragment.apply {
            // Does nothing if the fragment is detached or its scope is no longer active, since a
            // posted runnable can fire late.
            if (activity != null && fragmentScope().isActive) {
                LogWrapper.d(
                    "FaceAdjustEffectFragment", "[showBodySlimParamBubbleTip]" +
                            " body slim scroll and need show bubble"
                )
                fragmentScope().launch {
                    viewModel?.tip?.showBubble(adapter, layoutManager, view?.findViewById<ObservableScrollRecyclerView>(R.id.ent_face_effect_beauty_list))
                    if (faceViewModel != null) {
                        LogWrapper.d("FaceAdjustEffectViewModel", "[recordBodySlimAlreadyScroll]")
                        // apply() writes the preference to disk asynchronously, but the in-memory
                        // value changes at once.
                        getDefaultSharedPreferences().edit()
                            .putBoolean("sp_key_body_slim_already_scroll", true).apply()
                    }
                    faceViewModel?.let {
                        LogWrapper.d("FaceAdjustEffectViewModel", "[recordBodySlimBubbleTipsFinish]")
                        // Runs only when faceViewModel is non-null, the same condition as the flag
                        // write above.
                        it.host.beauty.bubbleTipState().finishBodySlimBubbleTip()
                    }
                }
            }
        }
    }
}
