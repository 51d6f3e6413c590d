/*
 * Binds IBeautyConfigApi: buildAxisPoint returns a fresh BeautyConfigAdapter on every call, never
 * null, regardless of the class passed.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.yycampro.home.main.beauty.adapter.BeautyConfigAdapter
import unnamed.AxisPointBuilder

class `IBeautyConfigApi$$AxisBinder`: AxisPointBuilder<IBeautyConfigApi> {
    override fun buildAxisPoint(c: Class<IBeautyConfigApi>): IBeautyConfigApi? {
        return BeautyConfigAdapter()
    }
}
