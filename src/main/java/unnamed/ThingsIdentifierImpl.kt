/*
 * Tracks detected objects, keeping one ThingInfo per object type and reporting the current set to
 * a listener. processFrame runs only while enabled and at most once per interval. It adds or
 * updates entries for the types seen, drops entries for types not seen, then passes the remaining
 * values to the listener. enableIdentify sets the flag at once and switches the detection feature
 * through a task posted to the filter looper.
 */
package unnamed

import com.orangefilterpub.OrangeFilter
import tv.athena.live.videoeffect.api.identifier.things.IThingsIdentifier
import tv.athena.live.videoeffect.api.identifier.things.ThingsIdentifierListener

/**
 * @Description FilterProcessor-物体
 */
class ThingsIdentifierImpl(val context: VideoEffectProducer) : FilterProcessor(context), IThingsIdentifier {
    companion object {
        const val TAG = "ThingsIdentifierImpl"
    }

    var listener: ThingsIdentifierListener? = null
    /**
     * Written by enableIdentify and read at the top of every processFrame call; volatile makes a
     * write visible to other threads at once.
     */
    @Volatile
    var enabled = false
    /**
     * Starts at 0, so the first enabled frame is always processed; it is reset only after a full
     * pass.
     */
    var lastIdentifyTime = 0L
    /**
     * 用来在onFrame中记录当前帧识别到的物体类型，以便判断帧中没有的类型移除物体map
     */
    val presentTypes = HashSet<Int>()

    /**
     * 物体字典
     * Key是物体的类型
     */
    val thingsMap: HashMap<Int, ThingInfo> = hashMapOf()
    /**
     * Minimum gap between passes, in seconds: 5.0 skips frames within 5000 ms of the last pass,
     * and 0 or less lets every frame through.
     */
    var intervalSecond: Double = 5.0

    /**
     * 限制识别日志的输出频率
     */
    val logThrottle = LogThrottle(60)

    override fun getFrameCount() = 0x40000

    override fun processFrame(data: OrangeFilter.OFP_FrameData) {
        if (!enabled) return

        if ((System.currentTimeMillis() - lastIdentifyTime) < intervalSecond * 1000) {
            return
        }
        val dataArr = data.objectDetectDataArr
        val objectCount = dataArr.objectCount
        // Cleared on every pass. If objecItemArr is null nothing is added, so the sweep below
        // empties thingsMap and the listener gets an empty list.
        presentTypes.clear()
        dataArr.objecItemArr?.run {
            //为防止越界，取objectCount与数组长度中的较小值
            for (i in 0 until minOf(objectCount, this.size)) {
                val objectItem = this[i]
                objectItem?.run {
                    //无论是新增还是更新都要记录当前type
                    presentTypes.add(type)
                    // Keyed by type only, so two objects of the same type in one frame share one
                    // entry, and the later one's box wins.
                    val thingItem = thingsMap[type]
                    if (thingItem == null) {
                        //新增key
                        val thingsInfo = ThingInfo()
                        thingsInfo.type = type
                        thingsInfo.x = x
                        thingsInfo.y = y
                        thingsInfo.width = width
                        thingsInfo.height = height
                        thingsMap[type] = thingsInfo
                        Logger.info(TAG, "updateThingsMap add key:$type, value:$thingsInfo")
                    } else {
                        //更新value
                        thingItem.run {
                            this.width = objectItem.width
                            this.height = objectItem.height
                            this.x = objectItem.x
                            this.y = objectItem.y
                        }
                    }
                }
            }
        }
        //删除不存在的key
        val iterator = thingsMap.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (!presentTypes.contains(entry.key)) {
                Logger.info(TAG, "updateThingsMap remove key:${entry.key}, value:${entry.value}")
                iterator.remove()
            }
        }
        // The list is new, but its ThingInfo objects are the ones kept in thingsMap and are
        // changed in place on later passes.
        val thingsInfoList = thingsMap.values.toList()
        lastIdentifyTime = System.currentTimeMillis()
        if (logThrottle.shouldLog()) {
            Logger.info(TAG, "identifyOnFrame: thingsInfoList.size=${thingsInfoList.size}")
        }
        listener?.onIdentifyThings(thingsInfoList)
    }

    override fun enableIdentify(enable: Boolean) {
        Logger.info(TAG, "setEnableIdentify from $enabled to $enable")
        enabled = enable
        val taskName = GlHandler.joinWithUnderscore(TAG, "enableIdentify")
        //在滤镜线程上切换检测功能
        // Registering the processor makes the engine request its frame data (getFrameCount's
        // bits); unregistering drops them again.
        context.getRenderer().post(taskName, Runnable {
            if (enable) context.setDataListener(this) else context.setRenderListener(this)
        })
    }

    override fun isEnableIdentify(): Boolean {
        return enabled
    }

    override fun setIdentifyInterval(seconds: Double) {
        Logger.info(TAG, "setIdentifyInterval intervalSecond $seconds")
        intervalSecond = seconds
    }

    override fun setThingsIdentifyListener(listener: ThingsIdentifierListener?) {
        Logger.info(TAG, "setThingsIdentifyListener listener:$listener")
        this.listener = listener
    }
}
