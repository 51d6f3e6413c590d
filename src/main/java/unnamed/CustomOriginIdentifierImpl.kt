/*
 * Passes camera frames on to custom-data listeners while identification is enabled, dropping
 * frames that arrive sooner than intervalSecond after the last frame that passed. Each frame that
 * passes is wrapped and handed to every registered listener. The rate limiter gates only the
 * trigger logging, not delivery. No method here removes listeners.
 */
package unnamed

import com.orangefilterpub.OrangeFilter
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.live.videoeffect.api.identifier.custom.ICustomOriginIdentifier
import tv.athena.live.videoeffect.api.identifier.custom.ICustomOriginIdentifierListener

class CustomOriginIdentifierImpl(val context: VideoEffectProducer) :
    FilterProcessor(context), ICustomOriginIdentifier {
    val listeners: CopyOnWriteArrayList<ICustomOriginIdentifierListener> =
        CopyOnWriteArrayList<ICustomOriginIdentifierListener>()
    val limiter = LogThrottle(240)
    var intervalSecond = 1.0

    /**
     * Starts at 0, so the first enabled frame always passes the interval check.
     */
    var lastIdentifyTime: Long = 0
    /**
     * A bit mask. getFrameCount returns this mask, not a count, and adding a type that is already
     * set changes nothing.
     */
    var identifyTypes: Int = 0

    @Volatile
    var identifyEnabled: Boolean = false
    override fun addIdentifyType(type: Int) {
        identifyTypes = identifyTypes or type
        Logger.i(
            "CustomOriginIdentifierImpl",
            "addIdentifyType :$type, total:$identifyTypes"
        )
    }

    override fun getFrameCount(): Int {
        return identifyTypes
    }

    override fun processFrame(data: OrangeFilter.OFP_FrameData) {
        if (!identifyEnabled) {
            return
        }

        /**
         * 激活性能优化逻辑，默认单位为s，默认值1s
         */
        val shouldPerformanceLimit = System.currentTimeMillis() - lastIdentifyTime < intervalSecond * 1000
        if (shouldPerformanceLimit) {
            return
        } else {
            // The timestamp moves only when a frame passes, so dropped frames do not push the next
            // delivery later.
            lastIdentifyTime = System.currentTimeMillis()
        }

        if (limiter.shouldLog()) {
            Logger.i("CustomOriginIdentifierImpl", "onIdentify trigger")
            for (listener in listeners) {
                Logger.i("CustomOriginIdentifierImpl", "onIdentify listener = $listener")
            }
        }

        for (listener in listeners) {
            // Every listener gets its own wrapper around the same frame data.
            listener.onIdentifyCustomData(FrameDataWrapper(data))
        }
    }

    override fun enableIdentify(enable: Boolean) {
        Logger.i(
            "CustomOriginIdentifierImpl",
            "setEnableIdentify from " + identifyEnabled + " to " + enable
        )
        identifyEnabled = enable

        val key = format("CustomOriginIdentifierImpl_enableIdentify", enable)
        // The flag is set right away and the same assignment is also posted to the effect
        // dispatcher under a key built from the enable value.
        queue.getRenderer().post(key) { this.identifyEnabled = enable }
    }

    override fun isEnableIdentify(): Boolean {
        return identifyEnabled
    }

    /**
     * 设置自定义数据的监听者。
     *
     * @param listener 自定义数据监听者
     */
    override fun setCustomOriginListener(listener: ICustomOriginIdentifierListener) {
        Logger.i(
            "CustomOriginIdentifierImpl",
            "setCustomOriginListener:$listener, this listener:null"
        )
        // The same listener can be added twice and is then called twice per frame. The
        // copy-on-write list lets processFrame loop over a snapshot while listeners are added.
        listeners.add(listener)
    }

    /**
     * 设置自定义数据的回调间隔
     *
     * @param interval 回调间隔，单位为s，比如1s
     */
    override fun setIdentifyInterval(interval: Double) {
        Logger.i(
            "CustomOriginIdentifierImpl",
            "setIdentifyInterval intervalSecond $interval"
        )
        // The value is stored without any check.
        intervalSecond = interval
    }

    companion object
}
