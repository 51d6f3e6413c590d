package tv.athena.live.beauty.component.light.api

import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.ui.api.ILightDetectionApi

/**
 * The public API of the light component.
 */
interface ILightComponentApi : IComponentApi {
    fun getLightDetectionApi(): ILightDetectionApi
}
