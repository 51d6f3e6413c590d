/*
 * Binds IYYLiveComponentApi: buildAxisPoint returns a new IYYLiveComponentAdapter on every call,
 * never null, whatever class is passed.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.yycampro.home.main.beauty.adapter.IYYLiveComponentAdapter
import unnamed.AxisPointBuilder

class `IYYLiveComponentApi$$AxisBinder`: AxisPointBuilder<IYYLiveComponentApi> {
    override fun buildAxisPoint(c: Class<IYYLiveComponentApi>): IYYLiveComponentApi? {
        return IYYLiveComponentAdapter()
    }
}
