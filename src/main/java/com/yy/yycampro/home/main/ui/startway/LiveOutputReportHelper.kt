/*
 * Turns the connection states of three live outputs into connection metrics. init launches one
 * collector per output, and each collector maps its state enum to a string for its own
 * ConnReporter. A reporter tracks one session at a time. A connect attempt opens the session with
 * a fresh id and a start report. Reaching connected sends a result with the setup time. Ending the
 * session sends either a disconnect report with the connected duration or a failed result, and
 * then all session fields are cleared.
 */
package com.yy.yycampro.home.main.ui.startway

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.MetricsReportUtils
import java.util.UUID

object LiveOutputReportHelper {
    /**
     * Set by the first init call so that later calls launch no duplicate collectors.
     */
    var reportingEnabled = false

    /**
     * Starts one reporter per output (RTMP, NDI, PC) on the repo's state flows, once; the
     * collectors live as long as scope.
     */
    fun init(repo: StartModeRepo, scope: CoroutineScope) {
        if (reportingEnabled) return
        reportingEnabled = true
        scope.launch { collectRtmpStates(repo, ConnReporter("rtmp", "lout/rtmp/conn/start", "lout/rtmp/conn/result", "lout/rtmp/conn/disconnect")) }
        scope.launch { collectNdiStates(repo, ConnReporter("ndi", "lout/ndi/conn/start", "lout/ndi/conn/result", "lout/ndi/conn/disconnect")) }
        scope.launch { collectPcStates(repo, ConnReporter("pc", "lout/pc/conn/start", "lout/pc/conn/result", "lout/pc/conn/disconnect")) }
    }

    /**
     * Per-output session tracker. Its fields describe the current session and are reset together
     * when a session ends or an init state arrives.
     */
    class ConnReporter(
        private val type: String,
        private val startUri: String,
        private val resultUri: String,
        private val disconnectUri: String,
    ) {
        /**
         * Non-null exactly while a session is open. It gates the end-state branch and shows
         * whether a connected state arrived without a prior connecting.
         */
        private var connectionId: String? = null
        /**
         * Durations use the monotonic elapsedRealtime clock, so wall-clock changes don't distort
         * them. Only connectedEpochSeconds holds wall-clock seconds.
         */
        private var startTimeMs = 0L
        private var connectedTimeMs = 0L
        private var connectedEpochSeconds = 0.0
        private var connected = false

        /**
         * Opens a session by taking a new random id, starting the timer now and clearing
         * connected. It then sends a start report with the id, the output type and the late flag.
         */
        private fun beginConnection(observedLate: Boolean) {
            connectionId = UUID.randomUUID().toString()
            startTimeMs = SystemClock.elapsedRealtime()
            connected = false
            val params = hashMapOf(
                "connectionID" to (connectionId ?: ""),
                "connectionType" to type,
                "observedLate" to observedLate.toString(),
            )
            MetricsReportUtils.reportReturnCodeDefaults(6, startUri, 0L, null, params)
        }

        fun onStateChanged(state: String) {
            when (state) {
                "connecting" -> {
                    // A repeated connecting while a session is open is ignored, so the setup time
                    // still counts from the first one.
                    if (connectionId == null) {
                        beginConnection(observedLate = false)
                    }
                }
                "connected" -> {
                    // A "connected" state without a preceding "connecting" starts the session late
                    val observedLate = connectionId == null
                    if (connectionId == null) {
                        beginConnection(observedLate = observedLate)
                    }
                    // Repeated connected states report nothing more, which keeps one result per
                    // session.
                    if (connected) {
                        return
                    }
                    connected = true
                    connectedTimeMs = SystemClock.elapsedRealtime()
                    connectedEpochSeconds = System.currentTimeMillis() / 1000.0
                    // For example, connecting at elapsed 10000 ms and connected at 12500 ms gives
                    // costTime 2500 with code "0".
                    val costTime = if (startTimeMs > 0L) {
                        SystemClock.elapsedRealtime() - startTimeMs
                    } else {
                        0L
                    }
                    val params = hashMapOf(
                        "connectionID" to (connectionId ?: ""),
                        "connectionType" to type,
                        "state" to "connected",
                        "connectedSession" to (connectionId ?: ""),
                        "observedLate" to observedLate.toString(),
                    )
                    MetricsReportUtils.reportReturnCode(costTime, resultUri, "0", params)
                }
                "disconnected", "cancel", "error" -> {
                    // End states with no open session are dropped, so a second end state sends
                    // nothing.
                    val activeConnectionId = connectionId ?: return
                    val finalState = when (state) {
                        "error" -> "error"
                        else -> "disconnected"
                    }
                    // A session that reached connected is timed from the connect moment. For
                    // example, connected at 12500 and disconnected at 72500 gives 60000 ms. An
                    // error yields code "-1" and state "error"; the other end states yield "0" and
                    // state "disconnected".
                    if (connected) {
                        val returnCode = if (state == "error") "-1" else "0"
                        val costTime = if (connectedTimeMs > 0L) {
                            SystemClock.elapsedRealtime() - connectedTimeMs
                        } else {
                            0L
                        }
                        val params = hashMapOf(
                            "connectionID" to activeConnectionId,
                            "connectionType" to type,
                            "connectedSession" to activeConnectionId,
                            "connectedTime" to connectedEpochSeconds.toString(),
                            "state" to finalState,
                        )
                        MetricsReportUtils.reportReturnCode(costTime, disconnectUri, returnCode, params)
                    } else {
                        val costTime = if (startTimeMs > 0L) {
                            SystemClock.elapsedRealtime() - startTimeMs
                        } else {
                            0L
                        }
                        val params = hashMapOf(
                            "connectionID" to activeConnectionId,
                            "connectionType" to type,
                            "state" to finalState,
                        )
                        MetricsReportUtils.reportReturnCode(costTime, resultUri, "-1", params)
                    }
                    // Clearing every field lets the next connecting open a fresh session with a
                    // new id.
                    connectionId = null
                    startTimeMs = 0L
                    connectedTimeMs = 0L
                    connectedEpochSeconds = 0.0
                    connected = false
                }
                else -> {
                    connectionId = null
                    startTimeMs = 0L
                    connectedTimeMs = 0L
                    connectedEpochSeconds = 0.0
                    connected = false
                }
            }
        }
    }

