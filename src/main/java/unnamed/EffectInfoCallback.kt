/*
 * Receives the result of creating the display-set render's effect and stores it on the
 * DisplaySetManager. Only a non-null result prepares the manager's list again for the new effect.
 */
package unnamed

import com.yy.yycampro.home.main.ui.displayset.DisplaySetManager
import tv.athena.klog.api.KLog
import tv.athena.live.videoeffect.api.EffectInfo

internal class EffectInfoCallback(
    private val displaySetManager: DisplaySetManager
) : EffectResultHandler() {
    override fun onResult(result: Any?) {
        // A result that is not an EffectInfo throws ClassCastException. Null is still stored,
        // replacing any previous value, and nothing is sent.
        val effectInfo = result as EffectInfo?
        KLog.i("DisplaySetManager", "createRender: onResult: effectInfo=$effectInfo")
        displaySetManager.effectInfo = effectInfo
        // The list is loaded again, under the uid signed in now, and its values go to the effect.
        if (effectInfo != null) DisplaySetManager.prepareList(displaySetManager)
    }
}
