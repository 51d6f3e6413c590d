package tv.athena.live.beauty.component.light

import tv.athena.live.beauty.ui.api.ILightDetectionApi

/**
 * The light component's detection API handed to the host.
 */
internal class LightDetectionApiImpl(val api: LightComponentApiImpl) : ILightDetectionApi
