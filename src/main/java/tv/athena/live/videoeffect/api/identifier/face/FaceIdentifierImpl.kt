/*
 * Adds throttled face reporting to the filter pipeline. processFrame returns early unless
 * identification is on and the interval has passed. When it runs, it copies each detected face's
 * box into reused IdentifiedFace objects and passes the list to the listener. enableIdentify flips
 * the flag at once and posts a task to GLThreadExecutor, and setIdentifyInterval changes the gap
 * checked on the next frame.
 */
package tv.athena.live.videoeffect.api.identifier.face

import com.orangefilterpub.OrangeFilter
import unnamed.FilterProcessor
import unnamed.LogThrottle
import unnamed.Logs
import unnamed.VideoEffectProducer
import unnamed.ViewActionRunnable

class FaceIdentifierImpl(val host: VideoEffectProducer) : FilterProcessor(host),
    IFaceIdentifier {

    var listener: IFaceIdentifierListener? = null

    private var lastIdentifyTime = 0L

    private val logLimiter = LogThrottle(60)

    /**
     * Volatile so that a change made through enableIdentify is seen by whichever thread runs
     * processFrame.
     */
    @Volatile
    private var enabled = false

    private var intervalSecond = 3.0

    /**
     * The listener gets this same instance each time, and it is cleared on the next reported
     * frame, so a listener that keeps faces must copy them.
     */
    private val identifiedFaces = ArrayList<IFaceIdentifierListener.IdentifiedFace>(1)

    private val faceFrameDataCache by lazy { ArrayList<IFaceIdentifierListener.IdentifiedFace>() }

    override fun getFrameCount(): Int = 1

    override fun processFrame(data: OrangeFilter.OFP_FrameData) {
        if (!enabled) {
            return
        }
        val currentTime = System.currentTimeMillis()
        // The interval is in seconds. With the default 3.0, a frame 2999 ms after the last report
        // is skipped and one at 3000 ms is processed; with 0, every frame is processed.
        if (currentTime - lastIdentifyTime < intervalSecond * 1000) {
            return
        }
        identifiedFaces.clear()
        data.faceFrameDataArr?.also { arr ->
            if (logLimiter.shouldLog()) {
                Logs.info("FaceIdentifierImpl", "identifyOnFrame: faceCount=${arr.faceCount}")
            }
            // The cache grows by one object for each new index, so a face is added whenever a
            // face item exists at that index; any other index is skipped.
            for (index in 0 until arr.faceCount) {
                if (index == faceFrameDataCache.size) faceFrameDataCache.add(IFaceIdentifierListener.IdentifiedFace())
                if (index < faceFrameDataCache.size) {
                    if (index < arr.faceItemArr.size) {
                        val faceItemFrameData = arr.faceItemArr[index]
                        val faceIdentified = faceFrameDataCache[index]
                        faceIdentified.box = faceItemFrameData.box
                        identifiedFaces.add(faceIdentified)
                    }
                }
            }
        }
        // Set even when faceFrameDataArr is null, so the listener then gets an empty list and the
        // next frame waits out the full interval.
        lastIdentifyTime = System.currentTimeMillis()
        listener?.onIdentifyFace(identifiedFaces)
    }

    override fun enableIdentify(enabled: Boolean) {
        Logs.info("FaceIdentifierImpl", "setEnableIdentify from ${this.enabled} to $enabled")
        this.enabled = enabled
        val taskName = format("FaceIdentifierImpl", "enableIdentify")
        // On the render thread the identifier registers with (or leaves) the engine's identify
        // processors.
        host.renderer.post(taskName, ViewActionRunnable(enabled, this, 6))
    }

    override fun isEnableIdentify(): Boolean = enabled

    override fun setFaceIdentifyListener(listener: IFaceIdentifierListener?) {
        this.listener = listener
    }

    override fun setIdentifyInterval(intervalSecond: Double) {
        Logs.info("FaceIdentifierImpl", "setIdentifyInterval intervalSecond $intervalSecond")
        this.intervalSecond = intervalSecond
    }
}
