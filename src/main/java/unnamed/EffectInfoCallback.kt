/*
 * Receives the result of creating an effect render and stores it on the DisplaySetManager. Only a
 * non-null result triggers preparing the manager's list.
 */
package unnamed

import com.yy.yycampro.home.main.ui.displayset.DisplaySetManager
import tv.athena.klog.api.KLog
import tv.athena.live.videoeffect.api.EffectInfo

internal class EffectInfoCallback(
    private val displaySetManager: DisplaySetManager
) : ResultCallback() {
    override fun onResult(result: Any?) {
        // A result that is not an EffectInfo throws ClassCastException. Null is still stored,
        // replacing any previous value, and prepareList is skipped.
        val effectInfo = result as EffectInfo?
        KLog.i("DisplaySetManager", "createRender: onResult: effectInfo=$effectInfo")
        displaySetManager.effectInfo = effectInfo
        if (effectInfo != null) DisplaySetManager.prepareList(displaySetManager)
    }
}
