/*
 * Supplies a new MediaRecordService whenever the lookup asks for IMediaRecordService.
 */
package com.yy.yycampro.home.main.ui.bottom

import unnamed.AxisPointBuilder

class `IMediaRecordService$$AxisBinder` : AxisPointBuilder<IMediaRecordService> {
    override fun buildAxisPoint(clazz: Class<IMediaRecordService>): IMediaRecordService? {
        return MediaRecordService()
    }
}
