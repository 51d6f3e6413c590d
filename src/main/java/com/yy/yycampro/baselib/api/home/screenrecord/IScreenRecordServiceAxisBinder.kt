/*
 * Implements AxisPointBuilder for IScreenRecordService: each buildAxisPoint call returns a new
 * ScreenRecordServiceImpl, ignoring clazz.
 */
package com.yy.yycampro.baselib.api.home.screenrecord

import com.yy.yycampro.home.impl.screenrecord.ScreenRecordServiceImpl
import unnamed.AxisPointBuilder

class `IScreenRecordService$$AxisBinder`: AxisPointBuilder<IScreenRecordService> {

    override fun buildAxisPoint(clazz: Class<IScreenRecordService>): IScreenRecordService {
        return ScreenRecordServiceImpl()
    }
}
