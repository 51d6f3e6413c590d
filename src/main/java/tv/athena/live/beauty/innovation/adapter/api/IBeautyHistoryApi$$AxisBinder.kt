/*
 * Binds IBeautyHistoryApi: buildAxisPoint returns a fresh BeautyHistoryAdapter on every call,
 * never null, regardless of the class passed.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.yycampro.home.main.beauty.adapter.BeautyHistoryAdapter
import unnamed.AxisPointBuilder

class `IBeautyHistoryApi$$AxisBinder`: AxisPointBuilder<IBeautyHistoryApi> {
    override fun buildAxisPoint(c: Class<IBeautyHistoryApi>): IBeautyHistoryApi? {
        return BeautyHistoryAdapter()
    }
}
