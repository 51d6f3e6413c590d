/*
 * Binds IScreenTextApi: buildAxisPoint returns a fresh ScreenTextAdapter on every call, never
 * null, regardless of the class passed.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.yycampro.home.main.beauty.adapter.ScreenTextAdapter
import unnamed.AxisPointBuilder

class `IScreenTextApi$$AxisBinder`: AxisPointBuilder<IScreenTextApi> {
    override fun buildAxisPoint(c: Class<IScreenTextApi>): IScreenTextApi? {
        return ScreenTextAdapter()
    }
}
