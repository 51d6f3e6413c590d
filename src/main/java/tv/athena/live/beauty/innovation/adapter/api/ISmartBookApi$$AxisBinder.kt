/*
 * Binds ISmartBookApi: buildAxisPoint returns a fresh SmartBookAdapter on every call, never null,
 * whatever class is passed.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.yycampro.home.main.beauty.adapter.SmartBookAdapter
import unnamed.AxisPointBuilder

class `ISmartBookApi$$AxisBinder`: AxisPointBuilder<ISmartBookApi> {
    override fun buildAxisPoint(c: Class<ISmartBookApi>): ISmartBookApi? {
        return SmartBookAdapter()
    }
}
