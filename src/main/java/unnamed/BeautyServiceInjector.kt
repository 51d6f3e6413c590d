/*
 * Declares a contract that wires the beauty services from a shared context, a state source, the
 * video effect service and a config, with a separate release step.
 */
package unnamed

import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.videoeffect.api.IVideoEffectService

/**
 * 美颜 SDK 各服务注入
 */
interface BeautyServiceInjector {

    fun injectBeautyService(
        context: SynchronizedComponentContext,
        stateSource: EffectStateSource,
        videoEffectService: IVideoEffectService,
        beautyConfig: ILiveBeautyConfig
    )

    fun release()
}
