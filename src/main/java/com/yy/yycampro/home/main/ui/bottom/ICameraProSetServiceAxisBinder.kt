/*
 * Supplies a new CameraProSetService whenever the lookup asks for ICameraProSetService.
 */
package com.yy.yycampro.home.main.ui.bottom

import unnamed.AxisPointBuilder

class `ICameraProSetService$$AxisBinder` : AxisPointBuilder<ICameraProSetService> {
    override fun buildAxisPoint(clazz: Class<ICameraProSetService>): ICameraProSetService? {
        return CameraProSetService()
    }
}
