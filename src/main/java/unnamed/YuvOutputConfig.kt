/*
 * Lets a camera component accept a YUV frame observer, which may be null, and set or read its YUV
 * output mode.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraYuvOutputMode

/**
 * 相机 YUV 输出配置接口
 */
interface YuvOutputConfig {

    fun setYuvFrameObserver(observer: YuvFrameObserver?)

    /**
     * 设置 YUV 输出模式。
     */
    fun setYuvOutputMode(mode: CameraYuvOutputMode)

    /**
     * 获取当前配置的 YUV 输出模式。
     */
    fun getYuvOutputMode(): CameraYuvOutputMode
}
