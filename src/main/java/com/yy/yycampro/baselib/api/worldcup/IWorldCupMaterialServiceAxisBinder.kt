/*
 * Implements AxisPointBuilder for IWorldCupMaterialService: each buildAxisPoint call returns a
 * fresh WorldCupMaterialServiceImpl instance, ignoring the clazz argument.
 */
package com.yy.yycampro.baselib.api.worldcup

import com.yy.yycampro.home.impl.worldcup.WorldCupMaterialServiceImpl
import unnamed.AxisPointBuilder

/**
 * @Description: WorldCup MaterialService AxisBinder
 */
class `IWorldCupMaterialService$$AxisBinder` : AxisPointBuilder<IWorldCupMaterialService> {
    override fun buildAxisPoint(clazz: Class<IWorldCupMaterialService>): IWorldCupMaterialService {
        return WorldCupMaterialServiceImpl()
    }
}
