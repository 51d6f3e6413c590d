/*
 * Implements AxisPointBuilder for IVipService: each buildAxisPoint call returns a new
 * VipServiceImpl, ignoring clazz.
 */
package com.yy.yycampro.baselib.api.vip

import com.yy.yycampro.home.impl.vip.VipServiceImpl
import unnamed.AxisPointBuilder

/**
 * @Description: VipService AxisBinder
 */
class `IVipService$$AxisBinder` : AxisPointBuilder<IVipService> {
    override fun buildAxisPoint(clazz: Class<IVipService>): IVipService {
        return VipServiceImpl()
    }
}
