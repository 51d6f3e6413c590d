/*
 * Collects blur, orientation and face-corner results from engine frames, at most once per
 * interval, and hands them to a listener. All three results are written into one reused data
 * object. The face position can be forced to 0 unless exactly one face is present. The setters
 * store values locally; enableIdentify and setFaceArea also post to the engine's render thread.
 */
package tv.athena.live.videoeffect.api.identifier.negative

import com.orangefilterpub.OrangeFilter
import unnamed.FilterProcessor
import unnamed.LogThrottle
import unnamed.Logs
import unnamed.VideoEffectProducer

class NegativeFeedbackIdentifierImpl(private val renderContext: VideoEffectProducer) : FilterProcessor(renderContext),
    INegativeFeedbackIdentifier {

    private var lastIdentifyTime = 0L
    @Volatile
    private var enabled: Boolean = false
    private var intervalSecond: Double = 1.0
    /**
     * Only stored here for logging. The ratio itself reaches the render context through
     * setFaceArea.
     */
    private var faceArea: Float = 0.1f
    private var faceCountOptEnabled: Boolean = true     // 默认开启

    /**
     * The same instance goes to every callback, so a listener that keeps the reference sees later
     * frames' values. A field whose source array is null keeps the previous frame's value.
     */
    private val feedbackData by lazy { INegativeFeedbackListener.NegativeFeedbackData() }
    private val logLimiter = LogThrottle(120)

    var listener: INegativeFeedbackListener? = null

    override fun getFrameCount(): Int =
        -536870912

    override fun processFrame(data: OrangeFilter.OFP_FrameData) {
        // With the default 1.0, at most one frame per 1000 ms is processed. Frames in between
        // return before any field is touched.
        if (!enabled || System.currentTimeMillis() - lastIdentifyTime < intervalSecond * 1000) return
        lastIdentifyTime = System.currentTimeMillis()

        data.orientationDataArr?.let {
            feedbackData.detectionScore = it.score
        }

        data.blurDataArr?.let {
            feedbackData.fuzzyType = it.ret
        }

        // 人脸数量逻辑优化：开启时仅单张人脸才取位置结果
        data.cornerDataArr?.let {
            // With the option on, a frame with zero or two or more faces reports position 0
            // instead of the detector's result.
            if (faceCountOptEnabled) {
                if (data.faceFrameDataArr.faceCount == 1) {
                    feedbackData.facePosition = it.ret
                } else {
                    feedbackData.facePosition = 0
                }
            } else {
                feedbackData.facePosition = it.ret
            }
        }


        if (logLimiter.shouldLog()) {
            Logs.debug(
                TAG,
                "identifyOnFrame: ${feedbackData}}"
            )
        }
        listener?.onIdentifyNegativeFeedback(feedbackData)
    }

    override fun enableIdentify(enable: Boolean) {
        Logs.debug(TAG, "setEnableIdentify from $enabled to $enable")
        enabled = enable
        // On the render thread the identifier registers with (or leaves) the engine's identify
        // processors, as the face identifier does.
        renderContext.renderer.post(format("enableIdentify", enable), Runnable {
            if (enable) renderContext.setDataListener(this) else renderContext.setRenderListener(this)
        })
    }

    override fun isEnableIdentify(): Boolean = enabled

    override fun setFaceArea(area: Float) {
        Logs.debug(TAG, "setFaceArea from $faceArea to $area")
        faceArea = area
        // The ratio is the engine's float config (OrangeFilter config key 107), set on the render
        // thread.
        renderContext.renderer.post(format("setFaceArea"), Runnable {
            renderContext.setConfigFloat(area)
        })
    }

    override fun setFaceCountOptEnable(enable: Boolean) {
        // Takes effect on the next frame that passes the interval check. Nothing is posted to the
        // render context.
        faceCountOptEnabled = enable
    }

    override fun setIdentifyInterval(intervalSecond: Double) {
        Logs.debug(TAG, "setIdentifyInterval intervalSecond $intervalSecond")
        this.intervalSecond = intervalSecond
        // The local throttle uses the new interval from the next frame. The engine in this tree
        // keeps no identify interval of its own, so nothing is posted to it.
    }

    override fun setIdentifyListener(listener: INegativeFeedbackListener?) {
        Logs.debug(TAG, "setIdentifyListener: $listener")
        this.listener = listener
    }

    private companion object {
        const val TAG = "NegativeFeedbackIdentifierImpl"
    }
}
