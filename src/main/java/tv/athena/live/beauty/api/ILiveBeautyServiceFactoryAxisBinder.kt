/*
 * Supplies the ILiveBeautyServiceFactory implementation when AxisPointBuilder is asked for that
 * interface.
 */
package tv.athena.live.beauty.api

import tv.athena.live.beauty.LiveBeautyServiceFactory

import unnamed.AxisPointBuilder

class `ILiveBeautyServiceFactory$$AxisBinder` : AxisPointBuilder<ILiveBeautyServiceFactory> {
    override fun buildAxisPoint(apiClass: Class<ILiveBeautyServiceFactory>): ILiveBeautyServiceFactory? {
        // apiClass is not used; every call returns a new factory instance.
        return LiveBeautyServiceFactory()
    }
}
