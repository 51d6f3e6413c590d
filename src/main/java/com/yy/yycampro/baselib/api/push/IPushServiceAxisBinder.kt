/*
 * Implements AxisPointBuilder for IPushService: each buildAxisPoint call returns a new
 * PushServiceImpl, ignoring clazz.
 */
package com.yy.yycampro.baselib.api.push

import com.yy.yycampro.push.PushServiceImpl
import unnamed.AxisPointBuilder

/**
 * @Description: PushService AxisBinder
 */
class `IPushService$$AxisBinder` : AxisPointBuilder<IPushService> {
    override fun buildAxisPoint(clazz: Class<IPushService>): IPushService {
        return PushServiceImpl()
    }
}
