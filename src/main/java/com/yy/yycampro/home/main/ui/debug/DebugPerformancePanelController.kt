/*
 * Drives a debug performance panel that samples camera frame timing and process and system
 * resource figures, then renders them into the dialog's text views. While the switch is on, a
 * coroutine on the owner's lifecycle scope calls sampleAndRender about once a second. Each tick
 * reads data off the main thread, folds it into running session extremes in maxTracker, and
 * appends a sample to the bounded history in sampleMonitor. It then fills the views and finally
 * calls renderDelta, which compares lastSample with the history's baseline. The switch handler and
 * refresh cancel refreshJob before starting new work, and startMonitoring refuses to start while a
 * loop is active, so these paths never leave two loops running.
 */
package com.yy.yycampro.home.main.ui.debug

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.home.databinding.HomeFragmentDebugDialogBinding
import com.yy.yycampro.home.impl.thunder.IThunderApi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.live.videoeffect.api.IVideoEffectFrameTimingProvider
import unnamed.AxisCenter
import unnamed.CommonHelpers
import unnamed.CpuSampler
import unnamed.DebugPerformanceDelta
import unnamed.DebugPerformanceSample
import unnamed.DebugPerformanceSessionStats
import unnamed.FrameTimingReporter
import unnamed.LogUtils
import unnamed.MaxTracker
import unnamed.PanelClickListener
import unnamed.PerfStatsFormatter
import unnamed.SampleHistory
import unnamed.SwitchFunction1

/**
 * Every coroutine is launched in the owner's lifecycleScope, so each one is cancelled when that
 * lifecycle is destroyed.
 */
