/*
 * Supplies IStartWayService by creating a new StartWayServiceImpl on each call to buildAxisPoint.
 */
package com.yy.yycampro.baselib.api.home

import com.yy.yycampro.home.impl.startway.StartWayServiceImpl
import unnamed.AxisPointBuilder

class `IStartWayService$$AxisBinder` : AxisPointBuilder<IStartWayService> {

    override fun buildAxisPoint(c: Class<IStartWayService>): IStartWayService {
        return StartWayServiceImpl()
    }
}
