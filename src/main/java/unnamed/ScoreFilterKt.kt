/*
 * Filters capture formats to those NV21 can carry (even sizes) within the frame byte limit and
 * removes duplicates. It then sorts them by four keys in order: closeness to the target's
 * width-to-height ratio, to its area, to its frame rate, then payload (MJPEG before YUYV). The
 * sequence stays lazy until toList.
 */
package unnamed

import kotlin.math.abs

fun List<UsbCaptureFormat>.filterAndSort(target: FrameFormat, maxFrameBytes: Long): List<UsbCaptureFormat> {
    val targetRatio = target.width.toDouble() / target.height
    val targetArea = target.width.toDouble() * target.height

    return asSequence()
        .filter { it.width % 2 == 0 && it.height % 2 == 0 }
        .filter { it.frameByteSize <= maxFrameBytes }
        .distinct()
        .sortedWith(
            compareBy<UsbCaptureFormat>(
                LogRatioFunction(targetRatio, 0),
                LogRatioFunction(targetArea, 1),
                { abs(it.frameRate - target.fps) },
                { it.payload != UsbPayloadFormat.MJPEG }
            )
        )
        .toList()
}
