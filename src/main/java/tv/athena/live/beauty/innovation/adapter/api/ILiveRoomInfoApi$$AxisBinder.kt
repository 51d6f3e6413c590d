/*
 * Binds ILiveRoomInfoApi: buildAxisPoint returns a fresh LiveRoomInfoAdapter on every call, never
 * null, regardless of the class passed.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.yycampro.home.main.beauty.adapter.LiveRoomInfoAdapter
import unnamed.AxisPointBuilder

class `ILiveRoomInfoApi$$AxisBinder`: AxisPointBuilder<ILiveRoomInfoApi> {
    override fun buildAxisPoint(c: Class<ILiveRoomInfoApi>): ILiveRoomInfoApi? {
        return LiveRoomInfoAdapter()
    }
}
