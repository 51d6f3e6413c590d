/*
 * Builds a vertical debug panel of Android views for switching the live video input between the
 * front or back camera, a looping video file and USB capture devices, for toggling file audio, and
 * for showing a text dump of framework diagnostics. The video source control is read from
 * thunderApi once, at construction, and every action first checks that thunderApi still exposes
 * that same instance. Async results are dropped once the panel is released or the control has
 * changed. A lifecycle-bound coroutine re-renders the status text whenever the control's source or
 * audio state emits while the owner is STARTED. updateDiagnostics does not schedule itself: the
 * caller invokes it, and it turns successive snapshots into per-second rates measured against a
 * baseline kept in deltaTracker.
 */
package com.yy.yycampro.home.main.ui.debug

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.yy.yycampro.camera.integration.DebugPerformancePanelController
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.video.api.VideoSessionState

import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import unnamed.DiagnosticsDelta
import unnamed.DiagnosticsDeltaTracker
import unnamed.UsbVideoDevice
import unnamed.VideoSource

/**
 * thunderApi may be null. In that case videoSourceControl is null, every button from createButton
 * starts disabled, and only placeholder status text is shown. onPickVideoFile is attached
 * unchanged as the file button's click handler.
 */
class DebugVideoSourcePanel(
    private val context: Context,
    lifecycleOwner: LifecycleOwner,
    val thunderApi: IThunderApi?,
    val panelCallback: () -> Unit,
    onPickVideoFile: () -> Unit
) {
    /**
     * init fills this layout in a fixed order: source status, camera row, file button, USB refresh
     * button, USB list, audio section, then statusText.
     */
    private val rootLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(12), dp(4), dp(12), dp(12))
    }

    /**
     * Selectable so the diagnostics dump can be copied. Only updateDiagnostics writes to it.
     */
    private val diagnosticsText = TextView(context).apply {
        textSize = 12f
        setTextColor(Color.DKGRAY)
        setTextIsSelectable(true)
        setPadding(dp(12), dp(4), dp(12), dp(12))
    }

    private val sourceStatusText = TextView(context).apply {
        setTextColor(Color.DKGRAY)
        textSize = 13f
    }

    private val cameraButtonRow = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
    }

    private val usbDeviceList = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }

    private val statusText = TextView(context).apply {
        setTextColor(Color.DKGRAY)
        textSize = 13f
    }

    private val audioSection = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }

    private val audioStatusText = TextView(context).apply {
        setTextColor(Color.DKGRAY)
        textSize = 13f
    }

    /**
     * Every button made through createButton registers itself here, so refreshSessionState can
     * enable or disable them together. The audio buttons are plain Buttons and are tracked in
     * audioButtons instead. USB device buttons are in neither list, so their enabled state is set
     * only when they are rebuilt.
     */
    private val dynamicButtons = mutableListOf<Button>()
    private val audioButtons = mutableListOf<Button>()
    /**
     * Captured once. Later checks compare it by identity (===) with thunderApi?.videoSourceControl
     * to detect that the API now exposes a different control.
     */
    private val videoSourceControl = thunderApi?.videoSourceControl

    /**
     * Holds the previous diagnostics snapshot and the count of consecutive rated samples. Both are
     * read and written only inside synchronized(deltaTracker).
     */
    private val deltaTracker = DiagnosticsDeltaTracker()

    /**
     * Filled only by the USB refresh button. describeSource also reads it to turn a USB device
     * name into a product name.
     */
    private var usbDevices: List<UsbVideoDevice> = emptyList()

    /**
     * Gates only updateDiagnostics. The caller sets it.
     */
    var attached = false

    /**
     * When false, updateDiagnostics, refreshSessionState and rebuildUsbButtons all return without
     * touching the views.
     */
    var featureEnabled = true

    /**
     * Once true, all rendering stops, isControlCurrent returns false without a toast, and pending
     * completion callbacks return early.
     */
    var released = false

    /**
     * Incremented on every switchSource call. A completion acts only if its captured token still
     * equals this value, so only the most recent request updates the UI.
     */
    private var switchToken = 0L

    private val collectJob: Job

    init {
        rootLayout.addView(sourceStatusText)
        // Without a control, only sourceStatusText is added. The camera, file, USB and audio
        // controls are never built.
        videoSourceControl?.let { control ->
            cameraButtonRow.addView(
                createButton("切回前置相机") {
                    switchCamera(front = true)
                },
                LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
                )
            )
            cameraButtonRow.addView(
                createButton("切回后置相机") {
                    switchCamera(front = false)
                },
                LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
                )
            )
            rootLayout.addView(cameraButtonRow)
            rootLayout.addView(createButton("选择视频文件（循环）", onPickVideoFile))
            // The device list is fetched on click, then the USB buttons are rebuilt from it.
            rootLayout.addView(createButton("刷新 USB 设备") {
                usbDevices = control.listUsbCaptureDevices()
                rebuildUsbButtons()
            })
            rootLayout.addView(usbDeviceList)
            // ---- 文件音频：仅独立开关 ----
            val audioTitle = TextView(context).apply {
                text = "文件音频 · 麦克风由全局开关控制"
                textSize = 13f
                setTextColor(Color.DKGRAY)
                setPadding(0, dp(12), 0, dp(4))
            }
            audioSection.addView(audioTitle)
            audioSection.addView(audioStatusText)
            val audioButtonRow = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
            }
            // Builds the on and off buttons, which call setFileAudioEnabled(true) and
            // setFileAudioEnabled(false). They are not disabled at creation. refreshSessionState
            // at the end of init sets their enabled state.
            listOf("开启" to true, "关闭" to false).forEach { (label, value) ->
                val button = Button(context).apply {
                    text = label
                    textSize = 13f
                    minimumWidth = 0
                    setOnClickListener { setFileAudioEnabled(value) }
                }
                audioButtons.add(button)
                audioButtonRow.addView(
                    button,
                    LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                )
            }
            audioSection.addView(audioButtonRow)
            rootLayout.addView(audioSection)
            rootLayout.addView(statusText)
        }
        // usbDevices is still empty here, so this shows the "no device" text. The following
        // refresh renders the current state before either flow emits.
        rebuildUsbButtons()
        refreshSessionState()
        // repeatOnLifecycle cancels both collectors when the owner drops below STARTED and
        // restarts them when it returns. Each emission triggers a full refresh that reads the
        // current value of both flows, so which flow emitted does not matter. With no control,
        // both child coroutines finish at once.
        collectJob = lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    videoSourceControl?.sourceState?.collectLatest { refreshSessionState() }
                }
                launch {
                    videoSourceControl?.audioState?.collectLatest { refreshSessionState() }
                }
            }
        }
    }

    /**
     * Returns true only when the panel is not released, a control was captured, and thunderApi
     * still returns that exact instance. Otherwise it shows a long toast (except when released)
     * and returns false. Example: if thunderApi is null, expectedControl is null, so the toast
     * appears.
     */
    private fun isControlCurrent(): Boolean {
        if (released) return false
        val expectedControl = videoSourceControl
        if (expectedControl != null && thunderApi?.videoSourceControl === expectedControl) return true
        Toast.makeText(context, "当前未启用 CameraModule；切换运行实现后重新打开调试页", Toast.LENGTH_LONG).show()
        return false
    }

    /**
     * The enabled state reflects only whether a control existed at construction.
     * refreshSessionState later overrides it using controlReady.
     */
    fun createButton(title: String, onClick: () -> Unit): Button {
        return Button(context).apply {
            text = title
            textSize = 13f
            isAllCaps = false
            isEnabled = videoSourceControl != null
            dynamicButtons.add(this)
            setOnClickListener { onClick() }
        }
    }

    /**
     * Converts dp to pixels and truncates toward zero. Example: at density 2.75, dp(12) gives
     * 33.0, which becomes 33.
     */
    private fun dp(value: Int): Int {
        return (value * context.resources.displayMetrics.density).toInt()
    }

    /**
     * On an early return the previous text stays on screen. Rates come from the difference between
     * this snapshot and the stored baseline.
     */
    fun updateDiagnostics() {
        if (released || !featureEnabled || !attached) return
        val diagnostics = thunderApi?.frameworkDiagnostics
        diagnosticsText.text = if (diagnostics != null) {
            // 与上一次采样基线比较，计算各计数器的速率
            val delta = synchronized(deltaTracker) {
                val prev = deltaTracker.prevFrameworkDiagnostics
                if (prev != null &&
                    prev.framework.sessionId == diagnostics.framework.sessionId &&
                    prev.video?.pipeline?.resourceGeneration == diagnostics.video?.pipeline?.resourceGeneration &&
                    prev.video?.pipeline?.statisticsId == diagnostics.video?.pipeline?.statisticsId &&
                    prev.runId == diagnostics.runId
                ) {
                    // Rates use the gap between the snapshots' own sampledAtNs values, not the
                    // time between calls.
                    val realElapsedNs = diagnostics.sampledAtNs - prev.sampledAtNs
                    if (realElapsedNs <= 0L) {
                        // 时钟回退，重新建立基线
                        deltaTracker.prevFrameworkDiagnostics = diagnostics
                        deltaTracker.mergeStableCount = 0
                        return@synchronized DiagnosticsDelta(reason = "CLOCK_RESET")
                    }
                    // 采样间隔不足 1 秒时保留原基线
                    if (realElapsedNs < 1_000_000_000L) {
                        // The baseline is kept, so the next call measures against the older
                        // sample. Example: with samples at 0 s, 0.4 s and 1.1 s, the 0.4 s call
                        // returns INTERVAL_TOO_SHORT and the 1.1 s call computes rates over 1.1 s.
                        // The stable count is reported unchanged.
                        return@synchronized DiagnosticsDelta(
                            validSampleCount = deltaTracker.mergeStableCount,
                            reason = "INTERVAL_TOO_SHORT"
                        )
                    }
                    // The baseline advances only after at least one full second has passed. prev
                    // still holds the old snapshot for the rates below.
                    deltaTracker.prevFrameworkDiagnostics = diagnostics

                    val nowPipeline = diagnostics.video?.pipeline
                    val prevPipeline = prev.video?.pipeline
                    // Input frames are rated only while the source epoch and active source id are
                    // unchanged, because framesReceived belongs to the active source. After a
                    // switch, inFps is null for that interval.
                    val sourceSame =
                        diagnostics.video?.sourceState?.sourceEpoch == prev.video?.sourceState?.sourceEpoch &&
                            diagnostics.video?.activeSource?.sourceId == prev.video?.activeSource?.sourceId

                    // Every rate comes from the DiagnosticsDeltaTracker.rate companion method. A
                    // null result is treated below as an unusable counter.
                    val processedFps = DiagnosticsDeltaTracker.rate(
                        realElapsedNs,
                        nowPipeline?.processedFrames,
                        prevPipeline?.processedFrames
                    )
                    val outputFps = DiagnosticsDeltaTracker.rate(
                        realElapsedNs,
                        nowPipeline?.outputFrames,
                        prevPipeline?.outputFrames
                    )
                    // mergeStableCount counts consecutive full intervals in which both processed
                    // and output rates were available. A single missing rate resets it to 0.
                    if (processedFps != null && outputFps != null) {
                        deltaTracker.mergeStableCount++
                    } else {
                        deltaTracker.mergeStableCount = 0
                    }
                    val inFps = if (sourceSame) {
                        DiagnosticsDeltaTracker.rate(
                            realElapsedNs,
                            diagnostics.video?.activeSource?.framesReceived,
                            prev.video?.activeSource?.framesReceived
                        )
                    } else {
                        null
                    }
                    val repeatedFps = DiagnosticsDeltaTracker.rate(
                        realElapsedNs,
                        nowPipeline?.repeatedFrames,
                        prevPipeline?.repeatedFrames
                    )
                    val heldFps = DiagnosticsDeltaTracker.rate(
                        realElapsedNs,
                        nowPipeline?.heldFrames,
                        prevPipeline?.heldFrames
                    )
                    val cameraSubmitFps = DiagnosticsDeltaTracker.rate(
                        realElapsedNs,
                        diagnostics.cameraDelivery?.acceptedFrames,
                        prev.cameraDelivery?.acceptedFrames
                    )
                    val stableCount = deltaTracker.mergeStableCount
                    // Example: with samples about one second apart, the first rated sample sets
                    // the count to 1, and samples 1 to 9 report WARMUP. The tenth reports no
                    // reason. A missing pipeline takes priority. Any other missing rate reports
                    // COUNTER_RESET.
                    val reason = when {
                        nowPipeline == null -> "BACKEND_UNOBSERVED"
                        processedFps != null && outputFps != null -> if (stableCount < 10) "WARMUP" else null
                        else -> "COUNTER_RESET"
                    }
                    return@synchronized DiagnosticsDelta(
                        realElapsedNs,
                        inFps,
                        processedFps,
                        outputFps,
                        repeatedFps,
                        heldFps,
                        cameraSubmitFps,
                        stableCount,
                        reason
                    )
                }
                // Reached on the first sample or after any identity field changes. This sample
                // becomes the new baseline, and nothing is rated until the next call at least one
                // second later.
                deltaTracker.prevFrameworkDiagnostics = diagnostics
                deltaTracker.mergeStableCount = 0
                DiagnosticsDelta(reason = "BASELINE_REQUIRED")
            }

            val video = diagnostics.video
            val framework = diagnostics.framework
            val timing = video?.pipeline?.timing
            // Nanoseconds become milliseconds with two decimals, for example 12_500_000 becomes
            // "12.50ms". Locale.ROOT keeps the '.' decimal separator regardless of the device
            // locale.
            val wallP95 = timing?.wallP95Ns?.let { String.format(Locale.ROOT, "%.2fms", it / 1e6) } ?: "—"
            val p95UpperBound = timing?.percentiles?.p95UpperBoundNs()
                ?.let { String.format(Locale.ROOT, "%.2fms", it / 1e6) } ?: "UNAVAILABLE"
            val exact = video?.pipeline?.exactFrames
            // The five fixed stage keys are always listed first, in this order, followed by any
            // extra keys from stageStats. distinct() keeps a fixed key that is also in the map
            // from appearing twice. Keys with no entry print UNAVAILABLE.
            val stageLines = (
                listOf("beautyCallback", "adapterConsumer", "encoderFrame", "publisherFrame", "gpuCompletion") +
                    diagnostics.stageStats.keys
                )
                .distinct()
                .joinToString("\n") { key -> "$key=${diagnostics.stageStats[key] ?: "UNAVAILABLE"}" }
            val runId = diagnostics.runId ?: "UNAVAILABLE"
            val statisticsId = video?.pipeline?.statisticsId ?: "UNAVAILABLE"
            val sourceState = video?.sourceState
            // Falls back to UNAVAILABLE only when the containing object is absent. Otherwise the
            // value is printed as it is.
            val sourceEpoch = if (sourceState != null) sourceState.sourceEpoch else "UNAVAILABLE"
            val pipeline = video?.pipeline
            val resourceGeneration = if (pipeline != null) pipeline.resourceGeneration else "UNAVAILABLE"
            val percentiles = timing?.percentiles
            val sampleCount = if (percentiles != null) percentiles.sampleCount else "UNAVAILABLE"

            // Layout: backend and state, then the identity line, two rate lines, the timing line
            // ending with delta.reason, the exact-frame counts, the beauty, encoder and error
            // line, and finally one line per stage.
            buildString {
                append(framework.backend)
                append(" · ")
                append(framework.state)
                append("\nsession=")
                append(framework.sessionId)
                append(" run=")
                append(runId)
                append(" stats=")
                append(statisticsId)
                append(" sourceEpoch=")
                append(sourceEpoch)
                append(" gl=")
                append(resourceGeneration)
                append("\nFPS 输入 ")
                append(DebugPerformancePanelController.formatRate(delta.inputFps))
                append(" / 处理 ")
                append(DebugPerformancePanelController.formatRate(delta.processedFps))
                append(" / 输出 ")
                append(DebugPerformancePanelController.formatRate(delta.outputFps))
                append("\n重复 ")
                append(DebugPerformancePanelController.formatRate(delta.repeatedFps))
                append(" / 持帧 ")
                append(DebugPerformancePanelController.formatRate(delta.heldFps))
                append(" / Camera提交 ")
                append(DebugPerformancePanelController.formatRate(delta.cameraSubmitFps))
                append("\n处理 wall P95 ")
                append(wallP95)
                append("（尾窗")
                append(timing?.tailWindowSamples ?: 0)
                append("/120） 全程P95桶上界=")
                append(p95UpperBound)
                append(" 样本=")
                append(sampleCount)
                append(" ")
                // Prints nothing once warm-up has finished and every rate is available.
                append(delta.reason ?: "")
                append("\nexact请求=")
                append(exact?.requested ?: "UNAVAILABLE")
                append(" 匹配=")
                append(exact?.matched ?: "UNAVAILABLE")
                append(" 等待=")
                append(exact?.waiting ?: "UNAVAILABLE")
                append("\nBeauty GPU=")
                append(diagnostics.beauty?.gpuActive ?: "未观测")
                append(" 编码请求=")
                append(diagnostics.encoder?.encodeRequested ?: "未绑定")
                append(" 错误=")
                append(framework.error?.reason ?: "无")
                append("\n")
                append(stageLines)
            }
        } else {
            "当前入口未提供统一 SDK 观测"
        }
    }

    /**
     * Reads the current value of both StateFlows rather than an emitted value, so init, the flow
     * collectors and the async completions can all call it.
     */
    fun refreshSessionState() {
        if (released || !featureEnabled) return
        val control = videoSourceControl
        if (control == null) {
            sourceStatusText.text = "当前实现未提供多输入源切换。"
            return
        }

        val sourceState = control.sourceState.value
        val audioState = control.audioState.value
        sourceStatusText.text = buildString {
            append("当前画面：")
            append(describeSource(sourceState.activeSource))
            append("\n")
            append("状态：")
            append(sourceState.sessionState)
            sourceState.requestedSource?.let { requested ->
                append(" · 目标：")
                append(describeSource(requested))
            }
            sourceState.lastError?.let { error ->
                append("\n画面错误：")
                append(error)
            }
        }

        // 正在运行摄像头画面且没有切往其他输入源时，隐藏“切回相机”按钮
        val cameraOnly = sourceState.sessionState == VideoSessionState.RUNNING &&
            sourceState.activeSource != null &&
            listOf(sourceState.activeSource, sourceState.requestedSource).none {
                it is VideoSource.FileSource || it is VideoSource.UsbSource || it is VideoSource.ImageSource
            }
        // Example: with RUNNING on a Camera2Source and no file, USB or image request pending, the
        // row is hidden. It shows again while switching to another source, while stopped, or when
        // no source is active.
        cameraButtonRow.visibility = if (cameraOnly) View.GONE else View.VISIBLE

        val fileSourceRelated = sourceState.activeSource is VideoSource.FileSource ||
            sourceState.requestedSource is VideoSource.FileSource
        // Shown while a file source is active or only requested, so audio can be set before the
        // file starts.
        audioSection.visibility = if (fileSourceRelated) View.VISIBLE else View.GONE
        audioStatusText.text = buildString {
            append("文件音频：")
            append(if (audioState.effectiveEnabled) "输出中" else "未输出")
            append("，开关：")
            append(if (audioState.requestedEnabled) "开启" else "关闭")
            // The no-track note appears only once a file is actually active, not while it is
            // merely requested.
            if (
                sourceState.activeSource is VideoSource.FileSource &&
                !audioState.hasFileTrack
            ) {
                append("（文件无音轨）")
            }
            if (audioState.isTransitioning) {
                append("，文件切换中")
            }
            if (audioState.lastError != null) {
                append("\n音频错误：")
                append(audioState.lastError)
            }
        }
        // Buttons stay usable only while the same control instance is exposed and the session is
        // neither STOPPING nor RELEASED. USB device buttons are not updated here.
        val controlReady = thunderApi?.videoSourceControl === control &&
            sourceState.sessionState !in setOf(
                VideoSessionState.RELEASED,
                VideoSessionState.STOPPING
            )
        dynamicButtons.forEach { button ->
            button.isEnabled = controlReady
        }
        audioButtons.forEach { button ->
            button.isEnabled = controlReady
        }
    }

    /**
     * Recreates every USB row from the last fetched list. Each button's enabled state is fixed at
     * build time by the identity check.
     */
    private fun rebuildUsbButtons() {
        if (released || !featureEnabled) return
        videoSourceControl ?: return
        usbDeviceList.removeAllViews()

        if (usbDevices.isEmpty()) {
            usbDeviceList.addView(
                TextView(context).apply {
                    text = "未检测到 USB 视频设备"
                    setTextColor(Color.DKGRAY)
                }
            )
            return
        }

        usbDevices.forEach { device ->
            val permissionText = if (device.hasPermission) "已授权" else "点击授权并使用"
            val button = Button(context).apply {
                // A blank product name falls back to a generic USB camera label.
                text = "${device.productName.ifBlank { "USB 摄像头 / 采集卡" }} · $permissionText"
                textSize = 13f
                isAllCaps = false
                isEnabled = thunderApi?.videoSourceControl === videoSourceControl
                setOnClickListener {
                    switchSource(VideoSource.UsbSource(deviceName = device.deviceName))
                }
            }
            usbDeviceList.addView(button)
        }
    }

    /**
     * The result is ignored if the panel was released or the control changed in the meantime. A
     * null result with no exception is reported as a failure. A rejected request still refreshes
     * the state and toasts its status. There is no token here, so every overlapping toggle reports
     * its own outcome.
     */
    private fun setFileAudioEnabled(enabled: Boolean) {
        if (!isControlCurrent()) return
        val control = videoSourceControl ?: return
        control.setFileAudioEnabled(enabled)
            .whenComplete { result, failure ->
                if (released || videoSourceControl !== control) {
                    return@whenComplete
                }
                if (failure != null || result == null) {
                    val cause = failure ?: IllegalStateException("音频控制没有返回结果")
                    showError("音频控制失败", cause)
                } else {
                    refreshSessionState()
                    if (!result.accepted) {
                        Toast.makeText(context, "请求已清理：${result.status}", Toast.LENGTH_LONG).show()
                    }
                }
            }
    }

    fun switchSource(source: VideoSource) {
        if (!isControlCurrent()) return
        // isControlCurrent returned true, which requires a non-null control, so this branch is not
        // reached.
        val control = videoSourceControl ?: error("Required value was null.")

        // Example: tap a USB device, then the front camera. The tokens are 1 and then 2. When the
        // first request completes, it sees 1 != 2 and returns, leaving the UI to the second
        // request.
        switchToken += 1L
        val token = switchToken
        statusText.text = "正在切换到 ${describeSource(source)}…"
        control.selectVideoSource(source)
            .whenComplete { sourceState, failure ->
                if (released || token != switchToken || videoSourceControl !== control) {
                    return@whenComplete
                }
                if (failure != null || sourceState == null) {
                    val cause = failure ?: IllegalStateException("视频源没有返回状态")
                    statusText.text = "切换失败"
                    showError("切换失败", cause)
                    refreshSessionState()
                } else if (!sourceState.hasRequest) {
                    statusText.text = "切换请求已被状态容器清理"
                    Toast.makeText(context, sourceState.lastError ?: "切换请求已清理", Toast.LENGTH_LONG).show()
                    refreshSessionState()
                } else {
                    val message = "已切回 ${describeSource(source)}"
                    statusText.text = message
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    refreshSessionState()
                }
            }
    }

    /**
     * 按前后置切回摄像头，等价于点击“切回前置/后置相机”。
     */
    fun switchCamera(front: Boolean) {
        // No camera for that side means a toast and no switch. switchToken is left unchanged.
        val target = thunderApi?.getCameraVideoSource(front)
        if (target == null) {
            val position = if (front) "前置" else "后置"
            Toast.makeText(context, "当前设备没有${position}摄像头", Toast.LENGTH_LONG).show()
            return
        }
        switchSource(target)
    }

    /**
     * Walks the cause chain to the innermost throwable. The loop stops at a null cause or a cause
     * that points to itself. Example: a wrapper whose innermost cause is
     * IllegalStateException("x") shows prefix + "：x". Without a message, the simple class name is
     * shown.
     */
    fun showError(prefix: String, error: Throwable) {
        // 取最内层的异常原因
        var cause = error
        while (cause.cause != null && cause.cause !== cause) {
            cause = checkNotNull(cause.cause)
        }
        val message = "$prefix：${cause.message ?: cause.javaClass.simpleName}"
        statusText.text = message
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * A USB source is named from the last fetched list. If the device is not in that list, the
     * generic label is used. The when has no else branch, so these four subtypes plus null cover
     * every VideoSource, and a new subtype needs a branch here.
     */
    private fun describeSource(source: VideoSource?): String {
        return when (source) {
            null -> "未运行"
            is VideoSource.Camera2Source -> "摄像头 ${source.cameraId}"
            is VideoSource.UsbSource -> usbDevices
                .firstOrNull { it.deviceName == source.deviceName }
                ?.productName
                ?: "USB 设备"
            is VideoSource.FileSource -> "视频文件（循环）"
            is VideoSource.ImageSource -> "图片（App 暂未接入）"
        }
    }
}
