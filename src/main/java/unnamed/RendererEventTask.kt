/*
 * Runs one renderer or performance event, choosing a branch by eventType. For type 0 and for every
 * type other than 1, it forwards the name, timestamp and duration to a static method on the audio
 * or video renderer dispatcher. For type 1, target is a PerformanceHandler: the code builds a
 * parameter map, runs every analyzer and parses the cached events from the following second. It
 * then posts all of this as an IPerfData to the handler's main thread.
 */
package unnamed

import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.video.VideoRendererEventListener
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * target must match eventType: an audio dispatcher for 0, a PerformanceHandler for 1, a video
 * dispatcher otherwise. Any mismatch fails with ClassCastException inside run.
 */
class RendererEventTask(
    val target: Any,
    val eventName: String,
    val timestampMillis: Long,
    val durationMillis: Long,
    val eventType: Int,
) : Runnable {

    override fun run() {
        when (eventType) {
            0 -> AudioRendererEventListener.EventDispatcher.k(
                this.target as AudioRendererEventListener.EventDispatcher,
                this.eventName,
                this.timestampMillis,
                this.durationMillis
            )
            1 -> {
                val performanceHandler = target as PerformanceHandler
                val name = eventName
                val timestamp = timestampMillis
                val duration = durationMillis
                val effectMap = EffectUtil.effectMap
                val effectTags = synchronized(effectMap) {
                    effectMap.values.toList()
                }
                val params: HashMap<String, String> =
                    LogFormatter.pairMap("b1", name).apply {
                        // Tags are joined with underscores, so the values A and B give "A_B". An
                        // empty effect map gives an empty string.
                        this["b2"] = effectTags.joinToString("_")
                        this["b3"] = timestamp.toString()
                        this["b15"] = duration.toString()
                        this["b14"] = FpsConfig.defaultFps.toString()
                    }
                // A BooleanRef lets RenderTask share the flag after the loop. The flag turns true
                // if any analyzer warns and is never reset.
                val isWarn = Ref.BooleanRef()
                val analyzerResults = LinkedHashMap<String, Any?>()
                for (analyzer in performanceHandler.analyzers) {
                    val (warn, result) = analyzer.process(name, timestamp, params)
                    if (warn) isWarn.element = true
                    analyzerResults[analyzer.name] = result
                }
                // 只取当前时间点之后 1 秒内的事件
                val recentEvents = performanceHandler.eventCache.events.toList().filter {
                    (it.first as Number).toLong() >= timestamp &&
                        (it.first as Number).toLong() - timestamp <= 1000L
                }
                // The window is inclusive at both ends. With timestamp 5000, entries stamped 5000
                // and 6000 are kept, while 4999 and 6001 are dropped.
                val eventPairs = ArrayList<Pair<*, *>>(recentEvents.size)
                for (next in recentEvents) {
                    eventPairs.add(next)
                }
                val paramValues = HashMap<String, ArrayList<String>>()
                val eventFields = ArrayList<HashMap<String, String>>()
                for (pair in eventPairs) {
                    val fields = HashMap<String, String>()
                    // Each payload is read as key=value pieces joined by &. A piece such as "a" or
                    // "a=b=c" is skipped, and within one event a repeated key keeps its last
                    // value.
                    for (entry in (pair.second as CharSequence).split("&")) {
                        val parts = entry.split("=")
                        if (parts.size == 2) {
                            val key = parts[0]
                            val value = parts[1]
                            fields[key] = value
                            // Only p1 and p2 are also gathered across events, in event order, so
                            // "p1=3" in two events gives p1 -> [3, 3].
                            if (key == "p1" || key == "p2") {
                                var values = paramValues[key]
                                if (values == null) {
                                    values = ArrayList()
                                    paramValues[key] = values
                                }
                                values.add(value)
                            }
                        }
                    }
                    eventFields.add(fields)
                }
                AppLog.log(
                    "PerformanceHandler",
                    "-----dump finish, isWarn=" + isWarn.element + ", " + analyzerResults
                )
                // effectTags.toString() uses list formatting such as "[A, B]", which differs from
                // the underscore form stored under b2.
                val clientPerfData = IPerfData(
                    name,
                    duration,
                    effectTags.toString(),
                    performanceHandler.timeFormat.format(Date(timestamp)),
                    timestamp,
                    analyzerResults,
                    params,
                    paramValues,
                    eventFields,
                )
                performanceHandler.mainHandler.post(
                    RenderTask(
                        performanceHandler,
                        22,
                        isWarn,
                        clientPerfData,
                    )
                )
            }

            else -> VideoRendererEventListener.EventDispatcher.a(
                this.target as VideoRendererEventListener.EventDispatcher,
                this.eventName,
                this.timestampMillis,
                this.durationMillis
            )
        }
    }
}
