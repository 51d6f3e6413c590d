/*
 * Contract for mapping camera-frame coordinates to engine pixel coordinates, with reset and
 * release hooks around the mapping calls.
 */
package unnamed

/**
 * Camera2 像素坐标适配接口
 *
 * 实现方必须实现 [mapPoint] 与 [release]；
 * [convertPixelCoordinates] 默认抛出“未实现”异常，[onReset] 默认为空实现。
 */
internal interface PixelCoordinateAdapter {
    /**
     * 将坐标点映射为引擎像素坐标
     *
     * @param cameraFrameData 当前帧数据
     * @param point 待映射的坐标数据
     */
    fun mapPoint(
        cameraFrameData: CameraProcessInput,
        point: UvBufferCallback,
    )

    /**
     * 将关键点坐标转换为像素坐标
     *
     * 默认实现抛出 [IllegalStateException]，需要此能力的实现方自行覆盖。
     *
     * @param cameraFrameData 当前帧数据
     * @param isMirror 是否镜像处理
     * @param lm 关键点坐标
     */
    fun convertPixelCoordinates(
        cameraFrameData: CameraProcessInput,
        isMirror: Boolean,
        lm: UvBufferCallback,
    ) {
        // error() throws IllegalStateException, so calling this on an implementation that does not
        // override it fails at runtime.
        error("Camera2 像素坐标适配未实现")
    }

    /**
     * 重置状态，默认空实现
     */
    fun onReset() {}

    /**
     * 释放所有资源
     */
    fun release()
}
