/*
 * Supplies the ILiveBeautyCacheService implementation when AxisPointBuilder is asked for that
 * interface.
 */
package tv.athena.live.beauty.api

import tv.athena.live.beauty.LiveBeautyCacheService

import unnamed.AxisPointBuilder

class `ILiveBeautyCacheService$$AxisBinder` : AxisPointBuilder<ILiveBeautyCacheService> {
    override fun buildAxisPoint(apiClass: Class<ILiveBeautyCacheService>): ILiveBeautyCacheService? {
        // apiClass is not used; every call creates a fresh LiveBeautyCacheService.
        return LiveBeautyCacheService()
    }
}
