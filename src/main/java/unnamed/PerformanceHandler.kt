/*
 * Performance analysis of the effect engine: while a host event handler is set, frame timings are
 * analysed on their own thread (analyzeHandler). A start without a handler is remembered in
 * hasIgnoreStart, so setting a handler later can start it.
 */
package unnamed

import android.os.Handler
import android.os.HandlerThread
import tv.athena.live.videoeffect.api.IPerformanceEventHandler

class PerformanceHandler {
    @Volatile
    var eventCallback: IPerformanceEventHandler? = null

    @Volatile
    var hasIgnoreStart = false

    @Volatile
    var analyzeHandler: Handler? = null

    private var thread: HandlerThread? = null

    @Synchronized
    fun start() {
        if (eventCallback == null) {
            hasIgnoreStart = true
            return
        }
        hasIgnoreStart = false
        if (thread != null) return
        val t = HandlerThread("PerformanceAnalyze").apply { start() }
        thread = t
        analyzeHandler = Handler(t.looper)
    }

    @Synchronized
    fun stop() {
        thread?.quitSafely()
        thread = null
        analyzeHandler = null
    }
}
