/*
 * Binds IStartLiveStateProvider: buildAxisPoint returns a new StartLiveStateProvider instance on
 * every call, never null, whatever class is passed.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.yycampro.home.main.beauty.adapter.StartLiveStateProvider
import unnamed.AxisPointBuilder

class `IStartLiveStateProvider$$AxisBinder`: AxisPointBuilder<IStartLiveStateProvider> {
    override fun buildAxisPoint(c: Class<IStartLiveStateProvider>): IStartLiveStateProvider? {
        return StartLiveStateProvider()
    }
}
