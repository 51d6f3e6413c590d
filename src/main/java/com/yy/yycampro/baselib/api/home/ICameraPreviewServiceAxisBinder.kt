/*
 * Maps ICameraPreviewService to CameraPreviewServiceImpl from the home camera package, creating a
 * new instance on each buildAxisPoint call.
 */
package com.yy.yycampro.baselib.api.home

import com.yy.yycampro.home.impl.camera.CameraPreviewServiceImpl
import unnamed.AxisPointBuilder

class `ICameraPreviewService$$AxisBinder` : AxisPointBuilder<ICameraPreviewService> {

    override fun buildAxisPoint(c: Class<ICameraPreviewService>): ICameraPreviewService {
        return CameraPreviewServiceImpl()
    }
}
