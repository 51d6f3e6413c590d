/*
 * A debug panel that shows one radio button per stabilization mode and a status line comparing the
 * requested mode with the EIS and OIS values reported back. The radio buttons push a mode through
 * the current API (when it has a VideoSourceControl) and then call refresh. refresh rebuilds every
 * button's enabled state, the checked button, the status text and the tip from the API that
 * apiProvider returns at that moment. The tip line carries the result of the last push. It is
 * cleared whenever the session source changes or no session is running.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.yy.yycampro.camera.api.CameraStabilizationMode
import com.yy.yycampro.camera.api.CameraVideoStabilizationMode
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.video.api.VideoSessionState

/**
 * 视频防抖调试面板：列出全部防抖模式，并显示请求模式与实际 EIS / OIS 回报摘要。
 *
 * - 仅当 Camera2 采集会话运行中且镜头支持时，对应模式才可选。
 * - 所有会话状态访问均包裹 runCatching，失败时按无会话或默认状态处理。
 */
internal class StabilizationPanel(
    context: Context,
    val apiProvider: () -> IThunderApi?,
) {

    /**
     * Root view for callers to attach. init fills it in order: title, mode group, status line, tip
     * line.
     */
    val layout: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }

    private val statusText = TextView(context).apply {
        textSize = 13f
        setTextColor(Color.DKGRAY)
    }

    val tipText = TextView(context).apply {
        textSize = 12f
        setTextColor(Color.DKGRAY)
    }

    /** 上次刷新时的 VSC，变更时清空提示。 */
    private var lastVsc: VideoSourceControl? = null

    private val modeGroup = RadioGroup(context).apply {
        orientation = RadioGroup.VERTICAL
    }

    /**
     * associateWith keeps enum order, so the buttons appear in CameraStabilizationMode declaration
     * order. The map holds every entry, which the lookup in refresh relies on.
     */
    private val modeButtons = CameraStabilizationMode.entries.associateWith { mode ->
        RadioButton(context).apply {
            id = View.generateViewId()
            text = getStabilizationLabel(mode)
            textSize = 13f
            setTextColor(Color.DKGRAY)
            setOnClickListener {
                // The control is read fresh on each click, so a click after the source changes
                // targets the new session and not the one seen at the last refresh.
                val api = apiProvider()
                if (api?.videoSourceControl == null) {
                    tipText.text = "下发失败或当前无会话：请确保 CameraModule 的 Camera2 采集已启动"
                    return@setOnClickListener
                }
                // A null control, a thrown exception and a nonzero result show the same tip. Only
                // a successful push refreshes the panel, so the checked button then follows the
                // newly requested mode.
                runCatching { check(api.setCameraStabilizationMode(mode) == 0) }
                    .onSuccess {
                        tipText.text = "已下发：${getStabilizationLabel(mode)}（本次调试，不持久化）"
                        refresh()
                    }
                    .onFailure {
                        tipText.text = "下发失败或当前无会话：请确保 CameraModule 的 Camera2 采集已启动"
                    }
            }
        }
    }

    init {
        val title = TextView(context).apply {
            text = "视频防抖（调试）\n仅本次调试，不保存偏好；切镜头或新根恢复设备默认。"
            textSize = 13f
            setTextColor(Color.DKGRAY)
        }
        layout.addView(title)

        modeButtons.values.forEach { button -> modeGroup.addView(button) }
        layout.addView(modeGroup)
        layout.addView(statusText)
        layout.addView(tipText)

        // Runs once at construction so the buttons and status match the session before the panel
        // is first shown.
        refresh()
    }

    fun refresh() {
        val api = apiProvider()
        val currentVsc = runCatching { api?.videoSourceControl }.getOrNull()
        val sessionRunning = runCatching { api.isSessionRunning() }.getOrDefault(false)
        // Identity comparison, so a new control instance clears the tip even if it would compare
        // equal to the old one.
        if (currentVsc !== lastVsc || !sessionRunning) {
            // 会话源变化或会话未运行时，清空上次下发的提示
            tipText.text = ""
        }
        lastVsc = currentVsc

        // Modes are only queried while running. Otherwise the empty set disables every button
        // below.
        val supportedModes = if (sessionRunning) {
            runCatching { api?.cameraStabilizationModes ?: emptySet() }.getOrDefault(emptySet())
        } else {
            emptySet()
        }
        // When there is no session, or reading the state throws, a default
        // CameraStabilizationState is used, and its requestedMode decides which button is checked.
        val current = if (sessionRunning) {
            runCatching { api?.cameraStabilizationState }
                .getOrNull()
                ?: CameraStabilizationState()
        } else {
            CameraStabilizationState()
        }
        val requestedMode = current.requestedMode

        modeButtons.forEach { (mode, button) ->
            button.isEnabled = sessionRunning && mode in supportedModes
        }
        // checkNotNull cannot fail because every enum entry has a button. The requested mode is
        // checked even when its button is disabled.
        modeGroup.check(checkNotNull(modeButtons[requestedMode]).id)

        // Checks run in priority order: no session first, then a lens with no modes, and only then
        // the requested and reported summary.
        statusText.text = when {
            !sessionRunning -> "仅在 CameraModule 的 Camera2 采集中可调试"
            supportedModes.isEmpty() -> "当前镜头未提供防抖控制"
            else -> {
                val eisLabel = when (current.actualVideoMode) {
                    CameraVideoStabilizationMode.OFF -> "关闭"
                    CameraVideoStabilizationMode.ON -> "开启"
                    CameraVideoStabilizationMode.EIS -> "电子防抖"
                    CameraVideoStabilizationMode.PREVIEW,
                    CameraVideoStabilizationMode.PREVIEW_STABILIZATION -> "预览防抖"
                    null -> "未回报"
                }
                val oisLabel = when (current.actualOisEnabled) {
                    true -> "开启"
                    false -> "关闭"
                    null -> "未回报"
                }
                buildString {
                    append("请求：").appendLine(getStabilizationLabel(requestedMode))
                    append("实际回报：EIS ").append(eisLabel)
                    append(" · OIS ").append(oisLabel)
                }
            }
        }
    }

    companion object {

        /** True when the api has a video source control that a mode can be pushed to. */
        fun isApiReady(api: IThunderApi?): Boolean = api?.videoSourceControl != null

        fun getStabilizationLabel(mode: CameraStabilizationMode): String = when (mode) {
            CameraStabilizationMode.DEVICE_DEFAULT -> "设备默认"
            CameraStabilizationMode.OFF -> "关闭"
            CameraStabilizationMode.OIS -> "光学防抖"
            CameraStabilizationMode.EIS -> "电子防抖"
        }

        /**
         * @return `true` 表示采集会话处于 RUNNING、没有待清理的会话，且当前源为 Camera2 源；否则返回 `false`。
         */
        fun IThunderApi?.isSessionRunning(): Boolean {
            // Any null along the way (api, control, state flow value) counts as not running. A
            // RUNNING session with cleanupPending still counts as not running.
            if (this == null) return false
            val snapshot = videoSourceControl?.sourceState?.value ?: return false
            if (snapshot.state != VideoSessionState.RUNNING || snapshot.cleanupPending) return false
            val source = snapshot.activeSource
            return source is VideoSource.Camera2Source
        }
    }
}
