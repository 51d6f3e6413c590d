/*
 * Validated UVC mode with derived sizes; frameByteSize widens to Long before multiplying, so
 * 1920x1080 gives 1920*1080*3/2 = 3,110,400 bytes without Int overflow.
 */
package unnamed

import kotlin.math.roundToInt

/**
 * UVC 采集格式描述。
 *
 * @param width 帧宽度。
 * @param height 帧高度。
 * @param payload 负载格式。
 * @param frameInterval100Ns 帧间隔（100ns）。
 */
data class UsbCaptureFormat(
    val width: Int,
    val height: Int,
    val payload: UsbPayloadFormat,
    val frameInterval100Ns: Long?
) {
    init {
        require(width > 0 && height > 0)
        // A positive interval keeps frameRate from dividing by zero; 333333 gives round(30.00003)
        // = 30, and null gives 0.
        require(frameInterval100Ns == null || frameInterval100Ns > 0)
    }

    // 1 秒 = 10^7 个 100ns
    val frameRate
        get() = frameInterval100Ns?.let {
            (10_000_000.0 / it.toDouble()).roundToInt()
        }
            ?: 0

    /**
     * 按 YUV420 计算单帧字节数。
     */
    val frameByteSize: Long
        get() = width.toLong() * height.toLong() * 3L / 2L
}
