/*
 * Binds IYLKCameraApi: buildAxisPoint returns a fresh YLKCameraAdapter on every call, never null,
 * whatever class is passed.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.yycampro.home.main.beauty.adapter.YLKCameraAdapter
import unnamed.AxisPointBuilder

class `IYLKCameraApi$$AxisBinder` : AxisPointBuilder<IYLKCameraApi> {
    override fun buildAxisPoint(c: Class<IYLKCameraApi>): IYLKCameraApi? {
        return YLKCameraAdapter()
    }
}
