package com.yy.yycampro.camera.api

import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl
import unnamed.AxisPointBuilder

/**
 * Camera Capture 组件的Axis绑定构建器
 *
 * 该构建器将ICameraCaptureService接口与其具体实现类
 * CameraCaptureServiceImpl进行绑定。
 */
public class `ICameraCaptureService$$AxisBinder` : AxisPointBuilder<ICameraCaptureService> {
    /**
     * 构建ICameraCaptureService接口的具体实现实例
     *
     * @param clazz 需要构建的接口类类型
     * @return ICameraCaptureService的具体实现实例
     */
    override fun buildAxisPoint(clazz: Class<ICameraCaptureService>): ICameraCaptureService =
        CameraCaptureServiceImpl()
}
