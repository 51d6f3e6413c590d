/*
 * Turns per-frame gesture results from OrangeFilter into listener notifications. processFrame
 * drops frames while identification is off or when the frame has no gestures. It logs through a
 * throttle, then notifies the single V1 listener with the first gesture type and each V2 listener
 * with the full gesture array. Each notification is rate-limited by its own interval and
 * last-notify timestamp. The V1 listener shares intervalSecond and lastNotifyTime with
 * setIdentifyInterval. Each V2 listener carries its own ListenerState.
 */
package unnamed

import com.orangefilterpub.OrangeFilter
import tv.athena.live.videoeffect.api.identifier.gesture.IGestureIdentifier
import tv.athena.live.videoeffect.api.identifier.gesture.IGestureIdentifierListener
import tv.athena.live.videoeffect.api.identifier.gesture.IGestureIdentifierListenerV2
import java.util.concurrent.ConcurrentHashMap

/**
 * 手势识别能力实现。
 * 处理结果：gestureCount 手势个数、gestureFrameDataArr.gestureItemArr 手势列表（每个 item.type 为手势类型）。
 * 当有识别结果时按各监听器的间隔通过 [IGestureIdentifierListener.onIdentifyGesture] / [IGestureIdentifierListenerV2.onIdentifyGestures] 通知。
 */
internal class GestureIdentifierImpl(
    private val resourceHandle: VideoEffectProducer
) : FilterProcessor(resourceHandle), IGestureIdentifier {

    private val throttle = LogThrottle(60)

    private var listener: IGestureIdentifierListener? = null
    /**
     * Keyed by listener, so adding the same listener twice keeps one entry.
     */
    private val listenersV2 = ConcurrentHashMap<IGestureIdentifierListenerV2, ListenerState>()

    /** 最小通知间隔（秒）：负值表示不限制，0=每帧通知，>0 表示每 intervalSecond 秒通知一次。 */
    private var intervalSecond: Double = 1.0
    /**
     * Used only for the V1 listener. It starts at 0, so the first qualifying frame notifies at
     * once.
     */
    private var lastNotifyTime = 0L

    /**
     * Volatile so that a value written by enableIdentify is seen by the thread that runs
     * processFrame.
     */
    @Volatile
    private var enabled = false

    override fun getFrameCount(): Int {
        return 8
    }

    override fun processFrame(frameData: OrangeFilter.OFP_FrameData) {
        if (!enabled) return
        val gestureArr = frameData.gestureFrameDataArr
        val gestureCount = gestureArr.gestureCount
        // Both the count and the item array are checked, because either one alone can signal an
        // empty frame.
        if (gestureCount <= 0) return
        val gestureItemList = gestureArr.gestureItemArr
        if (gestureItemList.isEmpty()) return
        val firstGestureType = gestureArr.gestureItemArr[0].type
        if (throttle.shouldLog()) {
            Logs.info(TAG, "onIdentify: gestureCount=$gestureCount, firstGestureType=$firstGestureType")
        }
        val now = System.currentTimeMillis()
        listener?.let { l ->
            val should = intervalSecond < 0 || (now - lastNotifyTime) >= intervalSecond * 1000
            if (should) {
                lastNotifyTime = now
                l.onIdentifyGesture(firstGestureType)
            }
        }
        // ConcurrentHashMap iteration does not throw if listeners are added or removed while it
        // runs.
        listenersV2.forEach { (cb, state) ->
            val interval = state.intervalSecond
            val should = interval < 0 || (now - state.lastNotifyTime) >= interval * 1000
            if (should) {
                state.lastNotifyTime = now
                cb.onIdentifyGestures(gestureArr)
            }
        }
    }

    override fun setGestureIdentifyListener(listener: IGestureIdentifierListener?) {
        this.listener = listener
    }

    override fun addGestureIdentifyListenerV2(listener: IGestureIdentifierListenerV2, intervalSecond: Double) {
        Logs.info(TAG, "addGestureIdentifyListenerV2 listener=$listener, intervalSecond=$intervalSecond")
        val existing = listenersV2[listener]
        // Re-adding a listener only changes its interval and keeps its last-notify time, so the
        // rate limit carries over.
        if (existing != null) {
            existing.intervalSecond = intervalSecond
        } else {
            listenersV2[listener] = ListenerState(intervalSecond = intervalSecond, lastNotifyTime = 0L)
        }
    }

    private class ListenerState(
        @Volatile var intervalSecond: Double,
        @Volatile var lastNotifyTime: Long
    )

    override fun removeGestureIdentifyListenerV2(listener: IGestureIdentifierListenerV2) {
        listenersV2.remove(listener)
    }

    override fun clearGestureIdentifyListenersV2() {
        listenersV2.clear()
    }

    override fun enableIdentify(open: Boolean) {
        Logs.info(TAG, "setEnableIdentify from $enabled to $open")
        // The flag takes effect on the next frame, while the registration runs later on the
        // producer's render thread: registering makes the engine request gesture frame data
        // (getFrameCount's bit), unregistering drops it again (as ThingsIdentifierImpl does).
        enabled = open
        val lifecycleKey = format(TAG, "enableIdentify")
        queue.getRenderer().post(lifecycleKey, Runnable {
            if (open) resourceHandle.setDataListener(this) else resourceHandle.setRenderListener(this)
        })
    }

    override fun isEnableIdentify(): Boolean {
        return enabled
    }

    override fun setIdentifyInterval(interval: Double) {
        Logs.info(TAG, "setIdentifyInterval intervalSecond $interval")
        // Affects only the V1 listener. V2 listeners keep the intervals given when they were
        // added.
        intervalSecond = interval
    }

    companion object {
        private const val TAG = "GestureIdentifier"
    }
}
