/*
 * Reapplies every effect held by DisplaySetManager whenever the render effect is rebuilt.
 */
package unnamed

import com.yy.yycampro.home.main.ui.displayset.DisplaySetManager
import tv.athena.live.videoeffect.api.EffectInfo

/**
 * 每次重建Effect 都要重新应用美颜
 */
class DisplaySetEffectListener(val displaySetManager: DisplaySetManager) :
    RenderCallback() {

    override fun onEffectRebuild(info: EffectInfo) {
        LogUtil.v("onEffectRebuild: reapply effects, suspended=", "DisplaySetManager", displaySetManager.useDefaultValues)
        // Effects are applied whatever useDefaultValues holds, since that flag is only logged.
        displaySetManager.applyAllEffects()
    }
}
