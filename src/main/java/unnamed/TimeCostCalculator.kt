/*
 * logCost looks up the start time stored under a tag in beginTimes and reports the elapsed
 * wall-clock milliseconds; a tag with no entry is reported as an invalid begin time.
 */
package unnamed

import java.util.HashMap
import tv.athena.klog.api.KLog

/**
 *
 * 统计某一段函数执行时间
 *
 **/
object TimeCostCalculator {
    @JvmField
    val beginTimes: HashMap<String, Long> = hashMapOf()

    /**
     * 打印cost时间的函数-与beginTimes配对，如果传入tag的beginTimes未非null时，则执行打印
     *
     * @param tag string标识符，用于获得beginTimes中保存的开始时间
     */
    @JvmStatic
    fun logCost(tag: String) {
        val beginTime = beginTimes[tag]
        if (beginTime == null) {
            KLog.i("TimeCostCalculator", "[$tag] -> invalid begin time")
            return
        }
        // Example: a begin time of 1000 and a current time of 1250 give 250 ms.
        val costTime = System.currentTimeMillis() - beginTime
        KLog.i("TimeCostCalculator", "[$tag]-> cost $costTime"+" ms")
    }
}
