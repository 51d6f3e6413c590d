/*
 * Builds the list of video formats a camera offers, as FrameData sorted by
 * CameraCapabilities.FORMAT_ORDER. The list is rebuilt on each invocation. Mode 0 pairs every size
 * with the fixed frame rates from fpsIntRanges, capped at that size's maximum rate. Any other mode
 * reads constrained high-speed sizes and their fixed ranges from the stream configuration map.
 * Because the class is a function type, an instance is the lazy initializer of either list.
 */
package unnamed

import android.util.Range
import android.util.Size

import com.yy.yycampro.camera.api.CameraVideoSessionMode

/**
 * 为CameraCapabilities提供惰性的视频格式集合
 * @param source 绑定的CameraCapabilities实例（用于获取相机参数）
 * @param mode 0为常规视频格式，其他为高速视频格式
 */
internal class CapabilityListSupplier(
    val source: CameraCapabilities,
    val mode: Int
) : () -> List<FrameData> {
    override fun invoke(): List<FrameData> {
        val sorter = CameraCapabilities.FORMAT_ORDER
        return when (mode) {
            0 -> {
                val flattened = source.sizes
                    .flatMap {
                        // Example: fixed ranges 15, 30 and 60 with maxRates 30 map to 15, 30 and
                        // 30. Distinct and sorted reduce these to 15 and 30, so no size is listed
                        // above its own maximum rate.
                        val maxRates = source.maxFpsFor(it)
                        // Only ranges whose lower equals upper are kept, so a variable range such
                        // as 15..30 adds no rate.
                        source.fpsIntRanges
                            .asSequence()
                            .filter { range -> range.first == range.last }
                            .map { range -> range.last.coerceAtMost(maxRates) }
                            .distinct()
                            .sorted()
                            .map { rate ->
                                FrameData(
                                    it.width,
                                    it.height,
                                    rate,
                                    CameraVideoSessionMode.REGULAR
                                )
                            }
                    }
                flattened.distinct().sortedWith(sorter)
            }

            else -> {
                // With no stream configuration map there is nothing to query, so the result is an
                // empty list.
                val configMap = source.streamConfigMap ?: return emptyList<FrameData>()
                val highSpeed = buildList {
                    // A throw or a null from the size query gives no high-speed formats instead of
                    // an exception.
                    val sizes: List<Size> = runCatching {
                        configMap.highSpeedVideoSizes?.toList().orEmpty()
                    }.getOrDefault(emptyList())

                    for (size in sizes) {
                        // Each size is guarded on its own, so a failing fps query drops only that
                        // size's formats.
                        val ranges: List<Range<Int>> = runCatching {
                            configMap.getHighSpeedVideoFpsRangesFor(size)?.toList().orEmpty()
                        }.getOrDefault(emptyList())

                        // Fixed ranges like 120..120 become formats and a range such as 30..120 is
                        // skipped. Unlike mode 0, these rates are not capped.
                        val constrained = ranges
                            .filter { it.lower == it.upper }
                            .map { r ->
                                FrameData(
                                    width = size.width,
                                    height = size.height,
                                    fps = r.upper,
                                    mode = CameraVideoSessionMode.CONSTRAINED_HIGH_SPEED
                                )
                            }

                        addAll(constrained)
                    }
                }
                    .distinct()
                    .sortedWith(sorter)
                highSpeed
            }
        }
    }
}
