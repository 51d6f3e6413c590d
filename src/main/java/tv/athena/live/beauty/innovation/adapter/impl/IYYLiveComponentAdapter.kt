/*
 * Hands out the component's sub-APIs. The publisher API is one PublisherApiImpl created with the
 * adapter and returned on every call. The start-live state provider is looked up in AxisCenter
 * anew on each call.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.IPublisherApi
import tv.athena.live.beauty.innovation.adapter.api.IStartLiveStateProvider
import tv.athena.live.beauty.innovation.adapter.api.IYYLiveComponentApi

import unnamed.AxisCenter
import unnamed.PublisherApiImpl

@ServiceRegister(serviceInterface = IYYLiveComponentApi::class)
class IYYLiveComponentAdapter : IYYLiveComponentApi {
    val publisherAdapter = PublisherApiImpl()
    override fun getPublisherApi(): IPublisherApi {
        KLog.i("InnovationAdapter", "IYYLiveComponentAdapter getPublisherApi")
        return publisherAdapter
    }

    override fun getStartLiveStateProvider(): IStartLiveStateProvider? {
        // The return type allows null, so callers must handle the case where no provider is found.
        return AxisCenter[IStartLiveStateProvider::class.java]
    }
}
