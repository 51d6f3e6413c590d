/*
 * Registers the light component and ties it to one LightComponentApiImpl, which serves as both the
 * public and the inner API, while each createViewModel call builds a fresh
 * LightComponentViewModel.
 */
package tv.athena.live.beauty.component.light

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.component.light.api.ILightComponentApi
import tv.athena.live.beauty.component.light.api.inner.IInnerLightComponentApi
import unnamed.BeautyBaseComponent
import unnamed.EventDispatcher

@ComponentRegister
class LightComponent
    :
    BeautyBaseComponent<ILightComponentApi, IInnerLightComponentApi, LightComponentViewModel>() {

        // Lazy, so the single API object is only made on first access and then reused by both
        // getters.
        val apiImpl by lazy {
            LightComponentApiImpl(this)
        }

        override fun createApi(): IComponentApi = apiImpl

        override fun createInnerApi(): EventDispatcher = apiImpl

        override fun createViewModel(): LightComponentViewModel =
            LightComponentViewModel()
    }
