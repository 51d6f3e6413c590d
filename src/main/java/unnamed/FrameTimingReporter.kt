/*
 * Builds a readable timing report for a GL processing pipeline and an effect engine, and logs a
 * one-line summary of the engine's percentiles at most once every five seconds. buildReport keeps
 * the previous diagnostics snapshot and session id as a baseline. It compares that baseline with
 * the current snapshot to get a busy ratio and a cost per output frame, and hands each stage's
 * block to formatStageStats. The method is synchronized because the baseline and the log timestamp
 * are shared mutable state. The formatters use Locale.ROOT, so the decimal separator does not
 * depend on the device locale.
 */
package unnamed

import java.lang.ref.WeakReference
import java.util.Locale

/**
 * 帧耗时诊断：GL 管线与 OFP 特效引擎的耗时统计报告。
 */
class FrameTimingReporter(
    private val logger: (String) -> Unit,
) {
    private var listenerRef: WeakReference<Any>? = null
    private var engineState: EngineState? = null
    private var engineStateNanos: Long? = null
    private var lastUpdateNanos: Long? = null
    private var lastSnapshot: VideoRuntimeDiagnostics? = null
    private var lastSessionId: Long? = null

    /**
     * 生成帧耗时诊断文本；日志最多每 5 秒输出一次。
     */
    @Synchronized
    fun buildReport(
        sessionId: Long?,
        current: VideoRuntimeDiagnostics?,
        engine: EngineState?,
        fallbackFps: Int?,
        nowNs: Long,
        historical: Boolean,
    ): String {
        // A log is due on the first call, or once at least 5 s (5e9 ns) have passed since the last
        // logged call. For example, with the last log at 1e9, a call at 5.9e9 skips and a call at
        // 6e9 logs.
        val shouldLog = lastUpdateNanos == null || nowNs - lastUpdateNanos!! >= 5_000_000_000L
        if (shouldLog) {
            lastUpdateNanos = nowNs
            val detect = engine?.detectTiming
            // The logger call is wrapped so that an exception it throws cannot stop the report
            // from being built.
            runCatching {
                logger(
                    "ofpTimingDiag " +
                        "sessionId=$sessionId " +
                        "context=${engine?.contextGeneration} " +
                        "active=${engine?.active} " +
                        "historical=$historical " +
                        "detectFrame=${detect?.lastFrame} " +
                        "detectSamples=${detect?.totalCount} " +
                        "detectP50Ns=${detect?.p50TimeNs} " +
                        "detectP95Ns=${detect?.p95TimeNs} " +
                        "detectP99Ns=${detect?.p99TimeNs} " +
                        "renderFrame=${engine?.renderTiming?.lastFrame} " +
                        "renderSamples=${engine?.renderTiming?.totalCount} " +
                        "renderP50Ns=${engine?.renderTiming?.p50TimeNs} " +
                        "renderP95Ns=${engine?.renderTiming?.p95TimeNs} " +
                        "renderP99Ns=${engine?.renderTiming?.p99TimeNs}"
                )
            }
        }
        // The output's target FPS takes priority over fallbackFps. Zero or negative values become
        // null, so the budget is never divided by zero.
        val targetFps = when {
            current?.output != null -> current.output.fps
            fallbackFps != null -> fallbackFps
            else -> null
        }?.takeIf { it > 0 }
        // Per-frame budget in nanoseconds: for example, 30 FPS gives 33,333,333.3 ns, shown as
        // 33.33 ms.
        val frameBudgetNs = targetFps?.let { 1_000_000_000.0 / it }
        val previous = lastSnapshot
        // The baseline is dropped when the previous or current snapshot is missing or the session
        // id is null. It is also dropped when the session, resource generation, statistics id,
        // context id or output config changes, because the cumulative counters would then not be
        // comparable.
        val shouldReset = previous == null ||
            current == null ||
            sessionId == null ||
            sessionId != lastSessionId ||
            previous.pipeline.resourceGeneration != current.pipeline.resourceGeneration ||
            previous.pipeline.statisticsId != current.pipeline.statisticsId ||
            previous.session.contextId != current.session.contextId ||
            previous.output != current.output
        // On reset the deltas become sentinels (wall time 0, the others -1), so hasUsefulSample is
        // false.
        val wallNs = if (shouldReset || current == null || previous == null) {
            0L
        } else {
            current.sampledAtNs - previous.sampledAtNs
        }
        val activeNs = if (shouldReset || current == null || previous == null) {
            -1L
        } else {
            current.pipeline.processWallTime.totalTimeNs -
                previous.pipeline.processWallTime.totalTimeNs
        }
        val outputWallNs = if (shouldReset || current == null || previous == null) {
            -1L
        } else {
            current.pipeline.outputWallTime.totalTimeNs -
                previous.pipeline.outputWallTime.totalTimeNs
        }
        val outputDelta = if (shouldReset || current == null || previous == null) {
            -1L
        } else {
            current.pipeline.outputFrames - previous.pipeline.outputFrames
        }
        // A sample counts only if at least one second of wall time separates the two snapshots and
        // no cumulative counter went backwards.
        val hasUsefulSample = wallNs >= 1_000_000_000L &&
            activeNs >= 0L &&
            outputWallNs >= 0L &&
            outputDelta >= 0L
        // 基线保持到采样间隔满 1 秒后才替换
        val storeSnapshot = shouldReset || wallNs <= 0L || wallNs >= 1_000_000_000L
        // wallNs <= 0 covers identical or backwards timestamps and re-anchors the baseline.
        // Between 0 and 1 s the old baseline is kept, so the interval keeps growing.
        if (storeSnapshot) {
            lastSnapshot = current
            lastSessionId = sessionId
        }
        val pipelineBusyPercent = if (hasUsefulSample) {
            // Busy ratio is process time plus output time over the interval: for example, 400 ms +
            // 200 ms over 2 s gives 30.0%. Nothing caps the result at 100%.
            val busy = activeNs.toDouble() + outputWallNs
            val busyRatioPercent = busy * 100.0 / wallNs
            formatOneDecimal(busyRatioPercent) + "%" +
                if (outputDelta == 0L) "（无输出）" else ""
        } else {
            "预热/未观测"
        }
        return buildString {
            appendLine("每帧时间预算：${frameBudgetNs?.let { formatMillis(it) } ?: "未观测"}")
            appendLine("目标输出帧率：${targetFps?.let { "$it FPS" } ?: "未观测"}")
            appendLine("已测 GL 任务忙碌：$pipelineBusyPercent")
            appendLine(
                "每输出帧平均 GL 开销：" +
                    if (hasUsefulSample && outputDelta > 0L) {
                        // Average GL cost per output frame: for example, 600 ms over 60 frames
                        // gives 10.00 ms. It is skipped when no frames were output, which avoids
                        // dividing by zero.
                        formatMillis((activeNs.toDouble() + outputWallNs) / outputDelta)
                    } else "—"
            )
            appendLine("包含处理与固定输出；独立即时预览耗时见 frameRateDiag 的 preview 指标。")
            appendLine()
            // Known mode names get a localized label; any other name is printed as it is.
            appendLine(
                "OFP 特效引擎：" + when (engine?.mode?.name) {
                    "SYNC" -> "同步帧序（SYNC）"
                    "ASYNC" -> "异步帧序（ASYNC）"
                    else -> engine?.mode?.name ?: "未观测"
                }
            )
            appendLine("引擎上下文代次：${engine?.contextGeneration ?: "—"}")
            // The historical note takes priority over the stopped-engine note, so at most one of
            // them is printed.
            if (historical) appendLine("提供者/引擎不可用，历史样本")
            else if (engine != null && !engine.active) appendLine("已停止，历史样本")
            val pipelineRows = current?.pipeline?.let { pipeline ->
                listOf(
                    "GL 源帧处理" to pipeline.processWallTime,
                    "GL 固定输出" to pipeline.outputWallTime
                )
            }
            if (pipelineRows != null) {
                pipelineRows.forEach { (label, timing) ->
                    appendLine()
                    appendLine(
                        formatStageStats(
                            label, timing.windowSamples, timing.lastTimeNs,
                            timing.p50TimeNs, timing.p95TimeNs, timing.p99TimeNs,
                            timing.lastCompletedAtNs, frameBudgetNs, nowNs, false
                        )
                    )
                    val distribution = timing.distribution
                    // The bucket upper bound is printed only when both the distribution and its
                    // percentile are present.
                    val upperBound = distribution?.percentile()
                    appendLine(
                        "全程 P95 分桶上界：" + if (distribution != null && upperBound != null) {
                            formatMillis(upperBound.toLong().toDouble())
                        } else "不可用"
                    )
                    appendLine(
                        "全程样本：" +
                            (distribution?.let { "${it.totalWeight} 次" } ?: "不可用") +
                            "（保守估计，可导出合并）"
                    )
                }
            } else {
                appendLine()
                appendLine("GL 源帧处理 / 固定输出：未观测")
            }
            listOf(
                "OFP 图像处理（processImage2）" to engine?.detectTiming,
                "OFP 特效渲染（renderFrame2）" to engine?.renderTiming,
            ).forEach { (label, timing) ->
                appendLine()
                if (timing == null) {
                    appendLine("$label：未观测（不支持或没有引擎）")
                } else {
                    // Engine stages are passed as stale when the data is historical or the engine
                    // has stopped, which makes formatStageStats show them as historical.
                    appendLine(
                        formatStageStats(
                            label, timing.windowSampleCount, timing.lastTimeNs,
                            timing.p50TimeNs, timing.p95TimeNs, timing.p99TimeNs,
                            timing.lastCompletedAtNs, frameBudgetNs, nowNs,
                            historical || (engine != null && !engine.active)
                        )
                    )
                }
                // The frame, total and failure line appears only after the engine has recorded at
                // least one call.
                if (timing != null && timing.totalCount > 0L) {
                    appendLine(
                        "帧号 ${timing.lastFrame} · 累计 ${timing.totalCount} 次 · 失败 ${timing.failureCount} 次"
                    )
                }
                appendLine("全程 P95：不可用（引擎仅提供最近窗口的分位数）")
            }
            appendLine()
            appendLine("读数说明")
            appendLine("ms = 毫秒；FPS = 每秒帧数。预算 = 1000 ÷ 目标 FPS。")
            appendLine("P50 为中位耗时；P95 / P99 表示 95% / 99% 的样本耗时不超过该值。")
            appendLine("窗口分位数取最近 ≤120 次调用，全程分布另列。")
            appendLine("分桶上界为耗时区间的上限，是保守估计值。")
            appendLine("GL 为图形处理链路；OFP 为其调用的特效引擎。")
            appendLine("计量的是 CPU 调用墙钟耗时（含等待），非 GPU 完成时间。")
            appendLine("各阶段的 P95 不能相加，OFP 已包含在 GL 处理内。")
            append("忙碌比例 = 处理与输出耗时之和 ÷ 实际采样间隔。")
        }
    }

    companion object {
        /**
         * 将纳秒格式化为毫秒文本。
         */
        @JvmStatic
        fun formatMillis(valueNs: Double): String =
            String.format(Locale.ROOT, "%.2f ms", valueNs / 1_000_000.0)

        @JvmStatic
        fun formatOneDecimal(value: Double): String =
            String.format(Locale.ROOT, "%.1f", value)

        /**
         * 格式化单个阶段的耗时统计。
         */
        @JvmStatic
        fun formatStageStats(
            label: String,
            windowSamples: Int,
            lastNs: Long,
            p50Ns: Long?,
            p95Ns: Long?,
            p99Ns: Long?,
            lastCompletedAtNs: Long?,
            frameBudgetNs: Double?,
            nowNs: Long,
            staleSource: Boolean,
        ): String {
            // With an empty window every other argument is ignored and a single not-observed line
            // is returned.
            if (windowSamples == 0) {
                return "$label：未观测（尚无调用）"
            }
            // The age is clamped at zero, so a completion time later than nowNs shows as 0.0 s.
            val ageNs = lastCompletedAtNs?.let { (nowNs - it).coerceAtLeast(0L) }
            // Samples count as current only if the source is not stale and the last completion was
            // at most 2 s ago. Otherwise the state reads as historical with its age, for example
            // 3.5 s.
            val correlated = !staleSource && ageNs != null &&
                ageNs <= 2_000_000_000L
            val age = ageNs
                ?.let { formatOneDecimal(it / 1_000_000_000.0) + " 秒前" }
            val freshness = "历史样本" + (age?.let { " · $it" } ?: "")
            val state = when {
                !correlated -> freshness
                // Fewer than 30 window samples reads as warm-up, for example 12/30. Otherwise the
                // count is shown out of 120.
                windowSamples < 30 -> "预热 $windowSamples/30 次"
                else -> "窗口样本 $windowSamples/120 次"
            }
            val p95Budget = frameBudgetNs?.let { budget ->
                val percent = p95Ns?.let { it * 100.0 / budget }
                percent?.let {
                    formatOneDecimal(it) + "%" + if (it > 100.0) " 超预算" else ""
                } ?: "未观测"
            } ?: "未观测"
            return buildString {
                appendLine(label)
                appendLine("状态：$state")
                appendLine("最近一次：${formatMillis(lastNs.toDouble())}")
                appendLine("中位耗时（P50）：${p50Ns?.let { formatMillis(it.toDouble()) } ?: "—"}")
                appendLine("95% 分位（P95）：${p95Ns?.let { formatMillis(it.toDouble()) } ?: "—"}")
                appendLine("99% 分位（P99）：${p99Ns?.let { formatMillis(it.toDouble()) } ?: "—"}")
                append("P95 占每帧预算：" + p95Budget)
            }
        }
    }
}
