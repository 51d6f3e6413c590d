/*
 * Supplies IBeautyManager through AxisPointBuilder, constructing a new BeautyManager on every
 * call.
 */
package com.yy.yycampro.home.main.beauty

import unnamed.AxisPointBuilder

class `IBeautyManager$$AxisBinder` : AxisPointBuilder<IBeautyManager>{

    override fun buildAxisPoint(c: Class<IBeautyManager>): IBeautyManager {
        return BeautyManager()
    }
}
