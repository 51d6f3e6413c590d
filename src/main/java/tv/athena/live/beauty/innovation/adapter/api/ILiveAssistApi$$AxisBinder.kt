/*
 * Binds ILiveAssistApi: buildAxisPoint returns a fresh LiveAssistAdapter on every call, never
 * null, regardless of the class passed.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.yycampro.home.main.beauty.adapter.LiveAssistAdapter
import unnamed.AxisPointBuilder

class `ILiveAssistApi$$AxisBinder`: AxisPointBuilder<ILiveAssistApi> {
    override fun buildAxisPoint(c: Class<ILiveAssistApi>): ILiveAssistApi? {
        return LiveAssistAdapter()
    }
}
