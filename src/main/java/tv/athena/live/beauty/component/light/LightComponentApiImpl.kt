/*
 * Backs both light component APIs with one object that hands out a single lazily made
 * LightDetectionApiImpl and handles no events itself.
 */
package tv.athena.live.beauty.component.light

import tv.athena.live.beauty.component.light.api.ILightComponentApi
import tv.athena.live.beauty.component.light.api.inner.IInnerLightComponentApi
import tv.athena.live.beauty.ui.api.ILightDetectionApi
import unnamed.Event

class LightComponentApiImpl(val component: LightComponent) :
    ILightComponentApi,
    IInnerLightComponentApi {

    private val lightDetectionApi by lazy {
        LightDetectionApiImpl(this)
    }

    override fun getLightDetectionApi(): ILightDetectionApi {
        return lightDetectionApi
    }

    /**
     * Returning false reports every dispatched event as not handled.
     */
    override fun dispatchEvent(event: Event): Boolean {
        return false
    }
}
