/*
 * Binds ITouchService to a freshly constructed TouchServiceImpl whenever buildAxisPoint is called.
 */
package com.yy.yycampro.baselib.api.home

import com.yy.yycampro.home.impl.touch.TouchServiceImpl
import unnamed.AxisPointBuilder

class `ITouchService$$AxisBinder` : AxisPointBuilder<ITouchService> {

    override fun buildAxisPoint(c: Class<ITouchService>): ITouchService {
        return TouchServiceImpl()
    }
}
