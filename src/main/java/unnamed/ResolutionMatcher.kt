/*
 * Helpers that compare a captured frame's size with a target resolution, and that wrap the target
 * and the frame into a format selection for a camera switch.
 */
package unnamed

internal object ResolutionMatcher {
    val standardFrameRates = setOf(15, 24, 30, 60)
    
    /**
     * 检查给定帧数据的宽高是否与分辨率匹配（允许宽高互换）
     */
    fun matchesSize(frame: FrameData, targetResolution: Pair<Int, Int>): Boolean {
        // Orientation-insensitive: a 1280x720 frame matches both a (720, 1280) target and a (1280,
        // 720) target.
        return (frame.width == targetResolution.first && frame.height == targetResolution.second) ||
               (frame.width == targetResolution.second && frame.height == targetResolution.first)
    }

    
    /**
     * 用目标分辨率和帧数据的帧率构造格式选择
     */
    fun toSelection(frame: FrameData, targetResolution: Pair<Int, Int>): Camera2SwitchFormatSelection {
        // The target keeps the requested width and height but takes the frame's own fps, so only
        // the size is imposed.
        return Camera2SwitchFormatSelection(
            logicalFormat = CameraCaptureFormat(
                width = targetResolution.first,
                height = targetResolution.second,
                fps = frame.fps
            ),
            physicalFormat = frame
        )
    }
}
