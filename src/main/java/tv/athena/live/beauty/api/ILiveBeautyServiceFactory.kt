package tv.athena.live.beauty.api

import tv.athena.live.beauty.core.api.ILiveBeautyConfig

/**
 * Creates a live beauty service from the host's config.
 */
interface ILiveBeautyServiceFactory {
    fun createLiveBeautyService(config: ILiveBeautyConfig): ILiveBeautyService
}