internal class DebugPerformancePanelController(
    context: Context,
    owner: LifecycleOwner,
    private val binding: HomeFragmentDebugDialogBinding,
    private val sampleProvider: () -> IVideoEffectFrameTimingProvider?,
) {

    /**
     * Prefers the application context and falls back to the given one, so the context handed to
     * monitorLoop.sample on the IO dispatcher is the application-wide one whenever there is one.
     */
    private val context = context.applicationContext ?: context

    private val lifecycleScope = owner.lifecycleScope

    /**
     * Each tick this calls collect(provider, thunder) for camera info and describe(provider) for
     * the extra text, both on the IO dispatcher.
     */
    private val cache = FrameTimingReporter(SwitchFunction1(28))

    private val monitorLoop = CpuSampler()

    /**
     * Holds the running session stats, which start as a default instance and are replaced by a new
     * immutable instance on every tick rather than mutated.
     */
    private val maxTracker = MaxTracker().apply {
        sessionStats = DebugPerformanceSessionStats()
    }

    /**
     * Owns the sample deque, which sampleAndRender keeps at no more than 300 entries, plus the
     * baseline that renderDelta compares against.
     */
    private val sampleMonitor = SampleHistory()

    /**
     * Each pair is a clickable header label and the layout it expands or collapses.
     */
    private val pairs = listOf(
        binding.debugTextView18 to binding.debugLayout20,
        binding.debugTextView17 to binding.debugLayout19,
        binding.debugTextView16 to binding.debugLayout18,
        binding.debugTextView15 to binding.debugLayout17,
    )

    private val stateFlow: StateFlow<*> = sampleMonitor.state

    /**
     * Newest sample, read by renderDelta; it stays null until the first tick finishes.
     */
    private var lastSample: DebugPerformanceSample? = null

    /**
     * Either the repeating monitor loop or a one-shot render from refresh, and null when neither
     * was started or it was cancelled.
     */
    private var refreshJob: Job? = null

    init {
        // The label text is captured once, before updateRow rewrites it, so later toggles rebuild
        // from the same raw text instead of stacking prefixes. Every row starts collapsed.
        pairs.forEach { (textView, cardView) ->
            val raw = textView.text.toString().removePrefix("")
            updateRow(cardView, textView, raw, false)
            // The layout's current visibility serves as the toggle state, so each click flips it.
            textView.setOnClickListener { updateRow(cardView, textView, raw, !cardView.isVisible) }
        }

        binding.debugSwitch4.apply {
            // Set before the listener is attached, so this initial check does not trigger the
            // handler; startMonitoring below starts the first loop instead.
            isChecked = true
            setOnCheckedChangeListener { _, checked ->
                // The running job is cancelled either way, so checking again starts one fresh
                // monitor rather than a second one.
                refreshJob?.cancel()
                refreshJob = null
                // When unchecked, nothing is relaunched, and the views keep whatever the last tick
                // rendered.
                if (checked) startMonitoring() else binding.statusText.text = "已暂停 · 保留最近一次采样"
            }
        }
        // Each button forwards to PanelClickListener with this controller and its own index: 0, 1
        // or 2.
        binding.debugButton17.setOnClickListener(PanelClickListener(this@DebugPerformancePanelController, 0))
        binding.debugButton18.setOnClickListener(PanelClickListener(this@DebugPerformancePanelController, 1))
        binding.debugButton19.apply {
            // Stays disabled until sampleAndRender has produced a sample; it is enabled on every
            // tick after that.
            isEnabled = false
            setOnClickListener(PanelClickListener(this@DebugPerformancePanelController, 2))
        }
        startMonitoring()
    }

    /**
     * Does nothing while the switch is off or a loop is already active, so repeated calls do not
     * stack loops. The period is one second plus however long a tick takes, because the delay
     * starts only after sampleAndRender returns. Cancelling the job ends the loop at the next
     * suspension point.
     */
    fun startMonitoring() {
        if (!binding.debugSwitch4.isChecked || refreshJob?.isActive == true) {
            return
        }

        refreshJob = lifecycleScope.launch {
            while (isActive) {
                sampleAndRender()
                delay(1_000L)
            }
        }
    }

    /**
     * With the switch on, this restarts the loop, giving an immediate sample. With it off, it runs
     * a single tick and stores that job in refreshJob, so a later toggle or refresh cancels it.
     */
    fun refresh() {
        refreshJob?.cancel()
        refreshJob = null
        if (binding.debugSwitch4.isChecked) {
            startMonitoring()
        } else {
            refreshJob = lifecycleScope.launch { sampleAndRender() }
        }
    }

    /**
     * A missing IThunderApi service leaves thunder null. Any exception from
     * getActiveCameraImplementationName is swallowed, so the implementation name falls back to an
     * empty string.
     */
    suspend fun sampleAndRender() {
        val thunder = AxisCenter.lookup.getService(IThunderApi::class.java)
        val imp = runCatching { thunder?.getActiveCameraImplementationName() }.getOrNull().orEmpty()
        val provider = sampleProvider()
        // The three reads run on the IO dispatcher. Execution returns to the caller's dispatcher
        // for the view updates, which here is the lifecycle scope's main dispatcher.
        val snapshot = withContext(Dispatchers.IO) {
            Triple(
                cache.collect(provider, thunder),
                monitorLoop.sample(context),
                cache.describe(provider),
            )
        }
        val cameraInfo = snapshot.first
        val processInfo = snapshot.second
        val extraText = snapshot.third

        val stats = maxTracker.sessionStats
        // A capture rate of zero or below counts as missing, so a stalled camera never drags the
        // session minimum down to zero.
        val sessionCaptureFps = cameraInfo?.captureStats?.fps?.takeIf { it > 0f }
        var minCaptureFps = stats.minCaptureFps
        if (sessionCaptureFps != null) {
            // The first positive rate seeds the minimum, and later ones keep the lower value. For
            // example, a stored 24.5 with a new 22.0 gives 22.0.
            minCaptureFps = minCaptureFps?.let { min(it, sessionCaptureFps) } ?: sessionCaptureFps
        }
        // These are running peaks, where a null CPU reading counts as 0 and so leaves the stored
        // peak unchanged.
        val peakPssMb = max(maxTracker.sessionStats.peakPssMb, processInfo.pssMb)
        val peakCpuPercent = max(maxTracker.sessionStats.peakCpuPercent, processInfo.processCpuPercent ?: 0.0f)
        val peakSystemCpuPercent =
            max(maxTracker.sessionStats.peakSystemCpuPercent, processInfo.systemCpuPercent ?: 0.0f)
        // The new stats bump the sample count by one and carry the updated minimum and peaks. The
        // same values are used below for display.
        val sessionStats = DebugPerformanceSessionStats(
            stats.sampleCount + 1,
            minCaptureFps,
            peakPssMb,
            peakCpuPercent,
            peakSystemCpuPercent
        )
        maxTracker.sessionStats = sessionStats

        val elapsedRealtime = SystemClock.elapsedRealtime()
        val samples = sampleMonitor.samples
        val captureFps = cameraInfo?.captureStats?.fps?.takeIf { it > 0f }
        val renderFps = cameraInfo?.texturePipeline?.renderStats?.fps?.takeIf { it > 0f }
        val systemCpuPercent = processInfo.systemCpuPercent
        val sample = DebugPerformanceSample(
            elapsedRealtime,
            captureFps,
            renderFps,
            systemCpuPercent,
            processInfo.processCpuPercent,
            processInfo.pssMb,
            processInfo.nativeHeapMb,
            processInfo.systemAvailableMb
        )
        // Bounded history: drop the oldest sample once full.
        if (samples.size == 300) {
            samples.removeFirst()
        }
        samples.addLast(sample)
        // The baseline is updated and the state published after the append, and before renderDelta
        // reads the baseline at the end of this tick.
        sampleMonitor.updateBaseline()
        sampleMonitor.publish()
        lastSample = sample

        binding.debugButton19.isEnabled = true
        // Without camera info the target is 0, which makes cpuLoadColor pick its first branch for
        // both FPS views.
        val targetFps = cameraInfo?.targetFps ?: 0

        binding.debugTextView48.apply {
            text = captureFps?.let { "".format(Locale.US, it) }.orEmpty()
            setTextColor(cpuLoadColor(targetFps, captureFps))
        }
        binding.debugTextView49.text = buildString {
            append("")
            if (targetFps > 0) {
                append("" + targetFps)
            }
            // The minimum appears only once some tick has seen a positive capture rate.
            minCaptureFps?.let { append("".format(Locale.US, it)) }
        }
        binding.debugTextView56.apply {
            text = renderFps?.let { "".format(Locale.US, it) }.orEmpty()
            setTextColor(cpuLoadColor(targetFps, renderFps))
        }
        binding.debugTextView58.text = "".format(Locale.US, processInfo.pssMb)
        binding.debugTextView50.apply {
            text = systemCpuPercent?.let { "".format(Locale.US, it) }.orEmpty()
            // There are four colour bands: no reading, under 70 percent, 70 up to 90 percent, and
            // 90 percent or more.
            setTextColor(
                when {
                    systemCpuPercent == null -> Color.parseColor("")
                    systemCpuPercent < 70f -> Color.parseColor("")
                    systemCpuPercent < 90f -> Color.parseColor("")
                    else -> Color.parseColor("")
                }
            )
        }
        binding.debugTextView52.text = buildString {
            append("" + processInfo.cpuCoreCount + "")
            // The session peak is shown only when the current system CPU reading exists.
            if (systemCpuPercent != null) append("".format(Locale.US, peakSystemCpuPercent))
        }
        binding.debugTextView51.text = buildString {
            append("" + PerfStatsFormatter.formatPercent(systemCpuPercent))
            append('\n')
            append(
                "" + PerfStatsFormatter.formatPercent(peakSystemCpuPercent) + "" +
                    processInfo.cpuCoreCount + ""
            )
            append('\n')
            append("" + PerfStatsFormatter.formatPercent(processInfo.processCpuPercent))
            append('\n')
            append("" + PerfStatsFormatter.formatPercent(peakCpuPercent))
            append("\n\n")
            append("" + processInfo.cpuLoad?.let { "".format(Locale.US, it.toFloat()) }.orEmpty())
            append('\n')
            // Negative thread or descriptor counts are treated as unavailable and render as blank
            // values.
            append("" + processInfo.threadCount.takeIf { it >= 0 }?.toString().orEmpty())
            append('\n')
            append("" + processInfo.fdCount.takeIf { it >= 0 }?.toString().orEmpty())
            append("")
        }
        // Without camera info this detail block is replaced by a fixed text.
        binding.debugTextView57.text = if (cameraInfo == null) {
            ""
        } else {
            val capture = cameraInfo.captureStats
            val pipeline = cameraInfo.capturePipeline
            val texture = cameraInfo.texturePipeline
            val captureFpsLine = "" + PerfStatsFormatter.formatFps(capture.fps) + ""
            val captureCountLine = "" + capture.frameCount + ""
            val pipelineInputLine = "" + PerfStatsFormatter.formatFps(pipeline.inputStats.fps) + ""
            val pipelineOutputLine = "" + PerfStatsFormatter.formatFps(pipeline.outputStats.fps) + ""
            val textureUploadLine = "" + PerfStatsFormatter.formatFps(texture.uploadStats.fps) + ""
            val textureRenderLine = "" + PerfStatsFormatter.formatFps(texture.renderStats.fps) + ""
            val targetLine = "" + cameraInfo.targetFps + ""
            val previewLine = CommonHelpers.formatPair(cameraInfo.previewWidth, cameraInfo.previewHeight, "", "", "")
            val captureSizeLine =
                CommonHelpers.formatPair(cameraInfo.captureWidth, cameraInfo.captureHeight, "", "", "")
            val modeLine = "" + cameraInfo.cameraMode
            captureFpsLine + "\n" + captureCountLine + "\n" + pipelineInputLine + "\n" + pipelineOutputLine + "\n" +
                textureUploadLine + "\n" + textureRenderLine + "\n\n" + targetLine + "\n" + previewLine + "\n" +
                captureSizeLine + "\n" + modeLine + ""
        }
        binding.debugTextView55.text = buildString {
            append("" + PerfStatsFormatter.formatMb(processInfo.pssMb) + "")
            append('\n')
            append("" + PerfStatsFormatter.formatMb(peakPssMb) + "")
            append('\n')
            append("" + PerfStatsFormatter.formatMb(processInfo.nativeHeapMb) + "")
            append('\n')
            append("" + PerfStatsFormatter.formatMb(processInfo.javaHeapMb) + "")
            append('\n')
            append("" + PerfStatsFormatter.formatMb(processInfo.graphicsMb) + "")
            append("\n\n")
            append("" + PerfStatsFormatter.formatMb(processInfo.systemAvailableMb) + "")
            append('\n')
            append("" + PerfStatsFormatter.formatMb(processInfo.systemTotalMb) + "")
            append('\n')
            append("" + PerfStatsFormatter.formatMb(processInfo.systemThresholdMb) + "")
            append('\n')
            append(
                CommonHelpers.concat(
                    "",
                    PerfStatsFormatter.formatMb(processInfo.heapUsedMb),
                    "",
                    PerfStatsFormatter.formatMb(processInfo.heapMaxMb),
                    ""
                )
            )
            append('\n')
            // The low-memory flag adds an extra marker only when the process info reports it.
            if (processInfo.isLowMemory) append("")
            append("")
        }
        binding.debugTextView60.text = if (cameraInfo == null) {
            ""
        } else {
            val pipeline = cameraInfo.capturePipeline
            val texture = cameraInfo.texturePipeline
            val async = cameraInfo.asyncSnapshot
            val framesLine = LogUtils.builderOf("", cameraInfo.receivedFrames, "")
                .append(cameraInfo.deliveredFrames).toString()
            val pendingLine = "" + cameraInfo.pendingFrames
            val queueLine = "" + pipeline.queueSize
            val processedLine = LogUtils.builderOf("", pipeline.processedFrames, "")
                .append(pipeline.droppedFrames).toString()
            val errorLine = "" + pipeline.errorCount
            val textureLine = "" + texture.pendingTextures
            val requestLine = LogUtils.builderOf("", async.requested, "").append(async.completed).toString()
            val submitLine = LogUtils.builderOf("", async.submitted, "").append(async.skipped)
                .append("").append(async.failed).toString()
            val captureLatencyLine = "" + PerfStatsFormatter.formatLatency(cameraInfo.captureLatency) + ""
            val processLatencyLine = "" + PerfStatsFormatter.formatLatency(cameraInfo.processLatency) + ""
            val renderLatencyLine = "" + PerfStatsFormatter.formatLatency(cameraInfo.renderLatency) + ""
            "" + framesLine + "\n" + pendingLine + "" + queueLine + "\n" +
                processedLine + "\n" + errorLine + "" + textureLine +
                "" + requestLine +
                "\n" + submitLine + "\n\n" + captureLatencyLine + "\n" + processLatencyLine + "\n" + renderLatencyLine
        }
        binding.debugTextView59.text = extraText
        // Blank warning sections are dropped and the rest are separated by a blank line, with a
        // fallback text when none remain. A null camera info clears the view.
        binding.debugTextView47.text = cameraInfo?.let {
            listOf(
                PerfStatsFormatter.formatSection("", it.capturePipeline.warnings),
                PerfStatsFormatter.formatSection("", it.texturePipeline.warnings)
            ).filter { section -> section.isNotBlank() }.joinToString("\n\n").ifBlank { "" }
        }.orEmpty()

        binding.debugTextView54.text = buildString {
            // The status line shows the switch state, the session sample count, the local time of
            // this render and the camera implementation name.
            append(if (binding.debugSwitch4.isChecked) "" else "")
            append("" + sessionStats.sampleCount + "")
            append(SimpleDateFormat("", Locale.getDefault()).format(Date()))
            // Known implementation names are mapped to display labels, and any other name is shown
            // as it is.
            append("" + when (imp) {
                "" -> ""
                "" -> ""
                "" -> ""
                else -> imp
            })
        }
        // This runs last, so it sees the sample and baseline that this tick just stored.
        renderDelta()
    }

    /**
     * A delta exists only when there is both a last sample and a baseline; otherwise the view gets
     * a fixed text. The nullable FPS and CPU fields go through SampleHistory.diff, while the
     * memory fields are subtracted directly. For example, PSS 210.5 against a baseline of 200.0
     * gives 10.5.
     */
    fun renderDelta() {
        val current = lastSample
        var delta: DebugPerformanceDelta? = null
        if (current != null) {
            val baseline = sampleMonitor.baseline
            if (baseline != null) {
                val prev = baseline.sample
                delta = DebugPerformanceDelta(
                    SampleHistory.diff(current.captureFps, prev.captureFps),
                    SampleHistory.diff(current.renderFps, prev.renderFps),
                    SampleHistory.diff(current.systemCpuPercent, prev.systemCpuPercent),
                    SampleHistory.diff(current.processCpuPercent, prev.processCpuPercent),
                    current.pssMb - prev.pssMb,
                    current.nativeHeapMb - prev.nativeHeapMb,
                    current.systemAvailableMb - prev.systemAvailableMb
                )
            }
        }
        binding.debugTextView61.text = if (delta == null) {
            ""
        } else {
            "" + PerfStatsFormatter.formatDelta(delta.systemCpuDelta, "") + "" +
                "" + PerfStatsFormatter.formatDelta(delta.processCpuDelta, "") + "" +
                "" + PerfStatsFormatter.formatDelta(delta.pssDelta, "") +
                "" +
                "" + PerfStatsFormatter.formatDelta(delta.nativeHeapDelta, "") +
                "" + "" + PerfStatsFormatter.formatDelta(delta.systemAvailableDelta, "") + "" +
                "" + PerfStatsFormatter.formatDelta(delta.captureFpsDelta, "FPS") + "" +
                "" + PerfStatsFormatter.formatDelta(delta.renderFpsDelta, "FPS")
        }
    }

    private companion object {

        /**
         * Rebuilds both the visible label and the accessibility description from raw each time, so
         * the result depends only on raw and the expand flag, never on the previous text.
         */
        private fun updateRow(cardView: View, textView: TextView, raw: String, expand: Boolean) {
            cardView.isVisible = expand
            textView.text = buildString {
                append(if (expand) "" else "")
                append("")
                append(raw)
            }
            textView.contentDescription = buildString {
                append(raw)
                append("")
                append(if (expand) "" else "")
            }
        }

        /**
         * This compares a measured rate f with the target i. A missing, non-positive or
         * target-free reading gets its own colour. Otherwise the bands are at least 90 percent of
         * target, at least 75 percent, or below that. With a target of 30, 28 falls in the first
         * band, 23 in the second and 20 in the last.
         */
        private fun cpuLoadColor(i: Int, f: Float?): Int =
            when {
                f == null || f <= 0f || i <= 0 -> Color.parseColor("")
                f >= 0.9f * i -> Color.parseColor("")
                f >= 0.75f * i -> Color.parseColor("")
                else -> Color.parseColor("")
            }
    }
}
