/*
 * Turns the filter engine's per-frame light classification into throttled callbacks. While
 * enabled, each frame's type goes into a small vote queue, and once per interval the most frequent
 * queued type is reported. Type 4 skips the vote and is reported on the same interval clock.
 * enableIdentify changes the local flag at once and posts the engine registration to the render
 * thread.
 */
package tv.athena.live.videoeffect.api.identifier.light

import com.orangefilterpub.OrangeFilter
import unnamed.BoundedQueue
import unnamed.FilterProcessor
import unnamed.LogThrottle
import unnamed.Logs
import unnamed.VideoEffectProducer

class LightIdentifierImpl(private val renderContext: VideoEffectProducer) : FilterProcessor(renderContext),
    ILightIdentifier {

    private var lastIdentifyTime = 0L
    @Volatile
    private var enabled: Boolean = false
    private var intervalSecond: Double = 0.5
    private val logLimiter = LogThrottle(240)

    private val lightTypeVoteQueue by lazy {
        BoundedQueue<Int>(5)
    }

    private val voteTempMap by lazy {
        hashMapOf<Int, Int>()
    }

    var listener: ILightIdentifierListener? = null

    override fun getFrameCount(): Int =
        524288

    override fun processFrame(data: OrangeFilter.OFP_FrameData) {
        if (!enabled) {
            return
        }
        // A frame without classifier output counts as -1 and still enters the vote. If -1 wins,
        // voteKey is -1 and the error branch runs instead of the callback.
        val lightType = data.lightClassifier?.type ?: -1
        if (logLimiter.shouldLog()) {
            Logs.debug(TAG, "onIdentify: lightType=${when(lightType) {
                0 -> "标准光(0)"
                1 -> "极度异常光(1)"
                2 -> "轻微过亮(2)"
                3 -> "轻微过暗(3)"
                4 -> "无主体场景(4)"
                else -> "未知($lightType)"
            }}")
        }
        // 无主体场景不参与投票，按间隔直接回调
        if (lightType == 4) {
            // This branch shares lastIdentifyTime with the vote path, so reporting type 4 also
            // pushes the next vote back by a full interval.
            if (System.currentTimeMillis() - lastIdentifyTime >= intervalSecond * 1000) {
                lastIdentifyTime = System.currentTimeMillis()
                listener?.onIdentifyLight(lightType)
            }
            return
        }
        lightTypeVoteQueue.offer(lightType)
        // With the default 0.5 this fires once at least 500 ms have passed. An interval of 0 makes
        // every frame trigger a vote.
        if (System.currentTimeMillis() - lastIdentifyTime >= intervalSecond * 1000) {
            lastIdentifyTime = System.currentTimeMillis()
            lastIdentifyTime = System.currentTimeMillis()

            voteTempMap.clear()
            lightTypeVoteQueue.forEach {
                val voteCount = voteTempMap[it] ?: 0
                voteTempMap[it] = voteCount + 1
            }

            var voteKey = -1
            var voteValue = -1

            // The strict < keeps the first entry that reaches the top count, so ties follow
            // HashMap iteration order. Example: queued 0,2,0,3,0 gives {0=3, 2=1, 3=1}, and 0 is
            // reported.
            voteTempMap.entries.forEach {
                val value = it.value ?: -1
                if (voteValue < value) {
                    voteKey = it.key
                    voteValue = value
                }
            }

            voteTempMap.clear()
            // Clearing the queue makes each vote cover only the frames received since the previous
            // vote.
            lightTypeVoteQueue.clear()

            if (voteKey != -1) {
                listener?.onIdentifyLight(voteKey)
            } else {
                Logs.error(TAG, "Invalid vote result")
            }
        }
    }

    override fun enableIdentify(enable: Boolean) {
        Logs.debug(TAG, "setEnableIdentify from $enabled to $enable")
        // processFrame sees the new flag on its next frame, while the engine registration changes
        // later on the render thread.
        enabled = enable
        // On the render thread the identifier registers with (or leaves) the engine's identify
        // processors, as the face identifier does.
        renderContext.renderer.post(format(TAG, "enableIdentify"), Runnable {
            if (enable) renderContext.setDataListener(this) else renderContext.setRenderListener(this)
        })
    }

    override fun isEnableIdentify(): Boolean = enabled

    override fun setIdentifyInterval(intervalSecond: Double) {
        Logs.debug(TAG, "setIdentifyInterval intervalSecond $intervalSecond")
        this.intervalSecond = intervalSecond
    }

    override fun setLightIdentifyListener(listener: ILightIdentifierListener?) {
        Logs.debug(TAG, "setLightIdentifyListener: $listener")
        this.listener = listener
    }

    private companion object {
        const val TAG = "LightIdentifierImpl"
    }
}
