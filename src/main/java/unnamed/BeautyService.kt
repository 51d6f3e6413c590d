package unnamed

import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.videoeffect.api.IVideoEffectService

/**
 * A beauty test tool the session hands its components, data store, effect service and config
 * to while it lives, when one is registered.
 */
interface BeautyService {
    fun injectBeautyService(
        beautyComponentManager: SynchronizedComponentContext,
        coreEffectDataApi: StateProvider,
        videoEffectService: IVideoEffectService,
        liveBeautyConfig: ILiveBeautyConfig
    )

    fun release()
}
