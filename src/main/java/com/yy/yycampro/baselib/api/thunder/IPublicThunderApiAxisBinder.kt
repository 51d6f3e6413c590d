/*
 * Implements AxisPointBuilder for IPublicThunderApi: each buildAxisPoint call returns a new
 * PublicThunderApiImpl, ignoring clazz.
 */
package com.yy.yycampro.baselib.api.thunder

import com.yy.yycampro.home.impl.thunder.PublicThunderApiImpl
import unnamed.AxisPointBuilder

/**
 * AxisBinder for IPublicThunderApi
 */
class `IPublicThunderApi$$AxisBinder` : AxisPointBuilder<IPublicThunderApi> {
    override fun buildAxisPoint(clazz: Class<IPublicThunderApi>): IPublicThunderApi {
        return PublicThunderApiImpl()
    }
}
