/*
 * Turns per-stage camera timing statistics into a multi-line report. Stages that have samples are
 * put in a fixed pipeline order, and each becomes a labelled block of P50, P95, P99, maximum and
 * sample count. The format helpers use Locale.US, so the decimal separator is always a point,
 * whatever the device locale.
 */
package unnamed

import java.util.Locale

object PerfStatsFormatter {
    fun buildReport(prefix: String, timings: Map<String, CameraStageTimingStats>): String {
        // Stages with zero samples are dropped. Known keys sort by their rank, 0 to 7. Any other
        // key ranks 99 and goes after them, and sortedWith is stable, so unknown keys keep the
        // map's iteration order among themselves.
        val entries = timings.entries
            .filter { it.value.sampleCount > 0 }
            .sortedWith(Comparator { e1, e2 ->
                val score1 = when (e1.key) {
                    "frameTotal" -> 0
                    "observer" -> 1
                    "nv21Convert" -> 2
                    "processor" -> 3
                    "display" -> 4
                    "planeCopy" -> 5
                    "frameProcessWall" -> 6
                    "frameOutputWall" -> 7
                    else -> 99
                }
                val score2 = when (e2.key) {
                    "frameTotal" -> 0
                    "observer" -> 1
                    "nv21Convert" -> 2
                    "processor" -> 3
                    "display" -> 4
                    "planeCopy" -> 5
                    "frameProcessWall" -> 6
                    "frameOutputWall" -> 7
                    else -> 99
                }
                score1.compareTo(score2)
            })
        if (entries.isEmpty()) {
            // With nothing to report, the result is an empty string, not the bare prefix.
            return ""
        }
        val builder = LogUtils.newBuilderFrom(prefix)
        entries.forEach { (stageKey, stats) ->
            builder.append("\n\n")
            builder.append(
                when (stageKey) {
                    "processor" -> "图像处理器（processor）"
                    "frameTotal" -> "YUV 单帧处理（frameTotal）"
                    "planeCopy" -> "YUV 平面拷贝（planeCopy）"
                    "nv21Convert" -> "NV21 格式转换（nv21Convert）"
                    "display" -> "预览显示（display）"
                    "observer" -> "YUV 回调交付（observer）"
                    "frameProcessWall" -> "GL 源帧处理（frameProcessWall）"
                    "frameOutputWall" -> "GL 固定输出（frameOutputWall）"
                    else -> stageKey
                }
            )
            builder.append('\n')
            builder.append("中位耗时（P50）：${formatTwoDecimals(stats.p50Ms)} ms")
            builder.append('\n')
            builder.append("95% 分位（P95）：${formatTwoDecimals(stats.p95Ms)} ms")
            builder.append('\n')
            builder.append("99% 分位（P99）：${formatTwoDecimals(stats.p99Ms)} ms")
            builder.append('\n')
            // The two GL wall stages are labelled as the maximum over the whole run. All other
            // stages are labelled as the window maximum.
            val maxLabel =
                if (stageKey == "frameProcessWall" || stageKey == "frameOutputWall") "全程最大" else "窗口最大"
            builder.append("$maxLabel：${formatTwoDecimals(stats.maxMs)} ms")
            builder.append('\n')
            builder.append("窗口样本：${stats.sampleCount} 次")
        }
        return builder.toString()
    }

    fun formatTwoDecimals(valueMs: Float): String {
        // Rounds to two places, so 3.14159 gives "3.14".
        return String.format(Locale.US, "%.2f", valueMs)
    }

    /**
     * formatOneDecimal, formatFixedOne and formatSingleDecimal all give the same one-place output,
     * for example 7.04 gives "7.0".
     */
    fun formatOneDecimal(value: Float): String {
        return String.format(Locale.US, "%.1f", value)
    }

    fun formatFixedOne(value: Float): String {
        return String.format(Locale.US, "%.1f", value)
    }

    fun formatSingleDecimal(value: Float): String {
        return String.format(Locale.US, "%.1f", value)
    }

    /**
     * Null gives the "unavailable" text. The sign is always printed, and an empty unit adds no
     * space, so 2.34 with "ms" gives "+2.3 ms" and -1 with "" gives "-1.0".
     */
    fun formatSignedWithUnit(value: Float?, unit: String): String {
        if (value == null) {
            return "不可用"
        }
        val suffix = if (unit.isEmpty()) "" else " $unit"
        return String.format(Locale.US, "%+.1f%s", value, suffix)
    }

    fun formatPercent(value: Float?): String {
        if (value == null) {
            return "不可用"
        }
        // The value is printed as given, not multiplied by 100, so 12.34 gives "12.3%".
        return String.format(Locale.US, "%.1f%%", value)
    }
}
