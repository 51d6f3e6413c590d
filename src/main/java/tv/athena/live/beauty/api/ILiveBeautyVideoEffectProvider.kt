package tv.athena.live.beauty.api

import tv.athena.live.videoeffect.api.IVideoEffectService

/**
 * Hands out the video effect service without starting the beauty kit.
 */
interface ILiveBeautyVideoEffectProvider {
    /**
     * The video effect service if it already exists and the kit has not started, else null.
     */
    fun peekVideoEffectService(): IVideoEffectService?
}
