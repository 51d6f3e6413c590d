/*
 * The services the RTMP manager works with, looked up when first used, plus the slot its
 * statistics stage fills: while publish observation runs, the manager's lifecycle callback sits
 * there and each statistics event it gets is written into that URL's publish info.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpLiveManager
import com.yy.yycampro.home.main.ui.startway.ultron.IUltronManager
import java.util.concurrent.Executor

class RtmpLiveProviders {
    val thunderApi: () -> IThunderApi? = { AxisCenter.getService(IThunderApi::class.java) }
    val ultronManager: () -> IUltronManager? = { AxisCenter.getService(IUltronManager::class.java) }
    val startWayService: () -> IStartWayService? = { AxisCenter.getService(IStartWayService::class.java) }
    val screenRecordService: () -> IScreenRecordService? = { AxisCenter.getService(IScreenRecordService::class.java) }

    /** Screen leases run their exit work on the same single thread as the PC link's. */
    val leaseOptions: Executor = PcLiveManager.singleThreadExecutor

    @Volatile
    var statisticsListener: StatisticsSource.Listener? = null
    val setStatisticsListener: (StatisticsSource.Listener?) -> Unit = { statisticsListener = it }
    val lifecycleStarter: (StatisticsSource.Listener?) -> Unit = setStatisticsListener

    /** Runs once no publisher of either protocol is left. */
    val onRtmpStopped: () -> Unit = { statisticsListener = null }
}

object StatisticsSource {
    fun interface Listener {
        fun onStatistics(url: String, type: Int, name: String, timestamp: Long)
    }
}

/** Keeps each URL's latest statistics event and a running count of closely spaced ones. */
class RtmpLifecycleCallback(private val manager: RtmpLiveManager) : StatisticsSource.Listener {
    override fun onStatistics(url: String, type: Int, name: String, timestamp: Long) {
        manager.updatePublishInfoIfExists(url) {
            val close = it.lastTimestamp > 0L && timestamp - it.lastTimestamp <= 20000L
            it.copy(count = if (close) it.count + 1 else 1, name = name, type = type, lastTimestamp = timestamp)
        }
    }
}
