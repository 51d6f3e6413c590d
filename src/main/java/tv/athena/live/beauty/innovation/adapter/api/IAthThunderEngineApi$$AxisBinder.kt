/*
 * Binds IAthThunderEngineApi: buildAxisPoint returns a new AthThunderEngineApiImpl on every call,
 * never null, whatever class is passed.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.yycampro.home.main.beauty.adapter.AthThunderEngineApiImpl
import unnamed.AxisPointBuilder

class `IAthThunderEngineApi$$AxisBinder`: AxisPointBuilder<IAthThunderEngineApi> {
    override fun buildAxisPoint(c: Class<IAthThunderEngineApi>): IAthThunderEngineApi? {
        return AthThunderEngineApiImpl()
    }
}
