/*
 * Receives a renderer's events. Every method does nothing by default, so a listener overrides only
 * what it needs. Messages and rebuilds also reach the shorter-named forms some listeners override.
 */
package unnamed

import tv.athena.live.videoeffect.api.EffectInfo

abstract class RenderCallback {
    open fun onEffectMessage(message: String) = onMessage(message)

    open fun onMessage(data: String) {}

    open fun onDrawResultChanged(resultCode: Int, effectInfo: EffectInfo) {}

    open fun onEffectRebuild(effectInfo: EffectInfo) = onVideoEffectRebuild(effectInfo)

    open fun onVideoEffectRebuild(effectInfo: EffectInfo) {}

    open fun onEvent(tag: String?) {}
    open fun onFrame(frame: FrameDataWrapper) {}
}
