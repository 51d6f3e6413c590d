/*
 * Maps each camera stabilization mode to its Chinese display label; the when is exhaustive, so a
 * new mode needs a label here.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraStabilizationMode

/**
 * 描述：防抖类型名称映射
 */
object StabilizationModeLabels {

    /**
     * 防抖类型标签（CameraStabilizationMode）
     */
    @JvmStatic
    fun getStabilizationLabel(mode: CameraStabilizationMode): String = when (mode) {
        CameraStabilizationMode.DEVICE_DEFAULT -> "设备默认"
        CameraStabilizationMode.OFF -> "关闭防抖"
        CameraStabilizationMode.EIS -> "EIS 电子防抖"
        CameraStabilizationMode.OIS -> "OIS 光学防抖"
    }
}
