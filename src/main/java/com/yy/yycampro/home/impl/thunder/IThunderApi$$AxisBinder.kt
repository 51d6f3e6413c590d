/*
 * Supplies a new ThunderImpl whenever the lookup asks for IThunderApi.
 */
package com.yy.yycampro.home.impl.thunder

import unnamed.AxisPointBuilder

class `IThunderApi$$AxisBinder` : AxisPointBuilder<IThunderApi> {
    override fun buildAxisPoint(clazz: Class<IThunderApi>): IThunderApi? {
        return ThunderImpl()
    }
}