    /**
     * Runs until the flow ends or the scope is cancelled. The exhaustive when maps each
     * RTMPLiveState to a string that onStateChanged handles.
     */
    suspend fun collectRtmpStates(repo: StartModeRepo, reporter: ConnReporter) {
        repo.rtmpLiveState.collect { state ->
            reporter.onStateChanged(
                when (state) {
                    RTMPLiveState.Init -> "init"
                    RTMPLiveState.Disconnect -> "disconnected"
                    RTMPLiveState.Connecting -> "connecting"
                    RTMPLiveState.ConnectError -> "error"
                    RTMPLiveState.Connected -> "connected"
                }
            )
        }
    }

    /**
     * Applies the same mapping to ndiLiveState.
     */
    suspend fun collectNdiStates(repo: StartModeRepo, reporter: ConnReporter) {
        repo.ndiLiveState.collect { state ->
            reporter.onStateChanged(
                when (state) {
                    NDILiveState.Init -> "init"
                    NDILiveState.Disconnect -> "disconnected"
                    NDILiveState.Connecting -> "connecting"
                    NDILiveState.ConnectError -> "error"
                    NDILiveState.Connected -> "connected"
                }
            )
        }
    }

    /**
     * Applies the same mapping to the live state of pcLiveController.
     */
    suspend fun collectPcStates(repo: StartModeRepo, reporter: ConnReporter) {
        repo.pcLiveController.liveState.collect { state ->
            reporter.onStateChanged(
                when (state) {
                    PCLiveState.Init -> "init"
                    PCLiveState.Disconnect -> "disconnected"
                    PCLiveState.Connecting -> "connecting"
                    PCLiveState.ConnectError -> "error"
                    PCLiveState.Connected -> "connected"
                }
            )
        }
    }
}
