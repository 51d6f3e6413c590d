/*
 * Helpers that compare a captured frame's size with a target resolution, and that wrap the target
 * and the frame into a format selection for a camera switch.
 */
package unnamed

internal object ResolutionMatcher {
    private val commonFrameRates = setOf(15, 24, 30, 60)
    
    /**
     * 检查给定帧数据的宽高是否与分辨率匹配（允许宽高互换）
     */
    fun matchesResolution(frame: FrameData, targetResolution: Pair<Int, Int>): Boolean {
        // Orientation-insensitive: a 1280x720 frame matches both a (720, 1280) target and a (1280,
        // 720) target.
        return (frame.width == targetResolution.first && frame.height == targetResolution.second) ||
               (frame.width == targetResolution.second && frame.height == targetResolution.first)
    }

    
    /**
     * 用目标分辨率和帧数据的帧率构造格式选择
     */
    fun toFrameRateConfig(frame: FrameData, targetResolution: Pair<Int, Int>): CameraSwitchFormatSelection {
        // The target keeps the requested width and height but takes the frame's own fps, so only
        // the size is imposed.
        return CameraSwitchFormatSelection(
            target = CameraCaptureFormat(
                width = targetResolution.first,
                height = targetResolution.second,
                fps = frame.fps
            ),
            actual = frame
        )
    }
}
