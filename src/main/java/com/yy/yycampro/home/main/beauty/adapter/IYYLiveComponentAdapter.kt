/*
 * Supplies the live component's publisher API and its start-live state provider. The publisher is
 * a single PublisherApiImpl2 created with this adapter and returned on every call. The state
 * provider is looked up from AxisCenter each time it is requested.
 */
package com.yy.yycampro.home.main.beauty.adapter

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.IPublisherApi
import tv.athena.live.beauty.innovation.adapter.api.IStartLiveStateProvider
import tv.athena.live.beauty.innovation.adapter.api.IYYLiveComponentApi
import unnamed.AxisCenter
import unnamed.PublisherApiImpl2

@ServiceRegister(serviceInterface = IYYLiveComponentApi::class)
class IYYLiveComponentAdapter: IYYLiveComponentApi {
    val publisherAdapter: PublisherApiImpl2 = PublisherApiImpl2()
    override fun getPublisherApi(): IPublisherApi {
        KLog.i("InnovationAdapter", "IYYLiveComponentAdapter getPublisherApi")
        return publisherAdapter
    }

    override fun getStartLiveStateProvider(): IStartLiveStateProvider? {
        // Passes the lookup result through as is, null included, with no caching.
        return AxisCenter.getService(IStartLiveStateProvider::class.java)
    }
}
