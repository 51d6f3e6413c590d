/*
 * Builds IHomeService as a new HomeServiceImpl from the home implementation package every time
 * buildAxisPoint runs.
 */
package com.yy.yycampro.baselib.api.home

import com.yy.yycampro.home.impl.HomeServiceImpl
import unnamed.AxisPointBuilder

class `IHomeService$$AxisBinder` : AxisPointBuilder<IHomeService> {

    override fun buildAxisPoint(c: Class<IHomeService>): IHomeService {
        return HomeServiceImpl()
    }
}
