/*
 * Receives render callbacks for MattingBgEffectRender; when the video effect is rebuilt, it
 * resends the current background so the rebuilt effect gets it again.
 */
package tv.athena.live.beauty.component.matting.render

import kotlinx.coroutines.launch

import tv.athena.live.videoeffect.api.EffectInfo

import unnamed.BeautyLog
import unnamed.RenderCallback

/**
 * Description: 背景替换特效回调
 */
class MattingRenderEventHandler constructor(
    private val owner: MattingBgEffectRender
):RenderCallback() {


    override fun onVideoEffectRebuild(effectInfo: EffectInfo) {
        BeautyLog.logInfo(
            TAG,
            "[onVideoEffectRebuild]  effectInfo=${effectInfo} mCurRenderInfo=${owner.renderInfoFlow.value} mCurBgRes=${owner.mCurBgRes}"
        )
        // Runs on the owner's scope; updateCurBgResToRender ignores the call while no effect is
        // published.
        owner.scope.launch {
            owner.updateCurBgResToRender()
        }
    }

    companion object {
        private const val TAG = "MattingBgEffectRender"
    }
}
