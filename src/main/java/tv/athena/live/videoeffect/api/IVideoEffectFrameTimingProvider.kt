package tv.athena.live.videoeffect.api

import unnamed.EngineState

/**
 * 美颜引擎帧计时快照提供者。
 */
interface IVideoEffectFrameTimingProvider {
    /**
     * 获取当前美颜引擎的帧计时快照，可能为 null。
     */
    fun frameTimingSnapshot(): EngineState?
}
