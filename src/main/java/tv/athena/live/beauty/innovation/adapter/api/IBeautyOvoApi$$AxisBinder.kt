/*
 * Binds IBeautyOvoApi: buildAxisPoint returns a fresh BeautyOvoAdapter on every call, never null,
 * whatever class is passed.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.yycampro.home.main.beauty.adapter.BeautyOvoAdapter
import unnamed.AxisPointBuilder

class `IBeautyOvoApi$$AxisBinder`: AxisPointBuilder<IBeautyOvoApi> {
    override fun buildAxisPoint(c: Class<IBeautyOvoApi>): IBeautyOvoApi? {
        return BeautyOvoAdapter()
    }
}
